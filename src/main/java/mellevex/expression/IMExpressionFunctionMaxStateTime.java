/*
 * Produces, as a datetime SQL subquery, the latest state time for a state given as a string.
 * getResult restricts use to a null or "pacsStudy" layout and to one string argument. getSQL also
 * needs a non-null layout and builds its select from generateInnerStatQuery, inherited from
 * IMExpressionFunctionState, formatted through IMTypeDA_TM.getMySQLClause. addInvolvedColids adds
 * the "SYUI" column id to the layout context's m_colids when a layout is set. getValue only
 * validates and then throws.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;

public class IMExpressionFunctionMaxStateTime extends IMExpressionFunctionState {

    
    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
		String layout = context.getLayoutType();
		// A null layout passes this check, so validation also works without a layout; only getSQL
		// insists on one.
		if (layout!=null && !"pacsStudy".equals (layout)) throw new IMException("Function 'maxstatetime' can only be used at SchedulerOrder or Study layouts.");
        int paramNum = parameters.length;
        // Equivalent to paramNum != 1.
        if (paramNum<1 || paramNum>1) throw new IMException("Function 'maxstatetime' called with "+paramNum+" parameters");
        String resultType = null;
        String paramType = parameters[0].getType();
        if (paramType.equals("string")) {
            resultType = "datetime";
        } else throw new IMException("Function 'maxstatetime' called with illegal type: "+paramType);
        return new IMExpression(resultType);
    }

	@Override
	public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        Helper.DEBUG ("maxstate getsql called");
		getResult(context, parameters);
        String resultSQL = "";
		String layout = context.getLayoutType();
		if (layout==null) throw new IMException("Function 'maxstatetime.getSQL' called with no layout.");
		// The first argument, true, is where the minstatetime variant passes false; the "=" and
		// the operand's SQL are passed unchanged.
		resultSQL += "( select " + IMTypeDA_TM.getMySQLClause(generateInnerStatQuery( true, "=", parameters[0].getSQL()))  + " )";
		Helper.DEBUG ("maxstateQuery:"+ resultSQL);
		// The type is set directly here instead of being taken from getResult, which reports
		// datetime for any valid input anyway.
		return new IMExpression ("datetime", resultSQL);
    }

	@Override
	public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        getResult(context, parameters);
        throw new IMException("Function 'getValue' is not implemented in 'maxstatetime'");
    }

	/**
	 * add involved colids
	 */
    @Override
    public void addInvolvedColids(IMExpressionContextLayout context) throws IMException {
		Helper.DEBUG ("addInvolvedColids called");
		String layout = context.getLayoutType();
	    // Nothing is registered without a layout, in line with getSQL, which refuses to run
	    // without one.
	    if (layout != null) context.m_colids.add ("SYUI");
    }
}
