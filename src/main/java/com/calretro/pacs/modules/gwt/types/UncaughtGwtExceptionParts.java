/*
 * Builds and parses a one-line message that tags an uncaught client exception with its module,
 * strong name and user agent. getExceptionMessage writes the three parts in a fixed order, each
 * after its prefix and separated by single spaces, with the user agent in brackets. The three
 * getters take such a message apart by locating the prefixes. Each getter returns null for a null
 * message or when its own prefix is missing.
 */
package com.calretro.pacs.modules.gwt.types;

import java.io.Serializable;

public class UncaughtGwtExceptionParts implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public enum Module {
        Evo, EPVWeb, ReportButtons
    }

    public static final String modulePrefix = "Module:";
    public static final String userAgentPrefix = "UserAgent:";
    public static final String strongNamePrefix = "PermStrongName:";

    /**
     * Module "Evo", strong name "ABC" and user agent "Mozilla" give "Module:Evo PermStrongName:ABC
     * UserAgent:[Mozilla]".
     */
    public static String getExceptionMessage(String module, String jsStrongName, String userAgent) {
        return modulePrefix + module + " " + strongNamePrefix + jsStrongName + " " + userAgentPrefix + "[" + userAgent
                + "]";
    }

    public static String getModule(String message) {
        if (message == null) {
            return null;
        }
        int modulePrefixIndex = message.indexOf(UncaughtGwtExceptionParts.modulePrefix);
        if (modulePrefixIndex < 0) {
            return null;
        }
        int strongNamePrefixIndex = message.indexOf(UncaughtGwtExceptionParts.strongNamePrefix);
        // The next prefix must start at least one character after the module prefix ends, leaving
        // room for the space. A missing strong-name prefix gives -1, which also fails this test.
        if (strongNamePrefixIndex < modulePrefixIndex + UncaughtGwtExceptionParts.modulePrefix.length() + 1) {
            return null;// there is no space in between
        }
        // Ends one character before the next prefix to drop the space; the example message yields
        // "Evo".
        return message.substring(modulePrefixIndex + UncaughtGwtExceptionParts.modulePrefix.length(),
                strongNamePrefixIndex - 1);
    }

    public static String getStrongName(String message) {
        if (message == null) {
            return null;
        }
        int strongNamePrefixIndex = message.indexOf(UncaughtGwtExceptionParts.strongNamePrefix);
        if (strongNamePrefixIndex < 0) {
            return null;
        }
        int userAgentPrefixIndex = message.indexOf(UncaughtGwtExceptionParts.userAgentPrefix);
        // Same rule as for the module: there must be room for a space before the user-agent
        // prefix, and a missing prefix (-1) also returns null.
        if (userAgentPrefixIndex < strongNamePrefixIndex + UncaughtGwtExceptionParts.strongNamePrefix.length() + 1) {
            return null;// there is no space in between
        }
        return message.substring(strongNamePrefixIndex + UncaughtGwtExceptionParts.strongNamePrefix.length(),
                userAgentPrefixIndex - 1);
    }

    public static String getUserAgent(String message) {
        if (message == null) {
            return null;
        }
        int userAgentPrefixIndex = message.indexOf(UncaughtGwtExceptionParts.userAgentPrefix);
        if (userAgentPrefixIndex < 0) {
            return null;
        }
        // The search starts after the prefix, so brackets that appear earlier in the message are
        // skipped.
        int userAgentStartIndex = message.indexOf("[",
                userAgentPrefixIndex + UncaughtGwtExceptionParts.userAgentPrefix.length());
        if (userAgentStartIndex < 0) {
            return null;
        }
        // Takes the first closing bracket, so a user agent that itself contains "]" is cut off
        // there.
        int userAgentEndIndex = message.indexOf("]", userAgentStartIndex + 1);
        return message.substring(userAgentStartIndex + 1, userAgentEndIndex);
    }

}
