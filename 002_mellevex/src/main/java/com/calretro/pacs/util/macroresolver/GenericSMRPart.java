/*
 * Parses a template into an ordered list of parts and renders them by appending each part in turn.
 * The constructor scans character by character, and a backslash copies the next character as
 * literal text. "[" tries a repeating block, "$" followed by "$", "(" or "{" tries a field macro,
 * and any other "$" tries a misc macro. When a parser succeeds, pending literal text is flushed
 * first, the part is added, and scanning restarts on the rest. When a parser returns null, the
 * character stays literal.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

class GenericSMRPart extends SMRPart {

    List<SMRPart> m_content = new ArrayList<>();

    /**
     * Finds the first occurrence of smpl whose first character is not escaped, or returns -1. A
     * backslash protects only the character after it, and two backslashes cancel out. For "x\]]]"
     * with "]]", index 2 is skipped and 3 is returned.
     */
    public static int findNextUnProtected(String src, String smpl) {
        char[] source = src.toCharArray();
        char[] sample = smpl.toCharArray();
        int p = -1;
        boolean isProtected = false;
        while (++p < source.length) {
            if (source[p] == '\\') {
                isProtected = !isProtected;
                continue;
            }
            if (!isProtected && matches(source, p, sample)) {
                return p;
            }
            isProtected = false;
        }
        return -1;
    }

    GenericSMRPart(String npt) {

        char[] input = npt.toCharArray();
        int p = -1;
        boolean isProtected = false;
        StringBuilder simpleStringContent = new StringBuilder();

        while (++p < input.length) {

            if (isProtected) {
                simpleStringContent.append(input[p]);
                isProtected = false;
                continue;
            }

            if (input[p] == '\\') {
                isProtected = true;
                continue;
            }

            SMRParseRes spr = null;
            if (input[p] == '[') {
                spr = RepeatingSMRPart.parse((npt.substring(p)));
            }
            else if (input[p] == '$' && p < input.length - 1) {
                // The bounds check means a trailing "$" has no following character to test and
                // stays literal.
                if (input[p + 1] == '$' || input[p + 1] == '(' || input[p + 1] == '{') {
                    spr = SMRFieldMacro.parse(npt.substring(p));
                }
                else {
                    spr = SMRMiscMacro.parse(npt.substring(p));
                }
            }

            if (spr != null) {
                // Literal text is flushed before the parsed part so the output keeps the template
                // order.
                if (!simpleStringContent.isEmpty()) {
                    m_content.add(new SimpleSMRPart(simpleStringContent.toString()));
                    simpleStringContent.setLength(0);
                }
                m_content.add(spr.m_part);
                npt = spr.m_rest;
                input = npt.toCharArray();
                // p is reset to -1 because the loop's ++p makes the first index checked in the
                // remaining text 0.
                p = -1;
                continue;
            }
            simpleStringContent.append(input[p]);
        }

        if (!simpleStringContent.isEmpty()) {
            m_content.add(new SimpleSMRPart(simpleStringContent.toString()));
        }
    }

    @Override
    public void appendTo(StringBuilder builder,
                         MultiStudyDataSource dataSource,
                         Properties macroMap,
                         String... studies) {

        for (SMRPart part : m_content) {
            part.appendTo(builder, dataSource, macroMap, studies);
        }
    }
}
