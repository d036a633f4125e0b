/*
 * Lists the modules the connector can route to, binding each constant to the lowercase name that
 * JAXB reads from the XML configuration; Connector's configured constructor fails unless every
 * constant ends up with an entry.
 */
package com.calretro.pacs.connector.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum(String.class)
public enum ModuleType 
{
    @XmlEnumValue("taskd")
    TASKD, 
    @XmlEnumValue("tablebroker")
    TABLEBROKER, 
    @XmlEnumValue("usermanager")
    USERMANAGER, 
    @XmlEnumValue("akac")
    AKAC, 
    @XmlEnumValue("init")
    INIT, 
    @XmlEnumValue("eventdispatcher")
    EVENTDISPATCHER,
    @XmlEnumValue("settings")
    SETTINGS, 
    @XmlEnumValue("wsclient")
    WSCLIENT,
    @XmlEnumValue("logger")
    LOGGER,
    
    @XmlEnumValue("serviceobserver")
    SERVICEOBSERVER,
    @XmlEnumValue("licensing")
    LICENSING,
    @XmlEnumValue("hermes")
    HERMES
}
