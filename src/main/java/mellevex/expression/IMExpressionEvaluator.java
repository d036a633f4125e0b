package mellevex.expression;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 *
 * An Evaluator class which runs on the UserManager side.
 * It generates Expression objects with three kinds of return values
 * (syntax, sql, value), based on a String (the Formula) and a
 * IMExpressionContext instance.
 * Functions: Available functions will be registered here, with access to their implementing classes.
 * This is static, contains both operands and functions, and functions including both operands and normal functions.
 * **/
public class IMExpressionEvaluator {

    /**
     * Mode Syntax: Checks Syntax only.
     */
    public static final String MODE_SYNTAX = "syntax";

    /**
     * Mode SQL: gets a SQL expression.
     */
    public static final String MODE_SQL = "sql";

    /**
     * Mode Value: gets the evaluated value.
     */
    public static final String MODE_VALUE = "value";

    /**
     * The opening and closing bracket
     */
    public static final String CONSTANT_OPENBRACKET = "(";
    public static final String CONSTANT_CLOSEBRACKET = ")";

    /**
     * The parameter delimiter
     */
    public static final String CONSTANT_PARAMETER_DELIMITER = ",";

    /**
     * The quote, the string enclosure
     */
    public static final String CONSTANT_QUOTE = "\"";

    /**
     * The protector of internal quotes inside a literal string
     */
    public static final String CONSTANT_PROTECTOR = "\\";

    /**
     * All defined / available functions, too.
     */
    static Properties FUNCTIONS = new Properties();

    static Properties OPERANDS = new Properties();

    // Their priorities
    static Properties PRIORITIES = new Properties();

    static {
        // Initialize functions and operands
        sign("", null, "mellevex.expression.IMExpressionFunctionEmpty", null);
        sign("add", "+", "mellevex.expression.IMExpressionFunctionAdd", "10");
        sign("sub", "-", "mellevex.expression.IMExpressionFunctionSub", "10");
        sign("curdatetime", null, "mellevex.expression.IMExpressionFunctionCurrentDateTime", null);
        sign("mul", "*", "mellevex.expression.IMExpressionFunctionMul", "20");
        sign("div", "/", "mellevex.expression.IMExpressionFunctionDiv", "20");
        sign("age", null, "mellevex.expression.IMExpressionFunctionAge", null);
        sign("minstatetime", null, "mellevex.expression.IMExpressionFunctionMinStateTime", null);
        sign("maxstatetime", null, "mellevex.expression.IMExpressionFunctionMaxStateTime", null);
        sign("min", null, "mellevex.expression.IMExpressionFunctionMin", null);
        sign("max", null, "mellevex.expression.IMExpressionFunctionMax", null);
        sign("count", null, "mellevex.expression.IMExpressionFunctionCount", null);
        sign("avg", null, "mellevex.expression.IMExpressionFunctionAvg", null);
        sign("countif", null, "mellevex.expression.IMExpressionFunctionCountIf", null);
        sign("sum", null, "mellevex.expression.IMExpressionFunctionSum", null);
        sign("hasvalue", null, "mellevex.expression.IMExpressionFunctionHasValue", null);
        sign("or", "|", "mellevex.expression.IMExpressionFunctionOr", "3");
        sign("and", "&", "mellevex.expression.IMExpressionFunctionAnd", "3");
        sign("not", null, "mellevex.expression.IMExpressionFunctionNot", null);
        sign("xor", "^", "mellevex.expression.IMExpressionFunctionXor", "3");
        sign("greater", ">", "mellevex.expression.IMExpressionFunctionGreater", "5");
        sign("less", "<", "mellevex.expression.IMExpressionFunctionLess", "5");
        sign("equals", "=", "mellevex.expression.IMExpressionFunctionEquals", "5");
        sign("if", null, "mellevex.expression.IMExpressionFunctionIf", null);
        sign("atmoststatemaxtime", null, "mellevex.expression.IMExpressionFunctionAtMostStateMaxTime", null);
        sign("atleaststatemintime", null, "mellevex.expression.IMExpressionFunctionAtLeastStateMinTime", null);
        sign("counttasks", null, "mellevex.expression.IMExpressionFunctionCountTasks", null);
        sign("strlen", null, "mellevex.expression.IMExpressionFunctionStrlen", null);
        sign("substr", null, "mellevex.expression.IMExpressionFunctionSubstr", null);
        sign("indexof", null, "mellevex.expression.IMExpressionFunctionIndexof", null);
        sign("concat", null, "mellevex.expression.IMExpressionFunctionConcat", null);
        sign("number", null, "mellevex.expression.IMExpressionFunctionNumber", null);
        sign("string", null, "mellevex.expression.IMExpressionFunctionString", null);
        sign("interval", null, "mellevex.expression.IMExpressionFunctionInterval", null);
        sign("year", null, "mellevex.expression.IMExpressionFunctionYear", null);
        sign("month", null, "mellevex.expression.IMExpressionFunctionMonth", null);
        sign("day", null, "mellevex.expression.IMExpressionFunctionDay", null);
        sign("hour", null, "mellevex.expression.IMExpressionFunctionHour", null);
        sign("minute", null, "mellevex.expression.IMExpressionFunctionMinute", null);
        sign("sec", null, "mellevex.expression.IMExpressionFunctionSec", null);
        sign("createdate", null, "mellevex.expression.IMExpressionFunctionCreateDate", null);
        sign("floor", null, "mellevex.expression.IMExpressionFunctionFloor", null);
    }

    /**
     * Registers a Sign. Helper for building up the function/operand properties
     * @param name
     * @param operand
     * @param className
     * @param priority
     */
    private static void sign(String name, String operand, String className, String priority) {
        // Registration order does not matter for lookup, because FUNCTIONS, OPERANDS and
        // PRIORITIES are keyed maps and a repeated name overwrites the earlier entry.
        if (name != null) {
            FUNCTIONS.setProperty(name, className);
        }
        if (operand != null) {
            // An operand symbol must be a single character, because parse cuts the right side at
            // operPosFound + 1.
            OPERANDS.setProperty(operand, className);
            PRIORITIES.setProperty(operand, priority);
        }
    }

    /**
     * Public access to go in "check syntax" mode
     * @param session
     * @param formula
     * @param context
     * @return the type as String if checks OK, null if not
     * @throws IMException
     */
    public String checkSyntax(Session session, String formula, IMExpressionContext context) throws IMException {
        // A null result here means the mode was not recognised; type errors are raised as
        // IMException instead.
        IMExpression result = parse(session, formula, context, MODE_SYNTAX);
        if (result == null) {
            return null;
        }
        return result.getType();
    }

    /**
     * Get an IMExpression with the sql field set
     * @param session
     * @param formula
     * @param context
     * @return
     * @throws IMException
     */
    public IMExpression getExpressionSQL(Session session, String formula, IMExpressionContext context) throws IMException {
        IMExpression result = parse(session, formula, context, MODE_SQL);
        Helper.DEBUG("getExpressionSQL", "result type: "+result.getType());
        // if it's a date/time special case
        if (result != null && result.getSQL()!=null && result.getType().equals("datetime")) {
          Helper.DEBUG("getExpressionSQL", "converted: "+IMTypeDA_TM.convertFromMySQL(result.getSQL()));
          result.setSQL(IMTypeDA_TM.convertFromMySQL(result.getSQL()));
        }
        return result;
    }

    /**
     * Public access to go in "SQL" mode
     * @param session
     * @param formula
     * @param context
     * @return the sql as String
     * @throws IMException
     */
    public String getSQL(Session session, String formula, IMExpressionContext context) throws IMException {
        IMExpression result = getExpressionSQL(session, formula, context);
        if (result == null) {
            return null;
        }
        return result.getSQL();
    }

    /**
     * Get an IMExpression with the value field set
     * @param session
     * @param formula
     * @param context
     * @return
     * @throws IMException
     */
    public IMExpression getExpressionValue(Session session, String formula, IMExpressionContext context) throws IMException {
        return parse(session, formula, context, MODE_VALUE);
    }

    /**
     * Public access to go in "value" mode.
     * @param session
     * @param formula
     * @param context
     * @return the value as String
     * @throws IMException
     */
    public String getValue(Session session, String formula, IMExpressionContext context) throws IMException {
        IMExpression result = getExpressionValue(session, formula, context);
        if (result == null) {
            return null;
        }
        Helper.DEBUG("formula:"+ formula+ " value returned:"+ result.getValue());
        return result.getValue();
    }

    /* Check if there's a string on the top level, and if yes, gets its posision
    I.e. on the outside, outside of brackets, and outside of string constants */
    protected int findOnTopLevel(String formula, String needed) throws IMException {
        boolean quote = false;
        int bracketNum = 0;
        int count = 0;
        // Returns the index of the first top-level occurrence of needed, counted in characters of
        // the original formula, or -1. It throws when the text ends with unbalanced brackets or an
        // open quote.
        while (!"".equals(formula)) {
            // is there an operand here?
            if (!quote && bracketNum == 0 && formula.startsWith(needed)) {
                return count;
            }
            String first = formula.substring(0, 1);
            if (!quote && first.equals(CONSTANT_OPENBRACKET)) {
                bracketNum++;
            } else if (!quote && first.equals(CONSTANT_CLOSEBRACKET)) {
                bracketNum--;
                if (bracketNum < 0) {
                    throw new IMException("Bracket mismatch!");
                }
            } else if (first.equals(CONSTANT_QUOTE)) {
                quote = !quote;
            } else if (first.equals(CONSTANT_PROTECTOR) && quote && formula.length() > 1) {
                count++;
                formula = formula.substring(1);
            }

            count++;
            formula = formula.substring(1);
        }
        if (bracketNum != 0) {
            throw new IMException("Bracket mismatch!");
        }
        if (quote) {
            throw new IMException("Quote mismatch!");
        }
        return -1;
    }

    /* Check if there's a string on the top level, and if yes, gets its posision
    I.e. on the outside, outside of brackets, and outside of string constants
    works from the end (for operands)*/
    protected int findOnTopLevelReverse(String formula, String needed) throws IMException {
        boolean quote = false;
        int bracketNum = 0;
        // count tracks the index in the original string of the last character still under
        // examination.
        int count = formula.length() - 1;
        while (!"".equals(formula)) {
            // is there an operand here?
            if (!quote && bracketNum == 0 && formula.endsWith(needed)) {
                // Because the match is tested on the suffix, the index returned is that of the
                // last character of the match, which equals its start only for one-character
                // needles.
                return count;
            }
            // quote cannot be decided so simply.
            String last = formula.substring(formula.length() - 1);
            if (!quote && last.equals(CONSTANT_CLOSEBRACKET)) {
                bracketNum++;
            } else if (!quote && last.equals(CONSTANT_OPENBRACKET)) {
                bracketNum--;
                if (bracketNum < 0) {
                    throw new IMException("Bracket mismatch!");
                }
            } else if (last.equals(CONSTANT_QUOTE)) {
                // A quote with a protector just before it is escaped; both characters are consumed
                // without toggling the quote state.
                if (quote && (formula.length() > 1) && (formula.substring(formula.length() - 2, formula.length() - 1).equals(CONSTANT_PROTECTOR))) {
                    count--;
                    formula = formula.substring(0, formula.length() - 1);
                } else {
                    quote = !quote;
                }
            }
            count--;
            formula = formula.substring(0, formula.length() - 1);
        }
        if (bracketNum != 0) {
            throw new IMException("Bracket mismatch!");
        }
        if (quote) {
            throw new IMException("Quote mismatch!");
        }
        return -1;
    }

    /**
     * Analyzes the formula.
     * @param session
     * @param formula
     * @param context
     * @param mode
     * @return
     * @throws mellevex.exception.IMException
     */
    protected IMExpression parse(Session session, String formula, IMExpressionContext context, String mode) throws IMException {
        Helper.DEBUG("IMExpression", "Parser, Formula: " + formula + " Mode: " + mode);
        // Trimming makes all-blank formulas and blank operands, such as the spaces in "a + b",
        // behave the same as their trimmed form.
        formula = formula.trim();
        // empty formula?
        if (formula.length() == 0) {
            if (mode.equals(MODE_SYNTAX)) { // syntax mode
                return new IMExpression(context.getType(""));
            } else if (mode.equals(MODE_SQL)) { // SQL mode
                return new IMExpression(context.getType(""), context.getSQL(""), "");
            } else if (mode.equals(MODE_VALUE)) { // value mode
                String value = context.getValue(session, "");
                if (value == null) {
                    throw new IMException("Value from context is null, formula is empty string");
                }
                return new IMExpression(context.getType(""), "", "", value);
            }
        }

        // check if expression is an operand expression (lowest priority is applied)
        String operFound = null;
        int operPosFound = -1;
        int priority = Integer.MAX_VALUE;
        Set<?> opers = OPERANDS.keySet();
        Iterator<?> iter = opers.iterator();
        while (iter.hasNext()) {
            String oper = (String) iter.next();
            // Every operand key must have a numeric priority registered; a missing or non-numeric
            // priority makes parseInt throw here.
            int actPriority = Integer.parseInt((String) PRIORITIES.getProperty(oper));
            // A lower number binds looser, so the loosest operator found at top level becomes the
            // root of the tree; for "a+b*c" the "+" (10) beats "*" (20).
            if (actPriority <= priority) {
                // The scan runs from the end, so the position returned is the last top-level
                // occurrence; -1 means the operator is absent, not inside brackets or quotes.
                int operPos = findOnTopLevelReverse(formula, oper);
                // Among operators of equal priority the rightmost occurrence wins, so "a-b-c"
                // splits as (a-b) and c, which gives left associativity.
                if ((operPos != -1) && ((actPriority < priority) || (operPos > operPosFound))) {
                    Helper.DEBUG("IMExpression", "Operand found: " + oper);
                    operFound = oper;
                    operPosFound = operPos;
                    priority = actPriority;
                }
            }
        }
        if (operFound != null) { // operand found
            String formulaLeft = formula.substring(0, operPosFound);
            String formulaRight;
            // operPosFound is always below the length, so this branch is never taken; the right
            // side comes from the next line.
            if (operPosFound == formula.length()) {
                formulaRight = "";
            } else {
                formulaRight = formula.substring(operPosFound + 1);
            }
            // A leading operator with nothing before it, as in "-5", is rejected rather than read
            // as a sign.
            if (!"".equals(formulaLeft)) { // eliminate some edge conditions
                if (!"".equals(formulaRight)) { // neither side of the operator may be empty
                    // Both operands are parsed in the same mode before the operator function is
                    // applied, so evaluation goes bottom-up.
                    IMExpression exprLeft = parse(session, formulaLeft, context, mode);
                    IMExpression exprRight = parse(session, formulaRight, context, mode);
                    IMExpressionFunction function;
                    try {
                        function = (IMExpressionFunction) Class.forName((String) OPERANDS.getProperty(operFound)).newInstance();
                    } catch (Exception e) {
                        throw new IMException("Cannot assign class to operator: " + operFound);
                    }
                    if (mode.equals(MODE_SYNTAX)) { // syntax mode
                        return function.getResult(context, new IMExpression[]{exprLeft, exprRight});
                    } else if (mode.equals(MODE_VALUE)) { // value mode
                        return function.getValue(context, new IMExpression[]{exprLeft, exprRight});
                    } else if (mode.equals(MODE_SQL)) { // SQL mode
                        // Only layout contexts collect involved column ids, and only in SQL mode.
                        if (context instanceof IMExpressionContextLayout) {
                            // after the colid was found, necessary to register it to the context as well
                            function.addInvolvedColids((IMExpressionContextLayout) context);
                        }
                        return function.getSQL(context, new IMExpression[]{exprLeft, exprRight});
                    }
                } else {
                    throw new IMException("Right parameter of operator '" + operFound + "' is missing (left parameter is" + formulaLeft + ") !");
                }
            } else {
                throw new IMException("Left parameter of operator '" + operFound + "' is missing (right parameter is" + formulaRight + ") !");
            }
        }
        // check if expression is a function expression
        if (formula.substring(formula.length() - 1).equals(CONSTANT_CLOSEBRACKET)) {
            int openBracketPos = findOnTopLevel(formula, CONSTANT_OPENBRACKET);
            if (openBracketPos != -1) { // yes
                // what's the name of the function?
                String functionName = formula.substring(0, openBracketPos);
                Helper.DEBUG("IMExpression", "Function found: " + functionName);
                String className = FUNCTIONS.getProperty(functionName);
                if (className != null) { // functionName was recognized
                    IMExpressionFunction function = null;
                    try {
                        function = (IMExpressionFunction) Class.forName(className).newInstance();
                    } catch (Exception e) {
                        throw new IMException("Cannot assign class to function: " + className);
                    }
                    if (function != null) { // className was recognized
                        List<IMExpression> expressions = new ArrayList<IMExpression>(); // the list of parameters (begin: empty)
                        // Strips the name and the outer brackets; for "max(a,b)" this leaves
                        // "a,b".
                        formula = formula.substring(openBracketPos + 1, formula.length() - 1); // the middle part
                        // read parameters one at a time, and call analyze
                        boolean done = false;
                        while (!done) {
                            String parameter;
                            // determine next parameter
                            int delimPos = findOnTopLevel(formula, CONSTANT_PARAMETER_DELIMITER);
                            if (delimPos != -1) { // there are more parameters
                                parameter = formula.substring(0, delimPos);
                                formula = formula.substring(delimPos + 1);
                            } else { // that was the last parameter (this should be added as well!)
                                parameter = formula;
                                done = true;
                            }
                            // Empty parameters are dropped, so "f()" receives zero parameters and
                            // "f(a,,b)" receives two.
                            if (!"".equals(parameter)) { // not empty (eliminate some edge conditions)
                                IMExpression exprParam = parse(session, parameter, context, mode);
                                expressions.add(exprParam);
                            }
                        }
                        if (mode.equals(MODE_SYNTAX)) { // syntax mode
                            return function.getResult(context, expressions.toArray(new IMExpression[0]));
                        } else if (mode.equals(MODE_SQL)) { // SQL mode
                            if (context instanceof IMExpressionContextLayout) {
                                // after the colid was found, necessary to register it to the context as well
                                function.addInvolvedColids((IMExpressionContextLayout) context);
                            }
                            return function.getSQL(context, expressions.toArray(new IMExpression[0]));
                        } else if (mode.equals(MODE_VALUE)) { // value mode
                            return function.getValue(context, expressions.toArray(new IMExpression[0]));
                        }
                    } else {
                        throw new IMException("Cannot assign class to function (2): " + className);
                    }
                } else {
                    throw new IMException("Undefined function: " + functionName);
                }
            }
        }

        // if this point is reached: it's neither operand nor function expression
        // it's a constant (string, number) or an element of the context
        if (mode.equals(MODE_SYNTAX)) { // syntax mode
            return new IMExpression(context.getType(formula));
        } else if (mode.equals(MODE_SQL)) { // SQL mode
            return new IMExpression(context.getType(formula), context.getSQL(formula), formula);
        } else if (mode.equals(MODE_VALUE)) { // value mode
            // A null value from the context is turned into an error here, so functions never
            // receive a null value from a leaf.
            String value = context.getValue(session, formula);
            if (value == null) { // error handling
                throw new IMException("Value from context is null, formula: '" + formula + "'");
            }
            return new IMExpression(context.getType(formula), "", formula, value);
        }

        // some mode must be set
        return null;
    }
}
