/*
 * Converts user-manager data (groups, users, locations, access lists, saved list views with their
 * layouts, dashlets and actions) to and from XML. Writer methods receive an XMLBuilder2 positioned
 * on an element and add attributes and child elements to it. Reader methods receive the matching
 * DOM Node and rebuild the data objects, so each write/read pair has to use the same tags in the
 * same nesting. Every tag and attribute name comes from the XML_FIELDS enum. Low-level helpers
 * absorb null handling: null or empty values become absent attributes, and absent attributes read
 * back as null. The capitalised Read* methods go further and resolve group and right ids through a
 * UserManagerFacade call that carries an Envelope.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import static com.calretro.pacs.services.usermanager.service.tools.Xmlize.XML_FIELDS.*;

import com.calretro.pacs.modules.gwt.colidmapper.types.BrowserViewerDefault;
import com.calretro.pacs.modules.gwt.colidmapper.types.YesNoDefaultConverter;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklistElement;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ActionXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.CondBgXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.DashletXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlCell;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlElem;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlElem.LIST_TYPE;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlList;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListDescXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.SortXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserGroupCommonXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.BrowserViewerDefaultValue;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.jamesmurty.utils.XMLBuilder2;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simplifies XML manipulations
 */
public class Xmlize
{

    /**
     * Maps each Java-side field name to the tag or attribute name used in the XML, and the
     * constants are statically imported so the code can use bare names. Some constants differ from
     * their XML names, for example listDesc is written as "listDescription", bgColor as
     * "backgroundColor" and condBg as "conditionalBackground". Several constants share one string,
     * such as GROUP and group ("group") or LOCATION and location ("location"). A tag's meaning
     * therefore depends on the parent element it sits under.
     */
    public static enum XML_FIELDS
    {
        ROOT("usermanager"),
        GROUP("group"),
        USER("user"),
        LOCATIONS("locations"),
        LOCATION("location"),

        id("id"),
        defaultStartPage("defaultStartPage"),
        locationNeeded("locationNeeded"),
        reportEdit("reportEdit"),
        visibleGroups("visibleGroups"),
        visibleGroup("visibleGroup"),

        /**
         * Attribute names for a location element, all written flat on that element by
         * writeLocation; regLocId carries the value of Location.getUserId().
         */
        locId("locationId"),
        regLocId("regLocId"),
        locName("locationName"),
        locAddress("locAddress"),
        locCity("locCity"),
        locState("locState"),
        locZip("locZip"),
        locDeleted("locDeleted"),
        locTimeZone("locTimeZone"),

        /**
         * User attributes written by writeUserXmlData and read by readUserXmlData and
         * ReadUserInfo; the user's settings that follow are stored as attributes on the same
         * element.
         */
        userId("userId"),
        passwd("passwd"),
        fullName("fullName"),
        email1("email1"),
        email2("email2"),
        email3("email3"),
        address("address"),
        phone1("phone1"),
        phone2("phone2"),
        userPwExpire("userPwExpire"),
        userPwDay("userPwDay"),
        userPwRev("userPwRev"),
        userPwCha("userPwCha"),
        userPwExpDate("userPwExpDate"),
        userPwLoginCount("userPwLoginCount"),
        timezone("timezone"),
        userNote("userNote"),
        radiologistId("radiologistId"),
        userReportEdit("userReportEdit"),
        ackSystem("ackSystem"),
        ackWebViewer("ackWebViewer"),
        radarGroupId("radarGroupId"),
        userForwardDev("userForwardDev"),
        userLocNeeded("userLocNeeded"),
        restrictServer("restrictServer"),

        /**
         * Container and item tags for a user's group ids and location ids; location items sit
         * under either locations or mostUsedLocations, and only the parent tells them apart.
         */
        groups("groups"),
        group("group"),

        locations("locations"),
        location("location"),
        mostUsedLocations("mostUsedLocations"),

        accessList("accessList"),

        primaryGroup("primaryGroup"),

        language("language"),
        theme("theme"),
        iconScheme("iconScheme"),
        baseColor("baseColor"),
        activeColor("activeColor"),
        defaultPage("defaultPage"),
        thumbnail("thumbnail"),
        animation("animation"),
        worklistAutoRefresh("worklistAutoRefresh"),
        worklistRefreshPeriod("worklistRefreshPeriod"),
        logoutConfirm("logoutConfirm"),
        autoOpen("autoOpen"),
        viewerVersion("viewerVersion"),
        dashboardPolltime("dashboardPolltime"),
        multilineIcons("multilineIcons"),
        dashletAutoTop("dashletAutoTop"),
        burnMediaType("burnMediaType"),
        burnCompression("burnCompression"),
        burnAddViewer("burnAddViewer"),
        burnOmitSr("burnOmitSr"),
        burnProfileUser("burnProfileUser"),
        wvDoubleclickSpeed("wvDoubleclickSpeed"),
        wvDynamicHelp("wvDynamicHelp"),
        wvReportAreaSize("wvReportAreaSize"),
        wvShowScanned("wvShowScanned"),
        wvShowAnnotations("wvShowAnnotations"),
        wvLongClickSpeed("wvLongClickSpeed"),
        wvPopupAnimationSpeed("wvPopupAnimationSpeed"),
        wvDefaultLinking("wvDefaultLinking"),
        wvDefaultRuler("wvDefaultRuler"),
        wvBgColor("wvBgColor"),
        wvMenuColor("wvMenuColor"),
        wvTextColor("wvTextColor"),
        wvImageOvelaysColor("wvImageOvelaysColor"),
        wvAnnDefColor("wvAnnDefColor"),
        wvAnnDefSelectedColor("wvAnnDefSelectedColor"),
        wvLayoutGridMovement("wvLayoutGridMovement"),
        wvLayoutGridBg("wvLayoutGridBg"),
        wvEnableWindowOpen("wvEnableWindowOpen"),
        doClearMarkers("doClearMarkers"),
        fieldMarkerBegin("fieldMarkerBegin"),
        fieldMarkerEnd("fieldMarkerEnd"),
        loginIgnoredUserContacts("loginIgnoredUserContacts"),
        loginLastConfirmDest("loginLastConfirmDest"),

        /**
         * Container tags and matching item tags, passed in pairs to writeListSetData and to the
         * readers in readUserGroupCommonData; each item holds one saved list.
         */
        worklistLists("worklistLists"),
        folderLists("folderLists"),
        correctionsExpiredLists("correctionsExpiredLists"),
        groupOrdersLists("groupOrdersLists"),
        usersLists("usersLists"),
        groupsListLists("groupsListLists"),
        logsLists("logsLists"),

        worklist("worklist"),
        folder("folder"),
        correctionsExpired("correctionsExpired"),
        groupOrders("groupOrders"),
        users("users"),
        groupsList("groupsList"),
        logs("logs"),

        profile("profile"),

        allow("allow"),
        restrict("restrict"),

        /**
         * Tags used inside one saved list: its name attribute, its description element, and the
         * sort, filter, conditional background, compound, container and layout parts.
         */
        name("name"),
        listDesc("listDescription"),
        sort("sort"),
        filter("filter"),
        bgColor("backgroundColor"),
        showHeader("showHeader"),
        condBg("conditionalBackground"),
        compound("compound"),
        container("container"),
        layout("layout"),

        colId("colId"),
        dir("direction"),
        condition("condition"),
        filterType("filterType"),
        additional("additional"),

        /**
         * Layout tree tags: layoutCol and layoutRow hold nested layouts, while layoutCell holds
         * leaf settings plus key/value layoutFormat children.
         */
        layoutCol("layoutCol"),
        layoutRow("layoutRow"),
        layoutCell("layoutCell"),
        layoutStyle("layoutStyle"),
        layoutWidth("layoutWidth"),
        layoutFormat("layoutFormat"),
        key("key"),
        value("value"),

        /**
         * Dashlet attribute names plus the tags of its coordinate children (position, size,
         * pixelSize, pixelPos) and its worklist entries.
         */
        dashlets("dashlets"),
        dashlet("dashlet"),
        tab("tab"),
        groupPos("groupPos"),
        caption("caption"),
        contentType("contentType"),
        position("position"),
        size("size"),
        pixelSize("pixelSize"),
        pixelPos("pixelPos"),
        counterValue("counterValue"),
        recFileName("recFileName"),
        isVisible("isVisible"),
        tileIndex("tileIndex"),
        refreshTimeSeconds("refreshTimeSeconds"),
        query("query"),
        historyLength("historyLength"),
        expiration("expiration"),
        display("display"),
        stattype("stattype"),
        activityTimeout("activityTimeout"),
        dotcom("dotcom"),
        dotcom_dd("dotcom_dd"),
        worklistNames("worklistNames"),
        url("url"),
        script("script"),

        /**
         * x and y are the attributes of a coordinate element; owner is read and written together
         * with name on the worklist entries of a dashlet.
         */
        x("x"),
        y("y"),
        owner("owner"),
        deviceType("deviceType"),

        /**
         * Action tags: each action element carries fileName, a config child per map entry and an
         * optional coercion child.
         */
        actions("actions"),
        action("action"),
        fileName("fileName"),
        config("config"),
        coercion("coercion")
        ;

        /**
         * XML name used for both element tags and attribute names; it is set once by the
         * constructor.
         */
        private String tagName;
        XML_FIELDS(String tagName)
        {
            this.tagName = tagName;
        }

        public String getTagName()
        {
            return tagName;
        }
    }

    /**
     * Adds one child element per right id, with the id as its text and the tag chosen by the
     * caller (allow or restrict). An empty set adds nothing, so readAccessList then returns an
     * empty set.
     */
    public static void writeAccessList(XMLBuilder2 xmlAcl, Set<String> rights, XML_FIELDS access)
    {
        for (String id: rights)
            addElement(xmlAcl, access, id);
    }

    /**
     * Collects the text of every direct child tagged with access. A null node yields an empty set
     * because forEachChild returns early, and repeated ids collapse into one entry.
     */
    public static Set<String> readAccessList(Node node, XML_FIELDS access)
    {
        Set<String> rights = new HashSet<>();
        forEachChild(node, access, n ->
        {
            String rightId = getText(n);
            rights.add(rightId);
        });
        return rights;
    }

    /**
     * Writes all location fields as attributes of the given element; null or empty string values
     * are left out by addAttr.
     */
    public static void writeLocation(XMLBuilder2 xmlLocation, Location location)
    {
        addAttr(xmlLocation, locId, location.getId());
        addAttr(xmlLocation, regLocId, location.getUserId());
        addAttr(xmlLocation, locName, location.getName());
        addAttr(xmlLocation, locAddress, location.getAddress());
        addAttr(xmlLocation, locCity, location.getCity());
        addAttr(xmlLocation, locState, location.getState());
        addAttr(xmlLocation, locZip, location.getZip());
        addAttr(xmlLocation, locDeleted, location.isDeleted());
    }

    /**
     * Rebuilds a Location from the attributes written by writeLocation. locId must be present and
     * numeric, otherwise Integer.valueOf throws NumberFormatException. Boolean.valueOf yields
     * false for a missing locDeleted and true only for "true" in any letter case.
     */
    public static Location readLocation(Node node)
    {
        Location location = new Location(Integer.valueOf(getAttr(node, locId)),
                getAttr(node, regLocId),
                getAttr(node, locName),
                getAttr(node, locAddress),
                getAttr(node, locCity),
                getAttr(node, locState),
                getAttr(node, locZip),
                Boolean.valueOf(getAttr(node, locDeleted)));
        return location;
    }

    /**
     * Writes the group's own scalar settings as attributes, then its messaging-visible group ids,
     * then the rights, lists, profile and actions shared with users.
     */
    public static void writeGroupXmlData(XMLBuilder2 xmlGroup, GroupXmlData groupXmlData)
    {
        addAttr(xmlGroup, id, groupXmlData.getId());
        addAttr(xmlGroup, defaultStartPage, groupXmlData.getDefaultStartPage());
        addAttr(xmlGroup, locationNeeded, groupXmlData.getLocationNeeded());
        addAttr(xmlGroup, reportEdit, groupXmlData.getReportEdit());
        addAttr(xmlGroup, timezone, groupXmlData.getTimezone());
        addAttr(xmlGroup, XML_FIELDS.viewerVersion, groupXmlData.getViewerVersion());

        // The visibleGroups container is always written, even for an empty collection, and each id
        // becomes the text of a visibleGroup child.
        XMLBuilder2 xmlVisibleGroups = addElement(xmlGroup, visibleGroups);
        for (String visibleGroupId: groupXmlData.getVisibleGroupIdsForMessaging())
            addElement(xmlVisibleGroups, XML_FIELDS.visibleGroup, visibleGroupId);

        writeUserGroupCommonData(xmlGroup, groupXmlData);
    }

    /**
     * Reads back what writeGroupXmlData wrote; missing attributes come back as null.
     */
    public static GroupXmlData readGroupXmlData(Node node)
    {
        GroupXmlData xmlData = new GroupXmlData();
        xmlData.setId(getAttr(node, id));
        xmlData.setDefaultStartPage(getAttr(node, defaultStartPage));
        xmlData.setLocationNeeded(getAttr(node, locationNeeded));
        xmlData.setReportEdit(getAttr(node, reportEdit));
        xmlData.setTimezone(getAttr(node, timezone));
        xmlData.setViewerVersion(getAttr(node, XML_FIELDS.viewerVersion));

        // child returns null when visibleGroups is absent, and forEachChild then does nothing; the
        // ids are appended to the collection that the getter returns.
        forEachChild(child(node, XML_FIELDS.visibleGroups), XML_FIELDS.visibleGroup, n ->
                xmlData.getVisibleGroupIdsForMessaging().add(getText(n)));

        readUserGroupCommonData(node, xmlData);
        return xmlData;
    }

    public static void writeUserXmlData(XMLBuilder2 xmlUser, UserXmlData userXmlData)
    {
        // Scalar user fields are all attributes; null or empty strings and null numbers or
        // booleans are left out, and the reader maps them back to null.
        addAttr(xmlUser, userId, userXmlData.getUserId());
        addAttr(xmlUser, passwd, userXmlData.getCodeForPw());
        addAttr(xmlUser, fullName, userXmlData.getFullName());
        addAttr(xmlUser, email1, userXmlData.getEmail1());
        addAttr(xmlUser, email2, userXmlData.getEmail2());
        addAttr(xmlUser, email3, userXmlData.getEmail3());
        addAttr(xmlUser, address, userXmlData.getAddress());
        addAttr(xmlUser, phone1, userXmlData.getPhone1());
        addAttr(xmlUser, phone2, userXmlData.getPhone2());
        addAttr(xmlUser, userPwExpire, userXmlData.getUserPwExpire());
        addAttr(xmlUser, userPwDay, userXmlData.getUserPwDay());
        addAttr(xmlUser, userPwRev, userXmlData.getUserPwRev());
        addAttr(xmlUser, userPwCha, userXmlData.isUserPwCha());
        addAttr(xmlUser, userPwExpDate, userXmlData.getUserPwExpDate());
        addAttr(xmlUser, userPwLoginCount, userXmlData.getUserPwLoginCount());
        addAttr(xmlUser, userNote, userXmlData.getUserNote());
        addAttr(xmlUser, radiologistId, userXmlData.getRadiologistId());
        addAttr(xmlUser, userReportEdit, userXmlData.getUserReportEdit());
        addAttr(xmlUser, ackSystem, userXmlData.isAckSystem());
        addAttr(xmlUser, ackWebViewer, userXmlData.isAckWebViewer());
        addAttr(xmlUser, radarGroupId, userXmlData.getRadarGroupId());
        addAttr(xmlUser, XML_FIELDS.userForwardDev, userXmlData.getUserForwardDev());
        addAttr(xmlUser, XML_FIELDS.userLocNeeded, userXmlData.getUserLocNeeded());
        addAttr(xmlUser, XML_FIELDS.restrictServer, userXmlData.getRestrictServer());

        addAttr(xmlUser, primaryGroup, userXmlData.getPrimaryGroupId());
        addAttr(xmlUser, passwd, userXmlData.getCodeForPw());
        addAttr(xmlUser, XML_FIELDS.language, userXmlData.getLanguage());
        addAttr(xmlUser, XML_FIELDS.theme, userXmlData.getTheme());
        addAttr(xmlUser, XML_FIELDS.iconScheme, userXmlData.getIconScheme());
        addAttr(xmlUser, XML_FIELDS.baseColor, userXmlData.getBaseColor());
        addAttr(xmlUser, XML_FIELDS.activeColor, userXmlData.getActiveColor());
        addAttr(xmlUser, XML_FIELDS.defaultPage, userXmlData.getDefaultPage());
        addAttr(xmlUser, XML_FIELDS.thumbnail, userXmlData.getThumbnail());
        addAttr(xmlUser, XML_FIELDS.animation, userXmlData.getAnimation());
        addAttr(xmlUser, XML_FIELDS.worklistAutoRefresh, userXmlData.getWorklistAutoRefresh());
        addAttr(xmlUser, XML_FIELDS.worklistRefreshPeriod, userXmlData.getWorklistRefreshPeriod());
        addAttr(xmlUser, XML_FIELDS.logoutConfirm, userXmlData.getLogoutConfirm());
        addAttr(xmlUser, XML_FIELDS.autoOpen, userXmlData.getAutoOpen());
        addAttr(xmlUser, XML_FIELDS.viewerVersion, userXmlData.getViewerVersion());
        addAttr(xmlUser, XML_FIELDS.dashboardPolltime, userXmlData.getDashboardPolltime());
        addAttr(xmlUser, XML_FIELDS.multilineIcons, userXmlData.getMultilineIcons());
        addAttr(xmlUser, XML_FIELDS.dashletAutoTop, userXmlData.getDashletAutoTop());
        addAttr(xmlUser, XML_FIELDS.burnMediaType, userXmlData.getBurnMediaType());
        addAttr(xmlUser, XML_FIELDS.burnCompression, userXmlData.getBurnCompression());
        addAttr(xmlUser, XML_FIELDS.burnAddViewer, userXmlData.getBurnAddViewer());
        addAttr(xmlUser, XML_FIELDS.burnOmitSr, userXmlData.getBurnOmitSr());
        addAttr(xmlUser, XML_FIELDS.burnProfileUser, userXmlData.getBurnProfileUser());
        addAttr(xmlUser, XML_FIELDS.wvDoubleclickSpeed, userXmlData.getWvDoubleclickSpeed());
        addAttr(xmlUser, XML_FIELDS.wvDynamicHelp, userXmlData.getWvDynamicHelp());
        addAttr(xmlUser, XML_FIELDS.wvReportAreaSize, userXmlData.getWvReportAreaSize());
        addAttr(xmlUser, XML_FIELDS.wvShowScanned, userXmlData.getWvShowScanned());
        addAttr(xmlUser, XML_FIELDS.wvShowAnnotations, userXmlData.getWvShowAnnotations());
        addAttr(xmlUser, XML_FIELDS.wvLongClickSpeed, userXmlData.getWvLongClickSpeed());
        addAttr(xmlUser, XML_FIELDS.wvPopupAnimationSpeed, userXmlData.getWvPopupAnimationSpeed());
        addAttr(xmlUser, XML_FIELDS.wvDefaultLinking, userXmlData.getWvDefaultLinking());
        addAttr(xmlUser, XML_FIELDS.wvDefaultRuler, userXmlData.getWvDefaultRuler());
        addAttr(xmlUser, XML_FIELDS.wvBgColor, userXmlData.getWvBgColor());
        addAttr(xmlUser, XML_FIELDS.wvMenuColor, userXmlData.getWvMenuColor());
        addAttr(xmlUser, XML_FIELDS.wvTextColor, userXmlData.getWvTextColor());
        addAttr(xmlUser, XML_FIELDS.wvImageOvelaysColor, userXmlData.getWvImageOvelaysColor());
        addAttr(xmlUser, XML_FIELDS.wvAnnDefColor, userXmlData.getWvAnnDefColor());
        addAttr(xmlUser, XML_FIELDS.wvAnnDefSelectedColor, userXmlData.getWvAnnDefSelectedColor());
        addAttr(xmlUser, XML_FIELDS.wvLayoutGridMovement, userXmlData.getWvLayoutGridMovement());
        addAttr(xmlUser, XML_FIELDS.wvLayoutGridBg, userXmlData.getWvLayoutGridBg());
        addAttr(xmlUser, XML_FIELDS.wvEnableWindowOpen, userXmlData.getWvEnableWindowOpen());
        addAttr(xmlUser, XML_FIELDS.doClearMarkers, userXmlData.getDoClearMarkers());
        addAttr(xmlUser, XML_FIELDS.fieldMarkerBegin, userXmlData.getFieldMarkerBegin());
        addAttr(xmlUser, XML_FIELDS.fieldMarkerEnd, userXmlData.getFieldMarkerEnd());
        addAttr(xmlUser, XML_FIELDS.loginIgnoredUserContacts, userXmlData.getLoginIgnoredUserContacts());
        addAttr(xmlUser, XML_FIELDS.loginLastConfirmDest, userXmlData.getLoginLastConfirmDest());

        // The user's group ids go into a direct child named "groups". Saved group lists sit one
        // level deeper under "groupsList", so child(node, groups) in readUserXmlData finds only
        // this container.
        XMLBuilder2 xmlGroups = addElement(xmlUser, groups);
        for (String groupId : userXmlData.getGroupIds())
            addElement(xmlGroups, group, groupId);

        // Location ids are written as element text; a null id becomes an empty element through the
        // Integer overload of addElement.
        XMLBuilder2 xmlLocations = addElement(xmlUser, locations);
        for (Integer locationId : userXmlData.getLocationIds())
            addElement(xmlLocations, location, locationId);

        // Uses the same location item tag as the locations container; the reader tells them apart
        // by searching under mostUsedLocations.
        XMLBuilder2 xmlMostUsedLocations = addElement(xmlUser, mostUsedLocations);
        for (Integer locationId : userXmlData.getMostUsedLocationIds())
            addElement(xmlMostUsedLocations, location, locationId);

        // Adds accessList, the list containers, profile and actions, the same structure a group
        // gets.
        writeUserGroupCommonData(xmlUser, userXmlData);

        // The dashlets container is always written; each dashlet holds its scalar settings as
        // attributes, its four coordinates as child elements and one worklist child per entry.
        XMLBuilder2 xmlDashlets = addElement(xmlUser, dashlets);

        for (DashletXmlData dashletXml: userXmlData.getDashlets())
        {
            XMLBuilder2 xmlDashlet = addElement(xmlDashlets, dashlet);

            addAttr(xmlDashlet, deviceType, dashletXml.getDeviceType());
            addAttr(xmlDashlet, contentType, dashletXml.getContentType());
            addAttr(xmlDashlet, tab, dashletXml.getTab());
            addAttr(xmlDashlet, group, dashletXml.getGroup());
            addAttr(xmlDashlet, groupPos, dashletXml.getGroupPos());
            addAttr(xmlDashlet, caption, dashletXml.getCaption());
            addAttr(xmlDashlet, counterValue, dashletXml.getCounterValue());
            addAttr(xmlDashlet, recFileName, dashletXml.getRecFileName());
            addAttr(xmlDashlet, isVisible, dashletXml.isVisible());
            addAttr(xmlDashlet, tileIndex, dashletXml.getTileIndex());
            addAttr(xmlDashlet, refreshTimeSeconds, dashletXml.getRefreshTimeSeconds());
            addAttr(xmlDashlet, query, dashletXml.getQuery());
            addAttr(xmlDashlet, historyLength, dashletXml.getHistoryLength());
            addAttr(xmlDashlet, expiration, dashletXml.getExpiration());
            addAttr(xmlDashlet, display, dashletXml.getDisplay());
            addAttr(xmlDashlet, stattype, dashletXml.getStattype());
            addAttr(xmlDashlet, activityTimeout, dashletXml.getActivityTimeout());
            addAttr(xmlDashlet, dotcom, dashletXml.isDotcom());
            addAttr(xmlDashlet, dotcom_dd, dashletXml.getDotcom_dd());
            addAttr(xmlDashlet, url, dashletXml.getUrl());
            addAttr(xmlDashlet, script, dashletXml.getScript());

            // Each coordinate becomes a child element with x and y attributes; a null Coord writes
            // no element, and readCoordData then returns null.
            addElement(xmlDashlet, position, dashletXml.getPosition());
            addElement(xmlDashlet, size, dashletXml.getSize());
            addElement(xmlDashlet, pixelSize, dashletXml.getPixelSize());
            addElement(xmlDashlet, pixelPos, dashletXml.getPixelPos());

            // Each worklist entry becomes a worklist element whose name and owner attributes come
            // from the entry's Name() and Owner().
            for (DashletWorklistElement worklistElement: dashletXml.getWorklistNames())
            {
                XMLBuilder2 xmlWorklist = addElement(xmlDashlet, XML_FIELDS.worklist);
                addAttr(xmlWorklist, XML_FIELDS.name, worklistElement.Name());
                addAttr(xmlWorklist, XML_FIELDS.owner, worklistElement.Owner());
            }
        }
    }

    /**
     * Reverse of writeUserXmlData. String fields take the raw attribute value or null. Integer and
     * boolean fields go through getIntAttr and getBoolAttr, so an absent attribute becomes null
     * and not 0 or false.
     */
    public static UserXmlData readUserXmlData(Node node)
    {
        UserXmlData userXmlData = new UserXmlData();
        userXmlData.setUserId(getAttr(node, userId));
        userXmlData.setFullName(getAttr(node, fullName));
        userXmlData.setEmail1(getAttr(node, email1));
        userXmlData.setEmail2(getAttr(node, email2));
        userXmlData.setEmail3(getAttr(node, email3));
        userXmlData.setAddress(getAttr(node, address));
        userXmlData.setPhone1(getAttr(node, phone1));
        userXmlData.setPhone2(getAttr(node, phone2));
        userXmlData.setUserPwExpire(getAttr(node, userPwExpire));
        // getIntAttr throws NumberFormatException when userPwDay is present but not a decimal
        // integer, for example an empty string.
        userXmlData.setUserPwDay(getIntAttr(node, userPwDay));
        userXmlData.setUserPwRev(getAttr(node, userPwRev));
        userXmlData.setUserPwCha(getBoolAttr(node, userPwCha));
        userXmlData.setUserPwExpDate(getAttr(node, userPwExpDate));
        userXmlData.setUserPwLoginCount(getIntAttr(node, userPwLoginCount));
        userXmlData.setTimezone(getAttr(node, timezone));
        userXmlData.setUserNote(getAttr(node, userNote));
        userXmlData.setRadiologistId(getAttr(node, radiologistId));
        userXmlData.setUserReportEdit(getAttr(node, userReportEdit));
        userXmlData.setAckSystem(getBoolAttr(node, ackSystem));
        userXmlData.setAckWebViewer(getBoolAttr(node, ackWebViewer));
        userXmlData.setRadarGroupId(getAttr(node, radarGroupId));
        userXmlData.setUserForwardDev(getAttr(node, XML_FIELDS.userForwardDev));
        userXmlData.setUserLocNeeded(getAttr(node, XML_FIELDS.userLocNeeded));
        userXmlData.setRestrictServer(getAttr(node, XML_FIELDS.restrictServer));

        userXmlData.setPrimaryGroupId(getAttr(node, primaryGroup));
        userXmlData.setCodeForPw(getAttr(node, passwd));
        userXmlData.setLanguage(getAttr(node, XML_FIELDS.language));
        userXmlData.setTheme(getAttr(node, XML_FIELDS.theme));
        userXmlData.setIconScheme(getAttr(node, XML_FIELDS.iconScheme));
        userXmlData.setBaseColor(getAttr(node, XML_FIELDS.baseColor));
        userXmlData.setActiveColor(getAttr(node, XML_FIELDS.activeColor));
        userXmlData.setDefaultPage(getAttr(node, XML_FIELDS.defaultPage));
        userXmlData.setThumbnail(getAttr(node, XML_FIELDS.thumbnail));
        userXmlData.setAnimation(getAttr(node, XML_FIELDS.animation));
        userXmlData.setWorklistAutoRefresh(getAttr(node, XML_FIELDS.worklistAutoRefresh));
        userXmlData.setWorklistRefreshPeriod(getAttr(node, XML_FIELDS.worklistRefreshPeriod));
        userXmlData.setLogoutConfirm(getAttr(node, XML_FIELDS.logoutConfirm));
        userXmlData.setAutoOpen(getAttr(node, XML_FIELDS.autoOpen));
        userXmlData.setViewerVersion(getAttr(node, XML_FIELDS.viewerVersion));
        userXmlData.setDashboardPolltime(getAttr(node, XML_FIELDS.dashboardPolltime));
        userXmlData.setMultilineIcons(getAttr(node, XML_FIELDS.multilineIcons));
        userXmlData.setDashletAutoTop(getAttr(node, XML_FIELDS.dashletAutoTop));
        userXmlData.setBurnMediaType(getAttr(node, XML_FIELDS.burnMediaType));
        userXmlData.setBurnCompression(getAttr(node, XML_FIELDS.burnCompression));
        userXmlData.setBurnAddViewer(getAttr(node, XML_FIELDS.burnAddViewer));
        userXmlData.setBurnOmitSr(getAttr(node, XML_FIELDS.burnOmitSr));
        userXmlData.setBurnProfileUser(getAttr(node, XML_FIELDS.burnProfileUser));
        userXmlData.setWvDoubleclickSpeed(getAttr(node, XML_FIELDS.wvDoubleclickSpeed));
        userXmlData.setWvDynamicHelp(getAttr(node, XML_FIELDS.wvDynamicHelp));
        userXmlData.setWvReportAreaSize(getAttr(node, XML_FIELDS.wvReportAreaSize));
        userXmlData.setWvShowScanned(getAttr(node, XML_FIELDS.wvShowScanned));
        userXmlData.setWvShowAnnotations(getAttr(node, XML_FIELDS.wvShowAnnotations));
        userXmlData.setWvLongClickSpeed(getAttr(node, XML_FIELDS.wvLongClickSpeed));
        userXmlData.setWvPopupAnimationSpeed(getAttr(node, XML_FIELDS.wvPopupAnimationSpeed));
        userXmlData.setWvDefaultLinking(getAttr(node, XML_FIELDS.wvDefaultLinking));
        userXmlData.setWvDefaultRuler(getAttr(node, XML_FIELDS.wvDefaultRuler));
        userXmlData.setWvBgColor(getAttr(node, XML_FIELDS.wvBgColor));
        userXmlData.setWvMenuColor(getAttr(node, XML_FIELDS.wvMenuColor));
        userXmlData.setWvTextColor(getAttr(node, XML_FIELDS.wvTextColor));
        userXmlData.setWvImageOvelaysColor(getAttr(node, XML_FIELDS.wvImageOvelaysColor));
        userXmlData.setWvAnnDefColor(getAttr(node, XML_FIELDS.wvAnnDefColor));
        userXmlData.setWvAnnDefSelectedColor(getAttr(node, XML_FIELDS.wvAnnDefSelectedColor));
        userXmlData.setWvLayoutGridMovement(getAttr(node, XML_FIELDS.wvLayoutGridMovement));
        userXmlData.setWvLayoutGridBg(getAttr(node, XML_FIELDS.wvLayoutGridBg));
        userXmlData.setWvEnableWindowOpen(getAttr(node, XML_FIELDS.wvEnableWindowOpen));
        userXmlData.setDoClearMarkers(getAttr(node, XML_FIELDS.doClearMarkers));
        userXmlData.setFieldMarkerBegin(getAttr(node, XML_FIELDS.fieldMarkerBegin));
        userXmlData.setFieldMarkerEnd(getAttr(node, XML_FIELDS.fieldMarkerEnd));
        userXmlData.setLoginIgnoredUserContacts(getAttr(node, XML_FIELDS.loginIgnoredUserContacts));
        userXmlData.setLoginLastConfirmDest(getAttr(node, XML_FIELDS.loginLastConfirmDest));

        // Collected into a new HashSet and then set on the object, so duplicated group ids in the
        // XML collapse into one.
        Set<String> groupIds = new HashSet<>();
        forEachChild(child(node, XML_FIELDS.groups), group, n -> groupIds.add(getText(n)));
        userXmlData.setGroupIds(groupIds);

        // The local set named locations shadows the statically imported constant, which is why the
        // tag is written XML_FIELDS.locations on the next line.
        Set<Integer> locations = new HashSet<>();
        Node xmlLocations = child(node, XML_FIELDS.locations);
        // Each location element must hold a decimal integer; Integer.parseInt throws
        // NumberFormatException otherwise.
        forEachChild(xmlLocations, location, n -> locations.add(Integer.parseInt(getText(n))));
        userXmlData.setLocationIds(locations);

        Set<Integer> mostUsedLocationIds = new HashSet<>();
        Node xmlMostUsedLocations = child(node, XML_FIELDS.mostUsedLocations);
        forEachChild(xmlMostUsedLocations, location, n -> mostUsedLocationIds.add(Integer.parseInt(getText(n))));
        userXmlData.setMostUsedLocationIds(mostUsedLocationIds);

        // Must read from the user node itself, because the common data was written as direct
        // children of the user element.
        readUserGroupCommonData(node, userXmlData);

        // When the dashlets container is missing, forEachChild ignores the null node and the
        // dashlet list stays as the object created it.
        Node xmlDashlets = child(node, dashlets);
        forEachChild(xmlDashlets, dashlet, n ->
        {
            DashletXmlData dashletXml = new DashletXmlData();

            // Numeric dashlet attributes use getIntAttr, so a missing value stays null; isVisible
            // and dotcom become true only for "true" in any letter case.
            dashletXml.setDeviceType(getIntAttr(n, deviceType));
            dashletXml.setContentType(getAttr(n, contentType));
            dashletXml.setTab(getIntAttr(n, tab));
            dashletXml.setGroup(getAttr(n, group));
            dashletXml.setGroupPos(getIntAttr(n, groupPos));
            dashletXml.setCaption(getAttr(n, caption));
            dashletXml.setCounterValue(getIntAttr(n, counterValue));
            dashletXml.setRecFileName(getAttr(n, recFileName));
            dashletXml.setVisible(getBoolAttr(n, isVisible));
            dashletXml.setTileIndex(getIntAttr(n, tileIndex));
            dashletXml.setRefreshTimeSeconds(getIntAttr(n, refreshTimeSeconds));
            dashletXml.setQuery(getAttr(n, query));
            dashletXml.setHistoryLength(getIntAttr(n, historyLength));
            dashletXml.setExpiration(getIntAttr(n, expiration));
            dashletXml.setDisplay(getAttr(n, display));
            dashletXml.setStattype(getAttr(n, stattype));
            dashletXml.setActivityTimeout(getIntAttr(n, activityTimeout));
            dashletXml.setDotcom(getBoolAttr(n, dotcom));
            dashletXml.setDotcom_dd(getAttr(n, dotcom_dd));
            dashletXml.setUrl(getAttr(n, url));
            dashletXml.setScript(getAttr(n, script));

            // child returns null for a missing coordinate element, and readCoordData passes that
            // null on.
            dashletXml.setPosition(readCoordData(child(n, position)));
            dashletXml.setSize(readCoordData(child(n, size)));
            dashletXml.setPixelSize(readCoordData(child(n, pixelSize)));
            dashletXml.setPixelPos(readCoordData(child(n, pixelPos)));

            // Only worklist elements directly under this dashlet are visited; each entry is built
            // from its owner and name attributes and appended in document order.
            forEachChild(n, XML_FIELDS.worklist, n2 ->
            {
                DashletWorklistElement pair = new DashletWorklistElement(getAttr(n2, XML_FIELDS.owner),
                        getAttr(n2, name));
                dashletXml.getWorklistNames().add(pair);
            });

            userXmlData.getDashlets().add(dashletXml);
        });

        return userXmlData;
    }



    /**
     * Skipping null and empty strings means an empty string does not survive a round trip, since
     * getAttr returns null for the absent attribute. The builder is returned so calls can chain.
     */
    public static XMLBuilder2 addAttr(XMLBuilder2 xml, XML_FIELDS tag, String value)
    {
        if (value == null || value.isEmpty())
            return xml;
        return xml.attr(tag.getTagName(), value);
    }


    /**
     * Converts through toString and then the String overload, for example 7 becomes "7"; null adds
     * nothing.
     */
    public static XMLBuilder2 addAttr(XMLBuilder2 xml, XML_FIELDS tag, Integer value)
    {
        if (value == null)
            return xml;
        return addAttr(xml, tag, value.toString());
    }

    /**
     * Writes "true" or "false"; null adds nothing, and getBoolAttr reads the absent attribute back
     * as null.
     */
    public static XMLBuilder2 addAttr(XMLBuilder2 xml, XML_FIELDS tag, Boolean value)
    {
        if (value == null)
            return xml;
        return addAttr(xml, tag, value.toString());
    }

    /**
     * The converter turns the value into its string form, and the String overload then drops a
     * null or empty result.
     */
    public static XMLBuilder2 addAttr(XMLBuilder2 xml, XML_FIELDS tag, YesNoDefaultValue value)
    {
        return addAttr(xml, tag, new YesNoDefaultConverter().valueToString(value));
    }

    /**
     * Same pattern as the YesNoDefaultValue overload, using the BrowserViewerDefault converter.
     */
    public static XMLBuilder2 addAttr(XMLBuilder2 xml, XML_FIELDS tag, BrowserViewerDefaultValue value)
    {
        return addAttr(xml, tag, new BrowserViewerDefault().valueToString(value));
    }


    /**
     * Returns the builder of the new child, while the caller's builder still points at the parent
     * and can keep adding siblings.
     */
    public static XMLBuilder2 addElement(XMLBuilder2 xml, XML_FIELDS tag)
    {
        return xml.element(tag.getTagName());
    }

    /**
     * An element is always created. A null or empty value leaves it without text, and getText
     * reads such an element back as an empty string.
     */
    public static void addElement(XMLBuilder2 xml, XML_FIELDS tag, String value)
    {
        if (value == null || value.isEmpty())
            addElement(xml, tag);
        else
            addElement(xml, tag).text(value);
    }

    /**
     * Casts the coordinates to Integer so the null-skipping Integer overload of addAttr is used,
     * which means a null x or y is simply left out.
     */
    public static void addElement(XMLBuilder2 xml, XML_FIELDS tag, Coord value)
    {
        if (value == null)
            return;

        XMLBuilder2 coordXml = addElement(xml, tag);

        addAttr(coordXml, x, (Integer) value.getX());
        addAttr(coordXml, y, (Integer) value.getY());
    }

    /**
     * A null value still produces an empty element, while a number is written as decimal text, for
     * example 12 becomes "12".
     */
    public static void addElement(XMLBuilder2 xml, XML_FIELDS tag, Integer value)
    {
        if (value == null)
        {
            addElement(xml, tag);
            return;
        }

        addElement(xml, tag, Integer.toString(value));
    }


    /**
     * node must be an element, because DOM gives no attribute map for other node types. An
     * attribute present with an empty value returns "", not defaultValue.
     */
    public static String getAttr(Node node, XML_FIELDS attrName, String defaultValue)
    {
        Node attrNode = node.getAttributes().getNamedItem(attrName.getTagName());
        if (null == attrNode)
            return defaultValue;
        return attrNode.getNodeValue();
    }


    /**
     * Returns null for an absent attribute, which is the convention every reader in this class
     * relies on.
     */
    public static String getAttr(Node node, XML_FIELDS attrName)
    {
        return getAttr(node, attrName, null);
    }


    /**
     * Example: "42" gives 42 and a missing attribute gives null, while "" or "4x" throw
     * NumberFormatException from Integer.parseInt.
     */
    public static Integer getIntAttr(Node node, XML_FIELDS attrName)
    {
        String s = getAttr(node, attrName);
        if (s == null) return null;
        return Integer.parseInt(s);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE" gives true
     * and "yes" or "1" give false; a missing attribute gives null.
     */
    public static Boolean getBoolAttr(Node node, XML_FIELDS attrName)
    {
        String s = getAttr(node, attrName);
        if (s == null) return null;
        return Boolean.parseBoolean(s);
    }


    /**
     * Only direct children are searched, and the first element whose name matches is returned.
     * Text, whitespace and comment nodes are skipped, and null means there is no match.
     */
    public static Node child(Node parent, XML_FIELDS tagName)
    {
        NodeList nodeList = parent.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (Node.ELEMENT_NODE == child.getNodeType() && tagName.getTagName().equals(child.getNodeName()))
                return child;
        }
        return null;
    }

    /**
     * Visits every direct element child whatever its name, in document order. Unlike the
     * tag-filtered overload, node must not be null.
     */
    public static void forEachChild(Node node, Consumer<Node> functor)
    {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (Node.ELEMENT_NODE == child.getNodeType())
                functor.accept(child);
        }
    }

    /**
     * Visits direct element children with the given name in document order. A null node is
     * accepted and visits nothing, which lets readers pass child(...) results straight in for
     * optional containers.
     */
    public static void forEachChild(Node node, XML_FIELDS tag, Consumer<Node> functor)
    {
        if (node == null)
            return;

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (Node.ELEMENT_NODE == child.getNodeType() && tag.getTagName().equals(child.getNodeName()))
                functor.accept(child);
        }
    }

    /**
     * Concatenates the direct text and CDATA children only, so text inside nested elements is
     * ignored. For example, ab<![CDATA[c]]><b>x</b> yields "abc". A null node gives null and an
     * element with no children gives "".
     */
    public static String getText(Node node)
    {
        if (node == null)
            return null;

        StringBuffer result = new StringBuffer();
        if (!node.hasChildNodes())
            return "";

        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++)
        {
            Node subnode = list.item(i);
            if (subnode.getNodeType() == Node.TEXT_NODE)
            {
                result.append(subnode.getNodeValue());
            }
            else if (subnode.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                result.append(subnode.getNodeValue());
            }
        }
        return result.toString();
    }


    /**
     * Writes one container element holding one item element per saved list. A null set writes no
     * container, while an empty set writes an empty one; the reader treats both the same.
     */
    private static void writeListSetData(XMLBuilder2 xml, XML_FIELDS fieldLists, XML_FIELDS field, Set<ListXmlData> listsXmlData)
    {
        if (listsXmlData == null)
            return;

        XMLBuilder2 xmlLists = addElement(xml, fieldLists);
        for (ListXmlData listXmlData: listsXmlData)
        {
            XMLBuilder2 xmlList = addElement(xmlLists, field);
            // Each item element carries the list name as an attribute and exactly one
            // listDescription child that holds everything else.
            addAttr(xmlList, name, listXmlData.getName());

            XMLBuilder2 xmlListDesc = addElement(xmlList, listDesc);
            ListDescXmlData listDescXmlData = listXmlData.getListDesc();

            // Sort entries become one sort element each, with column id and direction attributes,
            // and their written order follows the set's iteration order.
            for (SortXmlData sortXml : listDescXmlData.getSorts())
            {
                XMLBuilder2 xmlSort = addElement(xmlListDesc, sort);
                addAttr(xmlSort, colId, sortXml.getColId());
                addAttr(xmlSort, dir, sortXml.getDirection());
            }
            // These filters are direct children of listDescription; filters that belong to a
            // conditional background are nested inside that condBg element instead.
            writeFilterData(xmlListDesc, listDescXmlData.getFilters());

            // The background colour and header flag are attributes of listDescription itself, not
            // child elements.
            addAttr(xmlListDesc, bgColor, listDescXmlData.getBgColor());
            addAttr(xmlListDesc, showHeader, listDescXmlData.isShowHeader());


            // Each conditional background gets its own element with a backgroundColor attribute
            // and its own nested filter children.
            for (CondBgXmlData condBgXml : listDescXmlData.getCondBgs())
            {
                XMLBuilder2 xmlCondBg = addElement(xmlListDesc, condBg);
                addAttr(xmlCondBg, bgColor, condBgXml.getColor());
                writeFilterData(xmlCondBg, condBgXml.getFilters());
            }

            // The loop variable named compound shadows the statically imported constant, so the
            // tag must be qualified as XML_FIELDS.compound; the same holds for container below.
            for (String compound : listDescXmlData.getCompounds())
                addElement(xmlListDesc, XML_FIELDS.compound, compound);


            for (String container : listDescXmlData.getContainers())
                addElement(xmlListDesc, XML_FIELDS.container, container);


            // Appends at most one layout root (layoutCol, layoutRow or layoutCell), which
            // readListSetData later finds by tag name.
            writeLayoutData(xmlListDesc, listDescXmlData.getLayout());
        }
    }

    /**
     * Rebuilds one saved list from an item element. Sorts, filters, conditional backgrounds,
     * compounds and containers are matched by tag among the direct children of listDescription, so
     * their relative order in the XML does not matter.
     */
    private static ListXmlData readListSetData(Node node)
    {
        ListXmlData listsXmlData = new ListXmlData();
        listsXmlData.setName(getAttr(node, name));

        ListDescXmlData listDescXmlData = new ListDescXmlData();
        Node listDescNode = child(node, listDesc);

        forEachChild(listDescNode, sort, n ->
        {
            SortXmlData sortXmlData = new SortXmlData();
            sortXmlData.setColId(getAttr(n, colId));
            sortXmlData.setDirection(getAttr(n, dir));
            listDescXmlData.getSorts().add(sortXmlData);
        });

        // Only direct filter children of listDescription are read here, so filters nested inside
        // condBg elements are not picked up twice.
        forEachChild(listDescNode, filter, n -> listDescXmlData.getFilters().add(readFilterData(n)));

        listDescXmlData.setBgColor(getAttr(listDescNode, bgColor));
        // Boolean.parseBoolean maps a missing showHeader attribute to false.
        listDescXmlData.setShowHeader(Boolean.parseBoolean(getAttr(listDescNode, showHeader)));

        forEachChild(listDescNode, condBg, n ->
        {
            CondBgXmlData condBgXml = new CondBgXmlData();
            condBgXml.setColor(getAttr(n, bgColor));
            // The filters nested inside this condBg belong to that background only.
            forEachChild(n, filter, n2 -> condBgXml.getFilters().add(readFilterData(n2)));
            listDescXmlData.getCondBgs().add(condBgXml);
        });

        forEachChild(listDescNode, compound, n -> listDescXmlData.getCompounds().add(getText(n)));

        forEachChild(listDescNode, container, n -> listDescXmlData.getContainers().add(getText(n)));


        // Looks for a column root first and only then for a row root; a layoutCell at the top, or
        // both roots present, leaves the row or the cell unused.
        Node layoutNode = child(listDescNode, layoutCol);
        if (layoutNode == null)
            layoutNode = child(listDescNode, layoutRow);
        listDescXmlData.setLayout(readLayoutData(layoutNode));


        listsXmlData.setListDesc(listDescXmlData);
        return listsXmlData;
    }

    /**
     * Writes one filter element per entry with four attributes; filters must not be null, since
     * the loop iterates the set directly.
     */
    private static void writeFilterData(XMLBuilder2 xml, Set<FilterXmlData> filters)
    {
        for (FilterXmlData filterXml : filters)
        {
            XMLBuilder2 xmlFilter = addElement(xml, filter);
            addAttr(xmlFilter, colId, filterXml.getColId());
            addAttr(xmlFilter, condition, filterXml.getCondition());
            addAttr(xmlFilter, filterType, filterXml.getFilterType());
            addAttr(xmlFilter, additional, filterXml.getAdditional());
        }
    }

    /**
     * Returns null for a null node; otherwise each missing attribute becomes a null field.
     */
    private static FilterXmlData readFilterData(Node node)
    {
        if (node == null)
            return null;

        FilterXmlData filterXmlData = new FilterXmlData();
        filterXmlData.setColId(getAttr(node, colId));
        filterXmlData.setCondition(getAttr(node, condition));
        filterXmlData.setFilterType(getAttr(node, filterType));
        filterXmlData.setAdditional(getAttr(node, additional));
        return filterXmlData;
    }

    /**
     * Writes the layout tree recursively. COL and ROW nodes become layoutCol and layoutRow
     * elements wrapping their children in list order, and CELL nodes become leaf layoutCell
     * elements. For example, a COL holding one ROW with two CELLs gives layoutCol > layoutRow >
     * layoutCell, layoutCell.
     */
    private static void writeLayoutData(XMLBuilder2 xml, LayoutXmlElem layout)
    {
        if (layout == null)
            return;

        // getType decides the cast, so a COL or ROW element must be a LayoutXmlList and a CELL
        // must be a LayoutXmlCell, otherwise a ClassCastException is thrown.
        switch (layout.getType())
        {
            case COL:
            {
                LayoutXmlList list = (LayoutXmlList) layout;
                XMLBuilder2 subXml = addElement(xml, layoutCol);

                for (LayoutXmlElem subElem : list.getList())
                    writeLayoutData(subXml, subElem);
                break;
            }

            case ROW:
            {
                LayoutXmlList list = (LayoutXmlList) layout;
                XMLBuilder2 subXml = addElement(xml, layoutRow);

                for (LayoutXmlElem subElem : list.getList())
                    writeLayoutData(subXml, subElem);
                break;
            }

            // A cell stores its column, style and width as attributes, and each format pair
            // becomes a layoutFormat child with key and value attributes.
            case CELL:
            {
                LayoutXmlCell cell = (LayoutXmlCell) layout;
                XMLBuilder2 subXml = addElement(xml, layoutCell);

                addAttr(subXml, colId, cell.getColId());
                addAttr(subXml, layoutStyle, cell.getLayoutStyle());
                addAttr(subXml, layoutWidth, cell.getLayoutWidth());

                for (ListItemString item : cell.getFormatList())
                {
                    XMLBuilder2 itemXml = addElement(subXml, layoutFormat);
                    addAttr(itemXml, key, item.getKey());
                    addAttr(itemXml, value, item.getValue());
                }
                break;
            }
        }
    }

    /**
     * Reverse of writeLayoutData, dispatching on the element name. Column and row nodes recurse
     * into every element child through the untagged forEachChild, so the child order of the list
     * matches the document order.
     */
    private static LayoutXmlElem readLayoutData(Node node)
    {
        if (node == null)
            return null;

        String nodeName = node.getNodeName();

        if (layoutCol.getTagName().equals(nodeName))
        {
            LayoutXmlList col = new LayoutXmlList(LIST_TYPE.COL);
            forEachChild(node, n -> col.getList().add(readLayoutData(n)));
            return col;
        }

        if (layoutRow.getTagName().equals(nodeName))
        {
            LayoutXmlList row = new LayoutXmlList(LIST_TYPE.ROW);
            forEachChild(node, n -> row.getList().add(readLayoutData(n)));
            return row;
        }

        if (layoutCell.getTagName().equals(nodeName))
        {
            LayoutXmlCell xmlCell = new LayoutXmlCell();
            xmlCell.setColId(getAttr(node, colId));
            xmlCell.setLayoutStyle(getAttr(node, layoutStyle));
            xmlCell.setLayoutWidth(getAttr(node, layoutWidth));

            forEachChild(node, layoutFormat, n ->
                    xmlCell.getFormatList().add(new ListItemString(getAttr(n, key), getAttr(n, value))));

            return xmlCell;
        }

        // Any element name other than the three layout tags gives null.
        return null;
    }


    /**
     * Writes the parts that users and groups share, in this order: accessList, the seven list
     * containers, profile, and actions. readUserGroupCommonData finds each part by tag, so it does
     * not depend on this order.
     */
    private static void writeUserGroupCommonData(XMLBuilder2 xml, UserGroupCommonXmlData xmlData)
    {
        // A single accessList element holds both allow and restrict children; the allow and
        // restrict tags tell them apart.
        XMLBuilder2 xmlAccess = addElement(xml, accessList);

        writeAccessList(xmlAccess, xmlData.getAllowedRights(), XML_FIELDS.allow);
        writeAccessList(xmlAccess, xmlData.getRestrictedRights(), XML_FIELDS.restrict);

        writeListSetData(xml, XML_FIELDS.worklistLists, XML_FIELDS.worklist, xmlData.getWorklists());
        writeListSetData(xml, XML_FIELDS.folderLists, XML_FIELDS.folder, xmlData.getFolders());
        writeListSetData(xml, XML_FIELDS.correctionsExpiredLists, XML_FIELDS.correctionsExpired, xmlData.getCorrectionsExpired());
        writeListSetData(xml, XML_FIELDS.groupOrdersLists, XML_FIELDS.groupOrders, xmlData.getGroupOrders());
        writeListSetData(xml, XML_FIELDS.usersLists, XML_FIELDS.users, xmlData.getUsers());
        // The groups lists use groupsList as their container and groups as their item tag, and
        // readUserGroupCommonData reads them with the same pair.
        writeListSetData(xml, XML_FIELDS.groupsList, XML_FIELDS.groups, xmlData.getGroups());
        writeListSetData(xml, XML_FIELDS.logsLists, XML_FIELDS.logs, xmlData.getLogs());

        // The profile is always written as an element, and getText reads an empty one back as "".
        addElement(xml, XML_FIELDS.profile, xmlData.getProfile());

        // Each action element gets a fileName attribute, one config child per map entry and a
        // coercion child only when coercion is non-null.
        XMLBuilder2 xmlActions = addElement(xml, XML_FIELDS.actions);
        for (ActionXmlData actionXml: xmlData.getActions())
        {
            XMLBuilder2 xmlAction = addElement(xmlActions, XML_FIELDS.action);
            addAttr(xmlAction, XML_FIELDS.fileName, actionXml.getFileName());

            // The lambda parameters key and value shadow the statically imported constants of the
            // same names, so the tags are qualified with XML_FIELDS.
            actionXml.getConfig().forEach((key, value) ->
            {
                XMLBuilder2 xmlConfig = addElement(xmlAction, XML_FIELDS.config);
                addAttr(xmlConfig, XML_FIELDS.key, key);
                addAttr(xmlConfig, XML_FIELDS.value, value);
            });

            // When coercion is null no element is written, and the reader's getText(child(...))
            // then yields null, so null round-trips.
            if (actionXml.getCoercion() != null)
                addElement(xmlAction, XML_FIELDS.coercion, actionXml.getCoercion());
        }
    }

    /**
     * Reads back what writeUserGroupCommonData wrote, appending to the collections the object's
     * getters return. Containers that are absent are skipped through the null-safe forEachChild.
     */
    private static void readUserGroupCommonData(Node node, UserGroupCommonXmlData xmlData)
    {
        // Both calls read the same accessList element, each picking out only its own tag; when
        // accessList is absent both receive an empty set.
        xmlData.setAllowedRights(readAccessList(child(node, accessList), XML_FIELDS.allow));
        xmlData.setRestrictedRights(readAccessList(child(node, accessList), XML_FIELDS.restrict));


        // Each item element under a container is turned into one ListXmlData by readListSetData.
        forEachChild(child(node, worklistLists), worklist, n -> xmlData.getWorklists().add(readListSetData(n)));
        forEachChild(child(node, folderLists), folder, n -> xmlData.getFolders().add(readListSetData(n)));
        forEachChild(child(node, correctionsExpiredLists), correctionsExpired, n -> xmlData.getCorrectionsExpired().add(readListSetData(n)));
        forEachChild(child(node, groupOrdersLists), groupOrders, n -> xmlData.getGroupOrders().add(readListSetData(n)));
        forEachChild(child(node, usersLists), users, n -> xmlData.getUsers().add(readListSetData(n)));
        forEachChild(child(node, groupsList), groups, n -> xmlData.getGroups().add(readListSetData(n)));
        forEachChild(child(node, logsLists), logs, n -> xmlData.getLogs().add(readListSetData(n)));


        // An absent profile element gives null and an empty one gives "".
        xmlData.setProfile(getText(child(node, XML_FIELDS.profile)));


        Node xmlActions = child(node, XML_FIELDS.actions);
        forEachChild(xmlActions, XML_FIELDS.action, n ->
        {
            ActionXmlData actionXml = new ActionXmlData();
            actionXml.setFileName(getAttr(n, XML_FIELDS.fileName));
            // null when there is no coercion child, and "" when the child is present but empty.
            actionXml.setCoercion(getText(child(n, coercion)));

            // Each config child adds one map entry; by the Map contract, a key that appears twice
            // keeps the value read last.
            forEachChild(n, config, n2 ->
                actionXml.getConfig().put(getAttr(n2, XML_FIELDS.key), getAttr(n2, XML_FIELDS.value)));

            xmlData.getActions().add(actionXml);
        });
    }

    /**
     * A missing x or y attribute gives a null coordinate part through getIntAttr.
     */
    private static Coord readCoordData(Node n)
    {
        if (n == null)
            return null;

        return new Coord(getIntAttr(n, x), getIntAttr(n, y));
    }


    /**
     * Builds a session AccessList by resolving each allow and restrict id through the user
     * manager. Each lookup has its own try block, so a failing id is printed and left out while
     * the remaining ids are still processed. node must be non-null only when there are children to
     * read, since the tag-filtered forEachChild accepts null.
     */
    public static AccessList ReadAccessList(Node node, Envelope envelope, UserManagerFacade userManager)
    {
        AccessList acl = new AccessList();
        forEachChild(node, XML_FIELDS.allow, n ->
        {
            try
            {
                String rightId = getText(n);
                Right right = userManager.findRight(envelope, rightId);
                acl.allow(right);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });

        forEachChild(node, XML_FIELDS.restrict, n ->
        {
            try
            {
                String rightId = getText(n);
                Right right = userManager.findRight(envelope, rightId);
                acl.restrict(right);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });

        return acl;
    }

    /**
     * Builds a session Group from a group element: its id, its resolved access list, the
     * locationNeeded value converted by YesNoDefaultConverter, and its timezone.
     */
    public static Group ReadGroup(Node node, Envelope envelope, UserManagerFacade userManager)
    {
        Group g = new Group(getAttr(node, id));

        g.setAccessList(ReadAccessList(child(node, accessList), envelope, userManager));

        g.setLocationNeeded(new YesNoDefaultConverter().stringToValue(getAttr(node, locationNeeded)));
        g.setTimezone(getAttr(node, timezone));
        return g;
    }

    /**
     * Returns the raw passwd attribute, or null when it is absent.
     */
    public static String ReadPassword(Node node)
    {
        return getAttr(node, passwd);
    }

    /**
     * Builds a session UserInfo from a user element and resolves the primary group, member groups
     * and forced rights through the user manager. Unlike readUserXmlData, numeric and boolean
     * fields are parsed directly, not through getIntAttr and getBoolAttr.
     */
    public static UserInfo ReadUserInfo(Node node, Envelope envelope, UserManagerFacade userManager)
    {
        UserInfo userInfo = new UserInfo();

        userInfo.setUserId(getAttr(node, userId));
        userInfo.setFullName(getAttr(node, fullName));
        userInfo.setEmail1((getAttr(node, email1)));
        userInfo.setEmail2((getAttr(node, email2)));
        userInfo.setEmail3((getAttr(node, email3)));
        userInfo.setAddress((getAttr(node, address)));
        userInfo.setPhone1((getAttr(node, phone1)));
        userInfo.setPhone2((getAttr(node, phone2)));
        userInfo.setUserPwExpire((getAttr(node, userPwExpire)));
        // userPwDay and, below, userPwLoginCount must be present and decimal; Integer.parseInt
        // throws NumberFormatException for null or non-numeric text, while the boolean fields fall
        // back to false.
        userInfo.setUserPwDay(Integer.parseInt(getAttr(node, userPwDay)));
        userInfo.setUserPwRev((getAttr(node, userPwRev)));
        userInfo.setUserPwCha(Boolean.parseBoolean(getAttr(node, userPwCha)));
        userInfo.setUserPwExpDate((getAttr(node, userPwExpDate)));
        userInfo.setUserPwLoginCount(Integer.parseInt(getAttr(node, userPwLoginCount)));
        userInfo.setUserNote((getAttr(node, userNote)));
        userInfo.setRadiologistId((getAttr(node, radiologistId)));
        userInfo.setAckSystem(Boolean.parseBoolean(getAttr(node, ackSystem)));
        userInfo.setAckWebViewer(Boolean.parseBoolean(getAttr(node, ackWebViewer)));
        userInfo.setRadarGroupId((getAttr(node, radarGroupId)));
        userInfo.setUserForwardDev((getAttr(node, XML_FIELDS.userForwardDev)));
        userInfo.setUserLocNeeded(new YesNoDefaultConverter().stringToValue(getAttr(node, XML_FIELDS.userLocNeeded)));
        userInfo.setRestrictServer((getAttr(node, XML_FIELDS.restrictServer)));


        // A failed primary group lookup is printed and leaves the primary group as the new
        // UserInfo had it, and reading continues.
        try
        {
            userInfo.setPrimaryGroup(userManager.getGroupByGroupId(envelope, getAttr(node, primaryGroup)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each group id is looked up on its own, so one failing id is printed and skipped without
        // affecting the rest.
        Node xmlGroups = child(node, XML_FIELDS.groups);
        forEachChild(xmlGroups, XML_FIELDS.group, n ->
        {
            String groupId = getText(n);
            try
            {
                userInfo.getGroups().add(userManager.getGroupByGroupId(envelope, groupId));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });

        // Forced rights come from the same accessList element that writeUserGroupCommonData
        // produces for a user.
        userInfo.setForcedRights(ReadAccessList(child(node, accessList), envelope, userManager));

        return userInfo;
    }

}
