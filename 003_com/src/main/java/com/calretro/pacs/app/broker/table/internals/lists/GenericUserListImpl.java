/*
 * Keeps a static registry that ties list-type numbers to the pages showing them and table names to
 * list types. The static initializer fills it once from fixed entries and from every type
 * LayoutDescriptor reports. An instance holds one list's type, owner and name, and uses the
 * registry to choose a field manager. Static helpers read worklist content, keep a per-type
 * counter row in LISTSTBL, and run a shell script on files.
 */
package com.calretro.pacs.app.broker.table.internals.lists;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.list.GenericUserList;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.types.PrefetchDesc;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.WorklistToolbox;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class GenericUserListImpl implements GenericUserList {

  public final static String CONTAINERLISTS = "cContainerLists";
  public final static String COMPOUNDLISTS = "cCompoundLists";

  /**
   * Pads INDEXPAGES with empty lists until index listType exists, then appends the page;
   * registering type 13 into a list of size 2 first adds lists at indices 2 to 13. The first page
   * added becomes the type's primary page.
   */
  private static void registerListedPage(final int listType, final String pageName){
    // allocate memory as much as needed
    while (listType >= INDEXPAGES.size()) {
      INDEXPAGES.add(new ArrayList<String>());
    }
    INDEXPAGES.get(listType).add(pageName);
  }

  private static final List<List<String>> INDEXPAGES = new ArrayList<List<String>>();
  /**
   * Assigned in the static block before the first registerTable call; registering a table any
   * earlier would hit a null map.
   */
  private static final Map<String,Integer> LISTTYPETABLEMAP;

  protected int m_type;
  protected String userId;
  protected String list;


  
  private static void registerTable(String table, int listType){
    LISTTYPETABLEMAP.put(table, Integer.valueOf(listType));
    
  }
  
  /**
   * Returns -1 for a table never registered; a table registered twice maps to the type from the
   * later call.
   */
  public static int getListType4Table(String table){
    if (LISTTYPETABLEMAP.containsKey(table)) {
      return LISTTYPETABLEMAP.get(table).intValue();
    }
    return -1;
  }
  
  /**
   * Tried in order: a /GetPbs/ path ending in .pbs is a worklist (0), and "/Layout/abc/x.jsp" asks
   * LayoutDescriptor for layout type "abc". Otherwise registered pages are searched by ascending
   * type, so a page listed under two types gives the lower one. Unknown or null pages give -1.
   */
  public static int getListType(String page) {
    if (page != null && page.startsWith("/GetPbs/") && page.endsWith(".pbs")){
      return 0;
    }
    if (page != null && page.startsWith("/Layout/")) {
      StringTokenizer st = new StringTokenizer(page, "/");
      st.nextToken();
      String layoutType = st.nextToken();
      return LayoutDescriptor.getLD4LayoutType(layoutType).m_ilistType;
    }
    for (int i = 0; i < INDEXPAGES.size(); i++) {
      if (INDEXPAGES.get(i).contains(page)) {
	return i;
      }
    }
    return -1;
  }

  /**
   * Returns the first page registered, e.g. "/cases/index.jsp" for 0; a type with no pages throws.
   */
  public static String getPrimaryPage(final int listType) {
    return INDEXPAGES.get(listType).get(0);
  }

  /*
   * registration of standard pages
   */
  static {
    // Fixed pages go in before the layout-driven ones below, so they stay the primary pages of
    // their types.
    for (final String s : new String[]{"/cases/index.jsp",
				       "/cases/merge.jsp",
				       "/cases/getpbs.jsp"}) {
      registerListedPage(0, s);
    }
    registerListedPage(1, "/melvilor/users.jsp");
    registerListedPage(11, "/melvilor/tasksnew.jsp");
    registerListedPage(12, "/melvilor/subjobs.jsp");
    registerListedPage(13, "/melvilor/jobs.jsp");
    for (Iterator<Integer> types = LayoutDescriptor.getKnownListTypes().iterator(); types.hasNext();) {
      final int type = types.next().intValue();
      final List<String> pages = LayoutDescriptor.getLD4ListType(type).m_lpages;
      for (int i=0;i<pages.size();i++){
        registerListedPage(type, pages.get(i));
      }
    }
    LISTTYPETABLEMAP = new HashMap<String,Integer>();
    registerTable(IMEnvBase.getEnv("STUDYTBL"), 0);
    registerTable(IMEnvBase.getEnv("ACCESSTBL"), 1);
    registerTable("Task", 11);
    registerTable("Subjob", 12);
    registerTable("Job", 13);
    for (Iterator<Integer> types = LayoutDescriptor.getKnownListTypes().iterator(); types.hasNext();) {
      final int type = types.next().intValue();
      registerTable(LayoutDescriptor.getLD4ListType(type).m_stable, type);
    }
  }

  public GenericUserListImpl() {
    m_type = 0;
  }

  private ListType listType = ListType.WORKLIST;

  /**
   * If the legacy number has no enum, the exception is dropped and listType keeps its old value
   * while m_type changes, so the two can disagree.
   */
  public void setListType(final int type) {
    m_type = type;
    try {
      listType = ListType.getForLegacyType(type);
    } catch (Exception e) {

    }
  }

  public int getListType() {
    return m_type;
  }

  public void setUser(final String user) {
    userId = user;
  }

  /**
   * Ignored until setUser has given a non-null user. A name with a slash is owner/name: "u1/a/b"
   * sets userId "u1" and list "a/b", replacing the earlier user.
   */
  public void setList(final String listName) {
    if (userId == null || listName == null) {
      return;
    }
    final int p = listName.indexOf('/');
    if (p > -1) {
      userId = listName.substring(0, p);
      list = listName.substring(p+1);
    } else {
      list = listName;
    }
  }

  public List<String> rename(Session session, String newListName, User user)
      throws IOException {
    return null;
  }

  /**
   * Runs $DOTCOM_HOME/proliferate.sh -f fileName with HOME as the only environment variable. Any
   * Throwable is caught and dropped, so callers get no sign of failure.
   */
  public static void proliferateFile(final String fileName){
    try {
      final String[] cmd = new String[3];
      final String[] env = new String[1];
      cmd[0] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
      cmd[1] = "-f";
      cmd[2] = fileName;
      env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
      Helper.runCommand(cmd, env);
    } catch (Throwable t) {
    }
  }

  public static void proliferateFiles(final List<String> fileNames){
    for (int i=0;i<fileNames.size();i++){
      proliferateFile(fileNames.get(i));
    }
  }

  /**
   * Only worklists (type 0) can be compound; the && skips the database query for every other type.
   */
  public static boolean isCompound(final int listType, final String user, final String list) throws SQLException {
    return listType == 0 && ListDbToolbox.getCompoundList(ListType.WORKLIST, user, list).size()!=0;
  }

  public boolean isCompound() throws SQLException {
    return isCompound(m_type, userId, list);
  }
  
  /**
   * Builds a field manager from the primary page of m_type; out-of-range types and types without
   * pages fall back to a bare IMBaseFieldManagerImpl.
   */
  public final FieldManager getDefaultFieldManager(){
    if (m_type > -1 && m_type < INDEXPAGES.size() && INDEXPAGES.get(m_type) != null && INDEXPAGES.get(m_type).size() > 0){
      return IMBaseFieldManagerImpl.createFieldManager(null, INDEXPAGES.get(m_type).get(0), null);
    } else {
      return new IMBaseFieldManagerImpl();
    }
  }

  /**
   * Only worklists are served: an SQLException is logged and wrapped in IMGeneralException, and
   * any other type throws RuntimeException naming the type.
   */
  public static Result getListContent(final Session session, final ListDescriptor lDesc) throws IMGeneralException {
    final Result result;
    switch(lDesc.getListType()) {
      case 0:  // WORKLIST
	try {
	  result = WorklistToolbox.getListContent(session, new PrefetchDesc(lDesc), false, null);
	} catch (SQLException e) {
	  Helper.defaultCatch(e);
	  throw new IMGeneralException("An error occurred while reading list content", "cases/index.jsp", "Error reading list", null);
	}
	break;
      default:
	throw new RuntimeException("unhandled list type: " + lDesc.getListType());
    }
    return result;
  }

  public static int countListElements(final Session session, final ListDescriptor lDesc) throws IMGeneralException {
    final Result result = getListContent(session, lDesc);
    return result.countAll(session);
  }

  /**
   * Reads the LICN column of LISTSTBL rows whose LITY equals the type. With several rows the last
   * one read wins, and -1 means no row or a logged SQL error.
   */
  public static int getNextCalcField(final int listtype){
    int ret = -1;
    try {
      final Statement st = IMEnv.getDB().createStatement();

      final String query = "select " + IMBaseFieldManagerImpl.staticGetDbName("LICN") + " from " + IMEnvBase.getEnv("LISTSTBL") + " where " +
      IMBaseFieldManagerImpl.staticGetDbName("LITY") + "=" + listtype;
      Helper.DEBUG("query:"+query);
      final ResultSet rs = st.executeQuery(query);
      while (rs.next()){
        ret = rs.getInt(1);
      }
    } catch (SQLException e){
      Helper.defaultCatch(e);
    }
    return ret;
  }

  /**
   * Writes the (type, num) pair with REPLACE INTO so an existing row for the type is overwritten,
   * then proliferates that row keyed by LITY; failures are logged, not rethrown.
   */
  public static void setNextCalcField(final int listtype, final int num){
    try {
      final Statement st = IMEnv.getDB().createStatement();

      final String update = "replace into " + IMEnvBase.getEnv("LISTSTBL") + " ( " +
      IMBaseFieldManagerImpl.staticGetDbName("LITY") + " , " +
      IMBaseFieldManagerImpl.staticGetDbName("LICN") + " ) values( " + listtype + " , " + num + " )";
      Helper.DEBUG("update:"+update);
      st.execute(update);
      MelviLorToolbox.proliferateDatabaseRow(IMEnvBase.getEnv("LISTSTBL"), IMBaseFieldManagerImpl.staticGetDbName("LITY"), ""+listtype, "PCB", false);
    } catch (Exception e){
      Helper.defaultCatch(e);
    }
  }

  /**
   * The enum is stored first, then setListType converts its legacy number back, overwriting
   * listType with the enum mapped from that number when conversion succeeds.
   */
  @Override
  public void setListEnumType(ListType listType) {
    this.listType = listType;
    setListType(listType.getLegacyType());
  }

  @Override
  public ListType getListEnumType() {
    return listType;
  }

  public Properties getFilters(ListType listType) throws SQLException {
    return ListDbToolbox.getFilterProperties(listType, userId, list);
  }
}
