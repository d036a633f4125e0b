/*
 * Rounds a number down to a whole number, producing a number. getSQL wraps the argument in SQL
 * FLOOR(). getValue converts the value with IMExpressionHelper.floatToInt. Both call getResult
 * first, so only a single "number" argument is accepted.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionFloor extends IMExpressionFunction {

  public IMExpressionFunctionFloor() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException
  {
    int paramNum = parameters.length;
    if (paramNum != 1)
      throw new IMException("Function 'Floor' called with " + paramNum +
                            " parameters");
    String resultType = "number";
    // The argument must be typed "number"; interval and size arguments are rejected.
    if (parameters[0].getType() != "number") {
      throw new IMException("Function 'Floor' called with illegal type: " +
                            parameters[0].getType());
    }

    return new IMExpression(resultType);
  }


  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException {
    IMExpression res = getResult(context, parameters);

    String actSQL = parameters[0].getSQL();
    String resultSQL = " FLOOR( " + actSQL + " ) ";
    return new IMExpression(res.getType(), resultSQL);
  }


  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException {
    IMExpression res = getResult(context, parameters);

    String actValue = parameters[0].getValue();
    // The converted integer is turned back into a string, which becomes the result value.
    String resValue = "" + IMExpressionHelper.floatToInt(actValue);

    return new IMExpression(res.getType(), "", null, resValue);
  }
}
