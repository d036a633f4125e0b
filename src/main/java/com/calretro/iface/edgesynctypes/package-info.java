/**
 * Places this package's JAXB types in one XML namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://iface.calretro.com/EdgeSyncTypes", elementFormDefault = XmlNsForm.QUALIFIED)
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
