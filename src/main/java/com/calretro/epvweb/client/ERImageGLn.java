/*
 * Tracks one streamed image on the client: it appends compressed bytes as they arrive, decodes a
 * thumbnail, an IQ preview and the full image through the JavaScript CW4 decoder, and derives the
 * patient-orientation letters for the four image edges. The image moves between the parent study's
 * download, in-process and completed schedulers, and its decodes go through the decomp and
 * decompIQ schedulers; each live queue entry is held in one of the task fields. AppendData drives
 * the flow: each chunk advances fpos, may trigger thumbnail or IQ decodes, and the last chunk
 * moves the image to the completed heap and starts the full decode. Threaded decodes pass through
 * DecompressInThread and DecompressInThreadDone, which share decompLock and the decompInProgress
 * and rescheduleDecompTask flags. Eviction while a decode runs is deferred through
 * m_bRemoveHeapWait.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.jvol.JTextureBlock;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.googlecode.gwtgl.array.ArrayBuffer;

public class ERImageGLn extends ERImage {

	/**
	 * Each edge array starts as '?' ((char)63) followed by two nulls. Up to three letters of
	 * patientOrientation[0] fill the right edge and their opposites fill the left;
	 * patientOrientation[1] fills the bottom and its opposites fill the top. patientOrientation
	 * must hold at least two strings. If the top is still '?' and a non-empty frame reference is
	 * set, the letters are instead derived from the first two rows of orient.
	 */
	public ERImageGLn(int n,
			String sUID,
			String sFN, 
			int w, int h, float ri, float rs, 
			Vector3f res, int nBytes, String iFrameRef, Vector3f pos, Matrix4x4f orient, float win, float lev,
			boolean bNoMetrics, String [] patientOrientation,
			String strSOPClassUID, String strAttachType)
	{
		super(n, sUID, sFN, w, h, ri, rs, res, nBytes, iFrameRef, pos, orient, win, lev, bNoMetrics, strSOPClassUID, strAttachType);

		patientOrientT[0] = 63; patientOrientT[1] = 0; patientOrientT[2] = 0;
		patientOrientL[0] = 63; patientOrientL[1] = 0; patientOrientL[2] = 0;
		patientOrientB[0] = 63; patientOrientB[1] = 0; patientOrientB[2] = 0;
		patientOrientR[0] = 63; patientOrientR[1] = 0; patientOrientR[2] = 0;
		for(int i = 0; i < JMathUtils.JMin(3, patientOrientation[0].length()); ++i) {
			patientOrientR[i] = (char)patientOrientation[0].charAt(i);
			patientOrientL[i] = InvPatientOrientationCode(patientOrientR[i]);
		}
		for(int i = 0; i < JMathUtils.JMin(3, patientOrientation[1].length()); ++i) {
			patientOrientB[i] = (char)patientOrientation[1].charAt(i);
			patientOrientT[i] = InvPatientOrientationCode(patientOrientB[i]);
		}
		if(!"".equals(GetFrameRef()) && patientOrientT[0] == 63) {
			// GetPatientOrientationCode ends a code shorter than three letters with '\0'. The loop
			// below inverts all three slots, and InvPatientOrientationCode maps '\0' back to '\0'.
			GetPatientOrientationCode(orient.r1(), patientOrientR);
			GetPatientOrientationCode(orient.r2(), patientOrientB);
			for(int i = 0; i < 3; ++i) {
				patientOrientT[i] = InvPatientOrientationCode(patientOrientB[i]);
				patientOrientL[i] = InvPatientOrientationCode(patientOrientR[i]);
			}
		}
	}	

	/**
	 * Builds a new instance instead of configuring this one. A null orientation becomes {"?","?"},
	 * so the constructor keeps '?' edges or derives them from orient when a frame reference is
	 * set.
	 */
	public ERImage factory(int n,
			String sUID,
			String sFN, 
			int w, int h, float ri, float rs, 
			Vector3f res, int nBytes, String iFrameRef, Vector3f pos, Matrix4x4f orient, float win, float lev,
			boolean bNoMetrics, String [] patientOrientation,
			String strSOPClassUID, String strAttachType)  
	{  
		String [] podud = { "?", "?" };
		ERImage pImg = (ERImage) new ERImageGLn(n, sUID, sFN, w, h, ri, rs, res, nBytes, iFrameRef, pos, orient, win, lev, bNoMetrics, (patientOrientation == null) ? podud : patientOrientation, 
				strSOPClassUID, strAttachType);
		return pImg;
	}

	/**
	 * Each field is non-null only while the image is queued in the matching study scheduler. The
	 * Schedule/Add methods create a new task, and the Unschedule/Remove methods dequeue it and
	 * null the field.
	 */
	ERImageTask downloadTask = null;
	ERImageTask processingTask = null;
	ERImageTask completedTask = null;
	ERImageTask decompTask = null;
	ERImageTask decompIQTask = null;

	/**
	 * Queues at the current m_nPriority. Unlike the int overload, it leaves any in-process task in
	 * place. A call with a null argument, as in CheckDecompressValidity, resolves to this
	 * overload.
	 */
	public void ScheduleDownload(String imageID) {
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		downloadTask = new ERImageTask(this, m_nPriority);
		parentStudy.downloadScheduler.AddTask(downloadTask);
	}

	/**
	 * After queuing the download it drops the in-process task, so the image goes back to waiting
	 * for data.
	 */
	public void ScheduleDownload(int priority) {
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		downloadTask = new ERImageTask(this, priority);
		parentStudy.downloadScheduler.AddTask(downloadTask);
		RemoveFromInProcess();
	}

	public void UnscheduleDownload() {
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		if(downloadTask != null) {
			parentStudy.downloadScheduler.DequeueTask(downloadTask);
			downloadTask=null;
		}
	}

	/**
	 * m_bRemoveHeapWait marks an eviction requested while a decode was pending or running;
	 * DecompressInThreadDone and CheckDecompressValidity act on it when the decode ends.
	 */
	public boolean m_bRemoveHeapWait = false;
	public boolean m_bRemovedProcessing = false;

	/**
	 * Status 0 to 3 selects the message. Any other value hits the default label, which falls into
	 * case 3 and logs "Trashed downloading image".
	 */
	void TransferLogging(int status) {
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		switch(status) {
		case 0: EPVWebViewer.jsConsoleLog("IMG move | Fully downloaded: " + dbgLbl + " | total imgs: " + parentStudy.completedScheduler.GetTaskCount() + " | heap size: " + parentStudy.GetCurrentHeapSize());
		break;
		case 1: EPVWebViewer.jsConsoleLog("IMG move | Trashed downloaded image: " + dbgLbl + " | total imgs: " + parentStudy.completedScheduler.GetTaskCount() + " | heap size: " + parentStudy.GetCurrentHeapSize());
		break;
		case 2: EPVWebViewer.jsConsoleLog("IMG move | Currently downloading: " + dbgLbl + " | total imgs: " + parentStudy.completedScheduler.GetTaskCount() + " | heap size: " + parentStudy.GetCurrentHeapSize());
		break;
		default:
		case 3: EPVWebViewer.jsConsoleLog("IMG move | Trashed downloading image: " + dbgLbl + " | total imgs: " + parentStudy.completedScheduler.GetTaskCount() + " | heap size: " + parentStudy.GetCurrentHeapSize());	
		}
	}

	public void AddToInProcess(int priority) {
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		processingTask = new ERImageTask(this, priority);
		parentStudy.processingScheduler.AddTask(processingTask);
	}

	/**
	 * The task's RemoveHeap runs before the scheduler dequeues it.
	 */
	public void RemoveFromInProcess() {
		if(processingTask != null){
			ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
			processingTask.RemoveHeap();
			parentStudy.processingScheduler.DequeueTask(processingTask);
			processingTask = null;
		}
	}

	/**
	 * Evicts an image that is still being processed. With no IQ task queued and no decode running,
	 * the decode queues are emptied first so CleanImage(false) passes its guard; otherwise the
	 * cleanup is deferred through m_bRemoveHeapWait.
	 */
	public void TransferFromInProcess() {
		if(decompIQTask == null && !decompInProgress) {
			UnscheduleIQDecompress();
			UnscheduleDecompress();
			m_bRemovedProcessing = true;
			CleanImage(false);
		} else {
			m_bRemoveHeapWait = true;               
		}
		if(processingTask != null) {
			// The priority is read from processingTask before ScheduleDownload(int) removes that
			// task and nulls the field.
			ScheduleDownload(processingTask.GetPriority());
			ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
			RemoveFromInProcess();
			// The study heap total drops by GetImageSize, the same measure
			// TransferFromCompletedHeap subtracts.
			parentStudy.SetCurrentHeapSize(parentStudy.GetCurrentHeapSize() - GetImageSize());
		}
		TransferLogging(3);
	}

	/**
	 * The new completed entry takes GetPriority(), and any download or processing entry is dropped
	 * first, so the image sits only in the completed scheduler.
	 */
	public void AddToCompletedHeap() {
		if(processingTask != null){
			RemoveFromInProcess();
		}

		if(downloadTask != null) {
			UnscheduleDownload();
		}

		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		completedTask = new ERImageTask(this, this.GetPriority());
		parentStudy.completedScheduler.AddTask(completedTask);
		TransferLogging(0);
	}

	public void RemoveFromCompletedHeap() {
		if(completedTask != null) {
			ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
			completedTask.RemoveHeap();
			parentStudy.completedScheduler.DequeueTask(completedTask);
			completedTask = null;
		}
	}

	/**
	 * Returns the bytes released from the study heap, or 0 when the image was not in the completed
	 * heap. Unlike TransferFromInProcess, only a running decode defers the cleanup; a merely
	 * queued IQ task is unscheduled.
	 */
	public int TransferFromCompletedHeap() {
		if(decompInProgress) {
			m_bRemoveHeapWait = true;               
		} else {
			UnscheduleDecompress();
			UnscheduleIQDecompress();
			CleanImage(false);
		}
		if(completedTask != null) {
			ScheduleDownload(completedTask.GetPriority());
			ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
			RemoveFromCompletedHeap();
			parentStudy.SetCurrentHeapSize(parentStudy.GetCurrentHeapSize() - GetImageSize());

			TransferLogging(1);
			return GetImageSize();
		} else
			return 0;
	}

	/**
	 * Unless forced, it does nothing while a full decode is queued or running. Resetting fpos to 0
	 * makes the next download start from the first byte. The status steps back from ready or
	 * decompressing to the matching downloading state, for the thumbnail or the full image.
	 */
	private void CleanImage(boolean bForce) {
		if(!bForce && (decompTask != null || decompInProgress)) return;
		fpos = 0;
		pCompressed = null;
		pTexels = null;
		if(m_DownloadStatus == EImgStatus.THUMB_READY || m_DownloadStatus == EImgStatus.THUMB_DECOMPRESSING) 
			m_DownloadStatus = EImgStatus.THUMB_DOWNLOADING;
		else if(m_DownloadStatus == EImgStatus.READY || m_DownloadStatus == EImgStatus.DECOMPRESSING)
			m_DownloadStatus = EImgStatus.DOWNLOADING;
		m_bRemovedProcessing = true;
	}

	/**
	 * With bForce false and a full decode queued or running, it returns before touching any queue,
	 * so every task stays registered.
	 */
	public void Clear(boolean bForce) {
		if(!bForce && (decompTask != null || decompInProgress)) return;
		UnscheduleDecompress();
		UnscheduleIQDecompress();
		UnscheduleDownload();
		if(processingTask != null)
			RemoveFromInProcess();
		if(completedTask != null)
			RemoveFromCompletedHeap();
		CleanImage(bForce);
	}

	/**
	 * Runs only once every byte has arrived. flength starts at -1 and fpos at 0, so a call before
	 * the first AppendData returns here.
	 */
	public void ScheduleDecompress() {
		if(fpos != flength) 
			return;
		EPVWebViewer.jsConsoleLog("SCHED FQ " + dbgLbl);
		fqState = DecompState.Scheduled;
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		decompTask = new ERDecompTask(this, false, m_nPriority);
		parentStudy.decompScheduler.AddTask(decompTask);
	}

	public void UnscheduleDecompress() {
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		if(decompTask != null) {
			parentStudy.decompScheduler.DequeueTask(decompTask);
			decompTask=null;
		}
	}

	/**
	 * Does not check the received byte count; both callers first check CanDecompressIQ.
	 */
	public void ScheduleIQDecompress() {
		EPVWebViewer.jsConsoleLog("SCHED IQ " + dbgLbl);
		iqState = DecompState.Scheduled;
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		decompIQTask = new ERDecompTask(this, true, m_nPriority);
		parentStudy.decompIQScheduler.AddTask(decompIQTask);
	}

	public void UnscheduleIQDecompress() {
		ERStudyClient parentStudy = (ERStudyClient) GetParentSeries().GetParentStudy();
		if(decompIQTask != null) {
			parentStudy.decompIQScheduler.DequeueTask(decompIQTask);
			decompIQTask=null;
		}
	}

	/**
	 * Requeues an image that sits in none of the download, processing or completed schedulers.
	 * Clear(false) may return early during a decode, yet the download is queued either way.
	 */
	public void CheckOrphanedImage() {
		if(downloadTask == null && completedTask == null && processingTask == null) {
			Clear(false);
			ScheduleDownload(GetPriority());
		}
	}

	/**
	 * Pushes the new m_nPriority into every live task. A queued IQ decode is dropped and marked
	 * Done once the full decode is done, and dropped back to Waiting when the priority falls to
	 * 400 or below. With no IQ task, one is queued when enough bytes exist and the priority is
	 * above 400. Example: at 350 a pending IQ task is removed; raised to 450 with fpos at least
	 * GetCmpIqSize, it is queued again.
	 */
	@Override
	public void ModifyPriority(int nDistance) {
		super.ModifyPriority(nDistance);
		if(downloadTask != null)
			downloadTask.SetPriority(m_nPriority);
		if(processingTask != null)
			processingTask.SetPriority(m_nPriority);
		if(completedTask != null)
			completedTask.SetPriority(m_nPriority);
		if(decompTask != null)
			decompTask.SetPriority(m_nPriority);
		if(decompIQTask != null) {
			if(fqState == DecompState.Done) {
				EPVWebViewer.jsConsoleLog("UNSCHED IQ " + dbgLbl + "  FQ DONE");
				UnscheduleIQDecompress();
				iqState = DecompState.Done;
			} else if(m_nPriority <= IQ_PRIORITY_THRESHOLD) {
				EPVWebViewer.jsConsoleLog("UNSCHED IQ " + dbgLbl + "  PRIORITY " + m_nPriority);
				UnscheduleIQDecompress();
				iqState = DecompState.Waiting;
			} else 
				decompIQTask.SetPriority(m_nPriority);
		} else {
			if(CanDecompressIQ() && m_nPriority > IQ_PRIORITY_THRESHOLD)
				ScheduleIQDecompress();
		}
	}

	public int GetCompletionCurrent() { return nScheduledBlock; }
	public int GetCompletionTotal() { return nBlocks; }

	/**
	 * Counts m_nNeedBytes plus the compressed size. When thumbOwner is set, the owner's compressed
	 * thumbnail byte count is used; otherwise flength is used, which is -1 before any data
	 * arrives.
	 */
	public int GetImageSize() {
		int cmpSize = 0;
		if(thumbOwner != null)
			cmpSize = ((ERImageGLn)thumbOwner).GetCmpThumbSize();
		else
			cmpSize = flength;
		return m_nNeedBytes + cmpSize;
	}

	public int GetCompressedBufferSize() {
		return GetBufferSize((ArrayBuffer)pCompressed);
	}

	public int GetUncompressedBufferSize() {
		return GetBufferSize((ArrayBuffer)pTexels);
	}

	/**
	 * Adds the block's bytes to the processed count, marks it status 2 and advances
	 * nScheduledBlock. DownloadComplete fires on the block that leaves nothing more to download.
	 */
	public void BlockDownloaded(int nBlock)
	{
		IncProcessed(m_pBlockDescriptor[nBlock].GetDataSizeInBytes());
		m_pBlockDescriptor[nBlock].status = 2;
		nScheduledBlock++;
		if (!MoreToDownload()) {
			DownloadComplete();
		}
	}

	/**
	 * Direction components whose absolute value is at or below this are left out of an orientation
	 * code.
	 */
	static float ANNOT_ORIENT_THRESHOLD = 0.087f;
	/**
	 * Each array holds up to three letters, ended by '\0' when shorter. The top and left edges
	 * hold the opposites of the bottom and right.
	 */
	char	[]patientOrientT = { 63,0,0 };
	char	[]patientOrientL = { 63,0,0 };
	char	[]patientOrientB = { 63,0,0 };
	char	[]patientOrientR = { 63,0,0 };

	/**
	 * Writes the dominant axis letter first, then the other axes above the threshold in order of
	 * size; an all-small vector gives '?'. Example (0.9, -0.3, 0.05): |x| is the largest and above
	 * 0.087, giving 'L'; |y| of 0.3 beats |z| and is negative, giving 'A'; 0.05 is too small; '\0'
	 * lands in slot 2, giving "LA". The array must have room for three letters.
	 */
	void GetPatientOrientationCode(Vector3f dImageOrientation, char [] pPatientOrientation)
	{
		float	dAbs0 = Math.abs(dImageOrientation.x);
		float	dAbs1 = Math.abs(dImageOrientation.y);
		float	dAbs2 = Math.abs(dImageOrientation.z);

		int i = 0;
		if((dAbs0 > ANNOT_ORIENT_THRESHOLD )&&(dAbs0>=dAbs1)&&(dAbs0>=dAbs2)) {
			// L or R
			pPatientOrientation[i++] = (dImageOrientation.x > 0.0f) ? (char)'L' : (char)'R';
			if(dAbs1>=dAbs2) {
				if(dAbs1 > ANNOT_ORIENT_THRESHOLD ) {
					pPatientOrientation[i++] = (dImageOrientation.y > 0.0f) ? (char)'P' : (char)'A';
				}
				if(dAbs2 > ANNOT_ORIENT_THRESHOLD ) {
					pPatientOrientation[i++] = (dImageOrientation.z > 0.0f) ? (char)'H' : (char)'F';
				}
			} else {
				if(dAbs2 > ANNOT_ORIENT_THRESHOLD ) {
					pPatientOrientation[i++] = (dImageOrientation.z > 0.0f) ? (char)'H' : (char)'F';
				}
				if(dAbs1 > ANNOT_ORIENT_THRESHOLD ) {
					pPatientOrientation[i++] = (dImageOrientation.y > 0.0f) ? (char)'P' : (char)'A';
				}
			}
		} else if((dAbs1 > ANNOT_ORIENT_THRESHOLD )&&(dAbs1>=dAbs0)&&(dAbs1>=dAbs2)) {
			// P or A
			pPatientOrientation[i++] = (dImageOrientation.y > 0.0f) ? (char)'P' : (char)'A';
			if(dAbs0>=dAbs2) {
				if(dAbs0 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.x > 0.0f) ? (char)'L' : (char)'R';
				}
				if(dAbs2 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.z > 0.0f) ? (char)'H' : (char)'F';
				}
			}
			else
			{
				if(dAbs2 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.z > 0.0f) ? (char)'H' : (char)'F';
				}
				if(dAbs0 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.x > 0.0f) ? (char)'L' : (char)'R';
				}
			}
		} else if((dAbs2 > ANNOT_ORIENT_THRESHOLD )&&(dAbs2>=dAbs0)&&(dAbs2>=dAbs1)) {
			// H or F
			pPatientOrientation[i++] = (dImageOrientation.z > 0.0f) ? (char)'H' : (char)'F';
			if(dAbs0>=dAbs1) {
				if(dAbs0 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.x > 0.0f) ? (char)'L' : (char)'R';
				}
				if(dAbs1 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.y > 0.0f) ? (char)'P' : (char)'A';
				}
			}
			else
			{
				if(dAbs1 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.y > 0.0f) ? (char)'P' : (char)'A';
				}

				if(dAbs0 > ANNOT_ORIENT_THRESHOLD) {
					pPatientOrientation[i++] = (dImageOrientation.x > 0.0f) ? (char)'L' : (char)'R';
				}
			}
		} else
			pPatientOrientation[i++] = (char)'?';

		// all three codes may already fill the array
		if(i < pPatientOrientation.length)
			pPatientOrientation[i++] = '\0';
	}

	/**
	 * Maps each letter to the opposite side and '?' to itself; anything else, including '\0',
	 * becomes '\0'.
	 */
	char InvPatientOrientationCode(char orientationCode)
	{
		switch(orientationCode)
		{
		case(char)'P':
			return (char)'A';
		case(char)'A':
			return (char)'P';
		case(char)'R':
			return (char)'L';
		case(char)'L':
			return (char)'R';
		case(char)'F':
			return (char)'H';
		case(char)'H':
			return (char)'F';
		case(char)'?':
			return (char)'?';
		default:
			return '\0';
		}
	}

	/**
	 * Positions 0 to 3 are top, right, bottom and left. String.valueOf copies the whole three-char
	 * array, so trailing '\0' characters stay in the text, as in "LA\0".
	 */
	public String GetOrientationText(int _position) {
		switch(_position)
		{
		case 0:
			return String.valueOf(patientOrientT);
		case 1:
			return String.valueOf(patientOrientR);
		case 2:
			return String.valueOf(patientOrientB);
		case 3:
			return String.valueOf(patientOrientL);
		default:
			return "";				
		}
	}

	private native static ArrayBuffer createArrayBuffer(int size) /*-{            
		return new ArrayBuffer(size);
	}-*/;

	private native static int GetBufferSize(ArrayBuffer buffer) /*-{            
		return buffer.byteLength;
	}-*/;

	/**
	 * Accepts either a raw ArrayBuffer or a typed-array view, since it uses .buffer when present.
	 * With a view, the positions count from the start of the underlying buffer, not from the
	 * view's own offset.
	 */
	private static native void copyBytes(ArrayBuffer dst,
			int dstPos,
			ArrayBuffer src,
			int srcPos,
			int count) /*-{
		var dstBytes = new Uint8Array(dst.buffer ? dst.buffer : dst, 
			dstPos,
			count);
		var srcBytes = new Uint8Array(src.buffer ? src.buffer : src,
			srcPos,
			count);
		dstBytes.set(srcBytes);
	}-*/;

	/**
	 * Wraps dst as the decoder's output and runs CW4.decompress, then logs the timing. It then
	 * copies width*height*2 bytes, from offset 0 of the decoder's output buffer into dst, so two
	 * bytes per pixel are assumed.
	 */
	private static native void cw4DecompressFromNativeStream(String name, Object /*CW4*/ nativeStream, int cmpSize, ArrayBuffer dst, int rawSize, int factor) /*-{
		var p = new Date();
		var startTime = p.getTime();

		var cw4 = $wnd.CW4;
		var image = {
			width: 0,
			height: 0,
			rawImage: new Uint8Array(dst.buffer ? dst.buffer : dst),
			rawImageLength: rawSize
		};

		cw4.decompress(nativeStream, image);
		p = new Date();
		var currentTime = p.getTime();

		$wnd.console.log('Image ' + name + ' size ' + rawSize + ' (' + image.width + ' ' + image.height + ') factor=' + nativeStream.factor + ' TIME ' + (currentTime - startTime) + ' ms');

		var height = image.height;
		var width = image.width;
		// FIXME - support UINT8 images
		var bytes = height * width * 2;

		// Now copy from decompressor space to the GL Texel buffer
		var dstPos = 0;
		var rawImage = new Uint8Array(dst.buffer ? dst.buffer : dst, dstPos, bytes);
		var srcBytes = new Uint8Array(image.rawImage.buffer, 0, bytes);
		rawImage.set(srcBytes);
		$wnd.console.log('Copied ' + bytes + ' bytes to position ' + dstPos + ' name=' + name);
	}-*/;

	/**
	 * The factor starts at 2 and doubles while the stream width exceeds maxSize*factor, and the
	 * decoder's width is divided by it and truncated with ~~. Example: width 2048, maxSize 256
	 * gives factors 2, 4, 8 and 2048/8 = 256. A width of 0, as in streams from getNativeCW4Stream,
	 * or a maxSize of 0 or less leaves the factor at 2. A null stream is replaced by a placeholder
	 * holding cmpSize.
	 */
	private static native int getActualWidth(Object /*CW4*/ nativeStream, int cmpSize, int maxSize) /*-{
		if(nativeStream == null)
			nativeStream = { ptr:'ab', factor:0, width:0, height:0, size: cmpSize };
		var factor = 2;
		var width = nativeStream.width;
		while (maxSize > 0 && width > maxSize * factor)
			factor *= 2;
		return ~~($wnd.CW4.getActualWidth(nativeStream) / factor);
	}-*/;

	/**
	 * Same halving loop as getActualWidth, but applied to the height.
	 */
	private static native int getActualHeight(Object /*CW4*/ nativeStream, int cmpSize, int maxSize) /*-{
		if(nativeStream == null)
			nativeStream = { ptr:'ab', factor:0, width:0, height:0, size: cmpSize };
		var factor = 2;
		var height = nativeStream.height;
		while (maxSize > 0 && height > maxSize * factor)
			factor *= 2;
		return ~~($wnd.CW4.getActualHeight(nativeStream) / factor);
	}-*/;

	/**
	 * Repeats the width loop and returns only the factor, so it matches the divisor used by
	 * getActualWidth.
	 */
	private static native int getActualFactor(Object /*CW4*/ nativeStream, int cmpSize, int maxSize) /*-{
		if(nativeStream == null)
			nativeStream = { ptr:'ab', factor:0, width:0, height:0, size: cmpSize };
		var factor = 2;
		var width = nativeStream.width;
		while (maxSize > 0 && width > maxSize * factor)
			factor *= 2;
		return factor;
	}-*/;

	/**
	 * The stream descriptor points at the raw buffer behind compressed, with zero dimensions and
	 * the given byte count.
	 */
	private static native Object /*CW4*/ getNativeCW4Stream(ArrayBuffer compressed, int cmpSize) /*-{
		var ptr = compressed.buffer ? compressed.buffer : compressed;
		var nativeStream = { ptr:ptr, factor:0, width:0, height:0, size: cmpSize };
		return nativeStream;
	}-*/;

	/**
	 * AllocateTexels sizes a new buffer from sizeX*sizeY*m_nBytesPerVoxel, so the image must
	 * already have its target size; DecompressThumb resizes the thumbnail before calling this.
	 */
	public void DecompressFromNativeStream(String name, Object /*CW4*/ nativeStream, int cmpSize, int factor) {
		int rawSize = AllocateTexels();
		cw4DecompressFromNativeStream(name, nativeStream, cmpSize,
				(ArrayBuffer) pTexels,
				rawSize, factor);
	}

	/**
	 * Runs on the full image and builds the thumbnail from the first GetCmpThumbSize() bytes of
	 * this image's compressed stream. It acts only when a thumbnail exists and is not yet
	 * downloaded. That prefix is copied into the thumbnail's own buffer, after the thumbnail is
	 * resized to the reduced dimensions.
	 */
	public void DecompressThumb() {
		ERImageGLn thumb = (ERImageGLn) GetThumbnail();
		if (thumb != null && !thumb.IsDownloaded()) {
			thumb.AddToCompletedHeap();
			try {
				int cmpThumbSize = GetCmpThumbSize();
				Object nativeStream = getNativeCW4Stream((ArrayBuffer) pCompressed, cmpThumbSize);
				int width = getActualWidth(nativeStream, cmpThumbSize, Math
						.max(thumb.sizeX, thumb.sizeY));
				int height = getActualHeight(nativeStream, cmpThumbSize, Math.max(thumb.sizeX, thumb.sizeY));

				int factor = getActualFactor(nativeStream, cmpThumbSize, Math.max(thumb.sizeX, thumb.sizeY));

				if(width != thumb.sizeX || height != thumb.sizeY)
					thumb.Resize(width, height, 1);

				if(thumb.pCompressed == null)
					thumb.pCompressed = createArrayBuffer(cmpThumbSize);

				copyBytes((ArrayBuffer) thumb.pCompressed, 0, (ArrayBuffer) pCompressed, 0, cmpThumbSize);
				thumb.DecompressFromNativeStream("TH " + dbgLbl, nativeStream, cmpThumbSize, factor);

			} catch (Throwable e) {
				GetParentSeries().GetParentStudy().GetParentDoc().log(
						"!!! DECOMP TH ERROR " + dbgLbl + " " + e.toString());
			}

			// These run even after a decode error, so thState becomes Done and the thumbnail is
			// not retried. The state belongs to this image, not to the thumbnail.
			thumb.SetAllTilesDone();
			thState = DecompState.Done;
		}
	}

	/**
	 * Decodes the first cmpSize bytes into a freshly allocated texel buffer. Errors are logged and
	 * swallowed, leaving whatever the buffer holds.
	 */
	public void DecompressImage(int cmpSize) {
		try {        
			Object nativeStream = null;
			nativeStream = getNativeCW4Stream((ArrayBuffer) pCompressed, cmpSize);
			DecompressFromNativeStream("IM " + dbgLbl, nativeStream, cmpSize, 0);
		} catch (Throwable e) {
			GetParentSeries().GetParentStudy().GetParentDoc().log(
					"DECOMPRESS ERROR " + e.toString());
		}
	}

	/**
	 * A decode moves Waiting, Scheduled, Decompressing, Done; ResetCompressionStatus returns the
	 * IQ and full states to Waiting.
	 */
	public static enum DecompState {
		Waiting, Scheduled, Decompressing, Done
	};
	DecompState thState = DecompState.Waiting;
	DecompState iqState = DecompState.Waiting;
	DecompState fqState = DecompState.Waiting;

	boolean NeedThumb() {
		return thState == DecompState.Waiting;
	}
	/**
	 * The thumbnail can decode once the received prefix covers its compressed size.
	 */
	boolean CanDecompressThumb() {
		return NeedThumb() && fpos >= GetCmpThumbSize();
	}

	/**
	 * An IQ decode is pointless once the full decode is done.
	 */
	boolean NeedIQ() {
		return iqState == DecompState.Waiting && fqState != DecompState.Done;
	}
	public boolean CanDecompressIQ() {
		return NeedIQ() && fpos >= GetCmpIqSize();
	}

	/**
	 * The inline IQ path, used by AppendData when TEST_THREAD is false.
	 */
	synchronized void DecompressIQ() {
		if (NeedIQ()) {
			GetParentSeries().GetParentStudy().GetParentDoc().log(
					"DECOMPRESS IQ IMAGE " + GetParentSeries().nOrdinal + " "
							+ nOrdinal + " " + GetCmpIqSize());
			DecompressImage(GetCmpIqSize());
			SetAllTilesDone();
			iqState = DecompState.Done;
		}
	}

	/**
	 * Decodes every received byte, then drops the compressed buffer.
	 */
	void DecompressImage() {
		DecompressImage(fpos);
		pCompressed = null;
		fqState = DecompState.Done;
	}

	public boolean HaveThumb() {
		return thState == DecompState.Done;
	}

	public boolean HaveIQ() {
		return iqState == DecompState.Done;
	}

	public boolean HaveFull() {
		return fqState == DecompState.Done;
	}

	public boolean HaveImg() {
		return HaveIQ() || HaveFull();
	}

	/**
	 * IQ decodes run only at priorities strictly above this value.
	 */
	static int IQ_PRIORITY_THRESHOLD = 400;

	/**
	 * fpos is set to the end of the latest chunk, so chunks must arrive in order. With USECW4 the
	 * bytes land in the compressed buffer; otherwise they go straight into pTexels.
	 */
	public void AppendData(int fileLength, int pos, int bytes, ArrayBuffer srcData, int srcPos) {
		flength = fileLength;
		if (ERStreamServerConnection.USECW4) {
			if (pCompressed == null) {
				pCompressed = createArrayBuffer(fileLength);
			}

			copyBytes((ArrayBuffer) pCompressed, pos, srcData, srcPos, bytes);

		} else {
			if (pTexels == null)
				pTexels = createArrayBuffer(fileLength);
			copyBytes((ArrayBuffer) pTexels, pos, srcData, srcPos, bytes);
		}
		fpos = pos + bytes;
		if (ERStreamServerConnection.USECW4) {
			if (CanDecompressThumb())
				DecompressThumb();
			// The IQ decode runs only while more data is still due; the chunk that completes the
			// file goes to the full decode instead.
			if(CanDecompressIQ() && fpos < fileLength && m_nPriority > IQ_PRIORITY_THRESHOLD) {
				if (TEST_THREAD) {
					ScheduleIQDecompress();
				}
				else
					DecompressIQ();
			}
		}
		// Example: fileLength 100000 and a chunk at pos 0 with 16384 bytes leave fpos at 16384, so
		// this call ends here after any thumbnail or IQ decode.
		if(fpos < fileLength)
			return;

		AddToCompletedHeap();
		if (ERStreamServerConnection.USECW4) {
			// With TEST_THREAD the method returns before SetAllTilesDone; DecompressInThreadDone
			// marks the tiles when the queued decode finishes.
			if (TEST_THREAD) {
				ScheduleDecompress();
				return;
			} else {
				GetParentSeries().GetParentStudy().GetParentDoc().log("DOWNLOADED IMAGE " + GetParentSeries().nOrdinal + " " + nOrdinal + " ");
				DecompressImage();
			}
		}
		SetAllTilesDone();
	}

	/**
	 * decompLock guards decompInProgress and rescheduleDecompTask across the start and end of a
	 * threaded decode. rescheduleDecompTask records a full decode turned away while another decode
	 * ran.
	 */
	Object decompLock = new Object();
	boolean decompInProgress = false;
	boolean rescheduleDecompTask = false;

	/**
	 * Returns a new buffer holding the first GetCmpIqSize() bytes of the compressed data.
	 */
	ArrayBuffer GetIQCmpBuffer() {
		ArrayBuffer ab = createArrayBuffer(GetCmpIqSize());
		copyBytes(ab, 0, (ArrayBuffer) pCompressed, 0, GetCmpIqSize());
		return ab;
	}

	/**
	 * Returns a new buffer holding all flength compressed bytes.
	 */
	ArrayBuffer GetCmpBuffer() {
		ArrayBuffer ab = createArrayBuffer(flength);
		copyBytes(ab, 0, (ArrayBuffer) pCompressed, 0, flength);
		return ab;
	}

	/**
	 * A false result tells the caller that the image was evicted during the decode. By then the
	 * task is finished, the decode state is reset, the image is force-cleared and requeued for
	 * download at m_nPriority.
	 */
	public boolean CheckDecompressValidity(ERDecompTask pTask) {
		// after decompression, if image is still marked for removal, free up
		// heap and move on
		if (m_bRemovedProcessing || m_bRemoveHeapWait) {
			pTask.Finished();
			ResetCompressionStatus(pTask);
			Clear(true);
			ScheduleDownload(null);
			return false;
		}
		else
			return true;
	}

	/**
	 * Only one decode per image runs at a time. If one is already running, an IQ request is simply
	 * dropped. A full request is also dropped, but it is flagged so the IQ completion in
	 * DecompressInThreadDone schedules it again.
	 */
	public void DecompressInThread(ERDecompTask pTask) {
		synchronized (decompLock) {
			if (decompInProgress) {
				if (pTask.IsIQ()) {
					pTask.Finished();
					decompIQTask = null;
				}
				else {
					pTask.Finished();
					decompTask = null;
					rescheduleDecompTask = true;
					EPVWebViewer.jsConsoleLog("DECOMP FQ " + dbgLbl
							+ " WILL RESCHEDULE");
				}
			}
			else {
				decompInProgress = true;
				if (pTask.IsIQ())
					iqState = DecompState.Decompressing;
				else
					fqState = DecompState.Decompressing;

				ERStudyClient study = (ERStudyClient) GetParentSeries()
						.GetParentStudy();
				study.DecompImgInThread(pTask);
			}
		}
	}

	/**
	 * The texel buffer is stored before the null-task check, so it is kept even without a task.
	 */
	public void DecompressInThreadDone(ERDecompTask pTask, ArrayBuffer rawArrayBuffer) {
		pTexels = rawArrayBuffer;
		if (pTask == null)
			return;

		if (pTask.IsIQ()) {
			EPVWebViewer.jsConsoleLog("DECOMP IQ DONE " + dbgLbl);
			iqState = DecompState.Done;
			SetAllTilesDone();
			decompInProgress = false;
			pTask.Finished();
			decompIQTask = null;
			if (m_bRemoveHeapWait) {
				// ClearAfterDecompression resets the decode state before CleanImage(false), which
				// would otherwise bail out on a pending task.
				ClearAfterDecompression(pTask);
				m_bRemovedProcessing = true;
				return;
			}
			synchronized (decompLock) {
				if (rescheduleDecompTask) {
					EPVWebViewer.jsConsoleLog("DECOMP IQ DONE " + dbgLbl
							+ " RESCHEDULE FULL DECOMP");
					rescheduleDecompTask = false;
					ScheduleDecompress();
				}
			}
		}
		else {
			EPVWebViewer.jsConsoleLog("DECOMP FQ DONE " + dbgLbl);
			fqState = DecompState.Done;
			SetAllTilesDone();
			decompInProgress = false;
			pTask.Finished();
			decompTask = null;
			// A queued IQ decode is discarded and marked Done, since the full image supersedes it.
			if (decompIQTask != null) {
				UnscheduleIQDecompress();
				iqState = DecompState.Done;
			}
			if (m_bRemoveHeapWait) {
				ClearAfterDecompression(pTask);
				m_bRemovedProcessing = true;
				return;
			}
		}
	}

	private void ClearAfterDecompression(ERDecompTask pTask) {
		EPVWebViewer.jsConsoleLog("Clearing after decompression: " + dbgLbl);
		ResetCompressionStatus(pTask);
		CleanImage(false);
	}

	/**
	 * Both decode states return to Waiting so they rerun after a new download, while thState is
	 * left unchanged. The eviction and reschedule flags are cleared too.
	 */
	public void ResetCompressionStatus(ERDecompTask pTask) {
		UnscheduleDecompress();
		UnscheduleIQDecompress();
		iqState = DecompState.Waiting;
		fqState = DecompState.Waiting;
		decompInProgress = false;
		m_bRemoveHeapWait = false;
		rescheduleDecompTask = false;
		pTask.RemoveHeap();
	}

	/**
	 * flength stays -1 until the first AppendData; fpos counts the bytes received so far.
	 */
	public int rowID = -1;
	public int flength = -1;
	public int fpos = 0;

	/**
	 * The thumbnail's share of the stream is the IQ size computed from the thumbnail's own
	 * dimensions, or 8 KiB when there is none.
	 */
	int CalcCmpThumbSize() {
		ERImageGLn thumb = (ERImageGLn) GetThumbnail();
		if (thumb == null)
			return minCmpThumbSize;
		else
			return thumb.CalcCmpIQSize();
	}

	float m_fImageStreamMinImageRatio = 8.0f;
	int m_nImageStreamBaseFileSize = 8 * 1024;
	int m_nImageStreamMinResolution = 256;
	float m_fImageStreamLinearSizeFactor = 1.0f;
	float m_fImageStreamExponentSizeFactor = 0.6f;

	/**
	 * Because dMinTileWindow starts equal to dFullRangeWindow, the early return is taken and the
	 * result is m_nBytesPerVoxel, for example 2.0 for two bytes per voxel.
	 */
	float GetViewBitsScale()
	{
		float dBitFactor = m_nBytesPerVoxel;

		// get the window size for full image data range
		float dFullRangeWindow = GetDefaultWLWindow();
		float dMinTileWindow = dFullRangeWindow;

		// return basic scaling if WW is 0 or there is no adjusted WW range
		// or full WW range comes out less than what's required
		if(dFullRangeWindow == 0 || dMinTileWindow >= dFullRangeWindow)
			return dBitFactor;
		// multiply the scale by the range ratio, capped at 4
		return dBitFactor * Math.min(4.0f, dFullRangeWindow / dMinTileWindow);
	}

	static int minCmpThumbSize = 8 * 1024;

	/**
	 * Size = base * (1 + (viewPixels/minPixels - 1)^0.6 * linear) * bitScale, where viewPixels is
	 * at least 256*256. Example: 512x512 with 2 bytes per voxel gives a ratio of 4; 3^0.6 is about
	 * 1.933, so the result is 8192 * 2.933 * 2, about 48057 bytes. Any image of at most 65536
	 * pixels gets 8192 * bitScale.
	 */
	int CalcCmpIQSize() {
		int nBaseCompSize = m_nImageStreamBaseFileSize;
		int nMinSize = m_nImageStreamMinResolution;
		nMinSize *= nMinSize;

		float fFactor = m_fImageStreamExponentSizeFactor;
		float fLinearFactor = m_fImageStreamLinearSizeFactor;

		int nViewSize = Math.max(nMinSize, sizeX * sizeY);
		float fBitFactor = GetViewBitsScale();

		int nBaseSize = (int) ((1.0 + Math.pow(
				(float) nViewSize / nMinSize - 1.0f, fFactor)
				* fLinearFactor)
				* nBaseCompSize * fBitFactor);

		return nBaseSize;
	}

	/**
	 * Both stay at the 8 KiB minimum until InitThumb recomputes them.
	 */
	int needCmpThumbSize = minCmpThumbSize;
	int needCmpIQSize = minCmpThumbSize;

	@Override
	public void InitThumb() {
		super.InitThumb();
		needCmpThumbSize = CalcCmpThumbSize();
		needCmpIQSize = CalcCmpIQSize();
	}

	/**
	 * Once the file length is known, a smaller file caps the size: a 5000-byte file with a need of
	 * 8192 returns 5000, so the thumbnail can still decode.
	 */
	public int GetCmpThumbSize() {
		if (flength > 0 && flength < needCmpThumbSize)
			return flength;
		return needCmpThumbSize;
	}

	public int GetCmpIqSize() {
		if (flength > 0 && flength < needCmpIQSize)
			return flength;
		return needCmpIQSize;
	}

	/**
	 * Drops each block's data and reports any block still below status 2 through BlockDownloaded,
	 * which keeps the counters right and can fire DownloadComplete inside the loop. Every block
	 * then ends at status 3.
	 */
	public void SetAllTilesDone() {
		for(int cBlock = 0; cBlock < GetNumBlocks(); cBlock++)
		{
			JTextureBlock tb = GetBlockDescriptor(cBlock);
			tb.pData = null;
			tb.pData2 = 0;
			if (tb.status < 2) {
				// if -not- added to padded pending, then add now
				BlockDownloaded(tb.ordinal);
			}
			tb.status = 3; // ReadyFullRes
		}
	}

	public int GetImgSizeBytes() { return sizeX * sizeY * m_nBytesPerVoxel; }

	/**
	 * Allocates a new buffer on each call and replaces any earlier pTexels.
	 */
	public int AllocateTexels() {
		int imgSizeBytes = GetImgSizeBytes();
		pTexels = createArrayBuffer(imgSizeBytes);
		return imgSizeBytes;
	}

	/**
	 * When true, AppendData queues decodes on the study schedulers; when false it decodes inline.
	 */
	static boolean TEST_THREAD = true;
};
