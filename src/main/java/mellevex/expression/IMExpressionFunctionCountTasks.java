/*
 * Counts TaskQueue rows belonging to the current study, optionally limited to one queue, and
 * yields a number. The subselect is correlated on STYIUID with Dcstudy, so it only works inside a
 * query where Dcstudy is in scope. The single string argument names the queue, and an empty value
 * means all queues. getValue validates and then throws.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

public class IMExpressionFunctionCountTasks extends IMExpressionFunction {

  public IMExpressionFunctionCountTasks() {}

  public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException
  {
    int paramNum = parameters.length;
    if (paramNum != 1) {
      throw new IMException("Function 'CountTasks' called with " + paramNum + " parameters");
    }
    // The queue argument must be a "string" expression, even when it is empty.
    if(!"string".equals(parameters[0].getType())) {
      throw new IMException("Function 'CountTasks' parameter should be String (Queue or empty)");
    }
    return new IMExpression("number");
  }

  public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException
  {
    int paramNum = parameters.length;
    if (paramNum != 1)
      throw new IMException("Function 'CountTasks' called with " + paramNum + " parameters");
    IMExpression res = getResult(context, parameters);

    String queue=parameters[0].getSQL();
    String resultSQL = "( select count(*) from TaskQueue where TaskQueue.STYIUID=Dcstudy.STYIUID ";
    // The queue filter is dropped when the argument's SQL is null, empty, or the empty SQL literal
    // ''; otherwise TQQUEUE is compared to it.
    if (queue != null && queue.length()>0 && !"''".equals(queue)) {
      resultSQL += " and TQQUEUE=" + queue;
    }
    resultSQL += " ) ";
    Helper.DEBUG("counttask query:" + resultSQL);
    return new IMExpression(res.getType(), resultSQL);
  }

  public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException
  {
    IMExpression res = getResult(context, parameters);
    throw new IMException("Function 'getValue' is not implemented in 'counttasks'");
  }
}
