/*
 * Averages one column expression of type number, interval or size, and the result keeps the
 * argument's type. The SQL is a correlated scalar subselect whose FROM/WHERE tail comes from
 * context.getAggregateInnerSelectTail. That tail is keyed by the argument's formula and has no
 * extra condition. getValue validates and then throws, because only SQL evaluation is supported.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionAvg extends IMExpressionFunction {
  public IMExpressionFunctionAvg() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    if (paramNum != 1)
      throw new IMException("Function 'Avg' called with " + paramNum +
                            " parameters");
    String resultType = parameters[0].getType();
    // Only these three types can be averaged; for example, a "string" or "datetime" argument is
    // rejected.
    if (!(("number".equals(resultType)) || ("interval".equals(resultType)) ||
          ("size".equals(resultType)))) {
      throw new IMException("Function 'Avg' called with illegal type: " +
                            resultType);
    }
    return new IMExpression(resultType);
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    if (paramNum != 1)
      throw new IMException("Function 'Avg' called with " + paramNum +
                            " parameters");
    IMExpression res = getResult(context, parameters);
    // The formula, not the SQL, identifies the column for the context when it builds the inner
    // select tail.
    String colid = parameters[0].getFormula();
    String actSQL = parameters[0].getSQL();
    // IFNULL turns a NULL subselect result, such as AVG over zero rows, into 0.
    String resultSQL =
      " IFNULL ( " +
      " ( " +
      "SELECT AVG( " + actSQL + " ) " +
      context.getAggregateInnerSelectTail(colid, "") +
      " ), 0 ) ";

    return new IMExpression(res.getType(), resultSQL);
  }

  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException {
    IMExpression res = getResult(context, parameters);

    throw new IMException("Function 'getValue' is not implemented in 'avg'");
  }
}
