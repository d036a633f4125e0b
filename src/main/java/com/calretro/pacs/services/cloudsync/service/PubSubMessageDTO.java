package com.calretro.pacs.services.cloudsync.service;

/**
 * The part of a cloud Pub/Sub message that the listener reads: the router the message is
 * addressed to.
 */
public class PubSubMessageDTO {

    private String routerId;

    public String getRouterId() {
        return routerId;
    }
}
