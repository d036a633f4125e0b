package com.calretro.pacs.services;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.NoLoginRequired;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.StateForRequest;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.RpcTokenException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import mellevex.util.Helper;

import javax.servlet.http.HttpServletRequest;

public class EPRemoteService extends RemoteServiceServlet
{
    private static final ThreadLocal<Session> threadLocalSession = new ThreadLocal<Session>();
    private static final ThreadLocal<String> threadLocalAppID = new ThreadLocal<String>();

    protected boolean logUnexpectedException = true;

    /**
     * Checks whether or not this call is a login call or not. This (login)
     * Service can call other Services (and there securing annotations) on his own.
     * By default all methods of this service will require a valid session and will
     * result in a Exception. The default behaviour is implemented to make
     * development easyer and keep track of untested methods.
     *
     * Base implementation returns true for all methods not implementing the
     * NoLoginRequired annotation.
     *
     * @return true if the called method is not annotated with the {@link NoLoginRequired}
     */
    protected boolean loginRequired(final RPCRequest rpcRequest)
    {
        return !rpcRequest.getMethod().isAnnotationPresent(NoLoginRequired.class);
    }

    /**
     * Override to inject session security. Does some additional checks with the
     * set session to secure the service.
     *
     * All session data is set in threa local to make it accessable in child
     * classes. The Session can be used over {@link #getCurrentSession()} (including
     * the current user). All Services should override the loginRequired(RPCRequest request)
     * to check additional rights for their service.
     *
     */
    @Override
    public String processCall(String payload) throws SerializationException
    {
        String evoAppID = ((HttpServletRequest) perThreadRequest.get()).getHeader("X-Evo-AppID");

        if(evoAppID != null)
            threadLocalAppID.set(evoAppID);

        checkPermutationStrongName();

        try
        {
            RPCRequest rpcRequest = RPC.decodeRequest(payload, this.getClass(), this);

            onAfterRequestDeserialized(rpcRequest);

            Session session = null;

            try
            {
                session = UserRequestResponseToolbox.getEnvelopeManagerSession(getThreadLocalRequest(), getThreadLocalResponse());
                threadLocalSession.set(session);
            }
            catch (SessionException e)
            {
                if (loginRequired(rpcRequest))
                {
                    Helper.DEBUG(rpcRequest.getMethod().toGenericString() + " " + e.getMessage());

                    if(logUnexpectedException)
                        return RPC.encodeResponseForFailure(
                                rpcRequest.getMethod(),
                                e,
                                rpcRequest.getSerializationPolicy(),
                                rpcRequest.getFlags());
                    else
                        return RPC.encodeResponseForFailure(null, EPException.generalError());
                }
            }

            StateForRequest.SetLocale( session );

            return RPC.invokeAndEncodeResponse(
                    this,
                    rpcRequest.getMethod(), rpcRequest.getParameters(),
                    rpcRequest.getSerializationPolicy(),
                    rpcRequest.getFlags());
        }
        catch (final IncompatibleRemoteServiceException ex)
        {
            log("An IncompatibleRemoteServiceException was thrown while processing this call.", ex);
            return RPC.encodeResponseForFailure(null, ex);
        }
        catch (final RpcTokenException tokenException)
        {
            log("An RpcTokenException was thrown while processing this call.", tokenException);
            return RPC.encodeResponseForFailure(null, tokenException);
        }
        finally
        {
          threadLocalSession.remove();
          threadLocalAppID.remove();
        }
    }

    /**
     * Convenience method to return the {@link Session} set to the {@link ThreadLocal}
     */
    protected Session getCurrentSession()
    {
        return threadLocalSession.get();
    }

    /**
     * Convenience method to return the Application ID which can be set in the HTTP Header X-Evo-AppID
     */
    protected String getRequestAppID()
    {
        return threadLocalAppID.get();
    }

    protected void updateThreadLocalSession()
    {
        try
        {
            Session session = UserRequestResponseToolbox.getEnvelopeManagerSession(getThreadLocalRequest(), getThreadLocalResponse());
            threadLocalSession.set(session);
        }
        catch (SessionException e)
        {
            Helper.EXCEPTIONLOG(e);
        }
    }

    protected String getBrowserLogPrefix()
    {
        String sessionId = null;
        String userId = null;

        if(getCurrentSession() != null)
        {
            sessionId = getCurrentSession().getSessionId();
            userId = getCurrentSession().getUser().getUserId();
        }

        return sessionId + "/" + getRequestAppID() + "/" + userId + ": ";
    }
}
