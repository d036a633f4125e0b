/*
 * Runs openssl through Helper.runCommandEx to check the private key named by OPENSSL_PRIVKEY, to
 * create a certificate signing request, and to check that the default certificate's modulus
 * matches that key. After a request succeeds, the subject fields are saved to ssldef.cfg, and
 * getSSLrequestDefaults reads them back to prefill the next request. Other helpers start the
 * post-upload restart script and copy the ".backup" certificate over the default one. All paths
 * come from environment lookups through IMEnvBase. Failures are logged and then either returned as
 * localized text (key check) or thrown as EPException.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.settings.SSLGenerateData;
import com.calretro.pacs.modules.gwt.exception.EPException;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SSLToolbox {
	
	/**
	 * Resolved once when the class loads. This is the properties file that generateSSLrequest
	 * writes and getSSLrequestDefaults reads.
	 */
	private static final String SSL_DEFAULTS_FILE = IMEnvBase.getEnv("CONF")+"/ssldef.cfg";
	
	/**
	 * The backup path is the default certificate path plus ".backup". restoreFromBackup copies
	 * this file back over that path.
	 */
	public static final String SSL_CERT_BAKCUPFILE = IMEnvBase.getEnv("OPENSSL_CERT_DEFAULT")+".backup";
	
	/**
	 * Each constant's val is the property key used in the defaults file, taken exactly as written,
	 * including the trailing space in COUNTRY and STATE. Saving and loading both go through
	 * getVal, so changing a string leaves values saved under the old key unread.
	 */
	public static enum SSLDef {
		COUNTRY("country "),
		STATE("state "),
		CITY("city"),
		COMPANY("company"),
		ORGANIZATION("organization"),
		COMMONNAME("commonname"); 
		
		String val;
		
		SSLDef(String val) {
			this.val = val;
		}
		
		public String getVal() {
			return val;
		}
		
	}
	
	/**
	 * If the SSL private key is good
	 * @return String error or null
	 * @throws EPException if exception is catched
	 */
	public static String checkSSLprivkey() throws EPException {
		// Returns null when the key passes, or a localized message instead of throwing when it
		// does not.
		String privkey = IMEnvBase.getEnv("OPENSSL_PRIVKEY");
		if (privkey!=null && new File(privkey).exists()) {
			List<String> cmd = new ArrayList<String>();
			cmd.add("openssl");
			cmd.add("rsa");
			cmd.add("-check");
			cmd.add("-noout");
			cmd.add("-in");
			cmd.add(privkey);
			cmd.add("-passin");
			// The "file:" prefix makes openssl read the key passphrase from the named file.
			cmd.add("file:"+IMEnvBase.getEnv("OPENSSL_PASS_FILE"));
		
			RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[] {}));
			if (runResult.getExitCode()!=0) {
				Helper.ERRORLOG("SSLupload private key check error: "+runResult.getError());
				return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_CHECK_PROBLEM");			
			}
			String out = runResult.getOutput() == null ? null : runResult.getOutput().trim();
			// Passing needs both exit code 0 and trimmed standard output exactly equal to "RSA key
			// ok"; any other text counts as a failure.
			if (!"RSA key ok".equals(out)) {
				Helper.ERRORLOG("SSLupload private key check output problem: "+out);				
				return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_CHECK_PROBLEM");
			}
		} else {
			// An unset variable and a missing file both give this message, which is separate from
			// the check-failed message above.
			return LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_SSL_PRIVKEY_PROBLEM"); 
		}	
		return null;
	}
		
	/**
	 * 
	 * @param data
	 * @return the file name of the new certificate request
	 * @throws EPException
	 */
	public static String generateSSLrequest(SSLGenerateData data) throws EPException {
		
		// All six fields must be non-null; empty strings pass this check and reach openssl
		// unchanged.
		if (data!=null && data.getCity()!=null && data.getCommonname()!=null && data.getCompany()!=null &&
			data.getCountry()!=null && data.getOrganization()!=null && data.getState()!=null) {
								
			List<String> cmd = new ArrayList<String>();
			cmd.add("openssl");
			cmd.add("req");
			cmd.add("-key");
			cmd.add(IMEnvBase.getEnv("OPENSSL_PRIVKEY"));
			cmd.add("-new");
			cmd.add("-sha256");
			cmd.add("-nodes");
			cmd.add("-out");
			// The common name becomes the file name, so "host1" gives OPENSSL_CERT_DIR/host1.csr.
			String newCertFilename = IMEnvBase.getEnv("OPENSSL_CERT_DIR")+"/"+data.getCommonname()+".csr";
			// Rejects a common name that would place the file anywhere but directly in the cert
			// directory. For example, "../x" canonicalizes to a parent one level above, so the
			// check fails and the method throws.
			if (!isDirectlyInside(IMEnvBase.getEnv("OPENSSL_CERT_DIR")+"/", newCertFilename)) {
				Helper.ERRORLOG("generateSSLrequest invalid common name: "+data.getCommonname());
				throw new EPException("generateSSLrequest invalid common name");
			}
			cmd.add(newCertFilename);
			cmd.add("-passin");
			cmd.add("file:"+IMEnvBase.getEnv("OPENSSL_PASS_FILE"));
			cmd.add("-subj");
			// Field values are inserted unescaped into the slash-separated subject, for example
			// "/C=US/ST=S/L=L/O=Co/OU=Radiology/CN=host1".
			cmd.add("/C="+data.getCountry()+"/ST="+data.getState()+"/L="+data.getCity()+
					"/O="+data.getCompany()+"/OU="+data.getOrganization()+"/CN="+data.getCommonname());					
			
			Helper.DEBUG("generateSSLrequest command:"+cmd);
			RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[] {}));
			if (runResult.getExitCode()!=0) {
				Helper.ERRORLOG("generateSSLrequest error: "+runResult.getError());			
				throw new EPException("Error: "+runResult.getError());
			}
			
			//data was correct, save it to the file
			IMProperties props = new IMProperties();
			props.setProperty(SSLDef.COUNTRY.getVal(), data.getCountry());
			props.setProperty(SSLDef.STATE.getVal(), data.getState());
			props.setProperty(SSLDef.CITY.getVal(), data.getCity());
			props.setProperty(SSLDef.COMPANY.getVal(), data.getCompany());
			props.setProperty(SSLDef.ORGANIZATION.getVal(), data.getOrganization());
			props.setProperty(SSLDef.COMMONNAME.getVal(), data.getCommonname());
			props.recWrite(SSL_DEFAULTS_FILE);
						
			// Returns the bare file name, relative to OPENSSL_CERT_DIR.
			return data.getCommonname()+".csr";

		} else {
			Helper.ERRORLOG("generateSSLrequest some data is not present");
			throw new EPException("generateSSLrequest some data is not present");		
		}
		
	}
	
	private static boolean isDirectlyInside(String dir, String fileName) throws EPException {
		try {
			// Canonicalizing resolves ".." and symbolic links before the parent directories are
			// compared.
			File parent = new File(fileName).getCanonicalFile().getParentFile();
			return parent != null && parent.equals(new File(dir).getCanonicalFile());
		} catch (IOException e) {
			Helper.defaultCatch(e);
			throw new EPException("generateSSLrequest path check failed: "+e.getMessage());
		}
	}
	
	/**
	 * For default values of the generation of the SSL certification request
	 * @return 
	 * @throws EPException
	 */
	public static SSLGenerateData getSSLrequestDefaults() throws EPException {
		
		// Only keys found in the file are copied. If there is no file, Organization is set to
		// "Radiology" and the rest keep SSLGenerateData's initial values.
		SSLGenerateData data = new SSLGenerateData();

		if (new File(SSL_DEFAULTS_FILE).exists()) {
			IMProperties props = new IMProperties();
			props.recRead(SSL_DEFAULTS_FILE);
			String v = props.getProperty(SSLDef.COUNTRY.getVal());
			if (v!=null) data.setCountry(v);
			v = props.getProperty(SSLDef.STATE.getVal());
			if (v!=null) data.setState(v);
			v = props.getProperty(SSLDef.CITY.getVal());
			if (v!=null) data.setCity(v);
			v = props.getProperty(SSLDef.COMPANY.getVal());
			if (v!=null) data.setCompany(v);
			v = props.getProperty(SSLDef.ORGANIZATION.getVal());
			if (v!=null) data.setOrganization(v);					
			v = props.getProperty(SSLDef.COMMONNAME.getVal());
			if (v!=null) data.setCommonname(v);		
		} else {
			data.setOrganization("Radiology");
		}
				
		return data;
	}
	
	
	
	/**
	 * Returns normally only when the MD5 digests of the certificate modulus and the private-key
	 * modulus match. A missing key, a failed command, null output or unequal digests each throw.
	 */
	public static void checkSSLCertPrivate() throws EPException {
		Helper.DEBUG("BUU");
		String privkey = IMEnvBase.getEnv("OPENSSL_PRIVKEY");		
		if (privkey!=null && new File(privkey).exists()) {
			// Runs under /bin/sh -c so that the pipe works. The exit code seen is that of the
			// final md5 stage, which is how sh reports a pipeline.
			String[] cm = new String[] { "/bin/sh", "-c", "openssl x509 -in "+IMEnvBase.getEnv("OPENSSL_CERT_DEFAULT")+ " -noout -modulus | openssl md5" };
			Helper.DEBUG("Command 1:"+Helper.toString(cm));
			RunCommandResult res = Helper.runCommandEx(cm, null);

			if (res.getExitCode()!=0) {
				Helper.ERRORLOG("error: "+res.getError()+" , output: "+res.getOutput());
				throw new EPException(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CHECK_CERT_FAILED")+res.getError());
			}

			String out1 = res.getOutput();
			if (out1==null) {
				Helper.ERRORLOG("out1 is null");			
				throw new EPException("out1 is null");			
			}
			
			out1 = out1.trim();

			Helper.DEBUG("out1:"+out1);
			
			cm = new String[] { "/bin/sh", "-c", "openssl rsa -in "+IMEnvBase.getEnv("OPENSSL_PRIVKEY") + " -noout -modulus | openssl md5" };
			Helper.DEBUG("Command 2:"+Helper.toString(cm));
			res = Helper.runCommandEx(cm, null);

			if (res.getExitCode()!=0) {
				Helper.ERRORLOG("error: "+res.getError()+" , output: "+res.getOutput());
				throw new EPException(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CHECK_CERT_FAILED")+res.getError());
			}

			String out2 = res.getOutput();
			if (out2==null) {
				Helper.ERRORLOG("out2 is null");			
				throw new EPException("out2 is null");			
			}
			
			out2 = out2.trim();
			Helper.DEBUG("out2:"+out2);
			
			// Equal digests mean the certificate and the key share the same RSA modulus, so they
			// belong together.
			if (!out1.equals(out2)) {
				Helper.ERRORLOG("Problem: out1 is:"+out1+" and out2 is:"+out2);	
				throw new EPException( LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CHECK_CERT_FAILED_NOTEQUAL"));
			}		
		}	else {		
			throw new EPException( LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CHECK_CERT_NO_PRIVKEY"));
		}
	}
	
	/**
	 * Starts the script and returns at once: it does not wait for the script or read its exit
	 * status. Only a failure to launch raises an exception.
	 */
	public static void restartAfterSSL() throws EPException {
		Helper.DEBUG("BUU4");
		List<String> cmd = new ArrayList<String>();
		cmd.add(IMEnvBase.getEnv("TOOLS_HOME")+"/restartAfterSSL.sh");
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			pb.start();
		} catch(Exception e) {
			Helper.defaultCatch(e);
			throw new EPException("Restarting after SSL upload failed: "+e.getMessage());
		}
	}	
	
	public static void restoreFromBackup() throws EPException {
		File backup = new File(SSL_CERT_BAKCUPFILE);
		// A missing backup is logged and thrown rather than ignored, so the caller knows the
		// certificate was not restored.
		if (backup.exists()) {
			try {
				Helper.copy(backup, new File(IMEnvBase.getEnv("OPENSSL_CERT_DEFAULT")));
			} catch(IOException e) {
				Helper.defaultCatch(e);
				throw new EPException("Restoring SSl cert from backup failed:"+e.getMessage());
			}
		} else {
			Helper.ERRORLOG("Restoring SSl cert from backup failed, backup file does not exist:"+SSL_CERT_BAKCUPFILE);
			throw new EPException("Restoring SSl cert from backup failed, backup file does not exist:"+SSL_CERT_BAKCUPFILE);
		}
	}
}
