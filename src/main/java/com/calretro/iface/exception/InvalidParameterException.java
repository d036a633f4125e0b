package com.calretro.iface.exception;

/**
 * Checked exception for a user request item whose parameter is missing or not known; the message names
 * the kind of item (group, right, location, practice or plugin) and the value that was given.
 */
public class InvalidParameterException extends Exception
{

    public InvalidParameterException(String message, String value, ParameterType type)
    {
        super("Invalid parameter for " + type + (value != null ? " '" + value + "'" : "")
                + (message != null && !message.isEmpty() ? ": " + message : ""));
    }

}
