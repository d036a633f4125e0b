/*
 * Asynchronous twin of ListService: GWT.create(ListService.class) returns a generated proxy of
 * this type, and client code gets results through callbacks instead of return values. Each method
 * must match one in ListService by name and parameter types, with an AsyncCallback appended and a
 * void return; the GWT compiler checks this pairing and fails the build on a mismatch. Calls
 * return at once and their callbacks run later on the browser's single thread, so several requests
 * can be outstanding together and their replies can arrive in any order.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.image.KeyImg;
import com.calretro.pacs.common.descriptors.list.ListType;
import com.calretro.pacs.common.descriptors.list.SavedList;
import com.calretro.pacs.common.descriptors.session.MergeWidgetData;
import com.calretro.pacs.common.descriptors.settings.params.DeleteStudyParams;
import com.calretro.pacs.common.descriptors.stuff.KeyValueList;
import com.calretro.pacs.common.descriptors.tabledata.ActionMainData;
import com.calretro.pacs.common.descriptors.tabledata.BaseActionData;
import com.calretro.pacs.common.descriptors.tabledata.SeriesData;
import com.calretro.pacs.common.descriptors.tabledata.StudyData;
import com.calretro.pacs.common.descriptors.tabledata.TechViewData;
import com.calretro.pacs.common.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.common.descriptors.widgetdata.DeleteWidgetData;
import com.calretro.pacs.common.descriptors.widgetdata.DicomBurningInfo;
import com.calretro.pacs.common.descriptors.widgetdata.DicomBurningResult;
import com.calretro.pacs.common.descriptors.widgetdata.ForwardStudyParams;
import com.calretro.pacs.common.descriptors.widgetdata.ForwardWidgetData;
import com.calretro.pacs.common.modules.gwt.list.shared.ExportHeaderList;
import com.calretro.pacs.common.modules.gwt.list.shared.LockState;
import com.calretro.pacs.common.modules.gwt.list.shared.LogDetail;
import com.calretro.pacs.common.modules.gwt.list.shared.StudyEditStuff;
import com.calretro.pacs.common.modules.gwt.list.shared.TableRecord;
import com.calretro.pacs.common.modules.gwt.list.shared.ToolBar;
import com.calretro.pacs.common.modules.gwt.list.shared.list.QCMergeChanges;
import com.calretro.pacs.common.modules.gwt.list.shared.prior.PriorRec;
import com.calretro.pacs.common.modules.gwt.list.shared.services.StudyFragment;
import com.calretro.pacs.common.modules.gwt.list.shared.types.Order;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.elements.ListElem;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.AcknowledgementKey;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.ListParams;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.OrderGroupSelection;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.QCMergeData;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Method order here differs from ListService; GWT pairs methods by signature, so order carries no
 * meaning, but renaming or retyping a method on one side without the other breaks the pairing.
 */
public interface ListServiceAsync {
	/**
	 * onSuccess receives the TableRecord the synchronous method returns; onFailure receives a
	 * declared EPException or a transport failure.
	 */
	void getTableFields(ListElem listElem, ListParams listParams, AsyncCallback<TableRecord> callback);
	void getLockStates(List<String> studyIds, AsyncCallback<Map<String, LockState>> callback);
	void saveList(ListType listType, String listId, String listFolderName, ListElem listElem, AsyncCallback<String> callback);
	void delLists(List<SavedList> lists, AsyncCallback<List<SavedList>> callback);
	void getStudyPriors(String acc, AsyncCallback<Map<String, PriorRec>> callback);
	/**
	 * Primitive returns are boxed in the callback type: boolean becomes Boolean, int becomes
	 * Integer, and a void method takes AsyncCallback<Void>, whose onSuccess value is always null.
	 */
	void saveListAsDashlet(int managerId, String dashletId, String userId, AsyncCallback<Boolean> callback);
	void deleteListDashlet(int managerId, String dashletId, String userId, AsyncCallback<Void> callback);
	void deleteListDashletForUser(int managerId, String dashletId, String userId, AsyncCallback<Boolean> callback);
	/**
	 * The int count from getUserListCount is delivered as an Integer.
	 */
	void getUserListCount(String userName, String folderName, AsyncCallback<Integer> callback);
	void addFolder(String folderName, String parentFolder, AsyncCallback<Boolean> callback);
	void deleteFolder(String folderName, String parentFolder, AsyncCallback<Boolean> callback);
	void renameFolder(String folderName, String newName, String parentFolder, AsyncCallback<Boolean> callback);
	void getGroupedOrders(String acc, AsyncCallback<List<Order>> callback);
	void ungroupOrders(OrderGroupSelection ogs, boolean keepStudy, AsyncCallback<Boolean> callback);
	void groupOrders(OrderGroupSelection ogs, AsyncCallback<Boolean> callback);
	void getKeyImages(String acc, AsyncCallback<List<KeyImg>> callback);
	void getActionTableData(String tableId, String userId, AsyncCallback<BaseActionData> callback);
	void getDeleteWidgetData(List<String> studyIds, String userId, AsyncCallback<DeleteWidgetData> callback);
	void deleteStudies(DeleteStudyParams params, AsyncCallback<String> callback);
	void processActionTableData(String userId, String tableId, ActionMainData actionMainData, AsyncCallback<Void> callback);
	void getForwardWidgetData(List<String> studyIds, AsyncCallback<ForwardWidgetData> callback);
	void forwardStudies(ForwardStudyParams params, AsyncCallback<String> callback);
	void dicomBurning_Check(AsyncCallback<Void> callback);
	/**
	 * Seven arguments precede the callback here and must stay in the same order and types as
	 * dicomBurning_Start in ListService.
	 */
	void dicomBurning_Start(String[] burnIds, String userId, String cd, boolean includeViewer, boolean verify, String filename, boolean closeSession, AsyncCallback<DicomBurningInfo> callback);
	void dicomBurning_Progress(String id, AsyncCallback<DicomBurningResult> callback);
	void dicomBurning_Delete(String burnId, AsyncCallback<Void> callback);
	void saveEditData(List<String> mainIds, Map<String, String> hiddenPortions, Map<String, String> studyTable, boolean removeDiscrepencies, boolean generateHl7, boolean generateHl7Preview, AsyncCallback<String> callback);
	/**
	 * The two lockStudy overloads differ in arity and callback type, String against Void,
	 * mirroring the synchronous pair; only this one-argument form hands a String back to the
	 * caller.
	 */
	void lockStudy(String studyId, AsyncCallback<String> callback);
	void lockStudy(String studyId, String lockStr, AsyncCallback<Void> callback);
	void unlockStudy(String studyId, String lockStr, AsyncCallback<String> callback);
	void breakStudyLock(String studyId, boolean includeSession, AsyncCallback<String> callback);
	void removeStudyLock(String studyId, String user, AsyncCallback<Void> callback);
	/**
	 * The Map<String, String> from lockStudies exists only once onSuccess runs, so an
	 * unlockStudies or releaseLocks call that passes it on has to be started from that callback or
	 * later.
	 */
	void lockStudies(List<String> mainIds, AsyncCallback<Map<String, String>> callback);
	void unlockStudies(Map<String, String> lockMap, AsyncCallback<String> callback);
	void getStudyLockInfo(List<String> studyIds, AsyncCallback<Map<String, LockState>> callback);
	void getStudyBatchOpenURL(String[] accs, AsyncCallback<List<String>> callback);
	void getListToolbar(ListType listType, AsyncCallback<ToolBar> callback);
	void getStudyEditStuff(ListElem listElem, ListParams listParams, AsyncCallback<StudyEditStuff> callback);
	void getStudySplitData(String id, AsyncCallback<StudyData> callback);
	void splitStudy(String acc, List<StudyFragment> fragments, AsyncCallback<Boolean> callback);
	/**
	 * The exported result comes back as a single String in onSuccess.
	 */
	void exportWorklistData(String format, ListElem listElem, ExportHeaderList ehl, ListParams listParams, AsyncCallback<String> callback);
	void getMergeWidgetData(List<String> studyIds, Map<String, String> hiddenPortions, AsyncCallback<MergeWidgetData> callback);
	void mergeStudies(MergeWidgetData data, Map<String, String> flags, AsyncCallback<Boolean> callback);
	void deleteSeries(String acc, String docId, int requestor, AsyncCallback<String> callback);
	void existsSeries(String acc, String docId, AsyncCallback<Boolean> callback);
	void deleteObject(String acc, String docId, int requestor, AsyncCallback<String> callback);
	void deleteOrderAttachment(String accno, String attachment, AsyncCallback<String> callback);
	void getTechViewData(ListElem listElem, ListParams listParams, String tvFormat, AsyncCallback<TechViewData> callback);
	/**
	 * The Date travels as its millisecond value, so the server sees the same instant the client
	 * built.
	 */
	void getTechViewUpdate(String key, Date cutOff, AsyncCallback<NewObjectsResult> callback);
	void getQCMergeData(String baseAcc, String mergeAcc, AsyncCallback<QCMergeData> callback);
	void doQCMerge(String baseAcc, String mergeAcc, QCMergeChanges diff, AsyncCallback<Void> callback);
	void loadList(ListType listType, String listId, String listFolderName, AsyncCallback<ListElem> callback);
	void loadDefaultList(ListType listType, AsyncCallback<ListElem> callback);
	void renList(SavedList list, String newName, AsyncCallback<String> callback);
	void releaseLocks(Map<String, String> lockMap, AsyncCallback<Void> callback);
	/**
	 * onFailure is where the UserlandException that the synchronous retrieve declares will show
	 * up.
	 */
	void retrieve(KeyValueList<String, String> keyValueList, String generateHl7, boolean isTrue, AsyncCallback<String> callback);
	/**
	 * Although ListService declares no exception for this method, onFailure still has to be
	 * handled, since transport errors and undeclared server errors land there.
	 */
	void getMoveTargets(AsyncCallback<List<String>> callback);
	void isOrder(String id, AsyncCallback<Boolean> callback);
	void createViewerOpenContextForPrevNext(List<String> idList, ListElem listElem, boolean isPrev, boolean includeCurrent, AsyncCallback<String> callback);
	void updateListLayout(String listId, String layout, AsyncCallback<Void> callback);
	void saveSeriesEdit(SeriesData seriesData, String acc, AsyncCallback<Void> callback);
	void deleteDoctype(String filePath, AsyncCallback<Void> callback);
	/**
	 * acknowledgeQuery reports only completion: its Void callback gets null on success.
	 */
	void acknowledgeQuery(AcknowledgementKey key, AsyncCallback<Void> callback);
	void getLogDetails(String logId, AsyncCallback<LogDetail> callback);
}
