/*
 * A checked exception that carries nothing but a text message.
 */
package com.calretro.iface.exception;

public class AuthenticationException extends Exception
{

    public AuthenticationException(String message)
    {
        super(message);
    }

}
