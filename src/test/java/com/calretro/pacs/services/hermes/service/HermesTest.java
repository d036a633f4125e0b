package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.connector.Connector;

import mellevex.imsession.TestEnv;

import org.junit.Test;

/**
 * Hermes stops although it never registered at the event dispatcher, as on a server without a
 * licence, where its module login is refused.
 */
public class HermesTest
{
    @Test
    public void stopsWithoutRegistration() throws Exception
    {
        TestEnv.init();
        Connector.setTest(true);
        try {
            Hermes.getHermes().stop();
        } finally {
            Connector.setTest(false);
        }
    }
}
