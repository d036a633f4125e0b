package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class StyleToolbox {
  // Constants //
  /** Config property key of the skin name */
  private static final String SKINNAME = "SkinName";

  // Static Methods //
  /**
   * Get directory where primary style files are
   */
  private static String getMainDir() {
    // Product-specific directory on disk; getMainURL gives the matching web path.
    return IMEnvBase.getEnv("MAIN_HOME") + "/Stylesheets" + DicomSrvToolbox.getProductTypePrefix() + "/";
  }

  /**
   * Get URL of primary style files
   */
  private static String getMainURL() {
    return "/main/Stylesheets" + DicomSrvToolbox.getProductTypePrefix() + "/";
  }

  /**
   * Get directory where secondary style files are
   */
  private static String getDataDir() {
    return IMEnvBase.getEnv("MAIN_DATA") + "/Stylesheets/";
  }

  private static String getDataURL() {
    return "/main/data/Stylesheets/";
  }

  public static final String getSkinName() {
    return IMEnv.getConfigProperty( IMEnv.GUI_CONF, SKINNAME, null );
  }

 /**
   * Sets the skin name; an empty name removes the setting.
   */
  public static final void setSkinName(Session is, String skinName) {
    if (skinName == null || skinName.length() == 0) {
      IMProperties.removeValueFromFile( IMEnv.GUI_CONF, SKINNAME );
    }
    else {
      IMProperties.setValueInFile( IMEnv.GUI_CONF, SKINNAME, skinName );
    }
  }

  public static final String getStyleFile(String fileName) {
    File f = new File(IMEnvBase.getEnv("DOCUMENT_ROOT") + fileName);
    if (f.exists()) {
      // The file's modification time is added as ?ver= so browsers fetch the stylesheet again
      // after it changes.
      return "<LINK REL=StyleSheet HREF=\"" + fileName
             + "?ver=" + f.lastModified() + "\" TYPE=\"text/css\">";
    }
    else {
      // A missing file leaves only an HTML comment, so the page still renders.
      return ("\n<!--File " + f.getAbsolutePath()
              + " does not exist, skipping.-->");
    }
  }

  /**
   * Return HTML fragment with style definitions
   */
  public static final String getStylePart(String styleName) {
    // Default styles come first, then the skin's main and data files, so later files override
    // earlier ones.
    StringBuilder result
      = new StringBuilder(getStyleFile(getMainURL() + "Default/" + styleName + ".css"));

    String skinName = getSkinName();
    if (skinName != null) {
      result.append(getStyleFile(getMainURL() + skinName + "/" + styleName + ".css"));
      result.append(getStyleFile(getDataURL() + skinName + "/" + styleName + ".css"));
    }

    return result.toString();
  }

  /**
   * Get the sorted list of the skins in the main and data stylesheet
   * directories
   */
  public static final String[] getAllSkins() {
    // Case-insensitive ordering also treats names that differ only in case as one skin.
    SortedSet<String> result = new TreeSet<String>(new Comparator<String>() {
      public int compare(String s1, String s2) {
	return s1.compareToIgnoreCase( s2 );
      }
    });

    // The pattern leaves out hidden entries whose names start with '.'.
    String strGlob = "[!.]*";
    String[] fileNames = Helper.getDirectoryContentAsStringArray(getMainDir(), strGlob);
    if (fileNames != null) {
      result.addAll( Arrays.asList( fileNames ) );
      result.remove( "Default" ); // Since this is the default, it is not an option.
    }

    if (new File(getDataDir()).isDirectory()) {
      // Additional site-specific skins
      fileNames = Helper.getDirectoryContentAsStringArray(getDataDir(), strGlob);
      if (fileNames != null) {
	result.addAll( Arrays.asList(fileNames) );
      }
    }

    // A version-control directory may sit among the skins and is never offered.
    result.remove( "CVS" );
    return result.toArray( new String[0] );
  }
}
