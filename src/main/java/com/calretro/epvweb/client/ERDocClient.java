/*
 * Holds ERStudyClient studies and coordinates their download, processing and completed schedulers
 * under a shared memory budget. Priority updates are split up and passed to each study.
 * GetNextImageTask picks the calling study's next task and gives way when another study has a
 * higher-priority one. VerifyDownload admits a download only if it fits the budget or
 * lower-priority completed images can be evicted to make room. m_CurrentHeapSize grows with each
 * admitted download and is reset when all connections close.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERStudy;

public class ERDocClient extends ERDoc
{
	public int GetStatus()
	{
		int status = super.GetStatus();
		// A base status of 0 is reported as 1, so callers never see 0.
		if(status == 0) status = 1;
		return status;
	}

	public void AddDataFromXML(String xml, String strServerID) 
	{
		ERStudyClient study = new ERStudyClient(this, strServerID);
		// The study is added before its XML is parsed, so NumStudies already counts it during
		// InitFromXML.
		AddStudy(study);  
		study.InitFromXML(xml);
	}
	
	public Object GetStudyClient(int idx)
	{
		return GetStudy(idx);
	}
	
	public void CloseAllStreamServerConnections()
	{
		for(int i=0; i<NumStudies(); i++)
		{
			((ERStudyClient)GetStudy(i)).CloseConnectionAndStopSchedulers();
		}
		// Resets the budget counter because every study's schedulers have stopped.
		m_CurrentHeapSize=0; 
	}
	
	public void SelectorViewPriorities(int nStudy, int nStart, int nEnd)
	{
		((ERStudyClient)GetStudy(nStudy)).SelectorViewPriorities(nStart, nEnd);
	}
	@Deprecated
	public void ImageViewPriorities(int nStudy, int nSeries, int nImage)
	{
		EPVWebViewer.jsConsoleLog("ERROR Deprecated method ERDocClient.ImageViewPriorities called");
	}	
	
	public void CombinedViewPriorities(ERArray<int[]> data)
	{
		if (data == null)
			return;
		// distribute the news with the studies
		ERArray<int[]>[] lists = new ERArray[NumStudies()];
		// Element 0 of each entry picks the study and must lie in 0..NumStudies()-1. For example,
		// with two studies and data {(1,3,7)}, study 1 gets [(3,7)] and study 0 falls back to
		// SelectorViewPriorities over all its series.
		for (int i=0; i<NumStudies(); i++)
			lists[i] = new ERArray<int[]>();
		for (int i=0; i<data.size();i++)
			lists[data.get(i)[0]].add(new int[] {data.get(i)[1], data.get(i)[2]});
		
		for (int i=0; i<NumStudies(); i++)
			if (lists[i].size()>0)
				((ERStudyClient)GetStudy(i)).CombinedViewPriorities(lists[i]);
			else 
				((ERStudyClient)GetStudy(i)).SelectorViewPriorities(0, GetStudy(i).NumSeries());
	}
	
	public void log(String s)
	{
		EPVWebViewer.jsConsoleLog(s);
	}

	/**
	 * Bytes counted against m_MaxHeapSize, in the units returned by GetImageSize.
	 */
	int m_CurrentHeapSize=0;
	int m_MaxHeapSize = 512000000;
	
	public ERImageTask GetNextImageTask(ERImageTask prevTask, ERStudyClient study)
	{
		ERImageTask ret=null;
		if(prevTask!=null)
		{
			prevTask.RemoveHeap();
			prevTask=null;
		}

		for(int i=0; i<NumStudies(); i++)
		{
			// Visits studies round-robin from the caller; with 3 studies and nOrdinal 2, the order
			// is 2, 0, 1.
			int studyNum = (study.nOrdinal+i)%NumStudies();
			ERImageTask task = ((ERStudyClient)GetStudy(studyNum)).GetNextImageTask(prevTask);
			// If the calling study has nothing, no task is returned even when other studies have
			// work.
			if(task==null && i==0) return null;
			if(task!=null&&i==0 && ((ERStudyClient)GetStudy(studyNum)).processingScheduler.InHeap(task)) ret = task;
			if(ret==null)
				ret=task;
			else
			{ // give way if another study has a higher-priority task
				if(task!=null)
				{
					// Returns nothing, leaving the turn to the study that has the higher-priority
					// task.
					if(task.GetPriority()>ret.GetPriority()) return null;
				}
			}
		}
		if(!VerifyDownload(ret))
		{
			return null;
		}
		// Only a task found in the download heap is charged against the budget.
		if(((ERStudyClient)ret.GetImage().GetParentSeries().GetParentStudy()).downloadScheduler.InHeap(ret))
		{
			m_CurrentHeapSize+=ret.GetImage().GetImageSize();
			ret.GetImage().TransferLogging(2);
		}
		return ret;
	}
	
	boolean VerifyDownload(ERImageTask task)
	{
		if(task==null) return false;
		ERStudyClient parentStudy = ((ERStudyClient)task.GetImage().GetParentSeries().GetParentStudy());
		// Eviction candidate: the lowest-priority first completed task over all studies.
		ERImageTask removeTask = GetLowPriorityCompletedTask();
		if(removeTask == null || parentStudy.processingScheduler.InHeap(task) )
			return true;
		if(m_CurrentHeapSize+task.GetImage().GetImageSize() < m_MaxHeapSize)
		{
			return true;
		}
		
		// compare priorities
		if(task.GetPriority() > removeTask.GetPriority())
		{
			// Example: a size-10 image with three lower-priority completed images of size 4 evicts
			// all three (removedSize 12 ≥ 10) and returns true.
			int removedSize=0;
			// kill some number of images from the completed heap to make room for the new one
			while ( task.GetImage().GetImageSize() > removedSize && 
					removeTask != null && 
					task.GetPriority() >= removeTask.GetPriority() )
			{
				ERImageGLn img = removeTask.GetImage();
				
				ERImageGLn owner = (ERImageGLn)img.thumbOwner;
				// For a thumbnail, the owner's completed data is freed first, and the image's own
				// data only if that frees nothing.
				if(owner!=null)
				{
					int size=0;
					if(owner.completedTask!=null)
						size = owner.TransferFromCompletedHeap();
					if(size>0)
						removedSize += size;
					else
						removedSize += img.TransferFromCompletedHeap(); 
				}
				else
					removedSize += img.TransferFromCompletedHeap();
				
				removeTask.RemoveHeap();
				img.CheckOrphanedImage();
				
				removeTask = GetLowPriorityCompletedTask();
			}
			if(task.GetImage().GetImageSize()>removedSize)
			{
				return false;
			}
		}
		else
		{
			// A task that outranks nothing evictable halts its study's downloads instead.
			parentStudy.downloadScheduler.Stop();
			return false;
		}
		return true;
	}
	
	ERImageTask GetLowPriorityCompletedTask()
	{
		ERImageTask removeTask=null;
		for(ERStudy itStudy : m_vStudies)
		{
			ERStudyClient study = (ERStudyClient)itStudy;
			ERImageTask studyTask = study.completedScheduler.GetFirst();
			// Studies with an empty completed scheduler are skipped, and ties keep the earlier
			// study.
			if(removeTask==null)
				removeTask = studyTask;
			else
			{
				if(removeTask!=null && studyTask!=null)
				{
					if(studyTask.GetPriority()<removeTask.GetPriority())
					{
						removeTask = studyTask;
					}
				}
			}
		}
		return removeTask;
	}
	
	public void ResumeSendingTables()
	{
		for(ERStudy itStudy : m_vStudies)
		{
			ERStudyClient study = (ERStudyClient)itStudy;
			// Studies with m_bWakingOthers set are not asked to send a new table.
			if (!study.m_bWakingOthers)
				study.streamServerConnection.SendNewTable();
		}
	}
}
