/*
 * Declares the synchronous GWT RPC contract for the custom labels settings pages. The calls load
 * page data, save the table prefix, the DICOM field table, single DICOM fields and calculated
 * fields, delete calculated fields, and fill a list from a named SQL table. Most calls are keyed
 * by user name.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsCalcField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsPageData;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

/**
 * GWT builds the servlet URL by adding this path to the module base URL.
 */
@RemoteServiceRelativePath("custlabels")
public interface CustLabelsService extends RemoteService {

    CustLabelsPageData loadMainPage (String userName) throws UserlandException;
    
    /**
     * This method declares no UserlandException, so that checked exception cannot be passed back
     * to the client through this call.
     */
    String saveTablePrefix (String tablePrefix, String userName);
    
    Map<String, String> saveDicomTable (List<CustLabelsDicomField> dicomFields) throws UserlandException;
    
    Map<String, String> saveCalcField (String userName, CustLabelsCalcField calcField, boolean isNew) throws UserlandException;

    List<CustLabelsCalcField> deleteCalcField (String userName, String calcFieldName) throws UserlandException;
    
    CustLabelsEditDicomField loadEditDicomPage (String userName, String tag) throws UserlandException;
    
    CustLabelsPageData loadAddEditCalcPage (String userName, String calcId) throws UserlandException;
    
    Map<String, String> saveEditDicomField (String userName, CustLabelsEditDicomField editDicomField) throws UserlandException;
    
    String fillListFromDatabase (String userName, String sqlTableName) throws UserlandException;
    
}
