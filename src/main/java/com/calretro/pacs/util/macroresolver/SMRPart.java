/*
 * Base class of the parsed template parts, where each part writes its output into a shared
 * builder.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.List;
import java.util.Properties;

abstract class SMRPart {
	protected static boolean matches(
			final char[] source, 
			final int pos, 
			final char[] sample) {
		// Checks whether sample occurs at pos, and a sample running past the end of source never
		// matches.
		if (source.length < pos + sample.length) {
			return false;
		}
		for (int i = 0; i < sample.length; i++) {
			if (sample[i] != source[pos + i]) {
				return false;
			}
		}
		return true;
	}
	
	abstract void appendTo(
			final StringBuilder builder, 
			final MultiStudyDataSource dataSource, 
			final Properties macroMap,
			final List<Integer> pwPosList,
			final String... studies);
}
