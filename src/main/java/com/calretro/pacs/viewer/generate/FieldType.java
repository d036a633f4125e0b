package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagBoolean;

/**
 * Schema for one field of a generated class: a name plus optional type, flags and default value,
 * none of which repeat.
 */
public class FieldType extends TagComplex {

    public FieldType() {
        // The three flag tags are TagBoolean and are read through is-methods that default to false
        // when the tag is missing.
        super(new TagType[]{new TagType("name", "TagString", false, true),
                    new TagType("type", "TagString", false, false),
                    new TagType("multi", "TagBoolean", false, false),
                    new TagType("id", "TagBoolean", false, false),
                    new TagType("required", "TagBoolean", false, false),
                    new TagType("defaultValue", "TagString", false, false)});
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Every tag name declared in the constructor has a case here. A name that is not declared
        // throws with code 2.
        switch (tagName) {
            case "name":
                return new TagString(null);
            case "type":
                return new TagString(null);
            case "multi":
                return new TagBoolean(null);
            case "id":
                return new TagBoolean(null);
            case "required":
                return new TagBoolean(null);
            case "defaultValue":
                return new TagString(null);
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    /**
     * Internal constructor used to construct clone
     *
     * @param id Tag identifier
     * @param validFields List of valid tags
     */
    private FieldType(String id, TagType[] validFields) {
        // Reuses the given id and schema array instead of rebuilding the schema, so the clone
        // shares validFields with the source.
        super(id, validFields);
    }

    /**
     * Return clone of this class
     *
     * @return TagBase clone
     * @throws OwnXMLParseException Parse error it can not parse type, e.g. unknown field to parse its value
     */
    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Builds the copy through the private constructor so that id and schema are carried over
        // exactly as they are.
        FieldType ret = new FieldType(id, validFields);
        // The wrap setting is copied before the children so the clone is configured the same way
        // as the source.
        ret.setWrapTag(wrapTag);
        for (NameTagPair tmp : this.list) {
            TagBase value = tmp.getTag();
            // Each child is cloned recursively in its original order, so editing the clone does
            // not touch the source's children. Null children stay null.
            ret.add(tmp.getName(), (value == null) ? null : value.getClone());
        }
        return ret;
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
     * This method gets simple string for type tag
     *
     * @return Simple string or null if is not defined
     */
    public String getType() {
        TagString tag = (TagString) this.getFirst("type");
        return (tag == null) ? null : tag.getValue();
    }

    /**
     * This method sets string for type tag
     *
     * @param value New value to set
     */
    public void setType(String value) throws OwnXMLParseException {
        this.add("type", new TagString(value));
    }

    /**
     * This method gets simple Boolean for multi tag
     *
     * @return Simple Boolean value
     */
    public boolean isMulti() {
        TagBoolean tag = (TagBoolean) this.getFirst("multi");
        // A missing tag gives false, the same default as id and required.
        return (tag == null) ? false : tag.getBooleanValue();
    }

    /**
     * This method sets Boolean value for multi tag
     *
     * @param value New value to set
     */
    public void setMulti(boolean value) throws OwnXMLParseException {
        this.add("multi", new TagBoolean(value));
    }

    /**
     * This method gets simple Boolean for id tag
     *
     * @return Simple Boolean value
     */
    public boolean isId() {
        TagBoolean tag = (TagBoolean) this.getFirst("id");
        // An absent id tag reads as false.
        return (tag == null) ? false : tag.getBooleanValue();
    }

    /**
     * This method sets Boolean value for id tag
     *
     * @param value New value to set
     */
    public void setId(boolean value) throws OwnXMLParseException {
        this.add("id", new TagBoolean(value));
    }

    /**
     * This method gets simple Boolean for required tag
     *
     * @return Simple Boolean value
     */
    public boolean isRequired() {
        TagBoolean tag = (TagBoolean) this.getFirst("required");
        // An absent required tag reads as false.
        return (tag == null) ? false : tag.getBooleanValue();
    }

    /**
     * This method sets Boolean value for required tag
     *
     * @param value New value to set
     */
    public void setRequired(boolean value) throws OwnXMLParseException {
        this.add("required", new TagBoolean(value));
    }

    /**
     * This method gets simple string for defaultValue tag
     *
     * @return Simple string or null if is not defined
     */
    public String getDefaultValue() {
        TagString tag = (TagString) this.getFirst("defaultValue");
        return (tag == null) ? null : tag.getValue();
    }

    /**
     * This method sets string for defaultValue tag
     *
     * @param value New value to set
     */
    public void setDefaultValue(String value) throws OwnXMLParseException {
        this.add("defaultValue", new TagString(value));
    }
}
