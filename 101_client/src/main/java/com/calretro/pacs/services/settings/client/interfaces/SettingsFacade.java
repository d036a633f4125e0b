/*
 * Declares the settings service calls: reading and saving user and server settings, listing and
 * changing devices and their categories, DICOM settings, the DICOM printer, data coercion rules
 * and profile settings. Every method takes an Envelope first. Most declare EPException, while
 * several declare only SessionException or other specific exceptions, which callers must handle by
 * those types.
 */
package com.calretro.pacs.services.settings.client.interfaces;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.common.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.services.settings.client.SettingsCaller;
import com.calretro.pacs.services.settings.client.descriptors.devices.BaseDevice;
import com.calretro.pacs.services.settings.client.descriptors.devices.Category;
import com.calretro.pacs.services.settings.client.descriptors.devices.CommandResult;
import com.calretro.pacs.services.settings.client.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.services.settings.client.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingList;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingProfileType;
import com.calretro.pacs.services.settings.client.descriptors.settings.SettingSection;
import com.calretro.pacs.services.settings.client.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import java.util.List;

public interface SettingsFacade {

	/**
	 * Interface fields are implicitly static and final, so this is one SettingsCaller, created
	 * when the interface is initialized and shared by every class that uses SettingsFacade.Caller;
	 * it cannot be reassigned.
	 */
	public static SettingsCaller Caller = new SettingsCaller();
	
	/**
	 * The section is passed as a plain int, so the caller must supply a value the implementation
	 * recognises.
	 */
	public SettingList getUserSettings(Envelope envelope, int section) throws EPException;

	/**
	 * Reports its outcome as a boolean, while SaveServerSection below returns nothing and signals
	 * problems only through its exceptions.
	 */
	public boolean SaveSection(Envelope envelope, SettingSection section) throws EPException;

	public SettingList getServerInfo(Envelope envelope) throws EPException;

	public SettingList getServerSettings(Envelope envelope) throws EPException;

	public void SaveServerSection(Envelope envelope, SettingSection section) throws SessionException, UserlandException;
	
	/**
	 * Declares no EPException, only the session and rights exceptions.
	 */
	public List<BaseDevice> getDevices(Envelope envelope) throws SessionException, InsufficientRightsException;

	public void persistDevice(Envelope envelope, BaseDevice device) throws EPException;

	public List<Category> getDeviceCategories(Envelope envelope) throws EPException;
	
	public CommandResult pingDevice(Envelope envelope, BaseDevice device) throws EPException;

	public List<String> getSystemSopClasses(Envelope envelope) throws SessionException;

	public DeviceEditorInfo getDeviceEditorInfo(Envelope envelope) throws EPException;

	public DicomSettings getDicomSettings(Envelope envelope) throws EPException;

	public void setDicomSettings(Envelope envelope, DicomSettings dicomSettings) throws EPException;

	/**
	 * The printer getter and setter, like the coercion rule methods below, declare only
	 * SessionException.
	 */
	public DicomPrinterConfig getDicomPrinter(Envelope envelope) throws SessionException;

	public void setDicomPrinter(Envelope envelope, DicomPrinterConfig dicomPrinterConfig) throws SessionException;

	/**
	 * Returns a String, unlike the other setters here, which return void.
	 */
	public String setDataCoercionRules(Envelope envelope, DataCoercionRules dcrs) throws SessionException;

	public DataCoercionRules getDataCoercionRules(Envelope envelope, CoercionMapping mapping) throws SessionException;

	public void removeDevice(Envelope env, String deviceKey) throws EPException;

	/**
	 * The on or off choice is an int, not a boolean; which values count as on is left to the
	 * implementation.
	 */
	public void enableDisableDevice(Envelope env, String deviceKey, int intOn) throws EPException;

	public void persistCategory(Envelope env, Category category) throws EPException;

	/**
	 * Returns a boolean, while persistCategory and removeDevice return void.
	 */
	public boolean removeCategory(Envelope env, Category category) throws EPException;

	public List<WebserviceDevice> getWebserviceDevicesByHost(Envelope env, String hostKey) throws EPException;

	public void copyProfileSetting(Envelope env, SettingProfileParam param) throws EPException;

	public void deleteProfileSetting(Envelope env, SettingProfileParam param) throws EPException;

	/**
	 * Takes the profile level, group and user names and a layout flag, and returns the profile as
	 * an XML string.
	 */
	public String getProfileXML(Envelope env, UserType type, String groupName, String userName, boolean isLayout) throws EPException;

	public SettingProfileType getProfileSetting(Envelope env) throws EPException;
}
