/*
 * Widens FieldManager with per-field metadata: database name, VR, DICOM tag, SQL expression,
 * database type, lengths, owning tables and depending column ids. It adds SQL text builders for
 * filter, update and modification entries, and form helpers that write input or select fields.
 * Filter clauses can be built for all tables, one table or a table array. Table context is set
 * through setTableNames, setTableName and setTablePrefix.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.filters.IMFilter;
import mellevex.layout.datasource.LDSRecord;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public interface IMBaseFieldManager extends FieldManager {
    /**
     * One-letter prefix strings; as interface fields they are public static final and inlined into
     * callers at compile time.
     */
    public static final String CALCULATED_FIELDS_PREFIX = "x";
    public static final String EP_CALCULATED_FIELDS_PREFIX = "p";
    public static final String OPTIONSLIMIT = "optLimit";
    
    /**
     * Three distinct int constants, 0, -10 and -20, spaced ten apart; they share the int type of
     * the filter mode passed to setFilterMode and returned by getFilterMode.
     */
    public static final int COMPLETE = 0;
    public static final int INDEPENDENT = -10;
    public static final int Q_R = -20;
    
    List<String> getQuickSearchFields();

    void setTablePrefix(String table, String prefix);

    String[] sortNonInternalFieldsByUiName(EffectiveRight right, String[] fields);

    Set<String> getFields(String table);

    String displayText(Session session, String field, String value);

    String display(String[] fields, String value, Result result, Properties formProvider, Session session);

    /**
     * Parameter order differs from the overload above: the value String comes before the field
     * String. Since both are Strings, a swapped call still compiles and must be checked by hand.
     */
    String display(String value, String fields, Result result, Properties formProvider, Session user);

    boolean isChar(String field);

    boolean isDbQuoted(String field);

    String getModFlag(String field);

    String getDebug();

    String[] getFields();

    void setFilterMode(int filterMode);

    int getFilterMode();

    IMFilter getFilterFor(String field);

    boolean isInTables(String field, String[] tables);

    String createFilterClause(Session session, Properties formProvider);

    String createFilterClause(Session session, Properties formProvider, String table);

    String createFilterClause(Session S, Properties formProvider, String[] result);

    String getDbName(String field);

    String getVR(String field);

    Set<String> getDependingColids(String field);

    String getSqlExpression(String field);

    String getExpression(String field);

    String getDbType(String field);

    String getDicomTag(String field);

    String getCustomField(String field);

    String getLength(String field);

    /**
     * Returns an int, while getLength returns the length as a String and getActualLength is a
     * separate int lookup.
     */
    int getMaxLen(String field);

    int getActualLength(String field);

    Set<String> getTableNames(String field);

    Set<String> getTableNames(Set<String> fields);

    /**
     * The getFilterAndClause overloads differ only in taking three or four Strings, so the
     * argument count picks the variant.
     */
    String getFilterAndClause(Session session, String value, String filters);

    String getFilterAndClause(Session se, String field, String value, String result);

    String getFilterAndClauseDB(Session session, String value, String filter, String table);

    boolean isMatching(Session session, String field, String value, String fields, boolean list);

    void inputField(Session session, String field, String value, Properties prop) throws IOException;

    void inputField(Session session, String field, String value, Properties prop, boolean o) throws IOException;

    /**
     * Reads the field from a String-to-array Map and may throw IMException.
     */
    String convertInputField(Map<String, String[]> formProvider, String field) throws IMException;

    void selectField(PrintWriter writer, String field, String value, String value1) throws IOException;

    String createUpdateClause(String field, String value);

    String createModFileEntry(String field, String value);

    String createCustomFieldModEntry(String field, String value);

    /**
     * Writes to a Writer using an LDSRecord, instead of returning a String like
     * createModFileEntry.
     */
    void writeDSModEntry(Writer w, String field, String value, LDSRecord record) throws IOException;

    IMFilter getFilter(String field);

    void setTableNames(String[] table);

    void setTableName(String tableName);
}
