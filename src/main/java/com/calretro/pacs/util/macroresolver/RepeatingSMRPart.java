/*
 * Handles a [[...]] block that renders its content once per study, with an optional separator
 * between copies. parse finds the closing ]] and an optional || before it. The GenericSMRPart
 * constructor parses the inner text, and appendTo runs the inherited rendering once per study.
 */
package com.calretro.pacs.util.macroresolver;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;

import mellevex.layout.datasource.MultiStudyDataSource;
import mellevex.util.Helper;

import java.util.List;
import java.util.Properties;

class RepeatingSMRPart extends GenericSMRPart {
	String m_separator;
	
	static SMRParseRes parse(
			final UserPropsInterface upi,
            final String input) {
        if (input.startsWith("[[")) {
        	final int p = findNextUnProtected(input, "]]");
            if (p < 0) {
            	Helper.DEBUG("Unclosed repeaing block in source string: " + input);
            	return null;
            }
            // The separator is used only when || appears after position 0 and before the closing
            // ]]. For example, "[[A||, ]]rest" yields content "A", separator ", " and remainder
            // "rest".
            final int sepPos = findNextUnProtected(input, "||");
            if (sepPos > 0 && sepPos < p) {
            	final String separator = input.substring(sepPos + 2, p);
            	return new SMRParseRes(
            			new RepeatingSMRPart(
            					upi,
            					input.substring(2, sepPos), 
            					separator),
            			input.substring(p + 2));
            } else {
            	return new SMRParseRes(
            			new RepeatingSMRPart(
            					upi,
            					input.substring(2, p), 
            					""),
            			input.substring(p + 2));
            }
        } else {
        	Helper.DEBUG("Unopened repeaing block in source string: " + input);
            return null;
        }
	}


	RepeatingSMRPart(final UserPropsInterface upi, final String contentStr, final String separator) {
		super(upi, contentStr);
		m_separator = (separator == null) ? "" : separator;
	}
	
	@Override
	public void appendTo(
			final StringBuilder builder, 
			final MultiStudyDataSource dataSource, 
			final Properties macroMap,
			final List<Integer> pwPosList,
			final String... studies) {
		// With no studies nothing is written. Each study is rendered by passing it alone as the
		// study list.
		if (studies.length == 0) {
			return;
		}
		super.appendTo(builder, dataSource, macroMap, pwPosList, studies[0]);
		for (int i = 1; i < studies.length; i++) {
			builder.append(m_separator);
			super.appendTo(builder, dataSource, macroMap, pwPosList, studies[i]);
		}
	}

}
