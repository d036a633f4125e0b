/*
 * Types a one-argument state-time function and turns it into SQL that yields a datetime. It is
 * allowed only where the layout type is absent or "pacsStudy". getResult does the shared checks,
 * and getSQL and getValue call it first, so bad input reports its arity or type error before
 * anything else. getSQL passes a false flag, the ">=" comparison and the argument's SQL to the
 * inherited generateInnerStatQuery, then wraps the output as a scalar subselect. There is no
 * in-memory evaluation: getValue throws once the checks pass.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;

public class IMExpressionFunctionAtLeastStateMinTime extends IMExpressionFunctionState {

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters)
          throws IMException {
    String lt = context.getLayoutType();
    // A null layout passes this check, so typing works without a layout; getSQL rejects the null
    // case on its own.
    if (lt != null && !"pacsStudy".equals(lt)) {
      throw new IMException("Function 'atleaststatemintime' can only be used at SchedulerOrder or Study layouts.");
    }
    int paramNum = parameters.length;
    // Exactly one argument is accepted; both 0 and 2 arguments end up here.
    if ((paramNum < 1) || (paramNum > 1)) {
      throw new IMException("Function 'atleaststatemintime' called with " +
                            paramNum + " parameters");
    }
    String result = null;

    String paramType = parameters[0].getType();
    // The single argument must be typed "string"; on success the result type is always "datetime".
    if (paramType.equals("string")) {
      result = "datetime";
    } else {
      throw new IMException("Function 'atleaststatemintime' called with illegal type: " +
                            paramType);
    }
    return new IMExpression(result);
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters)
          throws IMException {
    IMExpression res = getResult(context,
                                parameters);
    String s = "";
    String lt = context.getLayoutType();
    // getResult lets a null layout through, so SQL generation needs this separate check.
    if (lt == null) {
      throw new IMException("Function 'atleaststatemintime.getSQL' called with no layout.");
    } else {
      boolean direct = false;
      String condition = ">=";
      String param = parameters[0].getSQL();
      // The false flag with ">=" picks the at-least form of the shared inner query; the at-most
      // function passes true with "<=".
      String query=generateInnerStatQuery(direct,condition,param);
      // The final shape is "( select <clause> )", where IMTypeDA_TM.getMySQLClause builds the
      // clause from the inner query.
      s += "( select " +
          IMTypeDA_TM.getMySQLClause(query)+ " )";
    }
    return new IMExpression(res.getType(),
                            s);
  }

  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters)
          throws IMException {
    IMExpression res = getResult(context,
                                parameters);

    throw new IMException("Function 'getValue' is not implemented in 'atleaststatemintime'");
  }

  public void addInvolvedColids(IMExpressionContextLayout context) throws IMException {
    Helper.DEBUG("addInvolvedColids called");
    String lt = context.getLayoutType();
    // Adds column id "SYUI" to the context's involved columns only when a layout type is set; with
    // a null layout nothing is added.
    if (lt != null) {
      context.m_colids.add("SYUI");
    }
  }
}
