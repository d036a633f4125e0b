/*
 * Extends the shared edit option lists with user-only choices: selectable groups and locations,
 * preference options for language, quick-view thumbnails and animation speed, a SettingScheme, a
 * set of LoginAuthType values, account types keyed by string, and a string list for accessible
 * servers. The constructor fixes the access level to USER. Groups, locations and accessible
 * servers start as empty ArrayLists, and the other fields start null until set. Getters return
 * stored references and setters replace them without copying.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserEditStaticData extends CommonEditStaticData implements Serializable
{

   private static final long serialVersionUID = 1L;

   private List<Group> groups = new ArrayList<Group>();
   /**
    * Read and written through getLocations and setLocations, which use the lowercase name.
    */
   private List<Location> Locations = new ArrayList<Location>();
   private KeyValueList<String, String> userPrefsLanguages;
   private SettingScheme userPrefsScheme;
   private KeyValueList<String, String> userPrefsQVThumbnails;
   private KeyValueList<String, String> userPrefsAnimationSpeed;
   /**
    * Being a Set, it lists each LoginAuthType at most once.
    */
   private Set<LoginAuthType> multilevelAuthentications;
   /**
    * Unlike the other option lists, the values here are UserAccountTypeEnum constants, each keyed
    * by a String.
    */
   private KeyValueList<String, UserAccountTypeEnum> accountTypeList;
   private List<String> accessibleServers = new ArrayList<String>();

   public UserEditStaticData()
   {
      super(AccessLevel.USER);
   }

   public List<Group> getGroups()
   {
      return groups;
   }

   /**
    * Stores the given list as is; passing null replaces the default empty list, and getGroups then
    * returns null.
    */
   public void setGroups(List<Group> groups)
   {
      this.groups = groups;
   }

   public List<Location> getLocations()
   {
      return Locations;
   }

   public void setLocations(List<Location> locations)
   {
      Locations = locations;
   }

   public KeyValueList<String, String> getUserPrefsLanguages()
   {
      return userPrefsLanguages;
   }

   public void setUserPrefsLanguages(KeyValueList<String, String> userPrefsLanguages)
   {
      this.userPrefsLanguages = userPrefsLanguages;
   }

   public SettingScheme getUserPrefsScheme()
   {
      return userPrefsScheme;
   }

   public void setUserPrefsScheme(SettingScheme userPrefsScheme)
   {
      this.userPrefsScheme = userPrefsScheme;
   }

   public KeyValueList<String, String> getUserPrefsQVThumbnails()
   {
      return userPrefsQVThumbnails;
   }

   public void setUserPrefsQVThumbnails(KeyValueList<String, String> userPrefsQVThumbnails)
   {
      this.userPrefsQVThumbnails = userPrefsQVThumbnails;
   }

   public KeyValueList<String, String> getUserPrefsAnimationSpeed()
   {
      return userPrefsAnimationSpeed;
   }

   public void setUserPrefsAnimationSpeed(KeyValueList<String, String> userPrefsAnimationSpeed)
   {
      this.userPrefsAnimationSpeed = userPrefsAnimationSpeed;
   }

   public Set<LoginAuthType> getMultilevelAuthentications()
   {
      return multilevelAuthentications;
   }

   public void setMultilevelAuthentications(Set<LoginAuthType> multilevelAuthentications)
   {
      this.multilevelAuthentications = multilevelAuthentications;
   }

   public KeyValueList<String, UserAccountTypeEnum> getAccountTypeList()
   {
      return accountTypeList;
   }

   public void setAccountTypeList(KeyValueList<String, UserAccountTypeEnum> accountTypeList)
   {
      this.accountTypeList = accountTypeList;
   }

   public List<String> getAccessibleServers()
   {
      return accessibleServers;
   }

   public void setAccessibleServers(List<String> accessibleServers)
   {
      this.accessibleServers = accessibleServers;
   }

}
