/*
 * Holds one user group's settings: its id, an AccessList of explicit rights, display and login
 * options, messaging visibility and forwarding configuration. Equality, hashing, ordering and
 * toString all rest on the id alone, so two Group objects with the same id are interchangeable in
 * sets and maps whatever their other fields hold. Fields are set through plain accessors with no
 * checks. Getters hand back the held collections and AccessList themselves, so changes through
 * them alter this group.
 */
package com.calretro.pacs.modules.gwt.session.user;

import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.types.colidmapper.BrowserViewerDefaultValue;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Group implements Serializable, Comparable<Group> {

  /**
   * The Admin and Everyone group ids are the enum constant names, e.g. "Admin".
   */
  public static final String ADMIN_GROUP_ID = DefaultGroupIdEnum.Admin.toString();
  public static final String EVERYONE_GROUP_ID = DefaultGroupIdEnum.Everyone.toString();
  public static final String IMPORT_V7_GROUP_ID = "import_v7";
  public static final String IMPORT_V8_GROUP_ID = "import_v8";
  private static final long serialVersionUID = 1L;

  private String id;
  /**
   * Starts as an empty list, so a new group allows and restricts nothing until rights are added.
   */
  private AccessList accessList = new AccessList();
  /**
   * Both option fields start at their Default constant, and timezone starts as an empty string
   * rather than null.
   */
  private YesNoDefaultValue locationNeeded = YesNoDefaultValue.Default;
  private BrowserViewerDefaultValue reportEdit = BrowserViewerDefaultValue.Default;
  private String timezone = "";
  private Set<String> visibleGroupIdsForMessaging = new HashSet<String>();

  /**
   * Both counters start at -1 and keep it until a setter runs; the getters return the stored value
   * as it is.
   */
  private int m_failedLogins = -1;
  private int m_autoUnlock = -1;

  // Id of the authentication agent associated to this group
  private String authAgent;

  /**
   * The page the group's users start on, and the viewer version they use; null where not set.
   */
  private String defaultStartPage;
  private String viewerVersion;
  
  /**
   * Defaults to the string "_all_devs_" rather than null.
   */
  private String forwardTargets = "_all_devs_";
  
  /**
   * Null until setCategoryForwardDevs is called, so callers of getCategoryForwardDevs must handle
   * null.
   */
  private Map<String, HashSet<String>> categoryForwardDevs = null;

  public Group() {
  }

  public Group(String id) {
    this.id = id;
  }

  public String getId() {
    return this.id;
  }

  public void setId(String groupId) {
    this.id = groupId;
  }

  public AccessList getAccessList() {
    return accessList;
  }

  public void setAccessList(AccessList accessList) {
    this.accessList = accessList;
  }

  public YesNoDefaultValue getLocationNeeded() {
    return locationNeeded;
  }

  public void setLocationNeeded(YesNoDefaultValue locationNeeded) {
    this.locationNeeded = locationNeeded;
  }

  public BrowserViewerDefaultValue getReportEdit() {
    return reportEdit;
  }

  public void setReportEdit(BrowserViewerDefaultValue reportEdit) {
    this.reportEdit = reportEdit;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public Set<String> getVisibleGroupIdsForMessaging() {
    return visibleGroupIdsForMessaging;
  }

  public void setVisibleGroupIdsForMessaging(Set<String> visibleGroupIdsForMessaging) {
    this.visibleGroupIdsForMessaging = visibleGroupIdsForMessaging;
  }

  public int getFailedLogins() {
    return m_failedLogins;
  }

  public void setFailedLogins(int failedLogins) {
    this.m_failedLogins = failedLogins;
  }

  public int getAutoUnlock() {
    return m_autoUnlock;
  }

  public void setAutoUnlock(int autoUnlock) {
    this.m_autoUnlock = autoUnlock;
  }

  public String getDefaultStartPage() {
    return defaultStartPage;
  }

  public void setDefaultStartPage(String defaultStartPage) {
    this.defaultStartPage = defaultStartPage;
  }

  public String getViewerVersion() {
    return viewerVersion;
  }

  public void setViewerVersion(String viewerVersion) {
    this.viewerVersion = viewerVersion;
  }

  public String getAuthAgent() {
    return authAgent;
  }

  public void setAuthAgent(String authAgent) {
    this.authAgent = authAgent;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only the id feeds the hash, matching equals; a null id hashes to 31 * 1 + 0 = 31.
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Group other = (Group) obj;
    // Two groups with null ids are equal, and a null id never equals a non-null one.
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    return true;
  }

  @Override
  public int compareTo(Group group) {
    // Orders by id with String.compareTo, so "Admin" sorts before "Everyone"; both groups need
    // non-null ids.
    return this.getId().compareTo(group.getId());
  }

  @Override
  public String toString() {
    return this.id;
  }

  public String getForwardTargets() {
    return forwardTargets;
  }

  public void setForwardTargets(String forwardTargets) {
    this.forwardTargets = forwardTargets;
  }

  public Map<String, HashSet<String>> getCategoryForwardDevs() {
    return categoryForwardDevs;
  }

  public void setCategoryForwardDevs(Map<String, HashSet<String>> categoryForwardDevs) {
    this.categoryForwardDevs = categoryForwardDevs;
  }
}
