/*
 * Serves the custom-labels settings pages over remote calls by handing each request to
 * CustLabelsToolbox, passing the caller's session wherever the toolbox takes one. loadMainPage
 * builds the page model in order: it first settles on a valid table, then derives that table's
 * prefix, DICOM fields and layout type, and uses the layout type to fetch the calculated fields.
 * Most methods log any failure and replace it with a UserlandException carrying a localized load
 * or save message, so the client sees no server detail. A few pass toolbox calls through without
 * that wrapping.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.evo.client.CustLabelsService;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsCalcField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsPageData;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.EPRemoteService;
import com.calretro.pacs.toolbox.CustLabelsToolbox;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustLabelsServiceImpl extends EPRemoteService implements CustLabelsService {
	private static final long serialVersionUID = 1L;

	/**
	 * Falls back to the study table when the requested name is null, blank or not a key in
	 * tableList. For example, "X" absent from the list yields the study table, while a listed key
	 * is returned as given.
	 */
	private String getValidSelectedTable(List<ListItemString> tableList, String selectedTableSqlName) {
		if (selectedTableSqlName==null || selectedTableSqlName.isBlank()) return TableEnum.STUDYTBL.getTableSQLName();
		for (ListItemString item : tableList) {
			if (selectedTableSqlName.equals(item.getKey())) return selectedTableSqlName;
		}
		return TableEnum.STUDYTBL.getTableSQLName();
	}

	@Override
	public CustLabelsPageData loadMainPage(String selectedTableSqlName) throws UserlandException {
		try {
			CustLabelsPageData data = new CustLabelsPageData();
			data.tableList = CustLabelsToolbox.getAllTables();
			data.selectedTable = getValidSelectedTable(data.tableList, selectedTableSqlName);
			data.tablePrefix = CustLabelsToolbox.getTableNamePrefix(data.selectedTable);
			data.dicomFieldList = CustLabelsToolbox.getDicomFields(data.selectedTable);
			String layoutType = CustLabelsToolbox.getLayoutType(data.selectedTable);
			data.calcFieldList = CustLabelsToolbox.getCalcFields(getCurrentSession(), layoutType);
			// These two fields are left null on the main page model.
			data.availableFieldsForLayout = null;
			data.helpUrl = null;
			return data;
		}catch(Throwable t) {
			Helper.defaultCatch(t);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CUST_LABELS_LOAD_USERLAND_ERROR"));
		}
	}
	
	
	@Override
	public String saveTablePrefix(String tableSqlName, String prefix) {
		CustLabelsToolbox.saveTablePrefix(getCurrentSession(), tableSqlName, prefix);
		// The prefix is saved without any result being reported, and the client always receives
		// null.
		return null;
	}


	@Override
	public Map<String, String> saveDicomTable(List<CustLabelsDicomField> fields) throws UserlandException {
		try {
			return CustLabelsToolbox.saveDicomTable(getCurrentSession(), fields, false);
		}catch(Throwable t) {
			Helper.defaultCatch(t);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CUST_LABELS_SAVE_USERLAND_ERROR"));
		}
	}


	@Override
	public Map<String, String> saveCalcField(String tableSqlName, CustLabelsCalcField field, boolean addNew) throws UserlandException {
		try {
			// Only the error map of the toolbox result goes back to the client.
			return CustLabelsToolbox.saveCalcField(getCurrentSession(), tableSqlName, field, addNew).getErrorMap();
		}catch(Throwable t) {
			Helper.defaultCatch(t);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CUST_LABELS_SAVE_USERLAND_ERROR"));
		}
	}


	@Override
	public List<CustLabelsCalcField> deleteCalcField(String tableSqlName, String field) throws UserlandException {
		// The layout type is looked up from the table before deleting. These two steps sit outside
		// the try, so their exceptions propagate unwrapped. After the deletion, the refreshed list
		// of calculated fields is returned.
		String layoutType = CustLabelsToolbox.getLayoutType(tableSqlName);
		CustLabelsToolbox.deleteCalcField(getCurrentSession(), layoutType, field);
		try {
			return CustLabelsToolbox.getCalcFields(getCurrentSession(), layoutType);
		}catch(Throwable t) {
			Helper.defaultCatch(t);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CUST_LABELS_LOAD_USERLAND_ERROR"));
		}
	}


	@Override
	public CustLabelsEditDicomField loadEditDicomPage(String selectedTableSqlName, String colId) throws UserlandException {
		CustLabelsEditDicomField result = CustLabelsToolbox.loadEditDicomField(selectedTableSqlName, colId);
		return result;
	}


	@Override
	public CustLabelsPageData loadAddEditCalcPage(String selectedTableSqlName, String colId) throws UserlandException {
		try {
			return CustLabelsToolbox.loadAddEditCalcPage(getCurrentSession(), selectedTableSqlName, colId);
		}catch(Throwable t) {
			Helper.defaultCatch(t);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CUST_LABELS_LOAD_USERLAND_ERROR"));
		}
	}


	@Override
	public Map<String, String> saveEditDicomField(String colId, CustLabelsEditDicomField newValue) throws UserlandException {
		// There is no try here, so exceptions thrown by the toolbox reach the caller as they are.
		return CustLabelsToolbox.saveEditDicomField(getCurrentSession(), colId, newValue);
	}


	@Override
	public String fillListFromDatabase(String selectedTableSqlName, String colId) throws UserlandException {
		try {
			// The toolbox is queried only when the column is permitted to draw its values from the
			// database. Otherwise control falls past the try and the unavailable message is
			// thrown; because it is raised outside the try, the catch does not re-wrap it.
			if (CustLabelsToolbox.isEnumFromDbPermitted(selectedTableSqlName, colId)) {
				//can call toolbox
				return CustLabelsToolbox.fillListFromDatabase(selectedTableSqlName, colId);
			}
		} catch (Throwable t) {
			Helper.defaultCatch(t);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CUST_LABELS_LOAD_USERLAND_ERROR"));
		}
		throw new UserlandException(LocalizedMessage.getSimpleMessage("CUST_LABELS_FILLLIST_UNAVAILABLE"));
	}
	
}
