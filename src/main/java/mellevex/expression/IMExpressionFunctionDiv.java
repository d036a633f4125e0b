/*
 * Divides two expressions, with the result type decided by the pair of argument types. getResult
 * maps number/number and size/size to number, interval/number to interval, and size/number to
 * size. getSQL emits a bracketed SQL division. getValue parses both values as ints and divides
 * them in Java.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionDiv extends IMExpressionFunction {

  public IMExpressionFunctionDiv() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException
  {
    int paramNum = parameters.length;
    // Exactly two arguments are accepted: a dividend and a divisor.
    if ( (paramNum < 2) || (paramNum > 2) ) {
      throw new IMException("Function 'Div' called with " + paramNum +
                            " parameters");
    }
    String result = null;

    String leftType = parameters[0].getType();
    String rightType = parameters[1].getType();

    // Only these four type pairs are valid; for example, number divided by interval is rejected.
    if (leftType.equals("number") && rightType.equals("number")) {
      result = "number";
    }
    else if (leftType.equals("interval") && rightType.equals("number")) {
      result = "interval";
    }
    else if (leftType.equals("size") && rightType.equals("number")) {
      result = "size";
    }
    else if (leftType.equals("size") && rightType.equals("size")) {
      // Dividing a size by a size cancels the unit, so the result is a plain number.
      result = "number";
    }
    else {
      throw new IMException("Function 'Div' called with illegal types: " +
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
    // The brackets keep the division grouped when it is embedded in a larger expression.
    String resultSQL = " ( " + leftSQL + " / " + rightSQL + " ) ";
    return new IMExpression(res.getType(), resultSQL);
  }


  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException
  {
    IMExpression res = getResult(context, parameters);

    String leftValue = parameters[0].getValue();
    String rightValue = parameters[1].getValue();

    String resultValue = null;
    // both should be integers (number or interval or size)
    try {
      // Both values must parse as int; decimal text such as "1.5" causes NumberFormatException,
      // which the catch below turns into an IMException.
      int leftInt = Integer.parseInt(leftValue);
      int rightInt = Integer.parseInt(rightValue);
      if(rightInt==0){
        // This IMException is not a NumberFormatException, so it passes through the catch below
        // unchanged.
        throw new IMException("Divide by Zero: "+leftValue+" / 0");
      }
      // Java int division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3.
      int resultInt = leftInt / rightInt;
      resultValue = "" + resultInt;
    }
    catch (NumberFormatException e) {
      throw new IMException("Strange numbers or intervals in function Div: " +
                            leftValue + " , " + rightValue);
    }
    return new IMExpression(res.getType(), "", null, resultValue);
  }
}
