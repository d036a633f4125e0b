/*
 * Literal template text, already stripped of escaping backslashes, that is written out unchanged
 * whatever the data source or studies.
 */
package com.calretro.pacs.util.macroresolver;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.List;
import java.util.Properties;

class SimpleSMRPart extends SMRPart {
	private final String m_content;
	
	SimpleSMRPart(final String content) {
		m_content = content;
	};
	
	@Override
	public void appendTo(
			final StringBuilder builder, 
			final MultiStudyDataSource dataSource, 
			final Properties macroMap,
			final List<Integer> pwPosList,
			final String... studies) {
		builder.append(m_content);
	}
}
