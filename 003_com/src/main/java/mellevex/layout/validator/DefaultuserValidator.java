/*
 * Validates a user entry and its user-location, user-practice and user-group child records.
 * preValidate works on refreshes: it marks USID and UTMZ as mandatory errors, keeps ULDU at yes on
 * a single location when the user switches one on, and holds a routine that copies fields and
 * child records from another user. validate then adds errors for an invalid or duplicate USID,
 * warnings for missing, deleted or repeated locations, empty groups and groups on admin or support
 * rights, and resolves the authentication target from USAT.
 */
package mellevex.layout.validator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.flag.IMTypeur;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DefaultuserValidator
	extends DBValidator
{

	protected void preValidate(Session session) {

		this.setMandatoryError(new FieldPointer(EntryLayoutFactory.accessTable,"USID"));
		this.setMandatoryError("UTMZ");
		// The user's row ID, written into ULUI, UPUI and UGUI of each copied child record below.
		String userID=(String)m_rootRec.m_rowID.get(0);
		String refreshingType=getRefreshType();
		if("fieldChange".equals(refreshingType))
		{
			String refreshingColid= getRefreshingColid();
			// When ULDU changed, every refreshing record set to yes first clears ULDU on all user
			// locations and then sets itself back, so one location stays yes; if several
			// refreshing records are yes, the last one iterated wins.
			if("ULDU".equals(refreshingColid))
			{
				RecordIterator actual=getRefreshingRecords();
				while(actual.next(session))
				{
					if("yes".equals(actual.getValue(session,"ULDU")))
					{
						RecordIterator userLoc=getIterator(m_userLocationTable);
						while(userLoc.next(session))
						{
							userLoc.setValue("ULDU","no");
						}
						actual.setValue("ULDU","yes");
					}
				}
				
			}
		}
		if("button".equals(refreshingType) && "CopyUser".equals(getRefreshingMacroID()))
		{
			// The copy below runs only with a non-null otherID, which is loaded as an existing
			// entry of the same data source.
			String otherID=null;
			Helper.DEBUG("copyuserbutton:"+otherID);
			if(otherID!=null)
			{
				try
				{
				DBLDSEntry other=new DBLDSEntry((DBLayoutDataSource)m_dataSource);
				other.initFromExisting(session,otherID);
				//copy the fields from the root record
				Iterator<String> colids=other.getRootRecord().getColidSet().iterator();
				while(colids.hasNext())
				{
					String field=colids.next();
					// Root fields are copied except these eleven colids, which keep the current
					// user's values.
					if("USID".equals(field)|| "UPWD".equals(field)
						|| "UPW2".equals(field) || "UACS".equals(field)
						|| "UACW".equals(field)	|| "UCOD".equals(field)
						|| "UVER".equals(field)	|| "UNAM".equals(field)	
						|| "MAIL".equals(field)	|| "UPH1".equals(field)	
						|| "UPH2".equals(field))
						continue;
						setValue(field,other.getRootRecord().getCurrentValue(field,""));
						Helper.DEBUG("Field "+ field +" set to:"+other.getRootRecord().getCurrentValue(field,""));
				}
				//copy the userlocations of the user
				boolean hasDef=false;
				RecordIterator userLoc=getIterator(m_userLocationTable);
				while(userLoc.next(session))
				{
					// If the current user already has a default location, ULDU is left out of the
					// copied locations so no second default is added.
					if("yes".equals(userLoc.getValue(session,"ULDU")))
						hasDef=true;
				}
				
				List<LDSRecord> otherLocs=other.getRootRecord().getChildList(m_userLocationTable);
				for (Iterator<LDSRecord>iter=otherLocs.iterator();iter.hasNext();)
				{
					LDSRecord otherLoc=iter.next();
					// Each copied child is a new record under the root, with its own ID column
					// skipped and its owner column set to userID; practices and groups below
					// follow the same pattern.
					LDSRecord newRec=m_entry.addRecord(m_userLocationTable,m_rootRec);			
					newRec.setValue("ULUI",userID);
					colids=otherLoc.getColidSet().iterator();
					while (colids.hasNext())
					{
						String field=colids.next();
						if("ULID".equals(field)||"ULUI".equals(field)||
							(hasDef && "ULDU".equals(field)))
							continue;
						newRec.setValue(field,otherLoc.getCurrentValue(field,""));
						Helper.DEBUG("Field "+ field +" set to:"+otherLoc.getCurrentValue(field,""));
					}
				}
				//copy the used practices of the user
				List<LDSRecord> otherPracs=other.getRootRecord().getChildList(m_userPracticeTable);
				for (Iterator<LDSRecord> iter=otherPracs.iterator();iter.hasNext();)
				{
					LDSRecord otherPrac=iter.next();
					LDSRecord newRec=m_entry.addRecord(m_userPracticeTable,m_rootRec);
					newRec.setValue("UPUI",userID);
					colids=otherPrac.getColidSet().iterator();
					while (colids.hasNext())
					{
						String field=colids.next();
						if("UPID".equals(field)||"UPUI".equals(field))
							continue;
						newRec.setValue(field,otherPrac.getCurrentValue(field,""));
						Helper.DEBUG("Field "+ field +" set to:"+otherPrac.getCurrentValue(field,""));
					}
				}
				//copy the used groups of the user
				List<LDSRecord> otherGroups=other.getRootRecord().getChildList(m_userGroupTable);
				for (Iterator<LDSRecord> iter=otherGroups.iterator();iter.hasNext();)
				{
					LDSRecord otherGroup=iter.next();
					LDSRecord newRec=m_entry.addRecord(m_userGroupTable,m_rootRec);
					newRec.setValue("UGUI",userID);
					colids=otherGroup.getColidSet().iterator();
					while (colids.hasNext())
					{
						String field=colids.next();
						if("UGID".equals(field)||"UGUI".equals(field))
							continue;
						newRec.setValue(field,otherGroup.getCurrentValue(field,""));
						Helper.DEBUG("Field "+ field +" set to:"+otherGroup.getCurrentValue(field,""));
					}
				}	
				
				

				}
				catch(Exception e)
				{
					// A failure during the copy is only logged, leaving the fields and records
					// already copied in place.
					Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e));
				}
			}

		}

	}

	public void validate(Session session) {
		// The table broker maps colids such as USID and UNAM to their database column names for
		// the query below.
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		
		Helper.DEBUG("DefaultuserValidator running");
	
		String userID=getValue(session,"USID");
		
		// An ID with characters outside the set given to Helper.containsOnly adds an error and
		// returns before any other check.
		if (!Helper.containsOnly(userID,"0..9a..zA..Z _."))
		{
			m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_BADID"));
			return;
		}
		String actValue =  getRootRec().getCurrentValue("USID","");
		// An empty USID skips the uniqueness query.
		if(!"".equals(actValue))
		{
			//check if there is another user with this ID
			Statement st;
			try
			{
				st = IMEnv.getDB().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				String query = "select * from "+ getRootRec().m_stable+" where "+tb.getDbName("USID")+" = '"+Helper.sqlEncode(actValue)+"'" ;
				// On an existing record its own row is excluded by ID, so saving an unchanged USID
				// does not match itself.
				if(!getRootRec().isNew())
				{
					//only check in for differnet ids on modify
					query+=" AND "+getRootRec().m_IDfieldDbName.get(0) + " != '" + Helper.sqlEncode((String)getRootRec().m_rowID.get(0))+"'";
				}
				Helper.DEBUG("USID query:"+query);
				ResultSet rs = st.executeQuery(query);
				if(rs != null)
				{
					// The scrollable result is moved to the last row to read the match count, then
					// rewound so each match can be listed with its displayed UNAM after the exists
					// error.
					rs.last();
					int numOfResult = rs.getRow();
					rs.beforeFirst();
					if(numOfResult > 0)
					{
						m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_EXISTS")+" "+actValue);
						while(rs.next())
						{
							String name = rs.getString(tb.getDbName("UNAM"));
							if(name != null)
							{
								IMType type = IMType.getTypeForColid("UNAM");
								name = type.displayText(session, name);
								m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_USER_NAME")+" "+name);
							}
						}
					}
				}
			}
			catch(Throwable e)
			{
				// Any failure in the lookup is rethrown unchecked with the full trace text, which
				// aborts validation.
				throw(new RuntimeException(Helper.throwable2String(e)));
			}
		}

		RecordIterator userLoc=getIterator(m_userLocationTable);
		boolean isValid=false;
		Set<String> locs=new HashSet<String>();
		String locID=null;
		if(!userLoc.isEmpty(session))
		{
			while(userLoc.next(session))	
			{
				// A location without ULLI only warns; with one, its linked location records are
				// checked for LODD set to yes and for a LONA name already seen on an earlier
				// location.
				locID=userLoc.getValue(session,"ULLI");
				if(locID==null||"".equals(locID))
					m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED"));
				else
				{
					RecordIterator loc=userLoc.getIterator(m_locationTable);
					while(loc.next(session))
					{
						String del=loc.getValue(session,"LODD");
						String name=loc.getValue(session,"LONA");
						if("yes".equals(del))
						{
							m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_DELETED_LOCATION")+ (name==null?"":" "+name));
						}
						else
						{
							isValid=true;
						}
						if(name!=null)
						{
							// Repeated names warn once per repeat: a name on three locations gives
							// two warnings.
							if(locs.contains(name))
								m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_MUTIPLE_LOCATION")+ name);
							locs.add(name);
						}
					}
				}
			}
			
		}
		
		boolean hasGroup=false;
		boolean emptyGroup=false;
		RecordIterator userGroup=getIterator(m_userGroupTable);
		if(!userGroup.isEmpty(session))
		while(userGroup.next(session))
		{
			String grid=userGroup.getValue(session,"UGGI");
				// A group row without UGGI sets emptyGroup, which yields one warning however many
				// such rows exist.
				if(grid==null||"".equals(grid))
					emptyGroup=true;
				else
					hasGroup=true;
				
		}
		String rights=getValue(session,"URGT");
		if(emptyGroup)
			m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_GROUP_EMPTY"));
		// Groups on a user whose URGT rights include the Admin, Support or
		// SupportRightForSupportUser letters, as IMTypeur.rightsIncluded judges it, draw a
		// warning.
		if(IMTypeur.rightsIncluded(rights, PacsRight.Admin.letterString()+PacsRight.Support.letterString()+PacsRight.SupportRightForSupportUser.letterString()))
			if(hasGroup)
				m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_GROUP_SHOULD_BE_REMOVED"));
	
		
		String target =getValue(session, "USAT");
		// A missing USAT is treated as GROUP.
		if(target==null)
			target= "GROUP";
		if("GROUP".equals(target))
		{
			String group=getValue(session,"UGRP");
			try
			{
				target=MelviLorToolbox.getGroupAuthTarget(group);
			} catch (IMException e)
			{
				throw(new RuntimeException("Getting auth target for group " + group + " failed: " + Helper.toString(e)));
			} catch (SQLException e)
			{
				throw(new RuntimeException("Getting auth target for group " + group + " failed: " + Helper.toString(e)));
			}
		}
		// Checked after the GROUP lookup, so a group whose target is SYSTEM is resolved further to
		// the system target.
		if("SYSTEM".equals(target))
			target=MelviLorToolbox.getSysAuthTarget();
		if("EP".equals(target))
		{
		}
		
	}
}
