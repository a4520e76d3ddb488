/*
 * Stand-in for AndBase's AbImageDownloader (AndBase is served by no registry): fetches an
 * image on a background thread and shows the decoded bitmap in the ImageView. It shows the
 * image at its own size, so type, width and height are only kept.
 */
package com.ab.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ab.http.AbHttpClient;

public class AbImageDownloader {

	private int type;
	private int width;
	private int height;

	public AbImageDownloader(Context context) {
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void display(final ImageView imageView, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = AbHttpClient.request("GET", url, null, 10000);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.w("AbImageDownloader", url + ": " + e);
				}
			}
		}).start();
	}
}
