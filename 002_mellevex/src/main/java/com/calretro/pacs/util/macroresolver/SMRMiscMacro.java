/*
 * Matches "$" followed by the code string of a MiscMacroType constant. When rendered, it outputs a
 * fixed application name, a new random UUID on every render, or a login or password value taken
 * from macroMap under the code string.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.Properties;
import java.util.UUID;

class SMRMiscMacro extends SMRPart {

    static SMRParseRes parse(String input) {
        // starting with "$"
        if (input.startsWith("$")) {
            // The first constant, in declaration order, whose code string prefixes the input is
            // the one that matches.
            for (MiscMacroType type : MiscMacroType.values()) {
                if (input.startsWith(type.getCodeStr())) {
                    return new SMRParseRes(new SMRMiscMacro(type), input.substring(type.getCodeStr().length()));
                }
            }
        }
        return null;

    }

    private final MiscMacroType m_type;

    private SMRMiscMacro(MiscMacroType type) {
        m_type = type;
    }

    @Override
    void appendTo(StringBuilder builder,
                  MultiStudyDataSource dataSource,
                  Properties macroMap,
                  String... studies) {

        switch (m_type) {
            case APPNAME:
                builder.append("eRAD PACS Server");
                break;
            case UNIQUEID:
                builder.append(UUID.randomUUID().toString());
                break;
            case LOGINID:
            case PASSWD:
                // If macroMap is null or has no entry for the code, a null String is appended,
                // which StringBuilder writes as "null".
                builder.append(macroMap == null? null : macroMap.getProperty(m_type.getCodeStr()));
                break;
            default:
                // Any type without a case here fails only when rendered, not when parsed.
                throw new RuntimeException("Macro \"" + m_type.getCodeStr() + "\" has not yet been implemented.");
        }
    }
}
