/*
 * Holds a layout origin, two direction vectors and a virtual grid size. The default constructor
 * gives a 1x1 grid with new vectors, while the other stores the given references as they are.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.math.Vector3f;

public class LayoutParams 
{
    public Vector3f topleft;
    public Vector3f right;
    public Vector3f down;
    public int nVirtRows;
    public int nVirtCols;
    public LayoutParams()
    {
    	nVirtRows = 1;
    	nVirtCols = 1;
        topleft = new Vector3f();
        right = new Vector3f();
        down = new Vector3f();
    }
    public LayoutParams(Vector3f tl, Vector3f r, Vector3f d, int rows, int cols)
    {
        topleft = tl;
        right = r;
        down = d;
        nVirtRows = rows;
        nVirtCols = cols;
    }
}
