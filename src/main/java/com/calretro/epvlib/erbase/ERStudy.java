/*
 * Models a study that owns an ordered list of series, holds patient and study details, and links
 * back to its parent document by ordinal so that neighbouring studies can be reached. Each series
 * added through AddSeries gets its index as nOrdinal, which series navigation and the PIP search
 * rely on. Study-wide operations go to each series in turn: computing localizers, initializing
 * thumbnails and scheduling downloads, setting download priorities around a focused image or a set
 * of images, and collecting augmented descriptors.
 */
package com.calretro.epvlib.erbase;

import com.calretro.epvlib.view.ERViewApp;

import java.util.Objects;

public class ERStudy  
{
	/**
	 * Caches only a true result, as the series check does; a study with no series counts as
	 * downloaded.
	 */
	private boolean isDownloaded = false;
	public boolean IsDownloaded() {
		if(isDownloaded)
			return true;
        for(int i=0;i<m_vSeries.size();i++)
        	if(!m_vSeries.get(i).IsDownloaded())
        		return false;
        isDownloaded = true;
        return true;
    }
	// pointer to parent ERDoc
	protected ERDoc m_pParentDoc;

	// Patient/Study Info
	protected String m_strPatientName;
	protected String m_strStudyDateTime;
	protected String m_strPatientDOB;
	protected String m_strPatientSex;
	protected String m_strPatientAge;
	protected String m_strAccn;
	protected String m_strDescription;

	protected String m_strURL;
	protected String m_strStudyUID;
	protected String m_strServerID;

	// vector of series in the study
	protected ERArray<ERSeries> m_vSeries;
	// is the study local
	protected boolean m_bLocal;

	// reference number within parent ERDoc study vector
	public int nOrdinal;
	public int status = 0;
	
	public String m_strReportURL;
	
	public void delete() {
		for(int i=0;i<m_vSeries.size();i++)
			m_vSeries.get(i).delete();
		m_vSeries.clear();
	}
	public void lostChild(int ind) {
		for(int i=0;i<m_vSeries.size();i++)
			m_vSeries.get(i).lostChild(ind);
	}
	
	/**
	 * Patient and study fields stay null until SetStudyParams is called.
	 */
	public ERStudy(ERDoc pDoc,String url)
	{
		m_vSeries = new ERArray<ERSeries>(); 

		m_pParentDoc=pDoc;
		m_strURL=url;
	}
	public void SetStudyParams(	String UID,
			String SID,
			String name,
			String date,
			boolean bLocal,
			String dob,
			String age,
			String sex,
			String accn,
			String description)
	{
		m_strPatientName=name;
		m_strStudyDateTime=date;
		m_strStudyUID=UID;
		m_strServerID=SID;
		m_bLocal=bLocal;
		m_strPatientDOB=dob;
		m_strAccn=accn;
		m_strDescription=description;
		m_strPatientAge=age;
		m_strPatientSex=sex;
	}
	/**
	 * Creates a series without adding it; AddSeries assigns its ordinal, and SetParentStudy must
	 * be called separately before the series methods that use the parent.
	 */
	public ERSeries SeriesFactory(int serNum,String UID,String desc,String mod) 
	{
		return new ERSeries(serNum,UID,desc,mod);
	}
	public boolean IsLocal(){ return m_bLocal; }
	public int NumSeries()  { return m_vSeries.size(); }
	/**
	 * Passes the uid, including any _k suffix, to each series in order and returns the first hit,
	 * so the suffix counts within a single series only.
	 */
	public ERImage GetImage(String uid) { 
		ERImage ret=null;
		for(int i=0;i<m_vSeries.size();i++)
			if ((ret=m_vSeries.get(i).GetImage(uid))!=null)
				return ret;
		return null; 
	}
	public ERSeries GetSeries(String id) { 
		for(int i=0;i<m_vSeries.size();i++)
			if (m_vSeries.get(i).GetSeriesUID().equals(id))
				return m_vSeries.get(i);
		return null; 
	}
	public ERSeries GetSeries(int i)
	{
		if ( i<0 || i>=NumSeries()) return null;
		return m_vSeries.get(i);
	}
	public String  GetStudyUID() {return m_strStudyUID;}
	public String GetServerID() { return m_strServerID;}
	public ERDoc GetParentDoc() { return m_pParentDoc; }
	public void SetParentDoc( ERDoc doc) { m_pParentDoc=doc; }

	public void AddSeries(ERSeries pSeries)
	{
		// Tell the series what its ordinal is
		pSeries.nOrdinal = NumSeries();
		m_vSeries.add(pSeries);
	}

	public boolean InitFromXML(String xml) {return false;}
    /**
     * A series matches by the frame of reference of its first image, so every series needs at
     * least one image; an empty frame reference yields 0. GetSeriesInFrameRef uses the same test,
     * so each n from 0 up to this count minus 1 reaches one matching series.
     */
    public int GetNumSeriesInFrameRef(String iFrameRef)
    {
        int ret = 0;
        if ("".equals(iFrameRef)) return ret;

        for (int i = 0; i < NumSeries(); i++)
        {
            if (Objects.equals(GetSeries(i).GetImage(0).GetFrameRef(), iFrameRef))
                ret++;
        }
        return ret;
    }
    public ERSeries GetSeriesInFrameRef(String iFrameRef, int n)
    {
            if ("".equals(iFrameRef)) return null;
            int idx = -1;

            // idx counts matches from 0, so n = 1 returns the second matching series; null is
            // returned when fewer series match.
            for (int i = 0; i < NumSeries(); i++) 
            	if (Objects.equals(GetSeries(i).GetImage(0).GetFrameRef(), iFrameRef) && ++idx == n)
                        return GetSeries(i);

            return null;
    }
	public ERStudy GetNextStudy() {
		if (m_pParentDoc!=null && nOrdinal<m_pParentDoc.NumStudies()-1)
			return m_pParentDoc.GetStudy(nOrdinal+1);
		return null;
	}
	public ERStudy GetPrevStudy() {
		if (m_pParentDoc!=null && nOrdinal>0)
			return m_pParentDoc.GetStudy(nOrdinal-1);
		return null;
	}
	
	public String GetPatientName() { return m_strPatientName; }
	public String GetStudyDateTime() { return m_strStudyDateTime; }
	public String GetPatientDOB() { return m_strPatientDOB; }
	public String GetPatientAge() { return m_strPatientAge; }
	public String GetPatientSex() { return m_strPatientSex; }
	public String GetStudyDesc() { return m_strDescription; }
	public String GetStudyAccn() { return m_strAccn; }

	public void Release()  { }

    /**
     * All PIPs are computed before any download is scheduled. Each series then gets priorities
     * measured from its first image, and each image gets its thumbnail before its download is
     * scheduled with imageID.
     */
    public void InitAllImages(String imageID)
    {
            // Calculate PIPs for all series
            for(int j=0;j<NumSeries();j++)
                    GetSeries(j).FindPIPs();
            // Initialize thumbnails and schedule downloads for all images
            for(int j=0;j<NumSeries();j++) {
                    GetSeries(j).ReadjustImgPriorities(0);
                    for(int k=0;k<GetSeries(j).NumImages();k++) {
                    	GetSeries(j).GetImage(k).InitThumb();
                    	GetSeries(j).GetImage(k).ScheduleDownload(imageID);
                    }
            }
    }
    
    /**
     * Only series nSeries gets distance-based priorities around nImage; every other series has all
     * of its images set to -1.
     */
    public void ReadjustImgPriorities(int nSeries, int nImage)
    {
            // Modify download priority of all images in study
            for(int i=0;i<NumSeries();i++) {
                    if (i==nSeries)
                    	m_vSeries.get(i).ReadjustImgPriorities(nImage);
                    else
                    	m_vSeries.get(i).ReadjustImgPriorities(-1);
            }
    }
    
    public int GetSeriesIndexFromUID(String seriesUID)
    {
        for(int i=0;i<NumSeries();i++)
        	if(m_vSeries.get(i).GetSeriesUID().compareTo(seriesUID) == 0)
        				return i;
        return -1;
    }
    
    /**
     * Each data entry is a pair of series index and image index, and the pairs are grouped per
     * series. For example, (0,3) and (2,5) over three series give series 0 the list {3}, series 1
     * priority -1 throughout, and series 2 the list {5}. A series index outside 0 to NumSeries-1
     * throws.
     */
    public void CombinedViewPriorities(ERArray<int[]> data)
    {
        ERArray<int[]>lists[] = new ERArray[NumSeries()];
        for(int i=0;i<NumSeries();i++)
        	lists[i] = new ERArray<int[]>();
        for (int i = 0; i < data.size(); i++)
            lists[data.get(i)[0]].add(new int[] { data.get(i)[1] });
        for (int i = 0; i < NumSeries(); i++)
        {
            if (lists[i].size() > 0)
                GetSeries(i).ReadjustImgPrioritiesCombined(lists[i]);
            else
                GetSeries(i).ReadjustImgPriorities(-1);
        }
    }


    /**
     * Returns one descriptor per series, in series order, each computed on first use or taken from
     * that series' cache.
     */
    public ERArray<String> GetAugmentedDescriptors(ERViewApp app)
    {
        ERArray<String> ret = new ERArray<String>();
        for (int i = 0; i < NumSeries(); i++)
        {
            ret.add(GetSeries(i).GetAugmentedSeriesDescription(app));
        }
        return ret;
    }
}
