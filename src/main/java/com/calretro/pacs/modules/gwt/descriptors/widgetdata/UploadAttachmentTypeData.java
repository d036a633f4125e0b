/*
 * Carries one attachment type's settings as plain serializable state: an identifier and a display
 * name, image, upload and scan flags, and two flag-plus-text pairs (isModEdit with modDef,
 * isDateEdit with dateDef). Values come in through either constructor or the setters and go out
 * through the getters, with no checks or derived values, so any mix of flags and strings is
 * accepted.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata;

import java.io.Serializable;

public class UploadAttachmentTypeData implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String type;
    protected String name;
    protected boolean isImage;
    protected boolean isUploadDef;
    protected boolean isScanDef;
    protected boolean isModEdit;
    protected String modDef;
    protected boolean isDateEdit;
    protected String dateDef;

    /**
     * Leaves every string null and every flag false until the setters run.
     */
    public UploadAttachmentTypeData() {
    }

    /**
     * The first argument, id, is stored in the type field and read back through getType; the other
     * arguments fill the fields in declaration order.
     */
    public UploadAttachmentTypeData(String id, String name, boolean isImage, boolean isUploadDef, boolean isScanDef,
                                    boolean isModEdit, String modDef, boolean isDateEdit, String dateDef) {
        this.type = id;
        this.name = name;
        this.isImage = isImage;
        this.isUploadDef = isUploadDef;
        this.isScanDef = isScanDef;
        this.isModEdit = isModEdit;
        this.modDef = modDef;
        this.isDateEdit = isDateEdit;
        this.dateDef = dateDef;
    }

    public String getType() {

        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * The boolean accessors drop the field's is prefix on the setter side, so isImage pairs with
     * setImage, and the other flags follow the same pattern.
     */
    public void setImage(boolean isImage) {
        this.isImage = isImage;
    }

    public boolean isUploadDef() {
        return isUploadDef;
    }

    public void setUploadDef(boolean isUploadDef) {
        this.isUploadDef = isUploadDef;
    }

    public boolean isScanDef() {
        return isScanDef;
    }

    public void setScanDef(boolean isScanDef) {
        this.isScanDef = isScanDef;
    }

    public String getModDef() {
        return modDef;
    }

    public void setModDef(String modDef) {
        this.modDef = modDef;
    }

    public String getDateDef() {
        return dateDef;
    }

    public void setDateDef(String dateDef) {
        this.dateDef = dateDef;
    }

    public boolean isModEdit() {
        return isModEdit;
    }

    public void setModEdit(boolean isModEdit) {
        this.isModEdit = isModEdit;
    }

    public boolean isDateEdit() {
        return isDateEdit;
    }

    public void setDateEdit(boolean isDateEdit) {
        this.isDateEdit = isDateEdit;
    }


}
