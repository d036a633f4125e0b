package com.calretro.rmisubstitute.param.multihub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What one hub holds of a study: its objects counted by SOP class and image type, its reports,
 * its age in seconds, whether it is deleted there and the number of files in its directory.
 */
public class MHStudyData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class ObjectInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String sopClass;
		private final String imageType;
		private final int count;

		public ObjectInfo(String sopClass, String imageType, int count) {
			this.sopClass = sopClass;
			this.imageType = imageType == null ? "" : imageType;
			this.count = count;
		}

		public String getSopClass() {
			return sopClass;
		}

		/**
		 * Never null; empty when the objects carry no image type.
		 */
		public String getImageType() {
			return imageType;
		}

		public int getCount() {
			return count;
		}
	}

	public static class ReportInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String type;
		private final String status;
		private final int keyImages;

		public ReportInfo(String type, String status, int keyImages) {
			this.type = type;
			this.status = status;
			this.keyImages = keyImages;
		}

		public String getType() {
			return type;
		}

		public String getStatus() {
			return status;
		}

		public int getKeyImages() {
			return keyImages;
		}
	}

	private final ArrayList<ObjectInfo> objects = new ArrayList<ObjectInfo>();
	private final ArrayList<ReportInfo> reports = new ArrayList<ReportInfo>();
	private Long age;
	private boolean deleted;
	private Integer fileCount;

	public void addObject(String sopClass, String imageType, int count) {
		objects.add(new ObjectInfo(sopClass, imageType, count));
	}

	public List<ObjectInfo> getObjects() {
		return objects;
	}

	public void addReport(String type, String status, int keyImages) {
		reports.add(new ReportInfo(type, status, keyImages));
	}

	public List<ReportInfo> getReports() {
		return reports;
	}

	/**
	 * Seconds since the study was received there; null when the hub has no row of the study.
	 */
	public Long getAge() {
		return age;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Integer getFileCount() {
		return fileCount;
	}

	public void setFileCount(Integer fileCount) {
		this.fileCount = fileCount;
	}

}
