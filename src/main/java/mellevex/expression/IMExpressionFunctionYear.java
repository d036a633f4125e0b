/*
 * Implements the YEAR expression function, whose result type is "number". getResult checks the
 * parameter count and type, and both getSQL and getValue call it before reading parameters[0].
 * getSQL wraps the argument's SQL in YEAR( … ), while getValue parses the year from the first four
 * characters of the argument's value.
 */
package mellevex.expression;

import mellevex.exception.IMException;

/**
 * Funktion YEAR, liefert Jahr aus Datumsfeldern
 * 
 */
public class IMExpressionFunctionYear extends IMExpressionFunction {

    public IMExpressionFunctionYear() {
        super();
    }

    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum != 1)
            throw new IMException("Function 'Year' called with " + paramNum + " parameters");
        String resultType = "number";
        if (parameters[0].getType() != "datetime") {
            throw new IMException("Function 'Year' called with illegal type: " + parameters[0].getType());
        }

        return new IMExpression(resultType);
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        // The checks in getResult run first, so a wrong parameter count throws before
        // parameters[0] is touched.
        IMExpression resultExp = getResult(context, parameters);
        String actSQL = parameters[0].getSQL();
        String resultSQL = " YEAR( " + actSQL + " ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        // Format des DateTime-Value: vorne immer YYYY
        String actValue = parameters[0].getValue();
        int year = 0;
        try {
            // Any failure, such as a null value, fewer than four characters or non-digits, becomes
            // an IMException; "0042x" yields 42.
            year = Integer.parseInt(actValue.substring(0, 4));
        } catch (Throwable th) {
            throw new IMException("Invalid year value in:" + actValue);
        }
        String resValue = "" + year;
        return new IMExpression(resultExp.getType(), "", null, resValue);
    }
}
