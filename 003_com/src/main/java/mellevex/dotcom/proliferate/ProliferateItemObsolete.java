/*
 * Base for items that run remotely through RMISubstitute and spread across the device tree.
 * Subclasses supply prepareForSending, runLocal and getDuplicateID and keep their state in
 * m_params, which is URL-encoded for task files. run executes the item locally and then
 * proliferateOnly forwards it to the parent, children and backup target not already listed in the
 * context's devices. Unless callMixedVersion is true, it sends only to peers whose main version
 * matches its own. A failed forward creates a retry task that stores the encoded context. That
 * task later enters through the public sendProliferateItem, which restores the context and sends
 * without creating another task.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.iface.RmiExecutable;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.jsputil.DotcomToolbox;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

abstract public class ProliferateItemObsolete extends RmiExecutable {
	private static final long serialVersionUID = 1L;

	/**
	 * Key under which the encoded RMI context is stored when a fallback task is created, so the
	 * retry can reuse it.
	 */
	public static final String RMICONTEXT = "rmiContext";

	/**
	 * Subclasses store what they need to be rebuilt here; its content is what goes into task
	 * files.
	 */
	protected Properties m_params = new Properties();

	/**
	 * Filled lazily by getRmiContext and reused on later calls.
	 */
	private RMIContext m_context;

	/**
	 * On first use it decodes the context from RMICONTEXT if present; decode errors are only
	 * logged. It then falls back to a new context built from the session, or to a context with
	 * null when the session is null.
	 */
	private RMIContext getRmiContext(Session session) throws IMException, SQLException {
		if (null == m_context) {
			if (m_params.containsKey(RMICONTEXT)) {
				try {
					m_context = RMIContext.decodeContext(m_params.getProperty(RMICONTEXT));
				} catch (IOException e) {
					Helper.ERRORLOG("deserializing RMI context failed: " + Helper.toString(e));
				} catch (ClassNotFoundException e) {					
					Helper.ERRORLOG("deserializing RMI context failed: " + Helper.toString(e));
				}
			}
			if(null == m_context) 
				m_context = (session == null) ? new RMIContext(null) : RMISubstitute.createContext(session);
		}
		return m_context;
	}

	public void setParameter(String param, String value) {
		m_params.setProperty(param, value);
	}

	static final void decodeParameters(String encodedProps, Properties props) throws IOException {
		// Inverse of encodeParameters: URL-decodes the UTF-8 text, then parses it as properties
		// text.
		props.load(new StringReader(Helper.URLDecodeUTF8(encodedProps)));
	}

	static final String encodeParameters(Properties props) throws IOException {
		StringWriter sw = new StringWriter();
		try {
			// store writes properties text, including a date comment line; URL-encoding then makes
			// it usable as a single task argument.
			props.store(sw, null);
			return Helper.URLEncodeUTF8(sw.getBuffer().toString());
		} finally {
			sw.close();
		}
	}

	String getEncodedParameters() throws IOException {
		return encodeParameters(m_params);
	}

	// returns 0 for success
	public final int sendProliferateItem(Session session, Properties prpArgs, int retry, IMScriptContext context) throws IMException, SQLException {
		m_params.putAll(prpArgs);
		prepareForSending(session);
		RMIContext rmiContext = getRmiContext(session);
		return sendProliferateItem(session, rmiContext, m_params.getProperty("PEER"), false);
	}

	/**
	 * res stays -1 only when no send is attempted; any exception thrown while invoking or casting
	 * the remote result counts as 1.
	 */
	protected static final int sendProliferateItem(Session session, RMIContext rmiContext, String peer, ProliferateItemObsolete item,
			boolean createFallbackTask) {
		int res = -1;
		try {
			res = (Integer) RMISubstitute.invokeThere(session, rmiContext, peer, item);
		} catch (Exception e) {
			Helper.ERRORLOG("Sending " + item + " to " + peer + " failed:" + Helper.toString(e));
			res = 1; // not successful => need to try again
		}

		if (res != 0 && createFallbackTask) { // failed: create a task to retry later
			try {
				Helper.DEBUG("Creating task toward " + peer + ", with params " + Helper.toString(item.m_params));
				Helper.debugTrace();
				if (null != rmiContext){
					// The context is encoded into the item's own parameters, so it also appears in
					// the snapshot copied below.
					item.m_params.setProperty(RMICONTEXT, RMIContext.encodeContext(rmiContext));
				}
				
				Properties paramProps = new Properties();
				paramProps.putAll(item.m_params);
				// The duplicate id and the post-collapse flag are passed on for the task daemon's
				// handling of duplicate tasks.
				ProliferateTaskObsolete.createTask(item.getClass().getName(), paramProps, peer, item.getDuplicateID(), item.isPostCollapsed());
			} catch (IOException e) {
				Helper.ERRORLOG("creating task file for proliferation (" + item.getClass().getName() + " -> " + peer + ") failed: "
					+ Helper.toString(e));
			}
		} else if (res != 0) {
			Helper.DEBUG("Skipped creating task toward " + peer + ", with params " + Helper.toString(item.m_params));
		}
		return res;
	}

	private final int sendProliferateItem(Session session, RMIContext rmiContext, String peer, boolean createFallbackTask) {
		 return sendProliferateItem(session, rmiContext, peer, this, createFallbackTask);
	}

	public void proliferateOnly(Session session) {
		proliferateOnly(RMISubstitute.createContext(session));
	}

	// sends the item on to the parent, children and backup target that have not got it yet
	public void proliferateOnly(RMIContext rmiContext) {
		Session session = (Session) rmiContext.getSession();
		prepareForSending(session);
		Set<String> appliedDevices=new HashSet<String>();
		// Seeded with the devices already recorded in the context, so those devices are skipped.
		// Every peer that is handled is added afterwards, whether it was sent to, skipped for its
		// version, or failed.
		appliedDevices.addAll(rmiContext.getDevices());

		Set<RmiPeerType> devTypes = getDevTypesToCall();
		// Stays 0 if the version lookup fails; a peer whose lookup also fails reports 0 too, so 0
		// equals 0 and sending goes ahead.
		Integer myVersion=0;
		try {
			if(!callMixedVersion()){
				myVersion = DotcomToolbox.getMainVersionSelf();
			}
		} catch (Exception e) {
			HELPER.defaultCatch(e);
		}

		try {
			String parent = DotcomConfig.selfParent();
			// The parent is contacted only if configured, not yet applied and PARENT is among the
			// requested types.
			if (null != parent && !appliedDevices.contains(parent) && devTypes.contains(RmiPeerType.PARENT)) {
				if(!callMixedVersion()){
					Integer otherVersion=0;
					try {
						otherVersion = DotcomToolbox.getMainVersion(parent);
					} catch (Exception e) {
						Helper.defaultCatch(e);
					}
					if(!Objects.equals(myVersion, otherVersion)){
						Helper.DEBUG("NOT proliferating toward " + parent + ", because it's on different version");
					}else{
						Helper.DEBUG("Proliferating toward " + parent + ", original source is " + Helper.toString(appliedDevices));
						sendProliferateItem(session, rmiContext, parent, true);
					}
				}else{
					Helper.DEBUG("Proliferating toward " + parent + ", original source is " + Helper.toString(appliedDevices));
					sendProliferateItem(session, rmiContext, parent, true);
				}
				appliedDevices.add(parent);
			}

			// Children are visited when CHILD is requested, or when HUB is requested and this
			// device is db-only.
			if (devTypes.contains(RmiPeerType.CHILD) || (devTypes.contains(RmiPeerType.HUB) && DotcomConfig.selfDevice().isDbOnly())) {
				for (String child : DotcomConfig.selfChildren()) {
					if (appliedDevices.contains(child))
						continue; 
					if(!callMixedVersion()){
						Integer otherVersion=0;
						try {
							otherVersion = DotcomToolbox.getMainVersion(child);
						} catch (Exception e) {
							Helper.defaultCatch(e);
						}
						if(!Objects.equals(myVersion, otherVersion)){
							Helper.DEBUG("NOT proliferating toward " + child + ", because it's on different version");
							// Marking the skipped child means a backup target equal to it is
							// skipped as well.
							appliedDevices.add(child);
							continue; 
						}
					}	
					Helper.DEBUG("Proliferating toward " + child + ", original source is " + Helper.toString(appliedDevices));
					sendProliferateItem(session, rmiContext, child, true);
					appliedDevices.add(child);
				}
			}

			if (devTypes.contains(RmiPeerType.BACKUP_TARGET)) {
				String backupTarget = DotcomConfig.selfBackupTarget();
				if (null != backupTarget) {
					// appliedDevices is created above and is never null here.
					if (appliedDevices != null && !appliedDevices.contains(backupTarget)) {
						if(!callMixedVersion()){
							Integer otherVersion=0;
							try {
								otherVersion = DotcomToolbox.getMainVersion(backupTarget);
							} catch (Exception e) {
								Helper.defaultCatch(e);
							}
							if(!Objects.equals(myVersion, otherVersion)){
								Helper.DEBUG("NOT proliferating toward " + backupTarget + ", because it's on different version");
								
							}else{
								Helper.DEBUG("Proliferating toward " + backupTarget + ", original source is " + HELPER.toString(appliedDevices));
								sendProliferateItem(session, rmiContext, backupTarget, true);
							}
						}else{
							Helper.DEBUG("Proliferating toward " + backupTarget + ", original source is " + HELPER.toString(appliedDevices));
							sendProliferateItem(session, rmiContext, backupTarget, true);
						}
						appliedDevices.add(backupTarget);
					}
				}
			}
		} catch (Exception e) { 
			Helper.ERRORLOG("Proliferation (" + this.getClass().getName() + ") failed: " + Helper.toString(e));
		}
	}

	/** Runs the item locally, then proliferates it further.
	 * 
	 * @param rmiContext
	 * @return 0 on success, otherwise the result of runLocal
	 */
	public Serializable run(RMIContext rmiContext) {
		Helper.DEBUG("run called, RMIContext is " + rmiContext);
		int res = runLocal(rmiContext);
		// A non-zero local result stops forwarding and is returned as is.
		if (res != 0){
			return res;
		}

		proliferateOnly(rmiContext);
		// Send failures do not change this result; the fallback tasks created by proliferateOnly
		// cover them.
		return 0;
	}

	/** Called on the element before the item is sent on.
	 * @return 0 on success
	 */
	public abstract int prepareForSending(Session session);

	/** The method is called on the element during proliferation
	 *
	 * @return 0 on success
	 */
	public abstract int runLocal(RMIContext rmiContext);


	/** This duplicate id denotes distinct tasks.
	 * @return
	 */
	public abstract String getDuplicateID();
	/** true if the task (if one is created) is to be collapsed in post processing
	 * @return
	 */
	public boolean isPostCollapsed() {
		// Subclasses return true to ask that their retry task be collapsed in post processing.
		return false;
	}

	public String toString() {
		return this.getClass().getName();
	}
}
