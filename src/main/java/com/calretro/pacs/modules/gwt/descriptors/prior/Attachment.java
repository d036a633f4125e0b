/*
 * Serializable value holding a link, a thumbnail link and a PDF-or-image kind, set only through
 * the three-argument constructor since there are no setters. The no-argument constructor leaves
 * all three fields null.
 */
package com.calretro.pacs.modules.gwt.descriptors.prior;

import java.io.Serializable;

public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type{
        PDF, IMAGE
    }

    private String url;
    private String thumbnailUrl;
    private Type attachmentType;

    public Attachment(){

    }
    public Attachment(String url, String thumbnailUrl, Type attachType){
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.attachmentType = attachType;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Type getAttachmentType() {
        return attachmentType;
    }
}
