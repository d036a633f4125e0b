package com.calretro.iface.impl.devel;

import com.calretro.iface.impl.WSOperation;
import com.calretro.iface.types.GenericResponse;
import com.calretro.iface.types.MessageContextType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import javax.xml.ws.WebServiceContext;

/**
 * Here are collected all operations with will be active
 * only if the Develop option is activated.
 *
 */
public abstract class DevelOperation<T extends GenericResponse> extends WSOperation<T> {

	/**
	 * Responses are built as instances of responseClass, so it must match T.
	 */
	DevelOperation(WebServiceContext wsContext, MessageContextType messageContext, Class<T> responseClass) {
		super(wsContext, messageContext, responseClass);
	}

	/**
	 * Final, so every subclass requires the Developer right; subclasses add their own demand
	 * through isDevelopPermitted.
	 */
	@Override
	final protected boolean isPermitted() {
		return m_session.getRights().hasRight(PacsRight.Developer);
	}

	abstract boolean isDevelopPermitted();

}
