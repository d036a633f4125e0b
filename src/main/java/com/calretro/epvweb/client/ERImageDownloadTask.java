/*
 * Downloads an image's texture blocks one at a time as scheduled tasks. Run picks the next block,
 * requests it from the server with an asynchronous XMLHttpRequest and reschedules the image while
 * blocks remain. The request's callback stores the pixel data and calls Finished, which counts the
 * bytes and marks the frame complete after the last block.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERSchedulable;
import com.calretro.epvlib.jvol.JTextureBlock;
import com.calretro.epvlib.view.ERTileView;
import com.google.gwt.user.client.Window;
import com.googlecode.gwtgl.array.ArrayBuffer;
import com.googlecode.gwtgl.array.Uint16Array;
import com.googlecode.gwtgl.array.Uint8Array;

import java.util.HashSet;

public class ERImageDownloadTask extends ERSchedulable 
{
	ERImageGLn img;
	JTextureBlock textureBlock;
	public ERImageDownloadTask(ERImageGLn _img, int priority)
	{
		img = _img;
		this.m_nPriority = priority;
	}
		
	
	// downloads currently in flight
	static HashSet<RawBlockDownload> ACTIVEDOWNLOADS = new HashSet<RawBlockDownload>();
	
	/**
	 * Both callbacks drop the download from the in-flight set before handing it the result.
	 */
	static void RawDownloadFail(RawBlockDownload db)
	{
		ACTIVEDOWNLOADS.remove(db);
		db.onFailure();
	}
	static void RawDownloadSuccess(RawBlockDownload db, ArrayBuffer ab)
	{
		ACTIVEDOWNLOADS.remove(db);
		db.onSuccess(ab);
	}
	class RawBlockDownload
	{
	    final JTextureBlock tb;
	    final ERImageDownloadTask task;
	    
	    public RawBlockDownload(JTextureBlock _tb, ERImageDownloadTask _task)
	    {
	    	tb = _tb;
	    	task = _task;

	    	// Registers itself as in flight on construction; the static callbacks remove it when
	    	// the request ends.
	    	ACTIVEDOWNLOADS.add(this);
		}
	    public void onFailure()
	    {
	        Window.alert(ERStringResource.raw_image_download_error());
	        
	        task.Finished();
	    }
	    public void onSuccess(ArrayBuffer arrayBuffer)
	    {  
	        task.Finished();

        	// An owner with two bytes per voxel gets the buffer viewed as 16-bit samples; any
        	// other size gets an 8-bit view.
        	if (tb.owner.BytesPerVoxel()==2)
        	{
        		tb.pData = Uint16Array.create(arrayBuffer);
        	}
        	else
        		tb.pData = Uint8Array.create(arrayBuffer);
	    }
	    /**
	     * The JavaScript callbacks pass the same download object back to the static methods, since
	     * the request has no other link to it.
	     */
	    public native void DownloadArrayBuffer(RawBlockDownload download, String filepath) /*-{

	    	var oReq = new XMLHttpRequest();
			oReq.open("GET", filepath, true);
			oReq.responseType = "arraybuffer";
			
			
			oReq.onload = function (oEvent) 
			{
			  @com.calretro.epvweb.client.ERImageDownloadTask::RawDownloadSuccess(Lcom/calretro/epvweb/client/ERImageDownloadTask$RawBlockDownload;Lcom/googlecode/gwtgl/array/ArrayBuffer;)(download, oReq.response);
			};
			oReq.onerror = function (oEvent) 
			{
				//error downloading...
			  @com.calretro.epvweb.client.ERImageDownloadTask::RawDownloadFail(Lcom/calretro/epvweb/client/ERImageDownloadTask$RawBlockDownload;)(download);
			};
			
			oReq.send();
	    	
	    }-*/;
	    
	}
	
	void DownloadBlock(JTextureBlock tb)
	{
		// only blocks that have not been requested yet
		if (tb.status != 0) return;
		
		// Marks the block as requested before the request goes out, so a second call for the same
		// block returns at the check above.
		tb.status = 1;
		String imgQuery = "/cases/frame.jsp?f="+img.AssembleFrameRequest();
		int x = (int) tb.tile_pos.x,
            y = (int) tb.tile_pos.y,
            w = (int) tb.texture_size.x,
            h = (int) tb.texture_size.y;

		// Tile position and texture size are truncated to ints; a block at (256, 0) of size 256 by
		// 256 adds "&x=256&y=0&w=256&h=256".
		imgQuery += "&x="+x;
		imgQuery += "&y="+y;
		imgQuery += "&w="+w;
		imgQuery += "&h="+h;

	   	//download the block
		RawBlockDownload bd = new RawBlockDownload(tb, this);
	   	bd.DownloadArrayBuffer(bd, imgQuery);
	}
	@Override
	public void Run() {

		//pick the next block
		textureBlock = img.GetNextBlockToDownload();

		// The debug text is the series ordinal, image ordinal and priority, followed by T for a
		// thumbnail or the block ordinal; ERHeader.UpdateNotification displays it.
		ERTileView.dbg = "" + img.GetParentSeries().nOrdinal + "," + img.nOrdinal +",("+ img.GetPriority() + ")";
		if (img.IsThumb())
		{
			ERTileView.dbg += "T";
		}
		else if (textureBlock != null)
		{
			ERTileView.dbg += textureBlock.ordinal;
		}

		if (textureBlock != null)
		{
			DownloadBlock(textureBlock);
		}

		// Requeues the image while blocks remain, so each run of a task requests at most one
		// block.
		if (img.MoreToDownload())
		{
			img.ScheduleDownload(null);
		}
	}
	/**
	 * Called from the download callbacks rather than from Run; textureBlock is the block chosen by
	 * this task's latest Run.
	 */
	@Override
	public void Finished() {
		
		ERTileView.dbg = "";
		
		if (textureBlock!=null)
			img.IncProcessed(textureBlock.GetDataSizeInBytes());
		
		//have we reached the end of the frame?
		if (!img.MoreToDownload())
		{
			img.DownloadComplete();
		}
		
		super.Finished();
	}
}
