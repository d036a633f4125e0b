package mellevex.taskd;

import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

/**
 * A command line option of a task, implemented by an enum of the task's options: a one letter
 * switch that may take an argument. The statics build a task command line and parse it back;
 * parsed values are kept under the option's enum name.
 */
public interface TaskOption
{
    /** The option letter. */
    String getOpt();

    /** Whether the option takes an argument. */
    boolean hasArg();

    /** The enum constant's name, the key of the parsed value. */
    String name();

    /**
     * Appends " -&lt;letter&gt;" and, for an option with an argument, the value quoted so that
     * IMScript.parseCommandLine reads it back unchanged.
     */
    static void appendTo(StringBuilder sb, TaskOption option, String value)
    {
        sb.append(" -").append(option.getOpt());
        if (option.hasArg())
            sb.append(' ').append(Helper.escapeString(value));
    }

    /** The GetOpt option string of all options of the enum, for example "s:r:". */
    static <E extends Enum<E> & TaskOption> String getOptionsString(Class<E> options)
    {
        return getOptionsString(Arrays.asList(options.getEnumConstants()));
    }

    /** The GetOpt option string of the given options only. */
    static String getOptionsString(Collection<? extends TaskOption> options)
    {
        StringBuilder sb = new StringBuilder();
        for (TaskOption o : options)
            sb.append(o.getOpt()).append(o.hasArg() ? ":" : "");
        return sb.toString();
    }

    /**
     * Parses argv into args, each value under its option's name ("true" for an option without
     * argument). False when an unknown option or a parse error is met.
     */
    static <E extends Enum<E> & TaskOption> boolean parseArguments(Class<E> options, String optionsString, String[] argv, Properties args)
    {
        if (argv == null)
            return false;
        try
        {
            GetOpt go = new GetOpt(argv, optionsString);
            for (String opt; (opt = go.getNextOption()) != null;)
            {
                E found = null;
                for (E o : options.getEnumConstants())
                    if (o.getOpt().equals(opt))
                        found = o;
                if (found == null)
                    return false;
                args.setProperty(found.name(), found.hasArg() ? go.getArgument() : "true");
            }
            return go.getError() == 0;
        }
        catch (RuntimeException e)
        {
            Helper.DEBUG("TaskOption.parseArguments", "cannot parse " + Helper.toString(argv) + ": " + e);
            return false;
        }
    }
}
