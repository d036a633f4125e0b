package com.calretro.pacs.services.media.client.interfaces;

/**
 * The media could not be created from the given descriptor.
 */
public class MediaException extends Exception {

	private static final long serialVersionUID = 1L;

	public MediaException(String message, Throwable cause) {
		super(message, cause);
	}

}
