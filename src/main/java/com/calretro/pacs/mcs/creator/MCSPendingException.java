/*
 * MCSException subtype that has only the no-argument and message constructors.
 */
package com.calretro.pacs.mcs.creator;

public class MCSPendingException extends MCSException {
	
	private static final long serialVersionUID = 1L;
	
		public MCSPendingException() {
		}

		public MCSPendingException(String message) {
			super(message);
		}

}
