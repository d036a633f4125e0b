/*
 * Holds one tag and value pair as Tag and Value elements. The empty propOrder maps the type to an
 * unordered group, so the two elements may appear in either order.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TagValuePairType", propOrder = {

})
public class TagValuePairType {

    // The adapter collapses whitespace when reading, so a tag of "  a   b " arrives as "a b",
    // while Value keeps its text as written.
    @XmlElement(name = "Tag", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tag;
    @XmlElement(name = "Value", required = true)
    protected String value;

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
