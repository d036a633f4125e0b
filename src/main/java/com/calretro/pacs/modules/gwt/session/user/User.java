/*
 * Holds a user's identity, group memberships, locations, forced rights and primary group. Group
 * checks go through Group.equals, so membership is decided by group id. The user itself compares,
 * hashes and orders by userId. The full constructor stores the given list, set and AccessList
 * references as they are.
 */
package com.calretro.pacs.modules.gwt.session.user;

import com.calretro.pacs.modules.gwt.session.right.AccessList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class User implements Serializable, Comparable<User> {

  private static final long serialVersionUID = 1L;

  private String userId = "";
  private String fullname = "";
  private List<Group> groups = new ArrayList<Group>();
  /**
   * Has no initializer, so locations is null after the no-argument constructor.
   */
  private List<Location> locations;
  /**
   * Defaults to an empty AccessList; the full constructor replaces it with the one passed in.
   */
  private AccessList forcedRights = new AccessList();
  private Group primaryGroup = null;
  private boolean userPwCha = false;
  private Set<String> visibleGroupIdsForMessaging = new HashSet<String>();

  public User() {}

  public User(String userId, String fullname, List<Location> locations, AccessList forcedRights,
      List<Group> groups, Group primaryGroup, Set<String> visibleGroupIdsForMessaging) {
    this.userId = userId;
    this.fullname = fullname;
    this.groups = groups;
    this.locations = locations;
    this.forcedRights = forcedRights;
    this.primaryGroup = primaryGroup;
    this.visibleGroupIdsForMessaging = visibleGroupIdsForMessaging;
  }

  public String getUserId() {
    return this.userId;
  }

  public String getFullName() {
    return this.fullname;
  }

  public List<Group> getGroups() {
    return this.groups;
  }

  public List<Location> getLocations() {
    return this.locations;
  }

  public AccessList getForcedRights() {
    return this.forcedRights;
  }

  public Group getPrimaryGroup() {
    return primaryGroup;
  }

  /**
   * Scans the groups in list order; a Group built with the same id matches even if its other
   * fields differ.
   */
  public boolean isMemberOf(Group group) {
    for (Group g : groups) {
      if (g.equals(group)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Ids keep the list order of groups, duplicates included.
   */
  public List<String> getGroupIDs() {
    List<String> ids = new ArrayList<>();
    for (Group g : groups) {
      ids.add(g.getId());
    }
    return ids;
  }

  public Set<String> getVisibleGroupIdsForMessaging() {
    return visibleGroupIdsForMessaging;
  }

  public boolean isUserPwCha() {
    return userPwCha;
  }

  public void setUserPwCha(boolean userPwCha) {
    this.userPwCha = userPwCha;
  }

  @Override
  public int compareTo(User user) {
    return this.getUserId().compareTo(user.getUserId());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Same scheme as Group: a null userId hashes to 31.
    result = prime * result + ((userId == null) ? 0 : userId.hashCode());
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
    User other = (User) obj;
    if (userId == null) {
      if (other.userId != null)
        return false;
    } else if (!userId.equals(other.userId))
      return false;
    return true;
  }

  /**
   * Null when no primary group is set, including after the no-argument constructor.
   */
  public String getPrimaryGroupId() {
    if (primaryGroup != null) {
      return primaryGroup.getId();
    }
    return null;
  }
}
