/**
 * Makes the wormhole namespace the default for every JAXB type in this package.
 */
@XmlSchema(namespace = "http://iface.calretro.com/wormhole/")
package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlSchema;
