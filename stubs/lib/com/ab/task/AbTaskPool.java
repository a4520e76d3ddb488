/*
 * Stand-in for AndBase's AbTaskPool (AndBase is served by no registry): runs each item's
 * listener.get() on a background thread, one item after the other, then posts its update() to
 * the main thread.
 */
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbTaskPool {

	private static AbTaskPool mAbTaskPool;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, getClass().getSimpleName());
			thread.setDaemon(true);
			return thread;
		}
	});

	public static synchronized AbTaskPool getInstance() {
		if (mAbTaskPool == null) {
			mAbTaskPool = new AbTaskPool();
		}
		return mAbTaskPool;
	}

	public void execute(final AbTaskItem item) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				item.listener.get();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						item.listener.update();
					}
				});
			}
		});
	}
}
