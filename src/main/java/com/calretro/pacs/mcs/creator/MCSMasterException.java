/*
 * MCSException subtype built with no arguments or with a message only.
 */
package com.calretro.pacs.mcs.creator;

public class MCSMasterException extends MCSException {

	private static final long serialVersionUID = 1L;

	public MCSMasterException() {
	}

	public MCSMasterException(String message) {
		super(message);
	}

}
