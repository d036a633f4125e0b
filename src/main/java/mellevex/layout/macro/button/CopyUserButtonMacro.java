package mellevex.layout.macro.button;

import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.dotcom.Dotcom;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.MacroInstancePointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.Properties;
import java.util.Vector;

/**
 * Implements a button to copy the values from the last saved form version of a user as new values for the current form version.
 *
 */
public class CopyUserButtonMacro extends CopyButtonMacro {

    /**
     * Constructor sets the parent pointer
     *
     * @param parent LayoutPart parent
     */
    public CopyUserButtonMacro(LayoutPart parent) {
        super(parent);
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
    public String getHtml(JspSession js,
                          String prefix,
                          OperatingMode operatingMode,
                          LayoutDataSource dataSource,
                          String mipID) {

        // This works only with GenericDatabaseLayout          
        if( !( dataSource instanceof DBLayoutDataSource ) ) {
            throw new RuntimeException( "GenericDBInputMacro should be used" + " with a DBLayoutDataSource." );
        } // if
        Helper.DEBUG("copyusermacro runs!");

        DBLayoutDataSource dbDataSource = (DBLayoutDataSource)dataSource;
        
        // different button depending on the operating mode:
        if(operatingMode.equalsStrict(CREATE)){

            StringBuffer result = new StringBuffer(1024);
            
            result.append("<TABLE cellspacing=0 cellpadding=0><TR><TD>");
            // create a comboxbox
            result.append("<SELECT name=\"cTempID\" id=\"cTempID\">");
            try{
                // m_table comes from the layout property and is put straight into the query.
                String qUsers = "select USERID from "+m_table;
                String prevCopied = js.getRequestVal("cTempID");
                String add = MahagoniToolbox.getQueryPartForLegalUsers(js.m_session);
                // An empty restriction means no WHERE clause, so every USERID in the table is
                // listed.
                if( !"".equals(add)){
                    qUsers = qUsers + " WHERE "+add;
                }

                Vector qresult = Dotcom.executeQuery( js.m_session, qUsers, null, false );
                Properties resultUsers[] = (Properties [])qresult.toArray(new Properties[0]);
                for( int i = 0; i<resultUsers.length; i++ ){
                    String id = resultUsers[ i ].getProperty("USERID");
                    // The id is encoded before it is compared with cTempID, so the previous choice
                    // is selected only when it matches the encoded form.
                    String encID = Helper.htmlEncode(id);
                    result.append("<OPTION value=\""+encID+"\""+(encID.equals(prevCopied)?" selected ":"")+"> "+encID);
                }
            }catch(Throwable th){
                Helper.ERRORLOG("Exception:"+Helper.throwable2String(th));
            }
            result.append("</select>&nbsp;&nbsp;</TD><TD>");
            
            MacroInstancePointer mip = new MacroInstancePointer(getID(), dbDataSource.getIDFieldVals(m_table));

            result.append(prefix + "<A HREF=\"javascript:refresh(self.document.saveForm,'"
                          + mip.composeID()
                          + "','Refresh','button',getValue_select( 'cTempID') );\" >");
            result.append(JSHelper.getJsButton(js.m_browserInfo,"copyButton",
                                               LocalizedMessage.getSimpleMessage("ALT_TEXT_COPY_FIELDS")));
            result.append("</a></TD></TR></TABLE>\n");
            
            return result.toString();
        }else{
            return "&nbsp;";
        }

    }

    /**
     * This tells if the button is shown in the given operating mode.
     *
     * @return true when the button is shown, and false if not
     */
    @Override
    public boolean isVisible(JspSession js, mellevex.layout.OperatingMode operatingMode, mellevex.layout.datasource.LayoutDataSource ds) {
        // This must agree with the CREATE test in getHtml.
        return operatingMode.equalsStrict(CREATE);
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
        return new CopyUserButtonMacro(parent);
    }
}
