/*
 * Runs one external send helper process per target device and drives it over a Unix domain socket.
 * createProcess takes a socket number from a shared counter, starts the helper with a command line
 * built from the device's database row and configuration, and connects to it with retries.
 * sendObject writes one CMD…ENDCMD block and parses the single "RESULT: " reply line.
 * deleteProcess sends EXIT, closes the socket, waits for the helper to exit and removes the socket
 * file. Running helpers are kept in a Hashtable under the caller's own id.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.Taskd;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.SystemConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;
import org.newsclub.net.unix.AFUNIXSocketException;

public class SendMan {

	/**
	 * A zero exit code marks a good result; several constants share the same exit code, so callers
	 * that need to tell them apart must compare the constant itself, not getExitCode.
	 */
	public enum ResultCode {

		SEND_OK(0),
		SEND_OK_APPLY(0),
		SEND_OK_SOPLIST(0),
		SEND_OK_SKIP(0),
		SEND_ERROR(1),
		SEND_BROKEN(1),
		SEND_FAILED(-1),
		SEND_NODEVICE(-1),
		SEND_SOCKET(1);

		int m_exitCode;

		ResultCode( int exitCode ){ m_exitCode=exitCode; }
		public int getExitCode()  { return m_exitCode; }
		public boolean isGood()   { return m_exitCode==0; }

	}

	/**
	 * Pairs a result code with the optional text that followed '#' in the helper's reply; the
	 * message is null when there was none.
	 */
	public class SendResult {

		ResultCode m_code;
		String m_message;

		SendResult( ResultCode code ){
			m_code=code; m_message=null;
		}

		SendResult( ResultCode code, String message ){
			m_code=code; m_message=message;
		}

		public ResultCode getCode(){    return m_code; }
		public String     getMessage(){ return m_message; }
		public boolean    isGood(){     return m_code.isGood(); }


	}

	/**
	 * One helper process and its socket connection; start must succeed before sendObject, and stop
	 * ends both.
	 */
	public class SendProcess {

		String m_device;
		String m_socketPath;

		Process m_process;
		InputStream m_procOut;
		InputStream m_procErr;

		AFUNIXSocket         m_socket;
		BufferedReader       m_sockIn;
		OutputStream         m_sockOut;

		/**
		 * Set when the device id has no row in the target table; start still succeeds, but no
		 * process or socket exists, sendObject answers SEND_NODEVICE and stopSendman does nothing.
		 */
		boolean              m_noDeviceFound;
		boolean    passJobInfo;

		SendProcess( String device, String path ){
			m_device=device; m_socketPath=path;
			m_process=null; m_procOut=null; m_procErr=null;
			m_socket=null; m_sockIn=null; m_sockOut=null;
			m_noDeviceFound=false;
			passJobInfo=false;
		}

		/**
		 * Returns true both after a successful launch and when the device row is missing; returns
		 * false only on an SQL error or a failed exec. Options come first and host, port and
		 * socket path are always the last three arguments.
		 */
		boolean startSendman(){
			String host;
			int port;
			String ae;
			String proto;
			DeviceType type;
			try {
				PreparedStatement ps = IMEnv.getDB().prepareStatement(
					"select HOST,PORT,AE,PROTOCOL,TYPE from "+
					IMEnvBase.getEnv("TARGETTBL")+
					" where ID=?"
				);
				ps.setString( 1, m_device );
				// A missing row is reported as success so the caller still registers the id, and
				// each later send reports the missing device instead of a start failure.
				try (ResultSet rs= ps.executeQuery()) {
					if ( !rs.next() ){
						rs.close();
						m_noDeviceFound=true;
						return true;
					}
					host=rs.getString("HOST");
					port=rs.getInt("PORT");
					ae=rs.getString("AE");
					proto=rs.getString("PROTOCOL");
					type = DeviceType.getByCodeStr( rs.getString("TYPE") );
				}
			} catch ( SQLException sqlEx ){
				Helper.defaultCatch(sqlEx);
				return false;
			}

			SystemConfig sysCfg = new SystemConfig();
			DeviceConfig devCfg = new DeviceConfig( m_device );

			// при записи на родительские / дочерние переносим инфу всегда
			if( ( type==DeviceType.CHILD ) || ( type==DeviceType.PARENT ) )
				passJobInfo=true;
			else
				passJobInfo=( devCfg.getPassJobInfoFlag()== DeviceConfig.DcBool.TRUE );

			Vector<String> cmd = new Vector<>();
			cmd.add( IMEnvBase.getEnv("DICOM_HOME")+"/bin/wsendman.sh" );
			cmd.add("-aet");
			cmd.add( sysCfg.getAETitle() );
			cmd.add("--call");
			cmd.add( ae );

			if ( passJobInfo )
				cmd.add( "--pass-taskinfo" );

			// Protocol "S" switches the connection to TLS using the site key and certificate named
			// in the environment.
			if ( "S".equals( proto ) ){
				cmd.add( "+tls" );
				cmd.add( IMEnvBase.getEnv("SSL_SITE_KEY") );
				cmd.add( IMEnvBase.getEnv("SSL_SITE_CERT") );
				cmd.add( "-ic" );
				cmd.add( "+pd" );
			}

			cmd.add("+E");
			cmd.add( IMEnvBase.getEnv("DICOM_HOME")+"/bin/invalidpc.sh" );

			String editMode = devCfg.getHardEdit();

			// Any other hard-edit value, including null, adds neither flag.
			if ( "NO".equals(editMode) )
				cmd.add("+an");
			else if ( "YES".equals(editMode) )
				cmd.add("+aa");

			if ( devCfg.getRemovePrivateTags()==DeviceConfig.DcBool.TRUE )
				cmd.add("+pr");

			// DELETE flag

			if ( type== DeviceType.DICOM ){
				DeviceConfig.PropagateDeleteFlag pdFlag = devCfg.getPropagateDelete();

				if ( pdFlag== DeviceConfig.PropagateDeleteFlag.NEVER )
					cmd.add("--remove-delete");

			} else if ( type== DeviceType.BACKUP_TARGET ){
				cmd.add("--remove-partial");
			} else if ( type== DeviceType.BACKUP_SOURCE ){
				cmd.add("--remove-delete");
			}

			// coercion

			if ( ( type==DeviceType.PARENT ) || ( type==DeviceType.CHILD ) || ( type==DeviceType.BACKUP_TARGET ) || type== DeviceType.MEDIA_CREATOR ) {
                cmd.add("--coercion-device");
            } else {
                cmd.add("--coercion-all");
            }

			// timeouts

			int connectionTimeout = devCfg.getConnectionTimeout();
			int sendTimeout = devCfg.getSendTimeout();
			int receiveTimeout = devCfg.getReceiveTimeout();

			// A timeout of zero or less adds no option, leaving the helper's own default.
			if ( connectionTimeout>0 ){
				cmd.add( "-ct" );
				cmd.add( ""+connectionTimeout );
			}

			if ( sendTimeout>0 ){
				cmd.add( "-st" );
				cmd.add( ""+sendTimeout );
			}

			if ( receiveTimeout>0 ){
				cmd.add( "-rt" );
				cmd.add( ""+receiveTimeout );
			}

			// storage SOP classes list

			String deviceSOPClasses = IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+m_device+".lst";
			String serverSOPClasses = IMEnvBase.getEnv("DICOM_VAR")+"/storageSOPClasses.lst";

			// The per-device SOP class list wins over the server-wide one; if neither file exists
			// no list is passed.
			if( (new File(deviceSOPClasses)).exists() ){
				cmd.add("--sopclass-file");
				cmd.add(deviceSOPClasses);
			}else if( (new File(serverSOPClasses)).exists() ){
				cmd.add("--sopclass-file");
				cmd.add(serverSOPClasses);
			}

			// storescu flags

			String sscuFlags = devCfg.getStorescuFlags();
			// Extra flags are split like a shell command line and placed before the host, port and
			// socket path.
			if( null != sscuFlags && !"".equals(sscuFlags) ){
				Vector<String> split = IMScript.parseCommandLine( sscuFlags );
				cmd.addAll( split );
			}

			cmd.add( host );
			cmd.add( "" + port );
			cmd.add( m_socketPath );

			try {
				m_process = Runtime.getRuntime().exec( cmd.toArray( new String[0] ) );
			} catch ( IOException ioEx ){
				return false;
			}

			m_procOut = m_process.getInputStream();
			m_procErr = m_process.getErrorStream();
			// Drains only what is already buffered; nothing keeps reading the helper's output
			// later.
			devNull();

			return true;
		}

		/**
		 * Skips whatever bytes are available right now on the helper's stdout and stderr; read
		 * errors are ignored.
		 */
		void devNull(){
			int n;
			try{
				n=m_procOut.available();
				if ( n>0 )
					m_procOut.skip(n);
			}catch( IOException ioEx ){}
			try{
				n=m_procErr.available();
				if ( n>0 )
					m_procErr.skip(n);
			}catch( IOException ioEx ){}
		}

		/**
		 * Expects closeUnix to have run first so the helper has received EXIT; it then waits for
		 * the exit before closing the streams and deleting the socket file.
		 */
		void stopSendman(){
			if ( m_noDeviceFound )
				return;
			devNull();
			try{ m_process.waitFor(); }catch( InterruptedException e ){}
			try{ m_procOut.close(); }catch( IOException e ){}
			try{ m_procErr.close(); }catch( IOException e ){}
			m_process.destroy();
			File socketFile = new File(m_socketPath);
			if ( socketFile.exists() )
				socketFile.delete();
		}

		boolean connectUnix(){
			if ( m_noDeviceFound )
				return true;
			File socketFile = new File( m_socketPath );
			// Up to 50 attempts, because the helper creates its socket some time after exec. The
			// pause grows by 100 ms every ten attempts: 100 ms for attempts 0–9 up to 500 ms for
			// 40–49, about 15 s in all.
			for( int i=0; i<50; i++ ){
				try{
					m_socket = AFUNIXSocket.newInstance();
					m_socket.connect( new AFUNIXSocketAddress( socketFile ) );
					break;
				}catch( AFUNIXSocketException sockEx ){
					IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") can't connect["+i+"]: "+ sockEx.toString() );
				}catch( IOException ioEx ){
					IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") can't connect["+i+"]: "+ ioEx.toString() );
				}
				try{
					if ( null!=m_socket ){
						IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") closing after failed attempt["+i+"]");
						m_socket.close(); m_socket=null;
					} else {
						IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") m_socket is null");
					}
				}catch( IOException ioEx ){
					IMEnv.debugLog("SendMan::connectUnix("+m_socketPath+") error when closing after failed attempt["+i+"]: "+ ioEx.toString() );
				}
				try{ Thread.sleep( 100*(i/10+1) ); }catch( InterruptedException e ){}
			}
			// If every attempt failed, m_socket is null here, the call throws, and the catch below
			// cleans up and reports failure.
			try {
				m_sockIn  = new BufferedReader( new InputStreamReader( m_socket.getInputStream() ) );
				m_sockOut = m_socket.getOutputStream();
			}catch( Throwable th ){
				Helper.ERRORLOG( "SendMan", "Can't connect to sendman via unix port: "+ m_socketPath );
				
				// closing any streams that were opened
				
				closeUnix();
				
				// forced terminaton of sendman process before the socket is removed
				
				m_process.destroy();
				if( socketFile.exists() ) socketFile.delete();
				
				return false;
			}
			try{
				// A failure to set keep-alive is only logged; the connection still counts as made.
				m_socket.setKeepAlive( true );
			}catch( SocketException e ){
				Helper.ERRORLOG( "SendMan", "Setting keep alive for "+m_socketPath +" throwed exception "+ e.toString() );
			}
			Helper.DEBUG( "SendMan", "Connected to "+ m_socketPath );
			return true;
		}

		/**
		 * Writes the text in the platform default charset plus a newline and flushes, so the
		 * helper gets each line complete.
		 */
		void sendLine( String line ) throws IOException {
			m_sockOut.write( line.getBytes() );
			m_sockOut.write( '\n' );
			m_sockOut.flush();
		}

		String readLine() throws IOException {

			return m_sockIn.readLine();
		}

		/**
		 * Sends EXIT before closing so the helper can end on its own; each field is nulled, so a
		 * second call does nothing.
		 */
		void closeUnix(){
			if ( null!=m_sockOut ){
				try{
					sendLine("EXIT");
					m_sockOut.close();
				}catch( IOException e ){}
				m_sockOut=null;
			}
			if ( null!=m_sockIn ) {
				try{
					m_sockIn.close();
				}catch( IOException e ){}
				m_sockIn=null;
			}
			if ( null!=m_socket ){
				try {
					IMEnv.debugLog("SendMan::closeUnix("+m_socketPath+") closing socket");
					m_socket.close();
				}catch( IOException ioEx ){
					IMEnv.debugLog("SendMan::closeUnix("+m_socketPath+") closing socket throwed exception: "+ ioEx.toString() );
				}
				m_socket=null;
			}
		}

		boolean start(){
			// Short-circuits: the socket is tried only if the launch step returned true.
			return startSendman() && connectUnix();
		}

		void stop(){
			closeUnix();
			stopSendman();
		}

		/**
		 * Writes CMD, optional JOBID/JOBINFO/JOBPRIORITY lines, optional FORCE_ACTUAL_TS, OBJECT,
		 * optional PBR and ENDCMD, then blocks for exactly one reply line.
		 */
		SendResult sendObject( String fileName, String pbrFile, String jobId, boolean forceActualTS ){

			Helper.DEBUG( "SendProject::sendObject("+ fileName+", "+pbrFile+", "+jobId+", "+ forceActualTS+" )" );

			if ( m_noDeviceFound ){
				Helper.DEBUG("sendObject returns SEND_NODEVICE");
				return new SendResult( ResultCode.SEND_NODEVICE );
			}
			if ( null==fileName ){
				Helper.DEBUG("sendObject returns SEND_FAILED");
				return new SendResult( ResultCode.SEND_FAILED );
			}
			if ( null==m_socket ){
				Helper.DEBUG("sendObject returns SEND_SOCKET");
				return new SendResult( ResultCode.SEND_SOCKET );
			}

			try {
				sendLine("CMD");
				// Job lines are sent only when the helper was started with --pass-taskinfo; empty
				// job info and a relative priority of "0" are left out.
				if ( passJobInfo && null!=jobId ){
					String jobInfo = Taskd.getJobInfo( jobId );
					String relativePriority = Taskd.getRelPriority( jobId );
					sendLine( "JOBID: "+ jobId );
					if ( !"".equals( jobInfo ) )
						sendLine( "JOBINFO: "+ jobInfo );
					if ( !"0".equals( relativePriority ) )
						sendLine( "JOBPRIORITY: "+ relativePriority );
				}
				if ( forceActualTS )
					sendLine( "FORCE_ACTUAL_TS: true" );
				sendLine( "OBJECT: "+ fileName );
				if ( null!=pbrFile )
					sendLine("PBR: "+ pbrFile );
				sendLine("ENDCMD");
			} catch ( IOException ioEx ){
				Helper.ERRORLOG( "SendProject::sendObject", "("+ fileName + "; " + jobId+ ") IOException in send : " + Helper.throwable2String(ioEx) );
				return new SendResult( ResultCode.SEND_SOCKET );
			}

			String response;
			try {
				response = readLine();
				// A null line means the helper closed the socket, which is reported as BROKEN
				// rather than a socket error.
				if ( null==response )
					return new SendResult( ResultCode.SEND_BROKEN, "possible crash" );
				if ( !response.startsWith("RESULT: ") ){
					return new SendResult( ResultCode.SEND_SOCKET );
				}
			} catch ( IOException ioEx ) {
				Helper.ERRORLOG( "SendProject::sendObject", "("+ fileName + "; " + jobId+ ") IOExcpetion in readLine : " + Helper.throwable2String(ioEx) );
				String msg = ioEx.getMessage();
				if ( null!=msg ){
					// Only a "Broken pipe at" message maps to BROKEN; every other read error maps
					// to SEND_SOCKET.
					if ( msg.startsWith( "Broken pipe at" ) ){
						Helper.DEBUG( "SendProject::sendObject("+ fileName+ ") Broken pipe in readLine: possible timeout?" );
						return new SendResult( ResultCode.SEND_BROKEN, "possible crash[2]" );
					}
				}
				return new SendResult( ResultCode.SEND_SOCKET );
			}

			Helper.DEBUG( "SendProject::sendObject("+ fileName+"; "+ jobId+ ") RESPONSE: "+response );
			// Drops the 8-character "RESULT: " prefix. Example: "RESULT: OK-APPLY#applied 3" gives
			// result "OK-APPLY" and message "applied 3".
			String result = response.substring( 8 ).trim();
			if ( null==result )
				return new SendResult( ResultCode.SEND_ERROR );

			String resultMsg = null;
			int posHash = result.indexOf('#');
			if ( posHash!=-1 ){
				try { resultMsg = result.substring( posHash+1 ); }catch( Throwable e ){}
				// A trailing '#' with nothing after it yields a null message, not an empty one.
				if ( "".equals( resultMsg ) ) resultMsg=null;
				result = result.substring( 0, posHash );
			}

			Helper.DEBUG( "SendProject::sendObject("+fileName+") Result Code: "+ result );
			Helper.DEBUG( "SendProject::sendObject("+fileName+") Message: "+ resultMsg );

			// OK variants and BROKEN must match exactly, while FAILED and ERROR match as prefixes;
			// an unknown word becomes SEND_ERROR and its message is dropped.
			if ( "OK".equals( result ) ){
				return new SendResult( ResultCode.SEND_OK, resultMsg );
			} else if ( "OK-APPLY".equals( result ) ){
				return new SendResult( ResultCode.SEND_OK_APPLY, resultMsg );
			} else if ( "OK-SOPLIST".equals( result ) ){
				return new SendResult(ResultCode.SEND_OK_SOPLIST, resultMsg);
			} else if ( "OK-SKIP".equals( result ) ){
				return new SendResult( ResultCode.SEND_OK_SKIP, resultMsg );
			} else if ( "BROKEN".equals( result ) ){
				return new SendResult( ResultCode.SEND_BROKEN, resultMsg );
			} else if ( result.startsWith( "FAILED" ) ){
				return new SendResult( ResultCode.SEND_FAILED, resultMsg );
			} else if ( result.startsWith( "ERROR" ) ){
				return new SendResult( ResultCode.SEND_ERROR, resultMsg );
			} else {
				return new SendResult( ResultCode.SEND_ERROR );
			}

		}

	}

	/**
	 * Helpers keyed by caller-chosen id; m_counter numbers the socket files under m_workDir.
	 */
	Map<String,SendProcess> m_processes;
	String m_workDir;
	int    m_counter;

	public SendMan( String workDir ){
		m_workDir = workDir;
		m_processes = new Hashtable<>();
		m_counter = 0;
	}

	/**
	 * An unknown id yields SEND_ERROR.
	 */
	public SendResult sendObject( String procId, String fileName, String pbrFile, String jobId, boolean forceActualTS ){
		SendProcess sp = m_processes.get( procId );
		if ( null==sp ){
			Helper.DEBUG( "SendMan::sendObject("+ procId +") SendProcess is null" );
			return new SendResult( ResultCode.SEND_ERROR );
		}
		return sp.sendObject( fileName, pbrFile, jobId, forceActualTS );
	}

	/**
	 * Returns false for an id already in use or when start fails; the process is registered only
	 * after a successful start.
	 */
	public boolean createProcess( String procId, String device ){
		IMEnv.debugLog("SendMan::createProcess("+procId+")");
		if( m_processes.containsKey(procId) ){
			IMEnv.debugLog("SendMan::createProcess("+procId+")  Process with this ID already exists");
			return false;
		}

		File wdir = new File( m_workDir );
		if ( !wdir.exists() )
			wdir.mkdirs();

		int socketNum=0;
		// Synchronized so concurrent calls get distinct socket numbers; after Integer.MAX_VALUE-1
		// is handed out the counter wraps to 0.
		synchronized( this ){
			socketNum = m_counter;
			if ( m_counter>=Integer.MAX_VALUE-1 )
				m_counter = 0;
			else
				m_counter+=1;
		}

		String socketPath = m_workDir + "/socket_" + socketNum;

		SendProcess sp = new SendProcess( device, socketPath );
		if( !sp.start() ){
			IMEnv.debugLog("SendMan::createProcess("+procId+") starting SendProcess failed ("+socketPath+")");
			return false;
		}
		IMEnv.debugLog("SendMan::createProcess("+procId+") SendProcess started successfully ("+socketPath+")");

		m_processes.put( procId, sp );
		return true;
	}

	public void deleteProcess( String procId ){
		// Removing first frees the id before the helper is stopped; an unknown id is ignored.
		SendProcess sp = m_processes.remove( procId );
		if( null==sp )
			return;

		sp.stop();
	}

}
