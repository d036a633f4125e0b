/*
 * Compares two expressions of the same type for equality and yields a boolean. getSQL emits a
 * bracketed SQL "=". getValue compares the two value strings in Java and returns "1" or "0".
 * getResult accepts only matching pairs of number, interval, string, size or datetime, and both
 * other methods call it first.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionEquals extends IMExpressionFunction {

  public IMExpressionFunctionEquals() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException
  {
    int paramNum = parameters.length;
    if (paramNum != 2)
      throw new IMException("Function 'equals' called with " + paramNum +
                            " parameters");
    String result = null;

    String leftType = parameters[0].getType();
    String rightType = parameters[1].getType();

    // The two sides must have the same type, so a number compared with an interval is rejected
    // even though both are numeric.
    if ( (leftType.equals("number") && rightType.equals("number")) ||
        (leftType.equals("interval") && rightType.equals("interval")) ||
        (leftType.equals("string") && rightType.equals("string")) ||
        (leftType.equals("size") && rightType.equals("size")) ||
        (leftType.equals("datetime") && rightType.equals("datetime"))
        ) {
      result = "boolean";
    }
    else {
      throw new IMException("Function 'equals' called with illegal types: " +
                            leftType + " and " + rightType);
    }
    return new IMExpression(result);
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException
  {
    IMExpression res = getResult(context, parameters);

    String leftSQL = parameters[0].getSQL();
    String rightSQL = parameters[1].getSQL();
    // In SQL, a NULL on either side makes the comparison NULL, not false.
    String resultSQL = " ( " + leftSQL + " = " + rightSQL + " ) ";
    return new IMExpression(res.getType(), resultSQL);
  }


  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException
  {
    IMExpression res = getResult(context, parameters);

    String leftValue = parameters[0].getValue();
    String rightValue = parameters[1].getValue();

    // This is a plain string comparison, so "1" and "1.0" are not equal; a null left value gives
    // "0", even if the right value is null too.
    String resultValue = ( (leftValue != null) && (leftValue.equals(rightValue))) ? "1" : "0";

    return new IMExpression(res.getType(), "", null, resultValue);
  }
}
