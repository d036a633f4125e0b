/*
 * Builds an aggregate minimum of one operand as a correlated SQL subquery, the counterpart of max
 * with MIN in place of MAX. getResult rejects boolean operands and keeps the operand type. getSQL
 * asks the context for the inner select tail using the operand's formula and falls back to a
 * default chosen by type through IFNULL. getValue validates and then always throws, since there is
 * no in-memory form.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionMin extends IMExpressionFunction {
    
    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Min' called with "+paramNum+" parameters");
        if ("boolean".equals(parameters[0].getType())) throw new IMException("Function 'Min' called with illegal type: "+parameters[0].getType());
        String resultType = parameters[0].getType();
        return new IMExpression(resultType);
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum!=1) throw new IMException("Function 'Min' called with "+paramNum+" parameters");
        IMExpression resultExp = getResult(context, parameters);
        String colid = parameters[0].getFormula();
        String actSQL = parameters[0].getSQL();
	    // The defaults used when the subquery yields NULL are 0 for numbers, '' for datetime and
	    // '-' for strings.
	    String defval="0";
	    if ("datetime".equals(resultExp.getType())) defval="''";
	    else if ("string".equals(resultExp.getType())) defval="'-'";
        String resultSQL = " IFNULL ( ( SELECT MIN( "+actSQL+" ) "+context.getAggregateInnerSelectTail(colid, "") +" ) ,"+defval+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        // Runs first so that argument errors take precedence over the not-implemented message.
        getResult(context, parameters);
        throw new IMException("Function 'getValue' is not implemented in 'min'");
    }
}
