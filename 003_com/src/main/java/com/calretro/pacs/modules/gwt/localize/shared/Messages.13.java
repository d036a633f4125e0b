package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

public interface Messages extends com.google.gwt.i18n.client.Messages {

	/**
	 * The key is given explicitly, so renaming a method leaves its lookup alone. Changing a key
	 * string, though, cuts it off from every existing translation.
	 */
	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_BASIC")
	@DefaultMessage("Basic")
	String DCACTION_REHEAT_DELETE_MODE_BASIC();

	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_FULL")
	@DefaultMessage("Full")
	String DCACTION_REHEAT_DELETE_MODE_FULL();

	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_NONE")
	@DefaultMessage("None")
	String DCACTION_REHEAT_DELETE_MODE_NONE();

	@LocalizableResource.Key("DCACTION_REHEAT_DELETE_MODE_REPROC")
	@DefaultMessage("Reprocess")
	String DCACTION_REHEAT_DELETE_MODE_REPROC();

	@LocalizableResource.Key("DCACTION_SCHEDULING")
	@DefaultMessage("Scheduling")
	String DCACTION_SCHEDULING();


	// Edit Default Device page
	@LocalizableResource.Key("DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES")
	@DefaultMessage("This {0} setting causes a loop in Categories, change it.")
	String DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES(String fieldName);

	/**
	 * {0} is the name of the field being validated, not its value.
	 */
	@LocalizableResource.Key("DEFAULT_DEVICE_VALIDATOR_MUST_BE_INTEGER")
	@DefaultMessage("{0} must be an integer or empty.")
	String DEFAULT_DEVICE_VALIDATOR_MUST_BE_INTEGER(String fieldName);


	// Edit Default Document Type page
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_CANNOT_SET_DOCUMENT")
	@DefaultMessage("Cannot set a document type with 'Study' behavior as default for a Scheduler page.")
	String DEFAULT_DOCTYPE_VALIDATOR_CANNOT_SET_DOCUMENT();

	/**
	 * {0} receives a group name. The sibling message below does the same with a user name.
	 */
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_GROUP")
	@DefaultMessage("2 or more records defined for the {0} group, this may cause confusion.")
	String DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_GROUP(String groupName);

	/**
	 * Joining two literals still gives a compile-time constant, which is the only kind of value an
	 * annotation attribute accepts.
	 */
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_USER")
	@DefaultMessage("2 or more records defined for the {0} user, " + "this may cause confusion.")
	String DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_USER(String userName);

	/**
	 * The 0 here is literal text, not a placeholder. This method takes no argument.
	 */
	@LocalizableResource.Key("DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED")
	@DefaultMessage("The Undefined Document Type ID must be 0.")
	String DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED();


	// Edit Scheduler OrderProcedure page
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_ANOTHER_ORDER_SAME_TIME")
	@DefaultMessage("There is another Order scheduled on the same device at the same time.")
	String DEFAULT_SCH_ORDER_VALIDATOR_ANOTHER_ORDER_SAME_TIME();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_AT_LEAST_ONE_REF")
	@DefaultMessage("An order should have at least one referring physician defined.")
	String DEFAULT_SCH_ORDER_VALIDATOR_AT_LEAST_ONE_REF();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_RESCHEDULED")
	@DefaultMessage("An Order with Checked In or greater Status is to be rescheduled.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_RESCHEDULED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_UNSCHEDULED")
	@DefaultMessage("An Order with Checked In or greater Status is to be unscheduled.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_UNSCHEDULED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CONTRAST_AGENT_KIDNEY_PROBLEMS")
	@DefaultMessage("Contrast agent is used and patient has Kidney problems.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CONTRAST_AGENT_KIDNEY_PROBLEMS();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_BLOOD_WORK_OVER_50")
	@DefaultMessage(
			"{0} has blood work been completed and over 50 years old.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_BLOOD_WORK_OVER_50(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_HAD_IV_CONTRAST_PROBLEM")
	@DefaultMessage("{0} had a problem with I.V. contrast dye prevention.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_HAD_IV_CONTRAST_PROBLEM(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_HAS_MULTIPLE_MYELOMA")
	@DefaultMessage("{0} has multiple myeloma.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_HAS_MULTIPLE_MYELOMA(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_IS_DIABETIC")
	@DefaultMessage("{0} is diabetic.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_IS_DIABETIC(String patientName);

	/**
	 * This text has no placeholder and ends mid-sentence without punctuation. Translations should
	 * keep it as an unfinished lead-in, because the message itself supplies nothing to complete
	 * it.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_PROCEDURE_SCHEDULED")
	@DefaultMessage("A CT procedure is scheduled, and patient")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_PROCEDURE_SCHEDULED();

	/**
	 * "48 hours" is fixed text in the pattern. Changing the period means editing this default and
	 * every translation, because no parameter carries it.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_CT_TAKES_GLUCOPHAGE")
	@DefaultMessage(
			"{0} takes Glucophage, please do not take the medicine for 48 hours after the exam is completed.")
	String DEFAULT_SCH_ORDER_VALIDATOR_CT_TAKES_GLUCOPHAGE(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_DEVICE_BLOCKED_ORDER_TIME")
	@DefaultMessage("This device is Blocked at the time of this Order.")
	String DEFAULT_SCH_ORDER_VALIDATOR_DEVICE_BLOCKED_ORDER_TIME();

	/**
	 * {0} is the insurance company name.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_INSURANCE_COMPANY_CERTIFICATE")
	@DefaultMessage("Insurance Company {0} requires a pre-certification number.")
	String DEFAULT_SCH_ORDER_VALIDATOR_INSURANCE_COMPANY_CERTIFICATE(String companyName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_INDICATED")
	@DefaultMessage("Laterality is indicated for a non-unilateral procedure.")
	String DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_INDICATED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_NOT_INDICATED")
	@DefaultMessage("Laterality is not indicated for an unilateral procedure.")
	String DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_NOT_INDICATED();

	/**
	 * The method name and key keep their spelling as is, even though the text differs from them.
	 * Translations are matched on the key, not on the displayed words.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_ASTHMA_HEY_FEVER")
	@DefaultMessage(
			"{0} has Asthma/Hay fever and contrast agent is used.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_ASTHMA_HEY_FEVER(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_BRAIN_TUMOR_HISTORY")
	@DefaultMessage("{0} has history of brain tumor.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_BRAIN_TUMOR_HISTORY(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_CANCER_HISTORY")
	@DefaultMessage("{0} has history of cancer.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_CANCER_HISTORY(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_METAL_IMPLANTS")
	@DefaultMessage("{0} has metal implants.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_METAL_IMPLANTS(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_PACEMAKER")
	@DefaultMessage("{0} has a pacemaker.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_PACEMAKER(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_SURGERIES")
	@DefaultMessage("{0} has surgeries.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_SURGERIES(String patientName);

	/**
	 * This is the MR counterpart of the CT lead-in above. It is likewise left open-ended with no
	 * placeholder.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_PROCEDURE_SCHEDULED")
	@DefaultMessage("An MR procedure is scheduled, and patient")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_PROCEDURE_SCHEDULED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_MR_WORKS_WITH_METAL")
	@DefaultMessage("{0} works with metal.")
	String DEFAULT_SCH_ORDER_VALIDATOR_MR_WORKS_WITH_METAL(String patientName);

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_MENSTRUAL_PERIOD_INDICATED")
	@DefaultMessage("Patient is not female and last menstrual period is indicated.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_MENSTRUAL_PERIOD_INDICATED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_PREGNANCY_INDICATED")
	@DefaultMessage("Patient is not female and pregnancy is indicated.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_PREGNANCY_INDICATED();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_RIGHT_DOUBLE_BOOK")
	@DefaultMessage("You have no right to double-book orders.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_RIGHT_DOUBLE_BOOK();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT")
	@DefaultMessage("You have no right to schedule/reschedule an order.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT_PAST_ORDER")
	@DefaultMessage("You have no right to schedule an order for the past.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT_PAST_ORDER();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_NO_UNSCHEDULE_RIGHT")
	@DefaultMessage("You have no right to unschedule an order.")
	String DEFAULT_SCH_ORDER_VALIDATOR_NO_UNSCHEDULE_RIGHT();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_ORDERS_BLOCK_TIME")
	@DefaultMessage("There are some Orders at the time of this Block.")
	String DEFAULT_SCH_ORDER_VALIDATOR_ORDERS_BLOCK_TIME();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_ORDER_MAY_NOT_BE_PAID")
	@DefaultMessage(
			"Order may not be paid if it's a result of the same existing condition.")
	String DEFAULT_SCH_ORDER_VALIDATOR_ORDER_MAY_NOT_BE_PAID();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_PAST_SCHEDULE_SCHEDULED_STATUS")
	@DefaultMessage("This Order is scheduled for the past and its Status is Scheduled.")
	String DEFAULT_SCH_ORDER_VALIDATOR_PAST_SCHEDULE_SCHEDULED_STATUS();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_IS_PREGNANT")
	@DefaultMessage("Patient is pregnant")
	String DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_IS_PREGNANT();

	@LocalizableResource.Key("DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_SCHEDULED_SAME_TIME")
	@DefaultMessage("This patient is scheduled to another exam at the same time.")
	String DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_SCHEDULED_SAME_TIME();


	// Edit Scheduler Procedure page

	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_CONTAINS_ANOTHER")
	@DefaultMessage("This combined procedure contains another combined procedure ({0})")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_CONTAINS_ANOTHER(
			String procedureName);

	/**
	 * {0} names the combined procedure that holds this one as a sub-procedure.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_SUBPROCEDURE")
	@DefaultMessage("This combined procedure is a sub-procedure of {0}.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_SUBPROCEDURE(String procedureName);

	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_DEVICE_SHOULD_BE_SELECTED")
	@DefaultMessage("A device should be selected at Device Info.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_DEVICE_SHOULD_BE_SELECTED();

	/**
	 * {0} is a field name, as in the number check that follows.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_MUST_BE_POSITIVE")
	@DefaultMessage("{0} must be positive.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_MUST_BE_POSITIVE(String fieldName);

	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_NOT_VALID_NUMBER")
	@DefaultMessage("{0} is not a valid number.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_NOT_VALID_NUMBER(String fieldName);

	/**
	 * {0} takes the sub-procedure name and {1} the device name, in parameter order. A translation
	 * may swap their positions in the sentence without changing the call.
	 */
	@LocalizableResource.Key("DEFAULT_SCH_PROCEDURE_VALIDATOR_SUBPROCEDURE_NOT_SUPPORTED")
	@DefaultMessage("The sub-procedure {0} is not supported by the device {1}.")
	String DEFAULT_SCH_PROCEDURE_VALIDATOR_SUBPROCEDURE_NOT_SUPPORTED(String subprocedureName,
			String deviceName);


	// Edit Scheduler Referrer page

	@LocalizableResource.Key("DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS")
	@DefaultMessage("The field \"{0}\" should be at least 6 digits if used for faxing.")
	String DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS(String fieldName);


	// Delete Addendum page

	@LocalizableResource.Key("DELETE_ADDENDUM_CONFIRMATION")
	@DefaultMessage("Click Continue to permanently delete the addendum, or<br>"
			+ "click Cancel to keep the addendum")
	String DELETE_ADDENDUM_CONFIRMATION();

	@LocalizableResource.Key("DELETE_ADDENDUM_ERROR_TITLE")
	@DefaultMessage("Delete Addendum Error")
	String DELETE_ADDENDUM_ERROR_TITLE();

	@LocalizableResource.Key("DELETE_ADDENDUM_FAILED")
	@DefaultMessage("Deleting the addendum failed")
	String DELETE_ADDENDUM_FAILED();

	/**
	 * {0} is filled with the SOP instance UID passed by the caller, shown as given.
	 */
	@LocalizableResource.Key("DELETE_ADDENDUM_ILLEGAL_SOPIUID")
	@DefaultMessage("The sopiuid {0} seems to be illegal.")
	String DELETE_ADDENDUM_ILLEGAL_SOPIUID(String sopInstanceUid);

	@LocalizableResource.Key("DELETE_ADDENDUM_NO_RIGHTS")
	@DefaultMessage("You don't have permission to delete addendum")
	String DELETE_ADDENDUM_NO_RIGHTS();

	@LocalizableResource.Key("DELETE_ADDENDUM_OK")
	@DefaultMessage("The addendum has been successfully deleted")
	String DELETE_ADDENDUM_OK();

	@LocalizableResource.Key("DELETE_ADDENDUM_TITLE")
	@DefaultMessage("Delete Addendum")
	String DELETE_ADDENDUM_TITLE();


	// Delete Attachment page

	@LocalizableResource.Key("DELETE_ATTACHMENT_DELETED")
	@DefaultMessage("Attachment was successfully deleted")
	String DELETE_ATTACHMENT_DELETED();

	/**
	 * The key and the method name both keep this mixed-case spelling. Translation files must use
	 * exactly this key, so changing the case here makes them fall back to the default text.
	 */
	@LocalizableResource.Key("DELETE_ATTACHMENT_DElETE_FAILED")
	@DefaultMessage("Deleting attachment failed")
	String DELETE_ATTACHMENT_DElETE_FAILED();

	@LocalizableResource.Key("DELETE_ATTACHMENT_ERROR_NOT_FOUND")
	@DefaultMessage("Attachment was not found")
	String DELETE_ATTACHMENT_ERROR_NOT_FOUND();

	@LocalizableResource.Key("DELETE_ATTACHMENT_PAGE_TITLE")
	@DefaultMessage("Delete attachment")
	String DELETE_ATTACHMENT_PAGE_TITLE();


	// Delete Document Type page

	@LocalizableResource.Key("DELETE_DOCTYPE")
	@DefaultMessage("Delete Document Type")
	String DELETE_DOCTYPE();


	// Delete LDAP Configuration page

	@LocalizableResource.Key("DELETE_LDAP_CONFIG")
	@DefaultMessage("Delete LDAP Configuration")
	String DELETE_LDAP_CONFIG();


	// Delete Location page

	@LocalizableResource.Key("DELETE_LOCATION")
	@DefaultMessage("Delete Location")
	String DELETE_LOCATION();


	// Delete Practice page

	@LocalizableResource.Key("DELETE_PRACTICE")
	@DefaultMessage("Delete Practice")
	String DELETE_PRACTICE();


	// Delete Report With Text page

	@LocalizableResource.Key("DELETE_REPORTS_ALT_TEXT_DELETE_DISABLED")
	@DefaultMessage("Provide reason to continue")
	String DELETE_REPORTS_ALT_TEXT_DELETE_DISABLED();

}
