/*
 * Runs a twelve-key dialer screen: pad buttons inject key events into the number field and play a
 * short DTMF tone, and every text change re-runs a keypad-letter search over contact name
 * initials, full pinyin and phone numbers. Contacts and their numbers are reloaded on each resume
 * by an async query into mAllContactsList and mAllContactsMap, which the matcher reads. Matching
 * keeps a stack with one list of letter combinations per typed digit: a key press pushes the
 * combinations extended by that key's letters, a delete pops, and combinations that match nobody
 * are pruned in place. Matched contacts drive a count label that opens a list dialog with
 * highlighted rows. A call goes either to the system CALL intent or to CallScreenActivity, chosen
 * by a stored preference. On create the screen may also show update or old-package dialogs, which
 * all share the mDialog field.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.contact.ContactLoader;
import cn.ralvenex.ipcall.contact.NameLookup;
import cn.ralvenex.ipcall.contact.PhotoCacher;
import cn.ralvenex.ipcall.provider.CallerNumberSetter;
import cn.ralvenex.ipcall.provider.DownloadTask;
import cn.ralvenex.ipcall.util.AppUtils;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.FileUtils;
import cn.ralvenex.ipcall.util.HttpManager;
import cn.ralvenex.ipcall.util.Strings;

import com.pinyin4android.PinyinUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

public class TwelveKeyDialer extends ExitActivity{
	
	/**
	 * Tone settings: tones play on the music stream at relative volume 60, and each tone is
	 * stopped after TONE_LENGTH_MS through mToneStopper.
	 */
	static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	static final int TONE_RELATIVE_VOLUME = 60;
	static final int TONE_LENGTH_MS = 100;
	/** 停止播放的信号 */
	static final int STOP_TONE = 1;
	/** 设置密码号码 */
	public final static String GET_NUM_FOR_PWD = "get.number.for.pwd";
	/** 系统拨号号码的Action**/
	public final static String SYSTEM_DIAL_NUMBER = "system.dial.number";
	/**
	 * Length threshold for display and dash formatting: up to 11 dash-free digits show in the
	 * large font, and dashes are inserted or removed around lengths 9 to 14.
	 */
	static final int mNumberLen = 11;
	/** 播放音的锁 */
	final Object mToneGeneratorLock = new Object();
	/** mini 按钮 */
	MiniNumberPadAdapter mNumberChooser = null;
	/** edittext */
	EditText mDigits = null;
	/** 广播接收器 */
	BroadcastReceiver mReceiver = null;
	/** 下载任务 */
	DownloadTask mDownloadTask = null;
	/** 编辑框删除按钮 */
	ImageView mEditDel = null;
	/** 拨号方式切换按钮 */
	TextView mOption = null;
	/** 拨号按钮  */
	ImageView mDialBtn = null;
	/** 当前键盘值 */
	String mAdd = null;
	/** 是否为添加输入，删除时为false */
	boolean mIsAdd = false;
	/** 显示匹配列表 */
	ListView mList = null;
	/** 升级等询问对话框 */
	DialogUtil mDialog = null;
	/** 多个列表对话框  */
	AlertDialog mListDlg = null;
	/** 拨号盘数字匹配全部联系人时候首拼    全拼  数据库操作 */
	AsyncQueryHandler mAsyncHandler = null;
	/**通过联系人id查找联系人匹配元素类AllMatcher  */
	HashMap<String,AllMatcher> mAllContactsMap = null;
	/** 联系人匹配元素的一个list列表  */
	List<AllMatcher> mAllContactsList = null;
	/** 拨号盘数字对应的字母 */
	Map<String, String[]> mPadMap = null;
	/** 从第一个数字，到最后一个数字的缓存集  */
	Stack<List<String>> mSaveStack = null;
	/** 从第一个数字，到最后一个数字的缓存集 高亮显示需要 */
	List<String> mSaveChars = null;
	/** 匹配结果列表  */
	List<AllMatcher> mMatcherList = null;
	/** 记录是否为选择电话号码列表中的电话号码  */
	boolean isSelectNumber = false;
	/** 匹配的联系人个数  */
	int mMatchCount;
	/** 匹配结果提示框 */
	TextView mCount;
	/** 声音播放 */
	ToneGenerator mToneGenerator;
	/** 
	 * 拨号键盘是否发出声音  
	 * 用户可修改
	 * Setting.System.DTMF_TONE_WHEN_DIALING
	 * "dtmf_tone"
	 * 默认是设置 
	 * */
	boolean mDTMFToneEnabled;
	/** 
	 * 无内容的背景 与有内容的背景 先区分 
	 */
	Drawable mDigitsBackground,mDigitsEmptyBackground;
	
	/**
	 * Query parameters for the contact and phone tables, filled by initMatchMember for the running
	 * platform level and read by onResume and onQueryComplete.
	 */
	Uri contentUri;
	String[] projections;
	String select;
	String[] phoneProjections;
	/**电话号码表的uri */
	Uri phoneUri;

	/**
	 * One span instance, created at the end of onCreate, is set on the name and number text of
	 * every list row that has a highlight range.
	 */
	ForegroundColorSpan mHighlightSpan;
	
	/**
	 * Order matters: the content view must exist before any findViewById, initMatchMember must
	 * create mPadMap and mAsyncHandler before the text watcher or onResume use them, and
	 * initSetupDialer must wire mDigits before initNumber sets text. setupMiniNumberPad runs after
	 * setupClearButton, so for the delete view the pad listener takes the click while the long
	 * click set in setupClearButton stays.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		variousRateScreen();
		initMatchMember();
		initSetupDialer();					//连接各个页面元素 
		setupMiniNumberPad();				//	设置键盘
		showNewVersionHint();				//显示有新版本信息
		checkNet();							//检查网络
		unInstallOldVersion();				//卸载旧版
		initNumber(intent);					//初始化号码
		interfaceRefresh();
        mHighlightSpan=new ForegroundColorSpan(getResources().getColor(R.color.light_blue));

	}//end of onCreate 
	
	/**
	 *  根据不同的屏幕大小设置 不同的布局 
	 */
	void variousRateScreen() {
		// The display height is in pixels; below 1000 the normal layout is used, otherwise the big
		// one.
		if (getWindowManager().getDefaultDisplay().getHeight() < 1000) {
			setContentView(R.layout.twelve_key_dialer);
		} else {
			setContentView(R.layout.twelve_key_dialer_big);
		}
	}
	
	/** 显示新版本提示  */
	void showNewVersionHint(){
		
		// The forced branch has only an upgrade button, which clears the force mark before
		// downloading. The other branch shows at most once, because it is marked as shown
		// immediately, and its cancel button blanks the stored message and url.
		if(AppPreference.isForceUpdateMarked()){
			String text = AppPreference.getNewVersionMsg();
			mDialog = new DialogUtil.Builder(this)
				.setTitle(R.string.update_versions)
				.setMessage(text)
				.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppPreference.markForceUpdate(false);
						String url = AppPreference.getNewVersionUrl();
						dismissProgressSuc();
						// An empty or missing url only closes the dialog.
						if(url == null || url.length() == 0){
							return ;
						}
						download(url);
					}
				})
				.create();
			showDefineDialog();
		} else {
			if(AppPreference.checkNeedShowNewVersionHint()){
				AppPreference.markNeedNotShowNewVersionHint();
				mDialog = new DialogUtil.Builder(this)
				.setTitle(getString(R.string.new_version_hint))
				.setMessage(AppPreference.getNewVersionMsg())
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgressSuc();
						String url = AppPreference.getNewVersionUrl();
						download(url);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						AppPreference.putNewVersionMsg("");
						AppPreference.putNewVersionUrl("");
						dismissProgressSuc();
					}
				}).create();
				showDefineDialog();
			}
		}
	}

	/**
	 * 下载服务器另一个版本
	 * @param url
	 */
	void download(String url){
		// Without a ready SD card only a tip dialog is shown. Otherwise the download runs as an
		// asynchronous task kept in mDownloadTask.
		if (!FileUtils.isSDCardReady()) {
			mDialog = new DialogUtil.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(getString(R.string.sdcard_not_ready))
					.setPositiveButton(getString(R.string.ok),	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							dismissProgressSuc();
						}
					}).create();
			showDefineDialog();
		} else {
			mDownloadTask = new DownloadTask(this, url);
			mDownloadTask.execute();
		}
	}
	
	/** 为对话框设置返回键、搜索键处理并显示 */
	void showDefineDialog(){
		// Expects mDialog to be set. A first Back press (not a repeat) or Search closes the dialog
		// through dismissProgressSuc and consumes the key; all other keys pass through to the
		// dialog.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handle = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK &&
						event.getRepeatCount() == 0) ||
						keyCode == KeyEvent.KEYCODE_SEARCH) {
					dismissProgressSuc();
					handle = true;
				}
				return handle;
			}
		});
		mDialog.show();
	}
	
	/**
	 * The receiver is always registered in onCreate through interfaceRefresh, so it is
	 * unregistered here.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// The photo cache outlives this screen; it drops the match list's adapter.
		PhotoCacher.getInstance(this).setListener(null);
		super.onDestroy();
	}
	
	/**
	 * On GET_NUM_FOR_PWD the field is set to "0000", which runs the text watcher, and the
	 * combination stack is then rebuilt from that text. SYSTEM_DIAL_NUMBER is in the filter but
	 * causes no action here.
	 */
	void interfaceRefresh(){
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(GET_NUM_FOR_PWD)) {
					mDigits.setText("0000");
					String number = fetchEditNumber();
					putSelectedNumToStack(number);
				}
			}
		};
		registerBroad();//注册广播接收器
	}
	
	/**
	 * 通讯录 选择 
	 */
	void showContactsScreen() {
		// Request code 0; onActivityResult accepts any request code and reads the "number" extra
		// only when the result is RESULT_OK.
		View addressList = findViewById(R.id.address_list);
		addressList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TwelveKeyDialer.this, ContactsListActivity.class);
				intent.putExtra("isRecommend", false);	//不从推荐页推荐号码
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * 本机号码   左下脚 
	 */
	void showCallerLable() {
		// A stored own number longer than two characters gives a white clickable label whose
		// dialog lets the user replace it. Input that CallerNumberSetter.check rejects shows a
		// toast and nothing is saved; the dialog closes either way. Otherwise the label shows a
		// gray hint. The click listener is set again each time this runs.
		final String number = AppPreference.getMyNum();
		final TextView tv_prompt = (TextView) findViewById(R.id.dial_prompt);
		if (number.length() > 2 && !number.equals("")) {
			tv_prompt.setTextColor(Color.WHITE);
			tv_prompt.setText(getString(R.string.calling)+number);
			tv_prompt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(TwelveKeyDialer.this,"btCall011");
					final EditText answerCall = (EditText) LayoutInflater.from(TwelveKeyDialer.this).inflate(R.layout.number_input_box, null);
					answerCall.setHint(getString(R.string.twele_answer_calling_new));
					mDialog = new DialogUtil.Builder(TwelveKeyDialer.this)
							.setTitle(getString(R.string.twele_answer_calling))
							.setMessage("").setView(answerCall)
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											String text = answerCall.getText().toString();
											if (text == null)
												text = "";
											if (!CallerNumberSetter.check(text)) {
												Toast.makeText(TwelveKeyDialer.this, getString(R.string.number_format_err), Toast.LENGTH_LONG).show();
											} else {
												MobclickAgent.onEvent(TwelveKeyDialer.this,"btCall012");
												AppPreference.putMyNum(text);
												tv_prompt.setText(getString(R.string.calling) + text);

											}
											dismissProgressSuc();
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
											dismissProgressSuc();
										}
									}).create();
					showDefineDialog();
				}
			});
		} else {
			tv_prompt.setText("新用户有送, 请拨号试试 ^_^");
			tv_prompt.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Clears mDialog after dismissing, so a second call does nothing.
	 */
	void dismissProgressSuc(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * Sets the field only when the extras hold a "number" string; setText runs the text watcher
	 * with the current mAdd and mIsAdd.
	 */
	void initNumber(Intent data){
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			String number = bundle.getString("number");
			if (number != null) {
				mDigits.setText(number);
			}
		}
	}


	/**
	 * 初始化广播接受者 
	 */
	void initReceiver() {
		// Same behaviour as the receiver built in interfaceRefresh; used only when registerBroad
		// finds mReceiver null.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(GET_NUM_FOR_PWD)) {
					mDigits.setText("0000");
					String number = fetchEditNumber();
					putSelectedNumToStack(number);
				}
			}
		};
	}
	
	/** 注册广播接收者 */
	void registerBroad() {
		// One receiver handles both actions; it is created lazily when none is set.
		if (mReceiver == null) {
			initReceiver();
		}
		IntentFilter filter = new IntentFilter(GET_NUM_FOR_PWD);
		filter.addAction(SYSTEM_DIAL_NUMBER);
		registerReceiver(mReceiver, filter);
	}
	
	
	/**
	 * The contact list is queried again on every resume, and onQueryComplete replaces
	 * mAllContactsList and mAllContactsMap with fresh objects. The keyboard is hidden and the tone
	 * generator created before the user can type.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideSoftKeyboardForNumberEdit();
		initTonePlayer();
		showCallerLable();
		MobclickAgent.onResume(this);
		mAsyncHandler.startQuery(0, null, contentUri,	projections, select, null, null);
	}

	/**
	 * Releasing the tone generator here frees the audio resource while the screen is not visible;
	 * onResume creates a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		releaseTonePlayer();
		showCallerLable();
		MobclickAgent.onPause(this);
	}

	/**
	 * initEditResultAndDel must run first, because setupClearButton and the text watcher use
	 * mEditDel, mDialBtn and mCount.
	 */
	void initSetupDialer() {
		initEditResultAndDel();
		setupDigitEdit();
		showContactsScreen();
		showCallerLable();
		setDialOption();
		setupClearButton();	
	}
	
	/**
	 * 初始编辑框上部内容  按钮
	 */
	void initEditResultAndDel(){
		/**显示匹配结果*/
		mCount  = (TextView)findViewById(R.id.dial_show_number_result);
		/**编辑框删除按钮*/
		mEditDel = (ImageView)findViewById(R.id.number_delete);
		mDialBtn = (ImageView)findViewById(R.id.keypad_call);
	}


	
	/**
	 * Only the result code is checked; any activity returning RESULT_OK with a "number" extra
	 * fills the field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		case Activity.RESULT_OK:
			initNumber(data);
			break;
		}
	}
	
	void hideSoftKeyboardForNumberEdit() {
		// TYPE_NULL keeps the system keyboard from opening, so digits come only from the on-screen
		// pad.
		mDigits.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDigits.getWindowToken(), 0);
	}
	
	
	/**
	 * The system DTMF setting defaults to 1 (enabled) when it is missing. The generator is created
	 * once under the lock. If construction throws, the field stays null and playTone then stays
	 * silent. The volume keys are bound to the same music stream.
	 */
	void initTonePlayer() {
		mDTMFToneEnabled = Settings.System.getInt(getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		// create the tone generator
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE,TONE_RELATIVE_VOLUME);
					setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					mToneGenerator = null;
				}
			}
		}
	}

	/**
	 * Runs under the same lock as playTone, so no tone can start while the generator is being
	 * released.
	 */
	void releaseTonePlayer() {
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				// A pending stop would find no generator.
				mToneStopper.removeMessages(STOP_TONE);
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}
	

	/**
	 * The two backgrounds are loaded once and swapped by afterTextChanged depending on whether the
	 * field is empty.
	 */
	void setupDigitEdit() {
		
		Resources r = getResources();
		
		mDigits = (EditText) findViewById(R.id.number);
		
		mDigitsBackground = r.getDrawable(R.drawable.btn_dial_textfield_active);
		mDigitsEmptyBackground = r.getDrawable(R.drawable.btn_dial_textfield);
		
		mDigits.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MobclickAgent.onEvent(TwelveKeyDialer.this,"btCall010");
				differentStyleCallOut();
				return true;
			}
		});
		mDigits.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TwelveKeyDialer.this,"btCall009");
				differentStyleCallOut();
			}
		});
		mDigits.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Runs for every change, including setText from intents, the clear button and the dash
			// edits. It uses whatever mAdd and mIsAdd the pad last set; the dash edits clear mAdd
			// so that they don't run the matcher again.
			public void afterTextChanged(Editable s) {
				showEditDel();
				changeDialBackground();
				// 当有输入内容时 背景改变
				if (!isDigitsEmpty()) {
					// Large font when the raw text is at most 11 characters after a key added, or
					// the dash-free text is at most 11 after a delete; otherwise size 23 for more
					// than 11 digits and at most 18 raw characters. Example: "123-4567-8901" plus
					// one digit is 14 raw characters and 12 digits, so the text shrinks to 23.
					if ((getInputLen() <= mNumberLen && mIsAdd) || (getFilterNumber().length() <= mNumberLen && !mIsAdd)) {
						mDigits.setBackgroundDrawable(mDigitsBackground);

						mDigits.setTextSize(30);
						mDigits.setGravity(Gravity.CENTER);
					}else if(getFilterNumber().length() > mNumberLen &&(getInputLen()<=mNumberLen+7)){
						mDigits.setBackgroundDrawable(mDigitsBackground);

						mDigits.setTextSize(23);
						mDigits.setGravity(Gravity.CENTER);
					}
					// The matcher uses the key that caused this change; afterwards the dash step
					// may change the text again and re-enter this method.
					matcher(mIsAdd, mAdd);
					inputDiviseNumber();
				} else {
					mDigits.setCursorVisible(false);
					mDigits.setBackgroundDrawable(mDigitsEmptyBackground);

					mDigits.setTextSize(14);
					mDigits.setGravity(Gravity.CENTER);
					mDigits.setHint(R.string.dial_prompt);
					// An empty field drops every stored combination, so the next digit starts a
					// new search.
					resetSaveStack();
				}
				showMatchResult();
				dialFromPad();
				// The flag set by a list pick lasts only until the next text change.
				isSelectNumber = false;
			}
		});
		// DialerKeyListener accepts only dialable characters; keyPressed sends its events through
		// it.
		mDigits.setKeyListener(DialerKeyListener.getInstance());
	}
	
	/** 当编辑框没内容时 不显示删除按钮  */
	void showEditDel(){
		// Uses the raw length, dashes included; any non-empty text shows the delete button.
		if(getInputLen() == 0 ){
			mEditDel.setVisibility(View.GONE);
		}else {
			mEditDel.setVisibility(View.VISIBLE);
		}
	}
	/** 当编辑框有内容 改变背景按钮图片 */
	void changeDialBackground(){
		// The dial button image follows the same emptiness test as isDigitsEmpty.
		if(isDigitsEmpty()){
			mDialBtn.setImageResource(R.drawable.keypad_call_default);
		}else {
			mDialBtn.setImageResource(R.drawable.keypad_call_bk_src);
		}
	}
	/** 输入操作决定是否需要分隔“-”  */
	void inputDiviseNumber(){
		// Adding a 9th character gives "123-4567-89". While deleting, a dashless 11-character text
		// gets dashes back unless it came from a list pick, and a 10-character dashed text loses
		// them. Example: "123-4567-8" becomes "12345678". Any text of 14 or more characters has
		// its dashes removed.
		if(getInputLen() == mNumberLen-2&& mIsAdd){
			addFilterToken();
		}else if(getInputLen() == mNumberLen-1 && !mIsAdd){
			if(fetchEditNumber().contains("-")){
				deleteFilterToken();
			}
		}else if(getInputLen() == mNumberLen && !mIsAdd){
			if(!fetchEditNumber().contains("-")&&!isSelectNumber){
				addFilterToken();
			}
		}else if(getInputLen()>= mNumberLen+3){
			if(fetchEditNumber().contains("-")){
				deleteFilterToken();
			}
		}
	}
	/** 将编辑框号码变成xxx-xxxx-xxxx 的模式 */
	void addFilterToken(){
		// Each insert re-enters afterTextChanged before returning. The intermediate lengths (10
		// and 12 characters while adding, 9 while deleting) match no branch of inputDiviseNumber,
		// which stops the formatting from repeating. The second dash goes at 8 because the first
		// one has already shifted the text. mAdd is cleared so the matcher returns at once there.
		mAdd = null;
		mDigits.getText().insert(3,"-");
		mDigits.getText().insert(8,"-");
	}
	/** 去掉编辑框号码中的分隔符“-” */
	void deleteFilterToken(){
		// The positions assume exactly the xxx-xxxx- layout: the first delete removes the dash at
		// 3, which moves the second dash from 8 to 7. The dash-free length is 9 characters at this
		// point.
		mAdd = null;
		mDigits.getText().delete(3,4);
		mDigits.getText().delete(7,8);
	}
	/** 编辑框是否有内容 */
	boolean isDigitsEmpty(){
		// Counts dashes too, so only a truly empty field is empty.
		return Strings.isEmpty(fetchEditNumber());
	}
	
	/**	拨号按钮和 拨号   */
	void dialFromPad(){
		// Enabled for at least three raw characters. The click listener is set again on every text
		// change.
		mDialBtn.setEnabled(!numberIsUnValid(fetchEditNumber()));
		mDialBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TwelveKeyDialer.this,"btCall008");
				differentStyleCallOut();
			}
		});
	}
	
	/**按设置选择拨号方式
	 * @Description  1.系统拨号 直接用系统呼叫      2.是号码不合法 ，不拨出   
	 */
	void differentStyleCallOut(){
		// The preference is read at call time, so the switch in setDialOption applies at once. In
		// system mode validity is checked on the dash-free digits, while the tel URI is built from
		// the field text as shown.
		boolean isSystemCall = AppPreference.getSystemDial();
		if(isSystemCall){
			String called = getFilterNumber();
			if(!numberIsUnValid(called) ){
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", fetchEditNumber(), null));
				startActivity(phoneIntent);
			}
		}else {
			call();	
		}
	}
	
	/** 
	 * 显示电话号码拨号盘全名匹配结果 
	 */
	void showMatchResult() {
		// Counts phone entries flagged as matching, not contacts: a contact with two matching
		// numbers adds 2. The label is clickable only while the count is above zero.
		if (isDigitsEmpty()) {
			mCount.setText("");
			mCount.setVisibility(View.GONE);
		} else {
			mMatchCount = 0;
			if (mMatcherList != null) {
				for (AllMatcher matcher : mMatcherList) {
					List<MatchPhone> phoneList = matcher.getPhones();
					for (MatchPhone matchPhone : phoneList) {
						if (matchPhone.isMatch()) {
							mMatchCount++;
						}
					}
				}
			}
			if (mMatchCount > 0) {
				mCount.setText(mMatchCount+"");
				mCount.setVisibility(View.VISIBLE);
				mCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSearchResultDlg();
					}
				});
			} else {
				mCount.setText("");
				mCount.setVisibility(View.GONE);
			}
		}
	}

	/**	显示搜索结果对话 */
	void showSearchResultDlg() {
		// Reachable only from the count label, which is visible only when mMatcherList holds at
		// least one match. The ListView and dialog are reused, but a new adapter is built from the
		// current matches each time.
		if (mList == null) {
			mList = new ListView(this);
		}
		mList.setAdapter(new MultiItemAdapter(this, mMatcherList));
		if (mListDlg == null) {
			mListDlg = new AlertDialog.Builder(this).create();
		}
		mListDlg.setTitle("选择联系人");
		mListDlg.setView(mList);
		mListDlg.setCanceledOnTouchOutside(true);
		mListDlg.show();
	}
	
	/**	隐藏显示搜索结果 */
	void hideMatchResult() {
		// Resets the count and hides the label without touching mMatcherList.
		mMatchCount = 0;
		mCount.setText("");
		mCount.setVisibility(View.GONE);
	}

	/**
	 * Removes every "+86" occurrence, not only a leading one; "+86123" becomes "123".
	 */
	String filterNumberForNormal(String number){
		if(number.contains("+86")){
			number = number.replaceAll("\\+86", "");
		}
		return number;
	}

	/**
	 * 将匹配的字符 放到缓存stack中
	 * @param selectNum 编辑框内的字符 相当于选中的字符
	 */
	void putSelectedNumToStack(String selectNum) {
		/**数字对应的字母数组  */
		String[] stringPad;
		// Rebuilds the stack from scratch: level i holds every letter string for the first i+1
		// characters, built by appending each letter of the new key to each string of the previous
		// level. Example: "23" gives [A, B, C], then nine strings AD, BD, CD, AE, and so on.
		// Unlike matcher, nothing is pruned here. Star and pound map to empty arrays, so every
		// level from such a key on is empty.
		int num_len = selectNum.length();
		resetSaveStack();
		for (int i = 0; i < num_len; i++) {
			String letter = selectNum.substring(i, i + 1);
			stringPad = mPadMap.get(letter);
			List<String> tempList = new ArrayList<String>();
			if(mSaveStack.size()>0){
				mSaveChars = mSaveStack.peek();
			}else{
				mSaveChars = new ArrayList<String>();
			}
				if (i == 0) {
					for (String addS : stringPad) {
						tempList.add(addS);
					}
				} else {
					for (String addS : stringPad) {
						for (String oldS : mSaveChars) {
							tempList.add(oldS + addS);
						}
					}
				}
			mSaveChars = tempList;
			mSaveStack.push(mSaveChars);
		} // end of for
	}
	

	/**
	 * Only the stack is cleared; mSaveChars keeps its last list.
	 */
	void resetSaveStack(){
		if(mSaveStack != null && mSaveStack.size()>0){
			mSaveStack.clear();
		}
	}
	
	/**
	 * All thirteen views, including the delete view, share one listener that looks up the key by
	 * view id.
	 */
	void setupMiniNumberPad() {
		mNumberChooser = new MiniNumberPadAdapter();
		int[] ids = { R.id.n0, R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5, R.id.n6, R.id.n7, R.id.n8,
				R.id.n9, R.id.pound, R.id.star, R.id.number_delete };
		for (int id : ids) {
			findViewById(id).setOnClickListener(mNumberChooser);
		}
	}
	
	/**
	 * Turns button clicks into key events and tones through a table keyed by view id.
	 */
	class MiniNumberPadAdapter implements OnClickListener {

		/** 数字按键值 和音调 的缓存  */
		Map<Integer, KeySoundPair> mKeyMapper = null;

		public MiniNumberPadAdapter() {
			initKeyMapper();
		}

		/**
		 * Each row is view id, key code, tone and the value stored into mAdd.
		 */
		void initKeyMapper() {
			mKeyMapper = new HashMap<Integer, KeySoundPair>();
			// The third column holds the DTMF tone each key plays; the delete key plays the D tone.
			// The value "d" marks delete and makes mIsAdd false.
			Object[][] idxPair = {//
					{ R.id.n0, KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0, "0" },
					{ R.id.n1, KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1, "1" },
					{ R.id.n2, KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2, "2" },
					{ R.id.n3, KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3, "3" },
					{ R.id.n4, KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4, "4" },
					{ R.id.n5, KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5, "5" },
					{ R.id.n6, KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6, "6" },
					{ R.id.n7, KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7, "7" },
					{ R.id.n8, KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8, "8" },
					{ R.id.n9, KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9, "9" },
					{ R.id.pound, KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P, "#" },
					{ R.id.star, KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S, "*" },
					{ R.id.number_delete, KeyEvent.KEYCODE_DEL, ToneGenerator.TONE_DTMF_D, "d" },
					};
			for (Object[] idx : idxPair) {
				int id = (Integer) idx[0];
				int code = (Integer) idx[1];
				int sound = (Integer) idx[2];
				String value = (String) idx[3];
				mKeyMapper.put(id, new KeySoundPair(code, sound, value));
			}
		}

		/**
		 * mAdd and mIsAdd must be set before keyPressed, because the injected key changes the text
		 * and the text watcher reads both during that call. Ids not in the table are ignored.
		 */
		@Override
		public void onClick(View view) {
			KeySoundPair p = mKeyMapper.get(view.getId());
			if (p != null) {
				mAdd = p.value;
				if(mAdd.equals("d")){
					mIsAdd = false;
				}else{
					mIsAdd = true;
				}
				keyPressed(p.code);
				playTone(p.sound);
			}
		}

		/**
		 * Moving the selection to the end makes digits append and delete remove the last character
		 * wherever the cursor was. Only a key-down event is sent.
		 */
		void keyPressed(int keyCode) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);

			Editable text = mDigits.getText();
			Selection.setSelection(text, text.length());
			mDigits.onKeyDown(keyCode, event);
		}

		/** 缓存 拨号键 的 音和显示 */
		class KeySoundPair {
			/**
			 * Key code injected into mDigits, DTMF tone played, and value stored into mAdd.
			 */
			public int code;
			public int sound;
			public String value;
			public KeySoundPair(int code, int sound, String value){
				this.code = code;
				this.sound = sound;
				this.value = value;
			}
		}

	} //end of minichooser

	/** 异步键盘匹配引导时需要 */
	class AsynHandler extends AsyncQueryHandler {
		/**
		 * Token and cookie are not used; every completed query rebuilds all matcher data.
		 */
		public AsynHandler(ContentResolver cr) {
			super(cr);
		}
		/**
		 * pinyinPositions[i] is the offset in the space-free pinyin where character i starts: the
		 * pinyin lengths of the earlier characters are added up, and a character without pinyin
		 * counts as 1. A two-character name whose first character converts to five letters gets
		 * [0, 5]. Contacts with empty names are skipped.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			mAllContactsList = new ArrayList<AllMatcher>();
			mAllContactsMap = new HashMap<String, AllMatcher>();
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						AllMatcher matcher = new AllMatcher();
						String contactId = cursor.getString(0);
						String disPlayName = cursor.getString(1);
						if (disPlayName != null && disPlayName.length() > 0) {
							String pinyin = PinyinUtil.toPinyin(TwelveKeyDialer.this, disPlayName).replace(" ", "");
							char[] chars = disPlayName.toCharArray();
							int[] pinyinPositions = new int[chars.length];
							for (int i = 1; i < chars.length; i++) {
								char hanZi = chars[i - 1];
								String hanZiPinyin = PinyinUtil.toPinyin(TwelveKeyDialer.this, hanZi);
								int length = 1;
								if (hanZiPinyin != null) {
									length = hanZiPinyin.length();
								}
								pinyinPositions[i] = pinyinPositions[i - 1]+ length;
							}
							String firstPinyin = getNameFirst(TwelveKeyDialer.this, disPlayName);
							matcher.setPinYin(pinyin);
							matcher.setId(contactId);
							matcher.setName(disPlayName);
							matcher.setFirsterOfPinYin(firstPinyin);
							matcher.setPinYinFirstPosition(pinyinPositions);
							mAllContactsList.add(matcher);
							mAllContactsMap.put(contactId + "", matcher);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				// The phone table is read synchronously after the contacts. A number is attached
				// by contact id, and numbers whose id has no entry in the map are dropped. An
				// exception while adding a number skips only that number.
				Cursor phoneCursor = getContentResolver().query(phoneUri,phoneProjections, null, null, null);
				if (phoneCursor != null && phoneCursor.getCount() > 0) {
					if (phoneCursor.moveToFirst()) {
						do {
							String contactId = phoneCursor.getString(0);
							String phone = phoneCursor.getString(1);
							if (phone != null && phone.length() > 0) {
								AllMatcher matcher = mAllContactsMap.get(contactId);
								if (matcher != null) {
									try {
										MatchPhone matchPhone = new MatchPhone();
										matchPhone.setPhone(phone);
										matcher.addPhone(matchPhone);
									} catch (Exception e) {
									}
								}
							}
						} while (phoneCursor.moveToNext());
					}
					phoneCursor.close();
				} else if (phoneCursor != null) {
					phoneCursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/** 
	 * 播放表盘声 
	 */
	void playTone(int tone) {
		// No tone plays when the system DTMF setting is off, the ringer is silent or on vibrate,
		// or no generator exists.
		if (!mDTMFToneEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			// A pending stop is cancelled first, so a quick second press is not cut short by the
			// stop from the previous press; the new stop comes 100 ms after this tone starts.
			mToneStopper.removeMessages(STOP_TONE);
			mToneGenerator.startTone(tone);
			Message msg = mToneStopper.obtainMessage(STOP_TONE);
			mToneStopper.sendMessageDelayed(msg, TONE_LENGTH_MS);
		}
	}

	/** 拨打电话 */
	void call() {
		// Uses the dash-free number and goes through CallScreenActivity; numbers shorter than
		// three characters are ignored.
		String called = getFilterNumber();
		if (!numberIsUnValid(called)) {
			System.out.println("拨号盘的联系人--》》" + called);
			startCallTask(called);
		}
	}

	/**
	 * 从Number编辑框中获得号
	 * @return 返回number的String对象
	 */
	String fetchEditNumber() {
		// Returns the text as shown, dashes included.
		return mDigits.getText().toString();
	}
	
	/**
	 * 联系人选择/手动输入 字符是否合法
	 * @param number 电话号码
	 * @return boolean true 不合法 false 合法
	 */
	boolean numberIsUnValid(String number) {
		// True means unusable. Only the length is checked: "12" is rejected, while any three
		// characters, such as "*#*", pass.
		boolean unvalid = false;
		if (number.length() < 3) {
			unvalid = true;
		}
		return unvalid;
	}

	/**
	 * 打开通话界面拨号
	 * @param called 通话者
	 */
	void startCallTask(String called) {
			// The contact name found for the number goes in the extras; when none is found, the
			// number is used as the name.
			Intent intent = new Intent(this, CallScreenActivity.class);
			intent.putExtra("called_num", called);
			String name = NameLookup.create().getName(this, called);
			 if("".equals(name) || name == null|| name.length()==0){
				 name = called;
			 }
			intent.putExtra("called_name", name);
			startActivity(intent);
	}


	/**
	 * The label shows the current mode at setup, and each click flips the stored preference and
	 * the label together.
	 */
	void setDialOption(){
		mOption = (TextView)findViewById(R.id.dial_switch);
		boolean isSystemCall = AppPreference.getSystemDial();
		if(!isSystemCall){
			mOption.setText("必通拨号");
			mOption.setBackgroundResource(R.drawable.btcall_dial);
		}else {
			mOption.setText("系统拨号");
			mOption.setBackgroundResource(R.drawable.system_dial);
		}
		mOption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSystemCall = AppPreference.getSystemDial();
				if(isSystemCall){
					AppPreference.setSystemDial(false);
					mOption.setText("必通拨号");
					mOption.setBackgroundResource(R.drawable.btcall_dial);
				}else {
					AppPreference.setSystemDial(true);
					mOption.setText("系统拨号");
					mOption.setBackgroundResource(R.drawable.system_dial);
				}
			}
		});
	}
	
	/**
	 * 设置删除事件
	 */
	void setupClearButton() {
		// Clicking drops the last character through setText with mIsAdd false. The long click
		// clears the field, which takes the watcher's empty branch and resets the stack.
		mEditDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fetchEditNumber().length() > 0) {
					mIsAdd = false;
					String number = fetchEditNumber();
					if (!"".equals(number)) {
						number = number.substring(0, number.length() - 1);
						mDigits.setText(number);
					}
				}
			}
		});
		mEditDel.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mIsAdd = false;
				clearNumbers();
				return true;
			}
		});
	}
	
	/** 将 编辑框内容设置"" */
	void clearNumbers() {
		// Looks up the same view that mDigits already holds.
		EditText text_Edit = (EditText) findViewById(R.id.number);
		text_Edit.setText("");
	}
	/** 检测网络 */
	void checkNet() {
		// Only shows a toast; nothing else on this screen depends on the result.
		if (!HttpManager.checkNet(this)) {
			Toast.makeText(this,getString(R.string.network_exception),Toast.LENGTH_LONG).show();
		}
	}
	
	/** 检测 卸载已经存在的老版本 */
	void unInstallOldVersion(){
		// If the named package is installed, the OK button asks the system to remove it.
		if(AppUtils.isAppExist(this, "com.newding.ipcall")){
			mDialog = new DialogUtil.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(getString(R.string.found_old_version))
					.setPositiveButton( getString(R.string.ok),	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							AppUtils.deletePackage(TwelveKeyDialer.this,"com.newding.ipcall");
							dismissProgressSuc();
						}
					}).create();
			showDefineDialog();
		}
	}
	
	/**
	 * @param context 上下文
	 * @param str 输入的中文字符串 获得首字母 
	 * @return str的首字母+数字组成的   str的递首字首字母  的一个字符串
	 */
	public static String getNameFirst(Context context,String str){
		// Builds one character per name character: the character itself when the rest of the name
		// from that index is all digits, otherwise the first letter of the pinyin of that rest, or
		// the character itself when there is no pinyin. Because the result has the same length as
		// the name, an index in it is also an index into the name, which matchingPinyin uses as a
		// highlight range. Returns null for null or empty input.
		if(str == null || str.length()==0){
			return null;
		}
		int length = str.length();
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			String name = str.substring(i);
			if (isNumeric(name)) {
				chars[i] = name.charAt(0);
			} else {
				String pinyin = PinyinUtil.toPinyin(context,name);
				if (pinyin != null && pinyin.length()>0) {
					chars[i] = pinyin.charAt(0);
				} else {
					chars[i] = name.charAt(0);
				}
			}
		}
		return new String(chars);
	}
	/**
	 * 是否全部是 数字
	 * @param str 要判断的字符串
	 * @return 是数字返回true 否则 false
	 */
	public static boolean isNumeric(String str){
		 // The pattern also accepts the empty string; it is compiled on every call.
		 Pattern pattern = Pattern.compile("[0-9]*");
		 return pattern.matcher(str).matches();
	 }
	
	/**
	 * 具体匹配 
	 * (1)在全部电话名和电话号码匹配时在此完成  如果号码中含有#则不能匹配
	 * @param isAdd 是否是添加动作： true  删除动作：false
	 * @param add   添加   进来的字符 
	 */
	void matcher(boolean isAdd,String add) {
		// mAdd is null after dash edits and setText calls, so those text changes leave matching
		// untouched. On delete the value is "d", which has no pad entry; stringPad is then null
		// but is read only in the add branch.
		if(Strings.isEmpty(add)){
			return;
		}
		String[] stringPad = mPadMap.get(add);
		List<String> tempList = new ArrayList<String>();
		int filterNum_len = getFilterNumberLen();// 去掉分隔符“-”后的输入长度
		// With no digits left, the stack is cleared and all contacts become the match list, but
		// only when the stack held something.
		if(filterNum_len == 0){
			if(mSaveStack != null && mSaveStack.size()>0){
				mSaveStack.clear();
				mMatcherList = mAllContactsList;
			}
		}else{
			// The new level is built from the top level, which spellAndInitialMatch has already
			// pruned to strings that matched someone, so only surviving prefixes are extended.
			// Example: after "2", if only "B" matched, "23" yields just BD, BE and BF.
			if(isAdd){
				if(mSaveStack.size()>0){
					mSaveChars = mSaveStack.peek();
				}else{
					mSaveChars = new ArrayList<String>();
				}
				if(filterNum_len == 1){
					for (String addS : stringPad) {
							tempList.add(addS);
					}
				}else{
					for (String addS : stringPad) {
						for (String oldS : mSaveChars) {
							tempList.add(oldS + addS);
						}
					}
				}
				mSaveChars = tempList;
				mSaveStack.push(mSaveChars);
			}else{
				// A delete pops one level and restores the previous combinations, which are
				// matched again below.
				if(mSaveStack.size()<=0)return;
				mSaveStack.pop();
				if(filterNum_len != 0 && mSaveStack != null && mSaveStack.size()>0){
					mSaveChars = mSaveStack.peek();
				}
			}
			if(mMatcherList != null){
				mMatcherList = null;
			}
			// The result list is rebuilt on every digit: name matches first, then number matches.
			mMatcherList = new ArrayList<AllMatcher>();
			spellAndInitialMatch(stringPad);
			matchingPhones();
		}
	}
	
	/**
	 * @return 返回去掉分隔符“-”的输入 号码的长度
	 */
	int getFilterNumberLen() {
		// Example: "123-4567-89" gives 9.
		String number = fetchEditNumber();
		if(number.contains("-")){
			number = number.replaceAll("-", "");
		}
		return number.length();
	}

	/**
	 * @return 返回去掉分隔符“-”的输入 号码 String
	 */
	String getFilterNumber() {
		String number = fetchEditNumber();
		if(number.contains("-")){
			number = number.replaceAll("-", "");
		}
		return number;
	}
	/**
	 * @return 返回输入的号码长度
	 */
	int getInputLen() {
		// Returns 0 before mDigits is wired, so the watcher helpers can run during setup.
		return mDigits == null ? 0 : fetchEditNumber().length();
	}
	
	
	/**
	 * @return 返回输入的第一个字符
	 */
	String getInputFirstLetter() {
		// Throws on an empty field, since substring(0, 1) needs one character.
		return mDigits == null ? "" : fetchEditNumber().substring(0, 1);
	}
	/**
	 * 对联系人list全名匹配
	 */
	void spellAndInitialMatch(String[] stringPad) {
		// Removes from the top stack level, in place, every combination that matched no contact,
		// so the next digit only extends the survivors.
		if(mSaveChars != null){
			List<String> removeList = new ArrayList<String>();
			for (String s : mSaveChars) {// 开始全名字符，首字母匹配
				boolean addMatch = matchingPinyin(s);
				if (addMatch == false) {
					removeList.add(s);
				}
			}
			mSaveChars.removeAll(removeList);
		}
	}
	
	/**	对拼音进行匹配 */
	boolean matchingPinyin(String s) {
		// Runs once per combination, so a contact added for an earlier combination stays matched.
		// The initials test sets the name highlight from indexOf in the uppercased initials, and a
		// full-pinyin match then overrides it. Each phone of a contact gets the contact's
		// name-match state.
		boolean isAdd = false;
		// Nothing is matched until the first query completes; the list is null till then.
		if (mAllContactsList != null && mAllContactsList.size() > 0) {
			for (AllMatcher m : mAllContactsList) {// 开始全名字符，首字母匹配
				boolean first = false;
				String firstPinyin = m.getFirsterOfPinYin();
				if (firstPinyin.toUpperCase().contains(s)) {
					first = true;
					int start = firstPinyin.toUpperCase().indexOf(s);
					int end = start + s.length();
					m.setNameStart(start);
					m.setNameEnd(end);
					if (!mMatcherList.contains(m)) {
						mMatcherList.add(m);
					}
					isAdd = true;
				}
				if (!mMatcherList.contains(m)) {
					m.setNameStart(0);
					m.setNameEnd(0);
				}
				
				boolean pinyinMatch = isPinyinMatch(m, s);
				if (pinyinMatch) {
					if (!mMatcherList.contains(m)) {
						mMatcherList.add(m);
					}
					isAdd = true;
				}
				boolean match = false;
				if (first || pinyinMatch) {
					match = true;
				} else {
					if (mMatcherList.contains(m)) {
						match = true;
					} else {
						m.setNameStart(0);
						m.setNameEnd(0);
					}
				}
				List<MatchPhone> matchPhones = m.getPhones();
				for (MatchPhone phone : matchPhones) {
					phone.setMatch(match);
					// The phone highlight is cleared here; matchingPhones runs afterwards and sets
					// it for numbers containing the typed digits.
					phone.setStartMatch(0);
					phone.setEndMatch(0);
				}
			}
		}
		return isAdd;
	}

	/** 判断好友名 全拼是否符合拨号键盘的数字 */
	boolean isPinyinMatch(AllMatcher m, String s){
		// Only the first occurrence of s counts, and it must begin exactly where a character's
		// pinyin begins. The highlight runs from that character up to the first character starting
		// past the match, or to the name's end. Example: pinyin "ZHANGSAN" with positions [0, 5]:
		// "ZHA" highlights 0..1, "SAN" highlights 1..2, and "HAN" fails because no character
		// starts at 1.
		boolean isMatch = false;
		String pinyin = m.getPinYin().toUpperCase();
		if (pinyin.contains(s)) {
			int start = pinyin.indexOf(s);
			int[] pinYinFirstPosition = m.getPinYinFirstPosition();
			for (int i = 0; i < pinYinFirstPosition.length; i++) {
				if (pinYinFirstPosition[i] == start) {
					isMatch = true;
					m.setNameStart(i);
					m.setNameEnd(pinYinFirstPosition.length);
				}
				if (isMatch && pinYinFirstPosition[i] > start + s.length() - 1) {
					m.setNameEnd(i);
					return true;
				}
			}
		}
		return isMatch;
	}
	
	
	/** 初始化 全名字匹配的一些参数  */
	void initMatchMember() {
		// Letters are uppercase to match the uppercased pinyin. 1 and 0 map to themselves so
		// digits in names can match, while star and pound map to nothing.
		mPadMap = new HashMap<String, String[]>();
		mSaveStack = new Stack<List<String>>();
		mAsyncHandler = new AsynHandler(getContentResolver());
		String[] t1 = { "1" };
		String[] t2 = { "A", "B", "C" };
		String[] t3 = { "D", "E", "F" };
		String[] t4 = { "G", "H", "I" };
		String[] t5 = { "J", "K", "L" };
		String[] t6 = { "M", "N", "O" };
		String[] t7 = { "P", "Q", "R", "S" };
		String[] t8 = { "T", "U", "V" };
		String[] t9 = { "W", "X", "Y", "Z" };
		String[] tStar = {};
		String[] t0 = { "0" };
		String[] tPound = {};
		mPadMap.put("1", t1);
		mPadMap.put("2", t2);
		mPadMap.put("3", t3);
		mPadMap.put("4", t4);
		mPadMap.put("5", t5);
		mPadMap.put("6", t6);
		mPadMap.put("7", t7);
		mPadMap.put("8", t8);
		mPadMap.put("9", t9);
		mPadMap.put("0", t0);
		mPadMap.put("*", tStar);
		mPadMap.put("#", tPound);
		// The newer query keeps only contacts with a non-empty name and a phone number; the older
		// table is read unfiltered. onQueryComplete reads columns by position, so both projections
		// must keep id first, then name or number.
		if (AppPreference.Sdk.isEclairOrLater()) {
			projections = new String[]{ ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
			select = ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL AND "+ ContactsContract.Contacts.DISPLAY_NAME + " != ''" + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER+ " =='1'";
			contentUri = ContactsContract.Contacts.CONTENT_URI;	
			String phoneContactIdCol = Phone.CONTACT_ID;
			String phoneCol = Phone.NUMBER;
			phoneProjections = new String[]{ phoneContactIdCol, phoneCol };
			phoneUri = Phone.CONTENT_URI;	
		} else {
			projections = new String[]{ "_id", "display_name" };
			select = null;
			contentUri = Uri.parse("content://contacts/people");
			/**电话号码/联系人表*/
			String phoneContactIdCol = Contacts.Phones.PERSON_ID;
			/**电话号码*/
			String phoneCol = Contacts.Phones.NUMBER;
			/**从contacts.phones表中查询phone数据*/
			phoneProjections = new String[]{ phoneContactIdCol, phoneCol };
			/**电话号码表的uri*/
			phoneUri = Uri.parse("content://contacts/phones");
		}
	}//end of initVar
	
	/**
	 * 在电话中进行全号码匹配
	 */
	void matchingPhones(){
		// The dash-free input is searched as a substring anywhere in each stored number, and the
		// first occurrence is highlighted. After the loop the contact's phone range holds the
		// offsets of its last matching number, or 0..0 when none matched.
		String num = getFilterNumber();
		if (mAllContactsList != null && mAllContactsList.size() > 0) {
			for (AllMatcher m : mAllContactsList) {
				int startPhoneMatch = 0;
				int endPhoneMatch = 0;
				boolean nameMatch = mMatcherList.contains(m);
				for (int i = 0; i < m.getPhones().size(); i++) {
					MatchPhone matchPhone = m.getPhones().get(i);
					String phone = matchPhone.getPhone();
					if (phone.contains(num)) {
						startPhoneMatch = phone.indexOf(num);
						endPhoneMatch = startPhoneMatch + num.length();
						matchPhone.setMatch(true);
						matchPhone.setStartMatch(startPhoneMatch);
						matchPhone.setEndMatch(endPhoneMatch);
						if (!mMatcherList.contains(m)) {
							mMatcherList.add(m);
						}
					} else {
						// A number without the digits is listed only when the name matches.
						matchPhone.setMatch(nameMatch);
					}
				}
				m.setPhoneStart(startPhoneMatch);
				m.setPhoneEnd(endPhoneMatch);
			}
		}
	}
	
	
	/** 处理声音 的敲击 */
	final Handler mToneStopper = new Handler() {
		// The stop message is the only one handled; it ends whatever tone the generator is
		// playing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_TONE:
				mToneGenerator.stopTone();
				break;
			default:
				break;
			}
		}
	};
	/** 列表显示匹配全称用的  */
	class MultiItemAdapter extends BaseAdapter implements PhotoCacher.Listener {
		/**
		 * Flattens the matches into one row per matching number, copying the contact's name and
		 * name highlight onto each row's MatchPhone.
		 */
		List<MatchPhone> matchPhoneList = new ArrayList<MatchPhone>();
		LayoutInflater inflater;
		PhotoCacher photos;
		Handler photoHandler;
		/**
		 * The adapter registers itself as the listener of the shared photo cache, replacing any
		 * earlier adapter; onDestroy removes it.
		 */
		public MultiItemAdapter(Context ctx,List<AllMatcher> list) {
			photos = PhotoCacher.getInstance(ctx);	// 单用来显示头像数据的
			photos.setListener(this);
			photoHandler = new PhotoHandler();
			for(AllMatcher matcher:list){
				List<MatchPhone> phoneList = matcher.getPhones();
				for(MatchPhone matchPhone:phoneList){
					if(matchPhone.isMatch()){
						matchPhone.setName(matcher.getName());
						matchPhone.setNameStart(matcher.getNameStart());
						matchPhone.setNameEnd(matcher.getNameEnd());
						matchPhoneList.add(matchPhone);
					}
				}
			}
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return matchPhoneList.size();
		}

		@Override
		public Object getItem(int position) {
			return matchPhoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A photo is looked up only after ContactLoader has finished loading, by mapping the
		 * number to an id; otherwise the default image stays.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dial_dlg_records_item,null);
				holder = new ViewHodler();
				holder.photo = (ImageView) convertView.findViewById(R.id.dial_record_item_photo);
				holder.name = (TextView) convertView.findViewById(R.id.dial_record_item_name);
				holder.number = (TextView) convertView.findViewById(R.id.dial_record_item_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHodler) convertView.getTag();
			}
			MatchPhone matchPhone = matchPhoneList.get(position);
			holder.name.setText(matchPhone.getName());
			String name = matchPhone.getName();
			String number = matchPhone.getPhone();
			holder.photo.setImageResource(R.drawable.contact_item_default);
			final Bitmap icon = ContactLoader.isLoadFinish()?photos.getPhotoById(ContactLoader.getMapId().get(number)):null;
			holder.photo.setTag(position);
			if (icon != null) {
				holder.photo.setImageBitmap(icon);
			} else {
				holder.photo.setImageResource(R.drawable.contact_item_default);
			}
			int nameStart = matchPhone.getNameStart();
			int nameEnd = matchPhone.getNameEnd();
			int phoneStart = matchPhone.getStartMatch();
			int phoneEnd = matchPhone.getEndMatch();
			
			SpannableString ss=new SpannableString(name);
			ss.setSpan(mHighlightSpan, nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			// A range of 0..0 means no highlight, so plain text is shown; a range starting at 0
			// with a non-zero end is still highlighted.
			if(nameStart == 0 && nameEnd ==0){
				holder.name.setText(name);
			}else{
				holder.name.setText(ss);
			}
			
			SpannableString sNumber =new SpannableString(number);
			sNumber.setSpan(mHighlightSpan, phoneStart, phoneEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(phoneStart == 0 && phoneEnd ==0){
				holder.number.setText(number);
			}else{
				holder.number.setText(sNumber);
			}
			// The call uses the number text shown in the row with "+86" removed. isSelectNumber is
			// set so that the next dash pass skips re-adding dashes.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String number = holder.number.getText().toString();
					String filterNum = filterNumberForNormal(number);
					isSelectNumber = true;
					startCallTask(filterNum);
					if(mListDlg != null && mListDlg.isShowing()){
						mListDlg.dismiss();
					}
				}
			});
			return convertView;
		}
		
		/**
		 * The callback only posts a message, so the list is refreshed on the thread that created
		 * the handler; the id and bitmap are not used.
		 */
		@Override
		public void onImageLoad(Long cid, Bitmap icon) {
			photoHandler.sendEmptyMessage(0);
		}
    	/** Handler 用来通知调用adapter的数据变化activity  */
		class PhotoHandler extends Handler {
	    	/**
	    	 * Created in the adapter constructor, which runs on the UI thread from
	    	 * showSearchResultDlg, so the refresh runs there.
	    	 */
	    	@Override
	    	public void handleMessage(Message msg) {
	    		notifyDataSetChanged();
	    	}
	    }

		/**	列表项的视图缓存  */
		class ViewHodler {
			/**
			 * Row views are cached in the row's tag, so recycled rows skip the findViewById calls.
			 */
			TextView name;
			TextView number;
			ImageView photo;
		}
		
	}
	
}//end of TwelveKeyDialer
