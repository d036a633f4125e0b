/*
 * The base type for template parts. Each part appends its text to a shared builder, using the data
 * source, macroMap and studies it is given.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.Properties;

abstract class SMRPart {

    // static methods
    protected static boolean matches(char[] source, int pos, char[] sample) {
        if (source.length < pos + sample.length) {
            return false;
        }
        for (int i=0; i<sample.length; i++) {
            if (sample[i] != source[pos+i]) {
                return false;
            }
        }
        return true;
    }

    // auxiliary methods
    abstract void appendTo(StringBuilder builder,
                           MultiStudyDataSource dataSource,
                           Properties macroMap,
                           String... studies);
}
