package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {
    // cases
        // Are you sure you want to change Status backwards?

        @DefaultMessage("Are you sure you want to change Status backwards?")
        @Key("CASES_EDIT_ARE_YOU_SURE_STATUS_BACKWARDS")
        String CASES_EDIT_ARE_YOU_SURE_STATUS_BACKWARDS();

        // You have created new order

        @DefaultMessage("You have created new order")
        @Key("CASES_EDIT_CREATED_NEW_ORDER")
        String CASES_EDIT_CREATED_NEW_ORDER();

            // The study hasn't changed.

            @DefaultMessage("The study hasn't changed.")
            @Key("CASES_EDIT_STUDY_HASNT_CHANGED")
            String CASES_EDIT_STUDY_HASNT_CHANGED();

            // You have modified the study

            @DefaultMessage("You have modified the study")
            @Key("CASES_EDIT_MODIFIED_STUDY")
            String CASES_EDIT_MODIFIED_STUDY();

        // Study lock has been stolen

        @DefaultMessage("Study lock has been stolen")
        @Key("CASES_EDIT_STUDYLOCK_STOLEN")
        String CASES_EDIT_STUDYLOCK_STOLEN();

        // {0} is not available for the requested object

        @DefaultMessage("{0} is not available for the requested object")
        @Key("CASES_DUMP_NOT_AVAILABLE_MSG")
        String CASES_DUMP_NOT_AVAILABLE_MSG(String ItemName);

        /**
         * This is the short form of CASES_DUMP_NOT_AVAILABLE_MSG. Both fill {0} with the item
         * name, so for "Report" this gives "Report is not available".
         */
        @DefaultMessage("{0} is not available")
        @Key("CASES_DUMP_NOT_AVAILABLE")
        String CASES_DUMP_NOT_AVAILABLE(String ItemName);

        // You may perform only one of the following operations at the same time: forwarding or burning!
        @DefaultMessage("You may perform only one of the following operations at the same time: forwarding or burning!")
        @Key("CASES_FORWARD_ALERT_ONLY_ONE_NOFOLDER")
        String CASES_FORWARD_ALERT_ONLY_ONE_NOFOLDER();

        // You may perform only one of the following operations at the same time: forwarding, burning or adding to folder!
        @DefaultMessage("You may perform only one of the following operations at the same time: forwarding, burning or adding to folder!")
        @Key("CASES_FORWARD_ALERT_ONLY_ONE_OP")
        String CASES_FORWARD_ALERT_ONLY_ONE_OP();

        // {0} {1} to {2}
        @DefaultMessage("{0} {1} to {2}")
        @Key("CASES_FORWARD_FORWARD_TO")
        String CASES_FORWARD_FORWARD_TO(String type, String name, String target);

        // {0} {1}
        @DefaultMessage("{0} {1}")
        @Key("CASES_FORWARD_FORWARD")
        String CASES_FORWARD_FORWARD(String type, String name);

        // {0} {1} {2}
        @DefaultMessage("{0} {1} {2}")
        @Key("CASES_FORWARD_FOLDER_COPY")
        String CASES_FORWARD_FOLDER_COPY(String type, String name, String folderName);

        // {0} shortcut {1} {2}
        @DefaultMessage("{0} shortcut {1} {2}")
        @Key("CASES_FORWARD_FOLDER_LINK")
        String CASES_FORWARD_FOLDER_LINK(String type, String name, String folderName);

        // Select studies from a single HUB server for each forward operation.
        @DefaultMessage("Select studies from a single HUB server for each forward operation.")
        @Key("CASES_FORWARD_MULTIHUB_EXPLANATION")
        String CASES_FORWARD_MULTIHUB_EXPLANATION();

        // Only DICOM media creation is supported.
        @DefaultMessage("Only DICOM media creation is supported.")
        @Key("CASES_FORWARD_MULTIHUB_MEDIACREATION")
        String CASES_FORWARD_MULTIHUB_MEDIACREATION();

        // Forward completed
        @DefaultMessage("Forward completed")
        @Key("CASES_FORWARD_LINK_COMPLETED_TITLE")
        String CASES_FORWARD_LINK_COMPLETED_TITLE();

        // Forwarding {0} to folder completed
        @DefaultMessage("Forwarding {0} to folder completed")
        @Key("CASES_FORWARD_LINK_COMPLETED_MESSAGE")
        String CASES_FORWARD_LINK_COMPLETED_MESSAGE(String folderName);

        // Forwarding to folder completed with warnings:
        @DefaultMessage("Forwarding to folder completed with warnings: ")
        @Key("CASES_FORWARD_LINK_COMPLETED_WITH_WARNINGS_MESSAGE")
        String CASES_FORWARD_LINK_COMPLETED_WITH_WARNINGS_MESSAGE();

        // Studies have been removed from folder {0}
        @DefaultMessage("Studies have been removed from folder {0}")
        @Key("CASES_DELETE_REMOVED_FROM_FOLDER_PLURAL")
        String CASES_DELETE_REMOVED_FROM_FOLDER_PLURAL(String folderName);

        // Study has been removed from folder {0}
        @DefaultMessage("Study has been removed from folder {0}")
        @Key("CASES_DELETE_REMOVED_FROM_FOLDER")
        String CASES_DELETE_REMOVED_FROM_FOLDER(String folderName);

        // Studies have been deleted
        @DefaultMessage("Studies have been deleted")
        @Key("CASES_DELETE_REMOVED_FROM_WL_PLURAL")
        String CASES_DELETE_REMOVED_FROM_WL_PLURAL();

        @DefaultMessage("Delete object")
        @Key("CASES_DELOBJECT")
        String CASES_DELOBJECT();

        /**
         * The <br /> only renders as a break when this text is put into an HTML-capable widget. In
         * a plain text label it shows literally.
         */
        @DefaultMessage("You are unable to delete the last object in study.<br />Please delete the study instead.")
        @Key("CASES_DELOBJECT_DELETE_LAST_OBJECT")
        String CASES_DELOBJECT_DELETE_LAST_OBJECT();

        @DefaultMessage("Deleting object")
        @Key("CASES_DELOBJECT_DELETING_OBJECT")
        String CASES_DELOBJECT_DELETING_OBJECT();

        /**
         * This prompt is phrased to sit above a display of the object being deleted.
         */
        @DefaultMessage("Permanently delete the object below?")
        @Key("CASES_DELOBJECT_PERMANENTLY_DEL_OBJ")
        String CASES_DELOBJECT_PERMANENTLY_DEL_OBJ();

        @DefaultMessage("The object has been deleted")
        @Key("CASES_DELOBJECT_HAS_BEEN_DELETED")
        String CASES_DELOBJECT_HAS_BEEN_DELETED();

        // Study has been deleted
        @DefaultMessage("Study has been deleted")
        @Key("CASES_DELETE_REMOVED_FROM_WL")
        String CASES_DELETE_REMOVED_FROM_WL();

        // to be deleted
        @DefaultMessage("to be deleted")
        @Key("CASES_DELETE_TO_BE_DELETED")
        String CASES_DELETE_TO_BE_DELETED();

        // to be deleted
        @DefaultMessage("to be deleted")
        @Key("CASES_DELETE_TO_BE_DELETED_PLURAL")
        String CASES_DELETE_TO_BE_DELETED_PLURAL();

        // {0} {1} from folder {2}
        @DefaultMessage("{0} {1} from folder {2}")
        @Key("CASES_DELETE_PAGE_FOLDER_TITLE")
        String CASES_DELETE_PAGE_FOLDER_TITLE(String studiesString, String name, String folderName);
        
        // {0} {1}
        @DefaultMessage("{0} {1}")
        @Key("CASES_DELETE_PAGE_TITLE")
        String CASES_DELETE_PAGE_TITLE(String studiesString, String name);

        // Delete operation completed
        @DefaultMessage("Delete operation completed")
        @Key("CASES_DELETE_COMPLETED_TITLE")
        String CASES_DELETE_COMPLETED_TITLE();

        // The study is configured to not to be deleted.
        @DefaultMessage("The study is configured to not to be deleted.")
        @Key("CASES_DELETE_ERROR_CANT_DELETE")
        String CASES_DELETE_ERROR_CANT_DELETE();

        // Detaching shortcut
        @DefaultMessage("Detaching shortcut")
        @Key("CASES_DETACH_SHORTCUT_PAGE")
        String CASES_DETACH_SHORTCUT_PAGE();

        // Folder operation
        @DefaultMessage("Folder operation")
        @Key("CASES_FOLDEROP_HTMLPAGE_TITLE")
        String CASES_FOLDEROP_HTMLPAGE_TITLE();

        // Study is partially inaccessible
        @DefaultMessage("Study is partially inaccessible")
        @Key("CASES_DELETE_RESIDES_MULTIPLE_MOUNTS")
        String CASES_DELETE_RESIDES_MULTIPLE_MOUNTS();

    // folder
        @DefaultMessage("You are about to <B>create</B> a New folder")
        @Key("CASES_FOLDERS_CREATE_MSG")
        String CASES_FOLDERS_CREATE_MSG();

        @DefaultMessage("New folder name")
        @Key("CASES_FOLDERS_NEW_FOLDER_NAME")
        String CASES_FOLDERS_NEW_FOLDER_NAME();

        /**
         * {0} receives the owner, so "jdoe" gives "owned by jdoe".
         */
        @DefaultMessage("owned by {0}")
        @Key("CASES_FOLDERS_OWNED_BY")
        String CASES_FOLDERS_OWNED_BY(String owner);

        @DefaultMessage("Folder Error")
        @Key("CASES_FOLDERS_FOLDER_ERROR")
        String CASES_FOLDERS_FOLDER_ERROR();

    // Forgot Password page
        @DefaultMessage("Password Creation")
        @Key("CASES_FORGOTPASSWORD_MESSAGE_TITLE")
        String CASES_FORGOTPASSWORD_MESSAGE_TITLE();

        @DefaultMessage("Forgot Password")
        @Key("CASES_FORGOTPASSWORD_HTMLPAGE_TITLE")
        String CASES_FORGOTPASSWORD_HTMLPAGE_TITLE();

        /**
         * The sentence stops at "this", so whatever the caller places after it must supply the
         * thing to click.
         */
        @DefaultMessage("To change your password, click this")
        @Key("CASES_FORGOTPASSWORD_MESS2")
        String CASES_FORGOTPASSWORD_MESS2();

        /**
         * The one-hour expiry stated here is only text. Changing it sets no timeout anywhere.
         */
        @DefaultMessage("And follow the instructions provided. This link expires after an hour or when used to reset your password.")
        @Key("CASES_FORGOTPASSWORD_MESS3")
        String CASES_FORGOTPASSWORD_MESS3();

        /**
         * This is numbered MESS1 but declared after MESS2 and MESS3. Only the key identifies it,
         * so declaration order carries no meaning.
         */
        @DefaultMessage("This email was sent in response to a request to reset your DeepHealth PACS account password. If you did not initiate this request, please notify your system administrator. Do not reply to this email message.")
        @Key("CASES_FORGOTPASSWORD_MESS1")
        String CASES_FORGOTPASSWORD_MESS1();

        @DefaultMessage("Enter your user ID below and we will send you an e-mail with a link to reset your password.")
        @Key("CASES_FORGOTPASSWORD_ENTER_YOUR_ID")
        String CASES_FORGOTPASSWORD_ENTER_YOUR_ID();

    // DCFilter Page
        @DefaultMessage("Filter Settings")
        @Key("CASES_DCFILTERB_HTMLPAGE_TITLE")
        String CASES_DCFILTERB_HTMLPAGE_TITLE();

        @DefaultMessage("Visible Filters")
        @Key("CASES_DCFILTERB_VISIBLE_FILTERS")
        String CASES_DCFILTERB_VISIBLE_FILTERS();

        @DefaultMessage("Hidden Filters")
        @Key("CASES_DCFILTERB_HIDDEN_FILTERS")
        String CASES_DCFILTERB_HIDDEN_FILTERS();

        @DefaultMessage("New Hidden Filters")
        @Key("CASES_DCFILTERB_NEW_HIDDEN_FILTERS")
        String CASES_DCFILTERB_NEW_HIDDEN_FILTERS();

        /**
         * The &nbsp; entities keep the label on one line when it is rendered as HTML. This is the
         * singular label, distinct from the plural heading above.
         */
        @DefaultMessage("New&nbsp;Hidden&nbsp;Filter")
        @Key("CASES_DCFILTERB_NEW_HIDDEN_FITLER")
        String CASES_DCFILTERB_NEW_HIDDEN_FITLER();

    // DCFields Page
        @DefaultMessage("Edit DICOM Fields")
        @Key("CASES_DCFIELDSB_EDIT_DICOM_FIELDS")
        String CASES_DCFIELDSB_EDIT_DICOM_FIELDS();

        @DefaultMessage("List Field Editor")
        @Key("CASES_DCFIELDSB_LIST_FIELD_EDITOR")
        String CASES_DCFIELDSB_LIST_FIELD_EDITOR();

        @DefaultMessage("Remove this field")
        @Key("CASES_DCFIELDSB_REMOVE_THIS_FIELD")
        String CASES_DCFIELDSB_REMOVE_THIS_FIELD();

        /**
         * This uses an HTML break, so it needs an HTML-capable widget. "Done" should match the
         * label of the button that closes the editor.
         */
        @DefaultMessage("Select the fields to include in your work list.<br>Click Done when finished.")
        @Key("CASES_DCFIELDSB_SELECT_FIELDS_MSG")
        String CASES_DCFIELDSB_SELECT_FIELDS_MSG();

        @DefaultMessage("Insert selected field here")
        @Key("CASES_DCFIELDSB_INSERT_SELECTED_FIELD_HERE")
        String CASES_DCFIELDSB_INSERT_SELECTED_FIELD_HERE();

        @DefaultMessage("Put selected field here")
        @Key("CASES_DCFIELDSB_PUT_SELECTED_FIELD_HERE")
        String CASES_DCFIELDSB_PUT_SELECTED_FIELD_HERE();

    // DCSorts Page
        @DefaultMessage("Edit Table Sorting")
        @Key("CASES_DCSORTSB_EDIT_TABLE_SORTING")
        String CASES_DCSORTSB_EDIT_TABLE_SORTING();

        @DefaultMessage("Table Sort Editor")
        @Key("CASES_DCSORTSB_TABLE_SORT_EDITOR")
        String CASES_DCSORTSB_TABLE_SORT_EDITOR();

        /**
         * This is a confirmation prompt, so the reply to "Continue?" decides whether the field is
         * dropped.
         */
        @DefaultMessage("The last field will be lost. Continue?")
        @Key("CASES_DCSORTSB_THE_LAST_FIELD_WILL_BE_LOST")
        String CASES_DCSORTSB_THE_LAST_FIELD_WILL_BE_LOST();

        /**
         * The leading &nbsp; pairs indent both lines when rendered as HTML. Ordinary spaces would
         * collapse there.
         */
        @DefaultMessage("&nbsp;&nbsp;Select sort fields and sort direction to sort table.<br>&nbsp;&nbsp;Click Done when finished.")
        @Key("CASES_DCSORTSB_SELECT_SORT_FIELDS_MSG")
        String CASES_DCSORTSB_SELECT_SORT_FIELDS_MSG();

    // Delete
        @DefaultMessage("This study has links. <br>Links will also be removed.")
        @Key("CASES_DELETE_WARNING_HAVE_LINKS")
        String CASES_DELETE_WARNING_HAVE_LINKS();

        /**
         * This is the plural counterpart of CASES_DELETE_RESIDES_MULTIPLE_MOUNTS, stating that
         * such studies are skipped.
         */
        @DefaultMessage("Studies partially inaccessible won't be deleted.")
        @Key("CASES_DELETE_MULTIPLE_MOUNTS")
        String CASES_DELETE_MULTIPLE_MOUNTS();

        /**
         * This label is quoted by name in CASES_DELETE_CONFIRM and CASES_DELETE_CONFIRM_PLURAL.
         * Translations should keep all three consistent.
         */
        @DefaultMessage("Keep Reports")
        @Key("CASES_DELETE_KEEP_REPORTS")
        String CASES_DELETE_KEEP_REPORTS();

        /**
         * The lines here are split with \n rather than <br>. They break only where the display
         * keeps newlines, and inside HTML they collapse to spaces. The text also quotes the Keep
         * Reports and Immediate checkbox labels.
         */
        @DefaultMessage("Click Delete to permanently remove images and other data for the selected study.\nIf the Keep Reports box is checked, existing reports and attached key images remain on the system.\nIf the Immediate box is checked, all pending operations associated with the study are terminated.")
        @Key("CASES_DELETE_CONFIRM")
        String CASES_DELETE_CONFIRM();

        /**
         * This label is quoted in both delete confirmation texts and must match them.
         */
        @DefaultMessage("Immediate")
        @Key("CASES_DELETE_IMMEDIATE")
        String CASES_DELETE_IMMEDIATE();

        /**
         * This is shown for a single study. The pending-operation warnings below come as a
         * singular and plural pair.
         */
        @DefaultMessage("The archive has not confirmed storage for this study.")
        @Key("CASES_DELETE_CONFIRM_NOT_ARCHIVED")
        String CASES_DELETE_CONFIRM_NOT_ARCHIVED();

        /**
         * This is the plural twin of CASES_DELETE_CONFIRM. The two should change together,
         * differing only in "study" versus "studies".
         */
        @DefaultMessage("Click Delete to permanently remove images and other data for the selected studies.\nIf the Keep Reports box is checked, existing reports and attached key images remain on the system.\nIf the Immediate box is checked, all pending operations associated with the studies are terminated.")
        @Key("CASES_DELETE_CONFIRM_PLURAL")
        String CASES_DELETE_CONFIRM_PLURAL();

        /**
         * This is the singular form, paired with CASES_DELETE_NOTARCHIVED_WARNING_PLURAL. The
         * caller picks one by how many studies are selected.
         */
        @DefaultMessage("Warning: The highlighted study has pending operations, including unconfirmed archive storage tasks.")
        @Key("CASES_DELETE_NOTARCHIVED_WARNING")
        String CASES_DELETE_NOTARCHIVED_WARNING();

        @DefaultMessage("Warning: The highlighted studies have pending operations, including unconfirmed archive storage tasks.")
        @Key("CASES_DELETE_NOTARCHIVED_WARNING_PLURAL")
        String CASES_DELETE_NOTARCHIVED_WARNING_PLURAL();

    // BatchReportSign
        @DefaultMessage("Interpretations to be approved")
        @Key("CASES_BATCHREPORTSIGN_INTERPRETATIONS_TO_BE_APPROVED")
        String CASES_BATCHREPORTSIGN_INTERPRETATIONS_TO_BE_APPROVED();

    // BrowseDocuments
        @DefaultMessage("There are no documents on the server")
        @Key("CASES_BROWSEDOCUMENTS_NO_DOCUMENTS")
        String CASES_BROWSEDOCUMENTS_NO_DOCUMENTS();

        @DefaultMessage("Image documents on server")
        @Key("CASES_BROWSEDOCUMENTS_IMAGE_DOC_SERVER")
        String CASES_BROWSEDOCUMENTS_IMAGE_DOC_SERVER();

        /**
         * {0} receives the extension, so "PDF" gives "PDF documents on server".
         */
        @DefaultMessage("{0} documents on server")
        @Key("CASES_BROWSEDOCUMENTS_EXT_ON_SERVER")
        String CASES_BROWSEDOCUMENTS_EXT_ON_SERVER(String ext);

        @DefaultMessage("Browse documents page")
        @Key("CASES_BROWSEDOCUMENTS_PAGE")
        String CASES_BROWSEDOCUMENTS_PAGE();

    // BatchReportSign
        @DefaultMessage("The study containing the interpretation with sopiuid {0} was deleted during the process")
        @Key("CASES_BATCHREPORTSIGN_STUDY_DELETED")
        String CASES_BATCHREPORTSIGN_STUDY_DELETED(String sopiuid);

        /**
         * {0} is the sopiuid and {1} the new status. For example, "1.2.3" and "Final" give
         * "Interpretation with sopiuid 1.2.3 was set to Final during the process".
         */
        @DefaultMessage("Interpretation with sopiuid {0} was set to {1} during the process")
        @Key("CASES_BATCHREPORTSIGN_STUDY_STATUS_CHANGED")
        String CASES_BATCHREPORTSIGN_STUDY_STATUS_CHANGED(String sopiuid, String status);

        /**
         * This is the plural header, with the singular form below. The failed studies are listed
         * after this text.
         */
        @DefaultMessage("Report saving for the following studies failed")
        @Key("CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED_PLURAL")
        String CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED_PLURAL();

        @DefaultMessage("Report saving for the following study failed")
        @Key("CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED")
        String CASES_BATCHREPORTSIGN_REPORT_SAVING_FAILED();

        @DefaultMessage("The batch approve operation completed successfully")
        @Key("CASES_BATCHREPORTSIGN_OPERATION_COMPLETED")
        String CASES_BATCHREPORTSIGN_OPERATION_COMPLETED();

        /**
         * The HTML breaks need an HTML-capable widget. The text names the Approve and Cancel
         * buttons and the Final and Preliminary states, so translations must match those labels.
         */
        @DefaultMessage("By setting the state to Final, you are officially<br>approving the content of this report or addendum.<br>Click Approve to finalize the respective section<br>of this report.  Click Cancel to leave the report<br>or addendum in the Preliminary state.")
        @Key("CASES_BATCHREPORTSIGN_FINAL_MSG")
        String CASES_BATCHREPORTSIGN_FINAL_MSG();

}
