/*
 * Holds a saved list definition (name, owner, filters, sorts, column order, colour conditions,
 * layout and flags) along with static helpers that split and build fully qualified list names of
 * the form owner/name. In such a name the owner carries a leading '#' for a group or '@' for the
 * system. The main constructor also records the given name and owner as the original ones, and it
 * derives the hidden fields from the condition lists. copyOriginals can later overwrite those
 * originals from another list or a default. Equality and hashing ignore the name, the original
 * name and original owner, the temporary flag and the unavailable hint.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlCondList;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ListElem implements Serializable {

    /**
     * Owner kinds read by composeFQN: GROUP adds a '#' prefix, SYSTEM an '@', and USER none.
     */
    public enum ListOwnerType {
        USER,
        GROUP,
        SYSTEM
    }

    private String name;
    private String originalName;
    private String owner;
    private String originalOwner;
    private List<FilterElem> filters = new ArrayList<FilterElem>();
    private String sorts;
    private FieldOrder colIdOrder;
    private String backgroundColor;
    private boolean showHeader;
    private List<WlCondList> conditionFilterList;
    private WlLayoutElem fieldLayout;
    private boolean hasDashlet;
    private boolean temporary = false;
    private List<String> compoundLists = new ArrayList<String>();
    private boolean isFolderView = false;
    private String folderUser;
    private String folderName;
    /**
     * Four fixed default list names, shared by all instances because the set is static.
     */
    public static Set<String> defNames = new HashSet<String>(Arrays.asList("default", "default-tablet", "default-phone", "default-portrait"));
    private ListType listType = ListType.WORKLIST;
    private List<String> hiddenFields;
    private String unavailableHint = null;
    private static final long serialVersionUID = 1L;

    public ListElem() {
    }

    /**
     * condList is used twice: it is stored as the condition filter list, and its item keys become
     * the hidden fields. A null compoundList is replaced by an empty list, but a null filters list
     * is stored as given.
     */
    public ListElem(ListType listType, String name, String owner, List<FilterElem> filters, String sorts, FieldOrder colIdOrder, String backgroundColor, boolean showHeader, List<WlCondList> condList, WlLayoutElem fieldLayout, List<String> compoundList) {
        super();
        this.setListType(listType);
        this.setName(name);
        this.setOriginalName(name);
        this.setOwner(owner);
        this.setOriginalOwner(owner);
        this.setFilters(filters);
        this.setSorts(sorts);
        this.setColIdOrder(colIdOrder);
        this.setBackgroundColor(backgroundColor);
        this.setShowHeader(showHeader);
        this.setConditionFilterList(condList);
        this.setHiddenFields(getCondListColids(condList));
        this.setFieldLayout(fieldLayout);
        this.setCompoundLists(compoundList);
    }

    /**
     * Gathers the key of every item in every condition list, in order and keeping duplicates; a
     * null outer list or a null inner cond list adds nothing, so the result is never null.
     */
    private static List<String> getCondListColids(List<WlCondList> condList) {
        List<String> fields = new ArrayList<>();
        if (condList != null) {
            for (WlCondList wlCondList : condList) {
                List<ListItemString> colorCondList = wlCondList.getCond();
                if (colorCondList != null) {
                    for (ListItemString item : colorCondList) {
                        fields.add(item.getKey());
                    }
                }
            }
        }
        return fields;
    }

    /**
     * Strips one leading '#' and then one leading '@' from the owner part, so "#rad/worklist"
     * gives "rad", while a name without '/' gives null.
     */
    public static String getUserNameFromFQN(String fqn) {
        String res = getUserNameFromFQNwithPrefix(fqn);
        return res == null ? res : res.replaceAll("^#", "").replaceAll("^@", "");
    }

    /**
     * Falls back to defaultUserName only when the name has no '/'; "/list" gives an empty string,
     * not the default.
     */
    public static String getUserNameFromFQN(String fqn, String defaultUserName) {
        String result = getUserNameFromFQN(fqn);
        return result == null ? defaultUserName : result;
    }

    public static String getUserNameFromFQNwithPrefix(String fqn, String defaultUserName) {
        String result = getUserNameFromFQNwithPrefix(fqn);
        return result == null ? defaultUserName : result;
    }

    public static String getUserNameFromFQNwithPrefix(String fqn) {
        if (!fqn.contains("/")) {
            return null;
        }
        String[] parts = fqn.split("/");
        return parts[0];
    }

    /**
     * Returns the part between the first and second '/', so "u/a/b" gives "a"; when there is no
     * second part, as in "list" or "u/", the whole input comes back unchanged.
     */
    public static String getListNameFromFQN(String fqn) {
        String[] parts = fqn.split("/");
        if (parts.length < 2 || parts[1] == null) return fqn;
        return parts[1];
    }

    /**
     * Prefixes the owner according to type and joins owner and name with '/'. A name that already
     * holds a '/' is first cut to its list part, so composeFQN(GROUP, "rad", "x/list") gives
     * "#rad/list".
     */
    public static String composeFQN(ListOwnerType type, String owner, String name) {
        String result = "";
        switch (type) {
            case GROUP:
                result += "#";
                break;
            case SYSTEM:
                result += "@";
                break;
            default:
        }

        if (name.contains("/")) {
            name = getListNameFromFQN(name);
        }

        result += owner + "/" + name;
        return result;

    }

    /**
     * Reads the owner type from the user's own prefix and strips it before rebuilding, so
     * composeFQNFull("#rad", "list") gives "#rad/list".
     */
    public static String composeFQNFull(String user, String name) {
        return composeFQN(getUserNameType(user), trimUserPrefix(user), name);
    }

    /**
     * A null user counts as USER; otherwise only a first character of '@' or '#' marks SYSTEM or
     * GROUP.
     */
    public static ListOwnerType getUserNameType(String listUser) {
        return (listUser == null ? ListOwnerType.USER :
            (listUser.startsWith("@") ? ListOwnerType.SYSTEM :
                (listUser.startsWith("#") ? ListOwnerType.GROUP : ListOwnerType.USER)));
    }

    public static String trimUserPrefix(String listUser) {
        return (!listUser.startsWith("@") && !listUser.startsWith("#")) ? listUser : listUser.substring(1);
    }

    public List<FilterElem> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterElem> filters) {
        this.filters = filters;
    }

    public String getSorts() {
        return sorts;
    }

    public void setSorts(String sorts) {
        this.sorts = sorts;
    }

    public FieldOrder getColIdOrder() {
        return colIdOrder;
    }

    public void setColIdOrder(FieldOrder colIdOrder) {
        this.colIdOrder = colIdOrder;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public List<WlCondList> getConditionFilterList() {
        return conditionFilterList;
    }

    public void setConditionFilterList(List<WlCondList> conditionFilterList) {
        this.conditionFilterList = conditionFilterList;
    }

    public WlLayoutElem getFieldLayout() {
        return fieldLayout;
    }

    public void setFieldLayout(WlLayoutElem fieldLayout) {
        this.fieldLayout = fieldLayout;
    }

    public boolean hasDashlet() {
        return hasDashlet;
    }

    public void setHasDashlet(boolean hasDashlet) {
        this.hasDashlet = hasDashlet;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public List<String> getCompoundLists() {
        return compoundLists;
    }

    public void setCompoundLists(List<String> compoundLists) {
        this.compoundLists = (compoundLists == null ? new ArrayList<String>() : compoundLists);
    }

    public boolean isFolderView() {
        return isFolderView;
    }

    public void setFolderView(boolean isFolderView) {
        this.isFolderView = isFolderView;
    }

    public String getFolderUser() {
        return folderUser;
    }

    public void setFolderUser(String folderUser) {
        this.folderUser = folderUser;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public String toString() {
        // Produces, for example, "[modality:CT][status:new]_-_(date desc)", writing each filter's
        // column id and value in list order; a null sorts shows as "null".
        String filterstr = "";
        for (FilterElem filter : filters) {
            filterstr += "[" + filter.getColId() + ":" + filter.getValue() + "]";
        }
        return filterstr + "_-_" + "(" + sorts + ")";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOriginalOwner() {
        return originalOwner;
    }

    public void setOriginalOwner(String originalOwner) {
        this.originalOwner = originalOwner;
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public void setHiddenFields(List<String> hiddenFields) {
        this.hiddenFields = hiddenFields;
    }

    public List<String> getHiddenFields() {
        return hiddenFields;
    }

    public void copyOriginals(ListElem fromLE) {
        // Same as the two-argument form with no default, so only fromLE can supply the originals.
        copyOriginals(null, fromLE);
    }

    /**
     * Picks the source of the original owner and name in this order: fromLE's current owner and
     * name if both are set; else fromLE's originals if both are set; else, when fromDefault has
     * both owner and name set, fromDefault's original owner and name. If none applies, nothing
     * changes, and each pair is always copied together.
     */
    public void copyOriginals(ListElem fromDefault, ListElem fromLE) {
        if (fromLE == null) {
        } else if ((fromLE.getOwner() != null) && (fromLE.getName() != null)) {
            this.setOriginalOwner(fromLE.getOwner());
            this.setOriginalName(fromLE.getName());
            return;
        } else if (fromLE.getOriginalOwner() != null && fromLE.getOriginalName() != null) {
            this.setOriginalOwner(fromLE.getOriginalOwner());
            this.setOriginalName(fromLE.getOriginalName());
            return;
        }

        if (fromDefault == null) {
        } else if ((fromDefault.getOwner() != null) && (fromDefault.getName() != null)) {
            this.setOriginalOwner(fromDefault.getOriginalOwner());
            this.setOriginalName(fromDefault.getOriginalName());
            return;
        }
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals, since both use the same fifteen fields; two lists
        // differing only in the excluded fields are equal and hash alike.
        return Objects.hash(backgroundColor, colIdOrder, compoundLists, conditionFilterList, fieldLayout, filters, folderName, folderUser, hasDashlet, hiddenFields, isFolderView, listType, owner, showHeader, sorts);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof ListElem)) return false;
        ListElem other = (ListElem) obj;
        return Objects.equals(backgroundColor, other.backgroundColor) && Objects.equals(colIdOrder, other.colIdOrder) && Objects.equals(compoundLists, other.compoundLists) && Objects.equals(conditionFilterList, other.conditionFilterList) && Objects.equals(fieldLayout, other.fieldLayout) && Objects.equals(filters, other.filters) && Objects.equals(folderName, other.folderName) && Objects.equals(folderUser, other.folderUser) && hasDashlet == other.hasDashlet && Objects.equals(hiddenFields, other.hiddenFields) && isFolderView == other.isFolderView && listType == other.listType && Objects.equals(owner, other.owner) && showHeader == other.showHeader && Objects.equals(sorts, other.sorts);
    }

    public String getUnavailableHint() {
        return unavailableHint;
    }

    public void setUnavailableHint(String unavailableHint) {
        this.unavailableHint = unavailableHint;
    }
}
