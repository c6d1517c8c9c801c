/*
 * Reads raw resources into strings, using the Context given at construction.
 */
package cn.ralvenex.ipcall.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

	private final Context mContext;

	public ResourceUtils(Context context) {
		mContext = context;
	}

	/** The raw resource's text (UTF-8), or "" if it can't be read. */
	public String getStringFromRawResource(int id) {
		InputStream in = mContext.getResources().openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			// Reads 4096-byte chunks until read returns -1 at end of stream.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decodes the collected bytes as UTF-8 only after the whole resource has been read.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
