package mellevex.util;

import java.util.Properties;

/**
 * This class can be used to parse command line options. The class is modeled
 * after the getopt C-function. Each parameter holds one option; only the first
 * character after the '-' is taken as the option. Options, which have an
 * argument, must not be concatenated with other options and their possible
 * values must be given in the same or the next parameter. The parameters,
 * which are no options, can be passed to the parser when it reaches the first
 * non-option parameter or after the "--" parameter.
 * 
 * Example: while ((o = go.getNextOption()) != null) { if ("v".equals(o))
 * verbose_mode = true; else if ("o".equals(o)) filename = go.getArgument();
 * else break; } String para = go.getNextParameter();
 * 
 */

public class GetOpt {

    String optstr;
    String opt, optarg;
    String[] arg;
    int currentArg, lengthArg;
    Properties prpOpts;
    int errorCode;
    boolean bEnd = false;

    /**
     * Parses to the next option in the argument array. Doesn't return anything.
     * Used internally only.
     */
    private void parseNext() {
        String curopt = null;
        int argstart = 0;
        // Both are reset on each call, so getArgument only reflects the option returned last.
        opt = optarg = null;

        try {
            // Reading past the end of the array throws, and that is caught and treated as the end
            // of the options.
            curopt = arg[currentArg];
        }
        catch (Throwable th) {
            curopt = null;
        }

        if (curopt == null) {
            bEnd = true;
            return;
        }

        if (curopt.equals("--")) {
            bEnd = true;
            // "--" is consumed, so getNextParameter returns the parameter after it; a lone "-" is
            // left in place as a parameter.
            currentArg++;
            return;
        }

        if (curopt.equals("-")) {
            bEnd = true;
            return;
        }

        /**
         * The current argument must start with '-' to be considered as option,
         * otherwise we reached the end of all options.
         */
        if (!curopt.startsWith("-")) {
            bEnd = true;
            return;
        }

        // The option is consumed before the lookup, so an unknown option is still skipped; the
        // caller sees null and must check getError for code 1.
        currentArg++;

        // Only the first character after '-' counts. In "-vx", "x" is ignored for a flag option
        // and becomes the argument for an argument option.
        opt = "" + curopt.charAt(1);
        argstart = 2;

        String optType = prpOpts.getProperty(opt);
        if (null == optType) {
            errorCode = 1;
            opt = null;
            return;
        }

        /**
         * If the current option doesn't need an argument, we don't need to
         * check for it.
         */
        if (!"T".equals(optType)) {
            return;
        }

        /**
         * So the current option needs an argument. This can either be separated
         * by a space (e.g. "-o value") or contiguous (e.g. "-ovalue"). If the
         * option stands alone, the argument is taken from the next parameter.
         */
        if (curopt.length() == 2) {
            // The next parameter is taken as the argument even if it starts with '-'.
            try {
                curopt = arg[currentArg++];
            }
            catch (Throwable th) {
                curopt = null;
            }

            argstart = 0;
        }

        if (curopt != null) {
            optarg = curopt.substring(argstart);
        }

        /**
         * The argument is missing, e.g. the option was the last parameter.
         */
        if (optarg == null) {
            // Code 2 leaves opt set, so the caller gets the option name with a null argument.
            errorCode = 2;
            return;
        }

    }

    /**
     * Initializes the option string with the options to be searched. They must
     * be one char long options. If an option needs a parameter, there has to be
     * a ':' right after it. This function is used internally only.
     */
    private void parseOptString(String optstring) {
        /**
         * we don't want to access over the end of our option string
         */
        String tmp = optstring + "#";
        int i;
        char ch;
        prpOpts = new Properties();

        for (i = 0; i < optstring.length(); i++) {
            ch = tmp.charAt(i);
            // Characters that are not letters, including stray ':', are skipped, so digits cannot
            // be options.
            if (!Character.isLetter(ch)) {
                continue;
            }

            if (':' == tmp.charAt(i + 1)) {
                i++;
                // "T" marks an option that takes an argument and "F" marks a flag; parseNext
                // checks for "T".
                prpOpts.setProperty("" + ch, "T");
            }
            else {
                prpOpts.setProperty("" + ch, "F");
            }
        }
    }

    /**
     * Constructs a new GetOpt object with a given command line switches array
     * and a string containing all allowed options in sequence. Options needing
     * an argument must be followed by ':'.
     * 
     * @param argv
     *            the option array, usually the tokenized commandline string
     * @param optstring
     *            the valid options, e.g. the string "vo:" allows for an option,
     *            that needs no argument, and one that needs an argument
     */
    public GetOpt(String[] argv, String optstring) {
        arg = argv;
        // A null argv throws here.
        lengthArg = argv.length;
        currentArg = 0;
        errorCode = 0;
        parseOptString(optstring);
    }

    /**
     * Returns the next option if there is any, null otherwise. Use it so long
     * until it returns null.
     * 
     * @return The next option char, null if there are no more options
     */
    public String getNextOption() {
        parseNext();
        return opt;
    }

    /**
     * Returns the argument to the most recently returned option.
     * 
     * @return The current option's argument, null if there is none
     */
    public String getArgument() {
        return optarg;
    }

    /**
     * When we get null, while executing getNextOption, we can use this method
     * to get the next parameter, which is no option.
     * 
     * @return The next not-option parameter.
     * @see getNextOption
     */
    public String getNextParameter() {
        String strReturn = null;
        try {
            // The index advances even past the end, so each later call keeps returning null.
            strReturn = arg[currentArg++];
        }
        catch (Throwable th) { /** do nothing */
        }
        return strReturn;
    }

    /**
     * Used for getting the error code, 0 means no error
     * 
     * @return The current error state.
     */
    public int getError() {
        return errorCode;
    }
}
