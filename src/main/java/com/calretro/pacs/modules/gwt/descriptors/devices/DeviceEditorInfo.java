/*
 * Bundles option lists and settings into one serializable value object. It carries categories,
 * timezones, SOP classes, enum descriptor lists, report statuses, device types and routers, plus a
 * DicomConfig, a tag map and several global strings. It has no logic of its own: a producer fills
 * it through the setters and a consumer reads it back through the getters, and no field depends on
 * another.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.PriorIdentifierType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSEventType;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DeviceEditorInfo implements Serializable{
	/**
	 * Explicit, so Java serialization keeps accepting older streams after compatible edits to the
	 * class instead of rejecting them on a recomputed id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No field has an initializer and there is no constructor, so every part reads as null until
	 * its setter runs; readers must cope with null for anything not filled.
	 */
	private List<Category> categories;
	private List<String> timezones;
	private List<DeviceSopClass> sopClasses;
	private DicomConfig dicomConfig;
	private Map<String, String> dcrTags;
	/**
	 * Two strings declared together with separate accessors; dcrPrecGlobalOut and
	 * dcrTrailGlobalOut below are a distinct pair, stored and returned independently of these.
	 */
	private String dcrPrecGlobal, dcrTrailGlobal;
	private String redirHelpIp;
	/**
	 * The ws enum options arrive wrapped in EnumDescriptor, while reportStatuses and deviceTypes
	 * below carry bare enum constants.
	 */
	private List<EnumDescriptor<AcquisitionType>> acquisitionTypes;
	private List<EnumDescriptor<CorrectionType>> correctionTypes;
	private List<EnumDescriptor<DerivationType>> derivationTypes;
	private List<EnumDescriptor<WSEventType>> eventTypes;
	private List<EnumDescriptor<PriorIdentifierType>> priorIdTypes;
	private List<EnumDescriptor<MigrationMode>> migrationModes;
	private List<Status> reportStatuses;
	private List<DeviceType> deviceTypes;
	private String serverProcessMode;
	private List<Router> routers;
	private List<EnumDescriptor<StudyUpdateType>> sendStudyUpdates;
	private String dcrPrecGlobalOut, dcrTrailGlobalOut;

	/**
	 * Getters return the stored reference itself, so changing a returned list or map changes the
	 * contents this object holds.
	 */
	public List<Category> getCategories()
	{
		return categories;
	}
	
	/**
	 * Setters keep the argument as given, with no copy and no null check, so the caller's
	 * collection becomes shared with this object.
	 */
	public void setCategories(List<Category> categories)
	{
		this.categories = categories;
	}
	
	public List<String> getTimezones()
	{
		return timezones;
	}
	
	public void setTimezones(List<String> timezones)
	{
		this.timezones = timezones;
	}
	
	public List<DeviceSopClass> getSopClasses()
	{
		return sopClasses;
	}

	public void setSopClasses(List<DeviceSopClass> sopClasses)
	{
		this.sopClasses = sopClasses;
	}
	
	public DicomConfig getDicomConfig()
	{
		return dicomConfig;
	}
	
	public void setDicomConfig(DicomConfig dicomConfig)
	{
		this.dicomConfig = dicomConfig;
	}

	/**
	 * Kept as supplied; no key format is checked here, and iteration order depends on the Map
	 * implementation passed in.
	 */
	public Map<String, String> getDcrTags()
	{
		return dcrTags;
	}

	public void setDcrTags(Map<String, String> dcrTags)
	{
		this.dcrTags = dcrTags;
	}
	
	public String getDcrPrecGlobal()
	{
		return dcrPrecGlobal;
	}
	
	public void setDcrPrecGlobal(String dcrPrecGlobal)
	{
		this.dcrPrecGlobal = dcrPrecGlobal;
	}


	public String getDcrTrailGlobal()
	{
		return dcrTrailGlobal;
	}
	
	public void setDcrTrailGlobal(String dcrTrailGlobal)
	{
		this.dcrTrailGlobal = dcrTrailGlobal;
	}

	public String getRedirHelpIp()
	{
		return redirHelpIp;
	}

	public void setRedirHelpIp(String redirHelpIp)
	{
		this.redirHelpIp = redirHelpIp;
	}

	public List<EnumDescriptor<AcquisitionType>> getAcquisitionTypes()
	{
		return acquisitionTypes;
	}

	public void setAcquisitionTypes(List<EnumDescriptor<AcquisitionType>> acquisitionTypes)
	{
		this.acquisitionTypes = acquisitionTypes;
	}

	public List<EnumDescriptor<CorrectionType>> getCorrectionTypes()
	{
		return correctionTypes;
	}

	public void setCorrectionTypes(List<EnumDescriptor<CorrectionType>> correctionTypes)
	{
		this.correctionTypes = correctionTypes;
	}

	public List<EnumDescriptor<DerivationType>> getDerivationTypes()
	{
		return derivationTypes;
	}

	public void setDerivationTypes(List<EnumDescriptor<DerivationType>> derivationTypes)
	{
		this.derivationTypes = derivationTypes;
	}

	public List<EnumDescriptor<WSEventType>> getEventTypes()
	{
		return eventTypes;
	}

	public void setEventTypes(List<EnumDescriptor<WSEventType>> eventTypes)
	{
		this.eventTypes = eventTypes;
	}

	public List<EnumDescriptor<PriorIdentifierType>> getPriorIdTypes()
	{
		return priorIdTypes;
	}

	public void setPriorIdTypes(List<EnumDescriptor<PriorIdentifierType>> priorIdTypes)
	{
		this.priorIdTypes = priorIdTypes;
	}

	public List<Status> getReportStatuses()
	{
		return reportStatuses;
	}

	public void setReportStatuses(List<Status> reportStatuses)
	{
		this.reportStatuses = reportStatuses;
	}

	public List<DeviceType> getDeviceTypes()
	{
		return deviceTypes;
	}

	/**
	 * Any list of DeviceType values is accepted, including UNKNOWN or duplicates; nothing here
	 * filters it.
	 */
	public void setDeviceTypes(List<DeviceType> deviceTypes)
	{
		this.deviceTypes = deviceTypes;
	}

	public List<EnumDescriptor<MigrationMode>> getMigrationModes()
	{
		return migrationModes;
	}

	public void setMigrationModes(List<EnumDescriptor<MigrationMode>> migrationModes)
	{
		this.migrationModes = migrationModes;
	}

	/**
	 * A plain string rather than an enum, so any value passes through unchecked.
	 */
	public String getServerProcessMode()
	{
		return serverProcessMode;
	}

	public void setServerProcessMode(String serverProcessMode)
	{
		this.serverProcessMode = serverProcessMode;
	}

	public List<EnumDescriptor<StudyUpdateType>> getSendStudyUpdates()
	{
		return sendStudyUpdates;
	}

	public void setSendStudyUpdates(List<EnumDescriptor<StudyUpdateType>> sendStudyUpdates)
	{
		this.sendStudyUpdates = sendStudyUpdates;
	}

	public String getDcrPrecGlobalOut()
	{
		return dcrPrecGlobalOut;
	}

	public void setDcrPrecGlobalOut(String dcrPrecGlobalOut)
	{
		this.dcrPrecGlobalOut = dcrPrecGlobalOut;
	}

	public String getDcrTrailGlobalOut()
	{
		return dcrTrailGlobalOut;
	}

	public void setDcrTrailGlobalOut(String dcrTrailGlobalOut)
	{
		this.dcrTrailGlobalOut = dcrTrailGlobalOut;
	}

	/**
	 * The routers a device can be assigned to; the first one stands for no router.
	 */
	public void setRouters(List<Router> routers)
	{
		this.routers = routers;
	}
}
