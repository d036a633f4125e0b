/*
 * Lists the three machine roles and the lowercase strings JAXB reads and writes for each.
 */
package com.calretro.pacs.connector.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum(String.class)
public enum RoleType {
    @XmlEnumValue("stream")
    STREAM,
    @XmlEnumValue("registration")
    REGISTRATION,
    @XmlEnumValue("application")
    APPLICATION;
}
