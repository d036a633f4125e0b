/*
 * Lists module kinds that XML can name, binding each constant to the lowercase string JAXB reads
 * and writes for it.
 */
package com.calretro.pacs.connector.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Matching is exact, so XML text such as TASKD maps to no constant.
 */
@XmlEnum(value = String.class)
public enum ModuleType {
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
    @XmlEnumValue("media")
    MEDIA,
    @XmlEnumValue("cloudsync")
    CLOUDSYNC,
    @XmlEnumValue("logger")
    LOGGER,
    @XmlEnumValue("serviceobserver")
    SERVICEOBSERVER,
    @XmlEnumValue("licensing")
    LICENSING,
    /**
     * The XML form comes from these strings, not the constant names.
     */
    @XmlEnumValue("hermes")
    HERMES
}
