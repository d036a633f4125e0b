/*
 * Displays one database field as text, or hands rendering to another macro when the field's type
 * configuration names one under genericLabelMacro. syncMacro rereads that configuration on every
 * getHtml call and rebuilds the delegate only when the signature text changes. Both values are
 * cached in fields shared across renders, which syncMacro updates under synchronization. Nested
 * inside another macro, it never delegates.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.Macro;
import mellevex.layout.macro.input.InputMacro;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class GenericDBLabelMacro extends LabelMacro
{
  public static final String LABELMACROTYPE = "genericLabelMacro";
  private FieldPointer m_field;
  private IMType m_colType;

  private InputMacro m_mSlaveMacro = null;
  private String m_sMacroSignature = "";

  /**
   * Reads the type config for the field ID, passing one path under CONF and one under
   * CLASSES_HOME. It returns an empty string when no signature is set.
   */
  private String getMacroSignature()
  {
    IMProperties typeProps = IMEnv.getConfigProperties(
    IMEnvBase.getEnv("CONF") +
      "/types/"+m_field.m_sfieldID+".cfg",
    IMEnvBase.getEnv("CLASSES_HOME") +
      "/mellevex/types/config/"+m_field.m_sfieldID+".cfg");
    return typeProps.getProperty(LABELMACROTYPE, "");
  }

  private synchronized void syncMacro(JspSession js) throws IMException
  {
    if (m_parent instanceof Macro)
    {
      m_mSlaveMacro = null;
    }
    else
    {
      String currentSignature = getMacroSignature();
      if (currentSignature.length()>0) Helper.DEBUG("GenericDBLabelMacro", "currentSignature: "+currentSignature);
      // An unchanged signature keeps the cached delegate, and an empty one clears it so the field
      // value is shown directly.
      if (!m_sMacroSignature.equals(currentSignature))
      {
        m_sMacroSignature = currentSignature;
        if ("".equals(currentSignature))
        {
          m_mSlaveMacro = null;
        }
        else
        {
          List<Macro> result = new ArrayList<>();
          try
          {
            // Macro.getMacro fills result from the signature, with this macro as parent. Only the
            // first entry is used, and it must be an InputMacro or the cast fails.
            Macro.getMacro(js, currentSignature, result, this);
          }
          catch (IMException e)
          {
          throw new IMException("The configuration for colid " + m_field.m_sfieldID +
            " generated the macro \"" + currentSignature + "\" causing: " + e.getMessage());
          }
          m_mSlaveMacro = (InputMacro) result.get(0);
        }
      }

      // else: macro already found and still valid.
    }
  }

  public GenericDBLabelMacro(LayoutPart parent)
  {
    super(parent);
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

    String datalink = getProperty("content");
    if (datalink == null)
    {
      throw new IMException("Required property \"content\" missing in GenericDBLabelMacro" + id + "!");
    }
    // The content property becomes a field pointer relative to this part. Its field ID picks the
    // column type used when there is no delegate.
    m_field = new FieldPointer(this, datalink);

    m_colType = IMType.getTypeForColid(m_field.m_sfieldID);
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    try
    {
      syncMacro(js);
    }
    catch (IMException e)
    {
      // getHtml cannot throw IMException, so configuration errors come out unchecked with the
      // original message.
      throw new RuntimeException(e.getMessage());
    }

    if (m_mSlaveMacro == null)
    {
      String value = dataSource.getValue(m_field);
      return m_colType.displayText(js.m_session, value);
    }
    else
    {
      return m_mSlaveMacro.getHtml(js, prefix, operatingMode, dataSource, renderID);
    }
  }

  public void init(JspSession js) throws IMException
  {
  }


  public String getStyleClass(OperatingMode operatingMode)
  {
    return "LayoutLabel";
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new GenericDBLabelMacro(parent);
  }
}
