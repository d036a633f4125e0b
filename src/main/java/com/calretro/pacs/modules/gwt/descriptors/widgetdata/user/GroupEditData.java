/*
 * Serializable holder for one group's editable values: the Group itself, its EditPreferences and a
 * coercion rules string. Group and preferences start as newly constructed objects, so they are
 * non-null by default, while coercionRules starts null. Setters replace references without
 * copying.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.session.user.Group;

import java.io.Serializable;

public class GroupEditData implements Serializable
{

   private static final long serialVersionUID = 1L;
   private Group group = new Group();
   private EditPreferences preferences = new EditPreferences();
   private String coercionRules;

   public GroupEditData()
   {
    
   }

   public Group getGroup()
   {
      return group;
   }

   public void setGroup(Group group)
   {
      this.group = group;
   }

   public EditPreferences getPreferences()
   {
      return preferences;
   }

   public void setPreferences(EditPreferences preferences)
   {
      this.preferences = preferences;
   }

   public String getCoercionRules()
   {
      return coercionRules;
   }

   public void setCoercionRules(String coercionRules)
   {
      this.coercionRules = coercionRules;
   }

}
