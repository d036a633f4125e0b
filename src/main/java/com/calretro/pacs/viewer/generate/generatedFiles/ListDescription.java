/*
 * Models a list description as a TagComplex with child entries for sort, filter,
 * conditionbackground, compound, container and layoutelem, plus a background color string and a
 * header flag. The constructor registers each child name with the class name that getNewTagClass
 * creates for it. During parsing, empty children are built by name, and the typed getters cast the
 * stored entries back to those classes. Fields declared with the first flag set also get list
 * getters and setters; the others expose only a first-entry accessor. getClone rebuilds the same
 * structure with each child cloned in turn.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagBoolean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *   \brief List Description Structure
 */
public class ListDescription extends TagComplex {

    public ListDescription() {
        // Each entry's name must match a case in getNewTagClass, and its class name must match the
        // object returned there, so adding a field means changing both places and adding accessors
        // below.
        super(new TagComplex.TagType[] {
                new TagComplex.TagType("sort", "WlSort", true, false),
                new TagComplex.TagType("filter", "WlFilter", true, false),
                new TagComplex.TagType("backgroundcolor", "TagString", false, false),
                new TagComplex.TagType("showheader", "TagBoolean", false, false),
                new TagComplex.TagType("conditionbackground", "ConditionBackground", true, false),
                new TagComplex.TagType("compound", "TagString", true, false),
                new TagComplex.TagType("container", "TagString", true, false),
                new TagComplex.TagType("layoutelem", "LayoutElem", false, false),
        });
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Returns a fresh empty child for a tag name. The TagString and TagBoolean children start
        // with a null value. Any name outside the eight registered ones throws
        // OwnXMLParseException with code 2.
        switch (tagName) {
            case "sort":
                return new WlSort();
            case "filter":
                return new WlFilter();
            case "backgroundcolor":
                return new TagString(null);
            case "showheader":
                return new TagBoolean(null);
            case "conditionbackground":
                return new ConditionBackground();
            case "compound":
                return new TagString(null);
            case "container":
                return new TagString(null);
            case "layoutelem":
                return new LayoutElem();
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    /**
     * Used by getClone to rebuild an instance with the same id and field table instead of the
     * fixed table of the public constructor.
     */
    private ListDescription(String id, TagType[] validFields) {
        super(id, validFields);
    }

    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Copies the wrap tag, then re-adds each name/tag pair in stored order. Each child is
        // replaced by its own getClone result, so children are copied recursively rather than
        // shared, and a null tag stays null. A failure in any child clone or add propagates as
        // OwnXMLParseException.
        ListDescription ret = new ListDescription(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list) {
            TagBase tag = elem.getTag();
            ret.add(elem.getName(), tag == null ? null : tag.getClone());
        }
        return ret;
    }

    public WlSort getSort() {
        // Returns getFirst's result cast to WlSort. The cast throws ClassCastException only if
        // something other than a WlSort was stored under "sort".
        return (WlSort) getFirst("sort");
    }

    public void setSort(WlSort sort) throws OwnXMLParseException {
        add("sort", sort);
    }
    
    public WlSort getSortById(String id) {
        // Delegates to the base getFirstById, limited to "sort" entries, so the id match follows
        // that base method.
        return (WlSort) getFirstById("sort", id);
    }

    public List<WlSort> getSortList() {
        // Builds a new list on each call, so adding to or removing from it leaves the stored
        // entries unchanged, though the WlSort objects themselves are the stored ones.
        List<WlSort> list = new ArrayList<WlSort>();
        for (TagBase tag : getList("sort")) {
            list.add((WlSort) tag);
        }
        return list;
    }

    public void setSortList(List<WlSort> sortList) throws OwnXMLParseException {
        // Widens the typed list to TagBase because addList takes List<TagBase>. The elements are
        // passed by reference, not copied.
        List<TagBase> list = new ArrayList<TagBase>();
        for (WlSort tag : sortList) {
            list.add(tag);
        }
        addList("sort", list);
    }

    public WlFilter getFilter() {
        return (WlFilter) getFirst("filter");
    }

    public void setFilter(WlFilter filter) throws OwnXMLParseException {
        add("filter", filter);
    }
    
    public WlFilter getFilterById(String id) {
        return (WlFilter) getFirstById("filter", id);
    }

    public List<WlFilter> getFilterList() {
        List<WlFilter> list = new ArrayList<WlFilter>();
        // Same conversion as getSortList, for filter entries.
        for (TagBase tag : getList("filter")) {
            list.add((WlFilter) tag);
        }
        return list;
    }

    public void setFilterList(List<WlFilter> filterList) throws OwnXMLParseException {
        List<TagBase> list = new ArrayList<TagBase>();
        for (WlFilter tag : filterList) {
            list.add(tag);
        }
        addList("filter", list);
    }

    public String getBackgroundcolor() {
        TagString backgroundcolor = (TagString) getFirst("backgroundcolor");
        // A missing backgroundcolor entry yields null rather than an empty string.
        return backgroundcolor == null ? null : backgroundcolor.getValue();
    }

    public void setBackgroundcolor(String backgroundcolor) throws OwnXMLParseException {
        add("backgroundcolor", new TagString(backgroundcolor));
    }

    /** 
     *  default: true
     */
    public boolean isShowheader() {
        TagBoolean showheader = (TagBoolean) getFirst("showheader");
        // With no showheader entry the header counts as shown; for example, a description parsed
        // without that tag returns true.
        return showheader == null ? true : showheader.getBooleanValue();
    }

    /** 
     *  default: true
     */
    public void setShowheader(boolean showheader) throws OwnXMLParseException {
        // Wraps the primitive in a new TagBoolean on each call.
        add("showheader", new TagBoolean(showheader));
    }

    public ConditionBackground getConditionbackground() {
        return (ConditionBackground) getFirst("conditionbackground");
    }

    public void setConditionbackground(ConditionBackground conditionbackground) throws OwnXMLParseException {
        add("conditionbackground", conditionbackground);
    }

    public List<ConditionBackground> getConditionbackgroundList() {
        List<ConditionBackground> list = new ArrayList<ConditionBackground>();
        // Casts every stored conditionbackground entry in order into a new list; the entries
        // themselves are shared.
        for (TagBase tag : getList("conditionbackground")) {
            list.add((ConditionBackground) tag);
        }
        return list;
    }

    public void setConditionbackgroundList(List<ConditionBackground> conditionbackgroundList) throws OwnXMLParseException {
        List<TagBase> list = new ArrayList<TagBase>();
        for (ConditionBackground tag : conditionbackgroundList) {
            list.add(tag);
        }
        addList("conditionbackground", list);
    }

    public String getCompound() {
        TagString compound = (TagString) getFirst("compound");
        return compound == null ? null : compound.getValue();
    }

    public void setCompound(String compound) throws OwnXMLParseException {
        add("compound", new TagString(compound));
    }

    public List<TagString> getCompoundList() {
        List<TagString> list = new ArrayList<TagString>();
        for (TagBase tag : getList("compound")) {
            list.add((TagString) tag);
        }
        return list;
    }

    public List<String> getCompoundListString() {
        List<String> list = new ArrayList<String>();
        for (TagBase tag : getList("compound")) {
            TagString compound = (TagString) tag;
            // Maps each stored compound to its string value in the same order; a null entry maps
            // to null instead of throwing.
            list.add(compound == null ? null : compound.getValue());
        }
        return list;
    }

    public void setCompoundList(List<TagString> compoundList) throws OwnXMLParseException {
        List<TagBase> list = new ArrayList<TagBase>();
        // Takes TagString wrappers rather than plain strings, so callers wrap each value before
        // passing the list.
        for (TagString tag : compoundList) {
            list.add(tag);
        }
        addList("compound", list);
    }

    public String getContainer() {
        TagString container = (TagString) getFirst("container");
        return container == null ? null : container.getValue();
    }

    public void setContainer(String container) throws OwnXMLParseException {
        add("container", new TagString(container));
    }

    public List<TagString> getContainerList() {
        List<TagString> list = new ArrayList<TagString>();
        for (TagBase tag : getList("container")) {
            list.add((TagString) tag);
        }
        return list;
    }

    public List<String> getContainerListString() {
        List<String> list = new ArrayList<String>();
        for (TagBase tag : getList("container")) {
            TagString container = (TagString) tag;
            // Same unwrapping as getCompoundListString, applied to container entries.
            list.add(container == null ? null : container.getValue());
        }
        return list;
    }

    public void setContainerList(List<TagString> containerList) throws OwnXMLParseException {
        List<TagBase> list = new ArrayList<TagBase>();
        for (TagString tag : containerList) {
            list.add(tag);
        }
        addList("container", list);
    }

    public LayoutElem getLayoutelem() {
        // Only a single accessor exists here because layoutelem is declared without the list flag.
        return (LayoutElem) getFirst("layoutelem");
    }

    public void setLayoutelem(LayoutElem layoutelem) throws OwnXMLParseException {
        add("layoutelem", layoutelem);
    }

}
