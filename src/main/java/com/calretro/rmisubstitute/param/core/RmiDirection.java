package com.calretro.rmisubstitute.param.core;

/**
 * Where in the device hierarchy a device is looked for: this device only, above, below, or both.
 */
public enum RmiDirection {
	LOCAL_ONLY, UP, DOWN, UP_DOWN
}
