/*
 * Describes a named branch of profile settings, holding a name string, any number of path strings
 * and any number of ProfileSettingElem children. During parsing, getNewTagClass supplies an empty
 * TagString or ProfileSettingElem by tag name. The string getters unwrap TagString values and
 * return null for a missing entry. The list accessors convert between typed lists and the
 * List<TagBase> the base class stores, and getClone copies the branch with cloned children.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *   \brief Actual Profile Settings Branch
 */
public class ProfileSettingBranch extends TagComplex {

    public ProfileSettingBranch() {
        // name has only the second flag set, path has only the list flag, and elem has both; path
        // and elem therefore get list accessors below.
        super(new TagComplex.TagType[] {
                new TagComplex.TagType("name", "TagString", false, true),
                new TagComplex.TagType("path", "TagString", true, false),
                new TagComplex.TagType("elem", "ProfileSettingElem", true, true),
        });
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Any name besides name, path and elem throws OwnXMLParseException with code 2.
        switch (tagName) {
            case "name":
                return new TagString(null);
            case "path":
                return new TagString(null);
            case "elem":
                return new ProfileSettingElem();
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    private ProfileSettingBranch(String id, TagType[] validFields) {
        super(id, validFields);
    }

    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Keeps the id, field table and wrap tag, and re-adds every child's clone in stored order,
        // leaving null tags null.
        ProfileSettingBranch ret = new ProfileSettingBranch(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list) {
            TagBase tag = elem.getTag();
            ret.add(elem.getName(), tag == null ? null : tag.getClone());
        }
        return ret;
    }

    public String getName() {
        TagString name = (TagString) getFirst("name");
        return name == null ? null : name.getValue();
    }

    public void setName(String name) throws OwnXMLParseException {
        add("name", new TagString(name));
    }

    public String getPath() {
        // Gives the first path only; getPathListString returns all of them as strings.
        TagString path = (TagString) getFirst("path");
        return path == null ? null : path.getValue();
    }

    public void setPath(String path) throws OwnXMLParseException {
        add("path", new TagString(path));
    }

    public List<TagString> getPathList() {
        // The list is new on each call, but the TagString wrappers in it are the stored objects,
        // not copies.
        List<TagString> list = new ArrayList<TagString>();
        for (TagBase tag : getList("path")) {
            list.add((TagString) tag);
        }
        return list;
    }

    public List<String> getPathListString() {
        // Unwraps each path in stored order; for example, two path tags "a" and "b" give ["a",
        // "b"], and a null entry becomes null.
        List<String> list = new ArrayList<String>();
        for (TagBase tag : getList("path")) {
            TagString path = (TagString) tag;
            list.add(path == null ? null : path.getValue());
        }
        return list;
    }

    public void setPathList(List<TagString> pathList) throws OwnXMLParseException {
        // Takes TagString wrappers rather than strings, so callers wrap each path before passing
        // the list.
        List<TagBase> list = new ArrayList<TagBase>();
        for (TagString tag : pathList) {
            list.add(tag);
        }
        addList("path", list);
    }

    public ProfileSettingElem getElem() {
        return (ProfileSettingElem) getFirst("elem");
    }

    public void setElem(ProfileSettingElem elem) throws OwnXMLParseException {
        add("elem", elem);
    }

    public List<ProfileSettingElem> getElemList() {
        List<ProfileSettingElem> list = new ArrayList<ProfileSettingElem>();
        // Casts each stored elem child to ProfileSettingElem in order; the objects are shared with
        // this branch.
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
