/*
 * Builds the user folder table as a text file. It picks the users, reads each user's folder names,
 * counts the studies in each folder and writes one line per folder to a temporary content file. It
 * then records the column ids and the default sort in the metadata. Admins get the users returned
 * by the access table query, narrowed by the legal-users clause and the LUSR filter, while other
 * users get only themselves.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.UserFolderResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.pacs.viewer.reader.configs.ConfigIOFolderlist;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.FolderToolbox;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

public class UserFolderResultImpl extends TextFileResult implements UserFolderResult
{
	String		m_user;
	String		m_rights;
	boolean		m_admin;
	boolean		m_userManager;
	Statement	m_sql;

	public UserFolderResultImpl(TableDescriptor tableDescriptor,Session session)
	{
		// objectInit runs last. If creating the statement throws, the constructor returns early,
		// so the rights flags stay false and objectInit is not called.
		super(tableDescriptor);
		m_user=session.getUser().getUserId();
		try
		{
			m_sql = EPDBConnector.tl_instance().getDB().createStatement();
		}
		catch (Throwable t)
		{
			DEBUG("Constructor SQL Error: "+t.getMessage());
			return;
		}
		m_admin=session.getRights().hasRight(PacsRight.Admin);
		m_userManager=session.getRights().hasRight(PacsRight.UserManage);
		super.objectInit();
	}

	private String[] sortedFolderFiles(String userName, boolean doNotCache) {

		try {
			// A parse error gives an empty array, so that user adds no rows; the names are sorted
			// without regard to case.
			List<String> fileNamesList = ConfigIOFolderlist.INSTANCE.getNameList(userName, doNotCache);
			
			String[] listFiles = fileNamesList.toArray(new String[0]);
			Helper.sortCaseInSensitive(listFiles);
			return listFiles;
		} catch (OwnXMLParseException e) {
			return new String[0];
		}
	}
	
	private String studyCounter(String user, String folder)
	{
	  try
	  {return ""+FolderToolbox.countFolder(user+"/"+folder);}
	  catch (SQLException e)
	  {Helper.defaultCatch(e);
	   // A count of -1 in the row marks a folder whose count query failed.
	   return "-1";
	  }
	}
	
	protected boolean createTextFile(Session session)
	{
		String userFilter=m_descriptor.getFilters().getProperty("LUSR");
			
		String m_sort_fold="";
		LinkedList<String> lUsers=new LinkedList<String>();

		if(!m_admin)
			lUsers.add(m_user);
		else
		{
			try
			{
				String query = "SELECT USERID FROM "+IMEnvBase.getEnv("ACCESSTBL");
				String add=MahagoniToolbox.getQueryPartForLegalUsers(session);
				// With no legal-users part, the LUSR clause becomes the whole condition minus its
				// first four characters; otherwise it is appended after the parenthesised
				// legal-users part.
				if(userFilter !=null)
				{
					String ufp=IMType.getTypeForColid("LUSR").filterSQLClauseAND(
							session,IMBaseFieldManagerImpl.staticGetVR("LUSR"),"USERID",userFilter,false);
					if(add.length()==0)
						add=ufp.substring(4);
					else
						add="("+add+")"+ufp;
				}
				if (!"".equals(add))
					query+=" WHERE "+add;
				ResultSet rs=m_sql.executeQuery(query);
				while(rs.next())
					lUsers.add(rs.getString("USERID"));
				// make sure the current user is always listed
				if(!lUsers.contains(m_user))
					lUsers.add(m_user);
			} catch (Throwable t)
			{Helper.defaultCatch(t);
			 // A failing query fails the whole build, and no content file is written.
			 return false;
			}
		}

		String[] aUsers=Helper.sortCaseInSensitive(lUsers.toArray(new String[0]));
		
		// Each row has three "&" placeholders followed by the URL-encoded user, the folder and the
		// count, separated by spaces; for example, user anna with folder Chest holding 4 studies
		// gives "& & & anna Chest 4".
		for(int i=0;i<aUsers.length;i++)
		{
			String[] listFiles = sortedFolderFiles(aUsers[i], true);
		    for(int j=0;j<listFiles.length;j++)
			{// placeholders for the three action columns
			 m_sort_fold+="& & & ";	
			 m_sort_fold+=Helper.URLEncodeUTF8(aUsers[i])+" "+Helper.URLEncodeUTF8(listFiles[j])+" "+studyCounter(aUsers[i],listFiles[j])+"\n";
			}
		}

		String contentFileName=IMEnvBase.getEnv("TMP")+"/txt."+m_resultID+".content";
		Helper.writeTextFile(contentFileName, m_sort_fold);
		// These six ids map in order onto the six space-separated tokens of each row.
		m_metaData.setFields(new String[] {"FLOP","FLRN","FLDL","LUSR","FLDR","LITM"});
		m_metaData.setSorts(new String[] {"a_LUSR",
		              							  "a_FLDR"});
		return true;

	}
    public String[] getIDFields()
    {
                // A row is identified by its user together with its folder name.
                return new String[]{"LUSR","FLDR"};
    }     
}
