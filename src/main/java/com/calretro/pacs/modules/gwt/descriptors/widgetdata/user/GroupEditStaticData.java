/*
 * Adds the group-only web viewer type choices and an availability flag to the shared edit option
 * lists, and fixes the access level to GROUP.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class GroupEditStaticData extends CommonEditStaticData implements Serializable
{

   private static final long serialVersionUID = 1L;

   /**
    * The web viewer types a group can choose from, and whether the choice is offered at all.
    */
   private KeyValueList<String, String> webViewerTypes;
   /**
    * Defaults to false, so the choice counts as unavailable until setWebViewerTypeAvailable(true)
    * is called.
    */
   private boolean webViewerTypeAvailable;

   public GroupEditStaticData()
   {
      super(AccessLevel.GROUP);
   }

   public KeyValueList<String, String> getWebViewerTypes()
   {
      return webViewerTypes;
   }

   public void setWebViewerTypes(KeyValueList<String, String> webViewerTypes)
   {
      this.webViewerTypes = webViewerTypes;
   }

   public boolean isWebViewerTypeAvailable()
   {
      return webViewerTypeAvailable;
   }

   public void setWebViewerTypeAvailable(boolean webViewerTypeAvailable)
   {
      this.webViewerTypeAvailable = webViewerTypeAvailable;
   }
}
