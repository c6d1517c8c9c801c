/*
 * Lists the picture titles of one category from MettleInfo.getCtgyList(), with the category taken
 * from the launching intent's CATEGORY extra. Tapping a title opens MettleShowActivity on that
 * picture. getData fills mTitleData before the SimpleAdapter is built, so a list position equals
 * the item's index, which is passed on as PICINDEX together with the item's URL.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.MettleInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题界面显示
 */

public class MettleSubActivity extends Activity {
	
	ListView mList = null;
	
	String category = "";
	
	/**
	 * One map per item, holding only its title under MettleInfo.TITLE for the SimpleAdapter.
	 */
	List<Map<String, Object>> mTitleData = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mettle_sub_layout);
		// setTitleAndBack must run first, because it sets category and mList, which initSetupList
		// uses.
		setTitleAndBack();
		initSetupList();
	}
	
	void setTitleAndBack() {
		Intent intent = this.getIntent();
		mList = (ListView) findViewById(android.R.id.list);
		category = intent.getExtras().getString(MettleInfo.CATEGORY);
		TextView title = (TextView) findViewById(R.id.mettle_title);
		title.setText(category);
		setupBackBtn();
	}
	
	void setupBackBtn() {
		ImageView back = (ImageView) findViewById(R.id.common_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	void initSetupList() {
		getData(category);
		mList.setAdapter(new SimpleAdapter(this, 
				mTitleData, 
				android.R.layout.simple_list_item_1, 
				new String[] {MettleInfo.TITLE}, 
				new int[] {android.R.id.text1}));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				MobclickAgent.onEvent(MettleSubActivity.this, "btCall066");
				switchToShowScreen(pos);
			}	
		});
	}
	
	void switchToShowScreen(int pos) {
		// Does nothing when the list map or this category is absent.
		if (MettleInfo.getCtgyList() != null && MettleInfo.getCtgyList().get(category) != null) {
			String url = MettleInfo.getCtgyList().get(category).get(pos).getUrl();
			Intent intent = new Intent(this, MettleShowActivity.class);
			intent.putExtra(MettleInfo.CATEGORY, category);
			intent.putExtra(MettleInfo.URL, url);
			intent.putExtra(MettleInfo.PICINDEX, pos);
			startActivity(intent);
		}
	}
	
	void getData(String ctgy) {
		// An unknown category leaves mTitleData empty, so the list shows no rows.
		List<MettleInfo.MettleItem> items = MettleInfo.getCtgyList().get(ctgy);
		if (items != null) {
			Map<String, Object> map;
			for (int i = 0; i < items.size(); i++) {
				map = new HashMap<String, Object>();
				map.put(MettleInfo.TITLE, items.get(i).getTitle());				
				mTitleData.add(map);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
