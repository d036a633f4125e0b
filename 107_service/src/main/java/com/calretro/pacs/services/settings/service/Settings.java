/*
 * Serves the settings facade: it checks a caller's session and rights and then hands the real work
 * for user and server settings, admin preferences, devices and categories, DICOM and coercion
 * settings, viewer profile copying, cached configs and LDAP configurations to SettingsToolbox,
 * DevicesToolbox, ViewerProfileToolbox, ConfigCache and the entity managers. Methods that take an
 * Envelope first turn it into a Session with sessionSignatureCheck, then test rights, then
 * delegate. Many of them map a DeviceSettingException into a UserlandException through
 * createUserLandException, so callers see a log message and a user message. Several write
 * operations build an audit event before the rights check, pass it to the rights-failure call, and
 * send it through LogToolbox only after the change returns. The class holds no mutable state of
 * its own; shared state lives in the toolboxes, the config cache and the database.
 */
package com.calretro.pacs.services.settings.service;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.FieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingsSectionId;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapFieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LoadLdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.SaveLdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ExceptedAction;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.CopyProfileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DisableDeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDeviceCategoryEvent;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.devices.Device;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.LdapConfigurationEntity;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.LdapConfigurationEntityManager;
import com.calretro.pacs.services.settings.service.forms.server.SecuritySection;
import com.calretro.pacs.services.settings.service.toolbox.ConfigCache;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.settings.service.toolbox.ViewerProfileToolbox;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.jsputil.LdapPwVersionEnum;
import mellevex.jsputil.LdapToolbox;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Settings implements SettingsFacade {
	
	
	/**
	 * Source tag passed to every log call, error factory and event in this class, so all of them
	 * are attributed to the same identifier.
	 */
	private static final String LOG_IDENTIFICATION = "Settings";
	/**
	 * Device types that persistDevice lets a caller save only with the support right, on top of
	 * the admin right required for every type.
	 */
	private static final EnumSet<DeviceType> SUPPORT_ONLY_DEVICES = EnumSet.
			of(DeviceType.BACKUP_SOURCE, DeviceType.BACKUP_TARGET, DeviceType.PARENT, DeviceType.CHILD, DeviceType.WEB_SERVICE, DeviceType.MEDIA_CREATOR, DeviceType.MEDIA_PACS);

	/**
	 * Takes a Session directly rather than an Envelope, so no signature check happens here; the
	 * caller must supply an already verified session.
	 */
	public SettingScheme createSettingScheme(Session session) {
		return SettingsToolbox.createSettingScheme(session);
	}
	
	/**
	 * Only the session signature is checked; any further filtering by deviceType is left to
	 * SettingsToolbox.getUserSettings.
	 */
	public SettingList getUserSettings(Envelope envelope, final int deviceType) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		return SettingsToolbox.getUserSettings(session, deviceType);
	}

	/**
	 * configLevel, ownerId and deviceType pass straight through to SettingsToolbox, which decides
	 * whose preferences are read.
	 */
	public SettingList getPreferences(Envelope envelope, final UserType configLevel, final String ownerId, final int deviceType) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		return SettingsToolbox.getPreferences(session, configLevel, ownerId, deviceType);
	}
	
	/**
	 * Only the session is handed to saveSessionUserSection, so the owner of the saved section is
	 * whatever SettingsToolbox derives from that session, not a caller-supplied id.
	 */
	public boolean SaveSection(Envelope envelope, SettingSection section) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		return SettingsToolbox.saveSessionUserSection(session, section);
	}

	/**
	 * Reading server info requires the admin right; the refusal goes through the page-level rights
	 * call, the same one used by the other read-only admin methods here.
	 */
	public SettingList getServerInfo(Envelope envelope) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.loadServerInfo);
		return SettingsToolbox.getServerInfo(session);
	}

	/**
	 * An OwnXMLParseException is logged by Helper.defaultCatch and replaced by
	 * EPException.generalError, so the client receives only the general error and not the parse
	 * details.
	 */
	public SettingList getServerSettings(Envelope envelope) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		try {
			return SettingsToolbox.getServerSettings(session);
		} catch (OwnXMLParseException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}
	
	/**
	 * Builds a new SecuritySection for each call and returns the form it produces for this
	 * session.
	 */
	public SettingSection getSecuritySetting(Envelope envelope) throws SessionException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		return new SecuritySection().getSettingsForm(session);
	}
	
	/**
	 * Either the Admin or the Support right is enough to save a server section; the result type
	 * carries whatever SettingsToolbox reports back for the save.
	 */
	public ServerSettingResult saveServerSection(Envelope envelope, SettingSection section) throws SessionException, UserlandException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, ExceptedAction.saveServerSettings);
		}
		
		return SettingsToolbox.saveServerSection(session, section);
	}
	
	/**
	 * Applies the same sections of settingList to each target owner in targetList and returns a
	 * map from owner to a localized failure message; owners that saved cleanly have no entry. For
	 * example, with targets [server, group g1] and three sections where only section 2 fails for
	 * g1, all other saves still run and the map holds just g1. A null targetList yields an empty
	 * map and saves nothing.
	 */
	public Map<PrefOwnerType, String> saveAdminPrefs(final Envelope envelope, final List<PrefOwnerType> targetList, final SettingList settingList, final List<String> changedSettingIdList) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, ExceptedAction.saveAdminPrefs);
		}
		
		// Collects at most one message per target, because put replaces any earlier failure for
		// the same owner.
		Map<PrefOwnerType, String> errorMessages = new HashMap<>();
		if (targetList != null) {
			for (PrefOwnerType pot : targetList) {
				// The three branches share one loop shape and differ only in which SettingsToolbox
				// call stores a section: server-wide, for group pot.getId(), or for user
				// pot.getId().
				if (UserType.SERVER.equals(pot.getType())) {
					for (SimpleEntry<SettingsSectionId, SettingSection> e : settingList.getSections()) {
						// Each section is saved in its own try, so a failure in one section is
						// logged and recorded while the remaining sections and targets are still
						// processed.
						try {
							SettingsToolbox.saveServerSectionPrefs(session, e.getValue(), changedSettingIdList);
						} catch (Throwable t) {
							Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Failed to save preferences in section " + e.getKey().getLegacyName() + " of server settings!");
							Helper.defaultCatch(t);
							// Every failure gets the same summary text, so the map tells which
							// owner failed but not which section; the section name is only in the
							// error log.
							errorMessages.put(pot, LocalizedMessage.getSimpleMessage("ADMINPREFS_SETTINGS_SUMMARY_FAILED"));
						}
					}
				} else if (UserType.GROUP.equals(pot.getType())) {
					for (SimpleEntry<SettingsSectionId, SettingSection> e : settingList.getSections()) {
						try {
							SettingsToolbox.saveGroupSectionPrefs(session, pot.getId(), e.getValue(), changedSettingIdList);
						} catch (Throwable t) {
							Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Failed to save preferences in section " + e.getKey().getLegacyName() + " of group " + pot.getId() + "!");
							Helper.defaultCatch(t);
							errorMessages.put(pot, LocalizedMessage.getSimpleMessage("ADMINPREFS_SETTINGS_SUMMARY_FAILED"));
						}
					}
				} else if (UserType.USER.equals(pot.getType())) {
					for (SimpleEntry<SettingsSectionId, SettingSection> e : settingList.getSections()) {
						try {
							// User-level saves also need the user's primary group id, which the
							// target entry supplies.
							SettingsToolbox.saveUserSection(session, pot.getId(), pot.getPrimaryGroupId(), e.getValue(), changedSettingIdList);
						} catch (Throwable t) {
							Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Failed to save preferences in section " + e.getKey().getLegacyName() + " of user " + pot.getId() + "!");
							Helper.defaultCatch(t);
							errorMessages.put(pot, LocalizedMessage.getSimpleMessage("ADMINPREFS_SETTINGS_SUMMARY_FAILED"));
						}
					}
				} else {
					// An owner type other than server, group or user aborts the whole call with an
					// EPException; owners earlier in targetList have already been saved and the
					// collected messages are not returned.
					Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Unexpected UserType: " + pot.getType() + "! Failed to save Admin managed preferences changes.");
					throw new EPException("Unexpected configuration level.");
				}
			}
		}
		return errorMessages;
	}
	
	/**
	 * Turns a DeviceSettingException into a UserlandException carrying its separate log and user
	 * messages; userId and sessionId may be null when the caller has no session, as in
	 * getWebserviceDevices.
	 */
	private static UserlandException createUserLandException(String userId, String sessionId, DeviceSettingException ex) {
		return LogToolbox.createUserlandError(LOG_IDENTIFICATION,
				userId, sessionId, ex.getMessageToLog(), ex.getMessageToUser());
	}
	
	/**
	 * Convenience overload: a null exclusion list is passed on, so no device is filtered out by
	 * id.
	 */
	public List<BaseDevice> getDevices(Envelope envelope) throws SessionException, UserlandException {
		return getDevices(envelope, null);
	}
	
	/**
	 * Requires the admin right; excludeDeviceIds goes unchanged to DevicesToolbox.getDevices, and
	 * device lookup failures reach the client as a UserlandException.
	 */
	@Override
	public List<BaseDevice> getDevices(Envelope envelope,
			List<String> excludeDeviceIds) throws SessionException, UserlandException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getDevices);
		try {
			return DevicesToolbox.getDevices(excludeDeviceIds);
		} catch (DeviceSettingException ex) {
			throw createUserLandException(userId, session.getSessionId(), ex);
		}
	}

	
	@Override
	public Set<ToDo> persistDevice(Envelope envelope, Boolean addNew, BaseDevice device) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), device.getType().getLabel(), ExceptedAction.persistDevice);
		
		// Second gate: an admin without the support right may not save any type in
		// SUPPORT_ONLY_DEVICES, such as BACKUP_TARGET or WEB_SERVICE.
		if (!session.getRights().hasSupportRight() && SUPPORT_ONLY_DEVICES.contains(device.getType())) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), device.getType().getLabel(), ExceptedAction.persistDevice);
		}
		try {
			return Device.persistDevice(addNew, device, userId, session.getSessionId());
		} catch(DeviceSettingException ex)  {
			throw createUserLandException(userId, session.getSessionId(), ex);
		}
	}
	
	/**
	 * Admin-only read of the category tree; a DeviceSettingException from the toolbox becomes a
	 * UserlandException with this session's ids.
	 */
	public CategoriesData getDeviceCategories(Envelope envelope) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight()) {
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getDeviceCategories);
		}
		try {
			return DevicesToolbox.getDeviceCategories();
		} catch(DeviceSettingException ex)  {
			throw createUserLandException(userId, session.getSessionId(), ex);
		}
	}
	
	/**
	 * Admin-only; the device object from the client is pinged as given, and its outcome comes back
	 * as a CommandResult rather than an exception.
	 */
	public CommandResult pingDevice(Envelope envelope, BaseDevice device) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), device.getType().getLabel(), ExceptedAction.pingDevice);
		return DevicesToolbox.pingDevice(device);
	}

	
	/**
	 * Needs only a valid session, with no rights test; the session returned by the check is not
	 * kept.
	 */
	public List<DeviceSopClass> getSystemSopClasses(Envelope envelope) throws SessionException {
		ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		return DevicesToolbox.getSystemSopClasses();
	}

	
	/**
	 * Admin-only; the session is passed on because DevicesToolbox.getDeviceEditorInfo takes it as
	 * input.
	 */
	public DeviceEditorInfo getDeviceEditorInfo(Envelope envelope) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight()) {
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getDeviceEditorInfo);
		}
		try {
			return DevicesToolbox.getDeviceEditorInfo(session);
		} catch(DeviceSettingException ex)  {
			throw createUserLandException(userId, session.getSessionId(), ex);
		}
	}
	
	/**
	 * The DICOM getters and setters come in pairs: reads refuse through
	 * throwInsufficientRightsToPage, writes through throwInsufficientRightsException and also hand
	 * userId and session id to the toolbox.
	 */
	public DicomSettings getDicomSettings(Envelope envelope) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getDicomSettings);
		return DevicesToolbox.getDicomSettings();
	}
	

	/**
	 * Stores the DICOM settings through DevicesToolbox together with the acting user and session
	 * ids.
	 */
	public void setDicomSettings(Envelope envelope, DicomSettings dicomSettings)
			throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.setDicomSettings);
		DevicesToolbox.setDicomSettings(dicomSettings, userId, session.getSessionId());
	}
		
	public DicomPrinterConfig getDicomPrinter(Envelope envelope) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getDicomPrinter);
		return DevicesToolbox.getDicomPrinter();
	}
	
	/**
	 * Same pattern as setDicomSettings, for the DICOM printer configuration.
	 */
	public void setDicomPrinter(Envelope envelope, DicomPrinterConfig printerConfig) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.setDicomPrinter);
		DevicesToolbox.setDicomPrinter(printerConfig, userId, session.getSessionId());
	}

	public Set<ToDo> setDataCoercionRules(Envelope envelope, DataCoercionRules rules) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.setDataCoercionRules);
		return DevicesToolbox.setDataCoercionRules(rules, userId, session.getSessionId());
	}

	/**
	 * The mapping argument selects which coercion rules DevicesToolbox returns.
	 */
	public DataCoercionRules getDataCoercionRules(Envelope envelope,
			CoercionMapping mapping) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getDataCoercionRules);
		return DevicesToolbox.getDataCoercionRules(mapping);
	}
	
	public Set<ToDo> removeDevice(Envelope envelope, String id)  throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		BaseDevice device = null;
		try {
			device = DevicesToolbox.getDevice(id);
		} catch (DeviceSettingException ex) {
			throw createUserLandException(userId, session.getSessionId(), ex);
		}
		DeviceEvent event = DeviceEvent.createDeleteEvent(LOG_IDENTIFICATION,
				userId, session.getSessionId(), device.getType(), id);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
		
		// The type read earlier is passed so DevicesToolbox can remove type-specific data; the
		// event is sent only after removeDevice returns without an exception.
		Set<ToDo> todo = DevicesToolbox.removeDevice(session, id, device.getType());
		LogToolbox.sendEvent(event);
		return todo;
	}
	
	/**
	 * A timeout of 0 enables the device; any other value disables it, and the timeout is passed to
	 * the toolbox and recorded in the disable event. For example, id "X" with timeout 30 yields a
	 * DisableDeviceEvent carrying 30.
	 */
	public void enableDisableDevice(Envelope envelope, String id, int timeout) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		BaseDevice device = null;
		try {
			device = DevicesToolbox.getDevice(id);
		} catch (DeviceSettingException ex) {
			throw createUserLandException(userId, session.getSessionId(), ex);
		}
		
		// The event is chosen before the rights check because the rights-failure call needs it to
		// log which action was refused.
		Event event;
		if (timeout == 0) {
			event = DeviceEvent.creatEnableEvent(LOG_IDENTIFICATION,
					userId, session.getSessionId(), device.getType(), id);
		} else {
			event = DisableDeviceEvent.createDisableEvent(LOG_IDENTIFICATION,
					userId, session.getSessionId(), device.getType(), id, timeout);
		}
		
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
		
		// An EPException from the toolbox is not rethrown: it is wrapped with the intended event
		// into an ExceptionEvent and sent, and the method returns normally, so the client gets no
		// error from this path.
		try {
			DevicesToolbox.enableDisableDevice(id, timeout);
			LogToolbox.sendEvent(event);
		} catch (EPException ex) {
			LogToolbox.sendEvent(ExceptionEvent.createExceptionEvent(LOG_IDENTIFICATION, ex, event));
		}
	}
	
	public Set<ToDo> persistCategory(Envelope envelope, Category category) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		try {
			DeviceCategoryEntityManager manager = new DeviceCategoryEntityManager();
			ModifyDeviceCategoryEvent event;
			// For an existing id the old row is loaded so the edit event can record each changed
			// field before anything is written.
			if (manager.exists(category.getId())) {
				DeviceCategoryEntity oldCategory = manager.getEntityById(category.getId());
				event = ModifyDeviceCategoryEvent.createEditCategoryEvent(LOG_IDENTIFICATION,
						userId, session.getSessionId(), category.getName());
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_NAME, oldCategory.getName(), category.getName());
				// Parent and resource number are compared as strings, so the event holds readable
				// before and after values; appendIfChangedValue is called for name, parent and
				// resource number alike.
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_PARENT, String.valueOf(oldCategory.getParentId()), String.valueOf(category.getParentId()));
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_RESOURCENUMBER, String.valueOf(oldCategory.getResourceNo()), String.valueOf(category.getResourceNo()));
			} else {
				event = ModifyDeviceCategoryEvent.createAddCategoryEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), category.getName());
			}
			// Both the existence lookup and the event building happen before this admin check, so
			// the refusal can log the specific add or edit event.
			if (!session.getRights().hasAdminRight())
				LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
			// The event is sent only after persistCategory has returned, so a failed save produces
			// an error but no success audit entry.
			Set<ToDo> todo = DevicesToolbox.persistCategory(session, category);
			LogToolbox.sendEvent(event);
			return todo;
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
	}
	
	/**
	 * Deletes the category by id; the delete event is built from the category name before the
	 * rights check, so a refusal can log it.
	 */
	public Set<ToDo> removeCategory(Envelope envelope, Category category) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		ModifyDeviceCategoryEvent event = ModifyDeviceCategoryEvent.createDeleteCategoryEvent(LOG_IDENTIFICATION, userId,
				session.getSessionId(), category.getName());
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
		Set<ToDo> result = DevicesToolbox.removeCategory(session, category.getId());
		// A null result from the toolbox is turned into an empty set and no event is sent; only a
		// non-null result is treated as a completed delete and audited.
		if (result == null) {
			result = new HashSet<>();
		} else {
			LogToolbox.sendEvent(event);
		}
		return result;
	}

	/**
	 * Has no envelope or rights check; errors are mapped with null user and session ids.
	 */
	public List<WebserviceDevice> getWebserviceDevices() throws UserlandException {
		try {
			return DevicesToolbox.getWebserviceDevices();
		} catch(DeviceSettingException ex)  {
			throw createUserLandException(null, null,  ex);
		}
	}
	
	/**
	 * Same pattern as getWebserviceDevices, returning the media creator devices.
	 */
	@Override
	public List<DicomDevice> getMediaCreatorDevices() throws UserlandException {
		try {
			return DevicesToolbox.getMediaCreatorDevices();
		} catch(DeviceSettingException ex)  {
			throw createUserLandException(null, null, ex);
		}
	}
	
	@Override
	public void handleConfirmedTodos(Envelope env, Set<ToDo> todo) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.handleConfirmedTodos);
		DevicesToolbox.handleConfirmedTodos(session, todo);
		
	}
	
	@Override
	public void handleAutomaticTodos(Envelope env, Set<ToDo> todo) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.handleAutomaticTodos);
		DevicesToolbox.handleAutomaticTodos(session, todo);
		
	}
	
	/**
	 * Session-less lookup by id; a failed lookup becomes a UserlandException without user or
	 * session ids.
	 */
	@Override
	public BaseDevice getDevice(String deviceId) throws UserlandException {
		try {
			return DevicesToolbox.getDevice(deviceId);
		} catch (DeviceSettingException ex) {
			throw createUserLandException(null, null, ex);
		}
	}

	/**
	 * Delegates device initialisation to DevicesToolbox; it takes no session and checks no rights.
	 */
	public void doDeviceInit() {
		DevicesToolbox.doDeviceInit();
	}
	
	/**
	 * True when DevicesToolbox knows viewerId as a registered wsid; no session is involved.
	 */
	public boolean isRegisteredViewer(String viewerId) {
		return DevicesToolbox.isWsidExists(viewerId);
	}

	/**
	 * Admin-only; applies a profile copy or reset described by param and then sends a success
	 * event.
	 */
	public void copyProfileSetting(Envelope envelope, SettingProfileParam param) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.copyProfileSetting);
		try {
			ViewerProfileToolbox.applyProfileCopyReset(session, param);
			// The map from setting path to display name is built after the copy so the event can
			// name the affected settings.
			Map<String, String> settingPathNameMap = ViewerProfileToolbox.buildProfileSettingPathNameMap();
			CopyProfileEvent event = CopyProfileEvent.createSuccessfulEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId(), param, settingPathNameMap);
			LogToolbox.sendEvent(event);
		} catch (OwnXMLParseException e) {
			CopyProfileEvent event = CopyProfileEvent.createExceptionEvent(LOG_IDENTIFICATION,executorUserId, session.getSessionId(), param, e.getMessage());
			LogToolbox.sendEvent(event);
			throw EPException.generalError();
		}
	}
	
	/**
	 * Admin-only search for users to copy profiles to; substring, limit and the exceptions list
	 * pass through unchanged to ViewerProfileToolbox.
	 */
	public List<ProfileType> getProfileCopyUsers(final Envelope envelope, final String substring, final int limit, final List<ProfileType> exceptions) throws SessionException, InsufficientRightsException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getProfileCopyUsers);
		
		return ViewerProfileToolbox.getProfileCopyUsers(session, substring, limit, exceptions);		
	}
	
	/**
	 * Same as getProfileCopyUsers, for groups.
	 */
	public List<ProfileType> getProfileCopyGroups(final Envelope envelope, final String substring, final int limit, final List<ProfileType> exceptions) throws SessionException, InsufficientRightsException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getProfileCopyGroups);
		
		return ViewerProfileToolbox.getProfileCopyGroups(session, substring, limit, exceptions);	
	}

	/**
	 * Admin-only; type, userId and groupId select the owner whose profile page data
	 * ViewerProfileToolbox builds, and the session is not passed on.
	 */
	public ProfileCopyPageData getProfileCopyPageData(final Envelope envelope, final UserType type, final String userId, final String groupId) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsToPage(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getProfileCopyPageData);
		
		return ViewerProfileToolbox.getProfileCopyPageData(type, userId, groupId);
	}

	//
	//	Config
	//

	
	public void addConfig(final UserType type, final String name, final boolean composed, final TagRoot config) {
		// Stores a parsed config in ConfigCache under the key type, name and composed; the same
		// triple is used to query or read it back.
		ConfigCache.addConfig(type, name, composed, config);
	}
	
	
	/**
	 * True when ConfigCache already holds an entry for the same type, name and composed flag.
	 */
	public boolean isConfigLoaded(final UserType type, final String name, final boolean composed) {
		return ConfigCache.isLoaded(type, name, composed);
	}
	
	
	/**
	 * Reads the cached config for the same three-part key used by addConfig.
	 */
	public TagBase getConfig(final UserType type, final String name, final boolean composed) {
		return ConfigCache.getConfig(type, name, composed);
	}


	public void removeConfig(final UserType type, final String name) {
		// Takes no composed flag, so the entry is selected by type and name alone, as
		// ConfigCache.removeConfig defines.
		ConfigCache.removeConfig(type, name);
	}
	
	public void clearConfig() {
		// Empties the whole ConfigCache, unlike removeConfig, which targets one owner.
		ConfigCache.reset();
	}

	
	/**
	 * Get the viewer version.
	 *
	 * @param session The session of the client (not used).
	 * @param userid The id of the user you want to get the viewer version for.
	 * @param primaryGroupId The primary group id.
	 * @param doNotResolve Flag that define whether the "major.minor.patch" notation of the viewer version should not be resolved.
	 * @return The viewer version.
	 */
	public String getViewerVersion(final Session session, final String userid, final String primaryGroupId, final boolean doNotResolve) {
		// Passes doNotCache as false, so this overload allows SettingsToolbox to use and fill its
		// cache; the session argument is ignored.
		return SettingsToolbox.getViewerVersion(userid, primaryGroupId, doNotResolve, false);
	}
	
	/**
	 * Get the viewer version.
	 *
	 * @param session The session of the client (not used).
	 * @param userid The id of the user you want to get the viewer version for.
	 * @param primaryGroupId The primary group id.
	 * @param doNotResolve Flag that define whether the "major.minor.patch" notation of the viewer version should not be resolved.
	 * @param doNotCache Flag that defines whether the result should not be cached.
	 * @return The viewer version.
	 */
	public String getViewerVersion(final Session session, final String userid, final String primaryGroupId, final boolean doNotResolve, final boolean doNotCache) {
		// Same as the four-argument overload, but the caller chooses doNotCache.
		return SettingsToolbox.getViewerVersion(userid, primaryGroupId, doNotResolve, doNotCache);
	}

	@Override
	public List<LoadLdapConfiguration> getLdapConfigurations(Envelope envelope) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		final LdapConfigurationEntityManager manager = new LdapConfigurationEntityManager();
		//If the current logged in user has no rights to view the Settings page, then it shouldn't be able
		//to access methods that are related to settings.
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, ExceptedAction.getLdapConfigurations);
		}

		List<LoadLdapConfiguration> ldapList = new ArrayList<LoadLdapConfiguration>();
		List<LdapConfigurationEntity> entities;
		try {
			entities = manager.getEntities();
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_LDAPCONFIG");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
		// The set of configuration ids in use is fetched once and then tested per entity, rather
		// than queried for each row.
		final Set<String> usages = SettingsToolbox.getLdapConfigReferences(session);
		for (LdapConfigurationEntity entity : entities) {
			// The sixth argument is true when no search password is stored, null or empty; the
			// seventh is true when the id appears in the usage set.
			ldapList.add(new LoadLdapConfiguration(entity.getId(),
					entity.getUri(),
					entity.getSearchBase(),
					entity.getSearchBind(),
					entity.getUidFilter(),
					entity.getSearchPassword() == null || entity.getSearchPassword().isEmpty(),
					usages.contains(entity.getId())));
		}
		return ldapList;
	}

	/**
	 * Reloads the LDAP row with the given id from the "ldapConfig" table, commits it as a
	 * DBLDSEntry and, when the RmiPeerType.PCB target set is non-empty, proliferates it to those
	 * peers. Every Throwable is caught and logged, so a proliferation failure never fails the add,
	 * edit or delete that called it.
	 */
	private static void proliferateLdapConfig(final Session session, final String id) {
		Helper.DEBUG("Proliferate LDAP configuration with ID: " + id);
		try {
			final List<String> rowIDs = new ArrayList<>();
			rowIDs.add(id);
			// Only the single row id is listed, so just this configuration is loaded and
			// committed.
			final DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "ldapConfig", rowIDs);
			entry.commit(session);

			// The null and size tests guard the ProliferateEntry step, which runs only when there
			// is at least one target peer.
			final Set<RmiPeerType> proliferateTargets = RmiPeerType.PCB;
			if (proliferateTargets != null && proliferateTargets.size() > 0) {
				final ProliferateEntry pro = new ProliferateEntry(entry, proliferateTargets);
				pro.proliferateOnly(session);
			}
		} catch (Throwable th) {
			Helper.defaultCatch(th);
		}
	}

	/**
	 * Validates a new LDAP configuration, stores it with the password encoded at the current
	 * version, proliferates it and sends the add event.
	 */
	public void addLdapConfiguration(Envelope envelope, SaveLdapConfiguration ldap) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();

		// The event is created before the rights check so a refused caller is logged with the same
		// add-configuration details.
		LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.ADD_LDAP_CONFIGURATION, userId, session.getSessionId());
		event.setInformation(userId + " created new LDAP configuration with ID " +  ldap.getId());
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);

		// Checks run in a fixed order: empty id, invalid id characters, reserved id, empty URI,
		// invalid URI; the first failing one decides the error the user sees. An id of spaces
		// counts as empty because it is stripped first.
		if (ldap.getId() == null || "".equals(ldap.getId().strip())) {
			LogToolbox.throwEmptyFieldException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getSimpleMessage("LDAP_ID_EMPTY"));
		}
		if (!FieldValidator.isValidId(ldap.getId())) {
			// The character list inserted into the message is the set of punctuation the user is
			// told is allowed in an id.
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getCompoundMessage("LDAP_ID_INVALID", new Format[] {null}, new Object[] {"._-"}, false));
		}
		if (LdapFieldValidator.isIdReserved(ldap.getId())) {
			final String messageToUser = LocalizedMessage.getCompoundMessage("LDAP_ID_RESERVED", new Format[] {null}, new Object[] {ldap.getId()}, false);
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser, messageToUser);
		}
		if (ldap.getUri() == null || "".equals(ldap.getUri().strip())) {
			LogToolbox.throwEmptyFieldException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getSimpleMessage("LDAP_URI_EMPTY"));
		}
		if (!LdapFieldValidator.isValidUri(ldap.getUri())) {
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getCompoundMessage("LDAP_URI_INVALID", new Format[] {null}, new Object[] {".:/_?=,()-" }, false));
		}

		LdapConfigurationEntityManager manager = new LdapConfigurationEntityManager();
		try {
			// A duplicate id is thrown as AlreadyExistsException; it is not a SQLException, so it
			// leaves the method directly instead of going through the SQL error handler below.
			if (manager.exists(ldap.getId())) {
				throw new AlreadyExistsException(LocalizedMessage.getSimpleMessage("LDAP_CONFIG_EXISTS"));
			}
			// The password is encoded before insert and stored with
			// LdapPwVersionEnum.getCurrentVersion(), so the stored version always matches the
			// encoding used here.
			String encodedPassword = LdapToolbox.encodePassword(ldap.getSearchPassword());
			LdapConfigurationEntity entity = new LdapConfigurationEntity(ldap.getId(),
					ldap.getUri(),
					ldap.getSearchBase(),
					ldap.getSearchBind(),
					encodedPassword,
					LdapPwVersionEnum.getCurrentVersion(),
					ldap.getUidFilter());
			// Proliferation follows a successful insert, so peers only ever receive a committed
			// row.
			manager.insert(entity);

			// proliferate
			proliferateLdapConfig(session, ldap.getId());
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_LDAPCONFIG");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
		// The audit event is sent only when validation, insert and proliferation have all returned
		// without throwing.
		LogToolbox.sendEvent(event);
	}

	/**
	 * Updates an existing LDAP configuration and records each changed field in the event. The id
	 * is not revalidated because it must already exist; the URI is validated as on add.
	 */
	public void editLdapConfiguration(final Envelope envelope, final SaveLdapConfiguration ldap) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();

		LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.EDIT_LDAP_CONFIGURATION, userId, session.getSessionId());
		event.setInformation(userId + " edited LDAP configuration " + ldap.getId());
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);

		LdapConfigurationEntityManager manager = new LdapConfigurationEntityManager();
		try {
			// A missing id is thrown as NotFoundException, which passes by the SQLException
			// handler below.
			if (!manager.exists(ldap.getId())) {
				throw new NotFoundException(LocalizedMessage.getSimpleMessage("LDAP_CONFIG_NOT_EXISTING"));
			}
			if (ldap.getUri() == null || "".equals(ldap.getUri().strip())) {
				LogToolbox.throwEmptyFieldException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getSimpleMessage("LDAP_URI_EMPTY"));
			}
			if (!LdapFieldValidator.isValidUri(ldap.getUri())) {
				LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getCompoundMessage("LDAP_URI_INVALID", new Format[] {null}, new Object[] {".:/_?=,()-" }, false));
			}
			// The stored row is read before the update so old values can be diffed into the event
			// and the old password reused.
			LdapConfigurationEntity oldLdap = manager.getEntityById(ldap.getId());

			//Find changed values
			LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_URI, oldLdap.getUri(), ldap.getUri());
			LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_BASE, oldLdap.getSearchBase(), ldap.getSearchBase());
			LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_BIND, oldLdap.getSearchBind(), ldap.getSearchBind());
			LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_UIDFILTER, oldLdap.getUidFilter(), ldap.getUidFilter());

			// Chooses the password to store: newly encoded when the user changed it, converted
			// from the stored version when the stored version is outdated, otherwise the stored
			// value unchanged. In every case the entity is saved with the current version, so
			// after one edit an outdated row no longer needs conversion.
			String encodedPassword = "";
			if (ldap.isPasswordChanged()) {
				encodedPassword = LdapToolbox.encodePassword(ldap.getSearchPassword());
				//We don't want to log the password in plaintext or encrypted manner
				event.appendChangedValueText("Password changed");
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_PWVERSION, oldLdap.getSearchPwVersion(), LdapPwVersionEnum.getCurrentVersion());
			} else if (!LdapPwVersionEnum.getCurrentVersion().equals(oldLdap.getSearchPwVersion())) {
				// The old encoded password is converted using its recorded version, so the plain
				// password is not needed here.
				encodedPassword = LdapToolbox.convertPassword(oldLdap.getSearchPassword(), oldLdap.getSearchPwVersion());
				event.appendChangedValueText("Password updated");
				event.appendChangedValue(ChangedValueKey.LDAP_CONFIG_PWVERSION, oldLdap.getSearchPwVersion(), LdapPwVersionEnum.getCurrentVersion());
			} else {
				encodedPassword = oldLdap.getSearchPassword();
			}
			LdapConfigurationEntity entity = new LdapConfigurationEntity(ldap.getId(),
					ldap.getUri(),
					ldap.getSearchBase(),
					ldap.getSearchBind(),
					encodedPassword,
					LdapPwVersionEnum.getCurrentVersion(),
					ldap.getUidFilter());
			// Proliferation runs only after the update has returned, as in the add path.
			manager.update(entity);

			// proliferate
			proliferateLdapConfig(session, ldap.getId());
		} catch (SQLException e) {
			final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_LDAPCONFIG");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
		LogToolbox.sendEvent(event);
	}

	/**
	 * Deletes an LDAP configuration by id; a SQL failure is logged and replaced with a general
	 * error, and in that case neither proliferation nor the event happens.
	 */
	public void deleteLdapConfiguration(Envelope envelope, String id) throws EPException {
		Session session = ServiceContainer.getUserManager().sessionSignatureCheck(envelope);

		String userId = session.getUser().getUserId();
		LdapConfigurationEntityManager manager = new LdapConfigurationEntityManager();
		LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.DELETE_LDAP_CONFIGURATION, userId, session.getSessionId());
		event.setInformation(userId + " deleted LDAP configuration " + id);
		if (!session.getRights().hasAdminRight())
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
		try {
			manager.deleteById(id);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
		// Proliferation runs after the row is gone, using the same id, then the delete event is
		// sent.
		proliferateLdapConfig(session, id);
		LogToolbox.sendEvent(event);
	}
	

	/**
	 * Delegates to SettingsToolbox.getUploadInformation with the XML text as given; no session or
	 * rights check applies here.
	 */
	public String getUploadInformation(final String xml) throws Exception {
		return SettingsToolbox.getUploadInformation(xml);
	}
}
