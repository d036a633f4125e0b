/*
 * Holds one user's account as a serializable bean: contact fields, password expiry and renewal,
 * groups, rights, locations and forwarding targets. Most members are getter and setter pairs that
 * store and return the reference they are given, so a collection handed out is live, and changes
 * to it show in this object. Where a stored text form exists, an overloaded String setter turns it
 * into the typed value. Password expiry and renewal go through the nested enums' getByString;
 * location need and report editing go through the converters. Construction sets expiry to NEVER,
 * renewal to CHANGE and report editing to Default, and creates empty group, rights and location
 * containers.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.BrowserViewerDefault;
import com.calretro.pacs.modules.gwt.types.colidmapper.BrowserViewerDefaultValue;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultConverter;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The account data of one user, as the user editor and the user manager exchange it.
 */
public class UserInfo implements Serializable {
    /**
     * Fixed serial id, so serialized forms stay readable after compatible field changes; changing
     * it makes earlier forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * When a password expires: never, after a number of days or after a number of logins. The name
     * is what is stored, the value what is shown.
     */
    public enum USER_PW_EXPIRE_TYPE {
        NEVER("never", "Never"),
        DAYS("days", "Days"),
        LOGINS("logins", "Logins");

        /**
         * Separate from Enum.name(). For DAYS, getName() gives the stored "days" while name()
         * gives "DAYS", so code that stores or compares the stored form must use getName().
         */
        private final String name;
        /**
         * Shown text only; getByString matches the stored name and never this value.
         */
        private final String value;

        USER_PW_EXPIRE_TYPE(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * The type stored under this name; NEVER for an unknown name.
         */
        public static USER_PW_EXPIRE_TYPE getByString(String name) {
            // Walks values() in declaration order and returns the first whose stored name equals
            // the argument, ignoring case. "DAYS" or "Days" gives DAYS. A null argument matches
            // nothing because equalsIgnoreCase(null) is false, so it gives NEVER, just as "weeks"
            // does.
            for (USER_PW_EXPIRE_TYPE type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // With this fallback, a misspelled or missing stored name reads as a password that
            // never expires, and no error is raised.
            return NEVER;
        }
    }

    /**
     * Who renews an expired password: an administrator or the user by changing it.
     */
    public enum USER_REVALIDATE_DATA {
        ADMIN("admin", "Admin"),
        CHANGE("change", "Change");

        private final String name;
        private final String value;

        USER_REVALIDATE_DATA(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * The way stored under this name; null for an unknown name.
         */
        public static USER_REVALIDATE_DATA getByString(String name) {
            // Same case-insensitive match as the expiry type: "ADMIN" gives ADMIN, while null or
            // "x" matches nothing.
            for (USER_REVALIDATE_DATA type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // There is no fallback here, unlike the expiry type; callers get null and must choose
            // a default themselves, as setUserPwRev(String) does with CHANGE.
            return null;
        }
    }

    /**
     * None of the setters below check their argument, so any reference field may be null unless
     * its declaration gives a default.
     */
    private String userId;
    private String fullName;
    private String email1;
    private String email2;
    private String email3;
    private String address;
    private String phone1;
    private String phone2;
    private String restrictServer;
    /**
     * Boxed so that never set (null) differs from false; isAckSystem returns it unchanged, and
     * unboxing a null result to boolean throws NullPointerException.
     */
    private Boolean ackSystem;
    /**
     * Boxed like ackSystem, with the same null case for isAckWebViewer.
     */
    private Boolean ackWebViewer;
    private String radarGroupId;
    private String radiologistId;
    private String userNote;
    /**
     * Primitive, so it reads 0 until set; no range is checked.
     */
    private int userPwDay;
    private boolean userPwCha;
    private String userPwExpDate;
    /**
     * Boxed, unlike userPwDay: it is null until set, and unboxing it while null throws
     * NullPointerException.
     */
    private Integer userPwLoginCount;
    private YesNoDefaultValue userLocNeeded;
    private String userForwardDev;
    /**
     * These two defaults give a new instance a non-expiring password renewed by change before any
     * setter runs.
     */
    private USER_PW_EXPIRE_TYPE userPwExpire = USER_PW_EXPIRE_TYPE.NEVER;
    private USER_REVALIDATE_DATA userPwRev = USER_REVALIDATE_DATA.CHANGE;

    private Group primaryGroup;
    /**
     * Starts as an empty HashSet that addGroups adds to. setGroups replaces it with the caller's
     * own set, which later addGroups calls then modify.
     */
    private Set<Group> groups = new HashSet<Group>();
    /**
     * Created empty for each instance; setForcedRights swaps in the caller's object rather than
     * filling this one.
     */
    private AccessList forcedRights = new AccessList();
    /**
     * No default: null until setEffectiveRights runs.
     */
    private EffectiveRight effectiveRights;
    private UserAccountTypeEnum accountType;
    /**
     * Lists, unlike groups, so insertion order and duplicate entries are kept.
     */
    private List<Location> locations = new ArrayList<Location>();
    private List<Location> mostUsedLocations = new ArrayList<Location>();
    private boolean userLocked;
    private String authAgent;
    private String timezone;
    private int failedLogins;
    private int autoUnlock;
    /**
     * Null until set, so callers can tell never set (null) from an empty set.
     */
    private Set<String> visibleGroupIdsForMessaging;
    /**
     * Default until setUserReportEdit(String) runs. No typed setter exists, so this field can only
     * change through its stored code.
     */
    private BrowserViewerDefaultValue userReportEdit = BrowserViewerDefaultValue.Default;
    private String copySettingsFromUser;
    /**
     * Null until set; neither this nor categoryForwardDevs has an empty default.
     */
    private Set<String> groupForwardDev;
    private Map<String, HashSet<String>> categoryForwardDevs;

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getEmail3() {
        return email3;
    }

    public void setEmail3(String email3) {
        this.email3 = email3;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getRestrictServer() {
        return restrictServer;
    }

    public void setRestrictServer(String restrictServer) {
        this.restrictServer = restrictServer;
    }

    public Boolean isAckSystem() {
        return ackSystem;
    }

    public void setAckSystem(Boolean ackSystem) {
        this.ackSystem = ackSystem;
    }

    public Boolean isAckWebViewer() {
        return ackWebViewer;
    }

    public void setAckWebViewer(Boolean ackWebViewer) {
        this.ackWebViewer = ackWebViewer;
    }

    public String getRadarGroupId() {
        return radarGroupId;
    }

    public void setRadarGroupId(String radarGroupId) {
        this.radarGroupId = radarGroupId;
    }

    public String getRadiologistId() {
        return radiologistId;
    }

    public void setRadiologistId(String radiologistId) {
        this.radiologistId = radiologistId;
    }

    public String getUserNote() {
        return userNote;
    }

    public void setUserNote(String userNote) {
        this.userNote = userNote;
    }

    public int getUserPwDay() {
        return userPwDay;
    }

    public void setUserPwDay(int userPwDay) {
        this.userPwDay = userPwDay;
    }

    public boolean isUserPwCha() {
        return userPwCha;
    }

    public void setUserPwCha(boolean userPwCha) {
        this.userPwCha = userPwCha;
    }

    public String getUserPwExpDate() {
        return userPwExpDate;
    }

    public void setUserPwExpDate(String userPwExpDate) {
        this.userPwExpDate = userPwExpDate;
    }

    public Integer getUserPwLoginCount() {
        return userPwLoginCount;
    }

    public void setUserPwLoginCount(Integer userPwLoginCount) {
        this.userPwLoginCount = userPwLoginCount;
    }

    public YesNoDefaultValue getUserLocNeeded() {
        return userLocNeeded;
    }

    public void setUserLocNeeded(YesNoDefaultValue userLocNeeded) {
        this.userLocNeeded = userLocNeeded;
    }

    /**
     * From the stored text: "yes", "no", else the default.
     */
    public void setUserLocNeeded(String userLocNeeded) {
        // Builds a fresh converter on each call, so nothing carries over between calls; the typed
        // overload above stores its argument unchanged.
        this.userLocNeeded = new YesNoDefaultConverter().stringToValue(userLocNeeded);
    }

    public String getUserForwardDev() {
        return userForwardDev;
    }

    public void setUserForwardDev(String userForwardDev) {
        this.userForwardDev = userForwardDev;
    }

    public USER_PW_EXPIRE_TYPE getUserPwExpire() {
        return userPwExpire;
    }

    public void setUserPwExpire(USER_PW_EXPIRE_TYPE userPwExpire) {
        this.userPwExpire = userPwExpire;
    }

    /**
     * From the stored name; NEVER for an unknown name.
     */
    public void setUserPwExpire(String userPwExpire) {
        // Case is ignored: "LOGINS" gives LOGINS, and null gives NEVER.
        this.userPwExpire = USER_PW_EXPIRE_TYPE.getByString(userPwExpire);
    }

    public USER_REVALIDATE_DATA getUserPwRev() {
        return userPwRev;
    }

    public void setUserPwRev(USER_REVALIDATE_DATA userPwRev) {
        this.userPwRev = userPwRev;
    }

    /**
     * From the stored name; an unknown or empty name (stored for a password that never expires) keeps the default,
     * CHANGE, as the user export and the edit log read its name.
     */
    public void setUserPwRev(String userPwRev) {
        USER_REVALIDATE_DATA stored = USER_REVALIDATE_DATA.getByString(userPwRev);
        // Trace: "admin" gives ADMIN; "" finds no match, getByString returns null, and the field
        // becomes CHANGE.
        this.userPwRev = stored == null ? USER_REVALIDATE_DATA.CHANGE : stored;
    }

    public Group getPrimaryGroup() {
        return primaryGroup;
    }

    public void setPrimaryGroup(Group primaryGroup) {
        this.primaryGroup = primaryGroup;
    }

    public Set<Group> getGroups() {
        // The live set: adding to or removing from it changes this user's groups directly.
        return groups;
    }

    public void setGroups(Set<Group> groups) {
        // Stores the reference, not a copy. Passing null makes a later addGroups throw
        // NullPointerException.
        this.groups = groups;
    }

    public AccessList getForcedRights() {
        return forcedRights;
    }

    public void setForcedRights(AccessList forcedRights) {
        this.forcedRights = forcedRights;
    }

    public EffectiveRight getEffectiveRights() {
        return effectiveRights;
    }

    public void setEffectiveRights(EffectiveRight effectiveRights) {
        this.effectiveRights = effectiveRights;
    }

    public UserAccountTypeEnum getAccountType() {
        return accountType;
    }

    public void setAccountType(UserAccountTypeEnum accountType) {
        this.accountType = accountType;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        // Stores the caller's list; later changes the caller makes to it show here.
        this.locations = locations;
    }

    public List<Location> getMostUsedLocations() {
        return mostUsedLocations;
    }

    public void setMostUsedLocations(List<Location> mostUsedLocations) {
        this.mostUsedLocations = mostUsedLocations;
    }

    public boolean isUserLocked() {
        return userLocked;
    }

    public void setUserLocked(boolean userLocked) {
        this.userLocked = userLocked;
    }

    public String getAuthAgent() {
        return authAgent;
    }

    public void setAuthAgent(String authAgent) {
        this.authAgent = authAgent;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getFailedLogins() {
        return failedLogins;
    }

    public void setFailedLogins(int failedLogins) {
        this.failedLogins = failedLogins;
    }

    public int getAutoUnlock() {
        return autoUnlock;
    }

    public void setAutoUnlock(int autoUnlock) {
        this.autoUnlock = autoUnlock;
    }

    public Set<String> getVisibleGroupIdsForMessaging() {
        return visibleGroupIdsForMessaging;
    }

    public void setVisibleGroupIdsForMessaging(Set<String> visibleGroupIdsForMessaging) {
        this.visibleGroupIdsForMessaging = visibleGroupIdsForMessaging;
    }

    public BrowserViewerDefaultValue getUserReportEdit() {
        return userReportEdit;
    }

    /**
     * From the stored code: "b" browser, "v" viewer, else the default.
     */
    public void setUserReportEdit(String userReportEdit) {
        this.userReportEdit = new BrowserViewerDefault().stringToValue(userReportEdit);
    }

    public String getCopySettingsFromUser() {
        return copySettingsFromUser;
    }

    public void setCopySettingsFromUser(String copySettingsFromUser) {
        this.copySettingsFromUser = copySettingsFromUser;
    }

    public void addGroups(Collection<Group> groups) {
        // HashSet.addAll skips groups already present under Group's equals and hashCode, and a
        // null argument throws NullPointerException.
        this.groups.addAll(groups);
    }

    /**
     * The id of the primary group; null while no primary group is set.
     */
    public String getPrimaryGroupId() {
        // Reads primaryGroup alone, so the contents of groups never affect this result.
        return primaryGroup == null ? null : primaryGroup.getId();
    }

    /**
     * The forward targets the user gets from the groups.
     */
    public Set<String> getGroupForwardDev() {
        // Null until setGroupForwardDev runs, unlike groups, which starts empty.
        return groupForwardDev;
    }

    public void setGroupForwardDev(Set<String> groupForwardDev) {
        this.groupForwardDev = groupForwardDev;
    }

    /**
     * The forward targets the user gets from the device categories, by category.
     */
    public Map<String, HashSet<String>> getCategoryForwardDevs() {
        // The declared value type is HashSet, so callers must supply HashSet instances rather than
        // other Set kinds.
        return categoryForwardDevs;
    }

    public void setCategoryForwardDevs(Map<String, HashSet<String>> categoryForwardDevs) {
        this.categoryForwardDevs = categoryForwardDevs;
    }
}
