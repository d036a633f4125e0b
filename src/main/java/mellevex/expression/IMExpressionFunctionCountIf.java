/*
 * Counts the rows in which a column equals a given value, using a correlated scalar subselect
 * typed number. getSQL checks the column expression, then passes "=" plus the second argument's
 * SQL as the extra condition to context.getAggregateInnerSelectTail. getValue validates and then
 * throws, so only SQL evaluation exists.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

public class IMExpressionFunctionCountIf extends IMExpressionFunction {

  public IMExpressionFunctionCountIf()
  {
  }

  public IMExpression getResult(IMExpressionContext context,IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    // Two arguments are required, the column and the value to match, and neither type is checked.
    if (paramNum != 2)
      throw new IMException("Function 'CountIf' called with " + paramNum + " parameters");

    return new IMExpression("number");
  }

  public IMExpression getSQL(IMExpressionContext context,IMExpression[] parameters) throws IMException {
    int paramNum = parameters.length;
    if (paramNum != 2)
      throw new IMException("Function 'CountIf' called with " + paramNum + " parameters");


    IMExpression res=getResult(context,parameters);

    String colid=parameters[0].getFormula();
    // A missing formula or SQL for the column ends generation with an error instead of producing
    // broken SQL.
    if(colid==null){
      throw new IMException("colid is null in countif");
    }
    String dbName=parameters[0].getSQL();
    if(dbName==null){
      throw new IMException("colid dbName is null in countif");
    }
    // A comma in the column SQL means several columns, which cannot be one COUNT argument; for
    // example "a,b" is rejected.
    if(dbName.indexOf(',')!=-1){
      throw new IMException("composite field is not allowed in countif:"+colid);
    }
    String value=parameters[1].getSQL();
    Helper.DEBUG("countif colid:"+colid+" ,dbname:"+dbName);
    // The column is qualified with "y.", so the inner select must have a table aliased y in scope;
    // IFNULL turns a NULL result into 0.
    String resultSQL=" IFNULL ( ( SELECT COUNT( y."+dbName+" ) "+
        context.getAggregateInnerSelectTail(colid,"="+value)+" ) ,0 ) ";
    return new IMExpression(res.getType(),resultSQL);
  }

  public IMExpression getValue(IMExpressionContext context,IMExpression[] parameters) throws IMException {
    IMExpression res=getResult(context,parameters);
    throw new IMException("Function 'getValue' is not implemented in 'countif'");
  }
}
