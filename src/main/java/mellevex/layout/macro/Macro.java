/*
 * Defines the abstract base for layout macros, the leaf parts of the layout tree that are built
 * from a `<macro .../>` tag. The public static getMacro reads the tag's attributes into a
 * Properties table, looks the type and subtype up in a two-level registry filled in the static
 * block, and builds the matching subclass by reflection through its one-argument LayoutPart
 * constructor. A missing or unknown type or subtype yields a MacroError part instead of an
 * exception. After creation, setProperties runs checkProperties, and then checkProperties and
 * check run again, with any IMException message kept in m_serror rather than thrown. At render
 * time getMacroHtml gives the properties to a dummy data source before delegating to getHtml, and
 * generateXML writes the properties back as a tag that getMacro can read again.
 */
package mellevex.layout.macro;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.DummyLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.macro.button.AddNoteButtonMacro;
import mellevex.layout.macro.button.ApproveButtonMacro;
import mellevex.layout.macro.button.BackButtonMacro;
import mellevex.layout.macro.button.CancelButtonMacro;
import mellevex.layout.macro.button.CarouselButtonMacro;
import mellevex.layout.macro.button.CopyButtonMacro;
import mellevex.layout.macro.button.CopyUserButtonMacro;
import mellevex.layout.macro.button.DictationButtonMacro;
import mellevex.layout.macro.button.LogButtonMacro;
import mellevex.layout.macro.button.PopupAddRecordButtonMacro;
import mellevex.layout.macro.button.PrintButtonMacro;
import mellevex.layout.macro.button.RecordButtonMacro;
import mellevex.layout.macro.button.RedictationButtonMacro;
import mellevex.layout.macro.button.RemoveAddendumButtonMacro;
import mellevex.layout.macro.button.RetrieveButtonMacro;
import mellevex.layout.macro.button.SaveAllButtonMacro;
import mellevex.layout.macro.button.SaveAndCreateCloneButtonMacro;
import mellevex.layout.macro.button.SaveAndCreateNewButtonMacro;
import mellevex.layout.macro.button.SaveAndCreateOrderButtonMacro;
import mellevex.layout.macro.button.SaveAndNewPatientButtonMacro;
import mellevex.layout.macro.button.SaveAndNextButtonMacro;
import mellevex.layout.macro.button.SaveAndPrevButtonMacro;
import mellevex.layout.macro.button.SaveAndScanButtonMacro;
import mellevex.layout.macro.button.SaveAndScheduleButtonMacro;
import mellevex.layout.macro.button.SaveAndUploadButtonMacro;
import mellevex.layout.macro.button.SaveButtonMacro;
import mellevex.layout.macro.button.SaveConfirmButtonMacro;
import mellevex.layout.macro.button.SkipButtonMacro;
import mellevex.layout.macro.button.StudyValuesSelectorButtonMacro;
import mellevex.layout.macro.button.UnfinalButtonMacro;
import mellevex.layout.macro.complex.CannedReportMacro;
import mellevex.layout.macro.complex.ReportButtonsMacro;
import mellevex.layout.macro.complex.TimeLineButtonsMacro;
import mellevex.layout.macro.counter.CharCounterMacro;
import mellevex.layout.macro.counter.WordCounterMacro;
import mellevex.layout.macro.input.CheckBoxInputMacro;
import mellevex.layout.macro.input.DateTimeInputMacro;
import mellevex.layout.macro.input.ForeignIDInputMacro;
import mellevex.layout.macro.input.ForwardTargetInputMacro;
import mellevex.layout.macro.input.GeneratedDBInputMacro;
import mellevex.layout.macro.input.GenericDBInputMacro;
import mellevex.layout.macro.input.GenericSelectableInputMacro;
import mellevex.layout.macro.input.IndicatorInputMacro;
import mellevex.layout.macro.input.MultiValueInputMacro;
import mellevex.layout.macro.input.NatLimitedFIDInputExceptMyselfMacro;
import mellevex.layout.macro.input.NatLimitedFIDInputMacro;
import mellevex.layout.macro.input.NoteInputMacro;
import mellevex.layout.macro.input.OrderProcedureInputMacro;
import mellevex.layout.macro.input.PopupIDSelectorInputMacro;
import mellevex.layout.macro.input.RadTypeAheadInputMacro;
import mellevex.layout.macro.input.RestrictableInputMacro;
import mellevex.layout.macro.input.RichTextAreaInputMacro;
import mellevex.layout.macro.input.SelectInputMacro;
import mellevex.layout.macro.input.StatusInputMacro;
import mellevex.layout.macro.input.TextAreaInputMacro;
import mellevex.layout.macro.input.TranscriptionistInputMacro;
import mellevex.layout.macro.input.TypeAheadInputMacro;
import mellevex.layout.macro.input.UserIDInputMacro;
import mellevex.layout.macro.label.AddendumIndicatorMacro;
import mellevex.layout.macro.label.AttachmentsLabelMacro;
import mellevex.layout.macro.label.CurrentDTLabelMacro;
import mellevex.layout.macro.label.DateTimeLabelMacro;
import mellevex.layout.macro.label.ExpressionLabelMacro;
import mellevex.layout.macro.label.GenericDBLabelMacro;
import mellevex.layout.macro.label.GenericTitleMacro;
import mellevex.layout.macro.label.HeaderLabelMacro;
import mellevex.layout.macro.label.ImageLabelMacro;
import mellevex.layout.macro.label.InstitutionLabelMacro;
import mellevex.layout.macro.label.KeyImagesCounterMacro;
import mellevex.layout.macro.label.ListLabelMacro;
import mellevex.layout.macro.label.PasswordTitleMacro;
import mellevex.layout.macro.label.ReportImagesMacro;
import mellevex.layout.macro.label.ReportStatusMacro;
import mellevex.layout.macro.label.StudyCommentMacro;
import mellevex.layout.macro.label.TextLabelMacro;
import mellevex.layout.macro.misc.AggregateDecoyMacro;
import mellevex.layout.macro.misc.ApplyToShortcutMacro;
import mellevex.layout.macro.misc.DoseTableMacro;
import mellevex.layout.macro.misc.ShredEditMacro;
import mellevex.layout.macro.url.GenericURLMacro;
import mellevex.layout.macro.url.ListURLMacro;
import mellevex.layout.macro.url.OpenURLMacro;
import mellevex.layout.macro.url.QuickViewURLMacro;
import mellevex.layout.macro.url.ReportURLMacro;
import mellevex.layout.macro.url.WebviewerURLMacro;

import java.io.BufferedReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Abstract subclass of LayoutPart that represents code macros in the layout hierarchy.
 * 
 */
public abstract class Macro extends LayoutPart {

    protected static final String SRCADDENDUM = "addendum";
    protected static final String SRCEXTERNAL = "external";
    protected static final String SRCREPORT = "report";
    protected static final String SRCSTUDY = "study";

    /** Property for the class of a macro
     *  ie input, button, url or label
     */
    public final static String TYPE = "type";
    /** Property for the subtype of a macro within its type
     *  ie list, quickview, open, report for url
     */
    public final static String SUBTYPE = "subtype";
    /** Property for the label/content of a macro
     */
    public final static String DATALINK = "content";
    /** Constants for all the types of Macros allowed */
    public final static String BUTTON = "button";
    /**
     * These type values are the outer keys of MACROMAP, so a tag's type attribute must equal one
     * of them exactly, case included, because lookup is a plain HashMap match; any other value,
     * such as "Button", turns into a MacroError for an invalid type.
     */
    public final static String COMPLEX = "complex";
    public final static String COUNTER = "counter";     // Words, characters, or other unit of measure
    public final static String INPUT = "input";
    public final static String LABEL = "label";
    public final static String MISC = "misc";
    public final static String URL = "url";

    /**
     * Subtypes of Button.
     */
    public final static String ADDNOTE = "addNote";
    /**
     * Button subtypes are the keys of the button submap; each one listed here that is also put
     * into that map in the static block can be named in a tag with type="button".
     */
    public final static String APPROVE = "approve";
    public final static String CANCEL = "cancel";
    public final static String CAROUSEL = "carousel";
    public final static String DICTATION = "dictation";
    public final static String REDICTATION = "redictation";
    public final static String RETRIEVE = "retrieve";
    public final static String STUDYVALUESSELECT = "studyValuesSelect";
    public final static String SAVE = "save";
    public final static String SAVEANDCREATEORDER = "saveandcreateorder";
    public final static String SAVEANDSCHEDULE = "saveandschedule";
    public final static String SAVEANDCREATECLONE = "saveandcreateclone";
    public final static String SAVEANDCREATENEW = "saveandcreatenew";
    public final static String SAVEANDNEWPATIENT = "saveandnewpatient";
    public final static String SAVECONFIRM = "saveconfirm";
    public final static String SAVEALL = "saveall";
    public final static String SAVEANDNEXT = "saveandnext";
    public final static String SAVEANDPREV = "saveandprev";
    public final static String SAVEANDUPLOAD = "saveandupload";
    public final static String SAVEANDSCAN = "saveandscan";
    public final static String UPLOAD = "upload";
    public final static String PRINT = "print";
    public final static String UNFINAL = "unfinal";
    public final static String DELETEADDENDUM = "deleteaddendum";
    public final static String BACK = "back";
    public final static String RECORDOPER = "recordoper";
    public final static String POPUPADDRECORD = "popupaddrecord";
    public final static String COPY = "copy";
    public final static String SKIP = "skip";
    public final static String LOG = "log";
    public final static String COPYUSER = "copyuser";

    /**
     * Subtypes of Complex.
     */
    protected final static String REPORTBUTTONS = "reportbuttons";
    protected final static String TIMELINEBUTTONS = "timelinebuttons";
    protected final static String CANNEDREPORTS = "cannedreports";

    /**
     * Subtypes of Counter.
     */
    protected final static String CHAR = "char";
    /**
     * With type="counter", "char" selects CharCounterMacro and "word" selects WordCounterMacro.
     */
    protected final static String WORD = "word";

    /**
     * Subtypes of Input.
     */
    protected final static String DATETIMEINPUT = "datetime";
    /**
     * Subtype values are case-sensitive keys: "radiologist" maps to RadTypeAheadInputMacro, while
     * "Radiologist" would not be found and would give a MacroError for an invalid subtype.
     */
    protected final static String RADIOLOGISTCOMBO = "radiologist";
    protected final static String TRANSCRIPTIONIST = "transcriptionist";
    protected final static String STATUSINPUT = "status";
    protected final static String TEXTAREA = "textarea";
    protected final static String RICHTEXT = "richtext";
    protected final static String NOTE = "note";
    protected final static String INDICATOR = "indicator";
    protected final static String GENERICINPUT = "generic";
    protected final static String GENERICSELECTABLEINPUT = "genericSelectable";
    protected final static String FOREIGNID = "foreignid";
    protected final static String POPUPID = "popupid";
    protected final static String FILTEREDID = "filteredid";
    protected final static String FILTEREDEXCEPTID = "filteredexceptid";
    protected final static String CHECKBOX = "checkbox";
    protected final static String PLUGINCHECKBOX = "plugincheckbox";
    protected final static String ORDERPROCEDURE = "orderprocedure";
    protected final static String GENERATEDINPUT = "generated";
    protected final static String RESTRICTABLEINPUT = "restrictable";
    protected final static String TYPEAHEAD = "typeahead";
    protected final static String SELECTINPUT = "select";
    protected final static String FORWARDTARGETINPUT = "forwardtarget";
    protected final static String MULTIVALUEINPUT = "multivalue";
    protected final static String USERIDINPUT = "userid";

    /**
     * Subtypes of Label.
     */
    protected final static String ADDENDUMINDICATOR = "addendumindicator";
    protected final static String ATTACHMENTS = "attachments";
    protected final static String DATETIMELABEL = "datetime";
    protected final static String IMAGE = "image";
    protected final static String INSTITUTION = "institution";
    protected final static String KEYIMAGESCOUNT = "keyimagescount";
    protected final static String REPORTIMAGES = "reportimages";
    protected final static String REPORTSTATUS = "reportstatus";
    protected final static String TEXT = "text";
    protected final static String LISTNAME = "listname";
    protected final static String GENERICLABEL = "generic";
    protected final static String GENERICTITLE = "title";
    protected final static String PASSWORDTITLE = "password";
    protected final static String HEADER = "header";
    protected final static String CURRENTDT = "currentdt";
    protected final static String SYCM = "studycomments";
    protected final static String EXPRESSION = "expression";

    /**
     * Subtypes of url.
     */
    protected final static String LISTURL = "list";
    protected final static String OPENURL = "open";
    protected final static String QUICKVIEWURL = "quickview";
    protected final static String REPORTURL = "report";
    protected final static String GENERICURL = "generic";
    protected final static String WEBVIEWERURL = "webviewer";

    /**
     * Subtypes of Misc.
     */
    protected final static String APPLYTOSHORTCUT = "applyToShortcut";
    protected final static String SENDREPORTHL7 = "sendreporthl7";
    protected final static String SHREDEDIT = "shredEdit";
    protected final static String AGGREGATEDECOY = "aggregatedecoy";
    protected final static String DOSETABLE = "dosetable";

    /** Translates, Macrotype and subtype into the
     *  class needed for the macro construction
     */
    private final static Map<String,Map<String,Class<?>>> MACROMAP = new HashMap<String,Map<String,Class<?>>>();

    /* Populate the hashMap so that we can actually do the load below of the correct macro type  given
     * its type and subtype
     */
    static{
        // One HashMap is built per type; before each group the variable is pointed at a fresh map,
        // so every type keeps its own map and earlier groups are not changed by later puts.
        Map<String, Class<?>> subMacroMap = new HashMap<String, Class<?>>();

        // Seed the Button List
        subMacroMap.put(ADDNOTE, AddNoteButtonMacro.class);
        subMacroMap.put(APPROVE, ApproveButtonMacro.class);
        subMacroMap.put(CANCEL, CancelButtonMacro.class);
        subMacroMap.put(CAROUSEL, CarouselButtonMacro.class);
        subMacroMap.put(DICTATION, DictationButtonMacro.class);
        subMacroMap.put(REDICTATION, RedictationButtonMacro.class);
        subMacroMap.put(RETRIEVE, RetrieveButtonMacro.class);
        subMacroMap.put(STUDYVALUESSELECT, StudyValuesSelectorButtonMacro.class);
        subMacroMap.put(SAVE, SaveButtonMacro.class);
        subMacroMap.put(UNFINAL, UnfinalButtonMacro.class);
        subMacroMap.put(DELETEADDENDUM, RemoveAddendumButtonMacro.class);
        subMacroMap.put(BACK, BackButtonMacro.class);
        subMacroMap.put(RECORDOPER, RecordButtonMacro.class);
        subMacroMap.put(POPUPADDRECORD, PopupAddRecordButtonMacro.class);
        subMacroMap.put(SAVEANDCREATEORDER, SaveAndCreateOrderButtonMacro.class);
        subMacroMap.put(SAVEANDSCHEDULE, SaveAndScheduleButtonMacro.class);
        subMacroMap.put(SAVECONFIRM, SaveConfirmButtonMacro.class);
        subMacroMap.put(SAVEANDNEWPATIENT, SaveAndNewPatientButtonMacro.class);
        subMacroMap.put(SAVEANDCREATECLONE, SaveAndCreateCloneButtonMacro.class);
        subMacroMap.put(SAVEANDCREATENEW, SaveAndCreateNewButtonMacro.class);
        subMacroMap.put(SAVEALL, SaveAllButtonMacro.class);
        subMacroMap.put(SAVEANDNEXT, SaveAndNextButtonMacro.class);
        subMacroMap.put(SAVEANDPREV, SaveAndPrevButtonMacro.class);
        subMacroMap.put(SAVEANDUPLOAD, SaveAndUploadButtonMacro.class);
        subMacroMap.put(SAVEANDSCAN, SaveAndScanButtonMacro.class);
        subMacroMap.put(PRINT, PrintButtonMacro.class);
        subMacroMap.put(COPY, CopyButtonMacro.class);
        subMacroMap.put(COPYUSER, CopyUserButtonMacro.class);
        subMacroMap.put(SKIP, SkipButtonMacro.class);
        subMacroMap.put(LOG, LogButtonMacro.class);

        // Registering the button submap under "button" makes its subtypes reachable; a subtype put
        // into a submap that is never registered here could not be loaded.
        MACROMAP.put(BUTTON, subMacroMap);

        // Seed the complex list
        subMacroMap = new HashMap<String, Class<?>>();
        subMacroMap.put(REPORTBUTTONS, ReportButtonsMacro.class);
        subMacroMap.put(TIMELINEBUTTONS, TimeLineButtonsMacro.class);
        subMacroMap.put(CANNEDREPORTS, CannedReportMacro.class);

        MACROMAP.put(COMPLEX, subMacroMap);

        // Seed the Counter List
        subMacroMap = new HashMap<String, Class<?>>();
        subMacroMap.put(CHAR, CharCounterMacro.class);
        subMacroMap.put(WORD, WordCounterMacro.class);

        MACROMAP.put(COUNTER, subMacroMap);

        // Set up Input Macro
        subMacroMap = new HashMap<String, Class<?>>();
        subMacroMap.put(DATETIMEINPUT, DateTimeInputMacro.class);
        subMacroMap.put(RADIOLOGISTCOMBO, RadTypeAheadInputMacro.class);
        subMacroMap.put(TRANSCRIPTIONIST, TranscriptionistInputMacro.class);
        subMacroMap.put(STATUSINPUT, StatusInputMacro.class);
        subMacroMap.put(TEXTAREA, TextAreaInputMacro.class);
        subMacroMap.put(RICHTEXT, RichTextAreaInputMacro.class);
        subMacroMap.put(NOTE, NoteInputMacro.class);
        subMacroMap.put(INDICATOR, IndicatorInputMacro.class);
        subMacroMap.put(GENERICINPUT, GenericDBInputMacro.class);
        subMacroMap.put(GENERICSELECTABLEINPUT, GenericSelectableInputMacro.class);
        subMacroMap.put(FOREIGNID, ForeignIDInputMacro.class);
        subMacroMap.put(POPUPID, PopupIDSelectorInputMacro.class);
        subMacroMap.put(FILTEREDID, NatLimitedFIDInputMacro.class);
        subMacroMap.put(FILTEREDEXCEPTID, NatLimitedFIDInputExceptMyselfMacro.class);
        subMacroMap.put(CHECKBOX, CheckBoxInputMacro.class);
        subMacroMap.put(ORDERPROCEDURE, OrderProcedureInputMacro.class);
        subMacroMap.put(GENERATEDINPUT, GeneratedDBInputMacro.class);
        subMacroMap.put(USERIDINPUT, UserIDInputMacro.class);
        subMacroMap.put(RESTRICTABLEINPUT, RestrictableInputMacro.class);
        subMacroMap.put(TYPEAHEAD, TypeAheadInputMacro.class);
        subMacroMap.put(SELECTINPUT, SelectInputMacro.class);
        subMacroMap.put(FORWARDTARGETINPUT, ForwardTargetInputMacro.class);
        subMacroMap.put(MULTIVALUEINPUT, MultiValueInputMacro.class);

        // Every input class registered here needs a constructor declared with a single LayoutPart
        // parameter, or loading that subtype fails at runtime in getMacro.
        MACROMAP.put(INPUT, subMacroMap);

        // Seed the Label List
        subMacroMap = new HashMap<String, Class<?>>();
        subMacroMap.put(ADDENDUMINDICATOR, AddendumIndicatorMacro.class);
        subMacroMap.put(ATTACHMENTS, AttachmentsLabelMacro.class);
        subMacroMap.put(DATETIMELABEL, DateTimeLabelMacro.class);
        subMacroMap.put(IMAGE, ImageLabelMacro.class);
        subMacroMap.put(INSTITUTION, InstitutionLabelMacro.class);
        subMacroMap.put(KEYIMAGESCOUNT, KeyImagesCounterMacro.class);
        subMacroMap.put(REPORTIMAGES, ReportImagesMacro.class);
        subMacroMap.put(REPORTSTATUS, ReportStatusMacro.class);
        subMacroMap.put(TEXT, TextLabelMacro.class);
        subMacroMap.put(LISTNAME, ListLabelMacro.class);
        subMacroMap.put(GENERICLABEL, GenericDBLabelMacro.class);
        subMacroMap.put(GENERICTITLE, GenericTitleMacro.class);
        subMacroMap.put(PASSWORDTITLE, PasswordTitleMacro.class);
        subMacroMap.put(HEADER, HeaderLabelMacro.class);
        subMacroMap.put(CURRENTDT, CurrentDTLabelMacro.class);
        subMacroMap.put(SYCM, StudyCommentMacro.class);
        subMacroMap.put(EXPRESSION, ExpressionLabelMacro.class);

        MACROMAP.put(LABEL, subMacroMap);

        // Misc Macros
        subMacroMap = new HashMap<String, Class<?>>();
        subMacroMap.put(SHREDEDIT, ShredEditMacro.class);
        subMacroMap.put(APPLYTOSHORTCUT, ApplyToShortcutMacro.class);
        subMacroMap.put(AGGREGATEDECOY, AggregateDecoyMacro.class);
        subMacroMap.put(DOSETABLE, DoseTableMacro.class);

        MACROMAP.put(MISC, subMacroMap);

        // Seed the url List
        subMacroMap = new HashMap<String, Class<?>>();
        subMacroMap.put(LISTURL, ListURLMacro.class);
        subMacroMap.put(OPENURL, OpenURLMacro.class);
        subMacroMap.put(QUICKVIEWURL, QuickViewURLMacro.class);
        subMacroMap.put(REPORTURL, ReportURLMacro.class);
        subMacroMap.put(GENERICURL, GenericURLMacro.class);
        subMacroMap.put(WEBVIEWERURL, WebviewerURLMacro.class);

        // The url group is registered last; the order of registration does not matter, since
        // lookup is by key.
        MACROMAP.put(URL, subMacroMap);

    }

    /**
     * Macros report no error messages of their own here; their check problems are held in m_serror
     * by setProperties and getMacro instead.
     */
    @Override
    public void checkErrorMessages(JspSession js) throws IMException {}
    /**
     * Constructor for Macro; new macros are created via XML parsing.
     */
    public Macro(LayoutPart parent) {
        // Macros are only created through this constructor; reflection in getMacro looks for the
        // same single LayoutPart parameter in each subclass.
        super(parent, null);
    }

    /**
     * Return the id of the html object that should be focused for this browser session
     * @param js
     * @param dataSource - If we need access to any of the real info
     * @return
     */
    public String getFocusID(JspSession js, DBLayoutDataSource dataSource){return null;};

    /**
     * Final method to set the id for a focus of a given HTML object based on information
     * in the datasource.  Uses the id from the regular getFocusId method if the grabfocus
     * property is set or the current id has no value, and that id is not null.
     * @param js
     * @param dataSource - If we need access to any of the real info
     * @param currentID - Current ID being given focus
     * @return
     */
    public final String getFocusID(JspSession js, DBLayoutDataSource dataSource, String currentID){
        // Starts from the id already chosen, so a macro only takes focus when the rule below
        // allows it.
        String result = currentID;
        String focusID = getFocusID(js, dataSource);

        // Focus is taken when grabfocus is exactly "true" or nothing has focus yet. Example:
        // current "a", no grabfocus, own id "b" gives "a"; with grabfocus="true" it gives "b";
        // with current "" it gives "b"; if the own id is null, the current id is kept in every
        // case.
        if(("true".equals(getProperty("grabfocus"))) || (result==null) || ("".equals(result))){
            if(focusID!=null){
                result=focusID;
            }
        }

        return(result);
    }

    /**
     * Gets the appropriate subtypes for a given macro Type
     * @param type - Macro type
     * @return
     */
    public final static Set<String> getSubtypes(String type){
        // Returns the subtypes registered for the type, or null for an unknown type, so callers
        // must test for null. The result is the key-set view of the registry's inner HashMap, so
        // removing from it changes which subtypes getMacro accepts.
        if(MACROMAP.containsKey(type)){
            return(MACROMAP.get(type).keySet());
        }

        return(null);
    }

    /**
     * Method to be called after the Macro is either parsed in or changed in the builder.
     * This is used to set any special needs of the macro
     * @throws IMException
     */
    public void check(JspSession js) throws IMException{};

    /**
     * Further do the properties check for a macro now that they have been set up
     * @throws IMException
     */
    public abstract void checkProperties(JspSession js) throws IMException;

    /** "space" + "<macro" + each property of the macro in format name="value" +  "/>" */
    public String generateXML(String space) {
        // Writes a self-closing tag in the same shape that getMacro accepts, so writing a macro
        // and reading it back follows the same path.
        return (space + "<macro" + props2attribs(m_properties) + "/>");
    }

    /**
     * generates a new Macro from the inputline.
     * 
     * @param input inputLine
     * @return the rest of the line after <code>"/></code>
     * @throws IMException
     */
    public static String getMacro(JspSession js, String input, List<Macro> macros, LayoutPart parent) throws IMException {
        //        The attributes are parsed first, then the macro is created from them.

        String line = "";
        // The input must begin with the tag, which is six characters long. Example: `<macro
        // type="button" subtype="save"/>rest` leaves `type="button" subtype="save"/>rest` after
        // the substring and trim.
        if (input.startsWith("<macro")) {
            line = input.substring(6).trim();
        } else {
            throw new RuntimeException("No valid macro found at the beginning of input: " + input);
        }
        
        // reading in the attributes
        Properties props = new Properties();
        // Attributes are consumed one at a time into props until the remaining text starts with
        // the tag end; this relies on each parseAttribute call shortening the line.
        while(!(line.startsWith("/>") || line.startsWith(">"))) {
            line = parent.parseAttribute(line, props, null);
        }

        //delete "/>" or ">"
        line = line.substring(1);
        if(line.startsWith(">")){
            line=line.substring(1);
        }

        // Both type and subtype are required to pick a class; if either is missing, an error part
        // holding the parsed properties is added in place of a macro, so the list still has one
        // entry per tag.
        if(props.containsKey(Macro.TYPE) && props.containsKey(Macro.SUBTYPE)){
            // The macro, or a MacroError for an unknown type or subtype, is added to the caller's
            // list before it is checked again, so a failing check still leaves it in the list.
            Macro macro = getMacro(js, props, parent);
            macros.add(macro);
            //check the macro again after it has been added
            try{
                // setProperties already ran checkProperties during creation; running it again and
                // then check records the latest failure in m_serror instead of throwing, and check
                // only runs when checkProperties succeeded.
                macro.checkProperties(js);
                macro.check(js);
            }catch(IMException ime){
                macro.m_serror = ime.getMessage();
            }

        } else {
            //if either is missing - we can not load the macro
            Macro error = new MacroError(parent, "Type or SubType definition missing in macro:" + input);
            error.setProperties(js, props);
            macros.add(error);
        }

        // Returns the text after the tag so the caller can go on parsing from there.
        return(line);
    }

    /**
     * Creates the macro class registered for the type and subtype
     * given in the properties, or a MacroError if there is none
     *
     * @param props
     * @return
     */
    @SuppressWarnings("unchecked")
    private static Macro getMacro(JspSession js, Properties props, LayoutPart parent){
        String type = props.getProperty(Macro.TYPE);
        String subtype = props.getProperty(Macro.SUBTYPE);
        Macro result = null;
        Map<String,Class<?>> subMap = null;

        // Unknown type and unknown subtype are told apart so the error message names which
        // attribute did not match.
        if (MACROMAP.containsKey(type)) {
            subMap = MACROMAP.get(type);

            if(subMap.containsKey(subtype)){
                Class<?> macroClass = subMap.get(subtype);

                /*
                 * All subclasses must have a constructor that takes in a layout part IN ORDER
                 * to be loaded in this fashion!!!
                 */
                try {
                    // getDeclaredConstructor only matches a constructor declared in the subclass
                    // itself with exactly one LayoutPart parameter; a constructor inherited from
                    // Macro does not count.
                    Class[] paramstypes = {LayoutPart.class};
                    Object[] paras = {parent};
                    Constructor con = macroClass.getDeclaredConstructor(paramstypes);
                    result = (Macro)con.newInstance(paras);
                    // setProperties also runs checkProperties, so a new macro starts with its
                    // error state already set from its properties.
                    result.setProperties(js, props);
                } catch (NoSuchMethodException nme) {
                    // Each reflection failure is turned into a RuntimeException whose message
                    // names the class; an InvocationTargetException means the subclass constructor
                    // itself threw, and only the class name is reported.
                    throw new RuntimeException("Class \"" + macroClass.getName() + "\" does not have suitable constructor!");
                } catch (InstantiationException ie) {
                    throw new RuntimeException("Instantiation of class \"" + macroClass.getName() + "\" failed!");
                } catch (IllegalAccessException ae) {
                    throw new RuntimeException("Accessing class \"" + macroClass.getName() + "\" failed!");
                } catch (InvocationTargetException te) {
                    throw new RuntimeException("Class with name \"" + macroClass.getName() + "\" seems to have a messed up constructor set!");
                }
            } else {
                result = new MacroError(parent, "Invalid macro subtype: " + subtype);
                // For an unknown subtype the error part keeps the parsed properties, so the rest
                // of the tag's attributes stay available on it.
                result.m_properties = props;
            }
        } else {
            result = new MacroError(parent, "Invalid macro type: " + type);
        }

        return(result);
    }

    /**
     * We can't parse the xml part through this method!
     * @param line
     * @param input
     * @throws IMException
     */
    public void parseXML(JspSession js, String line, BufferedReader input) throws IMException {
        // Macros are always read through the static getMacro, which needs the parent and result
        // list; calling this instance method always fails.
        throw new RuntimeException("Macros parse their XML part through getMacro method!");
    }

    public String getPropertiesForm(JspSession js, String sParams) {
        // Macros offer no properties form, so this always throws.
        throw new RuntimeException("getPropertiesForm is unimplemented for macros...");
    }

    public void setProperties(JspSession js, Properties props) {
        // Stores the given Properties object itself, not a copy, so later changes by the caller
        // show up in the macro; clone makes its own copy for this reason.
        m_properties = props;
        try{
            // A successful check clears any earlier error, so m_serror reflects only the latest
            // set of properties.
            checkProperties(js);
            m_serror = null;
        }catch(IMException ime){
            m_serror = ime.getMessage();
        }

    }

    /**
     * Macros have no children; returns an empty list
     */
    public List<LayoutPart> getChildren() {
        // Macros are leaves; the shared empty list is returned, so callers must not add to it.
        return EMPTYCHILDLIST;
    }

    @Override
    public boolean isVisible(JspSession js, OperatingMode operationMode, LayoutDataSource dataSource) {
        // Macros count as visible in every operating mode and for every data source unless a
        // subclass overrides this.
        return true;
    }

    @Override
    public LayoutPart getDescendant(String id, LayoutPart except) {
        // A macro can only match itself: it returns this when its "id" property equals the given
        // id and it is not the excluded part. The id argument must be non-null, since equals is
        // called on it.
        return (!equals(except) && id.equals(getProperty("id")))? this: null;
    }

    @Override
    public void addChild(JspSession js, String childType, String prevChildID)
            throws IMException {
        // Child operations have no meaning on a leaf, so add, remove and the two move methods
        // always throw.
        throw new RuntimeException("This method has no meaning for Macros!!!");
    }

      @Override
      public void removeChild(String childID) throws IMException {
          throw new RuntimeException("This method has no meaning for Macros!!!");

      }

      @Override
      public void fwdChild(String childID) throws IMException {
          throw new RuntimeException("This method has no meaning for Macros!!!");
      }

      @Override
      public void bckChild(String childID) throws IMException {
          throw new RuntimeException("This method has no meaning for Macros!!!");
      }

    /**
     * Default flags that subclasses may override; the base macro reports false for each of them.
     */
    public boolean dontHideMe(){
        return(false);
    }

    /**
     * Whether this macro is invisible; false by default
     * @return
     */
    public boolean isInvisible(){
        return(false);
    }

    public boolean isTight() {
        return false;
    }

    @Override
    public LayoutPart clone(JspSession js, LayoutPart parent) throws IllegalArgumentException,
    InstantiationException, IllegalAccessException,
    InvocationTargetException, SecurityException, NoSuchMethodException{

        // The new instance is made under the given parent, then gets a fresh Properties table
        // filled with the same entries, so changing the clone's properties table does not affect
        // this macro's.
        Macro result = (Macro) createCloneInstance(parent);
        Properties props = new Properties();
        props.putAll(m_properties);

        // Going through setProperties reruns checkProperties on the clone, so its error state is
        // worked out again rather than copied.
        result.setProperties(js, props);

        return result;
    }

    /**
     * Top Level method that gets the html, first passing the macro
     * properties to the datasource if it is a DummyLayoutDataSource
     * @param js
     * @param prefix
     * @param operatingMode
     * @param dataSource
     * @param renderID - Alternate ID to use if this is an iterated item
     * @return
     */
    public final String getMacroHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID){

        // A dummy data source is given this macro's properties before rendering so it can answer
        // from them; other data sources are passed on unchanged.
        if(dataSource instanceof DummyLayoutDataSource){
            ((DummyLayoutDataSource) dataSource).setMacroProps(m_properties);
        }

        // Rendering itself is delegated to getHtml with the same arguments, including renderID for
        // iterated items.
        return(getHtml(js, prefix, operatingMode, dataSource, renderID));
    }

}
