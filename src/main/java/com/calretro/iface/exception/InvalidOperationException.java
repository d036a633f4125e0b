package com.calretro.iface.exception;

/**
 * Checked exception for a user request item whose operation is missing or not known; the message names
 * the kind of item (group, right, location, practice or plugin) and the value that was given.
 */
public class InvalidOperationException extends Exception
{

    public InvalidOperationException(String message, String value, ParameterType type)
    {
        super("Invalid operation for " + type + (value != null ? " '" + value + "'" : "")
                + (message != null && !message.isEmpty() ? ": " + message : ""));
    }

}
