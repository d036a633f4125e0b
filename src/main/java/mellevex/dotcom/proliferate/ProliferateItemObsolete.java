/*
 * Base for items that perform an operation on this device and pass it on to related devices over
 * RMI. run executes runLocal and, only when it returns 0, proliferateOnly, which calls
 * prepareForSending and sends the item to the parent, the children and the backup target as
 * getDevTypesToCall selects. Devices already in the context's device set are skipped, and so are
 * devices on another main version unless callMixedVersion is true. A failed send writes a fallback
 * task holding the item's class name and a copy of m_params with the RMI context encoded in. The
 * Properties overload of sendProliferateItem replays such an item, decoding that context.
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

/**
 * Order of the super() and initialization:
 * a. all variable initializations in the superclass
 * b. super()
 * c. all initializations in the subclass
 */
public abstract class ProliferateItemObsolete extends RmiExecutable {
	private static final long serialVersionUID = 1L;

	public static final String RMICONTEXT = "rmiContext";

	/**
	 * These string properties are what gets copied into fallback tasks, so state that must survive
	 * a deferred send belongs here.
	 */
	protected Properties m_params = new Properties();
	/**
	 * Cached by getRmiContext and filled at most once per object.
	 */
	private RMIContext m_context;
	
	/**
	 * Prefers a context encoded in the parameters by a fallback task; when it is absent or fails
	 * to decode, builds one from the session, or an empty one when the session is null.
	 */
	private RMIContext getRmiContext(Session session) throws IMException, SQLException {
		if (m_context == null) {
			if (m_params.containsKey(RMICONTEXT)) {
				try {
					m_context = RMIContext.decodeContext(m_params.getProperty(RMICONTEXT));
				} catch(IOException e) {
					Helper.ERRORLOG("deserializing RMI context failed: " + Helper.toString(e));
				} catch(ClassNotFoundException e) {
					Helper.ERRORLOG("deserializing RMI context failed: " + Helper.toString(e));
				}
			}
			if (m_context == null)
				m_context = (session == null ? new RMIContext(null): RMISubstitute.createContext(session));
		}
		return m_context;
	}

	public void setParameter(String param, String value) {
		m_params.setProperty(param, value);
	}

	/**
	 * @param props an empty but created Properties object
	 */
	static final void decodeParameters(String encodedProps, Properties props) throws IOException {
		// The text is URL-decoded as UTF-8 before Properties.load, the reverse of
		// encodeParameters; props is added to, not cleared.
		props.load(new StringReader(Helper.URLDecodeUTF8(encodedProps)));
	}

	/**
	 * @param props the Properties object to encode
	 */
	static final String encodeParameters(Properties props) throws IOException {
		StringWriter sw = new StringWriter();
		try {
			// URL-encoding the stored properties text removes its spaces and line breaks, so the
			// whole set can travel as one task argument.
			props.store(sw, null);
			return Helper.URLEncodeUTF8(sw.getBuffer().toString());
		} finally {
			sw.close();
		}
	}

	String getEncodedParameters() throws IOException {
		return encodeParameters(m_params);
	}

	/**
	 * @param prpArgs The parameters known already to the way this method is called.
	 * @return 0 on success, non-zero on failure
	 */
	public final int sendProliferateItem(Session session, Properties prpArgs, int retry, IMScriptContext context) throws IMException, SQLException {
		// Task arguments, including PEER, overwrite matching parameters, then the item reloads its
		// state from them.
		m_params.putAll(prpArgs);
		prepareForSending(session);

		RMIContext rmiContext = getRmiContext(session);

		// No fallback task on this path, so a failed replay returns non-zero to its caller instead
		// of queuing another task.
		return sendProliferateItem(session, rmiContext, m_params.getProperty("PEER"), false);
	}

	protected static final int sendProliferateItem(Session session, RMIContext rmiContext, 
			                                       String peer, ProliferateItemObsolete item, boolean createFallbackTask) {

		// here we already arranged that it won't proliferate back to us
		int res = -1;
		try {
			// The remote result is cast to Integer; any exception, including a failed cast or
			// unboxing, counts as failure 1.
			res = (Integer) RMISubstitute.invokeThere(session, rmiContext, peer, item);
		} catch (Exception e) {
			Helper.ERRORLOG("Sending " + item + " to " + peer + " failed:" + Helper.toString(e));
			res = 1;
		}
		// A non-zero result queues a task for the peer only when createFallbackTask is set;
		// otherwise it is just logged.
		if (res != 0 && createFallbackTask) {
			try {
				Helper.DEBUG("Creating task toward " + peer + ", with params " + Helper.toString(item.m_params));
				Helper.debugTrace();
				if(rmiContext != null)
					item.m_params.setProperty(RMICONTEXT, RMIContext.encodeContext(rmiContext));
				Properties paramProps = new Properties();
				paramProps.putAll(item.m_params);
				ProliferateTaskObsolete.createTask(item.getClass().getName(), paramProps,
						                           peer, item.getDuplicateID(), item.isPostCollapsed());
			} catch (IOException e1) {
				Helper.ERRORLOG("creating task file for proliferation ("
						+ item.getClass().getName() + " -> " + peer + ") failed: "
						+ Helper.toString(e1));
			}
		} else if (res != 0)
			Helper.DEBUG("Skipped creating task toward " + peer + ", with params " + Helper.toString(item.m_params));
		return res;
	}

	private final int sendProliferateItem(Session session, RMIContext rmiContext,
			                              String peer, boolean createFallbackTask) {
		return sendProliferateItem(session, rmiContext, peer, this, createFallbackTask);
	}

	/**
	 * The combination of runLocal and proliferateOnly is for this use:
	 * a. the caller performs an operation locally, outside of this
	 *    proliferation concept
	 * b. in case a. needs to be proliferated, the caller can 
	 *    construct the proliferable item and then call proliferateOnly
	 */
	public void proliferateOnly(Session session) {
		proliferateOnly(RMISubstitute.createContext(session));
	}
	
	public void proliferateOnly(RMIContext rmiContext) {
		Session session = rmiContext.getSession();
		prepareForSending(session);

		// Devices that already have the change, starting with those in the incoming context; each
		// peer handled below is added so it is not called twice.
		Set<String> appliedDevices = new HashSet<String>();

		appliedDevices.addAll(rmiContext.getDevices());

		Set<RmiPeerType> devTypes = getDevTypesToCall();
		// Stays 0 when mixed versions are allowed, since no version is compared then.
		Integer myVersion=0;
		try {
			if (!callMixedVersion()) 
				myVersion = DotcomToolbox.getMainVersionSelf();
		} catch(Exception e) {
			Helper.defaultCatch(e);
		}
		try {
			String parent = DotcomConfig.selfParent();
			// The parent is called only if configured, not yet applied and requested by the peer
			// types.
			if (parent != null && !appliedDevices.contains(parent) && devTypes.contains(RmiPeerType.PARENT)) {
				if (!callMixedVersion()) {
					Integer otherVersion = 0;
					try {
						otherVersion = DotcomToolbox.getMainVersion(parent);
					} catch(Exception e) {
						Helper.defaultCatch(e);
					}
					// If a version lookup threw, its value stays 0, so e.g. local version 3
					// against a failed lookup skips the peer.
					if (!Objects.equals(myVersion, otherVersion)) {
						Helper.DEBUG("NOT proliferating toward " + parent
								+ ", because it's on different version");
					}
					else {
						Helper.DEBUG("Proliferating toward " + parent + ", original source is "
								+ Helper.toString(appliedDevices));
						sendProliferateItem(session, rmiContext, parent, true);
					}
				}
				else {
					Helper.DEBUG("Proliferating toward " + parent + ", original source is "
							+ Helper.toString(appliedDevices));
					sendProliferateItem(session, rmiContext, parent, true);
				}

				// Marked as applied even when skipped for its version.
				appliedDevices.add(parent);
			}

			// && binds tighter than ||, so this reads CHILD, or HUB while this device is DB-only.
			if (devTypes.contains(RmiPeerType.CHILD)
					|| devTypes.contains(RmiPeerType.HUB) && DotcomConfig.selfDevice().isDbOnly())
			{ // either we have to call the children, or we are a DB-only hub, which also means children
				for (String child : DotcomConfig.selfChildren()) {
					if (!appliedDevices.contains(child)) {
						if (!callMixedVersion()) {
							Integer otherVersion = 0;
							try {
								otherVersion = DotcomToolbox.getMainVersion(child);
							} catch(Exception e) {
								Helper.defaultCatch(e);
							}
							if (!Objects.equals(myVersion, otherVersion)) {
								Helper.DEBUG("NOT proliferating toward " + child
										+ ", because it's on different version");
								// A child on another version is marked applied and skipped.
								appliedDevices.add(child);
								continue;
							}
						}
						Helper.DEBUG("Proliferating toward " + child + ", original source is "
								+ Helper.toString(appliedDevices));
						sendProliferateItem(session, rmiContext, child, true);
						appliedDevices.add(child);
					}
				}
			}

			if (devTypes.contains(RmiPeerType.BACKUP_TARGET)) {
				String backupTarget = DotcomConfig.selfBackupTarget();
				if ((backupTarget != null) && (appliedDevices != null) && !appliedDevices.contains(backupTarget)) {
					if (!callMixedVersion()) {
						Integer otherVersion = 0;
						try {
							otherVersion = DotcomToolbox.getMainVersion(backupTarget);
						} catch(Exception e) {
							Helper.defaultCatch(e);
						}
						if (!Objects.equals(myVersion, otherVersion)) {
							Helper.DEBUG("NOT proliferating toward " + backupTarget
									+ ", because it's on different version");
						}
						else {
							Helper.DEBUG("Proliferating toward " + backupTarget + ", original source is "
									+ Helper.toString(appliedDevices));
							sendProliferateItem(session, rmiContext, backupTarget, true);
						}
					}
					else {
						Helper.DEBUG("Proliferating toward " + backupTarget + ", original source is "
								+ Helper.toString(appliedDevices));
						sendProliferateItem(session, rmiContext, backupTarget, true);
					}
					appliedDevices.add(backupTarget);
				}
			}
		} catch (Exception e) {
			// An exception from a configuration lookup ends this call; peers already sent to keep
			// the change.
			Helper.ERRORLOG("Proliferation (" + this.getClass().getName() + ") failed: " 
					+ Helper.toString(e));
		}
	}

	/**
	 * Runs the item locally and, on success, proliferates it further.
	 */
	@Override
	public Serializable run(RMIContext rmiContext) {
		Helper.DEBUG("run called, RMIContext is " + rmiContext);
		int res = runLocal(rmiContext);
		// A local failure returns its code and the item is not passed on.
		if (res != 0)
			return res;
		proliferateOnly(rmiContext);
		
		return 0;
	}

	public abstract int prepareForSending(Session session);
	public abstract int runLocal(RMIContext rmiContext);
	public abstract String getDuplicateID();

	/**
	 * Passed to fallback task creation; false unless a subclass overrides it.
	 */
	public boolean isPostCollapsed() { return false; }
	/** The kinds of peer (parent, children, backup target) the item is sent to. */
	public abstract Set<RmiPeerType> getDevTypesToCall();
	/** Whether the item is sent to peers of another main version too. */
	public boolean callMixedVersion() { return true; }

	@Override
	public String toString() { return this.getClass().getName(); }
}
