/*
 * Entry point that resolves a template against one or more studies. It parses the template into a
 * GenericSMRPart and renders it with a data source covering all the given studies. It then
 * collects the rendered text, the user id, the password entry of the macro map and the recorded
 * password offsets into a DropXmlContainer.
 */
package com.calretro.pacs.util.macroresolver;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.MultiStudyDataSource;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * This is a data/field macro and repeat block resolver.
 *
 */
public class StudyMacroResolver {

	public static String resolveMacros(
			final Session session,
			final String template, 
			final String... studies) {
		// Returns only the text, and uses an empty macro map.
		return resolveMacros(session, template, new Properties(), studies).m_xml;
	}

	public static DropXmlContainer resolveMacros(
			final Session session,
			final String template, 
			final Properties macroMap, 
			final String... studies) {
		if (studies.length == 0) {
			return null;
		}
		final StringBuilder res = new StringBuilder();
		final MultiStudyDataSource dataSource = new MultiStudyDataSource(
				new Properties(),
				studies,
				session);
		final List<Integer> pwdPosList = new Vector<>();
		new GenericSMRPart(session.getUserProps(), template).appendTo(
				res, dataSource, macroMap, pwdPosList, studies);
		return new DropXmlContainer(
				pwdPosList, 
				macroMap.getProperty(MiscMacroType.PASSWD.getCodeStr()), 
				session.getUser().getUserId(), 
				res.toString());
	}

}
