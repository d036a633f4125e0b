/*
 * Converts user and group configuration between the live user-manager objects and the serializable
 * *XmlData beans, in both directions. The export side (createUserXmlData, createGroupXmlData)
 * reads from several sources: identity, rights and preferences, worklist-style list definitions
 * from ConfigIOLists, the profile from ProfileReader, action .cfg/.coercion files from the owner's
 * list folder, and dashlets from DashletToolbox. The import side (saveUserXmlData,
 * saveGroupXmlData) first adds or edits the user or group through the user manager. Only then does
 * it write dashlets, lists, profile and action files back to the same stores. Both directions
 * address a group's files by its id prefixed with "#" and a user's files by the bare id, and the
 * shared fillUserGroupCommonData/saveUserGroupCommonData pair mirror each other field for field.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.modules.gwt.colidmapper.types.BrowserViewerDefault;
import com.calretro.pacs.modules.gwt.colidmapper.types.YesNoDefaultConverter;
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
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserEditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ActionXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.CondBgXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.DashletXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlCell;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlElem;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlList;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListDescXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.SortXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserGroupCommonXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.toolbox.DashletToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.ConditionBackground;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.KeyValueElem;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutCell;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutElem;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutList;
import com.calretro.pacs.viewer.generate.generatedFiles.ListDescription;
import com.calretro.pacs.viewer.generate.generatedFiles.Lists;
import com.calretro.pacs.viewer.generate.generatedFiles.TagChoiceSortDirection;
import com.calretro.pacs.viewer.generate.generatedFiles.WlFilter;
import com.calretro.pacs.viewer.generate.generatedFiles.WlSort;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIOLists;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stateless collection of static converters; everything it keeps between calls lives in the
 * external stores it reads and writes, so export followed by import of the same bean round-trips
 * through those stores rather than through any field here.
 */
public class XmlToolbox extends BaseToolbox {
    /**
     * Builds the export bean for one user from its edit data, returning null when no edit data is
     * given. The user's password value is taken from the stored access record rather than from
     * userEditData. Lists, profile, actions and dashlets are then gathered from their own stores
     * by the helpers below.
     */
    public static UserXmlData createUserXmlData(final Session sess, final UserEditData userEditData) throws OwnXMLParseException {
        if (userEditData == null) {
            return null;
        }
        final UserXmlData userXmlData = new UserXmlData();
        final UserInfo userInfo = userEditData.getUserInfo();
        final String userId = userInfo.getUserId();
        userXmlData.setUserId(userId);
        // The two special accounts "@support" and "@system" export only their id, preferences,
        // lists, profile, actions and dashlets. Contact data, password settings, group and
        // location membership, the password value and forced rights are all skipped for them.
        final boolean specUser = "@support".equals(userId) || "@system".equals(userId);

        if (!specUser) {
            userXmlData.setUserId(userInfo.getUserId());
            userXmlData.setFullName(userInfo.getFullName());
            userXmlData.setEmail1(userInfo.getEmail1());
            userXmlData.setEmail2(userInfo.getEmail2());
            userXmlData.setEmail3(userInfo.getEmail3());
            userXmlData.setAddress(userInfo.getAddress());
            userXmlData.setPhone1(userInfo.getPhone1());
            userXmlData.setPhone2(userInfo.getPhone2());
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
            // The tri-state report-edit and location-needed values are turned into strings through
            // their converters; saveUserXmlData hands these strings straight back to UserInfo
            // setters, so the string form is what crosses the bean.
            userXmlData.setUserReportEdit(new BrowserViewerDefault().valueToString(userInfo.getUserReportEdit()));
            userXmlData.setAckSystem(userInfo.isAckSystem());
            userXmlData.setAckWebViewer(userInfo.isAckWebViewer());
            userXmlData.setRadarGroupId(userInfo.getRadarGroupId());
            userXmlData.setUserForwardDev(userInfo.getUserForwardDev());
            userXmlData.setUserLocNeeded(new YesNoDefaultConverter().valueToString(userInfo.getUserLocNeeded()));
            userXmlData.setRestrictServer(userInfo.getRestrictServer());
            // getPrimaryGroup() is dereferenced without a check, so a non-special user must have a
            // primary group or export fails with a NullPointerException.
            userXmlData.setPrimaryGroupId(userInfo.getPrimaryGroup().getId());
            // Locations and groups are exported by id only; on import each id is resolved back to
            // an object through the user manager.
            for (final Location loc : userInfo.getMostUsedLocations()) {
                userXmlData.getMostUsedLocationIds().add(loc.getId());
            }
            for (final Group g : userInfo.getGroups()) {
                userXmlData.getGroupIds().add(g.getId());
            }
            for (final Location loc : userInfo.getLocations()) {
                userXmlData.getLocationIds().add(loc.getId());
            }

            // The password comes from the access record for this id, not from UserInfo. A missing
            // record or a null stored value both become the empty string, so the exported bean
            // never carries null here.
            String password = null;
            final AccessEntity ae = getAccessEntityManager().getAccessByUserId(userId);
            if (ae != null) {
                password = ae.getPassword();
            }
            if (password == null) {
                password = "";
            }
            userXmlData.setCodeForPw(password);
        }

        final UserEditPreferences pref = userEditData.getUserPreferences();

        userXmlData.setLanguage(pref.getLanguage());
        // Scheme data is optional on export; when absent the four scheme fields stay unset. On
        // import a UserSchemeData is created unconditionally and filled from whatever the bean
        // holds.
        if (pref.getSchemeData() != null) {
            userXmlData.setTheme(pref.getSchemeData().getTheme());
            userXmlData.setIconScheme(pref.getSchemeData().getIconScheme());
            userXmlData.setBaseColor(pref.getSchemeData().getBaseColor());
            userXmlData.setActiveColor(pref.getSchemeData().getActiveColor());
        }
        userXmlData.setDefaultPage(pref.getDefaultPage());
        userXmlData.setThumbnail(pref.getThumbnail());
        userXmlData.setAnimation(pref.getAnimation());
        userXmlData.setWorklistAutoRefresh(pref.getWorklistAutoRefresh());
        userXmlData.setWorklistRefreshPeriod(pref.getWorklistRefreshPeriod());
        userXmlData.setDashboardPolltime(pref.getDashboardPolltime());
        userXmlData.setLogoutConfirm(pref.getLogoutConfirm());
        userXmlData.setMultilineIcons(pref.getMultilineIcons());
        userXmlData.setAutoOpen(pref.getAutoOpen());
        userXmlData.setDashletAutoTop(pref.getDashletAutoTop());
        userXmlData.setBurnMediaType(pref.getBurnMediaType());
        userXmlData.setBurnCompression(pref.getBurnCompression());
        userXmlData.setBurnAddViewer(pref.getBurnAddViewer());
        userXmlData.setBurnOmitSr(pref.getBurnOmitSr());
        userXmlData.setBurnProfileUser(pref.getBurnProfileUser());
        userXmlData.setViewerVersion(pref.getViewerVersion());
        userXmlData.setWvDoubleclickSpeed(pref.getWvDoubleclickSpeed());
        userXmlData.setWvDynamicHelp(pref.getWvDynamicHelp());
        userXmlData.setWvReportAreaSize(pref.getWvReportAreaSize());
        userXmlData.setWvShowScanned(pref.getWvShowScanned());
        userXmlData.setWvShowAnnotations(pref.getWvShowAnnotations());
        userXmlData.setWvLongClickSpeed(pref.getWvLongClickSpeed());
        userXmlData.setWvPopupAnimationSpeed(pref.getWvPopupAnimationSpeed());
        userXmlData.setWvDefaultLinking(pref.getWvDefaultLinking());
        userXmlData.setWvDefaultRuler(pref.getWvDefaultRuler());
        userXmlData.setWvBgColor(pref.getWvBgColor());
        userXmlData.setWvMenuColor(pref.getWvMenuColor());
        userXmlData.setWvTextColor(pref.getWvTextColor());
        userXmlData.setWvImageOvelaysColor(pref.getWvImageOvelaysColor());
        userXmlData.setWvAnnDefColor(pref.getWvAnnDefColor());
        userXmlData.setWvAnnDefSelectedColor(pref.getWvAnnDefSelectedColor());
        userXmlData.setWvLayoutGridMovement(pref.getWvLayoutGridMovement());
        userXmlData.setWvLayoutGridBg(pref.getWvLayoutGridBg());
        userXmlData.setWvEnableWindowOpen(pref.getWvEnableWindowOpen());
        userXmlData.setDoClearMarkers(pref.getDoClearMarkers());
        userXmlData.setFieldMarkerBegin(pref.getFieldMarkerBegin());
        userXmlData.setFieldMarkerEnd(pref.getFieldMarkerEnd());
        userXmlData.setLoginIgnoredUserContacts(pref.getLoginIgnoredUserContacts());
        userXmlData.setLoginLastConfirmDest(pref.getLoginLastConfirmDest());

        // For special users null rights are passed, which makes fillUserGroupCommonData skip both
        // rights loops and leave the allowed/restricted sets empty.
        fillUserGroupCommonData(userXmlData, UserType.USER, userId, specUser ? null : userInfo.getForcedRights());

        // Dashlets are fetched separately for device types 0, 1 and 2, and the same number is
        // passed on so every exported dashlet remembers which device set it came from;
        // saveUserXmlData uses that value to route it back.
        fillDashletData(userXmlData, DashletToolbox.getUserDashlets(0, null, userInfo.getUserId(), userInfo.getPrimaryGroupId(), false), 0);
        fillDashletData(userXmlData, DashletToolbox.getUserDashlets(1, null, userInfo.getUserId(), userInfo.getPrimaryGroupId(), false), 1);
        fillDashletData(userXmlData, DashletToolbox.getUserDashlets(2, null, userInfo.getUserId(), userInfo.getPrimaryGroupId(), false), 2);

        return userXmlData;
    }

    /**
     * Builds the export bean for one group, returning null for a null id. Unlike users, a group's
     * rights come from its access list and are always exported, and the group has no dashlets or
     * password.
     */
    public static GroupXmlData createGroupXmlData(final String groupId) throws NotFoundException, OwnXMLParseException {
        if (groupId == null) {
            return null;
        }

        final Group g = UserToolbox.getGroupByGroupId(groupId);
        final GroupXmlData groupXmlData = new GroupXmlData();

        groupXmlData.setId(g.getId());
        groupXmlData.setDefaultStartPage(g.getDefaultStartPage());
        // Same converters as for users, reversed in saveGroupXmlData via stringToValue.
        groupXmlData.setLocationNeeded(new YesNoDefaultConverter().valueToString(g.getLocationNeeded()));
        groupXmlData.setReportEdit(new BrowserViewerDefault().valueToString(g.getReportEdit()));
        groupXmlData.setTimezone(g.getTimezone());
        groupXmlData.setVisibleGroupIdsForMessaging(g.getVisibleGroupIdsForMessaging());
        groupXmlData.setViewerVersion(g.getViewerVersion());

        // Passing UserType.GROUP makes the shared helper look up lists and action files under "#"
        // plus the group id.
        fillUserGroupCommonData(groupXmlData, UserType.GROUP, groupId, g.getAccessList());

        return groupXmlData;
    }

    /**
     * Turns each stored GuiList into a ListXmlData carrying its name and description. A list
     * without a description still gets an empty ListDescXmlData, so the bean's description is
     * never null. The result is a HashSet, so the order of the source lists is not kept.
     */
    private static Set<ListXmlData> convertToListXml(final Iterable<GuiList> lists) {
        final Set<ListXmlData> xmlLists = new HashSet<>();

        for (final GuiList list : lists) {
            final ListXmlData listXmlData = new ListXmlData();
            listXmlData.setName(list.getName());
            final ListDescXmlData descXmlData = new ListDescXmlData();

            final ListDescription listDescription = list.getListdescription();
            // Sort and condition-background lists are null-checked, while the filter, compound and
            // container lists are used directly and must be non-null whenever a description
            // exists.
            if (listDescription != null) {
                if (listDescription.getSortList() != null) {
                    for (final WlSort sort : listDescription.getSortList()) {
                        final SortXmlData sortXml = new SortXmlData();
                        sortXml.setColId(sort.getColid());
                        // The sort direction is exported as the raw value of its choice tag;
                        // saveListXml rebuilds the tag from this value with new
                        // TagChoiceSortDirection(direction).
                        sortXml.setDirection(sort.getSortdirection().getValue());
                        descXmlData.getSorts().add(sortXml);
                    }
                }

                descXmlData.setFilters(convertToFilterXml(listDescription.getFilterList()));

                descXmlData.setBgColor(listDescription.getBackgroundcolor());
                descXmlData.setShowHeader(listDescription.isShowheader());
                if (listDescription.getConditionbackgroundList() != null) {
                    for (final ConditionBackground bg : listDescription.getConditionbackgroundList()) {
                        final CondBgXmlData condBgXml = new CondBgXmlData();
                        condBgXml.setColor(bg.getColor());
                        // Each conditional background keeps its own filter set, converted with the
                        // same helper as the list-level filters.
                        condBgXml.setFilters(convertToFilterXml(bg.getFilterList()));
                        descXmlData.getCondBgs().add(condBgXml);
                    }
                }
                // Compounds and containers are copied into new HashSets, so duplicate names
                // collapse and their order is not kept.
                descXmlData.setCompounds(new HashSet<>(listDescription.getCompoundListString()));
                descXmlData.setContainers(new HashSet<>(listDescription.getContainerListString()));

                // The layout tree is converted recursively; a missing layout element yields a null
                // layout in the bean.
                descXmlData.setLayout(getLayoutFromTag(listDescription.getLayoutelem()));
            }

            listXmlData.setListDesc(descXmlData);
            xmlLists.add(listXmlData);
        }

        return xmlLists;
    }

    /**
     * Copies every filter field one to one into a set. Two filters that compare equal under
     * FilterXmlData's equals would be kept once.
     */
    private static Set<FilterXmlData> convertToFilterXml(final Iterable<WlFilter> filters) {
        final Set<FilterXmlData> xmlFilters = new HashSet<>();

        for (final WlFilter filter : filters) {
            final FilterXmlData filterXml = new FilterXmlData();
            filterXml.setColId(filter.getColid());
            filterXml.setCondition(filter.getCondition());
            filterXml.setFilterType(filter.getFiltertype());
            filterXml.setAdditional(filter.getAdditional());
            xmlFilters.add(filterXml);
        }

        return xmlFilters;
    }

    /**
     * Recursively mirrors the layout tag tree: column and row tags become LayoutXmlList nodes of
     * the matching LIST_TYPE holding converted children. Cell tags become LayoutXmlCell leaves.
     * convertToLayoutTag performs the reverse walk.
     */
    private static LayoutXmlElem getLayoutFromTag(final LayoutElem elem) {
        // A null element ends the recursion and returns null to the caller.
        if (elem == null) {
            return null;
        }

        if (elem.isTypeLayoutcol()) {
            final LayoutXmlList col = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.COL);
            // Children are converted depth first and appended in source order, so the column/row
            // nesting is preserved exactly.
            for (final LayoutElem subElem : elem.getLayoutcol().getLayoutelemList()) {
                col.getList().add(getLayoutFromTag(subElem));
            }
            return col;
        } else if (elem.isTypeLayoutrow()) {
            final LayoutXmlList row = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.ROW);
            for (final LayoutElem subElem : elem.getLayoutrow().getLayoutelemList()) {
                row.getList().add(getLayoutFromTag(subElem));
            }
            return row;
        } else if (elem.isTypeLayoutcell()) {
            final LayoutXmlCell xmlCell = new LayoutXmlCell();
            final LayoutCell cell = elem.getLayoutcell();
            xmlCell.setColId(cell.getColid());
            xmlCell.setLayoutStyle(cell.getLayoutstyle());
            xmlCell.setLayoutWidth(cell.getLayoutwidth());
            // The format list is replaced with a fresh ArrayList before filling, so entries from
            // the tag are the only ones present; each key/value pair becomes a ListItemString.
            xmlCell.setFormatList(new ArrayList<>());
            for (final KeyValueElem item : cell.getFormatList()) {
                xmlCell.getFormatList().add(new ListItemString(item.getKey(), item.getValue()));
            }
            return xmlCell;
        }
        // An element that is none of column, row or cell converts to null, and inside a list that
        // null is added as a child.
        return null;
    }

    /**
     * Fills the parts that users and groups share: rights ids, the seven list categories, the
     * profile, and one ActionXmlData per *.cfg file found in the owner's list folder. Rights are
     * optional; everything else is looked up by the owner id.
     */
    private static void fillUserGroupCommonData(final UserGroupCommonXmlData xmlData, final UserType type,
                                                final String id, final AccessList rights) throws OwnXMLParseException {
        if (rights != null) {
            for (final Right right : rights.getAllowedRights()) {
                xmlData.getAllowedRights().add(right.getId());
            }
            for (final Right right : rights.getRestrictedRights()) {
                xmlData.getRestrictedRights().add(right.getId());
            }
        }

        // Groups are addressed in the list, action and user-directory stores with a "#" prefix;
        // for example group "rad" becomes "#rad" while user "rad" stays "rad".
        // saveUserGroupCommonData builds the same key.
        final String usedId = (UserType.GROUP.equals(type) ? "#" : "") + id;

        // When no lists are stored for this owner the seven list fields on the bean are simply
        // left as the bean initialised them.
        final Lists lists = ConfigIOLists.INSTANCE.getUserLists(usedId);
        if (lists != null) {
            xmlData.setWorklists(convertToListXml(lists.getWorklistList()));
            xmlData.setFolders(convertToListXml(lists.getFoldersList()));
            xmlData.setCorrectionsExpired(convertToListXml(lists.getCorrections_expiredList()));
            xmlData.setGroupOrders(convertToListXml(lists.getGroupordersList()));
            xmlData.setUsers(convertToListXml(lists.getUsersList()));
            xmlData.setGroups(convertToListXml(lists.getGroupsList()));
            xmlData.setLogs(convertToListXml(lists.getLogsList()));
        }

        // The profile reader is given the bare id in both id arguments, while ProfileReader.write
        // in saveUserGroupCommonData receives the prefixed usedId.
        xmlData.setProfile(ProfileReader.read(type, id, id, false));

        final UserDir userDir = new UserDir(usedId);

        // The list folder is derived from the owner's user directory; the same derivation is used
        // on import so action files land where they were read from.
        final UserFile dirName = DcActionImpl.getListFolder(userDir);
        // A null result means there is nothing to export and the loop is skipped.
        final String[] cfgFileNames = Helper.getDirectoryContentAsStringArray(dirName.toString(), "*.cfg");

        if (cfgFileNames != null) {
            for (final String fileName : cfgFileNames) {
                final IMProperties prop = new IMProperties();
                // recRead loads the .cfg file by path into a properties object; every key and
                // value is then copied as a string into the action's config map.
                prop.recRead(dirName.toString() + "/" + fileName);

                final ActionXmlData actionXml = new ActionXmlData();
                actionXml.setFileName(fileName);
                prop.forEach((key, value) -> actionXml.getConfig().put(key.toString(), value.toString()));

                // The companion file is found by replacing the extension after the last dot, e.g.
                // "send.cfg" gives "send.coercion". The *.cfg filter guarantees a dot here. The
                // text read from that file, whatever Helper.readTextFile yields when it is absent,
                // is stored as the coercion.
                final String coercionFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".coercion";
                actionXml.setCoercion(Helper.readTextFile(dirName.toString() + "/" + coercionFileName));

                xmlData.getActions().add(actionXml);
            }
        }
    }

    /**
     * Converts one device type's dashlets, appending to the bean's dashlet collection so the three
     * calls in createUserXmlData accumulate. Common layout fields are copied for every dashlet.
     * Type-specific fields are then copied after casting to the subclass that matches the content
     * type.
     */
    private static void fillDashletData(final UserXmlData userXmlData, final List<DashletBase> dashlets,
                                        final int deviceType) {
        for (final DashletBase dashlet : dashlets) {
            final DashletXmlData dashletXml = new DashletXmlData();
            dashletXml.setDeviceType(deviceType);
            // The content type is stored as the lower-cased toString of the enum value; on import
            // this string is passed back as the "dashlet_type" parameter.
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

            // The cast in each case relies on the content type matching the runtime subclass; a
            // mismatch would throw ClassCastException.
            switch (dashlet.getContentType()) {
                case GENERIC_TABLE:
                    dashletXml.setQuery(((DashletGenericTable) dashlet).getQuery());
                    dashletXml.setRefreshTimeSeconds(((DashletGenericTable) dashlet).getRefreshTime());
                    break;
                case MESSAGES:
                    dashletXml.setHistoryLength(((DashletMessages) dashlet).getHistoryLength());
                    dashletXml.setExpiration(((DashletMessages) dashlet).getExpiration());
                    dashletXml.setRefreshTimeSeconds(((DashletMessages) dashlet).getRefreshTime());
                    break;
                case STAT:
                    // The stat display is exported through its display() form and the stat type
                    // through toString, both as plain strings.
                    dashletXml.setDisplay(((DashletStat) dashlet).getDisplay().display());
                    dashletXml.setStattype(((DashletStat) dashlet).getStatType().toString());
                    dashletXml.setActivityTimeout(((DashletStat) dashlet).getActivityTimeout());
                    dashletXml.setDotcom(((DashletStat) dashlet).isDotcom());
                    dashletXml.setDotcom_dd(((DashletStat) dashlet).getDotcomDropdown());
                    dashletXml.setRefreshTimeSeconds(((DashletStat) dashlet).getRefreshTime());
                    break;
                case TASKS:
                    dashletXml.setRefreshTimeSeconds(((DashletTasks) dashlet).getRefreshTime());
                    break;
                case TWITTER:
                    dashletXml.setUrl(((DashletTwitter) dashlet).getUrl());
                    dashletXml.setScript(((DashletTwitter) dashlet).getScript());
                    break;
                case WEBPAGE:
                    dashletXml.setUrl(((DashletWebpage) dashlet).getUrl());
                    break;
                case WORKLIST:
                    dashletXml.setWorklistNames(((DashletWorklist) dashlet).getListNames());
                    dashletXml.setRefreshTimeSeconds(((DashletWorklist) dashlet).getRefreshTime());
                    break;
                // Content types without a case export only the common fields.
                default:
                    break;
            }

            userXmlData.getDashlets().add(dashletXml);
        }
    }

    /**
     * Creates or updates a user from an export bean, then restores its dashlets, lists, profile
     * and action files. When the id already exists and update is false it throws
     * AlreadyExistsException before anything is written. When the id exists and update is true,
     * the user is edited instead of added.
     */
    public static void saveUserXmlData(final Envelope env, final UserXmlData userXmlData, final boolean update)
            throws AlreadyExistsException, NotFoundException, SessionException,
            InsufficientRightsException, UserRightException, LicenseException, OwnXMLParseException, InvalidCharacterException {
        // Special accounts still go through the existence check and the dashlet and common-data
        // steps, but no user record, password or rights are written for them.
        final boolean specUser = "@system".equals(userXmlData.getUserId()) || "@support".equals(userXmlData.getUserId());

        boolean editNeeded = false;
        if (getAccessEntityManager().accessExists(userXmlData.getUserId())) {
            if (!update) {
                throw new AlreadyExistsException();
            }
            editNeeded = true;
        }

        if (!specUser) {
            final UserInfo userInfo = new UserInfo();
            userInfo.setUserId(userXmlData.getUserId());
            userInfo.setFullName(userXmlData.getFullName());
            userInfo.setEmail1(userXmlData.getEmail1());
            userInfo.setEmail2(userXmlData.getEmail2());
            userInfo.setEmail3(userXmlData.getEmail3());
            userInfo.setAddress(userXmlData.getAddress());
            userInfo.setPhone1(userXmlData.getPhone1());
            userInfo.setPhone2(userXmlData.getPhone2());
            // Password-expiry mode, note, radar group and server restriction are normalised from
            // null to the empty string; the other text fields are passed through as they are,
            // including null.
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
            // Primary and member groups are resolved through the user manager with the caller's
            // envelope, so every referenced group must already exist; import groups before users
            // that reference them.
            userInfo.setPrimaryGroup(getUserManager().getGroupByGroupId(env, userXmlData.getPrimaryGroupId()));
            // Location ids are resolved in bulk and all returned locations are appended.
            userInfo.getMostUsedLocations().addAll(getUserManager().getLocationByIds(userXmlData.getMostUsedLocationIds()));
            for (final String groupId : userXmlData.getGroupIds()) {
                userInfo.getGroups().add(getUserManager().getGroupByGroupId(env, groupId));
            }
            userInfo.getLocations().addAll(getUserManager().getLocationByIds(userXmlData.getLocationIds()));
            // Each exported right id is looked up and applied to the user's forced rights: allowed
            // ids first, then restricted ids.
            for (final String rightId : userXmlData.getAllowedRights()) {
                userInfo.getForcedRights().allow(getRight(rightId));
            }
            for (final String rightId : userXmlData.getRestrictedRights()) {
                userInfo.getForcedRights().restrict(getRight(rightId));
            }

            final UserEditData editData = new UserEditData();
            editData.setUserInfo(userInfo);
            final UserEditPreferences pref = new UserEditPreferences();

            pref.setLanguage(userXmlData.getLanguage());
            // A scheme is always attached on import, even when all four scheme fields in the bean
            // are null.
            final UserSchemeData schemeData = new UserSchemeData();
            schemeData.setTheme(userXmlData.getTheme());
            schemeData.setIconScheme(userXmlData.getIconScheme());
            schemeData.setBaseColor(userXmlData.getBaseColor());
            schemeData.setActiveColor(userXmlData.getActiveColor());
            pref.setSchemeData(schemeData);
            pref.setDefaultPage(userXmlData.getDefaultPage());
            pref.setThumbnail(userXmlData.getThumbnail());
            pref.setAnimation(userXmlData.getAnimation());
            pref.setWorklistAutoRefresh(userXmlData.getWorklistAutoRefresh());
            pref.setWorklistRefreshPeriod(userXmlData.getWorklistRefreshPeriod());
            pref.setDashboardPolltime(userXmlData.getDashboardPolltime());
            pref.setLogoutConfirm(userXmlData.getLogoutConfirm());
            pref.setMultilineIcons(userXmlData.getMultilineIcons());
            pref.setAutoOpen(userXmlData.getAutoOpen());
            pref.setDashletAutoTop(userXmlData.getDashletAutoTop());
            pref.setBurnMediaType(userXmlData.getBurnMediaType());
            pref.setBurnCompression(userXmlData.getBurnCompression());
            pref.setBurnAddViewer(userXmlData.getBurnAddViewer());
            pref.setBurnOmitSr(userXmlData.getBurnOmitSr());
            pref.setBurnProfileUser(userXmlData.getBurnProfileUser());
            pref.setViewerVersion(userXmlData.getViewerVersion());
            pref.setWvDoubleclickSpeed(userXmlData.getWvDoubleclickSpeed());
            pref.setWvDynamicHelp(userXmlData.getWvDynamicHelp());
            pref.setWvReportAreaSize(userXmlData.getWvReportAreaSize());
            pref.setWvShowScanned(userXmlData.getWvShowScanned());
            pref.setWvShowAnnotations(userXmlData.getWvShowAnnotations());
            pref.setWvLongClickSpeed(userXmlData.getWvLongClickSpeed());
            pref.setWvPopupAnimationSpeed(userXmlData.getWvPopupAnimationSpeed());
            pref.setWvDefaultLinking(userXmlData.getWvDefaultLinking());
            pref.setWvDefaultRuler(userXmlData.getWvDefaultRuler());
            pref.setWvBgColor(userXmlData.getWvBgColor());
            pref.setWvMenuColor(userXmlData.getWvMenuColor());
            pref.setWvTextColor(userXmlData.getWvTextColor());
            pref.setWvImageOvelaysColor(userXmlData.getWvImageOvelaysColor());
            pref.setWvAnnDefColor(userXmlData.getWvAnnDefColor());
            pref.setWvAnnDefSelectedColor(userXmlData.getWvAnnDefSelectedColor());
            pref.setWvLayoutGridMovement(userXmlData.getWvLayoutGridMovement());
            pref.setWvLayoutGridBg(userXmlData.getWvLayoutGridBg());
            pref.setWvEnableWindowOpen(userXmlData.getWvEnableWindowOpen());
            pref.setDoClearMarkers(userXmlData.getDoClearMarkers());
            pref.setFieldMarkerBegin(userXmlData.getFieldMarkerBegin());
            pref.setFieldMarkerEnd(userXmlData.getFieldMarkerEnd());
            pref.setLoginIgnoredUserContacts(userXmlData.getLoginIgnoredUserContacts());
            pref.setLoginLastConfirmDest(userXmlData.getLoginLastConfirmDest());

            editData.setUserPreferences(pref);

            // The exported value is handed back through the encoded-password calls.
            // createUserXmlData fills it from the stored access record, so an exported user keeps
            // the same stored value on re-import.
            final String pw = userXmlData.getCodeForPw();
            // An existing user is edited first and its password is set in a second call; a new
            // user is created with the password in one call.
            if (editNeeded) {
                getUserManager().editUser(env, editData);
                getUserManager().changeUserEncodedPw(env, userXmlData.getUserId(), pw);
            } else {
                getUserManager().addUserWithEncodedPw(env, editData, pw);
            }
        }

        // Dashlets are written back one by one, keyed by device type and record file name. Each
        // becomes a list of string parameters where null values are left out, so only fields
        // present in the bean are sent.
        for (final DashletXmlData dashletXml : userXmlData.getDashlets()) {
            final List<DashletParameter> params = new ArrayList<>();
            addDashletParam(params, "tab", dashletXml.getTab());
            addDashletParam(params, "caption", dashletXml.getCaption());
            // Boolean and Integer values are turned into text by the overloads below, e.g. visible
            // true becomes "true" and a size of 5 becomes "5".
            addDashletParam(params, "visible", dashletXml.isVisible());
            addDashletParam(params, "size", dashletXml.getSize());
            addDashletParam(params, "pos", dashletXml.getPosition());
            // Coordinate values expand to two parameters with "_x" and "_y" suffixes.
            addDashletParam(params, "pixelSize", dashletXml.getPixelSize());
            addDashletParam(params, "pixelPos", dashletXml.getPixelPos());
            addDashletParam(params, "counterValue", dashletXml.getCounterValue());
            addDashletParam(params, "group", dashletXml.getGroup());
            addDashletParam(params, "group_pos", dashletXml.getGroupPos());
            // The lower-cased content type produced by fillDashletData is sent back under this
            // key.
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

            // Every worklist named in a worklist dashlet is pinned for this user on the dashlet's
            // device type before the dashlet itself is updated.
            for (final DashletWorklistElement elem : dashletXml.getWorklistNames()) {
                DashletToolbox.pinWorklist(dashletXml.getDeviceType(), elem.Owner(), elem.Name(), userXmlData.getUserId());
            }

            // The update is addressed by the record file name captured on export, so a dashlet is
            // matched to its stored record by that name.
            DashletToolbox.updateDashlet(dashletXml.getDeviceType(), dashletXml.getRecFileName(),
                    params, userXmlData.getUserId());
        }

        // Lists, profile and action files are restored last, under the bare user id.
        saveUserGroupCommonData(userXmlData, UserType.USER, userXmlData.getUserId());
    }

    /**
     * Creates or updates a group from its export bean, then restores its lists, profile and action
     * files. As with users, an existing id without update throws AlreadyExistsException before
     * anything is written.
     */
    public static void saveGroupXmlData(final Envelope env, final GroupXmlData groupXmlData, final boolean update)
            throws AlreadyExistsException, NotFoundException, UserRightException,
            OwnXMLParseException, InsufficientRightsException, SessionException, InvalidCharacterException {
        boolean editNeeded = false;
        if (getGroupEntityManager().exists(groupXmlData.getId())) {
            if (!update) {
                throw new AlreadyExistsException();
            }
            editNeeded = true;
        }

        final Group group = new Group();
        group.setId(groupXmlData.getId());
        group.setDefaultStartPage(groupXmlData.getDefaultStartPage());
        // String forms from the bean are parsed back with the same converters used by
        // createGroupXmlData.
        group.setLocationNeeded(new YesNoDefaultConverter().stringToValue(groupXmlData.getLocationNeeded()));
        group.setReportEdit(new BrowserViewerDefault().stringToValue(groupXmlData.getReportEdit()));
        group.setTimezone(groupXmlData.getTimezone());
        group.setVisibleGroupIdsForMessaging(groupXmlData.getVisibleGroupIdsForMessaging());
        group.setViewerVersion(groupXmlData.getViewerVersion());
        // Allowed right ids are applied to the group's access list before restricted ones,
        // matching the order used for users.
        for (final String rightId : groupXmlData.getAllowedRights()) {
            group.getAccessList().allow(getRight(rightId));
        }
        for (final String rightId : groupXmlData.getRestrictedRights()) {
            group.getAccessList().restrict(getRight(rightId));
        }

        // The group record is written before its lists, which are saved under "#" plus the id.
        if (editNeeded) {
            getUserManager().editGroup(env, group);
        } else {
            getUserManager().addGroup(env, group);
        }

        saveUserGroupCommonData(groupXmlData, UserType.GROUP, group.getId());
    }

    /**
     * Writes back what fillUserGroupCommonData read: every list category through saveListXml, the
     * profile if present, and the action files. Each action file is checked to lie inside the
     * owner's list folder before it is written.
     */
    private static void saveUserGroupCommonData(final UserGroupCommonXmlData xmlData, final UserType type, final String id)
            throws OwnXMLParseException {
        // Same owner key as on export: "#" plus the id for groups, the bare id for users.
        final String usedId = (UserType.GROUP.equals(type) ? "#" : "") + id;
        saveListXml(ListType.WORKLIST, usedId, xmlData.getWorklists());
        saveListXml(ListType.FOLDERS, usedId, xmlData.getFolders());
        saveListXml(ListType.CORRECTIONS_EXPIRED, usedId, xmlData.getCorrectionsExpired());
        saveListXml(ListType.GROUPORDERS, usedId, xmlData.getGroupOrders());
        saveListXml(ListType.USERS, usedId, xmlData.getUsers());
        saveListXml(ListType.GROUPS, usedId, xmlData.getGroups());
        saveListXml(ListType.LOGS, usedId, xmlData.getLogs());

        // A null or empty profile leaves the stored profile untouched instead of overwriting it.
        if (xmlData.getProfile() != null && !xmlData.getProfile().isEmpty()) {
            ProfileReader.write(type, usedId, xmlData.getProfile());
        }

        // The target folder is derived exactly as on export, so action file names from the bean
        // are resolved relative to it.
        final UserDir userDir = new UserDir(usedId);
        final UserFile dirName = DcActionImpl.getListFolder(userDir);
        for (final ActionXmlData actionXml : xmlData.getActions()) {
            // File names that resolve outside the list folder, such as ones climbing out with
            // "..", or that resolve to the folder itself, are skipped without error.
            if (!isInsideFolder(dirName.toString(), actionXml.getFileName())) {
                continue;
            }
            final IMProperties prop = new IMProperties();
            // Each config entry becomes a property, and recWrite stores the result at the action's
            // file name.
            actionXml.getConfig().forEach((key, value) -> prop.setProperty(key, value));
            prop.recWrite(dirName.toString() + "/" + actionXml.getFileName());
            // A coercion file is written only when the bean carries text for it. Its name comes
            // from the action file name with the part after the last dot replaced, and a name
            // without a dot makes substring throw StringIndexOutOfBoundsException.
            if (actionXml.getCoercion() != null) {
                final String coercionFileName = actionXml.getFileName().substring(0, actionXml.getFileName().lastIndexOf(".")) + ".coercion";
                // The derived coercion name is checked against the folder independently of the
                // .cfg name.
                if (isInsideFolder(dirName.toString(), coercionFileName)) {
                    Helper.writeTextFile(dirName.toString() + "/" + coercionFileName, actionXml.getCoercion());
                }
            }
        }
    }

    /**
     * Rebuilds one GuiList per bean entry and saves each individually through ConfigIOLists under
     * the given list type and owner key. An entry without a description is saved with an empty
     * ListDescription.
     */
    private static void saveListXml(final ListType listType, final String id, final Set<ListXmlData> listXml)
            throws OwnXMLParseException {
        for (final ListXmlData data : listXml) {
            final GuiList guiList = new GuiList();
            guiList.setName(data.getName());
            final ListDescription listDescription = new ListDescription();
            final ListDescXmlData descXmlData = data.getListDesc();
            if (descXmlData != null) {
                for (final SortXmlData sortXml : descXmlData.getSorts()) {
                    final WlSort sort = new WlSort();
                    sort.setColid(sortXml.getColId());
                    // The direction string is wrapped back into the choice tag; setSort, like the
                    // other set* calls in this method, is invoked once per element.
                    sort.setSortdirection(new TagChoiceSortDirection(sortXml.getDirection()));
                    listDescription.setSort(sort);
                }

                // Filters must be non-null here: convertToFilterList iterates the set directly.
                listDescription.setFilterList(convertToFilterList(descXmlData.getFilters()));

                listDescription.setBackgroundcolor(descXmlData.getBgColor());
                listDescription.setShowheader(descXmlData.isShowHeader());
                for (final CondBgXmlData condBgXml : descXmlData.getCondBgs()) {
                    final ConditionBackground condbg = new ConditionBackground();
                    condbg.setColor(condBgXml.getColor());
                    condbg.setFilterList(convertToFilterList(condBgXml.getFilters()));
                    listDescription.setConditionbackground(condbg);
                }
                for (final String compound : descXmlData.getCompounds()) {
                    listDescription.setCompound(compound);
                }
                for (final String container : descXmlData.getContainers()) {
                    listDescription.setContainer(container);
                }
                // A null layout in the bean gives a null layout element on the tag.
                listDescription.setLayoutelem(convertToLayoutTag(descXmlData.getLayout()));
            }
            guiList.setListdescription(listDescription);
            // Each list is saved as soon as it is built, so a failure part way leaves the earlier
            // lists of this call already stored.
            ConfigIOLists.INSTANCE.saveUserTag(listType, id, guiList);
        }
    }

    /**
     * Copies every filter field one to one; the list follows the set's iteration order, which for
     * a HashSet is unspecified.
     */
    private static List<WlFilter> convertToFilterList(final Set<FilterXmlData> filterXmls) throws OwnXMLParseException {
        final List<WlFilter> filters = new ArrayList<>();
        for (final FilterXmlData filterXml : filterXmls) {
            final WlFilter filter = new WlFilter();
            filter.setColid(filterXml.getColId());
            filter.setCondition(filterXml.getCondition());
            filter.setFiltertype(filterXml.getFilterType());
            filter.setAdditional(filterXml.getAdditional());
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Reverse of getLayoutFromTag. COL and ROW nodes become LayoutList containers filled with
     * recursively converted children. CELL nodes become LayoutCell tags, and a null node yields
     * null.
     */
    private static LayoutElem convertToLayoutTag(final LayoutXmlElem xmlElem) throws OwnXMLParseException {
        if (xmlElem == null) {
            return null;
        }

        final LayoutElem layoutElem = new LayoutElem();

        // The casts below rely on getType matching the runtime class: COL and ROW must be
        // LayoutXmlList, CELL must be LayoutXmlCell.
        switch (xmlElem.getType()) {
            case COL: {
                final LayoutList layoutList = new LayoutList();
                // Children are converted depth first and added in list order, keeping the nesting
                // that getLayoutFromTag produced.
                for (final LayoutXmlElem subElem : ((LayoutXmlList)xmlElem).getList()) {
                    layoutList.setLayoutelem(convertToLayoutTag(subElem));
                }
                layoutElem.setLayoutcol(layoutList);
                return layoutElem;
            }
            case ROW:{
                final LayoutList layoutList = new LayoutList();
                for (final LayoutXmlElem subElem : ((LayoutXmlList)xmlElem).getList()) {
                    layoutList.setLayoutelem(convertToLayoutTag(subElem));
                }
                layoutElem.setLayoutrow(layoutList);
                return layoutElem;
            }
            case CELL: {
                final LayoutXmlCell xmlCell = (LayoutXmlCell) xmlElem;
                final LayoutCell layoutCell = new LayoutCell();
                layoutCell.setColid(xmlCell.getColId());
                String value;
                // Style and width are set only when present, so a null in the bean leaves the
                // tag's own default instead of writing null.
                if ((value = xmlCell.getLayoutStyle()) != null) {
                    layoutCell.setLayoutstyle(value);
                }
                if ((value = xmlCell.getLayoutWidth()) != null) {
                    layoutCell.setLayoutwidth(value);
                }
                // Each format key/value pair is rebuilt into a tag element through ListToolbox.
                for (final ListItemString item : xmlCell.getFormatList()) {
                    layoutCell.setFormat(ListToolbox.getKeyValueElem(item.getKey(), item.getValue()));
                }
                layoutElem.setLayoutcell(layoutCell);
                return layoutElem;
            }
            // Any other type falls through to the null return after the switch.
            default:
                break;
        }

        return null;
    }

    /**
     * Decides whether fileName, resolved against dir, stays strictly inside dir. Both paths are
     * made absolute and normalised, so "a.cfg" under /x/lists passes while "../a.cfg" becomes
     * /x/a.cfg and fails. A name that resolves to the directory itself also fails.
     */
    private static boolean isInsideFolder(final String dir, final String fileName) {
        // A missing name cannot name a file inside the folder, so it is rejected up front.
        if (fileName == null) {
            return false;
        }
        try {
            final Path base = Paths.get(dir).toAbsolutePath().normalize();
            // resolve returns an absolute fileName unchanged, so an absolute path passes only if
            // it already points below base.
            final Path target = base.resolve(fileName).normalize();
            // startsWith compares whole path elements, so a sibling such as /x/lists2 does not
            // count as inside /x/lists.
            return target.startsWith(base) && !target.equals(base);
        } catch (final InvalidPathException e) {
            return false;
        }
    }

    /**
     * Normalises null to the empty string for the UserInfo fields that saveUserXmlData passes
     * through it; any non-null value, including blank text, is returned unchanged.
     */
    private static String emptyIfNull(final String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    // Dashlet config related API calls take List<DashletParameter> argument, aggregate them
    private static void addDashletParam(final List<DashletParameter> params, final String key, final String value) {
        // A null value adds no parameter, so a field absent from the bean is left out of the
        // update entirely instead of being sent as an empty value.
        if (value == null) {
            return;
        }
        params.add(new DashletParameter(key, value));
    }

    /**
     * Integers are sent as their decimal text, e.g. 30 becomes "30"; null is skipped by the check
     * below before any conversion.
     */
    private static void addDashletParam(final List<DashletParameter> params, final String key, final Integer value) {
        if (value == null) {
            return;
        }
        // The string concatenation delegates to the String overload, which is where the parameter
        // is actually added.
        addDashletParam(params, key, "" + value);
    }

    /**
     * Booleans are sent as "true" or "false" through the String overload; null adds nothing.
     */
    private static void addDashletParam(final List<DashletParameter> params, final String key, final Boolean value) {
        if (value == null) {
            return;
        }
        addDashletParam(params, key, "" + value);
    }

    /**
     * Splits a coordinate into two parameters. For example key "pos" with x 3 and y 4 gives
     * "pos_x" = "3" and "pos_y" = "4". A null coordinate adds neither.
     */
    private static void addDashletParam(final List<DashletParameter> params, final String key, final Coord value) {
        if (value == null) {
            return;
        }
        // Each component goes through the overload matching its type, so a null component is
        // dropped on its own while the other is still added.
        addDashletParam(params, key + "_x", value.getX());
        addDashletParam(params, key + "_y", value.getY());
    }
}
