/*
 * Checks that a right-to-left swipe on the picture viewer moves to the next picture. Three small
 * PNG files are written to the app's picture folder and registered under one category in
 * MettleInfo's shared category map. The show screen is then opened on the first of them. After the
 * swipe, its position label and title must name the second picture.
 */
package cn.ralvenex.ipcall.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.MettleInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TouchViewTest extends ServerTestBase {

	static final String PREFIX = "http://www.photo-host.example/photos/";

	@Test
	public void flingRightToLeftShowsNextPicture() throws Exception {
		List<MettleInfo.MettleItem> items = new ArrayList<MettleInfo.MettleItem>();
		for (int i = 1; i <= 3; i++) {
			// Files t1.png to t3.png match the last path part of each item's URL built below.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png",
					new File(AppPreference.pictureSDCardPath() + "t" + i + ".png"));
			MettleInfo.MettleItem item = new MettleInfo.MettleItem();
			item.setTitle("图" + i);
			item.setUrl(PREFIX + "t" + i + ".png");
			item.setPosturl("");
			items.add(item);
		}
		// The category map is static state, and the intent's CATEGORY extra must name this same
		// key for the screen to find its three items.
		MettleInfo.getCtgyList().put("风景", items);
		Intent intent = new Intent().putExtra(MettleInfo.CATEGORY, "风景")
				.putExtra(MettleInfo.PICINDEX, 0).putExtra(MettleInfo.URL, PREFIX + "t1.png");
		MettleShowActivity act = Robolectric.buildActivity(MettleShowActivity.class, intent).setup().get();
		TextView pos = (TextView) act.findViewById(R.id.mettle_current_pos);
		// The position is shown 1-based, so PICINDEX 0 reads as 1 / 3.
		assertEquals("1 / 3", pos.getText().toString());

		TouchViewParent parent = (TouchViewParent) ((LinearLayout) act.findViewById(R.id.mettle_hold_view)).getChildAt(0);
		TouchView view = (TouchView) parent.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A horizontal swipe from x 300 to x 100, 200 px to the left, over 30 ms at a constant y
		// of 200.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
		// Runs pending main-looper work, so any update posted by the swipe is applied before the
		// labels are read.
		idle();
		assertEquals("2 / 3", pos.getText().toString());
		assertEquals("图2", ((TextView) act.findViewById(R.id.mettle_title)).getText().toString());
	}
}
