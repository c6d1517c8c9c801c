/*
 * Shows the device's contacts in a scrolling list and lets the user start a call screen with one
 * of a contact's numbers, jump to a first letter from a popup letter grid, add a contact's first
 * number to a privacy list from the long-press menu, and, in recommend mode, send an invite SMS to
 * one or more of a contact's numbers. onCreate registers a ContactLoader listener; once a load
 * reports no progress, the letter overlay, the list, the letter popup and the search button are
 * built in that order. mContacts holds the names in cursor row order, so a list position indexes
 * both mContacts and a freshly opened contacts cursor in getContact. The static isRecommend flag,
 * read from the intent, decides whether rows show an invite button.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.contact.ContactLoader;
import cn.ralvenex.ipcall.contact.ContactsCursor;
import cn.ralvenex.ipcall.contact.NameQueryer;
import cn.ralvenex.ipcall.contact.NumberQueryer;
import cn.ralvenex.ipcall.contact.SortkeyColumn;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.service.CheckPopCall;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.ListDialog;
import cn.ralvenex.ipcall.util.StrUitl;
import cn.ralvenex.ipcall.util.Tuple;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsListActivity extends Activity {

	/**
	 * Intent extra key; a true value switches on recommend mode.
	 */
	public static final String IS_RECOMMEND_FLAG = "isRecommend";

	/**
	 * Static, so every instance shares it, and ContactAdapter reads it while building rows;
	 * onPause clears it and isRecommend() and onResume set it again from the intent.
	 */
	static boolean isRecommend = false;

	ListView mListView = null;
	WindowManager mWindowManager = null;
	TextView mDialogText = null;
	TextView mSearchBtn = null;
	PopupWindow menuView = null;
	ViewFlipper mViewFlipper = null;
	View mLetterSetView = null;
	/**
	 * True while mDialogText is visible; onScroll sets it and removeWindow clears it, so the
	 * overlay is made visible again only when the first letter changes.
	 */
	boolean mIsShowing;

	final Handler mHandler = new Handler();
	/**
	 * Hides the overlay. onScroll drops the pending copy and reposts it 1200 ms ahead on every
	 * scroll event, so it fires only once scrolling has been still for that long.
	 */
	Runnable mRemoveWindow = null;
	/**
	 * Display names in cursor order: index i is row i of the contacts cursor, which getContact and
	 * the adapter depend on.
	 */
	ArrayList<String> mContacts = null;

	/**
	 * One-slot array that getContact reuses as the name half of each Tuple, so every returned
	 * tuple holds this same array.
	 */
	String nameAry[] = new String[1];
	/**
	 * Letter the overlay showed last; '\0' until the first scroll.
	 */
	char mPrevLetter = '\0';
	/**
	 * Gates onScroll; it is false while the activity is paused or destroyed.
	 */
	boolean mReady = true;
	/**
	 * First letters in list order, filled by loadContact; only a letter equal to the previous
	 * row's is skipped, so a letter appears twice when its rows are not adjacent.
	 */
	List<String> mLetterSet = new ArrayList<String>();
	/**
	 * True until setLettersMenuFocus first runs, so the letter buttons are wired on the first menu
	 * show only.
	 */
	boolean mIsLoaded = true;
	MoveListRunnable mMoveList = null;
	/**
	 * Maps a letter to its list position; it comes from the loader and moveToSelectedContact reads
	 * it.
	 */
	Map<String, Integer> mAlphaIndexer = null;

	/**
	 * Numbers ticked in the multi-choice dialog; startRecommend replaces it with an empty list
	 * each time it opens that dialog.
	 */
	ArrayList<String> selectNumberList = null;
	/**
	 * Passed as the checked states to setMultiChoiceItems; it stays null, so every number starts
	 * unticked.
	 */
	boolean[] mIsSelect = null;

	ContactLoader loader = ContactLoader.getInstance();

	/**
	 * The dialog on screen at the moment; each new dialog overwrites it and dismissProgressSuc
	 * dismisses and clears it.
	 */
	DialogUtil mDialog = null;
	ListView mList = null;

	/**
	 * initMembers must run before loadContacts, because the loader callback uses the list view,
	 * popup view and runnable it creates.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.contacts_list);

		isRecommend();
		initMembers();
		loadContacts();
		setLongClickListview();
	}

	void isRecommend() {
		// Recommend mode sends an extra analytics event; the general one below is sent on every
		// call.
		if (getIntent().getBooleanExtra(IS_RECOMMEND_FLAG, false)) {
			MobclickAgent.onEvent(this, "btCall013");
			isRecommend = true;
		}
		MobclickAgent.onEvent(this, "btCall002");
	}

	void initMembers() {
		mListView = (ListView) findViewById(R.id.contacts_list);
		mMoveList = new MoveListRunnable(mListView);
		mAlphaIndexer = loader.getIndexer();
		mLetterSetView = LayoutInflater.from(this).inflate(
				R.layout.contact_dlg_menu, null);
		mViewFlipper = new ViewFlipper(this);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDialogText = (TextView) View.inflate(this, R.layout.list_position,
				null);
		backToLastScreen();
	}

	void backToLastScreen() {
		ImageView back = (ImageView) findViewById(R.id.common_back_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void showContactLetter() {
		mRemoveWindow = new Runnable() {
			public void run() {
				removeWindow();
			}
		};

		// The handler was made on the UI thread, so the overlay is added there after the current
		// work finishes.
		mHandler.post(new Runnable() {
			public void run() {
				// Floating letter overlay that neither takes focus nor touches
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);

				// A second addView of a view that already has a parent throws, so a reload after
				// onResume skips it.
				if (mDialogText.getParent() == null) {
					mWindowManager.addView(mDialogText, lp);
				}
			}
		});
	}

	void setupQuickSearch() {
		mSearchBtn = (TextView) findViewById(R.id.contacts_search_btn);
		// The search button takes focus only when at least one letter was collected.
		if (mLetterSet.size() == 0) {
			mSearchBtn.setFocusable(false);
		} else {
			mSearchBtn.setFocusable(true);
		}
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchMenu();
			}
		});
	}

	void setupSearchMenu() {
		// Keeps a reload from adding the letter view to the flipper twice.
		if (mViewFlipper.getChildCount() == 0) {
			mViewFlipper.addView(mLetterSetView);
		}

		// A new popup is made on each load; showSearchMenu shows nothing until this has run.
		menuView = new PopupWindow(mViewFlipper, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		menuView.setFocusable(true);
		menuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.apha));
		menuView.update();
	}

	void showSearchMenu() {
		if (menuView != null && !menuView.isShowing()) {
			MobclickAgent.onEvent(this, "btCall014");
			menuView.showAtLocation(new View(this), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			mViewFlipper.startFlipping();
		}

		// Letter buttons are wired on the first tap even if the popup has not been built yet.
		if (mIsLoaded)
			setLettersMenuFocus();
	}

	void removeWindow() {
		if (mIsShowing) {
			mIsShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	void loadContacts() {
		loader.setListener(new ContactLoader.Listener() {

			// false means the load finished and the screen is built; true only hides the list. In
			// both cases the loader is then marked loaded.
			public void onContactLoaded(boolean showProgress) {
				if (showProgress == false) {
					showContactLetter();
					setupListView();
					setupSearchMenu();
					setupQuickSearch();
				} else {
					mListView.setVisibility(View.GONE);
				}
				// 联系人数据加载完毕
				ContactLoader.setLoad(true);
			}
		});
		loader.startLoad(this);
	}

	void setupListView() {
		populateContactList();
		setupScrollForList();
		setupClickForList();
	}

	void populateContactList() {
		Cursor c = ContactsCursor.create(this).getContacts();
		startManagingCursor(c);
		loadContact(c);
		// mContacts stays null when the first load finds no rows, so the list is hidden instead of
		// given an adapter.
		if (null != mContacts) {
			if (mContacts.size() > 0) {
				ContactAdapter adapter = new ContactAdapter(this);
				mListView.setAdapter(adapter);
			}
		} else {
			mListView.setVisibility(View.GONE);
		}
	}

	void setRecommendListener(TextView recommend, final int pos) {
		recommend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecommend(pos);
			}
		});
	}

	/**
	 * One number sends the SMS straight away; two or more, e.g. a mobile and a home number, open a
	 * multi-choice dialog first.
	 */
	void startRecommend(int position) {
		if (positionIsInValid(position))
			return;
		Tuple<String[]> tuple = getContact(position);
		if (tuple != null) {
			String[] name = tuple.get(0);
			String[] numbers = tuple.get(1);
			if (numbers != null) {
				if (numbers.length == 1) {
					MobclickAgent.onEvent(this, "btCall008");
					recommendFriends(numbers[0]);
				} else {
					selectNumberList = new ArrayList<String>();
					MobclickAgent.onEvent(this, "btCall012");
					multiSelectNumbers(numbers, name[0]);
				}
			}
		}
	}

	void recommendFriends(String rcv) {
		String id = AppPreference.getUserId();
		// An empty or one-character ID is replaced with a fixed ID of eight zeros before it goes
		// in the message.
		if (id.equals("") || id.length() < 2)
			id = "00000000";
		// The sms: URI carries the recipients; multiSelectNumbers passes several joined with ';'.
		Uri uri = Uri.parse("sms:" + rcv);
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
		smsIntent.putExtra(
				"sms_body",
				"我在用必通软件打电话，超级省钱，推荐你用，wap.callapp.example。我的ID："
						+ id + ". 推荐好友，将获得额外的话费哦^_^");
		startActivity(smsIntent);
	}

	void multiSelectNumbers(final String[] mNumbers, String name) {
		new AlertDialog.Builder(ContactsListActivity.this).setTitle(name).setMultiChoiceItems(mNumbers, mIsSelect,
		new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int whichButton,
					boolean isChecked) {
				String number = mNumbers[whichButton];
				if (isChecked) {
					// Unticking removes the first equal string, so the list mirrors the ticked
					// items in the order they were ticked.
					selectNumberList.add(number);
				} else {
					selectNumberList.remove(number);
				}
			}
		}).setPositiveButton(R.string.ok,
		// 确定
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Example: ticking "123" and then "456" gives "123;456"; with nothing
						// ticked an empty recipient string is sent.
						String numbers = "";
						for (int i = 0; i < selectNumberList.size(); i++) {
							numbers = numbers + selectNumberList.get(i);
							if (i + 1 < selectNumberList.size()) {
								numbers = numbers + ";";
							}
						}
						MobclickAgent.onEvent(ContactsListActivity.this,
								"btCall028");
						recommendFriends(numbers);
					}
				}).setNegativeButton(R.string.cancel,
		// 取消
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MobclickAgent.onEvent(ContactsListActivity.this,
								"btCall030");
					}
				}).create().show();
	}

	void loadContact(Cursor cursor) {
		int len = cursor.getCount();
		if (len == 0) {
			if (mLetterSet.size() > 0) {
				mLetterSet.clear();
			}
			cursor.close();
		} else {
			// A non-empty cursor always builds a new name list, dropping the names from any
			// earlier load.
			mContacts = new ArrayList<String>();
			// A reload collects the letters afresh.
			mLetterSet.clear();
			String lastLetter = "";
			// NameQueryer returns one name per cursor row, so name[i] lines up with row i.
			String[] name = NameQueryer.create(cursor).query();
			for (int i = 0; i < len; i++) {
				cursor.moveToPosition(i);
				mContacts.add(name[i]);
				String firstLetter = SortkeyColumn.create(cursor).query(cursor,
						name[i]);
				// Example: row letters A, A, B, A give the set [A, B, A].
				if (!firstLetter.equals(lastLetter)) {
					mLetterSet.add(firstLetter);
				}
				lastLetter = firstLetter;
			}
		}
	}

	void setLettersMenuFocus() {
		final int letterId[] = { R.id.button_A, R.id.button_B, R.id.button_C,
				R.id.button_D, R.id.button_E, R.id.button_F, R.id.button_G,
				R.id.button_H, R.id.button_I, R.id.button_J, R.id.button_K,
				R.id.button_L, R.id.button_M, R.id.button_N, R.id.button_O,
				R.id.button_P, R.id.button_Q, R.id.button_R, R.id.button_S,
				R.id.button_T, R.id.button_U, R.id.button_V, R.id.button_W,
				R.id.button_X, R.id.button_Y, R.id.button_Z };

		// Each outer pass attaches the same 26 listeners again; with no letters none is attached,
		// yet mIsLoaded still turns false, so later shows do not retry.
		int letterCount = mLetterSet.size();
		for (int i = 0; i < letterCount; i++) {
			int len = letterId.length;
			for (int l = 0; l < len; l++) {
				setDlgLetterListener(letterId[l]);
			}
		}
		mIsLoaded = false;
	}

	void setDlgLetterListener(final int id) {
		// The button's text is the letter passed to moveToSelectedContact.
		final Button button = (Button) mLetterSetView.findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissDlg();
				moveToSelectedContact(button.getText().toString());
			}
		});
	}

	void dismissDlg() {
		menuView.dismiss();
	}

	void moveToSelectedContact(String letter) {
		// Only letters found in mLetterSet are looked up in the indexer; the scroll itself is
		// posted so it runs after the popup is dismissed.
		if (checkLetterIsValid(letter)) {
			int pos = mAlphaIndexer.get(letter);
			mMoveList.setPos(pos);
			mHandler.post(mMoveList);
		}
	}

	boolean checkLetterIsValid(String letter) {
		if (null != mLetterSet && mLetterSet.size() > 0) {
			int size = mLetterSet.size();
			for (int i = 0; i < size; i++) {
				// Matches when the button text contains a collected letter, e.g. button "B"
				// matches letter "B".
				if (letter.contains(mLetterSet.get(i).toString()))
					return true;
			}
		}
		return false;
	}

	void setupScrollForList() {
		mListView.setOnScrollListener(new ListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mReady) {
					String name = "";
					if (mContacts != null) {
						// firstVisibleItem indexes mContacts; the overlay shows the upper-cased
						// result of StrUitl.firstChar for that name.
						name = mContacts.get(firstVisibleItem).toString();
					}
					name = String.valueOf(StrUitl.firstChar(name));
					name = name.toUpperCase(Locale.getDefault());
					char firstLetter = name.charAt(0);
					// The overlay is made visible only when it is hidden and the letter differs
					// from the last one; its text is updated on every event.
					if (mIsShowing == false && firstLetter != mPrevLetter) {
						mIsShowing = true;
						mDialogText.setVisibility(View.VISIBLE);
					}
					mDialogText.setText(Character.valueOf(firstLetter)
							.toString());
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.postDelayed(mRemoveWindow, 1200);
					mPrevLetter = firstLetter;
				}
			}
		});
	}

	void setupClickForList() {
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long i) {

						popupNumbersList(position);
					}
				});
		// Typing on the list filters rows when it has focus.
		mListView.setTextFilterEnabled(true);
	}

	void popupNumbersList(int position) {
		if (positionIsInValid(position))
			return;

		// getContact opens a fresh cursor positioned at the tapped row to read that contact's
		// numbers.
		final Tuple<String[]> tuple = getContact(position);
		if (tuple == null)
			return;
		final String[] name = tuple.get(0);
		final String[] numbers = tuple.get(1);

		if (numbers == null)
			return;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, numbers);
		mList = (ListView) LayoutInflater.from(ContactsListActivity.this)
				.inflate(R.layout.list_layout, null);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Starts the call with the tapped number and closes the number picker.
				ContactsListActivity.this.call(name[0], numbers[position]);
				ContactsListActivity.this.dismissProgressSuc();
			}
		});
		mDialog = new ListDialog.Builder(ContactsListActivity.this).setTitle(
				name[0]).setView(mList).create();
		showDefineDialog();
	}

	void showDefineDialog() {
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// && binds tighter than ||, so this is a first BACK press or any SEARCH press;
				// both close the dialog and are consumed, and other keys return false for default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					ContactsListActivity.this.dismissProgressSuc();
				} else
					return false;
				return true;
			}
		});
		mDialog.show();
	}

	// 关闭对话框
	void dismissProgressSuc() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	final Tuple<String[]> getContact(int position) {
		Cursor cursor = ContactsCursor.create(this).getContacts();
		cursor.moveToPosition(position);
		if (nameAry != null) {
			nameAry[0] = "";
		}
		// The name comes from mContacts, the numbers from the cursor row at the same position.
		nameAry[0] = mContacts.get(position).toString();
		String[] numAry = NumberQueryer.create(cursor, this).query();
		cursor.close();
		return new Tuple<String[]>(new String[][] { nameAry, numAry });
	}

	void call(String name, String number) {
		// Numbers shorter than three characters do not open the call screen.
		if (numberIsUnValid(number))
			return;
		Intent callIntent = new Intent(ContactsListActivity.this,
				CallScreenActivity.class);
		if (name != null) {
			callIntent.putExtra("called_name", name);
		}
		callIntent.putExtra("called_num", number);
		startActivity(callIntent);
	}

	void setLongClickListview() {
		registerForContextMenu(mListView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.contact_context_menu, menu);
	}

	boolean numberIsUnValid(String number) {
		return number.length() < 3;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.contact_menu_shake:
			MobclickAgent.onEvent(this, "btCall087");
			// Long-pressing a contact and choosing this item adds its first number to the privacy
			// list.
			addPrivacyNumsList(item);
			consumed = true;
			break;
		default:
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	// 增加手动添加功能
	void addPrivacyNumsList(MenuItem item) {
		// The position comes from the list's context menu info.
		int position = getPositonFromMenu(item);
		if (positionIsInValid(position))
			return;
		Tuple<String[]> tuple = getContact(position);
		if (tuple == null)
			return;
		final String[] name = tuple.get(0);
		String[] numbers = tuple.get(1);
		if (numbers == null)
			return;
		// Adding is allowed while the stored count is 10 or fewer; otherwise a full-list notice is
		// shown.
		if (CallLogDbHelper.getPrivacyDb().getPrivacyNumsSize() <= 10) {
			// Only the contact's first number is checked and stored.
			if (notRejectRepeatAdd(numbers[0])) {
				CallLogDbHelper.getPrivacyDb().createPrivacyNumber(numbers[0],
						name[0]);
				Toast.makeText(ContactsListActivity.this, "添加成功!", Toast.LENGTH_SHORT).show();
			} else {
				mDialog = new DialogUtil.Builder(this)
						.setTitle(R.string.tip)
						.setMessage(
								numbers[0] + "\n已经在私密联系人列表了!")
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dismissProgressSuc();
									}

								}).create();
				showDefineDialog();
			}
		} else {
			mDialog = new DialogUtil.Builder(this)
					.setTitle(R.string.tip)
					.setMessage("您已经加入10个私密号码,列表已满.")
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dismissProgressSuc();
								}

							}).create();
			showDefineDialog();
		}

	}

	/**
	 * Returns false when the number contains any stored number as a substring, e.g. "12345"
	 * against a stored "345"; a null cursor counts as no match.
	 */
	boolean notRejectRepeatAdd(String number) {
		Cursor cursor = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String str = cursor.getString(cursor
						.getColumnIndex("number"));
				if (number.contains(str)) {
					cursor.close();
					return false;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return true;
	}

	int getPositonFromMenu(MenuItem item) {
		// The cast holds because the menu was registered on the AdapterView mListView.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		return menuInfo.position;
	}

	boolean positionIsInValid(int position) {
		// A list with no rows or a position of -1 is rejected before any cursor lookup.
		return mListView.getAdapter().getCount() <= 0 || position == -1;
	}


	protected void onResume() {
		super.onResume();
		// Decided again from this screen's intent, since onPause resets it.
		isRecommend = getIntent().getBooleanExtra(IS_RECOMMEND_FLAG, false);
		// CheckPopCall can request a reload; the flag is cleared and the loader reset before
		// loading again.
		if (CheckPopCall.getContactListenResult()) {
			CheckPopCall.setResult(false);
			ContactLoader.setLoad(false);
			loadContacts();
		}
		mReady = true;
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		// Hides the letter overlay so it does not stay up while the screen is away.
		removeWindow();
		// isRecommend is static and outlives this instance, so it is reset when leaving. onResume
		// decides it again from the intent.
		isRecommend = false;
		mReady = false;
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay from the window manager only if it was added.
		if(mDialogText.getParent() != null){
			mWindowManager.removeView(mDialogText);
		}
		mReady = false;
	}

	/**
	 * Builds a row per entry of mContacts, recycling views through a ViewHolder kept in the view's
	 * tag.
	 */
	class ContactAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public ContactAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mContacts.size();
		}

		public Object getItem(int position) {
			return mContacts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_item, null);
				holder = new ViewHolder();
				holder.lightName = (TextView) convertView
						.findViewById(R.id.contact_item_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_item_name);
				holder.recommend = (TextView) convertView
						.findViewById(R.id.contact_recommend);
				// Visibility is set only when a row is inflated, so recycled rows keep the mode
				// they were made with.
				if (isRecommend) {
					holder.recommend.setVisibility(View.VISIBLE);
				} else {
					holder.recommend.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The badge shows the name's last character, e.g. "Alice" gives "e"; an empty name
			// leaves the badge unchanged.
			int len = mContacts.get(position).toString().length();
			if (len >= 1) {
				holder.lightName.setText(mContacts.get(position).toString()
						.substring(len - 1, len));
			}
			holder.name.setText(mContacts.get(position).toString());
			if (isRecommend) {
				// The invite listener is set again on every bind, so a recycled row acts on its
				// current position.
				setRecommendListener(holder.recommend, position);
			}
			return convertView;
		}

		class ViewHolder {
			TextView lightName;
			TextView name;
			TextView recommend;
		}
	}

	/**
	 * Scrolls the list to a stored position, shifted past header views: position 5 with one header
	 * selects row 6.
	 */
	static class MoveListRunnable implements Runnable {
		int pos;
		final ListView list;

		public MoveListRunnable(ListView list) {
			super();
			this.list = list;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		public void run() {
			int count = list.getHeaderViewsCount();
			if (count > 0) {
				list.setSelectionFromTop(pos + count, 0);
			} else {
				list.setSelectionFromTop(pos, 0);
			}
		}
	}
}
