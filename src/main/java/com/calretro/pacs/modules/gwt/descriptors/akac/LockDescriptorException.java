/*
 * Lock exception that carries the LockDescriptor of the lock in its public field, which the
 * private constructor leaves null.
 */
package com.calretro.pacs.modules.gwt.descriptors.akac;

import com.calretro.pacs.modules.gwt.exception.LockException;

public class LockDescriptorException extends LockException {
	
	private static final long serialVersionUID = 1L;

	private LockDescriptorException() {
		
	}
	
	public LockDescriptorException( LockDescriptor desc ) { 
		m_lockDesc = desc;
	}
	
	public LockDescriptor m_lockDesc;
}
