/*
 * Keys for the contactCodes map in VerifyConfirmCodeParam: three email slots and two phone slots.
 */
package com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm;

public enum PendingContactsEnum {

    EMAIL1, EMAIL2, EMAIL3, PHONE1, PHONE2;

}
