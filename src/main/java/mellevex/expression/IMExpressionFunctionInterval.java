/*
 * Turns a number operand into an interval-typed value, which the greater and less comparisons
 * accept only against another interval. getSQL applies SQL FLOOR to the operand, while getValue
 * converts the value string through IMExpressionHelper.floatToInt. getResult, called first by
 * both, requires exactly one number argument.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionInterval extends IMExpressionFunction {

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Interval' called with "+paramNum+" parameters");
        String resultType = "interval";
        if (parameters[0].getType()!="number") throw new IMException("Function 'Interval' called with illegal type: "+parameters[0].getType());
        return new IMExpression(resultType);
    }

    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actSQL = parameters[0].getSQL();
        // FLOOR rounds toward minus infinity; e.g. 2.7 gives 2 and -2.3 gives -3.
        String resultSQL = " FLOOR( "+actSQL+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actValue = (String)parameters[0].getValue();
        int act = IMExpressionHelper.floatToInt(actValue);
        return new IMExpression(resultExp.getType(), "", null, ""+act);
    }
    
}
