/*
 * Maps each web viewer settings column to its database name and, for every constant but userId, to
 * the preference it stores. Each constant resolves its column name through the table broker while
 * the enum class initializes, so the broker must be reachable when the enum is first used.
 * getPreferenceKeys and the entity manager iterate values() to turn a settings row into a
 * preference map.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.preferences.PreferenceEnum;

import java.util.EnumSet;

public enum WebViewerSettingsEntityEnum implements EntityIdEnum {

   /**
    * Key column with no preference, so it is left out of preference sets and settings maps.
    */
   userId   (ColidEnum.WVUI, null),
   background(ColidEnum.WVC0, PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR),
   menu     (ColidEnum.WVC1, PreferenceEnum.WEBVIEWER_MENU_COLOR),
   text     (ColidEnum.WVC2, PreferenceEnum.WEBVIEWER_TEXT_COLOR),
   annoDef  (ColidEnum.WVC3, PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR),
   annoDefSel(ColidEnum.WVC4, PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR),
   imageOverlay(ColidEnum.WVC5, PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR),
   layoutGridBg(ColidEnum.WVC6, PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND),
   layoutGridMove(ColidEnum.WVC7, PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT),
   showScannedDoc(ColidEnum.WVB0, PreferenceEnum.WEBVIEWER_SHOW_SCANNED),
   showAnno (ColidEnum.WVB1, PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS),
   useMulMonitors(ColidEnum.WVB2, PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN),
   defaultLinking(ColidEnum.WVB3, PreferenceEnum.WEBVIEWER_DEFAULT_LINKING),
   dynamichelp(ColidEnum.WVO0, PreferenceEnum.WEBVIEWER_DYNAMIC_HELP),
   dblClickSpeed(ColidEnum.WVO1, PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED),
   longClickSpeed(ColidEnum.WVO2, PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED),
   reportAreaSize(ColidEnum.WVO3, PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE)
   ;
   
   private static final TableEnum TABLE = TableEnum.WEBVIEWERSETTINGS;
   
   private String fieldName;
   private PreferenceEnum preference;

   /**
    * Runs once per constant during class initialization; an exception here surfaces as an
    * initialization error of the whole enum.
    */
   WebViewerSettingsEntityEnum(ColidEnum colid, PreferenceEnum preference) {
      TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
      this.fieldName = tb.getDbName(colid.toString());
      this.preference = preference;
   }

   public String getFieldName() {
      return this.fieldName;
   }
   @Override
   public String getTableEnvName() {
      return TABLE.getTableEnvKey();
   }
   /**
    * The userId column is the id field for this table.
    */
   @Override
   public String getIdFieldName() {
      return userId.getFieldName();
   }
   public PreferenceEnum getPreference() {
      return this.preference;
   }
   @Override
   public String toString() {
      return this.getFieldName();
   }
   public static String tbl() {
      return TABLE.getTableSQLName();
   }
   
   /**
    * Collects each non-null preference; userId adds nothing, and a preference shared by two
    * constants would appear only once in the set.
    */
   public static EnumSet<PreferenceEnum> getPreferenceKeys() {
      EnumSet<PreferenceEnum> settingKeys = EnumSet.noneOf(PreferenceEnum.class);
      for (WebViewerSettingsEntityEnum entity : values()) {
         if(entity.getPreference()!=null) {
            settingKeys.add(entity.getPreference());
         }
      }
      return settingKeys;
   }
   
}
