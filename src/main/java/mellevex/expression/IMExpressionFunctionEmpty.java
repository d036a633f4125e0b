/*
 * Passes a single bracketed expression through unchanged, so "(x)" has the same type, SQL and
 * value as x. Each method repeats the same arity check and then copies fields from the one
 * argument.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionEmpty extends IMExpressionFunction {

  public IMExpressionFunctionEmpty() {
  }

  public IMExpression getResult(IMExpressionContext context,
                                IMExpression[] parameters) throws IMException
  {
    // A null array is also reported as having no parameter.
    if ( (parameters == null) || (parameters.length == 0)) {
      throw new IMException("Empty function '()' called with no parameter!");
    }
    if (parameters.length >= 2) {
      throw new IMException(
              "Empty function '()' called with more than 1 parameter!");
    }

    return new IMExpression(parameters[0].getType());
  }

  public IMExpression getSQL(IMExpressionContext context,
                             IMExpression[] parameters) throws IMException
  {
    if ( (parameters == null) || (parameters.length == 0)) {
      throw new IMException("Empty function '()' called with no parameter!");
    }
    if (parameters.length >= 2) {
      throw new IMException("Empty function '()' called with more than 1 parameter!");
    }
    // The type and SQL are copied; no extra brackets are added.
    return new IMExpression(parameters[0].getType(),
                            parameters[0].getSQL());
  }


  public IMExpression getValue(IMExpressionContext context,
                               IMExpression[] parameters) throws IMException
  {
    if ( (parameters == null) || (parameters.length == 0)) {
      throw new IMException("Empty function '()' called with no parameter!");
    }
    if (parameters.length >= 2) {
      throw new IMException("Empty function '()' called with more than 1 parameter!");
    }
    // Type, SQL, formula and value are all copied, so later stages see the inner expression as it
    // is.
    return new IMExpression(parameters[0].getType(),
                            parameters[0].getSQL(),
                            parameters[0].getFormula(),
                            parameters[0].getValue());
  }
}
