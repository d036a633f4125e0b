/*
 * Produces, as a datetime SQL subquery, the earliest state time for a state given as a string.
 * getResult allows only a null or "pacsStudy" layout and one string argument. getSQL also requires
 * a layout and builds its select from the inherited generateInnerStatQuery, formatted by
 * IMTypeDA_TM.getMySQLClause. addInvolvedColids adds the "SYUI" column id to the layout context's
 * m_colids when a layout is present, and getValue validates and then throws.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;

public class IMExpressionFunctionMinStateTime extends IMExpressionFunctionState {


    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
		String layout = context.getLayoutType();
		// A null layout is tolerated here so that type checking works outside a layout; getSQL
		// rejects it.
		if (layout!=null && !"pacsStudy".equals (layout)) throw new IMException("Function 'minstatetime' can only be used at SchedulerOrder or Study layouts.");
        int paramNum = parameters.length;
        if (paramNum<1 || paramNum>1) throw new IMException("Function 'minstatetime' called with "+paramNum+" parameters");
        String resultType = null;
        String paramType = parameters[0].getType();
        if (paramType.equals("string")) {
            resultType = "datetime";
        } else throw new IMException("Function 'minstatetime' called with illegal type: "+paramType);
        return new IMExpression(resultType);
    }

	@Override
	public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
		getResult(context, parameters);
        String resultSQL = "";
		String layout = context.getLayoutType();
		if (layout==null) throw new IMException("Function 'minstatetime.getSQL' called with no layout.");
		// false here is where maxstatetime passes true; the other arguments are the same "=" and
		// the operand's SQL.
		resultSQL += "( select " + IMTypeDA_TM.getMySQLClause(generateInnerStatQuery( false, "=", parameters[0].getSQL()))  + " )";
		return new IMExpression ("datetime", resultSQL);
    }

	@Override
	public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        getResult(context, parameters);
        throw new IMException("Function 'getValue' is not implemented in 'minstatetime'");
    }

	/**
	 * add involved colids
	 */
    @Override
    public void addInvolvedColids(IMExpressionContextLayout context) throws IMException {
		Helper.DEBUG ("addInvolvedColids called");
		String layout = context.getLayoutType();
	    // Skipped without a layout, in line with getSQL refusing to run without one.
	    if (layout != null) context.m_colids.add ("SYUI");
    }

}
