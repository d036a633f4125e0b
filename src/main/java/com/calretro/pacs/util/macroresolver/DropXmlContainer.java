/*
 * Holds one resolved template: the text, the user id, the password value passed in, and the
 * password offsets as a comma-separated string.
 */
package com.calretro.pacs.util.macroresolver;

import java.util.List;

public class DropXmlContainer {
	public final String m_posList;
	public final String m_encPw;
	public final String m_userId;
	public final String m_xml;
	
	DropXmlContainer(
			final List<Integer> posList,
			final String encPw,
			final String userId,
			final String xml) {
		final StringBuilder sb = new StringBuilder();
		// An empty list gives an empty string, and [5, 40] gives "5,40".
		if (!posList.isEmpty()) {
			sb.append(""+posList.get(0));
			for (int i = 1; i < posList.size(); i++) {
				sb.append(","+posList.get(i));
			}
		}
		m_posList = sb.toString();
		m_encPw = encPw;
		m_userId = userId;
		m_xml = xml;
	}
}
