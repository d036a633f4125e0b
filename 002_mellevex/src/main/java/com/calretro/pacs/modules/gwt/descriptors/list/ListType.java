/*
 * Describes each list view by the page that renders it, a legacy integer code and a flag that
 * marks saved "other list" variants. Static helpers turn a legacy code back into a constant by
 * scanning in declaration order. They also map an OTHERLISTS_ constant to its base by stripping
 * the name prefix, and build the fixed filter column ids for a list. A further helper returns a
 * predicate over a user's effective rights that decides whether the list may be opened.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public enum ListType {
	/**
	 * Legacy codes repeat: CORRECTIONS_EXPIRED and CORRECTIONS_MORE share -2, and USERS and GROUPS
	 * share 18.
	 */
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
	NUKEDSTUDIES("/Layout/nukedstudies", 26, false);

	private boolean isOtherList;
	private String indexPage;
	private int legacyType;

	public static class NoListTypeForLegacyTypeException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public NoListTypeForLegacyTypeException(String desc){
			super(desc);
		}
	}

	private ListType(String indexPage, int legacyType, boolean isOtherListType) {
		this.setIndexPage(indexPage);
		this.setLegacyType(legacyType);
		this.isOtherList = isOtherListType;
	}

	private void setLegacyType(int legacyType) {
		this.legacyType = legacyType;
	}
	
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

	/* 
	 * Returns base ListType of the specified ListType
	 * e.g. if a type is ListType.OTHERLISTS_WORKLIST then method 
	 * will return ListType.WORKLIST
	 */	
	public ListType getOtherlistType() {
		// The constant name is the key, so OTHERLISTS_MCS becomes "MCS" and resolves to MCS. Every
		// OTHERLISTS_ constant has a matching base constant, so valueOf does not throw here.
		// Constants without the prefix return themselves.
		if (this.toString().startsWith("OTHERLISTS_"))
			return ListType.valueOf(this.toString().replace("OTHERLISTS_",""));
		return this;
	}

	/**
	 * Builds a new twelve-element array on each call, leaving out CORRECTIONS_MORE, BILLING and
	 * every OTHERLISTS_ constant.
	 */
	public static ListType[] getDomainWorklistTypes() {
		return new ListType[]{
				WORKLIST, 
				FOLDERS,
				GROUPORDERS,
				USERS,
				GROUPS,
				LOGS,
				TASKS,
				CORRECTIONS_EXPIRED,
				ARCHIVE,
				DOCTYPES,
				MCS,
				NUKEDSTUDIES
		};
	}	

	public static ListType getForLegacyType(int type) throws NoListTypeForLegacyTypeException {
		// The first match in declaration order wins, so -2 gives CORRECTIONS_EXPIRED and 18 gives
		// USERS; a code no constant carries ends in the unchecked exception below.
		for (ListType listType: ListType.values()) 
			if (listType.legacyType == type)
				return listType;
		throw new NoListTypeForLegacyTypeException("Couldn't find type for the legacy number:" + type);
	}
	
	private void setIndexPage(String indexPage) {
		this.indexPage = indexPage;
	}

	/**
	 * Returns a new mutable list on each call; a null type throws NullPointerException at the flag
	 * check.
	 */
	public static List<String> getStaticFilterList(ListType type) {
		List<String> list = new ArrayList<String>();
		// Other lists return early: each gets LUSR and LLST, and OTHERLISTS_WORKLIST adds LNAC,
		// LLMD and LACS, for five entries.
		if (type.isOtherList) {
			list.add(ColidEnum.LUSR.name());
			list.add(ColidEnum.LLST.name());
			if (OTHERLISTS_WORKLIST.equals(type)) {
				list.add(ColidEnum.LNAC.name());
				list.add(ColidEnum.LLMD.name());
				list.add(ColidEnum.LACS.name());
			}
			return list;
		}
		// Among base lists only GROUPS and FOLDERS have fixed columns, and FOLDERS takes its names
		// from FoldersListFields; every other base list yields an empty list.
		switch (type) {
		case GROUPS:
			list.add(ColidEnum.GRID.name());
			list.add(ColidEnum.RGHT.name());
			break;
		case FOLDERS:
			list.add(FoldersListFields.LUSR.name());
			list.add(FoldersListFields.FLDR.name());
			list.add(FoldersListFields.LITM.name());
			break;
		default:
			break;
		}
		return list;
	}


	public List<String> getStaticFilterList(){
		return getStaticFilterList(this);
	}	
	
	public static Predicate<EffectiveRight> getListRequiredRigths(ListType type) {
		switch(type) {
		case ARCHIVE : return ur -> (ur.hasRight(PacsRight.Archive));
		// FOLDERS here and WORKLIST below are inverted checks: they pass only for users who lack
		// SupportRightForSupportUser.
		case FOLDERS : return ur -> (!ur.hasRight(PacsRight.SupportRightForSupportUser));
		case GROUPS: return ur -> (ur.hasAnyOf(PacsRight.Admin, PacsRight.Support));
		case GROUPORDERS: return ur -> (ur.hasRight(PacsRight.Scheduling));
		case USERS: return ur -> (ur.hasAnyOf(PacsRight.Admin, PacsRight.SupportRightForSupportUser, PacsRight.Support));
		case MCS : return ur -> (ur.hasRight(PacsRight.ForwardExport));
		case BILLING:
		case CORRECTIONS_MORE:
			return ur -> true;
		case CORRECTIONS_EXPIRED: return ur -> (ur.hasRight(PacsRight.Correction));
		case WORKLIST: return ur -> !ur.hasRight(PacsRight.SupportRightForSupportUser);
		case DOCTYPES: return ur -> (ur.hasAnyOf(PacsRight.Admin, PacsRight.Support));
		case LOGS: return ur -> (ur.hasRight(PacsRight.SeeLog));
		case NUKEDSTUDIES : return ur -> (ur.hasAnyOf(NukedStudiesEnum.RIGHTS));
		// A saved other list needs only ListSaving, not the rights its base list demands.
		case OTHERLISTS_ARCHIVE:
		case OTHERLISTS_FOLDERS:
		case OTHERLISTS_WORKLIST:
		case OTHERLISTS_CORRECTIONS_EXPIRED:
		case OTHERLISTS_GROUPORDERS:
		case OTHERLISTS_GROUPS:
		case OTHERLISTS_LOGS:
		case OTHERLISTS_MCS:
		case OTHERLISTS_NUKEDSTUDIES:
		case OTHERLISTS_USERS:
			return ur -> (ur.hasRight(PacsRight.ListSaving));
		// Of the declared constants only TASKS reaches this branch, so it is open to every user.
		default: return ur -> true;}
	}					
}
