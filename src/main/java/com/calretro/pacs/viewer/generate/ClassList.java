package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema for one pack entry: a package name, any number of choiceClassType and classType elements,
 * and one optional rootClass.
 */
public class ClassList extends TagComplex {

    public ClassList() {
        // Types are named by string here, but the objects are actually created by getNewTagClass,
        // so the two must stay in step.
        super(new TagType[]{new TagType("packageName", "TagString", false, true),
                new TagType("choiceClassType", "ChoiceClassType", true, false),
                new TagType("classType", "ClassType", true, false),
                new TagType("rootClass", "RootClassType", false, false)});
    }

    @Override
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
        // Each child element is built through its own no-argument constructor, and its schema
        // comes with it. Unknown tags throw with code 2.
        switch (tagName) {
            case "packageName":
                return new TagString(null);
            case "choiceClassType":
                return new ChoiceClassType();
            case "classType":
                return new ClassType();
            case "rootClass":
                return new RootClassType();
            default:
                throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
        }
    }

    /**
     * This method gets simple string for packageName tag
     *
     * @return Simple string or null if is not defined
     */
    public String getPackageName() {
        TagString tag = (TagString) this.getFirst("packageName");
        return (tag == null) ? null : tag.getValue();
    }

    /**
     * This method sets string for packageName tag
     *
     * @param value New value to set
     */
    public void setPackageName(String value) throws OwnXMLParseException {
        this.add("packageName", new TagString(value));
    }

    /**
     * This method gets choiceClassType tag
     *
     * @return ChoiceClassType
     */
    public ChoiceClassType getChoiceClassType() {
        // Returns only the first choiceClassType, or whatever getFirst gives when none is present.
        // Use getChoiceClassTypeList for all of them.
        return (ChoiceClassType) this.getFirst("choiceClassType");
    }

    /**
     * This method sets choiceClassType tag
     *
     * @param value New value to set
     */
    public void setChoiceClassType(ChoiceClassType value) throws OwnXMLParseException {
        this.add("choiceClassType", value);
    }

    /**
     * This method gets list of ChoiceClassType for choiceClassType tag
     *
     * @return List of ChoiceClassTypes
     */
    public List<ChoiceClassType> getChoiceClassTypeList() {
        List<ChoiceClassType> ret = new ArrayList<>();
        // The cast relies on every choiceClassType entry having been created as a ChoiceClassType.
        List<TagBase> list = this.getList("choiceClassType");
        for (TagBase val : list) {
            ret.add((ChoiceClassType) val);
        }
        return ret;
    }

    /**
     * This method sets list value for choiceClassType tag
     *
     * @param list New value to set
     */
    public void setChoiceClassTypeList(List<ChoiceClassType> list) throws OwnXMLParseException {
        List<TagBase> tmpList = new ArrayList<>();
        for (ChoiceClassType tmp : list) {
            tmpList.add(tmp);
        }
        this.addList("choiceClassType", tmpList);
    }

    /**
     * This method gets classType tag
     *
     * @return ClassType
     */
    public ClassType getClassType() {
        // Returns only the first classType. A pack usually holds several, so getClassTypeList is
        // the complete view.
        return (ClassType) this.getFirst("classType");
    }

    /**
     * This method sets classType tag
     *
     * @param value New value to set
     */
    public void setClassType(ClassType value) throws OwnXMLParseException {
        this.add("classType", value);
    }

    /**
     * This method gets list of ClassType for classType tag
     *
     * @return List of ClassTypes
     */
    public List<ClassType> getClassTypeList() {
        List<ClassType> ret = new ArrayList<>();
        List<TagBase> list = this.getList("classType");
        for (TagBase val : list) {
            ret.add((ClassType) val);
        }
        return ret;
    }

    /**
     * This method sets list value for classType tag
     *
     * @param list New value to set
     */
    public void setClassTypeList(List<ClassType> list) throws OwnXMLParseException {
        List<TagBase> tmpList = new ArrayList<>();
        for (ClassType tmp : list) {
            tmpList.add(tmp);
        }
        this.addList("classType", tmpList);
    }

    /**
     * This method gets rootClass tag
     *
     * @return RootClassType
     */
    public RootClassType getRootClass() {
        // rootClass is declared non-repeating, so the first entry is the only one expected.
        return (RootClassType) this.getFirst("rootClass");
    }

    /**
     * This method sets rootClass tag
     *
     * @param value New value to set
     */
    public void setRootClass(RootClassType value) throws OwnXMLParseException {
        this.add("rootClass", value);
    }
}
