/*
 * Extracts the month of a datetime operand as a number. getSQL wraps the operand in SQL MONTH, and
 * getValue parses two characters of the value string at a fixed position. Both call getResult
 * first, which requires exactly one datetime argument.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionMonth extends IMExpressionFunction {
    
    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Month' called with "+paramNum+" parameters");
        String resultType = "number";
        if (parameters[0].getType()!="datetime") throw new IMException("Function 'Month' called with illegal type: "+parameters[0].getType());
        return new IMExpression(resultType);
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actSQL = parameters[0].getSQL();
        String resultSQL = " MONTH( "+actSQL+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }

    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actValue = (String)parameters[0].getValue();
        String resValue;
        int mon=0;
        try {
            // The characters at positions 4 and 5 are parsed; e.g. "09" there gives 9, and a value
            // shorter than 6 characters fails.
            mon = Integer.parseInt(actValue.substring(4, 6));
        }
        catch(Throwable e) {
            throw new IMException("Invalid month value in:"+actValue);
        }
        resValue = ""+mon;
        return new IMExpression(resultExp.getType(), "", null, resValue);
    }
    
}
