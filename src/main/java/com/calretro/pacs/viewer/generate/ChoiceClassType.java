package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema for a choiceClassType element: one name string followed by any number of choiceelem
 * strings.
 */
public class ChoiceClassType extends TagComplex {

    public ChoiceClassType() {
        // The order of this array is the declared tag schema. The TagType flags are passed through
        // as given, and getNewTagClass must accept every name listed here.
        super(new TagType[]{new TagType("name", "TagString", false, true),
                new TagType("choiceelem", "TagString", true, false)});
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Maps each declared child tag to an empty instance for the parser to fill. Any other name
        // fails with code 2, so a tag added to the constructor needs a case here too.
        switch (tagName) {
            case "name":
                return new TagString(null);
            case "choiceelem":
                return new TagString(null);
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    /**
     * This method gets simple string for name tag
     *
     * @return Simple string or null if is not defined
     */
    public String getName() {
        TagString tag = (TagString) this.getFirst("name");
        return (tag == null) ? null : tag.getValue();
    }

    /**
     * This method sets string for name tag
     *
     * @param value New value to set
     */
    public void setName(String value) throws OwnXMLParseException {
        // Delegates to add, so whether a second call replaces or appends the name is decided by
        // TagComplex.
        this.add("name", new TagString(value));
    }

    /**
     * This method gets simple string for choiceelem tag
     *
     * @return Simple string or null if is not defined
     */
    public String getChoiceelem() {
        TagString tag = (TagString) this.getFirst("choiceelem");
        return (tag == null) ? null : tag.getValue();
    }

    /**
     * This method sets string for choiceelem tag
     *
     * @param value New value to set
     */
    public void setChoiceelem(String value) throws OwnXMLParseException {
        this.add("choiceelem", new TagString(value));
    }

    /**
     * This method gets list of TagString for choiceelem tag
     *
     * @return List of TagStrings
     */
    public List<TagString> getChoiceelemList() {
        List<TagString> ret = new ArrayList<>();
        // Each element is cast to TagString. That cast holds only while getNewTagClass and the
        // setters put nothing else under this name.
        List<TagBase> list = this.getList("choiceelem");
        for (TagBase val : list) {
            ret.add((TagString) val);
        }
        return ret;
    }

    /**
     * This method gets list of Strings for choiceelem tag
     *
     * @return List of Strings
     */
    public List<String> getChoiceelemListString() {
        List<String> ret = new ArrayList<>();
        List<TagBase> list = this.getList("choiceelem");
        for (TagBase val : list) {
            TagString tag = (TagString) val;
            // A null entry is kept as a null string, so the result has the same length and order
            // as the tag list.
            ret.add((tag == null) ? null : tag.getValue());
        }
        return ret;
    }

    /**
     * This method sets list value for choiceelem tag
     *
     * @param list New value to set
     */
    public void setChoiceelemList(List<TagString> list) throws OwnXMLParseException {
        // Copies into a List of TagBase because addList takes that type and a List of TagString is
        // not one.
        List<TagBase> tmpList = new ArrayList<>();
        for (TagString tmp : list) {
            tmpList.add(tmp);
        }
        this.addList("choiceelem", tmpList);
    }
}
