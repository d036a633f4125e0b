/*
 * Pairs a path string with an id string as a TagComplex. During parsing, an empty TagString is
 * created for either tag. The getters return the first stored value or null, and getClone copies
 * the element together with its cloned children.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

/**
 *
 *   \brief Multi List element
 */
public class MultiListElem extends TagComplex {

    public MultiListElem() {
        // Both fields carry the second flag set, and neither has list accessors.
        super(new TagComplex.TagType[] {
                new TagComplex.TagType("path", "TagString", false, true),
                new TagComplex.TagType("id", "TagString", false, true),
        });
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Names other than "path" and "id" throw OwnXMLParseException with code 2.
        switch (tagName) {
            case "path":
                return new TagString(null);
            case "id":
                return new TagString(null);
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    private MultiListElem(String id, TagType[] validFields) {
        super(id, validFields);
    }

    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Uses the inherited id field, which is separate from the "id" child tag read by getId.
        MultiListElem ret = new MultiListElem(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list) {
            TagBase tag = elem.getTag();
            ret.add(elem.getName(), tag == null ? null : tag.getClone());
        }
        return ret;
    }

    public String getPath() {
        TagString path = (TagString) getFirst("path");
        return path == null ? null : path.getValue();
    }

    public void setPath(String path) throws OwnXMLParseException {
        add("path", new TagString(path));
    }

    public String getId() {
        // The local variable shadows the inherited id field; this getter returns the child tag's
        // string value, not that field.
        TagString id = (TagString) getFirst("id");
        return id == null ? null : id.getValue();
    }

    public void setId(String id) throws OwnXMLParseException {
        add("id", new TagString(id));
    }

}
