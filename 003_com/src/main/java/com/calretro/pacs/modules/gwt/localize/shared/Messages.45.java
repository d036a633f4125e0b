package com.calretro.pacs.modules.gwt.localize.shared;

// Localized message accessors for profile configuration labels, each mapped
// to its resource key.
public interface Messages extends com.google.gwt.i18n.client.Messages {

    @DefaultMessage("AU")
    @Key("PROFILECONFIG_AU")
    String PROFILECONFIG_AU();

    @DefaultMessage("Audio")
    @Key("PROFILECONFIG_AUDIO")
    String PROFILECONFIG_AUDIO();

    @DefaultMessage("Auto find localizers")
    @Key("PROFILECONFIG_AUTOFINDLOCALIZERS")
    String PROFILECONFIG_AUTOFINDLOCALIZERS();

    @DefaultMessage("Auto lr")
    @Key("PROFILECONFIG_AUTOLR")
    String PROFILECONFIG_AUTOLR();

    @DefaultMessage("Auto pa")
    @Key("PROFILECONFIG_AUTOPA")
    String PROFILECONFIG_AUTOPA();

    @DefaultMessage("Auto presentation")
    @Key("PROFILECONFIG_AUTOPRESENTATION")
    String PROFILECONFIG_AUTOPRESENTATION();

    @DefaultMessage("Auto sort groups")
    @Key("PROFILECONFIG_AUTOSORTGROUPS")
    String PROFILECONFIG_AUTOSORTGROUPS();

    @DefaultMessage("Auto split groups")
    @Key("PROFILECONFIG_AUTOSPLITGROUPS")
    String PROFILECONFIG_AUTOSPLITGROUPS();

    @DefaultMessage("Axial")
    @Key("PROFILECONFIG_AXIAL")
    String PROFILECONFIG_AXIAL();

    @DefaultMessage("Backlight")
    @Key("PROFILECONFIG_BACKLIGHT")
    String PROFILECONFIG_BACKLIGHT();

    @DefaultMessage("BI")
    @Key("PROFILECONFIG_BI")
    String PROFILECONFIG_BI();

    /**
     * Short uppercase labels such as this one show the same letters in every locale that has no
     * entry for the key. Give them a translation only if a locale is meant to display something
     * different.
     */
    @DefaultMessage("CD")
    @Key("PROFILECONFIG_CD")
    String PROFILECONFIG_CD();

    @DefaultMessage("Center zoom")
    @Key("PROFILECONFIG_CENTERZOOM")
    String PROFILECONFIG_CENTERZOOM();

    @DefaultMessage("Change status warning")
    @Key("PROFILECONFIG_CHANGESTATUSWARNING")
    String PROFILECONFIG_CHANGESTATUSWARNING();

    @DefaultMessage("Colors")
    @Key("PROFILECONFIG_COLORS")
    String PROFILECONFIG_COLORS();

    @DefaultMessage("Compression")
    @Key("PROFILECONFIG_COMPRESSION")
    String PROFILECONFIG_COMPRESSION();

    @DefaultMessage("Coronal")
    @Key("PROFILECONFIG_CORONAL")
    String PROFILECONFIG_CORONAL();

    @DefaultMessage("CP")
    @Key("PROFILECONFIG_CP")
    String PROFILECONFIG_CP();

    @DefaultMessage("CR")
    @Key("PROFILECONFIG_CR")
    String PROFILECONFIG_CR();

    @DefaultMessage("CS")
    @Key("PROFILECONFIG_CS")
    String PROFILECONFIG_CS();

    @DefaultMessage("CT")
    @Key("PROFILECONFIG_CT")
    String PROFILECONFIG_CT();

    @DefaultMessage("Cyclic scroll")
    @Key("PROFILECONFIG_CYCLICSCROLL")
    String PROFILECONFIG_CYCLICSCROLL();

    @DefaultMessage("DD")
    @Key("PROFILECONFIG_DD")
    String PROFILECONFIG_DD();

    @DefaultMessage("Default snap zoom factor")
    @Key("PROFILECONFIG_DEFAULTSNAPZOOMFACTOR")
    String PROFILECONFIG_DEFAULTSNAPZOOMFACTOR();

    @DefaultMessage("Default study selection")
    @Key("PROFILECONFIG_DEFAULTSTUDYSELECTION")
    String PROFILECONFIG_DEFAULTSTUDYSELECTION();

    @DefaultMessage("Default templates")
    @Key("PROFILECONFIG_DEFAULTTEMPLATES")
    String PROFILECONFIG_DEFAULTTEMPLATES();

    /**
     * The key shortens the words of its default text, so a search of translation files by the
     * visible English label will not find it; search by key instead. The same holds for the three
     * delete warnings that follow, and for PROFILECONFIG_IMGQUALITY.
     */
    @DefaultMessage("Delete all annotations warning")
    @Key("PROFILECONFIG_DELALLANNOTATIONSWARNING")
    String PROFILECONFIG_DELALLANNOTATIONSWARNING();

    @DefaultMessage("Delete image from print warning")
    @Key("PROFILECONFIG_DELIMGFROMPRINTWARNING")
    String PROFILECONFIG_DELIMGFROMPRINTWARNING();

    @DefaultMessage("Delete layout warning")
    @Key("PROFILECONFIG_DELLAYOUTWARNING")
    String PROFILECONFIG_DELLAYOUTWARNING();

    @DefaultMessage("Delete WL setting warning")
    @Key("PROFILECONFIG_DELWLSETTINGWARNING")
    String PROFILECONFIG_DELWLSETTINGWARNING();

    @DefaultMessage("DG")
    @Key("PROFILECONFIG_DG")
    String PROFILECONFIG_DG();

    @DefaultMessage("Dicom compress")
    @Key("PROFILECONFIG_DICOMCOMPRESS")
    String PROFILECONFIG_DICOMCOMPRESS();

    @DefaultMessage("DM")
    @Key("PROFILECONFIG_DM")
    String PROFILECONFIG_DM();

    @DefaultMessage("DR")
    @Key("PROFILECONFIG_DR")
    String PROFILECONFIG_DR();

    @DefaultMessage("DX")
    @Key("PROFILECONFIG_DX")
    String PROFILECONFIG_DX();

    @DefaultMessage("EC")
    @Key("PROFILECONFIG_EC")
    String PROFILECONFIG_EC();

    @DefaultMessage("ECG")
    @Key("PROFILECONFIG_ECG")
    String PROFILECONFIG_ECG();

    @DefaultMessage("Enable birads")
    @Key("PROFILECONFIG_ENABLEBIRADS")
    String PROFILECONFIG_ENABLEBIRADS();

    @DefaultMessage("Enable crashdump")
    @Key("PROFILECONFIG_ENABLECRASHDUMP")
    String PROFILECONFIG_ENABLECRASHDUMP();

    @DefaultMessage("Enable logging")
    @Key("PROFILECONFIG_ENABLELOGGING")
    String PROFILECONFIG_ENABLELOGGING();

    @DefaultMessage("Enable PS warning")
    @Key("PROFILECONFIG_ENABLEPSWARNING")
    String PROFILECONFIG_ENABLEPSWARNING();

    @DefaultMessage("Enable Record Warning")
    @Key("PROFILECONFIG_ENABLERECORDWARNING")
    String PROFILECONFIG_ENABLERECORDWARNING();

    @DefaultMessage("Enhanced roi zoom factor")
    @Key("PROFILECONFIG_ENHANCEDROIZOOMFACTOR")
    String PROFILECONFIG_ENHANCEDROIZOOMFACTOR();

    @DefaultMessage("EPS")
    @Key("PROFILECONFIG_EPS")
    String PROFILECONFIG_EPS();

    @DefaultMessage("ES")
    @Key("PROFILECONFIG_ES")
    String PROFILECONFIG_ES();

    @DefaultMessage("FA")
    @Key("PROFILECONFIG_FA")
    String PROFILECONFIG_FA();

    @DefaultMessage("Figure size")
    @Key("PROFILECONFIG_FIGURESIZE")
    String PROFILECONFIG_FIGURESIZE();

    @DefaultMessage("Frames")
    @Key("PROFILECONFIG_FRAMES")
    String PROFILECONFIG_FRAMES();

    @DefaultMessage("FS")
    @Key("PROFILECONFIG_FS")
    String PROFILECONFIG_FS();

    @DefaultMessage("GM")
    @Key("PROFILECONFIG_GM")
    String PROFILECONFIG_GM();

    @DefaultMessage("Grid mode")
    @Key("PROFILECONFIG_GRIDMODE")
    String PROFILECONFIG_GRIDMODE();

    @DefaultMessage("Hashmark dist")
    @Key("PROFILECONFIG_HASHMARKDIST")
    String PROFILECONFIG_HASHMARKDIST();

    @DefaultMessage("HC")
    @Key("PROFILECONFIG_HC")
    String PROFILECONFIG_HC();

    @DefaultMessage("HD")
    @Key("PROFILECONFIG_HD")
    String PROFILECONFIG_HD();

    @DefaultMessage("Hide auto")
    @Key("PROFILECONFIG_HIDEAUTO")
    String PROFILECONFIG_HIDEAUTO();

    /**
     * The key ends in a bare HP while the default text is spelled out. Translators see only the
     * key and this text, so keep the two paired when editing either. Do not confuse this entry
     * with PROFILECONFIG_HPS below, which carries the plural form.
     */
    @DefaultMessage("Hanging protocol")
    @Key("PROFILECONFIG_HP")
    String PROFILECONFIG_HP();

    @DefaultMessage("Hanging protocols")
    @Key("PROFILECONFIG_HPS")
    String PROFILECONFIG_HPS();

    @DefaultMessage("Image enhancing")
    @Key("PROFILECONFIG_IMAGEENHANCING")
    String PROFILECONFIG_IMAGEENHANCING();

    @DefaultMessage("Image quality")
    @Key("PROFILECONFIG_IMGQUALITY")
    String PROFILECONFIG_IMGQUALITY();

    @DefaultMessage("Impression separator")
    @Key("PROFILECONFIG_IMPRESSIONSEPARATOR")
    String PROFILECONFIG_IMPRESSIONSEPARATOR();

    @DefaultMessage("Interspace")
    @Key("PROFILECONFIG_INTERSPACE")
    String PROFILECONFIG_INTERSPACE();

    @DefaultMessage("IO")
    @Key("PROFILECONFIG_IO")
    String PROFILECONFIG_IO();

    @DefaultMessage("IVUS")
    @Key("PROFILECONFIG_IVUS")
    String PROFILECONFIG_IVUS();

    @DefaultMessage("Keep cursor")
    @Key("PROFILECONFIG_KEEPCURSOR")
    String PROFILECONFIG_KEEPCURSOR();

    @DefaultMessage("KO")
    @Key("PROFILECONFIG_KO")
    String PROFILECONFIG_KO();

    @DefaultMessage("L6")
    @Key("PROFILECONFIG_L6")
    String PROFILECONFIG_L6();

    @DefaultMessage("Label type")
    @Key("PROFILECONFIG_LABELTYPE")
    String PROFILECONFIG_LABELTYPE();

    /**
     * Auto, max and min for the level range are three independent keys. The order of methods in
     * this interface has no effect on lookup, so entries can be added anywhere without disturbing
     * existing ones.
     */
    @DefaultMessage("Level range auto")
    @Key("PROFILECONFIG_LEVELRANGEAUTO")
    String PROFILECONFIG_LEVELRANGEAUTO();

    @DefaultMessage("Level range max")
    @Key("PROFILECONFIG_LEVELRANGEMAX")
    String PROFILECONFIG_LEVELRANGEMAX();

    @DefaultMessage("Level range min")
    @Key("PROFILECONFIG_LEVELRANGEMIN")
    String PROFILECONFIG_LEVELRANGEMIN();

    @DefaultMessage("Light")
    @Key("PROFILECONFIG_LIGHT")
    String PROFILECONFIG_LIGHT();

    @DefaultMessage("Lines")
    @Key("PROFILECONFIG_LINES")
    String PROFILECONFIG_LINES();

    @DefaultMessage("Localize rangle")
    @Key("PROFILECONFIG_LOCALIZERANGLE")
    String PROFILECONFIG_LOCALIZERANGLE();

    @DefaultMessage("LP")
    @Key("PROFILECONFIG_LP")
    String PROFILECONFIG_LP();

    @DefaultMessage("LS")
    @Key("PROFILECONFIG_LS")
    String PROFILECONFIG_LS();

    @DefaultMessage("MA")
    @Key("PROFILECONFIG_MA")
    String PROFILECONFIG_MA();

    /**
     * The limit value and its enable switch have separate keys, so translating one does not carry
     * over to the other. The same pairing repeats for limit 2.
     */
    @DefaultMessage("Magic x limit 1")
    @Key("PROFILECONFIG_MAGICXLIMIT1")
    String PROFILECONFIG_MAGICXLIMIT1();

    @DefaultMessage("Magic x limit 1 enable")
    @Key("PROFILECONFIG_MAGICXLIMIT1ENABLE")
    String PROFILECONFIG_MAGICXLIMIT1ENABLE();

    @DefaultMessage("Magic x limit 2")
    @Key("PROFILECONFIG_MAGICXLIMIT2")
    String PROFILECONFIG_MAGICXLIMIT2();

    @DefaultMessage("Magic x limit 2 enable")
    @Key("PROFILECONFIG_MAGICXLIMIT2ENABLE")
    String PROFILECONFIG_MAGICXLIMIT2ENABLE();

    @DefaultMessage("Match mod prior")
    @Key("PROFILECONFIG_MATCHMODPRIOR")
    String PROFILECONFIG_MATCHMODPRIOR();

    @DefaultMessage("Measure cm")
    @Key("PROFILECONFIG_MEASURECM")
    String PROFILECONFIG_MEASURECM();

    @DefaultMessage("MG")
    @Key("PROFILECONFIG_MG")
    String PROFILECONFIG_MG();

    @DefaultMessage("Middle button step")
    @Key("PROFILECONFIG_MIDDLEBUTTONSTEP")
    String PROFILECONFIG_MIDDLEBUTTONSTEP();

    @DefaultMessage("Modality defaults")
    @Key("PROFILECONFIG_MODALITYDEFAULTS")
    String PROFILECONFIG_MODALITYDEFAULTS();

    @DefaultMessage("MR")
    @Key("PROFILECONFIG_MR")
    String PROFILECONFIG_MR();

    @DefaultMessage("MS")
    @Key("PROFILECONFIG_MS")
    String PROFILECONFIG_MS();

    @DefaultMessage("Neg level")
    @Key("PROFILECONFIG_NEGLEVEL")
    String PROFILECONFIG_NEGLEVEL();

    @DefaultMessage("NM")
    @Key("PROFILECONFIG_NM")
    String PROFILECONFIG_NM();

    @DefaultMessage("OP")
    @Key("PROFILECONFIG_OP")
    String PROFILECONFIG_OP();

    @DefaultMessage("OT")
    @Key("PROFILECONFIG_OT")
    String PROFILECONFIG_OT();

    @DefaultMessage("Override wl")
    @Key("PROFILECONFIG_OVERRIDEWL")
    String PROFILECONFIG_OVERRIDEWL();

    @DefaultMessage("Permanent record selection")
    @Key("PROFILECONFIG_PERMANENTRECORDSELECTION")
    String PROFILECONFIG_PERMANENTRECORDSELECTION();

    @DefaultMessage("Persistent frame settings")
    @Key("PROFILECONFIG_PERSISTENTFRAMESETTINGS")
    String PROFILECONFIG_PERSISTENTFRAMESETTINGS();

    @DefaultMessage("Pip")
    @Key("PROFILECONFIG_PIP")
    String PROFILECONFIG_PIP();

    @DefaultMessage("Pip location")
    @Key("PROFILECONFIG_PIPLOCATION")
    String PROFILECONFIG_PIPLOCATION();

    @DefaultMessage("Pip maxsize")
    @Key("PROFILECONFIG_PIPMAXSIZE")
    String PROFILECONFIG_PIPMAXSIZE();

    @DefaultMessage("Play stop mode")
    @Key("PROFILECONFIG_PLAYSTOPMODE")
    String PROFILECONFIG_PLAYSTOPMODE();

    @DefaultMessage("PR")
    @Key("PROFILECONFIG_PR")
    String PROFILECONFIG_PR();

    @DefaultMessage("Presentation state")
    @Key("PROFILECONFIG_PRESENTATIONSTATE")
    String PROFILECONFIG_PRESENTATIONSTATE();

    @DefaultMessage("Print panel")
    @Key("PROFILECONFIG_PRINTPANEL")
    String PROFILECONFIG_PRINTPANEL();

    @DefaultMessage("Print templates")
    @Key("PROFILECONFIG_PRINTTEMPLATES")
    String PROFILECONFIG_PRINTTEMPLATES();

    @DefaultMessage("Progression overlapped")
    @Key("PROFILECONFIG_PROGRESSIONOVERLAPPED")
    String PROFILECONFIG_PROGRESSIONOVERLAPPED();

    @DefaultMessage("Proposed report states")
    @Key("PROFILECONFIG_PROPOSEDREPORTSTATES")
    String PROFILECONFIG_PROPOSEDREPORTSTATES();

    /**
     * This is the only key with an underscore inside its suffix. Every properties file must spell
     * it exactly as PROFILECONFIG_PS_MODE, because lookup is by exact key.
     */
    @DefaultMessage("PS mode")
    @Key("PROFILECONFIG_PS_MODE")
    String PROFILECONFIG_PS_MODE();

}
