/*
 * Runs the task daemon's local socket listener and executes the script commands its sessions
 * receive. run binds a ServerSocket on localhost, retrying failed binds with back-off, then loops
 * forever accepting connections and starting a TaskSession thread for each. doScriptCommand parses
 * one command line into an action, a script name and arguments, looks up the script through Taskd
 * and prints, cleans up, queries or runs it, then writes a one-line reply to the optional writer.
 */
package mellevex.taskd;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DrWatson;
import mellevex.util.Helper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * Listener process for Taskd, that runs on
 * localhost, listening on 127.0.0.1
 *
 */
public class TaskdListener implements Runnable {

	int m_port;     // Listening port
    int m_backLog = 10;     // MaxBacklog
    ServerSocket m_serverSocket = null;

    public TaskdListener() {
    	// Port 5555 is used when JAVA_SERVER_PORT is unset or not a number.
    	m_port = 5555;
    	try { m_port = Integer.parseInt(IMEnvBase.getEnv("JAVA_SERVER_PORT")); } catch (Throwable e) {;}
    	m_backLog = 10;
    }

	public void run() {
        
    	Helper.DEBUG("Taskd Listener v1.0 started");
    	Helper.DEBUG("Port: " + m_port );
    	Helper.DEBUG("Max Backlog: " + m_backLog);
    	
    	// Create ServerSocket.
    	//
    	int bindAttemptCounter = 0;
    	// Retry schedule: the first ten bind failures sleep 2^n * 5 ms, from 10 ms up to 5120 ms;
    	// after that each failure passes both counter tests, advancing the counter by two, so 145
    	// one-second retries follow before the thread gives up with the counter at 302.
    	while (m_serverSocket == null ) {
    		try {
		    	m_serverSocket = new ServerSocket(m_port, m_backLog, InetAddress.getByName("localhost"));
		    	m_serverSocket.setSoTimeout(150);
    		} catch (BindException beEx ) {
    			System.err.println("Cannot bind:" + beEx);
    			if ( bindAttemptCounter++ < 10 ) {
    				// wait exponentially longer the more often binding failed
    				int sleepMSec = (int) Math.pow(2, bindAttemptCounter) * 5;
    				System.err.println("Retry binding after " + sleepMSec + " msecs");
    				try { Thread.sleep(sleepMSec); } catch (InterruptedException ie) {}
    			} else if ( bindAttemptCounter++ < 300 ) {
    				// then retry at a fixed interval
    				int sleepMSec = 1000;
    				System.err.println("Retry binding after " + sleepMSec + " msecs");
    				try { Thread.sleep(sleepMSec); } catch (InterruptedException ie) {}
    			} else {
    				System.err.println("Cannot bind for " + bindAttemptCounter + " time. Exiting");
    				return;
    			}
    		} catch (IOException e) {
    			// Any other I/O error when creating the socket ends the listener at once, without
    			// retrying.
    			System.err.println("Cannot create socket:" + e);
    			return;
    		}
    	}
    	// accept() times out after 150 ms, so the loop does not block indefinitely.

		// Listen loop.
		//
        while (true)
		{
			try {
				// Wait for connections.
				//
				Socket socket = m_serverSocket.accept();

				// Hand the client to a TaskSession running on its own thread.
				TaskSession ts = new TaskSession(socket);
				// Each connection gets its own thread, so a slow client does not hold up the next
				// accept.
				Thread conn = new Thread(ts);
				conn.start();
				
				ts = null;
				socket = null;				
				
			} catch (SocketTimeoutException timeout) {
				// nothing to do				
			} catch	(Throwable th) {
				// Any other failure is logged and the loop keeps accepting; once bound, run has no
				// exit path.
				Helper.defaultCatch(th);
			}
			
		}
		
	}
	
	@Override
	protected void finalize() {
		
		Helper.DEBUG("Taskd Listener has been stopped");

		if (m_serverSocket != null ) {
			try {
				m_serverSocket.close();
			} catch (IOException e) {
				Helper.defaultCatch(e);
			}
		}
		
		System.gc();
		
		Helper.DEBUG("Taskd Listener shutdown (2)");
	}
	
    /** do the command coming via socket. */
    public static boolean doScriptCommand(String command, BufferedWriter writer)
    {
    	String error = null;
    	int res = -1;
    	boolean stopped = false;
    	boolean succ = true;
    	boolean doGet = false;
    	
    	try
    	{    				
			// Command form is "action script args...", where action is print, cleanup, getinfo, or
			// a number giving the retry attempt; fewer than two tokens makes cmd.get throw, which
			// becomes an ERROR reply.
			Vector<String> cmd = IMScript.parseCommandLine(command);
			if (cmd == null) {
				throw new Throwable("Error when parsing commandline.");
			}
			String actionName = cmd.get(0);
			String scriptName = cmd.get(1);			
			String[] argv = cmd.subList(2, cmd.size()).toArray(new String[0]);
			if (scriptName == null) {
				throw new Throwable("Missing scriptname.");
			}
	   		int retryNum = 0;
    		boolean doPrint = false;
    		boolean doCleanup = false;
    		
    		if ("print".equals(actionName)) {
    			doPrint = true;
    		} else if ("cleanup".equals(actionName)) {
    			doCleanup = true;
    		} else if ("getinfo".equals(actionName)) {
    			doGet = true;    			
    		} else {
    			try {
    				// An unknown action that is not an integer leaves retryNum at 0 and falls
    				// through to a normal run.
    				retryNum = Integer.parseInt(actionName);
    			} catch (Throwable e) {
    			}
    		}
    		    		
			IMScript script = Taskd.getScript(scriptName);
    		// print, cleanup and getinfo are handled even while Taskd is stopping; only a real run
    		// is refused then.
    		if (doPrint)
    		{
    			if (writer != null)
    				script.print(writer, argv);
    			res= 0;
    		}
    		else if (doCleanup)
    		{
    			script.cleanup(argv);
       			res= 0;
    		}
    		else if (doGet) {
    			// getinfo writes its own line and suppresses the OK line, so the client reads just
    			// the info text.
    			String info = script.getInfo(argv);
    			Helper.DEBUG("getInfo BUU4 result:" + info);
    			if (writer != null) {
	    			writer.write(info + "\n");
	    			writer.flush();
    			}
       			res= 0;    			
    		}
    		else if( Taskd.isStopped() )
			{
				Helper.INFOLOG("TaskdListener: command while stopping: '"+command+"' Not executed. ");			
    			stopped = true;
			}
			else
			{
    			res = script.run(argv, retryNum, null, null, null);
    			DrWatson watsonMessage = script.getWatsonMessage(argv, retryNum, res);
    			if (watsonMessage != null) {
    				watsonMessage.CheckAndSend();
    			}

				// Result 0 means done and triggers cleanup; a positive result is replaced by
				// getRetrySec for this attempt, so a failure on attempt 2 replies "OK" with
				// getRetrySec(2); negative results are passed on unchanged.
				if (res == 0 )
    			{	
    				script.cleanup(argv);
    			}
				else if( res > 0 )
    			{
    				res = script.getRetrySec(retryNum);
    			}
    		}
		} catch (Throwable th) {
			error = th.toString();
			if( error == null )
				error = "Exception caught.";
		}
		
		Helper.DEBUG("END command: " + command);
		
		try{ 
			// Replies are STOPPED, OK <res> or ERROR <message>; succ is false for STOPPED, ERROR
			// and a failed write, so callers without a writer still learn the outcome, and their
			// errors go to the log instead.
			if( error == null )
			{	
				if( stopped )
				{
					succ = false;
					if (writer != null && !doGet)
						writer.write("STOPPED\n");
				}
				else
				{	if (writer != null && !doGet)
						writer.write("OK " + res + "\n");
				}
			}
			else
			{
				succ = false;
				if (writer != null)
					writer.write("ERROR " + error + "\n");
				else
					Helper.ERRORLOG( "doScriptCommand error:" + error);
			}
	    	
	    	if (writer != null)
	    		writer.flush();
		} catch (IOException e) {
			Helper.ERRORLOG("IO Exception" + e);
			succ = false;
		}
	
    	return succ;
    }
	
}
