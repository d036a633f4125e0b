/*
 * Contract for an action's markup in a JspSession. getContent returns a String, with or without a
 * text argument; printTD takes two Result values, theme images, writer and column numbers. All may
 * throw IOException.
 */
package com.calretro.pacs.common.interfaces.action;

import com.calretro.pacs.common.interfaces.result.Result;

import mellevex.jsputil.JspSession;

import java.io.IOException;

public interface Action {

    /**
     * Opening and closing script tags; only the closing tag ends with a newline.
     */
    public final static String SCRIPT_HEAD = "<SCRIPT>";
    public final static String SCRIPT_TAIL = "</SCRIPT>\n";

    void setBgColorClass(String colorClass);

    String getContent(JspSession session, Result icon, String text) throws IOException;

    String getContent(JspSession session, Result icon) throws IOException;

    void printTD(JspSession session, Result icon, Result backIcon, String themeImages, int writer, int colNo) throws IOException;

}
