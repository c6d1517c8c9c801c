package cn.ralvenex.ipcall.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralvenex.ipcall.application.AppPreference;

/**
 * Holds one child showing the picture: a TouchView (zoom, drag, fling) from SDK 5 on, a plain
 * ImageView before, as MettleShowActivity expects when it casts getChildAt(0).
 */
public class TouchViewParent extends FrameLayout {

	public TouchViewParent(Context context, Bitmap bmp) {
		super(context);
		ImageView child;
		if (AppPreference.isEclairOrLater()) {
			child = new TouchView(context);
		} else {
			child = new ImageView(context);
			child.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		child.setImageBitmap(bmp);
		addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
