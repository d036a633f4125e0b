/*
 * Scheduler whose ScratchOne and StartNextTask do nothing, used as a task heap that callers walk
 * themselves with GetFirst and GetNext.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERHeap;
import com.calretro.epvlib.erbase.ERSchedulerST;

public class ERImageScheduler extends ERSchedulerST 
{
	public ERImageScheduler() {
		super(1);
	}
	@Override
	public synchronized void ScratchOne() {
	}
	public synchronized void StartNextTask() {
		// no task starting
	}
	// enumerates the task heap
	ERHeap.HEAP_NODE iter = null;
	/**
	 * GetFirst resets the shared cursor, so GetNext must follow it and two walks cannot overlap.
	 */
	public ERImageTask GetFirst()
	{
		iter = m_TaskHeap.m_head;
		if (iter==null) return null;
		return (ERImageTask)iter.data;
	}
	public ERImageTask GetNext()
	{
		if (iter ==null) return null;
		iter = iter.next;
		if (iter==null) return null;
		return (ERImageTask)iter.data;
	}

}
