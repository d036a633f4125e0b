package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.session.right.Right.RightType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * AllRights contains a description of all rights.
 *
 */
public class AllRights implements Serializable
{

   private static final long serialVersionUID = 1L;
   private Map<RightType, List<RightDescription>> rights = new HashMap<>();

   public AllRights()
   {
      

      // Every RightType starts with an empty list, so getRights(type) and getPacsRights() return a
      // list rather than null until a setter stores null in its place.
      for(RightType type : RightType.values())
         rights.put(type, new ArrayList<RightDescription>());
   }

   /**
    * getPacsRights gets the list of rights in the PACS category.
    * @return the rights.
    */
   public List<RightDescription> getPacsRights()
   {
      return rights.get(RightType.PACS);
   }

   /**
    * setPacsRights sets the rights description for the PACS category.
    * @param pacsRights The rights to set for the PACS category.
    */
   public void setPacsRights(List<RightDescription> pacsRights)
   {
      // The list is stored as passed, not copied, so later changes to it by the caller show up
      // here; passing null makes getPacsRights() return null.
      rights.put(RightType.PACS, pacsRights);
   }

   /**
    * getRights gets the rights descriptions by categorie.
    * @return The map of categories and rights descriptions.
    */
   public Map<RightType, List<RightDescription>> getRights()
   {
      // Returns the live map, so callers can change the stored rights through it.
      return rights;
   }

   /**
    * setRights sets the rights descriptions.
    * @param rights The map of categories and rights descriptions.
    */
   public void setRights(Map<RightType, List<RightDescription>> rights)
   {
      // Merges into the existing map instead of replacing it: types missing from the argument keep
      // their current lists, so one call can never remove a category. A null argument throws
      // NullPointerException.
      for(RightType type : rights.keySet())
         this.rights.put(type, rights.get(type));
   }

   /**
    * getRights gets the list of rights for a specific category.
    * @param type The category whose rights should be retrieved.
    * @return the rights.
    */
   public List<RightDescription> getRights(RightType type)
   {
      return rights.get(type);
   }

   /**
    * setRights sets the rights description for the specific category.
    * @param type The category.
    * @param extraRights The rights to set for the specific category.
    */
   public void setRights(RightType type, List<RightDescription> extraRights)
   {
      // Replaces the whole list for this type; passing null makes getRights(type) return null.
      rights.put(type, extraRights);
   }
}
