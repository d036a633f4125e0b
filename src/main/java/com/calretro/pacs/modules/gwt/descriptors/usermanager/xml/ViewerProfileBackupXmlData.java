package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;
import java.util.Map;

/**
 * Tartalmazza az osszes backup adatait.<br/>
 *
 */
public class ViewerProfileBackupXmlData implements Serializable {
	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by backup id; the map passed in is stored directly, so later changes by the caller
	 * show up here.
	 */
	protected Map<String, ViewerProfileBackupFileData> backupMap;
	
	/**
	 * LEIRAS : needed for serialization.
	 */
	protected ViewerProfileBackupXmlData() {
		//needed for serialization
	}
	/**
	 * LEIRAS : konstruktor.
	 * @param backupMap a backupok azonosito szerint
	 */
	public ViewerProfileBackupXmlData(Map<String, ViewerProfileBackupFileData> backupMap) {
		this.backupMap = backupMap;
	}
	
	/**
	 * LEIRAS: A backupok lekerdezese.<br/>
	 * @return a backupok azonosito szerint
	 */
	public Map<String, ViewerProfileBackupFileData> getBackupMap() {
		return backupMap;
	}
	
	/**
	 * LEIRAS: tostring.
	 * @return a backupok szoveges formaja
	 */
	@Override
	public String toString(){
		// Throws NullPointerException when the object was built by the no-argument constructor and
		// the map was never set.
		return backupMap.toString();
	}
}
