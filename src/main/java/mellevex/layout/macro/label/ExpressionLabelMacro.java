/*
 * Evaluates the expression property against the current data source and renders the result,
 * optionally formatted by the type named in the vr property. checkProperties stores the expression
 * and checks its syntax in a context built from this macro. init runs that check and resolves the
 * type, and check just calls init. getHtml picks an expression context that matches the kind of
 * data source, and getContainedAggregates checks the syntax again to collect the fields that carry
 * an aggregate function.
 */
package mellevex.layout.macro.label;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.expression.IMExpression;
import mellevex.expression.IMExpressionContext;
import mellevex.expression.IMExpressionContextCDS;
import mellevex.expression.IMExpressionContextEntryLDS;
import mellevex.expression.IMExpressionEvaluator;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.ContainerDataSource;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDate;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class ExpressionLabelMacro extends LabelMacro
{
  public ExpressionLabelMacro(LayoutPart parent)
  {
    super(parent);
  }

  protected static final Map<String, Object> PROPERTYMAP = new HashMap<>();
  static
  {
    PROPERTYMAP.put("vr", "");
    PROPERTYMAP.put("expression", "");
  }

  private String m_expression;
  private IMType colType;

  public void init(JspSession js) throws IMException
  {
    checkProperties(js);
    
    // Without vr, colType stays null and getHtml returns the raw value.
    if (getProperty("vr") != null)
    {
      colType = IMType.getTypeFor(getProperty("vr"));
    }
  }

  public void check(JspSession js) throws IMException
  {
    init(js);
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    String value = null;

    IMExpressionEvaluator eval = new IMExpressionEvaluator();
    IMExpressionContext context;

    // Container sources get a context that also receives this macro, and a DBLayoutDataSource gets
    // an entry context. Any other kind of source is raised as an unchecked error.
    if (dataSource instanceof ContainerDataSource)
    {
    	context = new IMExpressionContextCDS((ContainerDataSource) dataSource, this);
    }
    else if (dataSource instanceof DBLayoutDataSource)
    {
      context = new IMExpressionContextEntryLDS((DBLayoutDataSource) dataSource);
    }
    else
    {
    	throw new RuntimeException("Bad datasource for an ExpressionLabelMacro: "
    			+ dataSource);
    }

    try
    {
      IMExpression expression = eval.getExpressionValue(js.m_session, m_expression, context);
      value = expression.getValue();
    }
    catch (IMException ime)
    {
      // Evaluation errors are shown inline in the output instead of failing the page. Any other
      // throwable is rethrown with the parent and macro IDs, which locate the layout part that
      // failed.
      return " --- (<i>" + ime + "</i>)";
    }
    catch (Throwable th)
    {
      throw new RuntimeException(
    		  "in " + m_parent.getID() + "/" + getID() +
    		  ": " + Helper.toString(th));
    }
    if (colType != null)
    {
      // Date types use their report display, returned as given, while other types have their
      // display text HTML-encoded.
      if (colType instanceof IMTypeDate)
      {
        return colType.displayReport(js.m_session, value);
      }
      return Helper.htmlEncode(colType.displayText(js.m_session, value));
    }

    // Without a type, a null result renders as an empty string and the value is returned as it is.
    if (value == null)
    {
      value = "";
    }
    return value;
  }

  public void checkProperties(JspSession js) throws IMException
  {
    String id = getID();
    if (id == null)
    {
      id = "";
    }
    else
    {
      id = " " + id;
    }

    m_expression = getProperty("expression");
    if (m_expression == null)
    {
      throw new IMException("Required property \"expression\" missing in ExpressionLabelMacro" + id + "!");
    }

    // now do some checking of our own
    IMExpressionEvaluator eval = new IMExpressionEvaluator();
    IMExpressionContextCDS context = new IMExpressionContextCDS(this);
    eval.checkSyntax(js.m_session, m_expression, context);
  }

  public Set<StrictFieldPointer> getContainedAggregates(Session session)
  {
    Set<StrictFieldPointer> result = new HashSet<>();
    IMExpressionEvaluator eval = new IMExpressionEvaluator();
    IMExpressionContextCDS context = new IMExpressionContextCDS(this);
    try
    {
      eval.checkSyntax(session, m_expression, context);
    }
    catch (IMException e)
    {
      throw new RuntimeException(Helper.toString(e));
    }
    // Only fields used with an aggregate function are kept, each wrapped as a StrictFieldPointer.
    // The set is empty when the expression uses none.
    for (FieldPointer fp : context.getUsedFields())
    {
      if (fp.m_sAggregateFunction != null)
      {
        result.add(new StrictFieldPointer(fp));
      }
    }
    return result;
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new ExpressionLabelMacro(parent);
  }

}
