/*
 * Empty JAXB root element for the cleanup-object reply. Its result is inherited and is read by
 * toTransactionAnswer through getResult.
 */
package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CleanupObjectResponse")
public class CleanupObjectResponse extends ResponseBase {

}
