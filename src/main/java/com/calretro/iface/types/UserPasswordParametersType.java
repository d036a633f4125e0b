/*
 * Holds optional password settings: an expiration mode token, an expiration count, a revalidate
 * token and a change-first flag. The empty propOrder makes the four elements an unordered group,
 * and every field is boxed, so each stays null when its element is absent.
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
@XmlType(name = "UserPasswordParametersType", propOrder = {

})
public class UserPasswordParametersType {

    // Whitespace is collapsed on read, so "  a   b " becomes "a b"; the allowed mode words are not
    // checked here.
    @XmlElement(name = "ExpirationMode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String expirationMode;
    // Boxed Integer so a missing ExpirationCount is null rather than zero; no range is enforced in
    // this class.
    @XmlElement(name = "ExpirationCount")
    protected Integer expirationCount;
    @XmlElement(name = "Revalidate")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String revalidate;
    // The defaultValue affects only XML handling; the Java field starts null, so isChangeFirst
    // returns null until set or read in.
    @XmlElement(name = "ChangeFirst", defaultValue = "false")
    protected Boolean changeFirst;

    public String getExpirationMode() {
        return expirationMode;
    }

    public void setExpirationMode(String value) {
        this.expirationMode = value;
    }

    public Integer getExpirationCount() {
        return expirationCount;
    }

    public void setExpirationCount(Integer value) {
        this.expirationCount = value;
    }

    public String getRevalidate() {
        return revalidate;
    }

    public void setRevalidate(String value) {
        this.revalidate = value;
    }

    public Boolean isChangeFirst() {
        return changeFirst;
    }

    public void setChangeFirst(Boolean value) {
        this.changeFirst = value;
    }

}
