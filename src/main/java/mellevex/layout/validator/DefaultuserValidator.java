/*
 * Validates a user record together with its location and group rows. preValidate makes USID,
 * addressed through a pointer into the access table, and UTMZ mandatory. When ULDU changes, it
 * leaves the default mark only on the row switched to yes. validate rejects IDs that fail a
 * character check and queries the user table for other rows with the same USID. It warns about
 * empty, deleted or repeated locations, empty group rows, and admin or support users who still
 * have groups, and then resolves an authentication target from USAT.
 */
package mellevex.layout.validator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DefaultuserValidator extends DBValidator {

  // --------------------------------------------------------------------------
  // sets the mandatory fields and reacts to refreshes
  protected void preValidate(Session session) {
    setMandatoryError(new FieldPointer(EntryLayoutFactory.accessTable,"USID")); 
    setMandatoryError("UTMZ");

    String userID = (String)m_rootRec.m_rowID.get(0);

    String refreshingType = getRefreshType();
    if("fieldChange".equals(refreshingType)){
      String refreshingColid = getRefreshingColid();
      if("ULDU".equals(refreshingColid)){
        // only one location for each user can be default
        RecordIterator actual = getRefreshingRecords();
        // Each refreshing row set to yes clears ULDU on all location rows and then sets itself
        // back to yes; if several refreshing rows are yes, the last one processed keeps the mark.
        while(actual.next(session)){
          if ("yes".equals(actual.getValue(session,"ULDU"))){
            
            RecordIterator userLoc =
              getIterator(m_userLocationTable);
            
            while(userLoc.next(session)){
              userLoc.setValue("ULDU", "no");
            }
            actual.setValue("ULDU", "yes");
                
          }
        }
      }
    }
    
    if("button".equals(refreshingType)){
      if("CopyUser".equals(getRefreshingMacroID())){
        String otherID = null;
        Helper.DEBUG("copyuserbutton:"+otherID);
        if (otherID != null){
          try {
            DBLDSEntry other = new DBLDSEntry((DBLayoutDataSource)m_dataSource);
            other.initFromExisting(otherID);
            Iterator<String>colids = other.getRootRecord().getColidSet().iterator();
            while(colids.hasNext()){
              String field = colids.next();
              if(!("USID".equals(field))&&
               	 !("UPWD".equals(field))&&
                 !("UPW2".equals(field))&&
                 !("UACS".equals(field))&&
                 !("UACW".equals(field))&&
                 !("UCOD".equals(field))&&
                 !("UVER".equals(field))&&
                 !("UNAM".equals(field))&&
                 !("MAIL".equals(field))&&
                 !("UPH1".equals(field))&&
                 !("UPH2".equals(field))){
                
                setValue(field, other.getRootRecord().getCurrentValue(field, ""));
                Helper.DEBUG("Field "+field+" set to:"+other.getRootRecord().getCurrentValue(field, ""));
             }
            }
            boolean hasDef = false;
            // first check if existing user already has default location
            RecordIterator userLoc =
              getIterator(m_userLocationTable);
            
            while(userLoc.next(session)){
              if ("yes".equals(userLoc.getValue(session,"ULDU")))hasDef = true;
            }
            // copy locations
            List<LDSRecord> otherLocs = other.getRootRecord().getChildList(m_userLocationTable);
            for (LDSRecord otherLoc : otherLocs) {
              LDSRecord newRec=m_entry.addRecord(m_userLocationTable,m_rootRec);
              newRec.setValue("ULUI", userID);
              colids = otherLoc.getColidSet().iterator();
              while(colids.hasNext()){
                String field = colids.next();
                if(!("ULID".equals(field))&&
                   !("ULUI".equals(field))&&
                   (!hasDef||!("ULDU".equals(field)))){
                   //only import default location if current user does not have one!
                  newRec.setValue(field, otherLoc.getCurrentValue(field, ""));
                  Helper.DEBUG("Field "+field+" set to:"+otherLoc.getCurrentValue(field, ""));
               }
              }
            }

            // copy practices
            List<LDSRecord> otherPracs = other.getRootRecord().getChildList(m_userPracticeTable);
            for (LDSRecord otherPrac : otherPracs) {
              LDSRecord newRec=m_entry.addRecord(m_userPracticeTable,m_rootRec);
              newRec.setValue("UPUI", userID);
              colids = otherPrac.getColidSet().iterator();
              while(colids.hasNext()){
                String field = colids.next();
                if(!("UPID".equals(field))&&
                   !("UPUI".equals(field))){
                   
                  newRec.setValue(field, otherPrac.getCurrentValue(field, ""));
                  Helper.DEBUG("Field "+field+" set to:"+otherPrac.getCurrentValue(field, ""));
               }
              }
            }
            // copy groups
            List<LDSRecord> otherGroups = other.getRootRecord().getChildList(m_userGroupTable);
            for (LDSRecord otherGroup : otherGroups) {
              LDSRecord newRec=m_entry.addRecord(m_userGroupTable,m_rootRec);
              newRec.setValue("UGUI", userID);
              colids = otherGroup.getColidSet().iterator();
              while(colids.hasNext()){
                String field = colids.next();
                if(!("UGID".equals(field))&&
                   !("UGUI".equals(field))){
                   
                  newRec.setValue(field, otherGroup.getCurrentValue(field, ""));
                  Helper.DEBUG("Field "+field+" set to:"+otherGroup.getCurrentValue(field, ""));
               }
              }
            }
          } catch (Exception e) {
            Helper.ERRORLOG("EXCEPTION:"+Helper.throwable2String(e));
          }
        }
      }
    }
  }

  // --------------------------------------------------------------------------
  public void validate(Session session) {
    // The table broker maps column ids to database column names for the query below.
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    String query;
    Helper.DEBUG("DefaultuserValidator running");

    String userID = getValue(session,"USID");
    // On a bad ID only this error is reported; the return skips the duplicate, location, group and
    // auth-target checks.
    if (!Helper.containsOnly(userID,"0..9a..zA..Z _.")) {
      m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_BADID"));
      return;
    }

    // userID existing check
    String actValue = getRootRec().getCurrentValue("USID","");
    // An empty USID skips the duplicate query.
    if (!"".equals(actValue)) {
    	query = "select * from " + getRootRec().m_stable + " where " + tb.getDbName("USID") + " = ?";
      Object[] queryArgs;
      // A saved record also excludes its own row by ID column so it does not match itself. A new
      // record binds only the USID, and an existing one binds USID and its row ID. Table and
      // column names go into the SQL text, values only as parameters.
      if (!getRootRec().isNew()) {
        query += " AND " + (String)getRootRec().m_IDfieldDbName.get(0) + " != ?";
        queryArgs = new Object[] { 
            actValue,
            getRootRec().m_rowID.get(0)
        };  	
      } else {
        queryArgs = new Object[] { actValue };
      }
    	
    	Helper.DEBUG("USID query:" + query);

    	// Try-with-resources closes both the statement and the result set; any failure, SQL or
    	// otherwise, is rethrown as a RuntimeException holding the stringified throwable.
    	try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, queryArgs);
    			ResultSet rs = sps.executeQuery();) {
    		if (rs != null && rs.next()) {
    			// One exists error is added for the ID, then each matching row with a non-null
    			// UNAM adds a name error, formatted for display by the UNAM type.
    			m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_EXISTS") + " " + actValue);
    			do {
    				String name = rs.getString(tb.getDbName("UNAM"));
    				if (name != null) {
        				IMType type = IMType.getTypeForColid("UNAM");
    					name = type.displayText(session,name);
            		    m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_USER_NAME") + " " + name);
    				}
    			} while (rs.next());
    		}
    	} catch (Throwable th) {
    		throw new RuntimeException(Helper.throwable2String(th));
    	}
    }


    // validate locations: empty or not existing locations are
    // warnings
    RecordIterator userLoc =
      getIterator(m_userLocationTable);
    boolean isValid = false;
    // Names of linked locations seen so far; duplicates are found by name rather than by ID, and
    // deleted locations count too.
    Set<String> locs = new HashSet<String>();
    if(!userLoc.isEmpty(session)){
      while(userLoc.next(session)){
        String locID = userLoc.getValue(session,"ULLI");
        // A row with no location chosen adds one warning each and skips the location lookup.
        if( (locID == null) || ("".equals(locID))){
          m_warnings.add(
              LocalizedMessage
              .getSimpleMessage("USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED"));

        }
        else {
        // check again, if location not deleted.
        RecordIterator loc = userLoc.getIterator(m_locationTable);
        // Each location record reached through the row is examined, and LODD yes adds a deleted
        // warning with the name appended when present.
        while (loc.next(session)){
          String del = loc.getValue(session, "LODD");
          String name = loc.getValue(session, "LONA");
          if ("yes".equals(del)){
              m_warnings.add(
                  LocalizedMessage
                  .getSimpleMessage("USERVALIDATOR_DELETED_LOCATION")+(name==null?"":" "+name));
          }
          else {
            isValid = true;
          }
          // The second and each later row with the same name add a multiple-location warning.
          if (name!= null){
            // also, look for double locations
            if (locs.contains(name))
              m_warnings.add(LocalizedMessage
                    .getSimpleMessage("USERVALIDATOR_MUTIPLE_LOCATION")+name);
            locs.add(name);
          }
        }
        }
      }
    }
    // validate groups:
    // if there is any group missing, we give a warning
    boolean hasGroup = false;
    // The flags gather over all group rows, so many empty rows still give a single empty-group
    // warning.
    boolean emptyGroup = false;
    RecordIterator userGroup =
      getIterator(m_userGroupTable);
    if (!userGroup.isEmpty(session)) {
      while(userGroup.next(session)){
        String grid = userGroup.getValue(session,"UGGI");
        if ((grid == null) || ("".equals(grid)))
          emptyGroup = true;
        else
          hasGroup = true;
      }
    }

    String rights = getValue(session,"URGT");
 // If a group entry has no group selected, give warning
      if (emptyGroup) {
        m_warnings.add(
            LocalizedMessage.getSimpleMessage("USERVALIDATOR_GROUP_EMPTY")
        );
      }
    // if super user then also give us a warning to delete the groups
      if (IMTypeur.rightsIncluded(rights, PacsRight.Admin.letterString() +
    		  PacsRight.Support.letterString() + PacsRight.SupportRightForSupportUser.letterString()) && hasGroup) {
        // Raised when IMTypeur.rightsIncluded accepts the URGT rights against the joined letters
        // of the admin, support and support-user rights, and at least one group row has a group.
        m_warnings.add(
            LocalizedMessage.getSimpleMessage("USERVALIDATOR_GROUP_SHOULD_BE_REMOVED")
        );
      }

      // resolve the auth target
      String target = getValue(session, "USAT");
      // A null USAT is treated as GROUP. A GROUP target is looked up for UGRP, and a SYSTEM result
      // is then resolved by getSysAuthTarget, so GROUP can lead on to the system target. Either
      // failure of the group lookup stops validation with a RuntimeException.
      if(target==null)target="GROUP";
      if("GROUP".equals(target)){
        String group = getValue (session,"UGRP");
        try {
          target = MelviLorToolbox.getGroupAuthTarget(group);
        } catch (IMException e) {
          throw new RuntimeException("Getting auth target for group " +
                                     group + " failed: " + Helper.toString(e));
        } catch (SQLException e) {
          throw new RuntimeException("Getting auth target for group " +
                                     group + " failed: " + Helper.toString(e));
        }
      }
      if("SYSTEM".equals(target)){
        target = MelviLorToolbox.getSysAuthTarget();
      }
      if("EP".equals(target)){
      }
      
  }
}
