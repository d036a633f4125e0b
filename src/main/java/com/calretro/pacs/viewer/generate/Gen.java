package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Root element of the generator descriptor: a list of pack entries, each a ClassList.
 */
public class Gen extends TagComplex {

    public Gen() {
        // pack is the only accepted child, so any other top-level tag makes getNewTagClass throw.
        super(new TagType[]{new TagType("pack", "ClassList", true, false)});
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Any child name other than pack throws with code 2.
        switch (tagName) {
            case "pack":
                return new ClassList();
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    /**
     * This method gets pack tag
     *
     * @return ClassList
     */
    public ClassList getPack() {
        // Gives only the first pack. Use getPackList to handle every package.
        return (ClassList) this.getFirst("pack");
    }

    /**
     * This method sets pack tag
     *
     * @param value New value to set
     */
    public void setPack(ClassList value) throws OwnXMLParseException {
        this.add("pack", value);
    }

    /**
     * This method gets list of ClassList for pack tag
     *
     * @return List of ClassLists
     */
    public List<ClassList> getPackList() {
        List<ClassList> ret = new ArrayList<>();
        List<TagBase> list = this.getList("pack");
        for (TagBase val : list) {
            // The cast is valid because getNewTagClass only ever creates ClassList for pack.
            ret.add((ClassList) val);
        }
        return ret;
    }

    /**
     * This method sets list value for pack tag
     *
     * @param list New value to set
     */
    public void setPackList(List<ClassList> list) throws OwnXMLParseException {
        // Copied into a List of TagBase because that is the type addList takes.
        List<TagBase> tmpList = new ArrayList<>();
        for (ClassList tmp : list) {
            tmpList.add(tmp);
        }
        this.addList("pack", tmpList);
    }
}
