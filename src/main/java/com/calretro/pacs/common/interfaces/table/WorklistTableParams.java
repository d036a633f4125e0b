/*
 * Extends TableParams with worklist state: compound lists, access and group access lists, folder
 * and list names (optionally encoded), a workstation id and an update list. It also adds
 * priority-first and changed-first defaults, a row limit, an access filter clause for a Session,
 * and more form writers.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

public interface WorklistTableParams extends TableParams{

    public static final String RESULTLIMIT = "cResultLimit";

    List<ListDescriptor> getCompoundLists();

    ListElem getAccessList();

    ListElem getGroupAccessList();

    boolean isFolder();

    boolean isNewCompound();

    String getFolderName(boolean encoded);

    String getListName(boolean encoded);

    void setUpdateList(List<String> updateList);

    List<String> getUpdateList();

    String getWorkstationID();

    void setWorkstationID(String workstationID);

    /**
     * Unlike the inherited setFilters, setFields and setSort, these direct setters return a value
     * of the type they take.
     */
    Properties setFiltersDirectly(Properties filters);

    String[] setFieldsDirectly(String[] fields);

    String[] setSortsDirectly(String[] sorts);

    String getCompoundListsAsParams();

    /**
     * The defaults are passed as Strings, while isPriorityFirst and isChangedFirst return
     * booleans.
     */
    void setDefaultPriorityFirst(String priorityFirst);

    void setDefaultChangedFirst(String changedFirst);

    String getPageLink(TableDescriptor tableDescriptor, int page);

    String getFilterLink(String field, TableDescriptor tableDescriptor);

    String getList();

    String getListUser();

    boolean isPrefetch();

    String getAccessFilterClause(Session session);

    boolean isPriorityFirst();

    boolean isChangedFirst();

    void printStatFirstAsForm(PrintWriter writer) throws IOException;

    void printChangedFirstAsForm(PrintWriter writer) throws IOException;

    void printLocalOnlyAsForm(PrintWriter writer) throws IOException;

    void printFolderAsForm(PrintWriter writer) throws IOException;

    void printResultLimitAsForm(PrintWriter writer) throws IOException;

    void printCompoundListsAsForm(PrintWriter writer) throws IOException;

    /**
     * Overloads the inherited no-argument printPageFormParams with a Session.
     */
    void printPageFormParams(Session session) throws IOException;

    int getRowLimit();

    String getMUser();

    /**
     * Takes a List of Strings, while getCompoundLists returns ListDescriptor objects.
     */
    void fillCompoundLists(List<String> sharedAndUserList);
}
