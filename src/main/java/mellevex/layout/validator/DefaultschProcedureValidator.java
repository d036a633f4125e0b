/*
 * Checks a scheduling procedure record and keeps its combined fields in step with its
 * subprocedures. preValidate marks 0HNA, 0HTY and 0HTI mandatory and reacts to refreshes: a 0EDI
 * change copies the time into device rows, while a 0CPC change or a 0CPP row deletion calls
 * calcCombinedFields. calcCombinedFields loads each subprocedure record and merges its body part,
 * CPT4 code and time into the procedure's own fields. validate checks the time value and that each
 * device row names a device. It then checks whether a combined procedure is itself a subprocedure
 * or contains combined subprocedures, and whether every device supports every subprocedure.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.text.Format;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

// ----------------------------------------------------------------------------
public class DefaultschProcedureValidator extends DBValidator {

  // --------------------------------------------------------------------------
  // sets the mandatory fields and reacts to refreshes
  protected void preValidate(Session session) {
    setMandatoryError("0HNA");
    setMandatoryError("0HTY");
    setMandatoryError("0HTI");
    String refreshingColid = getRefreshingColid();
    String refreshingType = getRefreshType();
    if("fieldChange".equals(refreshingType)){
      // A change of 0EDI copies the procedure's 0HTI into 0ETI of every refreshing device row;
      // nothing is copied when 0HTI is null or empty or when there are no refreshing rows.
      if("0EDI".equals(refreshingColid)){
        RecordIterator devproc = getRefreshingRecords();
        String timeNeeded = getValue(session,"0HTI");
        if(!devproc.isEmpty(session)&& (timeNeeded != null)&&(!"".equals(timeNeeded))){
          while(devproc.next(session)){
            devproc.setValue("0ETI",timeNeeded);
          }
        }
      }
      if("0CPC".equals(refreshingColid)){
        calcCombinedFields(session);
      }
    }
    else if("recDel".equals(refreshingType)){
      Helper.DEBUG("ProcedureValidator","refreshingColid: "+refreshingColid);
      // Deleting a 0CPP row, like changing 0CPC, rebuilds the combined 0HBP, 0HCP and 0HTI values.
      if("0CPP".equals(refreshingColid)){
        calcCombinedFields(session);
      }
    }
  }

  /**
   * Recomputes 0HBP, 0HCP and 0HTI from the subprocedures listed in the combined-procedure table.
   * The sets drop duplicate body parts and codes, so the joined order follows HashSet iteration
   * rather than row order. Each target field is written only when something was gathered, so with
   * no usable subprocedure data its earlier value stays.
   */
  protected void calcCombinedFields(Session session) {
    String fullBodyPart = "";
    // "000000" is the starting sum handed to addTimes and also the marker tested before 0HTI is
    // written.
    String fullTime = "000000";
    String fullCPT4 = "";
    Set<String> bpSet = new HashSet<String>();
    Set<String> CPT4Set = new HashSet<String>();

    boolean first = true;
    //add up times, body parts and CPT4 codes
    RecordIterator combProc =
      getIterator(m_schCombinedProcedureTable);
    while(combProc.next(session)){
      String subprocID = combProc.getValue(session,"0CPC");
      RecordIterator proc =
        getExternalRecord(session,m_schProcedureTable,subprocID);
      // next moves onto the referenced procedure record before its fields are read; its result is
      // not checked.
      proc.next(session);
      // add up bodyParts
      String bodyPart = proc.getValue(session,"0HBP");
      if ( bodyPart != null && !"".equals(bodyPart)){
        bpSet.add(bodyPart);
      }
      String CPT4 = proc.getValue(session,"0HCP");
      if ( CPT4!=null && !"".equals(CPT4)){
        CPT4Set.add(CPT4);
      }
      // add up times
      String time = proc.getValue(session,"0HTI");
      if ( time != null && !"".equals(time)){
        // Each non-empty subprocedure time is folded into the running sum by addTimes.
        fullTime = addTimes(fullTime, time);
      }
    }
    // add up body parts
    if (bpSet.size() >0){
      Iterator<String> iter = bpSet.iterator();
      while (iter.hasNext()){

        // The first flag puts a backslash only between items: a set holding A and B yields A\B,
        // and a single item gets no separator.
        if(first){first = false;}
        else{
          fullBodyPart += "\\";
        }
        fullBodyPart += iter.next();

      }
    }

    if (!"".equals(fullBodyPart)){
      setValue("0HBP", fullBodyPart);
    }
    // Reset so the CPT4 join also starts without a leading separator.
    first = true;
    // add up CPT4
    if (CPT4Set.size()>0){
      Iterator<String> iter = CPT4Set.iterator();
      while (iter.hasNext()){

        if(first){first = false;}
        else{
          fullCPT4 += "\\";
        }
        fullCPT4 += iter.next();
      }
    }

    if (!"".equals(fullCPT4)){
      setValue("0HCP", fullCPT4);
    }

    // 0HTI is overwritten only when at least one subprocedure time changed the sum from its
    // starting value.
    if (!"000000".equals(fullTime)){
      setValue("0HTI", fullTime);
    }
  }

  // --------------------------------------------------------------------------
  public void validate(Session session) {
    //set primary fields
    setPrimaryWarning(session, new String [] { "0HNA","0HTY","0HBP"});
    String timeNeeded = getValue(session,"0HTI");
    // check timeNeeded to be positive integer
    if(!"".equals(timeNeeded)){
      try{
        // "30" passes; "0" or "-5" adds the must-be-positive error; "abc" or "1.5" makes parseInt
        // throw, which the catch turns into the not-valid-number error.
        int timeInt = Integer.parseInt(timeNeeded);
        if(timeInt<=0){
          m_errors.add(
              LocalizedMessage
              .getCompoundMessage("DEFAULT_SCH_PROCEDURE_VALIDATOR_MUST_BE_POSITIVE",
                  new Format[]{null},
                  new Object[]{getLabel("0HTI")},
                  false));

        }
      }
      catch (Throwable th) {
        m_errors.add(
            LocalizedMessage
            .getCompoundMessage("DEFAULT_SCH_PROCEDURE_VALIDATOR_NOT_VALID_NUMBER",
                new Format[]{null},
                new Object[]{getLabel("0HTI")},
                false));
      }
    }
    //check, if devices are selected
    RecordIterator devProc =
      getIterator(m_schDeviceProcedureTable);
    // One warning is added per device row with no 0EDI, so two blank rows give the same warning
    // twice.
    while(devProc.next(session)){
      String deviceID = devProc.getValue(session,"0EDI");
      if( (deviceID == null) || ("".equals(deviceID))){
        m_warnings.add(
            LocalizedMessage
            .getSimpleMessage("DEFAULT_SCH_PROCEDURE_VALIDATOR_DEVICE_SHOULD_BE_SELECTED"));

      }
    }
    // check, if a combined procedure is a child of another combined procedure
    RecordIterator firstCombProc =
      getIterator(m_schCombinedProcedureTable);
    // Only a procedure with at least one combined row is checked here. Rows whose 0CPC equals this
    // 0HID yield, through 0CPP, each procedure that lists it as a subprocedure, and each parent
    // found adds an error naming it.
    if(firstCombProc.next(session)){
      String procID = getValue(session,"0HID");
      // get all procedures with this procedure as subprocedure
      Properties parentProcFilters = new Properties();
      parentProcFilters.setProperty("0CPC",procID);
      MTDBIterator parentProcesses = 
        getMTDBIterator(new String[]{"0CPP"}, parentProcFilters);
      while(parentProcesses.next(session)){
        RecordIterator parentProc = getExternalRecord(session, m_schProcedureTable, parentProcesses.getValue(session,"0CPP"));
        if(parentProc != null){
          parentProc.next(session);
          String parentProcName = parentProc.getValue(session,"0HNA");
          m_errors.add(
              LocalizedMessage
              .getCompoundMessage("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_SUBPROCEDURE",
                  new Format[]{null},
                  new Object[]{parentProcName},
                  false));
        }
      }

    }
    //check, if a combined procedure does not contain any other combined procedure
    //and whether the devices support the subprocedures
    RecordIterator combProc =
      getIterator(m_schCombinedProcedureTable);
    while(combProc.next(session)){
      String subprocID = combProc.getValue(session,"0CPC");
      // A null 0CPC is skipped, but an empty one still goes on to the lookups below.
      if (subprocID != null){
        RecordIterator subproc =
          getExternalRecord(session,m_schProcedureTable,subprocID);
        
          subproc.next(session);
        
        String subprocName = subproc.getValue(session,"0HNA");
        
        Properties subprocFilters = new Properties();
        // Filtering 0CPP by the subprocedure's ID finds rows where the subprocedure is itself a
        // parent; only the first row is read, so each subprocedure adds at most one error.
        subprocFilters.setProperty("0CPP",subprocID);
        
        MTDBIterator subSubProc =
          getMTDBIterator (new String[]{"0CPC"}, subprocFilters);
        
        if(subSubProc.next(session)){
          String child = subSubProc.getValue(session, "0CPC");
          
          if ( child != null && !"".equals(child) ){
            
            Helper.DEBUG("procedure validator", "0CPC:"+child);
            m_errors.add(
                LocalizedMessage
                .getCompoundMessage("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_CONTAINS_ANOTHER",
                    new Format[]{null},
                    new Object[]{subprocName},
                    false));
          }
        }
        // now iterate all devices and check for the subproc
        RecordIterator devProcOnDevice =
          getIterator(m_schDeviceProcedureTable);
        // Every subprocedure is checked against every device row, so two subprocedures and three
        // devices can add up to six warnings.
        while(devProcOnDevice.next(session)){
          String deviceID = devProcOnDevice.getValue(session,"0EDI");
          boolean foundOnDevice = false;
          String deviceName = "";
          RecordIterator device = 
            devProcOnDevice.getIterator(m_schDeviceTable);
          while (device.next(session)){
             deviceName = device.getValue(session,"0DNA");
            //get all procedures supported by this device
            Properties filters = new Properties();
            // The 0EPI values of rows with this 0EDI are the procedures the device supports; break
            // leaves only this inner loop, and foundOnDevice stays true for the rest of the device
            // loop.
            filters.setProperty("0EDI",deviceID);
            MTDBIterator allDevProc =
              getMTDBIterator(new String[] {"0EPI"},filters);
            while(allDevProc.next(session)){
              String supProcID =
                allDevProc.getValue(session,"0EPI");

              if(subprocID.equals(supProcID)){
                foundOnDevice = true;
                break;
              }
            }
          }
          // The warning names the last 0DNA read; with no device record, deviceName stays empty
          // and the warning is still added.
          if(!foundOnDevice){
            m_warnings.add(
                LocalizedMessage
                .getCompoundMessage("DEFAULT_SCH_PROCEDURE_VALIDATOR_SUBPROCEDURE_NOT_SUPPORTED",
                    new Format[]{null,null},
                    new Object[]{subprocName,deviceName},
                    false));
          }
        }
      }
    }
  }
}
