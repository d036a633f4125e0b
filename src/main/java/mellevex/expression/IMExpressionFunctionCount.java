/*
 * Counts a column expression through a correlated scalar subselect, always typed number. The inner
 * FROM/WHERE tail comes from context.getAggregateInnerSelectTail, keyed by the argument's formula
 * and with no extra condition. getValue is unsupported and throws after validation.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionCount extends IMExpressionFunction {
  public IMExpressionFunctionCount() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    // Exactly one argument is required, and its type is not checked, so any column type can be
    // counted.
    if (paramNum != 1)
      throw new IMException("Function 'Count' called with " + paramNum +
                            " parameters");
    return new IMExpression("number");
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    if (paramNum != 1)
      throw new IMException("Function 'Count' called with " + paramNum +
                            " parameters");
    IMExpression res = getResult(context, parameters);
    String colid = parameters[0].getFormula();
    String actSQL = parameters[0].getSQL();
    // SQL COUNT skips NULL values of the expression; IFNULL maps a NULL subselect result to 0.
    String resultSQL =
      " IFNULL ( " +
      "( " +
      "SELECT COUNT( " + actSQL + " ) " +
      context.getAggregateInnerSelectTail(colid, "") +
      " ), 0 ) ";
    return new IMExpression(res.getType(), resultSQL);
  }

  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException {
    IMExpression res = getResult(context, parameters);
    throw new IMException("Function 'getValue' is not implemented in 'count'");
  }
}
