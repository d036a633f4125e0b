/*
 * Represents one frame of a series as a flat volume (width × height × 1), and tracks it from
 * scheduling through download to ready. Thumbify makes a smaller copy of the image that acts as
 * its thumbnail; IsThumb and AssembleFileName recognise that copy by its THUMB_* status.
 * ModifyPriority turns the distance from the selected image into a download priority, first for
 * the thumbnail and then for the image itself. GetNextBlockToDownload hands out texture blocks in
 * a square spiral whose centre CameraLookingFrom can move. The image also keeps image and
 * presentation-state annotation libraries plus an optional custom one, and setSelectedAnnotations
 * maps one index across all of them into the shared selectedAnnLib and selectedAnnLibAnnotations
 * fields.
 */
package com.calretro.epvlib.erbase;

import java.util.Objects;

import com.calretro.epvlib.annotation.AnnotationBase;
import com.calretro.epvlib.hanging.CMammoProperties;
import com.calretro.epvlib.hanging.Dcm;
import com.calretro.epvlib.hanging.DcmTagKey;
import com.calretro.epvlib.hanging.DicomFileRead;
import com.calretro.epvlib.hanging.HGlobals;
import com.calretro.epvlib.hanging.PatientOrientationInfo;
import com.calretro.epvlib.jvol.JTextureBlock;
import com.calretro.epvlib.jvol.JVolume;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERImage extends JVolume
{
public boolean m_bImaParsed = false;

/**
 * The THUMB_* values also mark an instance as a thumbnail, so IsThumb and AssembleFileName depend
 * on a thumbnail staying in those states.
 */
public enum EImgStatus
{
	READY,
	THUMB_READY,

	DOWNLOADING,
	THUMB_DOWNLOADING,

	DECOMPRESSING,
	THUMB_DECOMPRESSING,

	FAILED_DOWNLOAD,
	FAILED_DECOMPRESSION,

	STOPPED
}

/**
 * The constructor sets DOWNLOADING, Thumbify switches the copy to THUMB_DOWNLOADING, and
 * DownloadComplete moves each of these to its READY counterpart.
 */
protected EImgStatus m_DownloadStatus;
int m_iFrameNum;
ERSeries m_pParentSeries;
public String m_strObjUID;
String m_strObjFileName;
/**
 * Set to w*h*nBytes and reported by GetCompletionTotal; m_nProcessed grows toward it through
 * IncProcessed.
 */
protected int m_nNeedBytes;
protected int m_nPriority;
int m_nProcessed;
float m_fDownloadRate;
float m_fDefaultWindow;
float m_fDefaultLevel;
String m_iFrameRef;
public boolean m_bNoMetrics;
protected ERSchedulable  m_pDownloadTask;
public boolean m_bIsLocalizer = false;

public boolean m_bKeepUncompressed = false;

/**
 * Position inside the parent series; used by GetNextImage/GetPrevImage, getImageID,
 * NeedHighResThumb and the first-thumbnail priority boost.
 */
public int nOrdinal;

public String GetOrientationText(int _position)
{
	return "";
}

protected ERImage m_spThumbnail = null;

/**
 * Deletes the thumbnail recursively, then each of the first nBlocks block descriptors, which must
 * all be non-null when the array exists.
 */
public void delete()
{
	if (m_spThumbnail != null)
		m_spThumbnail.delete();

	if (m_pBlockDescriptor!=null)
	{
		for (int i=0;i<nBlocks;i++)
		{
			m_pBlockDescriptor[i].delete();
			m_pBlockDescriptor[i] = null;
		}
	}

	m_pBlockDescriptor = null;
}

/**
 * Numbers images that share an object UID by counting matches among the images before this one,
 * starting at 1. If two frames share a UID, the one with the later ordinal and one earlier match
 * gets suffix "_2". The result uses the file name, not the UID, and needs a parent series.
 */
public String getImageID()
{
	String ret = GetObjectUID();

	int count = 1;

	ERSeries parent = GetParentSeries();

	for (int i =0;i<nOrdinal;i++)
	{
		ERImage tmp = parent.GetImage(i);
		if ( tmp.GetObjectUID().equals(ret) )
			count++;
	}

	return parent.GetParentStudy().GetStudyUID() + "/" +m_strObjFileName + "_" + count;
}

public int GetFrameNum() { return m_iFrameNum; }

public String GetObjFileName() { 	  return m_strObjFileName; }


protected String dbgLbl = "[N/A]";
public String DbgLbl(){return dbgLbl;}

/**
 * Created lazily for annotations added while nothing is selected; while non-null it counts as one
 * overlay in getOverlayCnt and sits after every psg entry in the selection index.
 */
private ERPSgLib customPSg = null;

/**
 * When the removal empties the custom library and that library is the current selection (checked
 * with equals), the custom library is dropped and selection falls back to index 0.
 */
public void removeAnnotationRELOADED(AnnotationBase a)
{
	selectedAnnLib.remove(a);

	if((customPSg!=null) && (selectedAnnLib.equals(customPSg.bases)) && customPSg.bases.size()<1)
	{
		customPSg = null;
		setSelectedAnnotations(0);
	}
}

public void addAnnotationRELOADED(AnnotationBase a)
{
	if(a==null) return;

	a.SetImage(this);

	// -2 (never selected) and -1 (none selected) both send the annotation to the custom library,
	// which then becomes the selection.
	if((selectedAnnIndex==-2) || (selectedAnnIndex==-1))
	{
		if(customPSg==null) customPSg = new ERPSgLib();
		customPSg.add(a);
		selectedAnnLib = customPSg.bases;
		// getOverlayCnt already counts the new custom library here, so the index points at the
		// last overlay slot.
		selectedAnnIndex = getOverlayCnt()-1;
	}
	else
	{
		if(selectedAnnLib==null)
		{
			if(customPSg==null) customPSg = new ERPSgLib();
			selectedAnnLib = customPSg.bases;
		}

		selectedAnnLib.Add(a);
	}
}

public int annOrdinal =-1;

/**
 * Reads the number between "Avg: " and the first "\r" in the whole string, and the number between
 * "Dev: " and the next "\r" after it. For "Avg: 42.1\rDev: 3.5\r" the result is "42.1|3.5".
 * Returns an empty string when annOrdinal is -1, and ". . ." when no annotation text list is
 * selected.
 */
public String getPSgHounsfieldLabel()
{
	if(annOrdinal==-1) return "";
	if(selectedAnnLibAnnotations==null) return ". . .";

	String avg="",dev="";
	String xmlString = selectedAnnLibAnnotations.get(annOrdinal);
	avg = xmlString.substring(xmlString.indexOf("Avg: ") + "Avg: ".length(), xmlString.indexOf("\r"));
	dev = xmlString.substring(xmlString.indexOf("Dev: "));
	dev = dev.substring((dev.indexOf("Dev: ") + "Dev: ".length()), dev.indexOf("\r"));
	return avg+"|"+dev;
}

/**
 * Only non-empty libraries in these lists take part in overlay counting and selection indices.
 */
protected ERArray<ERPSgLib> psgs = new ERArray<ERPSgLib>();
protected ERArray<ERImaLib> imas = new ERArray<ERImaLib>();
private ERArray<AnnotationBase> selectedAnnLib;
public ERArray<String> selectedAnnLibAnnotations;

/**
 * Ignores null and libraries already in the list, and recreates the list if it was cleared to
 * null.
 */
public void addPSg(ERPSgLib psg)
{
	if(psg==null) return;
	if(psgs==null) psgs = new ERArray<ERPSgLib>();
	if(!psgs.contains(psg)) psgs.add(psg);
}

public void addIma(ERImaLib ima)
{
	if(ima==null) return;
	if(imas==null) imas = new ERArray<ERImaLib>();
	if(!imas.contains(ima)) imas.add(ima);
}

/**
 * Example: one non-empty image library, two psg libraries of which one is empty, and a custom
 * library gives 1+1+1 = 3.
 */
public int getOverlayCnt()
{
	int ret=0;

	for(int i=0;i<psgs.size();i++)
		if(psgs.get(i).size()>0) ret++;

	for(int i=0;i<imas.size();i++)
		if(imas.get(i).size()>0) ret++;

	if(customPSg!=null) ret++;

	return ret;
}

/**
 * Selects index 0 on first use. This can still return null, for example when there are no
 * non-empty image or psg libraries.
 */
public ERArray<AnnotationBase> getAnnotationsRELOADED()
{
	if(selectedAnnLib==null) setSelectedAnnotations(0);
	return selectedAnnLib;
}

/**
 * -2 means never set; -1 means explicitly cleared; any other value is an index into the layout
 * described at setSelectedAnnotations.
 */
public int selectedAnnIndex = -2;

@Deprecated
public int getSelectedAnnIndex(boolean show)
{
	// -2 is shown as 0 when the caller wants a visible selection, and as -1 otherwise.
	if(selectedAnnIndex==-2)
	{
		if(show) return 0;
		return -1;
	}
	return selectedAnnIndex;
}

/**
 * Index layout: first the non-empty image libraries, then the non-empty psg libraries, then one
 * slot that merges all psg libraries, then the custom library. With 2 image libs and 3 psg libs:
 * 0–1 image, 2–4 psg, 5 merged, 6 and above custom. The index is stored before it is checked. -1
 * returns null and leaves the previous lists selected. Returns a display label, or null.
 */
public String setSelectedAnnotations(int i)
{
	selectedAnnIndex = i;
	String name = "";
	if(i==-1){return null;}

	/* image lib */
	if(i<imaSize())
	{
		ERImaLib im = getSelectIma(i);
		selectedAnnLib = im.bases;
		selectedAnnLibAnnotations = im.annotations;
		// The image library is numbered only when there is more than one.
		if(imaSize()>1) return ERLocalized.getResource(ERLocalized.key_image)+" "+(i+1);
		else return ERLocalized.getResource(ERLocalized.key_image);
	}

	i-=imaSize();

	/* any (ERPSgLib) [single/all]*/
	if(getSelectPSg(0)==null) return null;
	ERPSgLib ps = new ERPSgLib();

	if(i<psgSize())
	{
		ps = getSelectPSg(i);
		selectedAnnLib = ps.bases;
		selectedAnnLibAnnotations = ps.annotations;
		name = ps.name;
	}
	else if(i==psgSize())
	{
		// The merged view gets new lists filled from every psg library; its label is the name of
		// the last library.
		selectedAnnLib = new ERArray<AnnotationBase>();
		selectedAnnLibAnnotations = new ERArray<String>();
		for(int psg_idx=0;psg_idx<psgSize();psg_idx++)
		{
			ps = getSelectPSg(psg_idx);
			selectedAnnLib.addAll(ps.bases);
			selectedAnnLibAnnotations.addAll(ps.annotations);
		}
		name = ps.name;
	}
	else if(i>psgSize())
	{
		if(customPSg==null) return null;
		selectedAnnLib = customPSg.bases;
		selectedAnnLibAnnotations = customPSg.annotations;
		return ERLocalized.getResource(ERLocalized.custom);
	}

	if(name != "") return name;
	return null;
}

/**
 * Returns the idx-th non-empty library, counting from 0. With sizes [0,3,2] and idx 1: idx becomes
 * 2, stays 2 at the empty entry, drops to 1, then to 0 at the third entry, which is returned.
 */
private ERPSgLib getSelectPSg(int idx)
{
	idx++;
	for(int i=0;i<psgs.size();i++)
	{
		if(psgs.get(i).size()>0) idx--;
		if(idx==0) return psgs.get(i);
	}

	return null;
}

private ERImaLib getSelectIma(int idx)
{
	idx++;
	for(int i=0;i<imas.size();i++)
	{
		if(imas.get(i).size()>0) idx--;
		if(idx==0) return imas.get(i);
	}

	return null;
}

/**
 * Counts the same non-empty libraries that getSelectPSg walks, so both agree on the index range.
 */
private int psgSize()
{
	int ret=0;
	for(int i=0;i<psgs.size();i++)
	{
		if(psgs.get(i).size()>0) ret++;
	}
	return ret;
}

private int imaSize()
{
	int ret=0;
	for(int i=0;i<imas.size();i++)
	{
		if(imas.get(i).size()>0) ret++;
	}
	return ret;
}

public ERArray<ERPSgLib> getPsgList() {return psgs;}
public ERArray<ERImaLib> getImaList() {return imas;}

private boolean psgParsed = false;
private boolean imaParsed = false;
public boolean isPSgParsed() {return psgParsed;}
public void setPSgParsed(boolean b) {psgParsed=b;}
public boolean isImaParsed() {return imaParsed;}
public void setImaParsed(boolean b) {imaParsed=b;}

/* get index of this image in the series */
public int getImageIndex()
{
	ERSeries p = GetParentSeries();
	for(int i=0;i<p.m_vImages.size();i++)
	{
		if(p.m_vImages.get(i)==this) 	return i;
	}
	return -1;
}

/**
 * Passes the lost child index to every block and to the thumbnail, and increments the shared
 * ERDoc.resetcount.
 */
public void lostChild(int ind)
{
	for (int i=0;i<this.nBlocks;i++)
		m_pBlockDescriptor[i].lostChild(ind);

	ERDoc.resetcount ++;

	if (m_spThumbnail!=null)
		m_spThumbnail.lostChild(ind);
}

public ERImage(int n, String sUID, String sFN, int w, int h, float ri, float rs, Vector3f res,
								 int nBytes, String iFrameRef, Vector3f pos, Matrix4x4f orient, float win, float lev,
								 boolean bNoMetrics, String strSOPClassUID, String strAttachType)
{
	// Bytes per voxel come from nBytes and the depth is 1; the argument after 0 is 65535 for
	// 2-byte pixels and 255 otherwise.
	super(nBytes,w,h,1,1,res,orient,pos,0,nBytes==2?65535:255,ri,rs,0f,0f,true);
	this.m_iFrameNum=n;
	this.m_strObjUID=sUID;
	this.m_strObjFileName=sFN;
	this.m_iFrameRef=iFrameRef;
	this.m_bNoMetrics=bNoMetrics;
	this.m_fDefaultWindow=win;
	this.m_fDefaultLevel=lev;
	this.m_pParentSeries=null;
	this.m_nNeedBytes=w*h*nBytes;
	// A new image starts as a full-size download at the image base priority; its parent series
	// stays null until SetParentSeries.
	this.m_DownloadStatus=EImgStatus.DOWNLOADING;
	this.m_nProcessed=0;
	this.m_nPriority=ER_PRI_IMG_DOWN_BASE;
	this.m_fDownloadRate=0;
	this.m_strSOPClassUID=strSOPClassUID;
	this.m_strAttachmentType=strAttachType;
}

/**
 * The first image of a series and localizers get 256-pixel thumbnails instead of 128.
 */
boolean  NeedHighResThumb()
{
	return (nOrdinal==0 || m_bIsLocalizer);
}

public ERImage thumbOwner=null;

/**
 * The order matters: the thumbnail must exist before its priority is set from nOrdinal, and
 * ScheduleDownload comes last. In this class ScheduleDownload has an empty body.
 */
public void InitThumb() // Schedules download
{
	m_spThumbnail = this.Thumbify();
	m_spThumbnail.ModifyPriority(nOrdinal);
	m_spThumbnail.ScheduleDownload(null);
}

/**
 * Thumbify builds its copy through this method, so an override of factory also changes the type of
 * the thumbnail; patientOrient is not passed on here.
 */
public ERImage factory(int n, String sUID, String sFN, int w, int h, float ri, float rs, Vector3f res,
								 int nBytes, String iFrameRef, Vector3f pos, Matrix4x4f orient, float win, float lev,
								 boolean bNoMetrics, String[] patientOrient, String strSOPClassUID, String strAttachType)
{
	return new ERImage(n, sUID, sFN, w, h, ri, rs, res, nBytes, iFrameRef, pos, orient, win, lev,
					   bNoMetrics, strSOPClassUID, strAttachType);
}

public ERImage GetThumbnail()
{
	return m_spThumbnail;
}

 public String GetFrameRef()
{
	return m_iFrameRef;
}

public int GetPriority()
{
	return m_nPriority;
}

/**
 * Keeps the aspect ratio by shrinking the shorter side with integer division: a 512×256 image that
 * is not first in its series gets w=128 and h=128*256/512=64.
 */
public ERImage Thumbify()
{
	int w=128,h=128;
	
	if(NeedHighResThumb())
	{
		w*=2;
		h*=2;
	}

	if(sizeX>sizeY) h=w*sizeY/sizeX;
	else if (sizeY>sizeX) w=h*sizeX/sizeY;

	return Thumbify(w,h);
}

/**
 * Scales the pixel spacing so the thumbnail covers the same physical area: 0.5 spacing × 512
 * pixels / 128 = 2.0. Both debug labels read the parent series, so it must be set first.
 */
public ERImage Thumbify(int w,int h)
{
	dbgLbl = "["+(this.GetParentSeries().nOrdinal+1)+"/"+(nOrdinal+1)+"]";
	float sx,sy;
	sx = resolution.x*sizeX/w;
	sy = resolution.y*sizeY/h;

	ERImage pThumb;
	pThumb = factory( m_iFrameNum, m_strObjUID, m_strObjFileName, w, h, rescaleIntercept, rescaleSlope, new Vector3f( sx, sy, 1.f ), m_nBytesPerVoxel,
		m_iFrameRef, position, orientation, m_fDefaultWindow, m_fDefaultLevel, m_bNoMetrics, null, m_strSOPClassUID, m_strAttachmentType );

	pThumb.SetParentSeries(GetParentSeries());
	// The thumbnail base priority and THUMB_DOWNLOADING status are what make the copy act as a
	// thumbnail from here on.
	pThumb.m_nPriority=ER_PRI_THN_DOWN_BASE;
	pThumb.m_DownloadStatus=EImgStatus.THUMB_DOWNLOADING;
	pThumb.nOrdinal=this.nOrdinal;
	pThumb.m_bIsLocalizer=m_bIsLocalizer;
	pThumb.thumbOwner = this;
	pThumb.dbgLbl = "[T:"+(this.GetParentSeries().nOrdinal+1)+"/"+(nOrdinal+1)+"]";
	return pThumb;
}

public String GetObjectUID()
{
	return m_strObjUID;
}


public void SetParentSeries(ERSeries pSer)
{
	m_pParentSeries = pSer;
}

public ERSeries GetParentSeries()
{
	return m_pParentSeries;
}

public ERImage GetNextImage()
{
	if (m_pParentSeries!=null && nOrdinal<m_pParentSeries.NumImages()-1)
		return m_pParentSeries.GetImage(nOrdinal+1);
	return null;
}

public ERImage GetPrevImage()
{
	if (m_pParentSeries!=null && nOrdinal>0)
		return m_pParentSeries.GetImage(nOrdinal-1);
	return null;
}

/**
 * Needs equal pixel size, equal spacing, the same frame reference (null-safe), no orientation
 * reset on this image, and normals whose dot product is at least 0.95, about 18 degrees apart.
 */
public boolean IsSpatiallyCorelated(ERImage pImg)
{
	if (sizeX!=pImg.sizeX || sizeY!=pImg.sizeY)
		return false;
	if ( resolution.x!=pImg.resolution.x || resolution.y!=pImg.resolution.y)
		return false;
	if ( !Objects.equals(m_iFrameRef, pImg.m_iFrameRef))
		return false;
	if ( this.orientationReset  )
		return false;
	if ( this.GetUntransformedNormal().dot ( pImg.GetUntransformedNormal() ) < 0.95f )
		return false;
	return true;
}

public boolean IsProbablyMonochrome1()
{
	return m_fDefaultWindow<0&&rescaleSlope<0;	   //default assumption is MONOCHROME2 ==> MONOCHROME1 has negative window AND negative RescaleSlope
}

public float GetDefaultWLWindow()
{
	return m_fDefaultWindow;
}

public float GetDefaultWLLevel()
{
	return m_fDefaultLevel;
}

/**
 * True for both READY and THUMB_READY.
 */
public boolean IsDownloaded()
{
	return m_DownloadStatus.toString()==EImgStatus.READY.toString() || m_DownloadStatus.toString()==EImgStatus.THUMB_READY.toString();
}

public boolean IsDecompressing()
{
		return m_DownloadStatus==EImgStatus.DECOMPRESSING || m_DownloadStatus==EImgStatus.THUMB_DECOMPRESSING;
}

public boolean IsThumb()
{
		return m_DownloadStatus==EImgStatus.THUMB_DOWNLOADING || m_DownloadStatus==EImgStatus.THUMB_READY
				|| m_DownloadStatus==EImgStatus.THUMB_DECOMPRESSING;
}

/**
 * Dereferences the thumbnail, so InitThumb must have run first.
 */
public boolean NothingYet()
{
		return (!IsDownloaded() && !m_spThumbnail.IsDownloaded());
}

/**
 * Returns 2 for failed decompression, 1 for failed download, 0 otherwise.
 */
int IsFailed()
{
		if(m_DownloadStatus==EImgStatus.FAILED_DECOMPRESSION)
				return 2;
		if(m_DownloadStatus==EImgStatus.FAILED_DOWNLOAD)
				return 1;
		return 0;
}

public boolean m_bTexturesInitSet = false;

public String AssembleFrameRequest()
{
		return GetParentSeries().GetParentStudy().GetStudyUID()+"/"+AssembleFileName();
}

public String AssembleFileName()
{
	return AssembleFileName(".raw");
}

/**
 * For file "abc", frame 3, as a high-res thumbnail: "abc_3.256x256t.raw".
 */
public String AssembleFileName(String extension)
{
		String fname =m_strObjFileName+"_"+Integer.toString(m_iFrameNum);
		if (IsThumb())
		{
				if (NeedHighResThumb())
						fname +=".256x256t";
				else
						fname +=".128x128t";
		}
		return fname+extension;

}

public void ScheduleDownload(String imageID)
{
}


public int GetCompletionCurrent()
{
		return m_nProcessed;
}

public int GetCompletionTotal()
{
		return m_nNeedBytes;
}

public float GetCompletionRate()
{
		return m_fDownloadRate;
}

/**
 * Updates the thumbnail first, then this image. The selected image reads 500. A neighbour reads 50
 * + round(480/(d+3)): d=1 gives 170, d=2 gives 146. Negative distances read 0. Adding the image
 * base gives 750 for the selected image.
 */
public void ModifyPriority(int nDistance) //0 means selected, positive means how many images away
{
	if(m_spThumbnail != null)
	{
		 m_spThumbnail.ModifyPriority( nDistance );
	}

	int nPrImageRead = PRIORMOD_READ_IMG_CLOSED;
	int nPriorMod = 0;

	if ( nDistance == 0 ) // selected image
	{
	   nPrImageRead = PRIORMOD_READ_IMG_VISIBLE;
	}
	else if ( nDistance > 0 ) // images close to currently selected image
	{
	   nPriorMod = (int)( ( ( double )( PRIORMOD_NEIGHBOUR_FACTOR * PRIORMOD_NEIGHBOUR_LEVEL ) )
				/ ( nDistance + PRIORMOD_NEIGHBOUR_FACTOR - 1 ) + 0.5 );
	   nPrImageRead = PRIORMOD_READ_IMG_OPENED + nPriorMod;
	}

	int nBasePriority = ER_PRI_IMG_DOWN_BASE;
	// thumbnail handling
	if ( IsThumb() )
	{
	   nBasePriority = ER_PRI_THN_DOWN_BASE;

	   // Only for a thumbnail: the first thumbnail of the series gets the d=1 value of 170 instead
	   // of 0.
	   if ( nDistance < 0 && nOrdinal == 0 ) // boost the first thumbnail as if it were a direct neighbour
	   {
		  nPriorMod = (int)( ( ( double )( PRIORMOD_NEIGHBOUR_FACTOR * PRIORMOD_NEIGHBOUR_LEVEL ) )
				/ ( 1 + PRIORMOD_NEIGHBOUR_FACTOR - 1 ) + 0.5 );
		  nPrImageRead = PRIORMOD_READ_IMG_OPENED + nPriorMod;
	   }
	}

	int nPriorityNew = nBasePriority + nPrImageRead;

	if ( m_nPriority != nPriorityNew )
	{
	   m_nPriority = nPriorityNew;

	   if ( m_pDownloadTask != null )	{
		  // The task receives the negated priority, and only when the value actually changes.
		  m_pDownloadTask.SetPriority( -m_nPriority );
	   }
	}
}

	 /**
	  * Thumbnails start from a higher base than full images.
	  */
	 static int ER_PRI_IMG_DOWN_BASE = 250;
	 static int ER_PRI_THN_DOWN_BASE = 500;

	 static int PRIORMOD_READ_NULL = 0;
	 static int PRIORMOD_READ_THN_DESELECTED = 0;
	 static int PRIORMOD_READ_THN_SELECTED = 10;
	 static int PRIORMOD_READ_THN_MAINSEL = 20;

	 static int PRIORMOD_READ_OUTOFPANEL = 0;
	 static int PRIORMOD_READ_INTHEPANEL = 2;

	 static int PRIORMOD_READ_THUMBNAIL = 0;
	 static int  PRIORMOD_READ_MAINTHUMB = 5;
	 static int PRIORMOD_READ_IMG_CLOSED = 0;
	 static int PRIORMOD_READ_IMG_OPENED = 50;
	 static int PRIORMOD_READ_IMG_VISIBLE = 500;

	 static int PRIORMOD_NEIGHBOUR_FACTOR = 4;
	 static int PRIORMOD_NEIGHBOUR_LEVEL = 120;

	/// incremental downloading
protected	 int nScheduledBlock=0;
		/// spiral dwn related
		int nCenterX;
		int nCenterY;
		int nLayer=-1;

 		/**
 		 * The cast applies before the integer division, so voxel (300,130) gives centre (2,1). A
 		 * new centre restarts the spiral at layer 0.
 		 */
 		public void CameraLookingFrom(Vector3f camPos)
		{
				Vector3f voxPos = WorldSpaceToVoxelSpace(camPos);
				int nNewCenterX =(int)voxPos.x/128;
				int nNewCenterY =(int)voxPos.y/128;
				if (nNewCenterX!=nCenterX ||  nNewCenterY!=nCenterY)
				{
						nCenterX=nNewCenterX;
						nCenterY=nNewCenterY;
						nLayer=0;
				}
		}

		/**
		 * nLayer -1 means not started yet, and then the spiral is centred on the middle block.
		 * Layer 0 is the centre block. Layer L checks the top and bottom rows of 2L+1 blocks, then
		 * the left and right columns without their corners. nLayer stays set between calls, so
		 * finished rings are not checked again until the centre moves.
		 */
		JTextureBlock FindNextToDownload()
		{
				JTextureBlock tb = null;
				int x,y;
				if (nLayer<0)
				{
						nLayer=0;
						nCenterX=blockcols/2;
						nCenterY=blockrows/2;
				}

				if (nLayer==0)
				{
						nLayer=1;
						tb = BlockAt(nCenterX, nCenterY);
						if (tb!=null && tb.IsWaiting())
								return tb;

				}
				int max = Math.max(blockcols, blockrows);
				while (nLayer<max)
				{
						x=nCenterX-nLayer;
						y=nCenterY-nLayer;

						for(int i=0;i<2*nLayer+1;i++)
						{
								tb = BlockAt(x+i, y );
								if (tb!=null && tb.IsWaiting())
										return tb;
								tb = BlockAt(x+i, y +2*nLayer );
								if (tb!=null && tb.IsWaiting())
										return tb;
						}

						for(int i=1;i<2*nLayer;i++)
						{
								tb = BlockAt(x, y +i );
								if (tb!=null && tb.IsWaiting())
										return tb;
								tb = BlockAt(x+2*nLayer, y +i );
								if (tb!=null && tb.IsWaiting())
										return tb;
						}
						nLayer++;
				}
				return null;
		}

		/**
		 * The counter goes up even when no waiting block is found, so null returns also use up the
		 * count.
		 */
		public JTextureBlock GetNextBlockToDownload()
		{
				JTextureBlock ret = null;
				if (MoreToDownload())
				{
						ret = FindNextToDownload();
						this.nScheduledBlock++;
				}
				return ret;
		}

		public boolean MoreToDownload()
		{
				return nScheduledBlock<GetNumBlocks();
		}

		/**
		 * Moves DOWNLOADING to READY and THUMB_DOWNLOADING to THUMB_READY; any other status stays
		 * unchanged.
		 */
		public void DownloadComplete()
		{
				if (m_DownloadStatus==EImgStatus.DOWNLOADING)
						m_DownloadStatus=EImgStatus.READY;
				if (m_DownloadStatus==EImgStatus.THUMB_DOWNLOADING)
						m_DownloadStatus=EImgStatus.THUMB_READY;


		}

	public void IncProcessed(int nBytes)
	{
		m_nProcessed+=nBytes;
	}

	/**
	 * Older flat annotation list, kept apart from the library-based selection above.
	 */
	@Deprecated
	private ERArray<AnnotationBase> annotations = new ERArray<AnnotationBase>();
	int m_nPresIntType;
	public String m_strAttachmentType;
	String m_strSOPClassUID;
	PatientOrientationInfo m_oPatientOrientation;
	DicomFileRead m_pDicomFileRead;

	@Deprecated
	public void addAnnotation(AnnotationBase a)
	{
		if(a==null) return;
		a.SetImage(this);
		annotations.add(a);
	}

	@Deprecated
	public void removeAnnotation(AnnotationBase a)
	{
		annotations.remove(a);
	}

	@Deprecated
	public void clearAnnotations()
	{
		annotations.clear();
	}

	@Deprecated
	public ERArray<AnnotationBase> getAnnotations()
	{
		return annotations;
	}

	public String GetSOPClassUID()
	{
		return m_strSOPClassUID;
	}

	PatientOrientationInfo GetPatientOrientationInfo()
	{
		return m_oPatientOrientation;
	}

	int GetHeuristicOrientation()	/// returns 0 for axial, 1 for coronal 2 for saggital orientation accroding to the (un)normal
	{
		// 0.866 is about cos 30°. Axes are checked in the order z, y, x, and the first match wins;
		// -1 means no axis is close enough.
		float fTolerance=0.866f;
		Vector3f n = GetUntransformedNormal();
		float d;
		d = JMathUtils.JAbs(n. dot(new Vector3f(0,0,1)));
		if (d>fTolerance)
				return 0;

		d= JMathUtils.JAbs(n. dot(new Vector3f(0,1,0)));
		if (d>fTolerance)
				return 1;

		d= JMathUtils.JAbs(n. dot(new Vector3f(1,0,0)));
		if (d>fTolerance)
				return 2;

		return -1;
	}

	boolean ForProcessing()
	{
		return m_nPresIntType == HGlobals.PIT_FOR_PROCESSING;
	}



	boolean ForPresentation()
	{
		return (m_nPresIntType== HGlobals.PIT_FOR_PRESENTATION);
	}

	/**
	 * Each property is set only when GetDicomTag reports success for its tag.
	 */
	void GetMammoProps( CMammoProperties mammoProps)
	{
		String sViewPosition="";
		String sImageLaterality="";

		if (GetDicomTag(Dcm.DCM_ViewPosition,sViewPosition))
		 {
			 mammoProps.SetValue(HGlobals.LIST_TYPES.VIEW_POSITION.value, sViewPosition);
		 }

		if(GetDicomTag(Dcm.DCM_ImageLaterality, sImageLaterality))
		{
			mammoProps.SetValue(HGlobals.LIST_TYPES.IMAGE_LATERALITY.value,sImageLaterality);
		}
	}

	boolean GetDicomTag(DcmTagKey tagKey, String strValue)
	{
		strValue ="";
		boolean bRet = false;

		if (m_pDicomFileRead != null) {
			String pValue = null;

			if (pValue == null) {
				DicomFileRead pReplaceFileRead = null;

				if (pReplaceFileRead != null) {
					pValue = null;
				}
			}

			if (pValue != null) {
				strValue = pValue;
				bRet = true;
			}
		}


		return bRet;
	}

}
