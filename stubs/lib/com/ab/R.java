/*
 * Stand-in for AndBase's R class (AndBase is served by no registry). In an app build a library's
 * R holds the app's own ids, so its ic_launcher is the app's R.drawable.ic_launcher.
 */
package com.ab;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = com.dorsalia.newicis.R.drawable.ic_launcher;
	}
}
