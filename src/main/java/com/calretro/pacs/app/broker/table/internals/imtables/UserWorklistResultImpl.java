/*
 * Wraps a database-backed result over the rows of the "WorkLists" layout and adds computed columns
 * that the rows do not store. getFieldValues answers OLVW, OLRN and OLDL with a fixed placeholder.
 * It answers HMAC, FWTA and LITM from the row's LUSR and LLST values: whether the list has a
 * macro, the owner's forward targets, and the element count. The Limited methods report the result
 * as post-limited and incomplete while the move-lists work table exists.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.app.broker.table.internals.lists.GenericUserListImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.UserListResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.MoveListsActionsToolbox;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UserWorklistResultImpl extends DBLDSWrapperNatSqlResultImpl implements UserListResult, Limited{

  ListType m_ilistType;


  public UserWorklistResultImpl(TableDescriptor tableDesc , ListType ilistType, Session sess)
          throws IMGeneralException{
    super(tableDesc, EntryLayoutFactory.getDefaultDBLDS("WorkLists", sess),sess.getUser());
    // Stores the other list type of the one passed in, not the given type; getListType and
    // getListSize both report this converted type.
    m_ilistType = ilistType.getOtherlistType();
  }

  /**
   * Builds a tag string from the user's forward targets, and returns "" for names starting with
   * "#". ALLDEVS discards anything built so far, gives "normalfolder" and stops. Each FOLDER
   * appends "folder", and the first target that is not MEDIA appends "normal" once, so the order
   * of the tags follows the set's iteration order.
   */
  private static String getFwdTargets(String userName){
      Set targets = null;
      String fw = "";
      if(!userName.startsWith("#")){
          boolean normalFound = false;
          targets = MelviLorToolbox.getForwardTargets(userName);
          String act;
          for (Iterator it = targets.iterator(); it.hasNext(); ) {
                act = (String)it.next();
                if (EPTypeSharedfw.ALLDEVS.equals(act)) {
                  fw = "normalfolder";
                  break;
                } else if (EPTypeSharedfw.FOLDER.equals(act)) {
                  fw += "folder";
                } else if (!normalFound && !EPTypeSharedfw.MEDIA.equals(act)){
                  fw += "normal";
                  normalFound = true;
                }
          }
      }
      return fw;
  }

  /**
   * Fields listed here get dummyVal without querying the data source or the superclass.
   */
  public static final Set<String> dummyFields = Stream.of("OLVW", "OLRN", "OLDL")
                                            .collect(Collectors.toCollection(HashSet::new));
  public static final String[] dummyVal = new String[]{"&"};

  public boolean hasMacro(Session sess) throws EPException, IMException {
      return ListDbToolbox.hasMacro(null, getFieldValue(sess, "LUSR", null),getFieldValue(sess, "LLST", null));
  }

  /**
   * Caches forward-target strings per owner for the lifetime of this result, so rows with the same
   * LUSR compute them once.
   */
  private Map<String, String> m_FwdTargetsMap=new HashMap<String, String>();

  public String getFwdTargets(Session sess){
      String user = getFieldValue(sess, "LUSR", null);
      if(!m_FwdTargetsMap.containsKey(user)){
          m_FwdTargetsMap.put(user, getFwdTargets(user));
      }
      return m_FwdTargetsMap.get(user);
  }

  public int getListSize(Session sess) throws IMGeneralException{
    return GenericUserListImpl.countListElements(sess,
            new ListDescriptorImpl(
                    m_ilistType.getLegacyType(),
                    getFieldValue(sess, "LUSR", null),
                    getFieldValue(sess, "LLST", null)
            )
    );
  }

  public String[] getFieldValues(Session sess, String field) {
      if(dummyFields.contains(field)){
          return dummyVal;
      }
      // Any failure while checking for a macro is logged and reported as "yes".
      if ("HMAC".equals(field)){
          try {
              return new String[]{hasMacro(sess)?"yes":"no"};
          } catch (Exception e) {
              Helper.defaultCatch(e);
              return new String[]{"yes"};
          }
      }else if ("FWTA".equals(field)){
          return new String[]{getFwdTargets(sess)};
      }else if ("LITM".equals(field)){
          try {
              return new String[] {""+getListSize(sess)};
          } catch (IMGeneralException e) {
              Helper.defaultCatch(e);
              return new String[] {"-1"};
          }
      }
      return super.getFieldValues(sess, field);
  }

  public int getListType(){
    return m_ilistType.getLegacyType();
  }

  /**
   * -1 means this result imposes no row limit of its own.
   */
  public int getLimit() {
    return -1;
  }

  /**
   * The result is complete only when no work table exists; an SQL error while checking is logged
   * and treated as complete.
   */
  public boolean isComplete() {
    try {
      return !MoveListsActionsToolbox.isWorkTableExists();
    } catch (SQLException e) {
      Helper.EXCEPTIONLOG(e);
      return true;
    }
  }

  public boolean isPostLimit() {
    return true;
  }

  public String getMessage() {
    return LocalizedMessage.getSimpleMessage("TABLE_PARTIAL_RESULTS_USERLIST");
  }


}
