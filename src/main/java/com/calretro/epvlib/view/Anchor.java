package com.calretro.epvlib.view;

/**
 * Anchor positions of a widget relative to its parent:
 * top, middle and bottom rows, each with left, center and right columns.
 */
public final class Anchor 
{
	  static int TL = 0;
	  static int TC = 1;
	  static int TR = 2;
	  static int ML = 3;
	  static int MC = 4;
	  static int MR = 5;
	  static int BL = 6;
	  static int BC = 7;
	  static int BR = 8;
}
