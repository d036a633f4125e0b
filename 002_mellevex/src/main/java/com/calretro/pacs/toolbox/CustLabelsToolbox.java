/*
 * Provides the server side of the label and field customization screens, mostly as static methods
 * over the field manager, config files and the database. Column ids are classed by their first
 * letter: "p" for preset calculated fields, "x" for custom calculated fields, anything else for
 * DICOM fields. DICOM fields keep their value list in a .lst file and their settings in a field
 * config; calculated fields keep their expression in a .exp file under a per-layout directory,
 * where user files override the shipped (EP) ones. Save methods validate first, return localized
 * errors keyed by form field, then write files, register fields, push changes to other servers
 * (proliferation) and send change events. The select-filter builder joins enum values, list files
 * and distinct database values.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ConfigFileResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperNatSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.GenericUserListImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsCalcField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsValidationFields;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.TooManyRowsException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.ServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOUsePersonNameFilter;
import com.calretro.rmisubstitute.call.proliferate.ProliferateCalcFieldOper;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFieldNamesRec;

import mellevex.exception.IMException;
import mellevex.expression.IMExpression;
import mellevex.expression.IMExpressionContextLayout;
import mellevex.expression.IMExpressionEvaluator;
import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterDBSelect;
import mellevex.filters.IMFilterDate;
import mellevex.filters.IMFilterDateTimeInterval;
import mellevex.filters.IMFilterNumber;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.HelpToolbox;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeEnum;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class CustLabelsToolbox {
    /**
     * Source name passed to debug logging and to every ModifyCalcFieldEvent created here.
     */
    private static final String LOGID = "CustomizeLabelsToolbox";
    /**
     * Characters rejected in labels; used only to build the error text, while REGEXP_VALIDCHARS
     * below does the actual check, so the two must list the same characters.
     */
    private static final String INVALIDCHARS = "\"'<>\\/";
    private static final String REGEXP_VALIDCHARS = "[^\"'<>\\/]*";
    /**
     * Only these layout types have calculated-field directories; getCalcField and getCalcFields
     * return null for any other layout type.
     */
    private static final Set<String> layoutsWithCalcFields = new HashSet<>(Arrays.asList("pacsStudy", "Doctype", "schLog", "mcs", "user"));
    /**
     * Kind of a column, decided only by the first letter of its colid in getFieldType.
     */
    public static enum FieldType {
        DICOM_FIELD, PRESET_CALCFIELD, CUSTOM_CALCFIELD;
    }

    /**
     * Checks only the first character: "p12" gives PRESET_CALCFIELD, "xA07" gives
     * CUSTOM_CALCFIELD, and any other id, including an empty string, gives DICOM_FIELD.
     */
    public static FieldType getFieldType(final String colid) {
        if (colid.startsWith("p")) {
            return FieldType.PRESET_CALCFIELD;
        } else if (colid.startsWith("x")) {
            return FieldType.CUSTOM_CALCFIELD;
        } else {
            return FieldType.DICOM_FIELD;
        }
    }
    /**
     * Returns a localized error message, or null when the label may be stored.
     */
    private static String validateLabel(String colid, String label) {
        // Only custom calculated fields need a non-blank label; preset and DICOM fields may be
        // saved with an empty label, which checkAndSaveLabel treats as "drop the custom name".
        if (FieldType.CUSTOM_CALCFIELD.equals(getFieldType(colid)) && (null == label || "".equals(label.trim()))) {
            return LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_LABEL_EMPTY");
        }
        if (!label.matches(REGEXP_VALIDCHARS)) {
            // replaceAll("", " ") puts a space before and after each character, and trim drops the
            // outer ones, so the message ends with the forbidden characters listed one space
            // apart.
            return LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_LABEL_INVALID_CHAR") + INVALIDCHARS.replaceAll("", " ").trim();
        }
        return null;
    }

    /**
     * Builds the table choice list: every known table except hidden ones, ordered by UI name, each
     * item pairing the SQL table name with its UI name.
     */
    public static List<ListItemString> getAllTables() {
        final String[] sqlTableArray = IMBaseFieldManagerImpl.sortTablesByUiName(IMBaseFieldManagerImpl.ALLTABLES.toArray(new String[0]));
        final List<ListItemString> tableList = new ArrayList<ListItemString>();
        for (String table : sqlTableArray) {
            if (!IMBaseFieldManagerImpl.HIDDENTABLES.contains(table)) {
                tableList.add(new ListItemString(table, IMBaseFieldManagerImpl.getTableUiName(table)));
            }
        }
        return tableList;
    }

    /**
     * Lets only names from ALLTABLES through, since callers paste the table name straight into
     * their SQL text; null or unknown names fail with an SQLException.
     */
    private static void checkTableName(String tableSqlName) throws SQLException {
        if (tableSqlName == null || !IMBaseFieldManagerImpl.ALLTABLES.contains(tableSqlName)) {
            throw new SQLException("Unknown table: " + tableSqlName);
        }
    }

    /**
     * Delegates to the field manager; saveTablePrefix changes the value read here.
     */
    public static String getTableNamePrefix(String tableSqlName) {
        return IMBaseFieldManagerImpl.getTablePrefix(tableSqlName);
    }

    /**
     * Decides by the type of filter at index 0 for the colid: date, date-time interval, number and
     * DB-select filters mark the field as not editable, any other filter type as editable.
     */
    public static boolean isFieldEditable(String colId) {
    	IMType fieldType = IMType.getTypeForColid(colId);
    	IMFilter filterType = fieldType.getFilter(0);
    	if (filterType instanceof IMFilterDate) {
    		return false;
    	}
    	else if (filterType instanceof IMFilterDateTimeInterval) {
    		return false;
    	}
    	else if (filterType instanceof IMFilterNumber) {
    		return false;
    	}
    	else if (filterType instanceof IMFilterDBSelect) {
    		return false;
    	}
    	return true;
    }

    /**
     * Lists the DICOM fields of one table, one entry per COLID, merging the DICOM tags of rows
     * that share a COLID.
     */
    public static List<CustLabelsDicomField> getDicomFields(final String tableSqlName) throws SQLException {
        checkTableName(tableSqlName);
        final IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
        // tableSqlName is concatenated into the query, which is why checkTableName must run first.
        final String select = "SELECT distinct VR,UINAME,DBNAME,DICOMTAG,COLID FROM Dcfields natural join Dctables WHERE TABLENAME='"+tableSqlName+"' ORDER BY UINAME,DICOMTAG";
        try (
            SmartPreparedStatement commandSQL = EPDBConnector.getCachedSps(select);
            ResultSet resultSQL = commandSQL.executeQuery();
        ) {
        // These locals hold the field being collected; "---" in field marks that no field has been
        // started yet, so the first row does not emit an empty entry.
        String vr="";
        String dcmtag="";
        String uiname="---";
        String name="---";
        String dbname="---";
        String field="---";
        final List<CustLabelsDicomField> resultList = new ArrayList<CustLabelsDicomField>();
        // A field is reported editable only when the table layout itself is edited and
        // isFieldEditable allows its type.
        final boolean editableTable = LayoutDescriptor.isTableLayoutEdited(tableSqlName);
            /* --- for each element in the result list ----------------------------------- */
            while (resultSQL.next()) {
                final String nfield= resultSQL.getString("COLID");
                // Internal fields are skipped before grouping, so they never start or extend a
                // group.
                if(IMBaseFieldManagerImpl.INTERNALFIELDS.contains(nfield)) {
                    continue;
                }
                // A new COLID closes the previous group: that group is emitted with its collected
                // tags, then the row's values start the next group.
                if (!nfield.equals(field)) {
                    if(!"---".equals(field)) {
                        resultList.add(new CustLabelsDicomField(vr, field, dcmtag, dbname, uiname, name, editableTable && isFieldEditable(field)));
                    }
                    dcmtag= resultSQL.getString("DICOMTAG");
                    // A non-empty tag is wrapped in parentheses; an empty tag stays empty so a
                    // later row of the same field can supply the first one.
                    if(!"".equals(dcmtag)) {dcmtag = "("+dcmtag+")";}
                    uiname= resultSQL.getString("UINAME");
                    dbname= resultSQL.getString("DBNAME");
                    field= resultSQL.getString("COLID");

                    name = fm.getHeaderName(field);
                    vr= resultSQL.getString("VR");
                } else {
                    // Further row for the same COLID: its tag is appended, for example
                    // "(0010,0010)" followed by a row with tag 0010,1001 gives "(0010,0010) ,
                    // (0010,1001)"; rows with an empty tag add nothing.
                    final String d = resultSQL.getString("DICOMTAG");
                    if (!"".equals(d)) {
                        if("".equals(dcmtag)){
                            dcmtag = "("+d+")";
                        } else {
                            dcmtag += " , (" + d+")";
                        }
                    }
                }
            }
            // The loop only emits a group when the next one starts, so the last group is added
            // here after the result set is exhausted.
            resultList.add(new CustLabelsDicomField(vr, field, dcmtag, dbname, uiname, name, editableTable && isFieldEditable(field)));
            return resultList;
        }
    }

    /**
     * Writes each enum value followed by a newline, for example values A and B give "A\nB\n", the
     * same one-per-line form as a .lst file.
     */
    private static String getEnumFieldContent(IMTypeEnum imTypeEnum) {
    	StringBuilder contentBuilder = new StringBuilder();
    	for (String value : imTypeEnum.enumValues()) {
    		contentBuilder.append(value + "\n");
    	}
    	return contentBuilder.toString();
    }

    /**
     * Gathers the editable settings of one DICOM field: value list content, enum flags, option
     * limits, search mode, length and, for person-name fields, the name filter choice.
     */
    public static CustLabelsEditDicomField loadEditDicomField(String tableSqlName, String field) {
        CustLabelsEditDicomField result = new CustLabelsEditDicomField();
        IMType imType = IMType.getTypeForColid(field);
        boolean isEnum = false;
        if (imType instanceof IMTypeEnum) {
        	isEnum = true;
        }
        result.setEnum(isEnum);
        // Enum types take their list from the type itself; if reading the values throws at runtime
        // the dialog shows an empty list rather than failing.
        if (isEnum) {
        	try {
        	result.setContent(getEnumFieldContent((IMTypeEnum)imType));
        	}
        	catch (RuntimeException rex) {
        		result.setContent("");
        	}
        } else {
	        // The user type config directory is checked first, then the system one, so a user .lst
	        // file overrides the system file; with neither present the content is "".
	        String content = Helper.readTextFile(ConfigFileResultImpl.getUserTypeConfDir() + "/" + field + ".lst");
	        if (content == null) {
	            content = Helper.readTextFile(ConfigFileResultImpl.getSystemTypeConfDir() + "/" + field + ".lst");
	        }
	        if (content == null) {
	            content = "";
	        }
	        result.setContent(content);
        }
        boolean isEnforced = "true".equals(IMType.getFieldConfProperty(field, IMType.ENFORCEVALUELIST, DicomFieldConfigEnum.enforceValueList.getDefaultValue()));
        result.setEnforceValueList(isEnforced);

        // Any failure while checking the index, including an SQLException, is logged and the
        // option is simply offered as not permitted.
        try {
			result.setEnumFromDbPermitted(isEnumFromDbPermitted(tableSqlName,field));
		} catch (Throwable t) {
			result.setEnumFromDbPermitted(false);
			Helper.defaultCatch(t);
		}
        boolean isStrictEnum = "true".equals(IMType.getFieldConfProperty(field, IMType.ISSTRICTENUM, DicomFieldConfigEnum.isStrictEnum.getDefaultValue()));
        result.setStrictEnum(isStrictEnum);
        // Both the server-wide option limit and the field's own limit are sent, so the client can
        // show the default beside a possibly null override.
        result.setOptionsLimitDefault(IMBaseFieldManagerImpl.getOptLimitServer());
        String optLimit = IMType.getFieldConfProperty(field, IMBaseFieldManagerImpl.OPTIONSLIMIT);
        result.setOptionsLimit(optLimit);
        int defSearchMode = IMFilter.getDefaultSearchMode(field);

        result.setDefaultSearchMode(defSearchMode);
        final IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
        result.setFieldLength(fm.getActualLength(field));

        // Person-name fields also get a choice of name filter, offered as localized label and enum
        // pairs.
        if(imType instanceof IMTypePN){
            KeyValueList<String, UsePersonNameFilterEnum> personNameFilterItems = new KeyValueList<>();
            for (UsePersonNameFilterEnum item : UsePersonNameFilterEnum.values()) {
                personNameFilterItems.add(LocalizedMessage.getSimpleMessage(item.getLocalizedLabelKey()), item);
            }
            result.setUsePersonNameFilterOptions(personNameFilterItems);
            String serverDefaultPersonNameFilterProp = ConfigIOUsePersonNameFilter.loadComposedValue();
            // The server default starts at the factory default and is replaced only if the
            // configured value names an enum constant after upper-casing; an unknown value is
            // logged and the factory default stays.
            UsePersonNameFilterEnum serverDefaultPersonNameFilter = UsePersonNameFilterEnum.getFactoryDefault();
            try {
                serverDefaultPersonNameFilter = UsePersonNameFilterEnum.valueOf(serverDefaultPersonNameFilterProp.toUpperCase());
            } catch(IllegalArgumentException e){
                Helper.defaultCatch(e);
            }
            // The field's own setting stays null when unset, blank or not a valid constant, so
            // InheritedValue falls back to the server default.
            String actPersonNameFilterProp = IMType.getFieldConfProperty(field, DicomFieldConfigEnum.UsePersonNameFilter.name());
            UsePersonNameFilterEnum actPersonNameFilter = null;
            if(actPersonNameFilterProp != null && ! actPersonNameFilterProp.isBlank()) {
                try {
                    actPersonNameFilter = UsePersonNameFilterEnum.valueOf(actPersonNameFilterProp.toUpperCase());
                } catch(IllegalArgumentException e){
                    Helper.defaultCatch(e);
                }
            }
            result.setUsePersonNameFilter(new InheritedValue<>(actPersonNameFilter,serverDefaultPersonNameFilter));
        }
        return result;
    }

    /**
     * Validates and stores the edited settings of a DICOM field, returning an error map keyed by
     * validation field name; an empty map means success.
     */
    public static Map<String, String> saveEditDicomField(Session sess, String field, CustLabelsEditDicomField newValue) {
        Map<String, String> errorMap = new HashMap<String, String>();
        final IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
        int fieldLength = fm.getActualLength(field);
        // The list content is checked against the field's actual column length before anything is
        // written.
        boolean contentValid = CustLabelsValidationFields.isContentValid(newValue.getContent(), fieldLength);
        if (!contentValid) {
            errorMap.put(CustLabelsValidationFields.content.name(),LocalizedMessage.getSimpleMessage("CUST_LABELS_DICOMLISTVALUE_TOOLONG"));
        }

        String newOptLimit = newValue.getOptionsLimit();
        // A null options limit means no field-specific limit and passes validation; any
        // non-integer text, including an empty string, is an error.
        if (newOptLimit != null) {
            try {
                Integer.parseInt(newOptLimit);
            } catch (NumberFormatException ex) {
                errorMap.put(CustLabelsValidationFields.optionslimit.name(), LocalizedMessage.getSimpleMessage("CUST_LABELS_INT_EMPTY_INVALID"));
            }
        }

        // Any validation error returns before files or settings are touched, so a failed save
        // changes nothing.
        if (errorMap.size() > 0) {return errorMap;}

        // Collects the changed values while saving; it is sent only when at least one change was
        // recorded.
        final ModifyCalcFieldEvent logEvent = ModifyCalcFieldEvent.createModifyDicomEvent(LOGID, sess.getUser().getUserId(), sess.getSessionId(), field);

        //create user type config dir
        new File(ConfigFileResultImpl.getUserTypeConfDir()).mkdirs();
        

        IMType imType = IMType.getTypeForColid(field);
        // Enum types keep their values in the type, so only non-enum fields get a .lst file.
        if (!(imType instanceof IMTypeEnum)) {
			// Carriage returns are stripped so Windows line endings from the client store the same
			// as Unix ones, and getListValues, which splits only on "\n", sees clean values.
			final String newContent = Helper.replace(newValue.getContent(), "\r", "");
			final String contentFileName = ConfigFileResultImpl.getUserTypeConfDir() + "/" + field + ".lst";
			final String oldContent = Helper.readTextFile(contentFileName);
	        //write list file
	        Helper.writeTextFile(contentFileName, newContent);
	
	        if (LogToolbox.isValueChanged(oldContent, newContent)) {
	            logEvent.appendChangedValueText("List value content changed");
	        }
        }

        // Holds only the settings this save produces; it is handed to
        // IMType.setFieldConfProperties at the end.
        final IMProperties newProps = new IMProperties();
        
    	//old and new strict enum is known. will be used to check if setting needs to be lstored.
        final boolean oldIse = "true".equals(IMType.getFieldConfProperty(field, IMType.ISSTRICTENUM, DicomFieldConfigEnum.isStrictEnum.getDefaultValue()));
    	final boolean newIse = newValue.isStrictEnum();
    	newProps.setProperty(IMType.ISSTRICTENUM, ""+newIse);
        LogToolbox.appendIfChangedValue(logEvent, ChangedValueKey.CUSTLABEL_DICOM_FIELD_ISSTRICTENUM, Boolean.valueOf(oldIse), Boolean.valueOf(newIse));

        final String oldOptLimit = IMType.getFieldConfProperty(field, IMBaseFieldManagerImpl.OPTIONSLIMIT);
        // A null limit is not written, but the comparison still logs a change if a limit existed
        // before.
        if (newOptLimit != null) {
            newProps.setProperty(IMType.OPTIONSLIMIT, newOptLimit);
        }
        LogToolbox.appendIfChangedValue(logEvent, ChangedValueKey.CUSTLABEL_DICOM_FIELD_OPTIONSLIMIT, oldOptLimit, newOptLimit);

        // Value-list enforcement and default search mode apply only to non-enum fields, matching
        // what the edit dialog shows.
        if (!(imType instanceof IMTypeEnum)) {
	        final String oldEnforce = IMType.getFieldConfProperty(field, IMType.ENFORCEVALUELIST);
	        String newEnforce = String.valueOf(newValue.isEnforceValueList());
	        newProps.setProperty(IMType.ENFORCEVALUELIST, newEnforce);
	        LogToolbox.appendIfChangedValue(logEvent, ChangedValueKey.CUSTLABEL_DICOM_FIELD_ENFORCEVALUELIST, oldEnforce, newEnforce);
	        
	        // Compared as strings so the numeric mode can be logged through the same string-based
	        // helper.
	        final String oldFilterMode = String.valueOf(IMFilter.getDefaultSearchMode(field));
	        final String newFilterMode = String.valueOf(newValue.getDefaultSearchMode());
	        newProps.setProperty(IMFilter.DEFAULT_FILTER_MODE, newFilterMode);
	        LogToolbox.appendIfChangedValue(logEvent, ChangedValueKey.CUSTLABEL_DICOM_FIELD_DEFAULTSEARCHMODE, oldFilterMode, newFilterMode);
        }

        // Only a concrete enum choice is stored; an InheritedValue with a null value means
        // "inherit", writes no property and is logged as a change to null when a value existed.
        if(imType instanceof IMTypePN){
            final String oldUsePNFilter = IMType.getFieldConfProperty(field, DicomFieldConfigEnum.UsePersonNameFilter.name());
            String newUsePNFilter = null;
            if( newValue.getUsePersonNameFilter() != null){
                if( newValue.getUsePersonNameFilter().getValue() != null){
                    newUsePNFilter = ((UsePersonNameFilterEnum)newValue.getUsePersonNameFilter().getValue()).getPropertyValue();
                }
            }
            if( newUsePNFilter != null){
                newProps.setProperty(DicomFieldConfigEnum.UsePersonNameFilter.name(), newUsePNFilter);
            }
            LogToolbox.appendIfChangedValue(logEvent, ChangedValueKey.CUSTLABEL_DICOM_FIELD_USEPERSONNAMEFILTER, oldUsePNFilter, newUsePNFilter);

        }

        // Field settings are stored and the event sent only when something changed, which keeps
        // the config file untouched on a no-op save.
        if (logEvent.getChangedValues().size() > 0) {
        	Helper.DEBUG(LOGID, "saveEditDicomField: " + logEvent.getChangedValues().size() + " properties has changed, cfg file will be overwritten and log event will be sent.");
        	IMType.setFieldConfProperties(field, newProps);
            LogToolbox.sendEvent(logEvent);
        } else {
            Helper.DEBUG(LOGID, "saveEditDicomField: 0 property has changed, cfg file will be kept and log event will be discarded.");
        }

        return errorMap;
    }

    /**
     * Maps an SQL table to its layout type through the layout descriptor; returns null when the
     * table has no layout.
     */
    public static String getLayoutType(String tableSqlName) {
        String layoutType = null;
        LayoutDescriptor ldesc = LayoutDescriptor.getLD4Table(tableSqlName);
        if (ldesc != null) { 
            layoutType = ldesc.m_slayoutType;
        }
        return layoutType;
    }

    /**
     * Maps colid to header name for every field of the layout that is neither calculated nor
     * internal; returns an empty map when the layout has no default field manager.
     */
    public static Map<String, String> getAvailableFieldsForLayout(Session session, String layoutType) {
    	final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        Map<String, String> availableFieldsForLayout = new HashMap<String, String>();
        IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session, layoutType);
        if(fm != null){
            String[] allFields = fm.getFields();
            for (String field : allFields) {
                if(! tb.isCalculated(field) && ! tb.getInternalFields().contains(field)) {
                    String name = fm.getHeaderName(field);
                    availableFieldsForLayout.put(field, name);
                }
            }
        }
        return availableFieldsForLayout;
    }

    /**
     * Reads one calculated field from its .exp file name: the user directory copy wins, otherwise
     * the EP copy is read.
     */
    private static CustLabelsCalcField getCalcField(final IMBaseFieldManagerImpl fm, final String calcFieldDirEP, final String calcFieldDir, String colid) {
        String fileName = calcFieldDir + "/" + colid;
        boolean isOverRidden = true;
        if(!new File(fileName).exists()) {
            isOverRidden = false;
            fileName = calcFieldDirEP + "/" + colid;
        }
        final String expr = Helper.readTextFile(fileName);

        //format colid
        int ext = colid.indexOf(".");
        // The colid arrives with its ".exp" extension, for example "xA07.exp" becomes "xA07"
        // before the label lookup.
        if (ext != -1) {
            colid = colid.substring(0, ext);
        }
        String label = fm.getHeaderName(colid);
        Helper.DEBUG(LOGID,"List calculated fields: colid="+colid+" expr="+expr);
        // A preset field can be reset only if a user copy overrides it; presets can never be
        // deleted, custom fields always can.
        final boolean resetable = colid.startsWith("p") && isOverRidden;
        final boolean deletable = !colid.startsWith("p");
        return new CustLabelsCalcField(colid, label, expr, resetable, deletable);
    }

    /**
     * Looks up a single calculated field by bare colid; the ".exp" extension is added here for the
     * private overload.
     */
    public static CustLabelsCalcField getCalcField(final String layoutType, final String colid) {
        if (layoutType != null && layoutsWithCalcFields.contains(layoutType)) {
            final IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
            final String calcFieldDirEP = ConfigFileResultImpl.getEPCalculatedFieldsDir() +"/" + layoutType;
            final String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() +"/" + layoutType;

            return getCalcField(fm, calcFieldDirEP, calcFieldDir, colid + ".exp");
        }
        return null;
    }

    /**
     * Lists every calculated field of a layout by merging the .exp files of the EP and user
     * directories.
     */
    public static List<CustLabelsCalcField> getCalcFields(final String layoutType) throws SQLException {
        if (layoutType != null && layoutsWithCalcFields.contains(layoutType)) {
            final IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
            List<CustLabelsCalcField> resultList = new ArrayList<CustLabelsCalcField>();
            final String calcFieldDirEP = ConfigFileResultImpl.getEPCalculatedFieldsDir() +"/" + layoutType;
            final String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() +"/" + layoutType;

            // Case-insensitive set so a file present in both directories, even with different
            // letter case, is listed once and in name order.
            final TreeSet<String> calcFiles= new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            // A missing directory yields null and is skipped, so a layout with no files returns an
            // empty list, not null.
            String[] filesArray = Helper.getDirectoryContentAsStringArray(calcFieldDirEP,"*.exp");
            if(filesArray != null){
                calcFiles.addAll(Arrays.asList(filesArray));
            }
            filesArray = Helper.getDirectoryContentAsStringArray(calcFieldDir,"*.exp");
            if(filesArray != null){
                calcFiles.addAll(Arrays.asList(filesArray));
            }
            if(!calcFiles.isEmpty()) {
                final Iterator<String> iter = calcFiles.iterator();
                while (iter.hasNext()) {
                    final String colidExp = iter.next();
                    resultList.add(getCalcField(fm, calcFieldDirEP, calcFieldDir, colidExp));
                }
            }
            return resultList;
        }
        return null;
    }

    /**
     * Builds a free colid for a new custom calculated field in the form "x", one encoded layout
     * character, then two digits, for example "xA07".
     */
    public static String genCalcFieldColid(final String layoutType) {
    //get the value of the layout type in the ASCII table representation
    String colid = null;
    int listType = LayoutDescriptor.getLD4LayoutType(layoutType).m_ilistType;
    // The layout's list type number is encoded as a single character; a code needing more than one
    // character cannot fit the fixed id form, so it is rejected.
    String ltypeEncoded = FieldPointer.maxRadEncode(""+(char)listType);
    if(ltypeEncoded.length()!=1){throw new RuntimeException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_TOO_MANY_LAYOUT_TYPES"));}
    //get the calculated fields directory
    
    String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() +"/" + layoutType;

    File dir = new File(calcFieldDir);
    //get next free id from user record
    int calcNum = GenericUserListImpl.getNextCalcField(listType);

    int numOfFields = 0;
    //if there is no free id in the record
    if(calcNum==-1){
        calcNum = 0;
        if (dir.exists()) {
            String[] names = dir.list();
            if (names.length > 0) {
                Arrays.sort(names);
                Helper.DEBUG("filenames:" + Helper.toString(names));
                String last = names[names.length-1];
                String lastnum = last.substring(2,4);
                Helper.DEBUG("lastnum:" + lastnum);
                //last num as int:
                try { 
                    calcNum = Integer.parseInt(lastnum)+1;
                    if(calcNum>=100)
                    {calcNum=0;}//resest
                } catch(NumberFormatException e) {
                    Helper.ERRORLOG("cannot parse:"+lastnum);
                }
            }
        }
    }

    colid = "x"+ltypeEncoded+Helper.getIntWithZeros(calcNum,2);

    if (dir.exists()) {
        // Probes upward from calcNum, wrapping 99 to 0, until no .exp file has that id; after 100
        // tries every number is taken and the error below is thrown.
        while(numOfFields < 100 && new File(calcFieldDir+"/"+colid+".exp").exists()) {
            calcNum++;
            numOfFields++;//allow up to 100 fields.
            if(calcNum>=100) { calcNum=0;}//reset
            colid = "x"+ltypeEncoded+Helper.getIntWithZeros(calcNum,2);
        }//while out of here - free field is found

        if(numOfFields>=100) 
        { throw new RuntimeException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_TOO_MANY_CALCULATES_FIELDS"));}
    }

    // The stored number is one past the id returned, so the next call starts probing at the
    // following slot.
    calcNum++;//for next time
    if(calcNum>=100) {calcNum=0;}//reset
    //update the list record with the next id
    GenericUserListImpl.setNextCalcField(listType,calcNum);

    return colid;
    }

    /**
     * Removes a calculated field's custom label and its user .exp file, then updates registration
     * on this and other servers.
     */
    public static void deleteCalcField(Session sess, String layoutType, String field) {
        // The label is dropped from the field-names record first and that record is pushed to the
        // other servers.
        IMProperties.removeValueFromFile(ProliferateFieldNamesRec.FNAME, field);
        new ProliferateFieldNamesRec().proliferateOnly(RMISubstitute.createContext(sess));

        String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() +"/" + layoutType;
        String fileName = calcFieldDir + "/" + field + ".exp";
        File expFile = new File(fileName);

        if (expFile.exists()) {
            expFile.delete();
        }
        // Preset fields are re-registered and logged as modified instead of being removed; custom
        // fields are unregistered and logged as deleted.
        if (field.startsWith("p")) {
            //unregister/register field
            IMBaseFieldManagerImpl.reRegisterCalcField(sess, field);
            new ProliferateCalcFieldOper("reregister", layoutType, field).proliferateOnly(RMISubstitute.createContext(sess));
            final ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyFieldEvent(LOGID, sess.getUser().getUserId(), sess.getSessionId(), field);
            event.appendChangedValueText("reRegistered field "+field);
            LogToolbox.sendEvent(event);
        }
        else {
            //unregister field
            IMBaseFieldManagerImpl.unRegisterCalcField(field);
            new ProliferateCalcFieldOper("delete", layoutType, field).proliferateOnly(RMISubstitute.createContext(sess));
            LogToolbox.sendEvent(ModifyCalcFieldEvent.createDeleteFieldEvent(LOGID, sess.getUser().getUserId(), sess.getSessionId(), field));
        }
    }

    /**
     * Stores a new table prefix and logs the old and new value in one event.
     */
    public static void saveTablePrefix(Session sess, String tableSqlName, String prefix) {
        final String oldPrefix = IMBaseFieldManagerImpl.getTablePrefix(tableSqlName);
        IMBaseFieldManagerImpl.staticSetTablePrefix(tableSqlName, prefix);
        final ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyTablePrefixEvent(LOGID, sess.getUser().getUserId(), sess.getSessionId());
        event.appendChangedValue(ChangedValueKey.CUSTLABEL_TABLEPREFIX, oldPrefix, prefix);
        LogToolbox.sendEvent(event);
    }

    /**
     * Validates a label and writes it to the field-names record; returns a localized error, or
     * null after writing and proliferating the record.
     */
    private static String checkAndSaveLabel(Session sess, String colid, String label, boolean newCalcField) throws SQLException {
        IMProperties presetPrp = new IMProperties();
        // The shipped preset names come from the fieldNames.rec file under CASES_HOME, the current
        // custom names from the proliferated record.
        presetPrp.recRead(IMEnvBase.getEnv("CASES_HOME") + "/cfg/calculated_fields/fieldNames.rec");
        IMProperties p = new IMProperties();
        p.recRead(ProliferateFieldNamesRec.FNAME);
        String curName = p.getProperty(colid);
        String localName = IMBaseFieldManagerImpl.getDefaultLocalUiName(colid);
        // The logged old label is the custom name if one exists, otherwise the default local UI
        // name.
        final String oldLabel = curName == null ? localName : curName;

        String customLabel = label;
        final String labelErrorMessage = validateLabel(colid, customLabel);
        if (labelErrorMessage != null) {
            return labelErrorMessage;
        }

        boolean isPresetField = colid.startsWith("p");

        // A preset field whose label equals its shipped name and has no custom entry is left
        // untouched; every other case updates the record.
        boolean needSet = !isPresetField || curName != null || !customLabel.equals(presetPrp.getProperty(colid));
        if (needSet) {
            // label equals the default UI name or is empty: remove the custom property
            if (localName != null && (customLabel.equals(localName) || customLabel.isEmpty())) {
                p.remove(colid);
            } else {
                p.setProperty(colid, customLabel);
            }
        }

        // New calculated fields are logged by the add event in checkAndSaveCalcExpr, so no label
        // event is sent here for them.
        if (!newCalcField) {
            final String newLabel = customLabel;
            if (LogToolbox.isValueChanged(oldLabel, newLabel)) {
                final ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyLabelEvent(LOGID, sess.getUser().getUserId(), sess.getSessionId(), colid);
                event.appendChangedValue(ChangedValueKey.CUSTLABEL_FIELD_LABEL, oldLabel, newLabel);
                LogToolbox.sendEvent(event);
            }
        }
        p.recWrite(ProliferateFieldNamesRec.FNAME);
        new ProliferateFieldNamesRec().proliferateOnly(RMISubstitute.createContext(sess));
        return null;
    }

    /**
     * Checks a calculated field expression against the database and, when save is true and
     * something needs storing, writes the .exp file and registers the field; returns a localized
     * error or null.
     */
    private static String checkAndSaveCalcExpr(Session sess, String tableSqlName, String colid, String label, String expression, boolean newCalcField, boolean save) throws Exception {
        String errorMessage = null;
        String layoutType = getLayoutType(tableSqlName);
        // Without a layout there is no calculated-field directory or field context, so the save is
        // aborted with an exception instead of an error message.
        if (layoutType == null) {
            Helper.ERRORLOG("Error in saveCalcExpr! Called on table:"+tableSqlName+" colid:"+colid+" label:"+label+" expr:"+expression+" new:"+newCalcField+". Layout is null!");
            throw new Exception("Calculated field cannot be saved!");
        }
        final String calcFieldDirEP = ConfigFileResultImpl.getEPCalculatedFieldsDir() +"/" + layoutType;
        final String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() +"/" + layoutType;
        new File(calcFieldDir).mkdirs();

        String exp = expression;
        final IMExpressionEvaluator eval = new IMExpressionEvaluator();
        // The context collects the colids that the expression refers to while it is compiled to
        // SQL.
        final IMExpressionContextLayout context = new IMExpressionContextLayout(layoutType);
        try {
            final IMExpression resultExp = eval.getExpressionSQL(sess, exp, context);

            //implicit join
            final DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS(layoutType);
            final List<DBLDSWrapperSqlResultImpl.JoinTableSet> tables = new Vector<DBLDSWrapperSqlResultImpl.JoinTableSet>();
            Helper.DEBUG("calcfields colids" + Helper.toString(context.m_colids));
            // Each referenced colid's table is added to the join set so the trial query can
            // resolve every column.
            for (String tmpColid : context.m_colids) {
                DBLDSWrapperSqlResultImpl.addTable(dblds, tables, dblds.getTableFor(tmpColid), false);
            }
            Helper.DEBUG("calcfields tables"+ Helper.toString(tables));
            // counttasks needs the study table, which the colids of the expression do not add to
            // the from clause.
            if(exp.indexOf("counttasks")!=-1){
                // counttasks needs the study table, which the colids of the expression do not add to the from clause
                DBLDSWrapperSqlResultImpl.JoinTableSet study = new DBLDSWrapperSqlResultImpl.JoinTableSet();
                study.add(new DBLDSWrapperSqlResultImpl.JoinTable("Dcstudy",true));
                tables.add(study);
            }
            String fromClause = "";
            if (tables.size() >= 1) {
                fromClause=" from "+DBLDSWrapperSqlResultImpl.createNaturalFromClause(tables, dblds, null);
            }
            Helper.DEBUG("calcfields before query");
            //SQL semantic check of expression
            final String query = "select "+resultExp.getSQL() + fromClause + " limit 1";
            Helper.DEBUG("calcfields semantic check query:" + query);
            try (
                SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
            ) {
                final ResultSet rs = sps.executeQuery();
                if (rs != null) {
                    rs.close();
                }
            } catch (Throwable ex) {
                Helper.ERRORLOG("calcfields semantic check failed:" + Helper.throwable2String(ex));
                throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_EXPRESSION_SQL_FAILED"));
            }

            boolean needSave = true;
            String oldExp = null;
            boolean isPresetField = colid.startsWith("p");
            // Preset field: an existing user override is always rewritten; otherwise the file is
            // written only when the trimmed expression differs from the shipped one, so saving an
            // unchanged preset creates no override.
            if (isPresetField) {
                needSave = false;
                if(new File(calcFieldDir + "/" + colid + ".exp").exists()) {
                    oldExp = Helper.readTextFile(calcFieldDir + "/" + colid + ".exp");
                    needSave = true;//override

                } else {
                    oldExp = Helper.readTextFile(calcFieldDirEP + "/" + colid + ".exp");
                    needSave = oldExp==null || !exp.trim().equals(oldExp.trim());
                }
            } else {
                oldExp = Helper.readTextFile(calcFieldDir + "/" + colid + ".exp");
            }

            // save is false when the label failed validation, so the expression is still checked
            // but nothing is written or registered.
            if(needSave && save) {
                final String fileName = calcFieldDir + "/" + colid + ".exp";
                Helper.writeTextFile(fileName, exp);

                // A new field is registered, created on the other servers and logged with its
                // label and expression; an existing field is re-registered so the new expression
                // takes effect.
                if(newCalcField){
                    //register field
                    IMBaseFieldManagerImpl.registerCalcField(sess, colid);
                    new ProliferateCalcFieldOper("create", layoutType, colid).proliferateOnly(RMISubstitute.createContext(sess));
                    final ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createAddFieldEvent(LOGID, sess.getUser().getUserId(), sess.getSessionId(), colid);
                    event.appendChangedValueText(ChangedValueKey.CUSTLABEL_FIELD_LABEL.getLogKey() + "="+label);
                    event.appendChangedValueText(ChangedValueKey.CUSTLABEL_FIELD_EXPR.getLogKey() + "="+exp);
                    LogToolbox.sendEvent(event);
                } else {
                    //unregister/register field
                    IMBaseFieldManagerImpl.reRegisterCalcField(sess, colid);
                    new ProliferateCalcFieldOper("reregister", layoutType, colid).proliferateOnly(RMISubstitute.createContext(sess));
                }
            }
            // Existing fields get a modify event only when the stored expression text changed.
            if(!newCalcField && LogToolbox.isValueChanged(oldExp, exp)){
                final ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyFieldEvent(LOGID, sess.getUser().getUserId(), sess.getSessionId(), colid);
                event.appendChangedValue(ChangedValueKey.CUSTLABEL_FIELD_EXPR, oldExp, exp);
                LogToolbox.sendEvent(event);
            }
        } catch (IMException exception) {
            errorMessage = exception.getMessage();
        }
        return errorMessage;
    }

    /**
     * Saves the labels of several DICOM fields; each error is keyed "colid,label" so the client
     * can mark the right row, and fields without errors are saved.
     */
    public static Map<String, String> saveDicomTable(Session session, List<CustLabelsDicomField> fields, boolean newCalcField) throws SQLException {
        Map<String, String> errorMap = new HashMap<String, String>();
        for (CustLabelsDicomField field : fields) {
            String labelError = checkAndSaveLabel(session, field.getColId(), field.getLabel(), newCalcField);
            if (labelError != null) {
                errorMap.put(field.getColId() + "," + CustLabelsValidationFields.label.name(), labelError);
             }
        }
        return errorMap;
    }

    /**
     * Saves a calculated field's label and then its expression; label errors are keyed "label" and
     * expression errors "expression".
     */
    public static Map<String, String> saveCalcField(Session session, String tableSqlName, CustLabelsCalcField field, boolean newCalcField) throws Exception {
        Map<String, String> errorMap = new HashMap<String, String>();

        String errorMessage = checkAndSaveLabel(session, field.getColId(), field.getLabel(), newCalcField);
        if (errorMessage != null) {
            errorMap.put(CustLabelsValidationFields.label.name(), errorMessage);
        }
        // The expression is still validated when the label failed, so both errors can be shown at
        // once, but nothing is stored in that case.
        boolean save = errorMessage == null;

        errorMessage = checkAndSaveCalcExpr(session, tableSqlName, field.getColId(), field.getLabel(), field.getExpression(), newCalcField, save);
        if (errorMessage != null) {
            errorMap.put(CustLabelsValidationFields.expression.name(), errorMessage);
        }
        return errorMap;
    }

    /**
     * Builds the HTML-encoded help link for calculated fields from the help server in the server
     * settings.
     */
    public static String getHelpUrl() {
        RootServerConfig rootServerconfig = null;
        try {
            rootServerconfig = ServerConfigReader.loadServerSettings(true);
        } catch (OwnXMLParseException e) {
            Helper.defaultCatch(e);
        }
        // A parse failure or missing settings falls back to a default RootServerConfig so a URL is
        // still built.
        if (rootServerconfig == null) {
            rootServerconfig = new RootServerConfig();
        }
        ServerConfig serverConfig = rootServerconfig.getServerConfig();
        final String url = HelpToolbox.getCloudHelpURL(serverConfig.getHelpserver(), "Server", "ERAD_CALCULATED_FIELDS.htm", null);
        return Helper.htmlEncode(url);
    }

    /**
     * Reads the "Rows" value of MySQL's table status for the table, or -1 when no status row is
     * returned.
     */
    private static BigDecimal getEstimatedRowNumber(String tableSqlName) throws SQLException {
        checkTableName(tableSqlName);
        final String query = "show table status from imagemedical where name='"+tableSqlName+"'";
        try (
                SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
                ResultSet rs = sps.executeQuery();
            ) {
            if (rs.next()) {
                return rs.getBigDecimal("Rows");
            }
        }
        return new BigDecimal(-1);
    }
    
    /**
     * Loading list values from the database is offered only for fields with an index on the table.
     */
    public static boolean isEnumFromDbPermitted (String tableSqlName, String colId) throws SQLException {
    	return  IMBaseFieldManagerImpl.isFieldIndexed(tableSqlName, colId);
    }

    /**
     * Splits .lst content into values on "\n", dropping empty lines and lines starting with "#":
     * "A\n#note\n\nB" gives [A, B]; null content gives an empty list.
     */
    public static List<String> getListValues(String content){
        List<String> rawValueList = new ArrayList<String>();
        if(content != null){
            String list[] = content.split("\n");
            for (int i = 0; i < list.length; i++)
            {
                if (!"".equals(list[i]) && !list[i].startsWith("#"))
                {
                    rawValueList.add(list[i]);
                }
            }
        }
        return rawValueList;
    }
    
    /**
     * Returns every distinct value of the field's column in that table, in column order, one per
     * line with the platform line separator.
     */
    public static String fillListFromDatabase(String selectedTableSqlName, String colId) throws SQLException {
        checkTableName(selectedTableSqlName);
        StringBuilder result = new StringBuilder();
        // The colid is mapped to its database column name before it is pasted into the query.
        String fieldSqlName = IMBaseFieldManagerImpl.staticGetDbName(colId);
        String query = "SELECT DISTINCT " + fieldSqlName + " FROM " + selectedTableSqlName + " order by " + fieldSqlName;
        Helper.DEBUG("query: " + query.toString());
        try (
            SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
            ResultSet rs = sps.executeQuery();
        ){
	        while (rs.next()) {
	        	result.append(rs.getString(1) + System.lineSeparator());
	        }
        }
        return result.toString();
    }  


    /**
     * Returns the first table of the layout, in the order the data source lists them, that both
     * contains the colid and has an index on it, or null when there is none.
     */
    public static String getIndexedColIdTable (Session session, String layoutType, String colId) {
    	DBLayoutDataSource lds = EntryLayoutFactory.getDefaultDBLDS(layoutType, session);
    	if (lds == null) {
            Helper.DEBUG("No DBLayoutDataSource found for layout " + layoutType + ".");
            return null;
        }
    	List<String> layoutColidTableList = lds.getTableListForColid(colId);
    	if (layoutColidTableList.size() == 0) {
    		Helper.DEBUG("No table in layout " + layoutType + " contains colId " + colId);
    		return null;
    	}
    	for (String table : layoutColidTableList) {
    		Set<String> indexedColIds = IMBaseFieldManagerImpl.getIndexedFields(table);
    		if (indexedColIds.contains(colId)) {
        		Helper.DEBUG("The first table in layout " + layoutType + " that contains colId " + colId + " is " + table);
        		return table;
    		}
    	}
		Helper.DEBUG("No table in layout " + layoutType + " have index on colId " + colId);
		return null;
    }
    
    /**
     * Builds the option values for a select filter on a field: enum values or list-file values
     * first, then distinct values from the database, in insertion order without duplicates.
     * Returns null when the field cannot be offered as a select filter.
     */
    public static Set<String> getSelectFilterDbList(Session session, String layoutType, ListType listType, String colId) throws TooManyRowsException {

    	// Either the layout type or the list type may be missing; each is derived from the other
    	// through the layout descriptor below.
    	if (layoutType == null && listType == null) {
    		Helper.ERRORLOG("getSelectFilterDbList called with NULL layoutType and listType!"); 
    		return null;
    	}
    	if (colId == null) {
    		Helper.ERRORLOG("getSelectFilterDbList called with NULL colId!"); 
    		return null;
    	}
    	if (layoutType == null) {
    		LayoutDescriptor ld = LayoutDescriptor.getLD4ListType(listType.getLegacyType());
    		if (ld != null) {
    			layoutType = ld.m_slayoutType;
    		}
    	}
    	if (listType == null) {
    		LayoutDescriptor ld = LayoutDescriptor.getLD4LayoutType(layoutType);
    		if (ld != null) {
				try {
					listType = ListType.getForLegacyType(ld.m_ilistType);
				} catch (Exception e) {
					Helper.defaultCatch(e);
				}
    		}
    	}
    	// If derivation failed, one of them is still null and no filter is built.
    	if (layoutType == null) {
    		Helper.INFOLOG("getSelectFilterDbList called with NULL layoutType (listType=" + listType + "). Select filter will be empty."); 
    		return null;
    	}
    	if (listType == null) {
    		Helper.INFOLOG("getSelectFilterDbList called with NULL listType (layoutType=" + layoutType + "). Select filter will be empty."); 
    		return null;
    	}

    	final IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session, layoutType);
    	// Only filterable fields that isFieldEditable allows, that is not date, number or
    	// DB-select typed, get select options.
    	if (!fm.isFilterable(colId)) {
    		Helper.INFOLOG("colId " + colId + " is not filterable in layout " + layoutType);
    		return null;
    	}
        if (!isFieldEditable(colId)) {
    		Helper.INFOLOG("colId " + colId + " is not even editable!");
        	return null;
    	}
    	
    	Set<String> rawValueSet = new LinkedHashSet<String>();
    	IMType imType = IMType.getTypeForColid(colId);
    	boolean isEnum = false;
        if (imType instanceof IMTypeEnum) {
        	isEnum = true;
			String[] enumValues = ((IMTypeEnum) imType).enumValues();
			rawValueSet.addAll(Arrays.asList(enumValues));
        }
    	// Database values are read only from a table with an index on the field; with none, an
    	// enum field still returns its enum values.
    	String firstIndexingTable = getIndexedColIdTable(session, layoutType, colId);
    	if (firstIndexingTable == null) {
    		// If the field is not in DB, but it is enum use that one.
    		if (isEnum) return rawValueSet;
    		return null;
    	}

    	CustLabelsEditDicomField fieldSettings = loadEditDicomField(firstIndexingTable, colId);
    	
    	// Enum fields already added their values above, so only non-enum fields take the .lst
    	// values.
    	if (!isEnum) {
    		rawValueSet.addAll(getListValues(fieldSettings.getContent()));
    	}
    	
    	int limitOfOptions = IMBaseFieldManagerImpl.getOptLimit(colId);
    	// A strict enum, or an option limit of 0, limits the options to the predefined values
    	// without querying the database.
    	if (fieldSettings.isStrictEnum() || (limitOfOptions == 0 )) return rawValueSet;
    	// With a positive limit, a field whose distinct value count exceeds it raises
    	// TooManyRowsException; if counting fails, the predefined values are returned.
    	if(limitOfOptions > 0) { //limit is switched off with -1.
    		try {
	        	int distinctValueCount = IMBaseFieldManagerImpl.getDistinctCount(firstIndexingTable, colId);
	        	if (distinctValueCount > limitOfOptions) { throw new TooManyRowsException();}
	    	} catch (SQLException e) {
	            Helper.EXCEPTIONLOG(e);
	            // For convenience we could return rawValue anyway so UI would be usable.
	            return rawValueSet;
	    	}
    	}
    	
		// The distinct values are read through a one-column worklist query on the layout's index
		// page.
		final String indexPage = listType.getIndexPage();
        final TableDescriptor tdesc = new TableDescriptorImpl(indexPage, true, true, true, false);
		final TableProperties tprop = new TablePropertiesImpl();

	    // Only viewer sessions can be registered viewers; any other session type counts as not
	    // registered.
	    final boolean bRegisteredViewer = (Boolean) session.when(ViewerSession.class).thenReturn(v -> v.isRegisteredViewer()).orElse(false);
		final WorklistTableParams tparams = new WorklistTableParamsImpl(new ListDescriptorImpl(), session, null, null, bRegisteredViewer, null);

		tparams.setFieldsDirectly(new String[]{colId});
		tparams.setFiltersDirectly(new Properties());
		tparams.setPageDirectly(1);
		// The single column is also the sort key, given with an "a_" prefix on the colid.
		tparams.setSortsDirectly(new String[]{"a_" + colId});
		tparams.setPageSize(-1);
		tparams.disableExtraOrdering(); //makes it possible to order by a sql column
		tdesc.setFieldManager(fm);

		tdesc.setTableParams(tparams);
		tdesc.setTableProperties(tprop);

		final Result result = new DBLDSWrapperNatSqlResultImpl(tdesc,
		        EntryLayoutFactory.getDefaultDBLDS(layoutType, session),
		        session.getUser(),
		        DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, true, false);
	    ((DBLDSWrapperNatSqlResult)result).setSkipMainIDField(true);

		tdesc.setResult(result);
        // Database values are appended after the predefined ones; null, empty and already present
        // values are skipped.
        while (result.next(session)) {
        	String value = result.getValue(session, colId);
        	if (value != null && !value.isEmpty() && !rawValueSet.contains(value)) {
		        rawValueSet.add(value);
        	}
        }
    	return rawValueSet;
    }

}
