/*
 * Declares a single key constant, limit, and nothing else.
 */
package com.calretro.pacs.toolbox;

public enum UserConfigBackupKey {
    limit;
}
