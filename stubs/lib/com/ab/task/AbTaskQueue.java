/*
 * Stand-in for AndBase's AbTaskQueue (AndBase is served by no registry): a queue of its own
 * that runs its items like AbTaskPool, in the order they come.
 */
package com.ab.task;

public class AbTaskQueue extends AbTaskPool {

	private static AbTaskQueue mAbTaskQueue;

	public static synchronized AbTaskQueue getInstance() {
		if (mAbTaskQueue == null) {
			mAbTaskQueue = new AbTaskQueue();
		}
		return mAbTaskQueue;
	}
}
