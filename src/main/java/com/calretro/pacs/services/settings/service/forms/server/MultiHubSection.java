package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.MultihubDeleteMode;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.Format;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Multihub server settings section (cleanup and delete mode)
 *
 */
public class MultiHubSection extends Section {
	/**
	 * Section id given to the SettingSection that getSettingsForm builds.
	 */
	public static ServerSettingsSection SECTION = ServerSettingsSection.MULTIHUB;
	
	/**
	 * self.rec key for cleanup, stored as true or false; a missing key counts as true.
	 */
	public static final String CFG_MULTIHUB_CLEANUP = "MultihubCleanup";
	/**
	 * Delete mode key, read from self.rec and from each ancestor's process mode settings.
	 */
	public static final String CFG_MULTIHUB_DELETE = "MultihubDeleteMode";

	static Logger logger = LogManager.getLogger(MultiHubSection.class);

	/**
	 * Returns the first ancestor whose delete mode setting maps to a non-null mode. For example,
	 * if parent A has no value and its parent B has OBSOLETE, OBSOLETE is returned. With no
	 * parent, no ancestor with a value, or any Throwable while walking, the result is
	 * FACTORY_DEFAULT.
	 */
	MultihubDeleteMode getParentDeleteMode() {

		try {
			DotcomConfig dotCfg = DotcomConfig.getConfig();

			DotcomDevice self = DotcomConfig.selfDevice();
			while (self.getParent() != null) {
				DotcomDevice parent = dotCfg.getDevice(self.getParent());
				MultihubDeleteMode mode = MultihubDeleteMode.settingToMode(
						parent.getProcessModeSettings().getProperty(CFG_MULTIHUB_DELETE), null);
				if(mode != null) {
					return mode;
				}				
				self = parent;
			}
		} catch (Throwable e) {
			logger.catching(e);
		}

		return MultihubDeleteMode.FACTORY_DEFAULT;

	}

	@Override
	public SettingSection getSettingsForm(Session session) throws EPException {
		try {
			SettingSection mhSection = new SettingSection(SECTION);
			mhSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MULTIHUB_SETTINGS"));

			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			boolean isSupport = session.getRights().hasSupportRight();
			// Topmost means a DB-only device with no parent; only there can the cleanup box be
			// edited and only there does the mode fall back to FACTORY_DEFAULT.
			boolean isTopmostCWL = (selfDevice.isDbOnly() && selfDevice.getParent() == null);

			IMProperties selfRec = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/self.rec");
			// Cleanup counts as enabled when self.rec cannot be loaded, has no key, or holds true.
			boolean enabled = (selfRec == null || "true".equals(
					selfRec.getProperty(CFG_MULTIHUB_CLEANUP, "true")));

			MultihubDeleteMode mode = MultihubDeleteMode.settingToMode(
					selfRec == null ? null : selfRec.getProperty(MultiHubSection.CFG_MULTIHUB_DELETE), null);
			MultihubDeleteMode parentMode = getParentDeleteMode();
			
			
			logger.debug("Parent delete Mode: " + parentMode);
			logger.debug("mode (raw): " + mode);
			// Traced through this branch: a stored AUTO on a child device shows as INHERIT, while
			// on the topmost device it shows as FACTORY_DEFAULT; the shown mode is never null.
			if(mode == null || mode == MultihubDeleteMode.AUTO || mode == MultihubDeleteMode.INHERIT) {
				if (isTopmostCWL) {
					mode = MultihubDeleteMode.FACTORY_DEFAULT;
				} else {
					mode = MultihubDeleteMode.INHERIT;
				}
			}
			

			logger.debug("getSettingsForm enabled:" + enabled + "; Delete Mode:" + mode);

			{
				SettingCheckBox cleanupSetting = new SettingCheckBox(ServerSetting.MULTIHUB_CLEANUP);
				cleanupSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MULTIHUB_CLEANUP"));
				cleanupSetting.setDefaultValue("true");
				cleanupSetting.setValue(enabled);
				// Editable only for support users on the topmost device; saveSettings ignores a
				// read-only checkbox.
				cleanupSetting.setReadOnly(!isSupport || !isTopmostCWL);
				mhSection.addSetting(cleanupSetting);
			}


			if (isSupport && (selfDevice.isDbOnly() || DotcomConfig.isParentDbOnly())) {
				SettingDropDown deleteSetting = new SettingDropDown(ServerSetting.MULTIHUB_DELETE_MODE);
				deleteSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MULTIHUB_DELETE_MODE"));

				// The INHERIT choice is offered only below the top and is labelled in brackets
				// with the parent's resolved mode inserted into the INHERIT message.
				if(!isTopmostCWL) {
					String parentSetting = LocalizedMessage.getSimpleMessage(parentMode.getGuiLabel());
					String dispValue = LocalizedMessage.getCompoundMessage(MultihubDeleteMode.INHERIT.getGuiLabel(), 
							new Format[] {null}, new Object[] { parentSetting }, false);
					deleteSetting.addItem(MultihubDeleteMode.INHERIT.getConfigValue(), 
							"[" + dispValue + "]");
				}
				
				deleteSetting.addItem(MultihubDeleteMode.NUKE.getConfigValue(), 
						LocalizedMessage.getSimpleMessage(MultihubDeleteMode.NUKE.getGuiLabel()));
				deleteSetting.addItem(MultihubDeleteMode.OBSOLETE.getConfigValue(), 
						LocalizedMessage.getSimpleMessage(MultihubDeleteMode.OBSOLETE.getGuiLabel()));

				deleteSetting.setValue(mode.getConfigValue());
				
				mhSection.addSetting(deleteSetting);
			} else {
				// Read-only text for users who cannot change the mode; an inheriting device below
				// the top shows the parent's mode inside the INHERIT message.
				String displayValue = LocalizedMessage.getSimpleMessage(mode.getGuiLabel());
				
				if(!isTopmostCWL && mode == MultihubDeleteMode.INHERIT) {
					String parentSetting = LocalizedMessage.getSimpleMessage(parentMode.getGuiLabel());
					displayValue = LocalizedMessage.getCompoundMessage(MultihubDeleteMode.INHERIT.getGuiLabel(),
							new Format[] {null}, new Object[] { parentSetting }, false);
				}
				
				SettingText deleteSetting = new SettingText(ServerSetting.MULTIHUB_DELETE_MODE);
				deleteSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MULTIHUB_DELETE_MODE"));
				deleteSetting.setReadOnly(true);
				deleteSetting.setValue(displayValue);
				mhSection.addSetting(deleteSetting);
			}

			return mhSection;
		}
		catch (IMException imEx) {
			throw new EPException(imEx);
		}
	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		
		logger.debug("MultiHubSection saveSettings");
		
		ServerSettingResult result = new ServerSettingResult();
		result.setReload(false);

		SettingCheckBox mhSetting = null;
		// Cleanup is handled only if the submitted setting is a SettingCheckBox; anything else
		// leaves mhSetting null and skips it.
		if(section.getSetting(ServerSetting.MULTIHUB_CLEANUP) instanceof SettingCheckBox)
		{
			mhSetting = (SettingCheckBox) section.getSetting(ServerSetting.MULTIHUB_CLEANUP);
		}
		
		IMProperties selfRec = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/self.rec");
		boolean isChanged = false;
		boolean startCleanup = false;

        ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createMultiHubSettingEvent(
                "DicomSrvToolbox",
                session.getUser().getUserId(),
                session.getSessionId());
		
		if (mhSetting == null)
		{
			logger.debug("MultiHubSection mhSetting is NULL");	
		}
		else
		{
			logger.debug("MultiHubSection is mhSetting read only: " + mhSetting.isReadOnly());
		}
		// A read-only checkbox is skipped, so users who only saw it read-only cannot change
		// cleanup.
		if (mhSetting != null && !mhSetting.isReadOnly()) {
			boolean oldEnabled = "true".equals(
					selfRec.getProperty(CFG_MULTIHUB_CLEANUP, "true"));
			boolean newEnabled = mhSetting.getValue();
			logger.debug("MultiHubSection old Enabled: " + oldEnabled);
			logger.debug("MultiHubSection new Enabled: " + newEnabled);
			
			if (LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_MULTIHUB_CLEANUP, 
					oldEnabled, newEnabled)) {

				isChanged = true;

				selfRec.setProperty(CFG_MULTIHUB_CLEANUP, Boolean.toString(newEnabled));

				// A cleanup run is requested only on turning cleanup on, not on turning it off.
				if (newEnabled) {
					/* It was off, now it's on; request a cleanup run */
					result.addTodo(ToDo.MULTIHUBCLEANUP);
				}
			}
		}

		try {
			// A missing or unparsable submitted mode becomes FACTORY_DEFAULT. Any Throwable in
			// this block, including a missing setting, is swallowed, so the cleanup change above
			// is still saved.
			MultihubDeleteMode
					newDeleteMode = MultihubDeleteMode.settingToMode(
							section.getSetting(ServerSetting.MULTIHUB_DELETE_MODE).getStringValue(),
							MultihubDeleteMode.FACTORY_DEFAULT);
			MultihubDeleteMode
					oldDeleteMode = MultihubDeleteMode.settingToMode(selfRec.getProperty(MultiHubSection.CFG_MULTIHUB_DELETE), null);
			// On the topmost device an empty stored mode counts as FACTORY_DEFAULT, so submitting
			// FACTORY_DEFAULT there is not a change.
			if(oldDeleteMode == null && DotcomConfig.selfDevice().getParent() == null) {
				logger.debug("MultiHubSection No Delete Mode in config at topmost server; set to factory default " + MultihubDeleteMode.FACTORY_DEFAULT);
				oldDeleteMode = MultihubDeleteMode.FACTORY_DEFAULT;
			}
			
			logger.debug("MultiHubSection OLD Delete Mode: " + oldDeleteMode);
			logger.debug("MultiHubSection NEW Delete Mode: " + newDeleteMode);

			if (LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_MULTIHUB_CLEANUP, 
					oldDeleteMode, newDeleteMode)) {

				isChanged = true;

				// INHERIT is stored by removing the key, which getSettingsForm reads back as
				// INHERIT below the top.
				if (newDeleteMode==MultihubDeleteMode.INHERIT) {
					selfRec.remove(CFG_MULTIHUB_DELETE);
				}
				else {
					selfRec.setProperty(CFG_MULTIHUB_DELETE,
						newDeleteMode.getConfigValue());
				}
				// A delete mode change requests that the device config be collected again.
				result.addTodo(ToDo.RECOLLECTDOTCOM);
			}
		} catch (Throwable t) {
		}


		logger.debug("MultiHubSection Changed: " + isChanged + "; Start Cleanup: " + startCleanup);
		if (isChanged) {
			Path selfRecFile = Paths.get(IMEnvBase.getEnv("CONF") + "/self.rec");
			// The temporary file sits next to self.rec so the move stays on one file system; the
			// counter keeps concurrent saves from sharing a name.
			Path tempPath = selfRecFile.resolveSibling(selfRecFile.getFileName() + ".tmp." + Helper.getCounter());

			try {
				// write to temporary file
				try (FileOutputStream outStream = new FileOutputStream(tempPath.toFile())) {
					selfRec.setUseGenericHeader(false);
					selfRec.recSave(outStream);
				}
				// now move temp file in place of actual
				Files.move(tempPath, selfRecFile,
						StandardCopyOption.ATOMIC_MOVE,
						StandardCopyOption.REPLACE_EXISTING);

			} catch (IOException e) {
				// On a write or move failure nothing is logged as changed, because the exception
				// skips sendEvent.
				Helper.defaultCatch(e);
				throw new UserlandException("Error occurred during data save.");

			} finally {
				try {
					// Deletes the temporary file if the move did not happen; after a successful
					// move it no longer exists.
					Files.deleteIfExists(tempPath);
				} catch (IOException e) {/* ignore */}
			}

            // The event is sent only after self.rec has been replaced.
            LogToolbox.sendEvent(event);
		}

		logger.debug("TODOs: " + result.getTodos().toString());
		return result;
	}
}
