/*
 * Parses a template string into a sequence of parts and renders those parts in order. The
 * constructor scans characters, with a backslash escaping the next character. Text starting at '['
 * goes to RepeatingSMRPart, and text starting at '$' goes to the field or misc macro parsers.
 * Literal runs between macros become SimpleSMRPart entries. Rendering appends the output of each
 * part to the shared builder.
 */
package com.calretro.pacs.util.macroresolver;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This is a data/field macro and repeat block resolver.
 *
 */
class GenericSMRPart extends SMRPart {
	List<SMRPart> m_content = new ArrayList<>();
	
	/**
	 * A backslash toggles protection, so only the single character after it is skipped, and a
	 * doubled backslash cancels itself. Backslashes are never tested against the sample.
	 */
	public static int findNextUnProtected(
			final String src, 
			final String smpl) {
		final char[] source = src.toCharArray();
		final char[] sample = smpl.toCharArray();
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

	GenericSMRPart(final UserPropsInterface upi, String npt) {
		char[] input = npt.toCharArray();
		int p = -1;
		boolean isProtected = false;
		final StringBuilder simpleStringContent = new StringBuilder();
		while (++p < input.length) {
			if (isProtected) {
				simpleStringContent.append(input[p]);
				isProtected = false;
				continue;
			}
			// The escaping backslash itself is dropped from the literal output.
			if (input[p] == '\\') {
				isProtected = true;
				continue;
			}
			SMRParseRes spr = null;
			if (input[p] == '[') {
				spr = RepeatingSMRPart.parse(upi, npt.substring(p));
			} else if (input[p] == '$' && p < input.length - 1) {
				if (input[p+1] == '$' || input[p+1] == '(' || input[p+1] == '{') {
					spr = SMRFieldMacro.parse(upi, npt.substring(p));
				} else {
					spr = SMRMiscMacro.parse(npt.substring(p));
				}
			}
			// After a successful parse the scan restarts on the unparsed remainder, which is why p
			// is reset to -1. A failed parse (null) leaves the '$' or '[' as literal text.
			if (spr != null) {
				if (simpleStringContent.length() > 0) {
					m_content.add(new SimpleSMRPart(simpleStringContent.toString()));
					simpleStringContent.setLength(0);
				}
				m_content.add(spr.m_part);
				npt = spr.m_rest;
				input = npt.toCharArray();
				p = -1;
				continue;
			}
			simpleStringContent.append(input[p]);
		}
		if (simpleStringContent.length() > 0)
			m_content.add(new SimpleSMRPart(simpleStringContent.toString()));
	}

	@Override
	public void appendTo(
			final StringBuilder builder, 
			final MultiStudyDataSource dataSource, 
			final Properties macroMap,
			final List<Integer> pwPosList,
			final String... studies) {
		for (final SMRPart part : m_content) {
			part.appendTo(builder, dataSource, macroMap, pwPosList, studies);
		}
	}
		
	
	
}
