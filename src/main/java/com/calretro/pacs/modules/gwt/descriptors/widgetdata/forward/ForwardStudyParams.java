/*
 * Serializable request describing how to send or copy a set of studies. The Oper value chooses
 * among forwarding, DICOM and folder handling, while device and webservice target lists grow
 * through addDeviceRecord and addWebserviceRecord. Folder, media, compression and profile fields
 * are plain values. Only the two target lists start as empty lists; the rest start null or false
 * until set, and for seriesUIDs and objectFileNames null means every series or object. No method
 * checks that the filled fields match the chosen operation.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ForwardStudyParams implements Serializable {
	
	public enum Oper implements Serializable {
		FORWARD,
		DICOM,
		FOLDER
	}
	
	/**
	 * Only COPY is defined.
	 */
	public enum FolderOper implements Serializable {
		COPY
	};
	
	/**
	 * Not declared Serializable, but every Java enum is serializable, so WebserviceParams.oper
	 * still serializes.
	 */
	public enum WebserviceOper {
		ORDER, REPORT
	}
	
	/**
	 * Public mutable fields; the no-arg constructor leaves name null and both flags false.
	 */
	public static class DeviceParams implements Serializable {
		public String name;
		public boolean updates;
		public boolean reportOnly;
		
		public DeviceParams() {
		};

		public DeviceParams(String name, boolean updates, boolean reportOnly) {
			super();
			this.name = name;
			this.updates = updates;
			this.reportOnly = reportOnly;
		}
	}

	/**
	 * Same shape as DeviceParams, with an operation instead of two flags; the no-arg constructor
	 * leaves both fields null.
	 */
	public static class WebserviceParams implements Serializable {
		public String name;
		public WebserviceOper oper;
		
		public WebserviceParams() {};

		public WebserviceParams(String name, WebserviceOper oper) {
			super();
			this.name = name;
			this.oper = oper;
		}
	}
	
	
	private Oper operation;
	/**
	 * Created empty so addDeviceRecord works without a prior setDevices; setDevices replaces the
	 * list, and passing null makes a later addDeviceRecord throw NullPointerException.
	 */
	private List<DeviceParams> devices = new ArrayList<>();
	private List<WebserviceParams> webservices = new ArrayList<>();
	private String folderName;
	private String newFolderName;
	private FolderOper folderOperation;
	private String folderUser;
	/**
	 * Null until setStudies is called.
	 */
	private List<String> studies;
	private List<String> seriesUIDs = null; // NULL = all series FORWARD
	private Set<String> objectFileNames = null; // objects must be in Objectid format with the approprate extension. NULL = all objects
	private String mediaType;
	private String compression;
	private boolean addViewer;
	private boolean omitSR;
	private String profileUser;
	private boolean setAsDefault;
	
	public Oper getOperation() {
		return operation;
	}

	/**
	 * Appends without checking for duplicates: calling twice with the same name gives two entries.
	 */
	public void addDeviceRecord(String name, boolean updates, boolean reportOnly) {
		devices.add(new DeviceParams(name, updates, reportOnly));
	}
	
	public void addWebserviceRecord(String name, WebserviceOper oper) {
		webservices.add(new WebserviceParams(name, oper));
	}
	
	public void setOperation(Oper operation) {
		this.operation = operation;
	}
	
	/**
	 * Returns the live list, so caller changes alter this request.
	 */
	public List<DeviceParams> getDevices() {
		return devices;
	}
	
	public void setDevices(List<DeviceParams> devices) {
		this.devices = devices;
	}
	
	public List<WebserviceParams> getWebservices() {
		return webservices;
	}
	
	/**
	 * Replaces the list that addWebserviceRecord appends to; records added earlier are dropped.
	 */
	public void setWebervices(List<WebserviceParams> webservices) {
		this.webservices = webservices;
	}
	
	public String getFolderName() {
		return folderName;
	}
	
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	public String getNewFolderName() {
		return newFolderName;
	}
	
	public void setNewFolderName(String newFolderName) {
		this.newFolderName = newFolderName;
	}
	
	public FolderOper getFolderOperation() {
		return folderOperation;
	}
	
	public void setFolderOperation(FolderOper folderOperation) {
		this.folderOperation = folderOperation;
	}

	public String getFolderUser() {
		return folderUser;
	}

	public void setFolderUser(String folderUser) {
		this.folderUser = folderUser;
	}

	public List<String> getStudies() {
		return studies;
	}
	
	public void setStudies(List<String> studies) {
		this.studies = studies;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	
	public String getCompression() {
		return compression;
	}
	
	public void setCompression(String compression) {
		this.compression = compression;
	}
	
	public boolean isAddViewer() {
		return addViewer;
	}
	
	public void setAddViewer(boolean addViewer) {
		this.addViewer = addViewer;
	}
	
	public boolean isOmitSR() {
		return omitSR;
	}
	
	public void setOmitSR(boolean omitSR) {
		this.omitSR = omitSR;
	}
	
	public String getProfileUser() {
		return profileUser;
	}
	
	public void setProfileUser(String profileUser) {
		this.profileUser = profileUser;
	}
	
	public boolean isSetAsDefault() {
		return setAsDefault;
	}

	public void setSetAsDefault(boolean setAsDefault) {
		this.setAsDefault = setAsDefault;
	}

	public List<String> getSeriesUIDs() {
		return seriesUIDs;
	}

	public void setSeriesUIDs(List<String> seriesUIDs) {
		this.seriesUIDs = seriesUIDs;
	}

	public Set<String> getObjectFileNames() {
		return objectFileNames;
	}

	public void setObjectFileNames(Set<String> objectFileNames) {
		this.objectFileNames = objectFileNames;
	}

}
