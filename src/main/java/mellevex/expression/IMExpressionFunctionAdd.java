/*
 * Implements the add function and the + operator. getResult folds the parameter types left to
 * right into one result type, and getSQL and getValue each call it first, so the same type rules
 * both check the input and choose how the parameters are joined. Strings concatenate, numbers and
 * sizes sum as integers, and intervals are counted in seconds and added to a datetime. A single
 * parameter is passed through unchanged and zero parameters are rejected.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Adds strings, numbers, sizes, and intervals to datetimes.
 */
public class IMExpressionFunctionAdd extends IMExpressionFunction {

    /**
     * Type inference builds the type up pair by pair: number then string gives string, and
     * interval, datetime, interval gives datetime. A second datetime then meets a datetime result
     * and is rejected, so at most one datetime can take part in a sum.
     */
    public IMExpression getResult(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        int paramNum = parameters.length;
        if (paramNum == 0) {
            throw new IMException("Function 'Add' called with 0 parameters");
        }
        String resultType = parameters[0].getType();
        if (paramNum == 1) {
            return new IMExpression(resultType);
        }
        // > 1 parameters
        for (int i = 1; i < paramNum; i++) {
            // see type compatibility
            String actType = parameters[i].getType();
            // Equal types keep the result type, e.g. number plus number stays number; the only
            // exception is two datetimes, which cannot be added.
            if (resultType.equals(actType)) {
                // as datetime is different for functions..
                if (actType.equals("datetime")) {
                    throw new IMException("Function 'Add' called with illegal types: " + resultType + " and " + actType);
                }
            } else if ((actType.equals("string") && resultType.equals("number"))
                    || (actType.equals("number") && resultType.equals("string"))) {                
                resultType = "string";
            } else if ((actType.equals("datetime") && resultType.equals("interval"))
                    || (actType.equals("interval") && resultType.equals("datetime"))) {                
                resultType = "datetime";
            // size and number compatible for adding
            } else if ((actType.equals("size") && resultType.equals("number"))
                    || (actType.equals("number") && resultType.equals("size"))) {             
                resultType = "size";
            } else {
                throw new IMException("Function 'Add' called with illegal types: " + resultType + " and " + actType);
            }
        }
        return new IMExpression(resultType);
    }

    /**
     * Wraps an interval operand as a SQL interval of seconds when the sum is a datetime; in every
     * other case, including a sum of intervals only, the SQL is returned as is.
     */
    protected String convertDateTime(String resultType, String actType, String actSQL) {
        if (resultType.equals("datetime")
                && actType.equals("interval")) {
            return " interval ( " + actSQL + " ) second ";
        }
        return actSQL;
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        int paramNum = parameters.length;
        if (paramNum == 0) {
            throw new IMException("Function 'Add' called with 0 parameters");
        } else if (paramNum == 1) { // single parameter is passed through
            // The pass-through keeps the formula, so the single term still carries its source
            // text.
            return new IMExpression(parameters[0].getType(), parameters[0].getSQL(), parameters[0].getFormula());
        } else {
            // Builds one bracketed SQL expression: numbers a and b give ( a + b ), strings give
            // CONCAT( a,b ), and datetime d plus interval i gives ( d + interval ( i ) second ).
            IMExpression resultExp = getResult(context, parameters);
            String resultType = resultExp.getType();
            String resultSQL = null;
            // evaluate first parameter
            String actSQL = parameters[0].getSQL();
            String actType = parameters[0].getType();
            if (resultType.equals("string")) {
                resultSQL = " CONCAT( " + actSQL;
            } else if (resultType.equals("number") || resultType.equals("size")) {
                resultSQL = " ( " + actSQL;
            } else if (resultType.equals("datetime")
                    || resultType.equals("interval")) {
                // datetime adding only works to interval so no error!
                resultSQL = " ( " + convertDateTime(resultType, actType, actSQL);
            }
            // now eval the rest
            for (int i = 1; i < paramNum; i++) {
                actSQL = parameters[i].getSQL();
                actType = parameters[i].getType();
                if (resultType.equals("string")) {
                    resultSQL += "," + actSQL;
                } else if (resultType.equals("number") || resultType.equals("size")) {
                    resultSQL += " + " + actSQL;
                } else if (resultType.equals("datetime")
                        || resultType.equals("interval")) {
                    resultSQL += " + " + convertDateTime(resultType, actType, actSQL);
                }
            }
            // close bracket here
            resultSQL += " ) ";
            return new IMExpression(resultExp.getType(), resultSQL);
        }
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        int paramNum = parameters.length;
        if (paramNum == 0) {
            throw new IMException("Function 'Add' called with 0 parameters");
        } else if (paramNum == 1) { // single parameter is passed through
            // The pass-through keeps the formula and value of the single term as they are.
            return new IMExpression(parameters[0].getType(), "", parameters[0].getFormula(), parameters[0].getValue());
        } else {
            // Evaluates in Java rather than SQL. Strings are joined, e.g. number 5 and string x
            // give 5x. Numbers, sizes and intervals are parsed as int and summed, e.g. 2 and 3
            // give 5, and a value that is not an integer raises NumberFormatException rather than
            // IMException.
            IMExpression resultExp = getResult(context, parameters);
            String resultType = resultExp.getType();
            String actValue = parameters[0].getValue();
            String actType = parameters[0].getType();
            String resultValue = null;
            int resultValueInt = 0;
            int resultSeconds = 0;
            // For a datetime sum, the calendar holds the one datetime parameter and resultSeconds
            // collects every interval, so the seconds are applied once at the end, whatever
            // position the datetime has.
            GregorianCalendar resultCal = null;
            if (resultType.equals("string")) {
                resultValue = actValue;
            }
            else if (resultType.equals("datetime")) {
                // So added this will be a datetime as long as there's at least one datetime added..
                if (actType.equals("datetime")) {
                    resultCal = Helper.getCalendarFromDate(actValue);
                } else if (actType.equals("interval")) {
                    try {
                        resultSeconds = Integer.parseInt(actValue);
                    } catch (NumberFormatException e) {
                        // An interval that is not an integer is reported as IMException here,
                        // unlike a bad number in the integer branch.
                        throw new IMException("Strange Interval in Add method: "+actValue);
                    }
                }
            } else {
                resultValueInt = Integer.parseInt(actValue);
            }
            // So far evaluated first parameter
            // Deal with the rest
            for (int i = 1; i < paramNum; i++) {
                // see type compatibility
                actValue = parameters[i].getValue();
                actType = parameters[i].getType();
                if (resultType.equals("string")) {
                    resultValue = resultValue + actValue;
                }
                else if (resultType.equals("datetime")) {
                    if (actType.equals("datetime")) {
                        resultCal = Helper.getCalendarFromDate(actValue);
                    } else if (actType.equals("interval")) {
                        int actValueInt;
                        try {
                            actValueInt = Integer.parseInt(actValue);
                            resultSeconds += actValueInt;
                        } catch (NumberFormatException e) {
                            throw new IMException("Strange Interval in Add method: "+actValue);
                        }
                    }
                } else {
                    resultValueInt += Integer.parseInt(actValue);
                }
            }
            // Compose result value
            if (resultType.equals("number") || resultType.equals("size") 
                 || resultType.equals("interval"))
            {
                 resultValue = "" + resultValueInt;
            } else if (resultType.equals("datetime")) {
                 // Adds the collected seconds, e.g. 3600 moves the date one hour on, then formats
                 // the calendar back into the date string form produced by Helper.
                 resultCal.add(Calendar.SECOND, resultSeconds);
                 resultValue = Helper.calcDayTimeStr(resultCal);
            }
            // The result carries only the type and the computed value, with empty SQL and no
            // formula.
            return new IMExpression(resultExp.getType(), "", null, resultValue);
        }
    }
}
