/*
 * Converts users and groups between their stored server-side form and XML transfer objects, in
 * both directions. Export copies profile fields and preferences, then gathers the parts users and
 * groups share: rights, lists, profile, actions, report template files, XML template settings and
 * viewer coercion, all keyed by the account id, with a '#' prefix for groups. User export also
 * collects dashlets for device types 0, 1 and 2. Import rebuilds edit data, resolves referenced
 * groups, locations and rights, creates or edits the account, then writes the dashlets and shared
 * parts and proliferates the files it wrote. Problems such as missing groups or rights are
 * collected as warnings in a UserImportResult, and the import continues.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.entities.actions.ActionCopyEntity;
import com.calretro.pacs.entities.actions.ActionEditEntity;
import com.calretro.pacs.entities.actions.ActionSpecPart;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.entities.listdescriptions.ListDescription;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklistElement;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserActionEnabled;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserImportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ActionXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.DashletXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ReportXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserGroupCommonXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.BrowserViewerDefault;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultConverter;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.pacs.toolbox.DashletToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.jsputil.DicomToolbox;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All helpers are static; the entity managers, the user manager and getRight are reached
 * unqualified, so they come from UserBaseToolbox.
 */
public class UserXmlToolbox extends UserBaseToolbox {

	/**
	 * Returns null for null edit data. Otherwise getUserInfo() must be non-null, because its user
	 * id and primary group id are read even for the special accounts. For those accounts only the
	 * id, the shared data without rights, and the dashlets are exported.
	 */
	public static UserXmlData createUserXmlData(Session sess, UserEditData userEditData) throws OwnXMLParseException, EPException {
		if (userEditData == null) {
			return null;
		}

		UserXmlData userXmlData = new UserXmlData();

		UserInfo userInfo = userEditData.getUserInfo();

		String userId = userInfo.getUserId();
		userXmlData.setUserId(userId);

		// The two reserved ids skip every profile, password and preference field, and pass no
		// forced rights to the shared-data step, so their allowed and restricted right lists stay
		// empty. The import path checks the same two ids.
		boolean specUser = "@support".equals(userId) || "@system".equals(userId);

		if (!specUser) {

			userXmlData.setUserId(userInfo.getUserId());
			userXmlData.setFullName(userInfo.getFullName());
			userXmlData.setEmail1(userInfo.getEmail1());
			userXmlData.setEmail2(userInfo.getEmail2());
			userXmlData.setEmail3(userInfo.getEmail3());
			userXmlData.setAddress(userInfo.getAddress());
			userXmlData.setPhone1(userInfo.getPhone1());
			userXmlData.setPhone2(userInfo.getPhone2());

			// The expiry and revision settings are exported through getName(), so both must be
			// non-null here; the import path hands these strings straight back to the UserInfo
			// setters.
			userXmlData.setUserPwExpire(userInfo.getUserPwExpire().getName());
			userXmlData.setUserPwDay(userInfo.getUserPwDay());
			userXmlData.setUserPwRev(userInfo.getUserPwRev().getName());
			userXmlData.setUserPwCha(userInfo.isUserPwCha());
			userXmlData.setUserPwExpDate(userInfo.getUserPwExpDate());
			userXmlData.setUserPwLoginCount(userInfo.getUserPwLoginCount());

			userXmlData.setTimezone(userInfo.getTimezone());
			userXmlData.setVisibleGroupIdsForMessaging(userInfo.getVisibleGroupIdsForMessaging());

			userXmlData.setUserNote(userInfo.getUserNote());
			userXmlData.setRadiologistId(userInfo.getRadiologistId());
			// The converter turns the report-edit setting into its string form for the XML; the
			// location-needed setting below goes through a second converter the same way.
			userXmlData.setUserReportEdit(new BrowserViewerDefault().valueToString(userInfo.getUserReportEdit()));
			userXmlData.setAckSystem(userInfo.isAckSystem());
			userXmlData.setAckWebViewer(userInfo.isAckWebViewer());
			userXmlData.setRadarGroupId(userInfo.getRadarGroupId());
			userXmlData.setUserForwardDev(userInfo.getUserForwardDev());
			userXmlData.setUserLocNeeded(new YesNoDefaultConverter().valueToString(userInfo.getUserLocNeeded()));
			userXmlData.setRestrictServer(userInfo.getRestrictServer());

			// The primary group must be set. Import resolves this id back to a group and falls
			// back to a dedicated import group if it no longer exists.
			userXmlData.setPrimaryGroupId(userInfo.getPrimaryGroup().getId());

			userXmlData.setAuthTarget(userInfo.getAuthAgent());
			userXmlData.setForwardTargets(userInfo.getUserForwardDev());

			// Locations and groups are exported only as ids. Import looks them up again and adds a
			// warning for each id that no longer resolves.
			for (Location loc : userInfo.getMostUsedLocations()) {
				userXmlData.getMostUsedLocationIds().add(loc.getId());
			}

			for (Group g : userInfo.getGroups()) {
				userXmlData.getGroupIds().add(g.getId());
			}

			for (Location loc : userInfo.getLocations()) {
				userXmlData.getLocationIds().add(loc.getId());
			}

			// Stored by enum constant name; import turns it back with UserAccountTypeEnum.convert.
			userXmlData.setAccountType(userInfo.getAccountType().name());

			// Exports the already-encoded password from the access entity, not a plain one. A
			// missing entity or a failed SQL read leaves it null, and null becomes "", so the XML
			// always carries a value. On import "" has length 0, which is below the 113-character
			// minimum there, so it is replaced by null and the user gets a weak-password warning.
			String password = null;

			try {
				AccessEntity ae = getAccessEntityManager().getEntity(userId);
				if (ae != null) {
					password = ae.getPassword();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (password == null) {
				password = "";
			}
			userXmlData.setCodeForPw(password);

			// Preferences must be non-null. Each preference wrapper is exported through
			// getValue(), and saveUserXmlData sets the matching wrappers through setValue().
			EditPreferences pref = userEditData.getUserPreferences();
			userXmlData.setLanguage(pref.getLanguage().getValue());
			userXmlData.setTheme(pref.getTheme().getValue());
			userXmlData.setIconScheme(pref.getIconScheme().getValue());
			userXmlData.setDefaultPage(pref.getDefaultPage().getValue());
			userXmlData.setThumbnail(pref.getThumbnail().getValue());
			userXmlData.setAnimation(pref.getAnimation().getValue());
			userXmlData.setWorklistAutoRefresh(pref.getWorklistAutoRefresh().getValue());
			userXmlData.setWorklistRefreshPeriod(pref.getWorklistRefreshPeriod().getValue());
			userXmlData.setDashboardPolltime(pref.getDashboardPolltime().getValue());
			userXmlData.setLogoutConfirm(pref.getLogoutConfirm().getValue());
			userXmlData.setMultilineIcons(pref.getMultilineIcons().getValue());
			userXmlData.setAutoOpen(pref.getAutoOpen().getValue());
			userXmlData.setDashletAutoTop(pref.getDashletAutoTop().getValue());
			userXmlData.setBurnMediaType(pref.getBurnMediaType().getValue());
			userXmlData.setBurnCompression(pref.getBurnCompression().getValue());
			userXmlData.setBurnAddViewer(pref.getBurnAddViewer().getValue());
			userXmlData.setBurnOmitSr(pref.getBurnOmitSr().getValue());
			userXmlData.setBurnProfileUser(pref.getBurnProfileUser().getValue());
			userXmlData.setViewerVersion(pref.getViewerVersion().getValue());
			userXmlData.setWvDoubleclickSpeed(pref.getWvDoubleclickSpeed().getValue());
			userXmlData.setWvDynamicHelp(pref.getWvDynamicHelp().getValue());
			userXmlData.setWvReportAreaSize(pref.getWvReportAreaSize().getValue());
			userXmlData.setWvShowScanned(pref.getWvShowScanned().getValue());
			userXmlData.setWvShowAnnotations(pref.getWvShowAnnotations().getValue());
			userXmlData.setWvLongClickSpeed(pref.getWvLongClickSpeed().getValue());
			userXmlData.setWvPopupAnimationSpeed(pref.getWvPopupAnimationSpeed().getValue());
			userXmlData.setWvDefaultLinking(pref.getWvDefaultLinking().getValue());
			userXmlData.setWvBgColor(pref.getWvBgColor().getValue());
			userXmlData.setWvMenuColor(pref.getWvMenuColor().getValue());
			userXmlData.setWvTextColor(pref.getWvTextColor().getValue());
			userXmlData.setWvImageOvelaysColor(pref.getWvImageOvelaysColor().getValue());
			userXmlData.setWvAnnDefColor(pref.getWvAnnDefColor().getValue());
			userXmlData.setWvAnnDefSelectedColor(pref.getWvAnnDefSelectedColor().getValue());
			userXmlData.setWvLayoutGridMovement(pref.getWvLayoutGridMovement().getValue());
			userXmlData.setWvLayoutGridBg(pref.getWvLayoutGridBg().getValue());
			userXmlData.setWvEnableWindowOpen(pref.getWvEnableWindowOpen().getValue());
			userXmlData.setDoClearMarkers(pref.getDoClearMarkers().getValue());
			userXmlData.setFieldMarkerBegin(pref.getFieldMarkerBegin().getValue());
			userXmlData.setFieldMarkerEnd(pref.getFieldMarkerEnd().getValue());
			userXmlData.setLoginIgnoredUserContacts(pref.getLoginIgnoredUserContacts().getValue());
			userXmlData.setLoginLastConfirmDest(pref.getLoginLastConfirmDest().getValue());
			userXmlData.setShowRadiologist(pref.getShowRadiologist().getValue());
			userXmlData.setShowTranscriber(pref.getShowTranscriber().getValue());
			userXmlData.setKeyImageSize(pref.getKeyImageSize().getValue());

		}

		// Special accounts pass null rights, so only lists, profile, actions, templates and
		// coercion are recorded for them.
		fillUserGroupCommonData(userXmlData, UserType.USER, userId, specUser ? null : userInfo.getForcedRights());



		// One call per device type 0, 1 and 2. Each dashlet is tagged with its device type, so
		// import can send it back to the same device through DashletToolbox.updateDashlet.
		fillDashletData(userXmlData, DashletToolbox.getUserDashlets(0, sess,
				userInfo.getUserId(), userInfo.getPrimaryGroupId(), false), 0);

		fillDashletData(userXmlData, DashletToolbox.getUserDashlets(1, sess,
				userInfo.getUserId(), userInfo.getPrimaryGroupId(), false), 1);

		fillDashletData(userXmlData, DashletToolbox.getUserDashlets(2, sess,
				userInfo.getUserId(), userInfo.getPrimaryGroupId(), false), 2);


		return userXmlData;
	}


	/**
	 * A null id returns null. Otherwise the group's edit data is loaded by id, and its access list
	 * becomes the exported rights.
	 */
	public static GroupXmlData createGroupXmlData(String groupId) throws OwnXMLParseException, EPException {

		if (groupId == null) {
			return null;
		}

		GroupEditData groupEditData = UserToolbox.getGroupEditData(groupId);

		Group g = groupEditData.getGroup();

		GroupXmlData groupXmlData = new GroupXmlData();

		groupXmlData.setId(g.getId());
		// The same two converters as in user export turn these settings into strings;
		// saveGroupXmlData reverses them with stringToValue.
		groupXmlData.setLocationNeeded(new YesNoDefaultConverter().valueToString(g.getLocationNeeded()));
		groupXmlData.setReportEdit(new BrowserViewerDefault().valueToString(g.getReportEdit()));
		groupXmlData.setTimezone(g.getTimezone());
		groupXmlData.setVisibleGroupIdsForMessaging(g.getVisibleGroupIdsForMessaging());

		groupXmlData.setAuthTarget(g.getAuthAgent());
		groupXmlData.setForwardTargets(g.getForwardTargets());

		EditPreferences prefs = groupEditData.getPreferences();
		// Only the default page and viewer version are carried for groups. Import restores exactly
		// these two preferences.
		groupXmlData.setDefaultStartPage(prefs.getDefaultPage().getValue());
		groupXmlData.setViewerVersion(prefs.getViewerVersion().getValue());

		fillUserGroupCommonData(groupXmlData, UserType.GROUP, groupId, g.getAccessList());

		return groupXmlData;
	}


	/**
	 * Collects each list's own XML form into a HashSet, so entries equal by equals() collapse into
	 * one and order is lost. The argument must be non-null.
	 */
	private static Set<ListXmlData> convertToListXml(List<ListDescription> lists) {
		Set<ListXmlData> xmlLists = new HashSet<>();
		for (ListDescription list : lists) {
			xmlLists.add(list.getXmlData());
		}
		return xmlLists;
	}


	/**
	 * Shared by user and group export. It reads everything keyed by the account id: rights (if
	 * given), lists, profile, actions, report templates, XML templates and viewer coercion. Each
	 * part is read on its own, and missing files or directories are skipped.
	 */
	private static void fillUserGroupCommonData(UserGroupCommonXmlData xmlData, UserType type, String id, AccessList rights) throws EPException, OwnXMLParseException {

		// Null rights come from the special-user path and leave both right lists empty.
		if (rights != null) {
			for (Right right : rights.getAllowedRights()) {
				xmlData.getAllowedRights().add(right.getId());
			}
			for (Right right : rights.getRestrictedRights()) {
				xmlData.getRestrictedRights().add(right.getId());
			}
		}



		// groups are stored with a '#' prefix
		String userId = (UserType.GROUP.equals(type) ? "#" : "") + id;


		// Lists (report templates are handled separately)
		Map<ListType, List<ListDescription>> compEntities = ListDbToolbox.getUserLists(userId);
		// A null map skips the lists entirely. Otherwise every ListType is looked up, so each type
		// present in the map must have a non-null list for convertToListXml.
		if (compEntities != null) {
			for (ListType listType : ListType.values()) {
				xmlData.setList(listType, convertToListXml(compEntities.get(listType)));
			}
		}

		// property descriptions
		xmlData.setProfile(ProfileReader.read(type, id, id, false));

		// Actions
		for (BaseAction<?> action : ActionDbToolbox.getAllActions(userId)) {
			// Each action becomes a flat key/value config via convertActionToProp. Keys and values
			// are stringified, and import turns them back into properties for convertPropToAction.
			ActionXmlData actionXml = new ActionXmlData();

			ActionDbToolbox.convertActionToProp(action).forEach((key, value) -> {
				actionXml.getConfig().put(key.toString(), value.toString());
			});

			// Only edit and copy spec parts carry a coercion; other action kinds leave it unset in
			// the XML.
			ActionSpecPart specPart = action.getSpecPart();
			if (specPart instanceof ActionEditEntity) {
				actionXml.setCoercion( ((ActionEditEntity)specPart).getCoercion() );
			} else if (specPart instanceof ActionCopyEntity) {
				actionXml.setCoercion( ((ActionCopyEntity)specPart).getCoercion() );
			}

			// The name joins list name, server id and action type. For example, list "ER", server
			// 3 and type "copy" give "ER.3.copy.cnf". Import passes this name to
			// convertPropToAction.
			actionXml.setFileName(action.getListName() + "." + action.getCommonPart().getServerId() + "." + action.getCommonPart().getType() + ".cnf");

			xmlData.getActions().add(actionXml);
		}

		// Report Templates
		UserDir ud = new UserDir(userId);
		// Reads every regular file directly in the account's report_templates directory as text.
		// Subdirectories and files that read as null are skipped, and each template is keyed only
		// by its bare file name.
		UserFile tmpltDir = ud.getUserFile("report_templates");
		if (tmpltDir.exists()) {
			for (File file : tmpltDir.toFile().listFiles()) {
				if (file.isFile()) {
					String report = Helper.readTextFile(file.getAbsolutePath());
					if (report != null) {
						xmlData.getReports().add(new ReportXmlData(file.getName(), report));
					}
				}
			}
		}



		// XML Templates
		UserFile confFile = ud.getUserFile("xmlSettings.cfg");
		// The xmlSettings.cfg entries are read with recRead and copied into the template map as
		// strings; the save path merges them back into the same file.
		IMProperties conf = new IMProperties();
		conf.recRead(confFile.toString());
		for (Map.Entry<Object, Object> entry : conf.entrySet()) {
			xmlData.getXmlTemplates().put(entry.getKey().toString(), entry.getValue().toString());
		}

		// Viewer Coercion file
		xmlData.setViewerCoercion(DicomToolbox.getMappingUser(userId));

	}


	/**
	 * Copies the fields every dashlet has, then the fields of its concrete type, picked by content
	 * type. Each cast matches the case it sits in. Types not named in the switch keep only the
	 * common fields.
	 */
	private static void fillDashletData(UserXmlData userXmlData, List<DashletBase> dashlets, int deviceType) {
		for (DashletBase dashlet : dashlets) {
			DashletXmlData dashletXml = new DashletXmlData();

			dashletXml.setDeviceType(deviceType);

			// Lowercased, so for example WORKLIST becomes "worklist". Import sends this string
			// back as the "dashlet_type" parameter.
			dashletXml.setContentType(dashlet.getContentType().toString().toLowerCase());
			dashletXml.setTab(dashlet.getTab());
			dashletXml.setGroup(dashlet.getGroup());
			dashletXml.setGroupPos(dashlet.getGroupPos());
			dashletXml.setCaption(dashlet.getCaption());
			dashletXml.setPosition(dashlet.getPosition());
			dashletXml.setSize(dashlet.getSize());
			dashletXml.setPixelSize(dashlet.getPixelSize());
			dashletXml.setPixelPos(dashlet.getPixelPosition());
			dashletXml.setCounterValue(dashlet.getCounterValue());
			dashletXml.setRecFileName(dashlet.getRecFileName());
			dashletXml.setVisible(dashlet.isVisible());
			dashletXml.setTileIndex(dashlet.getTileIndex());

			// Any dashlet field left unset here stays null and is then skipped on import by
			// addDashletParam.
			switch (dashlet.getContentType()) {
			case GENERIC_TABLE:
				dashletXml.setQuery(((DashletGenericTable)dashlet).getQuery());
				dashletXml.setRefreshTimeSeconds(((DashletGenericTable)dashlet).getRefreshTime());
				break;
			case MESSAGES:
				dashletXml.setHistoryLength(((DashletMessages)dashlet).getHistoryLength());
				dashletXml.setExpiration(((DashletMessages)dashlet).getExpiration());
				dashletXml.setRefreshTimeSeconds(((DashletMessages)dashlet).getRefreshTime());
				break;
			case STAT:
				dashletXml.setDisplay(((DashletStat)dashlet).getDisplay().display());
				dashletXml.setStattype(((DashletStat)dashlet).getStatType().toString());
				dashletXml.setActivityTimeout(((DashletStat)dashlet).getActivityTimeout());
				dashletXml.setDotcom(((DashletStat)dashlet).isDotcom());
				dashletXml.setDotcom_dd(((DashletStat)dashlet).getDotcomDropdown());
				dashletXml.setRefreshTimeSeconds(((DashletStat)dashlet).getRefreshTime());
				break;
			case TASKS:
				dashletXml.setRefreshTimeSeconds(((DashletTasks)dashlet).getRefreshTime());
				break;
			case TWITTER:
				dashletXml.setUrl(((DashletTwitter)dashlet).getUrl());
				dashletXml.setScript(((DashletTwitter)dashlet).getScript());
				break;
			case WEBPAGE:
				dashletXml.setUrl(((DashletWebpage)dashlet).getUrl());
				break;
			case WORKLIST:
				dashletXml.setWorklistNames(((DashletWorklist)dashlet).getListNames());
				dashletXml.setRefreshTimeSeconds(((DashletWorklist)dashlet).getRefreshTime());
				break;
			}

			userXmlData.getDashlets().add(dashletXml);
		}
	}

	/**
	 * Fails with AlreadyExistsException if the account exists and update is false. The order is:
	 * create or edit the account, then dashlets, then shared data. Special accounts skip the
	 * account step, so their dashlets and shared data go to an account that must already exist.
	 */
	public static UserImportResult saveUserXmlData(Session sess, UserXmlData userXmlData, boolean update, boolean ignoreMfaValidation) throws OwnXMLParseException, EPException, SQLException{

		Envelope env = sess.getEnvelope();

		UserImportResult result = new UserImportResult();

		// Same reserved ids as in createUserXmlData; the profile block below is skipped for them.
		boolean specUser = "@system".equals(userXmlData.getUserId()) || "@support".equals(userXmlData.getUserId());


		boolean editNeeded = false;

		// Decides between editing and creating. Existence is checked on the access entity, the
		// same store that export reads the password from.
		if (getAccessEntityManager().exists(userXmlData.getUserId())) {
			if (update) {
				editNeeded = true;
			} else {
				throw new AlreadyExistsException();
			}
		}



		if (!specUser) { 

			UserInfo userInfo = new UserInfo();

			userInfo.setUserId(userXmlData.getUserId());

			userInfo.setFullName(userXmlData.getFullName());
			userInfo.setEmail1(userXmlData.getEmail1());
			userInfo.setEmail2(userXmlData.getEmail2());
			userInfo.setEmail3(userXmlData.getEmail3());
			userInfo.setAddress(userXmlData.getAddress());
			userInfo.setPhone1(userXmlData.getPhone1());
			userInfo.setPhone2(userXmlData.getPhone2());

			// These optional text fields are stored as "" rather than null when absent from the
			// XML.
			userInfo.setUserPwExpire(emptyIfNull(userXmlData.getUserPwExpire()));
			userInfo.setUserPwDay(userXmlData.getUserPwDay());
			userInfo.setUserPwRev(userXmlData.getUserPwRev());
			userInfo.setUserPwCha(userXmlData.isUserPwCha());
			userInfo.setUserPwExpDate(userXmlData.getUserPwExpDate());
			userInfo.setUserPwLoginCount(userXmlData.getUserPwLoginCount());

			userInfo.setTimezone(userXmlData.getTimezone());
			userInfo.setVisibleGroupIdsForMessaging(userXmlData.getVisibleGroupIdsForMessaging());

			userInfo.setUserNote(emptyIfNull(userXmlData.getUserNote()));

			userInfo.setRadiologistId(userXmlData.getRadiologistId());
			userInfo.setUserReportEdit(userXmlData.getUserReportEdit());

			userInfo.setAckSystem(userXmlData.isAckSystem());
			userInfo.setAckWebViewer(userXmlData.isAckWebViewer());
			userInfo.setRadarGroupId(emptyIfNull(userXmlData.getRadarGroupId()));

			userInfo.setUserForwardDev(userXmlData.getUserForwardDev());
			userInfo.setUserLocNeeded(userXmlData.getUserLocNeeded());
			userInfo.setRestrictServer(emptyIfNull(userXmlData.getRestrictServer()));

			userInfo.setAuthAgent(userXmlData.getAuthTarget());
			userInfo.setUserForwardDev(userXmlData.getForwardTargets());

			// PrimaryGroupId
			Group primarayGroup = null;
			try {
				primarayGroup = getUserManager().getGroupByGroupId(env, userXmlData.getPrimaryGroupId());
			} catch (NotFoundException e) {
				result.addWarning("Group not exists: " + userXmlData.getPrimaryGroupId() + " Adding user(" +
						userInfo.getUserId() + ") to group import_v8");
				primarayGroup = UserToolbox.getOrCreateGroup("import_v8");
				userInfo.getGroups().add(primarayGroup);
			}

			userInfo.setPrimaryGroup(primarayGroup);


			// MostUsedLocationIds
			GetLocationsResult locations = getUserManager().getLocationByIds(userXmlData.getMostUsedLocationIds());
			userInfo.getMostUsedLocations().addAll(locations.getLocations());
			for (Integer locationId : locations.getNotFoundLocations()) {
				result.addWarning("Location not exists: " + locationId + " Not set as most used location to user(" +
						userInfo.getUserId() + ")");
			}

			// LocationIds

			locations = getUserManager().getLocationByIds(userXmlData.getLocationIds());
			userInfo.getLocations().addAll(locations.getLocations());
			for (Integer locationId : locations.getNotFoundLocations()) {
				result.addWarning("Location not exists: " + locationId + " Not set as location to user(" +
						userInfo.getUserId() + ")");
			}


			// GroupIds


			for (String groupId : userXmlData.getGroupIds()) {
				try {
					userInfo.getGroups().add(getUserManager().getGroupByGroupId(env, groupId));
				} catch (NotFoundException e) {
					result.addWarning("Group not exists: " + groupId + " User(" +
							userInfo.getUserId() + ") not added into it.");
				}
			}

			// AllowedRights
			for (String rightId : userXmlData.getAllowedRights()) {
				try {
					userInfo.getForcedRights().allow(getRight(rightId));
				} catch (NotFoundException e) {
					result.addWarning("Right not exists: " + rightId + " Not set(allow) to user(" +
							userInfo.getUserId() + ").");
				}
			}


			// RestrictedRights
			for (String rightId : userXmlData.getRestrictedRights()) {
				try {
					userInfo.getForcedRights().restrict(getRight(rightId));
				} catch (NotFoundException e) {
					result.addWarning("Right not exists: " + rightId + " Not set(restrict) to user(" +
							userInfo.getUserId() + ").");
				}
			}

			userInfo.setAccountType(UserAccountTypeEnum.convert(userXmlData.getAccountType()));

			UserEditData editData = new UserEditData();
			editData.setUserInfo(userInfo);


			// Fills a fresh preference set with every value the XML carries; preferences absent
			// from the XML take whatever setValue gives for null.
			EditPreferences pref = new EditPreferences();

			pref.getLanguage().setValue(userXmlData.getLanguage());
			pref.getTheme().setValue(userXmlData.getTheme());

			pref.getIconScheme().setValue(userXmlData.getIconScheme());
			pref.getDefaultPage().setValue(userXmlData.getDefaultPage());
			pref.getThumbnail().setValue(userXmlData.getThumbnail());
			pref.getAnimation().setValue(userXmlData.getAnimation());
			pref.getWorklistAutoRefresh().setValue(userXmlData.getWorklistAutoRefresh());
			pref.getWorklistRefreshPeriod().setValue(userXmlData.getWorklistRefreshPeriod());
			pref.getDashboardPolltime().setValue(userXmlData.getDashboardPolltime());
			pref.getLogoutConfirm().setValue(userXmlData.getLogoutConfirm());
			pref.getMultilineIcons().setValue(userXmlData.getMultilineIcons());
			pref.getAutoOpen().setValue(userXmlData.getAutoOpen());
			pref.getDashletAutoTop().setValue(userXmlData.getDashletAutoTop());
			pref.getBurnMediaType().setValue(userXmlData.getBurnMediaType());
			pref.getBurnCompression().setValue(userXmlData.getBurnCompression());
			pref.getBurnAddViewer().setValue(userXmlData.getBurnAddViewer());
			pref.getBurnOmitSr().setValue(userXmlData.getBurnOmitSr());
			pref.getBurnProfileUser().setValue(userXmlData.getBurnProfileUser());
			pref.getViewerVersion().setValue(userXmlData.getViewerVersion());
			pref.getWvDoubleclickSpeed().setValue(userXmlData.getWvDoubleclickSpeed());
			pref.getWvDynamicHelp().setValue(userXmlData.getWvDynamicHelp());
			pref.getWvReportAreaSize().setValue(userXmlData.getWvReportAreaSize());
			pref.getWvShowScanned().setValue(userXmlData.getWvShowScanned());
			pref.getWvShowAnnotations().setValue(userXmlData.getWvShowAnnotations());
			pref.getWvLongClickSpeed().setValue(userXmlData.getWvLongClickSpeed());
			pref.getWvPopupAnimationSpeed().setValue(userXmlData.getWvPopupAnimationSpeed());
			pref.getWvDefaultLinking().setValue(userXmlData.getWvDefaultLinking());
			pref.getWvBgColor().setValue(userXmlData.getWvBgColor());
			pref.getWvMenuColor().setValue(userXmlData.getWvMenuColor());
			pref.getWvTextColor().setValue(userXmlData.getWvTextColor());
			pref.getWvImageOvelaysColor().setValue(userXmlData.getWvImageOvelaysColor());
			pref.getWvAnnDefColor().setValue(userXmlData.getWvAnnDefColor());
			pref.getWvAnnDefSelectedColor().setValue(userXmlData.getWvAnnDefSelectedColor());
			pref.getWvLayoutGridMovement().setValue(userXmlData.getWvLayoutGridMovement());
			pref.getWvLayoutGridBg().setValue(userXmlData.getWvLayoutGridBg());
			pref.getDoClearMarkers().setValue(userXmlData.getDoClearMarkers());
			pref.getFieldMarkerBegin().setValue(userXmlData.getFieldMarkerBegin());
			pref.getFieldMarkerEnd().setValue(userXmlData.getFieldMarkerEnd());
			pref.getLoginIgnoredUserContacts().setValue(userXmlData.getLoginIgnoredUserContacts());
			pref.getLoginLastConfirmDest().setValue(userXmlData.getLoginLastConfirmDest());
			pref.getShowRadiologist().setValue(userXmlData.getShowRadiologist());
			pref.getShowTranscriber().setValue(userXmlData.getShowTranscriber());
			pref.getKeyImageSize().setValue(userXmlData.getKeyImageSize());

			editData.setUserPreferences(pref);


			// Only an encoded value of at least 113 characters is kept; anything shorter,
			// including the "" written by export, becomes null before it is saved.
			String pw = userXmlData.getCodeForPw();
			if (pw != null && pw.length() < 113) {
				pw = null;
			}

			// Edit path. Each failed attempt reports, through UserRightException, one right that
			// has reached its limit; that right is forced to restrict and the save is retried.
			// With rights A and B both at their limit, the first try fails on A, the second on B,
			// and the third succeeds. The number of attempts equals the count of rights, and if
			// none succeeds the method throws.
			if (editNeeded) {

				boolean saved = false;

				for (int i = 0; i < getUserManager().getAllRights(env, false).size(); i++) {	// user rights limited

					try {
						// The password is written after editUser succeeds, including a null one,
						// and the weak-password warning is added only on this path.
						getUserManager().editUser(env, editData, "not empty", ignoreMfaValidation);

						// encodedPw can be null here if the user's password does not fit into security policy.
						// the null has to write into db in this case.
						getUserManager().changeUserEncodedPw(env, userXmlData.getUserId(), pw);

						if (pw == null) {
							result.addWarning("User " + userInfo.getUserId() + " had weak password. It is set to null.");
						}

						saved = true;

						break;

					} catch (UserRightException e) {
						// getRight can throw NotFoundException here, which is not caught by this
						// loop and leaves the method.
						userInfo.getForcedRights().restrict(getRight(e.getRightId()));
						result.addWarning("Right(" + e.getRightId() + ") has reached its limit. User(" +
								userInfo.getUserId() + ") set to force restrict.");
					}
				}

				if (!saved) {
					throw new UserRightException("Cannot change user rights to be able to save the user(" + userInfo.getUserId() + ")");
				}


			} else {


				// Create path with the same retry on right limits; the encoded password, possibly
				// null, goes in with the new user and no weak-password warning is added.
				boolean saved = false;

				for (int i = 0; i < getUserManager().getAllRights(env, false).size(); i++) {	// user rights limited

					try {
						getUserManager().addUserWithEncodedPw(env, editData, pw, ignoreMfaValidation);
						saved = true;

						break;

					} catch (UserRightException e) {
						userInfo.getForcedRights().restrict(getRight(e.getRightId()));
						result.addWarning("Right(" + e.getRightId() + ") has reached its limit. User(" +
								userInfo.getUserId() + ") set to force restrict.");
					}
				}

				if (!saved) {
					throw new UserRightException("Cannot change user rights to be able to save the user(" + userInfo.getUserId() + ")");
				}


			}

		}




		// Every dashlet in the XML is written back as a parameter list; null values are left out,
		// so each dashlet carries only the fields its type set during export. This also runs for
		// special accounts.
		for (DashletXmlData dashletXml : userXmlData.getDashlets()) {
			List<DashletParameter> params = new ArrayList<DashletParameter>();

			addDashletParam(params, "tab", dashletXml.getTab());
			addDashletParam(params, "caption", dashletXml.getCaption());
			addDashletParam(params, "visible", dashletXml.isVisible());
			addDashletParam(params, "size", dashletXml.getSize());
			addDashletParam(params, "pos", dashletXml.getPosition());
			addDashletParam(params, "pixelSize", dashletXml.getPixelSize());
			addDashletParam(params, "pixelPos", dashletXml.getPixelPos());
			addDashletParam(params, "counterValue", dashletXml.getCounterValue());
			addDashletParam(params, "group", dashletXml.getGroup());
			addDashletParam(params, "group_pos", dashletXml.getGroupPos());
			// The lowercased content type from export.
			addDashletParam(params, "dashlet_type", dashletXml.getContentType());

			addDashletParam(params, "refresh_time", dashletXml.getRefreshTimeSeconds());
			addDashletParam(params, "query", dashletXml.getQuery());
			addDashletParam(params, "expiration", dashletXml.getExpiration());
			addDashletParam(params, "history_length", dashletXml.getHistoryLength());

			addDashletParam(params, "stat_type", dashletXml.getStattype());
			addDashletParam(params, "display_type", dashletXml.getDisplay());
			addDashletParam(params, "dotcom", dashletXml.isDotcom());
			addDashletParam(params, "dotcom_dd", dashletXml.getDotcom_dd());

			addDashletParam(params, "url", dashletXml.getUrl());
			addDashletParam(params, "script", dashletXml.getScript());
			addDashletParam(params, "tileIndex", dashletXml.getTileIndex());
			addDashletParam(params, "activityTimeout", dashletXml.getActivityTimeout());

			// Each listed worklist is pinned for the dashlet's device type before updateDashlet
			// writes the dashlet itself.
			for (DashletWorklistElement elem : dashletXml.getWorklistNames()) {
				DashletToolbox.pinWorklist(dashletXml.getDeviceType(), elem.Owner(), elem.Name(), userXmlData.getUserId());
			}

			// The record file name from export picks which dashlet entry is updated for that
			// device type and user.
			DashletToolbox.updateDashlet(dashletXml.getDeviceType(), sess, dashletXml.getRecFileName(), params, userXmlData.getUserId());

		}

		// Shared data is written last, after the account exists.
		saveUserGroupCommonData(userXmlData, UserType.USER, userXmlData.getUserId(), sess, result);

		return result;
	}


	/**
	 * Same exists/update rule as users, checked on the group entity manager. Unknown rights only
	 * add warnings. Groups are saved once with editGroup or addGroup, then the shared data
	 * follows.
	 */
	public static UserImportResult saveGroupXmlData(Session sess, GroupXmlData groupXmlData, boolean update) throws OwnXMLParseException, EPException {

		Envelope env = sess.getEnvelope();

		UserImportResult result = new UserImportResult();


		boolean editNeeded = false;

		if (getGroupEntityManager().exists(groupXmlData.getId())) {
			if (update) {
				editNeeded = true;
			} else {
				throw new AlreadyExistsException();
			}
		}

		GroupEditData groupEditData  = new GroupEditData();

		Group group = groupEditData.getGroup();

		group.setId(groupXmlData.getId());
		// Reverses the string forms written by createGroupXmlData.
		group.setLocationNeeded(new YesNoDefaultConverter().stringToValue(groupXmlData.getLocationNeeded()));
		group.setReportEdit(new BrowserViewerDefault().stringToValue(groupXmlData.getReportEdit()));
		group.setTimezone(groupXmlData.getTimezone());
		group.setVisibleGroupIdsForMessaging(groupXmlData.getVisibleGroupIdsForMessaging());
		group.setAuthAgent(groupXmlData.getAuthTarget());
		group.setForwardTargets(groupXmlData.getForwardTargets());

		EditPreferences prefs = groupEditData.getPreferences();
		// Only the two preferences that group export writes are restored.
		prefs.getDefaultPage().setValue(groupXmlData.getDefaultStartPage());
		prefs.getViewerVersion().setValue(groupXmlData.getViewerVersion());

		for (String rightId : groupXmlData.getAllowedRights()) {
			try {
				group.getAccessList().allow(getRight(rightId));
			} catch (NotFoundException e) {
				result.addWarning("Right not exists: " + rightId + " Not set(allow) to group(" +
						group.getId() + ").");
			}
		}


		for (String rightId : groupXmlData.getRestrictedRights()) {
			try {
				group.getAccessList().restrict(getRight(rightId));
			} catch (NotFoundException e) {
				result.addWarning("Right not exists: " + rightId + " Not set(restrict) to group(" +
						group.getId() + ").");
			}
		}



		if (editNeeded) {
			getUserManager().editGroup(env, groupEditData);
		} else {
			getUserManager().addGroup(env, groupEditData);
		}

		saveUserGroupCommonData(groupXmlData, UserType.GROUP, group.getId(), sess, result);

		return result;
	}





	/**
	 * Shared by user and group import; groups use the '#'-prefixed id here, matching export.
	 * Report templates and xmlSettings.cfg that were written are collected and proliferated in a
	 * single call at the end.
	 */
	private static void saveUserGroupCommonData(UserGroupCommonXmlData xmlData, UserType type, String id, Session session, UserImportResult result) throws OwnXMLParseException, EPException {

		// groups are stored with a '#' prefix
		String userId = (UserType.GROUP.equals(type) ? "#" : "") + id;


		// Lists (report templates are handled separately)
		for (ListType listType : ListType.values()) {
			// Called for every ListType, including types the XML did not contain.
			ListDbToolbox.saveList(listType, session, userId, xmlData.getList(listType));
		}


		// property descriptions
		if (xmlData.getProfile() != null && !xmlData.getProfile().isEmpty()) {
			ProfileReader.write( type, userId, xmlData.getProfile() );
		}

		// Actions
		for (ActionXmlData actionXml : xmlData.getActions()) {
			// Each action's config is rebuilt as properties and converted with its stored file
			// name and the prefixed id. Its enabled state is recorded in the result before saving.
			// A SQL or EP failure is logged, turned into a warning, and the remaining actions are
			// still imported.
			IMProperties prop = new IMProperties();

			actionXml.getConfig().forEach((key, value) -> {
				prop.setProperty(key, value);
			});

			try {

				BaseAction<?> action = ActionDbToolbox.convertPropToAction(actionXml.getFileName(), userId, prop, actionXml.getCoercion(), null, null);

				result.addUserActionEnabled(new UserActionEnabled(
						action.getListOwner(), action.getListName(), action.getActionName(), action.isEnabled()));

				ActionDbToolbox.saveAction(action);

			} catch (SQLException | EPException e) {
				Helper.EXCEPTIONLOG(e);
				result.addWarning("Action not imported: " + e.getMessage());
			}
		}

		// Only report templates and xmlSettings.cfg are added here, so only they are proliferated;
		// lists, actions, profile and coercion are not in this list.
		List<UserFile> files = new ArrayList<>();

		// Report Templates
		UserDir ud = new UserDir(userId);
		// Creates the account directory first so the template files below have a place to go.
		ud.create();
		UserFile tmpltDir = ud.getUserFile("report_templates");
		for (ReportXmlData reportXml : xmlData.getReports()) {
			// Rejects names that resolve outside the template directory or to the directory
			// itself. A warning is added and that template is skipped.
			if (!isInsideDir(tmpltDir.toFile(), reportXml.getFileName())) {
				result.addWarning("Report template not imported: " + reportXml.getFileName());
				continue;
			}

			// The target path is the template directory plus "/" plus the bare name checked just
			// above.
			String newFileName = tmpltDir.toFile().getAbsolutePath() + "/" + reportXml.getFileName();

			Helper.writeTextFile(newFileName, reportXml.getReport());

			// Tracked by its path relative to the account directory for proliferation.
			files.add(ud.getUserFile("report_templates/" + reportXml.getFileName()));
		}


		// XML Templates
		if (!xmlData.getXmlTemplates().isEmpty()) {
			UserFile confFile = ud.getUserFile("xmlSettings.cfg");

			IMProperties conf = new IMProperties();

			if (confFile.exists()) {
				conf.recRead(confFile.toString());
			}

			for (Map.Entry<String, String> entry : xmlData.getXmlTemplates().entrySet()) {
				conf.setProperty(entry.getKey(), entry.getValue());
			}

			conf.recWrite(confFile.toString());

			files.add(confFile);
		}

		// Viewer Coercion file
		String coer = xmlData.getViewerCoercion();
		// A null coercion keeps whatever mapping the account already has.
		if (coer != null) {
			DicomToolbox.writeMappingUser(userId, coer);
		}



		// Proliferate
		UserFile.proliferate(session, files, ProliferateFileResource.ProliferateMode.NORMAL);
	}



	/**
	 * Maps null to "" and returns any other string unchanged, including "".
	 */
	private static String emptyIfNull(String s) {
		if (s == null) {
			return "";
		}
		return s;
	}

	/**
	 * Null or empty names fail. The name is resolved against the normalized absolute directory and
	 * normalized again, then must stay below it. With base /d/report_templates: "a.txt" passes,
	 * "../x" becomes /d/x and fails, "." equals the base and fails, and an absolute "/etc/x"
	 * resolves to itself and fails.
	 */
	private static boolean isInsideDir(File dir, String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			return false;
		}
		Path base = dir.toPath().toAbsolutePath().normalize();
		Path target = base.resolve(fileName).normalize();
		return target.startsWith(base) && !target.equals(base);
	}

	/**
	 * Null values are skipped, so the dashlet gets no parameter for that key at all.
	 */
	private static void addDashletParam(List<DashletParameter> params, String key, String value) {
		if (value == null) {
			return;
		}
		params.add(new DashletParameter(key, value));
	}

	/**
	 * Stringified; 30 becomes "30". Null is skipped.
	 */
	private static void addDashletParam(List<DashletParameter> params, String key, Integer value) {
		if (value == null) {
			return;
		}
		addDashletParam(params, key, "" + value);
	}

	/**
	 * Stringified; true becomes "true". Null is skipped.
	 */
	private static void addDashletParam(List<DashletParameter> params, String key, Boolean value) {
		if (value == null) {
			return;
		}
		addDashletParam(params, key, "" + value);
	}

	/**
	 * Splits a coordinate into two keys; key "pos" with (2, 5) gives pos_x "2" and pos_y "5". The
	 * Integer casts pick the Integer overload, so a null component is skipped as well.
	 */
	private static void addDashletParam(List<DashletParameter> params, String key, Coord value) {
		if (value == null) {
			return;
		}
		addDashletParam(params, key + "_x", (Integer) value.getX());
		addDashletParam(params, key + "_y", (Integer) value.getY());
	}

}
