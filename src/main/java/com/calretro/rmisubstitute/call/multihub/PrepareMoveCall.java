/*
 * Asks a source hub to prepare moving a study to a target hub. It returns a Result with a success
 * flag, information about each device involved and a map of shortcuts. The call is routed by the
 * hub field: the hub itself runs the phonebook handler, and any other device forwards the call
 * toward it. DeviceInfo and Result are Serializable so the answer can come back through
 * `invokeThere`.
 */
package com.calretro.rmisubstitute.call.multihub;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrepareMoveCall extends AbstractSingleCall<PrepareMoveCall.Result> {

	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = "Single.MHPrepareMove";

	String study;
	String hub;
	String targetHub;

	/**
	 * One device entry in the reply: its ID, a directory for late objects, and whether the device
	 * is a hub.
	 */
	public static class DeviceInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		String device;
		String lateObjectDir;
		boolean isHub;

		public DeviceInfo(String device, String lateObjectDir, boolean isHub) {
			this.device = device;
			this.lateObjectDir = lateObjectDir;
			this.isHub = isHub;
		}

		public String getDevice() {
			return device;
		}

		public String getLateObjectDir() {
			return lateObjectDir;
		}

		public boolean isHub() {
			return isHub;
		}

	}

	/**
	 * Starts with success false and empty collections, so success stays false unless
	 * `setSuccess(true)` is called. `addShortcut` uses `HashMap.put`, so a second shortcut for the
	 * same source replaces the first.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;

		boolean success = false;
		HashMap<String, String> shortcuts = new HashMap<String, String>();
		List<DeviceInfo> devices = new LinkedList<DeviceInfo>();

		public List<DeviceInfo> getDevices() {
			return devices;
		}

		public void addDevice(DeviceInfo device) {
			devices.add(device);
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public void addShortcut(String source, String target) {
			shortcuts.put(source, target);
		}

		public Map<String, String> getShortcuts() {
			return shortcuts;
		}
	}

	/**
	 * Parameter order is study, targetHub, then hub, which differs from the field order. Swapping
	 * the last two arguments would route the call to the target hub instead of the hub being moved
	 * from.
	 */
	public PrepareMoveCall(String study, String targetHub, String hub) {
		this.study = study;
		this.targetHub = targetHub;
		this.hub = hub;
	}

	@Override
	public Result run(RMIContext rmiContext) throws Exception {
		if (DOTCOMHELPER.getSelfDeviceID().equals(hub))
			return RmiSubstituteStub.getPhonebook().mhPrepareMove(rmiContext, study, targetHub);
		else {
			String server = DOTCOMHELPER.getServerNameTowards(hub);
			if (server == null)
				throw new LocalException("Target device " + hub + " could not be found in hierarchy");
			return RMISubstituteCore.invokeThere(rmiContext, server, this);
		}
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
