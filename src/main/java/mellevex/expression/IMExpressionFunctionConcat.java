/*
 * Joins two or more string expressions, producing a string. getSQL emits a SQL CONCAT of each
 * argument's SQL in order. getValue appends the arguments' in-memory values in order. Both call
 * getResult first, so the count and type rules apply before any output is built.
 */
package mellevex.expression;

import mellevex.exception.IMException;

// Syntax: Concat(expr1,expr2,....,exprN)
public class IMExpressionFunctionConcat extends IMExpressionFunction {

  public IMExpressionFunctionConcat() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    // At least two arguments are needed; there is no upper limit.
    if (paramNum < 2)
      throw new IMException("Function 'Concat' called with " + paramNum +
                            " parameters");
    String resultType = "string";
    // Every argument must be typed "string"; a single non-string aborts the whole call.
    for (int i = 0; i < paramNum; i++) {
      String actType = parameters[i].getType();
      if (actType != "string")
        throw new IMException("Function 'Concat' called with illegal type: " +
                              actType);
    }
    return new IMExpression(resultType);
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    IMExpression res = getResult(context, parameters);
    String resultSQL = null;
    String actSQL = parameters[0].getSQL();
    // The first argument opens the list and each later one is prefixed by a comma, which gives "
    // CONCAT( a,b,c ) " for three arguments.
    resultSQL = " CONCAT( " + actSQL;
    for (int i = 1; i < paramNum; i++) {
      actSQL = parameters[i].getSQL();
      resultSQL += "," + actSQL;
    }
    resultSQL += " ) ";

    return new IMExpression(res.getType(), resultSQL);
  }

  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    IMExpression res = getResult(context, parameters);
    String actValue = parameters[0].getValue();
    String resultValue = actValue;
    // Values are appended with no separator, so "ab" and "cd" give "abcd".
    for (int i = 1; i < paramNum; i++) {
      actValue = parameters[i].getValue();
      resultValue += actValue;
    }

    // The result carries only a value, with empty SQL and a null formula.
    return new IMExpression(res.getType(), "", null, resultValue);
  }

}
