/*
 * Maps each RMI direction to a local constant that also records whether data flows up, down, both
 * or neither, so callers can test isUp and isDown instead of comparing constants.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.core.RmiDirection;

public enum Direction {

    LOCAL_ONLY(RmiDirection.LOCAL_ONLY, false, false),
    UP(RmiDirection.UP, true, false),
    DOWN(RmiDirection.DOWN, false, true),
    UP_DOWN(RmiDirection.UP_DOWN, true, true);


    private RmiDirection rmi;

    private boolean up;

    private boolean down;

    Direction(RmiDirection rmi, boolean up, boolean down) {
        this.rmi = rmi;
        this.up = up;
        this.down = down;
    }

    public boolean isUp() {
    	return up;
    }

    public boolean isDown() {
    	return down;
    }

    public static Direction forRmi(RmiDirection rmi) {
    	for (Direction d : values()) {
                if (d.rmi == rmi) {
                    return d;
                }
    	}
    	// Returned when no constant wraps the given value.
    	return null;
    }
}
