/*
 * Serves a client's remote calls. Almost every public method first resolves the caller through
 * getCurrentSession, which EPRemoteService supplies. It then either delegates, with the session's
 * envelope, to the user-manager, settings or licensing facades, or calls toolbox classes directly.
 * The largest path is getDomains. It loads the user's server config, builds a map of shared type
 * descriptors keyed by relative class name, and uses that map to assemble an ordered list of
 * domains for the client: localized texts, saved lists, layouts, tables, data types, column ids
 * and config values. Login and logout go through EnvelopeManager, and client settings are derived
 * from stored user preferences. The facade fields are the only state shared across requests;
 * everything else is read per call from the thread-local request.
 */
package com.calretro.pacs.common.services.rpc.server;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.actions.ActionProvider;
import com.calretro.pacs.common.actions.ArchiveActionProvider;
import com.calretro.pacs.common.actions.CorrectionsExpiredActionProvider;
import com.calretro.pacs.common.actions.DoctypeListActionProvider;
import com.calretro.pacs.common.actions.FolderListActionProvider;
import com.calretro.pacs.common.actions.GroupOrdersActionProvider;
import com.calretro.pacs.common.actions.GroupsActionProvider;
import com.calretro.pacs.common.actions.MediaImportActionProvider;
import com.calretro.pacs.common.actions.OtherListsActionProvider;
import com.calretro.pacs.common.actions.UserAccountsActionProvider;
import com.calretro.pacs.common.actions.WorklistActionProvider;
import com.calretro.pacs.common.descriptors.dashlet.shared.types.messaging.GroupMemberUser;
import com.calretro.pacs.common.descriptors.dashlet.shared.types.messaging.UserName;
import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.exception.SecurityException;
import com.calretro.pacs.common.descriptors.exception.UserlandException;
import com.calretro.pacs.common.descriptors.list.Const;
import com.calretro.pacs.common.descriptors.list.DomainString;
import com.calretro.pacs.common.descriptors.list.DomainType;
import com.calretro.pacs.common.descriptors.list.ListItem;
import com.calretro.pacs.common.descriptors.list.ListType;
import com.calretro.pacs.common.descriptors.mediaimport.MediaImportFileNames;
import com.calretro.pacs.common.descriptors.menu.EPMenuItem;
import com.calretro.pacs.common.descriptors.plugins.Plugin;
import com.calretro.pacs.common.descriptors.session.AckMessage;
import com.calretro.pacs.common.descriptors.session.EPMenuContent;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletBase;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateParams;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateResult;
import com.calretro.pacs.common.descriptors.settings.dashlet.editor.DashletParameter;
import com.calretro.pacs.common.descriptors.settings.devices.BaseDevice;
import com.calretro.pacs.common.descriptors.settings.devices.Category;
import com.calretro.pacs.common.descriptors.settings.devices.CommandResult;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceEditorInfo;
import com.calretro.pacs.common.descriptors.settings.devices.ws.AcquisitionType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.CorrectionType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.DerivationType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.WSEventType;
import com.calretro.pacs.common.descriptors.settings.settings.ClientSettings;
import com.calretro.pacs.common.descriptors.settings.settings.SettingList;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileParam;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileType;
import com.calretro.pacs.common.descriptors.settings.settings.SettingSection;
import com.calretro.pacs.common.descriptors.settings.settings.SettingServerStatusRow;
import com.calretro.pacs.common.descriptors.settings.settings.user.ClientStuff;
import com.calretro.pacs.common.descriptors.settings.settings.user.profile.UserType;
import com.calretro.pacs.common.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.common.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.common.descriptors.sharedeptypes.date.EPTypeSharedDATE;
import com.calretro.pacs.common.descriptors.sharedeptypes.date.EPTypeSharedDA_TM;
import com.calretro.pacs.common.descriptors.sharedeptypes.date.EPTypeSharedDate;
import com.calretro.pacs.common.descriptors.sharedeptypes.date.EPTypeSharedDt;
import com.calretro.pacs.common.descriptors.sharedeptypes.date.EPTypeSharedPDOB;
import com.calretro.pacs.common.descriptors.sharedeptypes.date.EPTypeSharedTM;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedACTN;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedMODA;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedPPRE;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedPSEX;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedSTAT;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedll;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedpr;
import com.calretro.pacs.common.descriptors.sharedeptypes.enumeration.EPTypeSharedst;
import com.calretro.pacs.common.descriptors.sharedeptypes.string.EPTypeSharedMODY;
import com.calretro.pacs.common.descriptors.sharedeptypes.string.EPTypeSharedPANM;
import com.calretro.pacs.common.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.common.descriptors.sharedeptypes.string.EPTypeSharedString;
import com.calretro.pacs.common.descriptors.sharedeptypes.string.EPTypeSharedpw;
import com.calretro.pacs.common.descriptors.stuff.EPLayoutPart;
import com.calretro.pacs.common.descriptors.stuff.KeyValueList;
import com.calretro.pacs.common.descriptors.stuff.UploadAttachmentData;
import com.calretro.pacs.common.descriptors.usermanager.ClientSession;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.Location;
import com.calretro.pacs.common.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.common.descriptors.usermanager.RightDescription;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.widgetdata.AllRights;
import com.calretro.pacs.common.descriptors.widgetdata.CommonEditStaticData;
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
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.common.modules.gwt.list.shared.prior.Note;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainColId;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainConfig;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainDataType;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainList;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainLocalNames;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainStringToLocalize;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainTable;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.DomainWorklist;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.compares.StatComparator;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.compares.WorklistCompare;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.elements.ColIdElem;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.elements.DataTypeElem;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.elements.ListElem;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.elements.TableElem;
import com.calretro.pacs.common.modules.gwt.list.shared.types.tree.TreeNode;
import com.calretro.pacs.common.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.common.services.rpc.client.GeneralService;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.toolbox.DashletToolbox;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.settings.service.toolbox.menu.MenuToolbox;
import com.calretro.pacs.services.usermanager.client.exception.InsufficientRightsException;
import com.calretro.pacs.services.usermanager.client.exception.NotFoundException;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.calretro.pacs.services.usermanager.client.exception.UserRightException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.tomcat.EnvelopeManager;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.LocalizationToolbox;
import com.calretro.pacs.toolbox.SiteToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.NameFormat;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIOLists;
import com.calretro.pacs.viewer.reader.configs.ConfigIONameFormat;
import com.calretro.pacs.viewer.reader.configs.ConfigIOPreferences;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIODateFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.bool.ConfigIOPreloadPatientFolder;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOFirstDayOfWeek;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOTimeFormat;
import com.calretro.pacs.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.viewer.xml.parse.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagComplex;
import com.calretro.pacs.viewer.xml.parse.TagString;

import mellevex.dcprocessing.StudyNotes;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.LocalIp;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.Element;
import mellevex.layout.LayoutBuilder;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.macro.Macro;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.enumeration.IMTypeACTN;
import mellevex.types.enumeration.IMTypeACTV;
import mellevex.types.enumeration.IMTypeBRDS;
import mellevex.types.enumeration.IMTypeBoolean;
import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.types.enumeration.IMTypeCONA;
import mellevex.types.enumeration.IMTypeCPT4;
import mellevex.types.enumeration.IMTypeCVTP;
import mellevex.types.enumeration.IMTypeEnum;
import mellevex.types.enumeration.IMTypeICD9;
import mellevex.types.enumeration.IMTypeISTI;
import mellevex.types.enumeration.IMTypeLOTZ;
import mellevex.types.enumeration.IMTypeMODA;
import mellevex.types.enumeration.IMTypePPRE;
import mellevex.types.enumeration.IMTypePRST;
import mellevex.types.enumeration.IMTypeRPST;
import mellevex.types.enumeration.IMTypeRSRC;
import mellevex.types.enumeration.IMTypeRTVD;
import mellevex.types.enumeration.IMTypeSPID;
import mellevex.types.enumeration.IMTypeSTRL;
import mellevex.types.enumeration.IMTypeTLVL;
import mellevex.types.enumeration.IMTypeTTYP;
import mellevex.types.enumeration.IMTypeUTMZ;
import mellevex.types.enumeration.IMTypebe;
import mellevex.types.enumeration.IMTypebv;
import mellevex.types.enumeration.IMTyped2;
import mellevex.types.enumeration.IMTyped3;
import mellevex.types.enumeration.IMTypedc;
import mellevex.types.enumeration.IMTypedd;
import mellevex.types.enumeration.IMTypede;
import mellevex.types.enumeration.IMTypehs;
import mellevex.types.enumeration.IMTypehu;
import mellevex.types.enumeration.IMTypeit;
import mellevex.types.enumeration.IMTypell;
import mellevex.types.enumeration.IMTypels;
import mellevex.types.enumeration.IMTypeni;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.enumeration.IMTypepr;
import mellevex.types.enumeration.IMTypequ;
import mellevex.types.enumeration.IMTypere;
import mellevex.types.enumeration.IMTypesu;
import mellevex.types.enumeration.IMTypetf;
import mellevex.types.enumeration.IMTypetz;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.types.enumeration.IMTypeyn;
import mellevex.types.flag.IMTypeod;
import mellevex.types.flag.IMTypeur;
import mellevex.types.string.IMTypePANM;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.LocalizedMessage;
import mellevex.util.RepositoryHandler;
import mellevex.util.ThemeManagerToolbox;
import mellevex.util.UserPreferences;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stateless apart from the three facade fields, so a single instance can serve concurrent
 * requests. Per-call context always comes from getCurrentSession or the thread-local request and
 * response.
 */
public class GeneralServiceImpl extends EPRemoteService implements GeneralService {

	/**
	 * Prefix removed from type class names in getDomainDataType. The shortened names have the
	 * relative form, such as a subpackage plus class name, that the types map built in getDomains
	 * is keyed by, and getTypeFor relies on that match.
	 */
	private final static String ORIG_PACKAGE = "mellevex.types.";

	/**
	 * Looked up from the Connector once, when this service instance is constructed, and then
	 * shared by every request the instance handles.
	 */
	private final UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(
			UserManagerFacade.Caller);
	private final SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
	
	private final LicensingFacade licensing = (LicensingFacade) Connector.getInstance().get(LicensingFacade.Caller);

	/**
	 * Updates the last seen time of the current session.
	 */
	@Override
	public void updateLastSeen() throws EPException {
		UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
		// Only the session id is passed, so the user manager updates that one session rather than
		// every session of the same user.
		um.updateLastSeen(getCurrentSession().getSessionId());
	}

	/**
	 * Checks whether the request carries a valid session.
	 */
	@Override
	public boolean hasValidSession() {
		// The envelope is read from the current request and response, not from getCurrentSession,
		// so this can be called before a session is known to exist. getSkin relies on that.
		EnvelopeManager envelopeManager = EnvelopeManager.getInstance(getThreadLocalRequest(),
				getThreadLocalResponse());

		try {
			Envelope envelope = envelopeManager.getEnvelope();

			// check throws SessionException for any invalid envelope, which is how the false
			// result is produced. Only security-type failures print a stack trace. Expired or
			// missing sessions fail quietly, and exceptions of other types are not caught here.
			envelopeManager.check(envelope);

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
		
		// The licensing facade's LicenseException is passed straight through to the caller. There
		// is no wrapping into EPException.
		licensing.checkLicense();
		
	}

	/**
	 * The type argument is a device type. It is only forwarded to list loading in
	 * getWorklistNames, so that each list element is loaded for the client's device.
	 */
	@Override
	public List<DomainType<?>> getDomains(int type) throws EPException {
		User user = getCurrentSession().getUser();
		String userId = user.getUserId();
		String groupId = user.getPrimaryGroup().getId();

		RootServerConfig config = null;
		try {
			// Load
			config = ServerConfigReader.load(UserType.USER, groupId, userId, true);
		} catch (OwnXMLParseException e) {
			config = new RootServerConfig();
		}

		// Received non-empty content
		TreeSet<String> invalidTags = null;
		// Invalid tags are only reported when the config content is a TagComplex. A config with
		// other content skips the notification.
		if (config != null && config.getContent() instanceof TagComplex) {
			invalidTags = ((TagComplex) config.getContent()).getInvalidTags();
		}

		// If invalidTags is not empty ...
		if (invalidTags != null && invalidTags.size() > 0) {
			List<String> messages = new ArrayList<String>();
			int i = 0;
			// ... collect all incorrect tags
			for (String invalidTag : invalidTags) {
				// The first entry carries the heading and later entries start with a dash. For
				// invalid tags b and a under root tag R, the TreeSet yields them sorted, giving
				// "Invalid tags in config.xml: R/a" followed by " - R/b".
				messages.add((i++ > 0 ? " - " : "Invalid tags in config.xml: ") + config.getTagName() + "/" + invalidTag);
			}

			// Create and send notification message
			try {
				// The notification is addressed to the Admin recipient list. A database failure is
				// only logged, so domain building carries on even when the message cannot be
				// stored.
				IMMessage.createMessage(getCurrentSession(), "InvalidTags", messages, null, new String[] { "Admin" },
						1L, 0L, true);
			} catch (SQLException e) {
				Helper.ERRORLOG("GeneralServiceImpl.getDomains",
						"Failed to create a new IMMessage instance. " + Helper.throwable2String(e));
			}
		}

        // Keys are type class names relative to the type package. getTypeFor finds the class name
        // of a column through the DomainDataType and uses it as the key here, so a class with no
        // entry falls back to a plain EPTypeShared.
        Map<String, EPTypeShared> types = new HashMap(); // This collection is needed (see getTypeFor(...))
		types.put("string.IMTypeString", new EPTypeSharedString());
		types.put("string.IMTypeMODY", new EPTypeSharedMODY());
		types.put("string.IMTypePN", new EPTypeSharedPN());
		types.put("string.IMTypePANM", new EPTypeSharedPANM());
		types.put("string.IMTypepw", new EPTypeSharedpw());
		types.put("enumeration.IMTypepr", new EPTypeSharedpr(getDomainPriority()));
		types.put("enumeration.IMTypePSEX", new EPTypeSharedPSEX(getDomainPatientSex()));
		types.put("enumeration.IMTypeRSRC", new EPTypeSharedEnum(getDomainArchives()));

		DomainString stat;
		// A single status domain object backs two type keys. getDomainStatus can return null when
		// no status values are configured, and that null is then handed to both constructors.
		types.put("enumeration.IMTypest", new EPTypeSharedst(stat = getDomainStatus()));
		types.put("enumeration.IMTypeSTAT", new EPTypeSharedSTAT(stat));

		types.put("enumeration.IMTypeACTN", new EPTypeSharedACTN(getDomainActions()));
		types.put("enumeration.IMTypell", new EPTypeSharedll(getDomainLevels()));

		// mellevex.types.enumeration.*, prefix 'enumeration.'
		types.put("enumeration.IMTypeACTV", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeACTV())));
		types.put("enumeration.IMTypebe", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypebe())));
		types.put("enumeration.IMTypeBoolean", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypebe())));
		types.put("enumeration.IMTypeBRDS", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeBRDS())));
		types.put("enumeration.IMTypebv", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypebv())));
		types.put("enumeration.IMTypeCHGD", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeCHGD())));
		types.put("enumeration.IMTypeCONA", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeCONA())));
		types.put("enumeration.IMTypeCPT4", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeCPT4())));
		types.put("enumeration.IMTypeCVTP", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeCVTP())));
		types.put("enumeration.IMTyped2", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTyped2())));
		types.put("enumeration.IMTyped3", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTyped3())));
		types.put("enumeration.IMTypedc", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypedc())));
		types.put("enumeration.IMTypedd", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypedd())));
		types.put("enumeration.IMTypede", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypede())));
		types.put("enumeration.IMTypeod", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeod())));
		types.put("enumeration.IMTypehs", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypehs())));
		types.put("enumeration.IMTypehu", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypehu())));
		types.put("enumeration.IMTypeICD9", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeICD9())));
		types.put("enumeration.IMTypeISTI", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeISTI())));
		types.put("enumeration.IMTypeit", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeit())));
		types.put("enumeration.IMTypels", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypels())));

		// A single modality list is shared by two type keys, so both describe exactly the same set
		// of values.
		DomainString modalities = getDomainModality();
		types.put("enumeration.IMTypeMODA", new EPTypeSharedMODA(modalities));
		types.put("enumeration.IMTypeMODI", new EPTypeSharedMODA(modalities));

		types.put("enumeration.IMTypeni", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeni())));
		types.put("enumeration.IMTypeos", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeos())));
		types.put("enumeration.IMTypePPRE", new EPTypeSharedPPRE(
				createDomainStringForEnumValues(new IMTypePPRE()), new IMTypePPRE().getDefaultValue()));
		types.put("enumeration.IMTypepr", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypepr())));
		types.put("enumeration.IMTypePRST", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypePRST())));
		types.put("enumeration.IMTypequ", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypequ())));
		types.put("enumeration.IMTypere", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypere())));
		types.put("enumeration.IMTypeRTVD", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeRTVD())));
		types.put("enumeration.IMTypeSPID", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeSPID())));
		types.put("enumeration.IMTypeRPST", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeRPST())));
		types.put("enumeration.IMTypeSTRL", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeSTRL())));
		types.put("enumeration.IMTypesu", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypesu())));
		types.put("enumeration.IMTypetf", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypetf())));
		types.put("enumeration.IMTypeTLVL", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeTLVL())));
		types.put("enumeration.IMTypeTTYP", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeTTYP())));
		types.put("enumeration.IMTypetz", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypetz())));
		types.put("enumeration.IMTypeLOTZ", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeLOTZ())));
		types.put("enumeration.IMTypeUTMZ", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeUTMZ())));
		types.put("enumeration.IMTypeyd", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeyd())));
		types.put("enumeration.IMTypeyn", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeyn())));
		types.put("enumeration.IMTypeBoolean", new EPTypeSharedEnum(createDomainStringForEnumValues(new IMTypeBoolean())));

		EPTypeSharedDA epTypeSharedDA;
		// The date descriptor combines the configured date format, the twelve localized month
		// names and the localized patient birth date field name. It is kept in a variable because
		// the composite date types below are built from this same instance.
		types.put("date.IMTypeDA", epTypeSharedDA = new EPTypeSharedDA(
				new ConfigIODateFormat().getValueFromConfig(config),
				getDomainMm2monthss(), LocalizedMessage.getLocalFieldName("FIELD_PDOB")));
		EPTypeSharedTM epTypeSharedTM;
		// The configured time format is reduced to a short pattern by convertTimeFormat before it
		// is passed on. A null setting stays null.
		types.put("date.IMTypeTM", epTypeSharedTM = new EPTypeSharedTM(
				convertTimeFormat(new ConfigIOTimeFormat().getValueFromConfig(config))));
		types.put("date.IMTypeDate", new EPTypeSharedDate());
		types.put("date.IMTypeDt", new EPTypeSharedDt(epTypeSharedDA, epTypeSharedTM));
		
		EPTypeSharedDA_TM epTypeSharedDA_TM;
		// The composite date-time types are built on the DA and TM instances above, so they always
		// use the same date and time formats as the standalone types.
		types.put("date.IMTypeDA_TM", epTypeSharedDA_TM = new EPTypeSharedDA_TM(epTypeSharedDA, epTypeSharedTM));
		types.put("date.IMTypeDATE", new EPTypeSharedDATE(epTypeSharedDA_TM));
		types.put("date.IMTypePDOB", new EPTypeSharedPDOB(epTypeSharedDA_TM));

        // The client receives domains in this order: localized texts, saved lists of seven list
        // types, layouts, tables, data types, column ids, then up to two optional config domains.
        List<DomainType<?>> list = new ArrayList<DomainType<?>>();

		list.add(getDomainLocalizedValues());
		
		try {
			// A parse error in any saved list aborts the whole call as an EPException. The client
			// therefore gets either all seven list domains or none.
			list.add(getWorklistNames(ListType.WORKLIST, type));
			list.add(getWorklistNames(ListType.FOLDERS, type));
			list.add(getWorklistNames(ListType.GROUPORDERS, type));			
			list.add(getWorklistNames(ListType.USERS, type));
			list.add(getWorklistNames(ListType.GROUPS, type));
			list.add(getWorklistNames(ListType.LOGS, type));
			list.add(getWorklistNames(ListType.CORRECTIONS_EXPIRED, type));
		} catch (OwnXMLParseException ex) {
			throw new EPException(ex);
		}
		list.add(getDomainLayouts());
		list.add(getDomainTables());

        DomainDataType domain;
		// The data type domain must exist before the column ids are built, because getDomainColIds
		// resolves every column's type through it.
		list.add(domain = getDomainDataType());
		list.add(getDomainColIds(domain, types));

		// The config domain is optional. getDomainConf returns null when it is empty, and a parse
		// error here is swallowed, so either case simply leaves it out of the list.
		try {
            DomainString domainConfig;
            if ((domainConfig = getDomainConf(getCurrentSession())) != null) {
                list.add(domainConfig);
            }
		} catch (OwnXMLParseException e) {
		}
		
		DomainString domainConfig;
		if ((domainConfig = getDomainConfNameFormat(getCurrentSession())) != null) {
			list.add(domainConfig);
		}

		return list;
	}

	/**
	 * Maps each value of the given enumeration type to its display text for the current session's
	 * user. The order follows what enumValues returns.
	 */
	private DomainString createDomainStringForEnumValues(IMTypeEnum type) {

		DomainString ds = new DomainString();
		String[] allActions = type.enumValues();
		for (String action : allActions) {
			ds.addElem(action, type.displayText(getCurrentSession(), action));
		}
		return ds;
	}


    /**
     * Level values are used as both key and label, so no localization is applied.
     */
    private DomainString getDomainLevels() {
        String[] allLevels = (new IMTypell()).enumValues();
        DomainString ds = new DomainString();
        for (String action : allLevels) {
            ds.addElem(action, action);
        }
        return ds;
    }

    /**
     * Action names come from a static list and also serve as their own labels.
     */
    private DomainString getDomainActions() {
        String[] allActions = IMTypeACTN.ALLACTIONS;
        DomainString ds = new DomainString();
        for (String action : allActions) {
            ds.addElem(action, action);
        }
        return ds;
    }

    /**
     * Each message entry is expected as key then text. Null rows and rows with fewer than two
     * items are skipped instead of failing the whole domain.
     */
    private DomainType<?> getDomainLocalizedValues() {
		DomainLocalNames dom= new DomainLocalNames();
		for(String[]elems: LocalizedMessage.getAllMessages()){
			if(elems!= null && elems.length> 1)dom.addElem(elems[0], elems[1]);
		}
		return dom;
		
		
	}

	/**
	 * Names of the built-in system lists. Only the worklist type gets all four variants. Every
	 * other list type uses just the first name. WorklistCompare receives the same names for
	 * ordering the domain.
	 */
	private String defName[] = new String[] { "default", "default-tablet", "default-phone", "default-portrait" };

	private DomainWorklist getWorklistNames(ListType listType, int deviceType) throws EPException, OwnXMLParseException {
		DomainWorklist dom = new DomainWorklist(listType, new WorklistCompare(defName) );
		if(ListType.WORKLIST.equals(listType)){
			for(int i=0; i<defName.length; i++){
				// Only the first call on an empty store writes files. Later calls find the saved
				// list and skip the save.
				if(ConfigIOLists.INSTANCE.loadUserTagById(ListType.WORKLIST, "@system", defName[i]) == null)
		            new ListToolbox().saveList(getCurrentSession(), listType, defName[i], "@system", ListToolbox.getDefaultList(getCurrentSession(), listType));
				
			}
		}else{
			if(ConfigIOLists.INSTANCE.loadUserTagById(listType, "@system", defName[0]) == null)
	            new ListToolbox().saveList(getCurrentSession(), listType, defName[0], "@system", ListToolbox.getDefaultList(getCurrentSession(), listType));	
		}
		Set<String> defNames = new HashSet<String>();
		for(int i=0; i<defName.length; i++)defNames.add(defName[i]);
		
		boolean isAdmin = getCurrentSession().getRights().hasAdminRight();
		
		addWorklistsToDom(dom, listType,  getCurrentSession().getUser().getUserId(), deviceType, isAdmin);
        for(Group group: getCurrentSession().getUser().getGroups()){
        	// Group-owned lists are stored under the group id prefixed with #. The Everyone group
        	// is skipped, so its lists are never collected here.
        	String dir = "#"+group.getId();
        	if(dir.equals("#Everyone"))continue;
    		addWorklistsToDom(dom,  listType, dir, deviceType, isAdmin);
    	};
		addWorklistsToDom(dom,  listType, "@system", deviceType, isAdmin);
		return dom;
	}

	private void addWorklistsToDom(DomainWorklist dom, ListType listType, String owner, int deviceType, boolean isAdmin) throws OwnXMLParseException{
		List<String> nameList = ConfigIOLists.INSTANCE.getNameList(listType, owner);
		for(String name: nameList){
			// Names starting with a dot are hidden from non-admins. For example, a list named
			// .draft is only added when the session has admin rights.
			if(name.startsWith(".") && !isAdmin)continue;
			dom.addElem(owner+"/"+name,  ListToolbox.loadListElem(getCurrentSession(), deviceType, listType,  owner, name));
		}
	}

	@Override
	public ListElem getListElem( int deviceType, ListType listType, String userName, String listName) throws EPException {
		// Returns null when either name is null or empty, and also when the list cannot be parsed.
		// The parse error is only written to the debug log.
		if(userName != null && !userName.isEmpty() && listName != null && !listName.isEmpty()){
			try{
				return ListToolbox.loadListElem(getCurrentSession(), deviceType, listType,  userName, listName);
			}catch (OwnXMLParseException e){
				Helper.DEBUG(Helper.throwable2String(e));
			}
		}
		return null;
	}
	/**
	 * For each known layout, lists the tables it uses. A layout for which EntryLayoutFactory
	 * returns null tables is left out entirely. Four layouts also get the virtual table of the
	 * matching action provider appended, and the study layout additionally gets the task table, so
	 * their buttons and task columns can be placed.
	 */
	private DomainList getDomainLayouts() {
		DomainList domainLayout = new DomainList("Layout.tables");
        for(String layout : Const.LAYOUT_LIST){

            String[] tables = EntryLayoutFactory.getTablesInLayout(getCurrentSession(), layout);
           
            if(tables != null) {
                if ("pacsStudy".equals(layout)) {
                    ArrayList<String> list = new ArrayList<String>(Arrays.asList(tables));
                    list.add(new WorklistActionProvider().getVirtualTableInternalName());
                    list.add("task");
                    domainLayout.addElem(layout, list);
                } else if ("user".equals(layout)){
                	ArrayList<String> list = new ArrayList<String>(Arrays.asList(tables));
                    list.add(new UserAccountsActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list);          		
                    
                } else if ("group".equals(layout)){
                	ArrayList<String> list = new ArrayList<String>(Arrays.asList(tables));
                    list.add(new GroupsActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list); 
                } else if("Doctype".equals(layout)) {
                    ArrayList<String> list = new ArrayList<String>(Arrays.asList(tables));
                    list.add(new DoctypeListActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list);
                }else{
                    // Arrays.asList gives a fixed-size view of the array. That is enough here
                    // because nothing is appended for these layouts.
                    domainLayout.addElem(layout, Arrays.asList(tables));
                }
            }
        }
        // Two fixed entries are added whether or not any layout was found: an Orders layout with a
        // single table, and the worklist button virtual table.
        domainLayout.addElem("Orders", Arrays.asList("Orders"));
        domainLayout.addElem("Worklist.buttons", Arrays.asList(new WorklistActionProvider().getVirtualTableInternalName()));

		return domainLayout;
	}

	/**
	 * Builds the table-to-columns map. The task table comes first with a fixed column set. Then
	 * every base table follows, then the StudyEdit table, the user table, and one table per action
	 * provider. Provider tables use the localized text of their internal name as the UI name.
	 */
	private DomainTable getDomainTables() {
		DomainTable domainTables = new DomainTable();
		TableElem taskElem = new TableElem("Task Information");
		taskElem.addColId("p003");
		taskElem.addColId("p004");
		taskElem.addColId("p005");
		taskElem.addColId("p006");
		taskElem.addColId("p007");
		taskElem.addColId("p008");		
		domainTables.addElem("task", taskElem);
		for (String table : IMBaseFieldManagerImpl.ALLTABLES) {
			TableElem elem = new TableElem(IMBaseFieldManagerImpl.getTableUiName(table));
			for (String colId : IMBaseFieldManagerImpl.getColidSet(table)) {
				// Task columns are removed from the base tables, so each of them appears under the
				// task table only.
				if (taskElem.getColIdList().contains(colId)) continue;
				elem.addColId(colId);
			}
			domainTables.addElem(table, elem);
		}

		// The StudyEdit key is given the UI name of the Orders table, while its columns come from
		// StudyEdit.
		TableElem ordersElem = new TableElem(IMBaseFieldManagerImpl.getTableUiName("Orders"));
		for (String colId : IMBaseFieldManagerImpl.getColidSet("StudyEdit")) {
			ordersElem.addColId(colId);
		}
		domainTables.addElem("StudyEdit", ordersElem);

		TableElem elem = new TableElem(IMBaseFieldManagerImpl.getTableUiName("user"));
        for (String colId : EntryLayoutFactory.getDefaultFieldManager(getCurrentSession(), "user").getFields())
        {
				elem.addColId(colId);
		}
        domainTables.addElem("user", elem);
		
		Map<String,DomainColId> colIdMap = getListButtonColIds(getCurrentSession());
		for (Map.Entry<String, DomainColId> entry:colIdMap.entrySet() ) {
			TableElem te=new TableElem(LocalizedMessage.getSimpleMessage(entry.getKey()));
			for(ListItem<ColIdElem> colIdElem : entry.getValue().getListType()){
				te.addColId(colIdElem.getKey());
			}
			domainTables.addElem(entry.getKey(), te);
		}
		return domainTables;
	}

	/**
	 * Builds the column-id domain. Each field of each field manager the session's rights allow is
	 * added once. When several managers list the same column id, the first manager supplies its
	 * header, VR and type. The internal flag marks columns that the table broker reports as
	 * internal.
	 */
	private DomainColId getDomainColIds(DomainDataType domain, Map<String, EPTypeShared> types) {
		TableBrokerFacade tableBroker = (TableBrokerFacade) Connector.getInstance()
				.get(TableBrokerFacade.Caller);
		Set<String> internals = tableBroker.getInternalFields();

		DomainColId dom = new DomainColId();
		for (IMBaseFieldManager mgr : tableBroker.getFieldManagersList(getCurrentSession().getRights())) {
			for (String colId : mgr.getFields()) {
				if (dom.getElem(colId) == null) {
					String name = mgr.getHeaderName(colId);
					String vr = mgr.getVR(colId);
					boolean internal = internals.contains(colId);
					dom.addElem(colId, new ColIdElem(colId, name, vr, internal, getTypeFor(domain, colId, vr, types)));
				}
			}
		}
		Map<String, DomainColId> colIdMap = getListButtonColIds(getCurrentSession());
		for (Map.Entry<String, DomainColId> entry:colIdMap.entrySet() ) {
			// Provider columns are added without the presence check used above. They are added
			// after the field manager columns, keyed by the provider's column id.
			for(ListItem<ColIdElem> elem : entry.getValue().getListType()){
				dom.addElem(elem.getKey(), elem.getValue());	
			}
		}

		// The matching-studies column has no type mapping and gets a plain EPTypeShared with a
		// localized header.
		dom.addElem( "MTCH", new ColIdElem( "MTCH", LocalizedMessage.getSimpleMessage("QC_INDEX_MATCHING_STUDIES"), "cr", false, new EPTypeShared() ) );

		// DA and TM are added as internal columns with empty headers, so the client can find the
		// date and time descriptors by column id.
		dom.addElem( "DA", new ColIdElem( "DA", "", null, true, types.get("date.IMTypeDA") ) );
		dom.addElem( "TM", new ColIdElem( "TM", "", null, true, types.get("date.IMTypeTM") ) );
		return dom;
	}

    /**
     * Maps each action provider's virtual table name to the columns that provider offers for this
     * session and request. The map is rebuilt on every call, and getDomains reaches this method
     * twice, through getDomainTables and getDomainColIds.
     */
    private Map<String,DomainColId> getListButtonColIds(Session session) {
        Map<String,DomainColId> result=new HashMap<String, DomainColId>();
        List<ActionProvider> providers= new ArrayList<ActionProvider>(Arrays.asList(
                new WorklistActionProvider(),
                new FolderListActionProvider(), 
                new DoctypeListActionProvider(),
                new CorrectionsExpiredActionProvider(),
                new OtherListsActionProvider(ListType.OTHERLISTS_WORKLIST),
                new GroupOrdersActionProvider(),
                new UserAccountsActionProvider(),
                new GroupsActionProvider(),
                new ArchiveActionProvider(),
                new MediaImportActionProvider()
        ));


        for(ActionProvider ap : providers){
            DomainColId domainColId = new DomainColId();
            for(ColIdElem colIdElem : ap.getColIdList(session, getThreadLocalRequest())){
                domainColId.addElem(colIdElem.getColId(), colIdElem);
            }
            result.put(ap.getVirtualTableInternalName(), domainColId);
        }
        return result;
    }

	/**
	 * Maps each column id known to IMType to the class name of its type, with the shared package
	 * prefix removed, so getTypeFor can use the result as a key into the types map.
	 */
	private DomainDataType getDomainDataType() {
		DomainDataType dom = new DomainDataType();
		Map<String, Class<?>> types = IMType.getTypes();
		for (String colId : types.keySet()) {
			String name = types.get(colId).getName();
			if (name.startsWith(ORIG_PACKAGE)) name = name.substring(ORIG_PACKAGE.length());
			dom.addElem(colId, new DataTypeElem(name));
		}
		return dom;
	}

	/**
	 * Returns the localized month names in calendar order, so index 0 is January and index 11 is
	 * December.
	 */
	private String[] getDomainMm2monthss() {
		return new String[] { LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_JAN"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_FEB"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_MAR"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_APR"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_MAY"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_JUN"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_JUL"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_AUG"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_SEP"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_OCT"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_NOV"),
				LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_DEC") };
	}

	/**
	 * A validation error in the status configuration is only logged and the domain is still built.
	 * Returns null when there are no status assign values at all. Null and empty values are
	 * skipped, and StatComparator sets the domain order.
	 */
	private DomainString getDomainStatus() {
        String strErrMessage = IMTypeos.getValidateErrorResultMessage();
        if ( (strErrMessage != null) && !strErrMessage.isEmpty() ){
            Helper.ERRORLOG("EPGeneralService.getDomainStatus()", "Validate error message: " + IMTypeos.getValidateErrorResultMessage());
        }

		DomainString dom = new DomainString(null, new StatComparator());

        String[] statusAssignValues = IMTypeos.getStatusAssignValues();

        if ( statusAssignValues == null ){
            return null;
        }

        for (String statusAssignValue : statusAssignValues) {
            if ( (statusAssignValue != null) && !statusAssignValue.isEmpty() ){
                dom.addElem(statusAssignValue, IMTypeos.getDisplayedValue(statusAssignValue));
            }
        }
		return dom;
	}

	/**
	 * Lists local query and retrieve archives, each used as both key and label. Returns null when
	 * the archive list is null.
	 */
	private DomainString getDomainArchives() {
		DomainString dom = new DomainString("archives");
		
		String[] archives = new IMTypeRSRC().enumValues(new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.QR_ARCHIVES, ArchivesFieldManager.ISSUER.LOCAL));

        if (archives == null) {
            return null;
        }

        for (String arch : archives) {
            dom.addElem(arch, arch);
        }
		return dom;
	}

	/**
	 * The labels here are localization keys rather than finished text. DomainStringToLocalize
	 * carries them, unlike getDomainPriority, which localizes on the server.
	 */
	private DomainString getDomainPatientSex() {
		DomainString dom = new DomainStringToLocalize();
		dom.addElem("F", "EPSERV_FEMALE");
		dom.addElem("M", "EPSERV_MALE");
		dom.addElem("O", "EPSERV_OTHER");
		return dom;
	}

	private DomainString getDomainModality() {
		DomainString dom = new DomainString();
		IMTypeMODA moda = (IMTypeMODA)IMType.getTypeForColid("MODA");
		for(String modality: moda.enumValues()){
			dom.addElem(modality, modality);
		}
		return dom;
	}

	/**
	 * Priority codes are numeric strings. 10 is high, 20 is medium and 30 is low, each labelled
	 * with localized text.
	 */
	private DomainString getDomainPriority() {
		DomainString dom = new DomainString();
		dom.addElem("10", LocalizedMessage.getSimpleMessage("IMTYPEPR_HIGH"));
		dom.addElem("20", LocalizedMessage.getSimpleMessage("IMTYPEPR_MEDIUM"));
		dom.addElem("30", LocalizedMessage.getSimpleMessage("IMTYPEPR_LOW"));
		return dom;
	}

	/**
	 * Collects preference, attachment and first-day-of-week values into a single config domain.
	 * Returns null rather than an empty domain so that getDomains can leave it out.
	 */
	private DomainString getDomainConf(Session session) throws OwnXMLParseException {
		DomainConfig dom = new DomainConfig();
		addDomainUserPreference(dom);
		addDomainAttachmentConfig(dom);
		addDomainFirstDayOfWeek(dom, session);

		return dom.getSize() > 0 ? dom : null;
	}

	/**
	 * @param s - old-style long time string 
	 * @return simple time format for js - hh:mm hh:mm:ss
	 */
    private String convertTimeFormat(String s){
        // The length of the old-style string decides the pattern. For example, a 5-character value
        // such as 14:30 gives hh:mm, an 8-character value such as 14:30:05 gives hh:mm:ss, a value
        // shorter than 5 gives an empty pattern, and null stays null.
        String format = null;

        if(s!=null){
            if (s.length() < 5) {
                format = "";
            } else if (s.length()< 8) {
                format = "hh:mm";
            } else {
                format = "hh:mm:ss";
            }
        }
        return format;
	}
	
	/**
	 * Theme and icon scheme fall back to the system default, lower-cased, when the preference is
	 * missing or set to system. The system defaults are also sent separately, so the client has
	 * both the effective value and the default. Other preferences are copied as stored, including
	 * null values.
	 */
	private void addDomainUserPreference(DomainConfig domain) {
        UserPreferences prefs = new UserPreferences(getCurrentSession().getUser().getUserId());
        prefs.load();

        String colorScheme = prefs.getPreference("theme");
        if (colorScheme == null || "system".equals(colorScheme)) {
            colorScheme = ThemeManagerToolbox.getDefaultColorScheme().toString().toLowerCase();
        }
        String iconScheme = prefs.getPreference("icon_scheme");
        if (iconScheme == null || "system".equals(iconScheme)) {
            iconScheme = ThemeManagerToolbox.getDefaultIconScheme().toString().toLowerCase();
        }

		domain.addElem("config.colorScheme",colorScheme); 
		domain.addElem("config.colorSchemeSysDef",ThemeManagerToolbox.getDefaultColorScheme().toString().toLowerCase()); 
		domain.addElem("config.iconScheme", iconScheme);
		domain.addElem("config.iconSchemeSysDef", ThemeManagerToolbox.getDefaultIconScheme().toString().toLowerCase());
		domain.addElem("config.startPage", prefs.getPreference("default_page"));
		domain.addElem("config.userLanguage", prefs.getPreference("language"));
		domain.addElem("config.animations", prefs.getPreference("animations"));
		domain.addElem("config.worklistAutorefresh", prefs.getPreference("worklist_autorefresh"));
		domain.addElem("config.worklistPolltime", prefs.getPreference("worklist_polltime"));
		domain.addElem("config.dashboardPolltime", prefs.getPreference("dashboard_polltime"));
		domain.addElem("config.confirmLogoout", prefs.getPreference("logout_confirm"));
		domain.addElem("config.multilineIcons", prefs.getPreference("multiline_icons"));
		domain.addElem("config.autoOpen", prefs.getPreference("auto_open"));
        domain.addElem("webviewer_enable_window_open", prefs.getPreference("webviewer_enable_window_open"));

	}

	/**
	 * Scan and upload defaults. The default document type names are looked up by their own keys,
	 * and the two format keys carry fixed file extensions.
	 */
	private void addDomainAttachmentConfig(DomainConfig domain) {
		domain.addElem("config.scan.type", AttachmentManager.getScanTargetType());
		domain.addElem("config.scan.jpgAltText", LocalizedMessage.getSimpleMessage("SCAN_JPG_ALT_TEXT"));
		domain.addElem("config.scan.pdfAltText", LocalizedMessage.getSimpleMessage("SCAN_PDF_ALT_TEXT"));
		domain.addElem("config.scan.uploadAltText", LocalizedMessage.getSimpleMessage("UPLOAD_ALT_TEXT"));
		domain.addElem("config.scan.doctypeDefault", AttachmentManager.getDefaultDoctypeName("DTQD"));
		domain.addElem("config.scan.doctypeDefaultUpload", AttachmentManager.getDefaultDoctypeName("DTQU"));
		domain.addElem("config.scan.jpg", "jpg");
		domain.addElem("config.scan.pdf", "pdf");
	}

	/**
	 * The first day of the week is only added when the config defines one, so the key may be
	 * absent from the domain.
	 */
	private void addDomainFirstDayOfWeek(DomainConfig domain, Session session) throws OwnXMLParseException {
		String day = new ConfigIOFirstDayOfWeek().loadUserTagString(session, true);
		if (day != null) domain.addElem("configFirstDayOfWeek", day);
	}

	/**
	 * Copies every name-format entry into a domain keyed by format name. Each tag is expected to
	 * hold a TagString value. A parse error is printed and leaves the domain empty, and an empty
	 * domain is returned as null.
	 */
	private DomainString getDomainConfNameFormat(Session session) {
		DomainString dom = new DomainString("config.multi.NameFormat");

		try {
			NameFormat rec = (NameFormat)ConfigIONameFormat.INSTANCE.loadUserTag(session, true);
			if (rec != null) {
				for (NameTagPair pair: rec.getAllList()) {
					dom.addElem(pair.getName(), ((TagString)pair.getTag()).getValue());
				}
			}
		} catch (OwnXMLParseException e) {
			e.printStackTrace();
		}
		return dom.getSize() > 0 ? dom : null;
	}

	/**
	 * Resolves a column's shared type. The column id is looked up first, then its VR. If neither
	 * yields a class name, or the class name has no entry in types, a fresh plain EPTypeShared is
	 * returned, so the result is never null.
	 */
	public static EPTypeShared getTypeFor(DomainDataType domain, String colId, String vr, Map<String, EPTypeShared> types) {
		EPTypeShared ret = null;
		String className = domain.getOrigType(colId);
		if(className == null &&  vr != null)className = domain.getOrigType(vr);
		if (className != null) {
			ret = types.get(className);
		}
		if (ret == null) {
			ret = new EPTypeShared();
		}
		return ret;

	}

	@Override
	public List<DashletBase> getDashlets(int deviceType) throws EPException {
		// Dashlet loading and saving are handled entirely by DashletToolbox for the current
		// session and the given device type.
		return DashletToolbox.getUserDashlets(deviceType, getCurrentSession());
	}

	@Override
	public void updateDashlet(int deviceType, DashletBase dashlet) throws EPException {
		DashletToolbox.updateDashlet(deviceType, dashlet, getCurrentSession());
	}

	@Override
	public Map<String, List<EPMenuItem>> getMenuStructure() throws EPException {
		// The debug line records the session id and user id of every menu request.
		Helper.DEBUG("EPGWT: [" + getCurrentSession().getSessionId() + "] Menu Generation request for : "
				+ getCurrentSession().getUser().getUserId());

		return MenuToolbox.getMenuStructure(getCurrentSession());
	}

	/**
	 * Pairs the envelope manager's session id with the server session's own id, user, rights and
	 * location, forming the client's view of the session.
	 */
	private ClientSession createClientSession(Session session) {
		return new ClientSession(getEnvelopeManager().getSessionId(), session.getSessionId(), session.getUser(),
				session.getRights(), session.getLocation());
	}

	/**
	 * Logs in through the envelope manager, then validates the new envelope with check to obtain
	 * the Session. Session data and settings go back to the client together, so it needs no second
	 * call after login.
	 */
	@Override
	public ClientStuff loginUser(String parRegUser, String parPassword, Location parLocation) throws EPException {
		Helper.DEBUG("EPGWT: starting loginUser");

		EnvelopeManager envelopeManager = EnvelopeManager.getInstance(getThreadLocalRequest(),
				getThreadLocalResponse());
		Envelope envelope = null;

		// The NOT_PROVIDED marker selects plain login. Any other location has its id passed to the
		// location-aware login.
		if (Location.NOT_PROVIDED.equals(parLocation)) {
			envelope = envelopeManager.login(parRegUser, parPassword);
		} else {
			envelope = envelopeManager.loginWithLocation(parRegUser, parPassword, parLocation.getId());
		}

		Session session = envelopeManager.check(envelope);

		return new ClientStuff(createClientSession(session), createClientSettings(session));
	}

	@Override
	public boolean logout() throws EPException {
		EnvelopeManager envelopeManager = EnvelopeManager.getInstance(getThreadLocalRequest(),
				getThreadLocalResponse());
		// The current session's envelope is logged out. The result is true whenever no exception
		// is thrown.
		envelopeManager.logout(getCurrentSession().getEnvelope());
		return true;
	}

	@Override
	public void logoutMyOtherSessions() throws EPException {
		Session currentSession = getCurrentSession();
		List<SessionInfo> mySessions = userManager.getMySessions(currentSession.getEnvelope());
		for(SessionInfo si: mySessions){
			if(!si.getSessionId().equals(currentSession.getSessionId())){
				userManager.logoutSession(currentSession.getEnvelope(), si.getSessionId());
			}
		}

	}

	@Override
	public List<String> getUsers() throws EPException {
		try {
			return SiteToolbox.getUsers();
		} catch (SQLException e) {

			// The SQL error's stack trace is copied onto a new EPException, but its message and
			// cause are not carried over.
			EPException se = new EPException();
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	@Override
	public User getUser(String userId) throws EPException {
		return  userManager.getUserByUserId(getCurrentSession().getEnvelope(), userId);
	}

	@Override
	public LoginInfo getUserLoginInfo(String userId) throws EPException {
		// The user is looked up first so that the login info query receives a User object rather
		// than an id.
		return userManager.getLoginInfo(getCurrentSession().getEnvelope(), userManager.getUserByUserId(getCurrentSession().getEnvelope(), userId));
	}


	/**
	 * Returns the report layout as a tree for the admin layout editor. Callers without admin
	 * rights get a localized EPException. The per-user temporary layout file decides the path:
	 * when it is missing, the layout is built from scratch, saved and pushed into the cache;
	 * otherwise it is read from the cache.
	 */
	@Override
	public TreeNode<EPLayoutPart> getLayout() throws EPException {

        String layoutType = "report";

        if (! getCurrentSession().getRights().hasAdminRight()) {
            throw new EPException(LocalizedMessage
                    .getSimpleMessage("NO_PERMISSION_TO_THIS_PAGE"));
        }


		String xmlFileName = LayoutCache.getUserTmpLayoutXmlName(layoutType, getCurrentSession().getUser().getUserId());
		
		String cOp = null;
		if(null == cOp){
			if(! new File(xmlFileName).exists()){
				cOp = "new";
			}else{
				cOp = "old";
			}
		}
		
		LayoutRoot root = null;

		long time = System.currentTimeMillis();
        if(cOp.equals("new")) { //all layouts, construct from beginning
            // The builder receives the request's cOp parameter directly from the thread-local
            // request.
            LayoutBuilder builder = new LayoutBuilder(getCurrentSession(), false, new String[] {}, getThreadLocalRequest().getParameter("cOp"));
            root = LayoutRoot.createLayoutRoot(LayoutPart.getShortLayoutType(layoutType), builder);

            try {
				root.save(getCurrentSession(), xmlFileName);
			} catch (IOException e) {
				e.printStackTrace();
				throw new EPException(e);
			}
            
            try {
				// The cache is refreshed right after saving, so later reads through
				// getUserTempLayout see the newly built layout.
				LayoutCache.forceUpdateTempLayout(layoutType, getCurrentSession());
			} catch (Exception e) {
				e.printStackTrace();
				throw new EPException(e);
			}

        } else {
            try {
				root=LayoutCache.getUserTempLayout(layoutType, getCurrentSession());
			} catch (Exception e) {
				e.printStackTrace();
				throw new EPException(e);
			}
            Helper.DEBUG("LayoutEditor", "root retrieved in " + (System.currentTimeMillis() - time) + "ms-->");
        }

		
        try {
            // A layout that fails check is reported as a UserlandException with a fixed text, and
            // the IMException detail is dropped.
            root.check(getCurrentSession());
            Helper.DEBUG("LayoutEditor", "root retrieved and checked in " + (System.currentTimeMillis() - time) + "ms-->");
		} catch (IMException ie) {
			throw new UserlandException("Layout contains errors");		
		}

		// The layout data is produced in XML editing mode. The first child's string form becomes
		// the root node's label, and its children are converted by buildTree.
		LayoutPart firstChild=root.getData("  ", LayoutPart.XMLEDITING, new ReportDataSource(getCurrentSession(), null, null, null),null);
		
		TreeNode<EPLayoutPart> rootNode = new TreeNode<EPLayoutPart>(new EPLayoutPart(firstChild.toString()));
		buildTree(rootNode,firstChild.getChildren());

        return rootNode;
	}
	
	@Override
	public boolean deleteUser(String userId) throws EPException {
		// The user is looked up by id first, because the facade deletes by User object.
		User user= userManager.getUserByUserId(getCurrentSession().getEnvelope(), userId);
		userManager.deleteUser(getCurrentSession().getEnvelope(), user);
		return false;
	}

	@Override
	public boolean saveUser(UserEditData userEditData, boolean addUser, String password) throws EPException {
		// Adding a user requires a non-empty password. Without one, false is returned and nothing
		// is changed.
		if(addUser){
			if(password==null || password.isEmpty()){
				return false;
			}
			
			userManager.addUser(getCurrentSession().getEnvelope(), userEditData, password);
		}else{
			// The user is fetched before the edit so that a password change applies to the stored
			// user. The user's sessions are then recreated so rights and settings changed by the
			// edit take effect.
			User userToEdit=userManager.getUserByUserId(getCurrentSession().getEnvelope(), userEditData.getUserInfo().getUserId());
			userManager.editUser(getCurrentSession().getEnvelope(), userEditData);	
			if(password!=null && !password.isEmpty()){
				userManager.changeUserPassword(getCurrentSession().getEnvelope(), userToEdit, password);
			}
			getEnvelopeManager().recreateUserSession(userToEdit.getUserId());
		}
		return true;
	}
	
	@Override
	public boolean changeMyPW(User user, String oldPassword, String newPassword) throws EPException {
		// An empty or null new password returns false without contacting the user manager. After a
		// successful change, the caller's own session is recreated.
		if(newPassword==null || newPassword.isEmpty()){
			return false;
		}
		userManager.changeMyPassword(getCurrentSession().getEnvelope(),  oldPassword, newPassword );	
		getEnvelopeManager().recreateMySession();
		return true;
	}
	

	
	/**
	 * Walks the layout parts depth first. Each part becomes an EPLayoutPart chosen by its class
	 * and ID, filled by clonePart, and children are converted under the new node in their original
	 * order.
	 */
	private void buildTree(TreeNode<EPLayoutPart> rootNode, List<LayoutPart> parts) {
		for(LayoutPart part: parts){
			EPLayoutPart eplp = EPLayoutPart.getPartForMellevexClass(part.getClass(),part.getID());
			TreeNode<EPLayoutPart> childNode = rootNode.addChild(part.clonePart(eplp));
			if(part.getChildren() != null && !part.getChildren().isEmpty()){
				buildTree(childNode, part.getChildren());
			}
		}		
	}

	@Override
	public List<Location> getLocations(String userID) throws EPException {
		// Returns null, not an empty list, when the user does not need a location.
		if(userManager.isLocationNeededForUser(userID)){
			return userManager.getLocationsForUser(userID);
		}else{
			return null;
		}
	}

	@Override
	public Map<String, UpdateResult> updateDashBoard(int deviceType, Map<String, UpdateParams> updateParamsMap)
			throws EPException {
		// The HTTP server address of the current request is passed on so dashlet updates can build
		// their content against it.
		RequestInfo ri = new RequestInfo(getThreadLocalRequest());
		return DashletToolbox.updateDashBoard(deviceType, ri.getHttpServer(), getCurrentSession(), updateParamsMap);
		

	}

	@Override
	public String getWhatsNew() {
		// The file is read from the user's directory under the USERS_DATA location. Any failure,
		// including a missing file, leaves the empty string. The bytes are decoded with the
		// platform default charset.
		String whatsNew = "";
		try {
			String textFile = IMEnvBase.getEnv("USERS_DATA") + "/" + getCurrentSession().getUser().getUserId() + "/whatsnew.txt";
			whatsNew = new String(Files.readAllBytes(Paths.get(textFile)));
		}
		catch(Exception ex){

		}

		return whatsNew;
	}

	/**
	 * List-item tags are stripped, and any remaining text is broadcast to the current user alone.
	 * The file is deleted whether or not anything was broadcast.
	 */
	@Override
	public void removeWhatsNew() {
		String textFile = IMEnvBase.getEnv("USERS_DATA") + "/" + getCurrentSession().getUser().getUserId() + "/whatsnew.txt";
		String whatsNew = getWhatsNew();
		
		if(whatsNew != null) {
			whatsNew = whatsNew.replaceAll("<li>", "").replaceAll("</li>", "");
		}
		
		if(whatsNew != null && !whatsNew.isEmpty()) {
			 SystemBroadcast.systemBroadcast(getCurrentSession(), "@autoUpdate",
					Arrays.asList(new String[] { getCurrentSession().getUser().getUserId()}), new Date(), whatsNew, false);
		}
		new File(textFile).delete();
	}

	@Override
	public ClientStuff getClientStuff() throws EPException {
		// Same pair of objects that loginUser returns, rebuilt from the already established
		// session.
		ClientSession session = createClientSession(getCurrentSession());
		ClientSettings settings = createClientSettings(getCurrentSession());

		ClientStuff result = new ClientStuff(session, settings);

		return result;
	}
	
	/**
	 * Derives client settings from stored user preferences and server config. A preference set to
	 * system is replaced with the server default for language, theme and icons. Numeric
	 * preferences are parsed with Integer.parseInt, so a non-numeric logout time, animation speed
	 * or poll time throws NumberFormatException.
	 */
	private ClientSettings createClientSettings(Session session) {
		ClientSettings result = new ClientSettings();
		
		UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
		prefs.load();
		
		// The logout timeout comes from the security config and defaults to 60 when the entry is
		// absent.
		String serverLougoutTime = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60");
		result.setLogoutTime(Integer.parseInt(serverLougoutTime));
		
		String clientLang = prefs.getPreference("language");
		if (clientLang.equals("system")) {
			clientLang = DicomSrvToolbox.getLanguageSettingDefault();
		}
		result.setLocale(clientLang);
		result.setTimeZone(prefs.getTimeZoneFromDb());

		String clientColor = prefs.getPreference("theme");
		if (clientColor.equals("system")) {
			clientColor = DicomSrvToolbox.getColorSettingDefault();
		}
		result.setColorSkin(clientColor);

		String clientIcon = prefs.getPreference("icon_scheme");
		if (clientIcon.equals("system")) {
			clientIcon = DicomSrvToolbox.getIconSettingDefault();
		}
		result.setIconSkin(clientIcon);

		result.setAnimSpeed(Integer.parseInt(prefs.getPreference("animations")));

		// page to load by default
		String startPage = prefs.getPreference("default_page");
        // A start page of group takes the primary group's default page with spaces removed. A
        // start page of system takes the server's Preferences default page, or the dashboard when
        // that is unavailable.
        if ("group".equals(startPage)) {
            startPage = session.getUser().getPrimaryGroup().getDefaultStartPage().replace(" ", "");
        }

		if("system".equals(startPage)){ //must use server default		
			Preferences serverPref=null;
			try {
				 serverPref = (Preferences)ConfigIOPreferences.INSTANCE.loadServerTag(true);
			} catch (OwnXMLParseException e) {}
			
			String serverStartPage;
			if(serverPref != null && ( serverStartPage=serverPref.getDefaultPage())!=null) {
				startPage = serverStartPage;
			} else {
				startPage = EPMenuContent.DASHBOARD.toString(); // server default
			}
		}
		String viewerVersion = SettingsToolbox.getViewerVersion(session, session.getUser().getUserId(), false);
		result.setViewerVersion(viewerVersion);
		
		// The name is upper-cased and passed to valueOf. For example, a stored value of dashboard
		// becomes DASHBOARD, and a name that matches no EPMenuContent constant makes valueOf throw
		// IllegalArgumentException.
		result.setStartPage(EPMenuContent.valueOf(startPage.toUpperCase()));



		result.setAutomaticWLrefresh("true".equals(prefs.getPreference("worklist_autorefresh")));		
		String worklistPoll = prefs.getPreference("worklist_polltime");
		int worklistRefresh = Integer.parseInt(worklistPoll);
		
		// Poll times outside 2 to 30 fall back to 2 rather than to the nearest bound. For example,
		// 45 becomes 2, 1 becomes 2, and 10 is kept.
		if(worklistRefresh > 30 || worklistRefresh < 2) {
			worklistRefresh = 2;
		}
		result.setAutomaticWLperiod(worklistRefresh);

		result.setLogoutConfirmation("true".equals(prefs.getPreference("logout_confirm")));
		
		result.setAutoOpenInPF("true".equals(prefs.getPreference("auto_open")));

		result.setQvThumbSize(prefs.getPreference("qv_thumbnail_size"));

    	// NumberFormatException is an IllegalArgumentException, so a missing or non-numeric zoom
    	// preference gives 0.
    	try{
    		result.setAttachmentZoom(Integer.parseInt(prefs.getPreference("worklist_attachment_zoom")));
    	}catch(IllegalArgumentException e){
    		result.setAttachmentZoom(0);
    	}
    	// Preloading stays off when the server tag cannot be parsed.
    	boolean preloadPF=false;
     	try {
			preloadPF=  ConfigIOPreloadPatientFolder.INSTANCE.loadServerTagBoolean();
		} catch (OwnXMLParseException e) {
			e.printStackTrace();
		}
    	result.setPreloadPF(preloadPF);
    	
		return result;
	}

	@Override
	public SettingList getUserSettings() throws EPException {
    	// The device type comes from the User-Agent header, through getDeviceType, not from a
    	// client argument.
    	return settings.getUserSettings(getCurrentSession().getEnvelope(), getDeviceType());	
	}

	@Override
	public String SaveSection(SettingSection section) throws EPException {
		// The session is recreated only when the facade reports that the save succeeded, so the
		// new preferences apply. The localized confirmation text is returned either way.
		if(settings.SaveSection(getCurrentSession().getEnvelope(), section)){
			getEnvelopeManager().recreateMySession();
		}
		return LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_SAVE_NOTIFICATION");
	}

	@Override
	public SettingList getServerInfo() throws EPException {
		return settings.getServerInfo(getCurrentSession().getEnvelope());
	}
	
	@Override
	public SettingServerStatusRow restartService(String service) throws EPException {
		// Only these three service names are accepted. Anything else is rejected before
		// DicomSrvToolbox is called.
		if (!("dicom".equals(service) || "hl7".equals(service) || "taskd".equals(service))) {
			throw new UserlandException("Invalid service name: " + service);
		}

		try {
			DicomSrvToolbox.restart(service);
		} catch (Exception e) {
			throw new EPException(e);
		}
		try {
			// A one-second pause before reading status gives the restarted service time to report
			// new state. An interrupt restores the thread's flag and the status is read anyway.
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
		// Status rows are positional: row 0 is dicom, row 1 is hl7 and row 2 is taskd. Each row
		// holds label, status, restart marker and pid time, and the restart button is disabled
		// only when the marker equals RESTART_DISABLED.
		if (service.equals("dicom")) {
			SettingServerStatusRow settingDicom = new SettingServerStatusRow("DICOM_STATUS");
			settingDicom.setComponent("dicom");
			settingDicom.setLocalizedLabel(statusRows.get(0)[0]);
			settingDicom.setStatus(statusRows.get(0)[1]);
			settingDicom.setRestartDisabled(statusRows.get(0)[2].equals("RESTART_DISABLED"));
			settingDicom.setPidTime(statusRows.get(0)[3]);
			return settingDicom;
		} else if (service.equals("hl7")) {
			SettingServerStatusRow settingHL7 = new SettingServerStatusRow("HL7_STATUS");
			settingHL7.setComponent("hl7");
			settingHL7.setLocalizedLabel(statusRows.get(1)[0]);
			settingHL7.setStatus(statusRows.get(1)[1]);
			settingHL7.setRestartDisabled(statusRows.get(1)[2].equals("RESTART_DISABLED"));
			settingHL7.setPidTime(statusRows.get(1)[3]);
			return settingHL7;
		} else if (service.equals("taskd")) {
			SettingServerStatusRow settingTaskd = new SettingServerStatusRow("TASKD_STATUS");
			settingTaskd.setComponent("taskd");
			settingTaskd.setLocalizedLabel(statusRows.get(2)[0]);
			settingTaskd.setStatus(statusRows.get(2)[1]);
			settingTaskd.setRestartDisabled(statusRows.get(2)[2].equals("RESTART_DISABLED"));
			settingTaskd.setPidTime(statusRows.get(2)[3]);
			return settingTaskd;
		}
		return null;
	}

	
	@Override
	public SettingList getServerSettings() throws EPException {
		return settings.getServerSettings(getCurrentSession().getEnvelope());		
	}
	
	
	
	@Override
	public String releaseLocks(Map<String, String> locks) throws EPException {
		try {
			// EPException from unlocking is rethrown unchanged. Any other exception is wrapped, so
			// the client always receives an EPException.
			AkacFacade.unlockStudies( getCurrentSession(), locks );
		} catch (Exception e) {
			if(e instanceof EPException)throw (EPException)e;
			throw new EPException(e);
		}
		return "hahoo";
	}
	
	@Override
	public List<AckMessage> getAckMessages() throws EPException {
		Session session = getCurrentSession();
		List<AckMessage> messageList = new ArrayList<AckMessage>();
		// The last four characters of each file name are stripped before loading. A single
		// IMMessage instance is reloaded for each file, and only messages that shouldShow accepts
		// for the user and the user's groups are collected.
		String[] msgNames = IMMessage.listMessageFiles();
		IMMessage message = new IMMessage();
		for (int i = 0; i < msgNames.length; i++) {
			message.load(msgNames[i].substring(0, msgNames[i].length() - 4));
			if(message.shouldShow(session.getUser().getUserId(), session.getUser().getGroupIDs())) messageList.add(message.getMessageData());
		}
		return messageList;
	}
	
	@Override
	public void ackMessage(String messageName) throws EPException {
	    IMMessage.doAcknowledge(messageName, getCurrentSession().getUser().getUserId());
	}
	
	@Override
	public boolean clearCache(String syui) throws EPException {
		// The study UID becomes part of file system paths below. Empty values, path separators,
		// NUL and the dot names are rejected so that joining the UID cannot form a path outside
		// the intended directory.
		if (syui == null || syui.isEmpty() || syui.indexOf('/') >= 0 || syui.indexOf('\\') >= 0
				|| syui.indexOf('\0') >= 0 || ".".equals(syui) || "..".equals(syui)) {
			throw new UserlandException("Invalid study UID: " + syui);
		}
		// The timestamp plus counter makes each backup directory name distinct, even for repeated
		// calls on the same study.
		String backupid = Helper.longToDateTime(System.currentTimeMillis()) + "." + Helper.getCounter();
		String[] env = new String[1];
		// The script runs with HOME as its only environment variable.
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		String[] cmd = new String[6];
		
		cmd[0] = IMEnvBase.getEnv("TOOLS_HOME") + "/backupdir.sh";
		cmd[1] = "-r";
		cmd[2] = "-d";
		cmd[3] = IMEnvBase.getEnv("TMP") + "/backup_" + backupid + "_cache_" + syui;
		cmd[4] = "-s";
		cmd[5] = RepositoryHandler.getLocation(RepositoryHandler.CACHE, syui);
		// The command's output is not inspected. True is returned once runCommand returns.
		Helper.runCommand(cmd, env);		
		return true;
	}
	
	@Override
    public boolean fullReprocess(String syui) throws EPException {
        try {
			return StudyToolbox.fullReprocess(new RMISubstitute.RMIContext(getCurrentSession()), syui);
		} catch (Exception e) {
			// The exception is logged through defaultCatch and then converted, so the client
			// receives an EPException in every failure case.
			Helper.defaultCatch(e);
			throw EPException.toEPException(e);
		}
    }

	/**
	 * Collects column ids in layout order. Each element adds the colid property of its macros, and
	 * an element whose ID contains ThinWhiteLine adds a ---- separator entry. Non-element parts
	 * are descended into, while the children of elements are not visited.
	 */
	private void traverseLayoutTree(LayoutPart currentRoot, List<String> result) {
		for (LayoutPart part : currentRoot.getChildren()) {
			if (part instanceof Element) {
				for (Macro macro : ((Element) part).getMacros()) {
					if (macro.getProperty("colid") != null) {
						result.add(macro.getProperty("colid"));
					}
				}
				if (((Element) part).getID().contains("ThinWhiteLine")) {
					result.add("----");
				}
			} else {
				traverseLayoutTree(part, result);
			}
		}
	}
	
	@Override
	public List<String> getEditColIds(boolean isBatch, boolean isOrder) throws EPException {
 		 List<String> result=new ArrayList<String>();
 		 try {
			
	    	 // Order mode takes precedence over batch mode. For example, isOrder=true with
	    	 // isBatch=true selects the order edit layout.
	    	 String layoutType = isOrder ? "pacsStudyEdit.Order" : isBatch ? "pacsStudyEditBatch" : "pacsStudyEdit";
	         String layoutName=LayoutCache.getResolvedUserLayoutXmlName(layoutType, getCurrentSession().getUser().getUserId());
	         LayoutRoot root=LayoutCache.getLayout(getCurrentSession(), layoutType, layoutName, false);
	         traverseLayoutTree(root, result);
 		 } catch (Exception e) {
			// Errors are only printed, so the caller receives whatever column ids were collected
			// before the failure, possibly none.
			e.printStackTrace();
		}
 		 for(int i=0; i< result.size(); i++){
 			 // Modality columns are normalized: any of MODA, MODY or MODI becomes MODI for orders
 			 // and MODY otherwise.
 			 if(result.get(i).equals("MODA") || result.get(i).equals("MODY") || result.get(i).equals("MODI")){
 				 if(isOrder)result.set(i, "MODI");
 				 else result.set(i, "MODY");
 			 }
 		 }
		 return result;
	}
	
	@Override
	public List<String> getLayoutColIds(String layoutName) throws EPException {
		 List<String> result=new ArrayList<String>();
		 try {
			 // The built-in XML is parsed fresh in View mode instead of going through the user
			 // layout cache, so user customizations are not reflected. Errors yield a partial or
			 // empty list.
			 String xmlName = LayoutCache.getBuiltinXmlFileName(layoutName);
	         LayoutBuilder builder = new LayoutBuilder(getCurrentSession(), false, null, "View");
	         LayoutRoot root = LayoutRoot.parseFile(getCurrentSession(), builder, xmlName, layoutName);
	         traverseLayoutTree(root, result);
	
			} catch (Exception e) {
				e.printStackTrace();
			}

		 return result;
	}

	@Override
	public List<String> getAllUsers(boolean includeGroups) throws EPException {
		
		try {
			return FolderToolbox.getAllUsers(includeGroups);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new EPException(e);
		}
	}

	/**
	 * Starts a password creation flow. A one-time code is stored for the user and mailed to the
	 * user's addresses. Returns false when the user does not exist or has no email address;
	 * otherwise true after the mail is sent and the action is logged.
	 */
	@Override
	public boolean forgotPassword(String userID) throws EPException {
		
		
		// The table name comes from the environment, while the user id is bound as a statement
		// parameter.
		String query="select * from "+IMEnvBase.getEnv("ACCESSTBL")+" where USERID=?";
		Helper.DEBUG("forgotpw query:"+query);
		
		try (PreparedStatement st=IMEnv.getDB().prepareStatement(query)){
			st.setString(1, userID);
			try (ResultSet rs=st.executeQuery()){
				if(rs.next()){
					String email1=rs.getString("EMAIL1");
					String email2=rs.getString("EMAIL2");
					String email3=rs.getString("EMAIL3");
					StringBuilder emailBuild=new StringBuilder();
					if(email1!=null && !"".equals(email1)){
						emailBuild.append(email1+", ");
					}
					if(email2!=null && !"".equals(email2)){
						emailBuild.append(email2+", ");
					}
					if(email3!=null && !"".equals(email3)){
						emailBuild.append(email3+", ");
					}
					if(emailBuild.length() == 0){
						return false;
					}
					// The trailing separator is removed. For example, with only EMAIL1=a and
					// EMAIL3=c set, the built text a, c, becomes a, c.
					final String email=emailBuild.substring(0, emailBuild.length()-2);	
					
					GregorianCalendar now=new GregorianCalendar();				
					String code=Helper.calcDayTimeStr(now);
					SecureRandom rnd=new SecureRandom();
					// The code is a day-time string followed by a random int. The int can be
					// negative, so the code may contain a minus sign.
					code+=rnd.nextInt();  // build password code
					
					String update="update "+IMEnvBase.getEnv("ACCESSTBL") + " set CODEFORPW=? where USERID=?";
					Helper.DEBUG("forgotpw update:"+update);
					// The update uses the query's connection, so the code is stored through the
					// same database connection before the mail goes out.
					try (PreparedStatement updateSt=st.getConnection().prepareStatement(update)){
						updateSt.setString(1, code);
						updateSt.setString(2, userID);
						updateSt.execute();
					}
					
					String from="\""+IMEnvBase.getEnv("SHORT_PRODUCT_NAME")+" Server\" ";
					// The link is built from the request's host and carries the code and user id
					// as query parameters. The page that receives them is expected to check the
					// code against CODEFORPW.
					String URL= new RequestInfo(getThreadLocalRequest()).getHttpxHost() + "/cases/createPassword.jsp?cCode="+code+"&cUser="+userID;
					String mess1=LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESS1");
					String mess2=LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESS2");
					String mess3=LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESS3");
					String messageTxt=mess1+"\n\n"+mess2+" "+URL+" "+mess3;
					String messageHTML="<HTML><HEAD><TITLE>"+IMEnvBase.getEnv("SHORT_PRODUCT_NAME")+" "+
						LocalizedMessage.getSimpleMessage("CASES_FORGOTPASSWORD_MESSAGE_TITLE")+"</TITLE></HEAD>\n"+
						"<BODY>\n"+
						mess1+"<br><br>"+
						mess2+" "+  "<A href=\""
						+URL+
						"\">link</A>"+" "+
						mess3+"</BODY></HTML>\n";
					
					TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get( TableBrokerFacade.Caller );
					tb.dcNotifySendMail(new RequestInfo(getThreadLocalRequest()).getHttpServer(), email, from, "Password creation",
							messageTxt,
							messageHTML, userID);
					
					// The log entry records the action and the destination addresses for the user.
					Properties logFields = new Properties();
					logFields.setProperty("0LAC", "Password Creation");
					logFields.setProperty("0LTA", "OTHER");
					logFields.setProperty("0LIN", "An email for creating a new password for user " + userID + " has been sent to the address: " + email);
					SchedulerInterface.logIntoTable(getCurrentSession(), logFields);
				}else{
					return false;
				}
			}
            return true;
		} catch (SQLException | IOException | InterruptedException e) {
			e.printStackTrace();
			throw new EPException(e);
		}

	}

	@Override
	public UserEditData getUserEditData(String userId) throws EPException {
		return userManager.getUserEditData(getCurrentSession().getEnvelope(), userId);

	}

	@Override
	public GroupEditData getGroupEditData(String groupId) throws EPException {
		return  userManager.getGroupEditData(getCurrentSession().getEnvelope(), groupId);
	
	}

	@Override
	public boolean saveGroup(GroupEditData groupEditData, boolean addGroup) throws EPException {
		// The flag selects between creating a group and editing an existing one. The result is
		// true whenever the facade call does not throw.
		if(addGroup){
			userManager.addGroup(getCurrentSession().getEnvelope(), groupEditData);
		}else{
			userManager.editGroup(getCurrentSession().getEnvelope(), groupEditData);			
		}
		return true;
	}

	@Override
	public boolean deleteGroup(String id) throws EPException {
	    // The group is resolved by id first, and the delete result comes from the user manager.
	    Group group = userManager.getGroupByGroupId(getCurrentSession().getEnvelope(), id);
	    return userManager.deleteGroup(getCurrentSession().getEnvelope(), group);
	}

	@Override
	public GroupMembersData getGroupMembersData(String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
		return userManager.getGroupMembersData(getCurrentSession().getEnvelope(), groupId);
	}

	@Override
	public void editGroupMembers(GroupMembersData newGroupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException { 	
	 	userManager.editGroupMembers(getCurrentSession().getEnvelope(), newGroupMembersData);		
	}
		
	@Override
	public void updateDashlet(int deviceType, String rec_name, List<DashletParameter> params) {
		// This overload saves dashlet parameters by record name. It declares no checked
		// exceptions, unlike the DashletBase variant.
		DashletToolbox.updateDashlet(deviceType, rec_name, params, getCurrentSession());
	}
	
	private int getDeviceType() {
		int ret = 0;//Can be : 0=Desktop, 1=iPad, 2=iPhone
		String h = getThreadLocalRequest().getHeader("User-Agent");
		// iPad is tested before iPhone. The header is lower-cased, so the match ignores case.
		if(h.toLowerCase().contains("ipad")) return 1;
		if(h.toLowerCase().contains("iphone")) return 2;
		return ret;
	}

	@Override
	public void deleteDashlet(int deviceType, String rec_name) throws EPException {
		DashletToolbox.deleteDashlet(deviceType, rec_name, getCurrentSession());
	}

	/**
	 * Fills the parts shared by user and group editors: time zones, the full rights catalog, start
	 * page choices and viewer versions. The editor's access level switches the page and viewer
	 * choices between user-level and group-level sets.
	 */
	private void fillCommonEditStaticData(CommonEditStaticData staticData, boolean group) throws EPException {
		boolean userLevel=CommonEditStaticData.AccessLevel.USER.equals(staticData.getAccessLevel());
		Properties allOptionsProp = new Properties();
		// setAllOptions fills the properties with a display text for each option value and returns
		// the values. The time zones are then added as display text to value pairs.
		String[] optionValues = (new IMTypeUTMZ()).setAllOptions(allOptionsProp, 4 );
		for(String strOptionValue : optionValues) {
			staticData.getTimeZones().add(allOptionsProp.getProperty(strOptionValue),strOptionValue);
		}
		staticData.setAllRights(getAllRights(getCurrentSession(), group));
		
		String[] defaultPageArray=EPMenuContent.getDefaultPageIdArray(true, userLevel);

		KeyValueList<String, String> defaultPageList=new KeyValueList<String, String>();
		// Each page id is paired with its localized page name, found through its resource id.
		for(String pageId: defaultPageArray){
			String pageName=LocalizedMessage.getSimpleMessage(EPMenuContent.getResourceId(pageId));
			defaultPageList.add(pageName, pageId);
		}
		
		staticData.setStartPageChoices(defaultPageList);
		
		
		UserPreferences.Option[] options=UserPreferences.getSelectViewerVersion(true, userLevel, true).getOptions();
		KeyValueList<String, String> viewers=new KeyValueList<String, String>();
		for(UserPreferences.Option option: options){
			viewers.add(option.getDisplay(), option.getValue());
		}
		staticData.setAvailableViewerVersions(viewers);
	}

	@Override
	public UserEditStaticData createUserEditStaticData() throws EPException {
		UserEditStaticData staticData=new UserEditStaticData();

		fillCommonEditStaticData(staticData, false);
				
		// Besides the shared data, the user editor gets all groups, locations, users with display
		// names, and the option lists for language, theme scheme, thumbnail size and animation
		// speed.
		staticData.setGroups(userManager.getAllGroups(getCurrentSession().getEnvelope()));
		staticData.setLocations(userManager.getAllLocations(getCurrentSession().getEnvelope()));
				
		List<User> users=userManager.getAllUsers(getCurrentSession().getEnvelope());
		List<UserName> names=new ArrayList<UserName>();
		for(User u: users){
			// Full names are formatted for list display with the session's name format before they
			// go to the client.
			names.add(new UserName(u.getUserId(), IMTypePANM.displayListText(getCurrentSession(), u.getFullName()) ));
		}
		staticData.setAllUsers(names);

		KeyValueList<String, String> languages=new KeyValueList<String, String>();
		for(UserPreferences.Option opt: UserPreferences.SELECT_LANGUAGE.getOptions()){
			languages.add(opt.getDisplay(), opt.getValue());
		}
		staticData.setUserPrefsLanguages(languages);
		
		staticData.setUserPrefsScheme(SettingsToolbox.createSettingScheme(getCurrentSession()));
		
		KeyValueList<String, String> thumbnails=new KeyValueList<String, String>();
		for(UserPreferences.Option opt: UserPreferences.SELECT_QV_THUMBNAIL.getOptions()){
			thumbnails.add(opt.getDisplay(), opt.getValue());
		}
		staticData.setUserPrefsQVThumbnails(thumbnails);
		
		KeyValueList<String, String> animationSpeed=new KeyValueList<String, String>();
		for(UserPreferences.Option opt: UserPreferences.SELECT_ANIMATION.getOptions()){
			animationSpeed.add(opt.getDisplay(), opt.getValue());
		}
		staticData.setUserPrefsAnimationSpeed(animationSpeed);
		
		return staticData;
	}

	@Override
	public GroupEditStaticData createGroupEditStaticData() throws EPException {
		GroupEditStaticData staticData=new GroupEditStaticData();
		
		fillCommonEditStaticData(staticData, true);
		
		return staticData;
	}

	@Override
	public GroupMembersStaticData createGroupMembersStaticData() throws SessionException, InsufficientRightsException {
		GroupMembersStaticData staticData=new GroupMembersStaticData();
		// Users are keyed by user id, and each entry carries the display name and primary group
		// id, so the members editor can show users grouped by their primary group.
		List<User> users=userManager.getAllUsers(getCurrentSession().getEnvelope());
		Map<String, GroupMemberUser> members=new HashMap<String, GroupMemberUser>();
		for(User u: users){
			members.put(u.getUserId(), new GroupMemberUser(u.getUserId(), IMTypePANM.displayListText(getCurrentSession(), u.getFullName()), u.getPrimaryGroup().getId()));
		}
		staticData.setAllUsers(members);

		return staticData;
	}

	/**
	 * Builds every right type. PACS rights come from the user manager and get a localized name
	 * when IMTypeur.RIGHTS knows their letter string; otherwise the raw id is used. All other
	 * types come from getExtraRights. Each list is sorted.
	 */
	private AllRights getAllRights(Session session, boolean group) throws EPException {
		AllRights allRight = new AllRights();
		for(Right.RightType type  : Right.RightType.values()) {
			if(Right.RightType.PACS.equals(type)) {
				List<Right> pacsRights = userManager.getPacsRights(session.getEnvelope(), group);
				for(Right r : pacsRights) {
					String rightName = r.getId();
					String localizationKey = (String) IMTypeur.RIGHTS.get(((PacsRight)r).letterString()); // means PACS right is known
					if(null != localizationKey) {
						rightName = LocalizedMessage.getSimpleMessage(localizationKey);
					}
					RightDescription rd = new RightDescription(r, true, rightName, "");
					allRight.getPacsRights().add(rd);
				}
				Collections.sort(allRight.getPacsRights());
			} else {
				allRight.setRights(type, userManager.getExtraRights(session.getEnvelope(), "", type));
				Collections.sort(allRight.getRights(type));				
			}
		}
		return allRight;
	}

	@Override
	public Note addNote(String study, String text) throws EPException {
		// A null note id is reported as a UserlandException. Storage errors are wrapped as
		// EPException.
		String noteId = null;
		try {
			noteId = StudyNotes.addNote( study, getCurrentSession(), getCurrentSession().getUser().getUserId(), text );
		} catch (ClassNotFoundException | IMException | SQLException
				| IOException e) {
			throw new EPException(e);
		}
		if (noteId==null) throw new UserlandException("Saving note failed.");
		
		StudyNotes.Note n=null;
		try {
			// The saved note is read back so the client gets the stored timestamp, formatted as
			// date and time for this session, and the author's display name.
			n = StudyNotes.getNote( study, noteId );
			User u=userManager.getUserByUserId(getCurrentSession().getEnvelope(), n.getUserId());
			String dtDisp=((IMTypeDA_TM)(IMType.getTypeFor("DA_TM"))).displayTextFromTypes(getCurrentSession(), Helper.longToDate(n.getTimestamp().getTime()), Helper.longToTime(n.getTimestamp().getTime()));
			Note note=new Note(n.getId(), dtDisp, IMTypePN.displayOrdinaryText(getCurrentSession(),u.getFullName()), n.getText());
			return note;
		} catch (ClassNotFoundException | IMException | SQLException
				| IOException e) {
			throw new EPException(e);
		}
		
	}

	@Override
	public void delNote(String study, String id) throws EPException {
    	// Deletion requires admin rights. Non-admins always get the failure exception, and admins
    	// get it when deleteNote returns false.
    	boolean isAdmin = getCurrentSession().getRights().hasAdminRight();
    	try {
			if (!isAdmin || !StudyNotes.deleteNote( study, id, getCurrentSession().getUser().getUserId() ))
				throw new EPException("Deleting note failed.");
		} catch (ClassNotFoundException | IMException | SQLException
				| IOException e) {
			throw new EPException(e);
		}
    }

	@Override
	public String mediaImport_uploaded(String tempFileName) throws EPException {
      // Returns the uploaded path unchanged when it has a non-empty name after its last slash, and
      // the empty string otherwise. For example, /tmp/up/DICOMDIR is returned as is, while
      // DICOMDIR and /tmp/up/ both give the empty string.
      String tempFilename=null;
      String dicomDir="";
      if (tempFileName == null) {
          tempFileName = "";
      } else {
          int namepos=tempFileName.lastIndexOf('/');
          if(namepos!=-1) {
              tempFilename=tempFileName.substring(namepos+1);
          }
          if(tempFilename != null && !"".equals(tempFilename)) {
              dicomDir=tempFileName;
          }

      }
      return dicomDir;
	}

	@Override
	public MediaImportFileNames mediaImport_selectStudies(String tempFileName, String[] parStudyUIDs)
			throws EPException {
		String tempDirName=null;
        String tempFilename=null;
        if (tempFileName == null) {
            tempFileName = "";
        } else {
            // The path is split at its last slash into a directory and a file name. A null path,
            // or one without a slash, leaves them null and triggers the RuntimeException below.
            int namepos=tempFileName.lastIndexOf('/');
            if(namepos!=-1) {
                tempDirName=tempFileName.substring(0,namepos);
                tempFilename=tempFileName.substring(namepos+1);
            }
        }
		
	    String[] env = { "HOME=" + IMEnvBase.getEnv("HOME") };
	    int noUIDs = parStudyUIDs.length;
        // The command holds the script path, directory and file name, followed by one argument per
        // study UID.
        String[] cmdGet = new String[3 + noUIDs];
        cmdGet[0]= IMEnvBase.getEnv("CD_HOME")+"/ddgetnames.sh";
        String studyUIDs = "";

        if (tempDirName == null || tempFilename == null) {
            throw new RuntimeException( LocalizedMessage.getSimpleMessage( "ARCHIVE_DICOMDIR_TEMPNAME_ILLEGAL" )+":"+tempFileName);
        }
        cmdGet[1] = tempDirName;
        cmdGet[2] = tempFilename;
        for (int i = 0; i < noUIDs; i++) {
            cmdGet[3 + i] = parStudyUIDs[i];
            // The UIDs are also joined with semicolons. For UIDs 1.2 and 3.4 the loop builds
            // ;1.2;3.4 and the substring step drops the leading separator.
            studyUIDs += ";" + parStudyUIDs[i];
        }
        if (studyUIDs.length() > 0) {
            studyUIDs = studyUIDs.substring(1);
        }
		
        String commandStr = "";
        for (int i = 0; i < cmdGet.length; i++) {
            commandStr += cmdGet[i] + " ";
        }
        Helper.DEBUG( "dicomdir.jsp", "command: " + commandStr );
        
        String fileNames = Helper.runCommand(cmdGet, env);
        Helper.DEBUG( "dicomdir.jsp", "filenames: " + fileNames );
        Helper.DEBUG( "dicomdir.jsp", "filenames encoded: " + Helper.URLEncodeUTF8( fileNames ) );
        MediaImportFileNames result=new MediaImportFileNames();
        // Both the file names returned by the script and the joined UIDs are URL-encoded as UTF-8
        // before they are returned.
        result.setFilenames(Helper.URLEncodeUTF8( fileNames ));
        result.setStudyuids(Helper.URLEncodeUTF8( studyUIDs ));
        return result;
	}

	@Override
	public List<BaseDevice> getDevices() throws EPException {		
		// Device and category handling is passed through to the settings facade with the caller's
		// envelope.
		return settings.getDevices(getCurrentSession().getEnvelope());
	}

	@Override
	public void persistDevice(BaseDevice device) throws EPException {
		settings.persistDevice(getCurrentSession().getEnvelope(), device);		
	}

	@Override
	public List<Category> getDeviceCategories() throws EPException {
		return settings.getDeviceCategories(getCurrentSession().getEnvelope());
	}

	@Override
	public CommandResult pingDevice(BaseDevice device) throws EPException {
		return settings.pingDevice(getCurrentSession().getEnvelope(), device);
	}

	@Override
	public DeviceEditorInfo getDeviceEditorInfo() throws EPException {
		// The facade's editor info is completed with the device users and localized descriptors
		// for the four device-related enumerations.
		DeviceEditorInfo dei = settings.getDeviceEditorInfo(getCurrentSession().getEnvelope());
		List<User> users=userManager.getDeviceUsers(getCurrentSession().getEnvelope());
		List<UserName> names=new ArrayList<UserName>();
		for(User u: users){
			names.add(new UserName(u.getUserId(), IMTypePANM.displayListText(getCurrentSession(), u.getFullName())));
		}
		dei.setDeviceUsers(names);
		
		dei.setAcquisitionTypes(LocalizationToolbox.enumToDescriptor(AcquisitionType.values()));
		dei.setCorrectionTypes(LocalizationToolbox.enumToDescriptor(CorrectionType.values()));
		dei.setDerivationTypes(LocalizationToolbox.enumToDescriptor(DerivationType.values()));
		dei.setEventTypes(LocalizationToolbox.enumToDescriptor(WSEventType.values()));
		return dei;
	}

	@Override
	public DicomSettings getDicomSettings() throws EPException {
		return settings.getDicomSettings(getCurrentSession().getEnvelope());
	}

	@Override
	public void setDicomSettings(DicomSettings dicomSettings) throws EPException {		
		settings.setDicomSettings(getCurrentSession().getEnvelope(), dicomSettings);
	}

	@Override
	public void SaveServerSection(SettingSection section) throws UserlandException {	
		DicomSrvToolbox.saveForm(getCurrentSession(), section);
	}

	@Override
	public Skin getSkin(String host) throws SecurityException {
		// The secure mode is Off, On or Auto, defaulting to Off. In Auto mode the host is resolved
		// to an address, and a non-local address requires HTTPS. The secureIPs.cfg file, when
		// present, defines what counts as local, and an unknown host counts as not secure.
		String security = IMEnv.getConfigProperty( IMEnv.SECURITY_REC, "optSecure", "Off" );
		boolean secure = false;
		
		if(security.equals( "Auto" )) {
			String secConf = IMEnvBase.getEnv( "CONF" ) + "/secureIPs.cfg";
			try {
				String regIP = InetAddress.getByName( host ).getHostAddress();
				secure = new File(secConf).exists() ? !LocalIp.isLocal( regIP, secConf ) : !LocalIp.isLocal( regIP );
			} catch (UnknownHostException e) {
				secure = false;
			}
		}
		else {
			secure = security.equals( "On" );
		}
		// The scheme is enforced in both directions. A mismatch raises a SecurityException that
		// tells the client to switch to HTTPS or to HTTP.
		if(secure && !getThreadLocalRequest().isSecure()) {
			throw new SecurityException( SecurityException.Type.FORCE_HTTPS );
		}
		if(!secure && getThreadLocalRequest().isSecure()) {
			throw new SecurityException(SecurityException.Type.FORCE_HTTP);
		}
		String clientColor = "system";
		String[] systemDefaults = DicomSrvToolbox.getColorSettingColors();
		// System color defaults are positional: index 0 is the base color, index 1 the icon color
		// and index 2 the active color.
		String iconColor = systemDefaults[1];
		String activeColor =systemDefaults[2];
		String baseColor =systemDefaults[0];

		// Works without a login. User colors replace all three defaults only for a valid session
		// whose theme is not system.
		if(hasValidSession()) {
			UserPreferences prefs = new UserPreferences(getCurrentSession().getUser().getUserId());
			prefs.load();
			clientColor = prefs.getPreference("theme");			
			if (!clientColor.equals("system")) {
				iconColor=prefs.getPreference("icon_scheme");
				baseColor=prefs.getPreference("base_color");
				activeColor=prefs.getPreference("active_color");
			}
		}

		return ThemeManagerToolbox.getSkin(clientColor, baseColor, iconColor, activeColor);
	}

	@Override
	public DicomPrinterConfig getDicomPrinter() throws EPException {
		return settings.getDicomPrinter(getCurrentSession().getEnvelope());
	}

	@Override
	public void setDicomPrinter(DicomPrinterConfig dicomPrinterConfig) throws EPException {
		settings.setDicomPrinter(getCurrentSession().getEnvelope(), dicomPrinterConfig);
	}

	@Override
	public String setDataCoercionRules(DataCoercionRules rules) throws EPException {
		return settings.setDataCoercionRules(getCurrentSession().getEnvelope(), rules);
	}

	@Override
	public DataCoercionRules getDataCoercionRules(CoercionMapping mapping) throws EPException {
		return settings.getDataCoercionRules(getCurrentSession().getEnvelope(), mapping);
	}

	@Override
	public void removeDevice(String id) throws EPException {
		settings.removeDevice(getCurrentSession().getEnvelope(), id);
	}

	@Override
	public void enableDisableDevice(String id, int timeout) throws EPException {
		settings.enableDisableDevice(getCurrentSession().getEnvelope(), id, timeout);
	}

	@Override
	public void persistCategory(Category category) throws EPException {
		settings.persistCategory(getCurrentSession().getEnvelope(), category);
	}

	@Override
	public Boolean removeCategory(Category category) throws EPException {
		return settings.removeCategory(getCurrentSession().getEnvelope(), category);
	}

	@Override
	public void copyProfileSetting(SettingProfileParam param) throws EPException {
		settings.copyProfileSetting(getCurrentSession().getEnvelope(), param);
	}

	@Override
	public void deleteProfileSetting(SettingProfileParam param) throws EPException {
		settings.deleteProfileSetting(getCurrentSession().getEnvelope(), param);
	}
	
	@Override
	public String getProfileXML(UserType type, String user, String group, boolean composed) throws EPException {
		return settings.getProfileXML(getCurrentSession().getEnvelope(), type, user, group, composed);
	}
	
	@Override
	public SettingProfileType getProfileSetting() throws EPException {
		return settings.getProfileSetting(getCurrentSession().getEnvelope());
	}
	
	@Override
	public List<Plugin> getPlugins() throws EPException {
		// The plugin list comes from PluginToolbox directly rather than from a facade, so no
		// session envelope is involved.
		return PluginToolbox.getAllPluginObjs();
	}

	@Override
	public void setAttachmentDefault(Integer zoom) throws EPException {
		UserPreferences prefs=new UserPreferences(getCurrentSession().getUser().getUserId());
    	prefs.load();
    	// The zoom is stored through string concatenation, so a null Integer is saved as the text
    	// null. createClientSettings later reads that back as zoom 0 through its
    	// IllegalArgumentException fallback.
    	prefs.setPreference("worklist_attachment_zoom", ""+zoom);
    	prefs.save();
	}

	@Override
	public UploadAttachmentData getUploadAttachmentData() {
		UploadAttachmentData data=new UploadAttachmentData();
		// Only the document types are set on the upload data.
		data.setTypes(AttachmentManager.getDocumentTypes());
		return data;
	}

	@Override
	public void setQRFilter(String deviceid, String filter) {
		// The filter is stored for the given device by DicomSrvToolbox without a session or
		// envelope.
		DicomSrvToolbox.setQRFilter(deviceid, filter);
	}
	
}
