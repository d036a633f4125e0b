/*
 * Selects the Sessita.Create overloads that return without throwing.
 */
package com.calretro.pacs.services.usermanager.tomcat;

public enum MissingSession {
    NOTHROW
}
