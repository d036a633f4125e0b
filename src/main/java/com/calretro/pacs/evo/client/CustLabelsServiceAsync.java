/*
 * Callback-style counterpart of CustLabelsService. Each method takes the same arguments plus an
 * AsyncCallback typed to the synchronous method's return type. The call returns at once, and the
 * result arrives later in onSuccess, or a failure in onFailure. GWT requires these signatures to
 * stay paired with the synchronous interface, so any change to one must be mirrored in the other.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsCalcField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsPageData;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface CustLabelsServiceAsync {

    void loadMainPage (String userName, AsyncCallback<CustLabelsPageData> callback);
    
    void saveTablePrefix (String tablePrefix, String userName, AsyncCallback<String> callback);
    
    /**
     * Unlike the other save calls, this one takes no user name.
     */
    void saveDicomTable (List<CustLabelsDicomField> dicomFields, AsyncCallback<Map<String, String>> callback);
    
    void saveCalcField (String userName, CustLabelsCalcField calcField, boolean isNew, AsyncCallback<Map<String, String>> callback);

    void deleteCalcField (String userName, String calcFieldName, AsyncCallback<List<CustLabelsCalcField>> callback);
    
    void loadEditDicomPage (String userName, String tag, AsyncCallback<CustLabelsEditDicomField> callback);
                                        
    void loadAddEditCalcPage (String userName, String calcId, AsyncCallback<CustLabelsPageData> callback);
    
    void saveEditDicomField (String userName, CustLabelsEditDicomField editDicomField, AsyncCallback<Map<String, String>> callback);

    void fillListFromDatabase (String userName, String sqlTableName, AsyncCallback<String> callback);
}
