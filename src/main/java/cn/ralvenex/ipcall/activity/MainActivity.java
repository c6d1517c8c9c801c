/*
 * Tab-based main screen with five tabs: dialer, call log, recharge, user guide and pictures. On
 * creation it runs BalanceTask to register the user, either on a first run with no user id or once
 * per calendar day. It also sets up shake handling on newer platforms and handles the launching
 * intent. A tel URI is decoded to digits and dialed through CallScreenActivity, with an optional
 * tab index. A receiver rebuilt in each onResume switches back to the dialer tab on setting and
 * switch events. AppPreference links these steps: the system-dial flag set while handling a tel
 * URI makes the next onResume finish and exit the process.
 */
package cn.ralvenex.ipcall.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.contact.NameLookup;
import cn.ralvenex.ipcall.provider.BalanceTask;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.service.CheckPopCall;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.TextFilterUtil;
import cn.ralvenex.ipcall.util.UserTask;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
  /**
   * Broadcast action that makes this screen send "get.number.for.pwd" and reselect the dial tab.
   */
  public static final String FROM_SETTING_TO_DIALER = "from.setting.to.dialer";
  public static final String IS_SYSTEM_DIAL = "is.system.dial";
  private TabHost mTabHost;
  BalanceTask mRegisterTask;
  DialogUtil mDialog;
  /**
   * True only from the start of a first-time registration until its success callback, so the
   * registration toast appears once.
   */
  boolean isFirst = false;
  BroadcastReceiver mReceiver;
  ShakeListener mShakeListener = null;
  /**
   * Filled on the call thread with the looked-up contact name, or with the number itself when no
   * name is found.
   */
  String mName = "";
  static final String TAB_LABEL_DIAL = "dialer";
  static final String TAB_LABEL_RECORDS = "log_entry";
  static final String TAB_LABEL_CHARGE = "charge";
  static final String TAB_LABEL_SETTING = "more";

  /**
   * The tabs must be added before onNewIntent, which selects the dial tab or a tab by index.
   */
  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialer_activity);
    mTabHost = getTabHost();
    mTabHost.setOnTabChangedListener(this);
    MobclickAgent.onEvent(MainActivity.this, "btCall007");
    setupDialerTab();
    setupCallLogsTab();
    setupChargeTab();
    setupMoreTab();
    setupPictureTab();
    checkIsExist();
    initShakeMembers();
    // The launch intent goes through the same handling as intents delivered later.
    onNewIntent(getIntent());
  }

  /**
   * Copies the "number" extra from the launching intent into the dialer tab's intent.
   */
  private void setupDialerTab() {
    Intent i = getIntent();
    Bundle bundle = i.getExtras();
    Intent intent = new Intent();
    if (bundle != null) {
      String number = bundle.getString("number");
      intent.putExtra("number", number);
    }
    intent.setClass(this, TwelveKeyDialer.class);
    MobclickAgent.onEvent(MainActivity.this, "btCall007");

    mTabHost.addTab(mTabHost
        .newTabSpec(TAB_LABEL_DIAL)
        .setIndicator(getString(R.string.dialerIconLabel),
            getResources().getDrawable(R.drawable.tab_dial_src)).setContent(intent));

  }

  private void setupCallLogsTab() {
    Intent intent = new Intent();
    intent.setClass(this, RecentCallsListActivity.class);
    MobclickAgent.onEvent(MainActivity.this, "btCall003");
    mTabHost
        .addTab(mTabHost
            .newTabSpec(TAB_LABEL_RECORDS)
            .setIndicator(getString(R.string.log_entry),
                getResources().getDrawable(R.drawable.tab_call_record_scr)).setContent(intent));
  }

  private void setupChargeTab() {

    Intent intent = new Intent();
    intent.setClass(this, ChooseChargeActivity.class);
    MobclickAgent.onEvent(MainActivity.this, "btCall004");

    // This tab's tag is a literal and not one of the label constants.
    mTabHost.addTab(mTabHost
        .newTabSpec("recharge")
        .setIndicator(getString(R.string.recharge),
            getResources().getDrawable(R.drawable.tab_charge_src)).setContent(intent));

  }

  private void setupMoreTab() {
    Intent intent = new Intent();
    intent.setClass(this, UserGuideActivtiy.class);
    MobclickAgent.onEvent(MainActivity.this, "btCall005");

    mTabHost.addTab(mTabHost
        .newTabSpec(TAB_LABEL_SETTING)
        .setIndicator(getString(R.string.user_guide),
            getResources().getDrawable(R.drawable.user_guide_src)).setContent(intent));

  }

  private void setupPictureTab() {
    Intent intent = new Intent();
    intent.setClass(this, MettleActivity.class);
    MobclickAgent.onEvent(MainActivity.this, "btCall006");

    mTabHost.addTab(mTabHost
        .newTabSpec("mettle")
        .setIndicator(getString(R.string.picture), getResources().getDrawable(R.drawable.mettle_src))
        .setContent(intent));
  }

  /**
   * A missing or empty user id means a first run and runs registration with flag 1. Otherwise a
   * flag -1 task runs only on the first launch of a calendar day.
   */
  void checkIsExist() {

    if (AppPreference.getUserId() == null || AppPreference.getUserId().equals("")) {
      isFirst = true;
      registerTask(1);
    } else {
      if (isFirstTimeEveryDay()) {
        registerTask(-1);
      }
    }

  }

  void registerTask(int flag) {
    // Only the success callback acts, and only after a first registration; the finish and cancel
    // callbacks do nothing.
    mRegisterTask = new BalanceTask(this, flag)
        .execute(new BalanceTask.BalanceTaskListener() {

          @Override
          public void onGetBalanceFinish(String title, String message) {

          }

          @Override
          public void onGetBalanceSucess(String balance) {
            if (isFirst) {
              Toast.makeText(MainActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
              isFirst = false;
            }
          }

          @Override
          public void onCancel() {

          }
        });
  }

  /**
   * Compares today's date string with the stored one. On a new day it stores the date, raises a
   * login count of 0 to 1 and returns true. On a repeat day with a pending new message it adds 1,
   * and at 2 it shows the filtered stored message and clears the pending flag. For example, the
   * first open of the day leaves the count at 1, and the next open with a message pending reaches
   * 2 and shows the dialog.
   */
  boolean isFirstTimeEveryDay() {
    Calendar cal = Calendar.getInstance();
    // The pattern ends with a space, so the stored date must have been written by this same format
    // to match.
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd ");
    String curr = sf.format(cal.getTime());
    boolean isNewDay = false;
    if (!curr.equals(AppPreference.getCurrDate())) {
      AppPreference.setCurrDate(curr);
      if (AppPreference.getLoginCount() == 0) {
        AppPreference.setLoginCount(AppPreference.getLoginCount() + 1);
      }
      isNewDay = true;
    } else {
      if (AppPreference.IsNewMsg()) {
        AppPreference.setLoginCount(AppPreference.getLoginCount() + 1);
        if (AppPreference.getLoginCount() == 2) {
          String message = AppPreference.getMoneySaveSecret();
          message = TextFilterUtil.ToDBC(TextFilterUtil.stringFilter(message));

          mDialog = new DialogUtil.Builder(MainActivity.this)
              .setTitle(R.string.charge_new_privilege)
              .setMessage(message)
              .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dismissProgressSuc();
                }
              }).create();
          mDialog.show();
          AppPreference.setNewMsg(false);
        }
      }

      // Any positive count is reset on a repeat day. So the count reaches 2 only on the open right
      // after a new day set it to 1.
      if (AppPreference.getLoginCount() > 0) {
        AppPreference.setLoginCount(0);
      }

    }

    return isNewDay;
  }

  @Override
  protected void onNewIntent(Intent intent) {

    // Every incoming intent first returns to the dial tab.
    mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
    Uri uriData = intent.getData();
    if (uriData != null) {
      String data = uriData.toString();
      // Any URI whose text contains "tel" is treated as a dial request, and substring(4) drops the
      // first four characters; for example "tel:123" gives "123".
      if (data.contains("tel")) {
        String tel = data.substring(4);
        if (tel != null && !tel.trim().equals("")) {
          // utf-8解码，去掉乱码
          try {
            // Percent-escapes are decoded before non-digits are stripped. For example
            // "%2B86%20138" becomes "+86 138" and then "86138". If decoding throws, the undecoded
            // text is used.
            tel = URLDecoder.decode(tel, "utf8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          tel = tel.replaceAll("[^0-9]", "");
          if (tel.length() > 0) {
            // Once the call screen is started, the next onResume sees this flag and ends the
            // process.
            AppPreference.setSystemFlag(true);
            call(tel);
          }

          if (data.contains("tab")) {
            // the tab index is the number after "tab"
            String tab = data.substring(data.indexOf("tab") + 3).replaceAll("[^0-9]", "");
            if (tab.length() > 0) {
              // The index follows the order the tabs were added in onCreate: 0 dialer, 1 call log,
              // 2 recharge, 3 user guide, 4 pictures.
              mTabHost.setCurrentTab(Integer.parseInt(tab));
            }
          }

        }
      }
    }

  }

  /**
   * The name lookup and the startActivity call both run on a new background thread. A null or
   * empty name falls back to the number.
   */
  void call(final String number) {
    new Thread(new Runnable() {
      public void run() {

        Intent callIntent = new Intent(MainActivity.this, CallScreenActivity.class);
        callIntent.putExtra("called_num", number);

        mName = NameLookup.create().getName(MainActivity.this, number);
        if ("".equals(mName) || mName == null || mName.length() == 0) {
          mName = number;
        }
        callIntent.putExtra("called_name", mName);
        startActivity(callIntent);

      }
    }).start();

  }

  @Override
  public void onTabChanged(String tabStr) {
    // Entering the call log tab broadcasts "show.menu.option".
    if (tabStr.equals(TAB_LABEL_RECORDS)) {
      sendBroadcast(new Intent("show.menu.option"));

    }

  }

  void cancelRegisterTask() {
    // A task is cancelled only while it is RUNNING; otherwise the reference is kept.
    if (mRegisterTask != null && mRegisterTask.getStatus() == UserTask.Status.RUNNING) {
      mRegisterTask.cancel(true);
      mRegisterTask = null;
    }
  }

  /**
   * Runs on every onResume. Both actions end on the dial tab, and the settings action first
   * broadcasts "get.number.for.pwd".
   */
  private void interfaceRefresh() {
    IntentFilter filter = new IntentFilter(FROM_SETTING_TO_DIALER);
    filter.addAction("switch_success_to_main");
    // only one receiver is kept registered at a time
    if (mReceiver != null) {
      unregisterReceiver(mReceiver);
    }
    mReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(FROM_SETTING_TO_DIALER)) {

          sendBroadcast(new Intent("get.number.for.pwd"));

          mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);

        } else if (action.equals("switch_success_to_main")) {
          mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
        }

      }
    };
    registerReceiver(mReceiver, filter);

  }

  /**
   * Only dismisses and clears the dialog reference.
   */
  void dismissProgressSuc() {
    if (mDialog != null) {
      mDialog.dismiss();
      mDialog = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (mShakeListener != null) {
      mShakeListener.setOnShakeListener(new shakeLitener());
    }

    // The flag is cleared before finishing so the exit happens once for each dialed tel URI.
    if (AppPreference.getSystemFlag()) {
      AppPreference.setSystemFlag(false);
      finish();
      System.exit(0);
    }

    interfaceRefresh();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // mReceiver is assigned in onResume through interfaceRefresh, so it is set by the time
    // onDestroy runs.
    unregisterReceiver(mReceiver);
    if (mShakeListener != null) {
      mShakeListener.stop();
    }
    super.onDestroy();
  }

  /**
   * Shake detection is created only when isEclairOrLater is true; otherwise mShakeListener stays
   * null and onResume and onDestroy skip it.
   */
  void initShakeMembers() {
    if (AppPreference.isEclairOrLater()) {
      mShakeListener = new ShakeListener(this);
    }
  }

  /**
   * Acts only when the shake option is on. It broadcasts a clear when no privacy numbers are
   * stored and a delete otherwise. Then it starts CheckPopCall with the privacy marker and the
   * current SMS and call-log options as booleans.
   */
  void shakeModuleAction() {
    if (AppPreference.getShakeOpt()) {
      Cursor privacy = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
      int count = privacy.getCount();
      // The cursor is closed as soon as its count has been read.
      privacy.close();
      if (count == 0) {
        sendBroadcast(new Intent("shake.for.clear.logs"));
      } else {
        sendBroadcast(new Intent("shake.for.delete.logs"));
      }
      Intent intent = new Intent(MainActivity.this, CheckPopCall.class);
      intent.putExtra("isPrivacy", "1");
      if (AppPreference.getSmsOpt()) {
        intent.putExtra("smsOpen", true);
      } else {
        intent.putExtra("smsOpen", false);
      }
      if (AppPreference.getCallLogsOpt()) {
        intent.putExtra("callLogs", true);
      } else {
        intent.putExtra("callLogs", false);
      }

      startService(intent);
    }

  }

  /**
   * onResume attaches a fresh instance each time, and each shake calls shakeModuleAction.
   */
  private class shakeLitener implements ShakeListener.OnShakeListener {

    @Override
    public void onShake() {
      shakeModuleAction();

    }
  }

}
