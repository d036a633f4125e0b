package mellevex.expression;

import mellevex.exception.IMException;

/**
 * An abstract class, instances of which describe a function. 
 * In theory, any kind of functions can be interpreted this way,
 * they are evaluated as a String expression.
 */
public abstract class IMExpressionFunction {
    
    /**
     * Gets the syntax expression
     * @param context
     * @param parameters
     * @return
     * @throws mellevex.exception.IMException
     */
    public abstract IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException;

    /**
     * Gets the sql expression
     * @param context
     * @param parameters
     * @return
     * @throws mellevex.exception.IMException
     */
    public abstract IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException;

    /**
     * Gets the evaluated value
     * @param context
     * @param parameters
     * @return
     * @throws mellevex.exception.IMException
     */    
    public abstract IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException;
    
    /**
     * Registers the involved column ids at the layout context; does nothing by default.
     * @param context
     * @throws mellevex.exception.IMException
     */
    public void addInvolvedColids(IMExpressionContextLayout context) throws IMException {
        
    }
                 
}
