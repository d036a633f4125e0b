/*
 * Collects profile setting entries as a TagComplex with two repeated child kinds, multilistelem
 * and elem. During parsing, getNewTagClass supplies empty MultiListElem or ProfileSettingElem
 * objects by tag name. Each kind has a first-entry getter plus list getters and setters that
 * convert between the typed list and the List<TagBase> the base class uses. getClone copies the
 * whole setting with cloned children.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *   \brief Actual Profile Settings
 */
public class ProfileSetting extends TagComplex {

    public ProfileSetting() {
        // Both kinds are declared with the list flag set, which is why each one has list accessors
        // below.
        super(new TagComplex.TagType[] {
                new TagComplex.TagType("multilistelem", "MultiListElem", true, false),
                new TagComplex.TagType("elem", "ProfileSettingElem", true, false),
        });
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Tag names other than the two declared ones throw OwnXMLParseException with code 2.
        switch (tagName) {
            case "multilistelem":
                return new MultiListElem();
            case "elem":
                return new ProfileSettingElem();
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    private ProfileSetting(String id, TagType[] validFields) {
        super(id, validFields);
    }

    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Rebuilds with the same id and field table and copies the wrap tag, then adds each
        // child's clone in stored order; a null tag stays null.
        ProfileSetting ret = new ProfileSetting(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list) {
            TagBase tag = elem.getTag();
            ret.add(elem.getName(), tag == null ? null : tag.getClone());
        }
        return ret;
    }

    public MultiListElem getMultilistelem() {
        return (MultiListElem) getFirst("multilistelem");
    }

    public void setMultilistelem(MultiListElem multilistelem) throws OwnXMLParseException {
        add("multilistelem", multilistelem);
    }

    public List<MultiListElem> getMultilistelemList() {
        // Returns a new list on each call; changing it does not change the stored entries, but the
        // MultiListElem objects are shared.
        List<MultiListElem> list = new ArrayList<MultiListElem>();
        for (TagBase tag : getList("multilistelem")) {
            list.add((MultiListElem) tag);
        }
        return list;
    }

    public void setMultilistelemList(List<MultiListElem> multilistelemList) throws OwnXMLParseException {
        // addList needs List<TagBase>, so the typed elements are copied by reference into a
        // widened list.
        List<TagBase> list = new ArrayList<TagBase>();
        for (MultiListElem tag : multilistelemList) {
            list.add(tag);
        }
        addList("multilistelem", list);
    }

    public ProfileSettingElem getElem() {
        // Returns only the first elem child; getElemList returns all of them.
        return (ProfileSettingElem) getFirst("elem");
    }

    public void setElem(ProfileSettingElem elem) throws OwnXMLParseException {
        add("elem", elem);
    }

    public List<ProfileSettingElem> getElemList() {
        List<ProfileSettingElem> list = new ArrayList<ProfileSettingElem>();
        for (TagBase tag : getList("elem")) {
            list.add((ProfileSettingElem) tag);
        }
        return list;
    }

    public void setElemList(List<ProfileSettingElem> elemList) throws OwnXMLParseException {
        List<TagBase> list = new ArrayList<TagBase>();
        for (ProfileSettingElem tag : elemList) {
            list.add(tag);
        }
        addList("elem", list);
    }

}
