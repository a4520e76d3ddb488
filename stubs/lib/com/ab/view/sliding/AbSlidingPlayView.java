/*
 * Stand-in for AndBase's AbSlidingPlayView (AndBase is served by no registry). The app only
 * declares a field of this type and never creates one.
 */
package com.ab.view.sliding;

public class AbSlidingPlayView {
}
