/*
 * Describes the columns of the user folder table: six fixed field ids, three action columns and
 * then three data columns. Each id gets a localized header and a VR code, and is stored both as a
 * descriptor keyed by id and in an ordered id array. The type and display methods then answer per
 * field id, and display passes non-empty values to the IMType chosen from the field and its VR.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.UserFolderFieldManager;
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

/**
 * m_fid keeps the field ids in insertion order, and getFields returns that order as the column
 * order.
 */
public class UserFolderFieldManagerImpl extends IMFieldManagerImpl implements UserFolderFieldManager
{String[] m_fid;

public UserFolderFieldManagerImpl()
{
    super(IMEnvBase.getEnv("FIELDSTBL"),
          IMEnvBase.getEnv("TYPESTBL"),
          "UsersFolders");

    m_filterMode=0;
    m_fieldDescriptors=new Hashtable<>();

// data
    List<String> fidList = new Vector<String>();
    // fidList, uiname and vr are parallel lists, so entry i of each describes the same field and
    // every add must be made to all three together.
    List<String> uiname  = new Vector<String>();
    List<String> vr      = new Vector<String>();

// actions first!
    fidList.add("FLOP");uiname.add(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OPEN_FOLDER"));vr.add("fl");
    fidList.add("FLRE");uiname.add(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_RENAME"));vr.add("fl");
    fidList.add("FLDL");uiname.add(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_DELETE"));vr.add("fl");
// normal fields
    fidList.add("USID");uiname.add(LocalizedMessage.getSimpleMessage("USERFOLDERFIELDMANAGER_USER_ID"));vr.add("ui");
    fidList.add("FLDR");uiname.add(LocalizedMessage.getSimpleMessage("USERFOLDERFIELDMANAGER_FOLDER_NAME"));vr.add("LO");
    fidList.add("LITM");uiname.add(LocalizedMessage.getSimpleMessage("USERFOLDERFIELDMANAGER_NO_ITEMS"));vr.add("IS");

// now create descriptor
    String dbname     = "";
    String dbtype     = "";
    String dicomtag   = "";
    String defsort    = "";
    String modflag    = "";
    Set<String> tables= new HashSet<String>();
    tables.add("UsersFolders");
    String length     = "64";
    int maxlen        = 0;

    DBFieldDescriptor fd;
    for(int i=0;i<fidList.size();i++)
    {fd=new DBFieldDescriptor(fidList.get(i),dbname,dbtype,uiname.get(i),vr.get(i),dicomtag,
                              "",defsort,modflag,
                              tables,length,maxlen);
     // Hashtable.put replaces any earlier descriptor with the same id, while m_fid would still
     // list that id twice.
     m_fieldDescriptors.put(fidList.get(i),fd);
    }
    m_fid=fidList.toArray(new String[fidList.size()]);
}

public String[] getFields()
{return m_fid;
}

public List<String> getQuickSearchFields()
{
    return Arrays.asList(new String[]{"FLDR","LUSR","LITM"});
}

public String getIMDbType(String field)
{
	// Only LITM is numeric; every other id, unknown ones included, reports CHAR.
	if("LITM".equals(field))
		return "INT";
    else
    	return "CHAR";
}


@Override
public String getTableName(String field)
{return "UsersFolders";
}

public String display(String value, String field, Result result, Properties extraProperties, Session session)
{String dispValue;
 // Null and empty values both render as an HTML non-breaking space, so the cell is never blank.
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

}
