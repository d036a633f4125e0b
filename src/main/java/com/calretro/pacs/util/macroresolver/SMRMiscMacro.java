/*
 * Resolves the fixed $-tokens listed in MiscMacroType. parse picks the first type whose token
 * prefixes the input. appendTo writes a constant name, a fresh random UUID, or the login id taken
 * from the macro map.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

class SMRMiscMacro extends SMRPart {
	
	private final MiscMacroType m_type;
	
	static SMRParseRes parse(final String input) {
		if (input.startsWith("$")) {
			for (final MiscMacroType type : MiscMacroType.values()) {
				if (input.startsWith(type.getCodeStr())) {
					return new SMRParseRes(
							new SMRMiscMacro(type),
							input.substring(type.getCodeStr().length()));
				}
			}
		}
		return null;
	}
	
	private SMRMiscMacro(final MiscMacroType type) {
		m_type = type;
	}
	
	@Override
	void appendTo(
			final StringBuilder builder, 
			final MultiStudyDataSource dataSource, 
			final Properties macroMap,
			final List<Integer> pwPosList,
			final String... studies) {
		switch(m_type) {
			case APPNAME:
				builder.append("eRAD PACS Server");
				break;
			case UNIQUEID:
				builder.append(UUID.randomUUID().toString());
				break;
			case LOGINID:
				builder.append(macroMap == null ? null : macroMap.getProperty(m_type.getCodeStr()));
				break;
			case PASSWD:
				// No text is written here. Only the current builder length is recorded in
				// pwPosList, and that list later reaches DropXmlContainer as the offset list.
				pwPosList.add(builder.length());
				break;
			default:
				throw new RuntimeException("Macro \"" + m_type.getCodeStr() + "\" has not yet been implemented."); 
		}
	}

}
