package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {
  /**
   * Translated "PS name".
   * 
   * @return translated "PS name"
   */
  @DefaultMessage("PS name")
  @Key("PROFILECONFIG_PS_NAME")
  String PROFILECONFIG_PS_NAME();

  /**
   * Translated "PS send".
   * 
   * @return translated "PS send"
   */
  @DefaultMessage("PS send")
  @Key("PROFILECONFIG_PS_SEND")
  String PROFILECONFIG_PS_SEND();

  /**
   * Translated "PS send auto".
   * 
   * @return translated "PS send auto"
   */
  @DefaultMessage("PS send auto")
  @Key("PROFILECONFIG_PS_SENDAUTO")
  String PROFILECONFIG_PS_SENDAUTO();

  /**
   * Translated "PS send sc image".
   * 
   * @return translated "PS send sc image"
   */
  @DefaultMessage("PS send sc image")
  @Key("PROFILECONFIG_PS_SENDSCIMAGE")
  String PROFILECONFIG_PS_SENDSCIMAGE();

  /**
   * Translated "PT".
   * 
   * @return translated "PT"
   */
  @DefaultMessage("PT")
  @Key("PROFILECONFIG_PT")
  String PROFILECONFIG_PT();

  /**
   * Translated "PX".
   * 
   * @return translated "PX"
   */
  @DefaultMessage("PX")
  @Key("PROFILECONFIG_PX")
  String PROFILECONFIG_PX();

  /**
   * Translated "Radiologist".
   * 
   * @return translated "Radiologist"
   */
  @DefaultMessage("Radiologist")
  @Key("PROFILECONFIG_RADIOLOGIST")
  String PROFILECONFIG_RADIOLOGIST();

  /**
   * Translated "Report".
   * 
   * @return translated "Report"
   */
  @DefaultMessage("Report")
  @Key("PROFILECONFIG_REPORT")
  String PROFILECONFIG_REPORT();

  /**
   * Translated "Reverse".
   * 
   * @return translated "Reverse"
   */
  @DefaultMessage("Reverse")
  @Key("PROFILECONFIG_REVERSE")
  String PROFILECONFIG_REVERSE();

  /**
   * Translated "Rewind forward conttrans".
   * 
   * @return translated "Rewind forward conttrans"
   */
  @DefaultMessage("Rewind forward conttrans")
  @Key("PROFILECONFIG_REWFWDCONTTRANS")
  String PROFILECONFIG_REWFWDCONTTRANS();

  /**
   * Translated "Rewind forward hold time".
   * 
   * @return translated "Rewind forward hold time"
   */
  @DefaultMessage("Rewind forward hold time")
  @Key("PROFILECONFIG_REWFWDHOLDTIME")
  String PROFILECONFIG_REWFWDHOLDTIME();

  /**
   * Translated "Rewind forward step mode".
   * 
   * @return translated "Rewind forward step mode"
   */
  @DefaultMessage("Rewind forward step mode")
  @Key("PROFILECONFIG_REWFWDSTEPMODE")
  String PROFILECONFIG_REWFWDSTEPMODE();

  /**
   * Translated "Rewind forward step time".
   * 
   * @return translated "Rewind forward step time"
   */
  @DefaultMessage("Rewind forward step time")
  @Key("PROFILECONFIG_REWFWDSTEPTIME")
  String PROFILECONFIG_REWFWDSTEPTIME();

  /**
   * Translated "Rewind at stop".
   * 
   * @return translated "Rewind at stop"
   */
  @DefaultMessage("Rewind at stop")
  @Key("PROFILECONFIG_REWINDATSTOP")
  String PROFILECONFIG_REWINDATSTOP();

  /**
   * Translated "RF".
   * 
   * @return translated "RF"
   */
  @DefaultMessage("RF")
  @Key("PROFILECONFIG_RF")
  String PROFILECONFIG_RF();

  /**
   * Translated "RG".
   * 
   * @return translated "RG"
   */
  @DefaultMessage("RG")
  @Key("PROFILECONFIG_RG")
  String PROFILECONFIG_RG();

  /**
   * Translated "RT dose".
   * 
   * @return translated "RT dose"
   */
  @DefaultMessage("RT dose")
  @Key("PROFILECONFIG_RTDOSE")
  String PROFILECONFIG_RTDOSE();

  /**
   * Translated "RT image".
   * 
   * @return translated "RT image"
   */
  @DefaultMessage("RT image")
  @Key("PROFILECONFIG_RTIMAGE")
  String PROFILECONFIG_RTIMAGE();

  /**
   * Translated "RT plan".
   * 
   * @return translated "RT plan"
   */
  @DefaultMessage("RT plan")
  @Key("PROFILECONFIG_RTPLAN")
  String PROFILECONFIG_RTPLAN();

  /**
   * Translated "RT record".
   * 
   * @return translated "RT record"
   */
  @DefaultMessage("RT record")
  @Key("PROFILECONFIG_RTRECORD")
  String PROFILECONFIG_RTRECORD();

  /**
   * Translated "RT struct".
   * 
   * @return translated "RT struct"
   */
  @DefaultMessage("RT struct")
  @Key("PROFILECONFIG_RTSTRUCT")
  String PROFILECONFIG_RTSTRUCT();

  /**
   * Translated "Sagittal".
   * 
   * @return translated "Sagittal"
   */
  @DefaultMessage("Sagittal")
  @Key("PROFILECONFIG_SAGITTAL")
  String PROFILECONFIG_SAGITTAL();

  /**
   * Translated "SC".
   * 
   * @return translated "SC"
   */
  @DefaultMessage("SC")
  @Key("PROFILECONFIG_SC")
  String PROFILECONFIG_SC();

  /**
   * Translated "SC DI".
   * 
   * @return translated "SC DI"
   */
  @DefaultMessage("SC DI")
  @Key("PROFILECONFIG_SC_DI")
  String PROFILECONFIG_SC_DI();

  /**
   * Translated "Settings".
   * 
   * @return translated "Settings"
   */
  @DefaultMessage("Settings")
  @Key("PROFILECONFIG_SETTINGS")
  String PROFILECONFIG_SETTINGS();

  /**
   * Translated "Shortcuts".
   * 
   * @return translated "Shortcuts"
   */
  @DefaultMessage("Shortcuts")
  @Key("PROFILECONFIG_SHORTCUTS")
  String PROFILECONFIG_SHORTCUTS();

  /**
   * Translated "Show annotation labels".
   * 
   * @return translated "Show annotation labels"
   */
  @DefaultMessage("Show annotation labels")
  @Key("PROFILECONFIG_SHOWANNLABELS")
  String PROFILECONFIG_SHOWANNLABELS();

  /**
   * Translated "Show annotations".
   * 
   * @return translated "Show annotations"
   */
  @DefaultMessage("Show annotations")
  @Key("PROFILECONFIG_SHOWANNOTATIONS")
  String PROFILECONFIG_SHOWANNOTATIONS();

  /**
   * Translated "Show calibrations".
   * 
   * @return translated "Show calibrations"
   */
  @DefaultMessage("Show calibrations")
  @Key("PROFILECONFIG_SHOWCALIBRATIONS")
  String PROFILECONFIG_SHOWCALIBRATIONS();

  /**
   * Translated "Show hashmarks".
   * 
   * @return translated "Show hashmarks"
   */
  @DefaultMessage("Show hashmarks")
  @Key("PROFILECONFIG_SHOWHASHMARKS")
  String PROFILECONFIG_SHOWHASHMARKS();

  /**
   * Translated "Show image info".
   * 
   * @return translated "Show image info"
   */
  @DefaultMessage("Show image info")
  @Key("PROFILECONFIG_SHOWIMAGEINFO")
  String PROFILECONFIG_SHOWIMAGEINFO();

  /**
   * Translated "Show localizers".
   * 
   * @return translated "Show localizers"
   */
  @DefaultMessage("Show localizers")
  @Key("PROFILECONFIG_SHOWLOCALIZERS")
  String PROFILECONFIG_SHOWLOCALIZERS();

  /**
   * Translated "Show mammo cad".
   * 
   * @return translated "Show mammo cad"
   */
  @DefaultMessage("Show mammo cad")
  @Key("PROFILECONFIG_SHOWMAMMOCAD")
  String PROFILECONFIG_SHOWMAMMOCAD();

  /**
   * Translated "Show mammo cad markers".
   * 
   * @return translated "Show mammo cad markers"
   */
  @DefaultMessage("Show mammo cad markers")
  @Key("PROFILECONFIG_SHOWMAMMOCADMARKERS")
  String PROFILECONFIG_SHOWMAMMOCADMARKERS();

  /**
   * Translated "Show orientation".
   * 
   * @return translated "Show orientation"
   */
  @DefaultMessage("Show orientation")
  @Key("PROFILECONFIG_SHOWORIENTATION")
  String PROFILECONFIG_SHOWORIENTATION();

  /**
   * Translated "Show orientcube".
   * 
   * @return translated "Show orientcube"
   */
  @DefaultMessage("Show orientcube")
  @Key("PROFILECONFIG_SHOWORIENTCUBE")
  String PROFILECONFIG_SHOWORIENTCUBE();

  /**
   * Translated "Show orient info".
   * 
   * @return translated "Show orient info"
   */
  @DefaultMessage("Show orient info")
  @Key("PROFILECONFIG_SHOWORIENTINFO")
  String PROFILECONFIG_SHOWORIENTINFO();

  /**
   * Translated "Show overlays".
   * 
   * @return translated "Show overlays"
   */
  @DefaultMessage("Show overlays")
  @Key("PROFILECONFIG_SHOWOVERLAYS")
  String PROFILECONFIG_SHOWOVERLAYS();

  /**
   * Translated "Show ps overlays".
   * 
   * @return translated "Show ps overlays"
   */
  @DefaultMessage("Show ps overlays")
  @Key("PROFILECONFIG_SHOWPSOVERLAYS")
  String PROFILECONFIG_SHOWPSOVERLAYS();

  /**
   * Translated "Show rulers".
   * 
   * @return translated "Show rulers"
   */
  @DefaultMessage("Show rulers")
  @Key("PROFILECONFIG_SHOWRULERS")
  String PROFILECONFIG_SHOWRULERS();

  /**
   * Translated "Show scout".
   * 
   * @return translated "Show scout"
   */
  @DefaultMessage("Show scout")
  @Key("PROFILECONFIG_SHOWSCOUT")
  String PROFILECONFIG_SHOWSCOUT();

  /**
   * Translated "Show tick marks".
   * 
   * @return translated "Show tick marks"
   */
  @DefaultMessage("Show tick marks")
  @Key("PROFILECONFIG_SHOWTICKMARKS")
  String PROFILECONFIG_SHOWTICKMARKS();

  /**
   * Translated "Signoff warning".
   * 
   * @return translated "Signoff warning"
   */
  @DefaultMessage("Signoff warning")
  @Key("PROFILECONFIG_SIGNOFFWARNING")
  String PROFILECONFIG_SIGNOFFWARNING();

  /**
   * Translated "Size cch".
   * 
   * @return translated "Size cch"
   */
  @DefaultMessage("Size cch")
  @Key("PROFILECONFIG_SIZECCH")
  String PROFILECONFIG_SIZECCH();

  /**
   * Translated "Size ccv".
   * 
   * @return translated "Size ccv"
   */
  @DefaultMessage("Size ccv")
  @Key("PROFILECONFIG_SIZECCV")
  String PROFILECONFIG_SIZECCV();

  /**
   * Translated "Size ch".
   * 
   * @return translated "Size ch"
   */
  @DefaultMessage("Size ch")
  @Key("PROFILECONFIG_SIZECH")
  String PROFILECONFIG_SIZECH();

  /**
   * Translated "Size cv".
   * 
   * @return translated "Size cv"
   */
  @DefaultMessage("Size cv")
  @Key("PROFILECONFIG_SIZECV")
  String PROFILECONFIG_SIZECV();

  /**
   * Translated "Size lh".
   * 
   * @return translated "Size lh"
   */
  @DefaultMessage("Size lh")
  @Key("PROFILECONFIG_SIZELH")
  String PROFILECONFIG_SIZELH();

  /**
   * Translated "Size lv".
   * 
   * @return translated "Size lv"
   */
  @DefaultMessage("Size lv")
  @Key("PROFILECONFIG_SIZELV")
  String PROFILECONFIG_SIZELV();

  /**
   * Translated "Size sh".
   * 
   * @return translated "Size sh"
   */
  @DefaultMessage("Size sh")
  @Key("PROFILECONFIG_SIZESH")
  String PROFILECONFIG_SIZESH();

  /**
   * Translated "Size sv".
   * 
   * @return translated "Size sv"
   */
  @DefaultMessage("Size sv")
  @Key("PROFILECONFIG_SIZESV")
  String PROFILECONFIG_SIZESV();

  /**
   * Translated "Size th".
   * 
   * @return translated "Size th"
   */
  @DefaultMessage("Size th")
  @Key("PROFILECONFIG_SIZETH")
  String PROFILECONFIG_SIZETH();

  /**
   * Translated "Size tlh".
   * 
   * @return translated "Size tlh"
   */
  @DefaultMessage("Size tlh")
  @Key("PROFILECONFIG_SIZETLH")
  String PROFILECONFIG_SIZETLH();

  /**
   * Translated "Size tlv".
   * 
   * @return translated "Size tlv"
   */
  @DefaultMessage("Size tlv")
  @Key("PROFILECONFIG_SIZETLV")
  String PROFILECONFIG_SIZETLV();

  /**
   * Translated "Size tv".
   * 
   * @return translated "Size tv"
   */
  @DefaultMessage("Size tv")
  @Key("PROFILECONFIG_SIZETV")
  String PROFILECONFIG_SIZETV();

  /**
   * Translated "Skin line margin".
   * 
   * @return translated "Skin line margin"
   */
  @DefaultMessage("Skin line margin")
  @Key("PROFILECONFIG_SKINLINEMARGIN")
  String PROFILECONFIG_SKINLINEMARGIN();

  /**
   * Translated "Skin line mode num".
   * 
   * @return translated "Skin line mode num"
   */
  @DefaultMessage("Skin line mode num")
  @Key("PROFILECONFIG_SKINLINEMODENUM")
  String PROFILECONFIG_SKINLINEMODENUM();

  /**
   * Translated "Slow scroll".
   * 
   * @return translated "Slow scroll"
   */
  @DefaultMessage("Slow scroll")
  @Key("PROFILECONFIG_SLOWSCROLL")
  String PROFILECONFIG_SLOWSCROLL();

  /**
   * Translated "SM".
   * 
   * @return translated "SM"
   */
  @DefaultMessage("SM")
  @Key("PROFILECONFIG_SM")
  String PROFILECONFIG_SM();

  /**
   * Translated "SMT".
   * 
   * @return translated "SMT"
   */
  @DefaultMessage("SMT")
  @Key("PROFILECONFIG_SMR")
  String PROFILECONFIG_SMR();

  /**
   * Translated "Speechmike keep active".
   * 
   * @return translated "Speechmike keep active"
   */
  @DefaultMessage("Speechmike keep active")
  @Key("PROFILECONFIG_SPEECHMIKEKEEPACTIVE")
  String PROFILECONFIG_SPEECHMIKEKEEPACTIVE();

  /**
   * Translated "Speechmike mode".
   * 
   * @return translated "Speechmike mode"
   */
  @DefaultMessage("Speechmike mode")
  @Key("PROFILECONFIG_SPEECHMIKEMODE")
  String PROFILECONFIG_SPEECHMIKEMODE();

  /**
   * Translated "Speechmike tick".
   * 
   * @return translated "Speechmike tick"
   */
  @DefaultMessage("Speechmike tick")
  @Key("PROFILECONFIG_SPEECHMIKETICK")
  String PROFILECONFIG_SPEECHMIKETICK();

  /**
   * Translated "Spine label".
   * 
   * @return translated "Spine label"
   */
  @DefaultMessage("Spine label")
  @Key("PROFILECONFIG_SPINELABEL")
  String PROFILECONFIG_SPINELABEL();

  /**
   * Translated "Split length".
   * 
   * @return translated "Split length"
   */
  @DefaultMessage("Split length")
  @Key("PROFILECONFIG_SPLITLENGTH")
  String PROFILECONFIG_SPLITLENGTH();

  /**
   * Translated "SR".
   * 
   * @return translated "SR"
   */
  @DefaultMessage("SR")
  @Key("PROFILECONFIG_SR")
  String PROFILECONFIG_SR();

  /**
   * Translated "ST".
   * 
   * @return translated "ST"
   */
  @DefaultMessage("ST")
  @Key("PROFILECONFIG_ST")
  String PROFILECONFIG_ST();

  /**
   * Translated "Standby enable".
   * 
   * @return translated "Standby enable"
   */
  @DefaultMessage("Standby enable")
  @Key("PROFILECONFIG_STANDBYENABLE")
  String PROFILECONFIG_STANDBYENABLE();

  /**
   * Translated "Starts".
   * 
   * @return translated "Starts"
   */
  @DefaultMessage("Starts")
  @Key("PROFILECONFIG_STARTS")
  String PROFILECONFIG_STARTS();

  /**
   * Translated "Stretch".
   * 
   * @return translated "Stretch"
   */
  @DefaultMessage("Stretch")
  @Key("PROFILECONFIG_STRETCH")
  String PROFILECONFIG_STRETCH();

  /**
   * Translated "String c".
   * 
   * @return translated "String c"
   */
  @DefaultMessage("String c")
  @Key("PROFILECONFIG_STRINGC")
  String PROFILECONFIG_STRINGC();

  /**
   * Translated "String l".
   * 
   * @return translated "String l"
   */
  @DefaultMessage("String l")
  @Key("PROFILECONFIG_STRINGL")
  String PROFILECONFIG_STRINGL();

  /**
   * Translated "String s".
   * 
   * @return translated "String s"
   */
  @DefaultMessage("String s")
  @Key("PROFILECONFIG_STRINGS")
  String PROFILECONFIG_STRINGS();

  /**
   * Translated "String t".
   * 
   * @return translated "String t"
   */
  @DefaultMessage("String t")
  @Key("PROFILECONFIG_STRINGT")
  String PROFILECONFIG_STRINGT();

  /**
   * Translated "Tags".
   * 
   * @return translated "Tags"
   */
  @DefaultMessage("Tags")
  @Key("PROFILECONFIG_TAGS")
  String PROFILECONFIG_TAGS();

  /**
   * Translated "Tags default".
   * 
   * @return translated "Tags default"
   */
  @DefaultMessage("Tags default")
  @Key("PROFILECONFIG_TAGS_DEFAULT")
  String PROFILECONFIG_TAGS_DEFAULT();

  /**
   * Translated "Template name".
   * 
   * @return translated "Template name"
   */
  @DefaultMessage("Template name")
  @Key("PROFILECONFIG_TEMPLATENAME")
  String PROFILECONFIG_TEMPLATENAME();

  /**
   * Translated "TG".
   * 
   * @return translated "TG"
   */
  @DefaultMessage("TG")
  @Key("PROFILECONFIG_TG")
  String PROFILECONFIG_TG();

  /**
   * Translated "Tooltips".
   * 
   * @return translated "Tooltips"
   */
  @DefaultMessage("Tooltips")
  @Key("PROFILECONFIG_TOOLTIPS")
  String PROFILECONFIG_TOOLTIPS();

  /**
   * Translated "Transcriber".
   * 
   * @return translated "Transcriber"
   */
  @DefaultMessage("Transcriber")
  @Key("PROFILECONFIG_TRANSCRIBER")
  String PROFILECONFIG_TRANSCRIBER();

  /**
   * Translated "Unify wl".
   * 
   * @return translated "Unify wl"
   */
  @DefaultMessage("Unify wl")
  @Key("PROFILECONFIG_UNIFYWL")
  String PROFILECONFIG_UNIFYWL();

  /**
   * Translated "Unify wl trunc image".
   * 
   * @return translated "Unify wl trunc image"
   */
  @DefaultMessage("Unify wl trunc image")
  @Key("PROFILECONFIG_UNIFYWLTRUNCIMAGE")
  String PROFILECONFIG_UNIFYWLTRUNCIMAGE();

  /**
   * Translated "Unify wl trunc value".
   * 
   * @return translated "Unify wl trunc value"
   */
  @DefaultMessage("Unify wl trunc value")
  @Key("PROFILECONFIG_UNIFYWLTRUNCVALUE")
  String PROFILECONFIG_UNIFYWLTRUNCVALUE();

  /**
   * Translated "US".
   * 
   * @return translated "US"
   */
  @DefaultMessage("US")
  @Key("PROFILECONFIG_US")
  String PROFILECONFIG_US();

  /**
   * Translated "Use auto lr".
   * 
   * @return translated "Use auto lr"
   */
  @DefaultMessage("Use auto lr")
  @Key("PROFILECONFIG_USEAUTOLR")
  String PROFILECONFIG_USEAUTOLR();

  /**
   * Translated "Use auto pa".
   * 
   * @return translated "Use auto pa"
   */
  @DefaultMessage("Use auto pa")
  @Key("PROFILECONFIG_USEAUTOPA")
  String PROFILECONFIG_USEAUTOPA();

  /**
   * Translated "Use voilut".
   * 
   * @return translated "Use voilut"
   */
  @DefaultMessage("Use voilut")
  @Key("PROFILECONFIG_USEVOILUT")
  String PROFILECONFIG_USEVOILUT();

  /**
   * Translated "Vertebrae".
   * 
   * @return translated "Vertebrae"
   */
  @DefaultMessage("Vertebrae")
  @Key("PROFILECONFIG_VERTEBRAE")
  String PROFILECONFIG_VERTEBRAE();

  /**
   * Translated "Warnings".
   * 
   * @return translated "Warnings"
   */
  @DefaultMessage("Warnings")
  @Key("PROFILECONFIG_WARNINGS")
  String PROFILECONFIG_WARNINGS();

  /**
   * Translated "Wl aggressive filter".
   * 
   * @return translated "Wl aggressive filter"
   */
  @DefaultMessage("Wl aggressive filter")
  @Key("PROFILECONFIG_WLAGGRESSIVEFILTER")
  String PROFILECONFIG_WLAGGRESSIVEFILTER();

  /**
   * Translated "Wl filter".
   * 
   * @return translated "Wl filter"
   */
  @DefaultMessage("Wl filter")
  @Key("PROFILECONFIG_WLFILTER")
  String PROFILECONFIG_WLFILTER();

  /**
   * Translated "XA".
   * 
   * @return translated "XA"
   */
  @DefaultMessage("XA")
  @Key("PROFILECONFIG_XA")
  String PROFILECONFIG_XA();

  /**
   * Translated "XC".
   * 
   * @return translated "XC"
   */
  @DefaultMessage("XC")
  @Key("PROFILECONFIG_XC")
  String PROFILECONFIG_XC();

  /**
   * Translated "Zoom fit".
   * 
   * @return translated "Zoom fit"
   */
  @DefaultMessage("Zoom fit")
  @Key("PROFILECONFIG_ZOOMFIT")
  String PROFILECONFIG_ZOOMFIT();

  /**
   * Translated "Reset in or copy to".
   * 
   * @return translated "Reset in or copy to"
   */
  @DefaultMessage("Reset in or copy to")
  @Key("PROFILE_CPY_COPY_TO")
  String PROFILE_CPY_COPY_TO();

  /**
   * Translated "Delete settings".
   * 
   * @return translated "Delete settings"
   */
  @DefaultMessage("Delete settings")
  @Key("PROFILE_CPY_DELETE")
  String PROFILE_CPY_DELETE();

  /**
   * Translated "Select groups".
   * 
   * @return translated "Select groups"
   */
  @DefaultMessage("Select groups")
  @Key("PROFILE_CPY_SELECT_GROUPS")
  String PROFILE_CPY_SELECT_GROUPS();

  /**
   * Translated "Select users".
   * 
   * @return translated "Select users"
   */
  @DefaultMessage("Select users")
  @Key("PROFILE_CPY_SELECT_USERS")
  String PROFILE_CPY_SELECT_USERS();

  /**
   * Translated "Copy to target profiles".
   * 
   * @return translated "Copy to target profiles"
   */
  @DefaultMessage("Copy to target profiles")
  @Key("PROFILE_CPY_SETTINGS_ACTION_COPY")
  String PROFILE_CPY_SETTINGS_ACTION_COPY();

  /**
   * Translated "Reset in target profiles".
   * 
   * @return translated "Reset in target profiles"
   */
  @DefaultMessage("Reset in target profiles")
  @Key("PROFILE_CPY_SETTINGS_ACTION_DELETE")
  String PROFILE_CPY_SETTINGS_ACTION_DELETE();

  /**
   * Translated "Don't change it".
   * 
   * @return translated "Don't change it"
   */
  @DefaultMessage("Don't change it")
  @Key("PROFILE_CPY_SETTINGS_ACTION_NO_NOTHING")
  String PROFILE_CPY_SETTINGS_ACTION_NO_NOTHING();

  /**
   * Translated "Failed to load available source profile settings".
   * 
   * @return translated "Failed to load available source profile settings"
   */
  @DefaultMessage("Failed to load available source profile settings")
  @Key("PROFILE_CPY_SETTINGS_COMPOSED_PROFILE_ERROR")
  String PROFILE_CPY_SETTINGS_COMPOSED_PROFILE_ERROR();

  /**
   * Translated "There are no settings".
   * 
   * @return translated "There are no settings"
   */
  @DefaultMessage("There are no settings")
  @Key("PROFILE_CPY_SETTINGS_EMPTY")
  String PROFILE_CPY_SETTINGS_EMPTY();

}
