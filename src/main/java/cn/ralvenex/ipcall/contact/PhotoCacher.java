package cn.ralvenex.ipcall.contact;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Contact photos by contact id, kept once loaded. A photo not yet loaded is read on a worker thread
 * and reported to the listener from there.
 */
public class PhotoCacher {

	public interface Listener {
		void onImageLoad(Long id, Bitmap bitmap);
	}

	private static PhotoCacher sInstance;

	private final Context mCtx;
	/** Loaded photos; a null value means the contact has none. */
	private final Map<Long, Bitmap> mPhotos = new HashMap<Long, Bitmap>();
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private Listener mListener;

	private PhotoCacher(Context ctx) {
		mCtx = ctx.getApplicationContext();
	}

	public static synchronized PhotoCacher getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new PhotoCacher(ctx);
		}
		return sInstance;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/** The cached photo, or null (null id, no photo, or still loading). */
	public synchronized Bitmap getPhotoById(final Long id) {
		if (id == null) {
			return null;
		}
		if (mPhotos.containsKey(id)) {
			return mPhotos.get(id);
		}
		// Marked as none until loaded, so a photo is requested once.
		mPhotos.put(id, null);
		mWorker.execute(new Runnable() {
			public void run() {
				Bitmap photo = PhotoColumn.create(mCtx).query(id);
				if (photo == null) {
					return;
				}
				synchronized (PhotoCacher.this) {
					mPhotos.put(id, photo);
				}
				Listener listener = mListener;
				if (listener != null) {
					listener.onImageLoad(id, photo);
				}
			}
		});
		return null;
	}
}
