package mellevex.checkintegrity;

import mellevex.util.ConfigReader;
import mellevex.util.Configuration;

import java.util.Properties;

/**
 * Parses the checkintegrity configuration file.
 */
public class CheckIntegrityConfigReader extends ConfigReader
{
   Properties m_customConfigs;
   
   /**
    * Constructor
    * 
    * @param filename Name of the configuration file to read
    * @param customConfigs Custom configurations that have been passed in by the user 
    * of the CheckIntegrity class. By supplying custom configurations the user can 
    * override the contents of the configuration files.
    */
   public CheckIntegrityConfigReader (String filename, Properties customConfigs) {
      super (filename);
      m_customConfigs = customConfigs;
   }
   
   @Override
   protected Configuration createNewConfiguration () {
      // Each new configuration gets the custom settings so that they can override the file
      // contents.
      return new CheckIntegrityConfiguration (m_customConfigs);
   }
}
