package mellevex.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The errors and warnings met while saving, in the order they were found. It travels between
 * servers, so it is serializable.
 */
public class IssueList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<String> m_errors = new ArrayList<String>();
    private final List<String> m_warnings = new ArrayList<String>();

    public void addError(String message)
    {
        m_errors.add(message);
    }

    public void addWarning(String message)
    {
        m_warnings.add(message);
    }

    public boolean hasError()
    {
        return !m_errors.isEmpty();
    }

    public List<String> getErrors()
    {
        return m_errors;
    }

    public List<String> getWarnings()
    {
        return m_warnings;
    }

    @Override
    public String toString()
    {
        return "errors: " + m_errors + ", warnings: " + m_warnings;
    }
}
