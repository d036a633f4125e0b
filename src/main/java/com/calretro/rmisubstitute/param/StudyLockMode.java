package com.calretro.rmisubstitute.param;

/**
 * How a study lock is taken: LOCK fails when another holds it, BREAKANDLOCK breaks another's lock
 * and takes it, BREAKONLY breaks it without taking it.
 */
public enum StudyLockMode {
	LOCK, BREAKANDLOCK, BREAKONLY
}
