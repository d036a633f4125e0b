/*
 * Runs a set of health checks over the servers of a farm and gathers the outcome as one status
 * plus a report text. validate drives the checks in a fixed order: server roles, versions against
 * each foreign host, IP against host name, service status, database and intracom checks (only when
 * services are not stopped), a create-check-delete round trip of test files on the shared
 * repositories, and a tomcat.init check. Each host is reached through a LocalServer or
 * RemoteServer built on the spot, and several of their calls receive this validator so they can
 * report through its logging and parsing methods. All output builds up in m_result, and every
 * logger updates the shared m_status, which only moves from OK towards WARNING and ERROR.
 */
package com.calretro.pacs.serverrole;

import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.farm.LocalServer;
import com.calretro.pacs.serverrole.farm.RemoteServer;
import com.calretro.pacs.serverrole.generated.CDFReply;
import com.calretro.pacs.serverrole.generated.CheckIPReply;
import com.calretro.pacs.serverrole.generated.CheckMySQLReply;
import com.calretro.pacs.serverrole.generated.CheckTomcatReply;
import com.calretro.pacs.serverrole.generated.VersionReply;
import com.calretro.pacs.serverrole.rpc.HyperDirectorClient;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.tools.cmdline.CmdHelper;
import mellevex.tools.cmdline.TerminalColor;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ThemeManagerToolbox;

import io.grpc.StatusRuntimeException;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * FarmValidator is primarily called via validateFarm.sh from the command line, but can also be
 * called from the GUI. If used as a command line, then pass in either no argument, or use 
 * 'stopped' as an argument (in this case medsrv must not be running, so only some tests are performed)
 */
public class FarmValidator {
	
	/**
	 * Base name of the test files written into repositories and shares; the files that hosts look
	 * for carry a "-" plus host id suffix.
	 */
	public static final String REPO_TESTFILENAME="sharedtest";
	/**
	 * Command-line argument that switches to reduced checks with services stopped.
	 */
	public static final String STOPPED="stopped";
	public static final String VERBOSE = "-v";
	
	/**
	 * Severity order is OK, WARNING, ERROR; the loggers only ever raise m_status along this order.
	 */
	public static enum VStatus {OK, WARNING, ERROR};
	/**
	 * Overall status of the current run; set to ERROR by errorLog and by a few failed checks
	 * directly, raised to WARNING only from OK by warningLog.
	 */
	private VStatus m_status = VStatus.OK;
	
	private boolean m_fromGUI = false;
	/**
	 * Only has an effect outside GUI mode, where it stops the copy to stdout while m_result still
	 * gets every line.
	 */
	private boolean m_logToresultOnly = false;
	/**
	 * Report text returned in FarmValidatorResult; HTML in GUI mode, plain text with the terminal
	 * color codes from CmdHelper otherwise.
	 */
	private StringBuffer m_result = new StringBuffer();
	/**
	 * Default color for info lines in GUI mode; validate replaces it with the user's theme
	 * foreground when a session is given.
	 */
	private String m_fontColor = "black";
	private boolean m_verbose = false;

	/**
	 * Non-static inner class, so instances need an enclosing FarmValidator; it pairs the final
	 * status with the whole report text.
	 */
	public class FarmValidatorResult {
		private String m_message;
		private VStatus m_status;
		public String getMessage() {
			return m_message;
		}
		public void setMessage(String m_message) {
			this.m_message = m_message;
		}
		public VStatus getStatus() {
			return m_status;
		}
		public void setStatus(VStatus m_status) {
			this.m_status = m_status;
		}
		public FarmValidatorResult(VStatus status, String message) {
			super();
			this.m_status = status;
			this.m_message = message;
		}
	}
	
	public void infoLog(String mess) {
		infoLog(mess, true);
	}
	
	/**
	 * In GUI mode the text is built as HTML: newlines become <BR> and spaces become &nbsp;, so the
	 * layout of the command-line output is kept. Outside the GUI the text always goes into
	 * m_result and is printed to stdout unless m_logToresultOnly is set.
	 */
	public void infoLog(String mess, boolean addNewline) {
		if (m_fromGUI) {
			mess=Helper.replace(mess, "\n", "<BR>");
			m_result.append("<FONT color=" + m_fontColor + ">" + Helper.replace(mess, " ", "&nbsp;") + "</FONT>");
			if (addNewline)m_result.append("<BR>");
		} else {
			m_result.append(mess);
			if (addNewline)m_result.append("\n");
			if (!m_logToresultOnly) {
				System.out.print(mess);
				if (addNewline)System.out.println();
			}
		}
	}
	
	/**
	 * Writes the message in red with an "ERROR: " prefix and always sets m_status to ERROR,
	 * whatever it was before.
	 */
	public void errorLog(String mess) {
		if (m_fromGUI) {
			mess=Helper.replace(mess, "\n", "<BR>");
			m_result.append("<FONT color=red>ERROR: " + Helper.replace(mess, " ", "&nbsp;") + "<BR></FONT>");
		} else {
			m_result.append(CmdHelper.getErrorColor());
			m_result.append("ERROR: " + mess + "\n");
			m_result.append(CmdHelper.getResetColor());
			if (!m_logToresultOnly) {
				CmdHelper.printColor(TerminalColor.ColorRed, "ERROR: " + mess + "\n");
				CmdHelper.resetColor();
			}
		}
		m_status = VStatus.ERROR;
	}
	
	public void warningLog(String mess) {
		warningLog(mess, true, true);
	}
	
	/**
	 * addNewline controls the line break and addPrefix the "WARNING: " label, so callers can build
	 * one warning line from several pieces. Status goes from OK to WARNING only; an ERROR already
	 * recorded is kept.
	 */
	public void warningLog(String mess, boolean addNewline, boolean addPrefix) {
		if (m_fromGUI) {
			m_result.append("<FONT color=brown>");
			if (addPrefix)m_result.append("WARNING: ");
			mess=Helper.replace(mess, "\n", "<BR>");
			m_result.append(Helper.replace(mess, " ", "&nbsp;") + "</FONT>");
			if (addNewline)m_result.append("<BR>");
		} else {
			m_result.append(CmdHelper.getWarningColor());
			m_result.append((addPrefix?"WARNING: ":"") + mess);
			if (addNewline)m_result.append("\n");
			m_result.append(CmdHelper.getResetColor());
			if (!m_logToresultOnly) {
				CmdHelper.printColor(TerminalColor.ColorYellow, (addPrefix?"WARNING: ":"") + mess);
				if (addNewline)System.out.println();
				CmdHelper.resetColor();
			}
		}
		if (VStatus.OK.equals(m_status))m_status = VStatus.WARNING;
	}
	
	
	/**
	 * Null on either side is an error and a differing value only a warning; returns true only when
	 * both values are present and equal.
	 */
	private boolean checkAndPrint(String local, String remote, String label) {
		if (local == null) {
			errorLog(label + " local is NULL! ");
			return false;
		}
		if (remote == null) {
			errorLog(label + " remote is NULL! ");
			return false;
		}
		
		if (!local.equals(remote)) {
			warningLog(label + " doesn't match, local is: " + local + " , remote is: " + remote);
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Command line entry point
	 * @param args
	 */
	public static void main(String[] args) {
		// Each argument must be STOPPED or VERBOSE, in any order; any other value prints the usage
		// text and ends the process before validation starts.
		boolean stopped = false;
		boolean verbose = false;
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (STOPPED.equals(args[i])) {
					stopped = true;
				} else if (VERBOSE.equals(args[i])) {
					verbose = true;
				} else {
					System.out.println("Invalid argument:'" + args[i]);
					System.out.println("Usage: validateFarm.sh [ " 
							+ STOPPED + " ][ " + VERBOSE + " ]. '"+ STOPPED + "' means use it with medsrvs stopped, "
							+ "otherwise we assume they are running. '" + VERBOSE + "' means verbose mode");
					System.exit(0);
				}
			}
		}
		// Command-line run: no session, not GUI, and output is printed as well as collected.
		FarmValidatorResult vr = new FarmValidator().validate(null, stopped, false, false, verbose);
		if (vr.getStatus().equals(VStatus.ERROR)) {
			// if validation failed, write into rc.log, otherwise on success, leave the log as it is (we don't want to overwrite or clear it) 
			Helper.DEBUG("trying to write validation failing, file: " + IMEnvBase.getEnv("LOG") + "/rc.log");	
			// Only a failing run appends to rc.log under the LOG directory, as a timestamp line
			// followed by the whole report, terminal color codes included.
			Helper.appendTextFile(
					IMEnvBase.getEnv("LOG") + "/rc.log", 
					"\n" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\n" +
					vr.getMessage());
		}
		// Exit code is 1 only for ERROR; a run that ends with WARNING still exits with 0.
		System.exit(vr.getStatus().equals(VStatus.ERROR) ? 1 : 0);
	}
	
	/**
	 * Main function: it performs all major tasks
	 * @param stopped true means we will assume medsrv is not running, so only partial tests will be performed
	 * @param fromGUI this is true if called from GUI, otherwise it's false
	 * @param verbose this is true if we want to see more
	 * @return returns FarmValidatorResult, where status is one of: OK, WARNING, ERROR and the message
	 */
	public FarmValidatorResult validate(Session sess, boolean stopped, boolean fromGUI, boolean logToresultOnly, boolean verbose) {
		// These fields are set before the first infoLog call because the loggers read them to pick
		// HTML or console output.
		m_fromGUI = fromGUI;
		m_verbose = verbose;
		
		// The theme lookup needs the session user, so a GUI call without a session keeps the
		// default black font.
		if (fromGUI && sess != null) {
			User user = sess.getUser();
			PreferenceManager pmu = PreferenceManager.loadUserPreferences(
					user.getUserId(), user.getPrimaryGroupId(), false);
			String theme = pmu.getResolvedValue(PreferenceEnum.THEME);
			Skin skin = ThemeManagerToolbox.getSkin(theme);	
			m_fontColor = skin.getDefaultFg();
			Helper.DEBUG("fontcolor found:" + m_fontColor);
		}
		m_logToresultOnly = logToresultOnly;
		// Starts a fresh report for this run so text from an earlier call on the same instance is
		// not returned again.
		m_result = new StringBuffer();
		infoLog("Start validating the farm" + (stopped ? " in reduced mode (medsrv stopped)" : "") + (verbose?" in verbose mode":""));
		if (ServerRole.isSingleServerMode()) infoLog("This is a single server"); else infoLog("This is a farm indeed");

		// The validator itself is passed only in GUI mode; on the command line null is passed
		// instead.
		if (!ServerRole.isSingleServerMode()) HyperDirectorClient.printRoles(false, fromGUI?this:null);

		if (ServerRole.isComplete())
			infoLog("Server roles are correct");
		else {
			errorLog("Server roles are NOT correct");
		}
		
		HostConfig localConfig = HostConfig.getLocal();
		Set<Role> myRoles = localConfig.getRoleSet();
		// The whole validation runs only on a server holding the Application role; any other
		// server gets one error and an ERROR result.
		if (myRoles != null && myRoles.contains(Role.Application)) {
		    
			LocalServer local = new LocalServer(localConfig.getHostname(), localConfig.getRoleSet());
			
			if (!ServerRole.isSingleServerMode()) {
				//check versions before any sophisticated checks
				com.calretro.pacs.serverrole.generated.VersionReply localVersion = local.getVersion();
				infoLog("Checking versions");
				infoLog(" Local version: ");
				infoLog("  Server: " + localVersion.getServer());
				infoLog("  Asroot: " + localVersion.getAsroot());
				infoLog("  Platform: " + localVersion.getPlatform());
				infoLog("  Viewer: " + localVersion.getViewer());
				infoLog("  Plugin: " + localVersion.getPlugin());
				infoLog("  Paas: " + localVersion.getPaas());
				infoLog("");
				
				for (HostConfig h : ServerRole.getForeignHosts(true)) {
					if (h.isExternal()) {
						infoLog(" Skipping check for "+h.getHostname()+" because it is external\n");
						continue;
					}
					// A gRPC failure for one host is logged as an error and the loop goes on with
					// the next host.
					try {
						RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
						com.calretro.pacs.serverrole.generated.VersionReply remoteVersion = remote.getVersion();
						infoLog(" Remote version at " + h.getHostname());
						boolean versionOK = true;
						// Only a differing server version is an error; the other five components
						// produce warnings, and any mismatch suppresses the "same as local" line.
						if (!localVersion.getServer().equals(remoteVersion.getServer())) {
							errorLog(" Server version is different: " + remoteVersion.getServer());
							versionOK = false;
						}
						if (!localVersion.getAsroot().equals(remoteVersion.getAsroot())) {
							warningLog(" Asroot version is different: " + remoteVersion.getAsroot());
							versionOK = false;
						}
						if (!localVersion.getPlatform().equals(remoteVersion.getPlatform())) {
							warningLog(" Platform version is different: " + remoteVersion.getPlatform());
							versionOK = false;
						}
						if (!localVersion.getViewer().equals(remoteVersion.getViewer())) {
							warningLog(" Viewer version is different: " + remoteVersion.getViewer());
							versionOK = false;
						}
						if (!localVersion.getPlugin().equals(remoteVersion.getPlugin())) {
							warningLog(" Plugin version is different: " + remoteVersion.getPlugin());
							versionOK = false;
						}
						if (!localVersion.getPaas().equals(remoteVersion.getPaas())) {
							warningLog(" Paas version is different: " + remoteVersion.getPaas());
							versionOK = false;
						}
						if (versionOK) infoLog(" Remote version is the same as local version");
					} catch (StatusRuntimeException ex) {
						errorLog("Exception in getting version info: " + Helper.throwable2String(ex));
					}
				  	infoLog("");
				}
			}
			
			infoLog("\nChecking server IP vs. server name at " + local.getName() + " (local)");
			// A reply with isError set is an error even when its message is empty; a successful
			// reply's message is printed only when it is non-empty.
			com.calretro.pacs.serverrole.generated.CheckIPReply cr =  local.checkIP(m_verbose);
			if (cr.getIsError()) {
				if (cr.getMessage() != null)errorLog(cr.getMessage());
				errorLog("Server IP vs. server name at " + local.getName() + " checked with error");
			} else {
				if (cr.getMessage() != null && !cr.getMessage().isEmpty()) infoLog(cr.getMessage());
				infoLog("Server IP vs. server name at " + local.getName() + " checked successfully");
			}
		  	infoLog("");
			
		  	if (!ServerRole.isSingleServerMode()) {
			   	// External hosts are skipped in this and the later per-host loops, except the
			   	// database and local-cache loops, which select hosts by role instead.
			   	for (HostConfig h : ServerRole.getForeignHosts()) {
			   		if (h.isExternal()) {
			   			infoLog("Skipping check for "+h.getHostname()+" because it is external\n");
			   			continue;
			   		}
					try {
					    RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
					    infoLog("Checking server IP vs. server name at " + h.getHostname() + " (remote)");
					    com.calretro.pacs.serverrole.generated.CheckIPReply remcr =  remote.checkIP(m_verbose);
						if (remcr.getIsError()) {
							if (remcr.getMessage() != null)errorLog(remcr.getMessage());
							errorLog("Server IP vs. server name at " + h.getHostname() + " checked with error");
						} else {
							if (remcr.getMessage() != null && !remcr.getMessage().isEmpty()) infoLog(remcr.getMessage());
							infoLog("Server IP vs. server name at " + h.getHostname() + " checked successfully");
						}
				    } catch (StatusRuntimeException ex) {
					    errorLog("Exception in Server IP vs. server name: " + Helper.throwable2String(ex));
				    } 
				  	infoLog("");
		    	}
		  	}
			
		    // Status, database and intracom checks need running services, so the "stopped"
		    // argument skips them all.
		    if (!stopped) {
					infoLog("Getting status of medsrv at " + local.getName() + " (local)");
					// status receives this validator so the remote side's output can be reported
					// through it, for example via parseStatus.
					if (!local.status(this)) { 
						errorLog("Medsrv at " + local.getName() + " checked status with error");
				    } else {
					    infoLog("Medsrv at " + local.getName() + " checked status successfully");      
				    }
				  	infoLog("");
				  	
				  	
				if (ServerRole.isSingleServerMode()) {	
				    // On a single server a role configuration file is ignored, so its presence is
				    // only reported as a warning.
				    if ((new File(ServerRole.ROLE_CONFIG_FILE)).exists()) {
				    	warningLog("There is a " + ServerRole.ROLE_CONFIG_FILE + " file here, which has no effect on a Single Server.");
				    }
				} else {
					for (HostConfig h : ServerRole.getForeignHosts()) {
			   			if (h.isExternal()) {
			   				infoLog("Skipping check for "+h.getHostname()+" because it is external\n");
			   				continue;
			   			}
						try {
						    RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
						    infoLog("Getting status of medsrv at " + h.getHostname() + " (remote)");
						    if (!remote.status(this)) { 
						    	errorLog("Medsrv at " + h.getHostname() + " checked status with error");
						    } else {
						    	infoLog("Medsrv at " + h.getHostname() + " checked status successfully");      
						    	
						    }
						} catch (StatusRuntimeException ex) {
							errorLog("Exception in getting server statuses: " + Helper.throwable2String(ex));
						}
					  	infoLog("");					}
				}

				if (!ServerRole.isSingleServerMode()) {
				
						infoLog("\nChecking MySQL connections at " + local.getName() + " (local)");
						com.calretro.pacs.serverrole.generated.CheckMySQLReply  mr =  local.checkMySQL(m_verbose);
						if (mr.getIsError()) {
							if (mr.getMessage() != null)errorLog(mr.getMessage());
							errorLog("MySQL connections at " + local.getName() + " checked with error");
						} else {
							if (mr.getMessage() != null && !mr.getMessage().isEmpty()) infoLog(mr.getMessage());
							infoLog("MySQL connections at " + local.getName() + " checked successfully");      
						}
						infoLog("");	
						
						for (HostConfig h : ServerRole.getForeignHosts()) {
				   			Set<Role> roles = h.getRoleSet();
				   			// Only hosts whose roles need a local database are checked here.
				   			if (Role.needLocalDB(roles)) {
				   				try {
								    RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
								    infoLog("Checking MySQL connections at " + h.getHostname() + " (remote)");
								    com.calretro.pacs.serverrole.generated.CheckMySQLReply remcr =  remote.checkMySQL(m_verbose);
									if (remcr.getIsError()) {
										if (remcr.getMessage() != null)errorLog(remcr.getMessage());
										errorLog("MySQL connections at " + h.getHostname() + " checked with error");
									} else {
										if (remcr.getMessage() != null && !remcr.getMessage().isEmpty()) infoLog(remcr.getMessage());
										infoLog("MySQL connections at " + h.getHostname() + " checked successfully");
									}
						    	} catch (StatusRuntimeException ex) {
						    		errorLog("Exception in MySQL connections: " + Helper.throwable2String(ex));
								}
							  	infoLog("");		
				   			}

				    	}
				}
				
				
				if (!ServerRole.isSingleServerMode()) {
					
						infoLog("Checking intracom communication from " + local.getName() + " (local)");
						// intracomCheck reports its own lines through this validator, so a failure
						// only needs to force ERROR here without another message.
						if (!local.intracomCheck(this)) { 
					        m_status = VStatus.ERROR; 
					    }
					  	infoLog("");			
	
						  	   
					   	for (HostConfig h : ServerRole.getForeignHosts()) {
					   		if (h.isExternal()) {
					   			infoLog("Skipping check for "+h.getHostname()+" because it is external\n");
					   			continue;
					   		}
							try {
							    RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
							    infoLog("Checking intracom communication from " + h.getHostname() + " (remote)");
							    if (!remote.intracomCheck(this)) {
							    	m_status = VStatus.ERROR;
							    }
							    infoLog("");
						    } catch (StatusRuntimeException ex) {
							    errorLog("Exception in intracom communication: " + Helper.throwable2String(ex));
							    infoLog("");
						    } 		    
					   	}
				}
			  	
	
			  	
		  	}

		  	// Part 1: create test file there, in all the app servers' shared folders, in ALL app servers we control
		  	if (!ServerRole.isSingleServerMode()) {
				infoLog("Checking shared repositories");
				infoLog(" Part 1: creating test files");
				// Origin data mounts are passed down so the test file creation can check that they
				// are readonly.
				Set<String> origMounts = Helper.getOriginDataMounts();
	
			  	// if this server is a local cache, then we mount shares also from local
			  	boolean amILocalCache = false;
			  	Set<Role> localRoles = ServerRole.getLocalRoles();
			  	// A server whose roles need a local cache also gets a test file in its own local
			  	// cache repository.
			  	if (localRoles != null && Role.needLocalCache(localRoles)) amILocalCache = true;
			  	
				// The &= steps use the non-short-circuit operator, so every repository is still
				// processed after an earlier failure.
				boolean repoOK = createDeleteCacheFile(amILocalCache, local, true);			//create
			  	repoOK &= createDeleteAllTestFiles(true, origMounts);			//create
			  
			  	

			  	// Part 2: check repository mounts like this
			  	// the file is in all mounted folders. If this server is a local cache, then in that, too.
			  	infoLog(" Part 2: checking shares");
			  	// The same host-id suffixed name that the readonly check in createDeleteRepoFiles
			  	// looks for; each host must see this server's file in its shares.
			  	String fileToCheck = REPO_TESTFILENAME + "-" + ServerRole.getLocalHost().getId();
			  	if (amILocalCache) {
			      	infoLog("Checking repository sharing at " + local.getName());
			      	// The local check runs only for a local-cache server, since otherwise the
			      	// local files were written directly and need no share check.
			      	if (!local.repoShareCheck(fileToCheck, this, origMounts, m_verbose)) {
			      		repoOK = false;
			      	}
				  	infoLog("");		
			  	}
				   	for (HostConfig h : ServerRole.getForeignHosts()) {
				   		if (h.isExternal()) {
				   			infoLog("Skipping check for "+h.getHostname()+" because it is external\n");
				   			continue;
				   		}
				   		try {
						    RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
						    infoLog("Checking repository sharing at " + h.getHostname() + " (remote)");
						    if (!remote.repoShareCheck(fileToCheck, this, origMounts, m_verbose)) {
						    	repoOK = false;
						    }
						    infoLog("");
						} catch (StatusRuntimeException ex) {
							errorLog("Exception in intracom communication: " + Helper.throwable2String(ex));
							infoLog("");
							repoOK = false;
						}
				   	}
				
				// Part 3: delete all test files
					infoLog(" Part 3: deleting test files");
					// Deletion runs even when creation or sharing failed, so test files are
					// removed as far as possible; passing no mount set skips the readonly
					// handling.
					repoOK &= createDeleteCacheFile(amILocalCache, local, false);		//delete
					repoOK &= createDeleteAllTestFiles(false);				//delete
					if (repoOK) infoLog("Shared repositories are correct");
					else m_status = VStatus.ERROR;
				  	infoLog("");
		  	}
	    
			// Runs regardless of the stopped flag and of single-server mode.
			infoLog("\nChecking tomcat.init file does not exist at " + local.getName() + " (local)");
			com.calretro.pacs.serverrole.generated.CheckTomcatReply  mr =  local.checkTomcat(m_verbose);
			if (mr.getIsError()) {
				if (mr.getMessage() != null)errorLog(mr.getMessage());
				errorLog("tomcat.init file at " + local.getName() + " checked with error");
			} else {
				if (mr.getMessage() != null && !mr.getMessage().isEmpty()) infoLog(mr.getMessage());
				infoLog("tomcat.init file does not exist at " + local.getName() + " checked successfully");      
			}
			infoLog("");	

			for (HostConfig h : ServerRole.getForeignHosts()) {
				if (h.isExternal()) {
		   			infoLog("Skipping check for "+h.getHostname()+" because it is external\n");
		   			continue;
		   		}
	   			Set<Role> roles = h.getRoleSet();
	   			
	   				try {
					    RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
					    infoLog("Checking tomcat.init file does not exist at " + h.getHostname() + " (remote)");
					    com.calretro.pacs.serverrole.generated.CheckTomcatReply remcr =  remote.checkTomcat(m_verbose);
						if (remcr.getIsError()) {
							if (remcr.getMessage() != null)errorLog(remcr.getMessage());
							errorLog("tomcat.init file at " + h.getHostname() + " checked with error");
						} else {
							if (remcr.getMessage() != null && !remcr.getMessage().isEmpty()) infoLog(remcr.getMessage());
							infoLog("tomcat.init file does not exist at " + h.getHostname() + " checked successfully");
						}
			    	} catch (StatusRuntimeException ex) {
			    		errorLog("Exception in tomcat.init file checking: " + Helper.throwable2String(ex));
					}
				  	infoLog("");		
	   			
			}
		    
		    
		    
		    
		    // A final status of ERROR is itself written through errorLog, so this last line also
		    // carries the "ERROR: " prefix and red color.
		    if (VStatus.ERROR.equals(m_status)) errorLog("Validation ended with " + m_status + " status."); else infoLog("Validation ended with " + m_status + " status.");
		    return new FarmValidatorResult(m_status, m_result.toString()); 
	    } else {
		    errorLog("This server is NOT an App server, validateFarm should be run on the App server");
		    return new FarmValidatorResult(m_status, m_result.toString());
	    }
	}
	
	private boolean createDeleteAllTestFiles(boolean create) {
		return createDeleteAllTestFiles(create, null);
	}
	
	/**
	 * Handles each repository named by an environment variable, then the SHARED_ROOT folder; only
	 * the DICOM data repository receives the readonly mount set, and null means no readonly
	 * checks.
	 */
	private boolean createDeleteAllTestFiles(boolean create, 
											 Set<String> readonlyMounts) {  //this can be passed as NULL, and that means no mount will be checked for readonly
		
		boolean repoOK = true;
		
		repoOK &= createDeleteRepoFiles("REPOSITORY_CACHE", create);	
	  	repoOK &= createDeleteRepoFiles("REPOSITORY_DICOM_DATA", create, readonlyMounts);	//in this path we also check readonly mounts (if creating)
	  	repoOK &=createDeleteRepoFiles("REPOSITORY_PROCESSED", create);		
	  	repoOK &=createDeleteRepoFiles("REPOSITORY_USERS", create);	
	  	repoOK &=createDeleteRepoFiles("REPOSITORY_META", create);	
	  	repoOK &=createDeleteRepoFiles("REPOSITORY_TEMPMETA", create);	 
	  	repoOK &=createDeleteRepoFiles("MCS_REPOSITORY", create);
	  	repoOK &=createDeleteRepoFiles("GENERIC_ORDER_ATTACHMENT_REPOSITORY", create);
	  	repoOK &=createDeleteOneFile(IMEnvBase.getEnv("SHARED_ROOT"), create);
		return repoOK;
	}
	
	private boolean createDeleteRepoFiles(String repoEnv, boolean create) {
		return createDeleteRepoFiles(repoEnv, create, null);
	}
	
	/**
	 * Writes or removes the test file in the repository root and then in each mount listed in
	 * repository.cfg; returns false on any failure, each failure being logged as an error.
	 */
	private boolean createDeleteRepoFiles(String repoEnv, boolean create, Set<String> readonlyMounts) {
		boolean repoOK = true;
		// A missing environment variable is an error and skips both the root file and the mount
		// handling.
		String repoPath = IMEnvBase.getEnv(repoEnv);
		if (repoPath == null) { 
			errorLog("path is null for repository: " + repoEnv);
			repoOK = false;
		} else {
			 // create here too
			if (m_verbose)infoLog((create?" Creating":" Deleting") + " test file in the repository: "+ repoPath);
			// Helper.createDeleteFile returns an empty string on success and an error text
			// otherwise.
			String err = Helper.createDeleteFile(repoPath, REPO_TESTFILENAME, create);
			if (err.length() > 0) { 
				errorLog(err);
				repoOK = false;
			} 
			  
			IMProperties props = new IMProperties();
			// Without a readable repository.cfg the mounts cannot be listed, so the method returns
			// false at once.
			if (!props.readUniversal(repoPath + "/" + "repository.cfg")) {
				errorLog("Couldn't read repository.cfg, repopath: " + repoPath);
				return false;
			}

			String mounts = props.getProperty("mountPoints", "").trim();
			if (mounts == null || mounts.length() == 0) {
				 if (m_verbose)infoLog(" Single root-mount in the repository: " + repoPath);
			} else { 
				// mountPoints is a backslash-separated list; for example "m1\m2" under repository
				// /r gives the mount paths /r/m1 and /r/m2.
				StringTokenizer st = new StringTokenizer(mounts, "\\");
	            while (st.hasMoreTokens()) {
	            	String mountName = st.nextToken();
	            	String mountPath = repoPath + "/" + mountName;
	            	// Origin mounts are only probed while creating, and are skipped entirely when
	            	// deleting since no file should have been left there.
	            	if (readonlyMounts!=null && readonlyMounts.contains(mountName)) {
	            		if (create) {
		            		//this is an origin mount, it must be readonly, check that
							String absName = mountPath + "/" + REPO_TESTFILENAME + "-" + ServerRole.getLocalHost().getId();
		            		err = Helper.createDeleteFile(mountPath, REPO_TESTFILENAME, true); 
		            		// Creation that reports no error and leaves a writable file means the
		            		// mount is writable; the file is removed again and the repository
		            		// marked as failed. A failed creation is the expected result and is
		            		// not logged as an error.
		            		if (err.length() == 0 && new File(absName).canWrite()) {
		            			//here is an error, we managed to create a file here! huh, it should be readonly!
		            			errorLog("This mount should be readonly: " + mountPath + " but it isn't.");
		            			err = Helper.createDeleteFile(mountPath, REPO_TESTFILENAME, false); //remove
								repoOK = false;
		            		} else {
		            			infoLog("  Checked this mount is correctly readonly (origin mount): " + mountPath);
		            		}
	            		}
	            	} else {
	            		err = Helper.createDeleteFile(mountPath, REPO_TESTFILENAME, create); 
						if (err.length() > 0) { 
							errorLog(err);
							repoOK = false;
						} 
	            	}
	            }
			}
		}
		return repoOK;
	}
	
	/**
	 * Writes or removes the test file in a single folder; the verbose line is printed only when
	 * the operation succeeded.
	 */
	private boolean createDeleteOneFile(String path, boolean create) {
		boolean repoOK = true;
		
		String err = Helper.createDeleteFile(path, REPO_TESTFILENAME, create);
		if (err.length() > 0) { 
			errorLog(err);
			repoOK = false;
		} else {
			if (m_verbose)infoLog((create?" Creating":" Deleting") + " test file in the path: " + path);
		}
		
		return repoOK;
	}
	
	/**
	 * Handles the test file in the local cache repository on this server when localIncluded is
	 * set, and on every foreign host whose roles need a local cache. The cache path is read from
	 * this server's environment and passed to each remote host as is.
	 */
	private boolean createDeleteCacheFile(boolean localIncluded, LocalServer local, boolean create) {
	  	boolean repoOK = true;
	  	
	  	if (localIncluded) {
		  	CDFReply reply =local.createDeleteFile(IMEnvBase.getEnv("REPOSITORY_LOCAL_CACHE"), REPO_TESTFILENAME, create); 
			// A null or empty error text from the reply means success.
			if (reply.getError()!=null && reply.getError().length() > 0) { 
				errorLog(reply.getError());
				repoOK = false;
			} 
		}
	  	
	  	for (HostConfig h : ServerRole.getForeignHosts()) {
	  		Set<Role> roles = h.getRoleSet();
			if (Role.needLocalCache(roles)) {
				try {
				    RemoteServer remote = new RemoteServer(h.getHostname(), h.getConnectionAddress(), h.getRoleSet());
		  			CDFReply reply =remote.createDeleteFile(IMEnvBase.getEnv("REPOSITORY_LOCAL_CACHE"), REPO_TESTFILENAME, create); 
		  			if (reply.getError()!=null && reply.getError().length() > 0) { 
		  				errorLog(reply.getError());
		  				repoOK = false;
		  			}
			    } catch (StatusRuntimeException ex) {
				    errorLog("Exception in intracom communication: " + Helper.throwable2String(ex));
				    repoOK = false;
			    }
			}
		}
		return repoOK;
	}
	
	/**
	 * Scans status output line by line for lines containing "Running"; the next-to-last
	 * "/"-separated part of such a line names the component. For example "srv/dicom/Running" gives
	 * component "dicom". The line after it is taken as that component's status and is an error if
	 * it contains STOPPED or ERROR. Returns false if any component failed.
	 */
	public boolean parseStatus(String output) { 
		boolean isOK = true;
		// The delimiters include \r and empty tokens are dropped, so blank lines and CRLF line
		// ends do not produce lines.
		StringTokenizer st = new StringTokenizer(output, "\n\f\r");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			if (line.indexOf("Running") != -1) {
				String[] parts = line.split("/");				
				if (parts.length > 1) {					
					String comp = parts[parts.length-2];
					// For the web and backend components the next line is not consumed, so it is
					// examined as an ordinary line.
					if (!"web".equals(comp) && !"backend".equals(comp)) {
						if (st.hasMoreTokens()) {
							String statline = st.nextToken();
							if (statline.indexOf("STOPPED")!=-1 || statline.indexOf("ERROR") !=-1) {
								errorLog(" " + comp + " : " + statline);
								isOK = false;
							}
							else infoLog(" " + comp + " : " + statline);
						}
					}
				}
			}
		}
		return isOK;
	}
	
	/**
	 * Lines containing "ERROR:" are logged as errors without their first six characters, which
	 * removes the marker when a line starts with it; all other lines are logged as info.
	 */
	public void parseIntracom(String output) {
		StringTokenizer st = new StringTokenizer(output, "\n\f\r");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();

			if (line.indexOf("ERROR:") != -1) {
				errorLog(line.substring(6));
			} else {
				infoLog(line);
			}
		}
	}	
	
	/**
	 * The verbose flag is read by the repository helpers and passed on to the local and remote
	 * checks.
	 */
	public boolean isVerbose() {
		return m_verbose;
	}
	public void setVerbose(boolean verbose) {
		this.m_verbose = verbose;
	}
}
