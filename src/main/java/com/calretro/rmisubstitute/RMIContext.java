package com.calretro.rmisubstitute;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The context a call travels with from device to device: the devices it has passed through (the
 * originating device first), the caller's session info and extra values set by the callers. The
 * session and HTTP request are those of the device running the call and are not sent on.
 */
public class RMIContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Devices the call has passed through, the originating device first and this device last.
	 */
	final List<String> m_lDevices = new ArrayList<String>();

	private final RmiSessionInfo m_sessionInfo;

	private final HashMap<String, Serializable> m_extra = new HashMap<String, Serializable>();

	private transient Session m_session;

	private transient HttpServletRequest m_request;

	/**
	 * A new context starts on this device; sessionInfo may be null for calls made without a
	 * session.
	 */
	public RMIContext(RmiSessionInfo sessionInfo) {
		m_sessionInfo = sessionInfo;
		m_lDevices.add(RmiSubstituteStub.getDotcomHelper().getSelfDeviceID());
	}

	public RmiSessionInfo getSessionInfo() {
		return m_sessionInfo;
	}

	public Session getSession() {
		return m_session;
	}

	public void setSession(Session session) {
		m_session = session;
	}

	public HttpServletRequest getRequest() {
		return m_request;
	}

	public void setRequest(HttpServletRequest request) {
		m_request = request;
	}

	/**
	 * Adds a device to the path; false if the call has already passed through it.
	 */
	public boolean addDevID(String devID) {
		if (m_lDevices.contains(devID)) {
			return false;
		}
		return m_lDevices.add(devID);
	}

	public List<String> getDevices() {
		return Collections.unmodifiableList(m_lDevices);
	}

	/**
	 * The device that sent the call to this one, null when the call started here.
	 */
	public String getCallerDevice() {
		return m_lDevices.size() < 2 ? null : m_lDevices.get(m_lDevices.size() - 2);
	}

	/**
	 * The neighbour the call came from, null when the call started here.
	 */
	public String getPeer() {
		return getCallerDevice();
	}

	public void addExtra(String key, Serializable value) {
		m_extra.put(key, value);
	}

	public Serializable getExtra(String key) {
		return m_extra.get(key);
	}

	/**
	 * Text form of a context, for storing it with a task that runs later.
	 */
	public static String encodeContext(RMIContext context) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(context);
		}
		return Base64.getEncoder().encodeToString(bos.toByteArray());
	}

	public static RMIContext decodeContext(String encoded) throws IOException, ClassNotFoundException {
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
			return (RMIContext) ois.readObject();
		}
	}

	@Override
	public String toString() {
		return "devices=" + m_lDevices + ", user=" + (m_sessionInfo == null ? null : m_sessionInfo.m_userId);
	}

}
