/*
 * Extracts the day of the month from a datetime expression as a number. getSQL emits SQL DAY()
 * around the argument. getValue reads the day from fixed positions in the value string. Both call
 * getResult first, so anything other than one datetime argument is rejected.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionDay extends IMExpressionFunction {

  public IMExpressionFunctionDay() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException
  {
    int paramNum = parameters.length;
    if (paramNum != 1)
      throw new IMException("Function 'Day' called with " + paramNum +
                            " parameters");

    String resultType = "number";
    // The argument must be typed "datetime".
    if (parameters[0].getType() != "datetime") {
      throw new IMException("Function 'Day' called with illegal type: " +
                            parameters[0].getType());
    }

    return new IMExpression(resultType);
  }


  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException
  {
    IMExpression res = getResult(context, parameters);

    String actSQL = parameters[0].getSQL();
    String resultSQL = " DAY( " + actSQL + " ) ";
    return new IMExpression(res.getType(), resultSQL);
  }


  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException {
    IMExpression res = getResult(context, parameters);

    String actValue = parameters[0].getValue(); // YYYYMMDD_HH:MM:SS.999
    int day = 0;
    try {
      // Characters at indexes 6 and 7 are the DD part of the YYYYMMDD prefix, so "xxxxxx07..."
      // gives 7, with the leading zero dropped by parseInt.
      day = Integer.parseInt(actValue.substring(6, 8));
    }
    catch (Throwable th) {
      throw new IMException("Invalid day value in:" + actValue);
    }
    String resValue = "" + day;

    return new IMExpression(res.getType(), "", null, resValue);
  }
}
