/*
 * Builds an HAProxy configuration by copying a template line by line and replacing each @@NAME@@
 * macro with generated text. The constructor picks the template file. generate then registers one
 * generator per known macro name in the map, scans the template and writes every line to the given
 * output. Macros written as @@env:VAR@@ are filled from the environment instead of the map. main
 * parses the command line, applies the optional template and output file, and calls generate.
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

	/**
	 * This is the template that generate reads. The constructor sets it, and setTemplateFile can
	 * replace it before generate runs.
	 */
	File templateFile;
	/**
	 * Maps a macro name to its generator. It is filled at the start of generate, before the
	 * template is scanned.
	 */
	Map<String, Generator> map = new HashMap<>();
	static final String COMMAND_NAME = "genBalancerConfig";

	BalancerConfig() {
		// The instance template under HAPROXY_VAR wins. The generic one under HAPROXY_HOME is used
		// only when the first is absent, and its own existence is not checked here.
		templateFile = new File(IMEnvBase.getEnv("HAPROXY_VAR") + "/haproxy.cfg.template");
		if (!templateFile.exists()) {
			// Fall back to the generic template
			templateFile = new File(IMEnvBase.getEnv("HAPROXY_HOME") + "/config/haproxy.cfg.template");
		}
	}

	void setTemplateFile(File templateFile) {
		this.templateFile = templateFile;
	}

	void registerDicomGenerators() {
		IMProperties cfg = new IMProperties();
		// PORT and TLS_PORT from this file take precedence. DICOM_PORT and DICOM_TLS_PORT from the
		// environment are the defaults when a key is missing.
		cfg.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/pb-scp.cfg");
		String dicomPort = cfg.getProperty("PORT", IMEnvBase.getEnv("DICOM_PORT"));
		String dicomTlsPort = cfg.getProperty("TLS_PORT", IMEnvBase.getEnv("DICOM_TLS_PORT"));
		map.put("DICOM_PORT", new SimpleGenerator(dicomPort));
		map.put("DICOM_TLS_PORT", new SimpleGenerator(dicomTlsPort));
		// The registration server lists reuse the same plain and TLS ports as the DICOM port
		// macros.
		map.put("REGISTRATION_SERVERS", new DicomGenerator(dicomPort));
		map.put("REGISTRATION_SECURE_SERVERS", new DicomGenerator(dicomTlsPort));
	}

	void generate(Appendable output) throws IOException {

		registerDicomGenerators();
		map.put("STREAM_SERVERS", new StreamGenerator(IMEnvBase.getEnv("STREAMSERVER_PORT")));
		map.put("STREAM_SECURE_SERVERS", new StreamGenerator(IMEnvBase.getEnv("STREAMSERVER_SECURE_PORT")));
		// All intracom lists share INTRACOM_SERVICE_PORT and differ only in the roles passed. The
		// default list covers both Registration and Stream hosts.
		map.put("INTRACOM_DEFAULT_SERVERS",
				new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Registration, Role.Stream));
		map.put("INTRACOM_REGISTRATION_SERVERS",
				new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Registration));
		map.put("INTRACOM_STREAM_SERVERS",
				new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Stream));
		map.put("INTRACOM_MEDIA_SERVERS", new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Media));
		map.put("INTRACOM_FORWARD_SERVERS",
				new IntraComGenerator(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"), Role.Forward));

		try (BufferedReader br = new BufferedReader(new FileReader(templateFile));) {
			// Macro names may contain letters, digits, colon and underscore between double at
			// signs. For example, @@env:HOME_DIR@@ matches with group 1 equal to env:HOME_DIR.
			Pattern pattern = Pattern.compile("@@([[:_]\\p{Alnum}]+)@@");
			int lineno = 0;
			String line = null;
			while (null != (line = br.readLine())) {
				++lineno;
				Matcher m = pattern.matcher(line);
				// start marks how much of this line has been written. Each match writes from start
				// and then moves start past the macro.
				int start = 0;
				while (m.find(start)) {

					Generator generator = null;
					String macroName = m.group(1);						
						// The env: prefix is matched in any letter case, and its four characters
						// are cut off to get the variable name. An unset variable is reported, and
						// the whole macro text is kept as the value.
						if (macroName.toLowerCase().startsWith("env:")) {
							String envVar = macroName.substring(4);
							String value = IMEnvBase.getEnv(envVar);
							if (value == null) {
								System.err.println("Unrecognized environment variable '" + envVar + "' in line #" + lineno);
								value = m.group(0);
							}
							generator = new SimpleGenerator(value);
						} else {						
						// Get appropriate generator
						generator = map.get(macroName);
						// An unknown macro is reported on standard error with its line number. It
						// falls back to a SimpleGenerator holding the literal macro text instead
						// of stopping generation.
						if (generator == null) {
							System.err.println("Unrecognized macro '" + m.group(1) + "' in line #" + lineno);
							generator = new SimpleGenerator(m.group(0));
						}
					}
					// Insert block prefix if any + stuff up to the macro
					if (generator instanceof BlockGenerator) {
						((BlockGenerator) generator).setLinePrefix(line.substring(start, m.start()));
					} else {
						output.append(line, start, m.start());
					}
					// A BlockGenerator receives the text before the macro as its line prefix
					// instead of having it written here. Other generators follow text already
					// written. For '  server @@DICOM_PORT@@ x', '  server ' goes out first, then
					// the generator output, then ' x'.
					generator.write(output);
					// Continue with the end of the line
					start = m.end();
				}
				// The text after the last macro is written, and every line ends with \n whatever
				// line ending the template used.
				output.append(line.substring(start));
				output.append("\n");
			}
		}
	}

	public static void main(String[] args) throws IOException {

		CmdArguments cmdArgs = new CmdArguments(COMMAND_NAME, "Generates load balancer (haproxy) configuration file");

		cmdArgs.addSynopsis(new CmdSynopsis(COMMAND_NAME)
				.appendOptionArg("-template", "file", true)
				.appendOptionArg("-out", "file", true)
				.appendOption("-gen", false));

		cmdArgs.addOption(new CmdNonOption("Generic options"));
		cmdArgs.addOption(new CmdOption("-help", 0, "Print this help"));
		cmdArgs.addOption(new CmdOption("-template", 1, "Load balancer template file (default: use the config file(s) at the official location)"));
		cmdArgs.addOption(new CmdOption("-out", 1, "Output file (default: standard output)"));

		cmdArgs.addOption(new CmdOption("-gen", 0, "Do generate the HA-Proxy configuration file (default: print usage)"));

		try {
			// A false result from parse ends the program without generating anything.
			if (!cmdArgs.parse(args)) {
				return;
			}
		} catch (CmdArgException cae) {
			// Invalid arguments end the process with exit status 1.
			System.exit(1);
		}

		// Generate only when -gen is given explicitly, otherwise print usage
		if (!cmdArgs.isSet("-gen")) {
			// Without -gen the usage is printed and the exit status is 1, even when the other
			// options were valid.
			cmdArgs.printUsage();
			System.exit(1);
		}

		BalancerConfig bc = new BalancerConfig();

		// Handle -template
		if (cmdArgs.isSet("-template")) {
			String template = cmdArgs.getArgument("-template", 1);
			if (template != null) {
				bc.setTemplateFile(new File(template));
			}
		}

		// Handle output
		String outputFile = null;
		PrintStream out = System.out;
		if (cmdArgs.isSet("-out")) {
			outputFile = cmdArgs.getArgument("-out", 1);
			if (outputFile != null) {
				// If the output file cannot be opened, the FileNotFoundException propagates out of
				// main as an IOException.
				out = new PrintStream(new File(outputFile));
			}
		}

		try {
			bc.generate(out);
		} finally {			
			// Only a stream opened for -out is closed, so System.out stays open.
			if (outputFile != null) {
				out.close();
			}
		}
	}

}
