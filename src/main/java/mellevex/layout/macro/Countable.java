/*
 * Contract for objects that register CounterMacro instances and, given a JspSession, a
 * LayoutDataSource and a class name, return separate value and text strings.
 */
package mellevex.layout.macro;

import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.macro.counter.CounterMacro;

public interface Countable {
	public boolean isDataLink(String className);
	public void addCounter(CounterMacro counter);
	public String getValue(JspSession jspSession, LayoutDataSource dataSource, String className);
	public String getText(JspSession jspSession, LayoutDataSource dataSource, String className);
}
