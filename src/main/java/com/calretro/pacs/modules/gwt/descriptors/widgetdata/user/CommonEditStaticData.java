/*
 * Abstract serializable base holding the option lists shared by the group and user edit forms:
 * time zones, start pages, viewer versions, auth agents, five kinds of forward targets and
 * coercion tags, plus an AllRights catalogue and a fixed AccessLevel. Each subclass picks the
 * AccessLevel by calling the public constructor. Getters return the stored reference and setters
 * replace it without copying, so changing a returned list changes this object's state. Four lists
 * start empty, while allRights, authAgentSystem, the forward-target lists and coercionTags start
 * null until their setters run.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public abstract class CommonEditStaticData implements Serializable
{

   private static final long serialVersionUID = 1L;

   /**
    * Kind of edit form the data serves; GroupEditStaticData passes GROUP and UserEditStaticData
    * passes USER.
    */
   public enum AccessLevel
   {
      SYSTEM, GROUP, USER,
   }

   /**
    * Only the constructor assigns it in this class, and no setter is offered, so it keeps the
    * value a subclass passed in.
    */
   protected AccessLevel accessLevel;

   protected KeyValueList<String, String> timeZones = new KeyValueList<>();
   /**
    * Starts null, unlike the four lists above, so callers of getAllRights must allow for null
    * until setAllRights has run.
    */
   protected AllRights allRights = null;
   protected KeyValueList<String, String> startPageChoices = new KeyValueList<>();
   protected KeyValueList<String, String> availableViewerVersions = new KeyValueList<>();
   protected KeyValueList<String, String> authAgents = new KeyValueList<>();
   protected String authAgentSystem;
   /**
    * This list and the five below have no initializer and stay null until their setters are
    * called.
    */
   private KeyValueList<String, String> forwardTargetsNormal;
   private KeyValueList<String, String> forwardTargetsCategory;
   private KeyValueList<String, String> forwardTargetsSpecial;
   private KeyValueList<String, String> forwardTargetsGroupingSpecial;
   private KeyValueList<String, String> forwardTargetsWebservice;
   private KeyValueList<String, String> coercionTags;

   /**
    * A subclass cannot call this private constructor, so each subclass must choose an AccessLevel
    * through the public one.
    */
   private CommonEditStaticData()
   {
     
   }

   public CommonEditStaticData(AccessLevel accessLevel)
   {
      this.accessLevel = accessLevel;
   }

   public AccessLevel getAccessLevel()
   {
      return accessLevel;
   }

   /**
    * Returns the live list rather than a copy, so a caller that adds entries edits this object
    * directly.
    */
   public KeyValueList<String, String> getTimeZones()
   {
      return timeZones;
   }

   /**
    * Stores the given reference as is; passing null replaces the default empty list, and
    * getTimeZones then returns null.
    */
   public void setTimeZones(KeyValueList<String, String> timeZones)
   {
      this.timeZones = timeZones;
   }

   public AllRights getAllRights()
   {
      return allRights;
   }

   public void setAllRights(AllRights allRights)
   {
      this.allRights = allRights;
   }

   public KeyValueList<String, String> getStartPageChoices()
   {
      return startPageChoices;
   }

   public void setStartPageChoices(KeyValueList<String, String> startPageChoices)
   {
      this.startPageChoices = startPageChoices;
   }

   public KeyValueList<String, String> getAvailableViewerVersions()
   {
      return availableViewerVersions;
   }

   public void setAvailableViewerVersions(KeyValueList<String, String> availableViewerVersions)
   {
      this.availableViewerVersions = availableViewerVersions;
   }

   public KeyValueList<String, String> getAuthAgents()
   {
      return authAgents;
   }

   public void setAuthAgents(KeyValueList<String, String> authAgents)
   {
      this.authAgents = authAgents;
   }

   public String getAuthAgentSystem()
   {
      return authAgentSystem;
   }

   public void setAuthAgentSystem(String authAgentSystem)
   {
      this.authAgentSystem = authAgentSystem;
   }

   public KeyValueList<String, String> getForwardTargetsNormal()
   {
      return forwardTargetsNormal;
   }

   public void setForwardTargetsNormal(KeyValueList<String, String> forwardTargets)
   {
      this.forwardTargetsNormal = forwardTargets;
   }

   public KeyValueList<String, String> getForwardTargetsCategory()
   {
      return forwardTargetsCategory;
   }

   public void setForwardTargetsCategory(KeyValueList<String, String> forwardTargetsCategory)
   {
      this.forwardTargetsCategory = forwardTargetsCategory;
   }

   public KeyValueList<String, String> getForwardTargetsSpecial()
   {
      return forwardTargetsSpecial;
   }

   public void setForwardTargetsSpecial(KeyValueList<String, String> forwardTargetsSpecial)
   {
      this.forwardTargetsSpecial = forwardTargetsSpecial;
   }

   public KeyValueList<String, String> getForwardTargetsGroupingSpecial()
   {
      return forwardTargetsGroupingSpecial;
   }

   public void setForwardTargetsGroupingSpecial(KeyValueList<String, String> forwardTargetsGroupingSpecial)
   {
      this.forwardTargetsGroupingSpecial = forwardTargetsGroupingSpecial;
   }

   public KeyValueList<String, String> getForwardTargetsWebservice()
   {
      return forwardTargetsWebservice;
   }

   public void setForwardTargetsWebservice(KeyValueList<String, String> forwardTargetsWebservice)
   {
      this.forwardTargetsWebservice = forwardTargetsWebservice;
   }

   public KeyValueList<String, String> getCoercionTags()
   {
      return coercionTags;
   }

   public void setCoercionTags(KeyValueList<String, String> coercionTags)
   {
      this.coercionTags = coercionTags;
   }

}
