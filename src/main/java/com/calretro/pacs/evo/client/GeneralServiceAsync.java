/*
 * Declares the asynchronous client side of a GWT RPC service. Every method returns void and hands
 * its result, or any failure raised on the server, to the AsyncCallback passed as the last
 * argument. The callback's type parameter is the value onSuccess receives. Methods typed with Void
 * report only completion, and their onSuccess gets null. Nothing here shares state or enforces an
 * order of calls, so a request that needs an earlier answer must be issued from inside that
 * earlier callback.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaImportFileNames;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SSLGenerateData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoType;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoData;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.VerifyConfirmCodeParam;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.devices.Router;
import com.calretro.pacs.evo.client.pages.adminprefs.AdminPrefsPageData;
import com.calretro.pacs.evo.shared.types.tree.TreeNode;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.RecreateUserSessionResult;
import com.calretro.pacs.modules.gwt.descriptors.ScanInfo;
import com.calretro.pacs.modules.gwt.descriptors.callbackhook.CallbackHookFieldValidator;
import com.calretro.pacs.modules.gwt.datastructure.HtmlString;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.LogViewerParam;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.MonitorDashletCreatorParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.MwqParam;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.layout.EPLayoutPart;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuItem;
import com.calretro.pacs.modules.gwt.descriptors.messaging.AckMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesRowDetails;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.StudyCleanupSummary;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.prior.Note;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingServerStatusRow;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.ViewerProfileBackupPageData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.UploadAttachmentData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.FarmServersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserMultipleEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each call returns as soon as the request is sent, so code written after a call runs before its
 * answer arrives. Work that depends on the result belongs in onSuccess, and errors arrive in
 * onFailure instead.
 */
public interface GeneralServiceAsync {

	/**
	 * Takes nothing but the callback, and with Void the only thing reported back is whether the
	 * request succeeded.
	 */
	void updateLastSeen(AsyncCallback<java.lang.Void> callback);

	/**
	 * Unlike updateLastSeen, this delivers a Boolean value to onSuccess. A request that fails
	 * reaches onFailure rather than yielding false.
	 */
	void hasValidSession(AsyncCallback<Boolean> callback);

	void checkLicense(AsyncCallback<java.lang.Void> callback);

	/**
	 * The declared IllegalArgumentException is unchecked, so callers are not forced to catch it,
	 * and a server-side failure still reaches onFailure. The list holds DomainType with a wildcard
	 * parameter, so differently parameterized elements can share it and callers cast to use a
	 * specific one.
	 */
	void getDomains(int domvalId,
			AsyncCallback<List<DomainType<?>>> callback)
			throws IllegalArgumentException;

	void getDomainColIds(AsyncCallback<DomainColId> callback);

	/**
	 * Sends one log line as a String. remoteErrorLog below has exactly the same shape and differs
	 * only in name.
	 */
	void remoteLog(String logLine, AsyncCallback<java.lang.Void> callback);

	void remoteErrorLog(String logLine, AsyncCallback<java.lang.Void> callback);

	void getClientStuff(AsyncCallback<ClientStuff> callback);

	/**
	 * The result maps String keys to lists of EPMenuItem, so one key can carry several items.
	 */
	void getMenuStructure(
			AsyncCallback<Map<java.lang.String, List<EPMenuItem>>> callback);

	/**
	 * Login answers with ClientStuff, the same type getClientStuff returns, so one handler can
	 * serve both results.
	 */
	void loginUser(LoginParam param, AsyncCallback<ClientStuff> callback);

	/**
	 * logout reports a Boolean, whereas logoutMyOtherSessions uses Void and reports only
	 * completion.
	 */
	void logout(AsyncCallback<Boolean> callback);

	void logoutMyOtherSessions(AsyncCallback<Void> callback);

	/**
	 * Dashlet calls all name the dashboard by an int dashId, while single dashlets are named by a
	 * String id.
	 */
	void getDashlets(int dashId, AsyncCallback<List<DashletBase>> callback);

	void deleteDashlet(int dashId, String id,
			AsyncCallback<java.lang.Void> callback);

	/**
	 * Two overloads exist. This one sends a whole DashletBase, and the next sends a String
	 * identifier plus a list of DashletParameter values. Java picks between them by the static
	 * type of the second argument.
	 */
	void updateDashlet(int dashId, DashletBase dashlet,
			AsyncCallback<java.lang.Void> callback);

	/**
	 * dashId2 is a String while dashId stays an int, so swapping the two arguments fails to
	 * compile.
	 */
	void updateDashlet(int dashId, String dashId2,
			List<DashletParameter> params,
			AsyncCallback<java.lang.Void> callback);

	void getDotcomIDs(AsyncCallback<Set<String>> callback);

	void setAttachmentDefault(Integer id, AsyncCallback<java.lang.Void> callback);

	void getUsers(AsyncCallback<List<String>> callback);

	void getUser(String username, AsyncCallback<User> callback);

	void getUserLoginInfo(String username, AsyncCallback<LoginInfo> callback);

	/**
	 * Takes an array so several users go in one request, yet the callback receives a single
	 * Boolean for the whole batch.
	 */
	void deleteUser(String[] usernames, AsyncCallback<Boolean> callback);

	void saveUser(UserEditData user, boolean create, String oldUsername,
			AsyncCallback<Boolean> callback);

	/**
	 * unlockUsers, lockUsers and negateUserLock share one shape: a String array of usernames and a
	 * Void callback, so a single completion covers the whole array.
	 */
	void unlockUsers(String[] usernames, AsyncCallback<java.lang.Void> callback);

	void lockUsers(String[] usernames, AsyncCallback<java.lang.Void> callback);

	void negateUserLock(String[] usernames, AsyncCallback<java.lang.Void> callback);

	void getLayout(
			AsyncCallback<TreeNode<EPLayoutPart>> callback);

	void getLocations(String username, AsyncCallback<List<Location>> callback);

	/**
	 * Sends many UpdateParams for one dashboard id in a single request and receives UpdateResult
	 * values in a map with the same String key type.
	 */
	void updateDashBoard(int dashBoardId, Map<java.lang.String, UpdateParams> params,
			AsyncCallback<Map<java.lang.String, UpdateResult>> callback);

	void getUserSettings(AsyncCallback<SettingList> callback);

	void getPreferences(UserType userType, String owner,
			AsyncCallback<SettingList> callback);

	/**
	 * SaveSection keeps its capital S and must be called by exactly that name. It answers with a
	 * String.
	 */
	void SaveSection(SettingSection section, AsyncCallback<String> callback);

	/**
	 * The answer is a map keyed by PrefOwnerType with String values.
	 */
	void saveAdminPrefs(AdminPrefsPageData data,
			AsyncCallback<Map<PrefOwnerType, String>> callback);

	void getServerInfo(AsyncCallback<SettingList> callback);

	/**
	 * Names its target as a String and answers with a single SettingServerStatusRow.
	 */
	void restartService(String restartMe,
			AsyncCallback<SettingServerStatusRow> callback);

	void getServerSettings(AsyncCallback<SettingList> callback);

	void getSecuritySetting(AsyncCallback<SettingSection> callback);

	/**
	 * Sends all lock parameters for a session as one String-to-String map. Despite the EPException
	 * in the throws clause, a server-side error still comes back through onFailure on this async
	 * side.
	 */
	void releaseLocks(Map<String, String> paramsOfAllLocksForSession,
			AsyncCallback<String> callback) throws EPException;

	void getAckMessages(AsyncCallback<List<AckMessage>> callback);

	void ackMessage(String msgId, AsyncCallback<java.lang.Void> callback);

	void clearCache(String workstationName, AsyncCallback<Boolean> callback);

	void fullReprocess(String dateModified, AsyncCallback<Boolean> callback);

	void getUserEditData(String username, AsyncCallback<UserEditData> callback);

	void changeMyPW(User selectedUserDetails, String newPassword1, String newPassword2,
			AsyncCallback<Boolean> callback);

	void getListElem(int setDomId, ListType listType, String status, String action,
			AsyncCallback<ListElem> callback);

	void forgotPassword(String username, AsyncCallback<Boolean> callback);

	void getGroupEditData(String groupName, AsyncCallback<GroupEditData> callback);

	void saveGroup(GroupEditData group, boolean create,
			AsyncCallback<Boolean> callback);

	void deleteGroup(String groupName, AsyncCallback<Boolean> callback);

	void createUserEditStaticData(AsyncCallback<UserEditStaticData> callback);

	void createGroupEditStaticData(AsyncCallback<GroupEditStaticData> callback);

	void createGroupMembersStaticData(
			AsyncCallback<GroupMembersStaticData> callback);

	void editGroupMembers(GroupMembersData membersData,
			AsyncCallback<java.lang.Void> callback);

	/**
	 * addNote returns a Note, while delNote takes a String id and returns Void. Both take the
	 * editor id first.
	 */
	void addNote(String editorId, String text, AsyncCallback<Note> callback);

	void delNote(String editorId, String id, AsyncCallback<java.lang.Void> callback);

	void getDevices(AsyncCallback<List<BaseDevice>> callback);

	void persistDevice(boolean newDevice, BaseDevice dev,
			AsyncCallback<Set<ToDo>> callback);

	void getDeviceCategories(AsyncCallback<CategoriesData> callback);

	void getFarmServers(AsyncCallback<FarmServersData> callback);

	/**
	 * Sends the whole BaseDevice rather than only an id, and answers with a CommandResult.
	 */
	void pingDevice(BaseDevice dev, AsyncCallback<CommandResult> callback);

	void getDeviceEditorInfo(AsyncCallback<DeviceEditorInfo> callback);

	void getDicomSettings(AsyncCallback<DicomSettings> callback);

	/**
	 * Each setter takes the same type its getter returns, DicomSettings here and
	 * DicomPrinterConfig for the printer, so a caller can fetch one object, edit it and send it
	 * back.
	 */
	void setDicomSettings(DicomSettings settings, AsyncCallback<java.lang.Void> callback);

	void getDicomPrinter(AsyncCallback<DicomPrinterConfig> callback);

	void setDicomPrinter(DicomPrinterConfig cfg, AsyncCallback<java.lang.Void> callback);

	void setDataCoercionRules(DataCoercionRules rules,
			AsyncCallback<Set<ToDo>> callback);

	/**
	 * Coercion rules are read for a given CoercionMapping but written back as a whole
	 * DataCoercionRules object.
	 */
	void getDataCoercionRules(CoercionMapping mapping,
			AsyncCallback<DataCoercionRules> callback);

	void isCoercionSyntaxOK(String syntax, AsyncCallback<String> callback);

	void persistCategory(Category cat, AsyncCallback<Set<ToDo>> callback);

	void removeCategory(Category toDel, AsyncCallback<Set<ToDo>> callback);

	void saveServerSection(SettingSection section,
			AsyncCallback<ServerSettingResult> callback);

	void getWhatsNew(AsyncCallback<String> callback);

	void removeWhatsNew(AsyncCallback<java.lang.Void> callback);

	void removeDevice(String makeMeDisappear, AsyncCallback<Set<ToDo>> callback);

	/**
	 * Both enable/disable calls take a String device id and an int state. The signature does not
	 * limit which state values are allowed.
	 */
	void enableDisableDevice(String devId, int state,
			AsyncCallback<java.lang.Void> callback);

	void enableDisableFarmDevice(String devId, int state,
			AsyncCallback<java.lang.Void> callback);

	void handleConfirmedTodos(Set<ToDo> confirmedTodos,
			AsyncCallback<java.lang.Void> callback);

	void copyProfileSetting(SettingProfileParam params,
			AsyncCallback<java.lang.Void> callback);

	void getProfileXML(UserType ut, String owner, String profileGuid,
			boolean isPreviousVersion, AsyncCallback<String> callback);

	/**
	 * maxResults bounds the request, and a ProfileType list goes in while a list of the same type
	 * comes back. getProfileCopyGroups below has the same shape.
	 */
	void getProfileCopyUsers(String username, int maxResults,
			List<ProfileType> profileTypes,
			AsyncCallback<List<ProfileType>> callback);

	void getProfileCopyGroups(String groupName, int maxResults,
			List<ProfileType> profileTypes,
			AsyncCallback<List<ProfileType>> callback);

	void getProfileCopyPageData(UserType ut, String owner, String profileId,
			AsyncCallback<ProfileCopyPageData> callback);

	void getViewerProfileBackupData(String username,
			AsyncCallback<ViewerProfileBackupPageData> callback);

	void saveBackupAsCustom(String username, String oldBak, String newBak,
			AsyncCallback<String> callback);

	void deleteCustomBackup(String username, String name,
			AsyncCallback<Boolean> callback);

	void restoreBackup(String username, String backupGuid,
			AsyncCallback<Boolean> asyncCallback);

	void getPlugins(AsyncCallback<List<Plugin>> callback);

	void getUploadAttachmentData(AsyncCallback<UploadAttachmentData> callback);

	/**
	 * Carries a domain, an id and the ListElem, plus two independent booleans, states and
	 * isDateFilter, in one call.
	 */
	void setQRFilter(String dom, String id, ListElem elem, boolean states, boolean isDateFilter,
			AsyncCallback<java.lang.Void> callback);

	/**
	 * Takes the session id as a String plus an int refreshSessionMod, and answers with a
	 * RecreateUserSessionResult.
	 */
	void recreateUserSession(String sessionId, int refreshSessionMod,
			AsyncCallback<RecreateUserSessionResult> callback);

	void handleAutomaticTodos(Set<ToDo> todos, AsyncCallback<java.lang.Void> callback);

	void recollectDotcom(AsyncCallback<java.lang.Void> callback);

	void removeUserWorkstation(String wsId, AsyncCallback<java.lang.Void> callback);

	void getCloudHelpURLWebViewer(AsyncCallback<String> callback);

	void getBaseUserById(String uid, AsyncCallback<BaseUser> callback);

	void getUserGroupNameById(String query,
			AsyncCallback<UserGroupName> callback);

	/**
	 * exclude has the same element type as the result, so an earlier result list can be passed
	 * back in. includeGroups and includeDomainProfile are separate switches.
	 */
	void getMatchingUserNames(String query, int maxResults,
			List<UserGroupName> exclude, boolean includeGroups,
			boolean includeDomainProfile,
			AsyncCallback<List<UserGroupName>> callback);

	void getMatchingDeviceUserNames(String query, int maxResults,
			AsyncCallback<List<UserGroupName>> callback);

	void getMatchingBaseUsers(String query, int maxResults,
			AsyncCallback<List<BaseUser>> callback);

	/**
	 * Same pattern as getMatchingUserNames but typed on GroupMemberUser, with a pid, an asGuest
	 * flag and an exclude list of the result type.
	 */
	void getMatchingGroupMembers(String pid, String query, boolean asGuest, int maxResults,
			List<GroupMemberUser> exclude,
			AsyncCallback<List<GroupMemberUser>> callback);

	/**
	 * Here both the exclude list and the result are PrefOwnerType, so earlier matches can be fed
	 * back as exclusions.
	 */
	void getMatchingPrefOwners(String query, int maxResults,
			List<PrefOwnerType> exclude, AsyncCallback<List<PrefOwnerType>> callback);

	void isMixedModeProblem(AsyncCallback<Boolean> callback);

	void getImageURL(String of, AsyncCallback<String> callback);

	void deleteCustomImage(String content, AsyncCallback<Boolean> callback);

	void getScanInfo(String scanId, AsyncCallback<ScanInfo> callback);

	void getLdapConfigurations(
			AsyncCallback<List<LdapConfiguration>> asyncCallback);

	void addLdapConfiguration(LdapConfiguration ldapConfiguration,
			AsyncCallback<java.lang.Void> callback);

	void editLdapConfiguration(LdapConfiguration ldapConfiguration,
			AsyncCallback<java.lang.Void> callback);

	void deleteLdapConfiguration(String value, AsyncCallback<java.lang.Void> callback);

	/**
	 * Batch saves take the selected names and one payload that applies to all of them, and answer
	 * with a List<String>. saveBatchGroup sends an AccessModifyList instead of user edit data.
	 */
	void saveBatchUser(List<String> selUserNames,
			UserMultipleEditData data, AsyncCallback<List<String>> callback);

	void saveBatchGroup(List<String> selUserNames,
			AccessModifyList accessModifyList, AsyncCallback<List<String>> callback);

	/**
	 * Log lines come back as plain Strings, and the type imposes no structure on them.
	 */
	void getInitLog(AsyncCallback<List<String>> callback);

	void startCheckSpace(boolean doRedir,
			AsyncCallback<java.lang.Void> callback);

	/**
	 * getAcknowledgeMessage and acknowledgeUser take the same String key and AckType arguments.
	 * They differ in that one returns a String and the other only completes.
	 */
	void getAcknowledgeMessage(String key, AckType type,
			AsyncCallback<String> callback);

	void acknowledgeUser(String key, AckType type,
			AsyncCallback<java.lang.Void> callback);

	void getCoreDeviceIds(AsyncCallback<Set<String>> callback);

	/**
	 * Answers with a String array rather than a List, unlike the other list-returning calls here.
	 */
	void nukedStudyOnChildDevices(String id, AsyncCallback<String[]> callback);

	void deleteNukedStudy(String studyId,
			AsyncCallback<StudyCleanupSummary> callback);

	void loadNukedStudyDetails(String studyId,
			AsyncCallback<NukedStudiesRowDetails> callback);

	void getHostidsWithTaskd(AsyncCallback<List<String>> callback);

	void loadMonitorStatGraphs(SettingMonitor monitorSection,
			AsyncCallback<SettingMonitor> callback);

	void loadCallbackHookPage(AsyncCallback<CallbackHookPageData> callback);

	/**
	 * validateCallbackHook and saveCallbackHook share the result type
	 * Set<CallbackHookFieldValidator>, so one handler can process the answer of either.
	 */
	void validateCallbackHook(CallbackHookRecord chRecord,
			AsyncCallback<Set<CallbackHookFieldValidator>> callback);

	void saveCallbackHook(CallbackHookRecord chRecord,
			AsyncCallback<Set<CallbackHookFieldValidator>> callback);

	void deleteCallbackHook(CallbackHookRecord chRecord,
			AsyncCallback<java.lang.Void> callback);

	void acknowledgeStudyCleanup(AsyncCallback<java.lang.Void> callback);


	void mediaImport_uploaded(String targetFile, AsyncCallback<String> callback);

	void mediaImport_selectStudies(String uid, String[] devices, AsyncCallback<MediaImportFileNames> callback);

	void getProfileSetting(AsyncCallback<SettingProfileType> callback);

	void deleteProfileSetting(SettingProfileParam param, AsyncCallback<Void> callback);

	void getRouters(AsyncCallback<List<Router>> callback);

	void getDupContactsCsv(AsyncCallback<String> callback);

	void restartAfterSSL(AsyncCallback<Void> callback);

	void getSSLrequestDefaults(AsyncCallback<SSLGenerateData> callback);

	void cancelPendingChanges(OpToConfirmEnum operation, AsyncCallback<Void> callback);

	/**
	 * Takes the operation and a single LoginConfirmationTarget but answers with a list of targets.
	 * checkConfirmCode takes a VerifyConfirmCodeParam and reports a Boolean.
	 */
	void sendConfirmCode(OpToConfirmEnum operation, LoginConfirmationTarget target,
			AsyncCallback<List<LoginConfirmationTarget>> callback);

	void checkConfirmCode(VerifyConfirmCodeParam param, AsyncCallback<Boolean> callback);

	void getMfaConfirmTargetPageData(OpToConfirmEnum operation, AsyncCallback<MultilevelConfirmData> callback);

	/**
	 * The returned map is keyed by RepoType, and generateTestRepos accepts a map of the same type,
	 * so a fetched configuration can be sent back as is.
	 */
	void getRepoDataConfig(AsyncCallback<Map<RepoType, RepoData>> callback);

	void generateTestRepos(Map<RepoType, RepoData> repoConfig, AsyncCallback<Void> callback);

	void generateSSLrequest(SSLGenerateData data, AsyncCallback<String> callback);

	void removeRouter(String routerId, AsyncCallback<Void> callback);

	/**
	 * viewLog and getMWQ both answer with rows of HtmlString cells as a list of lists, each driven
	 * by its own parameter object.
	 */
	void viewLog(LogViewerParam param, AsyncCallback<List<List<HtmlString>>> callback);

	void getMWQ(MwqParam param, AsyncCallback<List<List<HtmlString>>> callback);

	void getMonitorSelectorLabels(AsyncCallback<MonitorDashletCreatorParams> callback);
}
