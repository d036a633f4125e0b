package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import java.io.Serializable;

public class GroupEditStaticData extends CommonEditStaticData implements Serializable
{

   private static final long serialVersionUID = 1L;

   public GroupEditStaticData()
   {
      // Fixes the access level to GROUP for every instance.
      super(AccessLevel.GROUP);
   }

}
