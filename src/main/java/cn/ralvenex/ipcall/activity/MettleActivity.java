/*
 * Screen listing picture categories. Each onResume loads the categories through CategoryTask until
 * one load has succeeded. On success it fills the list from MettleInfo.getPhotoList and shows the
 * flow tip; on failure it shows the task's title and message. Tapping a row opens
 * MettleSubActivity with that row's category. isSuccess and mCategoryTask together stop loading
 * from repeating after a success or while a load is still running.
 */
package cn.ralvenex.ipcall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.CategoryTask;
import cn.ralvenex.ipcall.provider.MettleInfo;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.umeng.analytics.MobclickAgent;

public class MettleActivity extends ExitActivity {
  ListView mList = null;
  CategoryTask mCategoryTask;
  /**
   * Set only by a successful load; it stays false after a failure, so the next resume tries again.
   */
  boolean isSuccess = false;
  DialogUtil mDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mettle_layout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // a task still loading from before the pause is not started twice
    if (!isSuccess && (mCategoryTask == null || !mCategoryTask.isRunning())) {
      startCategory();
    }
    MobclickAgent.onResume(this);
  }

  void startCategory() {
    // This analytics begin is paired with an end on success or on cancel.
    MobclickAgent.onEventBegin(MettleActivity.this, "btCall062");
    mCategoryTask = new CategoryTask(MettleActivity.this)
        .execute(new CategoryTask.Listener() {

          public void onSucess() {
            MobclickAgent.onEventEnd(MettleActivity.this, "btCall063");
            isSuccess = true;
            initSetupList();
            showFlowTip();
          }

          public void onFinish(String title, String message) {
            // A failed load shows the task's own title and message; isSuccess stays false so
            // loading is retried on the next resume.
            mDialog = new DialogUtil.Builder(MettleActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                      public void onClick(DialogInterface dialog, int which) {

                        dismissProgressSuc();
                      }
                    }).create();
            mDialog.show();
          }

          public void onCancel() {
            MobclickAgent.onEventEnd(MettleActivity.this, "btCall064");
            cancelCategoryTask();
          }
        });

  }

  void dismissProgressSuc() {
    if (mDialog != null) {
      mDialog.dismiss();
      mDialog = null;
    }
  }

  void initSetupList() {
    mList = (ListView) findViewById(android.R.id.list);
    // Each row shows the CATEGORY value of one map from the photo list in a one-line item.
    mList.setAdapter(new SimpleAdapter(MettleActivity.this,
        MettleInfo.getPhotoList(), android.R.layout.simple_list_item_1,
        new String[] { MettleInfo.CATEGORY }, new int[] { android.R.id.text1 }));
    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int pos,
          long id) {
        switchToSubList(pos);
      }
    });
  }

  /**
   * pos indexes the same list the adapter was built from, and the row's "category" value is passed
   * as the extra; for example pos 0 passes the first map's category.
   */
  void switchToSubList(int pos) {
    Intent intent = new Intent(MettleActivity.this, MettleSubActivity.class);
    intent.putExtra(MettleInfo.CATEGORY, MettleInfo.getPhotoList().get(
        pos).get("category"));
    startActivity(intent);
  }

  void showFlowTip() {
    findViewById(R.id.mettle_line).setVisibility(View.VISIBLE);
    findViewById(R.id.mettle_flow_tip).setVisibility(View.VISIBLE);
  }

  void cancelCategoryTask() {
    // Cancels only a task that is still running; the reference is cleared only in that case.
    if (mCategoryTask != null && mCategoryTask.isRunning()) {
      mCategoryTask.cancel(true);
      mCategoryTask = null;
    }
  }

  /**
   * Ends the analytics session started in onResume.
   */
  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
