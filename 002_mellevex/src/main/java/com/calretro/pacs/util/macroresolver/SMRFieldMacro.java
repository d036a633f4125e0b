/*
 * Represents a macro that outputs one study field. A static block maps "$(tag)" and "${tag}" keys
 * to column IDs, using the DICOM tags known to the field manager. parse also accepts "$$xyyy$$"
 * and "$$xyyy))" with a four-character column ID, but only when that ID has a header name.
 * appendTo reads the field for the first study given, and formats it when the macro was a
 * formatted kind.
 */
package com.calretro.pacs.util.macroresolver;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.MultiStudyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class SMRFieldMacro extends SMRPart {

    // static fields
    static IMBaseFieldManager FIELDMANAGER =
            new IMBaseFieldManagerImpl(new String[] { EntryLayoutFactory.studyTable,
                                                      "DcstudyDcm" });

    // "$(xyyy)" => colid
    static Map<String, String> TAGMAP_FORMATTED = new HashMap<>();

    // "${xyyy}" => colid
    static Map<String, String> TAGMAP_NOT_FORMATTED = new HashMap<>();

    static {
        // A tag string may hold several alternatives separated by '|', each with optional
        // parentheses. For example, "A|(B)" yields the keys "$(A)", "${A}", "$(B)" and "${B}" for
        // the same column.
        for (String colid : FIELDMANAGER.getFields()) {
            String tag = FIELDMANAGER.getDicomTag(colid);
            // Blank tags and tags starting with "<" produce no keys.
            if (tag != null && !tag.isBlank() && !tag.startsWith("<")) {
                int p = tag.indexOf('|');
                while (p >= 0) {
                    // An empty segment before a '|' adds no key, but the scan still moves past it.
                    if (p != 0) {
                        String tag0 = tag.substring(0, p);
                        if (tag0.startsWith("(")) {
                            tag0 = tag0.substring(1);
                        }
                        if (tag0.endsWith(")")) {
                            tag0 = tag0.substring(0, tag0.length()-1);
                        }
                        TAGMAP_FORMATTED.put("$(" + tag0 + ")", colid);
                        TAGMAP_NOT_FORMATTED.put("${" + tag0 + "}", colid);
                    }
                    tag = tag.substring(p+1);
                    p = tag.indexOf('|');
                }
                if (tag.length() > 0) {
                    if (tag.startsWith("(")) {
                        tag = tag.substring(1);
                    }
                    if (tag.endsWith(")")) {
                        tag = tag.substring(0, tag.length()-1);
                    }
                    TAGMAP_FORMATTED.put("$(" + tag + ")", colid);
                    TAGMAP_NOT_FORMATTED.put("${" + tag + "}", colid);
                }
            }
        }
    }

    // static methods
    static SMRParseRes parse(String input) {
        if (input.startsWith("$(")) {
            // The first key in HashMap iteration order that prefixes the input is the one that
            // matches.
            for (String tag : TAGMAP_FORMATTED.keySet()) {
                if (input.startsWith(tag)) {
                    return new SMRParseRes(new SMRFieldMacro(TAGMAP_FORMATTED.get(tag), true),
                                           input.substring(tag.length()));
                }
            }
        }
        if (input.startsWith("${")) {
            for (String tag : TAGMAP_NOT_FORMATTED.keySet()) {
                if (input.startsWith(tag)) {
                    return new SMRParseRes(new SMRFieldMacro(TAGMAP_NOT_FORMATTED.get(tag), false),
                                           input.substring(tag.length()));
                }
            }
        }
        // Requiring a length over 7 keeps substring(6, 8) in range. For "$$abcd))x", the column ID
        // is "abcd", the suffix "))" marks it formatted, and the remaining text is "x".
        if (input.startsWith("$$") && input.length() > 7) {
            String colid = input.substring(2, 6);
            String suffix = input.substring(6, 8);
            boolean formatted = "))".equals(suffix);
            if ((formatted || "$$".equals(suffix)) && FIELDMANAGER.getHeaderName(colid) != null) {
                return new SMRParseRes(new SMRFieldMacro(colid, formatted),
                                       input.substring(8));
            }
        }
        // Returning null tells GenericSMRPart to keep the "$" as literal text.
        return null;
    }

    // fields
    private final FieldPointer m_field;
    private final boolean m_isFormatted;

    // constructor methods
    SMRFieldMacro(String colid, boolean isFormatted) {
        m_field = new FieldPointer(FIELDMANAGER.getTableName(colid), colid);
        m_isFormatted = isFormatted;
    }

    @Override
    void appendTo(StringBuilder builder,
                  MultiStudyDataSource dataSource,
                  Properties macroMap,
                  String... studies) {

        // Only studies[0] is read. Outside a repeating block this is the first study; inside one
        // it is the study for the current pass.
        String val = dataSource.getValue(studies[0], m_field);
        if (m_isFormatted) {
            // The field's type, looked up by its column ID, converts the raw value to display text
            // using the data source's session.
            val = IMType.getTypeForColid(m_field.m_sfieldID).displayFieldText(dataSource.getSession(), val, m_field.m_sfieldID, null);
        }
        builder.append(val);
    }
}
