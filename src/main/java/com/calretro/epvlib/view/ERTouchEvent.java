/*
 * Carries three x and y slots; widgets hit-test with index 0.
 */
package com.calretro.epvlib.view;

public class ERTouchEvent
{	
	public int[] x = new int[3];
	public int[] y = new int[3];
	public int n;
}
