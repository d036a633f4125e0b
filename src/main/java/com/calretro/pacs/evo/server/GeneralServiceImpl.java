/*
 * Answers the browser client's remote calls for login, logout and session upkeep, user and group
 * administration, preferences and server settings, devices, study notes, dashlets, repositories,
 * media import and farm servers. Most methods read the caller's session through getCurrentSession
 * and pass its envelope, or the session itself, to the user manager or settings service from
 * ServiceContainer, or to a static toolbox. Checked library exceptions are logged and turned into
 * EPException or UserlandException for the client. The request and response of the running call
 * come from getThreadLocalRequest and getThreadLocalResponse, which the login, session and
 * User-Agent handling need. createClientSession and createClientSettings build what the client
 * holds after a login, and loginUser, getClientStuff and recreateUserSession all use them. Several
 * methods start shell scripts or commands from directories named in the environment, passing
 * values as separate arguments.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.modules.gwt.descriptors.devices.FarmServer;
import com.calretro.pacs.modules.gwt.descriptors.devices.Router;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.VerifyConfirmCodeParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SSLGenerateData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.FarmServersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaImportFileNames;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.config.RoleConfig;
import com.calretro.pacs.serverrole.config.RoleConfigWithTaskd;
import com.calretro.pacs.services.settings.service.entities.DeviceRouterEntityEnum;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceRouterEntityManager;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import mellevex.jsputil.SSLToolbox;
import mellevex.taskd.IMNetScript;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.listdescriptions.ListFilterEntityEnum;
import com.calretro.pacs.evo.client.GeneralService;
import com.calretro.pacs.evo.client.pages.adminprefs.AdminPrefsPageData;
import com.calretro.pacs.evo.shared.types.tree.TreeNode;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.RecreateUserSessionResult;
import com.calretro.pacs.modules.gwt.descriptors.ScanInfo;
import com.calretro.pacs.modules.gwt.descriptors.callbackhook.CallbackHookFieldValidator;
import com.calretro.pacs.modules.gwt.datastructure.HtmlString;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTypeEnum;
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
import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.PriorIdentifierType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSEventType;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.layout.EPLayoutPart;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuItem;
import com.calretro.pacs.modules.gwt.descriptors.messaging.AckMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesRowDetails;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.StudyCleanupSummary;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.prior.Note;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.MountData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoMountProperties;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoType;
import com.calretro.pacs.modules.gwt.descriptors.settings.ClientSettings;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingServerStatusRow;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookFormatEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.ViewerProfileBackupPageData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.UploadAttachmentData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.AllRights;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.CommonEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserMultipleEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.nukedstudies.NukedStudiesToolbox;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.EPRemoteService;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.initservice.service.InitService;
import com.calretro.pacs.services.settings.service.monitor.SettingMonitorToolbox;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.logparser.LogParser;
import com.calretro.pacs.logparser.MwqLogParser;
import com.calretro.pacs.toolbox.CallbackHookToolbox;
import com.calretro.pacs.toolbox.DashletToolbox;
import com.calretro.pacs.toolbox.DashletUpdater;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.LocalizationToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.toolbox.SiteToolbox;
import com.calretro.pacs.toolbox.menu.MenuToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.ServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.stringtag.bool.ConfigIOPreloadPatientFolder;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dcprocessing.StudyNotes;
import mellevex.dicom.StateRanges;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.Recollector;
import mellevex.exception.IMAcknowledgeException;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.DoctypeToolbox;
import mellevex.jsputil.HelpToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.MCSToolbox;
import mellevex.jsputil.OperToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.enumeration.IMTypeACTN;
import mellevex.types.enumeration.IMTypeUTMZ;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.enumeration.IMTypere;
import mellevex.types.flag.IMTypeur;
import mellevex.types.string.IMTypePN;
import mellevex.types.string.IMTypefw;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;
import mellevex.util.UserPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Implementation of GeneralService interface. This generic interface is designed
 * to contain several simple methods related to data retrieving and manipulation operations such as
 * client session handling, logging in and out, static object retrieving.
 */
@SuppressWarnings("unused")
public class GeneralServiceImpl extends EPRemoteService implements GeneralService {
    /**
     * Shared syslog writer used by remoteLog; it is created once per service instance under the
     * name "EvoWebApp", and its facility is taken from the LOG_FACILITY environment entry when the
     * instance is built.
     */
    private Syslog evoLogger = new Syslog("EvoWebApp", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Only the current session's id reaches the user manager; nothing comes back to the client.
     */
    @Override
    public void updateLastSeen() throws EPException {
        ServiceContainer.getUserManager().updateLastSeen(getCurrentSession().getSessionId());
    }

    @Override
    public boolean hasValidSession() {
        // Any SessionException while reading the envelope manager session means there is no valid
        // session, and the method returns false. Only errors of type SECURITY have their stack
        // trace printed; other session errors are not printed.
        try {
            UserRequestResponseToolbox.getEnvelopeManagerSession(getThreadLocalRequest(),
                    getThreadLocalResponse());
            return true;
        } catch (SessionException e) {
            if (e.getErrorType() == SessionException.Type.SECURITY) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public void checkLicense() throws LicenseException {
        ServiceContainer.getLicensing().checkLicense();
    }

    @Override
    public List<DomainType<?>> getDomains(int deviceType) throws EPException {
        return DomainToolbox.getDomains(getThreadLocalRequest(), getCurrentSession(), deviceType);
    }

    @Override
    public DomainColId getDomainColIds() {
        return DomainToolbox.getDomainColIds(getThreadLocalRequest(), getCurrentSession());
    }

    @Override
    public ListElem getListElem(int deviceType, ListType listType, String userName, String recName) throws EPException {
        // The stored list is read only when both userName and recName are non-empty. For example,
        // userName "u" with an empty recName skips the database and returns the default list for
        // listType.
        if (!(userName == null || userName.isEmpty() || recName == null || recName.isEmpty())) {
            try {
                return ListDbToolbox.loadListElem(getCurrentSession(), deviceType, listType, userName, recName);
            } catch (EPException e) {
                // A failed database load is logged at debug level and falls through to the default
                // list, so the client never sees that error.
                Helper.DEBUG(Helper.throwable2String(e));
            }//if there is a problem during loading the list from DB the default list will be loaded
        }
        return ListToolbox.getDefaultList(getCurrentSession(), listType);
    }

    @Override
    public List<DashletBase> getDashlets(int deviceType) throws EPException {
        // Both the caller's user id and primary group id go to the toolbox, so the result can
        // depend on the group as well as on the user.
        return DashletToolbox.getUserDashlets(deviceType,
                getCurrentSession(), getCurrentSession().getUser().getUserId(), getCurrentSession().getUser().getPrimaryGroupId());
    }

    @Override
    public void updateDashlet(int deviceType, DashletBase dashlet) throws EPException {
        DashletToolbox.updateDashlet(deviceType,
                getCurrentSession(), dashlet, getCurrentSession().getUser().getUserId());
    }

    @Override
    public Map<String, List<EPMenuItem>> getMenuStructure() throws EPException {
        // The debug line names both the session and the user, so menu requests can be traced per
        // session; the menu itself is built from the session alone.
        Helper.DEBUG("EPGWT: [" + getCurrentSession().getSessionId() + "] Menu Generation request for : " + getCurrentSession().getUser().getUserId());
        return MenuToolbox.getMenuStructure(getCurrentSession());
    }

    /**
     * Pairs the envelope manager session id, read from the current request and response, with the
     * session's own id, user, rights and location. As a result, the client session carries two
     * different session ids.
     */
    private ClientSession createClientSession(Session session) {
        String emSessionId = UserRequestResponseToolbox.getEnvelopeManagerSessionId(getThreadLocalRequest(), getThreadLocalResponse());
        return new ClientSession(emSessionId, session.getSessionId(), session.getUser(),
                session.getRights(), session.getLocation());
    }

    @Override
    public ClientStuff loginUser(LoginParam loginParam) throws EPException {
        Helper.DEBUG("EPGWT: starting loginUser");
        
        // A refusal thrown here ends the call before any credentials are tried by the multilevel
        // or the plain login.
        UserRequestResponseToolbox.checkGuiLoginPermitted(getThreadLocalRequest(), getThreadLocalResponse(), loginParam.getUserId());
        
        // The HTTP server name of this request is handed to the multilevel login as the sender
        // name.
        String senderName = new RequestInfo(getThreadLocalRequest()).getHttpServer();
        
        // The multilevel login is tried first. A non-null result goes back to the client
        // unchanged, and only a null result leads on to the ordinary password login.
        ClientStuff clientStuff = UserRequestResponseToolbox.multilevelLogin(getThreadLocalRequest(), getThreadLocalResponse(), senderName, loginParam);
		if (clientStuff != null) {
			return clientStuff;
		} else {
		 Envelope envelope;
	        
	        // Location.NOT_PROVIDED selects the login without a location. Any other location sends
	        // its id along, and both calls get the same final false argument.
	        if (Location.NOT_PROVIDED.equals(loginParam.getLocation())) {
	            envelope = UserRequestResponseToolbox.login(getThreadLocalRequest(), getThreadLocalResponse(),
	                    loginParam.getUserId(), loginParam.getPassword(), false);
	        } else {
	            envelope = UserRequestResponseToolbox.loginWithLocation(getThreadLocalRequest(),
	                    getThreadLocalResponse(), loginParam.getUserId(), loginParam.getPassword(), loginParam.getLocation().getId(), false);
	        }
	
	        // checkEnvelope turns the envelope into a session, and that session feeds both the
	        // client session and the client settings of the reply.
	        Session session = UserRequestResponseToolbox.checkEnvelope(getThreadLocalRequest(),
	                getThreadLocalResponse(), envelope);
	        return ClientStuff.createClientStuffForSuccessfulLogin(createClientSession(session), createClientSettings(session));       
	        }
       
    }

    @Override
    public boolean logout() throws EPException {
        // The log line is written before the logout because it reads the user id and client
        // address from the session that the logout ends.
        remoteLog("interactive logout: " + getCurrentSession().getUser().getUserId() + "@"
                + getCurrentSession().getClientAddress().getHostAddress());
        UserRequestResponseToolbox.logout(getThreadLocalRequest(), getThreadLocalResponse());
        return true;
    }

    @Override
    public void logoutMyOtherSessions() throws EPException {
        // The current session is read once and serves both as the envelope for every user manager
        // call and as the one session to keep.
        Session currentSession = getCurrentSession();
        List<SessionInfo> mySessions = ServiceContainer.getUserManager().getMySessions(currentSession.getEnvelope());
        for (SessionInfo si : mySessions) {
            // Every listed session whose id differs from the current one is logged and closed.
            // With sessions A, B and C where B is current, A and C are logged out.
            if (!si.getSessionId().equals(currentSession.getSessionId())) {
                Helper.INFOLOG("othersessions logout: " + getCurrentSession().getUser().getUserId() + "@"
                        + si.getClientAddress() + " sid:" + si.getSessionId());
                ServiceContainer.getUserManager().logoutSession(currentSession.getEnvelope(), si.getSessionId());
            }
        }
    }

    @Override
    public List<String> getUsers() throws EPException {
        try {
            List<String> users = SiteToolbox.getUsers();
            Helper.DEBUG("Users returned:" + Helper.toString(users));
            return users;
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            // The SQLException is logged by the default handler and replaced by an EPException
            // that receives only its stack trace.
            EPException se = new EPException();
            se.setStackTrace(e.getStackTrace());
            throw se;
        }
    }


    @Override
    public User getUser(String userId) throws EPException {
        return ServiceContainer.getUserManager().getUserByUserId(getCurrentSession().getEnvelope(), userId);
    }

    @Override
    public LoginInfo getUserLoginInfo(String userId) throws EPException {
        return ServiceContainer.getUserManager().getLoginInfo(getCurrentSession().getEnvelope(), userId);
    }

    @Override
    public TreeNode<EPLayoutPart> getLayout() throws EPException {
    	// Only the report layout is handled; layoutType names both the per-user temporary XML file
    	// and the cache entry.
    	String layoutType = "report"; 
    	// Only administrators may open the layout; anyone else gets the localized no-permission
    	// message.
    	if (!getCurrentSession().getRights().hasAdminRight()) {
            throw new EPException(LocalizedMessage.getSimpleMessage("NO_PERMISSION_TO_THIS_PAGE"));
        }
		// The per-user temporary file decides the branch below: a missing file starts a new empty
		// layout, and an existing one is read from the layout cache.
		UserFile xmlFile = LayoutCache.getUserTmpLayoutXmlFile(layoutType, getCurrentSession().getUser().getUserId());
		String cOp = null;
		if( cOp == null ) {
			if( !xmlFile.exists() ) {
				cOp = "new";
			}
			else
				cOp = "old";
		}
		LayoutRoot root = null;
		// Start time for the two debug timings, logged after retrieval and again after the
		// consistency check.
		long time = System.currentTimeMillis(); // performance measurement
		JspSession js = new JspSession(getCurrentSession(), getThreadLocalRequest());
			
		if( cOp.equals( "new" )) {
			// The new root is created from the short form of the layout type, saved to the user's
			// file, and then the cache is forced to update. A later call therefore finds the file
			// and takes the cached branch.
			root = LayoutRoot.createLayoutRoot(LayoutPart.getShortLayoutType(layoutType));
			try {
				// The directory must be prepared before the save. A false result is raised as an
				// IOException, which is then printed and wrapped in an EPException like any other
				// save failure.
				if (!xmlFile.prepareForWrite()) throw new IOException("Directory for layout XML file could not be created");
				root.save(xmlFile.toString());
			} catch (IOException e) {
				e.printStackTrace();
				throw new EPException(e);
			}
			
			// update the cache file too
			try {
				LayoutCache.forceUpdateTempLayout(js, layoutType);
			} catch (Exception e) {
				e.printStackTrace();
				throw new EPException(e);
			}
		}
		else {
			// retrieve the stored layout from the temporary storage
			try {
				root = LayoutCache.getUserTempLayout(js,layoutType);
			} catch (Exception e) {
				e.printStackTrace();
				throw new EPException(e);
			}
			Helper.DEBUG("LayoutEditor","root retrieved in "+(System.currentTimeMillis()-time)+"ms-->");
		}
		
		// check the layout root for consistency
		try {
			// Consistency is checked against a JSP session built from the caller's session and
			// request. An IMException is not passed through but reported as the plain user message
			// that the layout contains errors.
			root.check(js);
			Helper.DEBUG("LayoutEditor", "root retrieved and checked in "+(System.currentTimeMillis()-time)+"ms-->");
		} catch( IMException ie ) {
			throw new UserlandException("Layout contains errors");
		}

		// getData in XMLEDITING mode returns the part whose text becomes the root node. Its
		// children are then converted recursively by buildTree.
		LayoutPart firstChild = root.getData("  ",LayoutPart.XMLEDITING, new ReportDataSource(getCurrentSession(), null, null, null), null);
    	TreeNode<EPLayoutPart> rootNode = new TreeNode<EPLayoutPart>(new EPLayoutPart(firstChild.toString())); 
    	buildTree(rootNode, firstChild.getChildren());
		return rootNode;
    }
    
	@Override
	public boolean deleteUser(String[] userIds) throws EPException {
		// Users are deleted one at a time. An exception from the user manager stops the loop,
		// leaving earlier users deleted and later ones untouched.
		for (String user : userIds) {
			ServiceContainer.getUserManager().deleteUser(getCurrentSession().getEnvelope(), user);
		}
		return false;
	}    
	
	@Override
	public boolean saveUser(UserEditData userEditData, boolean addUser, String password) throws EPException {
		// For a new user, the password goes with the record to addUser. In both branches an
		// SQLException is logged and wrapped in an EPException.
		if (addUser) {
			try {
				ServiceContainer.getUserManager().addUser(getCurrentSession().getEnvelope(), userEditData, password, false);
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				throw new EPException(e);
			}
		} else {
			try {
				ServiceContainer.getUserManager().editUser(getCurrentSession().getEnvelope(), userEditData, password, false);
				//we have to set the password too if the user is not new and password is provided
				if(password != null && !password.isEmpty()) {
					ServiceContainer.getUserManager().changeUserPassword(getCurrentSession().getEnvelope(), userEditData.getUserInfo().getUserId(), password);
				}
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				throw new EPException(e);
			}
		}
		return true;
	}

	@Override
	public void unlockUsers(String[] userIds) throws EPException {
		ServiceContainer.getUserManager().unlockUsers(getCurrentSession().getEnvelope(),  userIds);
	}
	
	@Override
	public void lockUsers(String[] userIds) throws EPException {
		ServiceContainer.getUserManager().lockUsers(getCurrentSession().getEnvelope(),  userIds);
	}
	
	@Override
	public void negateUserLock(String[] userIds) throws EPException {
		ServiceContainer.getUserManager().negateUserLock(getCurrentSession().getEnvelope(),  userIds);
	}
	
	@Override
	public boolean changeMyPW(User user, final String oldPassword,final String newPassword) throws EPException {
		// Null passwords or an empty new password give false without contacting the user manager.
		// An unchanged password is refused with a user message instead.
		if (oldPassword == null || newPassword == null || newPassword.isEmpty()) return false;
		if (oldPassword.equals(newPassword)) throw new UserlandException("New Password is the same as old password. "
				+ "Please enter a different one.");
		try {
			ServiceContainer.getUserManager().changeMyPassword(getCurrentSession().getEnvelope(), oldPassword, newPassword);
			// After a successful change, the caller's own session is rebuilt from the request and
			// response. If changeMyPassword throws, this step is skipped.
			UserRequestResponseToolbox.recreateMySession(getThreadLocalRequest(), getThreadLocalResponse());
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		} 
		return true;
	}   
		

	/**
	 * Converts layout parts into tree nodes depth first. Each part is mapped to an EPLayoutPart by
	 * its class and id, clonePart fills it, and the returned child node becomes the parent of that
	 * part's own children. A layout nested three levels deep gives three levels under rootNode.
	 */
	private void buildTree(TreeNode<EPLayoutPart> rootNode, List<LayoutPart> parts) {
		for (LayoutPart part : parts) {
			EPLayoutPart eplp = EPLayoutPart.getPartForMellevexClass(part.getClass(), part.getID());
			TreeNode<EPLayoutPart> childNode = rootNode.addChild(part.clonePart(eplp));
			// A null or empty child list ends the recursion for that branch.
			if (part.getChildren() != null && !part.getChildren().isEmpty()) {
				buildTree(childNode, part.getChildren());
			}
		}
	}

	/**
	 * Returns with the locations available to the user.
	 * @return the locations available to the user as a
	 *   <code>List&lt;Location&gt;</code>
	 * @throws EPException if any condition prevents the location list from being obtained
	 */
	@Override
	public List<Location> getLocations(String userID) throws EPException {
        // When the user needs no location, null is returned instead of an empty list, so callers
        // have to check for null.
        if(ServiceContainer.getUserManager().isLocationNeededForUser(userID)) {
        	return ServiceContainer.getUserManager().getLocationsForUser(userID);
        }
        return null;
	}

	@Override
	public Map<String, UpdateResult> updateDashBoard(int deviceType, Map<String, UpdateParams> updateParamsMap) throws EPException {
		return DashletToolbox.updateDashBoard(deviceType, getCurrentSession(), updateParamsMap);
	}

	@Override
	public String getWhatsNew() {
		// The text starts empty and stays empty when the file is missing or reading fails, because
		// every Exception is swallowed. The result is therefore never null.
		String whatsNew="";
		try {
			UserFile textFile = (new UserDir(getCurrentSession().getUser().getUserId())).getUserFile("whatsnew.txt");
			if(textFile.exists()) {
		   		// The file is read whole and decoded with the platform default charset.
		   		whatsNew = new String(Files.readAllBytes(textFile.toPath()));
			}
		} catch(Exception th) { }
		return whatsNew;
	}

	@Override
	public void removeWhatsNew() {
		String whatsNew = getWhatsNew();
		// List item tags are removed before the emptiness test. A file holding only <li></li>
		// therefore sends nothing, but it is still deleted below.
		if (whatsNew != null) whatsNew = whatsNew.replaceAll("<li>", "").replaceAll("</li>", "");
		if((whatsNew != null) && !whatsNew.isEmpty()) {
			// The remaining text is broadcast from "@autoUpdate" to a one-element list holding
			// only the caller's user id.
			SystemBroadcast.systemBroadcast(getCurrentSession(), "@autoUpdate",
			Arrays.asList(new String[] { getCurrentSession().getUser().getUserId() }), whatsNew, false);
		}

		// The file is deleted whether or not a broadcast was sent, so a later getWhatsNew returns
		// an empty string.
		UserFile textFile = (new UserDir(getCurrentSession().getUser().getUserId())).getUserFile("whatsnew.txt");
		if(textFile.exists()) textFile.toFile().delete();
	}

	@Override
	public ClientStuff getClientStuff() throws EPException {
		// Builds the same reply as a successful login, from the session already attached to this
		// request.
		ClientSession session = createClientSession(getCurrentSession());
		ClientSettings settings = createClientSettings(getCurrentSession());
		ClientStuff result = ClientStuff.createClientStuffForSuccessfulLogin(session, settings);
		return result;
	}

	/**
	 * Collects the client's startup settings from the user's preferences, this server's network
	 * configuration and several config files. Most lookups that can fail fall back to a fixed
	 * value, so one bad entry does not stop the others.
	 */
	private ClientSettings createClientSettings(Session session) {
		ClientSettings result = new ClientSettings();
		String userId = session.getUser().getUserId();
		String primaryGroupId = session.getUser().getPrimaryGroupId();

		// Preferences are loaded for the user together with the primary group id, and every value
		// below is read through getResolvedValue.
		PreferenceManager pm = PreferenceManager.loadUserPreferences(userId, primaryGroupId, false);
		if (!pm.success()) {
		}

		boolean isDotcom;
		try {
			// The server counts as part of a multi-server setup when its own device has at least
			// one neighbor. With no neighbors, or on an IMException, the flag is false.
			isDotcom = DotcomConfig.selfDevice().getNeighbors().size() > 0;
		} catch (IMException e1) {
			Helper.ERRORLOG(e1.getMessage());
			isDotcom = false;
		}
		result.setDotcom(isDotcom);
		
		boolean isDbOnly;
		try {
			// Same fallback as above: an IMException is logged and the db-only flag becomes false.
			isDbOnly = DotcomConfig.selfDevice().isDbOnly();
		} catch (IMException e1) {
			Helper.ERRORLOG(e1.getMessage());
			isDbOnly = false;
		}
		result.setDbOnly(isDbOnly);

		//isThereDBOnlyUpwards
		boolean isCWLUpwards;
		try {
			// The upwards check logs its result at debug level; on an IMException it is logged and
			// taken as false.
			isCWLUpwards = DotcomConfig.getConfig().isThereDBOnlyUpwards();
			Helper.DEBUG("isThereDBOnlyUpwards result:" + isCWLUpwards);
		} catch (IMException e1) {
			Helper.ERRORLOG(e1.getMessage());
			isCWLUpwards = false;
		}
		result.setCWLUpwards(isCWLUpwards);

		// The timeout comes from the optTimeout entry of the security record and defaults to "60".
		// The value has to be a decimal integer, since this parseInt has no catch around it.
		String serverLougoutTime = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60");
		result.setLogoutTime(Integer.parseInt(serverLougoutTime));

		String clientLang = pm.getResolvedValue(PreferenceEnum.LANGUAGE);
		result.setLocale(clientLang);

		result.setTimeZone(pm.getResolvedValue(PreferenceEnum.TIMEZONE));

		String clientColor = pm.getResolvedValue(PreferenceEnum.THEME);
		result.setColorSkin(clientColor);

		String clientIcon = pm.getResolvedValue(PreferenceEnum.ICON_SCHEME);
		result.setIconSkin(clientIcon);

		try {
			// A non-numeric animation preference is logged and replaced by the default animation
			// length of the client animator.
			result.setAnimSpeed(Integer.parseInt(pm.getResolvedValue(PreferenceEnum.ANIMATIONS)));
		} catch (Exception ex) {
			Helper.EXCEPTIONLOG(ex);
			result.setAnimSpeed(Animator.TransitionTiming.getDefaultAnimationLength());
		}
		result.setLocaleAsNamePostfix(LocalizedMessage.getActualLocaleAsNamePostfix());

		String startPage = pm.getResolvedValue(PreferenceEnum.DEFAULT_PAGE);
		// The literal "work list" is matched first, ignoring case, because its space keeps valueOf
		// from ever matching an enum constant. Any other value is upper-cased and looked up as an
		// EPMenuContent name.
		if("work list".equalsIgnoreCase(startPage))
			result.setStartPage(EPMenuContent.WORKLIST);
		else
			try {
				// An unknown name, or a missing preference that makes toUpperCase fail, is logged
				// and replaced by the default page of the server role.
				result.setStartPage(EPMenuContent.valueOf(startPage.toUpperCase()));
			} catch (Exception ex) {
				Helper.EXCEPTIONLOG(ex);
				result.setStartPage(ServerRole.get().getDefaultPage());
			}

		String viewerVersion = pm.getResolvedValue(PreferenceEnum.VIEWER_VERSION);
		result.setViewerVersion(viewerVersion);

		// Boolean preferences count as true only for the exact string "true"; any other value,
		// including null, gives false.
		result.setAutomaticWLrefresh("true".equals(pm.getResolvedValue(PreferenceEnum.WORKLIST_AUTO_REFRESH)));

		String worklistPoll = pm.getResolvedValue(PreferenceEnum.WORKLIST_POLLTIME);
		// An unparsable or missing poll time is logged and replaced by 2.
		try {
			result.setAutomaticWLperiod(Integer.parseInt(worklistPoll));
		} catch (Exception ex) {
			Helper.EXCEPTIONLOG(ex);
			result.setAutomaticWLperiod(2);
		}

		result.setLogoutConfirmation("true".equals(pm.getResolvedValue(PreferenceEnum.LOGOUT_CONFIRM)));
		result.setAutoOpenInPF("true".equals(pm.getResolvedValue(PreferenceEnum.AUTO_OPEN)));
		result.setQvThumbSize(pm.getResolvedValue(PreferenceEnum.QV_THUMBNAIL_SIZE));
		try {
			// Attachment zoom falls back to 0 when the preference is missing or is not a number.
			result.setAttachmentZoom(Integer.parseInt(pm.getResolvedValue(PreferenceEnum.WORKLIST_ATTACHMENT_ZOOM)));
		} catch (Exception e) {
			Helper.defaultCatch(e);
			result.setAttachmentZoom(0);
		}

		boolean preloadPF = false;
		try {
			// The preload flag stays false unless the server tag holds a non-null Boolean. An XML
			// parse error is printed and also leaves it false.
			Boolean value = ConfigIOPreloadPatientFolder.INSTANCE.loadServerTagBoolean();
			if (value != null) preloadPF = value;
		} catch (OwnXMLParseException e) { e.printStackTrace(); }
		result.setPreloadPF(preloadPF);

		// Prior collection is on unless collect.cfg under PRIOR_VAR sets autocollect to something
		// other than "true"; a missing entry defaults to "true".
		result.setCollectPriors("true".equals(IMEnv.getConfigProperty(
				IMEnvBase.getEnv("PRIOR_VAR") + "/collect.cfg",
				"autocollect", "true")));

		result.setStandaloneMCS(MCSToolbox.isStandaloneMCS());
		result.setMediaEngine(MCSToolbox.getCurrentEngine());

		String redirUrl = null;
		// A special redirect is set only when self.rec marks this server as a license server with
		// "yes" and the createLicense page exists under CASES_HOME. Otherwise the URL stays null.
		String isLicenseServer = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "LicenseServer", "no");
		if (("yes".equals(isLicenseServer)) && (new File(IMEnvBase.getEnv("CASES_HOME") + "/htdocs/createLicense.jsp")).exists()) {
			redirUrl = "/cases/createLicense.jsp";
		}
		result.setSpecialRedirectURL(redirUrl);
		// The client's filter length limit is the field length declared for
		// ListFilterEntityEnum.value.
		result.setFilterStringLength(ListFilterEntityEnum.value.getFieldLength());
		result.setStudyCleanupWarningAcknowledged(ServiceContainer.getUserManager().isStudyCleanupWarningAcknowledged(userId));
		return result;
	}

	@Override
	public SettingList getUserSettings() throws EPException {
		// Besides the envelope, the settings service receives a device type derived from this
		// request's User-Agent by getDeviceType.
		return ServiceContainer.getSettings().getUserSettings(getCurrentSession().getEnvelope(), getDeviceType());
	}

	@Override
	public SettingList getPreferences(UserType configLevel, String ownerId) throws EPException {
		return ServiceContainer.getSettings().getPreferences(getCurrentSession().getEnvelope(), configLevel, ownerId, getDeviceType());
	}

	@Override
	public String SaveSection(SettingSection section) throws EPException {
		// The localized save notification is returned whether or not the session was rebuilt.
		if (ServiceContainer.getSettings().SaveSection(getCurrentSession().getEnvelope(), section)) {
			//refresh session if own section changed
			UserRequestResponseToolbox.recreateMySession(getThreadLocalRequest(), getThreadLocalResponse());
		}
		return LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_SAVE_NOTIFICATION");
	}

	@Override
	public Map<PrefOwnerType, String> saveAdminPrefs(AdminPrefsPageData pageData) throws EPException {
		// Only the target list, the setting list and the ids of the changed settings are taken
		// from the page data.
		return ServiceContainer.getSettings().saveAdminPrefs(getCurrentSession().getEnvelope(),
				pageData.getTargetList(), pageData.getSettingList(), pageData.getChangedSettingsIdList());
	}

	@Override
	public SettingList getServerInfo() throws EPException {
		return ServiceContainer.getSettings().getServerInfo(getCurrentSession().getEnvelope());
	}

	@Override
	public SettingServerStatusRow restartService(String service) throws EPException {
		// Only "dicom" and "taskd" are accepted. Any other name, including null, is refused before
		// anything is restarted.
		if (!("dicom".equals(service) || "taskd".equals(service))) throw new UserlandException("Invalid service name: " + service);
		try {
			 DicomSrvToolbox.restart(service);
		} catch (Exception  e) {
			throw new EPException(e);
		}
		try {
			// The one-second pause comes between the restart and the status read. An interrupt
			// ends the wait early and sets the thread's interrupt flag again.
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		List<String[]> statusRows;
		try {
			statusRows = DicomSrvToolbox.getServerStatusData(getCurrentSession());
		} catch (IOException e) {
			e.printStackTrace();
			throw new EPException(e);
		}
		// Status row 0 belongs to dicom and row 1 to taskd. In each row, column 0 is the label,
		// column 1 the status, column 2 the restart marker compared with "RESTART_DISABLED", and
		// column 3 the pid time.
		if (service.equals("dicom")) {
			SettingServerStatusRow settingDicom = new SettingServerStatusRow("DICOM_STATUS");
			settingDicom.setComponent("dicom");
			settingDicom.setLocalizedLabel(statusRows.get(0)[0]);
			settingDicom.setStatus(statusRows.get(0)[1]);
			settingDicom.setRestartDisabled((statusRows.get(0)[2]).equals("RESTART_DISABLED"));
			settingDicom.setPidTime(statusRows.get(0)[3]);
			return settingDicom;
		} else if (service.equals("taskd")) {
			SettingServerStatusRow settingTaskd = new SettingServerStatusRow("TASKD_STATUS");
			settingTaskd.setComponent("taskd");
			settingTaskd.setLocalizedLabel(statusRows.get(1)[0]);
			settingTaskd.setStatus(statusRows.get(1)[1]);
			settingTaskd.setRestartDisabled((statusRows.get(1)[2]).equals("RESTART_DISABLED"));
			settingTaskd.setPidTime(statusRows.get(1)[3]);
			return settingTaskd;
		}
		return null;
	}

	@Override
	public SettingList getServerSettings() throws EPException {
		return ServiceContainer.getSettings().getServerSettings(getCurrentSession().getEnvelope());
	}

	@Override
	public SettingSection getSecuritySetting() throws EPException {
		return ServiceContainer.getSettings().getSecuritySetting(getCurrentSession().getEnvelope());
	}

	@Override
	public String releaseLocks(Map<String, String> locks) throws EPException {
		try {
			AkacFacade.unlockStudies(getCurrentSession(), locks);
			return "hahoo";
		} catch (Exception ex) {
			// Any failure is passed on as an EPException: one that already is an EPException is
			// rethrown unchanged, and others are wrapped.
			if (ex instanceof  EPException) throw (EPException)ex;
			else throw new EPException(ex);
		}
	}

	/**
	 * Gets all ack messages
	 * @return A list containing info about all ack messages
	 * @throws EPException
	 */
	@Override
	public List<AckMessage> getAckMessages() throws EPException {
		// One IMMessage object is reloaded for each file name. Only messages whose shouldShow
		// accepts the caller's user id and group ids are added.
		Session session = getCurrentSession();		
		List<AckMessage> messageList = new ArrayList<AckMessage>();
		String[] msgNames = IMMessage.listMessageFiles();
		IMMessage message = new IMMessage();
		for (int i = 0; i < msgNames.length; ++i) {
			// Dropping the last four characters turns a file name such as name.xyz into the
			// message name "name", the form that load and ackMessage take.
			message.load(msgNames[i].substring(0, msgNames[i].length()-4));
			if (message.shouldShow(session.getUser().getUserId(), session.getUser().getGroupIDs())) {
				messageList.add(message.getMessageData()); 
			}
		}		
		return messageList;
	}

	/**
	 * Acknowledges an ack message
	 * @param messageName The name of the message (valid filename without extension)
	 * @throws EPException
	 */
	@Override
	public void ackMessage(String messageName) throws EPException {
		// The acknowledgment is stored under the caller's user id, not under a user named by the
		// client.
		IMMessage.doAcknowledge(messageName, getCurrentSession().getUser().getUserId());
	}
	
	@Override
	public boolean clearCache(String syui) throws EPException {
		// The study UID has to be a single path name, because it becomes part of the backup
		// directory name and is passed to the repository lookup. For example, "1.2.3" passes,
		// while "../x" or "a/b" is refused.
		if (!isSingleNameComponent(syui)) throw new UserlandException("Invalid study UID: " + syui);
		String backupid = Helper.longToDateTime(System.currentTimeMillis()) + "." + Helper.getCounter(); 
		String[] env= new String[1];
		// The script runs with only HOME set in its environment.
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		String[] cmd = new String[6];
		cmd[0] = IMEnvBase.getEnv("TOOLS_HOME") + "/backupdir.sh";
		cmd[1] = "-r";
		cmd[2] = "-d";
		// The backup target is TMP/backup_<id>_cache_<study UID>, where the id is the date-time
		// string, a dot and the counter. The source is the study's location in the cache
		// repository.
		cmd[3] = IMEnvBase.getEnv("TMP") + "/backup_" + backupid + "_cache_" + syui;
		cmd[4] = "-s";
		cmd[5] = RepositoryHandler.getLocation(Repository.CACHE, syui);
		Helper.runCommand(cmd, env);
		return true;
	}

	/**
	 * Accepts a name only when it is non-null, non-empty, not "." or "..", free of slashes,
	 * backslashes and NUL, and equal to its own File name part. For example, "abc" passes and
	 * "x/y" fails on the slash; the last test also rejects anything the platform would split into
	 * a parent and a name.
	 */
	private static boolean isSingleNameComponent(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
				&& new File(name).getName().equals(name);
	}
	
	@Override
	public boolean fullReprocess(String syui) throws EPException {
		try {
			// The reprocess runs with a context built from the caller's session. Every exception
			// is logged and converted by EPException.toEPException.
			return StudyToolbox.fullReprocess(RMISubstitute.createContext(getCurrentSession()), syui);
		} catch (Exception e) {
			Helper.defaultCatch(e); 
			throw EPException.toEPException(e);
		}		
	}

	@Override
	public boolean forgotPassword(String userID) throws EPException {
        // The table name comes from the ACCESSTBL environment entry, while the user id is bound as
        // a statement parameter.
        String query = "select * from " + IMEnvBase.getEnv("ACCESSTBL") + " where USERID=?";
        Helper.DEBUG("forgotpw query:" + query + " USERID:" + userID);
        try (PreparedStatement st = EPDBConnector.tl_instance().getDB().prepareStatement(query)) {
            st.setString(1, userID);
            try (ResultSet rs = st.executeQuery()) {
            if (rs.next()) {
            	String email1 = rs.getString("EMAIL1");
            	String email2 = rs.getString("EMAIL2");
            	String email3 = rs.getString("EMAIL3");
                // Non-empty addresses are joined with ", " in column order. With EMAIL1 set to A,
                // EMAIL2 empty and EMAIL3 set to C, the builder holds "A, C, ", and cutting the
                // last two characters gives "A, C". With all three empty, the method returns false
                // without writing anything.
                StringBuilder emailBuild = new StringBuilder();
            	if ((email1 != null) && (!"".equals(email1))) {
            		emailBuild.append(email1 + ", ");
            	}
            	if ((email2 != null) && (!"".equals(email2))) {
            		emailBuild.append(email2 + ", ");
            	}
            	if ((email3 != null) && (!"".equals(email3))) {
            		emailBuild.append(email3 + ", ");
            	}
            	if (emailBuild.length() == 0) return false;
            	String email = emailBuild.substring(0, emailBuild.length()-2);

            	//generate the code
            	GregorianCalendar now = new GregorianCalendar();
            	// The code is the current day-time string followed by a SecureRandom int. Since
            	// that int can be negative, the code may contain a minus sign.
            	String code =  Helper.calcDayTimeStr(now);
            	Random rnd = new SecureRandom();
            	code += rnd.nextInt();
        	
            	//update the db
            	String update = "update " + IMEnvBase.getEnv("ACCESSTBL") +" set CODEFORPW=? where USERID=?";
            	Helper.DEBUG("forgotpw update:"+update);
            	// The update is prepared on the connection of the select statement, so it runs on
            	// the same database connection while the result set is still open.
            	try (PreparedStatement upd = st.getConnection().prepareStatement(update)) {
            		upd.setString(1, code);
            		upd.setString(2, userID);
            		upd.execute();
            	}
        	
            	//send email
            	String URL = new RequestInfo(getThreadLocalRequest()).getHttpxHost() + "/cases/createPassword.jsp?cCode=" + code +"&cUser="+userID;
            	String mess1 = LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESS1");
            	String mess2 = LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESS2");
            	String mess3 = LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESS3");

            	// The same three localized fragments form both a plain text body and an HTML body;
            	// the HTML one puts the URL under the word "link".
            	String messageTxt = mess1 + "\n\n" + mess2 + " " + URL + " " +mess3;
            	String messageHTML = "<HTML><HEAD><TITLE>" + IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " " + LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESSAGE_TITLE") + "</TITLE></HEAD>\n<BODY>\n"+mess1+"<br><br>"+mess2+" <A href=\"" + URL + "\">link</A> "+mess3+"</BODY></HTML>\n";
                TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
                // The mail goes through the table broker obtained from the Connector, with the
                // request's HTTP server as sender and all collected addresses as one recipient
                // string.
                tb.dcNotifySendMail(new RequestInfo(getThreadLocalRequest()).getHttpServer(), email, null, "Password creation", messageTxt, messageHTML, userID);
            	
            	// The sent mail is recorded in the scheduler log table through three fields that
            	// name the action, its type and a message with the user and addresses.
            	Properties logFields = new Properties();
                logFields.setProperty("0LAC", "Password Creation" );
                logFields.setProperty("0LTA", "OTHER");
                logFields.setProperty("0LIN", "An email for creating a new password for user " + userID + " has been sent to the address: " + email);		

                SchedulerInterface.logIntoTable(getCurrentSession(), logFields);
        	
                return true;
            } else {
            	// An unknown user id gives false, the same as a user without any address.
            	return false;
            }
            }
        } catch (SQLException | IOException | InterruptedException e) {
        	// SQL, I/O and interruption failures are logged, printed and wrapped in an
        	// EPException.
        	Helper.defaultCatch(e);
        	e.printStackTrace();
        	throw new EPException(e);
        }
	}

	@Override
	public UserEditData getUserEditData(String userId) throws EPException {
		// The forward devices of the user and of the group are logged at debug level before the
		// data is returned.
		UserEditData ue = ServiceContainer.getUserManager().getUserEditData(getCurrentSession().getEnvelope(), userId);
		Helper.DEBUG("getUserEditData getUserForwardDev:" + ue.getUserInfo().getUserForwardDev());
		Helper.DEBUG("getUserEditData getGroupForwardDev:" + ue.getUserInfo().getGroupForwardDev());
		return ue;
	}
	
	@Override
	public GroupEditData getGroupEditData(String groupId) throws EPException {
		return ServiceContainer.getUserManager().getGroupEditData(getCurrentSession().getEnvelope(), groupId);
	}

	@Override
	public boolean saveGroup(GroupEditData groupEditData, boolean addGroup) throws EPException {
		// addGroup chooses between creating and editing; both paths return true when the user
		// manager does not throw.
		if (addGroup) {
			ServiceContainer.getUserManager().addGroup(getCurrentSession().getEnvelope(), groupEditData);
		} else {
			ServiceContainer.getUserManager().editGroup(getCurrentSession().getEnvelope(), groupEditData);
		}
		return true;
	}

	@Override
	public boolean deleteGroup(String id) throws EPException {
		return ServiceContainer.getUserManager().deleteGroup(getCurrentSession().getEnvelope(), id);
	}

	@Override
	public void editGroupMembers(GroupMembersData newGroupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, EPException {
		try {
			ServiceContainer.getUserManager().editGroupMembers(getCurrentSession().getEnvelope(), newGroupMembersData);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public void updateDashlet(int deviceType, String rec_name, List<DashletParameter> params) throws EPException {
		// This overload updates a dashlet by record name and parameter list instead of by a
		// dashlet object.
		DashletToolbox.updateDashlet(deviceType, getCurrentSession(), rec_name, params, getCurrentSession().getUser().getUserId());
	}

	// 0: desktop, 1: iPad, 2: iPhone
	private int getDeviceType() {
		// The User-Agent is lower-cased before matching, and the iPad test comes first. An agent
		// string containing "iPad" therefore gives 1 even if it also contains "iPhone", and a
		// missing header gives 0.
		int ret = 0;
		String h = getThreadLocalRequest().getHeader("User-Agent");
		if (h == null) {
			return ret;
		}
		if (h.toLowerCase().contains("ipad")) {
			return 1;
		}
		if (h.toLowerCase().contains("iphone")) {
			return 2;
		}
		return ret;
	}

	@Override
	public void deleteDashlet(int deviceType, String rec_name) throws EPException {
		// Deletion is keyed by record name and the caller's user id.
		DashletToolbox.deleteDashlet(deviceType, rec_name, getCurrentSession().getUser().getUserId());
	}

	/**
	 * Returns with a <code>List</code> of authentication agent IDs and their display
	 * name.
	 * @param addSystemSpec <code>true</code> if "System Default" should be included
	 * @param addGroupSpec <code>true</code> if "Group Default" should be included
	 * @return the specified authentication agents plus  "Built-in" and optionally
	 *     "System Default" (at top) and "Group Default" (below "System Default")
	 */
	private static KeyValueList<String, String> getAuthAgents(Session session, boolean addSystemSpec, boolean addGroupSpec) {
		// When the LDAP configurations cannot be read, the error is logged and the list still
		// holds the fixed entries.
		List<LdapConfiguration> ldapConfigList = null;
		try {
			ldapConfigList = ServiceContainer.getSettings().getLdapConfigurations(session.getEnvelope());
		} catch (EPException e) {
			Helper.EXCEPTIONLOG(e);
		}
		// Entries are added as display text then id. With both flags true and two LDAP
		// configurations, the order is System Default, Group Default, Built-in, then the two LDAP
		// ids, each used as its own display text.
		KeyValueList<String, String> authAgents = new KeyValueList<>();
		//special values if parameters are set
		if (addSystemSpec) {
			String display = LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_SYSTEM_DEFAULT");
			String id      = AuthAgentEnum.SYSTEM.getValue();
			authAgents.add( display, id);
		}
		if (addGroupSpec) {
			String display = LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_GROUP_DEFAULT");
			String id      = AuthAgentEnum.GROUP.getValue();
			authAgents.add(display, id);
		}

		String builtInText = LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_BUILT_IN");
		authAgents.add(builtInText, AuthAgentEnum.BUILTIN.getValue());
		if (ldapConfigList != null && ldapConfigList.size() > 0) {
			for (LdapConfiguration ldapConfig : ldapConfigList) {
				authAgents.add(ldapConfig.getId(), ldapConfig.getId());
			}
		}
		return authAgents;
	}

	private void fillCommonEditStaticData(CommonEditStaticData staticData, boolean group) throws EPException {
		// userLevel becomes the addGroupSpec argument of getAuthAgents below, so the Group Default
		// choice appears only when editing at user level.
		boolean userLevel = CommonEditStaticData.AccessLevel.USER.equals(staticData.getAccessLevel());
		
		Properties allOptionsProp = new Properties();
        // setAllOptions fills allOptionsProp with display names and returns the option values.
        // Each time zone is then added as display name followed by value.
        String[] optionValues = (new IMTypeUTMZ()).setAllOptions(allOptionsProp, 4);
        for (String strOptionValue : optionValues) {
        	staticData.getTimeZones().add(allOptionsProp.getProperty(strOptionValue), strOptionValue);
        }       
        
        // The rights offered depend on whether a group or a user is being edited, through the
        // group flag.
        staticData.setAllRights(getAllRights(getCurrentSession(), group));

        String[] defaultPageArray = EPMenuContent.getDefaultPageIdArray(false, false, MCSToolbox.isLocalMCS());
        KeyValueList<String, String> defaultPageList = new KeyValueList<>();
        for (String pageId : defaultPageArray) {
        	String pageName = LocalizedMessage.getSimpleMessage(EPMenuContent.getResourceId(pageId));
        	defaultPageList.add(pageName, pageId);
        }
		staticData.setStartPageChoices(defaultPageList);

		UserPreferences.Option[] options = UserPreferences.getSelectViewerVersion(false, false, true).getOptions();
		KeyValueList<String, String> viewers = new KeyValueList<>();
		for (UserPreferences.Option option : options) {
			viewers.add(option.getDisplay(), option.getValue());
		}
		staticData.setAvailableViewerVersions(viewers);

		staticData.setAuthAgents(getAuthAgents(getCurrentSession(), true, userLevel));
		staticData.setAuthAgentSystem(MelviLorToolbox.getSysAuthTarget());
		
		KeyValueList<String, String> targetsNormal = new KeyValueList<>();
		// Normal and web service forward targets are listed with each target as both key and
		// value. Categories and specials are set as returned, and the grouping specials depend on
		// the group flag.
		TreeSet<String>allTargets = IMTypefw.getNormalTargets();
		for (String tar : allTargets) {
			targetsNormal.add(tar, tar);						
		}
		staticData.setForwardTargetsNormal(targetsNormal);
		
		KeyValueList<String, String> targetsWS = new KeyValueList<>();
		allTargets = IMTypefw.getWebserviceTargets();
		for (String tar : allTargets) {
			targetsWS.add(tar, tar);							
		}
		staticData.setForwardTargetsWebservice(targetsWS);
		staticData.setForwardTargetsCategory(IMTypefw.getCategories());
		staticData.setForwardTargetsSpecial(IMTypefw.getSpecials());
		staticData.setForwardTargetsGroupingSpecial(IMTypefw.getGroupingSpecials(group));
	}	
	
	@Override
	public UserEditStaticData createUserEditStaticData() throws EPException {
		// The common part is filled first, then the lists that only a user edit needs, from groups
		// and locations through the preference choices to account types and servers.
		UserEditStaticData staticData = new UserEditStaticData();
		fillCommonEditStaticData(staticData, false);
		staticData.setGroups(ServiceContainer.getUserManager().getAllGroups(getCurrentSession().getEnvelope()));
		staticData.setLocations(ServiceContainer.getUserManager().getAllLocations(getCurrentSession().getEnvelope()));
		
        KeyValueList<String, String> languages = new KeyValueList<String, String>();
        for (UserPreferences.Option opt : UserPreferences.SELECT_LANGUAGE.getOptions()) {
            languages.add(opt.getDisplay(), opt.getValue());
        }
        staticData.setUserPrefsLanguages(languages);
		
        staticData.setUserPrefsScheme(ServiceContainer.getSettings().createSettingScheme(getCurrentSession()));

        KeyValueList<String, String> thumbnails = new KeyValueList<>();
        for (UserPreferences.Option opt : UserPreferences.SELECT_QV_THUMBNAIL.getOptions()) {
        	thumbnails.add(opt.getDisplay(), opt.getValue());
        }
        staticData.setUserPrefsQVThumbnails(thumbnails);

        KeyValueList<String, String> animationSpeed = new KeyValueList<>();
        for (UserPreferences.Option opt : UserPreferences.SELECT_ANIMATION.getOptions()) {
        	animationSpeed.add(opt.getDisplay(), opt.getValue());
        }
        staticData.setUserPrefsAnimationSpeed(animationSpeed);
		
		staticData.setMultilevelAuthentications(ServiceContainer.getUserManager().getEnabledMultilevelAuthTypes());
		KeyValueList<String, UserAccountTypeEnum> accountTypeList = new KeyValueList<>();
		// Each account type is shown by the localized text of its key, with the enum constant as
		// the value.
		for (UserAccountTypeEnum at : UserAccountTypeEnum.values()) {
			accountTypeList.add(LocalizedMessage.getSimpleMessage(at.getLocalizedKey()), at);
		}
		staticData.setAccountTypeList(accountTypeList);
		// Accessible servers are those of the caller, not of the user being edited, because the
		// list is read with the current session's user id.
		staticData.setAccessibleServers(IMTypere.getServers(getCurrentSession().getUser().getUserId()));
		Helper.DEBUG("getUserEditStaticData getAccessibleServers:"+staticData.getAccessibleServers());
		return staticData;
	}

	@Override
	public GroupEditStaticData createGroupEditStaticData() throws EPException {
		GroupEditStaticData staticData = new GroupEditStaticData();
		// A group edit needs only the common data, filled with the group flag set.
		fillCommonEditStaticData(staticData, true);
		return staticData;
	}

	@Override
	public GroupMembersStaticData createGroupMembersStaticData() throws SessionException, InsufficientRightsException {
		GroupMembersStaticData staticData = new GroupMembersStaticData();
		
		return staticData;
	}
	
	private AllRights getAllRights(Session session, boolean group) throws EPException {
		AllRights allRight = new AllRights();
		// Every right type is filled. PACS rights get localized names and are sorted as
		// RightDescription objects, while every other type comes from getExtraRights and is sorted
		// in place.
		for (Right.RightType type : Right.RightType.values()) {
			if (Right.RightType.PACS.equals(type)) { 
				List<Right> pacsRights = ServiceContainer.getUserManager().getPacsRights(session.getEnvelope(), group);
				for (Right r : pacsRights) {
					String rightName = r.getId();
					// The localization key is looked up by the right's letter string. When no key
					// exists, the right's id stays as its name.
					String localizationKey = (String) IMTypeur.RIGHTS.get(((PacsRight)r).letterString());
					if (null != localizationKey) {
						rightName = LocalizedMessage.getSimpleMessage(localizationKey);
					}
					RightDescription rd = new RightDescription(r, true, rightName, "");
					allRight.getPacsRights().add(rd);
				}
				Collections.sort(allRight.getPacsRights());
			} else {
				allRight.setRights(type, ServiceContainer.getUserManager().getExtraRights(session.getEnvelope(), "", type));
				Collections.sort(allRight.getRights(type));
			}
		}		
		return allRight;
	}

	@Override
	public Note addNote(String study, String text) throws EPException {
		String noteId = null;
		// The note is saved first. A null id from the save is reported to the client as a user
		// message.
		try {
			noteId = StudyNotes.addNote(study, getCurrentSession(),
					getCurrentSession().getUser().getUserId(), text);
		} catch (ClassNotFoundException | IMException | SQLException | IOException
				| RMIException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
		if (noteId == null) {
			throw new UserlandException("Saving note failed.");
		}
		
		StudyNotes.Note n = null;
		// The saved note is read back for the reply. The author's full name is looked up through
		// the user manager and formatted as a person name. The timestamp is split into date and
		// time and rendered through the DA_TM type for the caller's session.
		try {
			//load the note again from the web server
			n = StudyNotes.getNote(study, noteId);
			//get user's name
			User u = ServiceContainer.getUserManager().getUserByUserId(getCurrentSession().getEnvelope(), n.getUserId());
			//display text for date
			String dtDisp = ((IMTypeDA_TM) IMType.getTypeFor("DA_TM")).displayTextFromTypes(getCurrentSession(), 
					Helper.longToDate(n.getTimestamp().getTime()), Helper.longToTime(n.getTimestamp().getTime()));
			//create and return note for the client
			Note note = new Note(n.getId(), dtDisp, IMTypePN.displayOrdinaryText(getCurrentSession(), u.getFullName()),
					n.getText());
			return note;
		} catch (ClassNotFoundException | IMException | SQLException | IOException
				| RMIException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public void delNote(String study, String noteId) throws EPException {
		// Deletion is attempted only for administrators. For anyone else the short-circuit skips
		// deleteNote, and the same failure exception is thrown as when deleteNote returns false.
		boolean isAdmin = getCurrentSession().getRights().hasAdminRight();
		try {
			if (!(isAdmin &&
					StudyNotes.deleteNote(study, noteId, getCurrentSession().getUser().getUserId()))) {
				throw new EPException("Deleting note failed.");
			} //else everything seems fine, return
		} catch (ClassNotFoundException | IMException | SQLException | IOException
				| RMIException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public List<BaseDevice> getDevices() throws EPException {
		return ServiceContainer.getSettings().getDevices(getCurrentSession().getEnvelope());
	}

	@Override
	public Set<ToDo> persistDevice(boolean addNew, BaseDevice device) throws EPException {
		return ServiceContainer.getSettings().persistDevice(getCurrentSession().getEnvelope(), addNew, device);
	}

	@Override
	public String isCoercionSyntaxOK(String coercion) throws EPException {
		// The toolbox's text result for the coercion syntax is returned unchanged.
		return DicomToolbox.isSyntaxOK(coercion);
	}

	@Override
	public CategoriesData getDeviceCategories() throws EPException {
		return ServiceContainer.getSettings().getDeviceCategories(getCurrentSession().getEnvelope());
	}
	
	@Override
	public CommandResult pingDevice(BaseDevice device) throws EPException {
		return ServiceContainer.getSettings().pingDevice(getCurrentSession().getEnvelope(), device);
	}

	@Override
	public DeviceEditorInfo getDeviceEditorInfo() throws EPException {
		// The settings service supplies the base editor data. The enum-based choice lists are
		// filled here through the localization toolbox, with migration modes limited to FULL,
		// PROCESS_ONLY and NONE.
		DeviceEditorInfo dei = ServiceContainer.getSettings().getDeviceEditorInfo(getCurrentSession().getEnvelope());
		dei.setAcquisitionTypes(LocalizationToolbox.enumToDescriptor(AcquisitionType.values()));
		dei.setCorrectionTypes(LocalizationToolbox.enumToDescriptor(CorrectionType.values()));
		dei.setDerivationTypes(LocalizationToolbox.enumToDescriptor(DerivationType.values()));
		dei.setEventTypes(LocalizationToolbox.enumToDescriptor(WSEventType.values()));
		dei.setPriorIdTypes(LocalizationToolbox.enumToDescriptor(PriorIdentifierType.values()));
		dei.setSendStudyUpdates(LocalizationToolbox.enumToDescriptor(StudyUpdateType.values()));
		dei.setMigrationModes(LocalizationToolbox.enumToDescriptor(null,
				MigrationMode.FULL, MigrationMode.PROCESS_ONLY, MigrationMode.NONE));
        List<Status> reportStatusList = new LinkedList<Status>();
        // Report statuses come from the hl7range ranges. Each status keeps the full range name,
        // while its label is localized from the name without leading '#', so a range "#X" is
        // labeled by the key "X". Any Throwable in the loop is reported as invalid ranges.
        StateRanges.Range[] reportRanges = IMTypeos.getAllRanges("hl7range");
        try {
            for (StateRanges.Range r : reportRanges) {
            	String name = r.getRangeName();
            	//get rid of leading # (ignore listing)
            	String label = LocalizedMessage.getSimpleMessage(name.replaceAll("^#*", ""));
                reportStatusList.add(new Status(name, label));
            }
        } catch (Throwable th) {
            throw new EPException("Invalid report status ranges");
        }
        dei.setReportStatuses(reportStatusList);
        return dei;
	}

	@Override
	public DicomSettings getDicomSettings() throws EPException {
		return ServiceContainer.getSettings().getDicomSettings(getCurrentSession().getEnvelope());
	}
	
	@Override
	public void setDicomSettings(DicomSettings dicomSettings) throws EPException {
		ServiceContainer.getSettings().setDicomSettings(getCurrentSession().getEnvelope(), dicomSettings);
		
	}
	@Override
	public ServerSettingResult saveServerSection(SettingSection section) throws EPException {
		return ServiceContainer.getSettings().saveServerSection(getCurrentSession().getEnvelope(), section);
	}

	@Override
	public DicomPrinterConfig getDicomPrinter() throws EPException {
		return ServiceContainer.getSettings().getDicomPrinter(getCurrentSession().getEnvelope());
	}

	@Override
	public void setDicomPrinter(DicomPrinterConfig dicomPrinterConfig) throws EPException {
		ServiceContainer.getSettings().setDicomPrinter(getCurrentSession().getEnvelope(), dicomPrinterConfig);
	}
	
    @Override
    public Set<ToDo> setDataCoercionRules(DataCoercionRules rules) throws EPException {
    	return ServiceContainer.getSettings().setDataCoercionRules(getCurrentSession().getEnvelope(), rules);
    }

    @Override
    public DataCoercionRules getDataCoercionRules(CoercionMapping mapping) throws EPException {
    	return ServiceContainer.getSettings().getDataCoercionRules(getCurrentSession().getEnvelope(), mapping);
    }

	@Override
	public Set<ToDo> removeDevice(String id) throws EPException {
		return ServiceContainer.getSettings().removeDevice(getCurrentSession().getEnvelope(), id);
	}

	@Override
	public void enableDisableDevice(String id, int timeout) throws EPException {
		ServiceContainer.getSettings().enableDisableDevice(getCurrentSession().getEnvelope(), id, timeout);
	}

	@Override
	public void handleConfirmedTodos(Set<ToDo> todo) throws EPException {
		ServiceContainer.getSettings().handleConfirmedTodos(getCurrentSession().getEnvelope(), todo);
	}

	@Override
	public Set<ToDo> persistCategory(Category category) throws EPException {
		return ServiceContainer.getSettings().persistCategory(getCurrentSession().getEnvelope(), category);
	}

	@Override
	public Set<ToDo> removeCategory(Category category) throws EPException {
		return ServiceContainer.getSettings().removeCategory(getCurrentSession().getEnvelope(), category);
	}
	
	@Override
	public void copyProfileSetting(SettingProfileParam param) throws EPException {
		ServiceContainer.getSettings().copyProfileSetting(getCurrentSession().getEnvelope(), param);
	}

	@Override
	public String getProfileXML(UserType type, String user, String group, boolean composed) throws EPException {
		return ServiceContainer.getSettings().getProfileXML(getCurrentSession().getEnvelope(), type, user, group, composed); 
	}

	/**
	 * Profile copy searches pass the substring, the limit and the profiles to leave out straight
	 * to the settings service.
	 */
	@Override
	public List<ProfileType> getProfileCopyUsers(final String substring,
			final int limit, List<ProfileType> exceptions) throws EPException {
		return ServiceContainer.getSettings().getProfileCopyUsers(getCurrentSession().getEnvelope(), substring, limit, exceptions);
	}

	@Override
	public List<ProfileType> getProfileCopyGroups(final String substring,
			final int limit, List<ProfileType> exceptions) throws EPException {
		return ServiceContainer.getSettings().getProfileCopyGroups(getCurrentSession().getEnvelope(), substring, limit, exceptions);
	}

	@Override
	public ProfileCopyPageData getProfileCopyPageData(UserType userType,
			String userId, String groupId) throws EPException {
		return ServiceContainer.getSettings().getProfileCopyPageData(getCurrentSession().getEnvelope(), userType, userId, groupId);
	}

	/**
	 * Backup calls act on the user named by userId, not on the caller, under the caller's
	 * envelope.
	 */
	@Override
	public ViewerProfileBackupPageData getViewerProfileBackupData(
			String userId) throws EPException {
		return ServiceContainer.getUserManager().getViewerProfileBackupData(getCurrentSession().getEnvelope(), userId);
	}

	@Override
	public String saveBackupAsCustom(String userId, String backupId,
			String description) throws EPException {
		return ServiceContainer.getUserManager().saveBackupAsCustom(getCurrentSession().getEnvelope(), userId, backupId, description);
	}

	@Override
	public boolean deleteCustomBackup(String userId, String backupId) throws EPException {
		return ServiceContainer.getUserManager().deleteCustomBackup(getCurrentSession().getEnvelope(), userId, backupId);
	}

	@Override
	public boolean restoreBackup(String userId, String backupId) throws EPException {
		return ServiceContainer.getUserManager().restoreBackup(getCurrentSession().getEnvelope(), userId, backupId);
	}

	/* (non-Javadoc)
	 * @see com.calretro.pacs.evo.client.GeneralService#getPlugins()
	 */
	@Override
	public List<Plugin> getPlugins() throws EPException {
		// Without licensed plugin info, every installed plugin is listed. Otherwise licensed
		// plugins appear only when enabled, followed by installed plugins whose short name the
		// license map lacks. With licensed A enabled, licensed B disabled and installed A, B and
		// C, the result is A then C.
		List<Plugin> plugins = new ArrayList<Plugin>();

		TreeMap<String, Plugin> licensePlugins = TabBean.getPluginInfo();
		if(licensePlugins == null)
		{
			//System is not licensed for plugins
			plugins = PluginToolbox.getAllPluginObjs();

		} else {

			for (Plugin plugin : licensePlugins.values()) {
				if(plugin.getIsEnabled())
					plugins.add(plugin);
			}

			for (Plugin plugin : PluginToolbox.getAllPluginObjs()) {
				if(!licensePlugins.containsKey(plugin.getShortName()) )
				{
					plugins.add(plugin);
				}
			}

		}
		return plugins;
	}
	
	@Override
	public void setAttachmentDefault(Integer z) throws EPException {
		// The zoom is stored as text at user level, converted by string concatenation.
		PreferenceManager.saveUserLevelPreference(getCurrentSession().getUser().getUserId(),
                PreferenceEnum.WORKLIST_ATTACHMENT_ZOOM, "" + z);
	}

	@Override
	public UploadAttachmentData getUploadAttachmentData() {
		UploadAttachmentData data = new UploadAttachmentData();
		data.setTypeData(AttachmentManager.getDocumentTypes());
		// Hubs, modalities and dates are each filled in their own try block, so a failure in one
		// is logged and leaves only that part unset.
		try {
	    	DotcomDevice selfDevice = DotcomConfig.selfDevice();
			// Hubs are read with this server's own device id passed twice, and the result is
			// sorted ignoring case.
			data.setHubs(Helper.sortCaseInSensitive(DotcomConfig.getConfig().getHubs(selfDevice.getId(), selfDevice.getId())));
		} catch (IMException e) {
			Helper.EXCEPTIONLOG(e);
		}
		try {
			data.setModalities(DoctypeToolbox.getFileContentList("DTMD.lst"));
		} catch (IMException e) {
			Helper.EXCEPTIONLOG(e);
		}
		try {
			data.setDates(DoctypeToolbox.getFileContentList("DTSD.lst"));
		} catch (IMException e) {
			Helper.EXCEPTIONLOG(e);
		} 

		data.setTimeZone(getCurrentSession().getTimeZone());
		return data;
	}

	@Override
	public void setQRFilter(String deviceid, String filter, ListElem listElem, boolean hadQRFilter, boolean willHaveQRFilter) {
		DicomSrvToolbox.setQRFilter(getCurrentSession(), deviceid, filter, listElem, hadQRFilter, willHaveQRFilter);
	}

	@Override
	public Set<String> getDotcomIDs() throws EPException {
		return DashletUpdater.getAllDotcomIDs(getCurrentSession());		
	}
	
	@Override
	public RecreateUserSessionResult recreateUserSession(String userId, int deviceType) throws SessionException {
		// The user's session is rebuilt in the user manager first and then updated for this
		// thread, so the getCurrentSession calls below read the new session.
		ServiceContainer.getUserManager().recreateUserSession(userId);
		updateThreadLocalSession();
		
		List<DomainWorklist> list = new ArrayList<>();
		// One worklist name set is collected per domain worklist type for the requested device
		// type.
		for (ListType listType : ListType.getDomainWorklistTypes()) {
			list.add(DomainToolbox.getWorklistNames(getCurrentSession(), listType, deviceType));
		}
		return new RecreateUserSessionResult(
				createClientSession(getCurrentSession()),
				createClientSettings(getCurrentSession()),
				getDomainColIds(),
				DomainToolbox.getDomainTables(getThreadLocalRequest(), getCurrentSession()),
				list);
	}

	@Override
	public void handleAutomaticTodos(Set<ToDo> todo) throws EPException {
		ServiceContainer.getSettings().handleAutomaticTodos(getCurrentSession().getEnvelope(), todo);
	}

	@Override
	public void recollectDotcom() throws EPException {
		new Recollector(getCurrentSession()).guiRecollect();
	}

	@Override
	public void removeUserWorkstation(String userId) throws EPException {
		ServiceContainer.getUserManager().removeUserWorkstation(getCurrentSession().getEnvelope(), userId);
	}

	@Override
	public String getCloudHelpURLWebViewer() {
		// A parse failure is logged and, like a null result, replaced by a new RootServerConfig
		// before the help server is read.
		RootServerConfig rootServerconfig = null;
		try{
			rootServerconfig = ServerConfigReader.loadServerSettings(true);
		} catch (OwnXMLParseException e){
			Helper.defaultCatch(e);
		}
		if (rootServerconfig == null) {
			rootServerconfig = new RootServerConfig();
		}
		ServerConfig serverConfig = rootServerconfig.getServerConfig();
		return HelpToolbox.getCloudHelpURL(serverConfig.getHelpserver(), "Server", "ERAD_WEBVIEWER.htm", null);
	}

	@Override
	public BaseUser getBaseUserById(String id) throws EPException {
		return ServiceContainer.getUserManager().getBaseUser(getCurrentSession().getEnvelope(), id, true);
	}

	@Override
	public UserGroupName getUserGroupNameById(String id)	throws EPException {
		return ServiceContainer.getUserManager().getUserGroupNameById(getCurrentSession().getEnvelope(), id); 
	}

	@Override
	public List<UserGroupName> getMatchingUserNames(String substring, int limit,
			List<UserGroupName> ignoreList, boolean addGroups, boolean contains) throws EPException {
		return ServiceContainer.getUserManager().getMatchingUserNames(getCurrentSession().getEnvelope(), substring, limit, ignoreList, addGroups, contains);
	}
	
	@Override
	public List<UserGroupName> getMatchingDeviceUserNames(String substring, int limit) throws EPException {
		return ServiceContainer.getUserManager().getMatchingDeviceUserNames(getCurrentSession().getEnvelope(), substring, limit);
	}

	@Override
	public List<BaseUser> getMatchingBaseUsers(String substring, int limit) throws EPException {
		return ServiceContainer.getUserManager().getMatchingBaseUsers(getCurrentSession().getEnvelope(), substring, limit, null, false);
	}
	
	@Override
	public List<GroupMemberUser> getMatchingGroupMembers(String substring, String groupId, boolean member,  int limit,
			List<GroupMemberUser> ignoreList) throws EPException {
		return ServiceContainer.getUserManager().getMatchingGroupMembers(getCurrentSession().getEnvelope(), substring, groupId, member, limit, ignoreList);
	}

	@Override
	public List<PrefOwnerType> getMatchingPrefOwners(String substring, int limit, List<PrefOwnerType> ignoreList) throws EPException {
		// The ignore list is used twice: its ids become BaseUser objects for the user search and
		// plain strings for the group search.
		List<BaseUser> baseUserIgnorelist = new ArrayList<>();
		if(ignoreList != null) {
			for (PrefOwnerType prefOwnerType : ignoreList) {
				BaseUser baseUser = new BaseUser();
				baseUser.setUserId(prefOwnerType.getId());
				baseUserIgnorelist.add(baseUser);
			}
		}
		// Users and groups are searched separately, each with the same limit, so the result can
		// hold up to twice the limit. With limit 5, five users and five groups give ten entries.
		List<BaseUser> userList = ServiceContainer.getUserManager().getMatchingBaseUsers(getCurrentSession().getEnvelope(), substring, limit, baseUserIgnorelist, false);
		List<String> groupIdIgnorelist = new ArrayList<>();
		if(ignoreList != null) {
			for (PrefOwnerType prefOwnerType : ignoreList) {
				groupIdIgnorelist.add(prefOwnerType.getId());
			}
		}
		List<String> groupIdList = ServiceContainer.getUserManager().getMatchingGroups(getCurrentSession().getEnvelope(), substring, limit, groupIdIgnorelist);
		
		// Users come first, tagged USER with their primary group id. Groups follow, tagged GROUP
		// with no group id.
		List<PrefOwnerType> result = new ArrayList<>();
		if(userList != null) {
			for (BaseUser baseUser : userList) {
				result.add(new PrefOwnerType(UserType.USER, baseUser.getUserId(), baseUser.getPrimaryGroupId()));
			}
		}
		if(groupIdList != null) {
			for (String groupId : groupIdList) {
				result.add(new PrefOwnerType(UserType.GROUP, groupId, null));
			}
		}
		return result;
	}

	@Override
	public Boolean isMixedModeProblem() throws EPException {
		// A missing configuration is logged and gives false.
		DotcomConfig config = DotcomConfig.getConfig();
		if (config == null) {
			Helper.ERRORLOG("config is null!");
			return false;
		}
		boolean isTop = config.amITopMost();
		Helper.DEBUG("topmost:"+isTop);
		// True only on a server that is not the topmost and whose configuration reports mixed
		// mode; the topmost server never reports the problem.
		return (!isTop) && DotcomConfig.getConfig().isMixedMode();
	}

	@Override
	public String getImageURL(String imageName) throws EPException {
		return TabBean.getImageURL(imageName);
	}

	@Override
	public Boolean deleteCustomImage(String imageName) throws EPException {
		return TabBean.deleteCustomImage(getCurrentSession(), imageName);
	}
	
	@Override
	public ScanInfo getScanInfo(String studyUID) throws EPException {
		Session sess = getCurrentSession();
		
		// Whether the UID is an order or a study sets the object type, the proposed study UID and
		// the way the series UID is made.
		boolean isOrder = OperToolbox.isOrder(studyUID);
		
		String objType = isOrder ? "PACSorder"  : "study";
		
		String proposed = null; 
		if (isOrder) proposed = AttachmentManager.getProposedStudyUIDForPACSOrder(studyUID); 
		
		//generate series UID
		String seriesUID = "";
		if (isOrder) {
			try {
				seriesUID = AttachmentManager.genSeriesUID(); 
			} catch (IMException e) {
				Helper.defaultCatch(e);
			}
		} else {
	        // For a study, the series UID comes from the createUID utility. A non-zero exit is
	        // logged, but any output is still trimmed and used; null output leaves an empty UID.
	        List<String> cmd = new ArrayList<>();
	        cmd.add(IMEnvBase.getEnv("UTILS_HOME")+"/bin/createUID");
	        cmd.add("series");
	        RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[0]));
	        if (runResult.getExitCode() != 0) {
	            Helper.ERRORLOG("DicomUpload", "Generate series UID error: "+ runResult.getError());
	        }
	        if (runResult.getOutput() != null) {
	            seriesUID = runResult.getOutput().trim();
	        } else {
	            Helper.ERRORLOG("DicomUpload", "Generated series UID is NULL!");
	        }			
		}
		
		//get scheduled date and time
		String scheduledDate = "";
		String scheduledTime = "";
		
		// When the scheduled date and time are found, they are taken from positions 0 and 1 of the
		// list; otherwise both stay empty.
		List<String> dateTime = AttachmentManager.getScheduledDateTime(sess.getTimeZone(), isOrder, studyUID);
		if (dateTime != null) {
			scheduledDate= dateTime.get(0);
			scheduledTime= dateTime.get(1);
		}
		boolean uploadRedirect = false;
		try {
			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			// Uploads are redirected when this server's own device is db-only. A failure to read
			// the device leaves the flag false.
			uploadRedirect = selfDevice.isDbOnly();  
		} catch (IMException e) {
			Helper.defaultCatch(e);		
		}
		
		// The order attachment redirect device is looked up only for orders. It stays null for
		// studies and on an IMException.
		String orderRedirect = null;
		if (isOrder) {
			try {
				orderRedirect = RedirectToolbox.getOrderAttachmentRedirectDevice(sess, studyUID);
			} catch (IMException e) {
				Helper.defaultCatch(e);			
			}
		}  
		
		ScanInfo si = new ScanInfo(objType, proposed, seriesUID, scheduledDate, scheduledTime, uploadRedirect, orderRedirect);
		return si;
	}

	/**
	 * LDAP configurations are listed, added, edited and deleted only through the settings service,
	 * with the caller's envelope.
	 */
	@Override
	public List<LdapConfiguration> getLdapConfigurations() throws EPException {
		return ServiceContainer.getSettings().getLdapConfigurations(getCurrentSession().getEnvelope());
	}

	@Override
	public void addLdapConfiguration(LdapConfiguration ldap) throws EPException {
		ServiceContainer.getSettings().addLdapConfiguration(getCurrentSession().getEnvelope(), ldap);
	}

	@Override
	public void editLdapConfiguration(LdapConfiguration ldap) throws EPException {
		ServiceContainer.getSettings().editLdapConfiguration(getCurrentSession().getEnvelope(), ldap);
	}

	@Override
	public void deleteLdapConfiguration(String id) throws EPException {
		ServiceContainer.getSettings().deleteLdapConfiguration(getCurrentSession().getEnvelope(), id);
	}

	/**
	 * Logs a message with info level.
	 * @param logMessage message logged. If <code>null</code> nothing is logged.
	 */
	@Override
	public void remoteLog(final String logMessage) {
		// 6 is passed as the level for info messages, and 3 in remoteErrorLog for errors; both are
		// written through evoLogger.
		remoteLog(6, logMessage);
	}

	/**
	 * Logs a message with error level.
	 * @param logMessage message logged. If <code>null</code> nothing is logged.
	 */
	@Override
	public void remoteErrorLog(final String logMessage) {
		remoteLog(3, logMessage);
	}

	private void remoteLog(final int facility, final String logMessage) {
		// Without a session both ids are written as null. A message "x" then reads "null/<app
		// id>/null: x", while a logged-in user gives "<session id>/<app id>/<user id>: x".
		if (logMessage != null) {
			String sessionId = null;
			String userId = null;
			if (getCurrentSession() != null) {
				sessionId = getCurrentSession().getSessionId();
				userId = getCurrentSession().getUser().getUserId(); 
			}
			evoLogger.syslog(facility, sessionId+"/"+getRequestAppID()+"/"+userId+": "+logMessage);
		}
	}

	@Override
	public List<String> saveBatchUser(List<String> userIds, UserMultipleEditData userMultipleEditData) {
		// Each user is loaded, changed and saved on its own. A failure is added to the returned
		// list and the loop goes on, so an empty result means no user failed.
		List<String> errors = new ArrayList<>();
		AccessModifyList rights = userMultipleEditData.getAccessList();
		for (String userId : userIds) {
			// hasChange turns true as soon as any right list entry or flagged field is applied.
			// Each field below is copied only when its change flag is set, so unflagged fields
			// keep the user's stored values.
			boolean hasChange = false;
			try {
				// get data of user
				UserEditData userEditData = ServiceContainer.getUserManager().getUserEditData(getCurrentSession().getEnvelope(), userId);
				// set rights
				UserInfo userInfo = userEditData.getUserInfo();
				// Rights are changed on the user's forced rights in the order allowed, restricted,
				// then cleared.
				AccessList access = userInfo.getForcedRights();
				for (Right right : rights.getAllowedRights()) {
					access.allow(right);
					hasChange = true;
				}
				for (Right right : rights.getRestrictedRights()) {
					access.restrict(right);
					hasChange = true;
				}
				for (Right right : rights.getClearedRights()) {
					access.reset(right);
					hasChange = true;
				}
				// set other values
				if (userMultipleEditData.isChangeUserPwExpire()) {
					userInfo.setUserPwExpire(userMultipleEditData.getUserPwExpire());
					hasChange = true;
				}

				if (userMultipleEditData.isChangeUserPwDay()) {
					userInfo.setUserPwDay(userMultipleEditData.getUserPwDay());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeUserPwRev()) {
					userInfo.setUserPwRev(userMultipleEditData.getUserPwRev());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeUserPwCha()) {
					userInfo.setUserPwCha(userMultipleEditData.isUserPwCha());
					hasChange = true;
				}

				if (userMultipleEditData.isChangeUserLocked()) {
					userInfo.setUserLocked(userMultipleEditData.isUserLocked());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeFailedLogins()) {
					userInfo.setFailedLogins(userMultipleEditData.getFailedLogins());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeAutoUnlock()) {
					userInfo.setAutoUnlock(userMultipleEditData.getAutoUnlock());
					hasChange = true;
				}

				if (userMultipleEditData.isChangeAuthAgent()) {
					userInfo.setAuthAgent(userMultipleEditData.getAuthAgent());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeUserForwardDev()) {
					userInfo.setUserForwardDev(userMultipleEditData.getUserForwardDev());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeUserLocNeeded()) {
					userInfo.setUserLocNeeded(userMultipleEditData.getUserLocNeeded());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeLocations()) {
					userInfo.setLocations(userMultipleEditData.getLocations());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeUserNote()) {
					userInfo.setUserNote(userMultipleEditData.getUserNote());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeRestrictServer()) {
					userInfo.setRestrictServer(userMultipleEditData.getRestrictServer());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeAckSystem()) {
					userInfo.setAckSystem(userMultipleEditData.isAckSystem());
					hasChange = true;
				}
				if (userMultipleEditData.isChangeAckWebViewer()) {
					userInfo.setAckWebViewer(userMultipleEditData.isAckWebviewer());
					hasChange = true;
				}
				// set user prefs
				EditPreferences prefs = userEditData.getUserPreferences();
				boolean hasPrefChange = false;
				if (userMultipleEditData.isChangeLanguage()) {
					prefs.getLanguage().setValue(userMultipleEditData.getLanguage());
					hasPrefChange = true;
				}			
				if (userMultipleEditData.isChangeSchemeData()) {
					prefs.getTheme().setValue(userMultipleEditData.getSchemeData().getTheme());
					prefs.getIconScheme().setValue(userMultipleEditData.getSchemeData().getIconScheme());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeDefaultPage()) {
					prefs.getDefaultPage().setValue(userMultipleEditData.getDefaultPage());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeLogoutConfirm()) {
					prefs.getLogoutConfirm().setValue(userMultipleEditData.getLogoutConfirm());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeThumbnail()) {
					prefs.getThumbnail().setValue(userMultipleEditData.getThumbnail());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeAnimation()) {
					prefs.getAnimation().setValue(userMultipleEditData.getAnimation());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeWorklistAutoRefresh()) {
					prefs.getWorklistAutoRefresh().setValue(userMultipleEditData.getWorklistAutoRefresh());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeWorklistRefreshPeriod()) {
					prefs.getWorklistRefreshPeriod().setValue(userMultipleEditData.getWorklistRefreshPeriod());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeAutoOpen()) {
					prefs.getAutoOpen().setValue(userMultipleEditData.getAutoOpen());
					hasPrefChange = true;
				}
				if (userMultipleEditData.isChangeViewerVersion()) {
					prefs.getViewerVersion().setValue(userMultipleEditData.getViewerVersion());
					hasPrefChange = true;
				}
				// Without any preference change, the preferences and the confirm target list are
				// cleared from the edit data before saving.
				if (hasPrefChange) {
					hasChange = true;
				} else {
					userEditData.setUserPreferences(null);
					userEditData.setConfirmTargetList(null);
				}
				//save everything, if we collected any change, except password change
				if (hasChange) {
					ServiceContainer.getUserManager().editUser(getCurrentSession().getEnvelope(), userEditData, null, false);
				}
				//change password separately
				if (userMultipleEditData.isChangePassword()) {
					ServiceContainer.getUserManager().changeUserPassword(getCurrentSession().getEnvelope(), 
							userId, userMultipleEditData.getPassword());
				}
			} catch (SQLException | EPException e) {
				// A SessionException contributes its user message and any other failure its
				// exception message, each prefixed with the user id.
				if (e instanceof SessionException) {
					errors.add("Data for " + userId + " user are not set. Cause: " + ((SessionException)e).getUserMessage());	
				} else {
					errors.add("Data for " + userId + " user are not set. Cause: " + e.getMessage());
				}				
				Helper.EXCEPTIONLOG(e);
			}
		}
		return errors;	
	}

	@Override
	public List<String> saveBatchGroup(List<String> groupIds, AccessModifyList rights) {
		// Every group is saved, even when all three right lists are empty. A UserlandException or
		// SessionException is recorded, and the loop moves on to the next group.
		List<String> errors = new ArrayList<>();
		for (String groupId : groupIds) {
			try {
				// get data of group		
				GroupEditData groupEditData = ServiceContainer.getUserManager().getGroupEditData(getCurrentSession().getEnvelope(), groupId);
				// set rights
				AccessList access = groupEditData.getGroup().getAccessList();
				for (Right right : rights.getAllowedRights()) {
					access.allow(right);
				}
				for (Right right : rights.getRestrictedRights()) {
					access.restrict(right);
				}
				for (Right right : rights.getClearedRights()) {
					access.reset(right);
				}
				//save everything
				ServiceContainer.getUserManager().editGroup(getCurrentSession().getEnvelope(), groupEditData);
			} catch (UserlandException | SessionException e) {
				errors.add("Rights for " + groupId + " group are not set. Cause: " + e.getMessage());
				Helper.EXCEPTIONLOG(e);
			}
		}
		return errors;
	}

	@Override
	public List<String> getInitLog() {
		// Once initialization has completed, the log is no longer offered and null is returned.
		if (InitService.isInitCompleted() ) return null;
		return InitService.getInitLog();
	}
	
	@Override
	public void startCheckSpace(boolean clean) throws EPException {
		try {
			// The array holds the script alone, or the script and "clean". The process is started
			// with only HOME set and is not waited for.
			String cmd[] = new String[(clean) ? 2 : 1];
			String env[] = new String[1];
			cmd[0] = IMEnvBase.getEnv("CASES_HOME") + "/checkspace.sh";
			if (clean) {
				cmd[1] = "clean";
			}
			env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
			Runtime.getRuntime().exec(cmd, env);
		} catch (Exception th) {
			Helper.ERRORLOG("startCheckSpace exception:" + Helper.throwable2String(th));
			throw new EPException(th);
		}
	}

	/**
	 * Both acknowledgment calls log any exception and wrap it in an EPException.
	 */
	@Override
	public String getAcknowledgeMessage(String user, AckType type) throws EPException {
		String ret = null;
		try {
			ret = IMAcknowledgeException.getAcknowledgeMessage(user, type);
		} catch (Exception th) {
			Helper.defaultCatch(th);
			throw new EPException(th);
		}
		return ret;
	}

	@Override
	public void acknowledgeUser(String user, AckType type) throws EPException {
		try {
			// The acknowledgment is recorded with the caller's session, for the user named by the
			// client.
			IMAcknowledgeException.doAcknowledge(getCurrentSession(), user, type);
		} catch (Exception th) {
			Helper.defaultCatch(th);
			throw new EPException(th);
		}
	}

	@Override
	public Set<String> getCoreDeviceIds() {
		return DotcomConfig.getCoreDeviceIds();
	}

	@Override
	public String[] nukedStudyOnChildDevices(String studyUID) throws EPException {
		try {
			return NukedStudiesToolbox.nukedStudyOnDevices(studyUID, true);
		} catch (IMException e) {
			Helper.defaultCatch(e);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("NUKEDSTUDIES_STUDYONCHILD_EXCEPTION"));
		}
	}

	@Override
	public StudyCleanupSummary deleteNukedStudy(String studyUID) throws EPException {
		return NukedStudiesToolbox.deleteNukedStudy(getCurrentSession(), studyUID);
	}

	@Override
	public NukedStudiesRowDetails loadNukedStudyDetails(String studyUID) throws EPException {
		try {
			// Any failure while collecting the details is logged and replaced by a fixed message,
			// so the client does not see the cause.
			return NukedStudiesToolbox.loadNukedStudyDetails(getCurrentSession(), studyUID);
		} catch (Exception e) {
			Helper.defaultCatch(e);
			throw new EPException("Failed to collect deleted study details");
		}
	}

	@Override
	public SettingMonitor loadMonitorStatGraphs(SettingMonitor settingMonitor) {
		// The selected statistics, date and reload flag are read from the form object, and graphs
		// are created from them. The same object is returned with its graph list filled.
		List<String> selectedStats = SettingMonitorToolbox.getSelectedStats(settingMonitor.getSettingGroupList());
		String  statDate = settingMonitor.getDateDropdown().getValue();
		boolean reload = settingMonitor.getSettingReload().getValue();
		List<MonitorGraphData> graphList = SettingMonitorToolbox.createStats(selectedStats, statDate, reload);
		settingMonitor.setGraphList(graphList);
		return settingMonitor;
	}

	@Override
	public CallbackHookPageData loadCallbackHookPage() throws EPException {
		// The page lists every hook format, the study actions and the schLog fields of the default
		// field manager. The map keeps field order and labels each id as "table: header", so a
		// field in table T with header H reads "T: H".
		List<CallbackHookFormatEnum> formatList = Arrays.asList(CallbackHookFormatEnum.values());
		List<String> actionList = Arrays.asList(IMTypeACTN.STUDY_ACTIONS);
		IMBaseFieldManager fm = EntryLayoutFactory.getDefaultFieldManager(getCurrentSession(), "schLog");
		Map<String, String> fieldMap = new LinkedHashMap<>();
		for (String colid : fm.getFields()) fieldMap.put(colid, fm.getTableName(colid) + ": " + fm.getHeaderName(colid));
		 
		try {
			// Only loading the saved hooks is guarded; any failure there becomes the localized
			// callback hook user error.
			List<CallbackHookRecord> recordList = CallbackHookToolbox.loadCallbackList(getCurrentSession()); 
			return new CallbackHookPageData(formatList, actionList, fieldMap, recordList);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CALLBACKHOOKS_USERERROR"));
		}
	}

	@Override
	public Set<CallbackHookFieldValidator> validateCallbackHook(CallbackHookRecord record) throws EPException {
		try {
			// The validation results are copied into a new HashSet before they go back to the
			// client.
			EnumSet<CallbackHookFieldValidator> errorSet = CallbackHookToolbox.validate(getCurrentSession(), record);
			return new HashSet<>(errorSet);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CALLBACKHOOKS_USERERROR"));
		}
	}
	
	@Override
	public Set<CallbackHookFieldValidator> saveCallbackHook(CallbackHookRecord record) throws EPException {
		try {
			// validateAndSave returns its field results in the same form as validate, and they are
			// copied the same way.
			EnumSet<CallbackHookFieldValidator> errorSet = CallbackHookToolbox.validateAndSave(getCurrentSession(), record);
			return new HashSet<>(errorSet);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CALLBACKHOOKS_USERERROR"));
		}
	}
	
	@Override
	public void deleteCallbackHook(CallbackHookRecord record) throws EPException {
		try {
			CallbackHookToolbox.delete(getCurrentSession(), record);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			throw new UserlandException(LocalizedMessage.getSimpleMessage("CALLBACKHOOKS_USERERROR"));
		}
	}

	@Override
	public Map<RepoType, RepoData> getRepoDataConfig() {
		// Each repository type gets an entry, read from repository.cfg in its environment
		// directory when that file exists; otherwise an empty RepoData is used.
		Map<RepoType, RepoData> repos = new HashMap<>();
		for (RepoType type : RepoType.values()) {
			RepoData repo = new RepoData();
			String cfgName = IMEnvBase.getEnv(type.getEnvName()) + "/repository.cfg";
			if (new File(cfgName).exists()) {
				IMProperties cfgProps = new IMProperties();
				cfgProps.readUniversal(cfgName);
				for (Object keyO : cfgProps.keySet()) {
					try {
						String key = "" + keyO;
						// A key that getPropByName does not know throws IllegalArgumentException,
						// which is logged so the remaining keys are still read.
						RepoMountProperties prop = RepoMountProperties.getPropByName(key);
						repo.setProperty(prop, cfgProps.getProperty(key));
					} catch (IllegalArgumentException ex) {
						Helper.EXCEPTIONLOG(ex);
					}
				}
			}

			// The MOUNT value is split on backslashes, and each part gets a leading slash, so
			// "a\b" gives the mounts "/a" and "/b". With no MOUNT value, the repository root
			// itself is the only mount.
			String mounts = repo.getProperty(RepoMountProperties.MOUNT);
			if ((mounts != null) && !"".equals(mounts)) {
				StringTokenizer st = new StringTokenizer(mounts, "\\");
				while (st.hasMoreTokens()) {
					String mount = "/" + st.nextToken();
					repo.addMount(getMountData(type, mount)); 
				}
			} else {
				repo.addMount(getMountData(type, ""));
			}
			repos.put(type, repo);
		}
		return repos;
	}

	private static String getPhysicalDisk(String mount) {
		// The df output is cut to the first column of the line after the header, the file system
		// that holds the path. A non-zero exit gives null, and the output is returned without
		// trimming.
		Vector<String> cmd = new Vector<>();
		cmd.add("/bin/sh");
		cmd.add("-c");
		// the path is handed to the script as a positional parameter instead of being spliced into it
		cmd.add("df -P -k \"$1\" | tail -n +2 |awk '{print $1}'");
		// "sh" becomes $0 of the script, so the mount path that follows is $1.
		cmd.add("sh");
		cmd.add(mount);
		Helper.DEBUG("disk command:" + Helper.toString(cmd));
		RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[]{}), null);
		if (res.getExitCode() != 0) return null;
		Helper.DEBUG("disk output:" + res.getOutput());
		return res.getOutput();
	}

	private static MountData getMountData(RepoType type, String mount) {
		// The absolute path is the repository's environment directory plus the mount, which may be
		// empty. For a path that does not exist, only the path is recorded.
		String absPath = IMEnvBase.getEnv(type.getEnvName()) + mount;
		MountData mountData = new MountData(absPath);
		File f = new File(absPath);
		if (f.exists()) {
			// Disk size is the File total space in bytes, and the mounted-on value comes from df
			// and may be null.
			mountData.setProperty(RepoMountProperties.DISKSIZE, "" + f.getTotalSpace());
			mountData.setProperty(RepoMountProperties.MOUNTEDON, getPhysicalDisk(absPath));
			String repoPart = absPath + "/repositorypart.cfg";
			// Properties of the mount are read from its repositorypart.cfg; unknown keys are
			// logged and skipped, as in the repository file.
			if (new File(repoPart).exists()) {
				IMProperties cfgProps = new IMProperties();
				cfgProps.recRead(repoPart, 2);
				for (Object keyO : cfgProps.keySet()) {
					try {
						String key = "" + keyO;
						RepoMountProperties prop = RepoMountProperties.getPropByName(key);
						mountData.setProperty(prop, cfgProps.getProperty(key));
					} catch (IllegalArgumentException ex) {
						Helper.EXCEPTIONLOG(ex);
					}
				}				
			}
		}
		return mountData;
	}
	
	@Override
	public void generateTestRepos(Map<RepoType, RepoData> repos) {
	}

	@Override
	public void acknowledgeStudyCleanup() throws EPException {
		try {
			// Any failure while storing the acknowledgment is logged and replaced by a fixed
			// message.
			ServiceContainer.getUserManager().updateStudyCleanupAck( getCurrentSession().getEnvelope(), null, true);
		} catch (Exception e) {
			Helper.defaultCatch(e);
			throw new EPException("Failed to update study cleanup warning acknowledgement");
		}
	}

	@Override
	public String mediaImport_uploaded(String targetFile) throws EPException {
		// The uploaded DICOMDIR is used where it lies; a name without a file part gives "".
		if (targetFile == null) {
			// For example, "/up/DICOMDIR" is returned unchanged, while null, "DICOMDIR" with no
			// slash, and "/up/" all give "".
			return "";
		}
		int namepos = targetFile.lastIndexOf('/');
		if (namepos == -1 || targetFile.substring(namepos + 1).isEmpty()) {
			return "";
		}
		return targetFile;
	}

	@Override
	public MediaImportFileNames mediaImport_selectStudies(String uid, String[] devices) throws EPException {
		// uid is the uploaded DICOMDIR, devices the study UIDs chosen from it; ddgetnames.sh lists
		// the files of those studies.
		int namepos = (uid == null) ? -1 : uid.lastIndexOf('/');
		// For "/up/dir/DICOMDIR", the script gets "/up/dir" and "DICOMDIR" followed by the chosen
		// UIDs. A uid without any slash is refused with a localized message, and "/DICOMDIR" gives
		// an empty directory argument.
		if (namepos == -1) {
			throw new EPException(LocalizedMessage.getSimpleMessage("ARCHIVE_DICOMDIR_TEMPNAME_ILLEGAL") + ":" + uid);
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(IMEnvBase.getEnv("CD_HOME") + "/ddgetnames.sh");
		cmd.add(uid.substring(0, namepos));
		cmd.add(uid.substring(namepos + 1));
		cmd.addAll(Arrays.asList(devices));
		// The script runs with only HOME set, and its output is taken as the list of file names.
		String[] env = { "HOME=" + IMEnvBase.getEnv("HOME") };
		String fileNames = Helper.runCommand(cmd.toArray(new String[cmd.size()]), env);
		Helper.DEBUG("mediaImport_selectStudies", "command: " + String.join(" ", cmd) + ", filenames: " + fileNames);
		MediaImportFileNames result = new MediaImportFileNames();
		// The file names, and the UIDs joined with ";", are both URL-encoded as UTF-8 before they
		// go to the client.
		result.setFilenames(Helper.URLEncodeUTF8(fileNames));
		result.setStudyuids(Helper.URLEncodeUTF8(String.join(";", devices)));
		return result;
	}

	@Override
	public SettingProfileType getProfileSetting() throws EPException {
		return ServiceContainer.getSettings().getProfileSetting(getCurrentSession().getEnvelope());
	}

	@Override
	public void deleteProfileSetting(SettingProfileParam param) throws EPException {
		ServiceContainer.getSettings().deleteProfileSetting(getCurrentSession().getEnvelope(), param);
	}

	@Override
	public List<Router> getRouters() throws EPException {
		return ServiceContainer.getSettings().getRouters(getCurrentSession().getEnvelope());
	}

	@Override
	public String getDupContactsCsv() throws EPException {
		try {
			return ServiceContainer.getUserManager().getDupContactsCsv(getCurrentSession().getEnvelope());
		} catch (IOException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public void restartAfterSSL() throws EPException {
		SSLToolbox.restartAfterSSL();
	}

	@Override
	public SSLGenerateData getSSLrequestDefaults() throws EPException {
		return SSLToolbox.getSSLrequestDefaults();
	}

	@Override
	public void cancelPendingChanges(OpToConfirmEnum operation) throws EPException {
		try {
			ServiceContainer.getUserManager().cancelPendingChanges(getCurrentSession().getEnvelope(), operation);
		} catch (IOException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public List<LoginConfirmationTarget> sendConfirmCode(OpToConfirmEnum operation, LoginConfirmationTarget target)
			throws EPException {
		// The messages name this server as the sender, as the multilevel login does.
		String senderName = new RequestInfo(getThreadLocalRequest()).getHttpServer();
		try {
			ServiceContainer.getUserManager().sendConfirmCode(getCurrentSession().getEnvelope(), operation,
					senderName, target);
			// After the code is sent, the reply is the refreshed list of confirm targets available
			// to the caller.
			return ServiceContainer.getUserManager().collectAvailableConfirmTargetList(getCurrentSession().getUser().getUserId());
		} catch (IOException | InterruptedException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public Boolean checkConfirmCode(VerifyConfirmCodeParam param) throws EPException {
		try {
			// Only the operation and the code are taken from the parameter; I/O and SQL failures
			// are logged and wrapped.
			return ServiceContainer.getUserManager().checkConfirmCode(getCurrentSession().getEnvelope(), param.getOperation(), param.getMfaCode());
		} catch (IOException | SQLException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public MultilevelConfirmData getMfaConfirmTargetPageData(OpToConfirmEnum operation) throws EPException {
		try {
			return ServiceContainer.getUserManager().getMfaConfirmTargetPageData(getCurrentSession().getEnvelope(),
					operation);
		} catch (IOException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public FarmServersData getFarmServers() throws EPException {
		// Every server of the role configuration; a server cannot take itself out of the farm.
		List<FarmServer> servers = new ArrayList<FarmServer>();
		Set<HostConfig> hosts = com.calretro.pacs.serverrole.ServerRole.getAllHosts();
		if (hosts != null) {
			// The own id marks the one host the client may not remove, and each host also reports
			// whether its peer is down.
			String selfId = DotcomConfig.selfId();
			for (HostConfig host : hosts) {
				servers.add(new FarmServer(host.getId(), host.getHostname(), host.getConnectionAddress(),
						host.getRolesAsString(), IMNetScript.isPeerDown(host.getId(), true), !host.getId().equals(selfId)));
			}
		}
		return new FarmServersData(servers);
	}

	@Override
	public void enableDisableFarmDevice(String devId, int state) throws EPException {
		// state is the time to stay disabled in hours, 0 to enable again; the toolbox counts in
		// minutes.
		getCurrentSession();
		// For example, a state of 2 reaches the toolbox as 120 minutes.
		DevicesToolbox.enableDisableDevice(devId, state * 60, true);
	}

	@Override
	public List<String> getHostidsWithTaskd() throws EPException {
		// The other servers with a role that runs a task daemon.
		List<String> result = new ArrayList<String>();
		Set<HostConfig> hosts = com.calretro.pacs.serverrole.ServerRole.getAllHosts();
		if (hosts != null) {
			String selfId = DotcomConfig.selfId();
			for (HostConfig host : hosts) {
				if (host.getId().equals(selfId)) {
					continue;
				}
				for (RoleConfig role : host.getRoles()) {
					// The first role that runs a task daemon adds the host and ends the role loop,
					// so each host id appears at most once.
					if (role instanceof RoleConfigWithTaskd) {
						result.add(host.getId());
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public String generateSSLrequest(SSLGenerateData data) throws EPException {
		return SSLToolbox.generateSSLrequest(data);
	}

	@Override
	public void removeRouter(String routerId) throws EPException {
		// Routers register themselves through the edge sync web service; only an administrator
		// removes one.
		if (!getCurrentSession().getRights().hasAdminRight()) {
			throw new EPException(LocalizedMessage.getSimpleMessage("NO_PERMISSION_TO_THIS_PAGE"));
		}
		try {
			// Every router entity whose routerId matches is deleted; an SQLException is logged and
			// wrapped.
			new DeviceRouterEntityManager().deleteEntitiesByField(DeviceRouterEntityEnum.routerId, routerId);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw new EPException(e);
		}
	}

	@Override
	public List<List<HtmlString>> viewLog(LogViewerParam param) throws EPException {
		// Logs are read by those who may hold a log viewer dashlet.
		checkDashletRight(DashletTypeEnum.LOGVIEWER);
		return LogParser.search(param);
	}

	@Override
	public List<List<HtmlString>> getMWQ(MwqParam param) throws EPException {
		// The MWQ log is guarded by the same log viewer dashlet right as viewLog.
		checkDashletRight(DashletTypeEnum.LOGVIEWER);
		return MwqLogParser.search(param);
	}

	@Override
	public MonitorDashletCreatorParams getMonitorSelectorLabels() throws EPException {
		checkDashletRight(DashletTypeEnum.MONITOR);
		return DashletToolbox.getMonitorSelectorLabels();
	}

	private void checkDashletRight(DashletTypeEnum type) throws EPException {
		// The right check receives the string form of the dashlet type. A missing right throws the
		// localized no-permission message, the same text that getLayout and removeRouter use.
		if (!DashletToolbox.hasRight(getCurrentSession(), type.toString())) {
			throw new EPException(LocalizedMessage.getSimpleMessage("NO_PERMISSION_TO_THIS_PAGE"));
		}
	}
}
