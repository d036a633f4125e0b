/*
 * Describes the columns of a user list table, chosen from the given UserList. Every list gets
 * rename, delete, combined user/list name, user, list name and last-modified date. A worklist also
 * gets a view action, HMAC and FWTA columns, one column per action the UserList reports, and
 * action count and type columns. Each id gets a descriptor with a localized header and a VR, kept
 * in a map and in an ordered array. The static getFields builds a temporary UserList from a type
 * and a session to get the ids without an existing list.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.action.UserListImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.UserListFieldManager;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.LocalizedMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class UserListFieldManagerImpl extends IMFieldManagerImpl implements UserListFieldManager
{
  String[] m_fid;
  
  /**
   * A plain list yields 6 ids, and a worklist with n actions yields 11 + n. For example, 2 actions
   * give 13 ids, with OLVW first and LLMD last.
   */
  public UserListFieldManagerImpl(UserList userList)
  {super(IMEnvBase.getEnv("FIELDSTBL"),
         IMEnvBase.getEnv("TYPESTBL"),
         "UsersLists");
    
    m_filterMode=0;
    m_fieldDescriptors=new Hashtable<>();
    
// prepare actions arrays
    String[] nameAct   = userList.getActionsNameArray();
    // fid_act and nameAct are read in parallel by index, so nameAct must be at least as long as
    // fid_act.
    String[] fid_act   = userList.getActionsFIDarray();
  
// data
    List<String> fidList = new Vector<String>();
    // fidList, uiname and vr are parallel lists, so entry i of each describes the same field.
    List<String> uiname  = new Vector<String>();
    List<String> vr      = new Vector<String>();


    
// actions first!
/// View List (only worklists)
    if(ListType.WORKLIST.equals(userList.getListEnumType()))
    {fidList.add("OLVW");uiname.add(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_VIEW_LIST"));vr.add("ol");}
/// Rename
    fidList.add("OLRN");uiname.add(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_RENAME"));     vr.add("ol");
/// Delete
    fidList.add("OLDL");uiname.add(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_DELETE"));     vr.add("ol");    
// normal fields
    fidList.add("LFQN");uiname.add(LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_USER_ID")+
                                   "/"+LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_LIST_NAME"));
                                                                                                  vr.add("ui");
    fidList.add("LUSR");uiname.add(LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_USER_ID"));vr.add("ui");
    fidList.add("LLST");uiname.add(LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_LIST_NAME"));vr.add("LO");
// columns only for worklists
    if(ListType.WORKLIST.equals(userList.getListEnumType()))
    {
      // HMAC and FWTA get empty headers.
      fidList.add(ColidEnum.HMAC.name());uiname.add("");vr.add("ui");
    
// action columns of the list
    	fidList.add(ColidEnum.FWTA.name());uiname.add("");          vr.add("lO");
    	// Action columns take their header from nameAct and the VR "ac", in the order the UserList
    	// returns them.
    	for(int i=0;i<fid_act.length;i++)
    	{ fidList.add(fid_act[i]);uiname.add(nameAct[i]);vr.add("ac");
    	}
    	fidList.add(ColidEnum.LNAC.name());
    	        uiname.add(LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_NO_ACTIONS"));vr.add("IS");
    	fidList.add(ColidEnum.LACS.name());
    	        uiname.add(LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_ACTION_TYPES"));vr.add("CS");
    }

    // LLMD is added after the worklist block, so it is the last column for both list types.
    fidList.add(ColidEnum.LLMD.name());
            uiname.add(LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_LAST_MOD_DATE"));vr.add("Dt");
// now create descriptor
    String dbname     = "";
    String dbtype     = "";
    String dicomtag   = "";
    String defsort    = "";
    String modflag    = "";
    Set<String> tables= new HashSet<String>();
    tables.add("UsersLists");
    // All descriptors share these constant values and the same tables set object; only the id,
    // header and VR differ.
    String length     = "64";
    int maxlen        = 0;

    DBFieldDescriptor fd;
    for(int i=0;i<fidList.size();i++)
    {fd=new DBFieldDescriptor(fidList.get(i),dbname,dbtype,uiname.get(i),vr.get(i),dicomtag,
                              "",defsort,modflag,
                              tables,length,maxlen);
     // An action id equal to a fixed id would replace that descriptor in the map while appearing
     // twice in m_fid.
     m_fieldDescriptors.put(fidList.get(i),fd);
    }
    m_fid=fidList.toArray(new String[fidList.size()]);
  }
  
  public String[] getFields()
  {return m_fid;
  }
  
 
	public List<String> getQuickSearchFields()
	{
	    return Arrays.asList(new String[]{"LLST","LUSR"});
	}
	
  /**
   * A new UserListImpl gets the session's rights and the requested type, and a manager built from
   * it yields the ids for that type.
   */
  public static String[] getFields(ListType listType, Session session)
  {UserList userList=new UserListImpl();
   userList.setListUserRights(session.getRights());
   userList.setListEnumType(listType);
   return new UserListFieldManagerImpl(userList).getFields();
   
  }

  /**
   * Only LNAC is numeric; all other ids report CHAR.
   */
  public String getIMDbType(String field)
  {if(ColidEnum.LNAC.name().equals(field))
    return "INT";
   else
    return "CHAR";
  }
  
  @Override
  public String getTableName(String field)
  {return "UsersLists";
  }
  
  
  public String display(String value, String field, Result result, Properties extraProperties, Session session)
  {String dispValue;
   // Null and empty values render as an HTML non-breaking space; other values go to the IMType for
   // the field's VR.
   if(value==null || "".equals(value))
      dispValue="&nbsp;";
   else
   {dispValue="&nbsp;";
    String vr=getVR(field);
    IMType dct=IMType.getTypeFor(field,vr);
    dispValue=dct.displayField(value, field, result, extraProperties, session);
   }
   return dispValue;
  }
  
  /**
   * Only the first element is rendered, and a null array gives the non-breaking space.
   */
  public String display(String[] values, String field, Result result, Properties extraProperties, Session session)
  {if(values==null)
      return "&nbsp;";
  else
   return display(values[0], field, result, extraProperties, session );
  }
  
  /**
   * Every field, action columns included, is reported sortable, and isFilterable below likewise
   * accepts any field, without checking the id.
   */
  public boolean isSortable(String field)
  {
	  return true;
  }

  public boolean isFilterable(String field)
  {
	  return true;
  }
}
