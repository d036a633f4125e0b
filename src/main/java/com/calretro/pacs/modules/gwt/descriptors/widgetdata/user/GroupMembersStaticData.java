/*
 * Serializable class with no fields, so an instance carries only its type.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import java.io.Serializable;

public class GroupMembersStaticData implements Serializable
{

   private static final long serialVersionUID = 1L;

   public GroupMembersStaticData()
   {
   }

}
