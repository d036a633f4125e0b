/*
 * Resolves macros that insert a study or user field value. When the class loads, it builds two
 * lookup maps from the tag text of each field, keyed as $(tag) for formatted output and ${tag} for
 * raw output. parse matches these keys, or a $$ form carrying a four-character column id. appendTo
 * reads the value for the first given study and, when requested, formats it through the column's
 * type.
 */
package com.calretro.pacs.util.macroresolver;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;

import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.MultiStudyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class SMRFieldMacro extends SMRPart {
	static IMBaseFieldManager FIELDMANAGER = new IMBaseFieldManagerImpl(
    		new String[] { EntryLayoutFactory.studyTable, "DcstudyDcm"});
	static Map<String, String> TAGMAP_FORMATTED = new HashMap<>();
	static Map<String, String> TAGMAP_NOT_FORMATTED = new HashMap<>();
	static {
		for (final String colid : FIELDMANAGER.getFields()) {
			String tag = FIELDMANAGER.getDicomTag(colid);
			if (tag == null || tag.isBlank() || tag.startsWith("<")) {
				continue;
			}
			// A tag may hold several alternatives split by '|'. Each non-empty alternative loses
			// one leading '(' and one trailing ')' before becoming keys, so "(a,b)|c" maps
			// "$(a,b)", "${a,b}", "$(c)" and "${c}" to the column. When columns share a key, the
			// one processed last wins.
			int p = tag.indexOf('|');
			while (p >= 0) {
				if (p != 0) {
					String tag0 = tag.substring(0, p);
					if (tag0.startsWith("(")) {
						tag0 = tag0.substring(1);
					}
					if (tag0.endsWith(")")) {
						tag0 = tag0.substring(0, tag0.length() - 1);
					}
					TAGMAP_FORMATTED.put("$(" + tag0 + ")", colid);
					TAGMAP_NOT_FORMATTED.put("${" + tag0 + "}", colid);
				}
				tag = tag.substring(p + 1);
				p = tag.indexOf('|');
			}
			if (tag.length() > 0) {
				if (tag.startsWith("(")) {
					tag = tag.substring(1);
				}
				if (tag.endsWith(")")) {
					tag = tag.substring(0, tag.length() - 1);
				}
				TAGMAP_FORMATTED.put("$(" + tag + ")", colid);
				TAGMAP_NOT_FORMATTED.put("${" + tag + "}", colid);
			}
		}
	}
	private static final Set<String> HIDDENUSERFIELDS = new HashSet<>(Arrays.asList(
			"UPWD", "UCOD"
			));
	
	static SMRParseRes parse(final UserPropsInterface userProps, final String input) {
		if (input.startsWith("$(")) {
			// The first key in the map's iteration order that prefixes the input is taken.
			for (final String tag : TAGMAP_FORMATTED.keySet()) {
				if (input.startsWith(tag)) {
					return new SMRParseRes(
							new SMRFieldMacro(TAGMAP_FORMATTED.get(tag), true),
							input.substring(tag.length()));
				}
			}			
		}
		if (input.startsWith("${")) {
			for (final String tag : TAGMAP_NOT_FORMATTED.keySet()) {
				if (input.startsWith(tag)) {
					return new SMRParseRes(
							new SMRFieldMacro(TAGMAP_NOT_FORMATTED.get(tag), false),
							input.substring(tag.length()));
				}
			}			
		}
		// The $$ form needs at least eight characters: $$, a four-character column id, then "))"
		// for formatted or "$$" for raw output. For example, "$$ABCD$$x" gives column ABCD, raw,
		// with remainder "x".
		if (input.startsWith("$$") && input.length() > 7) {
			final String colid = input.substring(2, 6);
			final String suffix = input.substring(6, 8);
			final boolean formatted = "))".equals(suffix);
			if (!formatted && !"$$".equals(suffix)) {
				return null;
			}
			// Study columns known to the field manager take precedence. Otherwise, a user property
			// outside the hidden set is read from the SystemUser table.
			if (FIELDMANAGER.getHeaderName(colid) != null) {
				return new SMRParseRes(
						new SMRFieldMacro(colid, formatted),
						input.substring(8));
			}
			if (userProps.isUserProp(colid) && !HIDDENUSERFIELDS.contains(colid)) {
				final FieldPointer fp = new FieldPointer("SystemUser", colid);
				return new SMRParseRes(
						new SMRFieldMacro(fp, formatted),
						input.substring(8));
			
			}
		}
		return null;
	}
	
	private final FieldPointer m_field;
	private final boolean m_isFormatted; 
	
	SMRFieldMacro(final String colid, final boolean isFormatted) {
		this(new FieldPointer(FIELDMANAGER.getTableName(colid), colid), isFormatted);
	}
	
	SMRFieldMacro(final FieldPointer fp, final boolean isFormatted) {
		m_field = fp;
		m_isFormatted = isFormatted;
	}
	
	@Override
	void appendTo(
			final StringBuilder builder, 
			final MultiStudyDataSource dataSource, 
			final Properties macroMap,
			final List<Integer> pwPosList,
			final String... studies) {
		// Only the first study is read, and a repeating block passes each study alone.
		String val = dataSource.getValue(studies[0], m_field);
		if (m_isFormatted) {
			val = IMType.getTypeForColid(m_field.m_sfieldID).displayFieldText(dataSource.getSession(), val, m_field.m_sfieldID, null);
		}
		builder.append(val);
	}
}
