/*
 * At class load, builds two maps keyed by each licensed tab's English title: one gives the start
 * page path, the other the message resource. getDisplayed uses the second to turn a title into a
 * localized label. The other methods check the license, write the pop-up script and favicon tags,
 * or, in the two page-building entry points, only emit a deprecation warning.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.http.tabs.LicenseInfo;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Tab tools
 */
public class TabToolbox {

  /**
   * Pages whose license is not enabled are left out. A missing English title is logged and
   * skipped, and a repeated title overwrites the earlier entry in both maps.
   */
  private static void addPage(String resource, String page) {
    if (TabBean.isPageLicenseEnabled(page)) {
      String title = LocalizedMessage.getEnglishMessage(resource);
      if (title == null) {
        Helper.ERRORLOG("Title is null for resource:" + resource + " ,page:" + page);
      }
      else {
        STARTPAGESMAP.put(title, page);
        STARTPAGESRESOURCEMAP.put(title, resource);
      }
    }
  }

  /**
   * Takes the English title key, not a page path, and returns null when that title is not
   * registered.
   */
  public static String getDisplayed(String page) {
    String resource = STARTPAGESRESOURCEMAP.get(page);
    if (resource == null) {
      return null;
    }
    return LocalizedMessage.getSimpleMessage(resource);
  }

  public final static Map<String,String> STARTPAGESMAP = new HashMap<String,String>();

  public final static Map<String,String> STARTPAGESRESOURCEMAP = new HashMap<String,String>();

  protected final static boolean DEBUG = false;

  static {
    // This runs after the two map initializers because static initializers execute in textual
    // order; placed above them, addPage would find null maps.
    addPage("tabMain",          "/index.jsp");
    addPage("tabInfo",          "/info/contact_us" + IMEnv.getCompTypePrefix() + ".jsp");
    addPage("tabPreferences",   "/pref/userinfo.jsp");
    addPage("tabWorkList",      "/cases/index.jsp");
    addPage("tabScheduling",    "/scheduler/index.jsp");
    addPage("tabAdmin",         "/melvilor/users.jsp");
    addPage("tabArchive",       "/archive/index.jsp");
    addPage("tabReports",       "/billing/index.jsp");
  }

  protected static void DEBUG(String msg) {
  }

  protected static Syslog m_logger
    = new Syslog("TabToolbox:", 0, IMEnvBase.getEnv("LOG_FACILITY"));

  /**
   * Check license
   */
  public static LicenseInfo checkLicense()
    throws IMException, IOException
  {
    // Delegates to TabBean, passing false.
    return TabBean.checkLicense(false);
  }

  /*
   * Write pop-up script include and favicon link
   */
  public static void writeIMpopup(Writer out)
    throws IOException
  {
    JSHelper.printJsInclude( out, "/cases/js/imPopup.js" );
    out.write("\n<link rel=\"shortcut icon\" href=\"/favicon.ico\" type=\"image/x-icon\">\n");
  }

  /**
   * Create main JSP page header
   */
  public static void writeHeader(Session session,
                                 String thebgcolor)
    throws Exception
  {
    // Only emits a deprecation warning; the arguments are ignored and nothing is written.
    Helper.deprecationWarning();
  }

  /**
   * Make menu/selected page links
   */
  public static void makeTabs(Session session,
			      TabBean tabbean,
                              String strSelectedSubtab,
                              String thebgcolor)
    throws SQLException, IOException, IMException
  {
    // Only emits a deprecation warning; no tabs are produced.
    Helper.deprecationWarning();
  }
}
