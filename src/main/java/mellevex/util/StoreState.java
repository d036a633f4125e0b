package mellevex.util;

import com.calretro.pacs.store.NativeConnection;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/*** classdocs **************************************************************\ 
 * Storestate management
 \***************************************************************************/
public class StoreState {

    private final String m_study;
    private final IMProperties m_content;
    private IMProperties m_backup;
    private boolean m_locked;
    private int m_mode;
    
    /**
     * The version comes from the environment; the static block sets "1" when it is unset.
     */
    static String m_currentStorestateVersion = IMEnvBase.getEnv("STORESTATE_CURRENT_VERSION");

    
    /*----------------------------------------------------------------*/
    
    private static native boolean convert(
            String studyUID, boolean locked);
    
    private static native boolean lock(String studyUID);
    
    private static native boolean unlock(String studyUID);
    
    private static native boolean modify(
            long nativeSQL,
            String studyUID, int mode, String[] mods,
            boolean locked);
    
    static {
        // The native library must be loaded before any of the native methods are called; a missing
        // UTILS_HOME or file makes class initialisation fail.
        System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libStoreState.so");
        if(m_currentStorestateVersion == null)
        {
            m_currentStorestateVersion = "1";
        }
    }

    /*----------------------------------------------------------------*/

    /** The only mod allowed when recreating and existing storestate   **/
    static final public int CREATE_ONLY = 0;

    /** Only modifications of existing storestates are allowed         **/
    static final public int EXISTING_ONLY = 1;

    /** All storestate updates are allowed (both create and existing)  **/
    static final public int EDIT_ANY = 2;

    /*----------------------------------------------------------------*/
    
    /**
     * Constructor
     * @param study Study instance UID
     * @throws NullPointerException Study Instance UID cannot be null
     */
    public StoreState(String study) 
    {
        if(study == null)
            throw new NullPointerException("Study Instance UID cannot be null");

        // Set variables
        m_study = study;
        m_locked = false;
        m_content = new IMProperties();
        // New instances allow both creating and editing until setMode narrows this.
        m_mode = EDIT_ANY;
    }
    
    /**
     * Get content, don't change!
     * @return 
     */
    public Properties getContent(){
        // This returns the live internal object, so changes made by callers go straight into the
        // loaded state.
        return m_content;
    }

    /**
     * Get value of an attribute
     * @param attribute     Attribute to get
     * @param defaultValue  The Default value to use
     * @return              The value of the attribute
     */
    public String getAttribute(String attribute, String defaultValue){
        return m_content.getProperty(attribute, defaultValue);
    }

    /**
     * Get value of an attribute
     * @param attribute     Attribute to get
     * @return              The value of the attribute
     */
    public String getAttribute(String attribute){
        return m_content.getProperty(attribute);
    }

    // Convenience methods --------------------------------------------

    /**
     * Get a set of destination cluster IDs
     */
    public Set<String> getStagedDevices(){

        HashSet<String> set = new HashSet<>();
        
        /* The supplied StagedDevices string can contain the string
         * "NULL". We do away with that here.
         */
        String stagedDevices = m_content.getProperty("StagedDevices", "");
        StringTokenizer st = new StringTokenizer(stagedDevices);
        while(st.hasMoreTokens()){
            String dev = st.nextToken();
            // The literal token "NULL" is a placeholder and is not a device. Tokens are split on
            // whitespace.
            if(!"NULL".equals(dev))
                set.add(dev);
        }
        
        return set;
    }

    /**
     * Get the device that the study is owned by
     */
    public String getOwnerDevice(){
        return m_content.getProperty("OwnerDevice");
    }

    /**
     * Get the device that the study is owned by
     * @param strForSelf string of Self to return
     */
    public String getOwnerDevice(String strForSelf){
        return m_content.getProperty("OwnerDevice", strForSelf);
    }

    /**
     * Is this \im\ the study owner
     *  This will return true if the StudyOwner attribute is "yes"
     */
    public boolean isStudyOwner(){
        return "yes".equals(m_content.getProperty("StudyOwner"));
    }

    /**
     * Returns a list of dotcom cluster IDs
     * @return An array of dotcom unit cluster IDs
     */
    public String[] getDotcomDevices() {
        return getDotcomDevices(false);
    }

    /**
     * Returns a list of dotcom cluster IDs
     * @param excludeParent
     * @return An array of dotcom unit cluster IDs
     */
    public String[] getDotcomDevices(boolean excludeParent) {

        // A set is used so the owner and staged devices appear only once even when they overlap.
        HashSet<String> set = new HashSet<>();

        String ownerDevice = m_content.getProperty("OwnerDevice");

        if(ownerDevice != null){

            try {
                if (excludeParent) {
                    // If selfParent fails, that device is logged and left out, and processing
                    // continues with the rest.
                    if (!ownerDevice.equals(DotcomConfig.selfParent())) {
                        set.add(ownerDevice);
                    }
                } else {
                    set.add(ownerDevice);
                }
            } catch (IMException ex) {
                Helper.ERRORLOG("StoreState.getDotcomDevices", "EXCEPTION: " + Helper.throwable2String(ex));
            }
        }

        /* The supplied StagedDevices string can contain the string
         * "NULL". We do away with that here.
         */
        String stagedDevices = m_content.getProperty("StagedDevices", "");
        StringTokenizer st = new StringTokenizer(stagedDevices);
        while(st.hasMoreTokens()){
            String dev = st.nextToken();

            if(!"NULL".equals(dev)){
                try {
                    if (excludeParent) {
                        if (!dev.equals(DotcomConfig.selfParent())) {
                            set.add(dev);
                        }
                    } else {
                        set.add(dev);
                    }
                } catch (IMException ex) {
                    Helper.ERRORLOG("StoreState.getDotcomDevices", "EXCEPTION: " + Helper.throwable2String(ex));
                }
            }
        }

        // The order of the returned array follows the HashSet and is not defined.
        if(!set.isEmpty()){
            Helper.DEBUG("StoreState.getDotcomDevices  devices found: " + Helper.toString(set));
        }

        return set.toArray(new String[0]);
    }

    /**
     * Get the archive device and in particular the archive server if not
     * a "level 1" or top archive
     */
    public String getArchiveDevice(){

        /* When called with a StudyUID that has no meta dir, as can
         * happen when no files have been staged yet, storestated try to create
         * (i.e. return empty) the storestate.rec. At this point the archive 
         * device will be "NULL", which is something we have to be aware of. We 
         * don't want to return "NULL" back to the caller. We'd rather return 
         * null instead.
         */

        String archiveDevice = m_content.getProperty("ArchiveDevice");

        if(archiveDevice == null || "NULL".equals(archiveDevice))
            return null;
        else
            if(archiveDevice.startsWith("@Archive-")){
                // 9 is the length of "@Archive-", so "@Archive-X" returns "X". Values without that
                // prefix count as local and give null.
                return archiveDevice.substring(9);
            }else{
                // If local, the starting @ is missing!
                return null;
            }
    }

    /**
     * Get the archive server if not n "level 1" or top archive
     */
    public String getArchiveServer(){

        String archiveDevice = getArchiveDevice();

        // Not null and not top?
        if(null != archiveDevice && !"@TOP".equals(archiveDevice)){
            // A remaining "@" means the part after it is used as the server; an empty remainder
            // gives null.
            int p = archiveDevice.indexOf("@");
            if(p == -1){
                return archiveDevice;
            }else{
                // Should never get here...
                String archiveServer = archiveDevice.substring(p+1);
                return "".equals(archiveServer) ? null : archiveServer;
            }
        }else{
            return archiveDevice;
        }
    }

    /**
     * Will figure out which archive device this instance of \im\ has to talk
     * to in order to find files. Will return null if this \im\ is the archive,
     * or if the archive is the top and the parent is db only.
     *
     * The other place where we would go is the way towards the top archive, so
     * this has to be executed on the archive unit itself if we were tracking
     * something with data available on this \im\.
     */
    public String getNextToArchiveDevice(DotcomDevice selfDevice) throws IMException{

        // Always trying to go towards the top archive
        String archiveServer = getArchiveServer();

        if(archiveServer == null){
            // Nothing to do
            return null;
        }else{
            if("@TOP".equals(archiveServer)){
                // When the archive is the top and the parent holds only a database, there is no
                // file source upward.
                if(DotcomConfig.isParentDbOnly()){
                    return null;
                }
                return selfDevice.getParent();
            }else{
                if(archiveServer.equals(selfDevice.getId())){
                    // We are the archive, just located in the "down" dir
                    return null;
                }else{
                    // Here we have the node id of the device
                    return DotcomConfig.getConfig().getServerNameTowards(archiveServer);
                }
            }
        }
    }

    /**
     * Get the next cluster between here and the top of our 'tree' that we can
     * recall files from.
     *
     * This method will have to check if the archive server cluster is still in
     * our neighborhood or not, and if not use the next dotcom in line for the
     * dotcom structure in order to make a decision.
     *
     * This method should always be executed on the unit that we are recalling
     * the study onto.
     * @param selfDevice
     * @return
     * @throws mellevex.exception.IMException
     */
    public String getNextToStudyTop(DotcomDevice selfDevice) throws IMException{

        String archiveServer = getArchiveServer();

        IMEnv.debugLog("getNextToStudyTop(" + m_study + ") [Archive Server=" + archiveServer + "]");

        // Both no archive and a top archive lead toward the parent, unless that parent is db only.
        if(archiveServer == null || "@TOP".equals(archiveServer)){

            // Now this can be the case in two different situations. 1: This is a dotcom cluster
            // and exactly as in the case where we have the top archive (excluding if we are db only!).
            // 2: This is a NON dotcom parent, in which case we can never talk "up" from this side!

            // The parent may be a db only, check to see if we are even allowed to talk up with files...
            if(DotcomConfig.isParentDbOnly()){

                Meta meta = Meta.getMeta(m_study, false);
                IMEnv.debugLog("getNextToStudyTop(" + m_study + ") isParentDbOnly. Check for " + meta.getLocation() + "/order");

                // Only if we are an order is there a chance of finding files
                if(meta.exists() && (new File(meta.getLocation() + "/order").exists())){

                    IMEnv.debugLog("getNextToStudyTop(" + m_study + ") is an order");
                    // But... if we have more than ONE devices in our parent(s), we can still
                    // communicate files with start/stop reconstructor and rx/tx rules.

                    if(!DotcomConfig.hasParentMultipleClusters()){
                        IMEnv.debugLog("getNextToStudyTop(" + m_study + ") Dotcom does NOT have multiple clusters");
                        // We will talk to the parent and perhaps we will find the files...
                        return selfDevice.getParent();
                    }else{
                        IMEnv.debugLog("getNextToStudyTop(" + m_study + ") Dotcom has multiple clusters");
                    }

                    // To have a start/stop reconstructor we also need to sort order, SourceStudy etc in some tx
                    // rule. If we don't have a start/stop reconstructor or tx-rules towards two or more parents
                    // we can not set a reference towards our parent at this side, because our parent studydir will then
                    // leak.
                }

                // Can't, so give up now
                return null;
            }else{
                // If a clustered parent, we will find the files from there
                return selfDevice.getParent();
            }
        }else{

            if(archiveServer.equals(selfDevice.getId())){
                // We are the archive, just located in the "down" dir
                return null;
            }else{
                // Fishy, but we're not necessarily the archive!
                return DotcomConfig.getConfig().getServerNameTowards(archiveServer);
            }
        }
    }
    
    /**
     * To be set when a study has been created preliminiary for another
     * study that will be received later. This is set on the order but
     * used when searching for files, also to prevent data theft if we
     * have an ORDER and the real study arrives from someone else that
     * already did a partial feed.
     */
    public String getSourceStudy(boolean fallBack){
        // With fallBack set, a missing SourceStudy gives the study's own UID instead of null.
        return getAttribute("SourceStudy", fallBack ? m_study : null);
    }

    /**
     * In the case we have studies we also have the references from children set...
     * Only if we are NOT a child should we have these. We should automate this, i e:
     *
     *  1. Find out if there is a next to archive device, then skip that child
     *  2. Be sure we place proper child references to all other devices
     * @throws mellevex.exception.IMException
     */
    public void fixChildReferences() throws IMException{

        // If there is a next to archive - don't create a reference for that child, but remove it of course
        String nextToArchive = getNextToArchiveDevice(DotcomConfig.selfDevice());

        // Remove all children, set up correct children if not also next to archive
        String[] neighbours = getDotcomDevices();
        if(neighbours == null)
            return;
        for(int i = 0; i < neighbours.length; i++){

            // equals on the neighbour handles a null nextToArchive, and then no neighbour matches.
            if(neighbours[i].equals(nextToArchive)){
                // If this is also the archive, don't even have the issue wrt db only etc...
                // Directly remove it - it should not be there...
                ReferenceCounter.removeReference("STUDYDIR", m_study, "child_" + neighbours[i]);
            }else{
                DotcomDevice dd = DotcomConfig.getConfig().getDevice(neighbours[i]);
                // Devices that are unknown or db only get no child reference created; their
                // existing reference is not removed here.
                if(dd != null && !dd.isDbOnly()){
                    ReferenceCounter.createReference("STUDYDIR", m_study, "child_" + neighbours[i]);
                }
            }
        }
    }
    
    /**
     * Load contents of a storestate.rec file
     * @return false if no storestate.rec, true otherwise
     */
    public boolean load() throws IMException
    {
        return load(null, null);        // No connection, no supplied properties
    }
    
    /**
     * Set mode
     * @param mode  The mode
     */
    public void setMode(int mode){
        /* In Waiting Lock mode the only possible mod is CREATE */
        if(mode == CREATE_ONLY || mode == EXISTING_ONLY || mode == EDIT_ANY)
            m_mode = mode;
    }

    /**
     * Load contents of a storestate.rec file, converting it to the current
     * version if needed
     * @param prp           Properties to start with
     * @param dbConn        Native SQL connection to use
     * @return              false if no storestate.rec, true otherwise
     * @throws IMException  On errors
     */
    public boolean load(NativeConnection dbConn, Properties prp) throws IMException{
            
        // Content is cleared first, so when false is returned only the supplied properties are
        // left.
        m_content.clear();              // Clear the contents
        
        if(prp != null)
            m_content.putAll(prp);
        
        Meta meta = Meta.getMeta(dbConn, m_study, false);

        if(!meta.exists())
            return false;

        File f = new File(meta.getLocation() + "/storestate.rec");

        if(!f.exists())
            return false;

        try {
            // The strict reader is used so an I/O failure surfaces as an IMException.
            m_content.recReadEx(f.getAbsolutePath());
        } catch(IOException e) {
            throw new IMException("Reading storestate.rec file failed due to an I/O error", e);
        }
        
        // Check storestate version
        if(!m_currentStorestateVersion.equals(m_content.getProperty("Version")))
        {
            // The native code rewrites the file, so it is read again to pick up the converted
            // content.
            convert();
            m_content.recRead(f.getAbsolutePath());
        }
        
        return true;
    }
    
    /**
     * Convert storestate to new version
     * @throws IMException 
     */
    void convert() throws IMException
    {
        // The lock flag is passed so the native side knows whether this instance already holds the
        // lock.
        if(!convert(m_study, m_locked))
        {
                throw new IMException("EXCEPTION_COULD_NOT_UPGRADE_STORESTATE", 
                        true);
        }
    }
    
    /**
     * Lock storestate.rec
     * @return true if success, false if not
     */
    public boolean lock()
    {
        // A failed lock leaves m_locked false, so a later unlock() does nothing.
        m_locked = lock(m_study);
        return m_locked;
    }
    
    /**
     * Unlock storestate.rec
     */
    public void unlock()
    {
        // Only a lock taken through this instance is released.
        if(!m_locked)   // Not locked? Return
            return;
        
        unlock(m_study);
        m_locked = false;
    }
    
    /**
     * Modify storestate.rec
     * @param mod new mods
     * @return true if success 
     */
    public boolean modify(Vector<String> mod) throws IMException{
        return modify(null, mod);
    }

    /**
     * Modify storestate.rec
     * @param dbConn The native connection to use
     * @param mod    The new mods
     * @return       true if success 
     * @throws       IMException 
     */
    public boolean modify(NativeConnection dbConn, Vector<String> mod) throws IMException{
        
        // Check for null mods
        if(mod == null)
            throw new NullPointerException("Mod Vector cannot be null");

        // Modify
        if(modify((dbConn == null) ? 0 : dbConn.getNative(), m_study, 
                m_mode, mod.toArray(new String[0]), m_locked))
        {
            // After a successful native change the record is reloaded, so m_content matches the
            // file.
            load(dbConn, null);
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Back up current storestate.rec
     * @return true if successful, false otherwise
     * @throws IMException
     */
    public boolean backup() throws IMException
    {
        // No content and cannot load? Return an error
        if(m_content.isEmpty() && !this.load())
            return false;
        
        // Create backup and add current content to it
        m_backup = new IMProperties();
        // The backup is a snapshot, so later loads do not change it.
        m_backup.putAll(m_content);
        
        return true;
    }
    
    /**
     * Restore a previously created backup
     * @return true if successful, false otherwise 
     */
    public boolean restore()
    {
        Meta meta = Meta.getMeta(m_study, false);
        
        // Backup empty or doesn't exist? Return an error
        if(m_backup == null || m_backup.isEmpty() || !meta.exists())
            return false;
        
        File recFile = new File(meta.getLocation() + "/storestate.rec");
        // The time plus a counter keeps temp names from clashing with each other inside the meta
        // dir.
        File tmpFile = new File(meta.getLocation() + "/.ss_" + 
                System.currentTimeMillis() + "." + Helper.getCounter());
        
        // Writing to a temp file and then renaming keeps a partly written storestate.rec out of
        // place.
        m_backup.recWrite(tmpFile.getPath());       // Write temp file
        
        // Try to rename
        if(!(Helper.renameToNotThrowsException(tmpFile, recFile)))
        {
            // On a failed rename the temp file is removed, and the existing record stays as it
            // was.
            tmpFile.delete();
            return false;
        }
        
        return true;
    }
    
}
