package mellevex.archive;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Syslog;

/**
 * Helper class to unify logging of exceptions.
 */
class ArchiveException extends Exception
{
	static final long serialVersionUID = 0L;
	
    /**
     * Shared by every instance; created when the class loads, so LOG_FACILITY must be available by
     * then.
     */
    private static Syslog m_logger = new Syslog("archive", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Log the specified error message to syslog.
     *
     * @param message
     *            to be logged.
     */
    public static void log(final String message)
    {
        m_logger.syslog(3, message);
    }

    /**
     * Construct an archive exception and log the message.
     *
     * @param message to be logged.
     */
    public ArchiveException(final String message)
    {
        // Logging happens at construction, so every ArchiveException is written to syslog even if
        // it is later caught and ignored.
        log(message);
    }
}
