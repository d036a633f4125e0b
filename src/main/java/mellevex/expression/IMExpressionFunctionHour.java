/*
 * Extracts the hour from a datetime operand as a number. getSQL wraps the operand's SQL in the SQL
 * HOUR function, while getValue reads two characters from the operand's value string at a fixed
 * position. getResult, called first by both, enforces exactly one datetime argument.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionHour extends IMExpressionFunction {

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Hour' called with "+paramNum+" parameters");
        String resultType = "number";
        if (parameters[0].getType()!="datetime") throw new IMException("Function 'Hour' called with illegal type: "+parameters[0].getType());
        return new IMExpression(resultType);
    }

    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actSQL = parameters[0].getSQL();
        String resultSQL = " HOUR( "+actSQL+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actValue = (String)parameters[0].getValue();
        String resValue;
        int Hour=0;
        try {
            // The characters at positions 9 and 10 are parsed; e.g. if they are "07" the result is
            // 7, since parseInt drops the leading zero.
            Hour = Integer.parseInt(actValue.substring(9, 11));   // get only the Hour
        }
        catch(Throwable e) {
            throw new IMException("Invalid Hour value in:"+actValue);
        }
        resValue = ""+Hour;
        return new IMExpression(resultExp.getType(), "", null, resValue);
    }
    
}
