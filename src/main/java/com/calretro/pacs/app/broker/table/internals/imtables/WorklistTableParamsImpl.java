/*
 * Collects the parameters of one worklist table query: the list descriptor, owning and logged-in
 * user, sorts, filters, row limit, priority-first and changed-first flags, and workstation ID.
 * Every constructor that has a user loads access restrictions through createAccessList, and
 * getAccessFilterClause later turns them into SQL fragments. Any parse failure on the way forces
 * the clause " AND 1=2", so the query returns no rows. createPassParams adds worklist request
 * parameters on top of the superclass's set once, and getPageLink and getFilterLink call it before
 * building links. The set...Directly methods return the replaced value so callers can restore it
 * afterwards.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class WorklistTableParamsImpl extends TableParamsImpl implements WorklistTableParams{
  public static final String RESULTLIMIT = "cResultLimit";
  String m_userId;
  boolean m_prefetch = false;
  String m_priorityFirst;
  String m_changedFirst;
  ListElem m_accessList = null;
  ListElem m_groupAccessList = null;
  /**
   * Only the six-argument session constructor sets this; elsewhere it stays false, so
   * createAccessList treats the caller as non-admin.
   */
  public boolean m_isAdmin = false;
  String m_workstationID,m_loggedUser;
  /**
   * Set when any access list fails to parse; getAccessFilterClause then returns " AND 1=2".
   */
  boolean returnBlank = false;
  /**
   * -1 means no limit; createPassParams adds the LIM parameter only for values above -1.
   */
  int m_rowLimit = -1;//would better be Integer and null instead of -1
  List<String> updateList; //the updateList to use

  protected final static boolean DEBUG = false;
  protected static Syslog m_logger = new Syslog("WorklistTableParams", 0,
          IMEnvBase.getEnv("LOG_FACILITY"));

  protected static void DEBUG(String msg){
  }

  public List<ListDescriptor> getCompoundLists() {
      return m_listDesc.getCompLists();
  }

  public ListElem getAccessList(){
    return m_accessList;
  }

  @Override
  public ListElem getGroupAccessList(){
    return m_groupAccessList;
  }

  public boolean isFolder() {
    return m_listDesc.isStateFolder();
  }

  public boolean isNewCompound(){
    return m_listDesc.isStateNewCompound();
  }

  private String getFullListName(boolean encoded){
      String result = m_listDesc.getListOwner()+"/"+m_listDesc.getListName();
      if(encoded){
          result = Helper.URLEncodeUTF8(result);
      }
      return result;
  }

  public String getFolderName(boolean encoded){
    if(!isFolder()){
      return "";
    }
    return getFullListName(encoded);
  }

  public String getListName(boolean encoded){
      if (!m_listDesc.isStateSaved()) {
          return "";
      }
      return getFullListName(encoded);
  }

  /**
   * Order matters: it looks up the user's access group first, because both fallback loads need it.
   * It then loads the user's .access list, falls back to the group's .access when the user has
   * none, and finally loads the group's .groupaccess. If the group query fails, the error is
   * swallowed and myGroup stays null, so both group steps are skipped.
   */
  private void createAccessList(String user){

        String luser = user;

        //for a group's worklist a non-admin is restricted as the logged-in user
        if (user.startsWith("#") && !m_isAdmin) {
            luser = m_loggedUser;
        }

        String myGroup = null;
        String q = "select AGROUP from " + IMEnvBase.getEnv("ACCESSTBL") + " where USERID=?";

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(q, luser);
             ResultSet rs = sps.executeQuery()) {
            if (rs.next()) {
                if (rs.getString("AGROUP") != null) {
                    // Group lists are owned by "#" plus the group name, e.g. AGROUP "A" becomes
                    // owner "#A".
                    myGroup  = "#" + rs.getString("AGROUP");
                }
            }

        } catch (Throwable th) {
            DEBUG("querying the group of the user failed.\n");
            DEBUG(Helper.throwable2String(th));
        }

        //first, try to get the <user>.access restrictions
        try {
            m_accessList = ListDbToolbox.loadListElem(ListType.WORKLIST, luser, ".access");
        } catch (EPException epe) {
            DEBUG("Parsing the .access list of user '" + luser + "' failed.\n");
            DEBUG(Helper.throwable2String(epe));
            returnBlank = true;
        }

        //if there's no .access restrictions, try if it was just removed and get the access
        //restrictions from the access group
        if (m_accessList == null && myGroup != null) {
            try {
                m_accessList = ListDbToolbox.loadListElem(ListType.WORKLIST, myGroup, ".access");
            } catch (EPException epe) {
                DEBUG("Parsing the .access list of group '" + myGroup + "' failed.\n");
                DEBUG(Helper.throwable2String(epe));
                returnBlank = true;
            }
        }

        //get the accessgroup list - so by group access rights are possible
        if (myGroup != null) {
            try {
                m_groupAccessList = ListDbToolbox.loadListElem(ListType.WORKLIST, myGroup, ".groupaccess");
            } catch (EPException epe) {
                DEBUG("Parsing the .groupaccess list of group '" + myGroup + "' failed.\n");
                DEBUG(Helper.throwable2String(epe));
                returnBlank = true;
            }
        }
  }

  /**
   * m_loggedUser and m_isAdmin are not set here. A null cStat leaves m_priorityFirst null, which
   * isPriorityFirst reads as true, and a null cResLim keeps the limit at -1.
   */
  public WorklistTableParamsImpl(ListDescriptor listDescriptor, Session sess, String cStat, Integer cResLim){
    super(listDescriptor, false);
    if (listDescriptor != null)
        m_listDesc = listDescriptor;

    m_userId = sess.getUser().getUserId();
    m_workstationID = sess.getClientAddress().getHostAddress();
    m_priorityFirst = cStat==null?m_priorityFirst:cStat;
    try{
      if (cResLim != null){
        m_rowLimit = cResLim;
      }
    }catch (Throwable th){
      Helper.DEBUG("WorklistTableParams",Helper.throwable2String(th));
    }

    createAccessList(sess.getUser().getUserId());
  }

  /**
   * Without a session, m_loggedUser stays null and m_isAdmin false; a null user skips the
   * access-list loading entirely.
   */
  public WorklistTableParamsImpl(String user) {
      m_userId = user;
      if (user != null) {
          createAccessList(user);
      }
  }

  /**
   * Runs the user constructor first, so access lists are loaded before the limit is set.
   */
  public WorklistTableParamsImpl(String user, int rlimit) {
      this(user);
      m_rowLimit = rlimit;
  }

  /**
   * Passes null status, limit and changed-first, so both flags read as true and no row limit
   * applies.
   */
  public WorklistTableParamsImpl(ListDescriptor listDescriptor, Session sess) {
      this(listDescriptor, sess, null, null, false, (String)null);
  }

  public WorklistTableParamsImpl(Session sess, String user, String list, boolean prefetch, String[] cSorts) throws SQLException {
      this(sess, user, list, prefetch, cSorts, null);
  }

  /**
   * Builds a descriptor of legacy type 0 with the given UUID, which must exist before the filters
   * are loaded by that UUID. m_loggedUser is set before createAccessList, because that method may
   * substitute it.
   */
  public WorklistTableParamsImpl(Session sess, String user, String list, boolean prefetch, String[] cSorts, String lUUID)
      throws SQLException {

        super(null, false);
        m_userId = user;
        m_listDesc = new ListDescriptorImpl(0,user,list,lUUID);
        m_loggedUser=sess.getProfileUser().getUserId();
        createAccessList(user);
        m_filters = ListDbToolbox.getFilterProperties(m_listDesc.getListUUID());
        m_sort = cSorts;
        m_prefetch = prefetch;
  }

  /**
   * m_loggedUser and m_isAdmin are set before createAccessList because it reads both; initParams
   * runs last, after the access lists are loaded.
   */
  public WorklistTableParamsImpl(
      ListDescriptor listDescriptor, Session sess,
      String cStat, Integer resLimit,
      boolean compoundList, String cChangedFirst){
    super(listDescriptor,false);
    m_listDesc = listDescriptor;
    m_loggedUser=sess.getProfileUser().getUserId();
    m_userId = sess.getUser().getUserId();
    m_isAdmin = sess.getRights().hasAdminRight();
    if (isFolder() && m_listDesc.isStateCustom()){
    }

    try{
      if (resLimit != null)
        m_rowLimit = resLimit;
    }catch (Throwable th){
      Helper.DEBUG("WorklistTableParams",Helper.throwable2String(th));
    }

    m_priorityFirst = cStat;
    m_changedFirst = cChangedFirst;

    // Only a ViewerSession supplies a workstation ID; for other sessions it stays null and
    // getWorkstationID returns "".
    m_workstationID = (String)sess.when(ViewerSession.class).thenReturn(s -> s.getViewerId()).orElse(null);
    createAccessList(m_userId);

    initParams(listDescriptor,true);

  }

  @Override
  public String getWorkstationID() {
    if(m_workstationID==null) return "";
    return m_workstationID;
  }

  @Override
  public void setWorkstationID(String wsID) {
    // A null argument is ignored and the previous ID is kept.
    if(wsID!=null) m_workstationID = wsID;
  }

  /**
   * Replaces the filters directly.
   *
   * @param filters the new filters
   *
   * @return old filters to reset afterwards
   */
  public Properties setFiltersDirectly(Properties filters){
    Properties oldFilters = m_filters;
    m_filters = filters;
    return oldFilters;
  }

  /**
   * Replaces the fields directly.
   *
   * @param fields
   * @return old fields to reset afterwards
   */
  public String[] setFieldsDirectly(String[] fields){
    String[] oldFields = m_fields;
    m_fields = fields;
    return oldFields;
  }

  /**
   * Replaces the sort order directly.
   *
   * @param sorts
   * @return old sorts to reset afterwards
   */
  public String[] setSortsDirectly(String[] sorts){
    String[] oldSorts = m_sort;
    m_sort = sorts;
    return oldSorts;
  }

  /**
   *
   * Differs from the super class, with the cResultLimit and cPriorityFirst.
   */
  protected void createPassParams() {
    // m_passParamsCreated makes later calls reuse the params built the first time, so flags
    // changed after the first link is built are not reflected.
    if(m_passParamsCreated){//only needed if it is not yet created
      return;
    }
    super.createPassParams();

    // A null flag is concatenated as the text "null".
    m_passParams.setProperty("STAT","&cStat="+m_priorityFirst);
    m_passParams.setProperty("CHNG","&cChangedFirst="+m_changedFirst);

    if(m_listDesc.isStateFolder()){
        m_passParams.setProperty("FLDR","&cFolder="+getFolderName(true));
    }
    if(m_rowLimit>-1){
        m_passParams.setProperty("LIM","&cResultLimit="+m_rowLimit);
    }
    //If list is compound, then put it as request parameter
    if (m_listDesc.isStateCompound()) {
        StringBuffer lists = new StringBuffer();
        List<ListDescriptor> lds = m_listDesc.getCompLists();
        ListDescriptor ld;
        for (int i=0;i<lds.size();++i) {
          ld = (ListDescriptor) lds.get(i);
          lists.append(";"+Helper.URLEncodeUTF8(
                ld.getListOwner()+"/"+ld.getListName())
            );
        }

        if(lists.length()>0) {
          m_passParams.setProperty("COMP","&cCompoundLists="+lists.substring(1));
        }
    }
  }

  /**
   * Joins the compound list names with an encoded newline, not the ";" used in createPassParams,
   * and returns the string without touching m_passParams.
   */
  public String getCompoundListsAsParams() {
    if (!m_listDesc.isStateCompound()) {
        return "";
    } else {
        StringBuffer result = new StringBuffer();
        List<ListDescriptor> lds = m_listDesc.getCompLists();
        for (int i=0; i < lds.size(); ++i) {
            ListDescriptor ld = (ListDescriptor) lds.get(i);
            result.append( (i>0 ? Helper.URLEncodeUTF8("\n"): "")
                 + Helper.URLEncodeUTF8(ld.getListOwner()+"/"+ld.getListName()) );
        }
        return "&cCompoundLists=" + result;
    }
  }

  public void setDefaultPriorityFirst(String priorityFirst){
    m_priorityFirst = priorityFirst;
  }

  public void setDefaultChangedFirst(String changedFirst){
    m_changedFirst = changedFirst;
  }

  public String getPageLink(TableDescriptor tD, int page) {
      createPassParams();
      return super.getPageLink(tD, page);
  }

  /**
   *  Builds the link to the Filter page for the given field.
   */
  public String getFilterLink(String field, TableDescriptor tableDesc){
    createPassParams();

    String tablePar = "&cIndexTab="+tableDesc.getFieldManager().getTableName(field);
    String indexPar = "&cIndexPage="+tableDesc.getIndexPage();
    // cGlobUser is added only when the list owner differs from the session's user, e.g. when a
    // shared or group list is viewed.
    String accessPar=m_userId.equals(getListUser())?"":"&cGlobUser="+Helper.URLEncodeUTF8(getListUser());

    String[] exceptParams = {"PAGE"};
    // PAGE is left out so the filter page does not carry the current page number.
    StringBuffer linkParam = new StringBuffer(getPassParamsExcept(exceptParams));

    linkParam.append("&cField=").append(field).append(tablePar).append(indexPar).append(accessPar);
    String result = linkParam.toString();
    // The collected params start with "&", which is replaced by "?", e.g. "&cField=X" becomes
    // "?cField=X". The result is never empty because cField is always appended.
    if(!"".equals(result)){
       result ="?"+result.substring(1);
    }

    return tableDesc.getTableProperties().getPage("Filter")+result;
  }

  public String getList() {
    return m_listDesc.getListName();
  }

  /**
   * A saved or folder list (but not a new compound) returns its own owner. A compound list returns
   * the owner of its first component; if that lookup fails, the error is logged and the method
   * falls back to m_userId.
   */
  public String getListUser(){
    if((m_listDesc.isStateSaved() || m_listDesc.isStateFolder()) && !m_listDesc.isStateNewCompound()){
      return m_listDesc.getListOwner();
    }else if(m_listDesc.isStateCompound()){
        try{
            return ((ListDescriptor)m_listDesc.getCompLists().get(0)).getListOwner();
        }catch (Throwable th){
            Helper.DEBUG("WorklistTableParams.getListUser",Helper.throwable2String(th));
        }
    }

    return m_userId;
  }



  public boolean isPrefetch(){
    return m_prefetch;
  }

  /**
   * Appends the user's restriction and then the group's, each as a fragment built by
   * IMType.getFilterClause. With neither list present, the result is "" and no restriction
   * applies.
   */
  public String getAccessFilterClause(Session sess){
    if (returnBlank) {
        return " AND 1=2";
    }
    try {
        StringBuilder clause = new StringBuilder(1024);
        //restriction for the user's list
        if (m_accessList != null){
            clause.append(IMType.getFilterClause(sess, m_accessList));
        }

        //restriction for the worklist's user group
        if (m_groupAccessList != null){
            clause.append(IMType.getFilterClause(sess, m_groupAccessList));
        }
        Helper.DEBUG("accessfilterclause:"+clause);
        return clause.toString();
    } catch (OwnXMLParseException oxpe) {
        DEBUG("Constructing global restriction filters failed. Generating blank list\n");
        DEBUG(Helper.throwable2String(oxpe));
        return " AND 1=2";
    }
  }
  public String getEditFiltersLink(Session is, TableDescriptor tD, String additionalParams) {
      if (!m_userId.equals(getListUser())){
          additionalParams = (null == additionalParams ? "" : additionalParams)
               + "&cGlobUser=" + Helper.URLEncodeUTF8(getListUser());
      }
      return super.getEditFiltersLink(is, tD, additionalParams);
  }

  public boolean isPriorityFirst(){
    // Do not use default handling! Instead return true as default!
    return !"false".equals(m_priorityFirst);
  }

  /**
   * Like isPriorityFirst, any value other than exactly "false", including null, counts as true.
   */
  public boolean isChangedFirst(){
    return !"false".equals(m_changedFirst);
  }

  @Deprecated
  public void printStatFirstAsForm(PrintWriter out) throws IOException {
    Helper.deprecationWarning();
  }

  @Deprecated
  public void printChangedFirstAsForm(PrintWriter out) throws IOException {
    Helper.deprecationWarning();
  }

  @Deprecated
  public void printLocalOnlyAsForm(PrintWriter out) throws IOException {
    Helper.deprecationWarning();
  }
  @Deprecated
  public void printFolderAsForm(PrintWriter out) throws IOException{
    Helper.deprecationWarning();
  }
  @Deprecated
  public void printResultLimitAsForm(PrintWriter out) throws IOException{
    Helper.deprecationWarning();
  }
  @Deprecated
  public void printCompoundListsAsForm(PrintWriter out) throws IOException{
    Helper.deprecationWarning();
  }
  @Deprecated
  public void printPageFormParams(Session is) throws IOException {
    Helper.deprecationWarning();
  }

  public int getRowLimit(){
    return m_rowLimit;
  }

  public String getMUser() {
    return m_userId;
  }

  /**
   * Components are filled starting at index 0; without a descriptor the call does nothing.
   */
  public void fillCompoundLists(List<String> lists) {
    if(m_listDesc!=null){
        m_listDesc.fillCompounds(lists, 0);
    }
  }

  public void setUpdateList(List<String> params) {
    this.updateList=params;
  }

  public List<String> getUpdateList(){
    return updateList;
  }
}
