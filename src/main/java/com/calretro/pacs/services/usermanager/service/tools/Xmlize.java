/*
 * Converts user-manager data to and from XML: locations, groups, users with their dashlets,
 * per-type list layouts, access lists and viewer profile backups. Writing goes through XMLBuilder2
 * and reading starts from W3C DOM nodes. Every element and attribute name comes from the
 * XML_FIELDS enum, and tree walking and value conversion go through XmlToolbox helpers. The group
 * and user writers and readers each end by calling a shared pair that handles what both carry:
 * access list, list sets, profile, actions, reports and templates. That pair calls the filter and
 * recursive layout helpers. A second family of readers (ReadAccessList, ReadGroup, ReadUserInfo)
 * builds session objects, resolving right and group ids through a UserManagerFacade and an
 * Envelope.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklistElement;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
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
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ReportXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.SortXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserGroupCommonXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupFileData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupXmlData;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultConverter;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.toolbox.XmlField;
import com.calretro.pacs.toolbox.XmlToolbox;
import com.jamesmurty.utils.XMLBuilder2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The outer class holds no fields and all its methods are static; callers pass in the builder or
 * node that sits at the element to fill or read.
 */
public class Xmlize {
	/**
	 * Names each XML element or attribute written or read here. The XML carries the tag string
	 * given to each constant, not the constant name, so listDesc is written as listDescription and
	 * locId as locationId. Tag strings are not unique: GROUP and group both map to group, LOCATION
	 * and location to location, id and viewerProfileId to id, and fileName and
	 * viewerProfileFileName to fileName. Changing a tag string changes what stored XML must
	 * contain for the readers to find a value.
	 */
	public enum XML_FIELDS implements XmlField {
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
		 * Attributes of a location element, emitted by writeLocation and consumed by readLocation.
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
		 * User attributes copied between a user element and UserXmlData or UserInfo; passwd
		 * carries whatever getCodeForPw returns and is read back unchanged.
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
		groups("groups"),
		group("group"),
		locations("locations"),
		location("location"),
		mostUsedLocations("mostUsedLocations"),
		accessList("accessList"),
		primaryGroup("primaryGroup"),

		/**
		 * Preference attributes of a user, written from the UserXmlData getters and read back as
		 * plain strings through getAttr.
		 */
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
		authTarget("authTarget"),
		forwardTargets("forwardTargets"),
		showRadiologist("showRadiologist"),
		showTranscriber("showTranscriber"),
		keyImageSize("keyImageSize"),
		viewerCoercion("viewerCoercion"),
		accountType("accountType"),

		/**
		 * Container and item tags for the per-ListType list sets; each container constant wraps
		 * items tagged with its singular partner, and GROUPS uses groupsList as container with
		 * groups as item.
		 */
		worklistLists("worklistLists"),
		folderLists("folderLists"),
		correctionsExpiredLists("correctionsExpiredLists"),
		groupOrdersLists("groupOrdersLists"),
		usersLists("usersLists"),
		groupsListLists("groupsListLists"),
		logsLists("logsLists"),
		doctypesLists("doctypesLists"),
		worklist("worklist"),
		folder("folder"),
		correctionsExpired("correctionsExpired"),
		groupOrders("groupOrders"),
		users("users"),
		groupsList("groupsList"),
		logs("logs"),
		doctypes("doctypes"),
		mcs("mcs"),
		mcsLists("mcsLists"),
		tasks("tasks"),
		nukedstudies("nukedstudies"),
		nukedstudiesLists("nukedstudiesLists"),
		/**
		 * Tags used inside one list-set item: its name, its listDescription with sorts, filters
		 * and conditional backgrounds, and the layout tree of columns, rows, cells and format
		 * pairs.
		 */
		profile("profile"),
		allow("allow"),
		restrict("restrict"),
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
		layoutCol("layoutCol"),
		layoutRow("layoutRow"),
		layoutCell("layoutCell"),
		layoutStyle("layoutStyle"),
		layoutWidth("layoutWidth"),
		layoutFormat("layoutFormat"),
		key("key"),
		value("value"),

		/**
		 * Dashlet tags: scalar settings become attributes, position, size, pixelSize and pixelPos
		 * become child elements.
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
		owner("owner"),
		deviceType("deviceType"),
		/**
		 * Tags for the actions, reports and templates shared by users and groups.
		 */
		actions("actions"),
		action("action"),
		fileName("fileName"),
		config("config"),
		coercion("coercion"),
		reports("reports"),
		report("report"),
		templates("templates"),
		xmlTemplate("xmlTemplate"),
		/**
		 * Tags of the standalone viewer profile backup document, whose root element is
		 * profileBackupList.
		 */
		viewerProfileBackupList("profileBackupList"),
		viewerProfileBackup("profileBackup"),
		viewerProfileId("id"),
		viewerProfileFileName("fileName"),
		viewerProfileCreationDate("creationDate"),
		viewerProfileDescription("description");
	

		/**
		 * Literal name returned by getTagName and handed to XmlToolbox to build and search
		 * elements and attributes.
		 */
		private String tagName;

		private XML_FIELDS(String tagName) {
			this.tagName = tagName;
		}

		/**
		 * Implements XmlField, which is the type the XmlToolbox helpers take, so any constant can
		 * be passed to them directly.
		 */
		@Override
		public String getTagName() {
			return tagName;
		}
	}

	/**
	 * Appends one child under xmlAcl per right id, tagged with access (allow or restrict in this
	 * class) and holding the id as text. Order follows the set's iteration order, and an empty set
	 * adds nothing. Allow and restrict entries share the same accessList parent, and
	 * readAccessList later separates them by tag.
	 */
	public static void writeAccessList(final XMLBuilder2 xmlAcl, final Set<String> rights, final XML_FIELDS access) {
		for(String id : rights) {
			XmlToolbox.addElement(xmlAcl, access, id);
		}
	}

	/**
	 * Collects the text of each child of node tagged access. The HashSet drops duplicates and
	 * document order, so two <allow>x</allow> children come back as the single id x.
	 */
	public static Set<String> readAccessList(final Node node, final XML_FIELDS access) {
		final Set<String> rights = new HashSet<>();
		XmlToolbox.forEachChild(node, access, (n) -> {
			String rightId = XmlToolbox.getText(n);
			rights.add(rightId);
		});

		return rights;
	}

	/**
	 * Writes the location as eight attributes on the given element; the value of getUserId is
	 * stored under the regLocId attribute.
	 */
	public static void writeLocation(final XMLBuilder2 xmlLocation, final Location location) {
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.locId, location.getId());
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.regLocId, location.getUserId());
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.locName, location.getName());
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.locAddress, location.getAddress());
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.locCity, location.getCity());
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.locState, location.getState());
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.locZip, location.getZip());
		XmlToolbox.addAttr(xmlLocation, XML_FIELDS.locDeleted, location.isDeleted());
	}

	/**
	 * Rebuilds a Location by passing the eight attributes to its constructor in the order
	 * writeLocation emits them, with the id parsed as an int by getIntAttr. locDeleted goes
	 * through Boolean.valueOf, which yields true only for the text true in any letter case. A
	 * missing attribute, or a value such as yes, therefore reads as not deleted.
	 */
	public static Location readLocation(Node node) throws Exception {
		Location location = new Location(XmlToolbox.getIntAttr(node, XML_FIELDS.locId),
			XmlToolbox.getAttr(node, XML_FIELDS.regLocId),
			XmlToolbox.getAttr(node, XML_FIELDS.locName),
			XmlToolbox.getAttr(node, XML_FIELDS.locAddress),
			XmlToolbox.getAttr(node, XML_FIELDS.locCity),
			XmlToolbox.getAttr(node, XML_FIELDS.locState),
			XmlToolbox.getAttr(node, XML_FIELDS.locZip),
			Boolean.valueOf(XmlToolbox.getAttr(node, XML_FIELDS.locDeleted)));

		return location;
	}

	/**
	 * Writes the group's own six attributes, then a visibleGroups wrapper with one visibleGroup
	 * child per messaging id. Last come the fields groups share with users, through
	 * writeUserGroupCommonData.
	 */
	public static void writeGroupXmlData(final XMLBuilder2 xmlGroup, final GroupXmlData groupXmlData) {
		XmlToolbox.addAttr(xmlGroup, XML_FIELDS.id, groupXmlData.getId());
		XmlToolbox.addAttr(xmlGroup, XML_FIELDS.defaultStartPage, groupXmlData.getDefaultStartPage());
		XmlToolbox.addAttr(xmlGroup, XML_FIELDS.locationNeeded, groupXmlData.getLocationNeeded());
		XmlToolbox.addAttr(xmlGroup, XML_FIELDS.reportEdit, groupXmlData.getReportEdit());
		XmlToolbox.addAttr(xmlGroup, XML_FIELDS.timezone, groupXmlData.getTimezone());
		XmlToolbox.addAttr(xmlGroup, XML_FIELDS.viewerVersion, groupXmlData.getViewerVersion());
		// The wrapper is added even when the id set is empty, so readGroupXmlData always has a
		// visibleGroups element to walk for data this method produced.
		final XMLBuilder2 xmlVisibleGroups = XmlToolbox.addElement(xmlGroup, XML_FIELDS.visibleGroups);
		for(String visibleGroupId : groupXmlData.getVisibleGroupIdsForMessaging()) {
			XmlToolbox.addElement(xmlVisibleGroups, XML_FIELDS.visibleGroup, visibleGroupId);
		}

		writeUserGroupCommonData(xmlGroup, groupXmlData);
	}

	/**
	 * Reads the six group attributes as strings and fills the messaging ids from the visibleGroup
	 * children of the visibleGroups wrapper. It then hands the same node to
	 * readUserGroupCommonData for the shared fields. The ids are added straight into the
	 * collection returned by getVisibleGroupIdsForMessaging on the new GroupXmlData.
	 */
	public static GroupXmlData readGroupXmlData(final Node node) {
		GroupXmlData xmlData = new GroupXmlData();
		xmlData.setId(XmlToolbox.getAttr(node, XML_FIELDS.id));
		xmlData.setDefaultStartPage(XmlToolbox.getAttr(node, XML_FIELDS.defaultStartPage));
		xmlData.setLocationNeeded(XmlToolbox.getAttr(node, XML_FIELDS.locationNeeded));
		xmlData.setReportEdit(XmlToolbox.getAttr(node, XML_FIELDS.reportEdit));
		xmlData.setTimezone(XmlToolbox.getAttr(node, XML_FIELDS.timezone));
		xmlData.setViewerVersion(XmlToolbox.getAttr(node, XML_FIELDS.viewerVersion));

		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.visibleGroups), XML_FIELDS.visibleGroup,
			n -> xmlData.getVisibleGroupIdsForMessaging().add(XmlToolbox.getText(n)));

		readUserGroupCommonData(node, xmlData);

		return xmlData;
	}

	/**
	 * Serializes a UserXmlData onto the user element. Contact, password-policy and preference
	 * fields go out as attributes. Then come the groups, locations and mostUsedLocations wrappers
	 * with one child per id, then the fields shared with groups, and last a dashlets wrapper with
	 * one dashlet element per entry. Each wrapper is written even when its collection is empty.
	 */
	public static void writeUserXmlData(final XMLBuilder2 xmlUser, final UserXmlData userXmlData) {
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userId, userXmlData.getUserId());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.passwd, userXmlData.getCodeForPw());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.fullName, userXmlData.getFullName());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.email1, userXmlData.getEmail1());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.email2, userXmlData.getEmail2());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.email3, userXmlData.getEmail3());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.address, userXmlData.getAddress());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.phone1, userXmlData.getPhone1());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.phone2, userXmlData.getPhone2());

		// Password-policy values; readUserXmlData fetches userPwDay, userPwCha and
		// userPwLoginCount with the Mandatory helpers rather than plain getAttr, and ReadUserInfo
		// uses the plain ones.
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userPwExpire, userXmlData.getUserPwExpire());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userPwDay, userXmlData.getUserPwDay());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userPwRev, userXmlData.getUserPwRev());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userPwCha, userXmlData.isUserPwCha());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userPwExpDate, userXmlData.getUserPwExpDate());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userPwLoginCount, userXmlData.getUserPwLoginCount());

		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userNote, userXmlData.getUserNote());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.radiologistId, userXmlData.getRadiologistId());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userReportEdit, userXmlData.getUserReportEdit());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.ackSystem, userXmlData.isAckSystem());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.ackWebViewer, userXmlData.isAckWebViewer());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.radarGroupId, userXmlData.getRadarGroupId());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userForwardDev, userXmlData.getUserForwardDev());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.userLocNeeded, userXmlData.getUserLocNeeded());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.restrictServer, userXmlData.getRestrictServer());

		// The primary group is stored by id; ReadUserInfo resolves this id through the user
		// manager, and readUserXmlData keeps it as a string.
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.primaryGroup, userXmlData.getPrimaryGroupId());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.passwd, userXmlData.getCodeForPw());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.language, userXmlData.getLanguage());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.theme, userXmlData.getTheme());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.iconScheme, userXmlData.getIconScheme());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.baseColor, userXmlData.getBaseColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.activeColor, userXmlData.getActiveColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.defaultPage, userXmlData.getDefaultPage());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.thumbnail, userXmlData.getThumbnail());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.animation, userXmlData.getAnimation());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.worklistAutoRefresh, userXmlData.getWorklistAutoRefresh());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.worklistRefreshPeriod, userXmlData.getWorklistRefreshPeriod());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.logoutConfirm, userXmlData.getLogoutConfirm());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.autoOpen, userXmlData.getAutoOpen());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.viewerVersion, userXmlData.getViewerVersion());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.dashboardPolltime, userXmlData.getDashboardPolltime());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.multilineIcons, userXmlData.getMultilineIcons());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.dashletAutoTop, userXmlData.getDashletAutoTop());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.burnMediaType, userXmlData.getBurnMediaType());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.burnCompression, userXmlData.getBurnCompression());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.burnAddViewer, userXmlData.getBurnAddViewer());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.burnOmitSr, userXmlData.getBurnOmitSr());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.burnProfileUser, userXmlData.getBurnProfileUser());

		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvDoubleclickSpeed, userXmlData.getWvDoubleclickSpeed());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvDynamicHelp, userXmlData.getWvDynamicHelp());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvReportAreaSize, userXmlData.getWvReportAreaSize());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvShowScanned, userXmlData.getWvShowScanned());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvShowAnnotations, userXmlData.getWvShowAnnotations());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvLongClickSpeed, userXmlData.getWvLongClickSpeed());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvPopupAnimationSpeed, userXmlData.getWvPopupAnimationSpeed());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvDefaultLinking, userXmlData.getWvDefaultLinking());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvDefaultRuler, userXmlData.getWvDefaultRuler());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvBgColor, userXmlData.getWvBgColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvMenuColor, userXmlData.getWvMenuColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvTextColor, userXmlData.getWvTextColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvImageOvelaysColor, userXmlData.getWvImageOvelaysColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvAnnDefColor, userXmlData.getWvAnnDefColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvAnnDefSelectedColor, userXmlData.getWvAnnDefSelectedColor());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvLayoutGridMovement, userXmlData.getWvLayoutGridMovement());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvLayoutGridBg, userXmlData.getWvLayoutGridBg());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.wvEnableWindowOpen, userXmlData.getWvEnableWindowOpen());

		XmlToolbox.addAttr(xmlUser, XML_FIELDS.doClearMarkers, userXmlData.getDoClearMarkers());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.fieldMarkerBegin, userXmlData.getFieldMarkerBegin());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.fieldMarkerEnd, userXmlData.getFieldMarkerEnd());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.loginIgnoredUserContacts, userXmlData.getLoginIgnoredUserContacts());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.loginLastConfirmDest, userXmlData.getLoginLastConfirmDest());

		XmlToolbox.addAttr(xmlUser, XML_FIELDS.showRadiologist, userXmlData.getShowRadiologist());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.showTranscriber, userXmlData.getShowTranscriber());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.keyImageSize, userXmlData.getKeyImageSize());
		XmlToolbox.addAttr(xmlUser, XML_FIELDS.accountType, userXmlData.getAccountType());

		// Group ids become the text of group children under a groups wrapper; readUserXmlData
		// finds the wrapper with child and gathers the ids into a set.
		final XMLBuilder2 xmlGroups = XmlToolbox.addElement(xmlUser, XML_FIELDS.groups);
		for(String groupId : userXmlData.getGroupIds()) {
			XmlToolbox.addElement(xmlGroups, XML_FIELDS.group, groupId);
		}

		// Location ids are written as element text from Integer values. The readers parse them
		// back with Integer.parseInt, so they must stay plain decimal integers.
		final XMLBuilder2 xmlLocations = XmlToolbox.addElement(xmlUser, XML_FIELDS.locations);
		for(Integer locationId : userXmlData.getLocationIds()) {
			XmlToolbox.addElement(xmlLocations, XML_FIELDS.location, locationId);
		}

		// Most-used locations reuse the location item tag; only the mostUsedLocations wrapper
		// keeps them apart from the ordinary locations set.
		final XMLBuilder2 xmlMostUsedLocations = XmlToolbox.addElement(xmlUser, XML_FIELDS.mostUsedLocations);
		for(Integer locationId : userXmlData.getMostUsedLocationIds()) {
			XmlToolbox.addElement(xmlMostUsedLocations, XML_FIELDS.location, locationId);
		}

		// Adds the attributes, access list, list sets, profile, actions, reports and templates
		// that groups carry too.
		writeUserGroupCommonData(xmlUser, userXmlData);

		final XMLBuilder2 xmlDashlets = XmlToolbox.addElement(xmlUser, XML_FIELDS.dashlets);
		for(DashletXmlData dashletXml : userXmlData.getDashlets()) {
			// Scalar dashlet settings go out as attributes. Position, size, pixelSize and pixelPos
			// become child elements, written by XmlToolbox.addElement and read back by
			// XmlToolbox.readCoordData.
			XMLBuilder2 xmlDashlet = XmlToolbox.addElement(xmlDashlets, XML_FIELDS.dashlet);
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.deviceType, dashletXml.getDeviceType());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.contentType, dashletXml.getContentType());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.tab, dashletXml.getTab());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.group, dashletXml.getGroup());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.groupPos, dashletXml.getGroupPos());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.caption, dashletXml.getCaption());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.counterValue, dashletXml.getCounterValue());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.recFileName, dashletXml.getRecFileName());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.isVisible, dashletXml.isVisible());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.tileIndex, dashletXml.getTileIndex());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.refreshTimeSeconds, dashletXml.getRefreshTimeSeconds());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.query, dashletXml.getQuery());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.historyLength, dashletXml.getHistoryLength());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.expiration, dashletXml.getExpiration());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.display, dashletXml.getDisplay());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.stattype, dashletXml.getStattype());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.activityTimeout, dashletXml.getActivityTimeout());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.dotcom, dashletXml.isDotcom());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.dotcom_dd, dashletXml.getDotcom_dd());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.url, dashletXml.getUrl());
			XmlToolbox.addAttr(xmlDashlet, XML_FIELDS.script, dashletXml.getScript());
			XmlToolbox.addElement(xmlDashlet, XML_FIELDS.position, dashletXml.getPosition());
			XmlToolbox.addElement(xmlDashlet, XML_FIELDS.size, dashletXml.getSize());
			XmlToolbox.addElement(xmlDashlet, XML_FIELDS.pixelSize, dashletXml.getPixelSize());
			XmlToolbox.addElement(xmlDashlet, XML_FIELDS.pixelPos, dashletXml.getPixelPos());
			// One worklist child per referenced worklist, carrying its name and owner as
			// attributes; reading passes owner first and name second to the DashletWorklistElement
			// constructor.
			for(DashletWorklistElement worklistElement : dashletXml.getWorklistNames()) {
				XMLBuilder2 xmlWorklist = XmlToolbox.addElement(xmlDashlet, XML_FIELDS.worklist);
				XmlToolbox.addAttr(xmlWorklist, XML_FIELDS.name, worklistElement.Name());
				XmlToolbox.addAttr(xmlWorklist, XML_FIELDS.owner, worklistElement.Owner());
			}
		}
	}

	/**
	 * Rebuilds a UserXmlData from a user element, following the writer's layout. It reads the
	 * attributes first, then the group ids and both location sets, then the shared group fields,
	 * then the dashlets. A location id that Integer.parseInt rejects, such as 12a, throws
	 * NumberFormatException and ends the whole read.
	 */
	public static UserXmlData readUserXmlData(final Node node) throws Exception {
		final UserXmlData userXmlData = new UserXmlData();

		userXmlData.setUserId(XmlToolbox.getAttr(node, XML_FIELDS.userId));
		userXmlData.setFullName(XmlToolbox.getAttr(node, XML_FIELDS.fullName));
		userXmlData.setEmail1(XmlToolbox.getAttr(node, XML_FIELDS.email1));
		userXmlData.setEmail2(XmlToolbox.getAttr(node, XML_FIELDS.email2));
		userXmlData.setEmail3(XmlToolbox.getAttr(node, XML_FIELDS.email3));
		userXmlData.setAddress(XmlToolbox.getAttr(node, XML_FIELDS.address));
		userXmlData.setPhone1(XmlToolbox.getAttr(node, XML_FIELDS.phone1));
		userXmlData.setPhone2(XmlToolbox.getAttr(node, XML_FIELDS.phone2));

		userXmlData.setUserPwExpire(XmlToolbox.getAttr(node, XML_FIELDS.userPwExpire));
		// These five fields (three here, two acknowledgement flags below) go through the Mandatory
		// int and bool helpers; all other attributes use getAttr.
		userXmlData.setUserPwDay(XmlToolbox.getIntMandatoryAttr(node, XML_FIELDS.userPwDay));
		userXmlData.setUserPwRev(XmlToolbox.getAttr(node, XML_FIELDS.userPwRev));
		userXmlData.setUserPwCha(XmlToolbox.getBoolMandatoryAttr(node, XML_FIELDS.userPwCha));
		userXmlData.setUserPwExpDate(XmlToolbox.getAttr(node, XML_FIELDS.userPwExpDate));
		userXmlData.setUserPwLoginCount(XmlToolbox.getIntMandatoryAttr(node, XML_FIELDS.userPwLoginCount));

		userXmlData.setTimezone(XmlToolbox.getAttr(node, XML_FIELDS.timezone));
		userXmlData.setUserNote(XmlToolbox.getAttr(node, XML_FIELDS.userNote));
		userXmlData.setRadiologistId(XmlToolbox.getAttr(node, XML_FIELDS.radiologistId));
		userXmlData.setUserReportEdit(XmlToolbox.getAttr(node, XML_FIELDS.userReportEdit));
		userXmlData.setAckSystem(XmlToolbox.getBoolMandatoryAttr(node, XML_FIELDS.ackSystem));
		userXmlData.setAckWebViewer(XmlToolbox.getBoolMandatoryAttr(node, XML_FIELDS.ackWebViewer));
		userXmlData.setRadarGroupId(XmlToolbox.getAttr(node, XML_FIELDS.radarGroupId));
		userXmlData.setUserForwardDev(XmlToolbox.getAttr(node, XML_FIELDS.userForwardDev));
		userXmlData.setUserLocNeeded(XmlToolbox.getAttr(node, XML_FIELDS.userLocNeeded));
		userXmlData.setRestrictServer(XmlToolbox.getAttr(node, XML_FIELDS.restrictServer));
		userXmlData.setPrimaryGroupId(XmlToolbox.getAttr(node, XML_FIELDS.primaryGroup));

		// The password text is handed to setCodeForPw exactly as stored in the passwd attribute,
		// with no conversion here.
		userXmlData.setCodeForPw(XmlToolbox.getAttr(node, XML_FIELDS.passwd));
		userXmlData.setLanguage(XmlToolbox.getAttr(node, XML_FIELDS.language));
		userXmlData.setTheme(XmlToolbox.getAttr(node, XML_FIELDS.theme));
		userXmlData.setIconScheme(XmlToolbox.getAttr(node, XML_FIELDS.iconScheme));
		userXmlData.setBaseColor(XmlToolbox.getAttr(node, XML_FIELDS.baseColor));
		userXmlData.setActiveColor(XmlToolbox.getAttr(node, XML_FIELDS.activeColor));
		userXmlData.setDefaultPage(XmlToolbox.getAttr(node, XML_FIELDS.defaultPage));
		userXmlData.setThumbnail(XmlToolbox.getAttr(node, XML_FIELDS.thumbnail));
		userXmlData.setAnimation(XmlToolbox.getAttr(node, XML_FIELDS.animation));
		userXmlData.setWorklistAutoRefresh(XmlToolbox.getAttr(node, XML_FIELDS.worklistAutoRefresh));
		userXmlData.setWorklistRefreshPeriod(XmlToolbox.getAttr(node, XML_FIELDS.worklistRefreshPeriod));
		userXmlData.setLogoutConfirm(XmlToolbox.getAttr(node, XML_FIELDS.logoutConfirm));
		userXmlData.setAutoOpen(XmlToolbox.getAttr(node, XML_FIELDS.autoOpen));
		userXmlData.setViewerVersion(XmlToolbox.getAttr(node, XML_FIELDS.viewerVersion));
		userXmlData.setDashboardPolltime(XmlToolbox.getAttr(node, XML_FIELDS.dashboardPolltime));
		userXmlData.setMultilineIcons(XmlToolbox.getAttr(node, XML_FIELDS.multilineIcons));
		userXmlData.setDashletAutoTop(XmlToolbox.getAttr(node, XML_FIELDS.dashletAutoTop));
		userXmlData.setBurnMediaType(XmlToolbox.getAttr(node, XML_FIELDS.burnMediaType));
		userXmlData.setBurnCompression(XmlToolbox.getAttr(node, XML_FIELDS.burnCompression));
		userXmlData.setBurnAddViewer(XmlToolbox.getAttr(node, XML_FIELDS.burnAddViewer));
		userXmlData.setBurnOmitSr(XmlToolbox.getAttr(node, XML_FIELDS.burnOmitSr));
		userXmlData.setBurnProfileUser(XmlToolbox.getAttr(node, XML_FIELDS.burnProfileUser));

		userXmlData.setWvDoubleclickSpeed(XmlToolbox.getAttr(node, XML_FIELDS.wvDoubleclickSpeed));
		userXmlData.setWvDynamicHelp(XmlToolbox.getAttr(node, XML_FIELDS.wvDynamicHelp));
		userXmlData.setWvReportAreaSize(XmlToolbox.getAttr(node, XML_FIELDS.wvReportAreaSize));
		userXmlData.setWvShowScanned(XmlToolbox.getAttr(node, XML_FIELDS.wvShowScanned));
		userXmlData.setWvShowAnnotations(XmlToolbox.getAttr(node, XML_FIELDS.wvShowAnnotations));
		userXmlData.setWvLongClickSpeed(XmlToolbox.getAttr(node, XML_FIELDS.wvLongClickSpeed));
		userXmlData.setWvPopupAnimationSpeed(XmlToolbox.getAttr(node, XML_FIELDS.wvPopupAnimationSpeed));
		userXmlData.setWvDefaultLinking(XmlToolbox.getAttr(node, XML_FIELDS.wvDefaultLinking));
		userXmlData.setWvDefaultRuler(XmlToolbox.getAttr(node, XML_FIELDS.wvDefaultRuler));
		userXmlData.setWvBgColor(XmlToolbox.getAttr(node, XML_FIELDS.wvBgColor));
		userXmlData.setWvMenuColor(XmlToolbox.getAttr(node, XML_FIELDS.wvMenuColor));
		userXmlData.setWvTextColor(XmlToolbox.getAttr(node, XML_FIELDS.wvTextColor));
		userXmlData.setWvImageOvelaysColor(XmlToolbox.getAttr(node, XML_FIELDS.wvImageOvelaysColor));
		userXmlData.setWvAnnDefColor(XmlToolbox.getAttr(node, XML_FIELDS.wvAnnDefColor));
		userXmlData.setWvAnnDefSelectedColor(XmlToolbox.getAttr(node, XML_FIELDS.wvAnnDefSelectedColor));
		userXmlData.setWvLayoutGridMovement(XmlToolbox.getAttr(node, XML_FIELDS.wvLayoutGridMovement));
		userXmlData.setWvLayoutGridBg(XmlToolbox.getAttr(node, XML_FIELDS.wvLayoutGridBg));
		userXmlData.setWvEnableWindowOpen(XmlToolbox.getAttr(node, XML_FIELDS.wvEnableWindowOpen));

		userXmlData.setDoClearMarkers(XmlToolbox.getAttr(node, XML_FIELDS.doClearMarkers));
		userXmlData.setFieldMarkerBegin(XmlToolbox.getAttr(node, XML_FIELDS.fieldMarkerBegin));
		userXmlData.setFieldMarkerEnd(XmlToolbox.getAttr(node, XML_FIELDS.fieldMarkerEnd));
		userXmlData.setLoginIgnoredUserContacts(XmlToolbox.getAttr(node, XML_FIELDS.loginIgnoredUserContacts));
		userXmlData.setLoginLastConfirmDest(XmlToolbox.getAttr(node, XML_FIELDS.loginLastConfirmDest));

		userXmlData.setShowRadiologist(XmlToolbox.getAttr(node, XML_FIELDS.showRadiologist));
		userXmlData.setShowTranscriber(XmlToolbox.getAttr(node, XML_FIELDS.showTranscriber));
		userXmlData.setKeyImageSize(XmlToolbox.getAttr(node, XML_FIELDS.keyImageSize));
		userXmlData.setAccountType(XmlToolbox.getAttr(node, XML_FIELDS.accountType));

		// Group ids collect in a HashSet, so repeated ids collapse to one and the written order is
		// lost; the finished set is then passed to setGroupIds.
		Set<String> groupIds = new HashSet<>();
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.groups), XML_FIELDS.group, (n) -> {
			groupIds.add(XmlToolbox.getText(n));
		});
		userXmlData.setGroupIds(groupIds);

		// Each location child's text is parsed with Integer.parseInt; for example
		// <location>42</location> adds 42, and a repeated 42 is stored once.
		Set<Integer> locations = new HashSet<>();
		final Node xmlLocations = XmlToolbox.child(node, XML_FIELDS.locations);
		XmlToolbox.forEachChild(xmlLocations, XML_FIELDS.location, (n) -> {
			locations.add(Integer.parseInt(XmlToolbox.getText(n)));
		});
		userXmlData.setLocationIds(locations);

		// Same parsing as above, but scoped to the mostUsedLocations wrapper, so a location child
		// belongs to whichever wrapper holds it.
		Set<Integer> mostUsedLocationIds = new HashSet<>();
		final Node xmlMostUsedLocations = XmlToolbox.child(node, XML_FIELDS.mostUsedLocations);
		XmlToolbox.forEachChild(xmlMostUsedLocations, XML_FIELDS.location, (n) -> {
			mostUsedLocationIds.add(Integer.parseInt(XmlToolbox.getText(n)));
		});
		userXmlData.setMostUsedLocationIds(mostUsedLocationIds);

		readUserGroupCommonData(node, userXmlData);

		// Dashlets are walked by hand over the wrapper's child nodes. Only element nodes named
		// dashlet are taken, which skips whitespace text and comments between them. A user element
		// with no dashlets wrapper leaves the dashlet list as the new UserXmlData created it.
		final Node xmlDashlets = XmlToolbox.child(node, XML_FIELDS.dashlets);
		if(xmlDashlets != null) {
			final NodeList nodeList = xmlDashlets.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); ++i) {
				final Node child = nodeList.item(i);
				if(Node.ELEMENT_NODE == child.getNodeType() && XML_FIELDS.dashlet.getTagName().equals(child.getNodeName())) {
					DashletXmlData dashletXml = new DashletXmlData();
					// Integer fields use getIntAttr and the two flags use getBoolAttr here, not
					// the Mandatory variants used for the password-policy fields.
					dashletXml.setDeviceType(XmlToolbox.getIntAttr(child, XML_FIELDS.deviceType));
					dashletXml.setContentType(XmlToolbox.getAttr(child, XML_FIELDS.contentType));
					dashletXml.setTab(XmlToolbox.getIntAttr(child, XML_FIELDS.tab));
					dashletXml.setGroup(XmlToolbox.getAttr(child, XML_FIELDS.group));
					dashletXml.setGroupPos(XmlToolbox.getIntAttr(child, XML_FIELDS.groupPos));
					dashletXml.setCaption(XmlToolbox.getAttr(child, XML_FIELDS.caption));
					dashletXml.setCounterValue(XmlToolbox.getIntAttr(child, XML_FIELDS.counterValue));
					dashletXml.setRecFileName(XmlToolbox.getAttr(child, XML_FIELDS.recFileName));
					dashletXml.setVisible(XmlToolbox.getBoolAttr(child, XML_FIELDS.isVisible));
					dashletXml.setTileIndex(XmlToolbox.getIntAttr(child, XML_FIELDS.tileIndex));
					dashletXml.setRefreshTimeSeconds(XmlToolbox.getIntAttr(child, XML_FIELDS.refreshTimeSeconds));
					dashletXml.setQuery(XmlToolbox.getAttr(child, XML_FIELDS.query));
					dashletXml.setHistoryLength(XmlToolbox.getIntAttr(child, XML_FIELDS.historyLength));
					dashletXml.setExpiration(XmlToolbox.getIntAttr(child, XML_FIELDS.expiration));
					dashletXml.setDisplay(XmlToolbox.getAttr(child, XML_FIELDS.display));
					dashletXml.setStattype(XmlToolbox.getAttr(child, XML_FIELDS.stattype));
					dashletXml.setActivityTimeout(XmlToolbox.getIntAttr(child, XML_FIELDS.activityTimeout));
					dashletXml.setDotcom(XmlToolbox.getBoolAttr(child, XML_FIELDS.dotcom));
					dashletXml.setDotcom_dd(XmlToolbox.getAttr(child, XML_FIELDS.dotcom_dd));
					dashletXml.setUrl(XmlToolbox.getAttr(child, XML_FIELDS.url));
					dashletXml.setScript(XmlToolbox.getAttr(child, XML_FIELDS.script));
					// Each coordinate child is found by tag under this dashlet and decoded by
					// readCoordData, the counterpart of the addElement calls in writeUserXmlData.
					dashletXml.setPosition(XmlToolbox.readCoordData(XmlToolbox.child(child, XML_FIELDS.position)));
					dashletXml.setSize(XmlToolbox.readCoordData(XmlToolbox.child(child, XML_FIELDS.size)));
					dashletXml.setPixelSize(XmlToolbox.readCoordData(XmlToolbox.child(child, XML_FIELDS.pixelSize)));
					dashletXml.setPixelPos(XmlToolbox.readCoordData(XmlToolbox.child(child, XML_FIELDS.pixelPos)));
					// Each worklist child becomes a DashletWorklistElement built with owner first
					// and name second, matching the constructor's order rather than the
					// name-then-owner order used when writing.
					XmlToolbox.forEachChild(child, XML_FIELDS.worklist, (n) -> dashletXml.getWorklistNames().add(new DashletWorklistElement(XmlToolbox.getAttr(n, XML_FIELDS.owner), XmlToolbox.getAttr(n, XML_FIELDS.name))));
					// The dashlet is appended to the list returned by getDashlets, so dashlets
					// keep their document order.
					userXmlData.getDashlets().add(dashletXml);
				}
			}
		}

		return userXmlData;
	}

	/**
	 * Writes one list-set container (fieldLists) holding an item element (field) per ListXmlData,
	 * each with a name attribute and a listDescription child. A null set writes nothing, while an
	 * empty set still writes the empty container. Within listDescription the order is sorts,
	 * filters, the backgroundColor and showHeader attributes, conditional backgrounds, compounds,
	 * containers and the layout tree.
	 */
	private static void writeListSetData(final XMLBuilder2 xml, final XML_FIELDS fieldLists, final XML_FIELDS field, final Set<ListXmlData> listsXmlData) {
		if(listsXmlData == null) {
			return;
		}
		XMLBuilder2 xmlLists = XmlToolbox.addElement(xml, fieldLists);
		for(ListXmlData listXmlData : listsXmlData) {
			XMLBuilder2 xmlList = XmlToolbox.addElement(xmlLists, field);
			XmlToolbox.addAttr(xmlList, XML_FIELDS.name, listXmlData.getName());

			XMLBuilder2 xmlListDesc = XmlToolbox.addElement(xmlList, XML_FIELDS.listDesc);
			// getListDesc is used without a null check, so every ListXmlData passed in needs a
			// description or this throws NullPointerException.
			ListDescXmlData listDescXmlData = listXmlData.getListDesc();
			for(SortXmlData sortXml : listDescXmlData.getSorts()) {
				XMLBuilder2 xmlSort = XmlToolbox.addElement(xmlListDesc, XML_FIELDS.sort);
				XmlToolbox.addAttr(xmlSort, XML_FIELDS.colId, sortXml.getColId());
				XmlToolbox.addAttr(xmlSort, XML_FIELDS.dir, sortXml.getDirection());
			}

			writeFilterData(xmlListDesc, listDescXmlData.getFilters());

			XmlToolbox.addAttr(xmlListDesc, XML_FIELDS.bgColor, listDescXmlData.getBgColor());
			XmlToolbox.addAttr(xmlListDesc, XML_FIELDS.showHeader, listDescXmlData.isShowHeader());

			// Each conditional background stores its color under the same backgroundColor
			// attribute name as the list itself and nests its own filter elements.
			for(CondBgXmlData condBgXml : listDescXmlData.getCondBgs()) {
				XMLBuilder2 xmlCondBg = XmlToolbox.addElement(xmlListDesc, XML_FIELDS.condBg);
				XmlToolbox.addAttr(xmlCondBg, XML_FIELDS.bgColor, condBgXml.getColor());

				writeFilterData(xmlCondBg, condBgXml.getFilters());
			}

			// Compounds and containers are written as text-only elements, one per string, in the
			// iteration order of their collections.
			for(String compound : listDescXmlData.getCompounds()) {
				XmlToolbox.addElement(xmlListDesc, XML_FIELDS.compound, compound);
			}

			for(String container : listDescXmlData.getContainers()) {
				XmlToolbox.addElement(xmlListDesc, XML_FIELDS.container, container);
			}

			writeLayoutData(xmlListDesc, listDescXmlData.getLayout());
		}
	}

	/**
	 * Builds a ListXmlData from one list-set item: its name, then from the listDescription child
	 * its sorts, filters, colors, conditional backgrounds, compounds, containers and layout.
	 * Collections are filled by adding to the ones the new ListDescXmlData already holds, taking
	 * each tag's children in document order.
	 */
	private static ListXmlData readListSetData(final Node node) {
		ListXmlData listsXmlData = new ListXmlData();
		listsXmlData.setName(XmlToolbox.getAttr(node, XML_FIELDS.name));

		ListDescXmlData listDescXmlData = new ListDescXmlData();
		final Node listDescNode = XmlToolbox.child(node, XML_FIELDS.listDesc);
		XmlToolbox.forEachChild(listDescNode, XML_FIELDS.sort, (n) -> {
			SortXmlData sortXmlData = new SortXmlData();
			sortXmlData.setColId(XmlToolbox.getAttr(n, XML_FIELDS.colId));
			sortXmlData.setDirection(XmlToolbox.getAttr(n, XML_FIELDS.dir));
			listDescXmlData.getSorts().add(sortXmlData);
		});

		XmlToolbox.forEachChild(listDescNode, XML_FIELDS.filter, (n) -> listDescXmlData.getFilters().add(readFilterData(n)));

		listDescXmlData.setBgColor(XmlToolbox.getAttr(listDescNode, XML_FIELDS.bgColor));
		// Boolean.parseBoolean returns true only for true in any letter case, so a missing
		// showHeader attribute reads as false.
		listDescXmlData.setShowHeader(Boolean.parseBoolean(XmlToolbox.getAttr(listDescNode, XML_FIELDS.showHeader)));

		XmlToolbox.forEachChild(listDescNode, XML_FIELDS.condBg, (n) -> {
			CondBgXmlData condBgXml = new CondBgXmlData();
			condBgXml.setColor(XmlToolbox.getAttr(n, XML_FIELDS.bgColor));
			// The nested filter walk runs on this conditionalBackground node n, so each condition
			// gets the filters written under it.
			XmlToolbox.forEachChild(n, XML_FIELDS.filter, (n2) -> condBgXml.getFilters().add(readFilterData(n2)));
			listDescXmlData.getCondBgs().add(condBgXml);
		});

		XmlToolbox.forEachChild(listDescNode, XML_FIELDS.compound, (n) -> listDescXmlData.getCompounds().add(XmlToolbox.getText(n)));

		XmlToolbox.forEachChild(listDescNode, XML_FIELDS.container, (n) -> listDescXmlData.getContainers().add(XmlToolbox.getText(n)));

		// The layout root is either a layoutCol or a layoutRow, and a column is looked for first.
		// If both were present the row would be ignored. With neither, readLayoutData receives
		// null and the description's layout is set to null.
		Node layoutNode = XmlToolbox.child(listDescNode, XML_FIELDS.layoutCol);
		if(layoutNode == null) {
			layoutNode = XmlToolbox.child(listDescNode, XML_FIELDS.layoutRow);
		}
		listDescXmlData.setLayout(readLayoutData(layoutNode));

		listsXmlData.setListDesc(listDescXmlData);

		return listsXmlData;
	}

	/**
	 * Writes one filter element per entry with its column id and value as attributes, in the set's
	 * iteration order.
	 */
	private static void writeFilterData(final XMLBuilder2 xml, final Set<FilterXmlData> filters) {
		for(FilterXmlData filterXml : filters) {
			XMLBuilder2 xmlFilter = XmlToolbox.addElement(xml, XML_FIELDS.filter);
			XmlToolbox.addAttr(xmlFilter, XML_FIELDS.colId, filterXml.getColId());
			XmlToolbox.addAttr(xmlFilter, XML_FIELDS.value, filterXml.getValue());
		}
	}

	/**
	 * Returns null for a null node; otherwise reads colId, value, condition, filterType and
	 * additional as plain strings through getAttr.
	 */
	private static FilterXmlData readFilterData(final Node node) {
		if(node == null) {
			return null;
		}
		FilterXmlData filterXmlData = new FilterXmlData();
		filterXmlData.setColId(XmlToolbox.getAttr(node, XML_FIELDS.colId));
		filterXmlData.setValue(XmlToolbox.getAttr(node, XML_FIELDS.value));
		filterXmlData.setCondition(XmlToolbox.getAttr(node, XML_FIELDS.condition));
		filterXmlData.setFilterType(XmlToolbox.getAttr(node, XML_FIELDS.filterType));
		filterXmlData.setAdditional(XmlToolbox.getAttr(node, XML_FIELDS.additional));

		return filterXmlData;
	}

	/**
	 * Recursively writes a layout tree. COL and ROW nodes become layoutCol and layoutRow elements
	 * whose sub-elements are written in list order beneath them. A CELL becomes a leaf layoutCell
	 * with its attributes and one layoutFormat child per key/value pair. A null layout writes
	 * nothing, and a type outside these three cases produces no output.
	 */
	private static void writeLayoutData(final XMLBuilder2 xml, final LayoutXmlElem layout) {
		if(layout == null) {
			return;
		}

		switch(layout.getType()) {
			case COL: {
				// The cast requires that an element whose type is COL or ROW is a LayoutXmlList,
				// and that one whose type is CELL is a LayoutXmlCell; otherwise a
				// ClassCastException is thrown.
				LayoutXmlList list = (LayoutXmlList)layout;
				XMLBuilder2 subXml = XmlToolbox.addElement(xml, XML_FIELDS.layoutCol);
				for(LayoutXmlElem subElem : list.getList()) {
					writeLayoutData(subXml, subElem);
				}
			}
			break;

			case ROW: {
				LayoutXmlList list = (LayoutXmlList)layout;
				XMLBuilder2 subXml = XmlToolbox.addElement(xml, XML_FIELDS.layoutRow);
				for(LayoutXmlElem subElem : list.getList()) {
					writeLayoutData(subXml, subElem);
				}
			}
			break;

			case CELL: {
				LayoutXmlCell cell = (LayoutXmlCell)layout;
				XMLBuilder2 subXml = XmlToolbox.addElement(xml, XML_FIELDS.layoutCell);
				XmlToolbox.addAttr(subXml, XML_FIELDS.colId, cell.getColId());
				XmlToolbox.addAttr(subXml, XML_FIELDS.layoutStyle, cell.getLayoutStyle());
				XmlToolbox.addAttr(subXml, XML_FIELDS.layoutWidth, cell.getLayoutWidth());

				for(ListItemString item : cell.getFormatList()) {
					XMLBuilder2 itemXml = XmlToolbox.addElement(subXml, XML_FIELDS.layoutFormat);
					XmlToolbox.addAttr(itemXml, XML_FIELDS.key, item.getKey());
					XmlToolbox.addAttr(itemXml, XML_FIELDS.value, item.getValue());
				}
			}
			break;
		}
	}

	/**
	 * Inverts writeLayoutData by dispatching on the element name. layoutCol and layoutRow recurse
	 * into each child reported by forEachChild, and layoutCell reads its three attributes plus its
	 * layoutFormat pairs. Any other name, and a null node, yield null; inside a column or row such
	 * a null is added to the list as it is. Example: <layoutRow><layoutCell
	 * colId="a"/></layoutRow> gives a ROW list holding one cell with colId a.
	 */
	private static LayoutXmlElem readLayoutData(final Node node) {
		if(node == null) {
			return null;
		}

		String nodeName = node.getNodeName();

		if(XML_FIELDS.layoutCol.getTagName().equals(nodeName)) {
			LayoutXmlList col = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.COL);
			XmlToolbox.forEachChild(node, (n) -> col.getList().add(readLayoutData(n)));

			return col;
		} else if(XML_FIELDS.layoutRow.getTagName().equals(nodeName)) {
			LayoutXmlList row = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.ROW);
			XmlToolbox.forEachChild(node, (n) -> row.getList().add(readLayoutData(n)));

			return row;
		} else if(XML_FIELDS.layoutCell.getTagName().equals(nodeName)) {
			LayoutXmlCell xmlCell = new LayoutXmlCell();
			xmlCell.setColId(XmlToolbox.getAttr(node, XML_FIELDS.colId));
			xmlCell.setLayoutStyle(XmlToolbox.getAttr(node, XML_FIELDS.layoutStyle));
			xmlCell.setLayoutWidth(XmlToolbox.getAttr(node, XML_FIELDS.layoutWidth));

			XmlToolbox.forEachChild(node, XML_FIELDS.layoutFormat,
				n -> xmlCell.getFormatList().add(
				new ListItemString(XmlToolbox.getAttr(n, XML_FIELDS.key), XmlToolbox.getAttr(n, XML_FIELDS.value))));

			return xmlCell;
		}

		return null;
	}

	/**
	 * Writes what groups and users share. Three attributes come first, then one accessList element
	 * holding allow and restrict entries. Then come ten list-set containers in ListType order, a
	 * profile element, the actions, the reports and the xmlTemplate key/value pairs.
	 * readUserGroupCommonData reads each part back with the same pair of tags used here.
	 */
	private static void writeUserGroupCommonData(final XMLBuilder2 xml, final UserGroupCommonXmlData xmlData) {
		XmlToolbox.addAttr(xml, XML_FIELDS.authTarget, xmlData.getAuthTarget());
		XmlToolbox.addAttr(xml, XML_FIELDS.forwardTargets, xmlData.getForwardTargets());
		XmlToolbox.addAttr(xml, XML_FIELDS.viewerCoercion, xmlData.getViewerCoercion());

		final XMLBuilder2 xmlAccess = XmlToolbox.addElement(xml, XML_FIELDS.accessList);
		writeAccessList(xmlAccess, xmlData.getAllowedRights(), XML_FIELDS.allow);
		writeAccessList(xmlAccess, xmlData.getRestrictedRights(), XML_FIELDS.restrict);

		writeListSetData(xml, XML_FIELDS.worklistLists, XML_FIELDS.worklist, xmlData.getList(ListType.WORKLIST));
		writeListSetData(xml, XML_FIELDS.folderLists, XML_FIELDS.folder, xmlData.getList(ListType.FOLDERS));
		writeListSetData(xml, XML_FIELDS.correctionsExpiredLists, XML_FIELDS.correctionsExpired, xmlData.getList(ListType.CORRECTIONS_EXPIRED));
		writeListSetData(xml, XML_FIELDS.groupOrdersLists, XML_FIELDS.groupOrders, xmlData.getList(ListType.GROUPORDERS));
		writeListSetData(xml, XML_FIELDS.usersLists, XML_FIELDS.users, xmlData.getList(ListType.USERS));
		// GROUPS is stored under a groupsList container with groups items, and
		// readUserGroupCommonData looks up exactly this pair.
		writeListSetData(xml, XML_FIELDS.groupsList, XML_FIELDS.groups, xmlData.getList(ListType.GROUPS));
		writeListSetData(xml, XML_FIELDS.logsLists, XML_FIELDS.logs, xmlData.getList(ListType.LOGS));
		writeListSetData(xml, XML_FIELDS.doctypesLists, XML_FIELDS.doctypes, xmlData.getList(ListType.DOCTYPES));
		writeListSetData(xml, XML_FIELDS.mcsLists, XML_FIELDS.mcs, xmlData.getList(ListType.MCS));
		writeListSetData(xml, XML_FIELDS.nukedstudiesLists, XML_FIELDS.nukedstudies, xmlData.getList(ListType.NUKEDSTUDIES));

		// The profile is element text, read back by readUserGroupCommonData with getText on the
		// profile child.
		XmlToolbox.addElement(xml, XML_FIELDS.profile, xmlData.getProfile());

		final XMLBuilder2 xmlActions = XmlToolbox.addElement(xml, XML_FIELDS.actions);
		for(ActionXmlData actionXml : xmlData.getActions()) {
			final XMLBuilder2 xmlAction = XmlToolbox.addElement(xmlActions, XML_FIELDS.action);
			XmlToolbox.addAttr(xmlAction, XML_FIELDS.fileName, actionXml.getFileName());

			// Each config map entry becomes its own config element with key and value attributes,
			// in the map's iteration order.
			actionXml.getConfig().forEach((key, value) -> {
				final XMLBuilder2 xmlConfig = XmlToolbox.addElement(xmlAction, XML_FIELDS.config);
				XmlToolbox.addAttr(xmlConfig, XML_FIELDS.key, key);
				XmlToolbox.addAttr(xmlConfig, XML_FIELDS.value, value);
			});

			// The coercion child is written only when a coercion is set.
			if(actionXml.getCoercion() != null) {
				XmlToolbox.addElement(xmlAction, XML_FIELDS.coercion, actionXml.getCoercion());
			}
		}

		final XMLBuilder2 xmlReports = XmlToolbox.addElement(xml, XML_FIELDS.reports);
		for(ReportXmlData report : xmlData.getReports()) {
			final XMLBuilder2 xmlReport = XmlToolbox.addElement(xmlReports, XML_FIELDS.report);
			XmlToolbox.addAttr(xmlReport, XML_FIELDS.fileName, report.getFileName());
			// The report text sits in a nested element that reuses the report tag, giving report
			// inside report; the reader finds it by looking up the report child of each report
			// item.
			XmlToolbox.addElement(xmlReport, XML_FIELDS.report, report.getReport());
		}

		final XMLBuilder2 templates = XmlToolbox.addElement(xml, XML_FIELDS.templates);
		Map<String, String> xmlTemplates = xmlData.getXmlTemplates();
		// Each template map entry becomes an xmlTemplate element with key and value attributes; an
		// empty map leaves just the empty templates wrapper.
		for(Map.Entry<String, String> templateEntry : xmlTemplates.entrySet()) {
			final XMLBuilder2 xmlTemplate = XmlToolbox.addElement(templates, XML_FIELDS.xmlTemplate);
			XmlToolbox.addAttr(xmlTemplate, XML_FIELDS.key, templateEntry.getKey());
			XmlToolbox.addAttr(xmlTemplate, XML_FIELDS.value, templateEntry.getValue());
		}
	}

	/**
	 * Fills the shared fields of a group or user data holder from the same node the caller read
	 * its own attributes from. The accessList child is looked up twice and filtered by tag, first
	 * for allow and then for restrict. Each list-set container's items are handed to addList under
	 * the ListType matching the container that writeUserGroupCommonData used.
	 */
	private static void readUserGroupCommonData(final Node node, final UserGroupCommonXmlData xmlData) {
		xmlData.setAuthTarget(XmlToolbox.getAttr(node, XML_FIELDS.authTarget));
		xmlData.setForwardTargets(XmlToolbox.getAttr(node, XML_FIELDS.forwardTargets));
		xmlData.setViewerCoercion(XmlToolbox.getAttr(node, XML_FIELDS.viewerCoercion));

		xmlData.setAllowedRights(readAccessList(XmlToolbox.child(node, XML_FIELDS.accessList), XML_FIELDS.allow));
		xmlData.setRestrictedRights(readAccessList(XmlToolbox.child(node, XML_FIELDS.accessList), XML_FIELDS.restrict));

		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.worklistLists), XML_FIELDS.worklist, n -> xmlData.addList(ListType.WORKLIST, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.folderLists), XML_FIELDS.folder, n -> xmlData.addList(ListType.FOLDERS, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.correctionsExpiredLists), XML_FIELDS.correctionsExpired, n -> xmlData.addList(ListType.CORRECTIONS_EXPIRED, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.groupOrdersLists), XML_FIELDS.groupOrders, n -> xmlData.addList(ListType.GROUPORDERS, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.usersLists), XML_FIELDS.users, n -> xmlData.addList(ListType.USERS, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.groupsList), XML_FIELDS.groups, n -> xmlData.addList(ListType.GROUPS, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.logsLists), XML_FIELDS.logs, n -> xmlData.addList(ListType.LOGS, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.doctypesLists), XML_FIELDS.doctypes, n -> xmlData.addList(ListType.DOCTYPES, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.mcsLists), XML_FIELDS.mcs, n -> xmlData.addList(ListType.MCS, readListSetData(n)));
		XmlToolbox.forEachChild(XmlToolbox.child(node, XML_FIELDS.nukedstudiesLists), XML_FIELDS.nukedstudies, n -> xmlData.addList(ListType.NUKEDSTUDIES, readListSetData(n)));

		// The profile element's text becomes the profile; the same getText call is also used for
		// action coercion and report text below.
		xmlData.setProfile(XmlToolbox.getText(XmlToolbox.child(node, XML_FIELDS.profile)));

		final Node xmlActions = XmlToolbox.child(node, XML_FIELDS.actions);
		// Each action item yields an ActionXmlData with its fileName, the text of its coercion
		// child and its config pairs. It is appended to getActions in document order.
		XmlToolbox.forEachChild(xmlActions, XML_FIELDS.action, n -> {
			final ActionXmlData actionXml = new ActionXmlData();
			actionXml.setFileName(XmlToolbox.getAttr(n, XML_FIELDS.fileName));
			actionXml.setCoercion(XmlToolbox.getText(XmlToolbox.child(n, XML_FIELDS.coercion)));

			XmlToolbox.forEachChild(n, XML_FIELDS.config, n2 -> actionXml.getConfig().put(XmlToolbox.getAttr(n2, XML_FIELDS.key), XmlToolbox.getAttr(n2, XML_FIELDS.value)));

			xmlData.getActions().add(actionXml);
		});

		final Node xmlReports = XmlToolbox.child(node, XML_FIELDS.reports);
		// Only report items directly under the reports wrapper are walked; the inner report child
		// of each supplies the text.
		XmlToolbox.forEachChild(xmlReports, XML_FIELDS.report, n -> {
			final ReportXmlData reportXml = new ReportXmlData();
			reportXml.setFileName(XmlToolbox.getAttr(n, XML_FIELDS.fileName));
			reportXml.setReport(XmlToolbox.getText(XmlToolbox.child(n, XML_FIELDS.report)));

			xmlData.getReports().add(reportXml);
		});

		final Node xmlTemplates = XmlToolbox.child(node, XML_FIELDS.templates);
		// Template pairs go into the Map returned by getXmlTemplates; a key that appears twice
		// keeps the value read last.
		XmlToolbox.forEachChild(xmlTemplates, XML_FIELDS.xmlTemplate, n -> 
		xmlData.getXmlTemplates().put(XmlToolbox.getAttr(n, XML_FIELDS.key), XmlToolbox.getAttr(n, XML_FIELDS.value)));
	}

	/**
	 * Builds an AccessList from an accessList element by resolving each allow and restrict id
	 * through userManager.findRight. Each entry resolves inside its own try, so an id whose lookup
	 * throws is printed and skipped while the rest are still applied. All allow entries are
	 * applied before any restrict entry.
	 */
	public static AccessList ReadAccessList(final Node node, final Envelope envelope, final UserManagerFacade userManager) {
		final AccessList acl = new AccessList();
		XmlToolbox.forEachChild(node, XML_FIELDS.allow, (n) -> {
			try {
				String rightId = XmlToolbox.getText(n);
				Right right = userManager.findRight(envelope, rightId);
				acl.allow(right);
			} catch(Exception e) {
				e.printStackTrace();
			}
		});
		XmlToolbox.forEachChild(node, XML_FIELDS.restrict, (n) -> {
			try {
				String rightId = XmlToolbox.getText(n);
				Right right = userManager.findRight(envelope, rightId);
				acl.restrict(right);
			} catch(Exception e) {
				e.printStackTrace();
			}
		});

		return acl;
	}

	/**
	 * Creates a session Group from a group element. It sets the id attribute, the access list
	 * resolved against userManager, locationNeeded converted by YesNoDefaultConverter, and the
	 * timezone.
	 */
	public static Group ReadGroup(final Node node, final Envelope envelope, final UserManagerFacade userManager) {
		final Group g = new Group(XmlToolbox.getAttr(node, XML_FIELDS.id));
		g.setAccessList(ReadAccessList(XmlToolbox.child(node, XML_FIELDS.accessList), envelope, userManager));
		g.setLocationNeeded(new YesNoDefaultConverter().stringToValue(XmlToolbox.getAttr(node, XML_FIELDS.locationNeeded)));
		g.setTimezone(XmlToolbox.getAttr(node, XML_FIELDS.timezone));

		return g;
	}

	/**
	 * Returns the passwd attribute of a user element as stored, the same text readUserXmlData
	 * passes to setCodeForPw.
	 */
	public static String ReadPassword(final Node node) {
		return XmlToolbox.getAttr(node, XML_FIELDS.passwd);
	}

	/**
	 * Builds a session UserInfo from a user element, resolving group ids against userManager;
	 * integer and flag fields use the non-Mandatory helpers. A primary group that cannot be
	 * resolved is replaced by the group named import_v8, which UserToolbox fetches or creates.
	 * Each secondary group that cannot be resolved is logged to standard output and left out, so
	 * the import continues either way.
	 */
	public static UserInfo ReadUserInfo(final Node node, final Envelope envelope, final UserManagerFacade userManager) throws Exception {
		final UserInfo userInfo = new UserInfo();
		userInfo.setUserId(XmlToolbox.getAttr(node, XML_FIELDS.userId));
		userInfo.setFullName(XmlToolbox.getAttr(node, XML_FIELDS.fullName));
		userInfo.setEmail1(XmlToolbox.getAttr(node, XML_FIELDS.email1));
		userInfo.setEmail2(XmlToolbox.getAttr(node, XML_FIELDS.email2));
		userInfo.setEmail3(XmlToolbox.getAttr(node, XML_FIELDS.email3));
		userInfo.setAddress(XmlToolbox.getAttr(node, XML_FIELDS.address));
		userInfo.setPhone1(XmlToolbox.getAttr(node, XML_FIELDS.phone1));
		userInfo.setPhone2(XmlToolbox.getAttr(node, XML_FIELDS.phone2));

		userInfo.setUserPwExpire(XmlToolbox.getAttr(node, XML_FIELDS.userPwExpire));
		userInfo.setUserPwDay(XmlToolbox.getIntAttr(node, XML_FIELDS.userPwDay));
		userInfo.setUserPwRev(XmlToolbox.getAttr(node, XML_FIELDS.userPwRev));
		userInfo.setUserPwCha(XmlToolbox.getBoolAttr(node, XML_FIELDS.userPwCha));
		userInfo.setUserPwExpDate(XmlToolbox.getAttr(node, XML_FIELDS.userPwExpDate));
		userInfo.setUserPwLoginCount(XmlToolbox.getIntAttr(node, XML_FIELDS.userPwLoginCount));

		userInfo.setUserNote(XmlToolbox.getAttr(node, XML_FIELDS.userNote));
		userInfo.setRadiologistId(XmlToolbox.getAttr(node, XML_FIELDS.radiologistId));
		userInfo.setAckSystem(XmlToolbox.getBoolAttr(node, XML_FIELDS.ackSystem));
		userInfo.setAckWebViewer(XmlToolbox.getBoolAttr(node, XML_FIELDS.ackWebViewer));
		userInfo.setRadarGroupId(XmlToolbox.getAttr(node, XML_FIELDS.radarGroupId));
		userInfo.setUserForwardDev(XmlToolbox.getAttr(node, XML_FIELDS.userForwardDev));
		// userLocNeeded is converted from text by YesNoDefaultConverter, as ReadGroup does for
		// locationNeeded.
		userInfo.setUserLocNeeded(new YesNoDefaultConverter().stringToValue(XmlToolbox.getAttr(node, XML_FIELDS.userLocNeeded)));
		userInfo.setRestrictServer(XmlToolbox.getAttr(node, XML_FIELDS.restrictServer));
		try {
			userInfo.setPrimaryGroup(userManager.getGroupByGroupId(envelope, XmlToolbox.getAttr(node, XML_FIELDS.primaryGroup)));
		} catch(Exception e) {
			System.out.println("Group not exists: " + XmlToolbox.getAttr(node, XML_FIELDS.primaryGroup) + " Adding user(" + userInfo.getUserId() + ") to group import_v8");
			userInfo.setPrimaryGroup(UserToolbox.getOrCreateGroup("import_v8"));
		}

		final Node xmlGroups = XmlToolbox.child(node, XML_FIELDS.groups);
		// Secondary groups are added to the collection returned by getGroups, one lookup per group
		// child, each failure handled on its own.
		XmlToolbox.forEachChild(xmlGroups, XML_FIELDS.group, (n) -> {
			String groupId = XmlToolbox.getText(n);
			try {
				userInfo.getGroups().add(userManager.getGroupByGroupId(envelope, groupId));
			} catch(Exception e) {
				System.out.println("Group not exists: " + groupId + " User(" + userInfo.getUserId() + ") not added into it.");
			}
		});

		// The accessList child becomes the user's forced rights, resolved by ReadAccessList with
		// the same skip-on-failure handling per id.
		userInfo.setForcedRights(Xmlize.ReadAccessList(XmlToolbox.child(node, XML_FIELDS.accessList), envelope, userManager));

		return userInfo;
	}

	/**
	 * Builds a standalone document rooted at profileBackupList with one profileBackup child per
	 * map entry. Each child holds id, fileName, creationDate and description as child elements. A
	 * null holder or null map returns the bare root. The map key itself is not written; the reader
	 * keys entries by the id element, so a key that differs from its entry's getId comes back
	 * under the id.
	 */
	public static XMLBuilder2 writeViewerProfileBackupDescriptor(final ViewerProfileBackupXmlData xmlData) {
		XMLBuilder2 xmlList = XMLBuilder2.create(XML_FIELDS.viewerProfileBackupList.getTagName());
		if(xmlData == null || xmlData.getBackupMap() == null) {
			return xmlList;
		}

		ViewerProfileBackupFileData filedata;
		XMLBuilder2 xmlBackup;
		for (String backupId : xmlData.getBackupMap().keySet()) {
			filedata = xmlData.getBackupMap().get(backupId);
			xmlBackup = XmlToolbox.addElement(xmlList, XML_FIELDS.viewerProfileBackup);
			XmlToolbox.addElement(xmlBackup, XML_FIELDS.viewerProfileId, filedata.getId());
			XmlToolbox.addElement(xmlBackup, XML_FIELDS.viewerProfileFileName, filedata.getFileName());
			XmlToolbox.addElement(xmlBackup, XML_FIELDS.viewerProfileCreationDate, filedata.getCreationDate());
			XmlToolbox.addElement(xmlBackup, XML_FIELDS.viewerProfileDescription, filedata.getDescription());
		}

		return xmlList;
	}

	/**
	 * Finds the profileBackupList root by the absolute XPath /profileBackupList, so the builder
	 * must hold a document whose root has that name. Each profileBackup child then becomes a
	 * ViewerProfileBackupFileData built from its four child texts. Entries are keyed by their id
	 * text in a HashMap, so two entries with the same id leave only the later one.
	 */
	public static ViewerProfileBackupXmlData readViewerProfileBackupDescriptor(final XMLBuilder2 xmlBuilder) {
		Map<String, ViewerProfileBackupFileData> map = new HashMap<>();
		Node listNode = xmlBuilder.xpathFind("/" + XML_FIELDS.viewerProfileBackupList.getTagName()).getElement();
		XmlToolbox.forEachChild(listNode, XML_FIELDS.viewerProfileBackup, (n) -> {
				String id = XmlToolbox.getText(XmlToolbox.child(n, XML_FIELDS.viewerProfileId));
				ViewerProfileBackupFileData backupdata = new ViewerProfileBackupFileData(id,
						XmlToolbox.getText(XmlToolbox.child(n, XML_FIELDS.viewerProfileFileName)),
						XmlToolbox.getText(XmlToolbox.child(n, XML_FIELDS.viewerProfileCreationDate)),
						XmlToolbox.getText(XmlToolbox.child(n, XML_FIELDS.viewerProfileDescription)));
				map.put(id, backupdata);
			});
		return new ViewerProfileBackupXmlData(map);
	}
}
