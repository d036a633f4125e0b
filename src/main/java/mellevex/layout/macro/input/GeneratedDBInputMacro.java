package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Macro for generating new numbers. The number of digits and start number may be specified.
 * <p>If the edit attribute is set to 'true', an editable input field, initialized with the
 * generated number, will appear.
 * <p>Usage:
 <pre>
 &lt;macro type=input subtype=generated content="addendum|bodystudyid" length="zz_number_of_digits" seed="zz_startnum" edit="true" format="2005-$"&gt;

 Required attributes:
  - format        for example "2005 $"
 Optional attributes:
  - edit          default is "false"
  - length        (number of digits for the number, default is 0)
  - seed          default is 1
 </pre>
 */
public class GeneratedDBInputMacro
    extends GenericDBInputMacro
{
    protected static final String EDIT = "edit";
    protected static final String FORMAT = "format";
    protected static final String LENGTH = "length";
    protected static final String SEED = "seed";

    private boolean m_isEditable = false;
    private String m_format;
    private boolean m_numberNeeded = false;
    private int m_numberLength;
    private int m_seed;

    /**
     * general constructor
     */
    public GeneratedDBInputMacro(LayoutPart parent)
    {
        super(parent);
    } // end of constructor

    /**
     * Check properties.
     */
    public void checkProperties(JspSession js)
        throws IMException
    {
        super.checkProperties(js);
        String id = getID();
        if (id == null) id = "";
        else id = " " + id;

        m_isEditable = "true".equals(getProperty(EDIT));
        m_format = getProperty(FORMAT);
        if (m_format == null)
            throw new IMException("Required property \"" + FORMAT + "\" missing in GeneratedDBInputMacro" + id + "!");

        int p = m_format.indexOf("$");
        m_numberNeeded = (p >= 0);
        if (m_numberNeeded)
        {
            String lengthStr = getProperty(LENGTH);
            if (lengthStr != null)
            {
                try
                {
                    m_numberLength = Integer.parseInt(lengthStr);
                }
                catch (Throwable th)
                {
                    throw new IMException("Property \"" + LENGTH + "\" is not integer in GeneratedDBInputMacro" + id + "!");
                }
            }
            else
            {
                m_numberLength = 0;
            }

            String seedStr = getProperty(SEED);
            if (seedStr != null)
            {
                try
                {
                    m_seed = Integer.parseInt(seedStr);
                }
                catch (Throwable th)
                {
                    throw new IMException("Property \"" + SEED + "\" is not integer in GeneratedDBInputMacro" + id + "!");
                }
            }
            else
            {
                m_seed = 1;
            }
        }
    } // end of checkProperties

    /**
     *  Get value - overrides original
     */
    public String getValue(JspSession js, LayoutDataSource dataSource)
    {
        if (!(dataSource instanceof DBLayoutDataSource))
        {
            throw new RuntimeException("GeneratedDBInputMacros may be used with DBLayoutDataSources only.");
        }

        String parOper = js.getRequestVal("cOp");
        String actVal = dataSource.getValue(m_field);
        if (actVal != null && actVal.equals("") == false && !"EditClone".equals(parOper))
        {
            return actVal;
        }

        String genVal = m_format;

        if (m_numberNeeded)
        {
            int genNum = Helper.handleGeneratedNumber(m_field.m_sfieldID, m_seed);
            String genNumStr = "" + genNum;
            if (m_numberLength > 0)
            {
                int len = genNumStr.length();
                if (len < m_numberLength)
                {
                    for (int i=0; i<m_numberLength-len; i++)
                        genNumStr = "0" + genNumStr;
                }
            }
            genVal = Helper.replace(genVal, "$", genNumStr);
        }

        // handle '%' - if present insert last two digits of fullyear
        int indYear = m_format.indexOf("%");
        if (indYear != -1)
        {
            GregorianCalendar cal = new GregorianCalendar();
            String actYear = "" + cal.get(Calendar.YEAR);
            genVal = Helper.replace(genVal, "%", actYear.substring(actYear.length() - 2));
        }

        DBLDSEntry entry = ((DBLayoutDataSource)dataSource).getEntry();
        LDSRecord record = entry.getRootRecord();
        record.setValue(m_field.m_sfieldID, new String[]{"", genVal});
        return genVal;
    } // end of getValue

    /**
     * get if read only
     */
    public boolean isReadOnly(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource)
    {
        return !m_isEditable || !operatingMode.equals(EDITING) ||
            !dataSource.isEditable(js.m_session, m_field);
    } // end of isReadOnly

    /**
     * Return a new GeneratedDBInputMacro.
     */
    protected LayoutPart createCloneInstance(LayoutPart parent)
    {
        return new GeneratedDBInputMacro(parent);
    } // end of createCloneInstance
} // end of class GeneratedDBInputMacro
