/*
 * Holds the string names of macros: first the main macro types, then the names of individual
 * macros grouped as button, input, label, title, misc and url macros. The class holds only public
 * static final String constants and no behaviour.
 */
package mellevex.layout;

/**
 * The values differ in case style, for example "addNote" and "studyValuesSelect" against
 * "saveandnext", so any text compared with them by String.equals must use exactly the same
 * spelling and case.
 */
public class MacroTypes {

    /* main macro types */
    public static final String BUTTON = "button";
    public static final String COMPLEX = "complex";
    public static final String COUNTER = "counter";
    public static final String INPUT = "input";
    public static final String LABEL = "label";
    public static final String MISC = "misc";
    public static final String URL = "url";

    /* button parent macro */
    public final static String ADDNOTE = "addNote";
    /**
     * Button macro names in this block and the next are all distinct from one another, so each one
     * identifies a single button among the button macros.
     */
    public final static String APPROVE = "approve";
    public final static String CANCEL = "cancel";
    public static final String CAROUSEL = "carousel";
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
    public final static String REPORTBUTTONS = "reportbuttons";
    public final static String TIMELINEBUTTONS = "timelinebuttons";
    public final static String CANNEDREPORTS = "cannedreports";

    /* child macro */
    /* input macros */
    public static final String CHAR = "char";
    /**
     * Input macro names; several of them reuse values found in other groups, so an input name is
     * not unique across the whole class.
     */
    public static final String WORD = "word";
    /**
     * DATETIMEINPUT and DATETIMELABEL both hold "datetime", so that value alone does not tell an
     * input macro from a label macro without its main type.
     */
    public static final String DATETIMEINPUT = "datetime";
    public static final String RADIOLOGISTCOMBO = "radiologist";
    public static final String TRANSCRIPTIONIST = "transcriptionist";
    public static final String STATUSINPUT = "status";

    public static final String TEXTAREA = "textarea";
    public static final String RICHTEXT = "richtext";
    public static final String NOTE = "note";
    public static final String INDICATOR = "indicator";

    /**
     * GENERICINPUT, GENERICLABEL and GENERICURL all hold "generic"; the main macro type must be
     * known to tell them apart.
     */
    public static final String GENERICINPUT = "generic";
    public static final String GENERICSELECTABLEINPUT = "genericSelectable";
    public static final String FOREIGNID = "foreignid";
    public static final String POPUPID = "popupid";
    public static final String FILTEREDID = "filteredid";
    public static final String FILTEREDEXCEPTID = "filteredexceptid";
    public static final String CHECKBOX = "checkbox";
    public static final String PLUGINCHECKBOX = "plugincheckbox";
    public static final String ORDERPROCEDURE = "orderprocedure";
    public static final String GENERATEDINPUT = "generated";
    public static final String RESTRICTABLEINPUT = "restrictable";

    // these might not actually be macros...just to join up macro types
    public static final String TYPEAHEAD = "typeahead";
    /**
     * These names are kept in the input group next to the input macros, even though they may not
     * be macros themselves.
     */
    public static final String SELECTINPUT = "select";
    public static final String FORWARDTARGETINPUT = "forwardtarget";
    public static final String MULTIVALUEINPUT = "multivalue";
    public static final String USERIDINPUT = "userid";

    /* label macros */
    public static final String ADDENDUMINDICATOR = "addendumindicator";
    public static final String ATTACHMENTS = "attachments";
    /**
     * Same value as DATETIMEINPUT, declared again under the label group.
     */
    public static final String DATETIMELABEL = "datetime";
    public static final String IMAGE = "image";
    public static final String INSTITUTION = "institution";
    public static final String KEYIMAGESCOUNT = "keyimagescount";
    public static final String REPORTIMAGES = "reportimages";
    public static final String REPORTSTATUS = "reportstatus";
    public static final String TEXT = "text";

    /* title macros */
    public static final String LISTNAME = "listname";
    /**
     * Same value as GENERICINPUT and GENERICURL, declared again under the title group.
     */
    public static final String GENERICLABEL = "generic";
    public static final String GENERICTITLE = "title";
    public static final String PASSWORDTITLE = "password";
    public static final String HEADER = "header";

    /**
     * SYCM's value, "studycomments", differs from its constant name, so code and layout text must
     * use the value rather than the name.
     */
    public final static String CURRENTDT = "currentdt";
    public final static String SYCM = "studycomments";

    // misc macros
    public final static String EXPRESSION = "expression";
    /**
     * Misc macro names, mixing camel case and lower case as written.
     */
    public final static String APPLYTOSHORTCUT = "applyToShortcut";
    public final static String SHREDEDIT = "shredEdit";
    public final static String AGGREGATEDECOY = "aggregatedecoy";
    public final static String DOSETABLE = "dosetable";

    // url macros
    public final static String LISTURL = "list";
    /**
     * URL macro names; most are single lower-case words.
     */
    public final static String OPENURL = "open";
    public final static String QUICKVIEWURL = "quickview";
    public final static String REPORTURL = "report";
    public final static String GENERICURL = "generic";
    public final static String WEBVIEWERURL = "webviewer";
}
