package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"study", "object", "context"})
@XmlRootElement(name = "DeleteObjectRequest")
public class DeleteObjectRequest {

    @XmlElement(name = "Study", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String study;
    // Each repeated Object element becomes one entry in the list, and each entry is collapsed as
    // an xs:token individually.
    @XmlElement(name = "Object", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> object;
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the study property.
     * 
     */
    public String getStudy() {
        return study;
    }

    /**
     * Sets the value of the study property.
     * 
     */
    public void setStudy(String value) {
        this.study = value;
    }

    /**
     * Gets the value of the object property.
     * 
     */
    public List<String> getObject() {
        // Lazily created with no setter; callers add entries to the returned live list, and an
        // absent element gives an empty list.
        if (object == null) {
            object = new ArrayList<String>();
        }
        return this.object;
    }

    /**
     * Gets the value of the context property.
     * 
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

	
	
}
