/*
 * Reply for a messages dashlet that carries new messages in a public field, which starts as null.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;

import java.io.Serializable;

public class UpdateResultMessages extends UpdateResult implements Serializable {
    public MessagingData newMessages;
}
