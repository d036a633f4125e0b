/*
 * Holds two optional string settings, orderGrouping and correction, as a TagComplex. During
 * parsing, getNewTagClass creates an empty TagString for either name. The getters unwrap the first
 * stored value, and getClone copies the element with its wrap tag and cloned children.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

/**
 *
 *   \brief List Layout Structure
 */
public class ListLayout extends TagComplex {

    public ListLayout() {
        // Both fields are declared with the list flag off, so only single-value accessors follow.
        super(new TagComplex.TagType[] {
                new TagComplex.TagType("orderGrouping", "TagString", false, false),
                new TagComplex.TagType("correction", "TagString", false, false),
        });
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Any name other than the two declared ones throws OwnXMLParseException with code 2.
        switch (tagName) {
            case "orderGrouping":
                return new TagString(null);
            case "correction":
                return new TagString(null);
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    private ListLayout(String id, TagType[] validFields) {
        super(id, validFields);
    }

    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Rebuilds through the private constructor with the same id and field table, then adds a
        // clone of every child in stored order, keeping null tags null.
        ListLayout ret = new ListLayout(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list) {
            TagBase tag = elem.getTag();
            ret.add(elem.getName(), tag == null ? null : tag.getClone());
        }
        return ret;
    }

    public String getOrderGrouping() {
        TagString orderGrouping = (TagString) getFirst("orderGrouping");
        // Returns null when no orderGrouping entry exists; getCorrection behaves the same way.
        return orderGrouping == null ? null : orderGrouping.getValue();
    }

    public void setOrderGrouping(String orderGrouping) throws OwnXMLParseException {
        add("orderGrouping", new TagString(orderGrouping));
    }

    public String getCorrection() {
        TagString correction = (TagString) getFirst("correction");
        return correction == null ? null : correction.getValue();
    }

    public void setCorrection(String correction) throws OwnXMLParseException {
        add("correction", new TagString(correction));
    }

}
