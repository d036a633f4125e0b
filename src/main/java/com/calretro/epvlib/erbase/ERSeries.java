/*
 * Models one series of images inside a parent study. Images are appended in order and each gets
 * its position as nOrdinal, while the series gets its own position in the study so that neighbours
 * can be found. FindPIPs searches the series that share the last image's frame of reference for
 * images whose planes cross it and stores them as localizers. Download priorities for images and
 * thumbnails come from distances to a focus image. GetAugmentedSeriesDescription builds a
 * descriptor string once and caches it; both it and FindPIPs need the parent study to be set
 * first.
 */
package com.calretro.epvlib.erbase;

import com.calretro.epvlib.hanging.CMammoProperties;
import com.calretro.epvlib.hanging.HGlobals;
import com.calretro.epvlib.hanging.SRawSerieDescriptor;
import com.calretro.epvlib.hanging.pb_string;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERViewApp;

import java.util.Objects;

public class ERSeries  
{
	/**
	 * Only a true result is cached: once every image reports downloaded, the series stays
	 * downloaded without rescanning, while a false result makes each later call rescan. A series
	 * with no images counts as downloaded.
	 */
	private boolean isDownloaded = false;
	public boolean IsDownloaded() {
		if(isDownloaded)
			return true;
        for(int i=0;i<m_vImages.size();i++)
        	if(!m_vImages.get(i).IsDownloaded())
        		return false;
        isDownloaded = true;
        return true;
    }
	ERStudy m_pParentStudy;
	int m_iSeriesNum;
	String m_strSeriesUID;
	String m_strSeriesModality;
	String m_strSeriesDescription;
	ERArray<ERImage> m_vImages;
	
	/**
	 * Filled by FindPIPs; m_nPIP indexes the entry in m_PIPs that belongs to this series, and
	 * numPIPs holds the array length.
	 */
	public ERImage[] m_PIPs = null;
	public int m_nPIP = 0;
	public int numPIPs = 0;
	public int nOrdinal;  // position within the parent study
	int m_nPresIntType;
	String m_strPSGroupName;
	boolean m_bIsLocByDescription;
    boolean m_bAllLocalizerImages;
    
    /**
     * Deletes each image, drops the localizer references and empties the list, leaving NumImages
     * at 0; the parent link is kept.
     */
    public void delete() {
    	for(int i=0;i<m_vImages.size();i++)
    		m_vImages.get(i).delete();
    	
    	if(m_PIPs != null)
    		for(int i=0;i<m_PIPs.length;i++)
    			m_PIPs[i] = null;
    	
    	m_PIPs = null;
    	
    	m_vImages.clear();
    }
    /**
     * Compares by reference identity rather than equals, and returns -1 when the image is not in
     * this series.
     */
    public int getImageIndex(ERImage img) {
    	for(int i=0;i<m_vImages.size();i++)
    		if(m_vImages.get(i) == img)
    			return i;
    	return -1;
    }
    
    public void lostChild(int ind) {
    	for(int i=0;i<m_vImages.size();i++)
    		m_vImages.get(i).lostChild(ind);
    }
	
	public ERSeries(int serNum,String UID,String desc, String mod)
	{
		m_vImages = new ERArray<ERImage>();
		m_iSeriesNum=serNum;
		m_strSeriesUID=UID;
		m_strSeriesDescription=desc;
		m_strSeriesModality=mod;
		
		m_pParentStudy=null;
	}
	
	public ERImage ImageFactory(	int n,String sUID,String sFN,
			int w, int h,
			float ri, float rs,
			Vector3f res,
			int nBytes,
			String iFrameRef,
			Vector3f pos,
			Matrix4x4f orient,
			float win, float lev,
			boolean bNoMetrics,
			String[] orientTags,
			String strSOPClassUID,
			String strAttachType)
	{
		return new ERImage(	n,sUID,sFN,
				w, h,
				ri, rs,
				res,
				nBytes,
				iFrameRef,
				pos,
				orient,
				win, lev,
				bNoMetrics,
				strSOPClassUID,
				strAttachType);
	}
	public int NumImages() {return m_vImages.size();}
	public ERImage GetImage(int i) 
	{
		if (i<0 || i>=NumImages()) return null;
		return m_vImages.get(i);
	}
	/**
	 * A uid of the form base_k selects the k-th image, counting from 1, whose object UID equals
	 * base, so images that share one UID can be told apart; "abc_2" returns the second image with
	 * UID "abc". With no underscore, or a suffix that is not a number, the first match is
	 * returned; null is returned when too few images match.
	 */
	public ERImage GetImage(String uid) { 
		ERImage ret=null;
		int idx=1;
		if (uid.indexOf("_")!=-1){
			try {
				idx =Integer.parseInt(uid.substring(uid.indexOf("_")+1));
			} catch (NumberFormatException e) { } // idx stays 1 if the suffix is not a number
			uid = uid.substring(0,uid.indexOf("_"));
		}
		int cnt = 0;
		for(int i = 0; i < NumImages(); i++)
			if (GetImage(i).GetObjectUID().equals(uid))
				if (++cnt == idx) //idx from 1
					return GetImage(i);
		return ret; 
	}
	/**
	 * On an empty series GetImage(0) yields null, so this call throws a NullPointerException.
	 */
	public ERImage GetThumbnail()
	{
		return GetImage(0).GetThumbnail();
	}
	public ERStudy GetParentStudy() {return m_pParentStudy;}
	public void SetParentStudy(ERStudy pStdy) { m_pParentStudy=pStdy;}
	public int GetSeriesNumber() { return m_iSeriesNum;}
	public String GetSeriesUID(){ return m_strSeriesUID;}
	public String GetSeriesDescription(){ return m_strSeriesDescription; }
	public String GetSeriesModality(){ return m_strSeriesModality; }
	public void AddImage(ERImage pImage)
	{
		// The ordinal is the list size before appending, so it equals the image's index as long as
		// images are added only here.
		pImage.nOrdinal = NumImages();
		m_vImages.add(pImage);
	}

	ERSeries GetNextSeries()
	{
		// Neighbour lookup relies on nOrdinal matching this series' index in the parent, which
		// ERStudy.AddSeries sets up.
		if (m_pParentStudy!=null && nOrdinal<m_pParentStudy.NumSeries()-1)
			return m_pParentStudy.GetSeries(nOrdinal+1);
		return null;
	}
	ERSeries GetPrevSeries()
	{
		if (m_pParentStudy!=null && nOrdinal>0)
			return m_pParentStudy.GetSeries(nOrdinal-1);
		return null;
	}

    /**
     * Each entry of data is a one-element array holding an image index of interest. Any other
     * image gets the distance to the nearest listed index as its priority; with indices 3 and 9,
     * image 5 gets min(2, 4) = 2. Data must be non-empty, since its first entry seeds the minimum.
     */
    public void ReadjustImgPrioritiesCombined(ERArray<int[]> data)
    {
        for (int i = 0; i < NumImages(); i++) {
            if (data.contains(new int[]{i})) {
                m_vImages.get(i).ModifyPriority(0);
                continue;
            }
            int min = Math.abs(data.get(0)[0] - i); //first dimension of data with x being one element
            for (int j = 1; j < data.size(); j++)
                if (Math.abs(data.get(j)[0] - i) < min)
                    min = Math.abs(data.get(j)[0] - i);
            m_vImages.get(i).ModifyPriority(min);
        }
    }
	/**
	 * A negative nImage gives every image priority -1; otherwise the priority is the distance from
	 * nImage, so with nImage 4, image 1 gets 3 and image 4 gets 0.
	 */
	public void ReadjustImgPriorities(int nImage)
	{
		for (int i=0;i<NumImages();i++) {
			if (nImage<0) 
				m_vImages.get(i).ModifyPriority(-1);
			else
				m_vImages.get(i).ModifyPriority(Math.abs(i-nImage));
		}
	}
	
    /**
     * Same rule as ReadjustImgPriorities, applied to each image's thumbnail.
     */
    public void ReadjustThumbPriorities(int nImage)
    {
        for (int i = 0; i < NumImages(); i++)
        {
            if (nImage < 0)
            	m_vImages.get(i).GetThumbnail().ModifyPriority(-1);
            else
            	m_vImages.get(i).GetThumbnail().ModifyPriority(Math.abs(i - nImage));
        }
    }
    public void FindPIPs()
    {
        // Reset first, so an early return leaves no localizers and m_nPIP at -1; numPIPs keeps its
        // earlier value in that case.
        m_nPIP = -1;
        m_PIPs = null;

        // The last image supplies both the frame of reference and the reference normal, so the
        // series must be non-empty.
        String iFrameRef = GetImage(NumImages()-1).GetFrameRef();
        if ("".equals(iFrameRef)) return; //no frame of reference

        int nSeries = GetParentStudy().GetNumSeriesInFrameRef(iFrameRef);
        if (nSeries < 2) return; //just one series in that frame ref

        ERImage[] PIPs = new ERImage[nSeries];
        m_nPIP = 0;
        int idx = 0;
        int ownPilot = -1;
        for (int i = 0; i < nSeries; i++)
        {
            boolean seriesPilot=false;
            ERImage candidate =null;
        	// This series offers its first image; any other series offers its middle one, for
        	// example index 2 of 5 images through integer division.
        	if (GetParentStudy().GetSeriesInFrameRef(iFrameRef,i).nOrdinal == nOrdinal)
			{
        		seriesPilot =true;
        		candidate = GetParentStudy().GetSeriesInFrameRef(iFrameRef,i).GetImage(0); //use the first image
			}
            else
            {
    		    int imagesInCandidateSeries = GetParentStudy().GetSeriesInFrameRef(iFrameRef,i).NumImages();
            	candidate = GetParentStudy().GetSeriesInFrameRef(iFrameRef,i).GetImage(imagesInCandidateSeries/2); //use middle image of another series
            }

            float orthogonality = candidate.GetUntransformedNormal().dot(
            	GetImage( NumImages()-1 ).GetUntransformedNormal());

            // A candidate is kept only when the absolute dot product of its normal with the
            // reference normal is below 0.75, meaning the two planes are far from parallel. Kept
            // candidates are flagged as localizers.
            if (Math.abs(orthogonality) < (float)0.75)
            {
            	if (candidate.GetParentSeries().nOrdinal == nOrdinal) m_nPIP = idx;      
            	candidate.m_bIsLocalizer = true;
            	PIPs[idx] = candidate;
            	if (seriesPilot) ownPilot = idx; //pilot belongs to this series
            	idx++;
            }
        }

        // Copies the kept candidates into an array sized exactly to their count. If this series
        // contributed a candidate, m_nPIP points at it; otherwise it stays 0.
        m_PIPs = new ERImage[idx];
        numPIPs = idx;
        for (int i = 0; i < idx; i++)  m_PIPs[i] = PIPs[i];
        if (ownPilot >= 0) m_nPIP = ownPilot;
    }
    
    
    
    //  parts for augmented descriptor calculation
    String m_strAugmentedSeriesDescription = "";
    boolean IsPSGroup() 
    {
    	return m_strPSGroupName != null && !m_strPSGroupName.isEmpty();
    }
    /**
     * Samples images at 33%, 52% and 87% of the index range; with 10 images these are indices 2, 4
     * and 7 (products with 9, truncated). Returns their shared orientation, or -1 when the series
     * is empty or any sample differs.
     */
    int GetHeuristicOrientation()
    {
        int nImgs = NumImages();
        int ret = -1;
        if (nImgs < 1)
            return ret;
        float[] pfFracSamples = { 0.33f, 0.52f, 0.87f };
        int cSample;
        for (cSample = 0; cSample < 3; cSample++)
        {
            int nIdx = (int)(pfFracSamples[cSample] * (float)(nImgs - 1));
            ERImage pImg = GetImage(nIdx);
            if (pImg == null) return ret;
            int nOrientation = pImg.GetHeuristicOrientation();
            if (cSample == 0)
            {
                ret = nOrientation;
            }
            else if (ret != nOrientation)
            {
                // Orientations do not match for all samples. Don't use orientation descriptor.
                ret = -1;
            }
        }

        return ret;
    }
    boolean IsLocalizer()
    {
        return m_bIsLocByDescription || m_bAllLocalizerImages;
    }
    /**
     * Objects.equals lets a null SOP class UID be compared without throwing.
     */
    boolean IsSecondaryCapture(String strSOPClass)
    { 
        int nElementofString = HGlobals.strSecondaryCapture.length;
        for (int i =0; i < nElementofString; i++)
        {
        	if (Objects.equals(strSOPClass, HGlobals.strSecondaryCapture[i]))  return true;
        }
        return false;
    }
    public String GetAugmentedSeriesDescription(ERViewApp app)
    {

        // An empty cache means the value has not been computed yet. The result always starts with
        // the study ordinal and a bar, so it is never empty and later calls reuse it.
        if (m_strAugmentedSeriesDescription.length() == 0)
        {
            SRawSerieDescriptor rsd = new SRawSerieDescriptor();
            String sMammoDesc = "";
            String attachementType = "";

            ERImage pFirstImage = GetImage(0);
            if (pFirstImage != null)
            {
                // Mammography properties are read only for a single-image series; otherwise
                // sMammoDesc stays empty.
                if (NumImages() == 1)
                {
                    CMammoProperties mammoProps = new CMammoProperties( HGlobals.GetSDMatcher(app) );
                    pFirstImage.GetMammoProps(mammoProps);
                    if (mammoProps.HasExpectedValues())
                    {
                        sMammoDesc = mammoProps.MakeUnconditionalString();
                    }
                }
                if (IsSecondaryCapture(pFirstImage.GetSOPClassUID())) 
                {
                	// For secondary captures an empty attachment type is recorded as "0"; any
                	// other type is stored as given.
                	if ("".equals(pFirstImage.m_strAttachmentType)) // attachment type multi image
                		rsd.SetDescriptor(HGlobals.DESCRIPTOR_TYPES.DESC_ATTACHEMENT.value, "0");
                	else
                	{ 
                		rsd.SetDescriptor(HGlobals.DESCRIPTOR_TYPES.DESC_ATTACHEMENT.value, pFirstImage.m_strAttachmentType);
                	}
                }

                rsd.SetDescriptorOnCondition(HGlobals.DESCRIPTOR_TYPES.DESC_FORPROCESSING.value, pFirstImage.ForProcessing());
                rsd.SetDescriptorOnCondition(HGlobals.DESCRIPTOR_TYPES.DESC_FORPRESENTATION.value, pFirstImage.ForPresentation());
            }

            {
                rsd.SetDescriptor(HGlobals.DESCRIPTOR_TYPES.DESC_REGURAL.value, GetSeriesDescription());

            	ERArray<String> wordListAlpha = new ERArray<String>();
                ERArray<String> wordListFinal = new ERArray<String>();
                // The mammography text is split into words, synonyms are resolved, and the words
                // are joined again with spaces before being stored.
                HGlobals.GetSDMatcher(app).BuildWordList(sMammoDesc, wordListAlpha);
            	HGlobals.GetSDMatcher(app).ResolveSynonymesRecur(wordListAlpha, wordListFinal);
            	sMammoDesc = pb_string.join(" ",wordListFinal);  

            }
            rsd.SetDescriptor(HGlobals.DESCRIPTOR_TYPES.DESC_MAMMO.value, sMammoDesc);
            rsd.SetDescriptorOnCondition(HGlobals.DESCRIPTOR_TYPES.DESC_LOCALIZER.value,
                                         m_bAllLocalizerImages && !m_bIsLocByDescription);
            rsd.SetOriDescriptor(HGlobals.DESCRIPTOR_TYPES.DESC_ORIENTATION.value, GetHeuristicOrientation());
            String augmentedDescription = rsd.GetAugmentedSeriesDescription();
            // Prefixes the study ordinal and a bar; this throws if no parent study is set.
            augmentedDescription = GetParentStudy().nOrdinal + "|" + augmentedDescription;
            SetAugmentedSeriesDescription(augmentedDescription);
        }
        return m_strAugmentedSeriesDescription;
    }
    void SetAugmentedSeriesDescription(String newDesc)
    {
       m_strAugmentedSeriesDescription = newDesc; 
    }	
}
