/*
 * Builds option lists for the icon and color scheme choices, resolves the site-wide default scheme
 * from a custom and a global settings file, and maps a skin id to a Skin object. The
 * default-scheme getters cache the parsed value in static fields. They re-read both files only
 * when the custom file's modification time changes.
 */
package mellevex.util;

import com.calretro.pacs.common.types.ThemeManagerBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ColorScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.IconScheme;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.skin.shared.DarkSkin;
import com.calretro.pacs.modules.gwt.skin.shared.DefaultSkin;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;

import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ThemeManagerToolbox {

   /**
    * Custom files live under the CONF environment directory and global ones under CASES_HOME/cfg;
    * both paths are fixed when the class loads.
    */
   public static final String colorCustomFileName = IMEnvBase.getEnv("CONF") + "/colorsettings.conf";
   public static final String iconCustomFileName = IMEnvBase.getEnv("CONF") + "/iconsettings.conf";

   public static final String colorGlobalFileName = IMEnvBase.getEnv("CASES_HOME") + "/cfg/colorsettings.conf";
   public static final String iconGlobalFileName = IMEnvBase.getEnv("CASES_HOME") + "/cfg/iconsettings.conf";

   private static ColorScheme DEFAULT_COLOR;
   private static IconScheme DEFAULT_ICON;
   
   /**
    * Modification time of the custom file at the last reload. It is set only on a reload that
    * happens while a cached value exists, so it stays 0 after the first load, and the next call
    * with an existing custom file reloads once more.
    */
   private static long m_colorDefaultLastModified;
   private static long m_iconDefaultLastModified;

   /**
    * Each enum constant becomes an option whose value is its lowercased name and whose label key
    * is the prefix plus its name, so a constant X yields ("x", "ICON_SCHEME_X"). When requested,
    * the "system" option comes first.
    */
   public static List<UserPreferences.Option> parseAvailableIconSchemes(boolean addSystem)
   {
      final List<UserPreferences.Option> options = new ArrayList<UserPreferences.Option>();
      if (addSystem)
         options.add(new UserPreferences.Option("system", "PREFERENCES_SETTINGS_SYSTEM_DEFAULT"));
      for(IconScheme icon: IconScheme.values())
         options.add(new UserPreferences.Option(icon.toString().toString().toLowerCase(), "ICON_SCHEME_" + icon.toString()));
      return options;
   }
   
   public static List<UserPreferences.Option> parseAvailableColorSchemes(EffectiveRight effectiveRight)
   {
      final List<UserPreferences.Option> options = new ArrayList<UserPreferences.Option>();
      for(ColorScheme color: ColorScheme.values())
         options.add(new UserPreferences.Option(color.toString().toString().toLowerCase(), "THEME_" + color.toString()));
      return options;
   }

   @Deprecated
   public static ColorScheme getDefaultColorScheme()
   {
      // Once a value is cached it is kept if the custom file is missing or unchanged; only a
      // changed timestamp triggers the re-read below.
      if (DEFAULT_COLOR != null)
      {
         File customFile = new File(colorCustomFileName);
         if (!customFile.exists()) return DEFAULT_COLOR;
         if (customFile.lastModified() == m_colorDefaultLastModified) return DEFAULT_COLOR;
         m_colorDefaultLastModified = customFile.lastModified();
      }
      DualPropsConfigReader cfg =
         new DualPropsConfigReader(colorCustomFileName, colorGlobalFileName);
      Properties props = cfg.getProperties();
      try{
         // The "default" entry is uppercased before valueOf, so "dark" matches a constant DARK. A
         // missing entry uses the system default's name, and an unknown name falls back to the
         // system default scheme.
         DEFAULT_COLOR = ColorScheme.valueOf(props.getProperty("default",
            ThemeManagerBase.systemDefaultColorScheme.toString()).toUpperCase());
      }catch(IllegalArgumentException iae){
         DEFAULT_COLOR = ThemeManagerBase.systemDefaultColorScheme;
      }
      return DEFAULT_COLOR;
   }

   /**
    * Same caching and fallback rules as getDefaultColorScheme, using the icon files and the icon
    * timestamp.
    */
   public static IconScheme getDefaultIconScheme()
   {
      if (DEFAULT_ICON != null)
      {
         File customFile = new File(iconCustomFileName);
         if (!customFile.exists()) return DEFAULT_ICON;
         if (customFile.lastModified() == m_iconDefaultLastModified) return DEFAULT_ICON;
         m_iconDefaultLastModified = customFile.lastModified();
      }
      DualPropsConfigReader cfg =
         new DualPropsConfigReader(iconCustomFileName, iconGlobalFileName);
      Properties props = cfg.getProperties();
      try{
         DEFAULT_ICON = IconScheme.valueOf(props.getProperty("default",
            ThemeManagerBase.systemDefaultIconScheme.toString()).toUpperCase());
      }catch(IllegalArgumentException iae){
         DEFAULT_ICON = ThemeManagerBase.systemDefaultIconScheme;
      }
      return DEFAULT_ICON;
   }
   
   /**
    * Builds the skin for the id, then applies the icon string as its base colors.
    */
   public static Skin getSkin(String id, final String icon)
   {
      final Skin result = getSkin(id);
      result.setBaseColors(icon);
      return result;
   }

   public static Skin getSkin(String id)
   {
      Skin result;
      // Any id other than "dark", including "light", gives a DefaultSkin. A null id throws
      // NullPointerException, because a switch on a String dereferences it.
      switch(id)
      {
         case "dark":
            result = new DarkSkin();
            break;
         case "light":
         default:
            result = new DefaultSkin();
            break;
      }
      return result;
   }

}
