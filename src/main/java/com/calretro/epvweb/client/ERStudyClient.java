/*
 * Parses the study's source URL into protocol, server, port and query, loads series from XML and
 * then streams image data over a websocket connection to a stream server. Incoming chunks are
 * stored in the matching image's texture blocks. Fully received compressed images are posted to
 * one web worker for decompression. The worker's reply reaches the image through the task
 * remembered for that pending job. Download, processing and completed schedulers hold image tasks.
 * Heap size counters live on the parent document rather than on the study.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERSchedulerST;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.jvol.JTextureBlock;
import com.calretro.epvlib.math.JMathUtils;
import com.google.gwt.user.client.Window;
import com.googlecode.gwtgl.array.ArrayBuffer;

public class ERStudyClient extends ERStudy
{
	////////////////////////////////////////////////////////////////////////
	// Decompression worker
	public native void InitializeDecompThreads(ERDocClient doc)/*-{	
		var study = this;
		doc.m_StreamServer = new Worker('wwImgDecomp');
		this.m_StreamServer = doc.m_StreamServer;
		doc.m_StreamServer.onmessage = function(event) {
			if (event.data.texels)
			{	study.@com.calretro.epvweb.client.ERStudyClient::DecompDone(Lcom/googlecode/gwtgl/array/ArrayBuffer;)(event.data.texels);
			}
		}
	}-*/;

	/**
	 * Posts a message of type 'data' to the worker; does nothing until InitializeDecompThreads has
	 * created it.
	 */
	public native void SendDataToDecompThread(String impTitle, ArrayBuffer cmpbuf, int cmpsize,int devSize, int serverOrigin)
	/*-{
		if (this.m_StreamServer == null) return;
		this.m_StreamServer.postMessage({type: 'data', data: cmpbuf, size: cmpsize, dsize: devSize, imptitle: impTitle, origin: serverOrigin} );
	}-*/;
	////////////////////////////////////////////////////////////////////////

	public native void SendDataToDecompIQThread(String lbl, ArrayBuffer cmpbuf, int cmpsize,int devSize, int serverOrigin)
	/*-{
		if (this.m_StreamServer == null) return;
		this.m_StreamServer.postMessage({type: 'dataIQ', data: cmpbuf, size: cmpsize, dsize: devSize, imptitle: lbl, origin: serverOrigin} );
	}-*/;

	////////////////////////////////////////////////////////////////////////

	String m_strPatientDOB, m_strPatientSex, m_strPatientAge, m_strAccn, m_strDescription; 
	public String m_strProtocol, m_strServer, m_strPort, m_strParams, m_strWSPort, m_strWSSPort;
	/**
	 * These stay null unless set elsewhere; StartStreamServerConnection then builds the address
	 * from m_strServer and the port fields.
	 */
	public String m_strStreamServerPort	= null, m_strStreamServerSecurePort = null;
	public String m_strStreamServerURL	= null, m_strStreamServerSecureURL = null;
	
	/**
	 * Each slot holds the task whose buffer is currently with the worker, one per kind, so the
	 * reply can be routed back to its image.
	 */
	ERDecompTask	taskInDecompThread = null, taskInDecompIQThread = null;
	/**
	 * The IQ branch sends the IQ buffer at once. The FQ branch waits for the whole compressed
	 * image. A failed validity check clears that kind's slot, so a late reply is not delivered to
	 * a stale task.
	 */
	public void DecompImgInThread(ERDecompTask pTask)
	{
		ERImageGLn pImg = pTask.GetImage();
		if (pTask.IsIQ())
		{ 
			if (!pImg.CheckDecompressValidity(pTask)) { taskInDecompIQThread = null; return; }
			
			taskInDecompIQThread = pTask;
		    SendDataToDecompIQThread("IQ "+pImg.DbgLbl(), pImg.GetIQCmpBuffer(), pImg.GetCmpIqSize(), pImg.GetImgSizeBytes(),
					pImg.GetParentSeries().GetParentStudy().nOrdinal);
		}
		else
		{
			// Returning here leaves taskInDecompThread as it was; the task must be offered again
			// once the remaining bytes arrive.
			if(pImg.GetCompressedBufferSize() != pImg.flength) // image not fully downloaded yet
				return;		
			
			if (!pImg.CheckDecompressValidity(pTask)) { taskInDecompThread = null; return; }
			
			taskInDecompThread = pTask;
		    EPVWebViewer.jsConsoleLog("DecompImgInThread FQ: "+pImg.DbgLbl());
		    SendDataToDecompThread("FQ "+pImg.DbgLbl(), pImg.GetCmpBuffer(), pImg.fpos, pImg.GetImgSizeBytes(),
					pImg.GetParentSeries().GetParentStudy().nOrdinal);
		}
	}
	/**
	 * Reached from the worker's onmessage handler when the reply carries texels; with no pending
	 * task the buffer is dropped.
	 */
	public void DecompDone(ArrayBuffer rawArrayBuffer)
	{
		if (taskInDecompThread != null)
			taskInDecompThread.GetImage().DecompressInThreadDone(taskInDecompThread, rawArrayBuffer);
	}
	public void DecompIQDone(ArrayBuffer rawArrayBuffer)
	{
		if (taskInDecompIQThread != null)
			taskInDecompIQThread.GetImage().DecompressInThreadDone(taskInDecompIQThread, rawArrayBuffer);
	}

    
	public ERStudyClient(ERDoc pDoc, String strURL)
	{
        super(pDoc, strURL);
        
		m_strProtocol = "http";
		m_strPort = "80";

		// Cutting off the length of "http" makes "://" start at index 1 for https and at index 0
		// for http; only the former adds the "s".
		String strTmp = strURL.substring(m_strProtocol.length(), strURL.length());

		int n = strTmp.indexOf("://");
		if (n > 0)
			m_strProtocol += "s";

		strTmp = strTmp.substring(n + 3);
		n = strTmp.indexOf(":");
		int m = strTmp.indexOf("/");
		// A port is taken only when the colon comes before the first slash, so a colon inside the
		// path or query is not read as a port.
		if (n > 0 && n < m)
		{
			m_strServer = strTmp.substring(0, n);
			m_strPort = strTmp.substring(n + 1, m);
			m_strParams = strTmp.substring(m, strTmp.length());
		}
		else if (m > 0)
		{
			m_strServer = strTmp.substring(0, m);
			m_strParams = strTmp.substring(m, strTmp.length());
		}
		else
		{
			m_strServer = strTmp;
			m_strParams = "/";
		}

		// Only the query string from "?" onward is kept; with no "?", the path stays.
		n = m_strParams.indexOf("?");
		if (n > 0)
			m_strParams = m_strParams.substring(n);
	}
	
	/**
	 * The base class is released first; then the socket is closed and every scheduler is drained.
	 */
	@Override
	public void Release()
	{
		super.Release();
		
		CloseConnectionAndStopSchedulers();
	}
	/**
	 * A failed parse that left no series still sets status 2. A failed parse with series keeps the
	 * old status; both return false.
	 */
	public boolean InitFromXML(String strXML)
	{
		boolean bRes = false;
		
		ERStudyXMLParserGWT BSXML = new ERStudyXMLParserGWT(this);
		if(BSXML.parse(strXML))
		{
			bRes = true;
			InitAllImages(null);
			StartImageStreaming();
			ReadjustImgPriorities(-1, -1);			
			
			status = 2;
		}
		else if(NumSeries() == 0)
			status = 2;
		
		return bRes;
	}
	
	/**
	 * Lets the base study create client-side series while parsing.
	 */
	public ERSeries SeriesFactory(int serNum, String serUID, String desc, String modal)
	{
		return new ERSeriesClient(serNum, serUID, desc, modal);
	}

	@Override
	public void SetStudyParams(String strUID, String strSID, String name, String date, boolean bLocal, String patientDOB, String patientAge, String patientSex, String accn, String description)
	{
        super.SetStudyParams(strUID, strSID, name, date, bLocal, patientDOB, patientAge, patientSex, accn, description);
        
        // Age must be exactly four characters, for example "045Y" becomes "(45 years old)" and
        // "001D" uses the singular unit; any other length or an unknown unit leaves it empty.
        m_strPatientAge = "";
        if (patientAge != null)
        {
            // three digits followed by the unit: Y, M, W or D
        	String strAgeUnits = "";
        	int nAgeValue = -1;
        	try
        	{
        		// A short or non-numeric value throws here and is caught, leaving nAgeValue at -1
        		// so no age is shown.
        		nAgeValue = Integer.parseInt(patientAge.substring(0,3));
        	}
        	catch(Exception e){}
        	if(nAgeValue >=0 && patientAge.length() == 4)
            {
            	if(patientAge.charAt(3) == 'Y')
            		strAgeUnits = " "+(nAgeValue>1? ERStringResource.year_plural():ERStringResource.year());
        		if(patientAge.charAt(3) == 'M')
        			strAgeUnits = " "+(nAgeValue>1? ERStringResource.month_plural():ERStringResource.month());
        		if(patientAge.charAt(3) == 'W')
        			strAgeUnits = " "+(nAgeValue>1? ERStringResource.week_plural():ERStringResource.week());
        		if(patientAge.charAt(3) == 'D')
        			strAgeUnits = " "+(nAgeValue>1? ERStringResource.day_plural():ERStringResource.day());
        		
        		if(!strAgeUnits.isEmpty())
            		m_strPatientAge = "("+Integer.toString(nAgeValue)+strAgeUnits+" "+ERStringResource.old()+")";
            }
        }
        
        // "F" and "M" map to localized words; any other non-empty code is shown raw after a "sex"
        // label.
        m_strPatientSex = "";
        if (patientSex != null && patientSex.compareTo("F")==0)
        	m_strPatientSex = ERStringResource.female();
        if (patientSex != null && patientSex.compareTo("M")==0)
        	m_strPatientSex = ERStringResource.male();
        
        if(m_strPatientSex.isEmpty() && patientSex != null && !patientSex.isEmpty())
        	m_strPatientSex = ERStringResource.sex()+": "+patientSex;
    }
	
	/**
	 * Unknown series, image or block numbers are ignored.
	 */
	public void BlockReceived(int nSerNum, int nImgNum, int nChunk, ArrayBuffer pChunk, String strVideo)
	{
		ERSeries pSer = GetSeries(nSerNum);
		if(pSer != null)
		{
			ERImageGLn pImg = (ERImageGLn)pSer.GetImage(nImgNum);
			if(pImg != null)
			{	
				// chunk numbers below -99 address the thumbnail
				if (nChunk < -99) { pImg = (ERImageGLn)pImg.GetThumbnail(); nChunk = -1 * nChunk - 100; }
				if(nChunk < 0)
				{
					// whole image delivered at once; -4 means thumbnail
					if (nChunk == -4) pImg= (ERImageGLn) pImg.GetThumbnail();
					// The whole texel buffer sits on the image, so every block is marked
					// downloaded with no per-block data.
					pImg.pTexels = pChunk;
					for(int cBlock=0; cBlock < pImg.GetNumBlocks(); cBlock++)
					{
						JTextureBlock tb = pImg.GetBlockDescriptor(cBlock);
						tb.pData = null;
						tb.pData2 = 0;
						tb.status = 2;
						pImg.BlockDownloaded(tb.ordinal);
					}
				}
				else
				{
					JTextureBlock tb = pImg.GetBlockDescriptor(nChunk);
					if(tb != null)
					{
						// A binary chunk is flagged with pData2 0 and a video string with 1; if
						// neither is given the block is not marked downloaded.
						if(pChunk != null)
						{
							tb.pData = pChunk;
							tb.pData2 = 0;
						}
						else if(strVideo != null)
						{
							tb.pData = strVideo;
							tb.pData2 = 1;
						}
						if(tb.pData != null)
						{
							tb.status = 2;
							pImg.BlockDownloaded(tb.ordinal);
						}
					}
				}
			}
		}
	}
	
	// Stream server connection
	public ERStreamServerConnection streamServerConnection = null;
	/**
	 * A URL of "dud" uses the page's own host on port 8091. With no configured stream URL, the
	 * address is built from the study server. Otherwise the configured plain or secure URL is
	 * used. The worker is created before the connection opens.
	 */
	void StartStreamServerConnection()
	{
		String streamServerURL = "";
		
		if( m_strURL.equals("dud") )
		{
			if (Window.Location.getProtocol().contains("s"))
				streamServerURL += "wss://";
			else
				streamServerURL += "ws://";
			int port = 8091;
			streamServerURL += Window.Location.getHostName() + ":" + port + "/";
		}
		else if(m_strStreamServerURL == null)
		{
			String streamServerPort = null;		
			streamServerURL = "ws"; 
			// Only "https" is longer than four characters, so this selects wss and the secure
			// port.
			if(m_strProtocol.length() > 4)
			{// secure
				streamServerURL += "s";
				streamServerPort = m_strStreamServerSecurePort;
			}
			else
				streamServerPort = m_strStreamServerPort;
			
			if(streamServerPort != null && !streamServerPort.isEmpty())
				streamServerURL += "://"+ m_strServer + ":"+ streamServerPort + "/";
			else
				streamServerURL += "://"+ m_strServer + "/";
		}
		else 
		{
			if(m_strProtocol.length() > 4)// secure
				streamServerURL = m_strStreamServerSecureURL;
			else
				streamServerURL = m_strStreamServerURL;
		}
		
		InitializeDecompThreads((ERDocClient)GetParentDoc());
		streamServerConnection = new ERStreamServerConnection(this,streamServerURL);
	}
	
	/**
	 * Nulling the field makes a second call skip the close and go straight to stopping the
	 * schedulers.
	 */
	public void CloseConnectionAndStopSchedulers()
	{
		if(streamServerConnection != null)
		{
			streamServerConnection.Close();
			streamServerConnection = null;
		}
		StopSchedulers();
	}
	
	public void StartImageStreaming()
	{
		// Without websocket support neither the connection nor the decompression worker is
		// created.
		if(ERHostCaps.SupportWebsocket())
		{
			try
			{
				StartStreamServerConnection(); 
			}
			catch (Exception e) 
			{
				EPVWebViewer.jsConsoleLog("ERROR: Connecting to stream server");
			}
		}
		else
			EPVWebViewer.jsConsoleLog("ERROR: No websocket support");
	}
	
	/**
	 * Every series first drops its image priorities to -1. Then only series in [max(0,start),
	 * min(end,NumSeries)) get thumbnail priority 0; the end index is exclusive. The server then
	 * receives the new table.
	 */
	public void SelectorViewPriorities(int nStartSer, int nEndSer) // For the series selector -- currently just thumbnails
	{	
		downloadScheduler.Resume();
		for(int cS=0; cS< NumSeries(); cS++)
			GetSeries(cS).ReadjustImgPriorities(-1);
		for(int cS=JMathUtils.JMax(0,nStartSer); cS< JMathUtils.JMin(nEndSer,NumSeries() ); cS++)
			GetSeries(cS).ReadjustThumbPriorities(0); 
		
		if(streamServerConnection != null)
			streamServerConnection.SendNewTable();
	}
	@Override	
	public void CombinedViewPriorities(ERArray<int[]> data)
	{	
		// Downloads resume before the base class recomputes priorities; the new table is sent only
		// if a connection exists.
		downloadScheduler.Resume();
		
		super.CombinedViewPriorities(data);
		
		if(streamServerConnection != null)
			streamServerConnection.SendNewTable();
	}

	////////////////////////////////////////////////////////////////////////
	// Interface for images to get schedulers and space management
	public ERImageScheduler		downloadScheduler	= new ERImageScheduler();
	public ERImageScheduler		processingScheduler	= new ERImageScheduler();
	public ERImageSchedulerMin	completedScheduler	= new ERImageSchedulerMin();

	public ERSchedulerST	decompScheduler		= new ERSchedulerST(1);
	public ERSchedulerST	decompIQScheduler	= new ERSchedulerST(1);

	EPVWebViewer m_viewer = null;
	/**
	 * Heap counters are read and written on the parent ERDocClient, so all its studies share one
	 * budget.
	 */
	public int GetCurrentHeapSize(){return ((ERDocClient)GetParentDoc()).m_CurrentHeapSize;}
	public void SetCurrentHeapSize(int nSize){((ERDocClient)GetParentDoc()).m_CurrentHeapSize = nSize;}
	public int GetMaxHeapSize(){return ((ERDocClient)GetParentDoc()).m_MaxHeapSize;}
	
	// Stopping and clearing
	public void StopSchedulers()
	{
		// Each loop ends only once Clear(true) has taken the first image's task out of that
		// scheduler.
		decompScheduler.Stop();
		decompIQScheduler.Stop();
		while (!downloadScheduler.IsEmpty())
			downloadScheduler.GetFirst().GetImage().Clear(true);
		while (!processingScheduler.IsEmpty())
			processingScheduler.GetFirst().GetImage().Clear(true);
		while (!completedScheduler.IsEmpty())
			completedScheduler.GetFirst().GetImage().Clear(true);
	}
	
	// Switching between download/processing schedulers
	public ERImageTask GetNextImageTask(ERImageTask prevTask)
	{
		ERImageTask ret = null;
		// The previous task gives back its heap share before the next one is chosen.
		if (prevTask != null) { prevTask.RemoveHeap(); prevTask = null; }
		
		if (downloadScheduler.GetFirst() == null && processingScheduler.GetFirst() == null)
			return null;	// both empty: network done & already processed all - we're done
		else if (downloadScheduler.GetFirst() == null)
			ret = processingScheduler.GetFirst();
		else if (processingScheduler.GetFirst() == null)
			ret = downloadScheduler.GetFirst();
		else if (downloadScheduler.GetFirst().GetPriority() > processingScheduler.GetFirst().GetPriority())
			ret = downloadScheduler.GetFirst();
		else
			ret = processingScheduler.GetFirst();
			
		return ret;
	}

	public boolean m_bWakingOthers = false;
	void ClearProcessingScheduler()
	{
		// The loop ends only when TransferFromInProcess removes the image's task from the
		// processing scheduler.
		ERImageTask currentTask = processingScheduler.GetFirst();
		while(currentTask != null)
		{
			currentTask.GetImage().TransferFromInProcess();
			currentTask = processingScheduler.GetFirst();
		} 
	}

}
