package com.calretro.epvlib.erbase;

/**
 * Every method is empty, so an instance does nothing until a subclass overrides it.
 */
public class ERTimer {

	// constructor
	public ERTimer() {}

	// start timer
	public void Run() {}
	// cancel timer
	public void Cancel() {}
	// schedule the timer with the given interval
	public void Schedule(int interval) {}
}
