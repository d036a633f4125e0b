package com.calretro.epvlib.erbase;

import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.view.ERViewApp;

import java.util.HashMap;

/**
 * The Class ERDoc.
 */
public class ERDoc{
	
	/** The is downloaded. */
	private boolean isDownloaded = false; 

	/**
	 * Checks if is downloaded.
	 *
	 * @return true, if is downloaded
	 */
	public boolean IsDownloaded() {
		// Once every study reports downloaded the result is cached and the studies are never
		// checked again; an empty document counts as downloaded.
		if(isDownloaded) return true;
		
		for (int n=0; n<m_vStudies.size(); n++) {
			if(!m_vStudies.get(n).IsDownloaded())
				return false;
		}
		isDownloaded = true;
		return true;
	}

	/** The m_str stamp. */
	String m_strStamp;
	
	/** The m_v studies. */
	protected ERArray<ERStudy> m_vStudies = new ERArray<ERStudy>();

	/** Set while the server still prepares the study ("COOKING"), so views show that. */
	private boolean cooking = false;

	public boolean isCooking() { return cooking; }

	public void setCooking(boolean b) { cooking = b; }
	
	/** The n fingerprint. */
	int		nFingerprint=0;
	
	/**
	 * Instantiates a new ER doc.
	 */
	public ERDoc() {
		view_priorities[0] = new HashMap<Integer, int[]>();
		view_priorities[1] = new HashMap<Integer, int[]>();
		view_priorities[2] = new HashMap<Integer, int[]>();
		view_priorities[3] = new HashMap<Integer, int[]>();
	}
	
	public ERImage findImage(String uid){
		// The uid has the form objectUID_n, where n is the 1-based occurrence to return; for "X_2"
		// the second image whose object UID is X is returned. Throws NumberFormatException if the
		// part after the underscore is not an integer.
		int index= Integer.parseInt(uid.substring(uid.indexOf("_")+1));
		int count = 0;
		uid = uid.substring(0,uid.indexOf("_"));
		
		for(int h=0;h<NumStudies();h++){
			ERStudy stdy = GetStudy(h);
			for(int i=0;i<stdy.NumSeries();i++){
				ERSeries series = stdy. GetSeries(i);
				for(int j=0;j<series.NumImages();j++){
					ERImage image = series.GetImage(j);
					if(image.GetObjectUID().equals(uid))
						count++;
					// The count check is made on every image, not just matching ones, so an index
					// of 0 returns the very first image scanned.
					if(count==index)
						return image;
				}
			}
		}
		return null;
	}
	
	public static int resetcount = 0;
	
	/**
	 * Lost child.
	 *
	 * @param status the status
	 */
	public int lostChild(int status) {
		// The studies raise the static resetcount while handling lostChild; it is cleared before
		// and after so the returned total covers only this call.
		resetcount = 0;
		for (int n=0; n<m_vStudies.size(); n++) {
			m_vStudies.get(n).lostChild(status);
		}
		int ret = resetcount;
		resetcount = 0;
		return(ret);
	}
	
	
	/**
	 * Adds the study.
	 *
	 * @param pStudy the study
	 */
	public void AddStudy(ERStudy pStudy) {
		// The new study's ordinal is its position, since it is appended at index NumStudies().
		pStudy.nOrdinal = NumStudies();
		m_vStudies.add(pStudy);
		pStudy.SetParentDoc(this);
		Changed();
	}
	
	/**
	 * Removes the study ref only.
	 *
	 * @param pStudy the study
	 */
	public void RemoveStudyRefOnly(ERStudy pStudy) {
		if(m_vStudies.remove(pStudy)){
			// Ordinals are renumbered after removal so they stay equal to each study's position in
			// the list.
			for (int n=0; n<m_vStudies.size(); n++)
				m_vStudies.get(n).nOrdinal = n;
			Changed();
		}
	}
	
	/**
	 * Removes the study.
	 *
	 * @param pStudy the study
	 */
	public void RemoveStudy(ERStudy pStudy) {
		if(m_vStudies.remove(pStudy)){
			pStudy.Release();
			pStudy.delete();
			pStudy = null;
			
			for (int n=0; n<m_vStudies.size(); n++)
				m_vStudies.get(n).nOrdinal = n;
			Changed();
		}
	}
	
	/**
	 * Changed.
	 */
	public void Changed() {
		// The fingerprint wraps to 0 after 9998, so it stays within 0 to 9998.
		nFingerprint = (nFingerprint + 1) % 9999;
	}
	
	/**
	 * Changed.
	 *
	 * @param n the n
	 */
	public void Changed(int n) {
		nFingerprint = (n + 1) % 9999;
	}
	
	/**
	 * Gets the fingerprint.
	 *
	 * @return the fingerprint
	 */
	public int GetFingerprint() {
		return(nFingerprint);
	}
	
	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public int GetStatus() {
		int status = 0;
		for (int n=0; n<NumStudies(); n++) {
			// The document status is the highest status of its studies, or 0 when there are none.
			status = Math.max(status, GetStudy(n).status);
		}
		return(status);
	}
	
	/**
	 * Num studies.
	 *
	 * @return the int
	 */
	public int NumStudies() {
		return(m_vStudies.size());
	}
	
	public  ERStudy GetStudyUrl(String uid){
		for (int n=0; n<m_vStudies.size(); n++) {
			// Matches when the given string contains the study UID anywhere, so a URL holding the
			// UID finds the study.
			if(m_vStudies.get(n)!=null && uid.contains(m_vStudies.get(n).GetStudyUID()))
				return m_vStudies.get(n);
		}
		return(null);
	}
	
	/**
	 * Gets the study.
	 *
	 * @param uid the uid
	 * @return the study
	 */
	public  ERStudy GetStudy(String uid){
		for (int n=0; n<m_vStudies.size(); n++) {
			if(m_vStudies.get(n).GetStudyUID().equals(uid))
				return m_vStudies.get(n);
		}
		return(null);
	}
	
	/**
	 * Gets the study.
	 *
	 * @param n the n
	 * @return the study
	 */
	public ERStudy GetStudy(int n)				{	
		if(n<0 || n>=NumStudies())return(null);
		return(m_vStudies.get(n));	
	}
	
	/**
	 * Gets the stamp.
	 *
	 * @return the stamp
	 */
	String GetStamp()							{	return(m_strStamp);}
	
	/**
	 * Sets the stamp.
	 *
	 * @param s the new stamp
	 */
	void SetStamp(String s)						{	m_strStamp = s;}	
	
	/**
	 * Readjust img priorities.
	 *
	 * @param nSelectedStudy the n selected study
	 * @param nSelectedSeries the n selected series
	 * @param nSelectedImage the n selected image
	 */
	public void ReadjustImgPriorities(int nSelectedStudy, int nSelectedSeries, int nSelectedImage) {
		for (int n=0; n<NumStudies(); n++) {
			if(n==nSelectedStudy)
				m_vStudies.get(n).ReadjustImgPriorities(nSelectedSeries, nSelectedImage);
			else
				m_vStudies.get(n).ReadjustImgPriorities(-1, -1);
		}
	}
	
	/**
	 * Selector view priorities.
	 *
	 * @param nSelectedStudy the n selected study
	 * @param nFirstSeries the n first series
	 * @param nLastSeries the n last series
	 */
	public void SelectorViewPriorities(int nSelectedStudy, int nFirstSeries, int nLastSeries) {
		// The nSelectedStudy argument is overridden; only the first study is ever used.
		nSelectedStudy = 0;// always works on the first study
		for (int n=0; n<GetStudy(nSelectedStudy).NumSeries(); n++) {
			GetStudy(nSelectedStudy).GetSeries(n).ReadjustImgPriorities(-1);
		}
		// Thumbnail priorities are reset only for series from max(0, nFirstSeries) up to but not
		// including min(nLastSeries, series count).
		for (int n=JMathUtils.JMax(0, nFirstSeries); n<JMathUtils.JMin(nLastSeries, GetStudy(nSelectedStudy).NumSeries()); n++) {
			GetStudy(nSelectedStudy).GetSeries(n).ReadjustThumbPriorities(0);
		}
	}
	
	/** The view_priorities. */
	private HashMap<Integer, int[]> view_priorities[] = new HashMap[4];
	
	/**
	 * Creates the hash map.
	 *
	 * @param n the n
	 */
	public void createHashMap(int n) {
		view_priorities[n] = new HashMap<Integer, int[]>();
	}
	
	/**
	 * Clear priority.
	 *
	 * @param n the n
	 */
	public void clearPriority(int n) {
		view_priorities[n].clear();
	}
	
	/**
	 * Adds the priority.
	 *
	 * @param n the n
	 * @param key the key
	 * @param val the val
	 */
	public void addPriority(int n, Integer key, int[] val) {
		view_priorities[n].put(key, val);
 	}
	
	/**
	 * Contains key.
	 *
	 * @param n the n
	 * @param hk the hk
	 * @return true, if successful
	 */
	public boolean containsKey(int n, int hk) {
		return view_priorities[n].containsKey(new Integer(hk));
 	}
	
	
	/**
	 * Contains value.
	 *
	 * @param n the n
	 * @param v the v
	 * @return true, if successful
	 */
	public boolean containsValue(int n, int[] v) {
		return view_priorities[n].containsValue(v);
 	}
	
	/**
	 * Removes the priority.
	 * 
	 * @param n the n
	 * @param key the key
	 * @return the removed value
	 */
	public int[] removePriority(int n, Integer key) {
		return view_priorities[n].remove(key);
 	}
	
	
	/**
	 * Gets the priorities of all four maps, without duplicates.
	 *
	 * @return the priorities array
	 */
	public Object[] getPrioritiesArray(){

		// Size is the total of all four maps before duplicates are removed.
		int size = view_priorities[0].values().size() + view_priorities[1].values().size() + view_priorities[2].values().size() + view_priorities[3].values().size();
		
		Object[] ret = new Object[size];
		
		int pos=0;
		Object[] t = view_priorities[0].values().toArray();
		
		for(int i=0;i<t.length;i++){
			ret[pos++]=t[i];	
		}
		
		t = view_priorities[1].values().toArray();

		for(int i=0;i<t.length;i++){
			ret[pos++]=t[i];	
		}
		
		t = view_priorities[2].values().toArray();

		for(int i=0;i<t.length;i++){
			ret[pos++]=t[i];	
		}

		t = view_priorities[3].values().toArray();
 
		for(int i=0;i<t.length;i++){
			ret[pos++]=t[i];	
		}
		
		int b = ret.length;
		
		ret = removeDuplicates(ret);
		
		return (ret);
	}
	
	/**
	 * Removes entries whose first three values equal an earlier entry.
	 *
	 * @param o the entries
	 * @return the entries without duplicates
	 */
	private Object[] removeDuplicates(Object[] o){
		int c = 0;
		
		// Entries are compared by their first three ints only; the first of each matching group is
		// kept in its original order, later ones are dropped.
		for(int i=0;i<o.length;i++){
			for(int j=i+1;j<o.length;j++){
				if(o[i]==null || o[j]==null) continue; 
				int[] a = (int[])o[i];
				int[] b = (int[])o[j];
				if((a[0]==b[0])&&(a[1]==b[1])&&(a[2]==b[2])){
					c++;
					o[j]=null;
				}
			}
		}

		Object[] ret = new Object[o.length-c];
		
		int jj = 0;
		for(int i=0;i<o.length;i++){
			if(o[i]!=null){
				ret[jj++]=o[i];
			}
		}
		
		return(ret);
	}
	
	
	/**
	 * Image view priorities.
	 *
	 * @param nSelectedStudy the n selected study
	 * @param nSelectedSeries the n selected series
	 * @param nSelectedImage the n selected image
	 */		
	public void ImageViewPriorities(int nSelectedStudy, int nSelectedSeries, int nSelectedImage) {
		GetStudy(nSelectedStudy).ReadjustImgPriorities(nSelectedSeries, nSelectedImage);
	}
	
	
	/**
	 * Combined view priorities.
	 *
	 * @param data the data
	 */
	public void CombinedViewPriorities(ERArray<int[]> data) {
		if(data == null || data.size()==0) return;
		
		int s[] = data.get(0);
		int nStudy = s[0];
		// The leading entry is removed from the caller's ERArray itself.
		data.remove(0);				// drop the leading entry and pass the rest to the first study
		
		GetStudy(0).CombinedViewPriorities(data);
	}

	/**
	 * Log.
	 *
	 * @param str the str
	 */
	public void log(String str) {
	}

	/**
	 * Gets the augmented descriptors.
	 *
	 * @param elRef the el ref
	 * @return the augmented descriptors
	 */
	public ERArray<String> GetAugmentedDescriptors(ERViewApp elRef) {
		ERArray<String> ret = new ERArray<String>();
		for(int i=0;i<NumStudies();i++){
			ERArray<String> sl = GetStudy(i).GetAugmentedDescriptors(elRef); 
			ret.addAll(sl);
		}
		
		return ret;
	}
	
	/**
	 * Gets the series.
	 *
	 * @param idx the idx
	 * @return the series
	 */
	public ERSeries GetSeries(int idx) {

		int study=0;
		
		// Walks through studies, subtracting each study's series count from idx until idx falls
		// within a study; the test uses > not >=, so idx equal to a study's series count stays in
		// that study.
		while(idx>GetStudy(study).NumSeries()){
			idx=idx-GetStudy(study++).NumSeries();
			if(study>NumStudies()) return (null);
		}
		
		if(study>NumStudies()) return (null);
		
		return (GetStudy(study).GetSeries(idx));
	}
}
