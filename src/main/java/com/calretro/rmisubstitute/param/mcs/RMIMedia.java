/*
 * Holds a media creation request as a mutable bean. The scalar fields are set one by one through
 * setters. Content items go into one final list through addContent.
 */
package com.calretro.rmisubstitute.param.mcs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A media creation request sent between devices. Type, compression and report mode travel as the
 * names of their enum constants; the coercion rules as their text.
 */
public class RMIMedia implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mediaId;
	private String label;
	private String type;
	private String compression;
	private String effectiveUser;
	private String profileUser;
	/**
	 * A String, like type and compression. It stays null until set.
	 */
	private String addReport;
	/**
	 * Stays false until set.
	 */
	private boolean addViewer;
	private String coercion;
	/**
	 * Created empty and never replaced, so getContent never returns null. Items keep the order in
	 * which addContent appended them, and duplicates are kept.
	 */
	private final ArrayList<RMIContentItem> content = new ArrayList<RMIContentItem>();

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public String getEffectiveUser() {
		return effectiveUser;
	}

	public void setEffectiveUser(String effectiveUser) {
		this.effectiveUser = effectiveUser;
	}

	public String getProfileUser() {
		return profileUser;
	}

	public void setProfileUser(String profileUser) {
		this.profileUser = profileUser;
	}

	public String getAddReport() {
		return addReport;
	}

	public void setAddReport(String addReport) {
		this.addReport = addReport;
	}

	public boolean isAddViewer() {
		return addViewer;
	}

	public void setAddViewer(boolean addViewer) {
		this.addViewer = addViewer;
	}

	public String getCoercion() {
		return coercion;
	}

	public void setCoercion(String coercion) {
		this.coercion = coercion;
	}

	/**
	 * Returns the live list, not a copy, so changes through it change the request.
	 */
	public List<RMIContentItem> getContent() {
		return content;
	}

	public void addContent(RMIContentItem item) {
		content.add(item);
	}

}
