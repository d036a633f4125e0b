/*
 * Checks scheduling orders in two passes. preValidate sets mandatory marks, derives 0ZMN from the
 * patient's age, and, on a "fieldChange" refresh, copies procedure cost into 0ZAM, recomputes the
 * 0ZBA balance, and copies patient-insurer and patient columns onto the order. validate then adds
 * warnings to m_warnings by walking the order-insurer, patient, procedure and related-procedure
 * tables. Those warnings cover uniqueness, referrers, certificates, pregnancy, contrast and
 * modality risks, payment conflicts and laterality. An order whose 0ZBL is "yes" skips the
 * mandatory marks in preValidate and the uniqueness, referrer and laterality checks in validate.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.text.Format;
import java.util.GregorianCalendar;

public class DefaultschOrderValidator extends DBValidator {

   protected void preValidate(Session session) {
      String block = getValue(session,"0ZBL");
      // Any 0ZBL value other than exactly "yes", including null, is treated as not blocked.
      boolean isBlock = "yes".equals(block);
      if (!isBlock) {
          setMandatoryError("0ZPI");
          setMandatoryError("0ZRI");
          setMandatoryWarning("0YRI");
        }
      
      getValue(session, "0ZST");

      //Mark whether the patient is under 18 at the order date
      RecordIterator patient = getIterator(m_schPatientTable);
      // The 18th birthday is added to the birth date and compared strictly with the order date. A
      // patient whose 18th birthday falls on the order date itself is not "before" it and is
      // therefore marked "yes". Birth dates that are "" or "_", and any date that fails to parse,
      // leave 0ZMN unchanged.
      while (patient.next(session)) {
         String birthDate = patient.getValue(session,"0BDT");
         if (!"".equals(birthDate) && !"_".equals(birthDate)) {
            try {
               GregorianCalendar patCal = getCalendarFromDate(birthDate);
               patCal.add(GregorianCalendar.YEAR, 18);
               GregorianCalendar compareCal = getOrderCalendar();
               if (patCal.before(compareCal)) {
                  setValue("0ZMN", "no");
               } else {
                  setValue("0ZMN", "yes");
               }
            } catch(Exception e) {
               //intentionally ignored
            }
         }
      }
      
      //Every unilateral procedure requires the laterality field
     RecordIterator proc = getIterator(m_schProcedureTable);
     // One unilateral procedure is enough to make 0ZLA a mandatory warning; validate later checks
     // the same rule in the other direction as well.
     while (proc.next(session)) {
    String procLaterality = proc.getValue(session, "0HLA");
    if("Unilateral".equals(procLaterality)){
       setMandatoryWarning("0ZLA");
    }
     }

     String refreshingColid = getRefreshingColid();     
     String refreshType = getRefreshType();
     if ("fieldChange".equals(refreshType)) {
         // The cost is copied before the balance block below, which also runs for 0ZRI, so the
         // balance is computed from the new 0ZAM. With several procedures, the last non-null 0HCO
         // wins.
         if ("0ZRI".equals(refreshingColid)) {
            RecordIterator procedure = getIterator(m_schProcedureTable);
            while (procedure.next(session)) {
               String cost = procedure.getValue(session, "0HCO");
               if (cost!=null) {
                  setValue("0ZAM", cost);
               }
            }
         }
         
         // The balance is 0ZAM minus every parseable 0QPE. For example, amount 100 with payments
         // "30" and "abc" gives 70, stored as "70.0", while payments 30 and 90 give -20, which is
         // clamped to 0 and stored as "0.0". An unparseable 0ZAM skips the update entirely.
         if ("0ZRI".equals(refreshingColid) || "0QPE".equals(refreshingColid)) {
            String amount = getValue(session, "0ZAM");
            if (amount!=null) {
               try {
                  float floatBalance = Float.parseFloat(amount);
                  RecordIterator orderInsurer = getIterator(m_schOrderInsurerTable);
                  while (orderInsurer.next(session)) {
                     String insCost = orderInsurer.getValue(session, "0QPE");
                     if (insCost != null) {
                        try {
                           float floatInsCost = Float.parseFloat(insCost);
                           floatBalance -= floatInsCost;
                        } catch(Throwable t) {
                           // intentionally ignored
                        }
                     }
                  }
                  
                  if (floatBalance < 0) {
                     floatBalance = 0;
                  }
                  setValue("0ZBA", "" + floatBalance);

               } catch(Throwable t) {
                  // intentionally ignored
               }
            }
         }
         
         RecordIterator orderInsurer = null;
         boolean insurerCopy = false;
         // A 0QPI change limits the copy to the refreshed order-insurer records. A 0ZCS change to
         // "-30" instead re-copies into every order-insurer row. Any other change leaves
         // orderInsurer null and skips the copy.
         if ("0QPI".equals(refreshingColid)) {
            insurerCopy = true;
            orderInsurer = getRefreshingRecords();
         } else if ("0ZCS".equals(refreshingColid) && "-30".equals(getValue(session, "0ZCS"))) {
            insurerCopy = true;
            orderInsurer = getIterator(m_schOrderInsurerTable);
         }
         if (insurerCopy && (orderInsurer != null) && !orderInsurer.isEmpty(session)) {
            while (orderInsurer.next(session)) {
               String patientInsurerID = orderInsurer.getValue(session, "0QPI");
               if (patientInsurerID != null) {
                  RecordIterator patient2 = getIterator(m_schPatientTable);
                  while (patient2.next(session)) {
                     RecordIterator patientInsurer = patient2.getIterator(m_schPatientInsurerTable);
                     while (patientInsurer.next(session)) {
                        String recordID = patientInsurer.getValue(session, "0BID");
                        // Order insurers link to patient insurers by matching 0QPI to 0BID. Only
                        // the matching patient-insurer row is copied, from its 0B* columns into
                        // the current order insurer's 0Q* columns.
                        if (patientInsurerID.equals(recordID)) {
                           String[][] copyFromPatientInsurerToOrderInsurer = {{"0BPO", "0QPO"}, {"0BED", "0QED"}, {"0BTD", "0QTD"}, {"0BGR", "0QGR"}, 
                                                                              {"0BAN", "0QAN"}, {"0BAS", "0QAS"}, {"0BAB", "0QAB"}, {"0BAR", "0QAR"}, 
                                                                              {"0BAE", "0QAE"}, {"0BA2", "0QA2"}, {"0BCI", "0QCI"}, {"0BST", "0QST"}, 
                                                                              {"0BZI", "0QZI"}, {"0BPH", "0QPH"}};
                           copyValues(session, copyFromPatientInsurerToOrderInsurer, patientInsurer, orderInsurer);
                        }
                     }
                  }
               }
            }
         }
         
         // This uses the same "-30" trigger on 0ZCS as the insurer copy above, so that one change
         // refreshes both insurer and patient data on the order.
         if ("0ZPI".equals(refreshingColid) || 
             ("0ZCS".equals(refreshingColid) && "-30".equals(getValue(session, "0ZCS")))) {
            String[][] copyFromPatientToOrder = {{"0PPR", "0ZPR"}, {"0PWA", "0ZWA"}, {"0PBW", "0ZBW"}, {"0PAC", "0ZPA"}, 
                                                  {"0MET", "0ZME"}, {"0HOC", "0ZHC"}, {"0HOB", "0ZHB"}, {"0WWM", "0ZWM"}, 
                                                  {"0PSU", "0ZPS"}, {"0CLA", "0ZCL"}, {"0DIA", "0ZDI"}, {"0MMY", "0ZMM"}, 
                                                  {"0PIV", "0ZPV"}, {"0PGL", "0ZGL"}, {"0PAH", "0ZAH"}, {"0PKP", "0ZKP"}, 
                                                  {"0PIP", "0ZIP"}, {"0PTB", "0ZTB"}, {"0PGB", "0ZGB"}, {"0PIE", "0ZII"}, 
                                                  {"0PWV", "0ZWV"}, {"0PWN", "0ZWN"}, {"0PWP", "0ZWP"}, {"0PWI", "0ZWI"}, 
                                                  {"0PAN", "0ZAC"}, {"0PAP", "0ZAP"}, {"0PAT", "0ZAD"}};
            // Every patient row is copied in turn, so with more than one patient the last row's
            // values remain on the order.
            RecordIterator patient2 = getIterator(m_schPatientTable);
            while (patient2.next(session)) {
               copyValues(session, copyFromPatientToOrder, patient2, null);
            }
         }
       }
   }

   

   public void validate(Session session) {
      String block = getValue(session,"0ZBL");
      boolean isBlock = "yes".equals(block);
      getValue(session, "0ZST");
      getDBValue(session, "0ZST");

      // Blocked orders skip the 0ZAN uniqueness check and the check for at least one referring
      // physician.
      if (!isBlock) {
          this.shouldBeUnique(session, "0ZAN", "orderPage");
          
          RecordIterator orderRefPhys = getIterator(m_schOrderReferrerTable);
          if (orderRefPhys.isEmpty(session)) {
             m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_AT_LEAST_ONE_REF"));
          }
       }
      
      //Warn when the insurer requires a certificate and the order insurer has none.
      RecordIterator orderInsurer = getIterator(m_schOrderInsurerTable);
      // This walks order insurer, then patient, then patient insurer, then insurer. It warns,
      // naming the insurer's 0INA, when 0IPR is "yes" and the order insurer's 0QCN is exactly "".
      // A null 0QCN does not trigger the warning.
      while (orderInsurer.next(session)) {
         String patientInsurerID = orderInsurer.getValue(session, "0QPI");
         if (patientInsurerID != null) {
            RecordIterator patient = getIterator(m_schPatientTable);
            while (patient.next(session)) {
               RecordIterator patientInsurer = patient.getIterator(m_schPatientInsurerTable);
               while (patientInsurer.next(session)) {
                  String recordID = patientInsurer.getValue(session, "0BID");
                  if (patientInsurerID.equals(recordID)) {
                     RecordIterator insurer = patientInsurer.getIterator(m_schInsurerTable);
                     while (insurer.next(session)) {
                        if ("yes".equals(insurer.getValue(session, "0IPR")) && "".equals(orderInsurer.getValue(session, "0QCN"))) {
                           String insName = insurer.getValue(session, "0INA");
                           m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_INSURANCE_COMPANY_CERTIFICATE", new Format[]{null}, new Object[]{insName}, false));
                        }
                     }
                  }
               }
            }
         }
      }
      
      if ("yes".equals(getValue(session, "0ZPR"))) {
         // When 0ZPR is "yes", an attachment of type "Waiver Form" is requested on the order.
         shouldHaveAttachment(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_IS_PREGNANT"), "order", "Waiver Form");
      }
      
      String contrast = getValue(session, "0ZA1");
      // Contrast counts as used unless 0ZA1 is "" or the "---" placeholder; the contrast-dependent
      // checks below read this flag.
      boolean contrastUsed = ((!"".equals(contrast)) && (!"---".equals(contrast)));
      RecordIterator patient = getIterator(m_schPatientTable);
      while (patient.next(session)) {
    	  // Pregnancy and menstrual-period answers raise warnings for any 0SEX other than "F",
    	  // including an empty or unknown value.
    	  if (!"F".equals(patient.getValue(session, "0SEX"))) {
    		  if ("yes".equals(getValue(session, "0ZPR"))) {
    			  m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_PREGNANCY_INDICATED"));
    		  }
    		  if (!"".equals(getValue(session, "0ZLM"))) {
    			  m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_MENSTRUAL_PERIOD_INDICATED"));
    		  }    	  
    	  }
          RecordIterator procedure = getIterator(m_schProcedureTable);
          while (procedure.next(session)) {
             String modality = procedure.getValue(session, "0HTY");
             // This check sits inside the procedure loop, so the kidney warning is added once for
             // each procedure while contrast is used and 0ZKP is "yes".
             if (contrastUsed && "yes".equals(getValue(session, "0ZKP"))) {
                m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_CONTRAST_AGENT_KIDNEY_PROBLEMS"));
             }
    
             // The modality-specific checks depend only on the current procedure's 0HTY. The
             // localized "MR" or "CT" text is passed as the single argument of each compound
             // message.
             if ("MR".equals(modality)) {
                String MR = LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_PROCEDURE_SCHEDULED");
    
                if ("yes".equals(getValue(session, "0ZPA"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_PACEMAKER", new Format[]{null}, new Object[]{MR}, false));
                }
    
                if ("yes".equals(getValue(session, "0ZME"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_METAL_IMPLANTS", new Format[]{null}, new Object[]{MR}, false));
                }
    
                if ("yes".equals(getValue(session, "0ZWM"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_WORKS_WITH_METAL", new Format[]{null}, new Object[]{MR}, false));
                }
                
                if ("yes".equals(getValue(session, "0ZHC"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_CANCER_HISTORY", new Format[]{null}, new Object[]{MR}, false));
                }
                
                if ("yes".equals(getValue(session, "0ZHB"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_BRAIN_TUMOR_HISTORY", new Format[]{null}, new Object[]{MR}, false));
                }
                
                if ("yes".equals(getValue(session, "0ZPS"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_SURGERIES", new Format[]{null}, new Object[]{MR}, false));
                }
    
                if (contrastUsed && "yes".equals(getValue(session, "0ZAH"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_ASTHMA_HEY_FEVER", new Format[]{null}, new Object[]{MR}, false));
                }
    
             } else if ("CT".equals(modality)) {
    
                String CT = LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_CT_PROCEDURE_SCHEDULED");
    
                if ("yes".equals(getValue(session, "0ZDI"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_CT_IS_DIABETIC", new Format[]{null}, new Object[]{CT}, false));
                }
    
                if ("yes".equals(getValue(session, "0ZMM"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_CT_HAS_MULTIPLE_MYELOMA", new Format[]{null}, new Object[]{CT}, false));
                }
    
                if ("yes".equals(getValue(session, "0ZPV"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_CT_HAD_IV_CONTRAST_PROBLEM", new Format[]{null}, new Object[]{CT}, false));
                }
    
                if (contrastUsed && "yes".equals(getValue(session, "0ZGL"))) {
                   m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_CT_TAKES_GLUCOPHAGE", new Format[]{null}, new Object[]{CT}, false));
                }
                
                // The blood-work warning requires 0ZBW "yes" and a 50th birthday strictly before
                // the order date. A patient turning 50 on the order date gets no warning, and an
                // unparseable birth date is silently skipped.
                if ("yes".equals(getValue(session, "0ZBW"))) {
                   String birthDate = patient.getValue(session,"0BDT");
                   if (!"".equals(birthDate)) {
                      try {
                         GregorianCalendar patCal = getCalendarFromDate(birthDate);
                         patCal.add(GregorianCalendar.YEAR, 50);
                         GregorianCalendar orderCal = getOrderCalendar();
                         if (patCal.before(orderCal)) {
                            m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_SCH_ORDER_VALIDATOR_CT_BLOOD_WORK_OVER_50", new Format[]{null}, new Object[]{CT}, false));
                         }
                      } catch(Exception e) {
                         //intentionally ignored
                      }
                   }
                }

    
             }
    
             //Warn when a related procedure may keep this order from being paid.
             String scheduledTime = getValue(session, "0ZSS");
             // Each procedure's inter-relation rows are checked. A row of type "NotPaidInCaseOf"
             // with non-empty 0RPC and 0RU1 and a non-empty scheduled start 0ZSS hands the
             // patient, related procedure, day span and start time to
             // shouldNotBeRelatedProcedures, with 0ZAN and 0ZSS as the columns involved.
             RecordIterator relatedProcedure = procedure.getIterator(m_schProcedureInterRelationTable);
             while (relatedProcedure.next(session)) {
                 String relatedProcID = relatedProcedure.getValue(session, "0RPC");
                 String relatedType = relatedProcedure.getValue(session, "0RTY");
                 String relatedDays = relatedProcedure.getValue(session, "0RU1");
                 
                 if (!"".equals(relatedDays) && !"".equals(relatedProcID) && !"".equals(scheduledTime) && "NotPaidInCaseOf".equals(relatedType)) {
                    String patientID = getValue(session, "0ZPI");
                    String proc = LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_ORDER_MAY_NOT_BE_PAID");
                    this.shouldNotBeRelatedProcedures(session, patientID, relatedProcID, relatedDays, scheduledTime, proc, new String[]{"0ZAN", "0ZSS"});
                 }
             }
                
            
          }
       }
     
     
      if (!isBlock) {
          RecordIterator proc = getIterator(m_schProcedureTable);
         while (proc.next(session)) {
        	String procLaterality = proc.getValue(session, "0HLA");
        	// Null, "" and "-" all count as no laterality. A unilateral procedure without one
        	// warns, and any other procedure with one set also warns. With mixed procedures, both
        	// warnings can appear, once per procedure.
        	if("Unilateral".equals(procLaterality)){
        		String orderLaterality = getValue(session, "0ZLA");
        		if(orderLaterality ==null ||
        				"".equals(orderLaterality) ||
        				"-".equals(orderLaterality)){
        			 m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_NOT_INDICATED"));
        		}
        	}else{
        		String orderLaterality = getValue(session, "0ZLA");
        		if(orderLaterality !=null &&
        				!"".equals(orderLaterality) &&
        				!"-".equals(orderLaterality)){
        			 m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_INDICATED"));
        		}
        	}
          }
     }
      // These are the stored (getDBValue) and current (getValue) scheduled start and end times of
      // the order.
      String oldSchStartTime = getDBValue(session, "0ZSS");
      String oldSchEndTime = getDBValue(session, "0ZSE");
      String newSchStartTime = getValue(session, "0ZSS");
      String newSchEndTime = getValue(session, "0ZSE");
     
      if (!"".equals(oldSchStartTime) && !"".equals(oldSchEndTime) && oldSchStartTime.equals(newSchStartTime) && !oldSchEndTime.equals(newSchEndTime)) {
      }
   }
   
}
