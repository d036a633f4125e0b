package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Radiologist/ UserGroup Preferences XML alapjan keszulo objektumokban szereplo kozos preferenciak.<br/>
 *
 */
public abstract class UserGroupCommonXmlData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The collection fields start null and are created on first read by their getters, so code in
	 * this class must go through the getters, not the fields.
	 */
	protected Set<String> allowedRights;
	protected Set<String> restrictedRights;
	protected Map<ListType, Set<ListXmlData>> lists;
	protected Set<ActionXmlData> actions;
	protected String authTarget;
	protected String forwardTargets;
	protected String profile;
	protected List<ReportXmlData> reports;
	protected Map<String, String> xmlTemplates;
	protected String viewerCoercion;
	
	/**
	 * LEIRAS: Engedelyezett jogok lekerdezese.<br/>
	 * FELADAT: Engedelyezett jogokat tartalmazo halmaz lekerdezo metodusa, ha nincs, letrehozza<br/>
	 * ERTEKEK: Nem null<br/>
	 * @return {@link Set<String>} az engedelyezett jogokat tartalmazo halmaz
	 */
	public Set<String> getAllowedRights() {
		// Lazy creation means a getter never returns null, and adding to the returned set changes
		// this object directly.
		if(allowedRights == null) {
			allowedRights = new HashSet<String>();
		}
		
		return allowedRights;
	}

	/**
	 * LEIRAS: Engedelyezett jogok beallitasa.<br/>
	 * FELADAT: Engedelyezett jogokat tartalmazo halmaz beallito metodusa<br/>
	 * @param allowedRights Az engedelyezett jogokat tartalmazo halmaz
	 */
	public void setAllowedRights(Set<String> allowedRights) {
		// Passing null is allowed; the next getter call then replaces it with a fresh empty set,
		// dropping nothing but the null.
		this.allowedRights = allowedRights;
	}

	/**
	 * LEIRAS: Korlatozott jogok lekerdezese.<br/>
	 * FELADAT: Korlatozott jogokat tartalmazo halmaz lekerdezo metodusa, ha nincs, letrehozza<br/>
	 * ERTEKEK: Nem null<br/>
	 * @return {@link Set<String>} a korlatozott jogokat tartalmazo halmaz
	 */
	public Set<String> getRestrictedRights() {
		if(restrictedRights == null) {
			restrictedRights = new HashSet<String>();
		}
		
		return restrictedRights;
	}

	/**
	 * LEIRAS: Korlatozott jogok beallitasa.<br/>
	 * FELADAT: Korlatozott jogokat tartalmazo halmaz beallito metodusa <br/>
	 * @param restrictedRights A korlatozott jogokat tartalmazo halmaz
	 */
	public void setRestrictedRights(Set<String> restrictedRights) {
		this.restrictedRights = restrictedRights;
	}

	/**
	 * LEIRAS: Az adott tipusu listak halmazat adja vissza<br/>
	 * FELADAT: Ha meg nincs ilyen tipusu halmaz, letrehozza es eltarolja<br/>
	 * ERTEKEK: Nem null<br/>
	 * @param type a lista tipusa
	 * @return az adott tipusu listak halmaza
	 */
	public Set<ListXmlData> getList(ListType type) {
		
		// First use of the map: create it and the requested set together, and return early since
		// the lookup below would find the same empty set.
		if(lists == null) {
			lists = new HashMap<ListType, Set<ListXmlData>>();
			Set<ListXmlData> list = new HashSet<ListXmlData>();
			lists.put(type, list);
			return list;
		}
		// A missing type gets an empty set stored under it, so even a plain read leaves an entry
		// for that type in the map.
		Set<ListXmlData> list = lists.get(type);
		if (list == null) {
			list = new HashSet<ListXmlData>();
			lists.put(type, list);
		}
		return list;
	}

	/**
	 * LEIRAS: Az adott tipusu listak halmazat allitja be<br/>
	 * @param type a lista tipusa
	 * @param list az adott tipusu listak halmaza
	 */
	public void setList(ListType type, Set<ListXmlData> list) {
		// A null list may be stored here; getList then sees null for that type and replaces it
		// with a new empty set.
		if (lists == null) {
			lists = new HashMap<ListType, Set<ListXmlData>>();
		}
		lists.put(type, list);
	}
	
	/**
	 * Creates the map and the per-type set when absent, then adds; a duplicate entry is ignored by
	 * the set's equality rules.
	 */
	public void addList(ListType type, ListXmlData listData) {
		if (lists == null) {
			lists = new HashMap<ListType, Set<ListXmlData>>();
		}
		if (lists.get(type) == null) {
			lists.put(type, new HashSet<ListXmlData>());
		}
		lists.get(type).add(listData);
	}	
	
	/**
	 * LEIRAS: A profil lekerdezese<br/>
	 * @return a profil
	 */
	public String getProfile() {
		return profile;
	}

	/**
	 * LEIRAS: A profil beallitasa<br/>
	 * @param profile a profil
	 */
	public void setProfile(String profile) {
		this.profile = profile;
	}
	
	/**
	 * LEIRAS: Az akciok lekerdezese, ha nincs, letrehozza<br/>
	 * ERTEKEK: Nem null<br/>
	 * @return az akciok halmaza
	 */
	public Set<ActionXmlData> getActions() {
		if (actions == null) {
			actions = new HashSet<ActionXmlData>();
		}
		return actions;
	}

	/**
	 * LEIRAS: Az akciok beallitasa<br/>
	 * @param actions az akciok halmaza
	 */
	public void setActions(Set<ActionXmlData> actions) {
		this.actions = actions;
	}
	
	/**
	 * LEIRAS: Az auth target lekerdezese<br/>
	 * @return az auth target
	 */
	public String getAuthTarget() {
		return authTarget;
	}

	/**
	 * LEIRAS: Az auth target beallitasa<br/>
	 * @param authTarget az auth target
	 */
	public void setAuthTarget(String authTarget) {
		this.authTarget = authTarget;
	}
	
	/**
	 * LEIRAS: A forward targetek lekerdezese<br/>
	 * @return a forward targetek
	 */
	public String getForwardTargets() {
		return forwardTargets;
	}

	/**
	 * LEIRAS: A forward targetek beallitasa<br/>
	 * @param forwardTargets a forward targetek
	 */
	public void setForwardTargets(String forwardTargets) {
		this.forwardTargets = forwardTargets;
	}

	/**
	 * LEIRAS: A riportok lekerdezese, ha nincs, letrehozza<br/>
	 * ERTEKEK: Nem null<br/>
	 * @return a riportok listaja
	 */
	public List<ReportXmlData> getReports() {
		// Reports are kept in a list, so unlike rights and actions, order is kept and duplicates
		// are allowed.
		if(reports == null) {
			reports = new ArrayList<ReportXmlData>();
		}
		
		return reports;
	}

	/**
	 * LEIRAS: A riportok beallitasa<br/>
	 * @param reports a riportok listaja
	 */
	public void setReports(List<ReportXmlData> reports) {
		this.reports = reports;
	}

	/**
	 * LEIRAS: Az xml sablonok lekerdezese, ha nincs, letrehozza<br/>
	 * ERTEKEK: Nem null<br/>
	 * @return az xml sablonok
	 */
	public Map<String, String> getXmlTemplates() {
		// Same lazy rule as the other collections: never null when read through the getter.
		if (xmlTemplates == null) {
			xmlTemplates = new HashMap<String, String>();
		}
		return xmlTemplates;
	}
	
	/**
	 * LEIRAS: Az xml sablonok beallitasa<br/>
	 * @param xmlTemplates az xml sablonok
	 */
	public void setXmlTemplates(Map<String, String> xmlTemplates) {
		this.xmlTemplates = xmlTemplates;
	}

	/**
	 * LEIRAS: A viewer coercion lekerdezese<br/>
	 * @return a viewer coercion
	 */
	public String getViewerCoercion() {
		return viewerCoercion;
	}

	/**
	 * LEIRAS: A viewer coercion beallitasa<br/>
	 * @param viewerCoercion a viewer coercion
	 */
	public void setViewerCoercion(String viewerCoercion) {
		this.viewerCoercion = viewerCoercion;
	}	
}
