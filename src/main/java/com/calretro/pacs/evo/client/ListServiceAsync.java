/*
 * Declares the asynchronous client half of the GWT RPC pair whose synchronous half is ListService,
 * which is mapped to the relative path "list". Browser code cannot block on a server reply, so
 * each remote operation here is a void method that takes an AsyncCallback as its last parameter. A
 * call returns at once, and the server's result or exception arrives later in that callback. No
 * state is kept here. Any ordering between calls, such as locking before unlocking or starting a
 * burn before polling it, is up to the callers and the server.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStates;
import com.calretro.pacs.evo.shared.ExportHeaderList;
import com.calretro.pacs.evo.shared.LogDetail;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.datastructure.list.ViewerContext;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionMainData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.BaseActionData;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.image.KeyImg;
import com.calretro.pacs.modules.gwt.descriptors.list.AcknowledgementKey;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.Order;
import com.calretro.pacs.modules.gwt.descriptors.list.OrderGroupSelection;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeChanges;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeData;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.prior.PatientFolder;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.deleteReport.DeleteReportData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.DoctypeEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStuff;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyRetval;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.merge.MergeWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.RetrieveLocation;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve.RetrieveResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.split.StudyFragment;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ListServiceAsync 
{
    /**
     * retrieves the table fields based on cllumns and distinct setting.
     */        
    void getTableFields (ListElem list, ListParams listParams, AsyncCallback<TableRecord> callback);
    
    /**
     * retrieves study lock states.
     */            
    void getLockStates (List <String> studyUids, AsyncCallback<Map<String,LockState>> callback);
    
    /**
     * save list.
     */            
    void saveList (ListType listType, String listName, String folderName, ListElem list, Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionRegistrations, AsyncCallback<String> callback);
    
    /**
     * save list.
     */            
    void saveList (ListType listType, String listName, String folderName, ListElem list, Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionRegistrations, boolean replace, AsyncCallback<String> callback);
        
    /**
     * deletes lists.
     */            
    void delLists (List<SavedList> lists, AsyncCallback<List<SavedList>> callback);
    
    /**
     * retrieves priors.
     */            
    void getStudyPriors (String studyUid, AsyncCallback<Map<String,PriorRec>> callback);
    
    /**
     * save list as dashlet.
     */            
    void saveListAsDashlet (int listId, String listName, String userid, AsyncCallback<Boolean> callback);
    
    /**
     * delete list dashlet.
     */            
    void deleteListDashlet (int listId, String listName, String userid, AsyncCallback<Void> callback);
    
    /**
     * delete list dashlet for user.
     */            
    void deleteListDashletForUser (int listId, String listName, String userid, AsyncCallback<Boolean> callback);
    
    /**
     * retrieves user list count.
     */            
    void getUserListCount (String folderName, String userid, AsyncCallback<Integer> callback);
    
    /**
     * adds folder.
     */            
    void addFolder (String folderName, String userid, AsyncCallback<Boolean> callback);
    
    /**
     * deletes folder.
     */            
    void deleteFolder (String folderName, String userid, AsyncCallback<Boolean> callback);
    
    /**
     * renames folder.
     */            
    void renameFolder (String folderName, String newFolderName, String userid, AsyncCallback<Boolean> callback);
    
    /**
     * retrieves studies in folder.
     */            
    void getStudiesInFolder (String folderName, String userid, AsyncCallback<List <String>> callback);
    
    /**
     * retrieves grouped orders.
     */            
    void getGroupedOrders (String studyUid, AsyncCallback<List<Order>> callback);
    
    /**
     * ungroup orders.
     */            
    void ungroupOrders (OrderGroupSelection groupSelections, boolean keepPriorities, AsyncCallback<Boolean> callback);
    
    /**
     * group orders.
     */            
    void groupOrders (OrderGroupSelection groupSelections, AsyncCallback<Boolean> callback);
    
    /**
     * retrieves key images.
     */            
    void getKeyImages (String studyUid, AsyncCallback<List<KeyImg>> callback);
    
    /**
     * retrieves data for delete widget.
     */            
    void getDeleteWidgetData (List <String> studyUids, String userid, AsyncCallback<DeleteWidgetData> callback);
    
    /**
     * deletes studies.
     */            
    void deleteStudies (DeleteStudyParams deleteStudyParams, AsyncCallback<String> callback);
    
    /**
     * retrieves forward widget data.
     */            
    void getForwardWidgetData(List<String> studyUids, boolean suppressPatientDemoForward, AsyncCallback<ForwardWidgetData> callback);
    
    /**
     * retrieves folder dropdown data.
     */            
    void getFolderDropDownData (String userid, AsyncCallback<List<SimpleEntry<String, String>>> callback);
    
    /**
     * retrieves folders.
     */            
    void getFolders (String userid, AsyncCallback<List<String>> callback);
    
    /**
     * forwards studies.
     */            
    void forwardStudies (ForwardStudyParams forwardParams, AsyncCallback<ForwardStudyRetval> callback);
    
    /**
     * dicom burning-check.
     */                
    void dicomBurning_Check(AsyncCallback<Void> callback);
            
    /**
     * dicom burning-start.
     */                
    void dicomBurning_Start(String[] studyUids, String nameTemplate, String deviceId, boolean eject,
            boolean verify, String burnVersionInput, boolean anonymize, List<String> anonymizeVariables, Set<String> originalStudyUids, AsyncCallback<DicomBurningInfo> callback);
    
    /**
     * dicom burning-progress.
     */                
    void dicomBurning_Progress(String burnId, AsyncCallback<DicomBurningResult> callback);    
            
    /**
     * dicom burning-delete.
     */                
    void dicomBurning_Delete(String burnId, AsyncCallback<Void> callback);
            
    /**
     * saves edit data.
     */                
    void saveEditData (List <String> studyUids, Map <String, String> newProperties,
            Map<String, String> originalProperties, boolean writeAudit, boolean replicate,
            boolean global, AsyncCallback<String> callback);
    
    /**
     * locks study.
     */                
    void lockStudy (String studyUid, AsyncCallback<String> callback) ;
    
    /** 
     * locks the study for a user.
     */                
    void lockStudy(String studyUid, String userId, AsyncCallback<Void> callback);
    
    /** 
     * unlocks a study.
     */                
    void unlockStudy (String studyUid, String guid, AsyncCallback<String> callback);
    
    /**
     * breaks study lock.
     */                
    void breakStudyLock (String studyUid, boolean withNotify, AsyncCallback<String> callback);

    /**
     * removes study lock.
     */                
    void removeStudyLock (String studyUid, String userId, AsyncCallback<Void> callback);    

    /**
     * locks studies.
     */                    
    void lockStudies(List<String> studyUids, AsyncCallback<Map<String, String>> callback);
    
    /**
     * unlocks studies.
     */                    
    void unlockStudies(Map<String, String> lockInfos, AsyncCallback<String> callback);

    /**
     * retrieves study batch open url.
     */                        
    void getStudyBatchOpenURL (String[] studyUids, AsyncCallback<List<String>> callback);
    
    /**
     * retrieves list toolbar.
     */                        
    void getListToolbar (ListType listType, AsyncCallback<ToolBar> callback);
    
    /**
     * retrieves study split data.
     */                        
    void getStudySplitData (String studyUid, AsyncCallback<StudyData> callback);
    
    /**
     * spliting study.
     */             
    void splitStudy (String studyUid, List<StudyFragment> studyFragments, AsyncCallback<Boolean> callback);
    
    /**
     * initializes worklist export.
     */                        
    void initWorklistExport (AsyncCallback<String> callback);
    
    /**
     * exports worklist data.
     */                        
    void exportWorklistData (String fileFormat, String targetId, ListElem list, ExportHeaderList headerList, ListParams params, AsyncCallback<String> callback);
    
    /**
     * cleans up worklist export.
     */                        
    void cleanupExportWorklist (String targetId, AsyncCallback<Void> callback);
    
    /**
     * retrieves merge widget data.
     */                        
    void getMergeWidgetData (List <String> studyUidList, Map <String, String> options, AsyncCallback<MergeWidgetData> callback);
    
    /**
     * merges studies.
     */                        
    void mergeStudies (MergeWidgetData mergeWidgetData, Map <String, String> params, AsyncCallback<Boolean> callback);
    
    /**
     * deletes series.
     */                        
    void deleteSeries (String studyUid, String seriesUids, int objectStatusCode, boolean replicate, AsyncCallback<String> callback);
    
    /**
     * determines if series exists.
     */                        
    void existsSeries (String studyUid, String seriesUid, AsyncCallback<Boolean> callback);

    /**
     * deletes objects.
     */                        
    void deleteObject (String studyUid, String objectUids, int objectStatusCode, boolean replicate, AsyncCallback<String> callback);
    
    /**
     * deletes order attachment.
     */                        
    void deleteOrderAttachment (String studyUid, String attachmentUid, AsyncCallback<String> callback);
    
    /**
     * retrieves techview data.
     */                        
    void getTechViewData (ListElem list, ListParams listParams, String id, String personId, boolean exchangable, AsyncCallback<TechViewData> callback);
    
    /**
     * retrieves techview update.
     */                        
    void getTechViewUpdate (String studyUid, Date since, AsyncCallback<NewObjectsResult> callback);
    
    /**
     * retrieves purge preview object data.
     */                        
    void getPurgePreviewObjectData (String studyUid, Map <String, String> purgeParams, AsyncCallback<List <List<ObjectData>>> callback);
    
    /**
     * load qc merge data.
     */                        
    void getQCMergeData (String studyParent, String licenseKey, AsyncCallback<QCMergeData> callback);
    
    /**
     * executes qc merge.
     */                        
    void doQCMerge (String studyParent, String studyChild, QCMergeChanges qcMergeChanges, AsyncCallback<Void> callback);
    
    /**
     * loads list.
     */                        
    void loadList (ListType listType, String saveListName, String patientId, AsyncCallback<ListElem> callback);
    
    /**
     * loads default list.
     */                        
    void loadDefaultList(ListType listType, AsyncCallback<ListElem> callback);
    
    /**
     * substitutes macros.
     */                        
    void substituteMacros (String input, AsyncCallback<String> callback);
    
    /**
     * renames list.
     */                        
    void renList (SavedList list, String newName, AsyncCallback<String> callback);
    
    /**
     * release locks.
     */                        
    void releaseLocks (Map<String, String> parentStudyLockIds, AsyncCallback<Void> callback);
    
    /**
     * performs retrieve.
     */                        
    void retrieve (Map <String, RetrieveLocation> retrieves, String archiveId, boolean toDft, AsyncCallback <RetrieveResult> callback);
    
    /**
     * retrieves move targets.
     */
    void getMoveTargets(AsyncCallback <List<String>> callback);
    
    /**
     * returns true is id is an order. false otherwise.
     */
    void isOrder (String id, AsyncCallback <Boolean> callback);
    
    /**
     * returns next prevoius context. 
     */
    void createViewerOpenContextForPrevNext(List<String> orderIds, ListElem list,  boolean isBatchViewer, boolean next, AsyncCallback <ViewerContext> callback);

    /**
     * updates list layout.
     */
    void updateListLayout (String layout, String set, AsyncCallback<Void> callback);

    /**
     * saves series edit.
     */
    void saveSeriesEdit (SeriesData data, String studyUid, AsyncCallback<Void> callback);

    /**
     * deletes doctype.
     */
    void deleteDoctype (String doctype, AsyncCallback<Void> callback);

    /**
     * saves doctype.
     */
    void saveDoctype (String input, DoctypeEditData editData, boolean isNew, AsyncCallback<Boolean> callback);

    /**
     * retrieves doctype edit data.
     */
    void getDoctypeEditData(String type, AsyncCallback<DoctypeEditData> callback);
    
    /**
     * validates doctype.
     */
    void validateDoctype(String input, DoctypeEditData editData, AsyncCallback<Map<String, String>> callback);
    
    /**
     * acknowledges query.
     */
    void acknowledgeQuery(AcknowledgementKey ackKey, AsyncCallback<Void> callback);

    /**
     * retrieves edit study data.
     */
    void getStudyEditStuff(List<String> studyUids, boolean studyEnable, AsyncCallback<StudyEditStuff> callback);
    
    /**
     * retrieves log details.
     */
    void getLogDetails (String audit, AsyncCallback<LogDetail> callback);

    /**
     * retrieves delete reports list.
     */
    void getReportList (String studyUid, AsyncCallback<DeleteReportData> callback);

    /**
     * deletes reports.
     */
    void deleteReport (String repid, String studyUid, String userId, AsyncCallback<Void> callback);

    /**
     * retrieves patient folder.
     */
    void getPatientFolder (String patientId, String patientIssuer, AsyncCallback<PatientFolder> callback);
    
    /**
     * retrieves prior details.
     */
    void getPriorDetails (String priorId, AsyncCallback<PriorRec> callback);
    
    /**
     * retrieves move widget data.
     */
    void getMoveStudyWidgetData(List<String> studyUids, AsyncCallback<MoveStudyWidgetData> callback);
     
    /**
     * moves studies.
     */
    void moveStudies(MoveStudyParams params, AsyncCallback<MoveStudyResult> callback);

    /**
     * retrieves lists with action
     */    
    void getListsWithActions(String listFolder, String listId, AsyncCallback<Map<String, Map<String, Set<ActionType>>>> callback);
    
    /**
     * determines is lists has macros and action
     */        
    void hasMacroAndAction(ListElem list, AsyncCallback <Boolean>callback);
    
    /**
     * validates compound.
     */        
    void validateCompound (List<SavedList> lists, AsyncCallback<Void> callback);
    
    /**
     *retrieves comound fist of lists by Id.
     */        
    void getCompoundListsById(List<String> listId, AsyncCallback <List<ListElem>>callback);

    /**
     * validates merge.
     */        
    void validateMegre (List<String> studyUids, AsyncCallback<Void> callback);
    
    /**
     * returns select filter list.
     */        
    void getSelectFilterDbList (String name, ListType listType, String type, AsyncCallback<Set<String>> callback);
    
    /**
     *  returns action edit data.
     */            
    void getActionEditData (String actionClass, String name, String actionCode, AsyncCallback<ActionEditData> callback);
    
    /**
     *  deletes action.
     */            
    void deleteAction (String actionCode, AsyncCallback<Void> callback);
    
    /**
     *  saves action edit data.
     */            
    void saveActionEditData (ActionEditData actionData, AsyncCallback<Void> callback);

	/**
	 * Counterpart of getStudyEditStates in ListService, which returns StudyEditStates and declares
	 * EPException. On success the callback's onSuccess receives that object. An EPException thrown
	 * on the server is passed to onFailure instead, together with any transport error. The
	 * StudyEditStates import must refer to the same class that the synchronous interface uses;
	 * otherwise the GWT check between the two interfaces fails.
	 */
	void getStudyEditStates(List<String> studyUids, AsyncCallback<StudyEditStates> callback);

	/**
	 * Mirrors getMultipleMountStudies, whose synchronous result is a List<String> taken from the
	 * uids passed in. The GWT proxy serializes the argument list when this method is invoked.
	 * Changing that list after the call therefore does not change the request already sent. The
	 * reply list comes back as a separately deserialized object, not as a view of the caller's
	 * list. Failures, including the declared EPException, arrive in onFailure.
	 */
	void getMultipleMountStudies(List<String> studyUids, AsyncCallback<List<String>> callback);

	/**
	 * Mirrors prepareStudies, which takes a String[] and returns nothing. The callback type is
	 * therefore AsyncCallback<Void>, and onSuccess receives null. Treat that null as "the server
	 * finished without throwing", never as data. The callback is the only sign that the operation
	 * ended. Code that must run after the studies are prepared belongs in onSuccess, not in the
	 * lines after this call, because those lines run before the server replies.
	 */
	void prepareStudies(String[] studyUids, AsyncCallback<Void> callback);

	/**
	 * Mirrors getActionTableData, which returns a BaseActionData for one column id and one list
	 * name, identified by colId and listFqn. The type it reads is BaseActionData, while
	 * processActionTableData writes an ActionMainData. A caller that edits the fetched settings
	 * and sends them back must therefore supply an ActionMainData. It cannot simply pass the
	 * received object through unless that object has that type. Server errors declared as
	 * EPException come back through onFailure.
	 */
	void getActionTableData(String colId, String listFqn, AsyncCallback<BaseActionData> callback);

	/**
	 * Mirrors processActionTableData, which returns void, so onSuccess receives null once the
	 * server has handled the data. Calls are not queued behind earlier calls on this interface. If
	 * a getActionTableData call for the same colId and listFqn is still pending, its reply may
	 * come before or after this save completes. Code that needs the saved state should read it
	 * again from inside this callback.
	 */
	void processActionTableData(String colId, String listFqn, ActionMainData actionData, AsyncCallback<Void> callback);
}
