/*
 * Holds an expression's type tag together with optional SQL text, formula and value, filled in by
 * constructors that take successively more of them; fields not given stay null, and only the SQL
 * can be replaced later. The TYPE_ constants are the tags the expression contexts return from
 * getType.
 */
package mellevex.expression;

public class IMExpression {
	public final static String TYPE_STRING = "string";
	public final static String TYPE_NUMBER = "number";
	public final static String TYPE_DATETIME = "datetime";
	public final static String TYPE_INTERVAL = "interval";
	public final static String TYPE_BOOLEAN = "boolean";
	public final static String TYPE_SIZE = "size";
	private String m_type = null;
	private String m_value = null;
	private String m_SQL = null;
	private String m_formula = null;
	public IMExpression(String type) {
		m_type = type;
	}
	public IMExpression(String type, String SQL) {
		m_type = type;
		m_SQL = SQL;
	}
	public IMExpression(String type, String SQL, String formula) {
		m_type = type;
		m_SQL = SQL;
		m_formula = formula;
	}
	public IMExpression(String type, String SQL, String formula, String value) {
		m_type = type;
		m_SQL = SQL;
		m_formula = formula;
		m_value = value;
	}
	public String getType() { return m_type; }
	public String getValue() { return m_value; }

	public String getSQL() { return m_SQL; }
	public void setSQL(String SQL) { m_SQL = SQL; }
	public String getFormula() { return m_formula; }
}
