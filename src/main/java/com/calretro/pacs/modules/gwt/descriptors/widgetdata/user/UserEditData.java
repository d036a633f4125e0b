/*
 * Serializable holder for one user's editable values: account info, preferences, login
 * confirmation targets, the resolved auth agent, a password-empty flag and coercion rules. The
 * constructor creates a new UserInfo and a new EditPreferences, so both are non-null by default,
 * while the list and both strings start null. Setters replace references without copying.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;

import java.io.Serializable;
import java.util.List;

public class UserEditData implements Serializable
{

   private static final long serialVersionUID = 1L;
   private UserInfo userInfo;
   private EditPreferences userPreferences;
   private List<LoginConfirmationTarget> confirmTargetList;
   private String resolvedAuthAgent;
   /**
    * Starts true, so the data reports the password as empty until setPasswordEmpty(false) is
    * called.
    */
   private boolean passwordEmpty = true;
   private String coercionRules;

   public UserEditData()
   {
      userInfo = new UserInfo();
      userPreferences = new EditPreferences();
   }

   public UserInfo getUserInfo()
   {
      return userInfo;
   }

   public void setUserInfo(UserInfo userInfo)
   {
      this.userInfo = userInfo;
   }

   public EditPreferences getUserPreferences()
   {
      return userPreferences;
   }
   public void setUserPreferences(EditPreferences userPreferences)
   {
      this.userPreferences = userPreferences;
   }

   /**
    * Returns null until setConfirmTargetList runs, because the constructor leaves this list unset.
    */
   public List<LoginConfirmationTarget> getConfirmTargetList()
   {
      return confirmTargetList;
   }

   public void setConfirmTargetList(List<LoginConfirmationTarget> confirmTargetList)
   {
      this.confirmTargetList = confirmTargetList;
   }

   public String getResolvedAuthAgent()
   {
      return resolvedAuthAgent;
   }

   public void setResolvedAuthAgent(String resolvedAuthAgent)
   {
      this.resolvedAuthAgent = resolvedAuthAgent;
   }

   public boolean isPasswordEmpty()
   {
      return passwordEmpty;
   }

   public void setPasswordEmpty(boolean passwordEmpty)
   {
      this.passwordEmpty = passwordEmpty;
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
