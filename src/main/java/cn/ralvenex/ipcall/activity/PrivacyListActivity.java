/*
 * Lists the privacy numbers stored in CallLogDbHelper's privacy database, showing each row's name
 * and number. A tap or long press opens a list dialog that deletes that entry or clears them all.
 * mCursor is shared across the screen: a tap moves it to the chosen row, the delete action reads
 * that row's _id, and any change requeries it. setupPrivacyList then rebinds the list and shows
 * the empty image if no rows remain. The add and back buttons finish the screen with
 * RESULT_FIRST_USER and RESULT_CANCELED respectively.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.ListDialog;

import com.umeng.analytics.MobclickAgent;

public class PrivacyListActivity extends Activity {
	/**
	 * Cursor behind the list; its current position marks the row that the delete action removes.
	 */
	Cursor mCursor;
	DialogUtil mDialog;
	ListView mPrivacyList;
	/**
	 * The two-row menu (delete, clear) shown inside the dialog; it is rebuilt each time
	 * setupListListener runs.
	 */
	ListView mDeleteItem; 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_list_activity);
					
		initMembers();		
		addPrivacyNums();
		setupPrivacyList();
		setupBackBtn();
	}
	
	void initMembers() {
		mCursor = CallLogDbHelper.getPrivacyDb(). fetchAllPrivacyNums();
		// The activity manages this cursor's lifecycle, so no code here closes it.
		startManagingCursor(mCursor);
		mPrivacyList = (ListView) findViewById(R.id.privacy_contact_list);
	}
	
	void addPrivacyNums() {
		ImageView addBtn = (ImageView) findViewById(R.id.privacy_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PrivacyListActivity.this, "btCall083");
				// Adds nothing here: it broadcasts the intent and returns RESULT_FIRST_USER so the
				// caller can continue.
				sendBroadcast(new Intent("show.tip.to.user")); // 显示提示信息
				setResult(RESULT_FIRST_USER);
				PrivacyListActivity.this.finish();
			}
		});
	}
	
	void setupPrivacyList() {
		updatePrivacyList(mCursor);
		// A separate query used only to test whether any rows exist; it is closed right away.
		Cursor cursor = CallLogDbHelper.getPrivacyDb(). fetchAllPrivacyNums();	
		ImageView emptyImage = (ImageView) findViewById(R.id.privacy_empty);	
			
		// moveToFirst returns false on an empty result, and in that case the placeholder image is
		// shown.
		if(!cursor.moveToFirst()){
			emptyImage.setVisibility(View.VISIBLE);
		}
		cursor.close();
	}
	
	void setupListListener(){
		String[] items = new String[] { "删除", "清空"};
		// The item order matters: position 0 runs the delete branch below and position 1 runs the
		// clear branch.
		ArrayAdapter<String> deleteHistory = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, items);
		LayoutInflater inflater = LayoutInflater.from(this);
		mDeleteItem = (ListView)inflater.inflate(R.layout.list_layout, null);
		mDeleteItem.setAdapter(deleteHistory);
		mDeleteItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long rowId) {
				if(pos == 0){
					MobclickAgent.onEvent(PrivacyListActivity.this, "btCall084");
					
					// The row tapped in the list already positioned mCursor; tapping the third
					// row, for example, moved it to position 2.
					int id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
					if(CallLogDbHelper.getPrivacyDb().deletePrivacyNumber(id)){
						// Requery first so that setupPrivacyList rebinds fresh data, rebuilds the
						// menu and rechecks whether the list is empty.
						mCursor.requery();
						setupPrivacyList();
					}						
				} else if(pos == 1){
					MobclickAgent.onEvent(PrivacyListActivity.this, "btCall085");
					
					if(CallLogDbHelper.getPrivacyDb().deleteAllPrivacyNums()){
						mCursor.requery();
						setupPrivacyList();
					}
				}
				// The dialog closes whichever item is chosen, even when the database call returns
				// false.
				dismissProgressSuc();
			}
		});
		
		mPrivacyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// List positions match cursor positions because the adapter reads mCursor
				// directly.
				mCursor.moveToPosition(position);
				mDialog = new ListDialog.Builder(PrivacyListActivity.this)
				.setTitle("私密联系人").setView(mDeleteItem).create();
				showDefineDialog();
			}
		});
		
		mPrivacyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long id) {
				mCursor.moveToPosition(position);
				mDialog = new ListDialog.Builder(PrivacyListActivity.this)
				.setTitle("私密联系人").setView(mDeleteItem).create();
				showDefineDialog();
				// Consumed, so the tap's item click doesn't open a second dialog.
				return true;
			}
		});
	}
	
	void updatePrivacyList(Cursor cursor) {		
		// Binds the name and number columns of mCursor to text1 and text2 of Android's built-in
		// two-line row.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
				mCursor, new String[] { "name", "number" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		mPrivacyList.setAdapter(adapter);
		// Each update also rebuilds mDeleteItem and re-registers all three list listeners.
		setupListListener();
	}
	
	void showDefineDialog(){
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {								
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				// Only the first Back event dismisses, while Search dismisses on any event;
				// handled keys are consumed.
				if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) ||
						keyCode == KeyEvent.KEYCODE_SEARCH) {  // 搜索键: 84
					dismissProgressSuc();
					ret = true;
				}
				return ret;
			}
		});
		mDialog.show();	
	}
	
	void dismissProgressSuc(){
		// Safe to call when no dialog is open, because mDialog is null then.
		if (mDialog != null) {		
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	void setupBackBtn() {
		 ImageView backBtn = (ImageView)findViewById(R.id.common_back_btn);
		 backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED tells the caller that nothing is to be added.
				setResult(RESULT_CANCELED);
				PrivacyListActivity.this.finish();
			}
		 });
	}
	
	public void onResume() {
		super.onResume();
		// Session tracking for MobclickAgent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
