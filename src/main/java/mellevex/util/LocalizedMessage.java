/*
 * Resolves user-facing text from three locale-keyed resource bundle tables (general messages,
 * field names, viewer texts), which a static initializer fills from the locales listed in a
 * languages.conf file. The locale for lookups is kept per thread in an inheritable thread-local.
 * It starts from the server's language preference and is replaced through setLocale. Every lookup
 * goes through the four-argument getString, which falls back to the en_US bundle and then to the
 * key itself. Public helpers build on it to unescape doubled quotes, capitalise, fill
 * MessageFormat patterns, choose plurals and join lists, while other helpers turn locales into
 * bundle postfixes or directory names and parse the config into language options.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.DefaultValues;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * LocalizedMessage
 * Recource Bundle based multi-lingual message engine
 */
public class LocalizedMessage {
  private static final String LOGID = "LocalizedMessage";
  /**
   * Each thread gets the server's preferred locale on its first get. Threads created later inherit
   * their parent's current value instead of reading the preference again.
   */
  private static InheritableThreadLocal<Locale> m_locale = new InheritableThreadLocal<Locale>(){
    @Override protected Locale initialValue()
    {
      return getDefaultLocale();
    }
  };


  /**
   * These tables stay null until readResourceMessages runs, and each call of it replaces all three
   * with fresh tables.
   */
  static Hashtable<Locale, ResourceBundle> RESOURCE_MESSAGES = null;
  static Hashtable<Locale, ResourceBundle> FIELD_MESSAGES = null;
  static Hashtable<Locale, ResourceBundle> VIEWER_MESSAGES = null;
  /**
   * These hold the last ChoiceFormat built by their getters; each getter call rebuilds it, so it
   * follows the calling thread's locale.
   */
  static ChoiceFormat STUDY_PLURAL_CHOICE = null;
  static ChoiceFormat USER_PLURAL_CHOICE = null;
  private static Locale DEFAULT_LOCALE = null;
  /**
   * The English bundles are loaded even when this locale is not listed in languages.conf, and
   * getString falls back to this locale.
   */
  public static Locale ENGLISH_LOCALE = new Locale("en", "US");
  public static String ENGLISH_POSTFIX = "_en_US";
  /**
   * This is written in the languages.conf code form; getLocale splits it into language "en" and
   * country "US".
   */
  private static final String ENGLISH_LOC = "enUS";
  

  static{
    // A MissingResourceException is ignored here. getDefaultLocale also assigns DEFAULT_LOCALE
    // itself, as does the thread-local's initial value.
    try {
      readResourceMessages();      
      DEFAULT_LOCALE = getDefaultLocale();
    } catch (MissingResourceException e) {
    }
  }

  /**
   * When a user has default preference to use the system settings for language,
   * the server's language is always provided.
   */
  public static Locale getDefaultLocale()
  {
    // The preference holds a two- or four-letter code. getLocale returns null for any other
    // length, and that null is stored in DEFAULT_LOCALE on every call.
    String serverLang = PreferenceManager.loadServerPreference(PreferenceEnum.LANGUAGE, true);
    DEFAULT_LOCALE = getLocale(serverLang);
    return DEFAULT_LOCALE;
  }

  /**
   * Return locale info, formed in scheme of java resource bundle
   * language name postfix.
   * @return
   */
  public static String getActualLocaleAsNamePostfix()
  {
    // The result is "_" plus the language and "_" plus the country of the thread's locale, e.g.
    // Locale("de","DE") gives "_de_DE". When no locale is set, it returns an empty string.
    String post = "";
    Locale loc = m_locale.get();
    if(loc == null)
      return "";

    String lang = loc.getLanguage();
    if(lang != null)
    {
      post += "_"+lang;
    }
    String country = loc.getCountry();
    if(country != null)
    {
      post += "_"+country;
    }
    Helper.DEBUG(LOGID, "language postfix:"+post);
    return post;
  }

  /**
   * Return locale info, formed in scheme of directory names,
   * returned as language_country, for example en_US
   * @return
   */
  public static String getActualLocaleAsDirectory()
  {
    // This is the same shape without the leading underscore, e.g. "de_DE". When the thread has no
    // locale, it returns "en_US".
    String post = "";
    Locale loc = m_locale.get();
    if(loc == null)
      return "en_US";

    String lang = loc.getLanguage();
    if(lang != null)
    {
      post += lang;
      String country = loc.getCountry();
      if(country != null)
      {
        post += "_"+country;
      }
      Helper.DEBUG(LOGID, "language postfix:"+post);
    }
    else
      return "en_US";

    return post;
  }

  /**
   * Return locale info, formed in scheme of name postfix (java resource bundle)
   * @return
   */
  public static String getPostfixFromLocale(Locale loc)
  {
    // This matches getActualLocaleAsNamePostfix but works on the given locale instead of the
    // thread's.
    String post = "";
    if(loc == null)
      return "";

    String lang = loc.getLanguage();
    if(lang != null)
    {
      post += "_"+lang;
    }
    String country = loc.getCountry();
    if(country != null)
    {
      post += "_"+country;
    }
    Helper.DEBUG(LOGID, "language postfix:"+post);
    return post;
  }

  /**
   * return the user's locate string postfix, so that we can find the right resources
   * @param regID
   * @param sess
   * @return
   */
  public static String getUserLocaleAsNamePostfix(String regID, Session sess)
  {
    try{
      if(regID != null)
      {
        // The user's id and primary group are both passed, so group-level preferences take part in
        // the language lookup.
        UserInfo info = ServiceContainer.getUserManager().getUserInfo(sess.getEnvelope(), regID);
        PreferenceManager pm = PreferenceManager.loadUserPreferences(info.getUserId(), info.getPrimaryGroupId(), true);
          String userLang = (String)pm.getCurrentLevelValue(PreferenceEnum.LANGUAGE);
          Helper.DEBUG(LOGID, "User level language of user regID="+regID+" is "+userLang);
          // Support users whose own language is unset or set to the system value get English.
          // Everyone else gets getResolvedValue, not the user-level value read above.
          if((userLang == null || DefaultValues.SYSTEM.getValue().equals(userLang)) &&
             info.getEffectiveRights().hasAnyOf(PacsRight.Support, PacsRight.SupportRightForSupportUser))
          {
            return ENGLISH_POSTFIX;
          }
          else
          {
            return getPostfixFromLocale(getLocale((String)pm.getResolvedValue(PreferenceEnum.LANGUAGE)));
          }
      }
      else
      {
        Helper.DEBUG(LOGID, "regid = null, locale set to default");
        return getPostfixFromLocale(getDefaultLocale());
      }
    }catch(Throwable th)
    {
      // Any failure, such as an unknown regID, falls through to the server-default postfix below.
      Helper.defaultCatch(th);

    }

    return getPostfixFromLocale(getDefaultLocale());
  }

  /**
   * get the locale postfix of a name, like _en_US or _en
   * @param filename
   * @return
   */
  public static String getLocalePostfix(String filename)
  {
    if(filename == null)
      return null;

    // Only two-letter trailing segments count. "report_en_US" has its last '_' at length-3 and the
    // one before at length-6, giving "_en_US". "report_en" gives "_en", and "report" or
    // "report_eng" gives null.
    int lastpos = filename.lastIndexOf('_');
    if(lastpos == - 1 ||  lastpos != (filename.length() - 3))
      return null;

    int prevpos = filename.substring(0, filename.length() - 3).lastIndexOf('_');
    if(prevpos == - 1 ||  prevpos != (filename.length() - 6))
      return filename.substring(filename.length() - 3);

    return filename.substring(filename.length() - 6);
    
  }

  private static boolean loadBundle(Hashtable<Locale, ResourceBundle> bundleTable, String bundleName, Locale locale, String locString)
  {
    if(bundleName == null)
    {
      Helper.defaultCatch(new Exception("Resource bundle base name is null"));
      return false;
    }
    String bundleShortName = bundleName;
    // The short name is used only in log text: "a.b.Messages" becomes "Messages", and a name with
    // no inner dot or ending in a dot is kept whole.
    int lastDotIndex = bundleName.lastIndexOf(".");
    if(lastDotIndex > 0 && lastDotIndex < (bundleName.length() - 1))
    {
      bundleShortName = bundleName.substring(lastDotIndex + 1);
    }

    try{
      // UTF8Control sets how the bundle files are read. A missing bundle makes getBundle throw,
      // which is logged and turned into false, so one bad locale does not stop the others from
      // loading.
      ResourceBundle mesBundle = ResourceBundle.getBundle(bundleName, locale, new UTF8Control());
      if(mesBundle == null)
        return false;
  
      bundleTable.put(locale, mesBundle);
      Helper.DEBUG(LOGID, bundleShortName+" bundle created for locale:"+locString);
      return true;
    }catch(Throwable t){
      Helper.DEBUG(LOGID, "WARNING: failed to load "+bundleShortName+" bundle for locale:"+locString+" ERRORMSG: "+t.getMessage());
    }
    return false;
  }
  
  /**
   * Loads the message bundles for every locale listed in languages.conf.
   * The copy in the CONF directory is read first, the one in CASES_HOME/cfg is the fallback.
   */
  synchronized static void readResourceMessages()
  {
    // New tables replace the old ones, so after a reload only the locales listed at that time are
    // present. synchronized keeps two reloads from interleaving.
    RESOURCE_MESSAGES = new Hashtable<Locale, ResourceBundle>();
    FIELD_MESSAGES = new Hashtable<Locale, ResourceBundle>();
    VIEWER_MESSAGES = new Hashtable<Locale, ResourceBundle>();

    String customLang = IMEnvBase.getEnv("CONF")+"/languages.conf";
    String defLang = IMEnvBase.getEnv("CASES_HOME")+"/cfg/languages.conf";
    String content = null;

    //always try to read the CONF directory version first
    content = Helper.readTextFile(customLang);    
    //fall back to the CASES_HOME/cfg version
    if(content == null)
      content = Helper.readTextFile(defLang);
    
    boolean englishFound = false;
    if(content != null)
    {
      Helper.DEBUG(LOGID, "languages exists");
      StringTokenizer lines = new StringTokenizer(content, "\n");
      while(lines.hasMoreTokens())
      {
        // Each non-blank line not starting with '#' is "code,display". Only the code before the
        // first comma is used here, e.g. "deDE,Deutsch" loads Locale("de","DE").
        String line = lines.nextToken().trim();
        if(line.length() > 0 && !line.startsWith("#"))
        {
          int colonPos = line.indexOf(',');
          if(colonPos != - 1)
          {
            String loc = line.substring(0, colonPos).trim();
            if(ENGLISH_LOC.equals(loc))
              englishFound = true;
            
            // Codes of the wrong length give null from getLocale, which logs them, and are
            // skipped.
            Locale locale = getLocale(loc);
            if(locale != null)
            {                           
              loadBundle(RESOURCE_MESSAGES, "com.calretro.pacs.modules.gwt.localize.shared.Messages", locale, loc);
              loadBundle(FIELD_MESSAGES, "com.calretro.pacs.modules.gwt.localize.shared.Fields", locale, loc);
              loadBundle(VIEWER_MESSAGES, "com.calretro.pacs.modules.gwt.localize.shared.Viewer", locale, loc);
            }
          }
        }
      }
    }
    // English is loaded whenever "enUS" was not listed, including when neither config file could
    // be read. This gives getString's fallback a bundle to use.
    if(!englishFound)
    {
        Locale locale = ENGLISH_LOCALE;
        String loc = ENGLISH_LOC;
        loadBundle(RESOURCE_MESSAGES, "com.calretro.pacs.modules.gwt.localize.shared.Messages", locale, loc);
        loadBundle(FIELD_MESSAGES, "com.calretro.pacs.modules.gwt.localize.shared.Fields", locale, loc);
        loadBundle(VIEWER_MESSAGES, "com.calretro.pacs.modules.gwt.localize.shared.Viewer", locale, loc);
    }
  }
  

  /**
   * Read the languages.conf files to get all the language key and display pairs
   *
   * @return
   */
  public static List<UserPreferences.Option> parseAvailableLanguages()
  {
    List<UserPreferences.Option> options = new ArrayList<UserPreferences.Option>();
    String customLang = IMEnvBase.getEnv("CONF")+"/languages.conf";
    String defLang = IMEnvBase.getEnv("CASES_HOME")+"/cfg/languages.conf";
    String content = null;
    
    // Unlike readResourceMessages, this checks that the CONF copy exists and reads the file as
    // UTF-8, so display names with non-ASCII characters are decoded as such.
    if(new File(customLang).exists())
      content = Helper.readTextFileUTF8(customLang);
    
    if(content == null)
      content = Helper.readTextFileUTF8(defLang);
    
    if(content != null)
    {
      Helper.DEBUG(LOGID, "languages exists");
      StringTokenizer lines = new StringTokenizer(content, "\n");
      while(lines.hasMoreTokens())
      {
        String line = lines.nextToken().trim();
        if(line.length() > 0 && !line.startsWith("#"))
        {
          StringTokenizer words = new StringTokenizer(line, ",");
          String key = null;
          String display = null;
          int count = 0;
          // Only the first two comma-separated fields are kept. A line with just a key is dropped
          // because display stays null.
          while(words.hasMoreTokens())
          {
            String word = words.nextToken().trim();
            switch(count)
            {
              case 0: key = word; break;
              case 1: display = word; break;
            }
            count++;
          }
          Helper.DEBUG(LOGID, "languages key:"+key+" display:"+display);
          if(key != null && display != null)
            options.add(new UserPreferences.Option(key, display, true));
        }
      }      
    }    
    return options;
  }

  public static void setLocale(String locstr){
     // An invalid code stores null. After that, getActualLocaleAsNamePostfix returns "" and
     // getActualLocaleAsDirectory returns "en_US".
     m_locale.set(getLocale(locstr)); // store locale in thread
  }

  /**
   * store locale in thread
   * @param loc
   */
  public static void setLocale(Locale loc){
     m_locale.set(loc);
  }

  /**
   * This uses a hyphen, e.g. "en-US", unlike the underscore forms above.
   */
  public static String getLocaleString(){
    Locale locale = m_locale.get();
    if(locale == null)
      return null;
    else
      return locale.getLanguage()+"-"+locale.getCountry();
  }

  /**
   * Two letters give a language-only locale. Four letters are split two and two, e.g. "frCA"
   * becomes language "fr" and country "CA".
   */
  public static Locale getLocale(String str){
    if(str == null || (str.length() != 2 && str.length() != 4))
    {
      Helper.ERRORLOG("Bad locale string:"+str);
      return null;
    }
    if(str.length() == 2)
      return new Locale(str);
    else
    {
      String lang = str.substring(0, 2);
      String country = str.substring(2, 4);
      return new Locale(lang, country);
    }
  }

  private static boolean toBeLocalized(String fieldKey)
  {
    // Null or empty keys return true, so they reach getString's own null and empty handling.
    if(fieldKey == null || "".equals(fieldKey))
      return true;
       
    // Keys of user-defined custom fields are returned unchanged by getString instead of being
    // looked up in a bundle.
    if(fieldKey.startsWith("FIELD_"))
    {
      String colid = fieldKey.substring("FIELD_".length());
      if(ColidEnum.isUserDefinedCustomField(colid))
        return false;
    }

    return true;
  }

  /**
   * Retrieves the message using the specified bundle and preference locale value
   * @param bundleTable
   * @param key
   * @return
   */
  private static String getString(Hashtable<Locale, ResourceBundle> bundleTable, String key)
  {
    return getString(bundleTable, key, false);
  }


  private static String getString(Hashtable<Locale, ResourceBundle> bundleTable, String key, boolean nullIfNotFound)
  {
    // The calling thread's current locale is used.
    return getString(bundleTable, m_locale.get(), key, nullIfNotFound);
  }

  private static String getString(Hashtable<Locale, ResourceBundle> bundleTable, Locale locale, String key)
   { 
     return getString(bundleTable, locale, key, false);
   }

   private static String getString(Hashtable<Locale, ResourceBundle> bundleTable, Locale locale, String key, boolean nullIfNotFound)
   {
     // On a miss, nullIfNotFound gives null. Otherwise a null or empty key gives "", and every
     // other miss gives the key itself.
     if(key == null)
     {
       Helper.defaultCatch(new Exception("Called getString function with null key"));
       return nullIfNotFound? null: "";
     }
     
     if("".equals(key))
     {
       Helper.defaultCatch(new Exception("Called getString function with empty key"));
       return nullIfNotFound? null: "";
     }
     
     if(!toBeLocalized(key))
       return nullIfNotFound? null: key;
     
     // Lookup order is the exact locale's bundle, then the en_US bundle, then the key. A key
     // missing from a bundle that exists is not retried in English.
     ResourceBundle bundle = bundleTable.get(locale);
     if(bundle == null && !ENGLISH_LOCALE.equals(locale))
        bundle = bundleTable.get(ENGLISH_LOCALE);
            
     if(bundle == null)
     {
       Helper.ERRORLOG(LOGID, "ERROR! Bundle for default english locale is null!");
       return nullIfNotFound? null: key;
     }
     try
     {
       return bundle.getString(key);
     }
     catch(Throwable t)
     {
       Helper.ERRORLOG(LOGID, "ERROR! Missing value for key '"+key+"'");
     }
    return nullIfNotFound? null: key;
  }

  public static ChoiceFormat getStudyPluralChoice()
  {
    // With limits 1 and 2, formatting 1 picks termSTUDY and 3 picks termSTUDIES.
    STUDY_PLURAL_CHOICE = new ChoiceFormat(new double[]{1, 2}, 
        new String[]{getString(RESOURCE_MESSAGES, "termSTUDY"), getString(RESOURCE_MESSAGES, "termSTUDIES")});
    return STUDY_PLURAL_CHOICE;
  }
  
  public static ChoiceFormat getUserPluralChoice()
  {
    USER_PLURAL_CHOICE = new ChoiceFormat(new double[]{1, 2}, 
        new String[]{getString(RESOURCE_MESSAGES, "termUSER"), getString(RESOURCE_MESSAGES, "termUSERS")});
    return USER_PLURAL_CHOICE;
  }
  
  public static String getEnglishMessage(String messageID)
  {
    String msg = getString(RESOURCE_MESSAGES, ENGLISH_LOCALE, messageID);
    // Bundle texts double single quotes for MessageFormat. Unformatted getters undo this, e.g.
    // "don''t" becomes "don't".
    return msg.contains("''")? msg.replaceAll("''", "'") : msg;
  }
  
   /**
   * No formatting, usually just for simple message display
   * replace '' with '
   *
   * @param messageID
   * @return
   */
  public static String getSimpleMessage(String messageID)
  {
    String msg = getString(RESOURCE_MESSAGES, messageID);
    return msg.contains("''")? msg.replaceAll("''", "'") : msg;
  }
  
   /**
   * No formatting, usually just for simple message display
   * replace '' with '
   *
   * @param messageID
   * @return
   */
  public static String getSimpleViewerMessage(String messageID)
  {
    String msg = getString(VIEWER_MESSAGES, messageID);
    return msg.contains("''")? msg.replaceAll("''", "'") : msg;
  }
  
  /**
   * No formatting, usually just for simple message display
   * replace '' with '
   *
   * @param messageID
   * @param isCapitalize
   * @return
   */
  public static String getSimpleMessage(String messageID, boolean isCapitalize)
  {
    String msg = getString(RESOURCE_MESSAGES, messageID);
    msg = msg.contains("''")? msg.replaceAll("''", "'") : msg;
    // Only the first character is upper-cased, and only when the text is not empty.
    StringBuffer sb = new StringBuffer(msg.length() + 2);
    sb.append(msg);
    if(isCapitalize && sb.length() > 0)
    {
      sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    }
    return sb.toString();
  }

  public static String getLocalFieldName(String nameID) {
    return getString(FIELD_MESSAGES, nameID);
  }
  
  public static String getLocalFieldNameOrNull(String nameID) {
    return getString(FIELD_MESSAGES, nameID, true);
  }

  public static StringBuilder appendSimpleMessage(StringBuilder sb, String messageID) {
    String msg = getString(RESOURCE_MESSAGES, messageID);
    return sb.append(msg.contains("''")? msg.replaceAll("''", "'") : msg);
  }

  /**
   * @param patternID
   * @param formats - array of format string objects (can be null)
   * @param objects - array of object values (will not be null)
   *
   * @return
   */
  public static String getCompoundMessage(String patternID, Format[] formats, Object objects, boolean isCapitalize)
  {
    // isCapitalize applies only when the trimmed pattern starts with '{', i.e. when the output
    // begins with a substituted value. For example, "{0} selected" with "studies" gives "Studies
    // selected".
    String pattern = getString(RESOURCE_MESSAGES, patternID);
    MessageFormat messageForm = new MessageFormat("");
    messageForm.applyPattern(pattern);
    messageForm.setFormats(formats);
    StringBuffer sb = new StringBuffer(pattern.length() * 2);
    messageForm.format(objects, sb, null);
    if(isCapitalize && pattern.trim().startsWith("{"))
    {
      sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    }
    return sb.toString();
  }

  /**
   * always in English Locale regardless of current locale setting
   * @param patternID
   * @param formats
   * @param objects
   * @param isCapitalize
   * @return 
   */
  public static String getEnglishCompoundMessage(String patternID, Format[] formats, Object objects, boolean isCapitalize)
  {
    // This is identical to getCompoundMessage except that the pattern always comes from the en_US
    // bundle.
    String pattern = getString(RESOURCE_MESSAGES, ENGLISH_LOCALE, patternID);
    MessageFormat messageForm = new MessageFormat("");
    messageForm.applyPattern(pattern);
    messageForm.setFormats(formats);
    StringBuffer sb = new StringBuffer(pattern.length() * 2);
    messageForm.format(objects, sb, null);
    if(isCapitalize && pattern.trim().startsWith("{"))
    {
      sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    }
    return sb.toString();
  }

  /**
   * Use the translations for list formats
   * ITEMLIST_START={0}
   * ITEMLIST_MIDDLE={0}, {1}
   * ITEMLIST_LAST={0} and {1}
   * @param c - items to join; an empty collection gives an empty string
   * @return string that concatenated the items together
   */
  public static String getListAsLocalizedString(Collection<String> c) {
    // With ["a","b","c"] and the patterns above, START gives "a". "b" is not last, so MIDDLE gives
    // "a, b". "c" is last, so LAST gives "a, b and c".
    if(c.isEmpty()) return "";
    Iterator<String> i = c.iterator(); 
    String list = getCompoundMessage("ITEMLIST_START", new Format[]{null}, new Object[]{i.next()}, false);
    getCompoundMessage("LOGFORM_PB_LICENSE_HAS_EXPIRED", new Format[]{null}, new Object[]{1}, false);
    while(i.hasNext()) {
      String item = i.next();
      if(i.hasNext())
        list = getCompoundMessage("ITEMLIST_MIDDLE", new Format[]{null, null}, new Object[]{list, item}, false);
      else
        list = getCompoundMessage("ITEMLIST_LAST", new Format[]{null, null}, new Object[]{list, item}, false);
    }
    return list;
  }

  /**
   * Get all messages that may be defined for this user
   * @return List of string pairs
   */
  public static List<String[]> getAllMessages() {
    List<String[]> all = new ArrayList<String[]>();    
    // Pairs from the default locale come first, then pairs from the thread's locale when it
    // differs. A key in both appears twice, and its later entry holds the current locale's text.
    ResourceBundle rb = RESOURCE_MESSAGES.get(DEFAULT_LOCALE);
    if(rb != null) {
      for (String key : rb.keySet()) {
        all.add(new String[]{key, rb.getString(key)});
      }
    }
    Locale loc = m_locale.get();
    if(!DEFAULT_LOCALE.equals(loc)) {
      rb = RESOURCE_MESSAGES.get(loc);
      if(rb != null) {
        for (String key : rb.keySet()) {
          all.add(new String[]{key, rb.getString(key)});
        }
      }
    }
    return all;
  }
}
