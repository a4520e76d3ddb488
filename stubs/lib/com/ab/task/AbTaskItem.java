/*
 * Stand-in for AndBase's AbTaskItem (AndBase is served by no registry): a task for AbTaskPool.
 */
package com.ab.task;

public class AbTaskItem {

	public AbTaskListener listener;
}
