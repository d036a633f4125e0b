/*
 * Enumerates the kinds of list screens. Each constant carries an index page path, a legacy integer
 * code and a flag that is true exactly for the OTHERLISTS_ variants. Static helpers map a legacy
 * code or a name back to a constant, give the fixed filter column names for a type, and build a
 * predicate over EffectiveRight that decides whether a user may open a list. getOtherlistType
 * links each OTHERLISTS_ variant to its base constant by name.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Types of lists
 */
public enum ListType {
	WORKLIST("/cases/index.jsp", 0, false),

	CORRECTIONS_EXPIRED("/qc/index.jsp", -2, false),

	CORRECTIONS_MORE("/qc/index.jsp", -2, false),

	GROUPORDERS("/cases/orders.jsp", -3, false),

	FOLDERS("/cases/folders.jsp", -4, false),

	DOCTYPES("/melvilor/doctypes.jsp", 16, false),

	LOGS("/melvilor/logs.jsp", 9, false),

	USERS("/melvilor/users.jsp", 18, false),

	GROUPS("/melvilor/groups.jsp", 18, false),

	ARCHIVE("/qr/index.jsp", -5, false),

	TASKS("/melvilor/tasksnew.jsp", 20, false),

	OTHERLISTS_WORKLIST("/cases/lists.jsp", 1, true),

	OTHERLISTS_CORRECTIONS_EXPIRED("/cases/lists.jsp", -7, true),

	OTHERLISTS_GROUPORDERS("/cases/lists.jsp", -8, true),

	OTHERLISTS_FOLDERS("/cases/lists.jsp", -9, true),

	OTHERLISTS_LOGS("/cases/lists.jsp", -10, true),

	OTHERLISTS_USERS("/cases/lists.jsp", -11, true),

	OTHERLISTS_GROUPS("/cases/lists.jsp", -12, true),

	OTHERLISTS_ARCHIVE("/cases/lists.jsp", -13, true),
	OTHERLISTS_MCS("/cases/lists.jsp", -14, true),
	OTHERLISTS_NUKEDSTUDIES("/cases/lists.jsp", -15, true),

	BILLING("/billing/index.jsp", 19, false),

	MCS("/Layout/mcs", 25, false),

	NUKEDSTUDIES("/Layout/nukedstudies", 26, false),

	MEDIAIMPORT("/Layout/mediaimport", -16, false);

	private String indexPage;
	/**
	 * Codes are not unique: USERS and GROUPS both use 18, and both CORRECTIONS constants use -2.
	 */
	private int legacyType;

	private boolean isOtherList;

	private ListType(String indexPage, int legacyType, boolean isOtherList) {
		setIndexPage(indexPage);
		setLegacyType(legacyType);
		this.isOtherList = isOtherList;
	}

	private void setLegacyType(int legacyType) {
		this.legacyType = legacyType;
	}

	/**
	 * OTHERLISTS_CORRECTIONS_EXPIRED is not counted.
	 */
	public boolean isCorrection() {
		return CORRECTIONS_EXPIRED.equals(this) || CORRECTIONS_MORE.equals(this);
	}

	public boolean isOtherList() {
		return isOtherList;
	}

	public String getIndexPage() {
		return indexPage;
	}

	public int getLegacyType() {
		return legacyType;
	}

	/**
	 * Every OTHERLISTS_ name must match a base constant once the prefix is removed, as
	 * OTHERLISTS_MCS gives MCS; if a name has no match, valueOf throws IllegalArgumentException.
	 */
	public ListType getOtherlistType() {
		// Strips the OTHERLISTS_ prefix to get the underlying list type
		if (toString().startsWith("OTHERLISTS_"))
			return ListType.valueOf(this.toString().replace("OTHERLISTS_", ""));
		return this;
	}

	/**
	 * Builds a new array on each call and leaves out CORRECTIONS_MORE, BILLING, MEDIAIMPORT and
	 * every OTHERLISTS_ constant.
	 */
	public static ListType[] getDomainWorklistTypes() {
		return new ListType[]{WORKLIST, FOLDERS, GROUPORDERS, USERS, GROUPS, LOGS, TASKS, CORRECTIONS_EXPIRED, ARCHIVE, DOCTYPES, MCS, NUKEDSTUDIES};
	}

	public static class NoListTypeForLegacyTypeException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public NoListTypeForLegacyTypeException(String string) {
			super(string);
		}
	}

	/**
	 * Scans in declaration order and returns the first match, so 18 gives USERS and -2 gives
	 * CORRECTIONS_EXPIRED; an unknown code throws instead of returning null.
	 */
	public static ListType getForLegacyType(int type) throws NoListTypeForLegacyTypeException {
		for (ListType listType : ListType.values()) {
			if (listType.legacyType == type) {
				return listType;
			}
		}
		throw new NoListTypeForLegacyTypeException("Couldn't find type for the legacy number:" + type);
	}

	private void setIndexPage(String indexPage) {
		this.indexPage = indexPage;
	}

	/**
	 * Returns a new mutable list. Every OTHERLISTS_ type gets LUSR and LLST, and
	 * OTHERLISTS_WORKLIST adds three more, for five names. FOLDERS takes its names from
	 * FoldersListFields, GROUPS gets GRID and RGHT, and every other type, MEDIAIMPORT included,
	 * gets an empty list.
	 */
	public static List<String> getStaticFilterList(ListType type) {
		List<String> list = new ArrayList<>();

		if (type.isOtherList) {
			list.add(ColidEnum.LUSR.name());
			list.add(ColidEnum.LLST.name());
			if (ListType.OTHERLISTS_WORKLIST.equals(type)) {
				list.add(ColidEnum.LNAC.name());
				list.add(ColidEnum.LLMD.name());
				list.add(ColidEnum.LACS.name());
			}
		} else {
			switch (type) {
				case FOLDERS:
					list.add(FoldersListFields.LUSR.name());
					list.add(FoldersListFields.FLDR.name());
					list.add(FoldersListFields.LITM.name());
					break;
				case GROUPS:
					list.add(ColidEnum.GRID.name());
					list.add(ColidEnum.RGHT.name());
					break;
				case USERS:
				case WORKLIST:
				case LOGS:
				case GROUPORDERS:
				case ARCHIVE:
				case CORRECTIONS_EXPIRED:
				case CORRECTIONS_MORE:
				case DOCTYPES:
				case TASKS:
				case BILLING:
				case OTHERLISTS_WORKLIST:
				case OTHERLISTS_CORRECTIONS_EXPIRED:
				case OTHERLISTS_GROUPORDERS:
				case OTHERLISTS_FOLDERS:
				case OTHERLISTS_LOGS:
				case OTHERLISTS_USERS:
				case OTHERLISTS_GROUPS:
				case OTHERLISTS_ARCHIVE:
				case OTHERLISTS_MCS:
				case MCS:
				case OTHERLISTS_NUKEDSTUDIES:
				case NUKEDSTUDIES:
					break;
			}
		}
		return list;
	}

	public List<String> getStaticFilterList() {
		return getStaticFilterList(this);
	}

	/**
	 * WORKLIST and FOLDERS are allowed unless the user holds SupportRightForSupportUser, and every
	 * saved-list variant needs ListSaving. TASKS and MEDIAIMPORT have no case, so they reach the
	 * last return and allow everyone.
	 */
	public static Predicate<EffectiveRight> getListRequiredRigths(ListType type) {
		switch (type) {
			case WORKLIST:
				return ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser);
			case FOLDERS:
				return ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser);
			case LOGS:
				return ur -> ur.hasRight(PacsRight.SeeLog);
			case USERS:
				return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.SupportRightForSupportUser, PacsRight.Support);
			case GROUPS:
				return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.Support);
			case ARCHIVE:
				return ur -> ur.hasRight(PacsRight.Archive);
			case CORRECTIONS_EXPIRED:
				return ur -> ur.hasRight(PacsRight.Correction);
			case GROUPORDERS:
				return ur -> ur.hasRight(PacsRight.Scheduling);
			case BILLING:
			case CORRECTIONS_MORE:
				return ur -> true;
			case DOCTYPES:
				return ur -> ur.hasAnyOf(PacsRight.Admin, PacsRight.Support);
			case OTHERLISTS_ARCHIVE:
			case OTHERLISTS_CORRECTIONS_EXPIRED:
			case OTHERLISTS_FOLDERS:
			case OTHERLISTS_GROUPORDERS:
			case OTHERLISTS_LOGS:
			case OTHERLISTS_USERS:
			case OTHERLISTS_GROUPS:
			case OTHERLISTS_WORKLIST:
				return ur -> ur.hasRight(PacsRight.ListSaving);
			case MCS:
				return ur -> ur.hasRight(PacsRight.ForwardExport);
			case OTHERLISTS_MCS:
				return ur -> ur.hasRight(PacsRight.ListSaving);
			case NUKEDSTUDIES:
				return ur -> ur.hasAnyOf(NukedStudiesEnum.RIGHTS);
			case OTHERLISTS_NUKEDSTUDIES:
				return ur -> ur.hasRight(PacsRight.ListSaving);
		}
		return ur -> true;
	}

	/**
	 * Upper-cases the name first, so "worklist" gives WORKLIST. An unknown name returns null,
	 * while a null argument throws NullPointerException from toUpperCase.
	 */
	public static ListType convert(String type) {
		try {
			return ListType.valueOf(type.toUpperCase());
		} catch (IllegalArgumentException ignored) {
			// no type with this text
		}
		return null;
	}
}
