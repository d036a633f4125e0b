package com.calretro.pacs.modules.gwt.exception.usermanager;

import java.io.Serializable;

/** Thrown on export/import errors.
 * 
 *
 */
public class ExportImportException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;

	// ID of the object that fails
	protected String id;

	/**
	 * Keeps only e's message and stack trace, not e as the cause; a null e throws
	 * NullPointerException.
	 */
	public ExportImportException(String id, Exception e) {
		super(e.getMessage());
		setStackTrace(e.getStackTrace());
		this.id = id;
	}

	/**
	 * Where the failing object is not known by id.
	 */
	public ExportImportException(Exception e) {
		this(null, e);
	}

	public String getId() {
		return id;
	}
}
