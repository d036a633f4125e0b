/*
 * Extracts the minute of a datetime operand as a number. getSQL wraps the operand's SQL in MINUTE,
 * and getValue parses two characters of the value string at a fixed position. getResult, called
 * first by both, requires exactly one datetime argument.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionMinute extends IMExpressionFunction {

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Minute' called with "+paramNum+" parameters");
        String resultType = "number";
        if (parameters[0].getType()!="datetime") throw new IMException("Function 'Minute' called with illegal type: "+parameters[0].getType());
        return new IMExpression(resultType);
    }

    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actSQL = parameters[0].getSQL();
        String resultSQL = " MINUTE( "+actSQL+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String actValue = (String)parameters[0].getValue();
        String resValue;
        int Minute=0;
        try {
            // The characters at positions 11 and 12 are parsed; e.g. "05" there gives 5.
            Minute = Integer.parseInt(actValue.substring(11, 13));   // get only the Minute
        }
        catch(Throwable e) {
            throw new IMException("Invalid Minute value in:"+actValue);
        }
        resValue = ""+Minute;
        return new IMExpression(resultExp.getType(), "", null, resValue);
    }
    
}
