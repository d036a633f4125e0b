package com.calretro.pacs.services.usermanager.service.tomcat;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;
import com.calretro.pacs.toolbox.StateForRequest;

/**
 * Class helper which checks parameter in client request and create user sesion
 */
public class  Sessita
{

    private Session session;

    /**
     * Read parameters request, on anormal sesion throw
     * @param uRequestData user request
     * @return create sesion from user request
     * @throws SessionException sesionException
     */
    static public Sessita create(UserRequestData uRequestData) throws SessionException
    {
        // Strict variant: an invalid envelope or request propagates as SessionException to the
        // caller.
        return new Sessita(uRequestData, true);
    }

    /**
     * Read parameters request
     * @param uRequestData user request
     * @return create sesion from user request, on wrong sesion keep session clear
     */
    static public Sessita createNoEx(UserRequestData uRequestData) 
    {
        Sessita sessita = null;
        try 
        {
            // A failed check is swallowed, so the caller gets an object whose session is null, not
            // a null Sessita.
            sessita = new Sessita(uRequestData, false);
        } catch (SessionException ex)
        {
            ex.printStackTrace();
        }
        return sessita;
    }

    /**
     * Constructor, set member variable session and other global params for session and locale
     * @param uRequestData user request, validity is check
     * @param isExceptable on bad parameter throw
     * @throws SessionException 
     */
    private Sessita(UserRequestData uRequestData, boolean isExceptable) throws SessionException
    {

        try
        {
            session = EnvelopeToolbox.check(EnvelopeToolbox.getEnvelope(uRequestData), uRequestData);
            StateForRequest.SetLocale(session);
        } catch (SessionException ex)
        {
            // Locale is reset on failure so a previous request's locale does not leak into this
            // thread's state.
            StateForRequest.SetLocale(null);
            if (isExceptable)
            {
                // In lenient mode the exception is dropped and session stays null.
                throw ex;
            }
        }

    }

    /**
     *
     * @return get current session
     */
    public Session getSession()
    {
        return session;
    }


}
