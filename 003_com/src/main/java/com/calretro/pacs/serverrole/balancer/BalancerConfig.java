/*
 * Fills an HAProxy configuration template by replacing @@NAME@@ macros, then writes the result to
 * standard output or a file. The constructor picks the template path. generate first fills a map
 * from macro names to Generator objects, then reads the template line by line and lets each
 * generator write the text for its macro. Plain values come from SimpleGenerator; BlockGenerator
 * subclasses emit one server line per host of a role, taken from ServerRole. main parses the
 * command line, requires -gen and sends output to the chosen file or to standard output.
 */
package com.calretro.pacs.serverrole.balancer;

import com.calretro.pacs.serverrole.Role;

import mellevex.imsession.IMEnvBase;
import mellevex.tools.cmdline.CmdArgException;
import mellevex.tools.cmdline.CmdArguments;
import mellevex.tools.cmdline.CmdNonOption;
import mellevex.tools.cmdline.CmdOption;
import mellevex.tools.cmdline.CmdSynopsis;
import mellevex.util.IMProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BalancerConfig {
	File           templateFile;
	/**
	 * Maps a macro name to its generator; it is filled on each generate call, and a later put
	 * replaces an earlier entry with the same key.
	 */
	Map<String, Generator> map = new HashMap<>();
	
	static final String COMMAND_NAME = "genBalancerConfig";
	
	BalancerConfig() {
		// The template under HAPROXY_VAR wins when it exists; otherwise the one under
		// HAPROXY_HOME/config is used without checking that it exists, so a missing file shows up
		// as an exception from generate.
		templateFile = new File(IMEnvBase.getEnv("HAPROXY_VAR") + "/" + "haproxy.cfg.template");
		if(!templateFile.exists()) {
			templateFile = new File(IMEnvBase.getEnv("HAPROXY_HOME") + "/config/" + "haproxy.cfg.template");
		}
	}
	
	void setTemplateFile(File templateFile) {
		this.templateFile = templateFile;
	}
	
	void registerDicomGenerators() {
		IMProperties cfg = new IMProperties();
		// Each port is read from pb-scp.cfg, with the matching environment value passed as the
		// default.
		cfg.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/pb-scp.cfg");
		
		String dicomPort = cfg.getProperty("PORT",     IMEnvBase.getEnv("DICOM_PORT"));
		String dicomTlsPort = cfg.getProperty("TLS_PORT", IMEnvBase.getEnv("DICOM_TLS_PORT"));
		
		map.put("DICOM_PORT",     new SimpleGenerator(dicomPort));
		map.put("DICOM_TLS_PORT", new SimpleGenerator(dicomTlsPort));

		// Both registration blocks list the same Registration hosts and differ only in the port.
		map.put("REGISTRATION_SERVERS",        new DicomGenerator(dicomPort));
		map.put("REGISTRATION_SECURE_SERVERS", new DicomGenerator(dicomTlsPort));
	}
	
	void generate(Appendable out) throws IOException {
		registerDicomGenerators();
		map.put("STREAM_SERVERS", new StreamGenerator(IMEnvBase.getEnv("STREAMSERVER_PORT")));
		map.put("STREAM_SECURE_SERVERS", new StreamGenerator(IMEnvBase.getEnv("STREAMSERVER_SECURE_PORT")));
		map.put("INTRACOM_DEFAULT_SERVERS", new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Registration, Role.Stream));
		map.put("INTRACOM_REGISTRATION_SERVERS", new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Registration));
		map.put("INTRACOM_STREAM_SERVERS", new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Stream));
		
		try (BufferedReader br = new BufferedReader(new FileReader(templateFile))) {
		    String line = null;
		    // Macro names are letters, digits, colons and underscores between @@ markers, so both
		    // @@env:NAME@@ and @@STREAM_SERVERS@@ match.
		    Pattern pattern = Pattern.compile("@@([[:_]\\p{Alnum}]+)@@");
		    int lineno = 0;
		    while( null != (line = br.readLine())) {
		    	lineno++;
		    	Matcher m = pattern.matcher(line);
		    	int start = 0;
		    	// find(start) resumes after the previous macro, so each macro on a line is
		    	// replaced and the text between macros is kept.
		    	while(m.find(start)) {
		    		Generator generator = null;
		    		String macroName = m.group(1);
		    		
		    		// The env: prefix is matched case-insensitively, and substring(4) drops those
		    		// four characters. An unset variable or an unknown macro is reported on
		    		// stderr, and the original @@...@@ text is written back unchanged.
		    		if(macroName.toLowerCase().startsWith("env:")) {
		    			String envVar = macroName.substring(4);
		    			String value = IMEnvBase.getEnv(envVar);
		    			if(value == null) {
		    				System.err.println("Unrecognized environment variable '"+envVar+"' in line #"+lineno);
		    				value = m.group(0);
		    			}
		    			generator = new SimpleGenerator(value);
		    		} else {
		    			generator = map.get(macroName);
		    			if(generator == null) {
			    			System.err.println("Unrecognized macro '"+m.group(1)+"' in line #"+lineno);
			    			generator = new SimpleGenerator(m.group(0));
		    			}
		    		}
		    		
		    		// A block generator takes the text before the macro as its line prefix instead
		    		// of having it written once. A template line "    @@STREAM_SERVERS@@" with two
		    		// Stream hosts yields two indented server lines; with no hosts that prefix
		    		// text is not written at all.
		    		if(generator instanceof BlockGenerator) {
		    			((BlockGenerator)generator).setLinePrefix(line.substring(start, m.start()));
		    		} else {
		    			out.append(line, start, m.start());
		    		}
		    		generator.write(out);
		    		start = m.end(); // update start of unprocessed part of the line
		    	}
		    	// The tail after the last macro, or the whole line when no macro matched, is
		    	// written and followed by a newline; after a block this adds a line holding only
		    	// the tail.
		    	out.append(line.substring(start));
		    	out.append("\n");
		    }
		}		
	}
	
	public static void main(String[] args) throws IOException {
		CmdArguments cmdArgs = 
				new CmdArguments(COMMAND_NAME, "Generates load balancer (haproxy) configuration file");

		cmdArgs.addSynopsis(
				new CmdSynopsis(COMMAND_NAME)
					.appendOptionArg("-template", "file", true)
					.appendOptionArg("-out", "file", true)
					.appendOption("-gen", false));
		
		cmdArgs.addOption(new CmdNonOption("Generic options"));
		cmdArgs.addOption(new CmdOption("-help",     0, "Print this help"         ));
		cmdArgs.addOption(new CmdOption("-template", 1, "Load balancer template file (default: use the config file(s) at the official location)"));
		cmdArgs.addOption(new CmdOption("-out",      1, "Output file (default: standard output)"));
		cmdArgs.addOption(new CmdOption("-gen",      0, "Do generate the HA-Proxy configuration file (default: print usage)"));
		
		try {
			// A false result from parse ends the program without generating anything.
			if(!cmdArgs.parse(args)) return;
		} catch (CmdArgException cae) {
			System.exit(1);
		}
		
		// Without -gen only the usage text is printed, and the exit status is 1.
		if(!cmdArgs.isSet("-gen")) {
			cmdArgs.printUsage();
			System.exit(1);
		}
			
		BalancerConfig bc = new BalancerConfig();
		
		if(cmdArgs.isSet("-template")) {
			String template = cmdArgs.getArgument("-template", 1);
			if(template != null) {
				bc.setTemplateFile(new File(template));
			}
		}
		String  outputFile = null;
		PrintStream out    = System.out;
		if(cmdArgs.isSet("-out")) {
			outputFile = cmdArgs.getArgument("-out", 1);
			if(outputFile != null) {
				// PrintStream(File) creates the file or truncates an existing one.
				out = new PrintStream(new File(outputFile));
			}
		}
		
		try {
			bc.generate(out);
		} finally {
			// Only a stream opened for -out is closed; System.out stays open.
			if(outputFile != null) {
				out.close();
			}
		}
	}
}
