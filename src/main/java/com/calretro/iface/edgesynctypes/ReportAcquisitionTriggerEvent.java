package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ReportAcquisitionTriggerEvent complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportAcquisitionTriggerEvent", propOrder = { "statusList" })
public class ReportAcquisitionTriggerEvent extends TriggerEvent {

    // Entries keep insertion order and may repeat; each is written as a nested Status element.
    protected List<Status> statusList;

    /**
     * Gets the value of the statusList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the statusList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getStatusList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Status }
     * 
     * 
     */
    public List<Status> getStatusList() {
        // Lazily created, so callers never see null and add entries through the returned list.
        if (statusList == null) {
            statusList = new ArrayList<Status>();
        }
        return this.statusList;
    }

}
