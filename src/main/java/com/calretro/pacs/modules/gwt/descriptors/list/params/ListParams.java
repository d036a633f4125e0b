/*
 * Holds the paging, selection and display settings that describe one list request, and subclasses
 * per list kind override the layout, id column and capability hooks. getListParamsForType builds a
 * fresh subclass for a list type, and copy duplicates one through that subclass's copy
 * constructor, so both switches must stay in step with the subclasses. Each copy constructor
 * chains to the protected ListParams(ListParams), which copies the base fields it names and gives
 * the copy its own update list. equals and hashCode compare only part of the state.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListUpdateType;
import com.calretro.pacs.modules.gwt.session.ClientSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListParams implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Used as field defaults, so a fresh instance starts on page 1 with 20 rows per page.
	 */
	public static final int DEFAULT_PAGE = 1;
	public static final int DEFAULT_PAGE_SIZE = 20;

	public enum SelectionType{
		NONE, SINGLE, MULTIPLE
	}
	
	public enum QueryQualifierStatus{
		NOT_NEEDED, NEEDED, PASSED, NOT_PASSED
	}
	
	private ListType listType;
	private boolean isFieldEditable = true;
	private boolean isHeaderCollapsable = true;
	private boolean isSearchable = false;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int currentPage = DEFAULT_PAGE;
	/**
	 * Starts at 0 and is neither copied by the copy constructor nor set by any shown constructor.
	 */
	private int allToPage = 0;
	private List<String> updateList;
	private String lockId;
	private SelectionType selectionType = SelectionType.MULTIPLE;
	private boolean rowsExpandable = true;
	private String resultID = null;
	private ListUpdateType listUpdateType = ListUpdateType.NONE;
	private boolean showFilterSave = true;
	/**
	 * Protected so subclass constructors can switch it on directly, as WorkListParams and
	 * McsListParams do.
	 */
	protected boolean refreshable = false;

	
	/**
	 * Leaves listType null, and copy cannot switch on a null type.
	 */
	protected ListParams() {
		
	}
	
	protected ListParams(ListParams listParams) {
		// Goes through the setters, so a subclass override such as OtherListParams.setListType
		// runs while copying, before the subclass fields are set.
		this(listParams.listType,listParams.currentPage,listParams.pageSize);
		isFieldEditable = listParams.isFieldEditable;
		isHeaderCollapsable = listParams.isHeaderCollapsable;
		isSearchable = listParams.isSearchable;
		// A new list keeps later additions to either instance from showing up in the other, while
		// a null list stays null.
		updateList = listParams.updateList != null?new ArrayList<String>(listParams.updateList):null;
		lockId = listParams.lockId;
		// Copied after the constructor call, so this value wins over any selection the setListType
		// override applied there.
		selectionType = listParams.selectionType;
		rowsExpandable = listParams.rowsExpandable;
		resultID = listParams.resultID;
		listUpdateType = listParams.listUpdateType;
		showFilterSave = listParams.showFilterSave;
		refreshable = listParams.refreshable;
	}
	
	protected ListParams(ListType listType) {
		super();
		// Uses the setter so a subclass override applies its rule at construction as well.
		this.setListType(listType);
	}
	
	protected ListParams(ListType listType,int currentPage, int pageSize) {
		super();
		this.setListType(listType);
		this.setCurrentPage(currentPage);
		this.setPageSize(pageSize);
	}

	public ListType getListType() {
		return listType;
	}

	public void setListType(ListType listType) {
		this.listType = listType;
	}

	public boolean isFieldEditable() {
		return isFieldEditable;
	}

	public void setFieldEditable(boolean isFieldEditable) {
		this.isFieldEditable = isFieldEditable;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public ListUpdateType getListUpdateType() {
		return listUpdateType;
	}

	public void setListUpdateType(ListUpdateType listUpdateType) {
		this.listUpdateType = listUpdateType;
	}

	public boolean isOpeningExclusive(){
		return true;
	}

	public boolean isHeaderCollapsable() {
		return isHeaderCollapsable;
	}

	public void setHeaderCollapsable(boolean isHeaderCollapsable) {
		this.isHeaderCollapsable = isHeaderCollapsable;
	}

	/**
	 * Every call returns a new instance with that subclass's defaults, and a null type throws
	 * NullPointerException at the switch.
	 */
	public static ListParams getListParamsForType(final ListType listType) {
		switch(listType){
		case WORKLIST:
			return new WorkListParams();
		case ARCHIVE:
			return new ArchiveListParams();
		case FOLDERS:
			return new FolderListParams();
		case DOCTYPES:
			return new DoctypeListParams();
		case MCS:
			return new McsListParams();
		case USERS:
			return new UserAccountListParams();
		case GROUPS:
			return new GroupListParams();
		case LOGS:
			return new LogsListParams();
		case CORRECTIONS_EXPIRED:
			return new CorrectionsExpiredListParams();
		case OTHERLISTS_CORRECTIONS_EXPIRED:
		case OTHERLISTS_ARCHIVE:
		case OTHERLISTS_FOLDERS:
		case OTHERLISTS_GROUPORDERS:
		case OTHERLISTS_GROUPS:
		case OTHERLISTS_LOGS:
		case OTHERLISTS_MCS:
		case OTHERLISTS_NUKEDSTUDIES:
		case OTHERLISTS_USERS:
		case OTHERLISTS_WORKLIST:
			// OtherListParams starts as OTHERLISTS_WORKLIST, so the requested type is set
			// afterwards, and that call resets selection to NONE for every type except
			// OTHERLISTS_WORKLIST.
			final OtherListParams op = new OtherListParams();
			op.setListType(listType);
			return op;
		case GROUPORDERS:
			return new GroupOrdersListParams();
		case NUKEDSTUDIES:
			return new NukedStudiesListParams();
		// Any type not listed falls back to a worklist.
		default:
			return new WorkListParams();
		}
	}

	/**
	 * Casts by listType, so an instance whose class does not match its type throws
	 * ClassCastException.
	 */
	public static ListParams copy(final ListParams listParams) {
		switch(listParams.listType){
		case WORKLIST:
			return new WorkListParams((WorkListParams) listParams);
		case ARCHIVE:
			return new ArchiveListParams((ArchiveListParams) listParams);
		case FOLDERS:
			return new FolderListParams((FolderListParams) listParams);
		case DOCTYPES:
			return new DoctypeListParams((DoctypeListParams) listParams);
		case MCS:
			return new McsListParams((McsListParams) listParams);
		case USERS:
			return new UserAccountListParams((UserAccountListParams) listParams);
		case GROUPS:
			return new GroupListParams((GroupListParams) listParams);
		case LOGS:
			return new LogsListParams((LogsListParams) listParams);
		case CORRECTIONS_EXPIRED:
			return new CorrectionsExpiredListParams((CorrectionsExpiredListParams) listParams);
		case OTHERLISTS_CORRECTIONS_EXPIRED:
		case OTHERLISTS_ARCHIVE:
		case OTHERLISTS_FOLDERS:
		case OTHERLISTS_GROUPORDERS:
		case OTHERLISTS_GROUPS:
		case OTHERLISTS_LOGS:
		case OTHERLISTS_MCS:
		case OTHERLISTS_NUKEDSTUDIES:
		case OTHERLISTS_USERS:
		case OTHERLISTS_WORKLIST:
			final OtherListParams op = new OtherListParams((OtherListParams) listParams);
			// Reapplied after copying, so selection is forced back to NONE. For example, an
			// OTHERLISTS_USERS source whose selection was later set to MULTIPLE yields a copy with
			// NONE.
			op.setListType(listParams.listType);
			return op;
		case GROUPORDERS:
			return new GroupOrdersListParams((GroupOrdersListParams) listParams);
		case NUKEDSTUDIES:
			return new NukedStudiesListParams((NukedStudiesListParams) listParams);
		// An unlisted type only copies if the instance really is a WorkListParams.
		default:
			return new WorkListParams((WorkListParams) listParams);
		}
	}

	public List<String> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(List<String> updateList) {
		this.updateList = updateList;
	}

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public SelectionType getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(SelectionType selectionType) {
		this.selectionType = selectionType;
	}

	public boolean isRowsExpandable() {
		return rowsExpandable;
	}

	public void setRowsExpandable(boolean rowsExpandable) {
		this.rowsExpandable = rowsExpandable;
	}

	public boolean isSearchable() {
		return isSearchable;
	}

	public void setSearchable(boolean isSearchable) {
		this.isSearchable = isSearchable;
	}

	/**
	 * Subclasses return their own layout names, and this is the fallback.
	 */
	public String getLayout() {
		return "Worklist.buttons";
	}

	public boolean isAutoQuery() {
		return true;
	}

	public boolean shouldGetResult(final ListElem listElem) {
		return true;
	}
	
	public boolean isExportable(){
		return true;
	}

	/**
	 * Ignores the session by default, while OtherListParams overrides it to keep the session.
	 */
	public void setSession(final ClientSession session) {
	}

	/**
	 * Null by default, and subclasses return the column that identifies a row.
	 */
	public String getIdColid(){
		return null;
	}

	public String getResultID() {
		return resultID;
	}

	public void setResultID(String resultID) {
		this.resultID = resultID;
	}

	public int getAllToPage() {
		return allToPage;
	}

	public void setAllToPage(int allToPage) {
		this.allToPage = allToPage;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal instances get equal hashes.
		return Objects.hash(allToPage, currentPage, isFieldEditable, isHeaderCollapsable, isSearchable, listType, listUpdateType, pageSize	, rowsExpandable, selectionType, updateList);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ListParams))
			return false;
		ListParams other = (ListParams) obj;
		// lockId, resultID, showFilterSave and refreshable take no part, so instances that differ
		// only in those compare equal. Reads fields directly, not overridden getters.
		return allToPage == other.allToPage && currentPage == other.currentPage
				&& isFieldEditable == other.isFieldEditable && isHeaderCollapsable == other.isHeaderCollapsable
				&& isSearchable == other.isSearchable && listType == other.listType
				&& listUpdateType == other.listUpdateType && pageSize == other.pageSize && rowsExpandable == other.rowsExpandable
				&& selectionType == other.selectionType && Objects.equals(updateList, other.updateList);
	}

	public boolean isShowFilterSave() {
		return showFilterSave;
	}

	public void setShowFilterSave(boolean showFilterSave) {
		this.showFilterSave = showFilterSave;
	}

	public boolean isRefreshable() {
		return refreshable;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}
}
