/*
 * Walks the picture gallery against the test server. It covers the category list and one
 * category's pictures. On the single-picture screen it covers download progress, the arrows and
 * the first and last limits, setting the wallpaper, the source link and a failed download. It also
 * covers the network error when categories cannot load. open taps a list row and builds the screen
 * that the tap starts. picture and downloaded track the view in the holder, so a test can wait
 * until a new picture replaces it.
 */
package cn.ralvenex.ipcall.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.MettleActivity;
import cn.ralvenex.ipcall.activity.MettleShowActivity;
import cn.ralvenex.ipcall.activity.MettleSubActivity;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.MettleInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PicturesTest extends ServerTestBase {

	/**
	 * Shadow of the application, used to pop the intents that the screens start.
	 */
	ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

	/** Taps row pos of the screen's list and returns the screen that starts. */
	<T extends Activity> T open(Activity from, int pos, Class<T> next) {
		ListView list = from.findViewById(android.R.id.list);
		// The row view is built through the adapter, so the click carries a real view as a user
		// tap would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent intent = mApp.getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		// The next screen is built from the captured intent, so it gets the same extras.
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View picture(Activity a) {
		// The holder's first child is the picture view; it is null until a picture is shown.
		return ((ViewGroup) a.findViewById(R.id.mettle_hold_view)).getChildAt(0);
	}

	/** Clicks the arrow and waits for the picture it downloads. */
	static void downloaded(Activity a, int arrow) {
		View old = picture(a);
		a.findViewById(arrow).performClick();
		// The wait compares object identity: the click counts as done only once a different view
		// sits in the holder.
		await("picture", () -> picture(a) != old);
	}

	@Test
	public void categoriesPicturesAndOnePicture() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null
		MettleActivity tab = Robolectric.buildActivity(MettleActivity.class).setup().get();
		ListView categories = tab.findViewById(android.R.id.list);
		await("categories", () -> categories.getAdapter() != null);
		// The photo request must have carried a positive screen width.
		assertTrue(server.lastRequest("photo").getJSONObject("req").getInt("width") > 0);
		// The server offers two categories, and the flow tip is visible once they load.
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mettle_flow_tip).getVisibility());

		// Row 0 is the category 清新, which holds three pictures.
		MettleSubActivity sub = open(tab, 0, MettleSubActivity.class);
		assertEquals("清新", text(sub, R.id.mettle_title));
		assertEquals(3, ((ListView) sub.findViewById(android.R.id.list)).getAdapter().getCount());

		// Opening row 1 shows a loading dialog whose bar reaches 100 once the picture arrives. The
		// position is 1-based, so index 1 reads 2 / 3.
		MettleShowActivity show = open(sub, 1, MettleShowActivity.class);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在加载图片", ((TextView) progress.findViewById(R.id.progress_title)).getText().toString());
		await("picture", () -> picture(show) != null);
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_show)).getProgress());
		assertEquals("清新2", text(show, R.id.mettle_title));
		assertEquals("2 / 3", text(show, R.id.mettle_current_pos));

		// The left arrow downloads the first picture, which is not yet on file.
		downloaded(show, R.id.mettle_arrow_left);
		assertEquals("1 / 3", text(show, R.id.mettle_current_pos));
		show.sendBroadcast(new Intent("last_picture_index")); // what a left-to-right fling sends
		idle();
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
		// the second picture is on file now: it shows at once, with no download
		View old = picture(show);
		progress = ShadowDialog.getLatestDialog();
		show.findViewById(R.id.mettle_arrow_right).performClick();
		assertNotSame(old, picture(show));
		// The latest dialog is unchanged, so no new progress dialog opened for a picture already
		// on file.
		assertSame(progress, ShadowDialog.getLatestDialog());
		// The third picture is not on file yet, so this arrow downloads it.
		downloaded(show, R.id.mettle_arrow_right);
		assertEquals("清新3", text(show, R.id.mettle_title));
		show.findViewById(R.id.mettle_arrow_right).performClick();
		assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());

		show.findViewById(R.id.mettle_wallpaper).performClick();
		// Setting the wallpaper runs off the main thread; success is announced by a toast, and the
		// system wallpaper then holds a bitmap.
		await("wallpaper", () -> "壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(shadowOf(WallpaperManager.getInstance(show)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// A second tap on the same picture gets a different toast.
		show.findViewById(R.id.mettle_wallpaper).performClick();
		assertEquals("这张图片已经是壁纸了", ShadowToast.getTextOfLatestToast());
		// the download and wallpaper threads end once their work is handed over
		await("threads end", () -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().startsWith(MettleShowActivity.class.getName()))));

		// This broadcast starts a VIEW intent for the current picture's post URL.
		show.sendBroadcast(new Intent("click_to_posturl"));
		idle();
		Intent link = mApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The query string is dropped before comparing, so only the server address and path must
		// match; the third picture links to pic/3.png.
		assertEquals(server.url() + "pic/3.png", link.getDataString().replaceAll("\\?.*", ""));

		// a picture that can't be downloaded closes the progress and says so
		Intent lost = new Intent().putExtra(MettleInfo.CATEGORY, "清新").putExtra(MettleInfo.PICINDEX, 0)
				.putExtra(MettleInfo.URL, server.url() + "lost.png");
		// The first picture of 清新 is requested from a URL that does not serve a picture.
		Robolectric.buildActivity(MettleShowActivity.class, lost).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		await("download failure", () -> !loading.isShowing());
		assertEquals("网络连接异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoriesThatFailToLoadShowTheNetworkError() {
		// A server address where nothing answers makes the category request fail.
		AppPreference.putServerUrl("http://127.0.0.1:1/");
		MettleActivity tab = Robolectric.buildActivity(MettleActivity.class).setup().get();
		await("error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertEquals("网络连接异常，请检查网络后重试",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// After the failure, the flow tip stays hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.mettle_flow_tip).getVisibility());
	}
}
