/*
 * Names, by ordinal, the dot-separated fields of an archived log filename.
 */
package com.calretro.pacs.logparser;

public enum ArchiveLogFilePartEnum {
	SERVERNAME,
	DATE,
	TIME,
	BASENAME,
	BASEEXT,
	ZIPEXT
}
