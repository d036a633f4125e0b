package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.Properties;

/**
 * Implements a button to listen to a dictation.
 *
 */
public class DictationButtonMacro extends ButtonMacro {
    private static final String USEMEDIACONTROL = "useMediaControl" ;

    /**
     * This is true only when useMediaControl is explicitly "false" in any letter case, and it is
     * set in checkProperties.
     */
    private boolean m_bIsLegacy = false;
    private static final String[] JSLANGRESOURCES = { "DICTATION_SKIP_BACK", "DICTATION_HALF_SPEED",
            "DICTATION_NORMAL_SPEED", "DICTATION_DOUBLE_SPEED", "DICTATION_CLOSE" };
    
    private static final FieldPointer SOUNDREFERENCE = new FieldPointer ("addendum","soundreference");

    /**
     * Constructor sets the parent pointer
     *
     * @param parent LayoutPart parent
     */
    public DictationButtonMacro(LayoutPart parent) {
        super(parent);
    }

    /**
     * Empty init when the properties are not yet set.
     */
    @Override
    public void init(JspSession js) throws IMException {
        //nothing to do...
    }

    /**
     * This method creates the button to listen to the dictation.
     *
     * @param js            the application session
     * @param prefix        prefix to be put at the begining of each line
     * @param operatingMode the current operating mode
     * @param dataSource    the current datasource
     * @param macroInstanceID the ID of the current element ),MIPs containing this as part of their ids will be used to obtain the formfield name
     * @return a string containing a legal HTML form command
     */
    @Override
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String macroInstanceID) {

        // The print friendly view never shows the button, with or without a recording.
        if( operatingMode.equals(PRINTFRIENDLY) ) {
            return "&nbsp;";
        } // if
        
        String soundReference = dataSource.getValue( SOUNDREFERENCE );
		String buttonHtml = "";

        // When there is no sound reference, a disabled button is shown instead of a link.
        if( soundReference != null ) {

            if( getRoot().preferGraphicButtons() ) {
                buttonHtml = JSHelper.getJsButton(js.m_browserInfo,"/art/b/play.png",LocalizedMessage.getSimpleMessage("BUTTON_LISTEN_DICTATION")); 
            } else {
                buttonHtml = JSHelper.getJsLocalizedButton( "BUTTON_LISTEN_DICTATION", "BUTTON_LISTEN_DICTATION", false );                
            }

            // Legacy mode links straight to the stored reference in a new window, without
            // rewriting .wav or using the panel script.
            if( m_bIsLegacy ) {
                return "<A HREF=\""+soundReference+"\" "+
                       "onMouseOver=\"window.status='Listen Dictation'; return true\" target=\"_blank\">"+buttonHtml + "</a>";                
            } // if

            // Soundreference may contain a file extension and a query string.
            // For .wav files the .mp3 version is requested instead.
            String sr1 = soundReference;
            String sr2 = "";
            int p = soundReference.lastIndexOf('?');
            // The split happens only when '?' is after the first character. For example
            // "a.wav?x=1" becomes "a.wav.mp3?x=1"; the extension is appended, not replaced.
            if( p > 0 ) {
                 sr1 = soundReference.substring( 0, p );
                 sr2 = soundReference.substring( p );
            } // if
            if( sr1.toLowerCase().endsWith(".wav") ) {
                soundReference = sr1 + ".mp3" + sr2;
            } // if

            // The panel labels are passed to the page script as a JSON map of resource key to
            // localized text.
            Properties langResPrp = new Properties();
            for( String res : JSLANGRESOURCES ) {
                langResPrp.setProperty( res, LocalizedMessage.getSimpleMessage(res) );
            } // for

            StringBuilder res = new StringBuilder();
            // soundReference is inserted raw into the onclick string but encoded with toJSON for
            // the variable.
            append( res, "<a href=\"#\" onclick=\"getDictationPanel( '", soundReference, "' ).togglePanel( event );return false;\"",
                   " onMouseOver=\"window.status='Listen Dictation'; return true\">", buttonHtml, "</a>\n",
                   "<SCRIPT language=\"JavaScript\">", "\nvar DictationLangResMap = ", JSHelper.toJSON(langResPrp),
                   ";\nvar currentDictationPanelId = ", JSHelper.toJSON(soundReference), ";\n",
                   "addLoadEvent(registerDictationPanelKeyListener);\n", "</SCRIPT>\n");
            return res.toString();
        } // if
        else {
            if( getRoot().preferGraphicButtons() ) {
                buttonHtml = JSHelper.getJsButton(js.m_browserInfo,"/art/b/play.d.png",LocalizedMessage.getSimpleMessage("BUTTON_LISTEN_DICTATION"));
            } else {
                buttonHtml = JSHelper.getJsLocalizedButton("BUTTON_LISTEN_DICTATION", "BUTTON_LISTEN_DICTATION", true );                
            }
            
            return buttonHtml;   
        }
    }

    /**
     * This method checks that the required properties are correctly set,
     * and loads them into class variable for faster processing. 
     *
     * @param js the current session
     * @throws mellevex.exception.IMException if a required property is missing.
     */
    @Override
    public void checkProperties(JspSession js) throws IMException {
        // A missing property leaves media control on.
        m_bIsLegacy = "false".equalsIgnoreCase( getProperty(USEMEDIACONTROL)) ;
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
        return new DictationButtonMacro(parent);
    }
}
