/*
 * Starts a Pub/Sub listener for the configured project and subscription, keeping it in a static
 * field so a later stop call can reach it.
 */
package com.calretro.pacs.services.cloudsync.service;

import com.calretro.pacs.common.CloudConnectionUtils;
import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;

public class CloudSync implements CloudSyncFacade {
    public static PubSubListener listener;
    public void startListeningToCloud() {
        String projectId = CloudConnectionUtils.getRouterConfigData("ProjectID");
        String  subscriptionName= CloudConnectionUtils.getRouterConfigData("SubscriptionName");
        // If either setting is missing, nothing listens and the field stays null, so stop does
        // nothing.
        if(null != projectId && null != subscriptionName){
            listener = new PubSubListener(projectId,subscriptionName);
            listener.startListening();
        }
    }

    @Override
    public void stopListeningToCloud() {
        if(null  != listener)
            listener.stopListening();
    }

}
