/*
 * Declares the synchronous GWT RPC contract shared by the browser client and the server servlet,
 * covering sessions and login, dashboards, users and groups, settings, notes, media import,
 * devices and DICOM configuration. Client code never calls these methods directly; it calls the
 * matching GeneralServiceAsync methods, and GWT's generated proxy serializes the arguments, posts
 * them to the servlet path below and hands back the result or a thrown exception. Every parameter
 * and return type must therefore be serializable by GWT RPC. Any change to a signature here needs
 * the same change in GeneralServiceAsync, or the GWT compile reports the mismatch.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.list.DomainType;
import com.calretro.pacs.common.descriptors.list.ListType;
import com.calretro.pacs.common.descriptors.mediaimport.MediaImportFileNames;
import com.calretro.pacs.common.descriptors.menu.EPMenuItem;
import com.calretro.pacs.common.descriptors.plugins.Plugin;
import com.calretro.pacs.common.descriptors.session.AckMessage;
import com.calretro.pacs.common.descriptors.session.NoLoginRequired;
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
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.usermanager.client.exception.InsufficientRightsException;
import com.calretro.pacs.services.usermanager.client.exception.NotFoundException;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.calretro.pacs.services.usermanager.client.exception.UserRightException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

/**
 * The path is resolved against the module base URL, so the servlet must be mapped at rpc/general
 * two directory levels above the module folder.
 */
@RemoteServiceRelativePath("../../rpc/general")
public interface GeneralService extends RemoteService {
    void updateLastSeen() throws EPException;

    /**
     * One of six methods here marked NoLoginRequired. It returns a plain boolean and declares no
     * exception, so a server-side failure reaches the client only as a generic RPC failure, not as
     * a typed exception.
     */
    @NoLoginRequired
    boolean hasValidSession();

    @NoLoginRequired
    Skin getSkin(String skinName) throws EPException;

    /**
     * Returns nothing, so a caller learns the outcome only from normal completion or from a
     * LicenseException delivered to the async callback's onFailure.
     */
    @NoLoginRequired
    void checkLicense() throws LicenseException;

    List<DomainType<?>> getDomains(int listId) throws EPException;

    ClientStuff getClientStuff() throws EPException;

    Map<String, List<EPMenuItem>> getMenuStructure() throws EPException;

    /**
     * Returns the same ClientStuff type as getClientStuff. The password travels as a plain String
     * argument inside the RPC payload.
     */
    @NoLoginRequired
    ClientStuff loginUser(String username, String passwd, Location loc) throws EPException;

    boolean logout() throws EPException;

    void logoutMyOtherSessions() throws EPException;
    
    List<DashletBase> getDashlets(int uid) throws EPException;

    void deleteDashlet(int uid, String dashletElementName) throws EPException;

    /**
     * updateDashlet is overloaded: this form sends a whole DashletBase, and the next sends an
     * element name plus a parameter list. GWT RPC tells them apart by parameter types, and
     * GeneralServiceAsync repeats both overloads.
     */
    void updateDashlet(int uid, DashletBase dashlet) throws EPException;

    void updateDashlet(int uid, String dashletElementName, List<DashletParameter> dashletParameters) throws EPException;

	void setAttachmentDefault(Integer id) throws EPException;

    List<String> getUsers() throws EPException;

    User getUser(String username) throws EPException;

    LoginInfo getUserLoginInfo(String currentUser) throws EPException;

    boolean deleteUser(String UserName) throws EPException;

    /**
     * The same UserEditData is used for creating and updating, and isNew selects between them. The
     * password is passed separately from the edit data.
     */
    boolean saveUser(UserEditData userData, boolean isNew, String Password) throws EPException;

    TreeNode<EPLayoutPart> getLayout() throws EPException;
    
    /**
     * Marked NoLoginRequired and keyed by username, so a client can fetch locations before calling
     * loginUser, which takes a Location.
     */
    @NoLoginRequired
    List<Location> getLocations(String username) throws EPException;

    /**
     * Sends a batch of update parameters keyed by string and gets results back in a string-keyed
     * map, so one round trip serves several entries of the dashboard.
     */
    Map<String, UpdateResult> updateDashBoard(int id, Map<String, UpdateParams> params) throws EPException;

	SettingList getUserSettings() throws EPException;

	String SaveSection(SettingSection savedSection) throws EPException;
	
	SettingList getServerInfo() throws EPException;
	
	SettingServerStatusRow restartService(String serviceName) throws EPException;
	
	SettingList getServerSettings() throws EPException; 
	
	/**
	 * The passwords arrive as a string-to-string map and the outcome comes back as a single
	 * String.
	 */
	public String releaseLocks(Map<String, String> passwords) throws EPException;
	
	List<AckMessage> getAckMessages() throws EPException;

	void ackMessage(String id) throws EPException;

	boolean clearCache(String cacheName) throws EPException;
	
	public boolean fullReprocess(String listName) throws EPException;

	List<String> getEditColIds(boolean greenLightsOnly, boolean justEditable) throws EPException;
	
	List<String> getLayoutColIds(String name) throws EPException;
	
	List<String> getAllUsers(boolean realTeamsOnly) throws EPException;

	UserEditData getUserEditData(String UserName) throws EPException;

	boolean changeMyPW(User user, String oldpw, String newpw) throws EPException;

	public ListElem getListElem(int state, ListType listType, String key, String value) throws EPException;
	
	/**
	 * Marked NoLoginRequired, so it can be reached without a session; it takes only the username.
	 */
	@NoLoginRequired
	public boolean forgotPassword(String username) throws EPException;
	
	GroupEditData getGroupEditData(String groupName) throws EPException;
	
	boolean saveGroup(GroupEditData groupData, boolean isNew) throws EPException;
	
	boolean deleteGroup(String groupName) throws EPException;
	
	UserEditStaticData createUserEditStaticData() throws EPException;
	
	GroupEditStaticData createGroupEditStaticData() throws EPException;
	
	/**
	 * This method and the next two declare specific user-manager exceptions instead of
	 * EPException. A client's onFailure handler must test for these types to tell session, rights
	 * and not-found failures apart.
	 */
	GroupMembersStaticData createGroupMembersStaticData() throws SessionException, InsufficientRightsException;
	
	GroupMembersData getGroupMembersData(String groupName) throws SessionException, InsufficientRightsException, NotFoundException;

	void editGroupMembers(GroupMembersData groupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException;

	Note addNote(String curID, String noteText) throws EPException;

	void delNote(String uid, String id) throws EPException;

	/**
	 * Takes the name of a file that is already uploaded and returns a String. The companion call
	 * below takes an id and an array of device names.
	 */
	String mediaImport_uploaded(String targetFile) throws EPException;

	MediaImportFileNames mediaImport_selectStudies(String uid, String[] devices) throws EPException;

	List<BaseDevice> getDevices() throws EPException;

	void persistDevice(BaseDevice entity) throws EPException;

	List<Category> getDeviceCategories() throws EPException;

	CommandResult pingDevice(BaseDevice device) throws EPException;

	DeviceEditorInfo getDeviceEditorInfo() throws EPException;

	DicomSettings getDicomSettings() throws EPException;

	void setDicomSettings(DicomSettings settings) throws EPException;

	DicomPrinterConfig getDicomPrinter() throws EPException;

	void setDicomPrinter(DicomPrinterConfig printer) throws EPException;

	String setDataCoercionRules(DataCoercionRules rulesForDoing) throws EPException;

	DataCoercionRules getDataCoercionRules(CoercionMapping coercionMapping) throws EPException;

	void removeDevice(String uid) throws EPException;

	void SaveServerSection(SettingSection savedSection) throws EPException;

	/**
	 * This method, removeWhatsNew, getUploadAttachmentData and setQRFilter declare no checked
	 * exception, so server errors reach the client only as generic RPC failures.
	 */
	String getWhatsNew() ;

	void removeWhatsNew() ;
	
	/**
	 * The int state is passed through as given; this interface places no range on it.
	 */
	void enableDisableDevice(String uidId, int requestedState) throws EPException;
	
	void persistCategory(Category category) throws EPException;
	
	public Boolean removeCategory(Category category) throws EPException;

	void copyProfileSetting(SettingProfileParam param) throws EPException;
	
	void deleteProfileSetting(SettingProfileParam param) throws EPException;

	/**
	 * The boolean chooses whether gaps in the named profile are filled from defaults before the
	 * XML text is returned.
	 */
	String getProfileXML(UserType generalUserProfile, String profileName, String username, boolean fillMissingWithDefaults) throws EPException;
	
	SettingProfileType getProfileSetting() throws EPException;

	List<Plugin> getPlugins() throws EPException;

	UploadAttachmentData getUploadAttachmentData();

	public void setQRFilter(String filterWhat, String filterHow);
	
}
