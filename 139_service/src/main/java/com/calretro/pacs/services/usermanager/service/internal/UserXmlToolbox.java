/*
 * Converts users and groups between their editable in-memory models and XML data objects, in both
 * directions. The create methods read a user or group, along with its preferences, rights, lists,
 * profile, actions and (for users) dashlets, and copy them into UserXmlData or GroupXmlData. The
 * save methods take such objects, rebuild the edit models, add or edit the record through the user
 * manager, and then store dashlets, lists, profile and actions. Lists and actions are keyed by the
 * id, with a "#" prefix for groups. User import returns readable warning strings for groups,
 * locations and rights it had to skip, rather than failing on them.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.entities.actions.ActionCommonEntity;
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
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ActionXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.DashletXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListXmlData;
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

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers. The access, group and user managers and the getRight lookup come from
 * the inherited base class, so every method here goes through those shared accessors.
 */
public class UserXmlToolbox extends UserBaseToolbox {

  public static UserXmlData createUserXmlData (Session sess, UserEditData userEditData)
    throws OwnXMLParseException, EPException {

    if (userEditData == null) {
      return null;
    }

    UserXmlData userXmlData = new UserXmlData ();

    UserInfo userInfo = userEditData.getUserInfo ();
    String userId = userInfo.getUserId ();
    userXmlData.setUserId (userId);

    // Marks the two fixed accounts; it is matched again in saveUserXmlData so that export and
    // import skip the same fields.
    boolean specUser = "@support".equals (userId) || "@system".equals (userId);

    if (!specUser) {
      userXmlData.setUserId (userInfo.getUserId ());
      userXmlData.setFullName (userInfo.getFullName ());
      userXmlData.setEmail1 (userInfo.getEmail1 ());
      userXmlData.setEmail2 (userInfo.getEmail2 ());
      userXmlData.setEmail3 (userInfo.getEmail3 ());
      userXmlData.setAddress (userInfo.getAddress ());
      userXmlData.setPhone1 (userInfo.getPhone1 ());
      userXmlData.setPhone2 (userInfo.getPhone2 ());

      // The password-expiry and revision settings are written by name. On import they are read
      // back as plain strings and passed straight to the UserInfo setters.
      userXmlData.setUserPwExpire (userInfo.getUserPwExpire ().getName ());
      userXmlData.setUserPwDay (userInfo.getUserPwDay ());
      userXmlData.setUserPwRev (userInfo.getUserPwRev ().getName ());
      userXmlData.setUserPwCha (userInfo.isUserPwCha ());
      userXmlData.setUserPwExpDate (userInfo.getUserPwExpDate ());
      userXmlData.setUserPwLoginCount (userInfo.getUserPwLoginCount ());

      userXmlData.setTimezone (userInfo.getTimezone ());
      userXmlData.setVisibleGroupIdsForMessaging (userInfo.getVisibleGroupIdsForMessaging ());



      userXmlData.setUserNote (userInfo.getUserNote ());
      userXmlData.setRadiologistId (userInfo.getRadiologistId ());
      // The converters turn the typed values into the string form stored in XML. saveGroupXmlData
      // uses the matching stringToValue to read such strings back.
      userXmlData.setUserReportEdit (new BrowserViewerDefault ().valueToString (userInfo.getUserReportEdit ()));
      userXmlData.setAckSystem (userInfo.isAckSystem ());
      userXmlData.setAckWebViewer (userInfo.isAckWebViewer ());
      userXmlData.setRadarGroupId (userInfo.getRadarGroupId ());
      userXmlData.setUserForwardDev (userInfo.getUserForwardDev ());
      userXmlData.setUserLocNeeded (new YesNoDefaultConverter ().valueToString (userInfo.getUserLocNeeded ()));
      userXmlData.setRestrictServer (userInfo.getRestrictServer ());
      // Requires a primary group. A user without one fails here with a NullPointerException before
      // anything else is filled.
      userXmlData.setPrimaryGroupId (userInfo.getPrimaryGroup ().getId ());

      userXmlData.setAuthTarget (userInfo.getAuthAgent ());
      userXmlData.setForwardTargets (userInfo.getUserForwardDev ());

      // Only ids are stored. On import they are resolved back to objects, and any id that no
      // longer exists is reported as a warning instead of failing.
      for (Location loc : userInfo.getMostUsedLocations ()) {
        userXmlData.getMostUsedLocationIds ().add (loc.getId ());
      }
      for (Group g : userInfo.getGroups ()) {
        userXmlData.getGroupIds ().add (g.getId ());
      }
      for (Location loc : userInfo.getLocations ()) {
        userXmlData.getLocationIds ().add (loc.getId ());
      }
      // The password comes from the access entity, not from UserInfo. A missing access record or a
      // null password is written as an empty string, so setCodeForPw never receives null.
      String password = null;
      AccessEntity ae = getAccessEntityManager ().getAccessByUserId (userId);
      if (ae != null) {
        password = ae.getPassword ();
      }
      if (password == null) {
        password = "";
      }
      userXmlData.setCodeForPw (password);
    }

    // Preferences are copied for every user, including the special ones. Each preference getter
    // must return a non-null holder, since getValue is called on it directly.
    EditPreferences pref = userEditData.getUserPreferences ();
    userXmlData.setLanguage (pref.getLanguage ().getValue ());
    userXmlData.setTheme (pref.getTheme ().getValue ());
    userXmlData.setIconScheme (pref.getIconScheme ().getValue ());
    userXmlData.setDefaultPage (pref.getDefaultPage ().getValue ());
    userXmlData.setThumbnail (pref.getThumbnail ().getValue ());
    userXmlData.setAnimation (pref.getAnimation ().getValue ());
    userXmlData.setWorklistAutoRefresh (pref.getWorklistAutoRefresh ().getValue ());
    userXmlData.setWorklistRefreshPeriod (pref.getWorklistRefreshPeriod ().getValue ());
    userXmlData.setDashboardPolltime (pref.getDashboardPolltime ().getValue ());
    userXmlData.setLogoutConfirm (pref.getLogoutConfirm ().getValue ());
    userXmlData.setMultilineIcons (pref.getMultilineIcons ().getValue ());
    userXmlData.setAutoOpen (pref.getAutoOpen ().getValue ());
    userXmlData.setDashletAutoTop (pref.getDashletAutoTop ().getValue ());
    userXmlData.setBurnMediaType (pref.getBurnMediaType ().getValue ());
    userXmlData.setBurnCompression (pref.getBurnCompression ().getValue ());
    userXmlData.setBurnAddViewer (pref.getBurnAddViewer ().getValue ());
    userXmlData.setBurnOmitSr (pref.getBurnOmitSr ().getValue ());
    userXmlData.setBurnProfileUser (pref.getBurnProfileUser ().getValue ());
    userXmlData.setViewerVersion (pref.getViewerVersion ().getValue ());
    userXmlData.setWvDoubleclickSpeed (pref.getWvDoubleclickSpeed ().getValue ());
    userXmlData.setWvDynamicHelp (pref.getWvDynamicHelp ().getValue ());
    userXmlData.setWvReportAreaSize (pref.getWvReportAreaSize ().getValue ());
    userXmlData.setWvShowScanned (pref.getWvShowScanned ().getValue ());
    userXmlData.setWvShowAnnotations (pref.getWvShowAnnotations ().getValue ());
    userXmlData.setWvLongClickSpeed (pref.getWvLongClickSpeed ().getValue ());
    userXmlData.setWvPopupAnimationSpeed (pref.getWvPopupAnimationSpeed ().getValue ());
    userXmlData.setWvDefaultLinking (pref.getWvDefaultLinking ().getValue ());
    userXmlData.setWvBgColor (pref.getWvBgColor ().getValue ());
    userXmlData.setWvMenuColor (pref.getWvMenuColor ().getValue ());
    userXmlData.setWvTextColor (pref.getWvTextColor ().getValue ());
    userXmlData.setWvImageOvelaysColor (pref.getWvImageOvelaysColor ().getValue ());
    userXmlData.setWvAnnDefColor (pref.getWvAnnDefColor ().getValue ());
    userXmlData.setWvAnnDefSelectedColor (pref.getWvAnnDefSelectedColor ().getValue ());
    userXmlData.setWvLayoutGridMovement (pref.getWvLayoutGridMovement ().getValue ());
    userXmlData.setWvLayoutGridBg (pref.getWvLayoutGridBg ().getValue ());
    userXmlData.setWvEnableWindowOpen (pref.getWvEnableWindowOpen ().getValue ());
    userXmlData.setDoClearMarkers (pref.getDoClearMarkers ().getValue ());
    userXmlData.setFieldMarkerBegin (pref.getFieldMarkerBegin ().getValue ());
    userXmlData.setFieldMarkerEnd (pref.getFieldMarkerEnd ().getValue ());
    userXmlData.setLoginIgnoredUserContacts (pref.getLoginIgnoredUserContacts ().getValue ());
    userXmlData.setLoginLastConfirmDest (pref.getLoginLastConfirmDest ().getValue ());

    // Special users pass null rights, so fillUserGroupCommonData skips the rights section for them
    // but still exports their lists, profile and actions.
    fillUserGroupCommonData (userXmlData, UserType.USER, userId, specUser ? null : userInfo.getForcedRights ());

    // Dashlets are fetched separately for device types 0, 1 and 2. The same number is passed to
    // fillDashletData so that each exported dashlet remembers which device layout it came from.
    fillDashletData (userXmlData, DashletToolbox.getUserDashlets (0, sess, userInfo.getUserId (), userInfo.getPrimaryGroupId(), false), 0);
    fillDashletData (userXmlData, DashletToolbox.getUserDashlets (1, sess, userInfo.getUserId (), userInfo.getPrimaryGroupId(), false), 1);
    fillDashletData (userXmlData, DashletToolbox.getUserDashlets (2, sess, userInfo.getUserId (), userInfo.getPrimaryGroupId(), false), 2);

    return userXmlData;
  }

  /**
   * Builds the XML form of a group from UserToolbox.getGroupEditData and returns null for a null
   * id. Only the default page and viewer version are taken from the group's preferences. Unlike
   * users, groups get no dashlets.
   */
  public static GroupXmlData createGroupXmlData (String groupId)
    throws OwnXMLParseException, EPException {

    if (groupId == null) {
      return null;
    }

    GroupEditData groupEditData = UserToolbox.getGroupEditData (groupId);

    Group g = groupEditData.getGroup ();

    GroupXmlData groupXmlData = new GroupXmlData ();
    groupXmlData.setId (g.getId ());
    groupXmlData.setLocationNeeded (new YesNoDefaultConverter ().valueToString (g.getLocationNeeded ()));
    groupXmlData.setReportEdit (new BrowserViewerDefault ().valueToString (g.getReportEdit ()));
    groupXmlData.setTimezone (g.getTimezone ());
    groupXmlData.setVisibleGroupIdsForMessaging (g.getVisibleGroupIdsForMessaging ());

    groupXmlData.setAuthTarget (g.getAuthAgent ());
    groupXmlData.setForwardTargets (g.getForwardTargets ());

    EditPreferences prefs = groupEditData.getPreferences ();
    groupXmlData.setDefaultStartPage (prefs.getDefaultPage ().getValue ());
    groupXmlData.setViewerVersion (prefs.getViewerVersion ().getValue ());

    // A group's rights are always passed here, taken from its access list, so rights are exported
    // for every group.
    fillUserGroupCommonData (groupXmlData, UserType.GROUP, groupId, g.getAccessList ());
    return groupXmlData;
  }

  /**
   * Collects the XML form of each list description into a HashSet. Entries whose XML data compare
   * equal collapse into one, and the original list order is not kept.
   */
  private static Set<ListXmlData> convertToListXml (List<ListDescription> lists) {
    Set<ListXmlData> xmlLists = new HashSet<> ();
    for (ListDescription list : lists) {
      xmlLists.add (list.getXmlData ());
    }
    return xmlLists;
  }

  /**
   * Fills the parts shared by users and groups: allowed and restricted right ids, every list type,
   * the profile and all stored actions. type decides whether the storage key gets the "#" group
   * prefix.
   */
  private static void fillUserGroupCommonData(
      UserGroupCommonXmlData xmlData,
      UserType type,
      String id,
      AccessList rights) throws EPException, OwnXMLParseException {
    // A null access list leaves both right collections untouched; this is the path taken for
    // special users.
    if (rights != null) {
      for (Right right : rights.getAllowedRights ()) {
        xmlData.getAllowedRights ().add (right.getId ());
      }
      for (Right right : rights.getRestrictedRights ()) {
        xmlData.getRestrictedRights ().add (right.getId ());
      }
    }
    // Lists and actions are stored under a key in which groups carry a leading "#". For example,
    // group "radiology" is looked up as "#radiology", while user "jsmith" stays "jsmith".
    String userId = (UserType.GROUP.equals (type) ? "#" : "") + id;

    // When the toolbox returns null, no list type is set at all. When it returns a map, every
    // ListType value is visited, so any type missing from the map reaches convertToListXml as
    // null.
    Map<ListType, List<ListDescription>> compEntities = ListDbToolbox.getUserLists (userId);
    if (compEntities != null) {
      for (ListType listType : ListType.values ()) {
        xmlData.setList (listType, convertToListXml (compEntities.get (listType)));
      }
    }
    // The profile is read with the plain id, not the "#" key used for lists and actions.
    xmlData.setProfile (ProfileReader.read (type, id, id, false));

    // An empty ActionType array is passed as the filter argument. Every returned action becomes
    // one ActionXmlData entry.
    for (BaseAction<?> action : ActionDbToolbox.getAllActions (userId, new ActionCommonEntity.ActionType[0])) {
      ActionXmlData actionXml = new ActionXmlData ();

      // The action's property form is flattened into string pairs through toString on each key and
      // value, which makes the config a plain string map for XML.
      ActionDbToolbox.convertActionToProp (action).forEach (
          (key, value) -> actionXml.getConfig ().put (key.toString (), value.toString ())
      );

      // Only edit and copy actions carry a coercion. Other action kinds leave it unset, and the
      // value is passed back unchanged to convertPropToAction on import.
      ActionSpecPart specPart = action.getSpecPart ();
      if (specPart instanceof ActionEditEntity) {
        actionXml.setCoercion (((ActionEditEntity)specPart).getCoercion ());
      } else if (specPart instanceof ActionCopyEntity) {
        actionXml.setCoercion (((ActionCopyEntity)specPart).getCoercion ());
      }

      // The file name joins the list name, server id and action type with dots and appends ".cnf".
      // For list "inbox", server 2 and type EDIT, it gives "inbox.2.EDIT.cnf".
      actionXml.setFileName (action.getListName () + "." + action.getCommonPart ().getServerId ()+ "." + action.getCommonPart ().getType () + ".cnf");
      xmlData.getActions ().add (actionXml);
    }
  }

  /**
   * Appends one DashletXmlData per dashlet to the user's list, each tagged with the given device
   * type. Common layout fields are always copied. The switch then adds the fields that only one
   * kind of dashlet has, by casting to its concrete class.
   */
  private static void fillDashletData (UserXmlData userXmlData, List<DashletBase> dashlets, int deviceType) {
    for (DashletBase dashlet : dashlets) {
      DashletXmlData dashletXml = new DashletXmlData ();

      dashletXml.setDeviceType (deviceType);

      // The content type is stored as its lowercased constant name, for example GENERIC_TABLE
      // becomes "generic_table". On import it is passed on as the "dashlet_type" parameter.
      dashletXml.setContentType (dashlet.getContentType ().toString ().toLowerCase ());
      dashletXml.setTab (dashlet.getTab ());
      dashletXml.setGroup (dashlet.getGroup ());
      dashletXml.setGroupPos (dashlet.getGroupPos ());
      dashletXml.setCaption (dashlet.getCaption ());
      dashletXml.setPosition (dashlet.getPosition ());
      dashletXml.setSize (dashlet.getSize ());
      dashletXml.setPixelSize (dashlet.getPixelSize ());
      dashletXml.setPixelPos (dashlet.getPixelPosition ());
      dashletXml.setCounterValue (dashlet.getCounterValue ());
      dashletXml.setRecFileName (dashlet.getRecFileName ());
      dashletXml.setVisible (dashlet.isVisible ());
      dashletXml.setTileIndex (dashlet.getTileIndex ());

      // Each case assumes the object is of the dashlet class matching its content type. A mismatch
      // would throw ClassCastException here.
      switch(dashlet.getContentType ()) {
        case GENERIC_TABLE:
          dashletXml.setQuery (((DashletGenericTable)dashlet).getQuery ());
          dashletXml.setRefreshTimeSeconds (((DashletGenericTable)dashlet).getRefreshTime ());
          break;
        case MESSAGES:
          dashletXml.setHistoryLength (((DashletMessages)dashlet).getHistoryLength ());
          dashletXml.setExpiration (((DashletMessages)dashlet).getExpiration ());
          dashletXml.setRefreshTimeSeconds (((DashletMessages)dashlet).getRefreshTime ());
          break;
        case STAT:
          dashletXml.setDisplay (((DashletStat)dashlet).getDisplay ().display ());
          dashletXml.setStattype (((DashletStat)dashlet).getStatType ().toString ());
          dashletXml.setActivityTimeout (((DashletStat)dashlet).getActivityTimeout ());
          dashletXml.setDotcom (((DashletStat)dashlet).isDotcom ());
          dashletXml.setDotcom_dd (((DashletStat)dashlet).getDotcomDropdown ());
          dashletXml.setRefreshTimeSeconds (((DashletStat)dashlet).getRefreshTime ());
          break;
        case TASKS:
          dashletXml.setRefreshTimeSeconds (((DashletTasks)dashlet).getRefreshTime ());
          break;
        case TWITTER: 
          dashletXml.setUrl (((DashletTwitter)dashlet).getUrl ());
          dashletXml.setScript (((DashletTwitter)dashlet).getScript ());
          break;
        case WEBPAGE:
          dashletXml.setUrl (((DashletWebpage)dashlet).getUrl ());
          break;
        case WORKLIST:
          dashletXml.setWorklistNames (((DashletWorklist)dashlet).getListNames ());
          dashletXml.setRefreshTimeSeconds (((DashletWorklist)dashlet).getRefreshTime ());
          break;
        // Content types without a case keep only the common fields. Their type-specific XML fields
        // stay unset, and the matching addDashletParam calls on import skip them as null.
        default: /* ignore */
      }


      userXmlData.getDashlets ().add (dashletXml);
    }
  }

  /**
   * Imports one user and returns warning messages for items that were skipped or changed. The user
   * record is added or edited first, unless it is a special account. Dashlets are then written,
   * and lists, profile and actions are saved last. Missing groups, locations and rights become
   * messages, while an existing user without update, or rights that cannot be satisfied, throw.
   */
  public static List<String> saveUserXmlData (Session sess, UserXmlData userXmlData, boolean update)
    throws OwnXMLParseException, EPException, SQLException {

    Envelope env = sess.getEnvelope ();
    List<String> messages = new ArrayList<>();

    // The same two fixed ids as in createUserXmlData. For them the user record is not touched, and
    // only dashlets and common data are saved.
    boolean specUser = "@system".equals (userXmlData.getUserId ())
      || "@support".equals (userXmlData.getUserId ());

    boolean editNeeded = false;

    // An existing access record with update=false aborts with AlreadyExistsException before
    // anything is written. With update=true the later save becomes an edit. A user that does not
    // exist is always added, whatever update says.
    if (getAccessEntityManager ().accessExists (userXmlData.getUserId ())) {
      if (!update) {
        throw new AlreadyExistsException ();
      } else {
        editNeeded = true;
      }
    }

    // The whole UserInfo rebuild and the add or edit call happen only for ordinary users. Special
    // users go straight to the dashlet loop.
    if (!specUser) {
      UserInfo userInfo = new UserInfo ();

      userInfo.setUserId (userXmlData.getUserId ());
      userInfo.setFullName (userXmlData.getFullName ());
      userInfo.setEmail1 (userXmlData.getEmail1 ());
      userInfo.setEmail2 (userXmlData.getEmail2 ());
      userInfo.setEmail3 (userXmlData.getEmail3 ());
      userInfo.setAddress (userXmlData.getAddress ());
      userInfo.setPhone1 (userXmlData.getPhone1 ());
      userInfo.setPhone2 (userXmlData.getPhone2 ());


      // These fields are normalized to "" instead of null before reaching UserInfo; the other
      // strings are passed as read from XML.
      userInfo.setUserPwExpire (emptyIfNull(userXmlData.getUserPwExpire ()));
      userInfo.setUserPwDay (userXmlData.getUserPwDay ());
      userInfo.setUserPwRev (userXmlData.getUserPwRev ());
      userInfo.setUserPwCha (userXmlData.isUserPwCha ());
      userInfo.setUserPwExpDate (userXmlData.getUserPwExpDate ());
      userInfo.setUserPwLoginCount (userXmlData.getUserPwLoginCount ());

      userInfo.setTimezone (userXmlData.getTimezone ());
      userInfo.setVisibleGroupIdsForMessaging (userXmlData.getVisibleGroupIdsForMessaging ());

      userInfo.setUserNote (emptyIfNull (userXmlData.getUserNote ()));
      userInfo.setRadiologistId (userXmlData.getRadiologistId ());
      userInfo.setUserReportEdit (userXmlData.getUserReportEdit ());
      userInfo.setAckSystem (userXmlData.isAckSystem ());
      userInfo.setAckWebViewer (userXmlData.isAckWebViewer ());
      userInfo.setRadarGroupId (emptyIfNull (userXmlData.getRadarGroupId ()));
      userInfo.setUserForwardDev (userXmlData.getUserForwardDev ());
      userInfo.setUserLocNeeded (userXmlData.getUserLocNeeded ());
      userInfo.setRestrictServer (emptyIfNull (userXmlData.getRestrictServer ()));

      userInfo.setAuthAgent (userXmlData.getAuthTarget ());
      // This replaces the value just set from getUserForwardDev, so the forward-targets field of
      // the XML decides the final setting.
      userInfo.setUserForwardDev (userXmlData.getForwardTargets ());

      // If the primary group is missing, the user is put into a group named "import_v8", which is
      // created if needed. That group is also added to the user's group set, and a warning records
      // the substitution.
      Group primarayGroup = null;
      try {
        primarayGroup = getUserManager ().getGroupByGroupId (env, userXmlData.getPrimaryGroupId ());
      } catch (NotFoundException e) {
        messages.add (
          "Group not exists: " + userXmlData.getPrimaryGroupId ()
          + " Adding user(" + userInfo.getUserId () + ") to group "+ "import_v8"
        );
        primarayGroup = UserToolbox.getOrCreateGroup ("import_v8");
        userInfo.getGroups ().add (primarayGroup);
      }
      userInfo.setPrimaryGroup (primarayGroup);

      // getLocationByIds splits the ids into found locations and ids it could not find. Found ones
      // are attached and each missing id adds one message. For example, ids [4, 9] with 9 absent
      // attach location 4 and report 9.
      GetLocationsResult locations = getUserManager ().getLocationByIds (userXmlData.getMostUsedLocationIds ());
      userInfo.getMostUsedLocations ().addAll (locations.getLocations ());

      for (Integer locationId : locations.getNotFoundLocations ()) {
        messages.add (
          "Location not exists: " + locationId
          + " Not set as most used location to user(" + userInfo.getUserId () + ")"
        );
      }

      locations = getUserManager ().getLocationByIds (userXmlData.getLocationIds ());
      userInfo.getLocations ().addAll (locations.getLocations ());

      for (Integer locationId : locations.getNotFoundLocations ()) {
        messages.add (
          "Location not exists: " + locationId
          + " Not set as location to user(" + userInfo.getUserId () + ")"
        );
      }

      // Each listed group is looked up on its own, so one missing group only drops that membership
      // and adds a message. The rest of the import goes on.
      for (String groupId : userXmlData.getGroupIds ()) {
        try {
          userInfo.getGroups ().add (getUserManager ().getGroupByGroupId (env, groupId));
        } catch (NotFoundException e) {
          messages.add (
            "Group not exists: " + groupId
            + " User(" + userInfo.getUserId () + ") not added into it."
          );
        }
      }

      // Forced rights are built from the XML right ids. An unknown id is reported and skipped
      // rather than failing the import.
      for (String rightId : userXmlData.getAllowedRights ()) {
        try {
          userInfo.getForcedRights ().allow (getRight (rightId));
        } catch (NotFoundException e) {
          messages.add (
            "Right not exists: " + rightId
            + " Not set(allow) to user(" + userInfo.getUserId () + ")."
          );
        }
      }
      for (String rightId : userXmlData.getRestrictedRights ()) {
        try {
          userInfo.getForcedRights ().restrict (getRight (rightId));
        } catch (NotFoundException e) {
          messages.add (
            "Right not exists: " + rightId
            + " Not set(restrict) to user(" + userInfo.getUserId () + ")."
          );
        }
      }


      // A fresh EditPreferences is filled from the XML, so preferences absent from the XML are set
      // to whatever null or default getUserXmlData returns, not kept from the stored user.
      UserEditData editData = new UserEditData ();
      editData.setUserInfo (userInfo);
      EditPreferences pref = new EditPreferences ();

      pref.getLanguage ().setValue (userXmlData.getLanguage ());
      pref.getTheme ().setValue (userXmlData.getTheme ());
      pref.getIconScheme ().setValue (userXmlData.getIconScheme ());
      pref.getDefaultPage ().setValue (userXmlData.getDefaultPage ());
      pref.getThumbnail ().setValue (userXmlData.getThumbnail ());
      pref.getAnimation ().setValue (userXmlData.getAnimation ());
      pref.getWorklistAutoRefresh ().setValue (userXmlData.getWorklistAutoRefresh ());
      pref.getWorklistRefreshPeriod ().setValue (userXmlData.getWorklistRefreshPeriod ());
      pref.getDashboardPolltime ().setValue (userXmlData.getDashboardPolltime ());
      pref.getLogoutConfirm ().setValue (userXmlData.getLogoutConfirm ());
      pref.getMultilineIcons ().setValue (userXmlData.getMultilineIcons ());
      pref.getAutoOpen ().setValue (userXmlData.getAutoOpen ());
      pref.getDashletAutoTop ().setValue (userXmlData.getDashletAutoTop ());
      pref.getBurnMediaType ().setValue (userXmlData.getBurnMediaType ());
      pref.getBurnCompression ().setValue (userXmlData.getBurnCompression ());
      pref.getBurnAddViewer ().setValue (userXmlData.getBurnAddViewer ());
      pref.getBurnOmitSr ().setValue (userXmlData.getBurnOmitSr ());
      pref.getBurnProfileUser ().setValue (userXmlData.getBurnProfileUser ());
      pref.getViewerVersion ().setValue (userXmlData.getViewerVersion ());
      pref.getWvDoubleclickSpeed ().setValue (userXmlData.getWvDoubleclickSpeed ());
      pref.getWvDynamicHelp ().setValue (userXmlData.getWvDynamicHelp ());
      pref.getWvReportAreaSize ().setValue (userXmlData.getWvReportAreaSize ());
      pref.getWvShowScanned ().setValue (userXmlData.getWvShowScanned ());
      pref.getWvShowAnnotations ().setValue (userXmlData.getWvShowAnnotations ());
      pref.getWvLongClickSpeed ().setValue (userXmlData.getWvLongClickSpeed ());
      pref.getWvPopupAnimationSpeed ().setValue (userXmlData.getWvPopupAnimationSpeed ());
      pref.getWvDefaultLinking ().setValue (userXmlData.getWvDefaultLinking ());
      pref.getWvBgColor ().setValue (userXmlData.getWvBgColor ());
      pref.getWvMenuColor ().setValue (userXmlData.getWvMenuColor ());
      pref.getWvTextColor ().setValue (userXmlData.getWvTextColor ());
      pref.getWvImageOvelaysColor ().setValue (userXmlData.getWvImageOvelaysColor ());
      pref.getWvAnnDefColor ().setValue (userXmlData.getWvAnnDefColor ());
      pref.getWvAnnDefSelectedColor ().setValue (userXmlData.getWvAnnDefSelectedColor ());
      pref.getWvLayoutGridMovement ().setValue (userXmlData.getWvLayoutGridMovement ());
      pref.getWvLayoutGridBg ().setValue (userXmlData.getWvLayoutGridBg ());
      pref.getDoClearMarkers ().setValue (userXmlData.getDoClearMarkers ());
      pref.getFieldMarkerBegin ().setValue (userXmlData.getFieldMarkerBegin ());
      pref.getFieldMarkerEnd ().setValue (userXmlData.getFieldMarkerEnd ());
      pref.getLoginIgnoredUserContacts ().setValue (userXmlData.getLoginIgnoredUserContacts ());
      pref.getLoginLastConfirmDest ().setValue (userXmlData.getLoginLastConfirmDest ());

      editData.setUserPreferences (pref);

      // The stored password value read back from the XML is passed to the encoded-password calls
      // below, for both new and edited users.
      String pw = userXmlData.getCodeForPw ();

      // Both branches retry the save while the user manager rejects a right as over its limit.
      // Each UserRightException force-restricts the reported right on this user and tries again.
      // The attempt count is the size of getAllRights, read again on every pass. With 3 rights,
      // two of them over limit, attempts 1 and 2 restrict one right each and attempt 3 saves.
      if (editNeeded) {
        boolean saved = false;
        // editUser and changeUserEncodedPw share one try block, so a rejection from either repeats
        // both calls on the next pass. getRight inside the catch can itself throw
        // NotFoundException, which ends the import.
        for (int i = 0; i < getUserManager ().getAllRights (env, false).size (); i++) {
          try {
            getUserManager ().editUser (env, editData, pw);
            getUserManager ().changeUserEncodedPw (env, userXmlData.getUserId (), pw);
            saved = true;
            break;
          } catch (UserRightException e) {
            userInfo.getForcedRights ().restrict (getRight (e.getRightId ()));
            messages.add(
                "Right("+e.getRightId ()+") has reached its limit. User("
                    + userInfo.getUserId()
                    + ") set to force restrict."
            );
          }
        }
        // Reached when every attempt was rejected, or when getAllRights is empty and the loop
        // never ran. In that case the user is not saved.
        if (!saved) {
          throw new UserRightException ("Cannot change user rights to be able to save the user("+userInfo.getUserId()+")");
        }
      } else {
        boolean saved = false;
        // Same retry scheme for a new user, with addUserWithEncodedPw as the single call retried.
        for (int i = 0; i < getUserManager ().getAllRights (env, false).size (); i++) {
          try {
            getUserManager ().addUserWithEncodedPw (env, editData, pw);
            saved = true;
            break;
          } catch (UserRightException e) {
            userInfo.getForcedRights ().restrict (getRight (e.getRightId ()));
            messages.add(
                "Right("+e.getRightId ()+") has reached its limit. User("
                    + userInfo.getUserId()
                    + ") set to force restrict."
            );
          }
        }
        if (!saved) {
          throw new UserRightException ("Cannot change user rights to be able to save the user("+userInfo.getUserId()+")");
        }
      }
    }
    // Dashlets are written for every user, including the special ones. Each dashlet becomes a list
    // of key/value parameters, and null XML fields produce no parameter, so only present fields
    // are sent to updateDashlet.
    for (DashletXmlData dashletXml : userXmlData.getDashlets ()) {
      List<DashletParameter> params = new ArrayList<> ();

      // The parameter keys must match the names DashletToolbox expects. Some use underscores, such
      // as "group_pos" and "refresh_time", and others camel case, such as "pixelSize" and
      // "tileIndex".
      addDashletParam (params, "tab", dashletXml.getTab ());
      addDashletParam (params, "caption", dashletXml.getCaption ());

      addDashletParam (params, "visible", dashletXml.isVisible ());

      addDashletParam (params, "size", dashletXml.getSize ());
      addDashletParam (params, "pos", dashletXml.getPosition ());

      addDashletParam (params, "pixelSize", dashletXml.getPixelSize ());
      addDashletParam (params, "pixelPos", dashletXml.getPixelPos ());

      addDashletParam (params, "counterValue", dashletXml.getCounterValue ());

      addDashletParam (params, "group", dashletXml.getGroup ());
      addDashletParam (params, "group_pos", dashletXml.getGroupPos ());

      addDashletParam (params, "dashlet_type", dashletXml.getContentType ());
      addDashletParam (params, "refresh_time", dashletXml.getRefreshTimeSeconds ());

      addDashletParam (params, "query", dashletXml.getQuery ());
      addDashletParam (params, "expiration", dashletXml.getExpiration ());
      addDashletParam (params, "history_length", dashletXml.getHistoryLength ());

      addDashletParam (params, "stat_type", dashletXml.getStattype ());
      addDashletParam (params, "display_type", dashletXml.getDisplay ());
      addDashletParam (params, "dotcom", dashletXml.isDotcom ());
      addDashletParam (params, "dotcom_dd", dashletXml.getDotcom_dd ());

      addDashletParam (params, "url", dashletXml.getUrl ());
      addDashletParam (params, "script", dashletXml.getScript ());

      addDashletParam (params, "tileIndex", dashletXml.getTileIndex ());

      addDashletParam (params, "activityTimeout", dashletXml.getActivityTimeout ());

      // Worklists named by the dashlet are pinned for its device type and this user before the
      // dashlet itself is updated.
      for (DashletWorklistElement elem : dashletXml.getWorklistNames ()) {
        DashletToolbox.pinWorklist(dashletXml.getDeviceType(), elem.Owner (), elem.Name (), userXmlData.getUserId ());
      }

      // The dashlet is matched by its recorded file name within its device type, and the collected
      // parameters are applied to it.
      DashletToolbox.updateDashlet (dashletXml.getDeviceType (), sess, dashletXml.getRecFileName (), params, userXmlData.getUserId ());
    }

    // Lists, profile and actions are saved after the user record and dashlets, under the plain
    // user id.
    saveUserGroupCommonData (userXmlData, UserType.USER, userXmlData.getUserId (), sess);

    return messages;
  }

  /**
   * Imports one group. The existence check and the update flag behave as in saveUserXmlData.
   * Unlike the user import, there are no warnings and no retry: an unknown right id propagates out
   * of getRight before the group is written.
   */
  public static void saveGroupXmlData (Session sess, GroupXmlData groupXmlData, boolean update)
    throws OwnXMLParseException, EPException {
    Envelope env = sess.getEnvelope ();

    boolean editNeeded = false;

    // An existing group with update=false throws AlreadyExistsException. Otherwise the flag only
    // selects editGroup over addGroup below.
    if (getGroupEntityManager ().exists (groupXmlData.getId ())) {
      if (!update) {
        throw new AlreadyExistsException ();
      } else {
        editNeeded = true;
      }
    }

    GroupEditData groupEditData = new GroupEditData ();
    Group group = groupEditData.getGroup ();
    group.setId (groupXmlData.getId ());
    // The stored strings are turned back into typed values with the same converters that
    // createGroupXmlData used to write them.
    group.setLocationNeeded (new YesNoDefaultConverter ().stringToValue (groupXmlData.getLocationNeeded ()));
    group.setReportEdit (new BrowserViewerDefault ().stringToValue (groupXmlData.getReportEdit ()));
    group.setTimezone (groupXmlData.getTimezone ());
    group.setVisibleGroupIdsForMessaging (groupXmlData.getVisibleGroupIdsForMessaging ());

    group.setAuthAgent (groupXmlData.getAuthTarget ());
    group.setForwardTargets (groupXmlData.getForwardTargets ());

    EditPreferences prefs = groupEditData.getPreferences ();
    prefs.getDefaultPage ().setValue (groupXmlData.getDefaultStartPage ());
    prefs.getViewerVersion ().setValue (groupXmlData.getViewerVersion ());

    // Rights go straight into the group's access list. A missing right is not caught here, unlike
    // the per-right messages in the user import.
    for (String rightId : groupXmlData.getAllowedRights ()) {
      group.getAccessList ().allow (getRight (rightId));
    }
    for (String rightId : groupXmlData.getRestrictedRights ()) {
      group.getAccessList ().restrict (getRight (rightId));
    }

    // The group record is written before its common data, so lists and actions are saved only once
    // addGroup or editGroup has returned without throwing.
    if (editNeeded) {
      getUserManager ().editGroup (env, groupEditData);
    } else {
      getUserManager ().addGroup (env, groupEditData);
    }

    // Saves lists, profile and actions under the group's id, which saveUserGroupCommonData
    // prefixes with "#".
    saveUserGroupCommonData (groupXmlData, UserType.GROUP, group.getId (), sess);
  }

  /**
   * Writes back what fillUserGroupCommonData exported: every list type, the profile when present,
   * and each action. One action failing with SQLException is logged, and the remaining actions are
   * still saved.
   */
  private static void saveUserGroupCommonData (UserGroupCommonXmlData xmlData, UserType type, String id, Session session)
    throws OwnXMLParseException, EPException {
    // Same key rule as on export: groups get a leading "#", so group "radiology" is saved as
    // "#radiology".
    String usedId = (UserType.GROUP.equals (type) ? "#" : "") + id;

    // Every ListType is saved, including ones the XML did not contain, with whatever
    // xmlData.getList returns for them.
    for (ListType listType : ListType.values ()) {
      ListDbToolbox.saveList (listType, session, usedId, xmlData.getList (listType));
    }

    // A null or empty profile leaves the stored profile as it is. Note that it is written under
    // the "#"-prefixed key, while export reads it by the plain id.
    if (xmlData.getProfile () != null && !xmlData.getProfile ().isEmpty ()) {
      ProfileReader.write (type, usedId, xmlData.getProfile ());
    }

    // Each action's string config is copied into IMProperties and turned back into an action with
    // the stored file name, key and coercion.
    for (ActionXmlData actionXml : xmlData.getActions ()) {
      IMProperties prop = new IMProperties ();
      actionXml.getConfig ().forEach ((key, value) -> prop.setProperty (key, value));
      try {
        ActionDbToolbox.saveAction (
            ActionDbToolbox.convertPropToAction (
                actionXml.getFileName (), usedId, prop, actionXml.getCoercion (), null
            )
        );
      } catch (SQLException e) {
        // A database error on one action is only logged, so the loop goes on and the import does
        // not report it to the caller.
        Helper.EXCEPTIONLOG (e);
      }
    }
  }

  /**
   * Returns s, or "" when s is null.
   */
  private static String emptyIfNull (String s) {
    if (s == null) {
      return "";
    }
    return s;
  }

  /**
   * Adds a parameter only when the value is non-null. Every other overload ends up here, so a null
   * never becomes a parameter.
   */
  private static void addDashletParam (List<DashletParameter> params, String key, String value) {
    if (value == null) {
      return;
    }
    params.add (new DashletParameter (key, value));
  }

  /**
   * Turns the number into its decimal string, so 30 becomes "30"; null adds nothing.
   */
  private static void addDashletParam (List<DashletParameter> params, String key, Integer value) {
    if (value == null) {
      return;
    }
    addDashletParam (params, key, "" + value);
  }

  /**
   * Turns the flag into "true" or "false"; null adds nothing.
   */
  private static void addDashletParam (List<DashletParameter> params, String key, Boolean value) {
    if (value == null) {
      return;
    }
    addDashletParam (params, key, "" + value);
  }

  /**
   * Splits a coordinate into two parameters with "_x" and "_y" added to the key. For key "pos" and
   * coordinate (2, 5), this gives "pos_x" = "2" and "pos_y" = "5". A null coordinate adds neither.
   */
  private static void addDashletParam (List<DashletParameter> params, String key, Coord value) {
    if (value == null) {
      return;
    }
    addDashletParam (params, key + "_x", value.getX ());
    addDashletParam (params, key + "_y", value.getY ());
  }

}
