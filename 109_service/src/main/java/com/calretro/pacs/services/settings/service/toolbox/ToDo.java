/*
 * Declares seven constants with no fields or methods; each constant is identified only by its
 * name.
 */
package com.calretro.pacs.services.settings.service.toolbox;

public enum ToDo
{
    STORESCPRESTART,

    REPORTWORKFLOWCONFIG,

    ORDERWORKFLOWCONFIG,

    HL7RESTART,

    CHANGECOERCION,

    TASKDRESTART,

    RECOLLECTDOTCOM;

}
