/*
 * Defines a template for one traversal step. doAndCall fetches response headers, runs preDoJob,
 * then runs the subclass's doJob, and lets doPostJob replace the job's output when it returns
 * non-null. Most hooks here are no-ops that return null, and createTraversal returns null.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

public abstract class DotcomTraversal
{
	/**
	 * Initial StringBuilder capacity of 262144 chars, used by doAndCall.
	 */
	public static final int STRINGBUILDERMEM = 1024 * 256;
	private boolean m_isParallel = false;
	public static final DotcomTraversal createTraversal(Session is)
	{
		return null;
	}
	public final String doAndCall(Session is) throws IOException, SQLException, IMException
	{
		return doAndCall(is, true);
	}
	public final String doAndCall(Session is, boolean isRoot) throws IOException, SQLException, IMException
	{
		// isLeaf is fixed to true here; doAndCall consults neither amILeaf nor getChildren.
		boolean isLeaf = true;
		StringBuilder result = new StringBuilder(STRINGBUILDERMEM);

		getResponseHeaders();

		preDoJob(is, isRoot);

		String jobResult = doJob(is, isLeaf, isRoot);
		if(jobResult != null){
			result.append(jobResult);
		}
		// doPostJob sees the job output as text; a non-null return replaces it entirely, while
		// null keeps it.
		String postResult = doPostJob(is, isLeaf, result.toString());
		if(postResult != null){
			result = new StringBuilder(postResult);
		}
		Helper.DEBUG("DotcomTraversal result: " + result);
		return result.toString();
	}
	protected abstract boolean amILeaf();
	protected abstract String [] getChildren();
	protected abstract String doJob(Session is, boolean isLeaf, boolean isRoot);
	protected String doPostJob(Session is, boolean isLeaf, String result)
	{
		return null;
	}
	/**
	 * Appends into previous and returns that same builder, so the caller's previous is modified.
	 */
	protected StringBuilder concat(StringBuilder previous, StringBuilder actual)
	{
		StringBuilder result = previous;
		result.append(actual);
		return result;
	}
	protected void addParams(Session is)
	{
	}
	protected void preDoJob(Session is, boolean isRoot)
	{
	}
	public abstract void readParams(Session is) throws IOException;

	public void setParallel()
	{
		m_isParallel = true;
	}
	protected Properties getRequestHeaders()
	{
		return null;
	}
	protected Properties getResponseHeaders()
	{
		return null;
	}
	protected Properties concatResponseHeaders(Properties previous, Properties actual)
	{
		return null;
	}
}
