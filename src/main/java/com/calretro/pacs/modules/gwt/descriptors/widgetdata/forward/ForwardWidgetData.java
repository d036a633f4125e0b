/*
 * Carries the data a forward dialog needs, filled on one side and read on the other: study rows
 * with their column headers and total size, two lists of destination rows sharing one row type,
 * visibility, default and enable flags, two drop-down settings, folder entries and a nested
 * burning parameter object. The study and destination lists start empty and grow through the add
 * methods, while the setters replace them wholesale. Burning headers and studies pass through to
 * the single ForwardWidgetDicomBurningParam held here. This class and its nested row type
 * implement Serializable, so every field type must be serializable as well.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardWidgetData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * One destination row with name, host, port and AE as strings plus two flags; port is kept as
	 * text, so no numeric parsing happens here. The same row type is used for both the devices
	 * list and the web services list.
	 */
	public static class DevicesRecordRow implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private String name;
		private String host;
		private String port;
		private String AE;
		private boolean updates;
		private boolean reportOnly;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getHost() {
			return host;
		}
		public void setHost(String host) {
			this.host = host;
		}
		public String getPort() {
			return port;
		}
		public void setPort(String port) {
			this.port = port;
		}
		public String getAE() {
			return AE;
		}
		public void setAE(String aE) {
			AE = aE;
		}
		public boolean isUpdates() {
			return updates;
		}
		public void setUpdates(boolean updates) {
			this.updates = updates;
		}
		public boolean isReportOnly() {
			return reportOnly;
		}
		public void setReportOnly(boolean reportOnly) {
			this.reportOnly = reportOnly;
		}
	}
	
	/**
	 * Starts as an empty list so addStudyRecord works without a prior setStudyTable; setStudyTable
	 * swaps in the caller's list, and later adds go into that list.
	 */
	private List<StudyRecordRow> studyTable = new ArrayList<StudyRecordRow>();
	/**
	 * Column header array, null until setStudyHeaders is called and returned by getStudyColids.
	 */
	private String[] studyHeaders;
	/**
	 * The number and the display string are supplied separately; neither setter derives one from
	 * the other, so callers keep them in step.
	 */
	private long totalSize;
	private String totalSizeStr;
	/**
	 * Both destination lists start empty; the add methods append to whichever list object is
	 * currently held.
	 */
	private List<DevicesRecordRow> devicesTable = new ArrayList<DevicesRecordRow>();
	private List<DevicesRecordRow> webservicesTable = new ArrayList<DevicesRecordRow>();
	private boolean dicomFormVisible;
	private boolean folderFormVisible;
	private boolean isBurnDefault;
	private boolean isFolderDefault;
	private boolean onlyMediaCreation;
	private String titleMsg;
	private String devicesTitle;
	private boolean mediaEnabled;
	private boolean folderEnabled;
	
	// Advanced Media Options
	private SettingDropDown mediaTypes;
	private SettingDropDown compression;
	/**
	 * Both start false, the same as the Java default for boolean fields.
	 */
	private boolean addViewer = false;
	private boolean omitSR = false;
	
	/**
	 * Null until setSessionUserFolderList is called; unlike the tables it has no empty default.
	 */
	private List<SimpleEntry<String, String>> sessionUserFolders;
	private String defaultProfileUser;
	
	/**
	 * Created together with the widget data and exposed through getDicomBurningParam; both
	 * addDicomBurning methods delegate to this same instance, so headers and studies added either
	 * way end up together.
	 */
	private ForwardWidgetDicomBurningParam dicomBurningParam = new ForwardWidgetDicomBurningParam();
	
	public ForwardWidgetData() {
	}
	
	public void addDeviceRecord(DevicesRecordRow record){
		devicesTable.add(record);
	}
	public void addWebserviceRecord(DevicesRecordRow record){
		webservicesTable.add(record);
	}
	public void addStudyRecord(StudyRecordRow record){
		studyTable.add(record);
	}
	/**
	 * Returns the array stored by setStudyHeaders, the same reference and not a copy.
	 */
	public String[] getStudyColids() {
		return studyHeaders;
	}
	public void setStudyHeaders(String[] studyColids) {
		studyHeaders = studyColids;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalUncompressed) {
		this.totalSize = totalUncompressed;
	}
	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public List<StudyRecordRow> getStudyTable() {
		return studyTable;
	}
	public void setStudyTable(List<StudyRecordRow> table) {
		this.studyTable = table;
	}
	public List<DevicesRecordRow> getDevicesTable() {
		return devicesTable;
	}
	public List<DevicesRecordRow> getWebservicesTable() {
		return webservicesTable;
	}
	public void setDevicesTable(List<DevicesRecordRow> devicesTable) {
		this.devicesTable = devicesTable;
	}
	public void setWebservicesTable(List<DevicesRecordRow> webservicesTable) {
		this.webservicesTable = webservicesTable;
	}

	public List<SimpleEntry<String, String>> getSessionUserFolderList() {
		return sessionUserFolders;
	}

	public void setSessionUserFolderList(List<SimpleEntry<String, String>> list) {
		this.sessionUserFolders = list;
	}

	public String getTitleMsg() {
		return titleMsg;
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public String getDevicesTitle() {
		return devicesTitle;
	}

	public void setDevicesTitle(String devicesTitle) {
		this.devicesTitle = devicesTitle;
	}

	public String getTotalSizeStr() {
		return totalSizeStr;
	}

	public void setTotalSizeStr(String totalSizeStr) {
		this.totalSizeStr = totalSizeStr;
	}

	public boolean isDicomFormVisible() {
		return dicomFormVisible;
	}

	public void setDicomFormVisible(boolean dicomFormVisible) {
		this.dicomFormVisible = dicomFormVisible;
	}

	public boolean isFolderFormVisible() {
		return folderFormVisible;
	}

	public void setFolderFormVisible(boolean folderFormVisible) {
		this.folderFormVisible = folderFormVisible;
	}

	public boolean isBurnDefault() {
		return isBurnDefault;
	}

	public void setBurnDefault(boolean isBurnDefault) {
		this.isBurnDefault = isBurnDefault;
	}

	public boolean isFolderDefault() {
		return isFolderDefault;
	}

	public void setFolderDefault(boolean isFolderDefault) {
		this.isFolderDefault = isFolderDefault;
	}

	public boolean isOnlyMediaCreation() {
		return onlyMediaCreation;
	}

	public void setOnlyMediaCreation(boolean onlyMediaCreation) {
		this.onlyMediaCreation = onlyMediaCreation;
	}

	public void setMediaTypes(SettingDropDown mediaTypes) {
		this.mediaTypes = mediaTypes;
	}

	public SettingDropDown getMediaTypes() {
		return mediaTypes;
	}

	public void setCompression(SettingDropDown compression) {
		this.compression = compression;
	}

	public SettingDropDown getCompression() {
		return compression;
	}

	public void setAddViewer(boolean addViewer) {
		this.addViewer = addViewer;
	}

	public boolean isAddViewer() {
		return addViewer;
	}

	public void setOmitSR(boolean omitSR) {
		this.omitSR = omitSR;
	}

	public boolean isOmitSR() {
		return omitSR;
	}

	public String getDefaultProfileUser() {
		return defaultProfileUser;
	}

	public void setDefaultProfileUser(String defaultProfileUser) {
		this.defaultProfileUser = defaultProfileUser;
	}

	public boolean isMediaEnabled() {
		return mediaEnabled;
	}

	public void setMediaEnabled(boolean mediaEnabled) {
		this.mediaEnabled = mediaEnabled;
	}

	public boolean isFolderEnabled() {
		return folderEnabled;
	}

	public void setFolderEnabled(boolean folderEnabled) {
		this.folderEnabled = folderEnabled;
	}
	
	public ForwardWidgetDicomBurningParam getDicomBurningParam() {
		return dicomBurningParam;
	}

	public void addDicomBurningHeader(String column) {
		dicomBurningParam.addHeader(column);
	}

	public void addDicomBurningStudy(DicomBurningStudy study) {
		dicomBurningParam.addStudy(study);
	}
}
