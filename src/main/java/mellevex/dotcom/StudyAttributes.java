package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.singlestudy.StudyAttributesCall;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskdKeystoreParam;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Specifies an interface for managing synchronization of
 * study attributes on different (sibling) servers.
 * From user's point of view the files and their content
 * are the same on the sibling servers. However, some modifiable
 * attributes of such files may differ from server to server.
 * This class provides a generic interface for synchronizing of
 * such modifiable attributes.
 *
 */
public class StudyAttributes {

	public static enum CheckResult {
		/** Attributes are synchronized */
		OK, 
		/** Attributes are out of sync */
		DIFFER,
		/** Synchronization error */
		ERROR
	}

	/** Study identifier */
	String m_study;
	/** Target server (or just a symbolic name) */
	String m_device;
	/** Study store state */
	StoreState m_storeState;
	IMScriptContext m_context;

	/**
	 * Initializes attribute synchronization toolkit
	 * 
	 * @param study study identifier
	 * @param device attribute target
	 */
	public StudyAttributes(String study, String device, IMScriptContext context) throws IMException {
		m_study = study;
		m_device = device;
		m_context = context;
		m_storeState = new StoreState(m_study);
		m_storeState.load();
	}

	public StudyAttributes(String study, String device, IMScriptContext context, StoreState storeState) {
		m_study = study;
		m_device = device;
		m_context = context;
		m_storeState = storeState;
	}

	/**
	 * Synchronizes study attributes to the target server.
	 * Study on the source server is represented by the store state 
	 * (passed in the constructor).
	 * If an attribute on the local server is not set or empty, then no
	 * attempt to synchronize it on the remote server. Otherwise
	 * we either synchronize the attribute, or skip the attribute
	 * depending on the attribute state on the remote server.
	 * 
	 * @param isRecursive propagate attributes to children
	 * @param checkOnly only check whether the current attributes have
	 * to be set. This allows us to use this class for
	 * checking study attributes.
	 */
	public CheckResult setAttributes(boolean isRecursive, boolean checkOnly) {
		return setAttributes(isRecursive, checkOnly, false);
	}

	/**
	 * As above, but allows to skip non-existent studies
	 * @param skipEmptyDirs if <code>true</code> does not try
	 * to synchronize attributes of non-existing study 
	 * (but returns <code>OK</code>).
	 */
	public CheckResult setAttributes(boolean isRecursive, 
		boolean checkOnly, boolean skipEmptyDirs) {

		// With skipEmptyDirs a missing study counts as synchronized, which is what checkAttributes
		// relies on.
		Meta meta = Meta.getMeta(m_study, false);
		if (!meta.exists()) {
			return skipEmptyDirs ?  CheckResult.OK : CheckResult.ERROR;
		}

		IMProperties prp = new IMProperties();
		prp.recRead(meta.getLocation()+"/prp."+m_device);

		StudyAttributesCall.Attributes attributes = 
			new StudyAttributesCall.Attributes();
		String retrievedFlag = m_storeState.getAttribute(
			"Retrieved", "");
		String qrFlag = m_storeState.getAttribute(
			"FromQR", "");
		String dontEditFlag = m_storeState.getAttribute(
			"DontEdit", "");
		String sourceDevice = m_storeState.getAttribute(
			"SourceDevice", "");
		String archiveDevice = m_storeState.getAttribute(
			"ArchiveDevice", "");
		String derived = m_storeState.getAttribute(
			"Derived", "");

		// Each attribute is sent only when it is set locally and differs from the value last
		// recorded for this device in the flag file; an empty local value is never sent. Retrieved
		// and DontEdit are sent as TRUE, never as FALSE, so a peer flag can be raised but not
		// cleared from here.
		if(!"".equals(retrievedFlag)) {
			if(!retrievedFlag.equals(
				prp.getProperty("peerRetrieved"))) {
				attributes.setRetrievedFlag(Boolean.TRUE);
			}
		} else if(!"".equals(qrFlag)) {
			// this is a small hack: study is retrieved over
			// the qr interface: set Retrieved flag
			if(!qrFlag.equals(
				prp.getProperty("peerRetrieved"))) {
				// Records the QR value as the Retrieved value pushed, so it is saved as
				// peerRetrieved below; without this the stored value would stay empty and the
				// comparison would repeat on every run.
				retrievedFlag = qrFlag;
				attributes.setRetrievedFlag(Boolean.TRUE);
			}
		}
		if(!"".equals(dontEditFlag)) {
			if(!dontEditFlag.equals(
				prp.getProperty("peerDontEdit"))) {
				attributes.setDontEditFlag(Boolean.TRUE);
			}
		}
		if(!"".equals(sourceDevice)) {
			if(!sourceDevice.equals(
				prp.getProperty("peerSourceDevice"))) {
				attributes.setSourceDevice(sourceDevice);
			}
		}
		if(!"".equals(archiveDevice)) {
			if(!archiveDevice.equals(
				prp.getProperty("peerArchiveDevice"))) {
				attributes.setArchiveDevice(archiveDevice);
			}
		}
		if(!"".equals(derived)) {
			if(!derived.equals(
				prp.getProperty("peerDerived"))) {
				attributes.setDerived(derived);
			}
		}

		// Nothing differs, so no remote call is made and the flag file is left as it is.
		if (attributes.isEmpty()) {
			return CheckResult.OK;
		}
		if (checkOnly) {
			return CheckResult.DIFFER;
		}

		StudyAttributesCall.Controls controls =
			new StudyAttributesCall.Controls();
		controls.setRecursive(isRecursive);
		controls.setOrder(StudyToolbox.isOrder(m_study));

        // Any Throwable from login or the remote call is logged and treated as a false result, so
        // this method reports ERROR instead of throwing.
        boolean result = false;
        try {
            UserManagerFacade userManager = ServiceContainer.getUserManager();
            Session session = userManager.sessionSignatureCheck(
                LoginServiceToolbox.loginService(userManager, new TaskdKeystoreParam(), null));
    		result = RMISubstitute.invokeThere(RMISubstitute.createContext(session),
                m_device, new StudyAttributesCall(
                m_study, 
                m_context.toRmiSC(), 
                attributes, 
                controls)).booleanValue();
        } catch (Throwable th) {
            Helper.ERRORLOG("SetStudyAttribute", "Invoking StudyAttributesCall for " 
                    + m_study + " at " + m_device + " failed: " + Helper.throwable2String(th));
        }

		if (!result) {
			Helper.ERRORLOG("SetStudyAttribute", 
				"Error synchronizing study attributes to " + m_device);
			return CheckResult.ERROR;
		}
		// The flag file is rewritten only after the remote call reports success, so a failed call
		// leaves the old peer values and the next run sends the same attributes again. All five
		// values are stored, including empty ones, so the file records the full local state last
		// pushed to this device.
		prp.clear();
		prp.setProperty("peerRetrieved", retrievedFlag);
		prp.setProperty("peerDontEdit", dontEditFlag);
		prp.setProperty("peerSourceDevice", sourceDevice);
		prp.setProperty("peerArchiveDevice", archiveDevice);
		prp.setProperty("peerDerived", derived);
		prp.recWrite(meta.getLocation()+"/prp."+m_device);
		return CheckResult.OK;
	}

	public static Boolean setStudyAttributes(RMIContext context,
		IMScriptContext scriptContext, String study,
		StudyAttributesCall.Attributes attributes,
		StudyAttributesCall.Controls controls)
		throws IMException, SQLException 
	{
		String callerDevice = context.getCallerDevice();
		DeviceType dt = DicomToolbox.getType(callerDevice);
		// Requests from devices other than PARENT or CHILD are logged and ignored. TRUE is still
		// returned, so the caller does not treat them as failures.
		if(!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt))
		{
			Helper.ERRORLOG("setStudyAttributes", 
				"Ignoring unexpected 'set study attributes' request " +
				"received from " + callerDevice + " for " + study);
			return Boolean.TRUE;
		}

		IMProperties prpSelfRec = new IMProperties();
		prpSelfRec.recRead(IMEnvBase.getEnv("CONF")+"/self.rec");
		StoreState storestate = new StoreState(study);
		boolean isNew = !storestate.load();

		boolean wasArchiveChanged = false;

		Vector<String> modStorestate = new Vector<String>();
		// A study not yet known locally is first created in mode 0 with the process mode from
		// self.rec and the caller as owner. The argument list is then cleared and mode 2 is set,
		// so the attribute changes below are applied as a separate modify.
		if(isNew)
		{
			modStorestate.add("--processmode");
			modStorestate.add(prpSelfRec.getProperty("ProcessMode", "Process"));
			modStorestate.add("--setowner");
			modStorestate.add(callerDevice);
			storestate.setMode(0);
			storestate.modify(modStorestate);
			modStorestate.clear();
			storestate.setMode(2);
		}
	
		// A null or FALSE flag leaves the local flag unchanged; flags are only ever set to yes
		// here.
		if(attributes.getRetrievedFlag() != null && attributes.getRetrievedFlag())
		{
			modStorestate.add("--retrieved");
			modStorestate.add("yes");
		}
		if(attributes.getDontEditFlag() != null && attributes.getDontEditFlag())
		{
			modStorestate.add("--dontedit");
			modStorestate.add("yes");
		}
		if(attributes.getSourceDevice() != null)
		{
			modStorestate.add("--source");
			modStorestate.add(attributes.getSourceDevice());
		}
		if(attributes.getArchiveDevice() != null)
		{
			modStorestate.add("--archive");
			modStorestate.add(attributes.getArchiveDevice());
			// The original archive device is read before modify is called. A change counts only
			// for an existing study, because a new one has no child references to repair.
			String origArchiveDevice = storestate.getArchiveDevice();
			wasArchiveChanged = !isNew &&
				!attributes.getArchiveDevice().equals(origArchiveDevice);
		}
		if(attributes.getDerived() != null)
		{
			modStorestate.add("--derived");
			modStorestate.add(attributes.getDerived());
		}

		if(!modStorestate.isEmpty())
		{
			storestate.modify(modStorestate);
			if(wasArchiveChanged && !DotcomConfig.selfDevice().isDbOnly())
				storestate.fixChildReferences();
		}

		boolean needSetChildRef = false;
		if(!DotcomConfig.selfDevice().isDbOnly())
		{
			String parent = storestate.getNextToStudyTop(DotcomConfig.selfDevice());
			// A child reference is added for the caller unless the caller is the next device
			// toward the study top, that is, the caller is this server's parent for the study.
			// DB-only servers never record child references.
			if(!callerDevice.equals(parent))
			{
				needSetChildRef = true;
				if(controls.isOrder())
				{
					// HACK: if the calling device is a DB-only
					// server with one cluster, disable setting
					// child reference and resort to 'propagate
					// orders' option.
					DotcomDevice dev;
					dev = DotcomConfig.getConfig().getDevice(callerDevice);
					// An unknown caller device (null) keeps the child reference.
					if(dev != null && dev.isDbOnly() && !dev.hasMultipleClusters())
						needSetChildRef = false;
				}
			}
		}

		// The reference name is "child_" plus the caller device, for example "child_PACS2".
		if(needSetChildRef)
			ReferenceCounter.createReference("STUDYDIR", study, "child_"+callerDevice);

		// Recursive propagation passes the caller as devFrom, so the caller is left out and the
		// update does not loop back to it.
		if(controls.isRecursive())
			synchronizeAttributes(scriptContext, study, callerDevice, false);
		return Boolean.TRUE;
	}

	/**
	 * Same flow as setStudyAttributes, but reads values from Properties. It uses the peer id
	 * instead of the caller device and does no PARENT/CHILD check. The flags count only when they
	 * equal "yes", and cOrder and cRecursive count only when they equal "true".
	 */
	@Deprecated
	public static boolean setStudyAttribute(RMIContext context,
		IMScriptContext scriptContext, String parStudy, Properties params)
		throws IMException, SQLException 
	{
		IMProperties prpSelfRec = new IMProperties();
		prpSelfRec.recRead(IMEnvBase.getEnv("CONF")+"/self.rec");

		StoreState storestate = new StoreState(parStudy);
		boolean isNew = !storestate.load();

		String peerId = context.getPeer();

		boolean wasArchiveChanged = false;

		String parDontEditFlag = params.getProperty("cDontEdit");
		String parRetrievedFlag = params.getProperty("cRetrieved");
		String parSourceDevice = params.getProperty("cSourceDevice");
		String parArchiveDevice = params.getProperty("cArchiveDevice");
		String parDerived = params.getProperty("cDerived");
		boolean isOrder = "true".equals(params.getProperty("cOrder"));

		boolean bSetDontEdit = false;
		boolean bSetRetrieved = false;
		boolean isRecursive = "true".equals(params.getProperty("cRecursive"));

		if(parDontEditFlag != null)
		{
			bSetDontEdit = "yes".equals(parDontEditFlag);
		}
		if(parRetrievedFlag != null)
		{
			bSetRetrieved = "yes".equals(parRetrievedFlag);
		}

		Vector<String> modStorestate = new Vector<String>();
		if(isNew)
		{
			modStorestate.add("--processmode");
			modStorestate.add(prpSelfRec.getProperty("ProcessMode", "Process"));
			modStorestate.add("--setowner");
			modStorestate.add(peerId);
			storestate.setMode(0);
			storestate.modify(modStorestate);
			modStorestate.clear();
			storestate.setMode(2);
		}
	
		if(bSetRetrieved)
		{
			modStorestate.add("--retrieved");
			modStorestate.add("yes");
		}
		if(bSetDontEdit)
		{
			modStorestate.add("--dontedit");
			modStorestate.add("yes");
		}
		if(parSourceDevice != null)
		{
			modStorestate.add("--source");
			modStorestate.add(parSourceDevice);
		}
		if(parArchiveDevice != null)
		{
			modStorestate.add("--archive");
			modStorestate.add(parArchiveDevice);
			String origArchiveDevice = storestate.getArchiveDevice();
			wasArchiveChanged = !isNew &&
				!parArchiveDevice.equals(origArchiveDevice);
		}
		if(parDerived != null)
		{
			modStorestate.add("--derived");
			modStorestate.add(parDerived);
		}

		if(!modStorestate.isEmpty())
		{
			storestate.modify(modStorestate);
			if(wasArchiveChanged && !DotcomConfig.selfDevice().isDbOnly())
				storestate.fixChildReferences();
		}

		boolean needSetChildRef = false;
		if(!DotcomConfig.selfDevice().isDbOnly())
		{
			String parent = storestate.getNextToStudyTop(DotcomConfig.selfDevice());
			if(!peerId.equals(parent))
			{
				needSetChildRef = true;
				if(isOrder)
				{
					// HACK: if the calling device is a DB-only
					// server with one cluster, disable setting
					// child reference and resort to 'propagate
					// orders' option.
					DotcomDevice dev;
					dev = DotcomConfig.getConfig().getDevice(peerId);
					if(dev != null && dev.isDbOnly() && !dev.hasMultipleClusters())
						needSetChildRef = false;
				}
			}
		}

		if(needSetChildRef)
			ReferenceCounter.createReference("STUDYDIR", parStudy, "child_"+peerId);

		if(isRecursive)
			synchronizeAttributes(scriptContext, parStudy, peerId, false);
		return true;
	}

	/** 
	 * Returns true if attributes are synchronized
	 */
	public boolean checkAttributes() {
		// This is a check-only run. A missing study counts as synchronized, and no flag file is
		// written.
		return CheckResult.OK == setAttributes(false, true, true);
	}

	/**
	 * Removes flag file
	 * @return <code>true</code> if the flag file has been removed 
	 * or if it did not exist
	 */
	public boolean removeFlagFile() {
		// A missing study returns false, while a missing flag file returns true.
		Meta meta = Meta.getMeta(m_study, false);
		if (!meta.exists()) {
			return false;
		}
		File flagFile = new File(meta.getLocation()+"/prp."+m_device);
		if (!flagFile.exists()) {
			return true;
		}
		return flagFile.delete();
	}

	/**
	 * Creates subtasks that synchronize study attributes to 
	 * other nodes of the server network.
	 * @param doForce if specified, disable diff checking
	 */
	public static void synchronizeAttributes(IMScriptContext taskContext,
		String study, String devFrom, boolean doForce) 
		throws SQLException, IMException 
	{

		// A non-null devFrom means this call is relaying an update. Non-order studies are dropped
		// on DB-only servers, and orders are dropped where order propagation to this server is
		// off. A master call with null devFrom skips both filters.
		if (devFrom != null) {
			// In case this is not a master task
			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			boolean isOrder = StudyToolbox.isOrder(study);
			if (!isOrder && selfDevice.isDbOnly()) {
				// Ignore study
				return;
			}
			if (isOrder && !selfDevice.propagateOrdersToThisServer(null)) {
				// Ignore study
				return;
			}
		}

		StoreState storestate = new StoreState(study);
		storestate.load();

		// The targets are the owner plus every whitespace-separated staged device. The set removes
		// duplicates, so a device that is both owner and staged gets one task.
		Set <String> devices = new HashSet<String>();
		String ownerDevice = storestate.getAttribute(
			"OwnerDevice");
		if(ownerDevice != null)
			devices.add(ownerDevice);
		String stagedDevices = storestate.getAttribute("StagedDevices");
		if(stagedDevices != null)
		{
			StringTokenizer stageds = new StringTokenizer(stagedDevices);
			while(stageds.hasMoreTokens())
			{
				devices.add(stageds.nextToken());
			}
		}

		if (devFrom != null) {
			devices.remove(devFrom);
		}

		// Without a task context, a new job context is created so that child tasks can still be
		// spawned.
		IMScriptContext jobContext = taskContext;
		if (jobContext == null) {
			jobContext = new IMScriptContext(new IMScriptContext.JobInfo(
                null, "Synchronizing study attributes"));
		}

		Iterator<String> devs = devices.iterator();
		while(devs.hasNext())
		{
			String dev = devs.next();
			// Study and device are wrapped in double quotes. For example, study S1 and device D2
			// give: cases.SetStudyAttribute -s "S1" -H "D2", with -f appended when forcing.
			StringBuffer command = new StringBuffer();
			command.append("cases.SetStudyAttribute -s \"").append(study)
				.append("\" -H \"").append(dev).append("\"");
			if (doForce) {
				command.append(" -f");
			}
			jobContext.createChildTask(
				"SET_STUDY_ATTRIBUTES", command.toString());
		}
	}

	/**
	 * Creates a single subtask that synchronizes given 
	 * study attribute to the destination device.
	 * @param doForce if specified, disable diff checking
	 */
	public static void synchronizeAttributesToDevice(
		IMScriptContext taskContext, String study, String device, 
		boolean doForce)
		throws SQLException, IMException {

    	// A null device creates no task.
    	if (device == null) {
    		return;
    	}

		IMScriptContext jobContext = taskContext;
		if (jobContext == null) {
			jobContext = new IMScriptContext(new IMScriptContext.JobInfo(
                null, "Synchronizing study attributes"));
		}

		StringBuffer command = new StringBuffer();
		command.append("cases.SetStudyAttribute -s \"").append(study)
			.append("\" -H \"").append(device).append("\"");
		if (doForce) {
			command.append(" -f");
		}
		jobContext.createChildTask(
			"SET_STUDY_ATTRIBUTES", command.toString());
	}
}
