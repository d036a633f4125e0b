package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaImportFileNames;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.FarmServersData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SSLGenerateData;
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
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoType;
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
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserMultipleEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.modules.gwt.session.NoLoginRequired;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GWT RPC interface served at the relative path "general" under the module base URL; the client
 * uses an async twin whose methods must mirror every method here with an extra callback parameter,
 * so adding, removing or changing a signature here requires the same change there.
 */
@RemoteServiceRelativePath("general")
public interface GeneralService extends RemoteService {

	/**
	 * Sets the Last Seen date of the logged in User.
	 */ 
	void updateLastSeen() throws EPException;

	/**
	 * Marked as callable without a login so the client can probe whether its session is still
	 * alive before deciding to show the login page; it must therefore not depend on a current
	 * user.
	 */
	@NoLoginRequired
	boolean hasValidSession();

	/**
	 * Runs without a login so license problems can be reported before the user signs in; failure
	 * is signalled only through LicenseException, not a return value.
	 */
	@NoLoginRequired
	void checkLicense() throws LicenseException;

	/** gets the domains.
	 * @param domainMask the domain mask used to filter the domains
	 */
	List<DomainType<?>> getDomains(int domainMask) throws EPException;


	/**
	 * Retrieves the Domain Id's by domain names from the server.
	 * @return the Domains and their Id's
	 */
	DomainColId getDomainColIds() throws EPException;

	/**
	* This method gets the needed information for a user to logged in to the client,
	* including listeners, preferences, etc...
	*
	* @return ClientStuff
	* @throws EPException
	*/
	ClientStuff getClientStuff() throws EPException;

	/**
	 * Every type passed or returned through this interface, including the message string here,
	 * must be GWT serializable.
	 */
	@NoLoginRequired //even before logging in to the system the client can request logging.
	void remoteLog(final String msg);

	/**
	 * Reachable before login, like remoteLog, so client start-up errors can still be sent to the
	 * server.
	 */
	@NoLoginRequired
	void remoteErrorLog(final String msg);

	/**
	 * gets the ordered list of the menu items
	 * @return a map of the (translated) titles and (ordered) list of the items
	 */
	Map<String, List<EPMenuItem>> getMenuStructure() throws EPException;

	/** logging in to the system
	 * @param lP {@link LoginParam} a struct that contains the necessary
	 *           information for logging in
	 * @return the login details {@link ClientStuff} the client side of the
	 *         session info. It contains all the necessary stuff for the client, and doesn't
	 *         carry any important sensitive data such as password or role...
	 * @throws EPException at the event of error.
	 */
	@NoLoginRequired
	ClientStuff loginUser(final LoginParam lP) throws EPException;

	/**
	 * Ends the current session; the boolean result is passed back to the caller as the server
	 * reports it.
	 */
	boolean logout() throws EPException;

	/**
	 * Ends the caller's other sessions, which requires a logged in caller to identify whose
	 * sessions to end.
	 */
	void logoutMyOtherSessions() throws EPException;

	/**
	 * The int argument is passed straight to the server; its meaning is defined by the
	 * implementation.
	 */
	List<DashletBase> getDashlets(int i) throws EPException;

	/**
	 * A dashlet is addressed by its dashboard id together with the client-side dashlet id.
	 */
	void deleteDashlet(int dashBoardId, String dashletClientId) throws EPException;

	/**
	 * Overload that replaces the whole dashlet; the other overload updates only its parameter
	 * list.
	 */
	void updateDashlet(int dashBoardId, DashletBase dashlet) throws  EPException;;

	/**
	 * Overload of updateDashlet; GWT RPC permits overloads, but the async twin must declare both
	 * with matching parameter lists.
	 */
	void updateDashlet(int dashBoardId, String DashletClientId, List<DashletParameter> dashletParameterList) throws EPException;

	/**
	 * Gets the current installed Dotcoms.
	 */
	Set<String> getDotcomIDs() throws EPException;

	/**
	 * Takes a boxed Integer, so null can be sent across RPC.
	 */
	void setAttachmentDefault(Integer defAttachment) throws EPException;

	/**
	 * Gets a sorted UserName List.
	 * Practically: first sort by realName, and than by username.
	 *
	 * @return realnames + usernames for disabled users
	 */
	List<String> getUsers() throws EPException;

	/**
	 * Gets a user
	 *
	 * @param userName the name of the user
	 * @return the User Descriptor
	 */
	User getUser(String userName) throws EPException;

	/**
	 * Returns login information for the named user rather than the full User descriptor that
	 * getUser returns.
	 */
	LoginInfo getUserLoginInfo(String userName) throws EPException;

	/**
	 * Deletes a user
	 * @param userNames the names of the user to be deleted
	 */
	boolean deleteUser(String[] userNames) throws EPException;

	/**
	 * Applies the user config changes to the DB
	 * Insertion or update is handled in the BE
	 * @param usrData the updated user data
	 * @return returns true if user duplexed changed and viewer needs rebumping
	 */
	boolean saveUser(UserEditData usrData, boolean isNew, String emailRecipient) throws EPException;

	/**
	 * unlocks the specified users
	 * @param userNameArr A list of users to unlock
	 */
	void unlockUsers(String[] userNameArr) throws EPException;
	/**
	 * Counterpart of unlockUsers taking the same array of user names.
	 */
	void lockUsers(String[] userNameArr) throws EPException;
	/**
	 * Applied to each named user, presumably flipping the current lock state instead of setting
	 * it, so the result depends on each user's present state.
	 */
	void negateUserLock(String[] userNameArr) throws EPException;

	/**
	 * Layout is returned as a tree of layout parts.
	 */
	TreeNode<EPLayoutPart> getLayout() throws EPException;

	/**
	 * Gets a list of data location.
	 * @param filter the search pattern to get locations.
	 */
	@NoLoginRequired
	List<Location> getLocations(String filter) throws EPException;

	/**
	 * Request and result maps are keyed by the same dashlet string keys, so each result can be
	 * matched to the params sent for it.
	 */
	Map<String, UpdateResult> updateDashBoard(int dashboardId, Map<String, UpdateParams> dashToFilterParamsMap) throws EPException;

	/**
	 * Get the SettingList for the User Preferences.
	 *
	 * @return Setting list holding the required section for child pages.
	 */
	SettingList getUserSettings() throws EPException;

	/**
	 * Get the list of Preferences according to the selected owner. For user it is regular preferences(User Settings) for all others it is the Admin Views.
	 *
	 * @param ownerType the type of the owner of this section.
	 * @param ownerName the name of the owner of this section.
	 * @return the list of pages.
	 */
	SettingList getPreferences(UserType ownerType, String ownerName) throws EPException;

	/**
	 * Saves the changes made to the section.
	 *
	 * @param section the Section model holding all the data.
	 * @return id of the updated section.
	 */
	String SaveSection(SettingSection section) throws EPException;


	/**
	 * The parameter name repeats the type name; the returned map is keyed by owner type.
	 */
	Map<PrefOwnerType, String> saveAdminPrefs(AdminPrefsPageData AdminPrefsPageData) throws EPException;

	/**
	 * Returns server information in the same SettingList shape as the settings pages.
	 */
	SettingList getServerInfo() throws EPException;

	/**
	 * Restarts the named service and returns a single status row so the client can refresh just
	 * that row.
	 */
	SettingServerStatusRow restartService(String serviceName) throws EPException;


	/**
	 * Get the Server Settings SettingList for the Admin Service and Settings Pages
	 *
	 * @return Setting list holding the required section for the Server Service and Setting Page
	 */
	SettingList getServerSettings() throws EPException;
	/**
	 * Get a Security Section for the Setting Page
	 *
	 * @return Setting Section holding the require information to display on the Security Section
	 */
	SettingSection getSecuritySetting() throws EPException;

	/**
	 * Release locks with the given selections.
	 *
	 * @param selections The selected fields as a Map with section id as key and field id as value.
	 * @return error message if something went wrong.
	 *
	 */
	String releaseLocks(Map<String, String> selections) throws EPException;

	/**
	 * Retrieves the full list of the Acked Messages
	 *
	 * @return A list of the Acked/Ignored messages
	 */
	List<AckMessage> getAckMessages() throws EPException;

	/**
	 * Acks a message with the given messageId
	 * messageId can be null for acking all messages
	 */
	void ackMessage(String messageId)  throws EPException;

	/**
	 *
	 * @param target clear the cache with the given target
	 * @return boolean denoting if this operation successful or not.
	 */
	boolean clearCache(String target) throws EPException;

	/**
	 *
	 * @param target reprocess the target.
	 * @return boolean denoting if this operation successful or not.
	 */
	boolean fullReprocess(String target) throws EPException;

	/**
	 *
	 * @param userName name of the user for getting its data
	 * @return user edit information in wrapped object
	 */
	UserEditData getUserEditData (String userName)  throws EPException;

	/**
	 *
	 * @param currUser current User instance.
	 * @param oldPass current password.
	 * @param newPass new password.
	 * @return true if password changed.
	 */
	boolean changeMyPW(User currUser, String oldPass, String newPass) throws EPException;

	/**
	 * Gets the list elem based on the given domain.
	 *
	 * @param listTypeInt the index of the domain type
	 * @param listType discriminates domain or preference list
	 * @return A {@link ListElem} for the given domain.
	 */
	ListElem getListElem(int listTypeInt, ListType listType, String name, String patientOrStudyId) throws EPException;

	/**
	 * Must work without a session because the user cannot log in; the result tells the client
	 * whether the request was accepted.
	 */
	@NoLoginRequired
	boolean forgotPassword(String uname) throws EPException;

	/**
	 * Gets the group edit object that holds the group information.
	 *
	 * @param groupName Name of the group
	 * @return {@link GroupEditData} object
	 * that holds these information.
	 * @throws EPException The exception to show and error message.
	 */
	GroupEditData getGroupEditData(String groupName) throws EPException;

	/**
	 * Insert or Updates a group wih the given group edit data and returns if the group is changed
	 * and viewer rebump is necessary or not.
	 *
	 * @param groupData Container for group informatin
	 * @return If group successfully modified and the viewers may need to be re-bumped
	 * @throws EPException The exception to show and error message
	 */
	boolean saveGroup(GroupEditData groupData, boolean isNew) throws EPException;

	/**
	 * Deletes the group with the given name
	 *
	 * @param groupName Name of the group to delete
	 * @throws EPException The exception to show and error message
	 * @return If group successfully deleted, and the viewers may have to be re-bumped.
	 */
	boolean deleteGroup(String groupName) throws EPException;

	/**
	 * Retrieves the static information related to the user manager. Provides the user roles by
	 * default.
	 *
	 * @return {@link UserEditStaticData} that holds the static data for the Web-viewer.
	 * @throws EPException The exception to show and error message
	 */
	UserEditStaticData createUserEditStaticData() throws EPException;

	/**
	 * Retrieves the static information related to the user manager. Provides the user roles by
	 * default.
	 *
	 * @return {@link GroupEditStaticData} that holds the static data for the Web-viewer.
	 * @throws EPException The exception to show and error message.
	 */
	GroupEditStaticData createGroupEditStaticData() throws EPException;

	/**
	 * Retrieves the static information related to the group edit/creation.
	 * The static information provides the users that are available to the group.
	 *
	 * @return {@link GroupMembersStaticData} that holds the static data for the
	 * Web-viewer.
	 * @throws SessionException Thrown if user session cannot be verified.
	 * @throws InsufficientRightsException Thrown if user doesn't have the required rights.
	 */
	GroupMembersStaticData createGroupMembersStaticData() throws SessionException, InsufficientRightsException;

	/**
	 *
	 * @param membersData The data for selecting which members will be added and which will be removed.
	 * @throws SessionException Thrown if user session cannot be verified.
	 * @throws NotFoundException Thrown if there is a referecned member index that cannot be found.
	 * @throws InsufficientRightsException Thrown if user doesn't have the right to modify groups.
	 * @throws UserRightException Thrown if user doesn't have the right to modify the referenced user.
	 * @throws EPException The exception to the system if any.
	 */
	void editGroupMembers(GroupMembersData membersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, EPException;

	/**
	 * Add a note to the server.
	 *
	 * @param studyInstanceUid Study Instance UID of the study that the note will be added.
	 * @param text The text content of the note.
	 * @return The added note.
	 * @throws EPException The exception to show and error message.
	 */
	Note addNote(String studyInstanceUid, String text) throws EPException;

	/**
	 * Removes a note from server.
	 *
	 * @param studyInstanceUid Study Instance UID of the study that the note will be removed.
	 * @param noteId The id of the note
	 * @throws EPException The exception to show and error message.
	 */
	void delNote(String studyInstanceUid, String noteId) throws EPException;

	/**
	 * Get device list.
	 *
	 * @return All the devices registered in the evo system. Listed by their type.
	 * @throws EPException The exception to show and error message.
	 */
	List<BaseDevice> getDevices() throws EPException;

	/**
	 * Requests server to persist the provided device type.
	 *
	 * @param newOrEdit Indicates to the server if this is a new device or existing device is edited.
	 * @param deviceToPersist Device that will be persisted at the server.
	 * @return ToDo list for the successfully persisted device or problems occured during persistance.
	 * @throws EPException The exception to show and error message.
	 */
	Set<ToDo> persistDevice(boolean newOrEdit, BaseDevice deviceToPersist) throws EPException;

	/**
	 * @return Data received from the server.
	 *         It contains every type of categories.
	 * @throws EPException The exception to show and error message
	 */
	CategoriesData getDeviceCategories() throws EPException;


	/**
	 * Pings the specified device
	 */
	CommandResult pingDevice(BaseDevice device) throws EPException;


	/**
	 * Supplies the data the device editor needs before any device is edited.
	 */
	DeviceEditorInfo getDeviceEditorInfo() throws EPException;


	/**
	 * Getter and setter pair; the object read here is the one expected back by setDicomSettings.
	 */
	DicomSettings getDicomSettings() throws EPException;
	void setDicomSettings(DicomSettings settings) throws EPException;

	/**
	 * @return dicom printer settings
	 */
	DicomPrinterConfig getDicomPrinter() throws EPException;

	/**
	 * Sets the dicom printer
	 */
	void setDicomPrinter(DicomPrinterConfig printer) throws EPException;

	/**
	 * Pushes the set data coercion rules down to server
	 */
	Set<ToDo> setDataCoercionRules(DataCoercionRules currentDescriptor) throws EPException;


	/**
	 * Retrives the set of (template) names and descriptions(tooltips)
	 * The same listing used in the submit(set) as well, just the clientColName string will be null there
	 */
	DataCoercionRules getDataCoercionRules(CoercionMapping mapping) throws EPException;


	/**
	 * Will return null if the syntax is OK, else the error message
	 * (the error msg will be already localized, as the same string will be used on the tooltips as well on the client side validation)
	 */
	 String isCoercionSyntaxOK(String syntax) throws EPException;

	Set<ToDo> removeDevice(String clientRemovedDeviceId) throws EPException;

	/**
	 * Unlike SaveSection, returns a ServerSettingResult rather than an id.
	 */
	ServerSettingResult saveServerSection(SettingSection section) throws EPException;

	/**
	 * Declares no exception, so server failures reach the client only as generic RPC failures.
	 */
	String getWhatsNew();

	/**
	 * Declares no checked exception, so failures come back only as generic RPC failures.
	 */
	void removeWhatsNew();

	/**
	 * The int state is passed through as given; its valid values are defined by the server.
	 */
	void enableDisableDevice(String deviceName, int dInfoState) throws EPException;

	void handleConfirmedTodos(Set<ToDo> res) throws EPException;

	Set<ToDo> persistCategory(Category category) throws EPException;

	Set<ToDo> removeCategory(Category category) throws EPException;

	/**
	 * Copies the given profiletype to others.
	 *
	 * @param copyProfileSettingParam Extra parameters
	 * @throws EPException Exception if occurs
	 */
	void copyProfileSetting(SettingProfileParam copyProfileSettingParam) throws EPException;

	/**
	 * withDefaults controls whether default values are included in the returned XML.
	 */
	String getProfileXML(UserType userType, String ownerName, String profileName, boolean withDefaults) throws EPException;

	/**
	 * Search is bounded by maxCount, and items already in alreadySelected are passed so the server
	 * can leave them out.
	 */
	List<ProfileType> getProfileCopyUsers(String searchStr, int maxCount, List<ProfileType> alreadySelected) throws EPException;

	/**
	 * Same contract as getProfileCopyUsers, applied to groups.
	 */
	List<ProfileType> getProfileCopyGroups(String searchStr, int maxCount, List<ProfileType> alreadySelected) throws EPException;

	/**
	 * Loads the copy page data for one section and file of the given user type.
	 */
	ProfileCopyPageData getProfileCopyPageData(UserType userType, String sectionId, String fileId) throws EPException;

	/**
	 * Loads the backup page data for the given section.
	 */
	ViewerProfileBackupPageData getViewerProfileBackupData(String sectionId) throws EPException;

	/**
	 * Saves a backup under a custom name and returns a string result to the caller.
	 */
	String saveBackupAsCustom(String clientSideId, String ownerName, String name) throws EPException;

	/**
	 * Deletes a custom backup.
	 *
	 * @param name     Name of the backup file.
	 * @param ownerName Current section type.
	 * @return If backup could be deleted or not.
	 */
	boolean deleteCustomBackup(String name, String ownerName) throws EPException;

	/**
	 * Restores the Viewer profile from a backup specified by PageData.fileID
	 *
	 * @param clientSideId the id represent the user who wants to restore his/her profile from server
	 * @param fileId       the id of backup file
	 * @return true if operation is successful
	 */
	boolean restoreBackup(String clientSideId, String fileId) throws EPException;

	/**
	 * Returns the plugin list for the current session.
	 */
	List<Plugin> getPlugins() throws EPException;

	/**
	 * Declares no checked exception; failures arrive only as generic RPC failures.
	 */
	UploadAttachmentData getUploadAttachmentData();

	/**
	 * Returns nothing, so the client cannot tell from the result whether the filter was applied.
	 */
	void setQRFilter(String launchedFrom, String userId, ListElem patientElem, boolean addToHistory, boolean inverseFilter);

	/**
	 * Only SessionException is declared; userFlag is passed through unchanged.
	 */
	RecreateUserSessionResult	recreateUserSession(String sessionId, int userFlag) throws SessionException;

	void handleAutomaticTodos(Set<ToDo> automaticTodos) throws EPException;

	/**
	 * Triggers recollection of Dotcom data and returns nothing.
	 */
	void recollectDotcom() throws EPException;

	/**
	 * Removes the workstation entry of the named user.
	 */
	void removeUserWorkstation(String userToBeRemoved) throws EPException;

	/**
	 * Returns the help URL as a plain string; declares no checked exception.
	 */
	String getCloudHelpURLWebViewer();

	/**
	 * Looks up a user by id rather than by user name.
	 */
	BaseUser getBaseUserById(String id) throws EPException;

	/**
	 * Id-based lookup that returns a user or group name.
	 */
	UserGroupName getUserGroupNameById(String id) throws EPException;

	/**
	 * matchUser and matchGroup choose which kinds are searched; selectedList holds entries already
	 * chosen.
	 */
	List<UserGroupName> getMatchingUserNames(String searchStr, int maxCount, List<UserGroupName> selectedList, boolean matchUser, boolean matchGroup) throws EPException;

	/**
	 * Gets the device user names matching the search string.
	 */
	List<UserGroupName> getMatchingDeviceUserNames(String searchStr, int maxCount) throws EPException;

	/**
	 * Search results are limited to maxCount.
	 */
	List<BaseUser> getMatchingBaseUsers(String searchStr, int maxCount) throws EPException;

	/**
	 * nestedMembersToo widens the search to members of nested groups.
	 */
	List<GroupMemberUser> getMatchingGroupMembers(String groupName, String searchStr, boolean nestedMembersToo, int maxCount, List<GroupMemberUser> alreadySelected) throws EPException;

	/**
	 * Follows the same search, maxCount and alreadySelected pattern as the other matchers.
	 */
	List<PrefOwnerType> getMatchingPrefOwners(String searchStr, int maxCount, List<PrefOwnerType> alreadySelected) throws EPException;

	/**
	 * Returns a boxed Boolean, so a null result is possible over RPC.
	 */
	Boolean isMixedModeProblem() throws EPException;

	/**
	 * Reachable without a login so images can be shown on pages before sign-in.
	 */
	@NoLoginRequired
	String getImageURL(String filename) throws EPException;

	/**
	 * Declared without a login requirement even though it deletes data; keep this in mind when
	 * changing its access.
	 */
	@NoLoginRequired
	Boolean deleteCustomImage(String imageId) throws EPException;

	/**
	 * Scan information is keyed by study UID.
	 */
	ScanInfo getScanInfo(String studyUID) throws EPException;

	/**
	 * These LDAP configuration calls form add, edit, delete and list operations; delete uses only
	 * the id.
	 */
	List<LdapConfiguration> getLdapConfigurations() throws EPException;

	/**
	 * Adds a new LDAP configuration.
	 */
	void addLdapConfiguration(LdapConfiguration newConfig) throws EPException;

	/**
	 * Replaces an existing LDAP configuration.
	 */
	void editLdapConfiguration(LdapConfiguration editedConfig) throws EPException;

	/**
	 * Deletes by id alone, unlike edit, which sends the whole configuration.
	 */
	void deleteLdapConfiguration(String configId) throws EPException;

	/**
	 * Applies one edit to many users; the returned names come from the server, and no checked
	 * exception is declared.
	 */
	List<String> saveBatchUser(List<String> userNames, UserMultipleEditData userMultipleEditData);

	/**
	 * Batch counterpart for groups, following the same contract as saveBatchUser.
	 */
	List<String> saveBatchGroup(List<String> groupNames, AccessModifyList accessModifyList);

	/**
	 * Reachable without a login so start-up logs can be viewed before sign-in.
	 */
	@NoLoginRequired
	List<String> getInitLog();

	/**
	 * hardCheck is passed through to choose the kind of space check.
	 */
	void startCheckSpace(boolean hardCheck) throws EPException;

	/**
	 * Get the acknowledge message for a message instance.
	 *
	 * @param messageID Id of the message instance
	 * @param messageType Acknowledge message for the user or everyone
	 * @return Message that can be displayed
	 * @throws EPException Thrown if there is an error communicating with server
	 */
	String getAcknowledgeMessage(String messageID, AckType messageType) throws EPException;

	/**
	 * Acknowledge the message rule for spacewarning
	 */
	void acknowledgeUser(String messageID, AckType messageType) throws EPException;

	/**
	 * Declares no checked exception.
	 */
	Set<String> getCoreDeviceIds();

	/**
	 * Nuking studies on all Dotcoms and initiate the send/lock/delete process.
	 * @return Returns display messages to show
	 */
	String[] nukedStudyOnChildDevices(String studyUID) throws EPException;

	/**
	 * Returns a cleanup summary for the given study UID.
	 */
	StudyCleanupSummary deleteNukedStudy(String studyUID) throws EPException;

	/**
	 * Loads row details for a single nuked study.
	 */
	NukedStudiesRowDetails loadNukedStudyDetails(String studyUID) throws EPException;

    /**
     * Takes a monitor and returns a monitor with its graphs loaded.
     */
    SettingMonitor loadMonitorStatGraphs(SettingMonitor monitor);

	/**
	 * Loads the callback hook page data in one call.
	 */
	CallbackHookPageData loadCallbackHookPage() throws EPException;

    /**
     * Returns field validators describing problems; saveCallbackHook returns the same type so save
     * errors are shown the same way.
     */
    Set<CallbackHookFieldValidator> validateCallbackHook(CallbackHookRecord record) throws EPException;

	/**
	 * Saves the record and returns validators in the same form as validateCallbackHook.
	 */
	Set<CallbackHookFieldValidator> saveCallbackHook(CallbackHookRecord record) throws EPException;

	/**
	 * Deletion takes the whole record, not just an id.
	 */
	void deleteCallbackHook(CallbackHookRecord record) throws EPException;

	/**
	 * Returns one RepoData per repository type.
	 */
	Map<RepoType, RepoData> getRepoDataConfig();

	/**
	 * Takes a map in the same shape that getRepoDataConfig returns.
	 */
	void generateTestRepos(Map<RepoType, RepoData> repoConfig);

	/**
	 * Takes no arguments, so it acknowledges the cleanup state as a whole.
	 */
	void acknowledgeStudyCleanup() throws EPException;

	String mediaImport_uploaded(String targetFile) throws EPException;

	MediaImportFileNames mediaImport_selectStudies(String uid, String[] devices) throws EPException;

	SettingProfileType getProfileSetting() throws EPException;

	void deleteProfileSetting(SettingProfileParam param) throws EPException;

	List<Router> getRouters() throws EPException;

	/**
	 * Users sharing contact data, as CSV text.
	 */
	String getDupContactsCsv() throws EPException;

	void restartAfterSSL() throws EPException;

	SSLGenerateData getSSLrequestDefaults() throws EPException;

	void cancelPendingChanges(OpToConfirmEnum operation) throws EPException;

	/**
	 * Sends the confirmation code to the target and returns the contacts still to confirm.
	 */
	List<LoginConfirmationTarget> sendConfirmCode(OpToConfirmEnum operation, LoginConfirmationTarget target)
			throws EPException;

	Boolean checkConfirmCode(VerifyConfirmCodeParam param) throws EPException;

	MultilevelConfirmData getMfaConfirmTargetPageData(OpToConfirmEnum operation) throws EPException;

	FarmServersData getFarmServers() throws EPException;

	void enableDisableFarmDevice(String devId, int state) throws EPException;

	List<String> getHostidsWithTaskd() throws EPException;

	/**
	 * Creates a certificate signing request from the data and returns it.
	 */
	String generateSSLrequest(SSLGenerateData data) throws EPException;

	void removeRouter(String routerId) throws EPException;

	/**
	 * Log lines matching the log viewer's filters, each as parts that are either safe markup or
	 * text to escape.
	 */
	List<List<HtmlString>> viewLog(LogViewerParam param) throws EPException;

	/**
	 * Modality worklist query lines of the log, in the form of viewLog.
	 */
	List<List<HtmlString>> getMWQ(MwqParam param) throws EPException;

	/**
	 * Localized labels of the monitor categories and monitors, for creating a monitor dashlet.
	 */
	MonitorDashletCreatorParams getMonitorSelectorLabels() throws EPException;
}
