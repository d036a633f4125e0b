/*
 * Types and builds SQL for the one-argument at-most state-time function, which yields a datetime.
 * Like its at-least counterpart, it accepts only a null or "pacsStudy" layout during typing, and
 * only a non-null layout when making SQL. getSQL feeds a true flag, the "<=" comparison and the
 * argument's SQL into the inherited generateInnerStatQuery. It then wraps the result through
 * IMTypeDA_TM.getMySQLClause inside "( select ... )". getValue is not supported and throws once
 * the checks pass.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;

public class IMExpressionFunctionAtMostStateMaxTime extends IMExpressionFunctionState {

  public IMExpressionFunctionAtMostStateMaxTime() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException {
    String lt = context.getLayoutType();
    // Any non-null layout other than "pacsStudy" is rejected here, whatever the message text says.
    if (lt != null && !"pacsStudy".equals(lt)) {
      throw new IMException("Function 'atmoststatemaxtime' can only be used at SchedulerOrder or Study layouts.");
    }
    int paramNum = parameters.length;
    // Only one argument passes this check.
    if ( (paramNum < 1) || (paramNum > 1) ) {
      throw new IMException("Function 'atmoststatemaxtime' called with " + paramNum + " parameters");
    }
    String result = null;

    String paramType = parameters[0].getType();
    // The argument has to be a "string" expression; any other type is rejected.
    if (paramType.equals("string")) {
      result = "datetime";
    } else {
      throw new IMException("Function 'atmoststatemaxtime' called with illegal type: " + paramType);
    }
    return new IMExpression(result);
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException {
    Helper.DEBUG("maxstate getsql called");
    IMExpression res = getResult(context, parameters);
    String result = "";
    String lt = context.getLayoutType();
    // Typing accepts a null layout, but SQL cannot be built without one.
    if (lt == null) {
      throw new IMException("Function 'atmoststatemaxtime.getSQL' called with no layout.");
    } else {
      boolean direct=true;
      String condition="<=";
      String param = parameters[0].getSQL();
      // The true flag and "<=" select the at-most variant; these two values are all that set this
      // query apart from the at-least function.
      String query=generateInnerStatQuery(direct,condition,param);
      result += "( select " +
          IMTypeDA_TM.getMySQLClause(query)+ " )";
      Helper.DEBUG("maxstateQuery:"+result);
    }

    return new IMExpression(res.getType(), result);
  }

  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException {
    IMExpression res = getResult(context, parameters);
    throw new IMException("Function 'getValue' is not implemented in 'atmoststatemaxtime'");
  }

  public void addInvolvedColids(IMExpressionContextLayout context) throws IMException {
    Helper.DEBUG("addInvolvedColids called");
    String lt = context.getLayoutType();
    if (lt != null) {
      // Records "SYUI" as an involved column id, but only when the context has a layout type.
      context.m_colids.add("SYUI");
    }
  }

}
