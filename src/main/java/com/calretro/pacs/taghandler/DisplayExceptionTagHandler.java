/*
 * A JSP tag that, when a throwable is set, logs its full stack trace at debug level and writes it
 * to the page as nested HTML lists. The list shows the class, the message, the localized message
 * when it differs, each stack frame, and each cause in turn as a nested list. Nothing is written
 * when no throwable is set.
 */
package com.calretro.pacs.taghandler;

import mellevex.util.Helper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Custom tag handler prints the stack trace of the given exception in HTML unordered list format.
 *
 */
public class DisplayExceptionTagHandler extends SimpleTagSupport {

    private Throwable throwable = null;

    @Override
    public void doTag() throws JspException, IOException {

        if (null != this.throwable) {
            Helper.DEBUG(Helper.throwable2String(this.throwable));
        }

        JspWriter writer = getJspContext().getOut();
        if (null != this.throwable) {
            writer.println(getHtml(throwable));
        }
    }

    /**
     * Each cause is rendered by calling this method again and nested inside the parent's "caused
     * by" item. That cause HTML is inserted unescaped because it is markup built here.
     */
    private String getHtml(Throwable t) {
        StringBuilder sb = new StringBuilder();
        sb.append("<ul>\n");

        sb.append(getLi("class", t.getClass().getCanonicalName(), false) + "\n");

        if (t.getMessage() != null) {
            sb.append(getLi("message", escapeHtml(t.getMessage()), true) + "\n");
        }
        // The localized message is shown only when it differs from the message, or when the
        // message is null and a localized one exists, so the same text is never printed twice.
        if ((t.getMessage() != null && !t.getMessage().equals(t.getLocalizedMessage())) || (t.getMessage() == null && t.getLocalizedMessage() != null)) {
            sb.append(getLi("localized message", escapeHtml(t.getLocalizedMessage()), true) + "\n");
        }

        sb.append("<li><b>stacktrace:</b>");
        sb.append("  <ul>");
        for (StackTraceElement se : t.getStackTrace()) {
            // Frame text comes from the exception, so it is escaped; the pre tag keeps its
            // spacing.
            sb.append("<li><pre>" + escapeHtml(String.valueOf(se)) + "</pre></li>\n");
        }
        sb.append("  </ul>");
        sb.append("</li>");

        if (t.getCause() != null) {
            sb.append(getLi("caused by", getHtml(t.getCause()), false) + "\n");
        }

        sb.append("</ul>");

        return sb.toString();
    }

    /**
     * The value is inserted as given, so callers escape exception text first. keepFormatting wraps
     * it in pre tags.
     */
    private static String getLi(String label, String value, boolean keepFormatting) {
        return "\t<li><b>" + label + "</b>: " + (keepFormatting ? "<pre>" : "") + value + (keepFormatting ? "</pre>" : "")
                + "</li>";
    }

    // escapes text taken from the exception so it cannot inject markup into the page; null stays null
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Setter for the tag attribute; the JSP container calls it before doTag.
     */
    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
