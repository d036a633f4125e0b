package com.calretro.pacs.evo.client.app.place;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.place.shared.Prefix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Place for a list view, keyed by list type and operating mode and carried in a history token with
 * the "list" prefix.
 */
public class ListPlace extends EvoPlace {
	private static final String prefix = "list";
	private static final boolean DEBUG = false;

	private ListType type;

	@Override
	public Predicate<EffectiveRight> getRequiredRights() {
		// Start from the rights the list type itself requires, then let the settings veto some
		// types outright.
		Predicate<EffectiveRight> res = ListType.getListRequiredRigths(type);
		switch (type) {
		case FOLDERS:
			// Folders are never reachable on a standalone MCS setup, whatever rights the user
			// holds.
			if (App.getInstance().getSettings().isStandaloneMCS()) {
				return ur -> false;
			}
			break;
		case MCS:
			// The MCS list is only offered when the media engine is the local one; otherwise no
			// user passes.
			if (MediaEngine.LOCAL_MCS != App.getInstance().getSettings().getMediaEngine()) {
				return ur -> false;
			} else {
				return res;
			}

		default:
			break;
		}
		return res;
	}

	public enum OperatingMode {
		/**
		 * Normal Worklist Search state.
		 */
		DEFAULT,

		/**
		 * This mode is used to load the worklist that is the basis of a MCS. The
		 * study viewer will also be loaded automatically when the Worklist has loaded.
		 *
		 * The initial ID will be the ID of the Media Content Set.
		 */
		FOLDER,

		/**
		 * This mode is used to load a saved list from the server.
		 */
		SAVEDLIST,

		/**
		 * This mode is used when the worklist options have been modified and a new
		 * search should be run.
		 */
		FILTERS,

		/**
		 * This mode is used to load a worklist that has been saved on the server and
		 * then the study viewer will also be loaded automatically when the Worklist
		 * has loaded.
		 *
		 * The initial ID will be the StudyInstanceUID.
		 */
		FILTER_OPEN;
	}

	private String initialID;
	private OperatingMode operatingMode;
	private String user;
	private String name;

	private String m_sorts = null;
	private List<String> m_fields = null;
	private boolean m_shouldPoll = false;
	private boolean m_readonlyFilters = false;

	public ListPlace() {
		this(ListType.WORKLIST);
	}

	public ListPlace(ListType type) {
		this(type, null);
	}

	public ListPlace(ListType type, String initialID) {
		this(type, OperatingMode.DEFAULT, initialID);
	}

	private List<String> filters;

	/**
	 * Filter-based constructor; always uses FILTERS mode, and the list is stored without copying.
	 */
	public ListPlace(ListType type, String initialID, List<String> filters) {
		this(type, OperatingMode.FILTERS, initialID);
		this.filters = filters;
	}

	public ListPlace(ListType type, String initialID, List<String> filters, String sorts, List<String> fields, boolean shouldPoll, boolean readonlyFilters) {
		this(type, initialID, filters);
		m_sorts = sorts;
		m_fields = fields;
		m_shouldPoll = shouldPoll;
		m_readonlyFilters = readonlyFilters;
	}

	/**
	 * Does the same as {@link #ListPlace(ListType, OperatingMode, String)} with
	 * {@link OperatingMode#FILTER_OPEN} but sets the filters parameter immediately.
	 *
	 * @param type The type of list place
	 * @param filters The filters
	 * @param initialID The initial ID
	 */
	public ListPlace(ListType type, List<String> filters, String initialID) {
		this(type, OperatingMode.FILTER_OPEN, initialID);
		this.filters = filters;
	}

	/**
	 * Leaves filters null, so getToken must not be called on such a place in FILTERS or
	 * FILTER_OPEN mode.
	 */
	public ListPlace(ListType type, OperatingMode operatingMode, String initialID) {
		setType(type);
		setOperatingMode(operatingMode);
		setInitialID(initialID);
	}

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

	public ListType getType() {
		return type;
	}

	public void setType(ListType type) {
		this.type = type;
	}

	public List<String> getFilters() {
		return filters;
	}

	public String getInitialID() {
		// The stored ID is kept in token form and only decoded on read, so getToken writes the
		// decoded value back out.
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

	public boolean isReadonlyFilters() {
		return m_readonlyFilters;
	}

	public void setReadonlyFilters(boolean m_readonlyFilters) {
		this.m_readonlyFilters = m_readonlyFilters;
	}

	@Prefix(prefix)
	public static class Tokenizer implements PlaceTokenizer<ListPlace> {
		@Override
		public String getToken(ListPlace place) {
			// FILTERS token layout: type, mode, then one entry per filter, with no initial ID.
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
				// FILTER_OPEN layout adds the initial ID at index 2, so filters start at index 3.
				String[] placeParams = new String[place.filters.size() + 3];
				placeParams[0] = place.getType().toString().toLowerCase();
				placeParams[1] = place.operatingMode.toString();
				placeParams[2] = place.getInitialID();

				int i = 3;
				for (String filter : place.filters) {
					placeParams[i++] = filter;
				}
				return ArgumentTokenizer.getToken(placeParams);
			} else {
				// Fallback layout has five fixed slots; a null mode is written as DEFAULT so
				// getPlace reads it back the same way.
				return ArgumentTokenizer.getToken(new String[] { place.getType().toString().toLowerCase(), place.operatingMode == null ? OperatingMode.DEFAULT.toString() : place.operatingMode.toString(), place.getInitialID(), place.user,
						place.name });
			}
		}

		@Override
		public ListPlace getPlace(String token) {
			String initial = null;
			ArgumentTokenizer.ParameterList parameters = ArgumentTokenizer.getParameterArray(token);

			// Defaults let a malformed or partial token still produce a worklist place instead of
			// failing navigation.
			ListType type = ListType.WORKLIST;
			OperatingMode mode = OperatingMode.DEFAULT;

			try {
				// Type names are written lowercase by getToken, so they are upper-cased before the
				// enum lookup.
				type = ListType.valueOf(parameters.get(0).toUpperCase());
			} catch (Exception e) {
				Debug.console(e.getLocalizedMessage(), DEBUG);
			}

			try {
				mode = OperatingMode.valueOf(parameters.get(1).toUpperCase());
			} catch (Exception e) {
				Debug.console(e.getLocalizedMessage(), DEBUG);
			}

			if (OperatingMode.FILTERS.equals(mode)) {
				final List<String> filters = new ArrayList<>();
				for (int i = 2; i < parameters.size(); i++) {
					filters.add(parameters.get(i));
				}
				// The initial ID is always null here, matching getToken, which never writes one
				// for this mode.
				return new ListPlace(type, initial, filters);
			} else if (OperatingMode.FILTER_OPEN.equals(mode)) {
				final List<String> filters = new ArrayList<>();
				initial = parameters.get(2);

				for (int i = 3; i < parameters.size(); i++) {
					filters.add(parameters.get(i));
				}

				return new ListPlace(type, filters, initial);
			} else {
				// Empty slots come back as null, so a null user or name survives a round trip.
				initial = parameters.getEmptyAsNull(2);
				String user = parameters.getEmptyAsNull(3);
				String name = parameters.getEmptyAsNull(4);
				return new ListPlace(type, mode, initial, user, name);
			}
		}
	}

	/**
	 * Compares two lists of filters ignoring order.
	 *
	 * @param a Filter list 1
	 * @param b Filter list 2
	 * @return True, if list 1 has the same filters as list 2 but not necessarily
	 *         the same order.
	 */
	private boolean compareFilterLists(List<String> a, List<String> b) {

		if (a == null && b == null) {
			return true;
		}

		// Past this point both lists are non-null, so the size check cannot throw.
		if ((a == null && b != null) || (a != null && b == null) || a.size() != b.size()) {
			return false;
		}

		// Copy before sorting so the caller's lists are not reordered.
		a = new ArrayList<>(a);
		b = new ArrayList<>(b);

		Collections.sort(a);
		Collections.sort(b);

		return a.equals(b);
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public boolean equals(Object obj) {
		// Filters, sorts, fields and the poll flags are left out, so places differing only in
		// those compare equal.
		if (obj != null && obj instanceof ListPlace) {
			ListPlace other = (ListPlace) obj;

			// The filter comparison result does not take part in equality.
			@SuppressWarnings("unused")
			boolean filtersEq = compareFilterLists(this.filters, other.filters);

			boolean initialIDeq = (other.initialID != null && other.initialID.equals(this.initialID)) || (other.initialID == null && this.initialID == null);
			boolean nameEq = (other.name != null && other.name.equals(this.name)) || (other.name == null && this.name == null);
			boolean operatingModeEq = (other.operatingMode != null && other.operatingMode.equals(this.operatingMode))
					|| (other.operatingMode == null && this.operatingMode == null);
			boolean userEq = (other.user != null && other.user.equals(this.user)) || (other.user == null && this.user == null);
			boolean typeEq = (other.type != null && other.type.equals(this.type)) || (other.type == null && this.type == null);

			return initialIDeq && nameEq && operatingModeEq && userEq && typeEq;
		}

		return false;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + (this.type == null ? "null type" : this.type.toString());
	}

}
