/*
 * Declares starting and stopping cloud listening; Caller is implicitly static final, so every user
 * shares one CloudSyncCaller.
 */
package com.calretro.pacs.services.cloudsync.client.interfaces;

import com.calretro.pacs.services.cloudsync.client.CloudSyncCaller;

public interface CloudSyncFacade {
    CloudSyncCaller Caller = new CloudSyncCaller();

    void startListeningToCloud();

    void stopListeningToCloud();
}
