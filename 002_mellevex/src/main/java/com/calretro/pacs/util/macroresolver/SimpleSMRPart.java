/*
 * A literal piece of template text, appended unchanged. Backslash escapes have already been
 * removed by GenericSMRPart.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.Properties;

class SimpleSMRPart extends SMRPart {

    private final String m_content;

    SimpleSMRPart(String content) {
        m_content = content;
    }

    @Override
    public void appendTo(StringBuilder builder,
                         MultiStudyDataSource dataSource,
                         Properties macroMap,
                         String... studies) {
        builder.append(m_content);
    }
}
