/*
 * MCSException subtype with the same five constructors, so callers can catch it apart from other
 * MCS errors while handlers of MCSException still receive it.
 */
package com.calretro.pacs.mcs.creator;

public class MCSFailureException extends MCSException {
	
	private static final long serialVersionUID = 1L;
	
		public MCSFailureException() {
		}

		public MCSFailureException(String message) {
			super(message);
		}

		public MCSFailureException(Throwable cause) {
			super(cause);
		}

		public MCSFailureException(String message, Throwable cause) {
			super(message, cause);
		}

		public MCSFailureException(String message, Throwable cause, 
				boolean enableSuppression, boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}
	

}
