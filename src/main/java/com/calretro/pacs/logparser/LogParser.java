/*
 * Searches one log type for lines that match user filters and returns them as HTML rows with the
 * matched text in bold. viewLog turns each filter string into a list of OR alternatives, with the
 * outer list read as AND. It rejects weak filters and an end date given without a start, then
 * picks the live and archived files that the date range covers. It runs one bash grep or zgrep
 * pipeline per file, checks each output line against the time window, highlights it and keeps it,
 * until 101 rows are collected. The static map supplies each log type's directories from
 * environment variables.
 */
package com.calretro.pacs.logparser;

import com.calretro.pacs.modules.gwt.datastructure.HtmlString;
import com.calretro.pacs.modules.gwt.descriptors.LogTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.LogViewerParam;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.modules.gwt.exception.UserlandException;

import mellevex.filters.IMFilterString;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParser {
	private static final String LOG_IDENTIFICATION = "LogParser";

	/**
	 * Filled once at class load; all three types keep their archives under the same
	 * LOGS_DATED/week directory.
	 */
	private static final EnumMap<LogTypeEnum, LogFileData> logDataMap;

	static {
		logDataMap = new EnumMap<>(LogTypeEnum.class);
		logDataMap.put(LogTypeEnum.CATALINA, 	new LogFileData(LogTypeEnum.CATALINA, 	IMEnvBase.getEnv("TOMCAT_LOGS"), 	IMEnvBase.getEnv("LOGS_DATED") + "/week", "catalina.out"));
		logDataMap.put(LogTypeEnum.INFO, 		new LogFileData(LogTypeEnum.INFO, 		IMEnvBase.getEnv("LOG"), 			IMEnvBase.getEnv("LOGS_DATED") + "/week", "info.log"));
		logDataMap.put(LogTypeEnum.ERROR, 		new LogFileData(LogTypeEnum.ERROR, 		IMEnvBase.getEnv("LOG"), 			IMEnvBase.getEnv("LOGS_DATED") + "/week", "error.log"));
	}
	public static List<List<HtmlString>> search (LogViewerParam param) throws UserlandException {
		return new LogParser(param).viewLog(param);
	}

	protected LogViewerParam param;

	public LogParser(LogViewerParam param) {
		this.param = param;
	}
	/**
	 * Leading semicolons are stripped first. Each IMFilterStringPart then consumes a piece of the
	 * expression and returns the remainder, and the loop ends only when that remainder is null or
	 * blank. Only non-blank part contents become OR alternatives, so an input of only semicolons
	 * gives an empty list.
	 */
	protected List<String> getFilterStringParts (String filterExpression) {
		while  (filterExpression != null && filterExpression.startsWith(";")) {
			filterExpression = filterExpression.substring(1);
		}
		List<String> orFilterList = new ArrayList<>();	

		IMFilterString fs = new IMFilterString();

		while (filterExpression != null && !filterExpression.isBlank()) {
			IMFilterStringPart fsp = new IMFilterStringPart(fs);
			filterExpression = fsp.parseUnquotedFilterStringPart(filterExpression);
			fs.addFilterStringPart(fsp);			    			
		}
		
		for (SharedFilterStringPart part : fs.getFilterStringParts()) {
			String content = part.getContent(false, false);
			if (content != null && !content.isBlank()) {
				orFilterList.add(content);
			}
		}
		return orFilterList;
	}

	/**
	 * One inner OR list is added per entry of getFilters. A null filter array gives an empty outer
	 * list, which validateFilter rejects.
	 */
	protected List<List<String>> toFilterList(LogViewerParam param) {
		List<List<String>> andFilterList = new ArrayList<>();	
		
		if (param.getFilters() != null) {
			for (String filter : param.getFilters()) {
				andFilterList.add(getFilterStringParts(filter));
			}
		}
		return andFilterList;
	}

	/**
	 * When either bound is set, lines are filtered by time in Java after grep, so grep output must
	 * not be cut to 101 lines beforehand.
	 */
	protected boolean hasPostFilter (LogViewerParam param) {
		return (param.getDateTimeFrom() != null && !param.getDateTimeFrom().isBlank())
				||
				(param.getDateTimeTo() != null && !param.getDateTimeTo().isBlank());
	}

	/**
	 * Every alternative needs at least three characters besides the wildcards. For example "ab*"
	 * leaves "ab" and fails, while "err?r" leaves "errr" and passes. A null or empty list fails.
	 */
	protected boolean validateOrFilters(List<String> orFilters) {
		if (orFilters == null || orFilters.size() == 0)
			return false;

		for (String filter : orFilters) {
			
			if (filter == null)
				return false;
			
			String charsToFind = filter.replace("*", "").replace("?", "");
			if (charsToFind.length() < 3)
				return false;
		}
		return true;
	}
	/**
	 * One fully valid AND group is enough, so a weak group is accepted alongside a strong one.
	 */
	protected boolean validateFilter(List<List<String>> andOrFilters) {
		if (andOrFilters == null || andOrFilters.size() == 0) {
			return false;
		}
		for (List<String> orFilters : andOrFilters) {
			if (validateOrFilters(orFilters)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compared as a string with the 8-character date prefixes below, so both must use the same
	 * layout for the ordering to hold.
	 */
	protected String getTodayString() {
		return EPTypeSharedDA.getDateString(new Date());
	}
	
	/**
	 * A value with '_' at index 8 gives its first 8 characters, so "12345678_93" yields
	 * "12345678". Null or any other shape falls back to today.
	 */
	protected String getLogDateString (String datm) {
		if (datm == null || datm.indexOf("_") != 8) {
			return getTodayString();
		} else {
			String logDate = datm.substring(0, 8);
			return logDate;
		}
	}	
	protected String getLogTimeString (String datm) {
		if (datm == null || datm.indexOf("_") != 8) {
			return "000000";
		} else {
			// The part after the underscore is padded with zeros or cut to six characters: "_93"
			// becomes "930000" and "_1234567" becomes "123456".
			String timePart = datm.substring(9);
			if (timePart.length() < 6) {
				timePart = String.format("%-6s", timePart).replace(' ', '0');
			} else if (timePart.length() > 6) {
				timePart = timePart.substring(0, 6);
			}
			return timePart;
		}
	}	
	
	/**
	 * Returns absolute archive paths plus, when needed, the live file path. A HashSet is used, so
	 * the order in which viewLog visits the files is not defined.
	 */
	protected Set<String> getLogFiles (LogViewerParam param) {	

		
		String fromDate 			= getLogDateString (param.getDateTimeFrom());		
		String toDate 				= getLogDateString (param.getDateTimeTo());
		String todayString  		= getTodayString();
		
		LogFileData fileData = logDataMap.get(param.getLogType());
		Set<String> logFiles  = new HashSet<>();	
		
		boolean addOneMore = false;

		// The archive is scanned only when the range starts before today; a start of today or
		// later uses the live file alone.
		if (fromDate.compareTo(todayString) < 0) /* from date is in archive only */ {
			Path archiveLogDirPath = Paths.get(fileData.getArchiveDirPathString());

			File[] fileArray = archiveLogDirPath.toFile().listFiles(new FilenameFilter() {
			    @Override
			    public boolean accept(File dir, String filename) {
					// Archive names are expected to have at least six dot-separated fields, read
					// by ArchiveLogFilePartEnum ordinals: server, date, time, base name, base
					// extension and zip extension.
					String[] filenameparts = filename.split("\\.");
					
					if (filenameparts.length < 6) {
						return false;
					}

					// The base name and extension are rejoined, for example "info" and "log", and
					// must equal the type's live filename.
					boolean fileTypeMatches = fileData.getFilename().equals (filenameparts[ArchiveLogFilePartEnum.BASENAME.ordinal()]+"."+filenameparts[ArchiveLogFilePartEnum.BASEEXT.ordinal()]);

					if (!fileTypeMatches) {
						return false;
					}

					// Dashes are removed from the date field so it can be compared as a string
					// with fromDate. Files dated on or after fromDate pass.
					String fileShortDate 	= filenameparts[ArchiveLogFilePartEnum.DATE.ordinal()].replace("-", "");
					
					boolean fileInTime = fileShortDate.compareTo(fromDate) >= 0;
					if (fileInTime) {
						return true;
					} else {
						return fileShortDate.compareTo(fromDate) >= 0 && filename.endsWith(fileData.getFilename()+".gz");
					}
			    }
			});

			
			if (fileArray != null) {
				// Files are sorted by name so the loop can stop at the first one dated after
				// toDate. For names that share a server field, that order follows the date field.
				Arrays.sort(fileArray, Comparator.comparing(File::getName));

				for (File logFile : fileArray) {
					String[] filenameparts = logFile.getName().split("\\.");

					String fileShortDate 	= filenameparts[ArchiveLogFilePartEnum.DATE.ordinal()].replace("-", "");
					
					// Files up to toDate are kept. The first file dated after toDate is also kept,
					// then the scan stops and addOneMore is set.
					boolean fileInTime = fileShortDate.compareTo(toDate) <= 0;
					if (!fileInTime) { /* date after toDate */
						logFiles.add(logFile.getAbsolutePath());
						addOneMore = true;
						break;
					} else {
						logFiles.add(logFile.getAbsolutePath());
					}
				}
			}
		}
		// The live file is added when the range spans today, or when no archive file past toDate
		// was found, which includes the case where the archive was never scanned.
		if ((fromDate.compareTo(todayString) <= 0 && toDate.compareTo(todayString) >= 0) || !addOneMore) {
			logFiles.add(fileData.getCurrentFilePathString());
		}

		return logFiles;
	}

	/* Wraps a value in single quotes so that bash passes it literally */
	protected String shellQuote(String value) {
		// Each embedded quote closes the quoted span, adds an escaped quote and reopens it, so
		// it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Builds a bash -c call whose script is a pipe with one grep per AND group. Only the first
	 * grep reads the file; a group with several alternatives gets one -e per alternative. For
	 * example, [[err],[foo,bar]] on a.log gives: grep 'err' a.log | grep -e 'foo' -e 'bar' -m 101.
	 * Returns null when the path is blank or missing.
	 */
	protected String[] toGrepCommand(List<List<String>> filters, String filePathString, boolean hasPostFilter) {
		Vector<String> cmd = new Vector<>();
		cmd.add("/bin/bash");
		cmd.add("-c");
		
		String firstGrepCommand = "grep";
		if (filePathString == null || filePathString.isBlank()) {
			Helper.ERRORLOG(LOG_IDENTIFICATION, "toGrepCommand: filePathString is null or empty!");
			return null;			
		} else if (!Files.exists(Paths.get(filePathString))) {
			Helper.ERRORLOG(LOG_IDENTIFICATION, "toGrepCommand: filePathString '"+filePathString+"' does not exist!");
			return null;
		}

		// zgrep reads the gzip-compressed archive files directly.
		if (filePathString.endsWith(".gz"))  {
			firstGrepCommand  = "zgrep";
		}
		
		boolean firstGrep = true;

		StringBuilder sb = new StringBuilder();
		for (List<String> orFilters : filters) {
			
			if (orFilters == null || orFilters.size() == 0)
				continue;

			if (!firstGrep)
				sb.append("| ");
			
			if (orFilters.size() == 1) {
				String searchExpression = orFilters.get(0);
				if (searchExpression == null || searchExpression.isBlank()) {
					continue;
				}
				searchExpression = convertWildcards(searchExpression);			
				sb.append(firstGrepCommand +" ").append(shellQuote(searchExpression)+" ");
			} else {
				sb.append(firstGrepCommand +" ");
				for (String searchExpression : orFilters) { 
					if (searchExpression == null || searchExpression.isBlank()) {
						continue;
					}
					searchExpression = convertWildcards(searchExpression);			
					sb.append("-e ").append(shellQuote(searchExpression)+" ");
				}
			}
			if (firstGrep) {
				// Later stages read the text already printed by the first grep, so they use plain
				// grep even for .gz files.
				firstGrepCommand = "grep";
				sb.append(filePathString).append(" ");
				firstGrep = false;
			}
		}
		if (!hasPostFilter) {
			// Appended at the end of the script, so the cap applies to the last grep in the pipe.
			// 101 matches the row limit in viewLog.
			sb.append("-m 101");
		}
		cmd.add(sb.toString());
		return cmd.toArray(new String[cmd.size()]);
	}


	/**
	 * With no bound set, the line is accepted without parsing its timestamp. Otherwise the log
	 * type's validator parses the line, and both bounds are parsed again on every call.
	 */
	protected boolean isLogInTime (LogViewerParam param, String line) {

		LocalDateTime start 	= null;
		LocalDateTime end 		= null;
		
		if (param.getDateTimeFrom() != null && !param.getDateTimeFrom().isBlank()) {
			start =  LogTimeValidator.filterToLDT(param.getDateTimeFrom());
		}		
		if (param.getDateTimeTo() != null && !param.getDateTimeTo().isBlank()) {
			end =  LogTimeValidator.filterToLDT(param.getDateTimeTo());
		}
		if (start == null && end == null) {
			return true;
		}
		LogTimeValidator timeMaster = LogTimeValidator.getInstance(param.getLogType());
		LocalDateTime entryTime = timeMaster.logToLDT(line);

		return timeMaster.isInTime(start, end, entryTime);
	}
	/**
	 * '?' becomes '.' and any '*' not already preceded by '.' becomes '.*', so "err*x?" gives
	 * "err.*x.". "a?*" ends as "a.*" because the '*' then follows a '.'. Other regex characters
	 * pass through unchanged.
	 */
	protected String convertWildcards(String input) {
	     
	     String result = input.replace('?', '.');
	     
	     result = result.replaceAll("(?<!\\.)\\*", ".*");
	     
	     return result;
	}
	/* Wraps every match of the filter expression in bold tags */
	protected String highlightMatches (String input, String filterExpression) {
	     
	     String regex = convertWildcards(filterExpression);
	     
	     Pattern pattern = Pattern.compile(regex);
	     Matcher matcher = pattern.matcher(input);
	     
	     StringBuilder result = new StringBuilder();
	     int last = 0;
	     // Text between matches and each match are escaped separately, after matching, so the
	     // regex runs on the raw text while the output stays valid HTML.
	     while (matcher.find()) {
	         result.append(escapeHtml(input.substring(last, matcher.start())));
	         result.append("<b>").append(escapeHtml(matcher.group())).append("</b>");
	         last = matcher.end();
	     }
	     result.append(escapeHtml(input.substring(last)));
	     
	     return result.toString();
	}

	/* Encodes the characters that have a meaning in HTML */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null for a line outside the time window. Otherwise the row holds a single
	 * HtmlString.
	 */
	protected List<HtmlString> parseLogEntry (LogViewerParam logParam, List<List<String>> andOrFilters, String line) {
		if (!isLogInTime(logParam, line)) {
			return null;
		}
		List<HtmlString> resultLine = new ArrayList<>();

		// Every character covered by a match of any alternative in any group is marked.
		// Overlapping matches therefore merge: on "abcdef" the filters "bc" and "cd" give
		// "a<b>bcd</b>ef".
		boolean[] highlighted = new boolean[line.length()];
		for (List<String> orFilters : andOrFilters) {
			for (String searchExpression : orFilters) {
				Matcher matcher = Pattern.compile(convertWildcards(searchExpression)).matcher(line);
				while (matcher.find()) {
					Arrays.fill(highlighted, matcher.start(), matcher.end(), true);
				}
			}
		}

		StringBuilder html = new StringBuilder();
		int start = 0;
		// Walks the line in runs of equal mark, escaping each run and wrapping the marked runs in
		// bold.
		while (start < line.length()) {
			int end = start;
			while (end < line.length() && highlighted[end] == highlighted[start]) {
				end++;
			}
			String part = escapeHtml(line.substring(start, end));
			if (highlighted[start]) {
				html.append("<b>").append(part).append("</b>");
			} else {
				html.append(part);
			}
			start = end;
		}
		
		resultLine.add(new HtmlString(html.toString(), true));

		return resultLine;
	}

	public List<List<HtmlString>> viewLog(LogViewerParam logParam) throws UserlandException {

		List<List<String>> andOrFilters = toFilterList(logParam);

		// Filters are checked before any file is read, so a weak filter never starts a grep.
		if (!validateFilter(andOrFilters)) {
			Helper.INFOLOG(LOG_IDENTIFICATION, "viewLog: filter ("+andOrFilters+") is not good enough.");
			throw new UserlandException(LocalizedMessage.getSimpleMessage("LOGVIEWER_BAD_FILTER_ERROR"));
		}

		// An end bound without a start bound is rejected; a start bound alone is allowed.
		if (logParam.getDateTimeTo() != null && !logParam.getDateTimeTo().isBlank() &&
		   (logParam.getDateTimeFrom() == null  || logParam.getDateTimeFrom().isBlank())
			)  {
			Helper.INFOLOG(LOG_IDENTIFICATION, "viewLog: startdate is missing! End date is '"+logParam.getDateTimeTo()+"'");
			throw new UserlandException(LocalizedMessage.getSimpleMessage("LOGVIEWER_MISSING_STARTDATE"));
		}

		Set<String> logFiles = getLogFiles(logParam); 
		
		if (logFiles == null || logFiles.isEmpty()) {
			Helper.INFOLOG(LOG_IDENTIFICATION, "viewLog: no log files found for the given parameters.");
			return null;
		}
		List<List<HtmlString>> result = new ArrayList<>();

		for (String filePathString : logFiles) {
			RunCommandResult commandResult = Helper.runCommandEx(toGrepCommand(andOrFilters, filePathString, hasPostFilter(logParam)), null);
			
			if (commandResult == null) {
				Helper.ERRORLOG(LOG_IDENTIFICATION, "viewLog: grep command for "+filePathString+" returned null result!");
				return null;
			}
			
			// grep exits with 1 when no line matched; an empty stderr tells this apart from a
			// failure. In a pipe, bash reports the status of the last grep.
			if (commandResult.getExitCode() == 1 && (commandResult.getError() == null || commandResult.getError().isBlank())) {
				// No output found after search.
				return null;
			}
				
			if (commandResult.getExitCode() != 0) {
				Helper.ERRORLOG(LOG_IDENTIFICATION, "viewLog grep command for "+filePathString+" returned with exitcode="+commandResult.getExitCode()+" error '"+commandResult.getError()+"'!");
				return null;
			}
			
			if (commandResult.getOutput() == null || commandResult.getOutput().isBlank()) {
				// No output found after search.
				Helper.INFOLOG(LOG_IDENTIFICATION, "viewLog grep command for "+filePathString+" returned with empty output.");
				return null;
			}

			String line = null;
			try {
				BufferedReader	bufReader	= new BufferedReader(new StringReader(commandResult.getOutput()));	

				while ((line = bufReader.readLine()) != null) {
					List<HtmlString> resultLine = parseLogEntry (logParam, andOrFilters, line);

					if (resultLine != null) {
						result.add(resultLine);
					}
					
					// Stops once more than 100 rows, that is 101, are kept, across all files
					// searched so far.
					if (result.size() > 100) { /* enough lines collected */
						return result;
					}
				}
			} catch (IOException ioe) {
				Helper.defaultCatch(ioe);
				throw new UserlandException(LocalizedMessage.getSimpleMessage("LOGVIEWER_USERLAND_ERROR"));
			}
		}
		return result;
	}	
}
