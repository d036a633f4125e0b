/*
 * Builds the data for the forward dialog of a set of studies, so each list and option shown is
 * limited to what the session may use. getWidgetData first works out the user's rights, the media
 * license and the allowed forward targets, then sums the study sizes from the study table unless
 * only part of a study is being forwarded. It lets OperToolbox check which studies can be
 * forwarded and build the widget, marking the rest with an error row colour. It then fills the
 * device table, from parent nodes or from the local target table depending on this node's mode,
 * and adds webservice devices. Last come the folder and media burning options, which take their
 * defaults from the user's preferences and the burn config.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.ForwardDevCollectorExecutable;
import com.calretro.rmisubstitute.param.CheckedStudies;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.OperToolbox;
import mellevex.types.IMType;
import mellevex.types.number.IMTypeSSIZ;
import mellevex.types.string.IMTypePN;
import mellevex.util.DeviceConfig;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForwardToolbox {
	
	/**
	 * Formats a raw byte count, passed as a string, into the size text shown to the user; both
	 * places that set the total size string use it.
	 */
	static IMTypeSSIZ m_typeSSIZ = (IMTypeSSIZ) IMType.getTypeFor("SSIZ");
	static IMTypePN m_typePN = (IMTypePN) IMType.getTypeFor("PN");
	
	static String m_tabPage = "cases/index.jsp";	

	/**
	 * With partial set, the title is one fixed message. Otherwise both ChoiceFormats get
	 * studies.size(), so noun and verb agree: with limits {1.0, 2.0}, 1 picks the singular texts
	 * and 3 falls past 2.0 and picks the plurals.
	 */
	public static String getPageTitleFromParams(final List<String> studies, final boolean partial) throws IMException, IOException {
		if (partial) {
			return LocalizedMessage.getSimpleMessage ("CASES_FORWARD_PARTIAL");
		}
		else {
			ChoiceFormat studyPlural = LocalizedMessage.getStudyPluralChoice();
			ChoiceFormat toBeForwardedPlural = new ChoiceFormat (new double [] { 1.0, 2.0 }, new String [] { LocalizedMessage.getSimpleMessage ("CASES_FORWARD_TO_BE_FWD"), LocalizedMessage.getSimpleMessage ("CASES_FORWARD_TO_BE_FWD_PLURAL")});
			return LocalizedMessage.getCompoundMessage("CASES_FORWARD_FORWARD", new Format [] { studyPlural, toBeForwardedPlural}, new Object [] {studies.size(), studies.size()}, true);
		}
	}

	/**
	 * Each failure reaches the caller as an EPException. The widget returned by OperToolbox must
	 * exist before any of the later setters run, so the order of the steps matters.
	 */
	public static ForwardWidgetData  getWidgetData(Session session, List<String> studies, boolean partial) throws EPException {
		boolean useUncompressedSizes = false;
		boolean hasBurnLicense = true;
		
		// This right gates both the device tables and media creation.
		boolean hasForwardRight = session.getRights().hasRight(PacsRight.ForwardExport);
		try {
			// license 8: media burning
			hasBurnLicense = TabBean.hasLicense(8);
		} catch (Throwable t) {
			Helper.defaultCatch(t);
		}
		Set<String> validTargets = MelviLorToolbox.getForwardTargets(session.getUser().getUserId());
		// Media needs the forward right, the license and either the media target or the
		// all-devices wildcard among the user's targets.
		boolean canCreateMedia = hasForwardRight && hasBurnLicense && (validTargets.contains(EPTypeSharedfw.MEDIA) || validTargets.contains(EPTypeSharedfw.ALLDEVS));
		// Copying to a folder is never offered for a partial forward.
		boolean canCopyToFolder = !(partial) && session.getRights().hasRight(PacsRight.Copy) && (validTargets.contains(EPTypeSharedfw.FOLDER) || validTargets.contains(EPTypeSharedfw.ALLDEVS));

		
		//Calculate study sizes
		long tsize = 0;
		if (!partial) {
			// Builds an IN clause with one placeholder per study UID, which fillStrArgs fills in
			// list order.
			String query = "select SUM(SUMSIZE) as s from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID in "+SpsTools.createInClause(studies.size());
			try (	SmartPreparedStatement sps = EPDBConnector.getCachedSps(query); ) {
				sps.fillStrArgs(studies);
				try(ResultSet result = sps.executeQuery(); ) {	
					// The aggregate yields a single row. A sum that does not parse as a long also
					// leaves tsize at 0.
					if (result.next()) {
						// a null sum leaves the size at 0
						try {
							tsize = Long.parseLong(result.getString("s"));
						} catch (NumberFormatException nfExc) {}
					}
				} 
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				// Logged first, then wrapped so the caller sees only EPException.
				throw new EPException(e);
			}
		}	
		// For a partial forward no sum is taken, so the formatted size is that of 0 bytes.
		String stsize = m_typeSSIZ.display(Long.toString(tsize), null, null, session);
		
		
		String[] studyArray = studies.toArray(new String[0]);
		
		//calculate highlighting for certain entries
		CheckedStudies checkedStudies;
		try {
			// An EPException passes through unchanged. Any other exception is wrapped, so callers
			// get one exception type.
			checkedStudies = OperToolbox.getForwardableStudies(session, studyArray);
		} 
		catch (Exception e2) {
			if (e2 instanceof EPException)
				throw (EPException) e2;
			throw new EPException(e2);
		}

		Map<String, OperToolbox.RowHighlight> highlights = null;
		// When every study can be forwarded, highlights stays null and no rows are coloured.
		if (checkedStudies.hasBadStudy()) {
			// One or more of the studies cannot be forwarded. Provide special coloring for them.
			highlights = new HashMap<String, OperToolbox.RowHighlight> ();

			// A single highlight instance is shared by all bad rows.
			OperToolbox.RowHighlight errorHL = new OperToolbox.RowHighlight ("BgErrorRow", null, null);

			for (Iterator<String> i = checkedStudies.getBadStudies().iterator(); i.hasNext();) {
				highlights.put (i.next (), errorHL);
			}
		}

		//create the forward widget 
		ForwardWidgetData fwd = null;
		try {
			// The third argument is the inverse of partial, so whole-study mode is passed on to
			// the widget builder.
			fwd = OperToolbox.getForwardWidgetData(session, studyArray, !partial, useUncompressedSizes, highlights);
		} 
		catch (IOException | SQLException | IMException e1) {
			Helper.defaultCatch(e1);
			e1.printStackTrace();
			throw new EPException(e1);
		}

		// Overwrite the size string if requested in useUncompressedSizes
		if (useUncompressedSizes) {
			// When this is enabled, the widget's own total replaces the database sum.
			tsize = fwd.getTotalSize();
			stsize = m_typeSSIZ.display(Long.toString(tsize), null, null, session);
		}
		
		//set total size
		fwd.setTotalSizeStr(stsize);
		
		//title
		try {
			fwd.setTitleMsg(getPageTitleFromParams(studies, partial));
		} catch (IMException | IOException e) { 
			e.printStackTrace();
			throw new EPException(e);
		}
		
		//forwarding devices
		fwd.setDevicesTitle(LocalizedMessage.getSimpleMessage("CASES_FORWARD_SELECT_TARGET"));
		
	
		// Without the forward right the device tables stay empty, but the folder and media
		// sections below are still set.
		if (hasForwardRight) {
		try {
			
			// Fill "Forward devices" table with contents...
			if (DotcomConfig.selfDevice().isDbOnly()) {
				// QueryRetrieve node in DBONLY mode queries its parents for the devices
				Set<String> remotedevids = BatchStudyCaller.makeCallCombined (RMISubstitute.createContext(session), studyArray,
						new ForwardDevCollectorExecutable());

				// The target table is queried only when parent nodes returned at least one device
				// ID.
				if (!remotedevids.isEmpty()) {
					// Add devices from parents only if it's not already known
					DotcomConfig dc = DotcomConfig.getConfig ();
					final StringBuilder query = new StringBuilder();
					query.append("select * from ").append(IMEnvBase.getEnv("TARGETTBL")).append(" where ID in ").append(SpsTools.createInClause( remotedevids.size())).append(" order by ID");
					try (SmartPreparedStatement select2 = EPDBConnector.getCachedSps( query.toString());) {
						select2.fillStrArgs(remotedevids);
						
						try (ResultSet rs = select2.executeQuery();) {
							while (rs.next()) {
								String name = rs.getString("ID");

								// Devices already in the local config are skipped. Their IDs stay
								// in remotedevids, so the fallback loop below checks them again
								// and skips them there too.
								if (dc != null && dc.getDevice (name) != null) {
									continue;
								}

								String ae = rs.getString("AE");
								if (ae == null) {
									ae = "";
								}
								// Reads the per-device config to find out whether the device sends
								// updates.
								DeviceConfig devQR = new DeviceConfig(name);
								boolean sendingUpdates = devQR.getSendingUpdates() == DeviceConfig.DcBool.TRUE;

								ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
								recordRow.setAE(ae);
								recordRow.setName(name);
								recordRow.setHost(rs.getString("HOSTNAME"));
								recordRow.setPort(rs.getString("PORT"));
								recordRow.setUpdates(sendingUpdates);
								recordRow.setReportOnly(false);
								fwd.addDeviceRecord(recordRow);

								// Remove device ID from the set so only IDs not listed in TARGETTBL
								// remain for the loop below.
								remotedevids.remove (name);
							}
						}
					}
					
					// Process all IDs for which no data could be found in TARGETTBL. Add them without connection data.
					for (String id : remotedevids) {
						// Same skip as above, so known devices never appear in the list twice.
						if (dc != null && dc.getDevice (id) != null) {
							continue;
						}

						// These IDs have no row in the target table, so host, port and AE are left
						// empty.
						ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
						recordRow.setAE("");
						recordRow.setName(id);
						recordRow.setHost("");
						recordRow.setPort("");
						recordRow.setUpdates(false);
						recordRow.setReportOnly(false);
						fwd.addDeviceRecord(recordRow);
					}
				}
			}
			else {
				DotcomConfig dc = DotcomConfig.getConfig ();
				final StringBuilder qTarget = new StringBuilder();
				// Joins targets to their device service rows, keeping only targets that have a
				// 'StrP' service entry, in ID order.
				qTarget.append("select * from ").append(IMEnvBase.getEnv("TARGETTBL")).append( ",").append(IMEnvBase.getEnv("DEVSERVTBL")).append( " WHERE " );
				qTarget.append("ID=DEVICE ");
				qTarget.append("AND SERVICE='StrP' order by ID");
				try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(qTarget.toString());
						ResultSet resultTarget = sps.executeQuery(); ) {
					while (resultTarget.next()) {
						if (DotcomConfig.isParentDbOnly()) {
							// Parent in DBONLY mode doesn't provide any devices for forwarding.
							if ("P".equals(resultTarget.getString("TYPE"))) {
								continue;
							}
						}
	
						String name = resultTarget.getString("ID");
						Helper.DEBUG( "forwardchecking:" + name);
						// A target is listed only if the user's forward targets name it or hold
						// the all-devices wildcard.
						if (validTargets.contains(name) || validTargets.contains(EPTypeSharedfw.ALLDEVS)) {
							if (dc != null) {
								DotcomDevice targetDev = dc.getDevice (name);
								if (targetDev != null) {
									// A device that the config knows is admitted only if it is
									// this node's parent or child and not in DBONLY mode. Devices
									// unknown to the config, or all devices when no config exists,
									// pass straight on.
									if ((name.equals(DotcomConfig.selfParent()) || DotcomConfig.selfDevice().isChild(name))
											&& !targetDev.isDbOnly()) {
	
										// The device is parent or child of this QueryRetrieve node and
										// its AE is not in DBONLY mode. OK to use this device.
									}
									else {
	
										// Other known devices and parents/children in DBONLY mode
										// are not shown in the device list.
										Helper.DEBUG( "forwardchecking:" + name + " not allowed" );
										continue;
									}
								}
							}
	
	
							String ae = resultTarget.getString("AE");
	
							DeviceConfig devQR = new DeviceConfig(name);
							// Is the device allowed to send updates?
							boolean sendingUpdates = devQR.getSendingUpdates() == DeviceConfig.DcBool.TRUE;
	
							ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
							// A null AE from the database is shown as an empty string.
							recordRow.setAE((ae == null) ? "" : ae);
							recordRow.setName(name);
							recordRow.setHost(resultTarget.getString("HOSTNAME"));
							recordRow.setPort(resultTarget.getString("PORT"));
							recordRow.setUpdates(sendingUpdates);
							recordRow.setReportOnly(false);
							fwd.addDeviceRecord(recordRow); 
						}				
					}
				} 
			}
			
			//webservice devices
			SettingsFacade settings = (SettingsFacade)Connector.getInstance().get((Caller) SettingsFacade.Caller);
			List<WebserviceDevice> devices = settings.getWebserviceDevices();
			for(WebserviceDevice device : devices) {

				// Devices without a URL are left out.
				if( device.getUrl() != null ) {
					Helper.DEBUG( "webservice device id:'" +  device.getId());
					
					if (validTargets.contains(device.getId()) || validTargets.contains(EPTypeSharedfw.ALLDEVS)) {
						ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
						recordRow.setAE("");
						recordRow.setName(device.getId());
						recordRow.setHost(device.getHostname());
						// The port is turned into a string by concatenation, for example 8080
						// becomes "8080".
						recordRow.setPort(""+device.getPort());
						recordRow.setUpdates(false);
						recordRow.setReportOnly(false);

						fwd.addWebserviceRecord(recordRow);
					}
				}

			}
		}  catch (Exception e) {
			e.printStackTrace();		
			throw new EPException(e);
		}
		}
		fwd.setFolderEnabled(canCopyToFolder);
		if (canCopyToFolder) {
			// The user's folders are loaded only when copying is enabled.
			fwd.setSessionUserFolderList(FolderToolbox.getFolderDropDownData(session.getUser().getUserId()));
		}
		
        //burn cd
		PreferenceManager pm = PreferenceManager.loadUserPreferences(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);
		
		Helper.DEBUG("forwardtoolbox media enabled:" + canCreateMedia);
		fwd.setMediaEnabled(canCreateMedia);
		
		if (canCreateMedia) {
			//burn dropdowns
			fwd.setMediaTypes(GetDropDown("BURN_MEDIA_TYPE","BURN_MEDIA_OPTION_MEDIA_TYPE", UserPreferences.SELECT_MEDIA_TYPE, pm.getResolvedValue(PreferenceEnum.BURN_MEDIA_TYPE)));
			fwd.setCompression(GetDropDown("BURN_COMPRESSION","BURN_MEDIA_OPTION_MEDIA_PROFILE", UserPreferences.SELECT_MEDIA_COMPRESSION, pm.getResolvedValue(PreferenceEnum.BURN_COMPRESSION)));
			// Only the exact string "true" enables these flags. Any other value leaves them off.
			fwd.setAddViewer(pm.getResolvedValue(PreferenceEnum.BURN_ADD_VIEWER).equals("true"));
			fwd.setOmitSR(pm.getResolvedValue(PreferenceEnum.BURN_OMIT_SR).equals("true"));
			
			// Reads the burn settings from two config files, one under CONF and one under
			// CASES_HOME.
			DualPropsConfigReader burnCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF")+"/cdburn.conf", IMEnvBase.getEnv("CASES_HOME")+"/cfg/cdburn.conf");
			String defUser = burnCfg.getProperty("profileuser", "_self_");
			// The placeholder "_self_", which is also the default when the property is missing,
			// resolves to the current user's ID.
			if( defUser.equals("_self_")) {
				defUser = session.getUser().getUserId();
			}
			fwd.setDefaultProfileUser(defUser);
		}
		return fwd;
	}
	
	/**
	 * Builds a dropdown keyed by the preference property, with a label localized from the message
	 * key, one item per option in the option order, and the given value preselected.
	 */
	private static SettingDropDown GetDropDown(String property, String message, UserPreferences.Select select, String value) {
		SettingDropDown dropDown = new SettingDropDown(property);
		dropDown.setLocalizedLabel(LocalizedMessage.getSimpleMessage(message));
		for (UserPreferences.Option opt : select.getOptions()) {
			dropDown.addItem(opt.getValue(), opt.getDisplay());
		}
		dropDown.setValue(value);
		return dropDown;
	}
}
