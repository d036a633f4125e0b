/*
 * Image scheduler whose constructor replaces the inherited m_TaskHeap with a heap that orders
 * entries by IsMore.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERHeapable;
import com.calretro.epvlib.erbase.ERSchedulerST;

public class ERImageSchedulerMin extends ERImageScheduler
{

	//------------------------------------------------------------------------
	// Sorted task list using a min-heap
	//------------------------------------------------------------------------
	class ERTaskHeapMin extends ERSchedulerST.ERTaskHeap
	{
		ERTaskHeapMin () { super(); }

		public boolean Compare (ERHeapable t1, ERHeapable t2)
		{
			// For ERImageTask entries this is true when t1's priority number is smaller than t2's,
			// e.g. 1 against 5.
			return t1.IsMore(t2);
		}

	}
	ERTaskHeapMin minHeap = new ERTaskHeapMin();
	
	public ERImageSchedulerMin()
	{
		// minHeap is initialised before this body runs, so the assignment never stores null.
		m_TaskHeap = minHeap;
	}


}
