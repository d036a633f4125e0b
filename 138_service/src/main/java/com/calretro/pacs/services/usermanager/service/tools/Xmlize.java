/*
 * Converts user-manager objects to and from XML. The Write methods fill an XMLBuilder2 element
 * with attributes and child elements, and the Read methods rebuild the objects from a DOM Node
 * through XmlUtils. The nested field classes hold the attribute and element names, so each Write
 * method and its Read method agree only while both use the same constant. Access lists, groups and
 * users nest: groups and users embed an access list, and a user refers to its groups, primary
 * group and locations by id only. The Read methods resolve those ids through the UserManagerFacade
 * with the caller's Envelope, so the referenced rights and groups must already be known to it.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.common.colidmapper.types.BrowserViewerDefault;
import com.calretro.pacs.common.colidmapper.types.YesNoDefaultConverter;
import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.jamesmurty.utils.XMLBuilder2;

import org.w3c.dom.Node;

public class Xmlize {
    /**
     * Element names for the two kinds of entry in an access list; the class is private, so only
     * this class reads or writes them.
     */
    private class AccessListFields {
        public static final String Allow = "allow";
        public static final String Restrict = "restrict";
    }

    /**
     * Names used for a group: Id, DefaultStartPage, LocationNeeded, ReportEdit and Timezone become
     * attributes of the group element, while AccessList and the visible-group names become child
     * elements.
     */
    public class GroupFields {
        public static final  String Id = "id";
        public static final  String AccessList = "accessList";
        public static final  String RadarGroupId = "radarGroupId";
        public static final  String DefaultStartPage = "defaultStartPage";
        public static final  String LocationNeeded = "locationNeeded";
        public static final  String ReportEdit = "reportEdit";
        public static final  String Timezone = "timezone";
        public static final  String GROUP_VISIBLE_GROUPS = "visibleGroups";
        public static final  String GROUP_VISIBLE_GROUP = "visibleGroup";;
    }

    /**
     * Attribute names that writeLocation puts on a single location element.
     */
    public final class LocationFields {
        public final static String LOC_ID = "locationId";;
        public final static String REG_LOC_ID = "regLocId";
        public final static String LOC_NAME = "locationName";
        public final static String LOC_ADDRESS = "locAddress";
        public final static String LOC_CITY = "locCity";
        public final static String LOC_STATE = "locState";
        public final static String LOC_ZIP = "locZip";
        public final static String LOC_DELETED = "locDeleted";
        public final static String LOC_TIME_ZONE = "locTimeZone";
    }

    /**
     * Names for a user: most become attributes on the user element, while Groups, LOCATIONS and
     * Forcedrights name child elements that hold the user's group ids, location ids and forced
     * access list.
     */
    public class UserFields {
        public final static String UserId = "userId";
        public final static String Passwd = "passwd";
        public final static String FullName = "fullName";
        public final static String Email1 = "email1";
        public final static String Email2 = "email2";
        public final static String Email3 = "email3";
        public final static String Address = "address";
        public final static String Phone1 = "phone1";
        public final static String Phone2 = "phone2";
        public final static String UserPwExpire = "userPwExpire";
        public final static String UserPwDay = "userPwDay";
        public final static String UserPwRev = "userPwRev";
        public final static String UserPwCha = "userPwCha";
        public final static String UserPwExpDate = "userPwExpDate";
        public final static String UserPwLoginCount = "userPwLoginCount";
        public final static String Timezone = "timezone";
        public final static String UserNote = "userNote";
        public final static String RadiologistId = "radiologistId";
        public final static String UserReportEdit = "userReportEdit";
        public final static String AckSystem = "ackSystem";
        public final static String AckWebViewer = "ackWebViewer";
        public final static String RadarGroupId = "radarGroupId";
        public final static String UserForwardDev = "userForwardDev";
        public final static String UserLocNeeded = "userLocNeeded";
        public final static String RestrictServer = "restrictServer";
        public final static String Groups = "groups";
        public final static String Group = "group";
        public final static String LOCATIONS = "locations";
        public final static String LOCATION = "location";
        public final static String Forcedrights = "forcedrights";
        public final static String PRIMARY_GROUP = "primaryGroup";
    }


    /**
     * Appends one allow element per allowed right, then one restrict element per restricted right,
     * each carrying only the right's id as text. An empty access list adds no children. The caller
     * passes the access-list element itself, not its parent.
     */
    public static void WriteAccessList(XMLBuilder2 xmlAcl, AccessList accessList) {
        for (Right r : accessList.getAllowedRights()) {
            xmlAcl.element(AccessListFields.Allow).text(r.getId());
        }
        for (Right r : accessList.getRestrictedRights()) {
            xmlAcl.element(AccessListFields.Restrict).text(r.getId());
        }
    }

    /**
     * Rebuilds an access list from the allow and restrict children of node. Each text id is turned
     * back into a Right through userManager.findRight with the given envelope. Allow entries are
     * applied before restrict entries, the same order in which WriteAccessList emits them.
     */
    public static AccessList ReadAccessList(Node node, Envelope envelope, UserManagerFacade userManager) {
        AccessList acl = new AccessList();
        XmlUtils.forEachChild(node, AccessListFields.Allow, n -> {
            try {
                String rightId =  XmlUtils.text(n);
                Right right = userManager.findRight(envelope, rightId);
                acl.allow(right);
            } catch (Exception ex) {
                // TODO: forward the exception
                ex.printStackTrace();
            }
        });

        XmlUtils.forEachChild(node, AccessListFields.Restrict, n -> {
            try {
                String rightId =  XmlUtils.text(n);
                Right right = userManager.findRight(envelope, rightId);
                acl.restrict(right);
            } catch (Exception ex) {
                // TODO: forward the exception
                ex.printStackTrace();
            }
        });
        return acl;
    }

    /**
     * Writes every field as an attribute of the given element. The integer id becomes decimal text
     * and the deleted flag becomes yes or no; for example, a deleted location with id 7 gets
     * locationId="7" and locDeleted="yes".
     */
    public static void writeLocation(XMLBuilder2 xmlLcoation, Location location) {
        xmlLcoation.attr(LocationFields.LOC_ID, Integer.toString(location.getId()));
        xmlLcoation.attr(LocationFields.REG_LOC_ID, location.getUserId());
        xmlLcoation.attr(LocationFields.LOC_NAME, location.getName());
        xmlLcoation.attr(LocationFields.LOC_ADDRESS, location.getAddress());
        xmlLcoation.attr(LocationFields.LOC_CITY, location.getCity());
        xmlLcoation.attr(LocationFields.LOC_STATE, location.getState());
        xmlLcoation.attr(LocationFields.LOC_ZIP, location.getZip());
        xmlLcoation.attr(LocationFields.LOC_DELETED, location.isDeleted() ? "yes" : "no");
    }

    /**
     * Writes a group's scalar settings as attributes, and its access list and messaging-visible
     * group ids as child elements. The two converter classes turn the location-needed and
     * report-edit values into their string forms.
     */
    public static void WriteGroup(XMLBuilder2 xmlGroup, Group group) {
        xmlGroup.attr(GroupFields.Id, group.getId());
        WriteAccessList(xmlGroup.element(GroupFields.AccessList), group.getAccessList());
        // element() returns a builder for the new child, while xmlGroup still points at the group
        // element, so the attributes set after the access list land on the group, not inside the
        // access list.
        xmlGroup.attr(GroupFields.DefaultStartPage, group.getDefaultStartPage());
        xmlGroup.attr(GroupFields.LocationNeeded, new YesNoDefaultConverter().valueToString(group.getLocationNeeded()));
        xmlGroup.attr(GroupFields.ReportEdit, new BrowserViewerDefault().valueToString(group.getReportEdit()));
        xmlGroup.attr(GroupFields.Timezone, group.getTimezone());
        // The visibleGroups wrapper is written even when there are no visible ids, and is then
        // left empty.
        XMLBuilder2 xmlVisibleGroups = xmlGroup.element(GroupFields.GROUP_VISIBLE_GROUPS);
        for (String visibleGroupId : group.getVisibleGroupIdsForMessaging()) {
            xmlVisibleGroups.element(GroupFields.GROUP_VISIBLE_GROUP).text(visibleGroupId);
        }
    }

    /**
     * Builds a group from its id attribute, then reads the nested access list through
     * ReadAccessList and the start page, location-needed flag and timezone from attributes.
     * LocationNeeded goes back through the same YesNoDefaultConverter that wrote it.
     */
    public static Group ReadGroup(Node node, Envelope envelope, UserManagerFacade userManager) {
        Group g = new Group(XmlUtils.attr(node, GroupFields.Id));
        g.setAccessList(ReadAccessList(XmlUtils.child(node, GroupFields.AccessList), envelope, userManager));
        g.setDefaultStartPage(XmlUtils.attr(node,GroupFields.DefaultStartPage));
        g.setLocationNeeded(new YesNoDefaultConverter().stringToValue(XmlUtils.attr(node,GroupFields.LocationNeeded)));
        g.setTimezone(XmlUtils.attr(node,GroupFields.Timezone));
        // TODO: more group properties for this node....
        return g;
    }

    /**
     * Writes the user as attributes plus child elements. The password comes in as a separate
     * argument rather than from userInfo. ReadPassword is its counterpart on the reading side,
     * since ReadUserInfo does not read it.
     */
    public static void WriteUserInfo(XMLBuilder2 xmlUser, UserInfo userInfo, String passwd) {
        xmlUser.attr(UserFields.UserId, userInfo.getUserId());
        xmlUser.attr(UserFields.Passwd, passwd);
        xmlUser.attr(UserFields.FullName,userInfo.getFullName());
        xmlUser.attr(UserFields.Email1,userInfo.getEmail1());
        xmlUser.attr(UserFields.Email2,userInfo.getEmail2());
        xmlUser.attr(UserFields.Email3,userInfo.getEmail3());
        xmlUser.attr(UserFields.Address,userInfo.getAddress());
        xmlUser.attr(UserFields.Phone1,userInfo.getPhone1());
        xmlUser.attr(UserFields.Phone2,userInfo.getPhone2());
        // The two enumerated password settings are written through getName(), and ReadUserInfo
        // hands those same strings back to their setters.
        xmlUser.attr(UserFields.UserPwExpire,userInfo.getUserPwExpire().getName());
        // Numbers and booleans are written with Integer.toString and Boolean.toString, for example
        // 30 and true, which Integer.parseInt and Boolean.parseBoolean read back unchanged.
        xmlUser.attr(UserFields.UserPwDay,Integer.toString(userInfo.getUserPwDay()));
        xmlUser.attr(UserFields.UserPwRev,userInfo.getUserPwRev().getName());
        xmlUser.attr(UserFields.UserPwCha,Boolean.toString(userInfo.isUserPwCha()));
        xmlUser.attr(UserFields.UserPwExpDate,userInfo.getUserPwExpDate());
        xmlUser.attr(UserFields.UserPwLoginCount,Integer.toString(userInfo.getUserPwLoginCount()));
        xmlUser.attr(UserFields.UserNote,userInfo.getUserNote());
        xmlUser.attr(UserFields.RadiologistId,userInfo.getRadiologistId());
        xmlUser.attr(UserFields.UserReportEdit, new BrowserViewerDefault().valueToString(userInfo.getUserReportEdit()));
        xmlUser.attr(UserFields.AckSystem, Boolean.toString(userInfo.isAckSystem()));
        xmlUser.attr(UserFields.AckWebViewer,Boolean.toString(userInfo.isAckWebViewer()));
        xmlUser.attr(UserFields.RadarGroupId,userInfo.getRadarGroupId());
        xmlUser.attr(UserFields.UserForwardDev,userInfo.getUserForwardDev());
        xmlUser.attr(UserFields.UserLocNeeded, new YesNoDefaultConverter().valueToString(userInfo.getUserLocNeeded()));
        xmlUser.attr(UserFields.RestrictServer,userInfo.getRestrictServer());
        xmlUser.attr(UserFields.RestrictServer,userInfo.getRestrictServer());
        // The primary group is stored only by id. getPrimaryGroup() must not return null here, or
        // the getId call throws NullPointerException.
        xmlUser.attr(UserFields.PRIMARY_GROUP, userInfo.getPrimaryGroup().getId());

        // Write Groups
        XMLBuilder2 xmlGroups = xmlUser.element(UserFields.Groups);
        // Each group is written by id alone, as the text of a group element; the group's own
        // settings are written through WriteGroup.
        for (Group g : userInfo.getGroups()) {
            xmlGroups.element(UserFields.Group).text(g.getId());
        }
        // Locations
        XMLBuilder2 xmlLocations = xmlUser.element(UserFields.LOCATIONS);
        // Locations are likewise written as their integer ids only, not through writeLocation.
        for (Location location : userInfo.getLocations()){
            xmlLocations.element(UserFields.LOCATION).text(Integer.toString(location.getId()));
        }
        // elem is XMLBuilder2's short alias for element, so the forced rights form a child element
        // that WriteAccessList fills.
        XMLBuilder2 xmlForcedRights = xmlUser.elem(UserFields.Forcedrights);
        WriteAccessList(xmlForcedRights, userInfo.getForcedRights());
    }


    /**
     * Rebuilds a user from the attributes and children that WriteUserInfo writes. The primary
     * group, the member groups and the forced rights are resolved through userManager with the
     * given envelope.
     */
    public static  UserInfo ReadUserInfo(Node node, Envelope envelope, UserManagerFacade userManager) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(XmlUtils.attr(node, UserFields.UserId));
        userInfo.setFullName(XmlUtils.attr(node, UserFields.FullName));
        userInfo.setEmail1(XmlUtils.attr(node, UserFields.Email1));
        userInfo.setEmail2(XmlUtils.attr(node, UserFields.Email2));
        userInfo.setEmail3(XmlUtils.attr(node, UserFields.Email3));
        userInfo.setAddress(XmlUtils.attr(node, UserFields.Address));
        userInfo.setPhone1(XmlUtils.attr(node, UserFields.Phone1));
        userInfo.setPhone2(XmlUtils.attr(node, UserFields.Phone2));
        userInfo.setUserPwExpire(XmlUtils.attr(node, UserFields.UserPwExpire));
        // Integer.parseInt throws NumberFormatException if this attribute is not a decimal
        // integer. Nothing here catches it, so the whole read fails; the login count below behaves
        // the same way.
        userInfo.setUserPwDay(Integer.parseInt(XmlUtils.attr(node, UserFields.UserPwDay)));
        userInfo.setUserPwRev(XmlUtils.attr(node, UserFields.UserPwRev));
        // Boolean.parseBoolean yields true only for the text true in any letter case; any other
        // value, including null, reads as false.
        userInfo.setUserPwCha(Boolean.parseBoolean(XmlUtils.attr(node, UserFields.UserPwCha)));
        userInfo.setUserPwExpDate(XmlUtils.attr(node, UserFields.UserPwExpDate));
        userInfo.setUserPwLoginCount(Integer.parseInt(XmlUtils.attr(node, UserFields.UserPwLoginCount)));

        userInfo.setUserNote(XmlUtils.attr(node, UserFields.UserNote));
        userInfo.setRadiologistId(XmlUtils.attr(node, UserFields.RadiologistId));
        // TODO: userReportEdit setting
        userInfo.setAckSystem(Boolean.parseBoolean(XmlUtils.attr(node, UserFields.AckSystem)));
        userInfo.setAckWebViewer(Boolean.parseBoolean(XmlUtils.attr(node, UserFields.AckWebViewer)));
        userInfo.setRadarGroupId(XmlUtils.attr(node, UserFields.RadarGroupId));
        userInfo.setUserForwardDev(XmlUtils.attr(node, UserFields.UserForwardDev));
        // The location-needed value is read through the same YesNoDefaultConverter that
        // WriteUserInfo used to write it.
        userInfo.setUserLocNeeded(new YesNoDefaultConverter().stringToValue(XmlUtils.attr(node, UserFields.UserLocNeeded)));
        userInfo.setRestrictServer(XmlUtils.attr(node, UserFields.RestrictServer));
        try {
            userInfo.setPrimaryGroup(userManager.getGroupByGroupId(envelope, XmlUtils.attr(node, UserFields.PRIMARY_GROUP)));
        } catch (Exception ex) {
            // TODO: handle this exception
            ex.printStackTrace();;
        }
        // The text of each group child is a group id, looked up through getGroupByGroupId. The
        // result is added, in document order, to the collection that userInfo.getGroups() returns.
        Node xmlGroups = XmlUtils.child(node, UserFields.Groups);
        XmlUtils.forEachChild(xmlGroups, UserFields.Group, n -> {
            String groupId = XmlUtils.text(n);
            try {
                userInfo.getGroups().add(userManager.getGroupByGroupId(envelope, groupId));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // Forced rights
        userInfo.setForcedRights(ReadAccessList(XmlUtils.child(node, "forcedrights"), envelope, userManager));
        return userInfo;
    }

    /**
     * Returns the password attribute on its own, kept apart from the UserInfo that ReadUserInfo
     * builds, so the caller decides how to handle it.
     */
    public static String ReadPassword(Node node) {
        return XmlUtils.attr(node, UserFields.Passwd);
    }
}
