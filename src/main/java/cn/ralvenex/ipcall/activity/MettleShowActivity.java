/*
 * Shows one picture of a category full-screen, lets the user step backwards and forwards through
 * that category, and can apply the shown picture as the device wallpaper. For each picture URL, a
 * file on local storage is tried first. If no file decodes, a background thread downloads the
 * picture and posts its progress and the finished bytes to a PicHandler on the main looper, which
 * decodes, shows and saves the picture. mWallBit holds the loaded bitmap and is shared by the
 * display, the saving code and the wallpaper thread. Arrow clicks and three broadcast actions both
 * drive navigation. A touch on the picture shows the tool layout, and a timer fades it out again
 * after mShowTime.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.MettleInfo;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MettleShowActivity extends Activity {

	/** 提示设置壁纸成功 */
	private static final int SET_SUCESS = 1;

	/**
	 * Message arg1 code for the progress dialog; msg.what carries the percentage to show.
	 */
	private static final int UPDATE_PROGRESS = 2;

	/**
	 * Message arg1 code posted by the hide timer to fade out the tool layout.
	 */
	private static final int LEFT_AND_RIGHT_BUTON = 3;

	/**
	 * Message arg1 code for a finished download; its data bundle holds the bytes under "bytes" and
	 * the URL under "bmp_url".
	 */
	static final int DOWN_SUCCESS = 6;

	// 超时时间
	static final int TIMEOUT = 5 * 1000;

	int mCurrIndex = 0;// 当前显示的是分类中第几幅图片

	/**
	 * Key into MettleInfo.getCtgyList(); showMettle takes it from the launching intent.
	 */
	String category = "";

	TextView mWallpaperBtn = null;

	/**
	 * Progress dialog now open, or null; UPDATE_PROGRESS messages change nothing while it is null.
	 */
	DialogUtil mDialog = null;

	ProgressBar mProgress = null;

	TextView mScale = null;

	/** 主题题目显示控件 */
	TextView mTitle = null;

	/** 主题题目名称 */
	String mTitleStr = null;

	/** 主题图片控制对象 */
	TouchViewParent mViewParent = null;

	/** 主题预览图 */
	Bitmap mWallBit = null;

	/** 已经设置的图片*/
	Bitmap mAppliedWallBit = null;
	
	LinearLayout.LayoutParams parm;

	/**
	 * Handler bound to the main looper, created lazily by whichever background thread needs it
	 * first.
	 */
	PicHandler mHandler;

	WallpaperManager wallpaperManager;

	SetWallPaper thread = new SetWallPaper();

	ImageView mRight;

	/** 左右箭头根据点击图片时判断是否显示 */
	ImageView mLast;

	LinearLayout mViewLyt;

	LinearLayout mLayout = null;

	TextView mShowIndex;

	/**
	 * Cleared after the first timer is scheduled, so later calls cancel the previous timer before
	 * making a new one.
	 */
	boolean mIsFirst = true;

	Timer mTimer = new Timer();

	TimerTask mTask = null;

	/**
	 * Delay in milliseconds between the last touch-down and the fade of the tool layout.
	 */
	int mShowTime = 2 * 1000;

	/**
	 * URL of the current picture; it also gives the local cache file name.
	 */
	String mUrl = null;
	
	/**
	 * Registered only between onStart and onStop.
	 */
	PictureSwitch mPicBroad = new PictureSwitch();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mettle_show);
		setupBackBtn();
		// initSetup must run before showMettle, which may call showPicture and so needs mViewLyt
		// and parm already set.
		initSetup();
		showMettle();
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

	void initSetup() {
		mViewLyt = (LinearLayout) findViewById(R.id.mettle_hold_view);
		mLayout = (LinearLayout) findViewById(R.id.toolLayout);
		lastPicture();
		nextPicture();

		parm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		parm.gravity = Gravity.CENTER;
		mWallpaperBtn = (TextView) findViewById(R.id.mettle_wallpaper);
		mWallpaperBtn.setFocusable(true);
		mWallpaperBtn.setClickable(true);
		mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before any bitmap has loaded are ignored.
				if (mWallBit != null) {
					// The bitmap already applied gets a toast instead of being set again. mAppliedWallBit
					// is recorded before the thread starts, so a second tap while it runs also
					// gets the toast.
					if (mWallBit.equals(mAppliedWallBit)) {
						Toast.makeText(MettleShowActivity.this,
								getString(R.string.mettle_exist_setting),
								Toast.LENGTH_SHORT).show();
					} else {
						mAppliedWallBit = mWallBit;
						if (thread != null) {
							thread = null;
						}
						thread = new SetWallPaper();
						thread.start();
						// SetWallPaper moves this dialog to 80 and then sends SET_SUCESS, which
						// closes it.
						progressDlg(R.string.mettle_wallpaper);
					}
				}
			}
		});
	}

	void lastPicture() {
		mLast = (ImageView) findViewById(R.id.mettle_arrow_left);
		mLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastPictureExec();
			}
		});
	}

	/**
	 * Steps back one picture. At index 0 it stays put and shows a toast. Otherwise it updates the
	 * title, the counter and mUrl the same way titleIndexDealWith does, then loads the picture.
	 * Example: going from mCurrIndex 3 to index 2 shows "3 / n".
	 */
	void lastPictureExec() {
		int index = mCurrIndex - 1;
		if (index < 0) {
			mCurrIndex = 0;
			Toast.makeText(this, getString(R.string.mettle_first_picture),
					Toast.LENGTH_SHORT).show();
		} else {
			mCurrIndex = index;
			mTitleStr = MettleInfo.getCtgyList().get(category).get(index).getTitle().toString();
			mTitle.setText(mTitleStr);
			mShowIndex.setText(mCurrIndex + 1 + " / "
					+ MettleInfo.getCtgyList().get(category).size());
			mUrl = MettleInfo.getCtgyList().get(category).get(index).getUrl().toString();
			getPictureByTwoWays();
		}
	}

	void nextPicture() {
		mRight = (ImageView) findViewById(R.id.mettle_arrow_right);
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPictureExec();
			}
		});
	}

	/**
	 * Steps forward one picture. When index reaches the list size it shows a toast and mCurrIndex
	 * is left alone. Example: with a size of 5 and mCurrIndex 4, index becomes 5 and only the
	 * toast appears.
	 */
	void nextPictureExec() {
		int index = mCurrIndex + 1;
		if (index == MettleInfo.getCtgyList().get(category).size()) {
			Toast.makeText(this, getString(R.string.mettle_last_picture),
					Toast.LENGTH_SHORT).show();
		} else {
			titleIndexDealWith(index);
			getPictureByTwoWays();
		}
	}

	/**
	 * Sets mCurrIndex, the title, the counter ("index+1 / size") and mUrl; the caller then loads
	 * the picture.
	 */
	void titleIndexDealWith(int index) {
		mCurrIndex = index;
		mTitleStr = MettleInfo.getCtgyList().get(category).get(index).getTitle().toString();
		mTitle.setText(mTitleStr);
		mShowIndex.setText(mCurrIndex + 1 + " / "
				+ MettleInfo.getCtgyList().get(category).size());
		mUrl = MettleInfo.getCtgyList().get(category).get(index).getUrl().toString();
	}

	/**
	 * A picture decoded from a local file is shown at once. Otherwise a download starts, and the
	 * picture appears later through DOWN_SUCCESS.
	 */
	void getPictureByTwoWays() {
		if (fromSDCardGetPicture(mUrl)) {
			showPicture(mWallBit);
		} else {
			fromNetDownPicture(mUrl);
		}
	}

	/**
	 * Sets mWallBit as a side effect and returns true only when a local file decoded. A name with
	 * a ".." segment is refused and also clears mWallBit.
	 */
	boolean fromSDCardGetPicture(String url) {
		if (!isPictureNameValid(url)) {
			mWallBit = null;
			return false;
		}
		// 读取sd卡中文件
		String fileName = converUrlToFileNameForSD(url);
		mWallBit = BitmapFactory.decodeFile(fileName);
		return mWallBit != null;
	}

	/**
	 * Builds the storage path followed by the URL with the fixed photo prefix removed. A URL
	 * without that prefix is appended whole.
	 */
	String converUrlToFileNameForSD(String url) {
		return AppPreference.pictureSDCardPath()
				+ url.replace("http://www.photo-host.example/photos/", "");
	}

	/**
	 * Same mapping as converUrlToFileNameForSD, under the internal save path.
	 */
	String converUrlForINT(String url) {
		return AppPreference.pictureINTSavePath()
				+ url.replace("http://www.photo-host.example/photos/", "");
	}

	/**
	 * Strips the prefix, splits the rest on forward and back slashes, and rejects the name if any
	 * segment is exactly ".."; segments such as "..." or "a..b" pass.
	 */
	private static boolean isPictureNameValid(String url) {
		String name = url.replace("http://www.photo-host.example/photos/", "");
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mPicBroad.register();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mPicBroad.unRegister();
	}

	/**
	 * Passes broadcasts with three fixed actions to the same navigation and link methods that the
	 * arrows and picture use.
	 */
	public class PictureSwitch extends BroadcastReceiver {
		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("last_picture_index");
			intentFilter.addAction("next_picture_index");
			intentFilter.addAction("click_to_posturl");
			registerReceiver(this, intentFilter);
		}
		
		public void unRegister() {
			unregisterReceiver(this);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("last_picture_index")) {
				lastPictureExec();
			} else if (action.equals("next_picture_index")) {
				nextPictureExec();
			} else if (action.equals("click_to_posturl")) {
				postUrlLink();
			}
		}
	}

	/**
	 * Only touch-down counts. It shows the tool layout and restarts the hide timer, so each new
	 * touch pushes the fade back by mShowTime.
	 */
	private void suspend(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(mLayout.getVisibility() != View.VISIBLE)
				mLayout.setVisibility(View.VISIBLE);
			timerVisibility();
		}
	}
	
	void postUrlLink() {
		String post = MettleInfo.getCtgyList().get(category).get(mCurrIndex).getPosturl()
				.toString();
		if (!post.equals("") && post != null) {
			Uri uri = Uri.parse("http://" + post);
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(MettleShowActivity.this, "网络链接不正常." + uri,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so a new Timer and task are built on
	 * each call. The cancel step is skipped on the first call, while mTask is still null.
	 */
	private void timerVisibility() {
		if (!mIsFirst) {
			mTimer.cancel();
			mTask.cancel();
		}
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = LEFT_AND_RIGHT_BUTON;
				// 跳回到主线程
				if (mHandler == null) {
					// The timer thread cannot touch views, so the fade is handed to the main
					// looper.
					mHandler = new PicHandler(getMainLooper());
				}
				mHandler.sendMessage(msg);
			}
		};
		mTimer.schedule(mTask, mShowTime);
		mIsFirst = false;
	}

	/**
	 * Dispatches on msg.arg1 rather than what, because what carries the progress value.
	 */
	public class PicHandler extends Handler {
		public PicHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case SET_SUCESS:// 设置成功提示
				dismissProgress();
				Toast.makeText(MettleShowActivity.this,
						getString(R.string.mettle_success_setting),
						Toast.LENGTH_SHORT).show();
				break;

			case UPDATE_PROGRESS:// 更新进度条
				if (mDialog != null) {
					mProgress.setProgress(msg.what);
					mScale.setText(msg.what + "/100");
				}
				break;

			case LEFT_AND_RIGHT_BUTON:
				// Fades from opaque to transparent over one second, then leaves the layout
				// invisible so it stays hidden after the animation.
				Animation alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(1000);
				mLayout.setAnimation(alpha);
				mLayout.startAnimation(alpha);
				mLayout.setVisibility(View.INVISIBLE);
				break;

			case DOWN_SUCCESS:
				downSuccessDealWith(msg);
				break;
			}
		}
	}

	/**
	 * Applies mWallBit off the UI thread: it posts a progress step, sets the wallpaper, then posts
	 * SET_SUCESS.
	 */
	class SetWallPaper extends Thread {
		public void run() {
			if (mWallBit != null) {
				Looper.prepare();
				if (mHandler == null) {
					mHandler = new PicHandler(getMainLooper());
				}
				Message msg = Message.obtain();
				msg.arg1 = UPDATE_PROGRESS;
				// Fixed value; no real progress is measured while the wallpaper is set.
				msg.what = 80;
				mHandler.sendMessage(msg);
				setWallPaper(mWallBit);
				Message msg1 = new Message();
				msg1.arg1 = SET_SUCESS;
				mHandler.sendMessage(msg1);
				// Nothing is posted to this thread's looper: it ends at once, and the thread with it.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}
	}

	/**
	 * 
	 * 设置壁纸
	 * 
	 * @param b
	 */
	void setWallPaper(Bitmap b) {
		int width = 0;
		int height = 0;
		// 如果版本为Eclair以上
		if (AppPreference.isEclairOrLater()) {
			WallpaperManager wpManager = WallpaperManager.getInstance(this);
			width = wpManager.getDesiredMinimumWidth();
			height = wpManager.getDesiredMinimumHeight();
			// The bitmap is scaled to the size the wallpaper manager asks for, if it asks for one
			// (<= 0 means no preference). Before Eclair, the display size is used instead.
			if (width > 0 && height > 0)
				b = Bitmap.createScaledBitmap(b, width, height, true);
			try {
				wpManager.setBitmap(b);
			} catch (IOException e) {
			}
		} else { // 如果版本在Eclair以下
			width = getWindowManager().getDefaultDisplay().getWidth();
			height = getWindowManager().getDefaultDisplay().getHeight();
			// createScaledBitmap stretches to exactly width by height, so the aspect ratio is not
			// kept.
			b = Bitmap.createScaledBitmap(b, width, height, true);
			try {
				setWallpaper(b);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The launching intent must carry CATEGORY, PICINDEX and URL, and PICINDEX must be a valid
	 * position in that category's list.
	 */
	void showMettle() {
		Intent intent = this.getIntent();
		mTitle = (TextView) findViewById(R.id.mettle_title);
		category = intent.getExtras().get(MettleInfo.CATEGORY).toString();
		mCurrIndex = intent.getExtras().getInt(MettleInfo.PICINDEX);
		mTitleStr = MettleInfo.getCtgyList().get(category).get(mCurrIndex).getTitle().toString();
		mTitle.setText(mTitleStr);
		mShowIndex = (TextView) findViewById(R.id.mettle_current_pos);
		mShowIndex.setText(mCurrIndex + 1 + " / "
				+ MettleInfo.getCtgyList().get(category).size());
		// Here the URL comes from the intent extra, while the arrows read it from the category
		// list.
		mUrl = intent.getExtras().getString(MettleInfo.URL);
		getPictureByTwoWays();
	}

	/**
	 * 
	 * 从网络上下载图片显示到主题展示界面
	 * 
	 * @param url
	 */
	void fromNetDownPicture(final String url) {
		// Runs the download on a plain thread. Progress reaches the dialog as UPDATE_PROGRESS
		// messages, and the bytes arrive as a DOWN_SUCCESS bundle that the main thread decodes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				try {
					if (mHandler == null) {
						mHandler = new PicHandler(getMainLooper());
					}
					data = NetTool.downImage(url, mHandler);
				} catch (Exception e) {
					System.out.println("图片下载异常..");
					// The progress is closed and the user told, as no picture will come.
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgress();
							Toast.makeText(MettleShowActivity.this, R.string.network_exception,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				if (data != null) {
					Looper.prepare();
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putByteArray("bytes", data);
					bundle.putString("bmp_url", url);
					msg.setData(bundle);
					msg.arg1 = DOWN_SUCCESS;
					mHandler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
		// Opened on the calling thread right after start. PicHandler updates it, and DOWN_SUCCESS
		// or the error path closes it.
		progressDlg(R.string.mettle_loading);
	}

	/**
	 * Builds a new dialog on each call and points mProgress and mScale at its views. Cancelling it
	 * clears mDialog through dismissProgress.
	 */
	void progressDlg(int title_id) {
		mDialog = new DialogUtil(this, R.style.horizontal_dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.horizontal_progress, null);
		mDialog.setContentView(view);
		// 取得对话框的进度条
		mProgress = (ProgressBar) view.findViewById(R.id.progress_show);
		TextView title = (TextView) view.findViewById(R.id.progress_title);
		title.setText(title_id);
		// 取得对话框进度提示文本
		mScale = (TextView) view.findViewById(R.id.progress_scale);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissProgress();
			}
		});
		mDialog.show();
	}

	/**
	 * Decodes the bytes into mWallBit, shows the picture, logs an analytics event and caches the
	 * picture under the name derived from the URL.
	 */
	private void downSuccessDealWith(Message msg) {
		byte[] data = msg.getData().getByteArray("bytes");
		String url = msg.getData().getString("bmp_url");
		if (data != null) {
			dismissProgress();
			mWallBit = BitmapFactory.decodeByteArray(data, 0, data.length);
			showPicture(mWallBit);
			MobclickAgent.onEvent(MettleShowActivity.this, "btCall067");
			savePicture(mWallBit, url);
		}
	}

	/**
	 * Replaces whatever picture view was shown with a new TouchViewParent. Its first child is cast
	 * to TouchView on Eclair or later, and to ImageView otherwise. That child gets a touch
	 * listener that returns false, so the view still handles the touch itself.
	 */
	void showPicture(Bitmap bmp) {
		mViewParent = new TouchViewParent(this, bmp);
		mViewLyt.removeAllViews();
		mViewLyt.addView(mViewParent, parm);
		if (mViewLyt.getChildAt(0) != null) {
			if(AppPreference.isEclairOrLater()) {
				((TouchView) mViewParent.getChildAt(0)).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						suspend(event);
						return false;
					}
				});
			} else {
				((ImageView) mViewParent.getChildAt(0)).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						suspend(event);
						return false;
					}
				});
			}
		}
	}

	/**
	 * 
	 * 主题图片存储到sd卡
	 * 
	 * @param bmp
	 * @param url
	 */
	void savePicture(Bitmap bmp, String url) {
		// 超过100张时检查图片目录大小
		if (AppPreference.pages > 100) {
			// After more than 100 saves the counter resets and the picture directory size is
			// checked; for example, pages of 101 becomes 0 and then the check runs.
			AppPreference.pages = 0;
			AppPreference.checkPicDirSize(AppPreference.pictureSDCardPath());
		}
		if (!isPictureNameValid(url)) {
			return;
		}
		String filename = "";
		// Uses the SD card path when the SD card is available for reading and writing, and the
		// internal path otherwise.
		if (AppPreference.isRWStateToSDCard()) {
			filename = converUrlToFileNameForSD(url);
		} else {
			filename = converUrlForINT(url);
		}
		// A file that already exists is not written again, so each picture is cached once.
		if (!isFileExist(filename)) {
			File file = new File(filename);
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e1) {
			}
			try {
				OutputStream outStream = new FileOutputStream(file);
				// Always re-encoded as JPEG at quality 100, whatever format was downloaded.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				// Counts only writes that completed without an exception.
				++AppPreference.pages;
				System.out.println("Image saved tosd");
			} catch (FileNotFoundException e) {
				System.out.println("FileNotFoundException");
			} catch (IOException e) {
				System.out.println("IOException");
			}
		}
	}

	/**
	 * 
	 * 文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Null-checks mDialog, so the cancel listener, the handler and the error path can all call it.
	 */
	void dismissProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Fetches an image over HTTP into memory and reports progress to a handler as it reads.
	 */
	static class NetTool {
		public static byte[] downImage(String url, Handler handler)
				throws Exception {
			return readImage(url, handler);
		}

		/**
		 * 获取网络图片数据
		 * 
		 * @param path
		 */
		public static byte[] readImage(String path, Handler handler)
				throws Exception {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Only the connect timeout is set; reads wait without a limit.
			conn.setConnectTimeout(TIMEOUT);
			// getContentLength returns -1 when the length is unknown, and then no progress
			// messages are sent.
			int fileLength = conn.getContentLength();
			InputStream inStream = conn.getInputStream();
			return readStream(inStream, fileLength, handler);
		}

		/**
		 * 从输入流中获取数据
		 * 
		 * @param inStream
		 *            输入流
		 */
		public static byte[] readStream(InputStream inStream, int fileLength,
				Handler handler) throws Exception {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			int sumLen = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
				sumLen += len;
				if (fileLength > 0) {
					// Example: 51200 of 102400 bytes gives 51200*100/102400 = 50. The product is
					// int arithmetic, so it exceeds the int range once sumLen passes about
					// 21,474,836 bytes.
					int progress = sumLen * 100 / fileLength;
					Message msg = new Message();
					msg.arg1 = UPDATE_PROGRESS;
					msg.what = progress;
					handler.sendMessage(msg);
				}
			}
			outStream.close();
			inStream.close();
			return outStream.toByteArray();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
