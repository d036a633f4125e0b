/*
 * Merges a study's source folder into its target folder when their contents can be reconciled, and
 * then starts the forwards that each side still owes. checkFolder first compares the two folders
 * and fills the difference lists. resolve then asks canResolveStorestate, canResolveFingerprint
 * and canResolveFwdrule about each differing .info file, and these leave their findings in shared
 * fields: the forward device lists, the staged devices, the merged rules and the fingerprint flag.
 * Only when every difference is accepted are the source's .info and data files moved into the
 * target and the source folders deleted. resolveForward then sends each side's objects to devices
 * that only the other side had forwarded to, and the union of ForwardDevices is written back.
 */
package mellevex.repohandler;

import cases.DcAutoForward;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ReferenceCounter;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class DataResolverInner {

	String m_study;
	String m_from;
	String m_to;
	IMScriptContext m_context;
	
	/**
	 * Set by checkFolder when both folders hold PbR files with different names; while set, resolve
	 * refuses to merge.
	 */
	boolean m_pbrConflict = false;

	/**
	 * Raw ForwardDevices values of both storestate.rec files, set only when that key differs
	 * between them; otherwise they stay null.
	 */
	String m_forwardDevicesFrom = null;
	String m_forwardDevicesTo   = null;
	
	/**
	 * Root file names of each side. The 'from' list is filled by checkFolder and the 'to' list in
	 * resolve before the move, so each holds only that side's original objects.
	 */
	List<String> m_dicomFileNamesFrom = new ArrayList<String>();
	List<String> m_dicomFileNamesTo   = new ArrayList<String>();
	/**
	 * Names of files present in both folders with differing content, split into root data files
	 * and .info files.
	 */
	List<String> m_diffDicomRelNames = new ArrayList<String>();
	List<String> m_diffInfoRelNames = new ArrayList<String>();
	
	/**
	 * StagedDevices of each side without the NULL token, filled only by canResolveStorestate and
	 * so empty when storestate.rec does not differ.
	 */
	Set<String> m_stagedFrom = new HashSet<String>();
	Set<String> m_stagedTo   = new HashSet<String>();
	
	String m_parent = null;
	/**
	 * Set when only the 'from' fingerprint is empty, so that the 'to' fingerprint is renamed aside
	 * during the move and restored afterwards.
	 */
	boolean m_keepToFingerprint = false;
	
	/**
	 * Set by canResolveFwdrule when a merged rule line starts with "series". m_devicesCommon holds
	 * those devices, and the flag lets resolveForward send to them even when both sides already
	 * list them.
	 */
	boolean m_forwardToCommonDevices = false;
	Set<String> m_devicesCommon = new HashSet<String>();
	
	/**
	 * Merged fwdrules contents keyed by file name, written into the target .info only after the
	 * move.
	 */
	IMProperties m_forwardRules = new IMProperties();

	DataResolverInner(String study, String from, String to, IMScriptContext context) {
		m_study = study;
		m_from = from;
		m_to = to;
		m_context = context;
	}
	
	/**
	 * Returns 0 when the folders were merged and the forwards were started, and 1 when a
	 * difference could not be accepted or a move failed.
	 */
	public int resolve() {
		final String fromInfo = m_from+"/.info";
		final String toInfo = m_to+"/.info";
		
		checkFolder(m_from, m_to, true);
		
		// Resolving needs no PbR name conflict and no differing data file. Every differing .info
		// file must then be accepted by its checker, and the first refusal ends the loop with
		// canBeResolved false.
		boolean canBeResolved = false;		
		if(!m_pbrConflict) {
			if(m_diffDicomRelNames.size() == 0) {
				Helper.DEBUG("No DICOM file differences");
				canBeResolved = true;
				if(m_diffInfoRelNames.size() > 0) {
					for(String name : m_diffInfoRelNames) {
						Helper.DEBUG("Info file DIFFERENCE:"+name);
						if("storestate.rec".equals(name))
						{
							Helper.DEBUG("differing storestate.rec");
							if(canResolveStorestate(m_study, m_from, m_to)) {
								// continue resolving process, storestate.rec differences can be resolved
								continue;
							} else {
								canBeResolved = false;
								break;
							}
						} else if("fingerprint".equals(name)) {
							Helper.DEBUG("differing fingerprint");
							if(canResolveFingerprint(m_study, m_from, m_to)) {
								// continue resolving process, fingerprint differences can be resolved
								continue;
							} else {
								canBeResolved = false;
								break;
							}
						} else {
							if(name.startsWith("fwdrules")) {
								Helper.DEBUG("differing "+name);
								if(canResolveFwdrule(m_study, m_from, m_to, name)) {
									// continue resolving process, fwdrules differences can be resolved
									continue;
								} else {
									canBeResolved = false;
									break;
								}
							} else {
								// Any other differing .info file has no merge rule, so both
								// contents are logged and resolving is refused.
								final String fromName = m_from+"/.info/"+name;
								final String toName   = m_to+"/.info/"+name;
								Helper.INFOLOG("The following files could not be resolved, from:"+fromName+" to:"+toName);
								Helper.INFOLOG("'From' content:"+Helper.readTextFile(fromName));
								Helper.INFOLOG("'To' content:"+Helper.readTextFile(toName));
								canBeResolved = false;
								break;
							}
						}
					}
				} else {
					canBeResolved = true;
				}
			}
		}

		//the success of this method guarantees, no fingerprint/storestate.rec differences are left
		
		if(canBeResolved) {
			// Late processing runs for each folder's objects against the other folder, in both
			// directions, before anything is moved.
			resolveProcessLate(m_study, m_from, m_to);
			resolveProcessLate(m_study, m_to, m_from);

			Set<String> devicesFrom = null;
			Set<String> devicesTo = null;

			if(m_forwardDevicesFrom != null) {
				devicesFrom = getDevices(m_forwardDevicesFrom);
			}
			if(m_forwardDevicesTo != null) {
				devicesTo = getDevices(m_forwardDevicesTo);
			}

			// The target's file names are collected here, before the source files are moved in, so
			// m_dicomFileNamesTo lists only the target's own objects for the second forward pass.
			if(devicesFrom != null || devicesTo != null || m_devicesCommon.size()>0) {
				try (DirectoryStream<Path> ds = Helper.getDirectoryStream(m_to, null)){
					 if(ds != null) {
						for(Path path:ds) {
							if(!Files.isDirectory(path)) {
								final String relName = path.getFileName().toString();
								m_dicomFileNamesTo.add(relName);
								Helper.DEBUG("added to 'to': "+relName);
							}
						}
					}
				} catch(IOException ie) {
					Helper.defaultCatch(ie);
				}
			}

			boolean succ = true;
			
			try{
				// The 'to' fingerprint is renamed to fingerprint.tmp while the 'from' .info files
				// are moved. If it does not exist, the flag is cleared so nothing is restored
				// later.
				if(m_keepToFingerprint) {
					File fpTo = new File(toInfo+"/fingerprint");
					if(fpTo.exists()) {
						Helper.renameTo(fpTo, new File(toInfo+"/fingerprint.tmp"));
						Helper.DEBUG("fingerprint file saved");
					} else {
						m_keepToFingerprint = false;
					}
				}
				// The .info files are moved first. The data files are moved only if that step
				// succeeded, including deleting the emptied 'from' .info folder, and the 'from'
				// folder itself is deleted last.
				if((new File(fromInfo)).exists()) {

					if(Helper.renameAllFiles(fromInfo, toInfo)) {
						succ = (new File(fromInfo)).delete();
						if(!succ) {
							Helper.ERRORLOG("Resolver couldn't delete "+fromInfo);
						}
					} else {
						Helper.ERRORLOG("Resolver couldn't rename all files from: "+fromInfo+" to: "+toInfo);
						succ = false;
					}
				}
				if(succ) {
					if(Helper.renameAllFiles(m_from, m_to)) {
						succ = (new File(m_from)).delete();
						if(!succ) {
							Helper.ERRORLOG("Resolver couldn't delete "+m_from);
						}
					} else {
						Helper.ERRORLOG("Resolver couldn't rename all files from: "+m_from+" to: "+m_to);
						succ = false;
					}
				}
			}catch(IOException ie) {
				Helper.defaultCatch(ie);
				succ = false;
			}

			if(m_keepToFingerprint) {
				final File fpToTmp = new File(toInfo+"/fingerprint.tmp");
				if(fpToTmp.exists()) {
					try{
					Helper.renameTo(fpToTmp, new File(toInfo+"/fingerprint"));
					Helper.DEBUG("fingerprint file restored");
					}catch(IOException ie) {
						Helper.defaultCatch(ie);
					}
				}
			}
			
			//write changed forwardrules files
			for(Enumeration<?> keys = m_forwardRules.keys();keys.hasMoreElements();) {
				String fwName = (String)keys.nextElement();
				String fwContent = m_forwardRules.getProperty(fwName);
				Helper.writeTextFile(toInfo+"/"+fwName, fwContent);
			}
			
			
			if(!succ) {
				Helper.ERRORLOG("Resolver couldn't rename/resolve, so it stops resolving, no forwards initiated.");
				return 1;
			}
			
			// The first pass sends the source's objects to devices in the target's ForwardDevices,
			// and the second sends the target's original objects to devices in the source's list.
			// Both passes work on the target folder, which now holds every object.
			if(m_forwardDevicesFrom != null || m_forwardDevicesTo != null || m_devicesCommon.size() > 0) {

				//resolve forwards further on
				//make sendings to devices having common instances
				resolveForward(m_study, m_to, devicesFrom, devicesTo, m_dicomFileNamesFrom, m_stagedTo, m_forwardToCommonDevices);
				resolveForward(m_study, m_to, devicesTo, devicesFrom, m_dicomFileNamesTo, m_stagedFrom, m_forwardToCommonDevices);

				// The target storestate.rec receives the union of both ForwardDevices lists, space
				// separated. For example, "A B" and "B C" give A, B and C in HashSet order.
				// Nothing is written if the target list is null or the union added nothing.
				if(devicesTo != null) {
					boolean changed = true;
					if(devicesFrom == null) {
						devicesFrom = new HashSet<String>(devicesTo);
					} else {
						changed = devicesFrom.addAll(devicesTo);
					}
					if(changed) {
						//devicesFrom contains the updated set, written to disc here

						IMProperties props = new IMProperties();
						props.recRead(toInfo+"/storestate.rec");
						String devs = "";
						for(String dev: devicesFrom) {
							devs += " "+dev;
						}
						if(devs.length()>0) {
							// Each device was appended with a leading space, so the first one is
							// dropped here.
							devs = devs.substring(1);
						}
						Helper.DEBUG("collected ForwardDevices unio:"+devs);
						props.setProperty("ForwardDevices", devs);
						props.recWrite(toInfo+"/storestate.rec");
					}
				}
				
			}
			
			Helper.INFOLOG("Resolver was able to resolve, study:"+m_study+" ,from:"+m_from+" ,to:"+m_to);

			return 0;
			
		} else {
			Helper.INFOLOG("Resolver found differing files that it couldn't resolve for study: "+m_study+" ,from:"+m_from+" ,to:"+m_to);
			return 1;
		}
	}
	
	/**
	 * Starts forwards of DicomNames from the given folder to each device in devicesOther, skipping
	 * devices already in devicesFrom unless commonIncluded is set. When commonIncluded holds and
	 * devicesOther is null, the common devices from the rules merge are used instead; a non-null
	 * devicesOther is used as given.
	 */
	private void resolveForward(String study, String from, Set<String> devicesFrom, Set<String> devicesOther, List<String> DicomNames, Set<String> stagedDevices, boolean commonIncluded) {
		if(commonIncluded && m_devicesCommon.size() > 0) {
			Helper.DEBUG("adding common to other:"+Helper.toString(m_devicesCommon));
			if(devicesOther == null) {
				devicesOther = new HashSet<String>();
				devicesOther.addAll(m_devicesCommon);
			}
		}

		if(devicesOther != null && !devicesOther.isEmpty()) {
			//initiate forwards for DicomNames to Devices

			final ReferenceCounter dirRefs = new ReferenceCounter("STUDYDIR", study);
			// The study directory's reference counter is loaded once and used below to add child
			// references for staged devices.
			dirRefs.load();
			String studyParent = null;
			try{
				studyParent = DotcomConfig.selfParent();
			}catch(IMException imex) {
				Helper.defaultCatch(imex);
			}

			// The first PbR file found in the folder, if any, is passed to every forward and
			// guarded by an object reference while each forward starts.
			String pbRFile = null;
			try (DirectoryStream<Path> ds = Helper.getDirectoryStream(from, "PbR*")){
				if(ds != null) {
					for(Path path: ds) {
						if(path == null) continue;
						final Path fileNamePath = path.getFileName();
						if(fileNamePath == null) continue;
						pbRFile = fileNamePath.toString();
						break;
					}
				}
			} catch(IOException ie) {
				Helper.defaultCatch(ie);
			}

			for(String dev : devicesOther) {

				if(devicesFrom != null && devicesFrom.contains(dev) && !commonIncluded) {
					continue;
				}
				Helper.DEBUG("starting forwards to device: "+dev);
				
				//create the device's rules file if it does not exist yet
				try{
					// A missing rules file for the device is created first, so the read below
					// finds one.
					final String rulesFileName = from+"/.info/fwdrules."+dev;
					if(!new File(rulesFileName).exists()) {
						StudyToolbox.addRulesToFile(rulesFileName, null);
					}
				}catch(IOException ioEx) {
					Helper.defaultCatch(ioEx);
				}
				//check device exists
				try {
					// A device without a row in the target table is skipped. On an SQL error the
					// check is only logged, and forwarding to that device goes on.
					final PreparedStatement ps = IMEnv.getDB().prepareStatement("select HOST from "+IMEnvBase.getEnv("TARGETTBL")+" where ID=?");
					ps.setString(1, dev);
					final ResultSet rs = ps.executeQuery();
					if(rs.next()) {
						rs.close();
					} else {
						rs.close();
						Helper.INFOLOG("Repository Resolver does not autoforward "+study+" to "+dev+" because device no longer exists.");
						continue;
					}
				} catch(SQLException sqlEx) {
					Helper.defaultCatch(sqlEx);
				}
				//start sendings
				for(String objectFile: DicomNames) {
					//try rules file
					Helper.DEBUG("Starting object forward to device: "+dev+" from: "+from+" filename: "+objectFile);
					Collection<String> rules = null;
					try{
						rules = StudyToolbox.readRulesFromFile(from+"/.info/fwdrules."+dev);
					}catch(IOException ioEx) {
						Helper.defaultCatch(ioEx);
					}
					TreeSet<String> ruleObjects = null;
					// Rules that lack the study entry mean a partial forward: only objects the
					// rules select for the study are sent, and others are logged and skipped.
					if(rules != null && !rules.contains("study")) {
						ruleObjects = new TreeSet<String>();
						StudyToolbox.collectObjectsByRules(study, rules, ruleObjects, null);
						if(!ruleObjects.contains(objectFile)) {
							Helper.INFOLOG("do not autoforward (due to partial fwd)"+study+"/"+objectFile+" to "+dev);
							continue;
						}
					}
					Helper.DEBUG("REALLY forwarding");
					// A device staged on the other side that has no child reference yet and is not
					// this study's parent gets a child_ referrer on the study directory before the
					// send.
					if(stagedDevices.contains(dev) &&
							!dirRefs.containsReferrer("child_"+dev) &&
							!dev.equals(studyParent)) {
						Helper.INFOLOG("Adding child_"+dev+" reference to study "+study+" (forwarding to a staged device having no reference set yet; study parent: "+studyParent+")");
						dirRefs.createReferrer("child_"+dev);
					}
					
					// The PbR reference, named after the object file, is held only while the
					// forward is started and is removed right after.
					if(pbRFile != null) {
						ReferenceCounter.addReference("OBJECTFILE", study+"/"+pbRFile, "startafwd_" + objectFile);
					}
					DcAutoForward.startForwardToDev(m_context, study, objectFile, pbRFile, null, dev, null, false);
					if(pbRFile != null) {
						ReferenceCounter.removeReference("OBJECTFILE", study+"/"+pbRFile, "startafwd_" + objectFile);	
					}
				}
			}
		}
	}
	
	/**
	 * Splits a whitespace-separated device list into a set. A null list gives an empty set, and
	 * duplicate names collapse.
	 */
	private Set<String> getDevices(String prop) {
		final Set<String> devices = new HashSet<String>();
		if(prop == null) {
			return devices;
		}
		for(StringTokenizer fwds = new StringTokenizer(prop);fwds.hasMoreTokens();) {
			devices.add(fwds.nextToken());
		}
		return devices;
	}
	
	/**
	 * Accepts a differing fwdrules file and records what the target should hold. A "study" rule in
	 * 'from' needs nothing recorded, and one in 'to' records "study". Otherwise both rule sets are
	 * joined one per line, and the device becomes a common device when any merged line starts with
	 * series. If either file cannot be read, the difference is accepted unchanged. The method
	 * always returns true.
	 */
	private boolean canResolveFwdrule(String study, String from, String to, String name) {
		Collection<String> fromRules = null;
		try{
			fromRules = StudyToolbox.readRulesFromFile(from+"/.info/"+name);
			Helper.DEBUG("fromrules:"+fromRules);
		}catch(IOException ioEx) {
			Helper.defaultCatch(ioEx);
		}
		Collection<String> toRules = null;
		try{
			toRules = StudyToolbox.readRulesFromFile(to+"/.info/"+name);
			Helper.DEBUG("torules:"+toRules);
		}catch(IOException ioEx) {
			Helper.defaultCatch(ioEx);
		}
		if(fromRules != null && toRules != null) {
			if(fromRules.contains("study")) {
				Helper.DEBUG("fromrules contains study");
				return true;
			}
			if(toRules.contains("study")) {
				Helper.DEBUG("torules contains study");
				m_forwardRules.setProperty(name, "study");
				//set forward rule -> it will be written to files if everything goes ok
				return true;
			}
			String newContent = "";
			String deviceName = null;
			try{
				// A name no longer than the "fwdrules." prefix makes substring throw. The error is
				// logged and deviceName stays null, so no common device is recorded.
				deviceName = name.substring("fwdrules.".length());
			} catch(Throwable th) {
				Helper.defaultCatch(th);
			}
			//rules don't match -> merge then
			
			fromRules.addAll(toRules);
			for(String line:fromRules) {
				
				if(deviceName != null &&
						line.startsWith("series")) {
					m_forwardToCommonDevices = true;
					m_devicesCommon.add(deviceName);
					Helper.DEBUG("added to common devices:"+deviceName);
				}

				newContent += line+"\n";
			}
			Helper.DEBUG("new rules:"+newContent);
			m_forwardRules.setProperty(name, newContent);
			return true;
		}
		return true;
	}
	
	/**
	 * The two files are already known to differ. An empty 'to' fingerprint is accepted. An empty
	 * 'from' one is accepted with the 'to' fingerprint kept. Two non-empty fingerprints refuse
	 * resolving, and an unreadable file (null) is accepted.
	 */
	private boolean canResolveFingerprint(String study, String from, String to) {
		final String fpFrom = Helper.readTextFile(from+"/.info/fingerprint");
		final String fpTo = Helper.readTextFile(to+"/.info/fingerprint");
		if(fpFrom !=null && fpTo != null) {
			if(fpTo.length() == 0) {
				return true;
			} else if(fpFrom.length() == 0) {
				m_keepToFingerprint  = true;
				return true;
			} else {
				Helper.INFOLOG("The 'fingerprint' files could not be resolved, from:"+from+"/.info/fingerprint to:"+to+"/.info/fingerprint");
				Helper.INFOLOG("'From' content:"+fpFrom);
				Helper.INFOLOG("'To' content:"+fpTo);
				return false;
			}
		} 
		return true;
	}
	
	/**
	 * Only the ForwardDevices key may differ between the two storestate.rec files. Its two values
	 * are kept for the forward step, and any other differing key refuses. On success, both
	 * StagedDevices lists are parsed into fresh sets without the NULL token.
	 */
	private boolean canResolveStorestate(String study, String from, String to) {

		final String fromInfo = from+"/.info";
		final String toInfo   = to+"/.info";

		IMProperties fromProps = new IMProperties();
		fromProps.recRead(fromInfo+"/storestate.rec");
		IMProperties toProps = new IMProperties();
		toProps.recRead(toInfo+"/storestate.rec");

		final List<String> diffKeys = fromProps.getDiferringKeys(toProps);
		if(diffKeys.size()>0) {
			//check keys if resolvable or check keys for merging process
			for(String key:diffKeys) {
				final String fromVal = fromProps.getProperty(key);
				final String toVal = toProps.getProperty(key);
				if("ForwardDevices".equals(key)) {
					//do forwards for the differences
					Helper.DEBUG("Found difference in ForwardDevices, from:"+fromVal+" ,to:"+toVal);
					m_forwardDevicesFrom = fromVal;
					m_forwardDevicesTo = toVal;
				} else {
					//report!!!
					Helper.INFOLOG("Found NOT resolveable difference in storestate.rec files, key is: "+key+". In 'from' folder "+from+" value is: "+fromVal+". In 'to' folder "+to+" value is: "+toVal);
					return false;
				}
			}
		}

		m_stagedFrom = new HashSet<String>();
		String stagedDevices = fromProps.getProperty( "StagedDevices", "");
		for(StringTokenizer st = new StringTokenizer(stagedDevices);st.hasMoreTokens();) {
			String dev = st.nextToken();
			if(!"NULL".equals(dev)) {
				m_stagedFrom.add(dev); //staged devices from
			}
		}
		
		m_stagedTo = new HashSet<String>();
		stagedDevices = toProps.getProperty( "StagedDevices", "");
		for(StringTokenizer st = new StringTokenizer(stagedDevices);st.hasMoreTokens();) {
			String dev = st.nextToken();
			if(!"NULL".equals(dev)) {
				m_stagedTo.add(dev); //staged devices to
			}
		}

		Helper.DEBUG("canResolveStorestate returns true");
		return true;
	}
	
	/**
	 * Calls DcActionImpl.processLateObject for each regular file in toRun, passing signFiles as
	 * the other folder. Subfolders are skipped, IO errors are logged, and the result is always
	 * true.
	 */
	private boolean resolveProcessLate(String study, String toRun, String signFiles) {
		Helper.DEBUG("toRun:"+toRun+", signFiles:"+signFiles);
		try( DirectoryStream<Path> objects= Helper.getDirectoryStream(toRun, null)) {
	         for (Path object: objects) {
	             if(!Files.isDirectory(object)) {
	            	 DcActionImpl.processLateObject(study, toRun, signFiles, object.getFileName().toString());
	             }
	         }
	         
		}catch (IOException e1) {
			Helper.defaultCatch(e1);
		}
		return true;
	}
	
	/**
	 * Compares each entry of from with the entry of the same name in to. Only .info is recursed
	 * into, and only at the root; other subfolders are logged and skipped. Root files are recorded
	 * in m_dicomFileNamesFrom. Files present on both sides with different content go to the data
	 * or .info difference list, and a file missing from to adds no difference.
	 */
	private void checkFolder(String from, String to, boolean inRoot) {

		try (DirectoryStream<Path> ds = Helper.getDirectoryStream(from, null)){
			if(ds == null) return;
			for(Path path:ds) {
				final String relName = path.getFileName().toString();
				final String absName = path.toAbsolutePath().toString();
				final String toAbsName = to+"/"+relName;
				Helper.DEBUG("checking: "+relName);
				if(Files.isDirectory(path)) {
					//if directory -> try catch recursion
					if(inRoot && ".info".equals(relName)) {
						Helper.DEBUG(".info directory found");
						checkFolder(absName, toAbsName, false);
						continue;
					} else {
						Helper.ERRORLOG("Invalid directory found: "+absName);
						continue;
					}
				} else {
					// remember files res names
					if(inRoot) {
						//PbR cannot be in common directory -> resolving is cancelled
						if(relName.startsWith("PbR")) {
							Helper.DEBUG("PbR found in 'from': "+relName);
							// A 'from' PbR file passes only if every PbR file in to has the same
							// name. The first differing name sets the conflict and ends the whole
							// scan at once.
							try(DirectoryStream<Path> dsTo = Helper.getDirectoryStream(to, "PbR*")) {
								if(dsTo != null) {
									for(Path pathTo:dsTo) {
										if(pathTo == null) continue;
										String pbrToRelname = pathTo.getFileName().toString();
										if(pbrToRelname.equals(relName)) {
											Helper.DEBUG("Same PbR found in 'to', will check if they are different.");
											continue;
										} else {
											Helper.INFOLOG("Found PbR files with different names in 'from': "+relName+" and 'to': "+pbrToRelname+" resolving is cancelled.");
											m_pbrConflict = true;
											return;
										}
									}
								}
							}
						}
						m_dicomFileNamesFrom.add(relName);
						Helper.DEBUG("added to 'from': "+relName);
					}
					final Path fileNamePath = path.getFileName();
					if(fileNamePath != null) {
						final File toFile = new File(toAbsName);
						if(toFile.exists()) {
							//compare 2 files if necessary
							try {
								// Identical files need no entry. A differing file counts as a data
								// difference at the root and as an .info difference one level
								// down, and a compare error is only logged.
								if(Helper.filesAreIdentical(new File(absName), toFile)) {
									Helper.DEBUG("identical files: "+absName+" AND "+toAbsName);
									continue;
								} else {
									if(inRoot) {
										Helper.INFOLOG("DIFFERENT DICOM files: "+absName+" AND "+toAbsName);
										m_diffDicomRelNames.add(relName);
									} else {
										Helper.DEBUG("DIFFERENT files: "+absName+" AND "+toAbsName);
										m_diffInfoRelNames.add(relName);
									}
								}
							} catch(IOException ie) {
								Helper.defaultCatch(ie);
							}
						} else {
							Helper.DEBUG(toAbsName+" does not exist");
							continue;
						}
					}
				}
			}
		}catch (IOException e1) {
			Helper.defaultCatch(e1);
		}
	}
}
