package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;

/**
 * Input Macro. This class is a base for macros which have input capabilities
 * such as checkMandatory and the mandatory style classes.
 */
public abstract class InputMacro
    extends Macro
{
    protected static final String REFRESH = "refresh";

    protected abstract String getValue(JspSession js, LayoutDataSource dataSource);

    public abstract String getFocusID(JspSession js, DBLayoutDataSource ds);

    protected String getFieldUIName(String colid)
    {
        return IMBaseFieldManagerImpl.staticGetUiName(colid);
    }

    /**
     * Get field name.<br>
     */
    protected abstract String getFieldName();

    /**
     * General macros must declare which field they reference.
     */
    public abstract FieldPointer getFieldPointer();

    /**
     * Constructor.
     * @param parent the owner of this macro bean
     */
    public InputMacro(LayoutPart parent)
    {
        super(parent);
    }

    /**
     * Check mandatory. For a field, we have to check whether it has any value. If not, the
     * field is recorded via the validator.
     * @param validator the checker storing all messages
     */
    public void checkMandatory(JspSession js, Validator validator)
    {
        String value = getValue(js, validator.getDataSource());
        if (value == null || value.length() < 1)
        {
            validator.checkMand(getFieldPointer(), getFieldName());
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getStyleClass(OperatingMode operatingMode)
    {
        if (getRoot().getValidator() == null) return "";
        FieldPointer fp = getFieldPointer();
        String mandatoryMode = getRoot().getValidator().getMandStatus(fp);
        if ("warning".equals(mandatoryMode))
        {
            return "LayoutInputMandatoryWarning";
        }
        else if ("error".equals(mandatoryMode))
        {
            return "LayoutInputMandatoryError";
        }
        else return "";
    }
}
