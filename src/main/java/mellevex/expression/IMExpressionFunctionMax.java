/*
 * Builds an aggregate maximum of one operand as a correlated SQL subquery; there is no in-memory
 * evaluation, so getValue always throws after validating. getResult rejects boolean operands and
 * passes the operand's type through as the result type. getSQL passes the operand's formula to the
 * context, appends the returned select tail after MAX(...), and wraps the subquery in IFNULL with
 * a default chosen by type.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionMax extends IMExpressionFunction {
        
    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Max' called with "+paramNum+" parameters");
        if ("boolean".equals(parameters[0].getType())) throw new IMException("Function 'Max' called with illegal type: "+parameters[0].getType());
        String resultType = parameters[0].getType();
        return new IMExpression(resultType);
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Max' called with "+paramNum+" parameters");
        IMExpression resultExp = getResult(context, parameters);
        String colid = parameters[0].getFormula();
        String actSQL = parameters[0].getSQL();
    	    // The fallback used when the subquery yields NULL is 0 for numeric types, an empty
    	    // string literal for datetime and '-' for strings.
    	    String defval="0";
    	    if ("datetime".equals(resultExp.getType())) defval="''";
	    if ("string".equals(resultExp.getType())) defval="'-'";
        // The operand's formula is passed as the column id for the context's select tail.
        String resultSQL = " IFNULL ( ( SELECT MAX( "+actSQL+" ) "+context.getAggregateInnerSelectTail(colid, "") +" ) ,"+defval+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        // Validation runs first so that argument errors are reported before the not-implemented
        // message.
        getResult(context, parameters);
        throw new IMException("Function 'getValue' is not implemented in 'max'");
    }
    
}
