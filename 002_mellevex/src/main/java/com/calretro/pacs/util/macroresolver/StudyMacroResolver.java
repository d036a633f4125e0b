package com.calretro.pacs.util.macroresolver;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.Properties;

/**
 * A Macro Resolver for study-related strings
 * 
 * $$xyyy$$ - raw value of the field with code xyyy
 * $$xyyy)) - formatted value of the field with code xyyy
 * $(tag)   - formatted value of the field mapped to the Dicom tag
 * ${tag}   - raw value of the field mapped to the Dicom tag
 * [[content||separator]] - content repeated for each study, joined by the separator
 * other macros starting with $ are taken from MiscMacroType
 * \ protects the following character
 *
 */
public class StudyMacroResolver {

    // static methods
    /**
     * This method is used to resolve all macro sequences used in the
     * specified string in regards to the specified study table UIDs.
     * 
     * @param session a session of the broker
     * @param template template text with macro sequences
     * @param studies the array of Study Table UIDs; field macros outside repeating blocks use the first one
     * @return template with macro sequences substituted, null if no studies are given
     */
    public static String resolveMacros (Session session, String template, String... studies) {
        // Same as the overload below, with no aux values.
        return resolveMacros(session, template, null, studies);
    }

    /**
     * This method is used to resolve all macro sequences used in the
     * specified string in regards to the specified study table UIDs.
     *
     * @param session a session of the broker
     * @param template template text with macro sequences
     * @param macroMap a map of aux values
     * @param studies the array of Study Table UIDs; field macros outside repeating blocks use the first one
     * @return template with macro sequences substituted, null if no studies are given
     */
    public static String resolveMacros(Session session,
                                       String template,
                                       Properties macroMap,
                                       String... studies) {

        // With no studies nothing can be resolved, so null is returned instead of the template.
        if (studies.length == 0) {
            return null;
        }

        StringBuilder res = new StringBuilder();
        // The whole template is parsed again on every call; studies are passed through so
        // repeating blocks can iterate over them.
        MultiStudyDataSource dataSource = new MultiStudyDataSource(new Properties(), studies, session);
        (new GenericSMRPart(template)).appendTo(res, dataSource, macroMap, studies);
        return res.toString();
    }
}
