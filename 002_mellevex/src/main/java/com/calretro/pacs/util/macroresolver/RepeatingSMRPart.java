/*
 * A "[[content||separator]]" block whose content is parsed like any template. When rendered, the
 * content is output once for each study, with the separator placed between the copies.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;
import mellevex.util.Helper;

import java.util.Properties;

class RepeatingSMRPart extends GenericSMRPart {

    // fields
    String m_separator;

    // static methods
    static SMRParseRes parse(String input) {
        // input starts with "["
        if (input.startsWith("[[")) {
            // The block ends at the first unprotected "]]", even if the content opens another
            // "[[".
            int p = findNextUnProtected(input, "]]");
            if (p < 0) {
                Helper.DEBUG("Unclosed repeaing block in source string: " + input);
                return null;
            }

            int sepPos = findNextUnProtected(input, "||");
            // A "||" only counts as the separator if it comes before the closing "]]". For "[[A||,
            // ]]rest", p is 7 and sepPos is 3, which gives content "A", separator ", " and
            // remaining text "rest".
            if (sepPos > 0 && sepPos < p) {
                String separator = input.substring(sepPos+2, p);
                return new SMRParseRes(new RepeatingSMRPart(input.substring(2, sepPos), separator), input.substring(p+2));
            }
            return new SMRParseRes(new RepeatingSMRPart(input.substring(2, p), ""), input.substring(p+2));
        }
        else {
            Helper.DEBUG("Unopened repeaing block in source string: " + input);
            return null;
        }
    }

    // constructor methods
    RepeatingSMRPart(String contentStr, String separator) {
        super(contentStr);
        m_separator = separator == null? "" : separator;
    }

    @Override
    public void appendTo(StringBuilder builder,
                         MultiStudyDataSource dataSource,
                         Properties macroMap,
                         String... studies) {

        if (studies.length == 0) {
            return;
        }

        // Each pass receives a single study, so field macros inside the block read that study's
        // values.
        super.appendTo(builder, dataSource, macroMap, studies[0]);
        for (int i=1; i<studies.length; i++) {
            builder.append(m_separator);
            super.appendTo(builder, dataSource, macroMap, studies[i]);
        }
    }
}
