/*
 * Stand-in for xUtils 2's BitmapUtils (xUtils is served by no registry): fetches an image and
 * shows the decoded bitmap in the ImageView, with the AndBase stand-in's loader.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;

public class BitmapUtils {

	private final AbImageDownloader mDownloader;

	public BitmapUtils(Context context) {
		mDownloader = new AbImageDownloader(context);
	}

	public void display(ImageView imageView, String uri) {
		mDownloader.display(imageView, uri);
	}
}
