/*
 * Holds two patient name-format strings, one for the list and a default one, as a TagComplex.
 * During parsing, getNewTagClass supplies an empty TagString for each. The getters return the
 * first stored value or null, and getClone copies the element and its children.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

/**
 *
 *   \brief Name format for the patient
 */
public class NameFormat extends TagComplex {

    public NameFormat() {
        // These tag names are capitalised and must be matched exactly by the switch in
        // getNewTagClass and by the getFirst and add calls below, since a switch on String is
        // case-sensitive.
        super(new TagComplex.TagType[] {
                new TagComplex.TagType("ListNameFormat", "TagString", false, false),
                new TagComplex.TagType("DefaultNameFormat", "TagString", false, false),
        });
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Any other name, including a differently cased one such as "listNameFormat", throws
        // OwnXMLParseException with code 2.
        switch (tagName) {
            case "ListNameFormat":
                return new TagString(null);
            case "DefaultNameFormat":
                return new TagString(null);
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    private NameFormat(String id, TagType[] validFields) {
        super(id, validFields);
    }

    @Override
    public TagBase getClone() throws OwnXMLParseException {
        // Keeps the id, field table and wrap tag, then re-adds each child's clone in stored order,
        // with null tags kept as null.
        NameFormat ret = new NameFormat(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list) {
            TagBase tag = elem.getTag();
            ret.add(elem.getName(), tag == null ? null : tag.getClone());
        }
        return ret;
    }

    /** 
     *  Name format shown in the list
     */
    public String getListNameFormat() {
        TagString ListNameFormat = (TagString) getFirst("ListNameFormat");
        // Returns null when the element has no ListNameFormat child.
        return ListNameFormat == null ? null : ListNameFormat.getValue();
    }

    /** 
     *  Name format shown in the list
     */
    public void setListNameFormat(String ListNameFormat) throws OwnXMLParseException {
        add("ListNameFormat", new TagString(ListNameFormat));
    }

    /** 
     *  Default name format (used in patientWindow for instance)
     */
    public String getDefaultNameFormat() {
        TagString DefaultNameFormat = (TagString) getFirst("DefaultNameFormat");
        // Returns null when no DefaultNameFormat child is stored.
        return DefaultNameFormat == null ? null : DefaultNameFormat.getValue();
    }

    /** 
     *  Default name format (used in patientWindow for instance)
     */
    public void setDefaultNameFormat(String DefaultNameFormat) throws OwnXMLParseException {
        add("DefaultNameFormat", new TagString(DefaultNameFormat));
    }

}
