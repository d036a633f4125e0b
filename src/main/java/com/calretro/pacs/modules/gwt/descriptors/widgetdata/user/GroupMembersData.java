/*
 * Carries one membership change for the group identified by groupId as three sets of
 * GroupMemberUser: added, removed and changed members. All four fields start null and are stored
 * by reference, so a receiver must handle a set that was never assigned.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;

import java.io.Serializable;
import java.util.Set;

public class GroupMembersData implements Serializable
{

   private static final long serialVersionUID = 1L;

   private String groupId;
   /**
    * Being a Set, it holds each member at most once as judged by GroupMemberUser's equals and
    * hashCode.
    */
   private Set<GroupMemberUser> added;
   private Set<GroupMemberUser> removed;
   private Set<GroupMemberUser> changed;

   public GroupMembersData()
   {
    
   }

   public String getGroupId()
   {
      return groupId;
   }

   public void setGroupId(String groupId)
   {
      this.groupId = groupId;
   }

   public Set<GroupMemberUser> getAdded()
   {
      return added;
   }

   public void setAdded(Set<GroupMemberUser> added)
   {
      this.added = added;
   }

   public Set<GroupMemberUser> getRemoved()
   {
      return removed;
   }

   public void setRemoved(Set<GroupMemberUser> removed)
   {
      this.removed = removed;
   }

   public Set<GroupMemberUser> getChanged()
   {
      return changed;
   }

   public void setChanged(Set<GroupMemberUser> changed)
   {
      this.changed = changed;
   }
}
