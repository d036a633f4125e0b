/*
 * Keeps a static registry of entry layouts, each described by a layout type, one or more JSP
 * pages, optional tab pages, a table name, a list type number and a strict flag. Every
 * registration goes through the six-argument registerLayout, which builds one immutable descriptor
 * and indexes it in four maps keyed by layout type, by each page, by table and by list type. The
 * static lookups then find that same descriptor from any of these keys. Lookups by layout type
 * first reduce the type with getShortEquivalent.
 */
package mellevex.layout.datasource;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.layout.impl.LayoutImpl;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the registry (and decription) of all entry layouts.
 * Everyone has to be registered as it's used in several places.
 * 
 */
public class LayoutDescriptor
{
	/**
	 * Layout type to descriptor; a second registration of the same type replaces the first, as
	 * with the other three maps.
	 */
	private static Map<String, LayoutDescriptor> LOT2LDMAP = new HashMap<String, LayoutDescriptor>();
	/**
	 * Every page of every layout points at its descriptor, so a page shared by two layouts
	 * resolves to the later one.
	 */
	private static Map<String, LayoutDescriptor> P2LDMAP = new HashMap<String, LayoutDescriptor>();
	/**
	 * Table name to descriptor; when table names come from IMBaseEnv.getEnv they are read once, at
	 * class load.
	 */
	private static Map<String, LayoutDescriptor> T2LDMAP = new HashMap<String, LayoutDescriptor>();
	/**
	 * Integer list type to descriptor; keys are boxed, see getLD4ListType.
	 */
	private static Map<Integer, LayoutDescriptor> LT2LDMAP = new HashMap<Integer, LayoutDescriptor>();

	// Maps layout types to the layout types they are equivalent to
	private static Map<String, String> EQUIVALENCYMAP = new HashMap<String, String>();

	/**
	 * Runs once at class load, in this order, so a later line wins any key clash in the maps. A
	 * constructor exception here fails class initialisation and leaves the whole registry
	 * unusable.
	 */
	static
	{
	  registerLayout("schLog", new String[]{"/melvilor/logs.jsp"}, "LogView", 9, true);
	  registerLayout("devicecat", "/melvilor/dicom.jsp", IMEnvBase.getEnv("DEVICECATTBL"), 14);
	  registerLayout("pacsStudy", "/cases/index.jsp", IMEnvBase.getEnv("STUDYTBL"), 0);
	  registerLayout("job", "/melvilor/jobs.jsp", IMEnvBase.getEnv("JOBTBL"), 13);
	  // The five-argument form pairs the single page with one tab, so
	  // getTab4Page("/melvilor/subjobs.jsp") yields "/melvilor/jobs.jsp".
	  registerLayout("subjob", "/melvilor/subjobs.jsp", "/melvilor/jobs.jsp", IMEnvBase.getEnv("SUBJOBTBL"), 12);
	  registerLayout("task", "/melvilor/tasksnew.jsp", "/melvilor/jobs.jsp", IMEnvBase.getEnv("TASKTBL"), 11);
	  registerLayout("Doctype", "/melvilor/doctypes.jsp", "/melvilor/dicomsrv.jsp", IMEnvBase.getEnv("DOCTYPETBL"), 16);
	  registerLayout("location", "/melvilor/location.jsp", "/melvilor/dicomsrv.jsp", IMEnvBase.getEnv("LOCATIONTBL"), 17);
	  // Two pages and no tabs: both pages map to this descriptor and getTab returns each page
	  // itself.
	  registerLayout("user", new String[] {"/melvilor/users.jsp", "/melvilor/changeuser.jsp"}, IMEnvBase.getEnv("ACCESSTBL"), 1);
	  registerLayout("group", "/melvilor/groups.jsp", "/melvilor/users.jsp", IMEnvBase.getEnv("GROUPSTBL"), 18);
	  registerLayout("ldapConfig", LayoutImpl.getPage("ldapConfig"), "melvilor/dicomsrv.jsp", IMEnvBase.getEnv("LDAPCONFTBL"), 20);
	  registerLayout("practice", LayoutImpl.getPage("practice"), "melvilor/dicomsrv.jsp", IMEnvBase.getEnv("PRACTICETBL"), 21);
	  registerLayout("qr", new String[]{"/qr/index.jsp"}, "QR", 24, true);
	  registerLayout("mcs", LayoutImpl.getPage("mcs"), EntryLayoutFactory.mcsMediaTable, 25);
	}

  static void registerLayout(String layoutType, String page, String table, int listType)
  {
    registerLayout(layoutType, new String[]{page}, table, listType);
  }

  static void registerLayout(String layoutType, String page, String tab, String table, int listType)
  {
    registerLayout(layoutType, new String[]{page}, new String[]{tab}, table, listType, false);
  }

  static void registerLayout(String layoutType, String[] pages, String table, int listType)
  {
    registerLayout(layoutType, pages, table, listType, false);
  }

	static void registerLayout(String layoutType, String[] pages, String table, int listType, boolean isStrict)
	{
    registerLayout(layoutType, pages, (String[]) null, table, listType, isStrict);
	}

  /**
   * Every other overload ends here; tabs may be null, but when given they must match pages one for
   * one.
   */
  static void registerLayout(String layoutType, String[] pages, String[] tabs, String table, int listType, boolean isStrict)
  {
    LayoutDescriptor ld = new LayoutDescriptor(layoutType, pages, tabs, table, listType, isStrict);
    LOT2LDMAP.put(layoutType, ld);

    for (int i = 0; i < pages.length; i++)
    {
      P2LDMAP.put(pages[i], ld);
    }
      
	  T2LDMAP.put(table, ld);
	  LT2LDMAP.put(listType, ld);
  }

	public static LayoutDescriptor getLD4LayoutType(String layoutType)
	{
		// The type is normalised before the lookup, so a long form and its short form both find
		// the same descriptor.
		return (LOT2LDMAP.get(getShortEquivalent(layoutType)));
	}

	public static Set<String> getKnownLayoutTypes()
	{
		// The key set of a HashMap is a live view of the map, not a copy.
		return (LOT2LDMAP.keySet());
	}

	/**
	 * This method returns true if a given table is edited in some layout
	 *
	 * @param table the table to be checked
	 * @return true if some layout edits <code>table</code>
	 */
	public static boolean isTableLayoutEdited(String table)
	{
	  // Asks EntryLayoutFactory for the tables of every registered type, passing null as the first
	  // argument, and stops at the first match.
	  for (String lt : getKnownLayoutTypes())
	  {
      String[] tables = EntryLayoutFactory.getTablesInLayout(null, lt);
      if (tables != null && Arrays.asList(tables).contains(table))
      {
        return true;
      }
	  }
	  return false;
	}

  public static LayoutDescriptor getLD4ListType(int listType)
  {
    // Boxes the int so that it matches the Integer keys of LT2LDMAP.
    return (getLD4ListType(Integer.valueOf(listType)));
  }

  public static LayoutDescriptor getLD4ListType(Integer listType)
  {
    return (LT2LDMAP.get(listType));
  }

  public static Set<Integer> getKnownListTypes()
  {
    return (LT2LDMAP.keySet());
  }

  public static LayoutDescriptor getLD4Page(String page)
	{
		return (P2LDMAP.get(page));
	}

  /**
   * Returns null when the page is not registered; otherwise the tab comes from getTab.
   */
  public static String getTab4Page(String page)
  {
    String result = null;
    LayoutDescriptor ld = P2LDMAP.get(page);
    if (ld != null)
    {
      result = ld.getTab(page);
    }
    return result;
  }

	public static Set<String> getKnownPages()
	{
		return (P2LDMAP.keySet());
	}

	public static LayoutDescriptor getLD4Table(String table)
	{
		return (T2LDMAP.get(table));
	}

	public static Set<String> getKnownTables()
	{
		return (T2LDMAP.keySet());
	}

	/**
	 * This method is necessary only for generic layouts - like schedLog.Order for example
	 */
	public static String getShortEquivalent(String layoutType)
	{
	  // The short type is looked up in the equivalency map once; a mapped value is not mapped
	  // again.
	  String result = LayoutPart.getShortLayoutType(layoutType);
	  
	  if (EQUIVALENCYMAP.containsKey(result))
	  {
	    result = EQUIVALENCYMAP.get(result);
	  }
	  return (result);
	}
	
	public final String m_slayoutType;
  public final List<String> m_lpages;
  public final List<String> m_ltabs;
  public final String m_stable;
  public final int m_ilistType;
  public final boolean m_bStrict;

  /**
   * Throws after logging when tabs and pages differ in length; an empty pages array is accepted.
   */
  private LayoutDescriptor(String layoutType, String[] pages, String[] tabs, String table, int listType, boolean isStrict)
  {
    if (tabs != null && pages.length != tabs.length)
    {
      Helper.ERRORLOG("Bad Layout initialization: pages.length != tabs.length in " + layoutType);
      throw new RuntimeException("Bad Layout initialization: pages.length != tabs.length in " + layoutType);
    }
    if (tabs == null)
    {
      m_ltabs = null;
    }
    else
    {
      m_ltabs = new ArrayList<String>();
      // Both arrays are copied into new lists, so later changes to the caller's arrays do not
      // reach the descriptor.
      m_ltabs.addAll(Arrays.asList(tabs));
    }
    m_slayoutType = layoutType;
    m_lpages = new ArrayList<String>();
    m_lpages.addAll(Arrays.asList(pages));
    m_ilistType = listType;
    m_stable = table;
    m_bStrict = isStrict;
  }

  public String getTab(String page)
  {
    if (m_lpages.contains(page))
    {
      if (m_ltabs != null)
      {
        // Pages and tabs are parallel lists: the tab at the index of the first occurrence of the
        // page is returned.
        return (m_ltabs.get(m_lpages.indexOf(page)));
      }
      else
      {
        return (page);
      }
    }
    else
    {
      return (null);
    }
  }

  public static boolean isLayoutTypeRegistered(String layoutType)
  {
  	// "generic" is compared without normalisation and counts as registered without a map entry.
  	return (getKnownLayoutTypes().contains(getShortEquivalent(layoutType)) || "generic".equals(layoutType));
  }
  
  public static boolean isLayoutTypeSchedulerType(String layoutType)
  {
  	// A plain prefix test on the raw string, so "schLog" qualifies; null gives false.
  	return (layoutType != null && layoutType.startsWith("sch"));
  }
  
  public static boolean isLayoutTypePACSStudyOrderOrReportType(String layoutType)
  {
  	if (layoutType == null)
  	{
  	  return (false);	
  	}
  	String shortType = getShortEquivalent(layoutType);
  	// Compares the normalised type against four names, so a long form that shortens to one of them
  	// also matches.
  	return ("pacsStudy".equals(shortType) || "pacsStudyEdit".equals(shortType) || "report".equals(shortType) || "wvreport".equals(shortType));
  }
}
