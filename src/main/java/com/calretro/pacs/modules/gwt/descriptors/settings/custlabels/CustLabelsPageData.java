/*
 * Bundles the custom labels page data as public fields: the table list and selection, a table
 * prefix, the DICOM and calculated field lists, the fields available for layout, and a help URL.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CustLabelsPageData implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<ListItemString> tableList;

	public String selectedTable;
	
	public String tablePrefix;

	public List<CustLabelsDicomField> dicomFieldList;
	
	public List<CustLabelsCalcField> calcFieldList;
	
	public Map<String,String> availableFieldsForLayout;
	
	public String helpUrl;
	
	
}
