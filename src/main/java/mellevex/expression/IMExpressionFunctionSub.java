/*
 * Subtracts the second of exactly two typed parameters from the first, for numbers, sizes,
 * intervals and datetimes. getResult maps each allowed pair of types to a result type. getSQL and
 * getValue call it first, then pick the matching SQL form or Java computation from the operand
 * types. Intervals are handled as whole seconds, so datetime minus datetime yields seconds and
 * datetime minus interval moves a datetime back by seconds.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class IMExpressionFunctionSub extends IMExpressionFunction {

    public IMExpressionFunctionSub() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum < 2 || paramNum > 2) throw new IMException("Function 'Sub' called with " + paramNum + " parameters"); 
        String resultType = null; 
        String leftType = parameters[0].getType(); 
        String rightType = parameters[1].getType(); 
        // Allowed pairs are: number-number gives number; any mix of size and number, or size-size,
        // gives size; interval-interval gives interval; datetime-datetime gives interval;
        // datetime-interval gives datetime. Interval minus datetime, or number minus interval,
        // throws.
        if (leftType.equals("number") && rightType.equals("number")) {
            resultType = "number";
        } else if (leftType.equals("size") && rightType.equals("number")) {
            resultType = "size"; 
        } else if (leftType.equals("number") && rightType.equals("size")) {
            resultType = "size";
        } else if (leftType.equals("size") && rightType.equals("size")) {
            resultType = "size";
        } else if (leftType.equals("interval") && rightType.equals("interval")) {
            resultType = "interval";
        } else if (leftType.equals("datetime") && rightType.equals("datetime")) {
            resultType = "interval";
        } else if (leftType.equals("datetime") && rightType.equals("interval")) {
            resultType = "datetime";
        } else throw new IMException("Function 'Sub' called with illegal types: " + leftType + " and " + rightType); 
        return (new IMExpression(resultType)); 
    }

    /**
     * Wraps an interval operand's SQL as 'interval ( x ) second' when the result type is datetime.
     * For every other type pair the SQL is returned unchanged.
     */
    protected String convertDateTime(String resultType, String actType, String actSQL) {

        String resultSQL = actSQL;
        if (resultType.equals("datetime") && actType.equals("interval")) {
            resultSQL = " interval ( " + actSQL + " ) second ";
        }

        return resultSQL;
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String resultType = resultExp.getType(); 
        String leftType = parameters[0].getType(); 
        String leftSQL = parameters[0].getSQL(); 
        String rightType = parameters[1].getType(); 
        String rightSQL = parameters[1].getSQL(); 
        String resultSQL = null;
        // Number and size results both use plain subtraction, which also covers the size-number
        // and number-size pairs.
        if (resultType.equals("number") || resultType.equals("size")) {
            resultSQL = " ( " + leftSQL + " - " + rightSQL + " ) ";  
        } else if (leftType.equals("interval") && rightType.equals("interval")) {
            resultSQL = " ( " + leftSQL + " - " + rightSQL + " ) ";  
        } else if (leftType.equals("datetime") && rightType.equals("datetime")) {
            // TIMESTAMPDIFF returns its third argument minus its second, so right is passed first
            // to get left minus right in seconds; e.g. left 10:00:30 and right 10:00:00 give 30.
            resultSQL = " TIMESTAMPDIFF( SECOND, " + rightSQL + ", " + leftSQL + " ) ";  
        } else if (leftType.equals("datetime") && rightType.equals("interval")) {
            resultSQL = " ( " + leftSQL + " - INTERVAL " + rightSQL + " SECOND ) ";  
        }

        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String resultType = resultExp.getType(); 

        /* Get type and value of left parameter */
        String leftType = parameters[0].getType(); 
        String leftValue = parameters[0].getValue(); 
        /* Get type and value of right parameter */
        String rightType = parameters[1].getType(); 
        String rightValue = parameters[1].getValue(); 

        String resultValue = null; 
        // Number, size and interval results are computed as ints. Decimal text such as '2.5' fails
        // parseInt and becomes an IMException that names both values.
        if (resultType.equals("number") || resultType.equals("size") || 
            (leftType.equals("interval") && rightType.equals("interval"))) {
            try {
                int leftInt = Integer.parseInt(leftValue); 
                int rightInt = Integer.parseInt(rightValue); 
                resultValue = "" + (leftInt - rightInt); 
            } catch(NumberFormatException ex) {
                throw new IMException("Strange numbers or intervals in function Sub: " + leftValue + " , " + rightValue); 
            }

        } else if (leftType.equals("datetime") && rightType.equals("datetime")) {
            // Both datetimes go through the shared calendar and seconds helpers. The difference is
            // taken as a BigInteger before being turned into text.
            BigInteger secondsLeft = IMExpressionContext.getSecondsFromCalendar(Helper.getCalendarFromDate(leftValue)); 
            BigInteger secondsRight = IMExpressionContext.getSecondsFromCalendar(Helper.getCalendarFromDate(rightValue)); 
            resultValue = "" + secondsLeft.subtract(secondsRight); 
        } else if (leftType.equals("datetime") && rightType.equals("interval")) {
            GregorianCalendar cal = Helper.getCalendarFromDate(leftValue); 
            try {
                // The interval is subtracted by adding its negated seconds to the calendar, which
                // rolls minutes, hours and days as needed; e.g. '90' moves the time back one
                // minute and thirty seconds before it is formatted again.
                int rightInt = Integer.parseInt(rightValue); 
                cal.add(Calendar.SECOND, -rightInt);
                resultValue = Helper.calcDayTimeStr(cal); 
            } catch(NumberFormatException ex) {
                throw new IMException("Strange interval in function Sub: " + rightValue); 
            }
        } 
        return (new IMExpression(resultExp.getType(), "", null, resultValue)); 
    }

}
