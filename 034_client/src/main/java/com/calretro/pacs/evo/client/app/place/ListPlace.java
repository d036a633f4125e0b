/*
 * Describes one list screen as a GWT place: which list type it shows, how it is opened (operating
 * mode), and the mode's data, such as an initial ID, a saved list's user and name, or filter
 * strings. The nested Tokenizer turns a place into a history token and back, and both sides must
 * agree on the parameter order for each mode. getRequiredRights maps each list type to a rights
 * check that the caller runs later against the user's effective rights. Extra view settings
 * (sorts, fields, polling, read-only filters) live only on the object and are not written into the
 * token.
 */
package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class ListPlace extends EvoPlace {
	private final static String prefix = "list"; 
	private final static boolean DEBUG = false;
	
	/**
	 * The returned predicate is evaluated later, so any settings read inside it are read at
	 * evaluation time. OTHERLISTS_* types all need ListSaving, and types not listed here fall back
	 * to the parent's rule.
	 */
	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		switch (type) {
			case ARCHIVE :
				return ur -> ur.hasRight(PacsRight.Archive);
			case CORRECTIONS_EXPIRED :
				return ur -> ur.hasRight(PacsRight.Correction);
			case WORKLIST :
				// Access here is granted by the absence of a right: a user holding
				// SupportRightForSupportUser is refused the worklist.
				return ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser);
			case MCS :
				// MCS needs both ForwardExport and a local MCS media engine in the app settings,
				// and the rights check comes first.
				return ur -> {
					if (!ur.hasRight(PacsRight.ForwardExport)) {
						return false;
					}
					return MediaEngine.LOCAL_MCS == App.getInstance().getSettings().getMediaEngine();
				};
			case GROUPORDERS :
				return ur -> ur.hasRight(PacsRight.Scheduling); 
			case GROUPS :
			case DOCTYPES :
				return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.Support); 
			case OTHERLISTS_WORKLIST :
			case OTHERLISTS_NUKEDSTUDIES :
			case OTHERLISTS_LOGS :
			case OTHERLISTS_USERS :
			case OTHERLISTS_MCS :
			case OTHERLISTS_GROUPS :
			case OTHERLISTS_GROUPORDERS :
			case OTHERLISTS_CORRECTIONS_EXPIRED :
			case OTHERLISTS_ARCHIVE : 
			case OTHERLISTS_FOLDERS : 
				return ur -> ur.hasRight(PacsRight.ListSaving); 
			case LOGS : return ur -> ur.hasRight(PacsRight.SeeLog);
			case USERS :
				return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.SupportRightForSupportUser, PacsRight.Support);
			case NUKEDSTUDIES :
			 	return ur -> ur.hasAnyOf(NukedStudiesEnum.RIGHTS);
			 case CORRECTIONS_MORE :
			 case BILLING :
			 	return super.getRequiredRights();
			 case FOLDERS :
			 	// Folders are hidden in standalone MCS setups and, as with the worklist, from
			 	// holders of SupportRightForSupportUser.
			 	return ur -> !App.getInstance().getSettings().isStandaloneMCS() && !ur.hasRight(PacsRight.SupportRightForSupportUser);
			 default :
			 	return super.getRequiredRights();
		}
	}

	/**
	 * Chooses which token layout Tokenizer uses. FILTERS and FILTER_OPEN carry filter lists, and
	 * the other modes carry initial ID, user and name.
	 */
	public enum OperatingMode {
		DEFAULT,
		FOLDER,
		SAVEDLIST,
		FILTERS,
		FILTER_OPEN 
	}
	
	@Prefix(ListPlace.prefix)
	public static class Tokenizer implements PlaceTokenizer<ListPlace> {
		@Override
		public String getToken(ListPlace place) {
			// Filter layout: lowercased type, mode, then each filter. For example WORKLIST,
			// FILTERS, ["a","b"] gives the four params "worklist", "FILTERS", "a", "b", hence size
			// + 2.
			if (place.operatingMode == OperatingMode.FILTERS) {
				String[] placeParams = new String[place.filters.size() + 2];
				placeParams[0] = place.getType().toString().toLowerCase();
				placeParams[1] = place.operatingMode.toString();

				int i = 2;
				
				for (String filter : place.filters) {
					placeParams[i++] = filter;
				}
				
				return ArgumentTokenizer.getToken(placeParams);

			} else if (place.operatingMode == OperatingMode.FILTER_OPEN) {
				// Like FILTERS, but with the initial ID in slot 2, so the filters start at index 3
				// and the array needs size + 3.
				String[] placeParams = new String[place.filters.size() + 3];
				placeParams[0] = place.getType().toString().toLowerCase();
				placeParams[1] = place.operatingMode.toString();
				placeParams[2] = place.getInitialID();

				int i = 3;
				
				for(String filter : place.filters) {
					placeParams[i++] = filter;
				}
				
				return ArgumentTokenizer.getToken(placeParams);

			}
			
			// Fixed five-slot layout. A null mode is written as DEFAULT, and the initial ID passes
			// through getInitialID, so it is written decoded.
			return ArgumentTokenizer.getToken(new String[] { place.getType().toString().toLowerCase(), place.operatingMode == null ? OperatingMode.DEFAULT.toString() : place.operatingMode.toString(), place.getInitialID(), place.user, place.name });
		}

		@Override
		public ListPlace getPlace(String token) {
			// Inverse of getToken. The type was lowercased on write, so it is uppercased before
			// valueOf.
			ArgumentTokenizer.ParameterList parameters = ArgumentTokenizer.getParameterArray(token);
			
			// Fallbacks used when a parameter is missing or not an enum name: the exception is
			// only logged and the default stays.
			ListType type = ListType.WORKLIST;
			OperatingMode mode = OperatingMode.DEFAULT;
			String initial = null;
			
            try {
            	type = ListType.valueOf(parameters.get(0).toUpperCase());
            } catch (Exception ex) {
                Debug.console(ex.getLocalizedMessage(), false);
            }
            
            try {
            	mode = OperatingMode.valueOf(parameters.get(1).toUpperCase());
            } catch (Exception ex) {
                Debug.console(ex.getLocalizedMessage(), false);
            }
            
            // filters can be empty so check the operating mode
            if (OperatingMode.FILTERS.equals(mode)) {
            	List<String> filters = new ArrayList<String>();
            	for(int i = 2; i < parameters.size(); ++i) {
            		filters.add(parameters.get(i));
            	}
            	// initial is still null on this path, matching getToken, which writes no initial
            	// ID for FILTERS.
            	return new ListPlace(type, initial, filters);
            } else if (OperatingMode.FILTER_OPEN.equals(mode)) {
            	List<String> filters = new ArrayList<String>();
            	
        		initial = parameters.get(2);
            	for(int i = 3; i < parameters.size(); ++i) {
            		filters.add(parameters.get(i));
            	}
            	// The argument order (filters before the ID) selects the FILTER_OPEN constructor
            	// rather than the FILTERS one.
            	return new ListPlace(type, filters, initial);
            }
            
            // Empty slots become null, so a place written with null user or name reads back with
            // null.
            initial = parameters.getEmptyAsNull(2);
            String user = parameters.getEmptyAsNull(3);
            String name = parameters.getEmptyAsNull(4);
            ListPlace place = new ListPlace(type, mode, initial, user, name);
            return place;
		}
	}
	
	public ListPlace() {
		this(ListType.WORKLIST);
	}
	public ListPlace(ListType type) { this(type, null); }
	public ListPlace(ListType type, String initialID) {
		this(type, OperatingMode.DEFAULT, initialID);
	}
	/**
	 * Sets FILTERS mode. The swapped-order overload below sets FILTER_OPEN, so the order of the
	 * String and List arguments decides the mode.
	 */
	public ListPlace(ListType type, String initialID, List<String> filters) {
		this(type, OperatingMode.FILTERS, initialID);
		this.filters = filters;
	}
	
	/**
	 * Only the seven-argument constructor or the setters set these, and Tokenizer neither writes
	 * nor reads them.
	 */
	private String m_sorts = null;
	private List<String> m_fields = null;
	private boolean m_shouldPoll = false;
	private boolean m_readonlyFilters = false;
	
	public ListPlace(ListType type, String initialID, List<String> filters, String sorts, List<String> fields, boolean shouldPoll, boolean readonlyFilters) {
		this(type, initialID, filters);
		m_sorts = sorts;
		m_fields = fields;
		m_shouldPoll = shouldPoll;
		m_readonlyFilters = readonlyFilters;
	}
	public ListPlace(ListType type, List<String> filters, String initialID) {
		this(type, OperatingMode.FILTER_OPEN, initialID);
		this.filters = filters;
	}
	
	public ListPlace(ListType type, OperatingMode operatingMode, String initialID) {
		setType(type);
		setOperatingMode(operatingMode);
		setInitialID(initialID);
	}
	
	/**
	 * Leaves initialID null, for places that carry only a saved list's user and name.
	 */
	public ListPlace(ListType type, OperatingMode operatingMode, String user, String name) {
		setType(type);
		setOperatingMode(operatingMode);
		setName(name);
		setUser(user);
	}
	
	public ListPlace(ListType type, OperatingMode operatingMode, String initialID, String user, String name) {
		setType(type);
		setOperatingMode(operatingMode);

		setInitialID(initialID);
		setName(name);
		setUser(user);
	}
	
	// ======== GETTERS/SETTERS ========
	
	public ListType getType() {
		return type;
	}

	public void setType(ListType type) {
		this.type = type;
	}

	public List<String> getFilters() {
		return filters;
	}

	/**
	 * Stored raw and decoded on every read, so setInitialID followed by getInitialID need not
	 * return the same string.
	 */
	public String getInitialID() {
		return ArgumentTokenizer.decode(initialID);
	}

	public void setInitialID(String initialID) {
		this.initialID = initialID;
	}

	public OperatingMode getOperatingMode() {
		return operatingMode;
	}

	public void setOperatingMode(OperatingMode operatingMode) {
		this.operatingMode = operatingMode;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSorts() {
		return m_sorts;
	}
	
	public void setSorts(String sorts) {
		m_sorts = sorts;
	}
	
	public List<String> getFields() {
		return m_fields;
	}
	
	public void setFields(List<String> fields) {
		m_fields = fields;
	}

	public boolean isShouldPoll() {
		return m_shouldPoll;
	}

	public void setShouldPoll(boolean shouldPoll) {
		m_shouldPoll = shouldPoll;
	}
	
	public boolean isReadonlyFilters() { return m_readonlyFilters; }
	
	public void setReadonlyFilters(boolean readonly) { m_readonlyFilters = readonly; }
	
	private ListType type;
	private String initialID;
	private OperatingMode operatingMode;
	
	private String user;
	private String name;
	private List<String> filters;
	
	/**
	 * Order-insensitive comparison. Sorted copies are compared, so the callers' lists keep their
	 * order. ["b","a"] vs ["a","b"] is true, and ["a","a"] vs ["a","b"] is false because
	 * duplicates count.
	 */
	private boolean compareFilterLists(List<String> filters_a, List<String> filters_b) {
		if (filters_a == null && filters_b == null) {
			return true;
		} else if (filters_a == null && filters_b != null || filters_a != null && filters_b == null) {
			return false;
		} else if (filters_a.size() != filters_b.size()) {
			return false;
		}
		
		filters_a = new ArrayList<String>(filters_a);
		filters_b = new ArrayList<String>(filters_b);
		
		Collections.sort(filters_a);
		Collections.sort(filters_b);
		
		return filters_a.equals(filters_b);
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	/**
	 * The result depends on five fields, each compared null-safely (equal when both are null):
	 * initialID as stored (not decoded), name, operating mode, user and type.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ListPlace)){
			return false;
		}
		
		ListPlace lp = null;
		boolean initialIDeq, nameEq, operatingModeEq, userEq, typeEq;

		lp = (ListPlace) obj;

        // simplify write of comparisons
	    Boolean equals = null;
	    
	    compareFilterLists(filters, lp.filters);

	    equals = lp.initialID != null && lp.initialID.equals(initialID) || lp.initialID == null && initialID == null;
	    initialIDeq = equals;
	    equals = lp.name != null && lp.name.equals(name) || lp.name == null && name == null;
	    nameEq = equals;
	    equals = lp.operatingMode != null && lp.operatingMode.equals(operatingMode) || lp.operatingMode == null && operatingMode == null;
	    operatingModeEq = equals;
	    equals = lp.user != null && lp.user.equals(user) || lp.user == null && user == null;
	    userEq = equals;
	    equals = lp.type != null && lp.type.equals(type) || lp.type == null && type == null;
	    typeEq = equals;
	    
	    return initialIDeq && nameEq && operatingModeEq && userEq && typeEq;
	}
	
	@Override
	public String toString() {
		// Appends the list type to the parent's text, and writes "null type" when no type is set.
		return super.toString() + ":" + (type == null ? "null type" : type.toString());
	}
}
