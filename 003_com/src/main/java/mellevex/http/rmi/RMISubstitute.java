/*
 * Static entry points that run calls on another device through RMISubstituteCore and turn its
 * LocalException into IMException. Callers pass either an RMIContext or a Session. createContext
 * builds a context from the session's own RMI info, or from its shared info when that is absent.
 * Overloads taking a context fall back to one built on null info when given none, and redirectCall
 * finds the method to run from the call stack.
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

public class RMISubstitute {
	/**
	 * Prefers the session's own RmiSessionInfo; otherwise it copies each field of the shared info
	 * (requested with true) into a new RmiSessionInfo. Both paths attach the session to the
	 * context.
	 */
	public static RMIContext createContext(Session session)
	{
		RmiSessionInfo rsi = (RmiSessionInfo)session.getRmiSessionInfo();
		if (rsi!=null)
		{
			RMIContext res = new RMIContext(rsi);
			res.setSession(session);
			return res;
		}
		else
		{
			SharedRmiSessionInfo srsi = session.getSharedRmiSessionInfo(true);
			RMIContext res = new RMIContext
						(new RmiSessionInfo(srsi.m_sessionId,
							srsi.m_userId,
							srsi.m_locationId,
							srsi.m_signOn,
							srsi.m_lastSeen,
							srsi.m_signStat,
							srsi.m_timeZoneID)
					);
			res.setSession(session);
			return res;
		}
	}
	
	public static Serializable invokeThere(RMIContext context, String devID,
			Class<?> class2Call, String methodName, Object[] args)
					throws SQLException, IMException, IOException,
					ClassNotFoundException, RMIException {
		// A null context is replaced by one built on null session info, so the core call always
		// receives a context.
		if (context==null)
		{
			context = new RMIContext(null);
		}
		try
		{
			return RMISubstituteCore.invokeThere(context, devID, class2Call, methodName, args);
		}
		catch (LocalException e)
		{
			throw new IMException(e.getMessage());
		}
	}

	
	public static Serializable invokeThere(Session session, RMIContext context, String devID,
			RmiExecutable execObject)
					throws SQLException, IMException, IOException,
					ClassNotFoundException, RMIException {
		if (context==null)
		{
			// With a session the context comes from createContext; only when both context and
			// session are null is null info used.
			context = session==null?new RMIContext(null):createContext(session);
		}
		try
		{
			return RMISubstituteCore.invokeThere(context, devID, execObject);
		}
		catch (LocalException e)
		{
			throw new IMException(e.getMessage());
		}
	}

	/**
	 * session must be non-null, since createContext dereferences it directly.
	 */
	public static <T extends Serializable> T invokeThere(Session session, String devID,
			AbstractSimpleCall<T> call) throws ClassNotFoundException, IOException, RMIException, IMException
	{
		return invokeThere(createContext(session), devID, call);
	}
	
	public static <T extends Serializable> T invokeThere(RMIContext context, String devID,
			AbstractSimpleCall<T> call) throws ClassNotFoundException, IOException, RMIException, IMException
	{
		if (context==null)
		{
			context = new RMIContext(null);
		}
		try
		{
			// Unchecked cast of the core's Serializable result to the call's result type T.
			return (T) RMISubstituteCore.invokeThere(context, devID, call);
		}
		catch (LocalException e)
		{
			throw new IMException(e.getMessage());
		}
	}
	
	public static Serializable redirectCall(RMIContext context, String devID, 
			Object[] args) throws SQLException, IMException,
			IOException, ClassNotFoundException, RMIException {
		if (context == null) {
			context = new RMIContext(null);
		}
		// the caller's caller is the method to be redirected
		StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
		String methodName = ste.getMethodName();
		Class<?> class2Call = Class.forName(ste.getClassName());		
		return invokeThere(context, devID, class2Call, methodName,
				args);	
	}

	public static <T extends Serializable> T invoke(Session session,
			AbstractSimpleCall<T> call) throws ClassNotFoundException, IOException, RMIException, IMException {
		try
		{
			// Unlike invokeThere, this passes a null device id and always builds the context from
			// the session.
			return (T) RMISubstituteCore.invokeThere(createContext(session), (String) null, call);
		}
		catch (LocalException e)
		{
			throw new IMException(e.getMessage());
		}
	}
}
