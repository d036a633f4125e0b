package mellevex.expression;

import mellevex.exception.IMException;

/**
 * IMExpressionFunctionAge
 * Gets the difference in years between two dates
 * age(date1, date2) = date1-date2
 * Both date1 and date2 must be of type 'datetime', the result will
 * be a number
 */
public class IMExpressionFunctionAge extends IMExpressionFunction {


    /**
     * Syntax:
     * @param context
     * @param parameters
     * @return
     * @throws mellevex.exception.IMException
     */
    public IMExpression getResult(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        int paramNum = parameters.length;
        // Exactly two parameters are allowed; the first is the later date and the second the
        // earlier one.
        if ((paramNum < 2) || (paramNum > 2)) {
            throw new IMException("Function 'age' called with " + paramNum + " parameters");
        }
        String resultType = null;
        String leftType = parameters[0].getType();
        String rightType = parameters[1].getType();
        if (!leftType.equals("datetime") || !rightType.equals("datetime")) {
            throw new IMException("Function 'age' called with illegal types: " + leftType + " and " + rightType);
        }
        resultType = "number";
        return new IMExpression(resultType);
    }

    /**
     * SQL query:
     * according to the difference between YEARs, MONTHs and days of both parameters
     * @param context
     * @param parameters
     * @return
     * @throws mellevex.exception.IMException
     */
    public IMExpression getSQL(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        getResult(context, parameters); // just to check the context
        String resultSQL = "";
        // The year difference is reduced by one when the later date's month and day fall before
        // those of the earlier date, which counts only completed years.
        resultSQL += " YEAR(" + parameters[0].getSQL() + ") - YEAR(" + parameters[1].getSQL() + ") ";
        resultSQL += " - ( MONTH(" + parameters[1].getSQL() + ") > MONTH(" + parameters[0].getSQL() + ")" + " )";
        resultSQL += " - ( MONTH(" + parameters[1].getSQL() + ") = MONTH(" + parameters[0].getSQL() + ") AND ";
        resultSQL += " DAYOFMONTH(" + parameters[1].getSQL() + ") > DAYOFMONTH(" + parameters[0].getSQL() + ") ) ";
        return new IMExpression("number", resultSQL);
    }

    /**
     * Gets the exact age
     * @param context
     * @param parameters
     * @return
     * @throws mellevex.exception.IMException
     */
    public IMExpression getValue(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        getResult(context, parameters); // just to check the context
        int year0 = 0;
        int month0 = 0;
        int day0 = 0;
        String value0 = parameters[0].getValue();
        try {
            // Values are read as yyyyMMdd prefixes. A value that is too short or not numeric
            // leaves the fields of that date at 0 instead of raising an error.
            year0 = Integer.parseInt(value0.substring(0, 4));
            month0 = Integer.parseInt(value0.substring(4, 6));
            day0 = Integer.parseInt(value0.substring(6, 8));
        } catch (Throwable t) {
        // simply no data -> 0
        }
        int year1 = 0;
        int month1 = 0;
        int day1 = 0;
        String value1 = parameters[1].getValue();
        try {
            year1 = Integer.parseInt(value1.substring(0, 4));
            month1 = Integer.parseInt(value1.substring(4, 6));
            day1 = Integer.parseInt(value1.substring(6, 8));
        } catch (Throwable t) {
        // simply no data -> 0
        }
        // For example, 20240301 against 20000415 gives 24, minus 1 because April is later than
        // March, so 23.
        int age = year0 - year1;
        if ((month1 > month0) || ((month1 == month0) && (day1 > day0))) {
            age--;
        }
        return new IMExpression("number", "", null, "" + age);
    }
}
