/*
 * Holds the rights, lists, actions, reports, templates and target strings shared by user and group
 * XML data, as a serializable abstract base. Each collection getter creates an empty collection on
 * first access and keeps it, so callers can add through the returned reference and never get null
 * back. The setters store whatever reference they get, null included, and a later getter call
 * replaces a null with a new empty collection. Lists are kept per ListType in one map, which
 * getList, setList and addList each create on demand.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class UserGroupCommonXmlData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected Set<String> allowedRights;
	protected Set<String> restrictedRights;
	/**
	 * One set per list type; getList turns both a type missing from the map and a type mapped to
	 * null into a new empty set.
	 */
	protected Map<ListType, Set<ListXmlData>> lists;
	protected Set<ActionXmlData> actions;
	
	protected String authTarget;
	protected String forwardTargets;
	protected String profile;
	
	protected List<ReportXmlData> reports;
	
	protected Map<String, String> xmlTemplates;

	
	public Set<String> getAllowedRights() {
		if (allowedRights == null) {
			allowedRights = new HashSet<String>();
		}
		return allowedRights;
	}
	
	
	public void setAllowedRights(Set<String> allowedRights) {
		this.allowedRights = allowedRights;
	}
	
	
	public Set<String> getRestrictedRights() {
		if (restrictedRights == null) {
			restrictedRights = new HashSet<String>();
		}
		return restrictedRights;
	}
	
	
	public void setRestrictedRights(Set<String> restrictedRights) {
		this.restrictedRights = restrictedRights;
	}
	

	/**
	 * Returns the live set for the type, storing a new empty one first when the map or the entry
	 * is missing, so elements added to the result stay in this object.
	 */
	public Set<ListXmlData> getList(ListType type) {
		if (lists == null) {
			lists = new HashMap<ListType, Set<ListXmlData>>();

			Set<ListXmlData> list = new HashSet<ListXmlData>();
			lists.put(type, list);

			return list;
		}
		
		Set<ListXmlData> list = lists.get(type);
		if (list == null) {
			list = new HashSet<ListXmlData>();
			lists.put(type, list);	
		}
		
		return list;
	}


	public void setList(ListType type, Set<ListXmlData> list) {
		if (lists == null) {
			lists = new HashMap<ListType, Set<ListXmlData>>();
		}
	
		lists.put(type, list);
	}
	
	
	/**
	 * Adds to the type's set, creating the map and the set as needed; an element equal to one
	 * already present leaves the set unchanged.
	 */
	public void addList(ListType type, ListXmlData listData) {
		if (lists == null) {
			lists = new HashMap<ListType, Set<ListXmlData>>();
		}

		if (lists.get(type) == null) {
			lists.put(type, new HashSet<ListXmlData>());
		}
		
		(lists.get(type)).add(listData);
	}
	
	
	public String getProfile() {
		return profile;
	}
	
	
	public void setProfile(String profile) {
		this.profile = profile;
	}


	public Set<ActionXmlData> getActions() {
		if (actions == null) {
			actions = new HashSet<ActionXmlData>();
		}
		
		return actions;
	}


	public void setActions(Set<ActionXmlData> actions) {
		this.actions = actions;
	}


	public String getAuthTarget() {
		return authTarget;
	}


	public void setAuthTarget(String authTarget) {
		this.authTarget = authTarget;
	}


	public String getForwardTargets() {
		return forwardTargets;
	}


	public void setForwardTargets(String forwardTargets) {
		this.forwardTargets = forwardTargets;
	}


	public List<ReportXmlData> getReports() {
		if (reports == null) {
			reports = new ArrayList<ReportXmlData>();
		}
		return reports;
	}


	public void setReports(List<ReportXmlData> reports) {
		this.reports = reports;
	}


	public Map<String, String> getXmlTemplates() {
		if (xmlTemplates == null) {
			xmlTemplates = new HashMap<String, String>();
		}
		return xmlTemplates;
	}


	public void setXmlTemplates(Map<String, String> xmlTemplates) {
		this.xmlTemplates = xmlTemplates;
	}

}
