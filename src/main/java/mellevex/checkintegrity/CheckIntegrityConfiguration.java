package mellevex.checkintegrity;

import mellevex.util.Configuration;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Contains the checkintegrity settings
 */
public class CheckIntegrityConfiguration extends CIObject implements Configuration, Serializable
{
   private static final long serialVersionUID = 4522052052958177659L;

   /**
    * Settings read from the configuration file
    */
   IMProperties m_prop = new IMProperties ();
   /**
    * Custom settings that have been set by the user
    */
   Properties m_customConfigs;
   
   /**
    * Constructor
    * 
    * @param customConfigs Custom configurations that will overwrite the contents of the configuration file.
    */
   public CheckIntegrityConfiguration (Properties customConfigs) {
      m_customConfigs = customConfigs;
   }
   
   /**
    * Loads the configuration
    * 
    * @param configFile File from which the configurations will be loaded
    * @return true if the configuration could be loaded successfully, false otherwise
    */
   @Override
   public boolean load (File configFile) {
      // Reads the file recursively with a depth argument of 2; custom settings are applied
      // afterwards, so they overwrite file values with the same name.
      m_prop.recRead (configFile.getAbsolutePath (), 2);
      if (m_customConfigs != null)
         m_prop.putAll (m_customConfigs);
      return true;
   }
   
   /**
    * Returns the value of a setting.
    * The given <code>settingName</code> is split at the '.' characters, and evaluated.
    * 
    * <p>The full setting name is checked first, then successively shorter prefixes of it.</p>
    * 
    * <p>For example, specifying Reference.ErrorType as the settingName will first check whether Reference.ErrorType exists,
    * if it does not it will check whether the Reference setting exists</p>
    * 
    * @param settingName Name of the setting to retrieve
    * @return Value of the given setting, or null if none matches
    */
   public String getSetting (String settingName) throws IOException {      
      String[] sets = null;
      // The argument is a regex, so the dot must be escaped; an empty name yields one empty
      // prefix.
      sets = settingName.split("\\.");
      DEBUG ("checkSetting: " + settingName);
      
      // turn each element into the prefix of the setting name ending with it
      for (int i = 1; i < sets.length; i++) {
         // This turns "A.B.C" into {"A", "A.B", "A.B.C"}, and the loop below tests from the
         // longest prefix down.
         sets[i] = sets[i-1].concat (".").concat (sets[i]);
      }
      for (int j = sets.length - 1; j >= 0; j--) {
         DEBUG ("Testing string: " + sets[j]);
         if (null != m_prop.getProperty (sets[j])) {
            return m_prop.getProperty (sets[j]);
         }
      }
      return null;
   }
   
   /**
    * Prints all configurations to the given Writer object
    * 
    * <p>This is mainly used for debugging etc.</p>
    * 
    * @param out Writer object to print the current configuration to
    */
   public void printSettings (Writer out) throws IOException {
      // Properties enumeration order is unspecified, so the printed order may vary.
      for (Enumeration<?> e = m_prop.propertyNames (); e.hasMoreElements ();) {
         String n = (String) e.nextElement ();
         String v = m_prop.getProperty (n);
         out.write ("Setting:: [" + n + "] := [" + v + "]\n");
      }
   }
}
