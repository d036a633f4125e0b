/*
 * Lists the non-field macros and the literal token each one matches in a template.
 */
package com.calretro.pacs.util.macroresolver;

public enum MiscMacroType {
	LOGINID("$loginid"),
	PASSWD("$passwd"),
	APPNAME("$applicationName"),
	UNIQUEID("$uniqueid"),
	OUTPUT("$output"),
	;

	private final String m_codeStr;

	private MiscMacroType(final String cs) {
		m_codeStr = cs;
	}

	public String getCodeStr() {
		return m_codeStr;
	}
}
