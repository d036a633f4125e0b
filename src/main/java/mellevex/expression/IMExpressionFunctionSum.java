/*
 * Sums a single number, interval or size parameter across rows, and only as SQL. getResult checks
 * the count and type and keeps the operand type as the result type. getSQL builds an aggregate
 * sub-select, while getValue validates and then always throws, because no in-memory sum is
 * computed.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionSum extends IMExpressionFunction {

    public IMExpressionFunctionSum() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum != 1) {
            throw new IMException("Function 'Sum' called with " + paramNum + " parameters"); 
        }
        String resultType = parameters[0].getType(); 

        if ("number".equals(resultType) || "interval".equals(resultType) || "size".equals(resultType)) {
            //OK
        } else throw new IMException("Function 'Sum' called with illegal type: " + resultType); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum != 1) {
            throw new IMException("Function 'Sum' called with " + paramNum + " parameters"); 
        }
        IMExpression resultExp = getResult(context, parameters); 
        // The operand's formula is passed to the context as a column id, and the context supplies
        // the rest of the inner select after SUM( ... ). IFNULL turns an empty row set, for which
        // SUM gives NULL, into 0.
        String colid = parameters[0].getFormula(); 
        String actSQL = parameters[0].getSQL(); 
        String resultSQL = " IFNULL ( ( SELECT SUM( " + actSQL + " ) " + 
                           context.getAggregateInnerSelectTail(colid, "") + " ) ,0 ) ";

        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        getResult(context, parameters); 
        throw new IMException("Function 'getValue' is not implemented in 'Sum'"); 
    }

}
