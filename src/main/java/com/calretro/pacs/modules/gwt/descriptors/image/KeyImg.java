/*
 * Serializable image entry: an image string with its width and height set by the three-argument
 * constructor, while webViewerURL is set by neither constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.image;

import java.io.Serializable;

public class KeyImg implements Serializable {

    private static final long serialVersionUID = 1L;

    public String m_img;

    public int m_width;

    public int m_height;

    public String webViewerURL;

    public KeyImg(String img, int width, int height) {
        m_img = img;
        m_width = width;
        m_height = height;
    }

    /**
     * Leaves both strings null and both sizes 0.
     */
    public KeyImg() {
    }
}
