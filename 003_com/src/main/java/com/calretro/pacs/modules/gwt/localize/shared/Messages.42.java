package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Localized UI strings, one method per entry, resolved through GWT's Messages mechanism. Each
 * entry's Key is what per-locale resource files are matched against, so renaming a method is safe
 * only while its Key stays unchanged. When a locale has no value for a key, the DefaultMessage
 * text is shown. Entries are sorted by key, not by meaning, so their order here has no effect on
 * lookup.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

    @LocalizableResource.Key("MESSAGING_HIDE_THREAD")
    @DefaultMessage("Hide thread")
    String MESSAGING_HIDE_THREAD();

    @LocalizableResource.Key("MESSAGING_IMPORTANT")
    @DefaultMessage("Important")
    String MESSAGING_IMPORTANT();

    @LocalizableResource.Key("MESSAGING_LAST_MODIFIED")
    @DefaultMessage("Last modified")
    String MESSAGING_LAST_MODIFIED();

    @LocalizableResource.Key("MESSAGING_OTHER_VIEWS")
    @DefaultMessage("View messages from user")
    String MESSAGING_OTHER_VIEWS();

    @LocalizableResource.Key("MESSAGING_RECIPIENT")
    @DefaultMessage("Add recipients")
    String MESSAGING_RECIPIENT();

    /**
     * {0} and {1} bind to the parameters by position, not by name. Both are Strings, so the caller
     * formats the counts first. For example, ("3", "5") yields "Seen by 3 out of 5". Swapping the
     * parameter order would reverse the numbers without any compile error. Placeholders are parsed
     * in MessageFormat style, so any literal apostrophe added to this text must be written twice.
     */
    @LocalizableResource.Key("MESSAGING_SEENBY")
    @DefaultMessage("Seen by {0} out of {1}")
    String MESSAGING_SEENBY(String seenCount, String recipCount);

    @LocalizableResource.Key("MESSAGING_SELECT_USER")
    @DefaultMessage("Select User")    
    String MESSAGING_SELECT_USER();    

    @LocalizableResource.Key("MESSAGING_SYS_BROADCAST")
    @DefaultMessage("System Broadcast")    
    String MESSAGING_SYS_BROADCAST();        

    @LocalizableResource.Key("MESSAGING_VIEWING_USER")
    @DefaultMessage("Viewing user")
    String MESSAGING_VIEWING_USER();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_FULL")
    @DefaultMessage("Always generate both processed and cache data")
    String MIGRATION_MODE_LABEL_FULL();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_NONE")
    @DefaultMessage("Generate neither processed nor cache data")
    String MIGRATION_MODE_LABEL_NONE();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_PROCESS_ONLY")
    @DefaultMessage("Generate processed data only")
    String MIGRATION_MODE_LABEL_PROCESS_ONLY();

    @LocalizableResource.Key("MIGRATION_MODE_LABEL_USE_DEFAULT")
    @DefaultMessage("Use system migration settings")
    String MIGRATION_MODE_LABEL_USE_DEFAULT();

    /**
     * The month entries are kept in key order, so they are not in calendar order. Code needing
     * January through December has to call them by name rather than rely on their position here.
     */
    @LocalizableResource.Key("MONTH_APRIL")
    @DefaultMessage("April")
    String MONTH_APRIL();

    @LocalizableResource.Key("MONTH_AUGUST")
    @DefaultMessage("August")
    String MONTH_AUGUST();

    @LocalizableResource.Key("MONTH_DECEMBER")
    @DefaultMessage("December")
    String MONTH_DECEMBER();

    @LocalizableResource.Key("MONTH_FEBRUARY")
    @DefaultMessage("February")
    String MONTH_FEBRUARY();

    @LocalizableResource.Key("MONTH_JANUARY")
    @DefaultMessage("January")
    String MONTH_JANUARY();

    @LocalizableResource.Key("MONTH_JULY")
    @DefaultMessage("July")
    String MONTH_JULY();

    @LocalizableResource.Key("MONTH_JUNE")
    @DefaultMessage("June")
    String MONTH_JUNE();

    @LocalizableResource.Key("MONTH_MARCH")
    @DefaultMessage("March")
    String MONTH_MARCH();

    @LocalizableResource.Key("MONTH_MAY")
    @DefaultMessage("May")
    String MONTH_MAY();

    @LocalizableResource.Key("MONTH_NOVEMBER")
    @DefaultMessage("November")
    String MONTH_NOVEMBER();

    @LocalizableResource.Key("MONTH_OCTOBER")
    @DefaultMessage("October")
    String MONTH_OCTOBER();

    @LocalizableResource.Key("MONTH_SEPTEMBER")
    @DefaultMessage("September")
    String MONTH_SEPTEMBER();

    /**
     * This and the other MOVE_STUDY texts share one key prefix, so they stay together in the
     * key-sorted list.
     */
    @LocalizableResource.Key("MOVE_STUDY_ALREADY_ON_TARGET")
    @DefaultMessage ("Some selected studies already reside on the target hub")
    String MOVE_STUDY_ALREADY_ON_TARGET();

    @LocalizableResource.Key("MOVE_STUDY_CANNOT_MOVE")
    @DefaultMessage ("Orders and shortcuts cannot be moved")
    String MOVE_STUDY_CANNOT_MOVE();

    /**
     * {0} is the study name and {1} the hub name, in parameter order. For example, ("CT Head",
     * "Hub B") yields "Moving CT Head to Hub B completed." MOVE_STUDY_FAILED below uses the same
     * two-argument shape, so callers can pass the same values to either one.
     */
    @LocalizableResource.Key("MOVE_STUDY_COMPLETED")
    @DefaultMessage("Moving {0} to {1} completed.")
    String MOVE_STUDY_COMPLETED(String studyName, String hubName);

    @LocalizableResource.Key("MOVE_STUDY_ERROR_NUKED_TARGET")
    @DefaultMessage("Study was just removed from the target hub. Moving it back may result in data loss.")
    String MOVE_STUDY_ERROR_NUKED_TARGET();

    @LocalizableResource.Key("MOVE_STUDY_FAILED")
    @DefaultMessage("Moving {0} to {1} failed.")
    String MOVE_STUDY_FAILED(String studyName, String hubName);

    @LocalizableResource.Key("MOVE_STUDY_SELECT_TARGET")
    @DefaultMessage("Select target hub")
    String MOVE_STUDY_SELECT_TARGET();

    @LocalizableResource.Key("MOVE_STUDY_TITLE")
    @DefaultMessage("Move study to another hub")
    String MOVE_STUDY_TITLE();

    /**
     * This is the plural form of MOVE_STUDY_TITLE. The caller chooses between the two keys,
     * because neither entry takes a count.
     */
    @LocalizableResource.Key("MOVE_STUDY_TITLE_PLURAL")
    @DefaultMessage("Move studies to another hub")
    String MOVE_STUDY_TITLE_PLURAL();

    @LocalizableResource.Key("MULTILEVELCONFIRM_BUTTON_DELETE")
    @DefaultMessage("Cancel pending contact changes")
    String MULTILEVELCONFIRM_BUTTON_DELETE();

    @LocalizableResource.Key("MULTILEVELCONFIRM_CONFIRMED")
    @DefaultMessage("The changes have been successfully confirmed.")
    String MULTILEVELCONFIRM_CONFIRMED();

    @LocalizableResource.Key("MULTILEVELCONFIRM_CONFIRM_FAILED")
    @DefaultMessage("The confirm code is incorrect.")
    String MULTILEVELCONFIRM_CONFIRM_FAILED();

    @LocalizableResource.Key("MULTILEVELCONFIRM_NOPENDING")
    @DefaultMessage("Pending contact confirmation has reached timeout")
    String MULTILEVELCONFIRM_NOPENDING();

    @LocalizableResource.Key("MULTILEVELCONFIRM_OPEN_POPUP")
    @DefaultMessage("Open confirmation window")
    String MULTILEVELCONFIRM_OPEN_POPUP();

    @LocalizableResource.Key("MULTILEVELCONFIRM_TITLE")
    @DefaultMessage("Multilevel Confirmation")
    String MULTILEVELCONFIRM_TITLE();

    @LocalizableResource.Key("NEW_BLOCK")
    @DefaultMessage("New Block")
    String NEW_BLOCK();

    @LocalizableResource.Key("NEW_DOCTYPE")
    @DefaultMessage("New Document Type")
    String NEW_DOCTYPE();

    @LocalizableResource.Key("NEW_MELVILOR_DICOM_DEVICE_CATEGORY")
    @DefaultMessage("New Device Category")
    String NEW_MELVILOR_DICOM_DEVICE_CATEGORY();

    @LocalizableResource.Key("NEW_LDAP_CONFIG")
    @DefaultMessage("New LDAP Configuration")
    String NEW_LDAP_CONFIG();

    @LocalizableResource.Key("NEW_LOCATION")
    @DefaultMessage("New Location")
    String NEW_LOCATION();

    @LocalizableResource.Key("NEW_PRACTICE")
    @DefaultMessage("New Practice")
    String NEW_PRACTICE();

    @LocalizableResource.Key("NEW_SCHEDULER_DEVICE")
    @DefaultMessage("New Device")
    String NEW_SCHEDULER_DEVICE();

    @LocalizableResource.Key("NEW_SCHEDULER_FACILITY")
    @DefaultMessage("New Facility")
    String NEW_SCHEDULER_FACILITY();

    @LocalizableResource.Key("NEW_SCHEDULER_ICD9_CODE")
    @DefaultMessage("New ICD Code")
    String NEW_SCHEDULER_ICD9_CODE();

    @LocalizableResource.Key("NEW_SCHEDULER_INSURANCE_PROVIDER")
    @DefaultMessage("New Insurance Provider")
    String NEW_SCHEDULER_INSURANCE_PROVIDER();

    @LocalizableResource.Key("NEW_SCHEDULER_ORDER")
    @DefaultMessage("New Order")
    String NEW_SCHEDULER_ORDER();

    @LocalizableResource.Key("NEW_SCHEDULER_PATIENT")
    @DefaultMessage("New Patient")
    String NEW_SCHEDULER_PATIENT();

    @LocalizableResource.Key("NEW_SCHEDULER_PROCEDURE")
    @DefaultMessage("New Procedure")
    String NEW_SCHEDULER_PROCEDURE();
    
    @LocalizableResource.Key("NEW_SCHEDULER_REFERRING_PHYSICIAN")
    @DefaultMessage("New Referring Physician")
    String NEW_SCHEDULER_REFERRING_PHYSICIAN(); 

    @LocalizableResource.Key("NEW_USER")
    @DefaultMessage("New User Account")
    String NEW_USER();

    @LocalizableResource.Key("NOT_ACCESSIBLE_FOR_THIS_USER")
    @DefaultMessage("Not Accessible For This User")
    String NOT_ACCESSIBLE_FOR_THIS_USER(); 

    @LocalizableResource.Key("NOT_UPLOADED")
    @DefaultMessage("Not Uploaded")
    String NOT_UPLOADED();

    @LocalizableResource.Key("NO_ATTACHMENTS_MESSAGE")
    @DefaultMessage("The study has no attachments")
    String NO_ATTACHMENTS_MESSAGE();

    @LocalizableResource.Key("NO_ATTACHMENTS_TITLE")
    @DefaultMessage("Study has no attachments")
    String NO_ATTACHMENTS_TITLE();    

    @LocalizableResource.Key("NO_PERMISSION_TO_THIS_PAGE")
    @DefaultMessage("You don't have permission to this page")
    String NO_PERMISSION_TO_THIS_PAGE();  

    /**
     * The trailing space inside the quotes is part of the returned text.
     */
    @LocalizableResource.Key("NO_QUALITY_FILE")
    @DefaultMessage("No quality control file found on the server ")
    String NO_QUALITY_FILE();    

    @LocalizableResource.Key("NO_RIGHTS")
    @DefaultMessage("No rights")
    String NO_RIGHTS();    

    @LocalizableResource.Key("NO_RIGHTS_REQ_PAGE")
    @DefaultMessage("You don't have rights to view the requested page")
    String NO_RIGHTS_REQ_PAGE();   

    @LocalizableResource.Key("NUKEDSTUDIES_ACCN")
    @DefaultMessage("Accession no")
    String NUKEDSTUDIES_ACCN();

    @LocalizableResource.Key("NUKEDSTUDIES_DELETE_ACTION_DESCR")
    @DefaultMessage("Study cleanup to prepare resend")
    String NUKEDSTUDIES_DELETE_ACTION_DESCR();

    @LocalizableResource.Key("NUKEDSTUDIES_DELETE_BUTTON_HINT")
    @DefaultMessage("Study cleanup")
    String NUKEDSTUDIES_DELETE_BUTTON_HINT();

    @LocalizableResource.Key("NUKEDSTUDIES_DETAILS_FAILED")
    @DefaultMessage("Failed to collect related studies")
    String NUKEDSTUDIES_DETAILS_FAILED();

    @LocalizableResource.Key("NUKEDSTUDIES_DSCR")
    @DefaultMessage("Description")
    String NUKEDSTUDIES_DSCR();

    @LocalizableResource.Key("NUKEDSTUDIES_INSN")
    @DefaultMessage("Institution Name")
    String NUKEDSTUDIES_INSN();

    @LocalizableResource.Key("NUKEDSTUDIES_MODY")
    @DefaultMessage("Modality")
    String NUKEDSTUDIES_MODY();

    @LocalizableResource.Key("NUKEDSTUDIES_MOVEDTOHUB_WARNING")
    @DefaultMessage("Are you sure you want to cleanup source study of move to another hub operation?")
    String NUKEDSTUDIES_MOVEDTOHUB_WARNING();

    /**
     * In a message without placeholders, '#' is plain text, so this header is shown exactly as
     * written.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_NIMG")
    @DefaultMessage("# Imgs")
    String NUKEDSTUDIES_NIMG();

    @LocalizableResource.Key("NUKEDSTUDIES_NSDL")
    @DefaultMessage("Delete Study")
    String NUKEDSTUDIES_NSDL();

    @LocalizableResource.Key("NUKEDSTUDIES_NSDR")
    @DefaultMessage("# DB Ref")
    String NUKEDSTUDIES_NSDR();

    /**
     * The trailing space inside the quotes is part of the returned text.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_NSDS")
    @DefaultMessage("Is In Study Table ")
    String NUKEDSTUDIES_NSDS();

    @LocalizableResource.Key("NUKEDSTUDIES_NSDT")
    @DefaultMessage("Delete Date")
    String NUKEDSTUDIES_NSDT();

    @LocalizableResource.Key("NUKEDSTUDIES_NSFR")
    @DefaultMessage("# File Ref")
    String NUKEDSTUDIES_NSFR();

    @LocalizableResource.Key("NUKEDSTUDIES_NSNM")
    @DefaultMessage("Executor User Name")
    String NUKEDSTUDIES_NSNM();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTR")
    @DefaultMessage("# Tasks")
    String NUKEDSTUDIES_NSTR();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY")
    @DefaultMessage("Type")
    String NUKEDSTUDIES_NSTY();

    /**
     * The NUKEDSTUDIES_NSTY_* entries are display labels for the values shown in the
     * NUKEDSTUDIES_NSTY ("Type") column.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_INVALIDATE")
    @DefaultMessage("Invalidate")
    String NUKEDSTUDIES_NSTY_INVALIDATE();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_MERGE_OR_SPLIT")
    @DefaultMessage("Merge or split")
    String NUKEDSTUDIES_NSTY_MERGE_OR_SPLIT();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_MOVED_TO_HUB")
    @DefaultMessage("Move to other HUB")
    String NUKEDSTUDIES_NSTY_MOVED_TO_HUB();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_ORDER_DELETE")
    @DefaultMessage("Order delete")
    String NUKEDSTUDIES_NSTY_ORDER_DELETE();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_ORDER_TO_STUDY")
    @DefaultMessage("Order to study")
    String NUKEDSTUDIES_NSTY_ORDER_TO_STUDY();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_PARTIAL_DELETE")
    @DefaultMessage("Partial delete")
    String NUKEDSTUDIES_NSTY_PARTIAL_DELETE();

    @LocalizableResource.Key("NUKEDSTUDIES_NSTY_WHOLE_OBS")
    @DefaultMessage("Obsolete")
    String NUKEDSTUDIES_NSTY_WHOLE_OBS();

    @LocalizableResource.Key("NUKEDSTUDIES_NSUI")
    @DefaultMessage("Executor User ID")
    String NUKEDSTUDIES_NSUI();

    @LocalizableResource.Key("NUKEDSTUDIES_PAID")
    @DefaultMessage("Patient ID")
    String NUKEDSTUDIES_PAID();

    @LocalizableResource.Key("NUKEDSTUDIES_PANM")
    @DefaultMessage("Patient Name")
    String NUKEDSTUDIES_PANM();

    @LocalizableResource.Key("NUKEDSTUDIES_PDOB")
    @DefaultMessage("Patient DoB")
    String NUKEDSTUDIES_PDOB();

    @LocalizableResource.Key("NUKEDSTUDIES_SPLITMERGE_WARNING")
    @DefaultMessage("Are you sure you want to cleanup source study of a split or merge operation?")
    String NUKEDSTUDIES_SPLITMERGE_WARNING();

    @LocalizableResource.Key("NUKEDSTUDIES_STAT")
    @DefaultMessage("Status")
    String NUKEDSTUDIES_STAT();

    @LocalizableResource.Key("NUKEDSTUDIES_STUDYONCHILD_EXCEPTION")
    @DefaultMessage("Failed to check study on neighbour devices.")
    String NUKEDSTUDIES_STUDYONCHILD_EXCEPTION();

    /**
     * {0} receives one pre-joined String, so the caller decides how the device names are
     * separated. A single argument means a list of any length still fits this slot.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_STUDYONCHILD_WARNING")
    @DefaultMessage("The study also resides on child device(s) {0}. It is recommended to cleanup the study on those first. Do you still want to start the cleanup on this device?")
    String NUKEDSTUDIES_STUDYONCHILD_WARNING(String devices);

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_DEVICE")
    @DefaultMessage("Device")
    String NUKEDSTUDIES_SUMMARY_DEVICE();

    /**
     * This entry and NUKEDSTUDIES_SUMMARY_SUCCESS are lower-case, unlike the column headers, so
     * they can be inserted into surrounding summary text.
     */
    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_FAILED")
    @DefaultMessage("failed")
    String NUKEDSTUDIES_SUMMARY_FAILED();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_RELATED_STUDIES")
    @DefaultMessage("Related Studies")
    String NUKEDSTUDIES_SUMMARY_RELATED_STUDIES();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_STUDY")
    @DefaultMessage("Cleanup Result of Study")
    String NUKEDSTUDIES_SUMMARY_STUDY();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_SUCCESS")
    @DefaultMessage("success")
    String NUKEDSTUDIES_SUMMARY_SUCCESS();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_TITLE")
    @DefaultMessage("Cleanup Summary")
    String NUKEDSTUDIES_SUMMARY_TITLE();

    @LocalizableResource.Key("NUKEDSTUDIES_SUMMARY_UNEXPECTEDERR")
    @DefaultMessage("unexpected error happened.")
    String NUKEDSTUDIES_SUMMARY_UNEXPECTEDERR();
}
