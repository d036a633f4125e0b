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
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RemoteServiceRelativePath("list")
public interface ListService extends RemoteService 
{
    /**
     * retrieves the table fields based on cllumns and distinct setting.
     */    
    TableRecord getTableFields (ListElem list, ListParams listParams) throws EPException; 

    /**
     * retrieves study target lock states.
     */    
    Map <String, LockState> getLockStates (List <String> studyUids) throws EPException;
    
    /**
     * retrieves prior details.
     */
    Map<String,PriorRec> getStudyPriors (String studyUid) throws EPException;
    
    /**
     * saves the type, name and folder.
     */
    String saveList (ListType listType, String listName, String folderName, ListElem list, Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionRegistrations) throws EPException;
    
    /**
     * saves the type, name, folder and replace.
     */
    String saveList (ListType listType, String listName, String folderName, ListElem list, Map<String, Map<String, Map<ActionType, List<Boolean>>>> actionRegistrations, boolean replace) throws EPException;
    
    /**
     * deletes lists.
     */
    List<SavedList> delLists (List<SavedList> lists) throws EPException;
    
    /**
     * saves list as dashlet.
     */
    boolean saveListAsDashlet (int listId, String listName, String userid)  throws EPException;
    
    /**
     * deletes list dashlet.
     */
    void deleteListDashlet (int listId, String listName, String userid)  throws EPException;
    
    /**
     * deletes list dashlet for a user.
     */
    boolean deleteListDashletForUser (int listId, String listName, String userid)  throws EPException;

    /**
     * list counts.
     */
    int getUserListCount (String folderName, String userid) throws EPException;

    /**
     * adds folder.
     */
    boolean addFolder (String folderName, String userid) throws EPException;
    
    /**
     * deletes folder.
     */
    boolean deleteFolder (String folderName, String userid) throws EPException;
    
    /**
     * renames folder.
     */
    boolean renameFolder (String folderName, String newFolderName, String userid) throws EPException;
    
    /**
     * retrieves studies in a folder.
     */
    List <String> getStudiesInFolder (String folderName, String userid) throws EPException;
    
    /**
     * retrieves grouped orders.
     */
    List<Order> getGroupedOrders (String studyUid) throws EPException;
    
    /**
     * ungroups orders.
     */
    boolean ungroupOrders (OrderGroupSelection groupSelections, boolean keepPriorities) throws EPException;
    
    /**
     * groups orders.
     */
    boolean groupOrders (OrderGroupSelection groupSelections) throws EPException;
    
    /**
     * retrieves key images.
     */
    List <KeyImg> getKeyImages (String studyUid) throws EPException;
    
    /**
     * retrieves data for delete widget.
     */
    DeleteWidgetData getDeleteWidgetData (List <String> studyUids, String userid) throws EPException;
    
    /**
     * delets studies.
     */
    String deleteStudies (DeleteStudyParams deleteStudyParams) throws EPException;
    
    /**
     * retrieves foward widget data.
     */
    ForwardWidgetData getForwardWidgetData (List<String> studyUids, boolean suppressPatientDemoForward) throws EPException;
    
    /**
     * retuenrs list of folder.
     */
    List<SimpleEntry<String, String>> getFolderDropDownData (String userid);
    
    /**
     * retrieves the name of the folders.
     */
    List<String> getFolders (String userid);
    
    /**
     * forwards studies.
     */
    ForwardStudyRetval forwardStudies (ForwardStudyParams forwardParams) throws EPException;
    
    /**
     * dicom burning-check.
     */
    void dicomBurning_Check() throws EPException;
    
    /**
     * dicom burning-start.
     */
    DicomBurningInfo dicomBurning_Start(String[] studyUids, String nameTemplate, String deviceId, boolean eject,
                                                                    boolean verify, String burnVersionInput,
                                                                    boolean anonymize, List<String> anonymizeVariables, Set<String> originalStudyUids) throws EPException;

    /**
     * dicom burning-progress.
     */
    DicomBurningResult dicomBurning_Progress(String burnId) throws EPException;
    
    /**
     * dicom burning-delete.
     */
    void dicomBurning_Delete(String burnId) throws EPException;
    
    /**
     * saves edit data.
     */
    String saveEditData (List <String> studyUids, Map<String, String> params, Map<String, String> originalParams,
            boolean writeAudit, boolean replicate, boolean global) throws EPException;
    
    /**
     * locks a study.
     */
    String lockStudy (String studyUid) throws LockException, SessionException, EPException;
        
    /** 
     * locks a study for an user id.
     */
    void lockStudy(String studyUid, String userId) throws LockException, SessionException, EPException;
    
    /** 
     * unlocks a study.
     */
    String unlockStudy (String studyUid, String guid) throws EPException;
        
    /**
     * breaks study lock.
     */
    String breakStudyLock (String studyUid, boolean withNotify) throws EPException;
    
    /**    
     * remove study lock 
     */
    void removeStudyLock (String studyUid, String userId ) throws EPException;
    
    /**    
     * locks studies
     */
    Map<String, String> lockStudies (List<String> studyUids) throws EPException;
    
    /**    
     * unlocks studies
     */
    String unlockStudies(Map<String, String> lockInfos) throws EPException;
    
    /**    
     * retrieves study batch open url
     */
    List<String> getStudyBatchOpenURL (String[] studyUids) throws EPException;
    
    /**
     * retrieves list toolbar options.
     */
    ToolBar getListToolbar (ListType listType) throws EPException;
    
    /**
     * retrieves study data for split.
     */
    StudyData getStudySplitData (String studyUid) throws EPException;
    
    /**
     * splits study.
     */
    boolean splitStudy (String studyUid, List<StudyFragment> studyFragments) throws EPException;
    
    /**
     * initializes worklist export.
     */
    String initWorklistExport();
    
    /**
     * exports worklist data.
     */
    String exportWorklistData (String fileFormat, String targetId, ListElem list, ExportHeaderList headerList, ListParams listParams) throws EPException;
    
    /**
     * cleans up worklist.
     */
    void cleanupExportWorklist (String targetId);
    
    /**
     * retrieves merge widget data.
     */
    MergeWidgetData getMergeWidgetData (List <String> studyUidList, Map <String, String> options) throws EPException;
    
    /**
     * merges studies.
     */
    boolean mergeStudies (MergeWidgetData mergeWidgetData, Map <String, String> params) throws EPException;
    
    /**
     * deletes series.
     */
    String deleteSeries (String studyUid, String seriesUids, int objectStatusCode, boolean replicate) throws EPException;
    
    /**
     * determines of series exists.
     */
    boolean existsSeries (String studyUid, String seriesUid) throws EPException;
    
    /**
     * deletes object.
     */
    String deleteObject (String studyUid, String objectUids, int objectStatusCode, boolean replicate) throws EPException;
    
    /**
     * deletes order atachment.
     */
    String deleteOrderAttachment (String studyUid, String attachmentUid) throws EPException;
    
    /**
     * retrieves techview data.
     */
    TechViewData getTechViewData (ListElem list, ListParams listParams, String studyUid, String personId, boolean exchangable) throws EPException;
    
    /**
     * retrieves techview update.
     */
    NewObjectsResult getTechViewUpdate (String studyUid, Date since) throws EPException;
    
    /**
     * returns object data for purge.
     */
    List<List<ObjectData>> getPurgePreviewObjectData (String studyUid, Map<String, String> purgeParams);
    
    /**
     * retrieves qc merge data.
     */
    QCMergeData getQCMergeData (String studyParent, String licenseKey) throws EPException;
    
    /**
     * executes qc merge.
     */
    void doQCMerge (String studyParent, String studyChild, QCMergeChanges qcMergeChanges) throws EPException;
    
    /**
     * loads list.
     */
    ListElem loadList (ListType listType, String saveListName, String patientId) throws EPException;

    /**
     * loads default list.
     */
    ListElem loadDefaultList(ListType listType) throws EPException;
    
    /**
     * substiutes macros.
     */
    String substituteMacros (String input);
    
    /**
     * renames list.
     */
    String renList(SavedList list, String newName) throws EPException;
    
    /**
     * releases locks.
     */
    void releaseLocks (Map<String, String> parentStudyLockIds) throws EPException;
    
    /**
     * performs retrieve.
     */
    RetrieveResult retrieve (Map<String, RetrieveLocation> retrieves, String archiveId, boolean toDft) throws UserlandException;
    
    /**
     * retrieves move targets.
     */
    List<String> getMoveTargets();
    
    /**
     * determines if specified identifier is an order.
     */
    boolean isOrder (String id);
    
    /**
     * returns next previous open context.
     */
    ViewerContext createViewerOpenContextForPrevNext(List<String> orderIds, ListElem list,  boolean isBatchViewer, boolean next);

    /**
     * executes list layout changes.
     */
    void updateListLayout (String layout, String set) throws EPException;

    /**
     * updates series edit.
     */
    void saveSeriesEdit (SeriesData data, String studyUid) throws UserlandException, EPException;
    
    /**
     * deletes doctype.
     */
    void deleteDoctype (String doctype) throws EPException;
    
    /**
     * saves doctype.
     */
    boolean saveDoctype (String input, DoctypeEditData editData, boolean isNew) throws EPException;
    
    /**
     * retrieves doctype edit data.
     */
    DoctypeEditData getDoctypeEditData(String type) throws EPException;
    
    /**
     * validates doctype.
     */
    Map<String, String> validateDoctype(String input, DoctypeEditData editData) throws EPException;
    
    /**
     * acknowledges query.
     */
    void acknowledgeQuery(AcknowledgementKey ackKey);
    
    /**
     * gets editstudy stuff.
     */
    StudyEditStuff getStudyEditStuff(List<String> studyUids, boolean studyEnable) throws EPException;
    
    /**
     * returns log details.
     */
    LogDetail getLogDetails (String audit) throws UserlandException;

    /**
     * retrieves delete reports list.
     */
    DeleteReportData getReportList (String studyUid) throws UserlandException;

    /**
     * deletes report.
     */
    void deleteReport (String repid, String studyUid, String userId) throws UserlandException;
    
    /**
     * retrieves patient folder.
     */
    PatientFolder getPatientFolder (String patientId, String patientIssuer) throws EPException;
    
    /**
     * retreieves prior details.
     */    
    PriorRec getPriorDetails (String priorId);
    
    /**
     * retrieves move study widget data.
     */
    MoveStudyWidgetData getMoveStudyWidgetData(List<String> studyUids) throws EPException;
    
    /**
     * moves studies.
     */
    MoveStudyResult moveStudies(MoveStudyParams params) throws EPException;
    
    /**
     * retrieves lists with action.
     */
    Map<String, Map<String, Set<ActionType>>> getListsWithActions(String listFolder, String listId) throws EPException;
    
    /**
     * checks if list has macro and action.
     */    
    boolean hasMacroAndAction(ListElem list)throws EPException;
    
    /**
     *  validates compound.
     */    
    void validateCompound (List<SavedList> lists) throws EPException;
    
    /**
     * retrievels compound lists by id.
     */    
    List<ListElem> getCompoundListsById(List<String> listId);
    
    /**
     *  validates merge.
     */        
    void validateMegre (List<String> studyUids) throws Exception;
    
    /**
     *  returns action edit data.
     */            
    ActionEditData getActionEditData (String actionClass, String name, String actionCode) throws EPException ;
    
    /**
     *  returns select filter db list.
     */            
    Set<String> getSelectFilterDbList (String name, ListType listType, String type) throws EPException ;
    
    /**
     *  deletes action.
     */            
    void deleteAction (String actionCode) throws EPException ;
    
    /**
     *  saves action edit data.
     */            
    void saveActionEditData (ActionEditData actionData) throws EPException ;

	StudyEditStates getStudyEditStates(List<String> studyUids) throws EPException;

	/**
	 * The studies among the given ones that are mounted more than once.
	 */
	List<String> getMultipleMountStudies(List<String> studyUids) throws EPException;

	void prepareStudies(String[] studyUids) throws EPException;

	/**
	 * The settings of the action of that column for the list, as the action popup shows them.
	 */
	BaseActionData getActionTableData(String colId, String listFqn) throws EPException;

	/**
	 * Saves the settings the action popup sends back for the action of that column and the list.
	 */
	void processActionTableData(String colId, String listFqn, ActionMainData actionData) throws EPException;
}
