/*
 * Lifecycle states of a background task, from creation to finish or error.
 */
package com.calretro.pacs.evo.client.list.gui.background;

public enum TaskState {
    Created,
    Started,
    Progress,
    Finished,
    Error
}
