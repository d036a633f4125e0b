/*
 * Describes a saved list (name, owner, filters, sort string, column order, colours, condition
 * lists, layout, compound lists and folder-view data) as a Serializable value. It also supplies
 * static helpers that build and split fully qualified list names of the form owner/name, where a
 * leading '#' or '@' on the owner marks a group or system owner. The full constructor routes every
 * argument through its setter and derives the hidden field ids from the condition lists. equals
 * and hashCode compare the configuration fields but not name, originalName, originalOwner or
 * temporary.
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
     * Owner kinds that composeFQN writes as a prefix on the owner: nothing for USER, '#' for GROUP
     * and '@' for SYSTEM; getUserNameType reads the same prefixes back.
     */
    public static enum ListOwnerType {
        USER, GROUP, SYSTEM
    }

    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * Together with originalOwner, filled by copyOriginals from another ListElem; neither takes
     * part in equals or hashCode.
     */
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
    /**
     * Never null after setCompoundLists, which swaps a null argument for a new empty list.
     */
    private List<String> compoundLists = new ArrayList<String>();
    private boolean isFolderView = false;
    private String folderUser;
    private String folderName;

    public static Set<String> defNames = new HashSet<String>(Arrays.asList("default", "default-tablet", "default-phone", "default-portrait"));

    /**
     * WORKLIST only for the no-argument constructor; the full constructor overwrites it with its
     * argument, even null.
     */
    private ListType listType = ListType.WORKLIST;

    // colids of all fields used in the condition filter list
    private List<String> hiddenFields;

    public ListElem() {

    }

    /**
     * Each argument goes through its setter, so a null compoundList becomes an empty list here
     * too. hiddenFields is computed once from condList; a later setConditionFilterList does not
     * recompute it.
     */
    public ListElem(ListType listType, String name, String owner, List<FilterElem> filters, String sorts,
            FieldOrder colIdOrder, String backgroundColor, boolean showHeader,
            List<WlCondList> condList, WlLayoutElem fieldLayout, List<String> compoundList) {
        super();
        setListType(listType);
        setName(name);
        setOwner(owner);
        setFilters(filters);
        setSorts(sorts);
        setColIdOrder(colIdOrder);
        setBackgroundColor(backgroundColor);
        setShowHeader(showHeader);
        setConditionFilterList(condList);
        setHiddenFields(getCondListColids(condList));
        setFieldLayout(fieldLayout);
        setCompoundLists(compoundList);
    }

    /**
     * Flattens the keys of every item in every condition list, in order and keeping duplicates; a
     * null condList or null cond list adds nothing, so the result is empty rather than null. Two
     * condition lists with keys [A, B] and [B] give [A, B, B].
     */
    private static List<String> getCondListColids(List<WlCondList> condList) {
        List<String> fields = new ArrayList<String>();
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

    public static String getUserNameFromFQN(String fqn) {
        String res = getUserNameFromFQNwithPrefix(fqn);
        return res == null ? res : res.replaceAll("^#", "").replaceAll("^@", "");
    }

    /**
     * Same as the one-argument form, but yields defaultUserName when fqn has no '/'.
     */
    public static String getUserNameFromFQN(String fqn, String defaultUserName) {
        String result = getUserNameFromFQN(fqn);
        return result == null ? defaultUserName : result;
    }

    public static String getUserNameFromFQNwithPrefix(String fqn, String defaultUserName) {
        String result = getUserNameFromFQNwithPrefix(fqn);
        return result == null ? defaultUserName : result;
    }

    /**
     * Returns everything before the first '/', prefix kept: "#rad/list1" gives "#rad" and "/list1"
     * gives an empty string. fqn must not be null.
     */
    public static String getUserNameFromFQNwithPrefix(String fqn) {
        if (!fqn.contains("/")) {
            return null;
        }
        String[] parts = fqn.split("/");
        return parts[0];
    }

    /**
     * Returns the segment after the first '/': "alice/list1" gives "list1" and "a/b/c" gives "b".
     * Without a second segment the input comes back unchanged, so "list1" and "alice/" are
     * returned as they are, the latter because split drops trailing empty strings.
     */
    public static String getListNameFromFQN(String fqn) {
        String[] parts = fqn.split("/");
        if (parts.length < 2 || parts[1] == null) {
            return fqn;
        }
        return parts[1];
    }

    /**
     * Builds prefix + owner + "/" + name. A name that already contains '/' is cut to its list part
     * first, so composeFQN(GROUP, "rad", "bob/list1") gives "#rad/list1". owner is appended as
     * given, so GROUP with "#rad" would give "##rad/..."; composeFQNFull trims it first.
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
                break;
        }

        if (name.contains("/")) {
            name = getListNameFromFQN(name);
        }

        result += owner + "/" + name;

        return result;
    }

    public static String composeFQNFull(String user, String name) {
        return composeFQN(getUserNameType(user), trimUserPrefix(user), name);
    }

    /**
     * Null and unprefixed names count as USER; only the first character is checked, and '@' is
     * tested before '#'.
     */
    public static ListOwnerType getUserNameType(String listUser) {
        return listUser == null ? ListOwnerType.USER : listUser.startsWith("@") ? ListOwnerType.SYSTEM : listUser
                .startsWith("#") ? ListOwnerType.GROUP : ListOwnerType.USER;
    }

    /**
     * Removes exactly one leading '@' or '#', so "##rad" gives "#rad"; listUser must not be null.
     */
    public static String trimUserPrefix(String listUser) {
        return !listUser.startsWith("@") && !listUser.startsWith("#") ? listUser : listUser.substring(1);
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
        this.compoundLists = compoundLists == null ? new ArrayList<String>() : compoundLists;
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

    /**
     * Each filter becomes [colId:value], followed by "_-_(" sorts ")". Filters A=1 and B=2 with
     * sorts "A" give "[A:1][B:2]_-_(A)", and a null sorts prints as "null".
     */
    @Override
    public String toString() {
        String filterstr = "";
        for (FilterElem filter : filters) {
            filterstr += "[" + filter.getColId() + ":" + filter.getValue() + "]";
        }
        return filterstr + "_-_(" + sorts + ")";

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

    /**
     * Replaces the list the constructor derived from the condition lists; nothing keeps the two in
     * step.
     */
    public void setHiddenFields(List<String> hiddenFields) {
        this.hiddenFields = hiddenFields;

    }

    public List<String> getHiddenFields() {
        return hiddenFields;
    }

    /**
     * Uses fromLE only, with no default to fall back on.
     */
    public void copyOriginals(ListElem fromLE) {
        copyOriginals(null, fromLE);
    }

    /**
     * Sets originalOwner and originalName as a pair from the first complete source: fromLE's owner
     * and name, else fromLE's original owner and name. A pair with either half null is skipped.
     * When neither applies, fromDefault is used only if its owner and name are both set; otherwise
     * the current values stay.
     */
    public void copyOriginals(ListElem fromDefault, ListElem fromLE) {

        if (fromLE != null) {
            if (fromLE.getOwner() != null && fromLE.getName() != null) {
                setOriginalOwner(fromLE.getOwner());
                setOriginalName(fromLE.getName());
                return; // prio is in order: fromLE.owner -> fromLE.originalOwner -> fromDefault.owner
            } else if (fromLE.getOriginalOwner() != null && fromLE.getOriginalName() != null) {
                setOriginalOwner(fromLE.getOriginalOwner());
                setOriginalName(fromLE.getOriginalName());
                return; // prio is in order: fromLE.owner -> fromLE.originalOwner -> fromDefault.owner
            }
        }

        if (fromDefault != null && fromDefault.getOwner() != null && fromDefault.getName() != null) {
            setOriginalOwner(fromDefault.getOriginalOwner());
            setOriginalName(fromDefault.getOriginalName());
        }
    }

    /**
     * Hashes exactly the fields equals compares, so equal objects share a hash; two lists
     * differing only in name are equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(backgroundColor, colIdOrder, compoundLists, conditionFilterList, fieldLayout, filters,
                folderName, folderUser, hasDashlet, hiddenFields, isFolderView, listType, owner, showHeader, sorts);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ListElem)) {
            return false;
        }
        ListElem other = (ListElem) obj;
        return Objects.equals(backgroundColor, other.backgroundColor)
                && Objects.equals(colIdOrder, other.colIdOrder) && Objects.equals(compoundLists, other.compoundLists)
                && Objects.equals(conditionFilterList, other.conditionFilterList)
                && Objects.equals(fieldLayout, other.fieldLayout) && Objects.equals(filters, other.filters)
                && Objects.equals(folderName, other.folderName) && Objects.equals(folderUser, other.folderUser)
                && hasDashlet == other.hasDashlet && Objects.equals(hiddenFields, other.hiddenFields)
                && isFolderView == other.isFolderView && listType == other.listType && Objects.equals(owner, other.owner)
                && showHeader == other.showHeader && Objects.equals(sorts, other.sorts);
    }

}
