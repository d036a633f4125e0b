/*
 * Binds the CheckIntegrityResponse root element as an anonymous type whose content comes only from
 * inherited GenericResponse fields.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CheckIntegrityResponse")
public class CheckIntegrityResponse 
	extends GenericResponse {


}
