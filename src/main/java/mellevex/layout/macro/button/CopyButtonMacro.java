package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.MacroInstancePointer;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

/**
 * Implements a button to copy the values from the last saved form version as new values for the current form version.
 *
 */
public class CopyButtonMacro extends ButtonMacro {

    // static datas

    /**
     * The name of the table to copy from.
     */
    public static final String TABLE = "table";
    // class variables
    /**
     * The name of the table to copy from.
     */
    public String m_table;
    // methods

    /**
     * Constructor sets the parent pointer
     *
     * @param parent LayoutPart parent
     */
    public CopyButtonMacro(LayoutPart parent) {
        super(parent);
    }

    /**
     * This method checks that the required properties are correctly set, and loads them into class variable for faster processing.
     *
     * @param js the current session
     * @throws mellevex.exception.IMException if a required property is missing.
     */
    @Override
    public void checkProperties(JspSession js) throws IMException {
        // The table is cached here, and getHtml uses it to build the macro instance pointer. An
        // empty string passes this check.
        m_table = getProperty(TABLE);
        if( m_table == null ) {
            throw new IMException("Required property \"" + TABLE + "\" missing in CopyButtonMacro" + getID() + "!");
        }
    }

    /**
     * This method does the work in this kind of macros.
     *
     * @param js            the application session
     * @param prefix        prefix to be put at the begining of each line
     * @param operatingMode the current operating mode
     * @param dataSource    the current datasource
     * @param mipID          the ID of the current element ),MIPs containing this as part of their ids will be used to obtain the formfield name
     * @return a string containing a legal HTML form command
     */
    @Override
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String mipID) {
        // This works only with DBLayout          
        if (!( dataSource instanceof DBLayoutDataSource )) {
            // This check runs in every mode, so a wrong data source throws even when only a
            // non-breaking space would be returned.
            throw new RuntimeException("GenericDBInputMacro should be used with a DBLayoutDataSource.");
        }
        DBLayoutDataSource dbDataSource = (DBLayoutDataSource) dataSource;
        if( operatingMode.equals(EDITING) ) {

            StringBuffer result = new StringBuffer(1024);
            // The pointer combines this macro's id with the current row's id field values from
            // m_table, so the refresh can identify which record to copy into.
            MacroInstancePointer mip = new MacroInstancePointer(getID(), dbDataSource.getIDFieldVals(m_table));
            // The refresh posts saveForm with the 'Refresh' action and this pointer's id as the
            // source.
            result.append(prefix + "<A HREF=\"javascript:refresh(self.document.saveForm,'"
                    + mip.composeID()
                    + "','Refresh','button');\" >");
            result.append(JSHelper.getJsButton(js.m_browserInfo,"copyButton",
                                               LocalizedMessage.getSimpleMessage("ALT_TEXT_COPY_FIELDS")));
            result.append("</a>\n");

            return result.toString();
        } else {
            return "&nbsp;";
        }
    }

    /**
     * Empty init when the properties are not yet set.
     */
    @Override
    public void init(JspSession js) throws IMException {
        //nothing to do...
    }

    /**
     * This tells if the button is shown in the given operating mode.
     *
     * @return true when the button is shown, and false if not
     */
    @Override
    public boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource ds) {
        // This must agree with the mode test in getHtml.
        return operatingMode.equals(EDITING);
    }

    /**
     * This method must be implemented by the subclass. It should create an empty instance of the same type.
     * The clone method will use it to call init and checkProperties on the new instance.
     *
     * @param parent the parent of the clone
     * @return an empty instance of the subclass
     */
    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new CopyButtonMacro(parent);
    }
}
