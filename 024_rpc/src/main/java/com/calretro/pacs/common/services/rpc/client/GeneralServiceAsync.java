/*
 * Asynchronous twin of GeneralService, and the interface client code actually calls. An instance
 * comes from GWT.create on GeneralService, which GWT pairs with this interface by the Async suffix
 * in the same package. The pattern is the synchronous parameters in order plus a trailing
 * AsyncCallback whose type argument is the synchronous return type, boxed for primitives and Void
 * for void. Calls return at once. The result arrives later through onSuccess and server exceptions
 * arrive through onFailure, so work that depends on one call's result has to be started from
 * inside that call's callback.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.list.DomainType;
import com.calretro.pacs.common.descriptors.list.ListType;
import com.calretro.pacs.common.descriptors.mediaimport.MediaImportFileNames;
import com.calretro.pacs.common.descriptors.menu.EPMenuItem;
import com.calretro.pacs.common.descriptors.plugins.Plugin;
import com.calretro.pacs.common.descriptors.session.AckMessage;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletBase;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateParams;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateResult;
import com.calretro.pacs.common.descriptors.settings.dashlet.editor.DashletParameter;
import com.calretro.pacs.common.descriptors.settings.devices.BaseDevice;
import com.calretro.pacs.common.descriptors.settings.devices.Category;
import com.calretro.pacs.common.descriptors.settings.devices.CommandResult;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceEditorInfo;
import com.calretro.pacs.common.descriptors.settings.settings.SettingList;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileParam;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileType;
import com.calretro.pacs.common.descriptors.settings.settings.SettingSection;
import com.calretro.pacs.common.descriptors.settings.settings.SettingServerStatusRow;
import com.calretro.pacs.common.descriptors.settings.settings.user.ClientStuff;
import com.calretro.pacs.common.descriptors.settings.settings.user.profile.UserType;
import com.calretro.pacs.common.descriptors.stuff.EPLayoutPart;
import com.calretro.pacs.common.descriptors.stuff.UploadAttachmentData;
import com.calretro.pacs.common.descriptors.usermanager.Location;
import com.calretro.pacs.common.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.widgetdata.GroupEditData;
import com.calretro.pacs.common.descriptors.widgetdata.GroupEditStaticData;
import com.calretro.pacs.common.descriptors.widgetdata.GroupMembersData;
import com.calretro.pacs.common.descriptors.widgetdata.GroupMembersStaticData;
import com.calretro.pacs.common.descriptors.widgetdata.UserEditData;
import com.calretro.pacs.common.descriptors.widgetdata.UserEditStaticData;
import com.calretro.pacs.common.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.common.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.common.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.common.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.common.modules.gwt.list.shared.prior.Note;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.elements.ListElem;
import com.calretro.pacs.common.modules.gwt.list.shared.types.tree.TreeNode;
import com.calretro.pacs.common.modules.gwt.skin.shared.Skin;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface GeneralServiceAsync {
    /**
     * A Void callback receives null in onSuccess; it signals only that the server call completed.
     */
    void updateLastSeen(AsyncCallback<Void> vAsyncCallback);

    /**
     * The type is Boolean rather than boolean because a callback's type argument must be a
     * reference type. The same boxing applies to logout, deleteUser, saveUser and the other
     * boolean results.
     */
    void hasValidSession(AsyncCallback<Boolean> booleanAsyncCallback);

    void checkLicense(AsyncCallback<Void> voidAsyncCallback);

    /**
     * The declared IllegalArgumentException is unchecked, so callers need not catch it.
     * Server-side failures still come back through the callback.
     */
    void getDomains(int listId, AsyncCallback<List<DomainType<?>>> domainTypeListAsyncCallback) throws IllegalArgumentException;

    void getClientStuff(AsyncCallback<ClientStuff> clientStuffAsyncCallback);

    void getMenuStructure(AsyncCallback<Map<String, List<EPMenuItem>>> hMapAsyncCallback);

    /**
     * Login is complete only when the callback fires. Calls to methods not marked NoLoginRequired
     * in GeneralService, such as getClientStuff or getMenuStructure, belong in onSuccess, not on
     * the line after this call.
     */
    void loginUser(String username, String passwd, Location loc, AsyncCallback<ClientStuff> clientStuffAsyncCallback);

    void logout(AsyncCallback<Boolean> booleanAsyncCallback);

    void logoutMyOtherSessions(AsyncCallback<Void> voidAsyncCallback);

    /**
     * The parameter names here differ from GeneralService. GWT pairs methods by name and parameter
     * types, so only the order and the types have to match.
     */
    void getDashlets(int DashBoardID, AsyncCallback<List<DashletBase>> listAsyncCallback);

    void deleteDashlet(int DashBoardID, String Elementname, AsyncCallback<Void> AsyncCallback);

    /**
     * Both updateDashlet overloads from GeneralService are mirrored, each with the callback
     * appended as its last parameter.
     */
    void updateDashlet(int DashBoardID, DashletBase Dashlet, AsyncCallback<Void> AsyncCallback);

    void updateDashlet(int DashBoardID, String Elementname, List<DashletParameter> Parms, AsyncCallback<Void> AsyncCallback);

	void setAttachmentDefault(Integer attachmentID,
			AsyncCallback<Void> callback);

    void getUsers(AsyncCallback<List< String>> listAsyncCallback);

    void getUser(String UserName, AsyncCallback<User> listAsyncCallback);

    void getUserLoginInfo(String UserName, AsyncCallback<LoginInfo> listAsyncCallback);

    void deleteUser(String UserName, AsyncCallback<Boolean> listAsyncCallback);

    void saveUser(UserEditData userData, boolean isNew, String Password, AsyncCallback<Boolean> listAsyncCallback);

	void getLayout(AsyncCallback<TreeNode<EPLayoutPart>> callback);
	
	/**
	 * Usable before login because the synchronous method is marked NoLoginRequired; the returned
	 * list can fill the Location argument of loginUser.
	 */
	void getLocations(String user, AsyncCallback<List<Location>> callback);

	/**
	 * A single request carries the whole map, and the callback receives all results together in
	 * one string-keyed map.
	 */
	void updateDashBoard(int dashboardID, Map<String, UpdateParams> mapUp, AsyncCallback<Map<String, UpdateResult>> callback);
	
	void getUserSettings(AsyncCallback<SettingList> callback);
	
	void SaveSection(SettingSection savedSection, AsyncCallback<String> callback);
	
	void getServerInfo( AsyncCallback<SettingList> asyncCallback);
	
	/**
	 * The final modifier on an interface parameter has no effect on callers or implementations.
	 */
	void restartService(final String clickedServiceName, AsyncCallback<SettingServerStatusRow> asyncCallback);
	void getServerSettings(AsyncCallback<SettingList> callback);
	
	void releaseLocks(Map<String, String> lockNames, AsyncCallback<String> asyncCallback) throws EPException;

	void getAckMessages(AsyncCallback<List<AckMessage>> callback);
	
	void ackMessage(String messageID, AsyncCallback<Void> callback);
	void clearCache(String value, AsyncCallback<Boolean> callback);
	void fullReprocess(String listName, AsyncCallback<Boolean> callback);

	void getEditColIds(boolean greenLightsOnly, boolean justEditable, AsyncCallback<List<String>> callback);

	void getLayoutColIds(String layoutID, AsyncCallback<List<String>> callback);

	/**
	 * This boolean is the synchronous realTeamsOnly argument under another name; only its position
	 * links the two.
	 */
	void getAllUsers(boolean filterActive, AsyncCallback<List<String>> asyncCallback);

	void getUserEditData(String UserName, AsyncCallback<UserEditData> asyncCallback);

	void changeMyPW(User user, String oldpw, String newpw,	AsyncCallback<Boolean> callback);

	void getListElem(int state, ListType listType, String key, String value, AsyncCallback<ListElem> asyncCallback);
	
	void forgotPassword(String username, AsyncCallback<Boolean> callback);
	
	void getGroupEditData(String groupName, AsyncCallback<GroupEditData> async);
	
	void saveGroup(GroupEditData groupData, boolean isNew, AsyncCallback<Boolean> asyncCallback);
	
	void deleteGroup(String groupName, AsyncCallback<Boolean> asyncCallback);
	
	void createUserEditStaticData(AsyncCallback<UserEditStaticData> asyncCallback);
	
	void createGroupEditStaticData(AsyncCallback<GroupEditStaticData> asyncCallback);
	
	/**
	 * Failures of this method and the next two reach onFailure as SessionException,
	 * InsufficientRightsException, NotFoundException or UserRightException, as declared on the
	 * synchronous side.
	 */
	void createGroupMembersStaticData(AsyncCallback<GroupMembersStaticData> asyncCallback);

	void getGroupMembersData(String groupNamem, AsyncCallback<GroupMembersData> callback);

	void editGroupMembers(GroupMembersData groupMembersData, AsyncCallback<Void> callback);

	void addNote(String curID, String noteText, AsyncCallback<Note> callback);

	void delNote(String uid, String id, AsyncCallback<Void> callback);

	void mediaImport_uploaded(String targetFile, AsyncCallback<String> callback);

	/**
	 * The device names go over as a String array, which GWT RPC serializes like the list types
	 * used elsewhere.
	 */
	void mediaImport_selectStudies(String uid, String[] devices, AsyncCallback<MediaImportFileNames> callback);
	
	void getDevices(AsyncCallback<List<BaseDevice>> callback);

	void persistDevice(BaseDevice entity, AsyncCallback<Void> callback);

	void getDeviceCategories(AsyncCallback<List<Category>> asyncCallback);

	/**
	 * The outcome of the ping comes back as a CommandResult object in onSuccess, not as an
	 * exception.
	 */
	void pingDevice(BaseDevice device, AsyncCallback<CommandResult> asyncCallback);
	
	void getDeviceEditorInfo(AsyncCallback<DeviceEditorInfo> asyncCallback);
	
	void getDicomSettings(AsyncCallback<DicomSettings> asyncCallback);

	void setDicomSettings(DicomSettings settings, AsyncCallback<Void> asyncCallback);

	void getDicomPrinter(AsyncCallback<DicomPrinterConfig> asyncCallback);

	void setDicomPrinter(DicomPrinterConfig printer, AsyncCallback<Void> asyncCallback);

	void setDataCoercionRules(DataCoercionRules rulesForDoing, AsyncCallback<String> asyncCallback);

	void getDataCoercionRules(CoercionMapping coercionMapping, AsyncCallback<DataCoercionRules> asyncCallback);

	void persistCategory(Category category, AsyncCallback<Void> asyncCallback);
	void removeCategory(Category category, AsyncCallback<Boolean> asyncCallback);

	void SaveServerSection(SettingSection savedSection, AsyncCallback<String> callback);

	/**
	 * Declared away from its synchronous position; order within the interface does not matter to
	 * GWT, only matching names and signatures.
	 */
	void getSkin(String value, AsyncCallback<Skin> asyncCallback);

	/**
	 * The synchronous methods declare no checked exception, so any failure here arrives in
	 * onFailure as a generic RPC failure.
	 */
	void getWhatsNew(AsyncCallback<String> callback);
	void removeWhatsNew(AsyncCallback<Void> callback);

	void removeDevice(String id, AsyncCallback<Void> callback);

	void enableDisableDevice(String idName, int requestedState, AsyncCallback<Void> asyncCallback);

	void copyProfileSetting(SettingProfileParam param , AsyncCallback<Void> callback);

	void deleteProfileSetting(SettingProfileParam param , AsyncCallback<Void> callback);

	/**
	 * The arguments map one to one onto GeneralService.getProfileXML. The XML arrives as a single
	 * String in onSuccess.
	 */
	void getProfileXML(UserType generalUserProfile1, String profileName, String username, boolean fillMissingWithDefaults, AsyncCallback<String> callback);
	
	void getProfileSetting(AsyncCallback<SettingProfileType> callback);

	void getPlugins(AsyncCallback<List<Plugin>> asyncCallback);

	void getUploadAttachmentData(AsyncCallback<UploadAttachmentData> callback);

	/**
	 * The two filter strings are passed through unchanged, and the Void callback reports only
	 * completion.
	 */
	void setQRFilter( String filterWhat, String filterHow, AsyncCallback<Void> callback);
	
}
