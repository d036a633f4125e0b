/*
 * Keeps coordinates of up to four points for each of three moments (down, current and previous),
 * plus a running time stamp.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.math.Vector3f;

public class ERTouch
{
    public Vector3f[][] vCoords = { new Vector3f[4]
                                  , new Vector3f[4]
                                  , new Vector3f[4] };
    
    public long passed_ms;
    public long global_ms;
    public boolean bDragging;
    public boolean bClicking;
    
    public ERTouch() {
        for ( int i = 0; i < 3; ++i )
        {
            for ( int j = 0; j < 4; ++j )
            {
                vCoords[i][j] = new Vector3f();
            }
        }
    }
    
    /**
     * Stores the time since the previous stamp; for example, stamps 1000 then 1016 give 16, and
     * the first stamp gives t itself.
     */
    public void TimeStamp( long t ) {
        passed_ms = t - global_ms;
        global_ms = t;
    }
    
    public Vector3f Down( int i ) { return vCoords[0][i]; }
    public Vector3f Current( int i ) { return vCoords[1][i]; }
    public Vector3f Previous( int i ) { return vCoords[2][i]; }
};
