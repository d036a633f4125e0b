/*
 * Declares the synchronous GWT RPC contract for the list screens: table fields and lock states,
 * saved lists, folders and dashlets, study locking, delete, forward, edit, merge, split and QC
 * merge, DICOM burning, order grouping, export, tech-view data and priors. GWT generates the
 * client proxy from ListServiceAsync, which has to mirror every method here with an AsyncCallback
 * appended. Whatever serves the relative path must implement this interface for GWT to dispatch
 * calls to it. Every parameter, return and declared exception type must be GWT-serializable,
 * because each call crosses the wire as a serialized request.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.exception.LockException;
import com.calretro.pacs.common.descriptors.exception.UserlandException;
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
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * GWT resolves this path against the module base URL, so the endpoint sits two directories above
 * the module folder under rpc/list; moving the module's output directory changes the URL the proxy
 * posts to.
 */
@RemoteServiceRelativePath("../../rpc/list")
public interface ListService extends RemoteService {
	/**
	 * A checked exception in a throws clause, like EPException here, is serialized back and handed
	 * to the async callback's onFailure as that same type, so the client can test for it with
	 * instanceof.
	 */
	TableRecord getTableFields(ListElem listElem, ListParams listParams) throws EPException;
	/**
	 * getLockStates and getStudyLockInfo have identical signatures, a list of study ids in and a
	 * map from String to LockState out; nothing in this contract tells them apart.
	 */
	Map<String, LockState> getLockStates(List<String> studyIds) throws EPException;
	String saveList(ListType listType, String listId, String listFolderName, ListElem listElem) throws EPException;
	List<SavedList> delLists(List<SavedList> lists) throws EPException;
	String renList(SavedList list, String newName) throws EPException;
	/**
	 * managerId is a primitive int, so it can never be null on the wire, and the boolean result
	 * arrives on the async side boxed as Boolean.
	 */
	boolean saveListAsDashlet(int managerId, String dashletId, String userId) throws EPException;
	void deleteListDashlet(int managerId, String dashletId, String userId) throws EPException;
	boolean deleteListDashletForUser(int managerId, String dashletId, String userId) throws EPException;
	int getUserListCount(String userName, String folderName) throws EPException;
	boolean addFolder(String folderName, String parentFolder) throws EPException;
	boolean deleteFolder(String folderName, String parentFolder) throws EPException;
	boolean renameFolder(String folderName, String newName, String parentFolder) throws EPException;
	List<KeyImg> getKeyImages(String acc) throws EPException;
	BaseActionData getActionTableData(String tableId, String userId) throws EPException;
	void processActionTableData(String userId, String tableId, ActionMainData actionMainData) throws EPException;
	DeleteWidgetData getDeleteWidgetData(List<String> studyIds, String userId) throws EPException;
	String deleteStudies(DeleteStudyParams params) throws EPException;
	ForwardWidgetData getForwardWidgetData(List<String> studyIds) throws EPException;
	String forwardStudies(ForwardStudyParams params) throws EPException;
	void dicomBurning_Check() throws EPException;
	/**
	 * The burn ids travel as a String[] serialized whole with the request, and the four boolean
	 * flags are sent as primitives that cannot be null.
	 */
	DicomBurningInfo dicomBurning_Start(String[] burnIds, String userId, String cd, boolean includeViewer, boolean verify, String filename, boolean closeSession) throws EPException;
	DicomBurningResult dicomBurning_Progress(String id) throws EPException;
	void dicomBurning_Delete(String burnId) throws EPException;
	/**
	 * The two maps and the three boolean flags are serialized as they stand with the request.
	 */
	String saveEditData(List<String> mainIds, Map<String, String> hiddenPortions, Map<String, String> studyTable, boolean removeDiscrepencies, boolean generateHl7, boolean generateHl7Preview) throws EPException;
	/**
	 * lockStudy is overloaded by arity: this form returns a String, the two-argument form takes a
	 * lockStr and returns nothing. GWT RPC matches overloads by their full parameter list, so the
	 * async pair must keep the same argument types before the callback. Only these two methods
	 * declare LockException and SessionException, which onFailure can tell apart from EPException.
	 */
	String lockStudy(String studyId) throws LockException, SessionException, EPException;
	void lockStudy(String studyId, String lockStr) throws LockException, SessionException, EPException;
	String unlockStudy(String studyId, String lockStr) throws EPException;
	String breakStudyLock(String studyId, boolean includeSession) throws EPException;
	void removeStudyLock(String studyId, String user) throws EPException;
	/**
	 * lockStudies returns a Map<String, String>, the same type that unlockStudies and releaseLocks
	 * accept as lockMap.
	 */
	Map<String, String> lockStudies(List<String> mainIds) throws EPException;
	String unlockStudies(Map<String, String> lockMap) throws EPException;
	Map<String, LockState> getStudyLockInfo(List<String> studyIds) throws EPException;
	List<String> getStudyBatchOpenURL(String[] accs) throws EPException;
	ToolBar getListToolbar(ListType listType) throws EPException;
	StudyEditStuff getStudyEditStuff(ListElem listElem, ListParams listParams) throws EPException;
	StudyData getStudySplitData(String id) throws EPException;
	boolean splitStudy(String acc, List<StudyFragment> fragments) throws EPException;
	List<Order> getGroupedOrders(String acc) throws EPException;
	boolean ungroupOrders(OrderGroupSelection ogs, boolean keepStudy) throws EPException;
	boolean groupOrders(OrderGroupSelection ogs) throws EPException;
	String exportWorklistData(String format, ListElem listElem, ExportHeaderList ehl, ListParams listParams) throws EPException;
	MergeWidgetData getMergeWidgetData(List<String> studyIds, Map<String, String> hiddenPortions) throws EPException;
	boolean mergeStudies(MergeWidgetData data, Map<String, String> flags) throws EPException;
	String deleteSeries(String acc, String docId, int requestor) throws EPException;
	boolean existsSeries(String acc, String docId) throws EPException;
	String deleteObject(String acc, String docId, int requestor) throws EPException;
	String deleteOrderAttachment(String accno, String attachment) throws EPException;
	TechViewData getTechViewData(ListElem listElem, ListParams listParams, String tvFormat) throws EPException;
	/**
	 * java.util.Date is serialized by its millisecond value, so the cutoff reaches the server as
	 * the same instant the client built, whatever the time zones.
	 */
	NewObjectsResult getTechViewUpdate(String key, Date cutOff) throws EPException;
	QCMergeData getQCMergeData(String baseAcc, String mergeAcc) throws EPException;
	void doQCMerge(String baseAcc, String mergeAcc, QCMergeChanges diff) throws EPException;
	ListElem loadList(ListType listType, String listId, String listFolderName) throws EPException;
	ListElem loadDefaultList(ListType listType) throws EPException;
	void releaseLocks(Map<String, String> lockMap) throws EPException;
	/**
	 * retrieve declares UserlandException instead of EPException, so that is the typed failure the
	 * client can expect from this call.
	 */
	String retrieve(KeyValueList<String, String> keyValueList, String generateHl7, boolean isTrue) throws UserlandException;
	/**
	 * getMoveTargets, isOrder, createViewerOpenContextForPrevNext, acknowledgeQuery and
	 * getLogDetails declare no exceptions, so a server failure in them cannot reach the client as
	 * a declared type; onFailure receives a generic invocation failure instead.
	 */
	List<String> getMoveTargets();
	boolean isOrder(String id);
	String createViewerOpenContextForPrevNext(List<String> idList, ListElem listElem, boolean isPrev, boolean includeCurrent);
	void updateListLayout(String listId, String layout) throws EPException;
	/**
	 * saveSeriesEdit declares both UserlandException and EPException, so its callback may see
	 * either type.
	 */
	void saveSeriesEdit(SeriesData seriesData, String acc) throws UserlandException, EPException;
	void deleteDoctype(String filePath) throws EPException;
	void acknowledgeQuery(AcknowledgementKey key);
	Map<String, PriorRec> getStudyPriors(String acc) throws EPException;
	LogDetail getLogDetails(String logId);
}
