package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

/**
 * Implements a three-argument conditional. The first argument must be boolean, and the other two
 * must share a type, which becomes the result type. getSQL builds a SQL IF( cond , a , b ) from
 * the three operands' SQL, and getValue picks one of the two branch values. Both call getResult
 * first, so count and type errors surface before any operand is read.
 */
public class IMExpressionFunctionIf extends IMExpressionFunction {

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum != 3) throw new IMException("Function 'if' called with "+paramNum+" parameters");
        String resultType = null;
        if (parameters[0].getType().equals("boolean") &&
            parameters[1].getType().equals(parameters[2].getType())) {
            resultType = parameters[1].getType();
        } else throw new IMException("Function 'if' called with illegal types: "+parameters[0].getType()+" , "+parameters[1].getType()+" and "+parameters[2].getType());
        return new IMExpression(resultType);
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
    	Helper.DEBUG ("functionif", "runs");
        IMExpression resultExp = getResult(context, parameters);
        String condSQL = parameters[0].getSQL();
        String trueSQL = parameters[1].getSQL();
        String falseSQL = parameters[2].getSQL();
        String resultSQL = " IF( "+condSQL+" , "+trueSQL+" , "+falseSQL+" ) ";
        Helper.DEBUG ("functionif", "SQL:"+ resultSQL);
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String cond = parameters[0].getValue();
        String trueVal = parameters[1].getValue();
        String falseVal = parameters[2].getValue();
        // Only the exact string "1" selects the true branch; "0", null or any other text selects
        // the false branch. Both branch values have been fetched whatever the condition.
        String resultValue = "1".equals(cond) ? trueVal : falseVal;
        return new IMExpression(resultExp.getType(), "", null, resultValue);
    }

    
}
