/*
 * Backs a settings screen for field labels and calculated fields. It lists tables and their DICOM
 * fields from the Dcfields/Dctables catalog. It loads and saves each field's value list and config
 * properties. It validates, writes, registers and deletes calculated-field expression files kept
 * in per-layout directories, spreads those changes with the proliferate calls, and logs each
 * change as an event. When an existing calculated field is saved, prepareActionTodo must run
 * before anything is written, because it snapshots the study lists of the affected list actions;
 * doActionTodo then applies its recorded instructions after a save with no errors.
 * getSelectFilterDbList builds select-filter options from enum values, list files and distinct
 * database values.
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
import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListsWithActions;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsCalcField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsValidationFields;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.DeleteModeEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.EditModeEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.SaveFieldResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.TooManyRowsException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.ServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOUsePersonNameFilter;
import com.calretro.rmisubstitute.call.proliferate.ProliferateCalcFieldOper;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFieldNamesRec;

import mellevex.dotcom.DotcomConfig;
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
import mellevex.imsession.IMEnv;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
	 * Tag passed to every log event and to some debug lines sent from this class.
	 */
	private static final String LOGID = "CustomizeLabelsToolbox";
	private static final String INVALIDCHARS = "\"'<>\\/";
	/**
	 * Negated character class over the six forbidden characters. With matches() the whole label
	 * must consist of allowed characters, so "Study date" passes and "a/b" fails.
	 */
	private static final String REGEXP_VALIDCHARS = "[^" + INVALIDCHARS + "]*";
	
	/**
	 * Only these layouts have calculated-field directories read here; for any other layout, or a
	 * null one, getCalcField and getCalcFields return null.
	 */
	private static final Set<String> layoutsWithCalcFields = new HashSet<>(Arrays.asList("pacsStudy", "Doctype", "schLog", "mcs", "user"));

	public enum FieldType {
		DICOM_FIELD, PRESET_CALCFIELD, CUSTOM_CALCFIELD;
	}

	/**
	 * Classifies by the first character only: "p…" is a preset calculated field, "x…" is a custom
	 * one (genCalcFieldColid produces this form), and every other colid is treated as a DICOM
	 * field.
	 */
	public static FieldType getFieldType(String colid) {
		if (colid.startsWith("p"))
			return FieldType.PRESET_CALCFIELD;
		else if (colid.startsWith("x"))
			return FieldType.CUSTOM_CALCFIELD;
		else
			return FieldType.DICOM_FIELD;
	}

	/**
	 * Returns a localized error text, or null when the label is acceptable. Only custom calculated
	 * fields must have a non-blank label; preset and DICOM labels may be empty, and
	 * checkAndSaveLabel then drops the stored override.
	 */
	private static String validateLabel(String colid, String label) {
		if (FieldType.CUSTOM_CALCFIELD.equals(getFieldType(colid))
				&& (null == label || "".equals(label.trim()))) {
			return LocalizedMessage
					.getSimpleMessage("EXCEPTION_ERROR_LABEL_EMPTY");

		}
		// Any forbidden character anywhere rejects the label; the message gets the forbidden
		// characters appended, each separated by a space, so the user can see which ones to
		// remove.
		if (!label.matches(REGEXP_VALIDCHARS))
			return LocalizedMessage
					.getSimpleMessage("EXCEPTION_ERROR_LABEL_INVALID_CHAR")
					+ "\" \' < > \\ /";
		return null;
	}

	/**
	 * Sorts every known table by its UI name, skips the hidden ones, and pairs each SQL name with
	 * its UI name for the table chooser.
	 */
	public static List<ListItemString> getAllTables() {
		final String[] sqlTableArray = IMBaseFieldManagerImpl.sortTablesByUiName(IMBaseFieldManagerImpl.ALLTABLES.toArray(new String[0]));
		final List<ListItemString> tableList = new ArrayList<>();
		for (String table : sqlTableArray) {
			if (!IMBaseFieldManagerImpl.HIDDENTABLES.contains(table)) {
				tableList.add(new ListItemString(table,IMBaseFieldManagerImpl.getTableUiName(table)));
			}
		}
		return tableList;
	}

	public static String getTableNamePrefix(String tableSqlName) {
		return IMBaseFieldManagerImpl.getTablePrefix(tableSqlName);
	}

	/**
	 * Decides by the type's first filter only: date, date-time interval, number and DB-select
	 * filters make a field non-editable, and every other filter kind counts as editable.
	 */
	public static boolean isFieldEditable(String colId) {
		IMType fieldType = IMType.getTypeForColid(colId);

		IMFilter filterType = fieldType.getFilter(0);

		if (filterType instanceof IMFilterDate
				|| filterType instanceof IMFilterDateTimeInterval
				|| filterType instanceof IMFilterNumber
				|| filterType instanceof IMFilterDBSelect) {
			return false;
		}
		return true;
	}

	/**
	 * Returns one entry per COLID. Consecutive rows that share a COLID are merged, and their DICOM
	 * tags are joined into one display string.
	 */
	public static List<CustLabelsDicomField> getDicomFields(String tableSqlName)
			throws SQLException {
		IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
		String select = "SELECT distinct VR,UINAME,DBNAME,DICOMTAG,COLID FROM Dcfields natural join Dctables WHERE TABLENAME=?"
				+ " ORDER BY UINAME,DICOMTAG";
		try (PreparedStatement commandSQL = EPDBConnector.tl_instance().getDB().prepareStatement(select);) {
			commandSQL.setString(1, tableSqlName);

			ResultSet resultSQL = commandSQL.executeQuery();
			// The "---" values mark that no field has been collected yet, so the first row starts
			// a group instead of flushing an empty one.
			String vr = "";
			String dcmtag = "";
			String uiname = "---";
			String name = "---";
			String dbname = "---";
			String field = "---";

			List<CustLabelsDicomField> resultList = new ArrayList<>();
			// A field is offered as editable only when its table's layout is edited and its filter
			// type allows editing.
			boolean editableTable = LayoutDescriptor.isTableLayoutEdited(tableSqlName);
			while (resultSQL.next()) {
				String nfield = resultSQL.getString("COLID");
 
				// Internal fields are dropped before grouping, so they never start or extend an
				// entry.
				if (IMBaseFieldManagerImpl.INTERNALFIELDS.contains(nfield))
					continue;

				// A new COLID first flushes the entry collected so far and then starts a new one.
				// For example, rows (c1, tag A), (c1, tag B), (c2, empty tag) give c1 with "(A) ,
				// (B)" and c2 with an empty tag string.
				if (!nfield.equals(field)) {
					if (!"---".equals(field))
						resultList.add(new CustLabelsDicomField(vr, field,
								dcmtag, dbname, uiname, name, editableTable && isFieldEditable(field)));
					String d = resultSQL.getString("DICOMTAG");
					if (!"".equals(d))
						dcmtag = "(" + d + ")";
					else
						dcmtag = "";
					uiname = resultSQL.getString("UINAME");
					dbname = resultSQL.getString("DBNAME");
					field = resultSQL.getString("COLID");
					// The displayed name comes from the default field manager's header name, not
					// from the UINAME column.
					name = fm.getHeaderName(field);
					vr = resultSQL.getString("VR");
				} else {
					// add another tag in the sequence
					String d = resultSQL.getString("DICOMTAG");
					// Empty tags add nothing. The first non-empty tag is written without a leading
					// separator.
					if (!"".equals(d))
						if ("".equals(dcmtag))
							dcmtag = "(" + d + ")";
						else
							dcmtag += " , (" + d + ")";
				}
			} // while
			// Flushes the last group after the loop. If no row survives filtering, the entry is
			// built from the "---" placeholders and an empty VR.
			resultList.add(new CustLabelsDicomField(vr, field, dcmtag, dbname,
					uiname, name, editableTable && isFieldEditable(field)));

			return resultList;
		}
	}

	/**
	 * Writes one value per line, each followed by a newline; for example, values A and B give
	 * "A\nB\n".
	 */
	private static String getEnumFieldContent(IMTypeEnum imTypeEnum) {
		var contentBuilder = new StringBuilder();
		for (String value : imTypeEnum.enumValues()) {
			contentBuilder.append(value + "\n");
		}
		return contentBuilder.toString();
	}

	/**
	 * Gathers everything the edit dialog shows for one field. For enum types the content is the
	 * enum values; for other types it is the .lst file from the user type directory, falling back
	 * to the system directory and then to "". Config flags are read with their enum defaults.
	 */
	public static CustLabelsEditDicomField loadEditDicomField(
			String tableSqlName, String field) {
		CustLabelsEditDicomField result = new CustLabelsEditDicomField();

		IMType imType = IMType.getTypeForColid(field);

		boolean isEnum = false;
		if (imType instanceof IMTypeEnum)
			isEnum = true;
		result.setEnum(isEnum);

		if (isEnum) {
			try {
				result.setContent(getEnumFieldContent((IMTypeEnum) imType));
			} catch (RuntimeException rex) {
				result.setContent("");
			}
		} else {
			String content = mellevex.util.Helper
					.readTextFile(ConfigFileResultImpl.getUserTypeConfDir() + "/" + field
							+ ".lst");
			if (content == null) {
				content = mellevex.util.Helper
						.readTextFile(ConfigFileResultImpl.getSystemTypeConfDir() + "/"
								+ field + ".lst");
			}
			if (content == null) {
				content = "";
			}
			result.setContent(content);
		}

		// Only the exact string "true" counts, so any other stored value gives false.
		boolean isEnforced = "true"
				.equals(IMType.getFieldConfProperty(field,
						IMType.ENFORCEVALUELIST,
						DicomFieldConfigEnum.enforceValueList.getDefaultValue()));
		result.setEnforceValueList(isEnforced);

		// Any failure while checking the index, including errors, reports "not permitted" and is
		// logged, so the dialog still loads.
		try {
			result.setEnumFromDbPermitted(isEnumFromDbPermitted(tableSqlName,
					field));
		} catch (Throwable t) {
			result.setEnumFromDbPermitted(false);
			Helper.defaultCatch(t);
		}

		boolean isStrictEnum = "true"
				.equals(IMType.getFieldConfProperty(field,
						IMType.ISSTRICTENUM,
						DicomFieldConfigEnum.isStrictEnum.getDefaultValue()));
		result.setStrictEnum(isStrictEnum);

		// Both the server-wide default limit and the field's own stored value are sent. The field
		// value is read without a default, so the dialog can tell the two apart.
		result.setOptionsLimitDefault(IMBaseFieldManagerImpl.getOptLimitServer());
		String optLimit = IMType.getFieldConfProperty(field,
				IMBaseFieldManagerImpl.OPTIONSLIMIT);
		result.setOptionsLimit(optLimit);

		int defSearchMode = IMFilter.getDefaultSearchMode(field);
		result.setDefaultSearchMode(defSearchMode);

		IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
		result.setFieldLength(fm.getActualLength(field));

		// Person-name types only: the dialog gets every filter option with its localized label,
		// plus the field setting wrapped together with the server default.
		if (imType instanceof IMTypePN) {
			KeyValueList<String, UsePersonNameFilterEnum> personNameFilterItems = new KeyValueList<String, UsePersonNameFilterEnum>();
			for (UsePersonNameFilterEnum item : UsePersonNameFilterEnum.values()) {
				personNameFilterItems.add(
						LocalizedMessage.getSimpleMessage(item.getLocalizedLabelKey()),
						item);
			}
			result.setUsePersonNameFilterOptions(personNameFilterItems);
			String serverDefaultPersonNameFilterProp = ConfigIOUsePersonNameFilter.loadComposedValue();
			// Starts from the factory default. It is replaced only when the configured server
			// value, uppercased, names an enum constant; an unknown name is logged and the factory
			// default stays.
			UsePersonNameFilterEnum serverDefaultPersonNameFilter = UsePersonNameFilterEnum.getFactoryDefault();
			try {
				serverDefaultPersonNameFilter = UsePersonNameFilterEnum.valueOf(serverDefaultPersonNameFilterProp.toUpperCase());
			} catch (IllegalArgumentException e) {
				Helper.defaultCatch(e);
			}
			String actPersonNameFilterProp = IMType.getFieldConfProperty(field,
					DicomFieldConfigEnum.UsePersonNameFilter.name());
			// Stays null when the field property is blank or unrecognized, so only the server
			// default is supplied in that case.
			UsePersonNameFilterEnum actPersonNameFilter = null;
			if (actPersonNameFilterProp != null && !actPersonNameFilterProp.isBlank()) {
				try {
					actPersonNameFilter = UsePersonNameFilterEnum.valueOf(actPersonNameFilterProp.toUpperCase());
				} catch (IllegalArgumentException e) {
					Helper.defaultCatch(e);
				}
			}
			result.setUsePersonNameFilter(new InheritedValue<UsePersonNameFilterEnum>(
					actPersonNameFilter, serverDefaultPersonNameFilter));
		}

		return result;
	}

	/**
	 * Validates first and returns the errors without writing anything if any are found. Otherwise
	 * it writes the value list file for non-enum types, builds the property set, and records each
	 * changed value in a log event. Properties are written and the event is sent only when at
	 * least one change was recorded; the returned map is then empty.
	 */
	public static Map<String, String> saveEditDicomField(Session sess, String field,
			CustLabelsEditDicomField newValue) {
		Map<String, String> errorMap = new HashMap<>();
		IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
		int fieldLength = fm.getActualLength(field);
		// The list content is checked against the field's actual length; an error here uses the
		// localized "too long" message.
		boolean contentValid = CustLabelsValidationFields
				.isContentValid(newValue.getContent(), fieldLength);
		if (!contentValid)
			errorMap.put(CustLabelsValidationFields.content.name(), LocalizedMessage
					.getSimpleMessage("CUST_LABELS_DICOMLISTVALUE_TOOLONG"));
		String newOptLimit = newValue.getOptionsLimit();
		// A null limit skips the check. A non-integer such as "abc", or an empty string, which
		// parseInt also rejects, adds an error.
		if (newOptLimit != null) {
			try {
				Integer.parseInt(newOptLimit);
			} catch (NumberFormatException ex) {
				errorMap.put(CustLabelsValidationFields.optionslimit.name(), LocalizedMessage
						.getSimpleMessage("CUST_LABELS_INT_EMPTY_INVALID"));
			}
		}

		if (errorMap.size() > 0)
			return errorMap;

		ModifyCalcFieldEvent logEvent = ModifyCalcFieldEvent.createModifyDicomEvent(
				LOGID, sess.getUser().getUserId(), sess.getSessionId(), field);

		// Makes sure the user type directory exists before the list file is written into it.
		new File(ConfigFileResultImpl.getUserTypeConfDir()).mkdirs();

		IMType imType = IMType.getTypeForColid(field);
		if (!(imType instanceof IMTypeEnum)) {
			// Carriage returns are removed so that CRLF input is stored with plain "\n" line
			// endings. The file is written on every save of a non-enum field, and only a real
			// change is logged.
			String newContent = mellevex.util.Helper
					.replace(newValue.getContent(), "\r", "");
			String contentFileName = ConfigFileResultImpl.getUserTypeConfDir() + "/" + field
					+ ".lst";
			String oldContent = mellevex.util.Helper
					.readTextFile(contentFileName);
			mellevex.util.Helper.writeTextFile(contentFileName, newContent);
			if (LogToolbox.isValueChanged(oldContent, newContent))
				logEvent.appendChangedValueText("List value content changed");
		}

		// Collects the properties to store. A key left out of newProps, such as the options limit
		// when it is null, is not part of the written set.
		IMProperties newProps = new IMProperties();
		boolean oldIse = "true"
				.equals(IMType.getFieldConfProperty(field,
						IMType.ISSTRICTENUM,
						DicomFieldConfigEnum.isStrictEnum.getDefaultValue()));
		boolean newIse = newValue.isStrictEnum();
		newProps.setProperty(IMType.ISSTRICTENUM, "" + newIse);
		LogToolbox.appendIfChangedValue(logEvent,
				ChangedValueKey.CUSTLABEL_DICOM_FIELD_ISSTRICTENUM, oldIse, newIse);

		String oldOptLimit = IMType.getFieldConfProperty(field,
				IMBaseFieldManagerImpl.OPTIONSLIMIT);
		if (newOptLimit != null) {
			newProps.setProperty(IMType.OPTIONSLIMIT, newOptLimit);
		}
		LogToolbox.appendIfChangedValue(logEvent,
				ChangedValueKey.CUSTLABEL_DICOM_FIELD_OPTIONSLIMIT, oldOptLimit,
				newOptLimit);

		// Enforce-list and default search mode apply to non-enum types only; enum fields never
		// store them here.
		if (!(imType instanceof IMTypeEnum)) {
			String oldEnforce = IMType.getFieldConfProperty(field,
					IMType.ENFORCEVALUELIST);
			String newEnforce = String.valueOf(newValue.isEnforceValueList());
			newProps.setProperty(IMType.ENFORCEVALUELIST, newEnforce);
			LogToolbox.appendIfChangedValue(logEvent,
					ChangedValueKey.CUSTLABEL_DICOM_FIELD_ENFORCEVALUELIST,
					oldEnforce, newEnforce);

			String oldFilterMode = String.valueOf(IMFilter.getDefaultSearchMode(field));
			String newFilterMode = String.valueOf(newValue.getDefaultSearchMode());
			newProps.setProperty(IMFilter.DEFAULT_FILTER_MODE, newFilterMode);
			LogToolbox.appendIfChangedValue(logEvent,
					ChangedValueKey.CUSTLABEL_DICOM_FIELD_DEFAULTSEARCHMODE,
					oldFilterMode, newFilterMode);
		}

		if (imType instanceof IMTypePN) {
			String oldUsePNFilter = IMType.getFieldConfProperty(field,
					DicomFieldConfigEnum.UsePersonNameFilter.name());
			// Stays null when the dialog has no explicit choice; the key is then left out of
			// newProps, and the change is logged against null.
			String newUsePNFilter = null;
			if (newValue.getUsePersonNameFilter() != null
					&& newValue.getUsePersonNameFilter().getValue() != null) {
				newUsePNFilter = newValue.getUsePersonNameFilter().getValue().getPropertyValue();
			}
			if (newUsePNFilter != null)
				newProps.setProperty(DicomFieldConfigEnum.UsePersonNameFilter.name(),
						newUsePNFilter);
			LogToolbox.appendIfChangedValue(logEvent,
					ChangedValueKey.CUSTLABEL_DICOM_FIELD_USEPERSONNAMEFILTER,
					oldUsePNFilter, newUsePNFilter);
		}

		// The config file is rewritten only if some value changed. This keeps a no-op save from
		// touching the file or sending an empty event.
		if (logEvent.getChangedValues().size() > 0) {
			Helper.DEBUG(LOGID, "saveEditDicomField: " + logEvent.getChangedValues().size()
					+ " properties has changed, cfg file will be overwritten and log event will be sent.");
			IMType.setFieldConfProperties(field, newProps);
			LogToolbox.sendEvent(logEvent);
		} else {
			Helper.DEBUG(LOGID,
					"saveEditDicomField: 0 property has changed, cfg file will be kept and log event will be discarded.");
		}

		return errorMap;
	}

	/**
	 * Returns the layout type of the table's layout descriptor, or null when the table has none.
	 */
	public static String getLayoutType(String tableSqlName) {
		String layoutType = null;
		LayoutDescriptor ldesc = LayoutDescriptor.getLD4Table(tableSqlName);
		if (ldesc != null)
			layoutType = ldesc.m_slayoutType;
		return layoutType;
	}

	/**
	 * Maps colid to header name for every field of the layout's default field manager, leaving out
	 * calculated and internal fields. Returns an empty map when the layout has no field manager.
	 */
	private static Map<String, String> getAvailableFieldsForLayout(Session session,
			String layoutType) {

		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance()
				.get(TableBrokerFacade.Caller);

		Map<String, String> availableFieldsForLayout = new HashMap<>();

		IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session,
				layoutType);
		if (fm != null) {
			String[] allFields = fm.getFields();
			for (String field : allFields) {
				if (!tb.isCalculated(field) && !tb.getInternalFields().contains(field)) {
					String name = fm.getHeaderName(field);
					availableFieldsForLayout.put(field, name);
				}
			}
		}

		return availableFieldsForLayout;
	}

	/**
	 * colid still carries its ".exp" file extension here. A file in the customer directory
	 * overrides the one in the EP directory; when it is absent, the EP file is read and the field
	 * counts as not overridden.
	 */
	private static CustLabelsCalcField getCalcField(Session session,
			IMBaseFieldManagerImpl fm, String calcFieldDirEP, String calcFieldDir,
			String colid) throws SQLException, EPException {
		String fileName = calcFieldDir + "/" + colid;
		boolean isOverRidden = true;
		if (!new File(fileName).exists()) {
			isOverRidden = false;
			fileName = calcFieldDirEP + "/" + colid;
		}

		String expr = mellevex.util.Helper.readTextFile(fileName);

		// Strips the extension for the label lookup and the result, e.g. "x105.exp" becomes
		// "x105".
		int ext = colid.indexOf(".");
		if (ext != -1) {
			colid = colid.substring(0, ext);
		}

		String label = fm.getHeaderName(colid);
		Helper.DEBUG(LOGID, "List calculated fields: colid=" + colid + " expr=" + expr);

		// Custom fields are DELETABLE. Preset fields are RESETABLE when overridden and NO_DELETE
		// otherwise. Any field used in a saved list filter becomes FILTERED_IN_LIST, whichever of
		// these it was.
		DeleteModeEnum deleteMode = DeleteModeEnum.DELETABLE;
		if (colid.startsWith("p")) {
			if (isOverRidden)
				deleteMode = DeleteModeEnum.RESETABLE;
			else
				deleteMode = DeleteModeEnum.NO_DELETE;
		}

		String unavailableHint = null;
		try {
			// A lookup failure is only logged and leaves the hint null.
			if (ListDbToolbox.isObjectInObjectless(colid)) {
				unavailableHint = LocalizedMessage
						.getSimpleMessage("HINT_CALC_FIELD_ON_OBJECTLESS");
			}
		} catch (IMException ex) {
			Helper.defaultCatch(ex);
		}

		EditModeEnum editMode = EditModeEnum.EDITABLE;
		ListsWithActions listsWithActions = null;
		List<SavedList> savedListsWithColid = ListDbToolbox
				.getListsHavingColidInFilter(colid);
		if (savedListsWithColid != null && savedListsWithColid.size() != 0) {
			deleteMode = DeleteModeEnum.FILTERED_IN_LIST;
			listsWithActions = new ListsWithActions(ActionDbToolbox
					.collectListsWithActions(session, savedListsWithColid));
			// When hasAction throws a UserlandException for the session's rights, the field is
			// shown as RELATED_ACTION_NO_RIGHT instead of editable.
			try {
				listsWithActions.hasAction(session.getRights(),
						LocalizedMessage.getSimpleMessage("CUST_LABELS_ACTION_NO_RIGHT"));
			} catch (UserlandException ue) {
				editMode = EditModeEnum.RELATED_ACTION_NO_RIGHT;
			}
		}

		return new CustLabelsCalcField(colid, label, expr, deleteMode, editMode,
				unavailableHint, listsWithActions);
	}

	/**
	 * Appends ".exp" because the five-argument overload expects a file name, not a bare colid.
	 */
	private static CustLabelsCalcField getCalcField(Session session, String layoutType,
			String colid) throws SQLException, EPException {
		if (layoutType != null && layoutsWithCalcFields.contains(layoutType)) {
			IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
			String calcFieldDirEP = ConfigFileResultImpl.getEPCalculatedFieldsDir() + "/" + layoutType;
			String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + layoutType;
			return getCalcField(session, fm, calcFieldDirEP, calcFieldDir, colid
					+ ".exp");
		} else {
			return null;
		}
	}

	public static List<CustLabelsCalcField> getCalcFields(Session session,
			String layoutType) throws SQLException, EPException {
		if (layoutType != null && layoutsWithCalcFields.contains(layoutType)) {
			IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
			List<CustLabelsCalcField> resultList = new ArrayList<>();

			String calcFieldDirEP = ConfigFileResultImpl.getEPCalculatedFieldsDir() + "/" + layoutType;
			String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + layoutType;

			// The case-insensitive TreeSet merges names present in both directories, so an
			// overridden preset field is listed once. The result is ordered ignoring case.
			TreeSet<String> calcFiles = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			String[] filesArray = mellevex.util.Helper.getDirectoryContentAsStringArray(
					calcFieldDirEP, "*.exp");
			// A missing directory yields null and is simply skipped, so layouts with no files
			// return an empty list.
			if (filesArray != null)
				calcFiles.addAll(Arrays.asList(filesArray));
			filesArray = mellevex.util.Helper.getDirectoryContentAsStringArray(calcFieldDir,
					"*.exp");
			if (filesArray != null)
				calcFiles.addAll(Arrays.asList(filesArray));

			if (!calcFiles.isEmpty()) {
				Iterator<String> iter = calcFiles.iterator();
				while (iter.hasNext()) {
					String colid_exp = iter.next();
					resultList.add(getCalcField(session, fm, calcFieldDirEP,
							calcFieldDir, colid_exp));
				}
			}
			return resultList;
		} else {
			return null;
		}
	}

	/**
	 * Builds a colid as "x", then one encoded character for the layout's list type, then a
	 * two-digit number from 00 to 99. The number comes from the stored counter or, when there is
	 * none, from the highest file name. It then probes for a free file, wrapping at 100 and
	 * failing after 100 collisions, and finally stores the following number as the new counter.
	 */
	private static String genCalcFieldColid(String layoutType) {
		String colid = null;
		int listType = LayoutDescriptor
				.getLD4LayoutType(layoutType).m_ilistType;
		// The encoded list type must be exactly one character, because the colid format reserves
		// one position for it; otherwise generation fails.
		String ltypeEncoded = FieldPointer.maxRadEncode("" + (char) listType);

		if (ltypeEncoded.length() != 1)
			throw new RuntimeException(
					LocalizedMessage
							.getSimpleMessage("EXCEPTION_ERROR_TOO_MANY_LAYOUT_TYPES"));

		String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + layoutType;
		File dir = new File(calcFieldDir);
		int calcNum = GenericUserListImpl
				.getNextCalcField(listType);
		int numOfFields = 0;

		// -1 means no counter is stored; the code then starts from 0 unless files exist.
		if (calcNum == -1) {
			// there isn't next number in the properties - searching for the
			// latest calculated field number
			calcNum = 0;

			if (dir.exists()) {
				// calculating next number
				String[] names = dir.list();
				// Sorts the file names and reads the characters at positions 2 and 3 of the last
				// one as its number. For example, "xA07.exp" gives "07", so the next number is 8.
				if (names.length > 0) {
					Arrays.sort(names);
					mellevex.util.Helper.DEBUG("filenames:" + mellevex.util.Helper.toString(names));
					String last = names[names.length - 1];
					String lastnum = last.substring(2, 4);
					mellevex.util.Helper.DEBUG("lastnum:" + lastnum);

					try {
						calcNum = Integer.parseInt(lastnum) + 1;
						// Wraps after 99, so "99" yields 0.
						if (calcNum >= 100)
							calcNum = 0;
					} catch (NumberFormatException e) {
						// An unparsable name is logged and leaves calcNum at 0.
						mellevex.util.Helper.ERRORLOG("cannot parse:" + lastnum);
					}
				}
			}
		}

		colid = "x" + ltypeEncoded + mellevex.util.Helper.getIntWithZeros(calcNum, 2);

		// Skips numbers whose .exp file already exists. numOfFields counts collisions, and
		// reaching 100 means every two-digit number is taken.
		if (dir.exists()) {
			// now checking that the feature no. is really free
			while (new File(calcFieldDir + "/" + colid + ".exp").exists()) {
				calcNum++;
				numOfFields++;
				if (numOfFields >= 100)
					throw new RuntimeException(
							LocalizedMessage
									.getSimpleMessage("EXCEPTION_ERROR_TOO_MANY_CALCULATES_FIELDS"));
				if (calcNum >= 100)
					calcNum = 0;
				colid = "x" + ltypeEncoded
						+ mellevex.util.Helper.getIntWithZeros(calcNum, 2);
			}
		}

		// Advances the counter past the chosen number, wrapping 99 to 0. The counter moves on even
		// when the page is only loaded and never saved.
		if (++calcNum >= 100)
			calcNum = 0;
		GenericUserListImpl.setNextCalcField(
				listType, calcNum);
		return colid;
	}

	/**
	 * For a new field (colId null) the page gets a freshly generated colid with empty label and
	 * expression; otherwise it gets the stored field, which is null for layouts without calculated
	 * fields. Table list, prefix and DICOM fields stay null because this page doesn't use them.
	 */
	public static CustLabelsPageData loadAddEditCalcPage(Session session, String selectedTableSqlName,
			String colId)
			throws SQLException, EPException {
		CustLabelsPageData data = new CustLabelsPageData();
		data.tableList = null;
		data.selectedTable = selectedTableSqlName;
		data.tablePrefix = null;
		data.dicomFieldList = null;

		String layoutType = CustLabelsToolbox.getLayoutType(data.selectedTable);

		List<CustLabelsCalcField> calcFieldList = new ArrayList<>();
		CustLabelsCalcField calcField = null;
		if (colId == null) {
			calcField = new CustLabelsCalcField(
					CustLabelsToolbox.genCalcFieldColid(layoutType), "", "",
					DeleteModeEnum.DELETABLE, EditModeEnum.EDITABLE, null, null);
		} else {
			calcField = CustLabelsToolbox.getCalcField(session, layoutType, colId);
		}
		calcFieldList.add(calcField);
		data.calcFieldList = calcFieldList;

		data.availableFieldsForLayout = CustLabelsToolbox.getAvailableFieldsForLayout(
				session,
				layoutType);

		data.helpUrl = getHelpUrl();

		return data;
	}

	/**
	 * First removes the field's label from the names file and proliferates that. It then deletes
	 * the customer .exp file if present. Preset fields are re-registered, since their EP
	 * expression file is left in place; custom fields are unregistered. Each branch proliferates
	 * its operation and logs a matching event.
	 */
	public static void deleteCalcField(Session sess, String layoutType, String field) {
		mellevex.util.IMProperties.removeValueFromFile(
				ProliferateFieldNamesRec.FNAME, field);
		(new ProliferateFieldNamesRec())
				.proliferateOnly(RMISubstitute
						.createContext(sess));
		String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir()
				+ "/" + layoutType;
		String fileName = calcFieldDir + "/" + field + ".exp";
		File expFile = new File(fileName);
		if (expFile.exists()) {
			expFile.delete();
		}
		if (field.startsWith("p")) {
			IMBaseFieldManagerImpl.reRegisterCalcField(sess, field);
			(new ProliferateCalcFieldOper("reregister", layoutType, field))
					.proliferateOnly(RMISubstitute
							.createContext(sess));
			ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyFieldEvent(LOGID,
					sess.getUser().getUserId(), sess.getSessionId(), field);
			event.appendChangedValueText("reRegistered field " + field);
			LogToolbox.sendEvent(event);
		} else {
			IMBaseFieldManagerImpl.unRegisterCalcField(field);
			(new ProliferateCalcFieldOper("delete", layoutType, field))
					.proliferateOnly(RMISubstitute
							.createContext(sess));
			LogToolbox.sendEvent(ModifyCalcFieldEvent.createDeleteFieldEvent(LOGID,
					sess.getUser().getUserId(), sess.getSessionId(), field));
		}
	}

	/**
	 * The old prefix is read before the new one is set, so the event can record the change from
	 * old to new.
	 */
	public static void saveTablePrefix(Session sess, String tableSqlName, String prefix) {
		String oldPrefix = IMBaseFieldManagerImpl.getTablePrefix(tableSqlName);
		IMBaseFieldManagerImpl.staticSetTablePrefix(tableSqlName, prefix);
		ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyTablePrefixEvent(LOGID,
				sess.getUser().getUserId(), sess.getSessionId());
		event.appendChangedValue(ChangedValueKey.CUSTLABEL_TABLEPREFIX, oldPrefix, prefix);
		LogToolbox.sendEvent(event);
	}

	/**
	 * Returns a validation message and writes nothing, or returns null after rewriting and
	 * proliferating the names file. presetPrp holds the preset default names. A preset field is
	 * touched only if it already has an override or the label differs from its preset name. A
	 * label equal to the local default name, or an empty one, removes the override instead of
	 * storing it.
	 */
	private static String checkAndSaveLabel(Session sess, String colid, String label,
			boolean newCalcField)
			throws SQLException {
		IMProperties presetPrp = new IMProperties();
		presetPrp.recRead(IMEnvBase
				.getEnv("CASES_HOME")
				+ "/cfg/calculated_fields/fieldNames.rec");
		IMProperties p = new IMProperties();
		p.recRead(ProliferateFieldNamesRec.FNAME);
		String curName = p.getProperty(colid);
		String localName = IMBaseFieldManagerImpl.getDefaultLocalUiName(colid);
		// The label before this change, used for the log: the stored override if there is one,
		// otherwise the local default name.
		String oldLabel = (curName == null) ? localName : curName;
		String customLabel = label;
		String labelErrorMessage = validateLabel(colid, customLabel);
		if (labelErrorMessage != null) {
			return labelErrorMessage;
		}

		boolean isPresetField = colid.startsWith("p");
		boolean needSet = !isPresetField;
		if (!needSet) {
			// Example: preset field with preset name "Age" and no override, new label "Age":
			// needSet stays false and nothing changes. With "Patient age", the label is stored.
			needSet = curName != null
					|| !customLabel.equals(presetPrp.getProperty(colid));
		}

		if (needSet) {
			if (localName != null
					&& (customLabel.equals(localName) || customLabel.isEmpty())) {
				p.remove(colid);
			} else {
				p.setProperty(colid, customLabel);
			}
		}
		// New fields are not logged here; checkAndSaveCalcExpr puts their label into the add
		// event.
		if (!newCalcField) {
			String newLabel = customLabel;
			if (LogToolbox.isValueChanged(oldLabel, newLabel)) {
				ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyLabelEvent(LOGID,
						sess.getUser().getUserId(), sess.getSessionId(), colid);
				event.appendChangedValue(ChangedValueKey.CUSTLABEL_FIELD_LABEL, oldLabel, newLabel);
				LogToolbox.sendEvent(event);
			}
		}
		// The names file is written and proliferated on every call, even when p was not modified.
		p.recWrite(ProliferateFieldNamesRec.FNAME);
		(new ProliferateFieldNamesRec())
				.proliferateOnly(RMISubstitute
						.createContext(sess));
		return null;
	}

	/**
	 * Validates an expression by compiling it to SQL for the layout and collecting join sets for
	 * the tables of every column it references. It then runs "select <sql> from <joins> limit 1".
	 * Any failure there becomes an IMException with a localized message. A null layout instead
	 * throws a plain Exception, which callers that catch only IMException let propagate.
	 */
	private static void validateCalcExpr(Session sess, String layoutType,
			String tableSqlName,
			String colid, String label, String exp, boolean newCalcField)
			throws Exception {

		if (layoutType == null) {
			mellevex.util.Helper.ERRORLOG(
					"Error in saveCalcExpr! Called on table:" + tableSqlName
									+ " colid:" + colid +
									" label:" + label + " expr:" + exp + " new:"
									+ newCalcField + ". Layout is null!");
			throw new Exception(
					"Calculated field cannot be saved!");
		}
		IMExpressionEvaluator eval = new IMExpressionEvaluator();
		IMExpressionContextLayout context = new IMExpressionContextLayout(
				layoutType);
		IMExpression resultExp = eval.getExpressionSQL(sess, exp, context);

		DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS(layoutType);

		List<DBLDSWrapperSqlResultImpl.JoinTableSet> tables = new Vector<>();
		mellevex.util.Helper.DEBUG("calcfields colids" + mellevex.util.Helper.toString(context.m_colids));
		for (String tmpColid : context.m_colids) {
			DBLDSWrapperSqlResultImpl.addTable(dblds, tables, dblds.getTableFor(tmpColid), false);
		}
		mellevex.util.Helper.DEBUG("calcfields tables" + mellevex.util.Helper.toString(tables));

		// Expressions containing "counttasks" also need Dcstudy joined, so a join set for it is
		// added.
		if (exp.indexOf("counttasks") != -1) {
			DBLDSWrapperSqlResultImpl.JoinTableSet study = new DBLDSWrapperSqlResultImpl.JoinTableSet();
			study.add(new DBLDSWrapperSqlResultImpl.JoinTable("Dcstudy", true));
			tables.add(study);
		}

		String fromClause = "";
		// With no referenced columns there is no from clause, so a constant expression is checked
		// as a bare "select … limit 1".
		if (tables.size() >= 1)
			fromClause = " from " + DBLDSWrapperSqlResultImpl.createNaturalFromClause(tables, dblds,
					null);
		mellevex.util.Helper.DEBUG("calcfields before query");

		try {
			String query = "select " + resultExp.getSQL() + fromClause
					+ " limit 1";
			mellevex.util.Helper.DEBUG("calcfields semantic check query:" + query);
			// Only whether the query runs matters; its result is never read.
			Statement st = EPDBConnector.tl_instance().getDB().createStatement();
			st.executeQuery(query);
		} catch (Throwable ex) {
			mellevex.util.Helper.ERRORLOG("calcfields semantic check failed:" + mellevex.util.Helper.throwable2String(ex));
			throw new IMException(
					LocalizedMessage
							.getSimpleMessage("EXCEPTION_ERROR_EXPRESSION_SQL_FAILED"));
		}

	}

	/**
	 * Validates, then writes the expression file if needed. A preset field is written when an
	 * override already exists or when the trimmed expression differs from the EP default. A custom
	 * field is always written. save=false skips writing but still validates. Returns the
	 * IMException message or null; other exceptions propagate.
	 */
	private static String checkAndSaveCalcExpr(Session sess, String tableSqlName,
			String colid, String label,
			String exp, boolean newCalcField, boolean save,
			Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionsTodo) throws Exception {

		String errorMessage = null;

		String layoutType = CustLabelsToolbox.getLayoutType(tableSqlName);

		try {
			validateCalcExpr(sess, layoutType, tableSqlName, colid, label, exp, newCalcField);
			String calcFieldDirEP = ConfigFileResultImpl.getEPCalculatedFieldsDir() + "/" + layoutType;
			String calcFieldDir = ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + layoutType;

			(new File(calcFieldDir)).mkdirs();

			boolean needSave = true;
			String oldExp = null;
			boolean isPresetField = colid.startsWith("p");
			if (isPresetField) {
				needSave = false;
				if ((new File(calcFieldDir + "/" + colid + ".exp")).exists()) {
					oldExp = mellevex.util.Helper.readTextFile(calcFieldDir + "/" + colid
							+ ".exp");
					needSave = true;
				} else {
					oldExp = mellevex.util.Helper.readTextFile(calcFieldDirEP + "/" + colid
							+ ".exp");
					// Example: EP file "a+b " and new expression "a+b" are equal after trimming,
					// so no override file is created.
					needSave = oldExp == null
							|| !exp.trim().equals(oldExp.trim());
				}
			} else {
				oldExp = mellevex.util.Helper.readTextFile(calcFieldDir + "/" + colid
						+ ".exp");
			}

			if (needSave && save) {
				String fileName = calcFieldDir + "/" + colid + ".exp";
				mellevex.util.Helper.writeTextFile(fileName, exp);
				// New fields are registered and proliferated with "create" and logged with label
				// and expression. Existing fields are re-registered and proliferated together with
				// the action instructions.
				if (newCalcField) {
					IMBaseFieldManagerImpl.registerCalcField(sess, colid);
					(new ProliferateCalcFieldOper("create", layoutType, colid))
							.proliferateOnly(RMISubstitute
									.createContext(sess));
					ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createAddFieldEvent(LOGID,
							sess.getUser().getUserId(), sess.getSessionId(), colid);
					event.appendChangedValueText(ChangedValueKey.CUSTLABEL_FIELD_LABEL.getLogKey()
							+ "=" + label);
					event.appendChangedValueText(ChangedValueKey.CUSTLABEL_FIELD_EXPR.getLogKey()
							+ "=" + exp);
					LogToolbox.sendEvent(event);
				} else {
					IMBaseFieldManagerImpl.reRegisterCalcField(sess, colid);
					(new ProliferateCalcFieldOper("reregister", layoutType, colid, actionsTodo))
							.proliferateOnly(RMISubstitute
									.createContext(sess));
				}
			}
			if (!newCalcField && LogToolbox.isValueChanged(oldExp, exp)) {
				ModifyCalcFieldEvent event = ModifyCalcFieldEvent.createModifyFieldEvent(LOGID,
						sess.getUser().getUserId(), sess.getSessionId(), colid);
				event.appendChangedValue(ChangedValueKey.CUSTLABEL_FIELD_EXPR, oldExp, exp);
				LogToolbox.sendEvent(event);
			}
		}
		catch (IMException exception) {
			errorMessage = exception.getMessage();
		}
		return errorMessage;
	}

	/**
	 * Saves labels only, one per field. Errors are keyed "<colid>,label" so the caller can map
	 * each error to its row.
	 */
	public static Map<String, String> saveDicomTable(Session session, List<CustLabelsDicomField> fields,
			boolean newCalcField)
			throws SQLException {

		Map<String, String> errorMap = new HashMap<>();

		// update field labels
		for (CustLabelsDicomField field : fields) {
			String labelError = checkAndSaveLabel(session, field.getColId(),
					field.getLabel(), newCalcField);
			if (labelError != null)
				errorMap.put((field.getColId() + "," + CustLabelsValidationFields.label.name()),
						labelError);
		}

		return errorMap;
	}

	/**
	 * Validates without saving. For existing fields it first lets hasAction throw when the session
	 * lacks rights for actions on lists that filter by this colid. Label and expression errors go
	 * into the map, and the warnings are null.
	 */
	public static SaveFieldResult validateCalcField(Session session, String tableSqlName,
			String colid,
			String label, String expression, boolean newCalcField) throws Exception {

		if (!newCalcField) {
			List<SavedList> savedListsWithColid =
					ListDbToolbox.getListsHavingColidInFilter(colid);
			ListsWithActions listsWithActions = new ListsWithActions(
					ActionDbToolbox.collectListsWithActions(session, savedListsWithColid));
			listsWithActions.hasAction(session.getRights(),
					LocalizedMessage.getSimpleMessage("CUST_LABELS_ACTION_NO_RIGHT"));
		}

		Map<String, String> errorMap = new HashMap<>();

		String errorMessage = validateLabel(colid, label);
		if (errorMessage != null) {
			errorMap.put((CustLabelsValidationFields.label.name()), errorMessage);
		}

		try {
			String layoutType = CustLabelsToolbox.getLayoutType(tableSqlName);
			validateCalcExpr(session, layoutType, tableSqlName, colid, label, expression, newCalcField);
		}
		catch (IMException exception) {
			errorMap.put((CustLabelsValidationFields.expression.name()), exception.getMessage());
		}

		return new SaveFieldResult(null, errorMap);
	}

	/**
	 * Snapshots affected list actions before any write, so their study lists reflect the old
	 * expression. The label is saved next; the expression is written only if the label passed.
	 * Instructions run only when an existing field saved without errors. The result also warns
	 * when the field is an object field on an objectless layout.
	 */
	public static SaveFieldResult saveCalcField(Session session, String tableSqlName, CustLabelsCalcField field,
			boolean newCalcField)
			throws Exception {

		Map<String, Map<String, StudyList>> beforeStudyLists = new HashMap<>();
		Map<String, Map<BaseAction<?>, String>> actionTodoAfterUpdate = new HashMap<>();
		if (!newCalcField) {
			prepareActionTodo(session, field.getColId(), field.getActionsTodo(), beforeStudyLists, actionTodoAfterUpdate);
		}

		Map<String, String> errorMap = new HashMap<>();
		String errorMessage = checkAndSaveLabel(session, field.getColId(),
				field.getLabel(), newCalcField);
		if (errorMessage != null) {
			errorMap.put((CustLabelsValidationFields.label.name()), errorMessage);
		}

		boolean save = errorMessage == null;

		errorMessage = checkAndSaveCalcExpr(session, tableSqlName, field.getColId(), field.getLabel(), field.getExpression(),
				newCalcField, save, field.getActionsTodo());
		if (errorMessage != null) {
			errorMap.put((CustLabelsValidationFields.expression.name()), errorMessage);
		}

		if (errorMap.isEmpty() && !newCalcField) {
			doActionTodo(session, field.getColId(), beforeStudyLists, actionTodoAfterUpdate);
		}

		Map<String, String> warningMap = new HashMap<>();
		if (ListDbToolbox.isObjectInObjectless(field.getColId())) {
			warningMap.put((CustLabelsValidationFields.expression.name()),
					LocalizedMessage.getSimpleMessage("CUST_LABELS_OBJECT_ON_OBJECTLESS"));
		}
		return new SaveFieldResult(warningMap, errorMap);
	}

	/**
	 * On a parse error, or a null result, it falls back to a default server config so a URL is
	 * still built. The URL is HTML-encoded for embedding in the page.
	 */
	private static String getHelpUrl() {
		RootServerConfig rootServerconfig = null;
		try {
			rootServerconfig = ServerConfigReader.loadServerSettings(true);
		} catch (OwnXMLParseException e) {
			Helper.defaultCatch(e);
		}
		if (rootServerconfig == null)
			rootServerconfig = new RootServerConfig();
		ServerConfig serverConfig = rootServerconfig.getServerConfig();
		String url = HelpToolbox.getCloudHelpURL(serverConfig.getHelpserver(),
				"Server", "ERAD_CALCULATED_FIELDS.htm",
				null);
		return Helper.htmlEncode(url);
	}

	/**
	 * Reads the Rows column from the table status of the named table, or returns -1 when no status
	 * row is found.
	 */
	private static BigDecimal getEstimatedRowNumber(String tableSqlName) throws SQLException {
		java.sql.Connection con = EPDBConnector.tl_instance().getDB();
		String query = "show table status from imagemedical where name=?";
		try (PreparedStatement ps = con.prepareStatement(query);) {
			ps.setString(1, tableSqlName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getBigDecimal("Rows");
			}
		}
		return new BigDecimal(-1);
	}

	public static boolean isEnumFromDbPermitted(String tableSqlName, String colId) throws SQLException {
		return IMBaseFieldManagerImpl.isFieldIndexed(tableSqlName, colId);
	}

	/**
	 * Splits on "\n" and drops empty lines and lines starting with "#"; e.g. "A\n#c\n\nB" gives
	 * [A, B].
	 */
	public static List<String> getListValues(String content) {
		List<String> rawValueList = new ArrayList<String>();
		if (content!=null) {
			String[] list = content.split("\n");
			for(int i = 0; i < list.length; i++) {
				if(!"".equals(list[i]) && !list[i].startsWith("#")){
					rawValueList.add(list[i]);
				}
			}
		}
		return rawValueList;
	}

public static String fillListFromDatabase(String selectedTableSqlName, String colId) throws SQLException {
		StringBuilder result = new StringBuilder();
		// Only names listed in ALLTABLES are accepted; anything else, including null, is rejected
		// before the query is built.
		if (selectedTableSqlName == null
				|| !IMBaseFieldManagerImpl.ALLTABLES.contains(selectedTableSqlName)) {
			throw new SQLException("Unknown table: " + selectedTableSqlName);
		}
		String fieldSqlName = IMBaseFieldManagerImpl.staticGetDbName(colId);
		String query = "SELECT DISTINCT " + fieldSqlName + " FROM "
				+ selectedTableSqlName + " order by " + fieldSqlName;
		java.sql.Connection con = EPDBConnector.tl_instance().getDB();
		try (PreparedStatement ps = con.prepareStatement(query);) {
			mellevex.util.Helper.DEBUG("query: " + query.toString());
			ResultSet rs = ps.executeQuery();
			// Each distinct value, in ascending order, is appended on its own line using the
			// platform line separator.
			while (rs.next()) {
				result.append(rs.getString(1)+ System.lineSeparator());
			}
		}
		return result.toString();
	}

	/**
	 * Returns the first table in the layout's list for colId that has an index on colId. Returns
	 * null when the layout has no data source, no table holds the colid, or none indexes it.
	 */
	public static String getIndexedColIdTable(Session session, String layoutType, String colId) {

		DBLayoutDataSource lds = EntryLayoutFactory.getDefaultDBLDS(layoutType, session);
		if (lds==null){
			Helper.DEBUG("No DBLayoutDataSource found for layout "+layoutType+".");
			return null;
		}


		List<String> layoutColidTableList = lds.getTableListForColid(colId);

		if (layoutColidTableList.size()==0) {
			Helper.DEBUG("No table in layout "+layoutType+" contains colId "+colId);
			return null;
			}

		for(String table:layoutColidTableList){
			Set<String> indexedColIds = IMBaseFieldManagerImpl.getIndexedFields(table);
			if(indexedColIds.contains(colId)) {
				Helper.DEBUG("The first table in layout "+layoutType+" that contains colId "+colId+" is "+table);
				return table;
			}
		}

		Helper.DEBUG("No table in layout "+layoutType+" have index on colId "+colId);
		return null;
	}


	/**
	 * Returns the options for a select filter, or null when nothing can be offered. Whichever of
	 * layoutType and listType is missing is derived from the other; failing that, or for
	 * non-filterable or non-editable fields, it returns null. Enum values or list-file values come
	 * first. Distinct database values follow unless the field is a strict enum or its limit is 0.
	 */
	public static Set<String> getSelectFilterDbList(Session session, String layoutType, ListType listType, String colId) throws TooManyRowsException {
		if ((layoutType == null) && (listType == null)) {
			Helper.ERRORLOG("getSelectFilterDbList called with NULL layoutType and listType!");
			return null;
		}
		if (colId == null) {
			Helper.ERRORLOG("getSelectFilterDbList called with NULL colId!");
			return null;
		}
		if (layoutType == null) {
			LayoutDescriptor ld = LayoutDescriptor.getLD4ListType(listType.getLegacyType());
			if (ld != null)
				layoutType = ld.m_slayoutType;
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
		if (layoutType == null) {
			Helper.INFOLOG("getSelectFilterDbList called with NULL layoutType (listType="+listType+"). Select filter will be empty.");
			return null;
		}
		if (listType == null) {
			Helper.INFOLOG("getSelectFilterDbList called with NULL listType (layoutType="+layoutType+"). Select filter will be empty.");
			return null;
		}

		IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session, layoutType);
		if (!fm.isFilterable(colId)) {
			Helper.INFOLOG("colId "+colId+" is not filterable in layout "+layoutType);
			return null;
		}
		if (!isFieldEditable(colId)) {
			Helper.INFOLOG("colId "+colId+" is not even editable!");
			return null;
		}

		// Insertion order is kept, so configured values stay ahead of the values read from the
		// database.
		Set<String> rawValueSet = new LinkedHashSet<>();
		
		IMType imType = IMType.getTypeForColid(colId);
		boolean isEnum = false;
		if (imType instanceof IMTypeEnum) {
			isEnum = true;
			String[] enumValues = ((IMTypeEnum)imType).enumValues();
			rawValueSet.addAll(Arrays.asList(enumValues));
		}

		String firstIndexingTable = getIndexedColIdTable(session, layoutType, colId);
		// Without an indexed table no database lookup is made; enums still return their values,
		// and other types get null.
		if (firstIndexingTable==null) {
			if (isEnum)
				return rawValueSet;
			else
				return null;
		}
		CustLabelsEditDicomField fieldSettings = loadEditDicomField(firstIndexingTable,colId);
		
		if (!isEnum) {
			rawValueSet.addAll(getListValues(fieldSettings.getContent()));
		}

		// A limit of 0 means configured values only. A positive limit is checked against the
		// distinct count: limit 50 with 120 distinct values throws TooManyRowsException. A
		// negative limit skips the count and loads every value.
		int limitOfOptions = IMBaseFieldManagerImpl.getOptLimit(colId);
		if ((fieldSettings.isStrictEnum()) || (limitOfOptions==0)){
			return rawValueSet;
		}

		if (limitOfOptions>0) {
			try {
				int distinctValueCount = IMBaseFieldManagerImpl.getDistinctCount(firstIndexingTable, colId);
				if (distinctValueCount > limitOfOptions)
					throw new TooManyRowsException();
			} catch (SQLException e) {
				Helper.EXCEPTIONLOG(e);
				return rawValueSet;
			}
		}

		// Builds a one-column worklist query on colId with no filters, page 1, page size -1, sort
		// key "a_" + colId and extra ordering disabled, then reads values through the layout's
		// data source.
		String indexPage = listType.getIndexPage();
		TableDescriptor tdesc = new TableDescriptorImpl(indexPage, true, true,
				true, false);
		TableProperties tprop = new TablePropertiesImpl();
		// True only for a ViewerSession that reports itself as a registered viewer; every other
		// session passes false.
		boolean bRegisteredViewer = (Boolean)session
				.when(ViewerSession.class)
				.thenReturn(v -> v.isRegisteredViewer())
				.orElse(Boolean.FALSE);
		WorklistTableParams tparams = new WorklistTableParamsImpl(
				new ListDescriptorImpl(),
				session, null, null, bRegisteredViewer, null);

		tparams.setFieldsDirectly(new String[]{colId});
		tparams.setFiltersDirectly(new Properties());
		tparams.setPageDirectly(1);
		tparams.setSortsDirectly(new String[]{"a_" + colId});
		tparams.setPageSize(-1);
		tparams.disableExtraOrdering();

		tdesc.setFieldManager(fm);
		tdesc.setTableParams(tparams);
		tdesc.setTableProperties(tprop);

		Result result = new DBLDSWrapperNatSqlResultImpl(tdesc,
				EntryLayoutFactory.getDefaultDBLDS(layoutType, session),
				session.getUser(), DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, true, false);
		((DBLDSWrapperNatSqlResult) result).setSkipMainIDField(true);
		tdesc.setResult(result);

		while (result.next(session)) {
			String value = result.getValue(session, colId);
			// Empty values and values already offered are skipped, so each option appears once.
			if ((value != null) && (!value.isEmpty()) && !rawValueSet.contains(value))
				rawValueSet.add(value);
		}

		return rawValueSet;
	}

	/**
	 * Applies a create, reregister or delete of a calculated field. It first writes the expression
	 * file into the customer directory, then registers, re-registers or unregisters the field and
	 * logs the matching event. Only "reregister" snapshots and then updates the affected list
	 * actions; a failure while preparing is logged and the update still proceeds. An unknown
	 * operation throws after the file is written. Returns 0.
	 */
	public static int doCalcFieldOper(Session session, String op, String layoutType, String colid, String expr, String logTag,
			Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionsTodo) {
		Map<String, Map<String, StudyList>> beforeStudyLists = new HashMap<>();
		Map<String, Map<BaseAction<?>, String>> actionTodoAfterUpdate = new HashMap<>();
		if ("reregister".equals(op)) {
			try {
				prepareActionTodo(session, colid, actionsTodo, beforeStudyLists, actionTodoAfterUpdate);
			} catch (Exception e) {
				Helper.EXCEPTIONLOG(e);
			}
		}

		mellevex.util.Helper.writeTextFile(ConfigFileResultImpl.getCalculatedFieldsDir()
				+ "/" + layoutType + "/" + colid + ".exp", expr);

		if ("create".equals(op)) {
			IMBaseFieldManagerImpl.registerCalcField(session, colid);
			LogToolbox.sendEvent(ModifyCalcFieldEvent.createAddFieldEvent(logTag,
					session.getUser().getUserId(), session.getSessionId(),
					colid));
		} else if ("reregister".equals(op)) {
			IMBaseFieldManagerImpl.reRegisterCalcField(session, colid);
			LogToolbox.sendEvent(ModifyCalcFieldEvent.createModifyFieldEvent(logTag,
					session.getUser().getUserId(), session.getSessionId(),
					colid));
			doActionTodo(session, colid, beforeStudyLists, actionTodoAfterUpdate);
		} else if ("delete".equals(op)) {
			IMBaseFieldManagerImpl.unRegisterCalcField(colid);

			LogToolbox.sendEvent(ModifyCalcFieldEvent.createDeleteFieldEvent(logTag,
					session.getUser().getUserId(), session.getSessionId(),
					colid));
		} else {
			throw new RuntimeException(logTag
					+ " called with invalid operation: " + op);
		}
		return 0;
	}

	/**
	 * appliesServerLists maps server id, then "owner/list" name, then action type to three flags:
	 * applyToCurrent, deleteQueue and disableAction. Missing entries fall back to "UNREACHABLE"
	 * for the server and the list, and to ActionType.UNKNOWN for the type. Each action gets one
	 * instruction: DISABLE; DQAC or DQNAC when the queue is deleted; otherwise NDQAC or NDQNAC,
	 * together with a snapshot of the current study list.
	 */
	private static void prepareActionTodo(Session session, String colid,
			Map<String, Map<String, Map<ActionType, List<Boolean>>>> appliesServerLists,
			Map<String, Map<String, StudyList>> beforeStudyLists,
			Map<String, Map<BaseAction<?>, String>> actionTodoAfterUpdate)
			throws Exception {
		List<SavedList> savedListsWithColid = ListDbToolbox.getListsHavingColidInFilter(colid);
		Map<String, Map<ActionType, List<Boolean>>> appliesLists = null;
		// Entries for this server take precedence over the "UNREACHABLE" ones.
		appliesLists = appliesServerLists.get(DotcomConfig.selfId());
		if (appliesLists == null)
			appliesLists = appliesServerLists.get("UNREACHABLE");
		for (SavedList savedList : savedListsWithColid) {
			Map<String, HashSet<ActionType>> actionTypesList = ActionDbToolbox.getAllActionTypesFor(savedList.getListOwner(), savedList.getListName());
			if (actionTypesList != null) {
				for (String listName : actionTypesList.keySet()) {
					Set<ActionType> actionTypes = actionTypesList.get(listName);
					if (actionTypes != null && !actionTypes.isEmpty()) {
						if (appliesLists == null) {
							Helper.ERRORLOG("There are actions for the worklist ("+listName+") but no data found how to handle them during custom label update(1)");
							continue;
						}
						Map<ActionType, List<Boolean>> appliesActionTypes = appliesLists.get(listName);
						if (appliesActionTypes==null)
							appliesActionTypes = appliesLists.get("UNREACHABLE");
						if (appliesActionTypes==null) {
							Helper.ERRORLOG("There are actions for the worklist ("+listName+") but no data found how to handle them during custom label update(2)");
							continue;
						}
						for (ActionType actionType : actionTypes) {
							List<Boolean> appliesBools = appliesActionTypes.get(actionType);
							if (appliesBools == null)
								appliesBools = appliesActionTypes.get(ActionType.UNKNOWN);
							if (appliesBools == null) {
								Helper.ERRORLOG("No data found how to handle the action ("+actionType+") on the worklist ("+listName+") during custom label update");
								continue;
							}
							// Any failure for a single action, such as fewer than three flags or a
							// list name without "/", is logged, and only that action is skipped.
							try {
								boolean applyToCurrent = appliesBools.get(0);
								boolean deleteQueue = appliesBools.get(1);
								boolean disableAction = appliesBools.get(2);
								// List names have the form "owner/list"; the owner and the list
								// name are passed to loadAction.
								String[] parts = listName.split("/");
								String actionUserName = parts[0];
								String actionListName = parts[1];
								BaseAction<?> action = ActionDbToolbox.loadAction(actionType, actionUserName, actionListName);
								Map<BaseAction<?>, String> actions = actionTodoAfterUpdate.get(listName);
								if (actions == null) {
									actions = new HashMap<>();
									actionTodoAfterUpdate.put(listName, actions);
								}
								if (disableAction) {
									actions.put(action, "DISABLE");
								} else if (deleteQueue) {
									if (applyToCurrent)
										actions.put(action, "DQAC");
									else
										actions.put(action, "DQNAC");
								} else {
									Map<String, StudyList> studyLists = beforeStudyLists.get(listName);
									if (studyLists == null) {
										studyLists = new HashMap<>();
										beforeStudyLists.put(listName, studyLists);
									}
		
									// Snapshots are kept per list and per priors mode. Only the
									// first action with a given mode takes the snapshot, and later
									// actions with that mode reuse it.
									String expMode = action.getCommonPart().getPriors();
									StudyList studyList = studyLists.get(expMode);
									if (studyList == null) {
										studyLists.put(expMode, ActionDbToolbox.getCurrentState(session, action));
									}
									if (applyToCurrent)
										actions.put(action, "NDQAC");
									else
										actions.put(action, "NDQNAC");
								}
							} catch (Throwable th) {
								Helper.EXCEPTIONLOG(th);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the instructions from prepareActionTodo. DISABLE deletes the action. DQAC and DQNAC
	 * clear the action's added ids and re-add the current study list. NDQAC merges the current
	 * list into the snapshot before adding it. NDQNAC adds the snapshot and the current list by
	 * separate calls. Each update is logged; an exception skips the rest of that list's actions,
	 * and the other lists continue.
	 */
	private static void doActionTodo(Session session, String colid,
			Map<String, Map<String, StudyList>> beforeStudyLists,
			Map<String, Map<BaseAction<?>, String>> actionTodoAfterUpdate) {
		for (String listName : actionTodoAfterUpdate.keySet()) {
			try {
				Map<BaseAction<?>, String> actions = actionTodoAfterUpdate.get(listName);
				for (BaseAction<?> action : actions.keySet()) {
					String todo = actions.get(action);
					String actionId = action.getCommonPart().getId();
					String typeName = action.getCommonPart().getType().getName();
					switch (todo) {
						case "DISABLE":
							ActionDbToolbox.deleteAction(actionId, session);
							LogToolbox.sendEvent(AutoActionEvent.createDisableEvent(LOGID,
									session.getUser().getUserId(), session.getSessionId(),
									listName, typeName));
							break;
						case "DQAC": {
							ActionDbToolbox.removeAllAddStudyIds(actionId);
							StudyList newStudyList = ActionDbToolbox.getCurrentState(session, action);
							ActionDbToolbox.addAddStudyIds(actionId, newStudyList.getList());
							LogToolbox.sendEvent(AutoActionEvent.createUpdateEvent(LOGID,
									session.getUser().getUserId(), session.getSessionId(),
									listName, colid, typeName, true, true));
							break;
						}
						case "DQNAC": {
							ActionDbToolbox.removeAllAddStudyIds(actionId);
							StudyList newStudyList = ActionDbToolbox.getCurrentState(session, action);
							ActionDbToolbox.addStudyIds(actionId, newStudyList.getList(), false);
							LogToolbox.sendEvent(AutoActionEvent.createUpdateEvent(LOGID,
									session.getUser().getUserId(), session.getSessionId(),
									listName, colid, typeName, false, true));
							break;
						}
						case "NDQAC": {
							StudyList newStudyList = ActionDbToolbox.getCurrentState(session, action);
							// The snapshot is looked up by list name and the action's priors mode,
							// matching how prepareActionTodo stored it.
							StudyList historyStudyList = beforeStudyLists.get(listName).get(action.getCommonPart().getPriors());
							newStudyList.mergeTo(historyStudyList);
							ActionDbToolbox.addAddStudyIds(actionId, newStudyList.getList());
							LogToolbox.sendEvent(AutoActionEvent.createUpdateEvent(LOGID,
									session.getUser().getUserId(), session.getSessionId(),
									listName, colid, typeName, true, false));
							break;
						}
						case "NDQNAC": {
							StudyList newStudyList = ActionDbToolbox.getCurrentState(session, action);
							StudyList historyStudyList = beforeStudyLists.get(listName).get(action.getCommonPart().getPriors());
							ActionDbToolbox.addAddStudyIds(actionId, historyStudyList.getList());
							ActionDbToolbox.addStudyIds(actionId, newStudyList.getList(), false);
							LogToolbox.sendEvent(AutoActionEvent.createUpdateEvent(LOGID,
									session.getUser().getUserId(), session.getSessionId(),
									listName, colid, typeName, false, false));
							break;
						}
						default:
							Helper.ERRORLOG(LOGID, "Unknown todo for updating action: " + todo);
							break;
					}
				}
			} catch (Exception e) {
				Helper.ERRORLOG(LOGID,"Error during updating actions on list: " + listName);
				Helper.EXCEPTIONLOG(e);
			}
		}
	}
}
