/*
 * Gathers one value per device across a set of peers and merges them into a map keyed by device
 * id. run sends this same collector to each peer from getPeerDevices except the caller, stores its
 * own runSingle value under getSelfId, and then folds in each peer's map. Peer failures become
 * entries, logs or exceptions depending on createErrorResult and getErrorMode. Setting a peer id
 * through run(context, peerId) switches to a single-target mode that forwards the call toward that
 * one device. Subclasses choose the peers and the local value, and doPostJob may reshape the
 * merged map.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMILoopException;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.call.AbstractSimpleCall;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDataCollector<T extends Serializable> extends AbstractSimpleCall<HashMap<String, T>> implements Serializable {

	protected static final String CALLPREFIX = "DataCollector.";

	private class RemoteThread extends Thread
	{
		final RemoteTask m_task;

		RemoteThread( RemoteTask task )
		{
			super( task );
			m_task = task;
		}
	}

	/**
	 * Holds one peer's outcome: m_result on success, or m_exception only when the error mode is
	 * FAIL. In LOGONLY mode the failure is logged here, and in IGNORE mode it is dropped, so both
	 * fields can remain null.
	 */
	private class RemoteTask implements Runnable
	{
		HashMap<String, T> m_result;
		Exception m_exception;
		private final RMIContext m_context;
		private final AbstractDataCollector<T> m_adc;
		final String m_deviceId;

		RemoteTask( RMIContext cont, AbstractDataCollector<T> adc, String deviceId )
		{
			m_context = cont;
			m_adc = adc;
			m_deviceId = deviceId;
		}

		@Override
		public void run() {
			try
			{
				m_result = RMISubstituteCore.invokeThere( m_context, m_deviceId, m_adc );
			}
			catch( Exception e )
			{
				switch( getErrorMode() )
				{
				case FAIL:
					m_exception = e;
					break;
				case LOGONLY:
					HELPER.defaultCatch( e );
					break;
				default:
					break;
				}
			}
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The field is not transient, so it stays part of the serialized call. Whenever it is set,
	 * run(context) takes the single-peer route instead of fanning out.
	 */
	private String m_singlePeerId = null;

	/**
	 * On the target device, returns a map holding only its own entry, or an empty map if runSingle
	 * gives null. On any other device, forwards this call to the server toward the target and
	 * returns that server's answer.
	 */
	private HashMap<String, T> runSinglePeer( RMIContext rmiContext ) throws Exception
	{
		String selfid = DOTCOMHELPER.getSelfDeviceID();

		if( selfid.equals( m_singlePeerId ) )
		{
			HashMap<String, T> result = new HashMap<String, T>();

			T singleRes = runSingle( rmiContext );
			if( singleRes != null )
			{
				result.put( getSelfId(), singleRes );
			}
			return result;
		}
		else
		{
			String neighbour = DOTCOMHELPER.getServerNameTowards( m_singlePeerId );
			if( neighbour == null )
			{
				HELPER.ERRORLOG( "Error: DotcomConfig.getConfig().getServerNameTowards( deviceId ); returns null" );
			}
			return RMISubstituteCore.invokeThere( rmiContext, neighbour, this );
		}
	}

	/**
	 * Mutates this instance, so any later run(context) on it also goes single-peer.
	 */
	public HashMap<String, T> run( RMIContext rmiContext, String peerId ) throws Exception
	{
		m_singlePeerId = peerId;

		return runSinglePeer( rmiContext );
	}

	protected abstract Iterable<String> getPeerDevices( RMIContext rmiContext ) throws Exception;

	@Override
	public HashMap<String, T> run( RMIContext rmiContext ) throws Exception {
		if( m_singlePeerId != null )
		{
			return runSinglePeer( rmiContext );
		}

		String callerDevice = rmiContext.getCallerDevice();

		Set<RemoteThread> threadMap = new HashSet<RemoteThread>();
		for( String peer : getPeerDevices( rmiContext ) )
		{
			// Skipping the caller keeps the request from being sent back to the device it came
			// from.
			if( peer.equals( callerDevice ) )
			{
				continue;
			}

			RemoteThread t = new RemoteThread( new RemoteTask( rmiContext, this, peer ) );
			t.run();
			threadMap.add( t );
		}

		// The local value goes in before any peer's value, so a peer that reports this device's id
		// trips the duplicate check below.
		HashMap<String, T> result = new HashMap<String, T>();

		try
		{
			if( !skipThisServer() )
			{
				T singleRes = runSingle( rmiContext );
				if( singleRes != null )
				{
					result.put( getSelfId(), singleRes );
				}
			}
		}
		catch( Exception e )
		{
			// A local failure is logged and rethrown, and every peer outcome already gathered is
			// discarded.
			HELPER.ERRORLOG( "AbstractDataCollector error: " + e.getMessage() );
			throw e;
		}

		for( RemoteThread t : threadMap )
		{
			if( t.isAlive() )
			{
				t.join();
			}

			if( t.m_task.m_result != null )
			{
				for( String id : t.m_task.m_result.keySet() )
				{
					// put returns the previous value, so a second entry under the same id is
					// treated as a routing loop. For example, self "A" followed by a peer
					// reporting "A" aborts with RMILoopException.
					if( result.put( id, t.m_task.m_result.get( id ) ) != null )
					{
						throw new RMILoopException( rmiContext, id, "Duplicate id detected: " + id );
					}
				}
			}
			else if( t.m_task.m_exception != null )
			{
				// A non-null error entry is stored under the failing peer's id instead of the
				// exception. With no entry, FAIL mode rethrows that peer's exception.
				T errorResult = createErrorResult( t.m_task.m_deviceId, t.m_task.m_exception );
				if( errorResult == null )
				{
					if( getErrorMode() == ErrorMode.FAIL )
					{
						throw t.m_task.m_exception;
					}
					else if( getErrorMode() == ErrorMode.LOGONLY )
					{
						HELPER.defaultCatch( t.m_task.m_exception );
					}
				}
				else
				{
					result.put( t.m_task.m_deviceId, errorResult );
				}
			}
		}

		result = doPostJob( rmiContext, result );

		return result;
	};

	/**
	 * Default null means no substitute entry, so the error mode decides what happens to a failed
	 * peer.
	 */
	protected T createErrorResult( String peer, Exception exception ) {
		return null;
	}

	protected boolean amIDBOnly() throws Exception {
		return DOTCOMHELPER.isSelfDbOnly();
	}

	protected String getSelfId() throws Exception {
		return DOTCOMHELPER.getSelfDeviceID();
	}

	protected HashMap<String, T> doPostJob( RMIContext context, HashMap<String, T> result ) {
		return result;
	}

	protected abstract T runSingle( RMIContext context ) throws Exception;

	/**
	 * When true, only peer results end up in the map.
	 */
	protected boolean skipThisServer() {
		return false;
	}

	protected enum ErrorMode {
		FAIL, LOGONLY, IGNORE;
	}

	/**
	 * Default is FAIL: a peer failure is kept, and unless createErrorResult supplies an entry, it
	 * is rethrown from run.
	 */
	protected ErrorMode getErrorMode() {
		return ErrorMode.FAIL;
	}
}
