/*
 * Compares the local table layout with a layout string passed in, called the remote concept, and
 * renders the result as HTML. getDatabaseConcept reads INFORMATION_SCHEMA.COLUMNS for each table
 * in DotcomToolbox.m_tables and writes four tab-separated words per column: table, column, type
 * and a "def:" default. The constructor trims the remote concept, builds the local one and runs
 * the whole comparison at once, so the getters only return stored results. The comparison walks
 * both strings with two offsets. It skips whole tables or columns that exist on one side only,
 * using per-table column lists parsed from each concept, and reports the first difference it
 * cannot explain, or OK.
 */
package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class DatabaseConceptDifference {
	/**
	 * Labels shown in front of the local and remote excerpts in the HTML report; a null parID
	 * leaves the remote excerpt out.
	 */
	private String selfID, parID;
	/**
	 * Table name to its column names in concept order, parsed from the remote and local concepts;
	 * only tables with at least one column appear as keys.
	 */
	private Map<String, LinkedList<String>> localTablesMap, remoteTablesMap;
	/**
	 * databaseConcept is the local concept and parDatabaseConcept the trimmed remote one, and
	 * either may be an ERROR text. tableFieldsDifferences has the form Table-f1,f2;Other-f3 and
	 * lists remote columns missing locally. tableDifferenceErrorMessageInHtml holds the final
	 * report.
	 */
	private String databaseConcept, parDatabaseConcept, tableFieldsDifferences, tableDifferenceErrorMessageInHtml;

	/**
	 * All comparison work runs here. A null remote concept skips the database query and leaves
	 * both concepts null, which the report turns into an error message.
	 */
	public DatabaseConceptDifference(String strDatabaseConcept, String selfID, String parID) {
		this.selfID = selfID;
		this.parID = parID;

		if (strDatabaseConcept == null) {
			this.parDatabaseConcept = null;
			this.databaseConcept = null;
		} else {
			this.parDatabaseConcept = strDatabaseConcept.trim();
			// The local concept is read from the database on every construction, up to one query
			// per listed table.
			this.databaseConcept = DatabaseConceptDifference.getDatabaseConcept();
		}

		//This will be set inside setTableDifferenceErrorMessageInHtml
		this.tableDifferenceErrorMessageInHtml = null;
		// tableFieldsDifferences stays null when the report ends on one of the early error
		// messages, because only the full comparison fills it.
		this.tableFieldsDifferences = null;

		this.setTableDifferenceErrorMessageInHtml();
	}

	public String getTableFieldsDifferences() {
		return this.tableFieldsDifferences;
	}

	public String getTableDifferenceErrorMessageInHtml() {
		return this.tableDifferenceErrorMessageInHtml;
	}

	/**
	 * Walks both concepts from the start. compareFindDifference finds the next mismatch, and the
	 * word around it is classified as a table or column present on one side only or on both. The
	 * matching unit is skipped in one concept and the other offset is realigned, then comparison
	 * resumes. Anything it cannot classify ends the walk. Leftover text is then checked for whole
	 * extra tables. The report either says OK or shows about 100 characters of each concept around
	 * the stop point, with the tail in red.
	 */
	private void setTableDifferenceErrorMessageInHtml() {

		StringBuilder sbResult = new StringBuilder();

		boolean bReturn = false;
		// difpos is the position in the remote concept and localDatabaseOffset the position in the
		// local one; -1 marks that no further difference was found.
		int difpos = -1;
		int localDatabaseOffset = difpos;

		// The null and ERROR checks come first because the maps and the loop below need both
		// concepts as real text.
		if (this.parDatabaseConcept == null) {
			this.tableDifferenceErrorMessageInHtml = "<FONT color=red>Database parameter is null</FONT>";
			return;
		} else if (this.parDatabaseConcept.startsWith("ERROR")) {
			this.tableDifferenceErrorMessageInHtml = "<FONT color=red>Error retrieving other database concept:"
					+ DatabaseConceptDifference.escapeHtml(this.parDatabaseConcept) + "</FONT>";
			return;

		} else if (this.databaseConcept == null) {
			this.tableDifferenceErrorMessageInHtml = "<FONT color=red>Couldn't get database structure</FONT>";
			return;

		} else if (this.databaseConcept.startsWith("ERROR")) {
			this.tableDifferenceErrorMessageInHtml = "<FONT color=red>Error retrieving database concept:"
					+ DatabaseConceptDifference.escapeHtml(this.databaseConcept) + "</FONT>";
			return;

		}

		// Must run before the loop, since the two key sets and tableFieldsDifferences are read in
		// every classification step.
		this.setTableFieldsMapsAndTableFieldsDifferences();
		Set<String> remoteTableNamesSet = this.remoteTablesMap.keySet();
		Set<String> localTableNamesSet = this.localTablesMap.keySet();

		final int lengthOfDatabaseConcept = this.databaseConcept.length();
		final int lengthOfParDatabaseConcept = this.parDatabaseConcept.length();
		while (!bReturn) {

			// On the first pass both offsets start at 0, so the relative result is also the
			// absolute index in each string; for example "T\tab" against "T\tac" gives 3 for both.
			if (difpos == -1) {
				difpos = this.compareFindDifference(this.databaseConcept, 0, this.parDatabaseConcept, 0);
				localDatabaseOffset = difpos;
			} else {
				// Later passes resume from the two current offsets and advance both by the same
				// relative length, because the text matched so far has equal length on both sides.
				// A -1 here means the rest is identical, or one offset already sits at its end,
				// and ends the walk.
				int len = this.compareFindDifference(this.databaseConcept, localDatabaseOffset, this.parDatabaseConcept,
						difpos);
				if (len == -1) {
					difpos = len;
					bReturn = true;
					continue;
				}
				difpos += len;
				localDatabaseOffset += len;
			}

			// A -1 from the first comparison lands here, so identical concepts end the walk at
			// once.
			if (difpos < 0 || difpos >= this.databaseConcept.length()) {
				bReturn = true;
				continue;
			}

			// Finds the tabs around the mismatch in the remote concept. When the remote character
			// at difpos is itself a tab, both returned indexes equal difpos, which selects the
			// first branch below.
			int[] indexes = this.getWordBoundaryIndexes(difpos, true);

			int startIndex = indexes[0];
			int endIndex = indexes[1];

			if (startIndex == endIndex && endIndex == difpos) {
				/**
				 * The difference lies on a tab of the remote concept.
				 */
				if (localDatabaseOffset - 1 < 0 || localDatabaseOffset + 1 >= lengthOfDatabaseConcept) {
					bReturn = true;
					continue;
				}

				// If the local character before the offset is a tab, the local word begins exactly
				// where the remote concept has an extra tab, so the two may differ only in tab
				// count.
				boolean bFirstCharacter = this.databaseConcept.charAt(localDatabaseOffset - 1) == '\t';

				if (bFirstCharacter) {
					/**
					 * The local word starts here. Skip the remote tabs and compare the first
					 * remote character after them with the local one.
					 */

					int index = difpos;
					// Finds the first remote non-tab character after difpos; reaching the end of
					// the remote concept stops the walk.
					while (index >= 0 && index < lengthOfParDatabaseConcept && this.parDatabaseConcept.charAt(index) == '\t') {
						index++;
					}

					if (index < 0 || index >= lengthOfParDatabaseConcept) {
						bReturn = true;
						continue;
					}

					// The extra tabs are accepted only if that character equals the local one at
					// the offset; otherwise this is a real difference.
					if (this.parDatabaseConcept.charAt(index) != this.databaseConcept.charAt(localDatabaseOffset)) {
						bReturn = true;
						continue;
					}

					//Only the number of tabs differs, so move past the remote tabs and continue
					while (difpos < lengthOfParDatabaseConcept && this.parDatabaseConcept.charAt(difpos) == '\t') {
						difpos++;
					}

					// difpos is clamped to the last remote index and localDatabaseOffset is left
					// unchanged, so the next pass compares the local word from its start against
					// the remote word after the tabs.
					if (difpos >= lengthOfParDatabaseConcept)
						difpos = lengthOfParDatabaseConcept - 1;

					continue;
				}

				// Otherwise the remote tab fell inside a local word, and that local word becomes
				// the candidate table or column name.
				int[] locIndexes = this.getWordBoundaryIndexes(localDatabaseOffset, false);

				int firstIndex = locIndexes[0] + 1;
				int lastIndex = locIndexes[1];
				// firstIndex skips the tab found to the left, so diffString is the local word
				// without its delimiters.
				String diffString = this.databaseConcept.substring(firstIndex, lastIndex);
				Boolean bTableName = false;
				String strTableName = diffString;

				// bTableName is tri-state: false means keep looking, true means a known table was
				// found, and null means give up. The loop runs at most twice, first with the word
				// itself as table name and then with the word before it.
				while (bTableName != null && !bTableName) {
					if (remoteTableNamesSet.contains(strTableName) || localTableNamesSet.contains(strTableName)) {
						bTableName = true;
						int containsValue = this.getTableAndFieldNameContainsValue(strTableName, diffString,
								remoteTableNamesSet, localTableNamesSet);
						// 3 means the table, or the column within that table, exists on both
						// sides.
						if (containsValue == 3) {
							boolean bIsField = false;
							// parFirstIndex is the start of the remote word containing difpos.
							int[] skipIndexes = DatabaseConceptDifference.skipWords(this.parDatabaseConcept, difpos, 1);
							int parFirstIndex = skipIndexes[0];

							bIsField = !strTableName.equals(diffString);

							// For a column, the remote column's three words (name, type, default)
							// are skipped so difpos lands on the next remote group. The local
							// offset goes back two words to the table name of the local column,
							// which is then compared against that next remote column.
							if (bIsField) {
								// Field exists in both databases: skip the column definition in both concepts
								difpos = this.skipTableOrFieldInDatabaseConcept(true, parFirstIndex, true, 0);

								int[] index = DatabaseConceptDifference.skipWords(this.databaseConcept, localDatabaseOffset, 2);
								localDatabaseOffset = index[0];

							} else {

								// Table exists in both databases: skip the remote table
								difpos = this.skipTableOrFieldInDatabaseConcept(true, parFirstIndex, false, 0);
								// For a table, the remote table with all its columns is skipped
								// and the local offset moves to the start of the local word it
								// points into, the table name.
								int[] index = DatabaseConceptDifference.skipWords(this.databaseConcept, localDatabaseOffset, 1);
									localDatabaseOffset = index[0];
							}

						} else if (containsValue == 1) {
							// 1 means the name exists only locally, so the local unit is skipped
							// and the remote offset is realigned.
							boolean bIsField = false;
							bIsField = !strTableName.equals(diffString);

							// Roll back till the begining of column define
							while (this.databaseConcept.charAt(localDatabaseOffset) != '\t') {
								// Steps back to the tab before the local word so that
								// skipTableOrFieldInDatabaseConcept starts on a word boundary.
								localDatabaseOffset--;
							}

							if (bIsField) {
								// Field exists only locally: skip the local column definition
								localDatabaseOffset = this.skipTableOrFieldInDatabaseConcept(false, localDatabaseOffset, true, 0);
								// The local column is skipped from its name over three words, and
								// the remote offset goes back two words to the start of the remote
								// word before the one containing difpos.
								int[] index = DatabaseConceptDifference.skipWords(this.parDatabaseConcept, difpos, 2);
								difpos = index[0];

							} else {
								// Table exists only locally: skip the local table
								localDatabaseOffset = this.skipTableOrFieldInDatabaseConcept(false, localDatabaseOffset, false,
										0);
								// The whole local table is skipped, and difpos moves to the start
								// of the remote word that contains it.
								int[] index = DatabaseConceptDifference.skipWords(this.parDatabaseConcept, difpos, 1);
								difpos = index[0];

							}
						} else {
							// Any other value, 0 or 2 for a remote-only name, ends the walk with
							// the difference reported.
							bReturn = true;
						}
					} else {
						if (strTableName.equals(diffString)) {
							/*
							 * The differing word may be a field, so try the word before it as the
							 * table name
							 */
							int[] tableNameindexes = DatabaseConceptDifference.skipWords(this.databaseConcept, firstIndex - 1,
									1);
							// The word is not a table name, so the word before it is tried as the
							// table, treating the word as a column. firstIndex - 1 is the tab
							// before the word, so skipWords returns the preceding word; for
							// "T\tcol" and word "col" this yields "T".
							strTableName = this.databaseConcept.substring(tableNameindexes[0], tableNameindexes[1]);

						} else {
							// The second try failed as well, so the word is neither a table nor a
							// column of a known table.
							bTableName = null;
						}

					}
				}

				if (bTableName == null) {
					bReturn = true;
				}

			} else if (startIndex < 0 || endIndex >= lengthOfParDatabaseConcept) {
				bReturn = true;
				continue;

			} else {

				// Here difpos lies inside a remote word. startIndex is the tab before it, or 0, so
				// the word starts one character later.
				int diffStringStartIndex = startIndex + 1;

				if (diffStringStartIndex >= lengthOfParDatabaseConcept || endIndex > lengthOfParDatabaseConcept
						|| diffStringStartIndex < 0 || endIndex < 0) {
					bReturn = true;
					continue;
				}

				String diffString = this.parDatabaseConcept.substring(diffStringStartIndex, endIndex);

				// The remote word is checked first as a table name; otherwise it is treated below
				// as a column of the preceding remote word.
				boolean bTableName = remoteTableNamesSet.contains(diffString);

				// When the remote table also exists locally, the local text at the offset must be
				// a local table name. That local table is skipped while difpos stays, so the
				// remote table is compared against what follows it locally.
				if (bTableName) {

					if (localTableNamesSet.contains(diffString)) {
						/**
						 * The table exists in both databases. We skip the local table at the current
						 * offset.
						 */
						if (localDatabaseOffset < 0 || localDatabaseOffset >= lengthOfDatabaseConcept) {
							bReturn = true;
							continue;
						}

						while (localDatabaseOffset < lengthOfDatabaseConcept
								&& this.databaseConcept.charAt(localDatabaseOffset) == '\t') {
							localDatabaseOffset++;
						}

						if (localDatabaseOffset >= lengthOfDatabaseConcept) {
							bReturn = true;
							continue;
						}

						/**
						 * We also need to check that the word at the offset is a table name in the
						 * local database.
						 */
						String tableName = null;
						// The candidate runs from the offset to the next tab, or to the end when
						// none follows.
						int tablenameEndIndex = this.databaseConcept.indexOf('\t', localDatabaseOffset);
						if (tablenameEndIndex != -1) {
							tableName = this.databaseConcept.substring(localDatabaseOffset, tablenameEndIndex);
						} else {
							tableName = this.databaseConcept.substring(localDatabaseOffset);
						}

						if (tableName == null || !localTableNamesSet.contains(tableName)) {
							bReturn = true;
							continue;
						}

						// -1 means the local concept ended in the middle of a column group, which
						// stops the walk.
						int returnOffset = this.skipTableOrFieldInDatabaseConcept(false, localDatabaseOffset, false, 0);

						if (returnOffset == -1) {
							bReturn = true;
							continue;
						}

						localDatabaseOffset = returnOffset;
						continue;

					} else {
						/**
						 * Table name only in the parDatabase, so we want to skip all fields in the
						 * parDatabase for this table
						 */
						int tableFieldsDiffStartIndex = this.tableFieldsDifferences.indexOf(diffString + "-");
						// A table known only remotely has all its columns listed in
						// tableFieldsDifferences as Table-f1,f2. The entry is found by its
						// "Table-" prefix, and its end by the next ';'.
						if (tableFieldsDiffStartIndex == -1) {
							bReturn = true;
							continue;
						}

						int tableFieldsDiffEndIndex = this.tableFieldsDifferences.indexOf(";", tableFieldsDiffStartIndex);

						String tablesAllDiffFields;
						if (tableFieldsDiffEndIndex == -1) {
							tablesAllDiffFields = this.tableFieldsDifferences
									.substring(tableFieldsDiffStartIndex + diffString.length());
						} else {
							tablesAllDiffFields = this.tableFieldsDifferences.substring(
									tableFieldsDiffStartIndex + diffString.length(), tableFieldsDiffEndIndex);
						}

						// The piece starts at the '-', so "T-a,b" gives "-a,b", which splits into
						// two non-empty parts and sets numberOfFields to 2.
						String[] tablesFieldsArray = tablesAllDiffFields.split(",");
						int numberOfFields = 0;
						for (String tablesField : tablesFieldsArray) {
							if (tablesField != null && tablesField.length() != 0) {
								numberOfFields++;
							}
						}

						//Skip the table with all of its fields in the remote concept
						difpos = startIndex;
						// Skipping from the tab before the table name must pass exactly
						// numberOfFields columns. A different count returns -1 and ends the walk;
						// otherwise difpos moves past the table.
						int returnOffset = this.skipTableOrFieldInDatabaseConcept(true, difpos, false, numberOfFields);
						if (returnOffset == -1) {
							bReturn = true;
							continue;
						} else {
							difpos = returnOffset;
							continue;
						}

					}
				} else {
					/**
					 * diffString is (the remainder of) a table field,or it is completely different
					 * We don't know it though.
					 */
					int lengthOfTableName = 0;
					// The remote word is not a table, so the word before it in the remote concept
					// is read as its table name: step left over the tabs before startIndex, then
					// over that word while counting its length.
					diffStringStartIndex = startIndex;

					if (diffStringStartIndex < 0 || diffStringStartIndex >= lengthOfParDatabaseConcept) {
						bReturn = true;
						continue;
					}

					while (diffStringStartIndex >= 0 && this.parDatabaseConcept.charAt(diffStringStartIndex) == '\t') {
						diffStringStartIndex--;
					}

					while (diffStringStartIndex >= 0 && this.parDatabaseConcept.charAt(diffStringStartIndex) != '\t') {
						diffStringStartIndex--;
						lengthOfTableName++;
					}

					// The loops stop one before the word, hence the increment; for "T\tcol" with
					// startIndex 1, the word found starts at 0 with length 1, giving "T".
					diffStringStartIndex++;

					if ((diffStringStartIndex + lengthOfTableName) > lengthOfParDatabaseConcept || diffStringStartIndex < 0
							|| lengthOfTableName == 0) {
						bReturn = true;
						continue;
					}

					// strDiffField keeps the remote word itself, while diffString is replaced by
					// the preceding word.
					String strDiffField = null;
					if (diffString != null) {
						strDiffField = diffString;
					}

					diffString = this.parDatabaseConcept.substring(diffStringStartIndex,
							diffStringStartIndex + lengthOfTableName);
					bTableName = remoteTableNamesSet.contains(diffString);

					if (bTableName) {
						/*
						 * The difference is inside a remote table. Check whether the differing field
						 * is one that is missing in the local table.
						 */

						int index = this.tableFieldsDifferences.indexOf(diffString + "-");

						boolean bContains = false;
						if (index != -1) {

							int lastIndex = this.tableFieldsDifferences.indexOf(";", index);
							String allFieldsDiffString;
							if (lastIndex == -1) {
								allFieldsDiffString = this.tableFieldsDifferences.substring(index);
							} else {
								allFieldsDiffString = this.tableFieldsDifferences.substring(index, lastIndex);
							}

							int tmpIndex = -1;
							if (strDiffField != null) {
								tmpIndex = allFieldsDiffString.indexOf(strDiffField);
							}

							// The remote word counts as a remote-only column only when it appears
							// in the table's entry as a whole item, preceded by '-' or ',' and
							// followed by ',' or the end. For "T-ab,c" the word "a" does not match
							// but "c" does.
							if (tmpIndex > 0
									&& (allFieldsDiffString.charAt(tmpIndex - 1) == ',' || allFieldsDiffString.charAt(tmpIndex - 1) == '-')
									&& tmpIndex + strDiffField.length() <= allFieldsDiffString.length()
									&& (tmpIndex + strDiffField.length() == allFieldsDiffString.length()
											|| allFieldsDiffString.charAt(tmpIndex + strDiffField.length()) == ','
											|| allFieldsDiffString.charAt(tmpIndex + strDiffField.length()) == ';')) {

								bContains = true;
							}

						}

						if (bContains) {
							// difpos goes back to the tab before the remote column name and its
							// three words are skipped, so difpos lands on the next remote group.
							difpos = startIndex;
							int returnOffset = this.skipTableOrFieldInDatabaseConcept(true, difpos, true, 0);
							if (returnOffset == -1) {
								bReturn = true;
							} else {
								difpos = returnOffset;
							}

							// The local offset returns to the tab at or before it and then to the
							// start of the local word before that tab. The local column is thus
							// compared again against what follows the skipped remote column.
							while (localDatabaseOffset >= 0 && localDatabaseOffset < lengthOfDatabaseConcept
									&& this.databaseConcept.charAt(localDatabaseOffset) != '\t') {
								localDatabaseOffset--;
							}

							int[] indices = DatabaseConceptDifference.skipWords(this.databaseConcept, localDatabaseOffset, 1);
							localDatabaseOffset = indices[0];
							continue;

						} else {

							// Otherwise the local column is taken as the extra one and three local
							// words are skipped from the offset. difpos moves back to the start of
							// the remote word before the differing one, its table name, so the
							// remote column is compared against the next local column.
							int returnOffset = this.skipTableOrFieldInDatabaseConcept(false, localDatabaseOffset, true, 0);
							if (returnOffset == -1) {
								bReturn = true;

							} else {
								localDatabaseOffset = returnOffset;
							}

							int tmpIndex = startIndex;
							if (tmpIndex >= lengthOfParDatabaseConcept) {
								bReturn = true;
								continue;
							}

							int[] table_indexes = DatabaseConceptDifference.skipWords(this.parDatabaseConcept, tmpIndex, 1);
							tmpIndex = table_indexes[0];

							if (tmpIndex < lengthOfParDatabaseConcept && tmpIndex >= 0) {
								difpos = tmpIndex;
							} else {
								bReturn = true;
								continue;
							}
						}

					} else {
						// The preceding remote word is not a table either, so the difference
						// cannot be explained.
						bReturn = true;
						continue;
					}

				}
			}
		}

		// A side counts as finished when its offset reached its length. The remote side also
		// counts as finished when no difference remained (-1).
		boolean bLocalDbConceptShorter = localDatabaseOffset >= lengthOfDatabaseConcept;
		boolean bRemoteDbConceptShorter = difpos >= lengthOfParDatabaseConcept || difpos == -1;

		if (bRemoteDbConceptShorter && !bLocalDbConceptShorter) {
			// When only the remote side is finished, the rest of the local concept must consist of
			// whole local tables. The result is the offset of the first word that is not part of
			// one, or -1 or the length when nothing remains.
			localDatabaseOffset = this.processRemainingConcept(false, localDatabaseOffset);

			// If the remote side had no further difference but the local side still has
			// unexplained text, difpos is set to the remote length so the report marks the end of
			// the remote concept.
			if (difpos == -1 && localDatabaseOffset != -1 && localDatabaseOffset < lengthOfDatabaseConcept) {
				difpos = lengthOfParDatabaseConcept;
			}

		} else if (bLocalDbConceptShorter && !bRemoteDbConceptShorter) {
			// Likewise, the leftover remote text must consist of whole remote tables.
			difpos = this.processRemainingConcept(true, difpos);
		}

		// Both offsets at their ends, or the remote side finished with no unexplained local text,
		// means the concepts match. For identical concepts both offsets are still -1 from the
		// first comparison, and this branch gives OK.
		if ((localDatabaseOffset >= lengthOfDatabaseConcept && (difpos >= lengthOfParDatabaseConcept || difpos == -1))
				|| (bRemoteDbConceptShorter && (localDatabaseOffset == -1 || localDatabaseOffset >= lengthOfDatabaseConcept))) {
			difpos = -1;
		}

		if (difpos != -1) {
			// Offsets are clamped to the concept length so the excerpts below stay inside the
			// string.
			if (localDatabaseOffset > lengthOfDatabaseConcept) {
				localDatabaseOffset = lengthOfDatabaseConcept;
			}

			// Each excerpt shows up to 100 characters before the stop point in normal text and up
			// to 100 from it on in red, with "... " marking cut text; for offset 250 the local
			// excerpt covers 150 to 350.
			int start = Math.max(localDatabaseOffset - 100, 0);
			sbResult.append("'" + DatabaseConceptDifference.escapeHtml(this.selfID) + "': " + (start == 0 ? "" : "... ")
					+ DatabaseConceptDifference.escapeHtml(this.databaseConcept.substring(start, localDatabaseOffset))
					+ "<FONT color=red>");
			if (lengthOfDatabaseConcept >= localDatabaseOffset + 1) {
				int end = Math.min(localDatabaseOffset + 100, lengthOfDatabaseConcept);
				sbResult.append(DatabaseConceptDifference.escapeHtml(this.databaseConcept.substring(localDatabaseOffset, end))
						+ (end == lengthOfDatabaseConcept ? "" : " ..."));
			}

			sbResult.append("</FONT><BR>\n");
			if (difpos > lengthOfParDatabaseConcept) {
				difpos = lengthOfParDatabaseConcept;
			}

			start = Math.max(difpos - 100, 0);
			// Without a parID only the local excerpt is written.
			if (this.parID != null) {
				sbResult.append("'" + DatabaseConceptDifference.escapeHtml(this.parID) + "': " + (start == 0 ? "" : "... ")
						+ DatabaseConceptDifference.escapeHtml(this.parDatabaseConcept.substring(start, difpos))
						+ "<FONT color=red>");
				if (lengthOfParDatabaseConcept >= difpos + 1) {
					int end = Math.min(difpos + 100, lengthOfParDatabaseConcept);
					sbResult.append(DatabaseConceptDifference.escapeHtml(this.parDatabaseConcept.substring(difpos, end))
							+ (end == lengthOfParDatabaseConcept ? "" : " ..."));
				}
				sbResult.append("</FONT>\n");
			}

		} else {
			sbResult.append("<span class=FontOK>OK</span>");
		}

		this.tableDifferenceErrorMessageInHtml = sbResult.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities so that concept text and IDs show
	 * literally inside the report markup; a null input becomes the text "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Skips the known tables remaining in the database concept from the given offset.
	 * Returns the offset of the first element that does not belong to a known table,
	 * or -1 if only tabs remain.
	 *
	 * @param bRemoteDatabaseConcept
	 * @param databaseConceptOffset
	 * @return
	 */
	private int processRemainingConcept(boolean bRemoteDatabaseConcept, int databaseConceptOffset) {
		int resultIndex = databaseConceptOffset;

		String strDatabaseConcept;
		Set<String> databaseTablesSet;
		if (bRemoteDatabaseConcept) {
			strDatabaseConcept = this.parDatabaseConcept;
			databaseTablesSet = this.remoteTablesMap.keySet();
		} else {
			strDatabaseConcept = this.databaseConcept;
			databaseTablesSet = this.localTablesMap.keySet();
		}

		int lengthOfDatabaseConcept = strDatabaseConcept.length();

		// An offset of 0 or less never enters the loop and is returned unchanged. A -1 from
		// skipTableOrFieldInDatabaseConcept also ends the loop and is returned.
		while (resultIndex > 0 && resultIndex < lengthOfDatabaseConcept) {
			while (resultIndex < lengthOfDatabaseConcept && strDatabaseConcept.charAt(resultIndex) == '\t') {
				resultIndex++;
			}

			int beginIndex = resultIndex;

			while (resultIndex < lengthOfDatabaseConcept && strDatabaseConcept.charAt(resultIndex) != '\t') {
				resultIndex++;
			}

			int endIndex = resultIndex;

			if (beginIndex >= lengthOfDatabaseConcept) {
				return -1;
			} else if (endIndex > lengthOfDatabaseConcept) {
				endIndex = lengthOfDatabaseConcept;
			}

			String strDiffString = strDatabaseConcept.substring(beginIndex, endIndex);

			// A word that is a table name in this concept starts a table, which is skipped whole.
			if (databaseTablesSet.contains(strDiffString)) {
				resultIndex = this.skipTableOrFieldInDatabaseConcept(bRemoteDatabaseConcept, beginIndex, false, 0);
			} else {

				// Otherwise the word may sit inside a table's columns, so the preceding word is
				// tried as the table; beginIndex - 1 is the tab before the word.
				int[] indexes = DatabaseConceptDifference.skipWords(strDatabaseConcept, beginIndex - 1, 1);
				strDiffString = strDatabaseConcept.substring(indexes[0], indexes[1]);

				if (!databaseTablesSet.contains(strDiffString)) {
					// Neither word names a table, so this word is the first unexplained element.
					return beginIndex;
				} else {
					resultIndex = this.skipTableOrFieldInDatabaseConcept(bRemoteDatabaseConcept, indexes[0], false, 0);
				}
			}
		}

		return resultIndex;
	}

	/**
	 * Goes back from the offset over the given number of tab separated words.
	 *
	 * IF numberOfWordsToSkip is < 1 the array that is returned is {-1}
	 * IF numberOfWordsToSkip is 1 the array that is returned is {wordBegin, wordEnd}
	 * OTHERWISE  the returned array contains only the offset value {wordBegin}
	 *
	 * @param databaseConcept Database concept to search in
	 * @param databaseOffset Offset to start from
	 * @param numberOfWordsToSkip Number of words to go back
	 * @return
	 */
	private static int[] skipWords(String databaseConcept, int databaseOffset, int numberOfWordsToSkip) {

		int[] indexes = new int[2];
		indexes[0] = databaseOffset;
		final int lengthOfDatabaseConcept = databaseConcept.length();

		// Each round skips tabs leftwards and records one past the word's last character in
		// indexes[1]. It then moves left to the tab before the word; in "A\tbb\tc" from offset 4
		// this gives indexes 1 and 4.
		for (int i = 0; i < numberOfWordsToSkip; i++) {

			while (indexes[0] >= 0 && indexes[0] < lengthOfDatabaseConcept && databaseConcept.charAt(indexes[0]) == '\t') {
				indexes[0]--;
			}

			indexes[1] = indexes[0] + 1;

			while (indexes[0] >= 0 && indexes[0] < lengthOfDatabaseConcept && databaseConcept.charAt(indexes[0]) != '\t') {
				indexes[0]--;
			}
		}

		// Indexes outside the string are clamped to 0 or length - 1.
		for (int i = 0; i < indexes.length; i++) {
			boolean bChanged = false;
			if (indexes[i] < 0) {
				indexes[i] = 0;
				bChanged = true;
			}

			if (indexes[i] >= lengthOfDatabaseConcept) {
				indexes[i] = lengthOfDatabaseConcept - 1;
				bChanged = true;
			}

			// Only an unclamped start is moved from the tab onto the word's first character, since
			// a start clamped to 0 already is one. The example above returns {2, 4}, the word
			// "bb".
			if (!bChanged && i == 0) {
				indexes[i] = indexes[i] + 1;
			}
		}

		if (numberOfWordsToSkip < 1) {
			return new int[] {-1};

		} else if (numberOfWordsToSkip == 1) {
			return indexes;

		} else {
			return new int[] {indexes[0]};
		}
	}

	/**
	 * Skips, from databaseOffset in the chosen concept, either one column's three words (name,
	 * type, default) or a whole table, and returns the offset of the next word. A table is skipped
	 * as four-word groups while each group's first word equals the first table name seen. The
	 * first group with another name stops it, and its start is returned. Reaching the concept's
	 * end returns its length. A concept ending inside a group returns -1, and so does a column
	 * count differing from a positive numberOfFields.
	 */
	private int skipTableOrFieldInDatabaseConcept(boolean bRemoteDatabaseConcept, int databaseOffset, boolean bSkipField,
			int numberOfFields) {
		String tableName = null;
		boolean skipped = false;
		boolean firstTime = true;
		int beginIndex = databaseOffset;
		int endIndex = beginIndex;
		int j = 0;
		// mod is the group size and j the position within the current group, so j == 0 is a
		// table-name word when skipping tables.
		int mod = bSkipField ? 3 : 4;
		int numOfSkippedFields = 0;
		int resultOffset = -1;
		String strDatabaseConcept;
		if (bRemoteDatabaseConcept) {
			strDatabaseConcept = this.parDatabaseConcept;
		} else {
			strDatabaseConcept = this.databaseConcept;
		}

		int lengthOfStrDatabaseConcept = strDatabaseConcept.length();

		if (strDatabaseConcept == null || databaseOffset < 0) {
			return resultOffset;
		}

		while (!skipped) {
			while (beginIndex < lengthOfStrDatabaseConcept && strDatabaseConcept.charAt(beginIndex) == '\t') {
				beginIndex++;
			}

			endIndex = beginIndex;
			while (endIndex < lengthOfStrDatabaseConcept && strDatabaseConcept.charAt(endIndex) != '\t') {
				endIndex++;
			}

			// A word followed by a tab is always accepted. A word running to the end is accepted
			// only as the last word of a group, and an empty read at a group start means the
			// concept ended cleanly.
			if (beginIndex < lengthOfStrDatabaseConcept && endIndex < lengthOfStrDatabaseConcept && beginIndex != endIndex) {
				//Do nothing

			} else if (beginIndex != endIndex && beginIndex < lengthOfStrDatabaseConcept && endIndex >= lengthOfStrDatabaseConcept
					&& j == mod - 1) {
				endIndex = lengthOfStrDatabaseConcept;

			} else if (j == 0 && beginIndex == endIndex && endIndex >= lengthOfStrDatabaseConcept) {
					resultOffset = lengthOfStrDatabaseConcept;
					skipped = true;
					continue;
				} else {
					resultOffset = -1;
					skipped = true;
					continue;
				}

			String strDatabaseConceptPart = strDatabaseConcept.substring(beginIndex, endIndex);
			if (firstTime && !bSkipField && j == 0) {
				tableName = strDatabaseConceptPart;
				firstTime = false;
			}

			// For "T\tc1\tint\tdef:\tU..." from 0 with numberOfFields 1, the second group starts
			// with U and one column was counted, so U's index is returned.
			if (j == 0 && !bSkipField && !tableName.equals(strDatabaseConceptPart)) {
				if (numberOfFields >= 1 && numberOfFields != numOfSkippedFields) {
					/*
					 * We must return -1, as there is a miscalculation for the number of field in a table. This being the
					 * case the contract between this method and other places where the value is used would be violated if
					 * VALUE beginIndex is returned.
					 */
					resultOffset = -1;

				} else {
					resultOffset = beginIndex;
				}

				skipped = true;
			}

			// Columns are counted at the second word of each group of the table.
			if (!skipped && !bSkipField && j == 1) {
				numOfSkippedFields++;
			}

			// For a column, the offset after its third word, past any tabs, is returned, which is
			// the start of the next group.
			if (j == mod - 1 && bSkipField) {
				resultOffset = endIndex;
				while (resultOffset < lengthOfStrDatabaseConcept && strDatabaseConcept.charAt(resultOffset) == '\t') {
					resultOffset++;
				}

				if (resultOffset > lengthOfStrDatabaseConcept || beginIndex == endIndex) {
					if (resultOffset > lengthOfStrDatabaseConcept) {
						resultOffset = lengthOfStrDatabaseConcept;
					} else {
						resultOffset = -1;
					}
				}

				skipped = true;
			}

			j++;
			j = j % mod;
			beginIndex = endIndex;
		}

		return resultOffset;
	}

	/**
	 * Returns 3 if the name is contained in both databases, 2 if only in the parDatabase,
	 * 1 if only in the localDatabase and 0 otherwise. If strTableName equals strFieldName the
	 * table names are checked, otherwise the fields of the table strTableName.
	 *
	 * @param strTableName
	 * @param strFieldName
	 * @param remoteTableNamesSet
	 * @param localTableNamesSet
	 * @return
	 */
	private int getTableAndFieldNameContainsValue(String strTableName, String strFieldName, Set<String> remoteTableNamesSet,
			Set<String> localTableNamesSet) {
		int containsValue = 0;
		boolean bDatabaseContains = false, bParDatabaseContains = false;

		if (strTableName == null || strFieldName == null || remoteTableNamesSet == null || localTableNamesSet == null) {
			return containsValue;
		}

		LinkedList<String> fieldsList = null, parFieldsList = null;
		if (strTableName.equals(strFieldName)) {
			bDatabaseContains = localTableNamesSet.contains(strTableName);
			bParDatabaseContains = remoteTableNamesSet.contains(strTableName);
		} else {
			// In column mode a table missing from a map counts as not containing the column.
			fieldsList = this.localTablesMap.get(strTableName);
			parFieldsList = this.remoteTablesMap.get(strTableName);

			if (fieldsList != null && fieldsList.contains(strFieldName)) {
				bDatabaseContains = true;
			}

			if (parFieldsList != null && parFieldsList.contains(strFieldName)) {
				bParDatabaseContains = true;
			}
		}

		if (bDatabaseContains && bParDatabaseContains) {
			containsValue = 3;

		} else if (bParDatabaseContains) {
			containsValue = 2;

		} else if (bDatabaseContains) {
			containsValue = 1;
		}

		return containsValue;
	}

	/**
	 * Given an offset in the database concept, this method goes left and right to a tab symbol or the end of the
	 * database concept and returns both positions, clamped to the bounds of the concept.
	 *
	 * @param databaseConceptOffset
	 * @return
	 */
	private int[] getWordBoundaryIndexes(int databaseConceptOffset, boolean bRemoteDatabaseConcept) {
		int startIndex = databaseConceptOffset;
		int endIndex = startIndex;
		char startChar = '\0', endChar = '\0';
		int lengthOfDatabaseConcept = bRemoteDatabaseConcept ? this.parDatabaseConcept.length() : this.databaseConcept.length();

		// Both ends move outward one step per round until each rests on a tab; for "T\tname\tint"
		// and offset 3, start stops at 1 and end at 6. If the offset itself is a tab, the loop
		// breaks at once with both equal to it.
		while (startIndex >= 0 && endIndex < lengthOfDatabaseConcept) {
			if (bRemoteDatabaseConcept) {
				startChar = this.parDatabaseConcept.charAt(startIndex);
				endChar = this.parDatabaseConcept.charAt(endIndex);
			} else {
				startChar = this.databaseConcept.charAt(startIndex);
				endChar = this.databaseConcept.charAt(endIndex);
			}

			if (startChar != '\t') {
				startIndex--;
			}

			if (endChar != '\t') {
				endIndex++;
			}

			if (startChar == '\t' && startChar == endChar) {
				break;
			}
		}

		// When a word touches an end of the string, the index is clamped to 0 or length - 1
		// instead of pointing at a tab.
		if (startIndex < 0) {
			startIndex = 0;
		}

		if (endIndex >= lengthOfDatabaseConcept) {
			endIndex = lengthOfDatabaseConcept - 1;
		}
		return new int[] {startIndex, endIndex};
	}

	/**
	 * Compares two database elements and returns relative start position of difference between them, or -1
	 * if there is no difference.
	 * @param s1 Database concept element in String format.
	 * @param s2 Database concept element in String format.
	 * @return -1 if there is no discrepancy or the relative position of the difference between the two strings
	 */
	private int compareFindDifference(String s1, int s1Offset, String s2, int s2Offset) {

		// An offset at or past a string's end returns -1 just like equal text, so reaching the end
		// of either concept looks like no difference to the caller.
		if (s1 == null || s2 == null || s1Offset < 0 || s1Offset >= s1.length() || s2Offset < 0 || s2Offset >= s2.length()) {
			return -1;
		}

		int lengthOfS1 = s1.length();
		int lengthOfS2 = s2.length();

		int s1Index = s1Offset;
		int s2Index = s2Offset;

		int result = -1;
		// Only the common length is compared. "abc" against "abd" gives 2, "ab" against "abc"
		// gives 2 because one side continues, and equal remainders give -1.
		int len = lengthOfS1 - s1Offset;

		if ((lengthOfS2 - s2Offset) < len) {
			len = (lengthOfS2 - s2Offset);
		}

		for (int i = 0; i < len; i++) {
			if (s1.charAt(s1Index) != s2.charAt(s2Index)) {
				return i;

			}
			s1Index++;
			s2Index++;
		}

		if ((lengthOfS1 - s1Offset) > len || (lengthOfS2 - s2Offset) > len) {
			result = len;
		}
		return result;
	}

	/**
	 * The maps must be built first, because the difference string is computed from both of them.
	 */
	private void setTableFieldsMapsAndTableFieldsDifferences() {
		this.remoteTablesMap = this.setDatabaseConceptToMap(true);
		this.localTablesMap = this.setDatabaseConceptToMap(false);
		this.tableFieldsDifferences = this.getNewTableFieldsFromRemoteDatabase();
	}

	/**
	 * Calculates table fields in the "remote" database that don't exist in the local database
	 * @return
	 */
	private String getNewTableFieldsFromRemoteDatabase() {
		// Entries come in HashMap key order, which is not defined; callers locate entries with
		// indexOf rather than by position.
		StringBuilder sbResult = new StringBuilder();

		Set<String> parTableNamesSet = this.remoteTablesMap.keySet();
		for (String strTableName : parTableNamesSet) {

			LinkedList<String> currParTableFields = this.remoteTablesMap.get(strTableName);
			LinkedList<String> currTableFields = this.localTablesMap.get(strTableName);

			String strDifference = DatabaseConceptDifference.getSetDifference(currTableFields, currParTableFields, strTableName);
			if (strDifference.length() != 0) {
				if (sbResult.length() != 0) {
					sbResult.append(";");
				}

				sbResult.append(strDifference);
			}
		}

		return sbResult.toString();
	}

	/**
	 * Builds one entry of tableFieldsDifferences for a table: the remote columns not found in the
	 * local list, as Table-f1,f2, or an empty string when none are missing. With local [a, b] and
	 * remote [a, c, d] for table T the result is "T-c,d". With no local list, every remote column
	 * is listed.
	 */
	private static String getSetDifference(LinkedList<String> localDatabaseTableFields,
			LinkedList<String> remoteDatabaseTableFields, String strTableName) {
		StringBuilder sbDiffs = null;
		if (localDatabaseTableFields != null && remoteDatabaseTableFields != null) {
			for (String remoteTableField : remoteDatabaseTableFields) {
				if (remoteTableField == null) {
					continue;
				}

				boolean bLocalTableContains = localDatabaseTableFields.contains(remoteTableField);
				if (!bLocalTableContains) {
					if (sbDiffs == null) {
						sbDiffs = new StringBuilder();
						sbDiffs.append(strTableName).append("-");

					} else {
						sbDiffs.append(",");
					}

					sbDiffs.append(remoteTableField);
				}
			}

			if (sbDiffs == null) {
				return "";

			} else {
				return sbDiffs.toString();
			}

		} else if (localDatabaseTableFields == null && remoteDatabaseTableFields != null) {
			sbDiffs = new StringBuilder();
			sbDiffs.append(strTableName).append("-");

			for (String strField : remoteDatabaseTableFields) {
				sbDiffs.append(strField).append(",");
			}

			// Drops the trailing comma left by the loop above.
			return sbDiffs.substring(0, sbDiffs.length() - 1);

		} else {
			// No remote fields for this table
			return "";
		}
	}


	/**
	 * Parses a concept back into table-to-column lists. Empty parts from repeated tabs are skipped
	 * and the remaining words are counted modulo 4, so word 0 of each group is the table and word
	 * 1 the column; "T\ta\tint\tdef:\tT\tb\tint\tdef:1" gives T to [a, b]. A list is stored when a
	 * different table name starts a group, and the last one after the loop.
	 */
	private Map<String, LinkedList<String>> setDatabaseConceptToMap(boolean bRemoteDatabaseConcept){
		Map<String, LinkedList<String>> tablesMap = new HashMap<>();
		LinkedList<String> fieldsList = new LinkedList<>();

		String strDatabaseConcept;
		if (bRemoteDatabaseConcept) {
			strDatabaseConcept = this.parDatabaseConcept;
		} else {
			strDatabaseConcept = this.databaseConcept;
		}

		String[] databaseConceptParts = strDatabaseConcept.split("\t");
		String currTableName;
		currTableName = null;

		int index = 0;
		for (String strDbConceptPart : databaseConceptParts) {
			// Skipping empty parts keeps the modulo-4 position correct where tabs repeat, since
			// every element written by getDatabaseConcept is non-empty.
			if (strDbConceptPart == null || strDbConceptPart.length() == 0) {
				continue;
			}

			if (index == 0) {
				if (currTableName != null && !currTableName.equals(strDbConceptPart)
						&& !fieldsList.isEmpty()) {
					tablesMap.put(currTableName, fieldsList);
					currTableName = strDbConceptPart;
					fieldsList = new LinkedList<>();
				}

				if (currTableName == null) {
					currTableName = strDbConceptPart;
				}

			} else if (index == 1) {
				fieldsList.addLast(strDbConceptPart);
			}

			index++;
			index = index % 4;
		}

		if (!fieldsList.isEmpty() && currTableName != null) {
			tablesMap.put(currTableName, fieldsList);
		}

		return tablesMap;
	}

	/**
	 * Builds the local concept. For each table in DotcomToolbox.m_tables it reads the columns in
	 * the schema given by IMEnvBase.getEnv("DBNAME"), sorted by column name. Each column is
	 * written as tab, table, tab, column, tab, type, tab, "def:" plus default. A failure on any
	 * table returns an ERROR text instead, which the report shows.
	 */
	public static String getDatabaseConcept() {
		StringBuilder res = new StringBuilder();

		for (int i = 0; i < DotcomToolbox.m_tables.length; i++) {
			String table = DotcomToolbox.m_tables[i];
			// DcobjectID is left out for every table, and ID as well for the table named by
			// IMEnvBase.getEnv("OBJECTTBL").
			String excludedcols = "'DcobjectID'";

			if (IMEnvBase.getEnv("OBJECTTBL").equals(table)) {
				excludedcols += ",'ID'";
			}

			String query = "select TABLE_NAME, COLUMN_NAME, DATA_TYPE, COLUMN_TYPE, COLUMN_DEFAULT from INFORMATION_SCHEMA.COLUMNS "
					+ "where TABLE_NAME='" + table + "' AND TABLE_SCHEMA='" + IMEnvBase.getEnv("DBNAME")
					+ "' AND COLUMN_NAME" + " NOT IN(" + excludedcols + ") ORDER BY COLUMN_NAME";

			try (Statement sql = IMEnv.getDB().createStatement()) {
				ResultSet rs = sql.executeQuery(query);
				while (rs.next()) {
					//Table name
					String tableName = rs.getString("TABLE_NAME");
					tableName = DatabaseConceptDifference.getDatabaseConceptElementInWritableFormat(tableName);
					res.append("\t").append(tableName);

					//Column name
					String colName = rs.getString("COLUMN_NAME");
					colName = DatabaseConceptDifference.getDatabaseConceptElementInWritableFormat(colName);
					res.append("\t").append(colName);

					String dataType = rs.getString("DATA_TYPE");
					String colType = rs.getString("COLUMN_TYPE");
					colType = DatabaseConceptDifference.getDatabaseConceptElementInWritableFormat(colType);

					if (dataType != null && dataType.length() > 0) {
						String dataTypeUP = dataType.toUpperCase();
						// For these types the bare DATA_TYPE is written instead of COLUMN_TYPE,
						// with " UNSIGNED" added when COLUMN_TYPE contains it. COLUMN_TYPE
						// "int(10) unsigned" with DATA_TYPE "int" becomes "int UNSIGNED", so
						// display widths do not count as differences.
						if ("INT".equals(dataTypeUP) || "BIGINT".equals(dataTypeUP) || "FLOAT".equals(dataTypeUP) || "DATETIME".equals(dataTypeUP) || "TIMESTAMP".equals(dataTypeUP)) {
							//Use the data type without the display width
							res.append("\t").append(dataType);

							//Verify signed/unsigned
							if (colType != null && colType.toUpperCase().indexOf("UNSIGNED") != -1) {
								res.append(" UNSIGNED");
							}
						} else {

							res.append("\t").append(colType);
						}

					} else {
						res.append("\t").append(colType);
					}

					//Column default, empty if there is none
					String colDef = rs.getString("COLUMN_DEFAULT");
					// The "def:" prefix keeps the fourth word non-empty even without a default,
					// which the modulo-4 parsing relies on.
					res.append("\tdef:");
					if (colDef != null) {
						res.append(colDef);
					}

				}

			} catch (Throwable th) {
				// Any failure, not only SQL errors, is logged and turned into the ERROR text that
				// setTableDifferenceErrorMessageInHtml checks for.
				Helper.ERRORLOG("SQL Exception:" + Helper.throwable2String(th));
				return "ERROR:" + Helper.throwable2String(th);
			}
		}

		// trim removes the tab in front of the first element.
		return res.toString().trim();

	}

	/**
	 * Writes a null element as 'null' and an empty element as 'blank', so that every element
	 * of the database concept is a non-empty word.
	 *
	 * @param strElement
	 * @return
	 */
	private static String getDatabaseConceptElementInWritableFormat(String strElement) {
		// Replacing null with "null" and empty with "blank" keeps every table, column and type
		// word non-empty, so splitting on tabs gives exactly four words per column.
		String strBlank = "blank";
		String strNull = "null";

		String strResultElem = strElement;
		if (strResultElem == null) {
			strResultElem = strNull;
		}

		if (strResultElem.length() == 0) {
			strResultElem = strBlank;
		}

		return strResultElem;
	}
}
