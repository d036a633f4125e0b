package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagBoolean;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema for one generated class: a name, an optional choice flag, one or more field entries, and
 * any number of function strings.
 */
public class ClassType extends TagComplex {

    public ClassType() {
        // The flag pair on field differs from the flag pair on function. The flags are passed
        // through unchanged and TagComplex decides what they enforce.
        super(new TagType[]{new TagType("name", "TagString", false, true),
                new TagType("choice", "TagBoolean", false, false),
                new TagType("field", "FieldType", true, true),
                new TagType("function", "TagString", true, false)});
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        switch (tagName) {
            case "name":
                return new TagString(null);
            case "choice":
                // The boolean tag starts with a null value until the parser sets it.
                return new TagBoolean(null);
            case "field":
                return new FieldType();
            case "function":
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
        this.add("name", new TagString(value));
    }

    /**
     * This method gets simple Boolean for choice tag
     *
     * @return Simple Boolean value
     */
    public boolean isChoice() {
        // A missing choice tag reads as false, so a value written as false and an absent tag
        // cannot be told apart.
        TagBoolean tag = (TagBoolean) this.getFirst("choice");
        return (tag == null) ? false : tag.getBooleanValue();
    }

    /**
     * This method sets Boolean value for choice tag
     *
     * @param value New value to set
     */
    public void setChoice(boolean value) throws OwnXMLParseException {
        // The boolean is wrapped in a new TagBoolean and handed to add, in the same way as the
        // string setters.
        this.add("choice", new TagBoolean(value));
    }

    /**
     * This method gets field tag
     *
     * @return FieldType
     */
    public FieldType getField() {
        return (FieldType) this.getFirst("field");
    }

    /**
     * This method sets field tag
     *
     * @param value New value to set
     */
    public void setField(FieldType value) throws OwnXMLParseException {
        this.add("field", value);
    }

    /**
     * This method gets list of FieldType for field tag
     *
     * @return List of FieldTypes
     */
    public List<FieldType> getFieldList() {
        List<FieldType> ret = new ArrayList<>();
        // The cast holds only because getNewTagClass creates FieldType for every field tag.
        List<TagBase> list = this.getList("field");
        for (TagBase val : list) {
            ret.add((FieldType) val);
        }
        return ret;
    }

    /**
     * This method sets list value for field tag
     *
     * @param list New value to set
     */
    public void setFieldList(List<FieldType> list) throws OwnXMLParseException {
        List<TagBase> tmpList = new ArrayList<>();
        for (FieldType tmp : list) {
            tmpList.add(tmp);
        }
        this.addList("field", tmpList);
    }

    /**
     * This method gets simple string for function tag
     *
     * @return Simple string or null if is not defined
     */
    public String getFunction() {
        TagString tag = (TagString) this.getFirst("function");
        return (tag == null) ? null : tag.getValue();
    }

    /**
     * This method sets string for function tag
     *
     * @param value New value to set
     */
    public void setFunction(String value) throws OwnXMLParseException {
        this.add("function", new TagString(value));
    }

    /**
     * This method gets list of TagString for function tag
     *
     * @return List of TagStrings
     */
    public List<TagString> getFunctionList() {
        List<TagString> ret = new ArrayList<>();
        List<TagBase> list = this.getList("function");
        for (TagBase val : list) {
            ret.add((TagString) val);
        }
        return ret;
    }

    /**
     * This method gets list of Strings for function tag
     *
     * @return List of Strings
     */
    public List<String> getFunctionListString() {
        List<String> ret = new ArrayList<>();
        List<TagBase> list = this.getList("function");
        for (TagBase val : list) {
            TagString tag = (TagString) val;
            // Null entries stay in place as null strings, so positions match getFunctionList.
            ret.add((tag == null) ? null : tag.getValue());
        }
        return ret;
    }

    /**
     * This method sets list value for function tag
     *
     * @param list New value to set
     */
    public void setFunctionList(List<TagString> list) throws OwnXMLParseException {
        // addList needs a List of TagBase, so the elements are copied one by one into a new list.
        List<TagBase> tmpList = new ArrayList<>();
        for (TagString tmp : list) {
            tmpList.add(tmp);
        }
        this.addList("function", tmpList);
    }
}
