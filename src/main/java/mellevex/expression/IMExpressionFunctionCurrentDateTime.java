/*
 * Supplies the current date and time, either as SQL NOW() or as a value computed in the JVM. It
 * takes no arguments, and its result type is always datetime.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.util.GregorianCalendar;

public class IMExpressionFunctionCurrentDateTime extends IMExpressionFunction {

  public IMExpressionFunctionCurrentDateTime() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException
  {
    // Any argument at all is an error; a zero-length array is accepted.
    if(parameters.length>0){
      throw new IMException("CurrentDateTime function called with parameters!");
    }
    return new IMExpression("datetime");
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException
  {
    IMExpression res = getResult(context,
                                parameters);
    // NOW() is evaluated by the database, so its clock and time zone apply, not the JVM's.
    return new IMExpression(res.getType(), " NOW() ");
  }

  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException
  {
    IMExpression res = getResult(context,
                                parameters);
    // A new GregorianCalendar holds the current instant in the JVM's default time zone;
    // Helper.calcDayTimeStr formats it as the value.
    GregorianCalendar cal=new GregorianCalendar();
    String dateTime=Helper.calcDayTimeStr(cal);
    return new IMExpression(res.getType(), "", null,dateTime);
  }
}
