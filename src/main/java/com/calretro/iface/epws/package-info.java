/**
 * Puts every JAXB-bound type of this package in one XML namespace.
 */
@XmlSchema(namespace = "http://iface.calretro.com/epws/")
package com.calretro.iface.epws;

import javax.xml.bind.annotation.XmlSchema;
