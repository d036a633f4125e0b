/*
 * Checks a set of StateRanges at construction and records each problem in the object from
 * StateRangesValidateError.getInstance(true), which hasValidateError and
 * getValidateErrorResultMessage then query by error type and StateRanges name. The constructor
 * keys the inputs by name and calls validateStateRanges, which walks each StateRanges' ranges to
 * collect status names and assign values, then runs checkRangeOverlap on the names and
 * checkRangeConsistency on the assign values sorted in a TreeMap. Ranges without a plain name are
 * keyed as locale%name.
 */
package mellevex.dicom;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class validates StateRanges.
 */
public class StateRangesValidator {

	private static final String UNKNOWN_ASSIGN_VALUE = 
		"STATERANGESVALIDATOR_UNKNOWN_ASSIGN_VALUE";
	private static final String OUT_OF_BOUNDS_ASSIGN_VALUE = 
		"STATERANGESVALIDATOR_OUT_OF_BOUNDS_ASSIGN_VALUE";
	private static final String RANGE_OVERLAP = 
		"STATERANGESVALIDATOR_RANGE_OVERLAP";
	private static final String WRONG_RANGE_CONSISTENCY = 
		"STATERANGESVALIDATOR_WRONG_RANGE_CONSISTENCY";
	private static final String WRONG_STATUS_NAME = 
		"STATERANGESVALIDATOR_WRONG_STATUS_NAME";
	private static final String OTHER_PROPERTIES_NOT_SET = 
		"STATERANGESVALIDATOR_OTHER_PROPERTIES_NOT_SET";

	private Map<String, StateRanges> stateRangesMap;
	private StateRangesValidateError srValidateError = 
													StateRangesValidateError.getInstance(true);
	
	/**
	 * Accepts five of the error type constants; OTHER_PROPERTIES_NOT_SET is not among them, and
	 * null gives false.
	 */
	public static boolean isValidErrorType(String validateErrorType) {
		if ((validateErrorType != null) &&
				(
					(validateErrorType.equals(UNKNOWN_ASSIGN_VALUE)) ||
					(validateErrorType.equals(OUT_OF_BOUNDS_ASSIGN_VALUE)) ||
					(validateErrorType.equals(RANGE_OVERLAP)) ||
					(validateErrorType.equals(WRONG_RANGE_CONSISTENCY)) ||
					(validateErrorType.equals(WRONG_STATUS_NAME))
				)
			)
		{
			return true;
		}
		return false;
	}

	public StateRangesValidator(StateRanges... stateRangesArray) {
		String stateRangesName;

		stateRangesMap = new HashMap<String, StateRanges>();
		// Null entries and entries without a name are skipped; a later StateRanges with the same
		// name replaces the earlier one.
		for (StateRanges stateRanges : stateRangesArray) {
			if (stateRanges == null) {
				continue;
			}
      
			stateRangesName = stateRanges.getStateRangesName();
			if (stateRangesName != null) {
				stateRangesMap.put(stateRangesName, stateRanges);
			}
		}

		// Validation runs only here, so the error queries reflect the ranges as they were at
		// construction.
		validateStateRanges();
	}
	
	public String getValidateErrorResultMessage(
			String validateErrorType, String stateRangeName) {
		return srValidateError.getValidateErrorResultMessage
														(validateErrorType, stateRangeName);
	}

	public Boolean hasValidateError(
			String validateErrorType, String stateRangeName) {
		return srValidateError.hasValidateError(validateErrorType, stateRangeName);
	}
	
	private void validateStateRanges() {		
		String statusName, stateRangesName, locale;
		StateRanges srCurr;
		StateRanges.Range[] rangesArray;
		LinkedList<String> rangeStatusNamesList;
		int rangeMin, rangeMax, rangeAssign;
		TreeMap<Integer, String> assignNumbersMap;
		
		if (stateRangesMap.size() == 0) {
			return;
		}
		
		Set<String> stateRangesNamesSet = stateRangesMap.keySet();
		if (stateRangesNamesSet == null) {
			return;
		}
		
		for (String curStateRangesName : stateRangesNamesSet) {
			if ((curStateRangesName == null) || (curStateRangesName.isEmpty())) {
				continue;
			}
      
			stateRangesName = curStateRangesName;
			rangeStatusNamesList = new LinkedList<String>();
			srCurr = stateRangesMap.get(stateRangesName);
			if (srCurr == null) {
				continue;
			}
			
			assignNumbersMap = null;
			rangesArray = srCurr.getAllRanges();
			if (rangesArray == null) {
				continue;
			}
			
			for (StateRanges.Range range : rangesArray) {
				if (range == null) {
					continue;
				}
				statusName = range.getRangeName();
				locale = null;
				// A range without a plain name is identified by its first locale and its name
				// there, stored as "locale%name" so later getRange lookups use the same key.
				if (statusName == null) {
					locale = range.getFirstLocale();
					statusName = range.getRangeName(locale);
				} 
				// WRONG_STATUS_NAME is raised only when the range has a plain name and its first
				// locale is the literal "wrong".
				if (locale == null && "wrong".equals(range.getFirstLocale())) {
					srValidateError.addValidateError(WRONG_STATUS_NAME, 
							stateRangesName, statusName);					
				}
				if (locale != null) {
					rangeStatusNamesList.add(locale + "%" + statusName);
				} else {
					rangeStatusNamesList.add(statusName);
				}
				
				int[] rangeAndAssignNumber = range.getRangeAndAssignNumber();
				// Two numbers mean no assign value was given: it is reported and the first number
				// is used as the assign value; three numbers are min, max and assign.
				if (rangeAndAssignNumber.length == 2) {
					srValidateError.addValidateError(UNKNOWN_ASSIGN_VALUE, 
							stateRangesName,statusName);
					
					rangeAssign = rangeAndAssignNumber[0];					
				} else {	
					rangeMin = rangeAndAssignNumber[0];
					rangeMax = rangeAndAssignNumber[1];
					rangeAssign = rangeAndAssignNumber[2];
          
					// An assign value outside [min, max] is reported and replaced by min; range
					// 10–19 with assign 25 is recorded under 10.
					if ((rangeAssign < rangeMin) || (rangeAssign > rangeMax)) {
						srValidateError.addValidateError(OUT_OF_BOUNDS_ASSIGN_VALUE, 
								stateRangesName, statusName);
						
						rangeAssign = rangeMin;
					}
				}
        
				if (assignNumbersMap == null) {
					assignNumbersMap = new TreeMap<Integer, String>();
				}
				// Keyed by assign value, so ranges come out ascending; two ranges with the same
				// assign value keep only the later name for the consistency check.
				assignNumbersMap.put(rangeAssign, 
						locale != null ? locale + "%" + statusName : statusName);
			}
			
			checkRangeOverlap(rangeStatusNamesList, stateRangesName);
			checkRangeConsistency(assignNumbersMap, srCurr);
		}
	}
	
	private void checkRangeOverlap(
			List<String> rangeStatusNamesList, String stateRangesName) {
		String rangeStatusNames, checkRangeStatusName;
		StateRanges sr;
		StateRanges.Range range, checkRange;
		int checkRangeMin, checkRangeMax, rangeMin, rangeMax;
		int[] rangeMinMaxAssign, checkRangeMinMaxAssign;
		
		if ((rangeStatusNamesList == null) || (stateRangesName == null)) {
			return;
		}
		
		sr = stateRangesMap.get(stateRangesName);
		
		// Compares every collected name with every other; bounds are inclusive and each name is
		// reported at most once because of the break, though both members of an overlapping pair
		// get reported.
		for (String curStatusName : rangeStatusNamesList) {
			checkRangeStatusName = curStatusName;
			if ((checkRangeStatusName == null) || (checkRangeStatusName.isEmpty())) {
				continue;
			}
			
			checkRange = sr.getRange(checkRangeStatusName);
			if (checkRange == null) {
				continue;
			}
			checkRangeMinMaxAssign = checkRange.getRangeAndAssignNumber();
			if ((checkRangeMinMaxAssign == null) || (checkRangeMinMaxAssign.length < 2)) {
				continue;
			}
            
			checkRangeMin = checkRangeMinMaxAssign[0];
			checkRangeMax = checkRangeMinMaxAssign[1];
			for (String tmpStatusName : rangeStatusNamesList) {
				rangeStatusNames = tmpStatusName;
				if ((rangeStatusNames == null) || 
						(checkRangeStatusName.equals(rangeStatusNames))) {
					continue;
				}
  
				range = sr.getRange(rangeStatusNames);
				if (range == null) {
					continue;
				}
				rangeMinMaxAssign = range.getRangeAndAssignNumber();
				if ((rangeMinMaxAssign == null) || (rangeMinMaxAssign.length < 2)) {
					continue;
				}

				rangeMin = rangeMinMaxAssign[0];
				rangeMax = rangeMinMaxAssign[1];
		
				boolean bCheckRangeContains = (rangeMin >= checkRangeMin) && 
												(rangeMax <= checkRangeMax);
		
				boolean bCheckRangeContained = (checkRangeMin >= rangeMin) && 
				(checkRangeMax <= rangeMax); 
				
				// With the containment tests this flags any shared value: 10–19 against 15–25
				// overlaps through the second clause, 10–19 and 19–25 share 19, while 10–19 and
				// 20–29 do not.
				boolean bRangeOverlap = (rangeMin <= checkRangeMin) && 
											(rangeMax >= checkRangeMin) ||
               					 		(rangeMin <= checkRangeMax) && 
               					 								(rangeMax >= checkRangeMin);
             
				if ((bCheckRangeContains) || (bCheckRangeContained) || (bRangeOverlap)) {
					int startIndex = checkRangeStatusName.indexOf("%");					
					String strStatusName;					
					if (startIndex != -1) {
						strStatusName = checkRangeStatusName.substring(startIndex + 1);
					} else {
						strStatusName = checkRangeStatusName;
					}
					srValidateError.addValidateError(
										RANGE_OVERLAP, stateRangesName, strStatusName);
					break;
				}
			}
		}
	}
	
	private void checkRangeConsistency(
			TreeMap<Integer, String> assignNumbersMap, StateRanges stateRanges) {
		String statusName = null;
		int prevRangeMax, rangeMin;
		
		if ((assignNumbersMap == null) || (stateRanges == null)) {
			return;
		}
		
		// Starting one below the overall minimum forces the lowest-assigned range to begin at that
		// minimum or lower.
		prevRangeMax = stateRanges.getMinimumOfStateRanges() - 1;
		Set<Integer> assignNumbersSet = assignNumbersMap.keySet();
		// Each range, in ascending assign order, must start no later than one past the previous
		// max, so gaps are reported but overlaps pass; with overall 0–99, ranges 0–49 then 60–99
		// fail at 60 because 60 > 50.
		for (Integer assignNumber : assignNumbersSet) {
			if (assignNumber == null) {
				continue;
			}
			
			statusName = assignNumbersMap.get(assignNumber);
			StateRanges.Range range = stateRanges.getRange(statusName);
			if (range == null) {
				continue;
			}
			int[] rangeAndAssignNumber = range.getRangeAndAssignNumber();
			if ((rangeAndAssignNumber == null) || (rangeAndAssignNumber.length < 2)) {
				continue;
			}
			rangeMin = rangeAndAssignNumber[0];
			if (rangeMin > (prevRangeMax + 1)) {
				int beginIndex = statusName.indexOf("%");
				if (beginIndex != -1) {
					statusName = statusName.substring(beginIndex + 1);
				}
				srValidateError.addValidateError(WRONG_RANGE_CONSISTENCY, 
						stateRanges.getStateRangesName(), statusName);
			}
			prevRangeMax = rangeAndAssignNumber[1];
		}
    
		// A last max below the overall maximum leaves the top uncovered; the error names the last
		// status visited, which may still carry its locale prefix.
		if (prevRangeMax < stateRanges.getMaximumOfStateRanges()) {
			srValidateError.addValidateError(WRONG_RANGE_CONSISTENCY, 
					stateRanges.getStateRangesName(), statusName);
		}
	}
}
