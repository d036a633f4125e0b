package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.scheduler.SchedulerInterface;
import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;
import mellevex.util.JSHelper;

import java.util.Enumeration;
import java.util.Properties;

/**
 * A button to log a user action on the server.
 *
 */
public class LogButtonMacro extends ButtonMacro {

    public static final String ACTION = "action";
    /**
     * '|' separated string of text/colid pairs to be logged.
     */
    public static final String INFO = "info";
    /**
     * The typical prefix of the actions logged.
     */
    public static final String ACTIONPREFIX = "User_";
    private String m_action;
    private String m_info = "";
    private String m_image;

    /**
     * Constructor sets the parent pointer
     *
     * @param parent LayoutPart parent
     */
    public LogButtonMacro(LayoutPart parent) {
        super(parent);
    }

    /**
     * For this kind of macro it is enough to check the properties and remember them in field variables.
     *
     * @param js the current session
     * @throws mellevex.exception.IMException if a required property is missing.
     */
    @Override
    public void checkProperties(JspSession js) throws IMException {
        m_action = getProperty(ACTION);
        // The action is required because it is both shown as the button text and logged with the
        // User_ prefix.
        if( m_action == null ) {
            throw new IMException("Required property \"" + ACTION + "\" missing in LogButtonMacro" + getID() + "!");
        }
        m_image = getProperty("image");
        if( m_image == null ) {
            throw new IMException("Required property \"" + "image" + "\" missing in LogButtonMacro" + getID() + "!");
        }
        // Image names are resolved under /attachment/, so the property must hold a bare attachment
        // name.
        m_image = "/attachment/"+m_image;

        m_info = getProperty(INFO);
        if( m_info == null ) {
            m_info = "";
        }
    }

    /**
     * This method creates the button that logs the action on the server.
     *
     * @param js            the application session
     * @param prefix        prefix to be put at the begining of each line
     * @param operatingMode the current operating mode
     * @param dataSource    the current datasource
     * @param mipID            the ID of the current element ),MIPs containing this as part of their ids will be used to obtain the formfield name
     * @return a string containing a legal HTML form command
     */
    @Override
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String mipID) {
        if( operatingMode.equals(EDITING) ) {

            StringBuffer result = new StringBuffer(1024);
            String plusParams = "";
            String layoutType;
            // The layout type selects which columns the scheduler wants logged; study and report
            // sources use fixed type names and also send the study UID.
            if( dataSource instanceof DBLayoutDataSource ) {
                DBLayoutDataSource dbDataSource = (DBLayoutDataSource) dataSource;
                layoutType = dbDataSource.getLayoutType();
            } else if( dataSource instanceof StudyDataSource || dataSource instanceof ReportDataSource ) {
                String studyUID = null;
                if( dataSource instanceof StudyDataSource ) {
                    StudyDataSource studyDataSource = (StudyDataSource) dataSource;
                    studyUID = studyDataSource.getValue(new FieldPointer(IMEnvBase.getEnv("STUDYTBL"), "SYUI"));
                    layoutType = "pacsStudyEdit";
                } else {
                    ReportDataSource reportDataSource = (ReportDataSource) dataSource;
                    studyUID = reportDataSource.getValue(new FieldPointer(new SourcePointer("database"), "SYUI"));
                    layoutType = "report.Edit";
                }
                if( studyUID != null ) {
                    // The study UID is URL encoded because it becomes a query parameter appended
                    // on the server call.
                    plusParams += "&cStudyUID=" + Helper.URLEncodeUTF8(studyUID);
                }
            } else {
                throw new RuntimeException("LogButtonMacro should be used with a DBLayoutDataSource OR StudyDataSource OR ReportDataSource");
            }
            
            String colidParam = "";
            boolean first = true;
            Properties colids = SchedulerInterface.getColidsToLog(layoutType);
            Enumeration keys = colids.keys();
            while (keys.hasMoreElements()) {
                String tableColid = (String)keys.nextElement();
                try{
                   // Columns that have no form input in this layout (a null name) are skipped, and
                   // lookup errors are logged, so one bad column does not stop the others.
                   String fieldName = dataSource.getFormInputName(js.m_session,new FieldPointer(this, tableColid));
                    if( fieldName != null ) {
                        // The names are joined as "a', 'b" and quoted afterward, so they form a
                        // JavaScript argument list. With no names the array stays empty.
                        if( !first ) {
                            colidParam += "', '";
                        } else {
                            first = false;
                        }
                        colidParam += fieldName;
                    }
                } catch( IMException e ) {
                    Helper.ERRORLOG("colid: "+tableColid+" Exception: "+  Helper.throwable2String(e));
                }
            }
            if( !"".equals(colidParam) )
                colidParam = "'" + colidParam + "'";
            if( m_info != null ) {
                String newInfo = "";
                // info alternates text and colid. Each pair becomes "text|colid|fieldName|", and a
                // trailing text with no colid is added as it is. For example "Size|C1" becomes
                // "Size|C1|f_C1|".
                IMStringTokenizer st = new IMStringTokenizer( m_info, '|');
                while( st.hasMoreTokens() ) {
                    String text = st.nextToken();
                    newInfo += text;
                    if( st.hasMoreTokens() ) {
                        newInfo += "|";
                        String colid = st.nextToken();
                        String fieldName = null;
                        try{
                            fieldName = dataSource.getFormInputName(js.m_session,new FieldPointer(this, colid));
                            Helper.DEBUG("logbutton colid:"+colid+" forminputname:"+fieldName);
                        } catch( IMException e ) {
                            Helper.ERRORLOG("Exception:"+  Helper.throwable2String(e));
                        }
                        newInfo += colid + "|";
                        if( fieldName != null ) {
                            newInfo += fieldName;
                        }
                        newInfo += "|";
                    }
                }
                // Writing back to m_info means the next render tokenizes the already rewritten
                // string, so the pairs shift on repeated renders.
                m_info = newInfo;
            }

            // The rewritten info is URL encoded because it is placed inside a quoted JavaScript
            // string argument.
            result.append(prefix + "<A HREF=\"javascript:logOnServer( '"
                    +layoutType+"', '" + ACTIONPREFIX + m_action + "', new Array( "
                    + colidParam + "), '" + Helper.URLEncodeUTF8(m_info) + "', '"
                    + plusParams + "' );\" >");
        
            result.append(JSHelper.getJsButton(js.m_browserInfo,m_image,m_action));
            result.append("</A>&nbsp;");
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
    }

    /**
     * This tells if the button is shown in the given operating mode.
     *
     * @return true when the button is shown, and false if not
     */
    @Override
    public boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource ds) {
        // This must agree with the EDITING test in getHtml.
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
        return new LogButtonMacro(parent);
    }
}
