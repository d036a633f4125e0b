package mellevex.jsputil;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class MelviLorLogger
    {     
      //Modifier and modified user
      private final String m_modUser ;
      private String m_mUser ;
      /**
       * Both flags start true and are only set false when a read finds no row, so before and after
       * reads together tell creation from deletion.
       */
      private boolean m_wasExisting = true ;
      private boolean m_isExisting = true ;
      
      //Data before modification and after it
      private Properties m_oldState;
      private Properties m_newState;
      
      //Flag to distinguish between groups and users
      private final boolean m_isGroup;
      
      //Columns representing relevant data elements for an user
      private final String USERROWS[] = {
    		  "USERID",
              "PASSWD",
              "USERNAME",
              "EMAIL",
              "ADDRESS",
              "PHONE1",
              "PHONE2",
              "AGROUP",
              "RIGHTS",
              "USERPWEXP",
              "USERPWDAY",
              "USERPWREV",
              "USERPWCHA",
              "USERTIMEZONE",
              "RADIOLOGISTID",
              "USERFORWARDDEV",
              "USERLOCNEEDED",
              "RESTRICTSERVER",
              "USRAUTHTARGET"};
      
      //Property key for the list of managed groups of an user
      public static final String MANAGEDGROUPS = "Managed Groups";
      
      //Columns representing relevant data elements for an group
      private final String GROUPROWS[] = {"ID",
    		  "GROUPSRIGHTS",
              "HARDRIGHTS",
              "DEFSTARTPAGE",
              "GROUPSLOCNEEDED",
              "GROUPSTIMEZONE",
              "GRPAUTHTARGET"};
      
    //DB table
      private String m_table;
      
      //column to identify user or group in db
      private String m_tableID;
      
      //ann array with the columns of the db
      private String[] m_row;
      
      //Logger class instance
      private final Syslog operLogger;
      
      //Default Logger class instance
      public static Syslog s_operLogger = new Syslog("MelviLorLogger", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")) ;
      
      /**
       * Creates a new MelviLorLogger for changes made by a user to a user or a group.
       * @param modifierUser user making the modification
       * @param modifiedUser user or group being modified
       * @param isGroup true if the modified entity is a group
       * 
       **/	  
      public MelviLorLogger (String modifierUser, String modifiedUser, boolean isGroup)
      {
    	  //modifier user
    	  m_modUser = modifierUser ;
    	  m_mUser = modifiedUser;
    	  //remove user's # if any
    	  if(m_mUser.startsWith("#"))
    		  m_mUser = m_mUser.substring(1);
    	  
    	   m_oldState = new Properties() ;
    	   m_isGroup = isGroup;
    	   // Groups are keyed by ID in the groups table, users by USERID in the access table.
    	   if(m_isGroup){
    		   m_table = IMEnvBase.getEnv("GROUPSTBL");
    		   m_row = GROUPROWS;
    		   m_tableID = "ID";
    	   }else{
    		   m_table = IMEnvBase.getEnv("ACCESSTBL");
    		   m_row = USERROWS;
    		   m_tableID = "USERID";
    	   }    	  

    	  operLogger = new Syslog("MelviLorLogger", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")) ;
      }
      
      /**
       * Creates a new MelviLorLogger for changes made by a user to another user.
       * @param modifierUser user making the modification
       * @param modifiedUser user being modified
       * 
       **/
      public MelviLorLogger (String modifierUser, String modifiedUser)
      {
    	  //modifier user
    	  m_modUser = modifierUser ;
    	  m_mUser = modifiedUser;
    	  //remove user's # if any
    	  if(m_mUser.startsWith("#"))
    		  m_mUser = m_mUser.substring(1);
    	  
    	   m_oldState = new Properties() ;
    	   // This constructor always tracks a user, never a group.
    	   m_isGroup = false;
    	   m_table = IMEnvBase.getEnv("ACCESSTBL");
    	   m_tableID = "USERID";
    	   m_row = USERROWS;
    	  
    	  operLogger = new Syslog("MelviLorLogger", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")) ;
      }
      
      /**
       * Reads the tracked columns of the modified user or group into a Properties object keyed by
       * column name; isNewState selects which existence flag a missing row clears.
       */
      private Properties readCurrentState (boolean isNewState)
      {
    	  Properties state = new Properties();    	  
    	  //Composing the fields of the select   		
    	  String rows = "";
    	  for(int i = 0; i < m_row.length; i++){
    		  rows+=", " + m_row[i];
    	  }    	  
    	  //Removing first ", "
    	  rows = rows.substring(2);
    	  String stmnt = "SELECT "+ rows + " FROM " + m_table + " WHERE "+ m_tableID +"=?";
    	  
    	  // The modified name is bound as a parameter, but the table, key column and column list
    	  // come from fixed arrays and environment settings, never from the caller.
    	  try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(stmnt, m_mUser); ResultSet rs = sps.executeQuery()){    		  
    		  if(rs.next())
    		  {
    			  
    			  for(int i = 0; i < m_row.length; i++)
    			  {
    				  String sqlValue = rs.getString(m_row[i]);
    				  // A SQL NULL is stored as the marker "NULL_value" because
    				  // Properties.setProperty rejects null values; this also lets an empty column
    				  // and a missing one stay distinguishable in later comparisons.
    				  sqlValue = sqlValue == null? "NULL_value" : sqlValue;
    				  state.setProperty(m_row[i],sqlValue);
    			  }  
    			  //save the managed groups for the user
    			  if(!m_isGroup){
    				  // Managed groups are kept only for users, under the MANAGEDGROUPS key,
    				  // alongside the column values.
    				  String mangroups = MelviLorToolbox.getManangedGroupIDsString(m_mUser);
    				  mangroups = mangroups == null? "NULL_value" : mangroups;
    				  state.setProperty(MANAGEDGROUPS,mangroups);
    			  }    			  	    			  		
    		  }
    		  else
    		  {
    			  // No matching row leaves the returned Properties empty and only clears the
    			  // existence flag for the state being read, so a created or deleted entity still
    			  // yields a non-null state.
    			  if (isNewState)
    			  {
    				  m_isExisting = false ;
    			  }
    			  else
    			  {
    				  m_wasExisting = false ;
    			  }
    		  }
    	  }
    	  
    	  catch (SQLException e)
    	  {
    		  Helper.defaultCatch(e) ;
    		  // Null signals a read failure to setOldState and setNewState, which then return
    		  // false; an empty result is not a failure.
    		  return null ;
    	  }
    	  
    	 return state ;
      }
      /**
       * Sets the old state with the properties object provided.
       * @param state object containing the data to save as old state.
       * @return always true.
       **/
      public boolean setOldState (Properties state)
      {
    		  // The given object replaces the old state as is; the existence flags stay unchanged.
    		  m_oldState = state ;
    		  return true;
      }
      
      /**
       * Sets the old state by reading the information from the user's or group's table in db.
       * @return true only if current state was correctly read.
       **/
      public boolean setOldState()
      {    	  
    	  m_oldState = readCurrentState(false); 
    	  if(m_oldState == null) return false;
    	  return true;
      }
      
      /**
       * Sets the new state with the properties object provided.
       * @param state object containing the data to save as new state.
       * @return always true.
       **/
      public boolean setNewState (Properties state)
      {
    		  // The given object replaces the new state as is; the existence flags stay unchanged.
    		  m_newState = state ;
    		  return true;
      }
      
      /**
       * Sets the new state by reading the information from the user's or group's table in db.
       * @return true only if current state was correctly read.
       **/
      public boolean setNewState()
      {  
    	  m_newState = readCurrentState(true);    	  
    	  if(m_newState == null) return false;
    	  return true;
      }      
      

    }
