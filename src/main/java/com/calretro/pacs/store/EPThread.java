/*
 * Thread subclass whose constructors pass straight to Thread; after the run body returns, it
 * closes the thread-local connector from EPDBConnector.tl_instance(), so each worker releases its
 * database handle on exit.
 */
package com.calretro.pacs.store;

public class EPThread extends Thread {

	public EPThread() {
		super();
	}

	public EPThread(Runnable target) {
		super(target);
	}

	public EPThread(String name) {
		super(name);
	}

	public EPThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public EPThread(ThreadGroup group, String name) {
		super(group, name);
	}

	public EPThread(Runnable target, String name) {
		super(target, name);
	}

	public EPThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public EPThread(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
	}

	public EPThread(ThreadGroup group, Runnable target, String name,
			long stackSize, boolean inheritThreadLocals) {
		super(group, target, name, stackSize, inheritThreadLocals);
	}

	@Override
	public void run() {
		super.run();
		// When run is called directly from another thread, the close is skipped, so the caller's
		// own handle stays open.
		if (Thread.currentThread() == this) {
			EPDBConnector.tl_instance().close();
		}
	}
}
