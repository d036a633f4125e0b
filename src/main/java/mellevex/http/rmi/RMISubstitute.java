/*
 * Connects callers that hold a user Session or an RMIContext to the remote-call core. Each
 * invokeThere variant fills in a missing context, delegates to RMISubstituteCore.invokeThere, and
 * rethrows the core's LocalException as an IMException that carries only its message.
 * createContext turns a Session into an RMIContext and stores the session on the context. It
 * prefers the RmiSessionInfo already attached to the session and otherwise builds one from the
 * session's shared session info. redirectCall takes the target method from the stack, and invoke
 * passes a null device ID.
 */
package mellevex.http.rmi;

import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.call.AbstractSimpleCall;
import com.calretro.rmisubstitute.iface.RmiExecutable;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A trivial wrapper for {@link RMISubstituteCore}.
 * @see RMISubstituteCore
 */
public class RMISubstitute {
    /** Creates an {@link RMIContext} for the given session object to be used in remote calls.
     * 
     * @param session Session object
     * @return Context
     */
    public static RMIContext createContext(Session session) {
        // Sessions that RmiHelperImpl.createSession wrapped from an incoming call carry the
        // RmiSessionInfo they were built from, so an onward call reuses the same remote identity.
        RmiSessionInfo rsi = (RmiSessionInfo) session.getRmiSessionInfo();
        if (rsi!=null) {
            RMIContext res =  new RMIContext(rsi);
            res.setSession(session);
            return res;
        } else {
            // Otherwise the seven fields of the shared session info are copied, in constructor
            // order, into a fresh RmiSessionInfo.
            SharedRmiSessionInfo srsi=session.getSharedRmiSessionInfo(true);
            RMIContext res = new RMIContext(new RmiSessionInfo (
                     srsi.m_sessionId
                    ,srsi.m_userId
                    ,srsi.m_locationId
                    ,srsi.m_signOn
                    ,srsi.m_lastSeen
                    ,srsi.m_signStat
                    ,srsi.m_timeZoneID
                    ));
            res.setSession(session);
            return res;
        }
    }
    /**
     * A trivial wrapper around {@link RMISubstituteCore#invokeThere(com.calretro.rmisubstitute.RMIContext, String, java.lang.Class, java.lang.String, java.lang.Object[])   }.
     */
    public static Serializable invokeThere(RMIContext context
            ,String devID
            ,Class<?> class2Call
            ,String methodName
            ,Object[] args
    ) throws SQLException,IMException, IOException, ClassNotFoundException, RMIException {
        // A null context becomes a context without session info; RmiHelperImpl.createSession
        // accepts such a context only for a null or sessionless call.
        if (context==null)
            context=new RMIContext(null);
        try {
            return RMISubstituteCore.invokeThere(context, devID, class2Call, methodName, args);
        } catch (LocalException e) {
            // Only the message is kept; the LocalException itself is not attached as a cause.
            throw new IMException(e.getMessage());
        }
    }

    /** A trivial wrapper around {@link RMISubstituteCore#invokeThere(com.calretro.rmisubstitute.RMIContext, java.lang.String, com.calretro.rmisubstitute.iface.RmiExecutable)   }. */
    public static Serializable invokeThere(Session session, RMIContext context
            ,String devID
            ,RmiExecutable execObject
    ) throws SQLException,IMException, IOException, ClassNotFoundException,RMIException{
        if (context==null) {
            // With no context, the session decides: a null session yields a context without
            // session info, otherwise createContext copies the session's identity.
            context = (session==null) ? new RMIContext(null) : createContext(session);
        }
        try {
            return RMISubstituteCore.invokeThere(context, devID, execObject);
        } catch (LocalException e) {
            throw new IMException(e.getMessage());
        }
    }

    /** A trivial wrapper around {@link RMISubstituteCore#invokeThere(com.calretro.rmisubstitute.RMIContext, java.lang.String, com.calretro.rmisubstitute.call.AbstractSimpleCall)  }. */
    public static <T extends Serializable> T invokeThere(Session session, String devID, AbstractSimpleCall<T> call) throws ClassNotFoundException, IOException, RMIException, IMException {
        // createContext dereferences the session, so this overload needs a non-null session; the
        // RMIContext overload accepts a null context instead.
        return invokeThere (createContext(session), devID, call);
    }

    /** A trivial wrapper around {@link RMISubstituteCore#invokeThere(com.calretro.rmisubstitute.RMIContext, java.lang.String, com.calretro.rmisubstitute.call.AbstractSimpleCall)  }. */
    public static <T extends Serializable> T invokeThere(RMIContext context, String devID, AbstractSimpleCall<T> call) throws ClassNotFoundException, IOException, RMIException, IMException {
        if (context==null)
            context=new RMIContext(null);
        try {
            return RMISubstituteCore.invokeThere(context, devID, call);
        } catch (LocalException e) {
            throw new IMException(e.getMessage());
        }
    }

    /** Invokes the calling method (taken from the stack trace) with the given arguments on the given device. */
    public static Serializable redirectCall(RMIContext context
            ,String devID
            ,Object[] args
    ) throws SQLException,IMException, IOException, ClassNotFoundException, RMIException {
        if (context==null)
            context=new RMIContext(null);
        // Index 0 is getStackTrace, 1 is redirectCall itself and 2 is its caller, whose class and
        // method name become the target invoked on devID with args.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        String methodName = ste.getMethodName();
        // Throws ClassNotFoundException, which is declared here, if the caller's class name cannot
        // be loaded by Class.forName.
        Class<?> class2Call=Class.forName(ste.getClassName());
        return invokeThere(context, devID, class2Call, methodName, args);
    }
    
      /**
     * Invokes the given call with a context created from the provided session object on the local server 
     */
    public static <T extends Serializable> T invoke(Session session, AbstractSimpleCall<T> call) throws ClassNotFoundException, IOException, RMIException, IMException {
        try {
            // A null device ID takes the place of devID; per the Javadoc this runs the call on the
            // local server.
            return RMISubstituteCore.invokeThere(createContext(session),(String)null, call);
        } catch (LocalException e) {
            throw new IMException(e.getMessage());
        }
    }
}
