/*
 * Stand-in for AndBase's AbTaskListener (AndBase is served by no registry): get() runs off the
 * main thread, update() on it afterwards.
 */
package com.ab.task;

public class AbTaskListener {

	public void get() {
	}

	public void update() {
	}
}
