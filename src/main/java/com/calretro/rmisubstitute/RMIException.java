package com.calretro.rmisubstitute;

/**
 * An exception raised while a call ran on a peer, sent back to the caller. It carries the message
 * and stack trace of the remote cause, not the cause itself, which may not be serializable.
 */
public class RMIException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum RemoteCauseType {
		COMMUNICATIONEXCEPTION, AUTHEXCEPTION, LOCKEXCEPTION, UNKNOWNEXCEPTION
	}

	private final RemoteCauseType m_remoteCauseType;

	public RMIException(RemoteCauseType remoteCauseType, String msg) {
		super(msg);
		m_remoteCauseType = remoteCauseType;
	}

	public RMIException(Throwable cause) {
		super(cause.getClass().getName() + ": " + cause.getMessage());
		m_remoteCauseType = cause instanceof RMIException ? ((RMIException) cause).m_remoteCauseType
				: RmiSubstituteStub.getHelper().getCauseType(cause);
		setStackTrace(cause.getStackTrace());
	}

	public RemoteCauseType GetRemoteCauseType() {
		return m_remoteCauseType;
	}

	/**
	 * Appends the stack trace of the local caller to the remote one, so both sides show in the log.
	 */
	public void addLocalTrace(Exception local) {
		StackTraceElement[] remote = getStackTrace();
		StackTraceElement[] here = local.getStackTrace();
		StackTraceElement[] all = new StackTraceElement[remote.length + here.length];
		System.arraycopy(remote, 0, all, 0, remote.length);
		System.arraycopy(here, 0, all, remote.length, here.length);
		setStackTrace(all);
	}

}
