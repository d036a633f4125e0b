/*
 * Serializable carrier for a user's viewer start data: settings, monitor setup, layout names and
 * one layout.
 */
package com.calretro.epvweb.shared;

import com.calretro.epvlib.erbase.EPVUserSettingsData;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class EPVUserData implements IsSerializable {
	public EPVUserSettingsData settings;
	public EPVWebMonitorSetup monitors;
	public List<String> list;
	public EPVWebLayoutSetup hanging;
}
