/*
 * Opens EnvelopeManager up to tests: a static factory wraps the protected constructor, and a
 * static accessor hands out the inherited envelope map so tests can read or remove entries. The
 * map is static, so every instance shares it.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.tomcat.EnvelopeManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvelopeManagerForTest extends EnvelopeManager {

    public static EnvelopeManagerForTest getInstance(HttpServletRequest httpRequest, HttpServletResponse httpResponse, 
                                                     UserManagerFacade userManager, SessionValidatorFacade sessionValidator) {
        return new EnvelopeManagerForTest(httpRequest, httpResponse, userManager, sessionValidator);
    }
    
    protected EnvelopeManagerForTest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, 
                                     UserManagerFacade userManager, SessionValidatorFacade sessionValidator) {
        super(httpRequest, httpResponse, userManager, sessionValidator);
    }
    
    /**
     * Returns the map itself, not a copy, so a removal made by a test changes what the managers
     * see.
     */
    public static Map<String, Envelope> getEnvelopeMap() {
        return EnvelopeMap;
    }
    
    
}
