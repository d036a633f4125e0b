/*
 * Command-line front end to a cloud DICOM store. main parses options with ArgParser, builds one
 * CloudDicomStore, and treats the first positional argument as the command to dispatch. Each
 * command handler receives the parsed Result and that store, reads its own options and the
 * remaining positional arguments, and prints progress or JSON to standard output. Handlers print
 * usage and exit with status 2 when the arguments match none of their forms; main and store exit
 * with status 1. Single-instance retrieve and delete first look up the series UID through
 * CloudDicomHelper.
 */
package com.calretro.cloud.pacs;

import mellevex.dicom.DicomParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CliTool
{
	/**
	 * Marker searched for in the multipart content type; the boundary value begins right after it.
	 */
	private static final String BOUNDARY = "boundary=";

	/**
	 * Positional argument 0 is the command itself, so at least one filename at index 1 is
	 * required.
	 */
	public static void store(ArgParser.Result argr, CloudDicomStore dicomStore) throws Exception
	{
		if ((argr.getArguments().size() < 2))	{
			help();
			System.exit(1);
		}

		// Without --stoponerror a failed file is reported on standard error and the loop
		// continues; with it the first exception is rethrown and later files are not sent.
		boolean stopOnError = argr.isOption("stoponerror");

		for(int i = 1; i < argr.getArguments().size(); i++) {
			String filename = argr.getArguments().get(i);

			System.out.print("Sending " + filename + " ... ");
			System.out.flush();

			File dicomFile = new File(filename);
			// The stream is closed after each file whether or not the upload succeeds, and the
			// file length on disk is passed as the content length.
			try (FileInputStream dicomFileStream = new FileInputStream(dicomFile);) {
				dicomStore.storeInstance(dicomFileStream, dicomFile.length());
				System.out.println("done");
			}
			catch (Exception ex) {
				System.out.println("error");

				if (stopOnError) {
					throw ex;
				} else {
					System.err.println(ex.getMessage());
				}
			}
		}
	}

	/**
	 * Takes the first form that matches: instance metadata when both --study and --instance are
	 * set, study metadata with --study alone, otherwise a raw DICOMweb URI as the single
	 * positional argument; --includefield replaces the default DicomParser tag list.
	 */
	public static void search(ArgParser.Result argr, CloudDicomStore dicomStore) throws Exception
	{
		if(argr.isOption("study") && argr.isOption("instance")) {
			String study = argr.getOption("study");
			String instance = argr.getOption("instance");
			String includefield = argr.getOption("includefield");

			System.out.println(
				null != includefield
					? dicomStore.getObjectMetadataJson(study, instance, includefield)
					: dicomStore.getObjectMetadataJson(study, instance, DicomParser.DicomTagsToQuery)
			);
		}
		else if(argr.isOption("study")) {
			String study = argr.getOption("study");
			String includefield = argr.getOption("includefield");
			System.out.println(
				null != includefield
					? dicomStore.getStudyMetadataJson(study, includefield)
					: dicomStore.getStudyMetadataJson(study, DicomParser.DicomTagsToQuery)
			);
		}
		else if(argr.getArguments().size() == 2) {
			// For 'studies?PatientName=CTA&fuzzymatching=true' the path is "studies" and params
			// become PatientName=CTA and fuzzymatching=true.
			URI uri = new URI(argr.getArguments().get(1));

			String dicomWebPath = uri.getPath();
			String query = uri.getQuery() != null ? uri.getQuery() : "";

			Map<String, String> params = new HashMap<>();
			// A pair without exactly one '=' is kept whole as a key with an empty value, so
			// "a=b=c" becomes key "a=b=c"; an absent query yields one entry whose key and value
			// are both empty.
			for(String p : query.split("&")) {
				String[] pp = p.split("=");
				if(pp.length == 2) {
					params.put(pp[0], pp[1]);
				} else {
					params.put(p, "");
				}
			}

			System.out.println(dicomStore.searchForInstances(dicomWebPath, params));
		}
		else {
			help();
			System.exit(2);
		}
	}

	/**
	 * The instance form writes one object to the given output file; the study form writes each
	 * multipart part as its own file in the given directory.
	 */
	public static void retrieve(ArgParser.Result argr, CloudDicomStore dicomStore) throws Exception
	{
		if(argr.isOption("study") && argr.isOption("instance") && argr.getArguments().size() == 2) {
			String study = argr.getOption("study");
			String instance = argr.getOption("instance");
			String outputFile = argr.getArguments().get(1);

			// retrieveInstance needs study, series and instance UIDs, so the series is read from
			// the instance metadata first.
			String series = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, instance);

			try(FileOutputStream fos = new FileOutputStream(outputFile)) {
				dicomStore.retrieveInstance(study, series, instance, fos);
			}
		}
		else if(argr.isOption("study") && argr.getArguments().size() == 2) {
			String study = argr.getOption("study");
			String outputDir = argr.getArguments().get(1);

			// The whole study reply is collected in memory before parsing, because the part
			// offsets index into that single byte array.
			try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				System.out.print("Retrieving study ... ");
				System.out.flush();

				String contentType = dicomStore.retrieveStudyMultipart(study, baos);

				System.out.println("done");

				// Only a multipart reply can be split; any other content type stops the command
				// with an exception.
				if(!contentType.startsWith("multipart")) {
					throw new Exception("Returned data is not multipart, but: " + contentType);
				}

				// Extract the boundary string from the content-type header
				int idxBoundary = contentType.indexOf(CliTool.BOUNDARY);
				if(idxBoundary == -1) {
					throw new Exception("Can't located boundary in: " + contentType);
				}

				// For "multipart/related; boundary=abc; type=x" the boundary is "abc"; when no ';'
				// follows the marker, it runs to the end of the header.
				int idxEnd = contentType.indexOf(';', (idxBoundary + CliTool.BOUNDARY.length()));
				if(-1 == idxEnd) {
					idxEnd = contentType.length();
				}

				String boundary = contentType.substring(idxBoundary + CliTool.BOUNDARY.length(), idxEnd);
				System.out.print("Parsing multipart data ... ");
				System.out.flush();

				byte[] bytes = baos.toByteArray();

				// Each returned part carries start and end offsets into bytes, the same array
				// sliced below.
				MultipartParser mpp = new MultipartParser(boundary);
				List<MultipartParser.Part> parts = mpp.parse(bytes);

				System.out.println("done");

				// At least one digit, so a single part still gets a valid format width
				int digits = Math.max(1, (int) Math.ceil(Math.log10(parts.size())));

				for(int i = 0; i < parts.size(); i++) {
					MultipartParser.Part part = parts.get(i);
					// Indices are zero-padded to the computed width, e.g. 250 parts give width 3
					// and names study_000.dcm through study_249.dcm.
					String partFilename = study + "_" + String.format("%0" + digits + "d", i) + ".dcm";

					Path partPath = Paths.get(outputDir, partFilename);

					System.out.print("Writing part " + i + "/" + (parts.size() - 1) + " to " + partPath + " ... ");
					System.out.flush();

					// getEnd() serves as the exclusive upper bound of copyOfRange.
					byte[] partBytes = Arrays.copyOfRange(bytes, part.getStart(), part.getEnd());

					Files.write(partPath, partBytes);

					System.out.println("done");
				}
			}
		}
		else {
			help();
			System.exit(2);
		}
	}

	/**
	 * Accepts only the form with both --study and --instance and prints whether that instance
	 * exists.
	 */
	public static void checkInstance(ArgParser.Result argr, CloudDicomStore dicomStore) throws Exception
	{
		if(argr.isOption("study") && argr.isOption("instance")) {
			String study = argr.getOption("study");
			String instance = argr.getOption("instance");

			if (dicomStore.checkInstanceExist(study, instance)){
				System.out.println("Instance Exist");
			}else{
				System.out.println("Instance not exist");
			}
		}
		else {
			help();
			System.exit(2);
		}
	}

	public static void delete(ArgParser.Result argr, CloudDicomStore dicomStore) throws Exception
	{
		if(argr.isOption("study") && argr.isOption("instance")) {
			String study = argr.getOption("study");
			String instance = argr.getOption("instance");

			// Deleting one instance needs its series UID, read from the stored metadata before the
			// delete call.
			String series = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, instance);

			dicomStore.deleteInstance(study, series, instance);
		}
		else if(argr.isOption("study")) {
			String study = argr.getOption("study");
			dicomStore.deleteStudy(study);
		}
		else {
			help();
			System.exit(2);
		}
	}

	/**
	 * Prints the usage text to standard output; it runs for the help command and from handlers
	 * before they exit on bad arguments.
	 */
	public static void help()
	{
		System.out.println("Usage:");
		System.out.println("  java -cp $CLASSPATH com.calretro.cloud.pacs.CliTool <command> [<args>]");
		System.out.println("  cloud.sh <command> [<args>]");
		System.out.println();
		System.out.println("Commands:");
		System.out.println("  help");
		System.out.println("    Prints this help message");
		System.out.println();
		System.out.println("  store [--stoponerror] <filename> [<filenames>...]");
		System.out.println("    Store file(s) into the cloud DICOM Store");
		System.out.println();
		System.out.println("  search <uri>");
		System.out.println("    Invoke searchForInstances() with the given dicom web path. E.g.");
		System.out.println("      'studies?PatientName=CTA&fuzzymatching=true'");
		System.out.println("      'studies/<study>/instances?SOPInstanceUID=<instance>&includefield=all'");
		System.out.println();
		System.out.println("    You can also pipe it to jq:");
		System.out.println("      Get a list of all studies:");
		System.out.println("        ./cloud.sh search studies | jq '.[] | {study: .\"0020000D\".Value[0], patient: .\"00100010\".Value[0].Alphabetic}'");
		System.out.println("      Get a list of all objects in a study:");
		System.out.println("        ./cloud.sh search 'studies/<study>/instances?includefield=SOPInstanceUID' | jq '.[] | .\"00080018\".Value[0]'");
		System.out.println("      Get the number of objects in a study:");
		System.out.println("        ./cloud.sh search 'studies/<study>/instances' | jq length");
		System.out.println();
		System.out.println("  search --study=<study> --storepath=<dicomstore path including project name> [--includefield=<fields>]");
		System.out.println("  search --study=<study> --storepath=<dicomstore path including project name> --instance=<instance> [--includefield=<fields>]");
		System.out.println("    Retrieve metadata of the instance(s) in JSON. These calls essentially just");
		System.out.println("    wrap the URI based invocation.");
		System.out.println("    By default the default DICOM tags are requested based on Dcfields in the");
		System.out.println("    database. This means that you need a local server running for these calls to");
		System.out.println("    work. Or you could manually set the requested DICOM tags with:");
		System.out.println("      --includefield=all");
		System.out.println("    (which won't include all the fields)");
		System.out.println();
		System.out.println("  retrieve --study=<study> --storepath=<dicomstore path including project name> <output dir>");
		System.out.println("  retrieve --study=<study> --storepath=<dicomstore path including project name> --instance=<instance> <output file>");
		System.out.println();
		System.out.println("  delete --study=<study> --storepath=<dicomstore path including project name>");
		System.out.println("  delete --study=<study> --storepath=<dicomstore path including project name> --instance=<instance>");
		System.out.println("    Deletes a study or an object");
		System.out.println();
		System.out.println("  check --study=<study> --storepath=<dicomstore path including project name> --instance=<instance>");
		System.out.println("    Check an object exist");
	}

	public static void main(String[] args) throws Exception
	{
		ArgParser argp = new ArgParser();
		// Options must be registered before parse, which throws on any unknown option name;
		// stoponerror is the only flag that takes no value.
		argp.addOption( "stoponerror", false )
			.addOption( "study", true )
			.addOption( "instance", true )
			.addOption( "storepath", true )
			.addOption("includefield", true);

		ArgParser.Result argr = argp.parse(args);

		if(argr.getArguments().size() == 0) {
			help();
			System.exit(1);
		}

		// --storepath may be absent, which gives null; the store path then falls back to the
		// environment-configured default.
		String dicomStorePath = argr.getOption("storepath");

		// The constructor throws when any of the four GCLOUD_HEALTHCARE variables is missing, and
		// this runs before the command is examined, even for help.
		CloudAccess cloud = new CloudAccess();
		// An empty study skips the database lookup, so the path comes from --storepath or the
		// environment default.
		CloudDicomStore dicomStore = cloud.getDicomStoreForStudy("", dicomStorePath);

		String command = argr.getArguments().get(0);

		switch(command) {
			case "help":
				help();
				break;

			case "store":
				store(argr, dicomStore);
				break;

			case "search":
				search(argr, dicomStore);
				break;

			case "retrieve":
				retrieve(argr, dicomStore);
				break;

			case "check":
				checkInstance(argr, dicomStore);
				break;

			case "delete":
				delete(argr, dicomStore);
				break;

			default:
				System.err.println("Unknown command: " + command);
				System.exit(1);
		}
	}
}
