package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localized message accessors with their default English texts.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

    


  /**
   * The \n is a Java escape that puts a real newline into the string. Unlike the <BR> messages, it
   * only breaks the line in plain-text display, and HTML rendering collapses it into a space.
   */
  @DefaultMessage("This study is already being retrieved.\nAre you sure you want to start a new retrieve operation?")
    @LocalizableResource.Key("ARCHIVE_INDEX_STUDY_RETRIEVED")
    String ARCHIVE_INDEX_STUDY_RETRIEVED();

    @DefaultMessage("Do not set study obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE")
    String ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE();

    /**
     * Each _PLURAL key is a separate message, not a plural form of its singular partner. No count
     * argument is declared, so the caller has to choose between the two messages.
     */
    @DefaultMessage("Do not set studies obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE_PLURAL")
    String ARCHIVE_OBS_DONT_SET_STUDY_OBSOLETE_PLURAL();

    @DefaultMessage("Obsolete studies from archive")
    @LocalizableResource.Key("ARCHIVE_OBS_OBSOLETE_STUDIES")
    String ARCHIVE_OBS_OBSOLETE_STUDIES();

    @DefaultMessage("Set study obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE();

    @DefaultMessage("Set study obsolete in the archive")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE();

    @DefaultMessage("Set studies obsolete in the archive")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE_PLURAL")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_IN_ARCHIVE_PLURAL();

    /**
     * The <BR> tag is ordinary text inside the message. The line only breaks where the string is
     * rendered as HTML; shown as plain text, the tag appears literally.
     */
    @DefaultMessage("You are about to set the study listed above obsolete.<BR>  Click on 'OK' to set the study obsolete or click on 'Cancel' to cancel")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG();

    /**
     * This uses the same HTML line break as the singular message, so either text can be shown in
     * the same widget.
     */
    @DefaultMessage("You are about to set the studies listed above obsolete.<BR>  Click on 'OK' to set the studies obsolete or click on 'Cancel' to cancel")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG_PLURAL")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_MSG_PLURAL();

    @DefaultMessage("Set studies obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_SET_STUDY_OBSOLETE_PLURAL")
    String ARCHIVE_OBS_SET_STUDY_OBSOLETE_PLURAL();

  @DefaultMessage("The study in the archive has been set obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_STUDY_OBSOLETE")
    String ARCHIVE_OBS_STUDY_OBSOLETE();

    @DefaultMessage("The studies in the archive have been set obsolete")
    @LocalizableResource.Key("ARCHIVE_OBS_STUDY_OBSOLETE_PLURAL")
    String ARCHIVE_OBS_STUDY_OBSOLETE_PLURAL();

    @DefaultMessage("Archive Rules")
    @LocalizableResource.Key("ARCHIVE_RULES")
    String ARCHIVE_RULES();

    @DefaultMessage("Archiving")
    @LocalizableResource.Key("ARCHIVE_RULES_ARCHIVING")
    String ARCHIVE_RULES_ARCHIVING();

    @DefaultMessage("Keep studies until the patient's age is")
    @LocalizableResource.Key("ARCHIVE_RULES_KEEP_STUDIES_UNTIL")
    String ARCHIVE_RULES_KEEP_STUDIES_UNTIL();

    @DefaultMessage("Mount Point")
    @LocalizableResource.Key("ARCHIVE_RULES_MOUNT_POINT")
    String ARCHIVE_RULES_MOUNT_POINT();

    @DefaultMessage("Studies expire after")
    @LocalizableResource.Key("ARCHIVE_RULES_STUDIES_EXPIRE_AFTER")
    String ARCHIVE_RULES_STUDIES_EXPIRE_AFTER();

    @DefaultMessage("Are you sure?")
    @LocalizableResource.Key("ARE_YOU_SURE")
    String ARE_YOU_SURE();

    /**
     * The {0} receives ownerName. Every translation has to keep the placeholder so the owner still
     * appears in the text.
     */
    @DefaultMessage("Attachments of {0}")
    @LocalizableResource.Key("ATTACHMENTS_OF")
    String ATTACHMENTS_OF(String ownerName);

    @DefaultMessage("Completed")
    @LocalizableResource.Key("BACKGROUNDTASK_COMPLETED_MESSAGE")
    String BACKGROUNDTASK_COMPLETED_MESSAGE();

    @DefaultMessage("Dismiss")
    @LocalizableResource.Key("BACKGROUNDTASK_DISMISS_BUTTON")
    String BACKGROUNDTASK_DISMISS_BUTTON();

    @DefaultMessage("Error")
    @LocalizableResource.Key("BACKGROUNDTASK_ERROR_MESSAGE")
    String BACKGROUNDTASK_ERROR_MESSAGE();

    @DefaultMessage("Starting...")
    @LocalizableResource.Key("BACKGROUNDTASK_START_MESSAGE")
    String BACKGROUNDTASK_START_MESSAGE();

    @DefaultMessage("Accounting Info")
    @LocalizableResource.Key("BILLING_INDEX")
    String BILLING_INDEX();

    @DefaultMessage("Customer Report")
    @LocalizableResource.Key("BILLING_INDEX_CUSTOMER_REPORT")
    String BILLING_INDEX_CUSTOMER_REPORT();

    @DefaultMessage("Derived studies are excluded")
    @LocalizableResource.Key("BILLING_INDEX_DERIVED_STUDIES_ARE_EXCLUDED")
    String BILLING_INDEX_DERIVED_STUDIES_ARE_EXCLUDED();

    @DefaultMessage("Exclude derived studies")
    @LocalizableResource.Key("BILLING_INDEX_EXCLUDE_DERIVED")
    String BILLING_INDEX_EXCLUDE_DERIVED();

    @DefaultMessage("From")
    @LocalizableResource.Key("BILLING_INDEX_FROM")
    String BILLING_INDEX_FROM();

    @DefaultMessage("Number of studies")
    @LocalizableResource.Key("BILLING_INDEX_NUMBER_OF_STUDIES")
    String BILLING_INDEX_NUMBER_OF_STUDIES();

    @DefaultMessage("To")
    @LocalizableResource.Key("BILLING_INDEX_TO")
    String BILLING_INDEX_TO();

    @DefaultMessage("Total number of studies")
    @LocalizableResource.Key("BILLING_INDEX_TOTAL_NUMBER_STUDIES")
    String BILLING_INDEX_TOTAL_NUMBER_STUDIES();

    @DefaultMessage("Total size (Kb)")
    @LocalizableResource.Key("BILLING_INDEX_TOTAL_SIZE_KB")
    String BILLING_INDEX_TOTAL_SIZE_KB();

    @DefaultMessage("Total size of studies")
    @LocalizableResource.Key("BILLING_INDEX_TOTAL_SIZE_STUDIES")
    String BILLING_INDEX_TOTAL_SIZE_STUDIES();

    /**
     * The four BURN_COMPRESSION_ texts are only display labels. Which compression is actually
     * applied depends on the code that reads the selection, not on these strings.
     */
    @DefaultMessage("As is")
    @LocalizableResource.Key("BURN_COMPRESSION_ASIS")
    String BURN_COMPRESSION_ASIS();

    @DefaultMessage("JPEG 2000")
    @LocalizableResource.Key("BURN_COMPRESSION_JP2K")
    String BURN_COMPRESSION_JP2K();

    @DefaultMessage("JPEG")
    @LocalizableResource.Key("BURN_COMPRESSION_JPEG")
    String BURN_COMPRESSION_JPEG();

    @DefaultMessage("Uncompressed")
    @LocalizableResource.Key("BURN_COMPRESSION_UNCOMPRESSED")
    String BURN_COMPRESSION_UNCOMPRESSED();

    @DefaultMessage("Create DICOM Media")
    @LocalizableResource.Key("BURN_CREATE_DICOM_MEDIA")
    String BURN_CREATE_DICOM_MEDIA();

    @DefaultMessage("Error creating DICOM media")
    @LocalizableResource.Key("BURN_ERROR_TITLE")
    String BURN_ERROR_TITLE();

    @DefaultMessage("This operation might take a long time. Do you wish to continue?")
    @LocalizableResource.Key("BURN_MEDIA_CONFIRM_LONG_TIME")
    String BURN_MEDIA_CONFIRM_LONG_TIME();

    @DefaultMessage("Media Options")
    @LocalizableResource.Key("BURN_MEDIA_OPTIONS")
    String BURN_MEDIA_OPTIONS();

    @DefaultMessage("Add viewer")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_ADD_VIEWER")
    String BURN_MEDIA_OPTION_ADD_VIEWER();

    @DefaultMessage("Preferred compression")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_MEDIA_PROFILE")
    String BURN_MEDIA_OPTION_MEDIA_PROFILE();

    /**
     * The {0} is replaced by profileName when the message is formatted. A translation may move the
     * placeholder but must keep it, or the warning loses the profile name.
     */
    @DefaultMessage("(WARNING: Selecting {0} may result in non-compliant DICOM media)")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_MEDIA_PROFILE_WARNING")
    String BURN_MEDIA_OPTION_MEDIA_PROFILE_WARNING(String profileName);

    @DefaultMessage("Media type")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_MEDIA_TYPE")
    String BURN_MEDIA_OPTION_MEDIA_TYPE();

    @DefaultMessage("Omit structured report objects from DICOMDIR")
    @LocalizableResource.Key("BURN_MEDIA_OPTION_OMIT_SR")
    String BURN_MEDIA_OPTION_OMIT_SR();

    @DefaultMessage("User For Viewer Profile")
    @LocalizableResource.Key("BURN_MEDIA_PROFILE_USER")
    String BURN_MEDIA_PROFILE_USER();

    /**
     * The BURN_MEDIA_TYPE_ texts are labels only. Translating them changes what the user sees, not
     * which medium is chosen.
     */
    @DefaultMessage("CD")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_CD")
    String BURN_MEDIA_TYPE_CD();

    @DefaultMessage("Compact Flash")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_CF")
    String BURN_MEDIA_TYPE_CF();

    @DefaultMessage("DVD")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_DVD")
    String BURN_MEDIA_TYPE_DVD();

    @DefaultMessage("DVD-RAM")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_DVDRAM")
    String BURN_MEDIA_TYPE_DVDRAM();

    @DefaultMessage("MultiMedia Card")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_MMC")
    String BURN_MEDIA_TYPE_MMC();

    @DefaultMessage("Secure Digital Card")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_SD")
    String BURN_MEDIA_TYPE_SD();

    @DefaultMessage("USB Connected Device")
    @LocalizableResource.Key("BURN_MEDIA_TYPE_USB")
    String BURN_MEDIA_TYPE_USB();

    @DefaultMessage("Set as default")
    @LocalizableResource.Key("BURN_SET_AS_DEFAULT")
    String BURN_SET_AS_DEFAULT();

    /**
     * The $$SIZE$$ and $$MAXSIZE$$ tokens are not MessageFormat arguments, and this method takes
     * no parameters, so the returned text still contains them. The caller has to replace both
     * tokens itself, and every translation must keep them spelled exactly this way.
     */
    @DefaultMessage("Size ($$SIZE$$) exceeds maximum for the medium ($$MAXSIZE$$). Please unselect some studies.")
    @LocalizableResource.Key("BURN_SIZE_PROBLEM")
    String BURN_SIZE_PROBLEM();

    @DefaultMessage("Executing operation...")
    @LocalizableResource.Key("BUSYPOPUP_EXECUTING")
    String BUSYPOPUP_EXECUTING();

    @DefaultMessage("Loading page...")
    @LocalizableResource.Key("BUSYPOPUP_LOADING_PAGE")
    String BUSYPOPUP_LOADING_PAGE();

    @DefaultMessage("Please wait...")
    @LocalizableResource.Key("BUSYPOPUP_PLEASE_WAIT")
    String BUSYPOPUP_PLEASE_WAIT();

    @DefaultMessage("Acknowledge")
    @LocalizableResource.Key("BUTTON_ACKNOWLEDGE")
    String BUTTON_ACKNOWLEDGE();

    @DefaultMessage("Add")
    @LocalizableResource.Key("BUTTON_ADD")
    String BUTTON_ADD();

    @DefaultMessage("Add Folder")
    @LocalizableResource.Key("BUTTON_ADD_FOLDER")
    String BUTTON_ADD_FOLDER();

    @DefaultMessage("Add Group")
    @LocalizableResource.Key("BUTTON_ADD_GROUP")
    String BUTTON_ADD_GROUP();

    @DefaultMessage("Add Tag")
    @LocalizableResource.Key("BUTTON_ADD_TAG")
    String BUTTON_ADD_TAG();

    @DefaultMessage("Add Selected Tag or User Field to the Rules")
    @LocalizableResource.Key("BUTTON_ADD_TAG_TITLE")
    String BUTTON_ADD_TAG_TITLE();

    @DefaultMessage("Add User")
    @LocalizableResource.Key("BUTTON_ADD_USER")
    String BUTTON_ADD_USER();

    @DefaultMessage("Apply")
    @LocalizableResource.Key("BUTTON_APPLY")
    String BUTTON_APPLY();

    @DefaultMessage("Apply Alone")
    @LocalizableResource.Key("BUTTON_APPLY_ALONE")
    String BUTTON_APPLY_ALONE();

    @DefaultMessage("Apply this filter and ignore existing filters")
    @LocalizableResource.Key("BUTTON_APPLY_ALONE_TITLE")
    String BUTTON_APPLY_ALONE_TITLE();

    @DefaultMessage("Apply Combined")
    @LocalizableResource.Key("BUTTON_APPLY_COMBINED")
    String BUTTON_APPLY_COMBINED();

    @DefaultMessage("Add this filter to existing filters")
    @LocalizableResource.Key("BUTTON_APPLY_COMBINED_TITLE")
    String BUTTON_APPLY_COMBINED_TITLE();

    /**
     * The key name does not match the default text. Callers and translators go by the key, so the
     * wording can be changed here without touching any caller.
     */
    @DefaultMessage("Correct study")
    @LocalizableResource.Key("BUTTON_APPLY_STUDY_TITLE")
    String BUTTON_APPLY_STUDY_TITLE();

    @DefaultMessage("Apply w/o Context")
    @LocalizableResource.Key("BUTTON_APPLY_WITHOUT_COMPOUND")
    String BUTTON_APPLY_WITHOUT_COMPOUND();

    @DefaultMessage("Clear compound context and apply filter")
    @LocalizableResource.Key("BUTTON_APPLY_WITHOUT_COMPOUND_TITLE")
    String BUTTON_APPLY_WITHOUT_COMPOUND_TITLE();

    @DefaultMessage("Approve")
    @LocalizableResource.Key("BUTTON_APPROVE")
    String BUTTON_APPROVE();

    @DefaultMessage("Approve Disabled")
    @LocalizableResource.Key("BUTTON_APPROVE_DISABLED_TITLE2")
    String BUTTON_APPROVE_DISABLED_TITLE2();

    @DefaultMessage("Select for approval")
    @LocalizableResource.Key("BUTTON_APPROVE_TITLE")
    String BUTTON_APPROVE_TITLE();

    /**
     * This has the same default text as BUTTON_APPROVE but its own key, so the two can be
     * translated differently.
     */
    @DefaultMessage("Approve")
    @LocalizableResource.Key("BUTTON_APPROVE_TITLE2")
    String BUTTON_APPROVE_TITLE2();

    @DefaultMessage("Attach Filter")
    @LocalizableResource.Key("BUTTON_ATTACH_FILTER")
    String BUTTON_ATTACH_FILTER();

    @DefaultMessage("Back")
    @LocalizableResource.Key("BUTTON_BACK")
    String BUTTON_BACK();

    /**
     * This has the same default text as BUTTON_BACK under a separate key, so each one translates
     * independently.
     */
    @DefaultMessage("Back")
    @LocalizableResource.Key("BUTTON_BACK_TITLE")
    String BUTTON_BACK_TITLE();

    @DefaultMessage("Back to List")
    @LocalizableResource.Key("BUTTON_BACK_TO_LIST")
    String BUTTON_BACK_TO_LIST();

    @DefaultMessage("Back to user list")
    @LocalizableResource.Key("BUTTON_BACK_TO_LIST_USER_TITLE")
    String BUTTON_BACK_TO_LIST_USER_TITLE();

    @DefaultMessage("Break")
    @LocalizableResource.Key("BUTTON_BREAK")
    String BUTTON_BREAK();

    @DefaultMessage("Break the lock")
    @LocalizableResource.Key("BUTTON_BREAK_TITLE")
    String BUTTON_BREAK_TITLE();

    @DefaultMessage("Browse")
    @LocalizableResource.Key("BUTTON_BROWSE")
    String BUTTON_BROWSE();

    @DefaultMessage("Burn on Server")
    @LocalizableResource.Key("BUTTON_BURN_ON_SERVER")
    String BUTTON_BURN_ON_SERVER();

    @DefaultMessage("Cancel")
    @LocalizableResource.Key("BUTTON_CANCEL")
    String BUTTON_CANCEL();

    @DefaultMessage("Cancel batch approval")
    @LocalizableResource.Key("BUTTON_CANCEL_BAPPROVAL_TITLE")
    String BUTTON_CANCEL_BAPPROVAL_TITLE();

    @DefaultMessage("Cancel (restart HL7 later)")
    @LocalizableResource.Key("BUTTON_CANCEL_HL7_TITLE")
    String BUTTON_CANCEL_HL7_TITLE();

    @DefaultMessage("Cancel object deletion")
    @LocalizableResource.Key("BUTTON_CANCEL_OBJ_DEL_TITLE")
    String BUTTON_CANCEL_OBJ_DEL_TITLE();

    /**
     * This has the same default text as BUTTON_CANCEL under a separate key. Changing one default
     * does not change the other.
     */
    @DefaultMessage("Cancel")
    @LocalizableResource.Key("BUTTON_CANCEL_TITLE")
    String BUTTON_CANCEL_TITLE();

    @DefaultMessage("Change")
    @LocalizableResource.Key("BUTTON_CHANGE")
    String BUTTON_CHANGE();

    @DefaultMessage("Check")
    @LocalizableResource.Key("BUTTON_CHECK")
    String BUTTON_CHECK();

    @DefaultMessage("Check In")
    @LocalizableResource.Key("BUTTON_CHECK_IN")
    String BUTTON_CHECK_IN();

    @DefaultMessage("Check study integrity")
    @LocalizableResource.Key("BUTTON_CHECK_STUDY_TITLE")
    String BUTTON_CHECK_STUDY_TITLE();


}
