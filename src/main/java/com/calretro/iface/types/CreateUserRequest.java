/*
 * Binds the CreateUserRequest root element, extending UserRequest with one optional TemplateUser
 * element written after the inherited UserRequest elements.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"templateUser"
})
@XmlRootElement(name = "CreateUserRequest")
public class CreateUserRequest 
	extends UserRequest {
	

	/**
	 * User name of existing user whose settings will be copied to new user
	 */
	@XmlElement(name = "TemplateUser")
	protected String templateUser;

	// Null when no TemplateUser element was sent; no adapter applies, so surrounding whitespace is
	// kept as received.
	public String getTemplateUser() {
		return templateUser;
	}

	public void setTemplateUser(String templateUser) {
		this.templateUser = templateUser;
	}

}
