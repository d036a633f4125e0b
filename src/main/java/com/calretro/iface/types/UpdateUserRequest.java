/*
 * Root element UpdateUserRequest with an anonymous type; it adds no fields and carries only the
 * elements inherited from UserRequest.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "UpdateUserRequest")
public class UpdateUserRequest
    extends UserRequest
{


}
