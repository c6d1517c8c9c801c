/*
 * Builds a user-center screen whose rows open other screens, show text dialogs, place a call, open
 * a web page, or run background tasks and report the outcome in a dialog. onCreate wires the top
 * balance button, calls the group setup methods that attach the row click listeners, and then
 * registers a broadcast receiver. Every dialog goes through the single field mDialog: it is built
 * and stored there, shown by showDefineDialog, and closed and cleared by dismissProgressSuc. The
 * show-number setting is split between the "getbusiness" broadcast, which fills the radio-button
 * view, and the confirm button, which sends the choice to SetBusinessTask.
 */
package cn.ralvenex.ipcall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.BalanceTask;
import cn.ralvenex.ipcall.provider.BalanceTask.BalanceTaskListener;
import cn.ralvenex.ipcall.provider.CallerNumberSetter;
import cn.ralvenex.ipcall.provider.DownloadTask;
import cn.ralvenex.ipcall.provider.GetBusinessTask;
import cn.ralvenex.ipcall.provider.QueryAntLogsTask;
import cn.ralvenex.ipcall.provider.QueryAntTask;
import cn.ralvenex.ipcall.provider.SetBusinessTask;
import cn.ralvenex.ipcall.provider.UpdateTask;
import cn.ralvenex.ipcall.provider.UpdateTask.UpdateTaskListener;
import cn.ralvenex.ipcall.provider.UpdateVersion;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.FileUtils;
import cn.ralvenex.ipcall.util.ResourceUtils;
import cn.ralvenex.ipcall.util.Strings;
import cn.ralvenex.ipcall.util.TextFilterUtil;
import cn.ralvenex.ipcall.util.UserTask;

import com.umeng.analytics.MobclickAgent;

/**
 * Screen-level controller; each task field holds the most recently started task of that kind so
 * the matching cancel method can stop it.
 */
public class UserGuideActivtiy extends ExitActivity {
	
	/**
	 * OPEN and CLOSE are the two values carried by the "s" extra of the "getbusiness" broadcast
	 * and, as strings "1" and "0", the value sent to SetBusinessTask.
	 */
	final static int OPEN=1;
	final static int CLOSE =0;
	/**
	 * The one dialog slot shared by every handler; it is null when no dialog is held, and building
	 * a new dialog overwrites it.
	 */
	DialogUtil mDialog=null;
	BalanceTask mBalanceTask=null;
	QueryAntTask mQueryAntTask=null;
	QueryAntLogsTask mAntLogsTask=null;
	GetBusinessTask mGetTask=null;
	SetBusinessTask mSetTask=null;
	BroadcastReceiver mReceiver=null;
	UpdateTask mUpdateTask=null;
	
	/**
	 * Flags understood by cancelTask, each selecting which task field to cancel.
	 */
	final static int BALANCE=1;	
	final static int  UPDATE=2;
	final static int HIDE=2;
	final static int ANTAMOUNT=3;
	final static int ANTLOG=4;
	/**
	 * Show-number selection view; it is inflated once, on the first "getbusiness" broadcast, and
	 * reused afterwards.
	 */
	View mView=null;
	RadioButton mOpen=null;
	RadioButton mClose=null;
	/**
	 * Text from the "m" extra of the latest "getbusiness" broadcast.
	 */
	String mMsg=null;//show number declare
	DownloadTask mDownloadTask=null;
	
	/**
	 * UserGuideActivity ::we put all button into this activities
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout has to be set before the setup calls below, since each of them looks up its
		// views by id.
		this.setContentView(R.layout.user_center_activity);
		singleQueryBalance();
		wholeModuleCenter();
		// Registers the receiver after the listeners are in place; onResume registers it again,
		// replacing this first instance.
		interfaceRefresh();
	
				
	 
	}
	/* **************************************************************
	 * general part::
	 * 
	 * It sets up every group of the user center.
	 * **************************************************************
	 */
	void wholeModuleCenter(){
		
		/*
		 * set user center group
		 */
		userCenterGroup();
		
		/*
		 * set more exciting group,includes balance recharge,favorable information 
		 */
		moreExcitingGroup();
		
		/*
		 * set user setting group
		 */
		userSettingGroup();
		
		//recommendGroup
		this.recommendGroup();
		
		
		/*
		 *antCorpGroup
		 */
		antCorpGroup();
		
		/*
		 * software information group
		 */
		softwareInfoGroup();
	}
	
	
	/*****************Set user center group********************/
	void userCenterGroup(){
		
		/*
		 * display the user id
		 */
		this.userIdPart();
		
		/*
		 * balance query item
		 */
		this.queryBalanceListener();
		
		/*
		 * user can switch to other account 
		 */
		this.switchUserAccount();
		
		this.clearAccountInfo();
		
		
		/*
		 * find password,hands over to the dialer screen
		 */
		this.findPassword();
		
		this.modifyPassword();
		
		/*
		 * consulting service,navigate to call service to phone 
		 */
		this.consultServiceListener();
		
	}
	
	/*
	 * user id part,display user's account 
	 */
	void userIdPart(){
		
		TextView userId=(TextView) this.findViewById(R.id.user_center_sub_usrID);
		// An empty stored id shows the label followed by a prompt to query the balance; any other
		// id is appended to the label as it is.
		if(AppPreference.getUserId().equals("")){
			/*
			 * if id is empty,prompt to query the balance
			 */
			userId.setText(getString(R.string.userId)+"查余额显ID");
		}else
			userId.setText(getString(R.string.userId)+AppPreference.getUserId());
		
		
	}
	/*
	 *Balance query part,display user's balance
	 */
	void queryBalanceListener(){
		
		LinearLayout balance=(LinearLayout) this.findViewById(R.id.user_center_balance);
		balance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall026");
				// Clicking this row and the top charge button start the same balance task, so both
				// show the same result dialogs.
				startBalanceTask();
			
				
			}
		});
	}
	
	/**
	 * Maps a flag to its cancel method; flags with no matching case do nothing.
	 */
	void cancelTask(int flag){
		
		switch(flag){
		case UserGuideActivtiy.BALANCE:
			cancelBalanceTask();
			break;
		case UserGuideActivtiy.UPDATE:
			cancelUpdateTask();
			break;
		case ANTAMOUNT:
			cancelAntNumTask();
			break;
		case ANTLOG:
			cancelAntLogsTask();
			break;
		default:
			break;
		}
	}
	
	void startBalanceTask(){
		
		// The returned task is kept in mBalanceTask so cancelBalanceTask can stop it while it
		// runs.
		mBalanceTask =new BalanceTask(UserGuideActivtiy.this,0).execute(new BalanceTaskListener() {
			
			@Override
			public void onGetBalanceSucess(String result) {
				// Re-reads the stored user id after a successful query, so the label picks up an
				// id saved in the meantime instead of the "query balance" prompt.
				userIdPart();
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(R.string.balance).setMessage(result).
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								dismissProgressSuc();
							}
						}).create();
				showDefineDialog();
				
			}
			
			@Override
			public void onCancel() {
				cancelBalanceTask();
				
			}

			@Override
			public void onGetBalanceFinish(String action, String reason) {
				// Only the "unexist" action produces a dialog here; any other action finishes with
				// nothing shown.
				if(action.equals("unexist")){
					mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(action).setMessage(reason).
							setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								
									dismissProgressSuc();
								}
							}).create();
					showDefineDialog();
				}
				
			}
		});
	}
	
	/*
	 * Cancel BalanceTask
	 */
	void cancelBalanceTask(){
		// Cancels and releases the task only while it is running; a finished task's reference
		// stays in the field until the next query replaces it.
		if(mBalanceTask!=null&&mBalanceTask.getStatus()==UserTask.Status.RUNNING){
			mBalanceTask.cancel(true);
			mBalanceTask=null;
		}
	}
	/*
	 * Switch account to other user's account 
	 */
	void switchUserAccount(){
		
		LinearLayout account =(LinearLayout) this.findViewById(R.id.user_center_account);
		account.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(UserGuideActivtiy.this,SwitchUserActivity.class));
				
			}
		});
	}
	
	void clearAccountInfo(){
		
		LinearLayout account =(LinearLayout) this.findViewById(R.id.user_center_clear_info);
		account.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(R.string.tip).setMessage("即将清除账号信息,是否继续?").
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
									
										
								// Clears the id and stored own number only when the stored id is
								// longer than 3 characters; for example a 2-character id is left
								// untouched and no toast appears, while the dialog still closes
								// below.
								if(AppPreference.getUserId().length()>3){
									
									Toast.makeText(UserGuideActivtiy.this,"账号信息已清除", Toast.LENGTH_LONG).show();
									AppPreference.putUserId("");
									// Refreshes the label right after the id is cleared, so it
									// switches to the "query balance" prompt.
									userIdPart();
									AppPreference.putMyNum("");
								}
					
								dismissProgressSuc();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								dismissProgressSuc();
							}
						}).create();
					
				showDefineDialog();
					
				
			}
		});
	}
	/*
	 * Switch to dialer sub activity to retrieving user password 
	 */
	void findPassword(){
		
		LinearLayout pwd =(LinearLayout) this.findViewById(R.id.user_center_password);
		pwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall065");
				
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(R.string.switch_user_title).setMessage(R.string.switch_user_message).
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming does not open a screen here; it only sends the
								// "from.setting.to.dialer" broadcast for a receiver elsewhere to
								// act on.
								sendBroadcast(new Intent("from.setting.to.dialer"));
							
								dismissProgressSuc();
							}
						}).create();
				showDefineDialog();
			}
		});
	}
	/*
	 * Modify password,navigate to the modify password screen
	 */
	void modifyPassword(){
		
		LinearLayout pwd =(LinearLayout) this.findViewById(R.id.more_item_modify_password);
		pwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(UserGuideActivtiy.this,ModifyPwdActivity.class));
				
			}
		});
	}
	/*
	 * Consulting service,navigate to dial to some phone number 
	 */
	void consultServiceListener(){
	
		LinearLayout service=(LinearLayout) this.findViewById(R.id.user_center_consulting_service);
		service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num =AppPreference.getServiceCallNum();
				// A number is dialed only when it is non-null and at least 8 characters long; a
				// 7-digit value makes the click do nothing.
				if(num!=null&&num.length()>=8){
					
					MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall029");
					
					// ACTION_CALL places the call directly instead of opening the dialer with the
					// number filled in.
					Intent phoneIntent = new Intent("android.intent.action.CALL", 
			                Uri.parse("tel:" + num));
					startActivity(phoneIntent);
				}
				
				
			}
		});
	}
	
	
	/************More Exciting Group***************/
	void moreExcitingGroup(){
		
		/*
		 * favorable part, shows money saving tips
		 */
		this.favorablePart();
		
		/*
		 *more exciting part, opens the billing page in the browser
		 */
		this.moreExcitingPart();
		
	}
	
	void favorablePart(){
		
		LinearLayout favourable=(LinearLayout) this.findViewById(R.id.user_center_favorable);
		favourable.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall068");
				
				String title=getString(R.string.user_guide_favorable);
				String message=AppPreference.getMoneySaveSecret();
				
				// A null or empty stored tip text falls back to the bundled raw resource, so the
				// dialog always has content to filter.
				if(message==null||message.length()<1){
					message=new ResourceUtils(UserGuideActivtiy.this).getStringFromRawResource(R.raw.secret_txt);
				}	
				
				message = TextFilterUtil.stringFilter(message); // 过滤内容中的操作码
				message = TextFilterUtil.ToDBC(message); // 全角转半角
				
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(title).setMessage(message).
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissProgressSuc();
							}
						}).create();
				showDefineDialog();
				
			}
		});
	}
	
	void moreExcitingPart(){
		
		LinearLayout excite =(LinearLayout) this.findViewById(R.id.user_center_exciting);
		excite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall056");
				
				// Builds the billing page address from the stored user id and password and hands
				// it to the browser with a VIEW intent.
				String url="http://pay.vendor.example/billing/billing.aspx?uid="+AppPreference.getUserId()+"&pwd="+AppPreference.getPassword();
				Uri uri=Uri.parse(url);
				Intent intent = new Intent("android.intent.action.VIEW",uri);
				
				startActivity(intent); 
			}
		});
	}
	
	/*****************user setting group -------answering and show number*******************/
	void userSettingGroup(){
		
		/*
		 * user can set answer number in this item
		 */
		this.answerNumberPart();
		
		/*
		 * show number switch .user can hide or show phone number to others
		 */
		this.showNumber();
	}
	
	/*
	 * answer number part ,user can set the answer number
	 */
	void answerNumberPart(){
		
		LinearLayout answer =(LinearLayout) this.findViewById(R.id.user_center_answer_number);
		answer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall027");
				CallerNumberSetter setter=new CallerNumberSetter();
				
				// Passing null as the second argument leaves the setter without a completion
				// callback from this screen.
				setter.show(UserGuideActivtiy.this, null);
				
			}
		});
	}
	
	/*
	 * show number part ,user can select to hide phone number.
	 */
	void showNumber(){
		
		LinearLayout showNum =(LinearLayout) this.findViewById(R.id.user_center_show_number);
		showNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a timed analytics event; it is ended on cancel below, but not on success.
				MobclickAgent.onEventBegin(UserGuideActivtiy.this, "btCall069");
				// Stops any earlier query before starting a new one, so only one GetBusinessTask
				// is kept in mGetTask.
				cancelGetBusiness();
				mGetTask=new GetBusinessTask(UserGuideActivtiy.this).execute(new GetBusinessTask.Listener() {
					
					@Override
					public void onSucess() {
						// The dialog reuses mView, which the "getbusiness" broadcast inflates and
						// sets through setSelectItem.
						showViewForSelect();
						
					}
					
					@Override
					public void onCancel() {
						MobclickAgent.onEventEnd(UserGuideActivtiy.this, "btCall070");
						cancelGetBusiness();
						
					}
				});
			}
		});
	
	}
	void cancelGetBusiness(){
		
		// Like the other cancel methods, this acts only on a running task and then clears the
		// field.
		if(mGetTask!=null&&mGetTask.isRunning()){
			
			mGetTask.cancel(true);
			mGetTask=null;
		}
	}
	
	
	
	
	/************************
	 * group  recommend
	 ****************/
	void recommendGroup(){
		
		/*
		 *add a recommender to your account 
		 */
		this.addRecommendPart();
		
		/*
		 * recommend this application to your friends
		 */
		this.recommenFriendsPart();
	}
	
	void addRecommendPart(){
		
		
		LinearLayout add=(LinearLayout)this.findViewById(R.id.user_center_add_recommeder);
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(UserGuideActivtiy.this,RecommmendActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/*
	 * recommend this application to your friends	
	 */
	void recommenFriendsPart(){
		
		LinearLayout recommend=(LinearLayout)this.findViewById(R.id.user_center_recommened);
		recommend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserGuideActivtiy.this,ContactsListActivity.class);
				// The isRecommend extra makes the contact list open in recommend mode instead of
				// its default mode.
				intent.putExtra("isRecommend", true);
				startActivity(intent);
			}
		});
		
	}
	
	
	
	//--------------------------------------------------
	/*
	 * Ant corp group
	 */
	void antCorpGroup(){
		
		/*
		 * Ant corp number query ,Query you ant number
		 */
		this.queryAntNum();
		
		/*
		 * Ant corp records query
		 */
		this.queryCorpRecords();
		
		/*
		 * exchange ant soldier for business 
		 */
		this.exchangeAntSoldier();
		
		/*
		 * Game declaration part 
		 */
		this.gameDeclare();
	}
	
	
	/*
	 *  Ant corp number query ,Query you ant number
	 */
	void queryAntNum(){
		
		LinearLayout amount=(LinearLayout) this.findViewById(R.id.user_center_ant_amount);
		amount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Timed event; it ends with "btCall033" on success or "btCall034" on cancel, and
				// is not ended on the onFinish path.
				MobclickAgent.onEventBegin(UserGuideActivtiy.this, "btCall032");
				startQueryAmountTask();
			}
		});
	}
	
	void startQueryAmountTask(){
		
		mQueryAntTask=new QueryAntTask(UserGuideActivtiy.this).execute(new QueryAntTask.Listener() {
			
			@Override
			public void onSuccess() {
				
				MobclickAgent.onEventEnd(UserGuideActivtiy.this, "btCall033");
				// Closes whatever dialog is currently held before the result dialog replaces it in
				// mDialog.
				dismissProgressSuc();
				// The task itself does not hand over its result; this reads the corp message that
				// AppPreference holds once the task reports success.
				String msg=AppPreference.getCorpMsg();
				showResultDlg(R.string.game_query_result, msg);
			}
			
			@Override
			public void onFinish(String option,String reason) {
				
				dismissProgressSuc();
				// Shows the task's option and reason as the dialog's title and message, for
				// example when the server declines the query.
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(option).setMessage(reason).
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								dismissProgressSuc();
							}
						}).create();
				
				showDefineDialog();
			}
			
			@Override
			public void onCancel() {
				MobclickAgent.onEventEnd(UserGuideActivtiy.this, "btCall034");
				cancelAntNumTask();
			}
		});
	}
	
	void cancelAntNumTask(){
		
		if(mQueryAntTask!=null&&mQueryAntTask.getStatus()==UserTask.Status.RUNNING){
			
			mQueryAntTask.cancel(true);
			mQueryAntTask=null;
			
		}
	}
	
	/**
	 * The two showResultDlg overloads differ only in taking the title as a string resource id or
	 * as text.
	 */
	void showResultDlg(int resId,String msg){
		
		mDialog =new DialogUtil.Builder(UserGuideActivtiy.this).
				setTitle(resId).setMessage(msg).setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgressSuc();
					}
				}).create();
			showDefineDialog();
	}
	
void showResultDlg(String title,String msg){
		
		mDialog =new DialogUtil.Builder(UserGuideActivtiy.this).
				setTitle(title).setMessage(msg).setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgressSuc();
					}
				}).create();
			showDefineDialog();
	}
	
    /*
     *  Ant corp records query
     */
	void queryCorpRecords(){
		
		LinearLayout logs=(LinearLayout) this.findViewById(R.id.user_center_ant_logs);
		logs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEventBegin(UserGuideActivtiy.this, "btCall035");
				startQueryLogsTask();
			}
		});
	}
	
	void startQueryLogsTask(){
		
		mAntLogsTask=new QueryAntLogsTask(UserGuideActivtiy.this).execute( 
				new QueryAntLogsTask.Listener() {
					
					@Override
					public void onSuccess() {
						MobclickAgent.onEventEnd(UserGuideActivtiy.this, "btCall036");
						dismissProgressSuc();
						// As with the ant amount query, the log text is read from AppPreference
						// after success instead of being passed to the listener.
						String msg=AppPreference.getCorpLogs();
						showResultDlg(R.string.game_corp_records,msg);
					}
					
					@Override
					public void onFinish(String option, String reason) {
						dismissProgressSuc();
						mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(option).setMessage(reason).
								setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									
										dismissProgressSuc();
									}
								}).create();
						
						showDefineDialog();
						
					}
					
					@Override
					public void onCancel() {
						MobclickAgent.onEventEnd(UserGuideActivtiy.this, "btCall037");
						cancelAntLogsTask();
					}
				});
	}
	
	
	
	
	/*
	 * exchange ant for business 
	 */
	void  exchangeAntSoldier(){
		
		LinearLayout exchange=(LinearLayout) this.findViewById(R.id.user_center_exchange);
		exchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(UserGuideActivtiy.this,ExchangeAntActivtiy.class);
				startActivity(intent);
				
			}
		});
	}
	
	/*
	 * Game declaration part 
	 */
	void gameDeclare(){
		LinearLayout declare=(LinearLayout) this.findViewById(R.id.user_center_declare);
		declare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall043");				
					
					String title=getString(R.string.game_declare);
					// The declaration text always comes from the bundled raw resource; there is no
					// stored override as there is for the about text.
					String message=new ResourceUtils(UserGuideActivtiy.this).getStringFromRawResource(R.raw.activity_declare);
					
					mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(title).setMessage(message).
							setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								
									dismissProgressSuc();
								}
							}).create();
					showDefineDialog();
			}
		});
	}
	
	
	//--------------software information group--------------
	/*
	 * contains version update,partner,about,help and suggestion items 
	 */
	void softwareInfoGroup(){
		
		/*
		 * version update,update your software to the latest version 
		 */
		this.updateVersionPart();
		
		/*
		 * partner item,show some partners' name 
		 */
		this.partenerPart();
		
		/*
		 * about information declare item,show about information declare 
		 */
		this.aboutItemPart();
		
		/*
		 * about help information,show help information 
		 */
		this.helpItemPart();
	
		/*
		 *suggestion message part 
		 */
		this.getUserSuggess();
		
	}
	
	void updateVersionPart(){
		
		LinearLayout update=(LinearLayout) this.findViewById(R.id.user_center_update);
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall057");
			
				// The task is stored in mUpdateTask so cancelUpdateTask can stop it, though no
				// cancel callback is wired in this listener.
				mUpdateTask=new UpdateTask(UserGuideActivtiy.this).execute(new UpdateTaskListener() {
					
					@Override
					public void onUpdateFinish(String action, String reason) {
						
						// "force" hands the reason to UpdateVersion for a forced update, "update"
						// offers an optional download, and any other action is treated as already
						// up to date.
						if(action.equals("force")){
							
							dismissProgressSuc();
							new UpdateVersion(UserGuideActivtiy.this).handleForceUpdate(reason);
							
						}else if(action.equals("update")){
							
							dismissProgressSuc();
							mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(getString(R.string.new_version_hint)).setMessage(AppPreference.getNewVersionMsg()).
									setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
										
											dismissProgressSuc();
											// The URL is read before the stored message and URL
											// are cleared on the next lines, so this order must
											// stay.
											String url = AppPreference.getNewVersionUrl();
											download(url);
											AppPreference.putNewVersionMsg("");
											AppPreference.putNewVersionUrl("");
											
										}
									}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
										
											dismissProgressSuc();
											// Declining also clears the stored notice, so the same
											// offer is not kept for a later check.
											AppPreference.putNewVersionMsg("");
											AppPreference.putNewVersionUrl("");
										}
									}).create();
							showDefineDialog();

						}else{
							dismissProgressSuc();
							Toast.makeText(UserGuideActivtiy.this,"当前版本已经是最新版本", Toast.LENGTH_LONG).show();
							
						}
						
					}
				});
				
				
			}
		});
	}
void download(String url){
        
        // Shows a dialog instead of downloading when external storage is not ready, since the
        // download depends on it.
        if (!FileUtils.isSDCardReady()) {
            showResultDlg("提示", this.getString(R.string.sdcard_not_ready));
        } else {
            mDownloadTask = new DownloadTask(this, url);
            mDownloadTask.execute();
        }
    }
	/*
	 * partner item,show some partners' name   
	 */
	void partenerPart(){
		
		LinearLayout partener=(LinearLayout) this.findViewById(R.id.user_center_partener);
		partener.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall058");
				
				String title=getString(R.string.setting_about_partener);
				String message=new ResourceUtils(UserGuideActivtiy.this).getStringFromRawResource(R.raw.partener_txt);
				
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(title).setMessage(message).
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								dismissProgressSuc();
							}
						}).create();
				showDefineDialog();
			}
		});
	}
	
	
	/*
	 * about information declare item,show about declaration 
	 */
	void aboutItemPart(){
		
		LinearLayout about=(LinearLayout) this.findViewById(R.id.user_center_about);
		about.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the about dialog only when no dialog is held or the held one is hidden, so
				// repeated taps do not stack dialogs.
				if(mDialog==null||!mDialog.isShowing()){
				
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall059");
				
				String title=getString(R.string.about_about);
				String message=AppPreference.getAbout();
				
				// A stored about text shorter than 2 characters, including an empty one, is
				// replaced by the bundled raw resource.
				if(message.length()<2){
					
					message=new ResourceUtils(UserGuideActivtiy.this).getStringFromRawResource(R.raw.about_txt);
					
				}
				
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(title).setMessage(message).
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								dismissProgressSuc();
							}
						}).create();
				showDefineDialog();
					
				}
			}
		});
	}
	
	/*
	 * about help information,help introduction 
	 */
	void helpItemPart(){
		
		LinearLayout help=(LinearLayout) this.findViewById(R.id.user_center_help);
		help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same guard as the about item: a second tap while a dialog is showing is ignored.
				if(mDialog==null||!mDialog.isShowing()){
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall061");
				String title=getString(R.string.setting_about_help);
				String message=new ResourceUtils(UserGuideActivtiy.this).getStringFromRawResource(R.raw.help_txt);
				
				
				mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(title).setMessage(message).
						setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								dismissProgressSuc();
							}
						}).create();
				showDefineDialog();
			
				}
			}
		});
	}
	
	//suggest to user more idea
	void getUserSuggess(){
		
		LinearLayout suggestion=(LinearLayout) this.findViewById(R.id.user_center_suggest);
		suggestion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent suggest =new Intent(UserGuideActivtiy.this,SuggestionActivity.class);
				startActivity(suggest);
					
			}
		});
	}
	
	
	/*
	 * Cancel the running version update task
	 */
	private void cancelUpdateTask(){
		
		// Cancels only a running update check, then drops the reference.
		if(mUpdateTask!=null&&mUpdateTask.getStatus()==UserTask.Status.RUNNING){
			
			mUpdateTask.cancel(true);
			mUpdateTask=null;
		}
		
	}
	
	
	void cancelAntLogsTask(){
		
		if(mAntLogsTask!=null&&mAntLogsTask.getStatus()==UserTask.Status.RUNNING){
			
			mAntLogsTask.cancel(true);
			mAntLogsTask=null;
		}
		
	}
	
	
	//show view for selecting
	void showViewForSelect(){
     	// A new selection dialog is built only when no dialog is held; otherwise the dialog
     	// already in mDialog is shown again.
     	if(mDialog==null){
		mDialog=new DialogUtil.Builder(this).setTitle(R.string.show_number_title).setView(mView).
				setMessage("").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int button) {
						// Reads the radio state at confirm time, so the value sent is whatever the
						// user last checked, not the value the broadcast preset.
						int which =initSetupSelectedViews();
						startSetTask(which);
						// Closes the selection dialog after the set task starts; the task's
						// success dialog is then built into mDialog.
						dismissProgressSuc();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						dismissProgressSuc();
					}
				}).create();
		
		this.showDefineDialog();
		
     	}
     	else
     		showDefineDialog();
		
	}
	
	
	/*
	 * get select view's content
	 */
	int initSetupSelectedViews(){
		
		return getSelectedSwitch();
	}
	
	
	int getSelectedSwitch(){
		
		// Starts from CLOSE, so when neither button is checked the result is CLOSE.
		int which=CLOSE;
		if(mOpen.isChecked())
			which=OPEN;
		else if(mClose.isChecked())
			which =CLOSE;
		
		return which;
	}
	
	void startSetTask(int which){
		
		if(which==OPEN){
			
			MobclickAgent.onEventBegin(UserGuideActivtiy.this, "btCall071");
			
		}else{
			
			MobclickAgent.onEventBegin(UserGuideActivtiy.this, "btCall072");
		}
		// Stops a still-running earlier set request so only one is kept in mSetTask.
		cancelSetBusiness();
		// Turns the choice into "1" for OPEN or "0" for CLOSE, the form SetBusinessTask receives.
		String select =String.valueOf(which);
		mSetTask=new SetBusinessTask(this).execute(select, 
				new SetBusinessTask.Listener() {
					
					@Override
					public void onSucess(String information) {
						MobclickAgent.onEventEnd(UserGuideActivtiy.this, "btCall073");
						
						mDialog=new DialogUtil.Builder(UserGuideActivtiy.this).setTitle(R.string.tip).setMessage(information).
								setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									
										dismissProgressSuc();
									}
								}).create();
						showDefineDialog();
					}
					
					@Override
					public void onCancel() {
						MobclickAgent.onEventEnd(UserGuideActivtiy.this, "btCall074");
						cancelSetBusiness();
					}
				});
	}
	
	
	void cancelSetBusiness(){
		
		if(mSetTask!=null&&mSetTask.isRunning()){
			
			mSetTask.cancel(true);
			mSetTask=null;
		}
		
	}
	
	
	
	
	void dismissProgressSuc(){
	    	
	    	// Safe to call when no dialog is held; cancel then dismiss close the dialog, and
	    	// nulling the field lets the guarded items and showViewForSelect build a fresh one.
	    	if(mDialog!=null){
	    		mDialog.cancel();
	    		mDialog.dismiss();
	    		mDialog=null;
	    	}
	    	
	    }
	void showDefineDialog(){
	    	
	    	// mDialog must already hold a built dialog; every caller assigns it just before this
	    	// call.
	    	mDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean enable = false;
					// Only the first Back event of a press (repeat count 0) or a Search key closes
					// the dialog and consumes the key; held-Back repeats and other keys return
					// false and get default handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)|| keyCode == KeyEvent.KEYCODE_SEARCH) {
						dismissProgressSuc();
						enable = true;
					}
					return enable;
				}
			});
	    	mDialog.show();
	    }
	
	
	
	/*
	* The single top button queries the balance
	*/

	void singleQueryBalance(){
		
		// The shared charge button is relabeled here so it acts as a balance query on this screen.
		Button balance=(Button) this.findViewById(R.id.charge_button);
		balance.setText(getString(R.string.user_guide_get_balance));
		balance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				MobclickAgent.onEvent(UserGuideActivtiy.this, "btCall025");
				startBalanceTask();
			}
		});
		
	}
	
	private void interfaceRefresh() {
		IntentFilter intentFilter = new IntentFilter(
				"getbusiness");
		// One receiver listens for both "getbusiness" and "switch_success_to_main".
		intentFilter.addAction("switch_success_to_main");

		// only one receiver is kept registered at a time
		if (mReceiver != null) {
			// Unregistering the previous instance first keeps repeated calls from onCreate and
			// onResume from leaving duplicate receivers registered.
			unregisterReceiver(mReceiver);
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				parseBroadData(intent);
			}
		};
		registerReceiver(mReceiver, intentFilter);
		
	}
	
	void parseBroadData(Intent intent){
		
		String action=intent.getAction();
		if(action.equals("getbusiness")){
			
			// An "s" extra that Strings.parseInt cannot read becomes 0, which is CLOSE, so the
			// close button gets checked.
			int select=Strings.parseInt(intent.getExtras().getString("s"),0);
		    mMsg=intent.getExtras().getString("m");
			setSelectItem(select);
		}else if(action.equals("switch_success_to_main")){
			
		}
	}
	
	void setSelectItem(int select){
		
		// The view and its buttons are looked up only on the first call; later broadcasts update
		// mMsg but leave the declaration text as first set.
		if(mView==null){
			
			 LayoutInflater inflater=LayoutInflater.from(this);
			 mView =inflater.inflate(R.layout.show_number_activity, null);
			 // The declaration text is replaced only when the message is longer than 3 characters;
			 // shorter or missing text keeps the layout's own text.
			 if(mMsg != null && mMsg.length()>3){
				 TextView msg=(TextView) mView.findViewById(R.id.show_number_declare);
				 msg.setText(mMsg);
			 }
			 
			 if(mOpen==null){
				 mOpen =(RadioButton) mView.findViewById(R.id.show_number_open);
			 }
			 
			 if(mClose==null)
				 mClose=(RadioButton) mView.findViewById(R.id.show_number_close);
		}
		
		// 0 checks Close and 1 checks Open; any other value leaves both buttons as they are.
		switch(select){
		
		case CLOSE:
			mClose.setChecked(true);
			break;
		case OPEN:
			mOpen.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void  onResume(){
		
		super.onResume();
		// Refreshes the id label on return from other screens such as the account switch, since
		// the stored id may have changed there.
		userIdPart();
		interfaceRefresh();
	}
	
	@Override
    protected void onDestroy() {
        // Unregisters the one receiver kept by interfaceRefresh before the activity is destroyed.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
