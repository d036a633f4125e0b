package mellevex.util;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Encapsulates storestate.rec file.
 * This class can be use to access OwnerDevice, StagedDevices and ArchiveDevice attributes.
 * OwnerDevice attribute contains the name of the device that owns the study.
 * StagedDevices attribute contains names of the devices that have staged the study. 
 * ArchiveDevice attribute contains the name of the archive device for the study. 
 * NULL value for these attributes is skipped.
 * Attribute value is name of the device.
 * 
 */
public class StoreState {
    private final String m_study; // Study Instance UID
    private final IMProperties m_content; 
    private IMProperties m_backup;
    private boolean m_locked;
    private int m_mode;
    
    /**
     * Modify mode: create storestate file only.
     */
    public static final int CREATE_ONLY = 0;
    
    /**
     * Modify mode: modify existing storestate only.
     */
    public static final int EXISTING_ONLY = 1;
    
    /**
     * Modify mode: modify storestate if it exists, create otherwise
     */
    public static final int EDIT_ANY = 2;

    
    private static native boolean convert(String study, boolean lockFile);
    private static native boolean lock(String study);
    private static native boolean unlock(String study);
    private static native boolean modify( String study, int mode, String[] mod, boolean lockFile );
    static String m_currentStorestateVersion = IMEnvBase.getEnv("STORESTATE_CURRENT_VERSION");
    static {
        // The native library is loaded once per class load, so every native method below depends
        // on UTILS_HOME being set before first use of this class.
        System.load(IMEnvBase.getEnv("UTILS_HOME")+"/lib/libStoreState.so"); // load once
	// Without STORESTATE_CURRENT_VERSION the current version defaults to "1", and load() converts
	// any file whose Version attribute differs from it.
	if (m_currentStorestateVersion == null) m_currentStorestateVersion = "1";
    }

    /**
     * Initializes class.
     * Does not open or create storestate file. This is done by load or modify.
     * @param study - Study Instance UID
     */
    public StoreState(String study) {
        if( study == null ) throw new NullPointerException("Study Instance UID cannot be null");
        m_study = study;
        m_locked = false;
        m_content = new IMProperties();
	m_mode = EDIT_ANY;
    }
    
    /**
     * Gets internal file contents. 
     * This is Properties object.
     * @return - Properties object used internally in this class
     */
    public Properties getContent() { return m_content; }
    
    /**
     * Get the value of the specified attribute in the storestate file.
     * @param attribute Name of the attribute to be retrieved
     * @param defaultValue The value to return if the attribute is not found
     * @return The value of the specified attribute
     */
    public String getAttribute(String attribute, String defaultValue) {
	return m_content.getProperty(attribute, defaultValue);
    }

    /**
     * Get the value of the specified attribute in the storestate file.
     * @param attribute Name of the attribute to be retrieved
     * @return The value of the specified attribute
     */
    public String getAttribute(String attribute) {
	return m_content.getProperty(attribute);
    }

    /**
     * Get list of names of devices that has staged (received) this study. 
     * This is set of names of StagedDevices attribute.
     * @return set of names of devices that has staged this study (can be empty set)
     */
    public Set<String> getStagedDevices() {
        HashSet<String> set = new HashSet<String>();
        final String s = m_content.getProperty("StagedDevices", "");
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens()) {
            final String dev = st.nextToken();
            // The literal token "NULL" marks an empty slot and is never returned as a device name.
            if( !"NULL".equals(dev) ) 
                set.add(dev);
        }
        
        return set;
    }
    
    /**
     * Gets name of the device that owns this study. 
     * This is value of OwnerDevice.
     * @return name of OwnerDevice as stored in storestate file or null if not found
     */
    public String getOwnerDevice() {
        return m_content.getProperty("OwnerDevice");
    }
    
    public String getOwnerDevice(String strForSelf) {
        return m_content.getProperty("OwnerDevice", strForSelf);
    }
    
    public boolean isStudyOwner() {
	// Only the exact value "yes" counts as owner; a missing attribute means not owner.
	return ("yes".equals(m_content.getProperty("StudyOwner"))) ? true : false;
    }
    
    /**
     * Gets list of names of all other devices that are currently staging this study.
     * It makes list of owner device and staged devices skipping NULL values
     * @return list of devices
     */
    public String[] getDotcomDevices() {
        return getDotcomDevices(false);
    }
    
    /**
     * Gets list of names of all other devices that are currently staging this study.
     * It makes list of owner device and staged devices skipping NULL values.
     * If exclude_config_parent is set to true it skips DotcomConfig.selfParent()
     * @param exclude_config_parent - if true DotcomConfig.selfParent() device will be skipped
     * @return list of devices
     */
    public String[] getDotcomDevices(boolean exclude_config_parent) {
        final HashSet<String> set = new HashSet<String>();
        final String od = m_content.getProperty("OwnerDevice");
        // Exceptions from selfParent() are logged and the device is skipped, so the result may be
        // incomplete but the call does not fail.
        if( od != null )
          try { if (!exclude_config_parent || !od.equals(DotcomConfig.selfParent())) set.add(od); } catch (IMException exc) {
            Helper.ERRORLOG("StoreState.getDotcomDevices", "EXCEPTION: " + Helper.throwable2String(exc));
          }
        final String s = m_content.getProperty("StagedDevices", "");
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens()) {
            final String dev = st.nextToken();
            if( !"NULL".equals(dev) )
                try { if (exclude_config_parent && dev.equals(DotcomConfig.selfParent())) continue; set.add(dev); } catch (IMException exc) {
                  Helper.ERRORLOG("StoreState.getDotcomDevices", "EXCEPTION: " + Helper.throwable2String(exc));
                }
        }
        if (!set.isEmpty()) Helper.DEBUG("StoreState.getDotcomDevices  devices found: " + Helper.toString(set));
	return set.toArray(new String[0]);
    }

    /**
     * Gets name of the archive device for this study, with the "@Archive-" prefix stripped.
     * @return name of ArchiveDevice as stored in storestate file. Returns null
     * if ArchiveDevice attribute is not set, or is set to NULL, or does not start with "@Archive-"
     */
    public String getArchiveDevice() { 
        String device = m_content.getProperty("ArchiveDevice");
        if (device==null || "NULL".equals(device)) return null; 
        // Strips the 9-character "@Archive-" prefix, e.g. "@Archive-tape1@srv" gives "tape1@srv".
        if (device.startsWith("@Archive-")) return device.substring( 9 );
        return null;
    }
    
    /**
     * Gets the server part (after '@') of the archive device, or "@TOP".
     */
    public String getArchiveServer() {
      // Examples: "tape1@srv" gives "srv", "tape1" gives "tape1", "tape1@" gives null, and "@TOP"
      // is returned as is.
      String device = getArchiveDevice();
      if (null == device) return null;
      if ("@TOP".equals(device)) return device;
      int p = device.indexOf("@");
      if (p == -1) return device;
      String devname = device.substring(p + 1);
      return "".equals(devname) ? null : devname;
    }
    
    public String getNextToArchiveDevice(DotcomDevice selfDevice) throws IMException {
      String device = getArchiveServer();
      if (device == null) return null;
      // "@TOP" routes to this device's parent unless the parent is database-only, in which case
      // there is no next hop.
      if ("@TOP".equals(device)) {
        if (DotcomConfig.isParentDbOnly()) return null;
        return selfDevice.getParent();
      }
      // When this device is itself the archive server there is no next hop.
      if (device.equals(selfDevice.getId())) return null;
      return DotcomConfig.getConfig().getServerNameTowards(device);
    }
    
    public String getNextToStudyTop(DotcomDevice selfDevice) throws IMException {
      String device = getArchiveServer();
      IMEnv.debugLog("getNextToStudyTop(" + m_study + ") [Archive Server=" + device + "]");
      // With no archive server or "@TOP", a database-only parent is used only for orders, marked
      // by .info/order, and only when the parent has a single cluster.
      if (device == null || "@TOP".equals(device)) {
        if (DotcomConfig.isParentDbOnly()) {
          String studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
          IMEnv.debugLog("getNextToStudyTop(" + m_study + ") isParentDbOnly. Check for " + studyDir + "/.info/order");
          if (studyDir == null || !(new File(studyDir + "/.info/order").exists())) return null;
          IMEnv.debugLog("getNextToStudyTop(" + m_study + ") is an order"); 
          if (!DotcomConfig.hasParentMultipleClusters()) {
            IMEnv.debugLog("getNextToStudyTop(" + m_study + ") Dotcom does NOT have multiple clusters"); 
            return selfDevice.getParent();
          }
          IMEnv.debugLog("getNextToStudyTop(" + m_study + ") Dotcom has multiple clusters"); 
          return null;
        }
        return selfDevice.getParent();
      }
      if (device.equals(selfDevice.getId())) return null;
      return DotcomConfig.getConfig().getServerNameTowards(device);
    }
    
    /**
     * Get original study if this study is a copy of or received copy of another study.
     *
     * @param fallback - if true, this study is returned when SourceStudy is not set
     * @return original study
     */
    public String getSourceStudy( boolean fallback ) { 
        return getAttribute( "SourceStudy", (fallback ? m_study : null ) );
    }

    public void fixChildReferences() throws IMException {
      String archiveNode = getNextToArchiveDevice(DotcomConfig.selfDevice()); 
      String[] neighbours = getDotcomDevices();
      if (neighbours == null) return;
      for (int i = 0; i < neighbours.length; i++) {
        // The neighbour towards the archive loses its child reference; other neighbours that are
        // not database-only gain one.
        if (neighbours[i].equals(archiveNode)) ReferenceCounter.removeReference("STUDYDIR", m_study, "child_" + neighbours[i]);
        else {
          DotcomDevice dd = DotcomConfig.getConfig().getDevice(neighbours[i]);
          if (dd != null && !dd.isDbOnly()) ReferenceCounter.createReference("STUDYDIR", m_study, "child_" + neighbours[i]);
        }
      } 
    }

    /**
     * Read content of file.
     * After calling this method use 'get' methods of this class to read
     * attributes from storestate.
     * @throws mellevex.exception.IMException if I/O exception occurs
     * @return true if load was successful, false otherwise
     */
    public boolean load() throws IMException { return load(null); }
    
    /**
     * Set strategy used to modify study rec.
     * Available values are CREATE_ONLY, EXISTING_ONLY and EDIT_ANY.
     */
    public void setMode(int mode) {
      // Unknown mode values are ignored and the previous mode is kept.
      if (mode == CREATE_ONLY || mode == EXISTING_ONLY  || mode == EDIT_ANY) m_mode = mode;
    }

    /**
     * Read content of file.
     * After calling this method use 'get' methods of this class to read
     * attributes from storestate.
     * @param prp - previous content that will be kept in new content
     * @throws mellevex.exception.IMException if I/O exception occurs
     * @return true if load was successful, false otherwise
     */
    public boolean load(Properties prp) throws IMException {
        // The previous content is cleared before the optional carry-over properties are added, so
        // prp values are overwritten by keys read from the file.
        m_content.clear();
        if( prp != null ) m_content.putAll(prp);
        // When the study has no DICOM location, dir is null and the path becomes
        // "null/.info/storestate.rec"; the dir null check below keeps that path from being read.
        String dir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
        final File fileS = new File(dir + "/.info/storestate.rec");

        if (dir != null && fileS.exists()) {
          try {
            m_content.recReadEx( fileS.getAbsolutePath() );
          } catch (IOException io) {
            throw new IMException("Reading storestate.rec file failed due to an I/O error", io);
          }
	  // A file whose Version differs from the current one is rewritten by native code and then
	  // read again, so callers always see converted content.
	  if (!m_currentStorestateVersion.equals(m_content.getProperty("Version"))) {
            convert();
	    // The content is read again without clearing, so keys from the pre-conversion read that
	    // the converted file no longer has stay in m_content.
	    m_content.recRead( fileS.getAbsolutePath() );
	  }
          return true;
        }
        return false;
    }

    /**
     * Convert old-version storestate to new version and write it to study's rec file.
     * This method is called automatically by load method.<br>
     * <b>After this call it is required to reload file again!</b>
     * @throws mellevex.exception.IMException if conversion fails
     */
    void convert() throws IMException {
        // The lock flag is passed so the native conversion knows whether this object already holds
        // the storestate lock.
        if(!convert(m_study, m_locked))
            throw new IMException("EXCEPTION_COULD_NOT_UPGRADE_STORESTATE", true);
    }

    
    /**
     * Lock storestate file.
     * @return true if file was locked succesfully, false otherwise
     */
    public boolean lock() {
        m_locked = lock(m_study);
        return m_locked;
    }
    
    /**
     * Unlocks study's storestate file.
     * File must be locked by lock() call. If not nothing will happened.
     */
    public void unlock() {
        // unlock only releases a lock taken through this object, so calling it without lock() has
        // no effect.
        if( !m_locked ) return;
        unlock(m_study);
        m_locked = false;
    }
    
    /**
     * Modify file contents using set of modification rules in native code.
     * This method calls load() after modification of file to get new content to internal Poperties. 
     * That is the reason that this method throws IMException.
     * @param mod - set of modify rules
     * @throws mellevex.exception.IMException if I/O exception occurs
     * @return true if file was modified successfully, false otherwise
     */
    public boolean modify(Vector<String> mod) throws IMException {
      if( mod == null ) throw new NullPointerException("Mod Vector cannot be null");
      // After a successful native modify the content is reloaded, so getters reflect the file; on
      // failure the in-memory content is left unchanged.
      if (modify(m_study, m_mode, mod.toArray(new String[0]), m_locked)) {
        load( null );
        return true;
      }
      return false;
    }
    
    /**
     * Makes memory backup of file contents. 
     * If no contents are loaded yet, load() is called first.
     * @throws mellevex.exception.IMException if I/O exception occurs
     * @return true if backup was successful, false otherwise
     */
    public boolean backup() throws IMException {
        // An empty content triggers a load; if there is no storestate file the backup is not taken
        // and m_backup keeps its previous value.
        if( m_content.isEmpty() && !load() )
            return false;
        m_backup = new IMProperties();
        m_backup.putAll(m_content);
        
        return true;
    }
    
    /**
     * Restores contents of file from backup made by backup() method.
     * Writes the backup to the storestate file.
     * @return true if file restored successfully, false otherwise
     */
    public boolean restore() {
        // An empty backup is treated as nothing to restore rather than writing an empty storestate
        // file.
        if( this.m_backup == null || m_backup.isEmpty() ) return false;
        String dir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
        if( dir == null ) return false;
        final File recFile = new File(dir, ".info/storestate.rec");
        // write file to private temp file and rename it over the storestate file
        final File otmp = new File(dir, ".info/.ss_" + System.currentTimeMillis() + "." + Helper.getCounter());
	m_backup.recWrite( otmp.getPath() );
        // Renaming over the rec file replaces it in one step, so readers see either the old or the
        // complete restored file; on failure the temporary file is removed.
        if (!Helper.renameToNotThrowsException(otmp, recFile)) { otmp.delete(); return false; }
        return true;
    }
}
