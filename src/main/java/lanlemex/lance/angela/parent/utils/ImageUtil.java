/*
 * GetImage reads the cache first and downloads only on a miss; ClearImage empties the directory so
 * later calls download again.
 */
package lanlemex.lance.angela.parent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告图片：下载后按广告 ID 缓存在 cache/ad 下。
 */
public class ImageUtil {
	private File dir;

	public ImageUtil(Context context) {
		dir = new File(context.getCacheDir(), "ad");
	}

	/** 清除缓存的图片 */
	public void ClearImage() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** 缓存中有则直接读取，否则从 url 下载并缓存；失败时返回 null */
	public Bitmap GetImage(String id, String url) {
		// The id alone is the cache key, so a changed url for the same id still returns the old
		// file.
		File file = new File(dir, id);
		if (!file.exists()) {
			try {
				// Created only before a download; on a missing directory listFiles returns null,
				// which ClearImage checks.
				dir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				Log.e("aderr", "" + e.getMessage());
				file.delete();
				return null;
			}
		}
		// decodeFile returns null for a file that is not a decodable image.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
