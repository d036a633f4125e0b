/*
 * Rewrites JavaScript stack traces reported by GWT clients, replacing compiled function names with
 * Java names from the symbol file of that build. resymbolizeNative is the entry point. The
 * three-argument resymbolize loads the properties file for the module and strong name, then hands
 * it to the two-argument overload, which maps the trace line by line. In a debug build, on null or
 * blank input, or when the symbol file is missing or unreadable, the trace is returned unchanged.
 */
package com.calretro.pacs.toolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class JsStacktraceResymbolizerToolbox {
    
    private static final String NATIVE_EXC_DELIMITER = "\n";
    /**
     * Browser-specific markers that identify a line as a stack frame. The Chrome marker also marks
     * where the function name ends.
     */
    private static final String CHROME_STACKTRACE_FN = "(evo-";
    private static final String FIREFOX_STACKTRACE_FN = "> injectedScript";
    private static final String IE_STACKTRACE_FN = "(Unknown script code)";
    /**
     * The "new " form is tried first because the plain prefix is also its prefix.
     */
    private static final String NATIVE_STACKTRACE_CLASS_NEW_PREFIX = "at Unknown.new ";
    private static final String NATIVE_STACKTRACE_CLASS_PREFIX = "at Unknown.";
    private static final String NATIVE_STACKTRACE_CLASS_POSTFIX = "(";
    
    /**
     * Module "Cases" with strong name "ABC" reads
     * WEB_HOME/servlets/Cases/GWTSymbols/cases_ABC.properties. Returns null when the file is
     * missing or cannot be read.
     */
    private static Properties loadJsToJavaSymbols(String moduleName, String jsStrongName) {
        String symbolPropertiesPath = (new StringBuilder(IMEnvBase.getEnv("WEB_HOME")))
                .append("/servlets/")
                .append(moduleName)
                .append("/GWTSymbols/")
                .append(moduleName.toLowerCase())
                .append("_")
                .append(jsStrongName)
                .append(".properties")
                .toString();
        
        File file = new File(symbolPropertiesPath);
        if (!file.exists()) {
            Helper.ERRORLOG("GWT symbol properties file " + symbolPropertiesPath + " was not found. Stacktrace will not be resymbolized.");
            return null;
        }
        
        try {
            Properties properties = new Properties();
            properties.load(new FileInputStream(symbolPropertiesPath));
            Helper.DEBUG("GWT symbol properties file " + symbolPropertiesPath + " loaded. Number of keys: " + properties.size() + ".");
            return properties;
        }
        
        catch (IOException th) {
            Helper.ERRORLOG("Failed to load GWT symbol properties file " + symbolPropertiesPath + "!");
            Helper.defaultCatch(th);
            return null;
        }
    }
    
    private static String resymbolize(String stacktraceText, Properties symbolProperties) {
        String delimiter = NATIVE_EXC_DELIMITER;
        StringBuilder deobfuscatedText = new StringBuilder();
        
        // split drops trailing empty strings, and every kept line gets a newline appended, so the
        // result ends with a newline even when the input did not.
        String lines[] = stacktraceText.split(delimiter);
        for (String line : lines) {
            int sourceFileIndex = line.indexOf(CHROME_STACKTRACE_FN);
            // The name is cut at the first "(" when the Chrome marker is absent and the Firefox
            // marker is present, and also whenever the IE marker is present.
            if (sourceFileIndex < 0 && line.indexOf(FIREFOX_STACKTRACE_FN) > -1
                    /*IE*/|| line.indexOf(IE_STACKTRACE_FN) > -1) {
                sourceFileIndex = line.indexOf(NATIVE_STACKTRACE_CLASS_POSTFIX);
            }
            
            if (sourceFileIndex > -1) {
                // For "    at Unknown.foo_0(evo-1:2", the prefix "    at Unknown.foo_0" loses "at
                // Unknown." and the key "foo_0" is looked up.
                String obfExpr = line.substring(0, sourceFileIndex);
                String nativeStacktracePrefix = NATIVE_STACKTRACE_CLASS_NEW_PREFIX;
                int startIndex = obfExpr.indexOf(nativeStacktracePrefix);
                if (startIndex < 0) {
                    nativeStacktracePrefix = NATIVE_STACKTRACE_CLASS_PREFIX;
                    startIndex = obfExpr.indexOf(nativeStacktracePrefix);
                }
                
                if (startIndex > -1) {
                    //It's a native stacktrace! (method scope)
                    obfExpr = obfExpr.substring(startIndex + nativeStacktracePrefix.length());
                }
                
                // On a match the whole line, including any file and position text, is replaced by
                // the mapped name. Otherwise the line is kept as it was.
                String deobfuscatedExpr = symbolProperties.getProperty(obfExpr);
                if (deobfuscatedExpr == null) {
                    deobfuscatedText.append(line);
                    deobfuscatedText.append(delimiter);
                }
                
                else {
                    deobfuscatedText.append(deobfuscatedExpr);
                    deobfuscatedText.append(delimiter);
                }
            }
            
            else {
                deobfuscatedText.append(line);
                deobfuscatedText.append(delimiter);
            }
        }
        
        return deobfuscatedText.toString();
    }
    
    private static String resymbolize(String moduleName, String jsStrongName, String stacktraceText) {
        boolean isDebug = BuildInfo.BUILD_DEBUG;
        Helper.DEBUG("Build mode:" + (isDebug ? "debug" : "production"));
        
        if (isDebug || stacktraceText == null || stacktraceText.isBlank()) {
            return stacktraceText;
        }
        
        Properties symbolProperties = loadJsToJavaSymbols(moduleName, jsStrongName);
        if (symbolProperties == null) {
            return stacktraceText;
        }
        
        return resymbolize(stacktraceText, symbolProperties);
    }
    
    public static String resymbolizeNative(String moduleName, String jsStrongName, String stacktraceText) {
        return resymbolize(moduleName, jsStrongName, stacktraceText);
    }
}
