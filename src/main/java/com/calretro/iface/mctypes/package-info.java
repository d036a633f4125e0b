/**
 * Binds every class in this package to one XML namespace, with qualified elements.
 */
@XmlSchema(namespace = "http://iface.calretro.com/MCTypes", elementFormDefault = XmlNsForm.QUALIFIED)
package com.calretro.iface.mctypes;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
