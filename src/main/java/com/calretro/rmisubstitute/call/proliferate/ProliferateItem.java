/*
 * Runs a call on this device and then hands it on to neighbouring devices: the parent, the
 * children or the backup target. All of the item's arguments live in one Properties object. That
 * object is written with Properties.store and URL-encoded for transport, and the caller's RMI
 * context rides along inside it. run calls runLocal first and proliferates only when that returns
 * 0. proliferateOnly passes each eligible peer to createTask. sendProliferateItem merges extra
 * arguments, lets the subclass prepare through prepareForSending, and then invokes the item on one
 * peer.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.call.AbstractSimpleCall;
import com.calretro.rmisubstitute.param.RmiScriptContext;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public abstract class ProliferateItem extends AbstractSimpleCall<Integer> {
	protected final static String CALLPREFIX = "Proliferate.";

	private static final long serialVersionUID = 1L;

	protected static final String DEVTYPESTOCALL = "DEVTYPESTOCALL";

	public static final String RMICONTEXT = "rmiContext";
	public static final String PEER = "PEER";

	/**
	 * UTF-8 support is required of every Java runtime, so this catch only turns the checked
	 * exception into an unchecked one.
	 */
	public static String URLEncodeUTF8(final String src) {
		try {
			return URLEncoder.encode(src, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(
					"Encoding \"UTF-8\" not implemented.");
		}
	}

	public static String URLDecodeUTF8(final String src) {
		try {
			return URLDecoder.decode(src, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(
					"Encoding \"UTF-8\" not implemented.");
		}
	}

	/**
	 * Holds all of the item's state that must survive encoding; subclasses keep their arguments
	 * here under their own keys.
	 */
	protected Properties m_params = new Properties();

	/**
	 * Decodes the context lazily on the first call that finds the RMICONTEXT key. If decoding
	 * fails, the error is logged and null is returned, and m_context stays null, so the next call
	 * tries again.
	 */
	public RMIContext getRmiContext() throws SQLException {
		if (m_context == null && m_params.containsKey(RMICONTEXT)) {
			try {
				m_context = RMIContext.decodeContext(m_params
						.getProperty(RMICONTEXT));
			} catch (final IOException e) {
				HELPER.ERRORLOG("deserializing RMI context failed: "
						+ HELPER.toString(e));
			} catch (final ClassNotFoundException e) {
				HELPER.ERRORLOG("deserializing RMI context failed: "
						+ HELPER.toString(e));
			}
		}
		return m_context;
	}

	public void setParameter(final String param, final String value) {
		m_params.setProperty(param, value);
	}

	public void getParametersTo(final Properties props) {
		props.putAll(m_params);
	}

	/**
	 * Reverses encodeParameters: it URL-decodes the text and loads the key=value lines it
	 * contains; keys already in props are overwritten.
	 */
	public final static void decodeParameters(final String encodedProps,
			final Properties props) throws IOException {
		props.load(new StringReader(URLDecodeUTF8(encodedProps)));
	}

	public final static String encodeParameters(final Properties props)
			throws IOException {
		final StringWriter sw = new StringWriter();
		try {
			props.store(sw, null);
			return URLEncodeUTF8(sw.getBuffer().toString());
		} finally {
			sw.close();
		}
	}

	/* package */
	String getEncodedParameters() throws IOException {
		return encodeParameters(m_params);
	}

	/**
	 * prpArgs overwrite any existing keys with the same name, and the PEER key must come from them
	 * or from earlier parameters. A nonzero code from prepareForSending is returned as-is and
	 * nothing is sent. An exception from invokeThere is turned into a code by onException.
	 */
	final public int sendProliferateItem(RMIContext rmiContext,
			Properties prpArgs, final int retry, final RmiScriptContext context)
			throws SQLException {
		m_params.putAll(prpArgs);
		final String peer = m_params.getProperty(PEER);
		int res = 0;
		res = prepareForSending(rmiContext, peer);
		if (res != 0) {
			HELPER.ERRORLOG("Prepare for Sending " + this + " to " + peer
					+ " failed:" + res);
			return res;
		}
		try {
			res = RMISubstituteCore.invokeThere(rmiContext, peer, this);
		} catch (final Exception e) {
			res = onException(e, peer);
		}
		return res;
	}

	/**
	 * The default maps every send failure to 1; subclasses may override this to return other
	 * codes.
	 */
	protected int onException(final Exception e, final String peer) {
		HELPER.ERRORLOG("Sending " + this + " to " + peer + " failed:"
				+ HELPER.toString(e));
		return 1;
	}

	/**
	 * Stores the encoded context in the item's own params so that getRmiContext on the receiving
	 * side can restore it. This changes the item itself, so each peer handed the same item gets
	 * the same context.
	 */
	public static final void createTask(final RMIContext rmiContext,
			final String peer, final ProliferateItem item) throws IOException {
		HELPER.DEBUG("Creating task toward " + peer + ", with params "
				+ HELPER.toString(item.m_params));
		if (rmiContext != null) {
			item.m_params.setProperty(RMICONTEXT,
					RMIContext.encodeContext(rmiContext));
		}
		HELPER.createProliferateTask(item, peer);
	}

	/**
	 * appliedDevices starts with the devices already in the context, so the item is never sent
	 * back toward them. Each peer that is considered is added afterwards, so one device reached as
	 * parent, child and backup target gets at most one task.
	 */
	public void proliferateOnly(RMIContext rmiContext) {
		HELPER.DEBUG("Proliferating runs ");

		final Set<String> appliedDevices = new HashSet<String>();

		appliedDevices.addAll(rmiContext.getDevices());

		// Decides which peer groups below are visited at all.
		Set<RmiPeerType> devTypes = getDevTypesToCall();
		Integer myVersion = 0;
		// When callMixedVersion is true, no versions are read. If reading this device's own
		// version fails, myVersion stays 0.
		try {
			if (!callMixedVersion())
				myVersion = DOTCOMHELPER.getMainVersionSelf();
		} catch (Exception ex) {
			HELPER.defaultCatch(ex);
		}

		try {
			String parent = DOTCOMHELPER.getParentDeviceID();
			if (parent != null && !appliedDevices.contains(parent)
					&& devTypes.contains(RmiPeerType.PARENT)) {
				if (!callMixedVersion()) {
					Integer otherVersion = 0;
					// A failed lookup leaves otherVersion at 0, which is then compared with
					// myVersion.
					try {
						otherVersion = DOTCOMHELPER.getMainVersion(parent);
					} catch (Exception ex) {
						HELPER.defaultCatch(ex);
					}
					if (myVersion != otherVersion)
						HELPER.DEBUG("NOT proliferating toward " + parent
								+ ", because it's on different version");
					else {
						HELPER.DEBUG("Proliferating toward " + parent
								+ ", original source is "
								+ HELPER.toString(appliedDevices));
						createTask(rmiContext, parent, this);
					}
				} else {
					HELPER.DEBUG("Proliferating toward " + parent
							+ ", original source is "
							+ HELPER.toString(appliedDevices));
					createTask(rmiContext, parent, this);
				}
				// The parent is marked as handled even when it was skipped for its version.
				appliedDevices.add(parent);
			}
			// Children are visited when CHILD is requested, or when HUB is requested and
			// isSelfDbOnly is true.
			if (devTypes.contains(RmiPeerType.CHILD)
					|| (devTypes.contains(RmiPeerType.HUB) && DOTCOMHELPER
							.isSelfDbOnly())) {
				for (final String child : DOTCOMHELPER.selfChildren()) {
					if (!appliedDevices.contains(child)) {
						if (!callMixedVersion()) {
							Integer otherVersion = 0;
							try {
								otherVersion = DOTCOMHELPER
										.getMainVersion(child);
							} catch (Exception ex) {
								HELPER.defaultCatch(ex);
							}
							if (myVersion != otherVersion) {
								HELPER.DEBUG("NOT proliferating toward "
										+ child
										+ ", because it's on different version");
								// A skipped child is still recorded so that no later step
								// considers it again.
								appliedDevices.add(child);
								continue;
							}
						}
						HELPER.DEBUG("Proliferating toward " + child
								+ ", original source is "
								+ HELPER.toString(appliedDevices));
						createTask(rmiContext, child, this);
						appliedDevices.add(child);
					}
				}
			}
			// The backup target follows the same version rules as the parent.
			if (devTypes.contains(RmiPeerType.BACKUP_TARGET)) {
				final String backupTarget = DOTCOMHELPER.selfBackupTarget();
				if (backupTarget != null
						&& appliedDevices != null
						&& !appliedDevices.contains(backupTarget)) {
					if (!callMixedVersion()) {
						Integer otherVersion = 0;
						try {
							otherVersion = DOTCOMHELPER
									.getMainVersion(backupTarget);
						} catch (Exception ex) {
							HELPER.defaultCatch(ex);
						}
						if (myVersion != otherVersion)
							HELPER.DEBUG("NOT proliferating toward "
									+ backupTarget
									+ ", because it's on different version");
						else {
							HELPER.DEBUG("Proliferating toward " + backupTarget
									+ ", original source is "
									+ HELPER.toString(appliedDevices));
							createTask(rmiContext, backupTarget, this);
						}
					} else {
						HELPER.DEBUG("Proliferating toward " + backupTarget
								+ ", original source is "
								+ HELPER.toString(appliedDevices));
						createTask(rmiContext, backupTarget, this);
					}
					appliedDevices.add(backupTarget);
				}
			}
		} catch (final Exception e) {
			// Any exception ends the remaining peer steps; it is logged and not rethrown, so run
			// still returns 0.
			HELPER.ERRORLOG("Proliferation (" + getClass().getName()
					+ ") failed: " + HELPER.toString(e));
		}

		HELPER.DEBUG("Proliferating ends ");
	}

	@Override
	public Integer run(RMIContext rmiContext) {
		HELPER.DEBUG("run called, RMIContext is " + rmiContext);
		try {
			final int res = runLocal(rmiContext);
			if (res != 0) {
				return res;
			}
		} catch (StopProliferationException spe) {
			// acknowledge exit and don't proliferate
			return 0;
		}
		proliferateOnly(rmiContext);
		return 0;
	}

	/**
	 * The default peer set is RmiPeerType.PCB; subclasses override this to choose other groups.
	 */
	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PCB;
	}

	/**
	 * Returning true skips every version comparison in proliferateOnly; returning false limits
	 * proliferation to peers with this device's main version.
	 */
	public boolean callMixedVersion() {
		return true;
	}

	public abstract int prepareForSending(RMIContext rmiContext, String peer);

	public abstract int runLocal(RMIContext rmiContext)
			throws StopProliferationException;

	/**
	 * The subclasses here return either a key built from their parameters or a random UUID.
	 */
	public abstract String getDuplicateID();

	public boolean isPostCollapsed() {
		return false;
	}

	/**
	 * Cache filled by getRmiContext; it is kept outside m_params.
	 */
	private RMIContext m_context;

	@Override
	public String toString() {
		// Gives the class name that appears in the log messages above.
		return getClass().getName();
	}

}
