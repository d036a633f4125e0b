/*
 * Wraps a text area setting together with a URL link setting, takes its id from the text area and
 * reports the text area's string value as its own.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingTextAreaWithValidation extends SettingType implements Serializable {
    private static final long serialVersionUID = 1L;
    protected SettingTextArea textArea;
    protected SettingUrlLink urlLink;
    
    public SettingTextAreaWithValidation() {
    }
    
    public SettingTextAreaWithValidation(SettingTextArea textArea, SettingUrlLink urlLink) {
        // textArea must be non-null, since its id is read before any field of this object is set.
        super(textArea.getId());
        this.textArea = textArea;
        this.urlLink = urlLink;
    }
    
    public SettingTextArea getTextArea() {
        return textArea;
    }
    
    public void setTextArea(SettingTextArea textArea) {
        this.textArea = textArea;
    }
    
    public SettingUrlLink getUrlLink() {
        return urlLink;
    }
    
    public void setUrlLink(SettingUrlLink urlLink) {
        this.urlLink = urlLink;
    }
    
    @Override
    public String getStringValue() {
        // Delegates instead of using the inherited value, so textArea must be set; after the
        // no-argument constructor with no setTextArea call this throws NullPointerException.
        return textArea.getStringValue();
    }
}
