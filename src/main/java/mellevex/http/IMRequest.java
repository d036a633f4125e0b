/*
 * Holds an HTTP request's parameters as a table from name to an array of values, and saves or
 * reloads them as per-session context files under the USERS_DATA directory. The servlet
 * constructor copies each parameter and splits every value on newlines. The session constructors
 * then read cContext, merge that file's values without replacing values the request already
 * carries, and delete any files named in cDisposableContext. passAsFileExcept writes context
 * files, joining multiple values with newlines, and mergePropsFile reads them back, splitting them
 * again. Parameter iteration uses one shared cursor, m_parSeq, so initParSeq must run before
 * hasMoreParNames and nextParName, and a nested iteration replaces the outer one's cursor.
 */
package mellevex.http;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMContextException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMStringTokenizer;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.nio.file.Path;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class IMRequest {

	/**
	 * Name of the parameter that carries the context name; mergeContext removes it from the table
	 * before merging that context's file.
	 */
	public final static String PARAMSFILE="cContext";
	/**
	 * Name of the current context file, without directory or .rec suffix; null when the request
	 * has none.
	 */
	public String m_context=null;


	/**
	 * Each parameter name maps to its values; a multi-line request value has already been split
	 * into several entries.
	 */
	Hashtable<String, String[]> m_params;
	/**
	 * Shared cursor over parameter names, reset by either initParSeq overload.
	 */
	Enumeration<?> m_parSeq;
	public String m_method;

	/**
	 * Supplies the user ID and session ID for every context file path; it stays null with the
	 * servlet-only constructor, so context-file methods need a session constructor first.
	 */
	private Session m_is=null;
	private HttpServletRequest m_request=null;

	public IMRequest() {
		m_params=new Hashtable<String, String[]>();
		m_method=null;
	}

	/**
	 * Copies every parameter, with all its values, into a new IMProperties.
	 */
	public IMProperties toImProps() {
		IMProperties res=new IMProperties();
		for (String key: m_params.keySet()) {
			res.setValues(key, m_params.get(key));
		}
		return res;
	}
		
	/**
	 * Builds the table from the servlet request only; no session is attached, so context-file
	 * methods cannot be used on this instance.
	 */
	public IMRequest(HttpServletRequest req) {
		this.m_params=new Hashtable<String, String[]>();
		buildSet(req);
		this.m_request=req;
	}
	public IMRequest(HttpServletRequest req, Session is) {
		this(req,is,true);
	}

	/**
	 * buildSet runs first, so m_context comes from the request's own cContext value, and with
	 * mergeContext the file only fills names the request lacks. Example: request a=1 and
	 * cContext=C, file holds a=2 and b=3, so the result is a=1 and b=3. Without mergeContext,
	 * cContext stays in the table.
	 */
	public IMRequest(HttpServletRequest req, Session is,boolean mergeContext) {
		this(req);
		this.m_is=is;
		if (m_params.containsKey(PARAMSFILE)) {
			m_context = m_params.get(PARAMSFILE)[0];
			if (mergeContext)
				mergeContext();
		}
		// Each value of cDisposableContext names a context file that is deleted now; the parameter
		// is then dropped from the table.
		if (m_params.containsKey("cDisposableContext")) {
			String[] trashables=getVals("cDisposableContext");
			for (int i=0;i<trashables.length;i++)
				deleteContextFile(trashables[i]);
			m_params.remove("cDisposableContext");
		}
	}

	/**
	 * Throws when a non-empty context names a file that no longer exists; a null or empty context
	 * passes.
	 */
	public void checkContext() throws IMContextException {
		if (m_context!=null&&m_context.length()>0) {
			// If the context is not null, it can not point to a missing file
			if (!new File(getContextFileName(m_context)).exists())
				throw new IMContextException(LocalizedMessage.getCompoundMessage("EXCEPTION_CONTEXT_MISSING_MESSAGE",
																									new Format[]{null},
																									new Object[]{m_context},false));
		}
	}

	/**
	 * Gives the last modificition time of the Context File (if any, or ""
	 * otherwise). Unit is the same as System.currentTimeMillis
	 */
	public String getContextLastModTime() {
		if (m_context!=null&&m_context.length()>0){
			File contextFile=new File(getContextFileName(m_context));
			if (contextFile.exists())
				return contextFile.lastModified()+"";
		}
		return "";
	}

	/**
	 * Builds USERS_DATA/user/Session_sessionID/context.rec, so user u1, session 7 and context
	 * Context_3 give .../u1/Session_7/Context_3.rec. Unless the normalized path stays below the
	 * session directory, the name is rejected with IllegalArgumentException; a context such as
	 * ../x resolves to .../u1/x.rec and is refused.
	 */
	public static String getContextFileName(String user, String sessionID, String context) {
		String sessionDir = IMEnvBase.getEnv("USERS_DATA") + "/" + user + "/Session_"+sessionID;
		String fileName = sessionDir+"/"+context+".rec";
		if (!isInsideDir(sessionDir, fileName))
			throw new IllegalArgumentException("Invalid context name: "+context);
		return fileName;
	}

	/**
	 * Both paths are made absolute and normalized so that . and .. segments are resolved before
	 * comparing; Path.startsWith compares whole path elements, and the directory itself does not
	 * count as inside.
	 */
	private static boolean isInsideDir(String dir, String fileName) {
		Path base = new File(dir).getAbsoluteFile().toPath().normalize();
		Path path = new File(fileName).getAbsoluteFile().toPath().normalize();
		return path.startsWith(base) && !path.equals(base);
	}

	public String getContextFileName(String context) {
		return getContextFileName(m_is.getUser().getUserId(),m_is.getSessionId(),context);
	}

	public void mergeContext() {
		mergeContext(null);	
	}
	/**
	 * pageName is not used. Values from the file never replace parameters already present.
	 */
	public void mergeContext(String pageName) {
		String fileName=getContextFileName(m_context);
		m_params.remove(PARAMSFILE);
		mergePropsFile(fileName,false);
	}

	/** Looks to m_context, or to the value of the parameter PARAMSFILE to load the context.*/
	public void stickToContext(String page) {
		// A context that is already set wins over the cContext parameter; when neither is set,
		// nothing changes. loadContext clears the table, so request values are lost either way.
		if (m_context!=null&&m_context.length()>0){
			loadContext(m_context);
		} else {
			String newContext=getVal("cContext");
			if (newContext!=null&&newContext.length()>0){
				m_context=newContext;
				loadContext(m_context);
			}
		}
	}

	public void deleteContextFile() {
		if (m_context!=null)
			deleteContextFile(m_context);
	}

	/**
	 * The name goes through getContextFileName, so a name that leaves the session directory throws
	 * instead of deleting; the boolean from delete is not checked.
	 */
	private void deleteContextFile(String fileName) {
		String fName = getContextFileName(fileName);
		new File(fName).delete();
	}

	/** Creates a context file and assigns it a unique name*/
	public String backupContext() {
		// Writes all parameters except cResultID under a fresh unique name, and that name becomes
		// m_context.
		String backupName=createUniqueName(m_is.getUser().getUserId(),m_is.getSessionId());
		passAsFile(backupName);
		return backupName;
	}

	/** Creates a context file (except for the given parameters) and assigns it a unique name*/
	public String backupContextExcept(String exception) {
		// Comma-separated names, trimmed, are left out in addition to cResultID.
		String backupName=createUniqueName(m_is.getUser().getUserId(),m_is.getSessionId());
		passAsFileExcept(backupName,exception);
		return backupName;
	}
	public String backupContextExcept(Collection<String> exception) {
		String backupName=createUniqueName(m_is.getUser().getUserId(),m_is.getSessionId());
		passAsFileExcept(backupName,exception);
		return backupName;
	}

	/** One value per param name is supported by this method*/
	public void setProperty(String name, String value) {
		// Replaces any existing values for the name with this single value.
		setProperty(name,new String[]{value});
	}
	public void setProperty(String name, String [] values) {
		m_params.put(name,values);
	}

	public void delProperty(String name) {
		m_params.remove(name);
	}
	/** Calls loadContext(name,null);*/
	public void loadContext(String name) {
		loadContext(name,null);
	}
	/** Merges values of a context name instead of the current context, if any.
	    If necessary, page name can be null.
	 */
	public void loadContext(String name,String pageName) {
		// Drops every current parameter, including request values, before reading the named file,
		// so the result holds only the file's contents.
		m_params.clear();
		m_context=name;
		mergeContext(pageName);
	}

	public void delPropsWithPrefix(String prefix) {
		// Walks the shared cursor and removes each name that starts with the prefix.
		initParSeq();
		while(hasMoreParNames()) {
			String parName=nextParName();
			if(parName.startsWith(prefix)) {
				delProperty(parName);
			}
		}
	}

	
	public Properties getPropsWithPrefix(String prefix) {
		Properties result=new Properties();
		initParSeq();
		while(hasMoreParNames()) {
			String parName=nextParName();
			if(parName.startsWith(prefix)) {
				// Only the first value of each matching parameter is kept.
				result.setProperty(parName,getVal(parName));
			}
		}
		return result;
	}

	public Session getSession() {
		return m_is;
	}

	/** Merges the file's values into the request; existing parameters are replaced only when overwrites is true*/
	public void mergePropsFile(String fileName, boolean overwrites) {
		// recRead fills props from the file; each value is split on newlines, and each piece loses
		// one trailing carriage return, so "x\r\ny" becomes {"x","y"}. StringTokenizer drops empty
		// pieces, so a stored empty value becomes an empty array.
		IMProperties props=new IMProperties();
		props.recRead(fileName);
		Enumeration<?> keys=props.keys();
		// The list is reused for each key; toArray copies it before the next clear.
		List<String> values=new ArrayList<String>();
		while(keys.hasMoreElements()){
			String key=(String)keys.nextElement();
			if (!m_params.containsKey(key)||overwrites) {
				String value=props.getProperty(key);
				StringTokenizer st=new StringTokenizer(value,"\n");
				values.clear();
				while (st.hasMoreTokens()) {
					String nextValue = st.nextToken();
					// Strip residual \r (props saved on multiple platforms)
					if (nextValue.endsWith("\r")) {
						nextValue = nextValue.substring(0,nextValue.length()-1);
					} 

					values.add(nextValue);
				}
				m_params.put(key,values.toArray(new String[0]));
			}
		}
	}

	/* Same as mergePropsFile, but do not overwrite parameters with filters */
	private void mergePropsFileWOFilters(String fileName, boolean overwrites) {
		IMProperties props=new IMProperties();
		props.recRead(fileName);
		Enumeration<?> keys=props.keys();
		List<String> values=new ArrayList<String>();
		while(keys.hasMoreElements()){
			String key=(String)keys.nextElement();
			// Keys starting with qf_ are never taken from the file, whatever overwrites says.
			if (!key.startsWith("qf_") && (!m_params.containsKey(key)||overwrites)) {
				String value=props.getProperty(key);
				StringTokenizer st=new StringTokenizer(value,"\n");
				values.clear();
				while (st.hasMoreTokens()) {
					String nextValue = st.nextToken();
					// Strip residual \r (props saved on multiple platforms)
					if (nextValue.endsWith("\r")) {
						nextValue = nextValue.substring(0,nextValue.length()-1);
					} 
					values.add(nextValue);
				}
				m_params.put(key,values.toArray(new String[0]));
			}
		}
	}

	/** Returns a shallow copy of the params Hash*/
	public Hashtable<String, String[]> getParTable() {
		// The arrays are shared with this request, so writing into them changes its values.
		return new Hashtable<String, String[]>(m_params);
	}

	public boolean isEmpty() {
		return m_params.isEmpty();
	}

	/**
	 * Points the cursor at the servlet request's names and reports whether there are any.
	 */
	public boolean initParSeq(HttpServletRequest req) {
		m_parSeq=req.getParameterNames();
		return m_parSeq.hasMoreElements();
	}

	public boolean initParSeq() {
		// Points the cursor at the names in the current table.
		m_parSeq=m_params.keys();
		return m_params.isEmpty();
	}

	public boolean hasMoreParNames() {
		return m_parSeq.hasMoreElements();
	}

	public String nextParName() {
		return (String)m_parSeq.nextElement();
	}

	/**
	 * Splits every value on newlines with IMStringTokenizer and flattens the pieces into one
	 * array, so one multi-line value becomes several values.
	 */
	private static String[] tokenizeParams(String [] params){
		List<String> result=new ArrayList<String>();
		for (int i=0;i<params.length;i++){
			IMStringTokenizer st=new IMStringTokenizer(params[i],'\n');
			while (st.hasMoreTokens()) result.add(st.nextToken());
		}

		return (String [])result.toArray(new String[0]);
	}

	void buildSet(HttpServletRequest req) {
		this.m_method=req.getMethod();
		initParSeq(req);
		while(hasMoreParNames()) {
			String parName=nextParName();
			m_params.put(parName,tokenizeParams(req.getParameterValues(parName)));
		}
	}

	public boolean exist(String parName) {
		return m_params.containsKey(parName);
	}

	/**
	 * Returns -1 both for an empty table and for a missing name, so callers test presence with a
	 * comparison such as size>0.
	 */
	public int size(String parName) {
		if (isEmpty()) return -1;
		if (exist(parName)) {
			String []val=(String[])m_params.get(parName);
			return val.length;
		}
		return -1;
	}

	/**
	 * A negative or out-of-range index gives null.
	 */
	public String getVal(String parName, int index) {
		if (index<0) return null;
		if (size(parName)>index)
			return ((String[])m_params.get(parName))[index];
		return null;
	}
	public String getVal(String parName) {
		if (size(parName)>0)
			return ((String[])m_params.get(parName))[0];
		return null;
	}
	public String getVal(String parName, String defValue) {
		if (size(parName)>0)
			return ((String[])m_params.get(parName))[0];
		return defValue;
	}

	/**
	 * Null for an empty table or a missing name; otherwise the stored array itself is returned.
	 */
	public String[] getVals(String parName) {
		if (isEmpty()) return null;
		return m_params.get(parName);
	}
	public String passAsForm(String parNames) { return passAsForm(parNames,',');}
	/**
	 * Writes one hidden INPUT per value of each listed name, HTML-encoding both the name and the
	 * value. Names missing from the table add nothing because size returns -1. Example: "a,b" with
	 * a={1,2} gives two inputs for a and none for b.
	 */
	public String passAsForm(String parNames, char nameSep) {
		if (isEmpty())
			return "\n<!-- Empty request! for passAsForm() -->\n";
		if (parNames==null || "".equals(parNames))
			return "\n<!-- Empty parNamesList! for passAsForm() -->\n";
		StringBuffer htmlCode=new StringBuffer("\n");
		StringTokenizer pars=new StringTokenizer(parNames,String.valueOf(nameSep));
		while(pars.hasMoreTokens()) {
			String name=pars.nextToken();
			for (int i=0;i<size(name);i++)
				htmlCode.append("<INPUT TYPE='HIDDEN' NAME='")
					.append(Helper.htmlEncode(name))
					.append(  "' VALUE='").append(Helper.htmlEncode(getVal(name,i))).append("'>\n");
		}
		return htmlCode.toString();
	}
	/** Returns the parameter passing from the current request as "hidden" form variables */
	public String passAsFormAll() {
		return passAsFormExcept("", ',');
	}
	/**
	 * Every parameter except the listed names is written; an empty or null list writes them all.
	 */
	public String passAsFormExcept(String parNames, char nameSep) {
		if (isEmpty())
			return "\n<!-- Empty request! -->\n";
		if (parNames==null) parNames="";
		Properties nameLost=new Properties();
		StringTokenizer pars=new StringTokenizer(parNames, String.valueOf(nameSep));
		while(pars.hasMoreTokens()) {
			nameLost.setProperty(pars.nextToken(),"");
		}
		StringBuffer htmlCode=new StringBuffer("\n");
		initParSeq();
		while (hasMoreParNames()) {
			String name=nextParName();
			if (nameLost.containsKey(name)) continue;
			for (int i=0;i<size(name);i++){
				htmlCode.append("<INPUT TYPE='HIDDEN' NAME='")
					.append(Helper.htmlEncode(name))
					.append(  "' VALUE='").append(Helper.htmlEncode(getVal(name,i))).append("'>\n");
			}
		}

		return htmlCode.toString();
	}

	public  String passAsFormExcept(String parNames) {
		return passAsFormExcept(parNames, ',');
	}


	/**
	 * Builds UTF-8 URL-encoded name=value pairs, each followed by &; a={1,2} gives "a=1&a=2&".
	 */
	public String passParamsExcept(String parNames, char nameSep){
		if (isEmpty()) return "";
		if (parNames==null) parNames="";
		Properties nameLost=new Properties();
		StringTokenizer pars=new StringTokenizer(parNames, String.valueOf(nameSep));
		while(pars.hasMoreTokens()) {
			nameLost.setProperty(pars.nextToken(),"");
		}
		StringBuffer htmlCode=new StringBuffer();
		initParSeq();
		while (hasMoreParNames()) {
			String name=nextParName();
			if (nameLost.containsKey(name)) continue;
			for (int i=0;i<size(name);i++){
				htmlCode.append(Helper.URLEncodeUTF8(name)).append('=').append(Helper.URLEncodeUTF8(getVal(name,i))).append('&');
			}
		}
		return htmlCode.toString();
	}

	public String passParamsExcept(String parNames) { return passParamsExcept(parNames, ',');}


	/**
	 * Counter shared by all instances; it is read and incremented only inside synchronized
	 * createUniqueName.
	 */
	private static long COUNTER=0;


	/** Create a new Fake File Context name
	 */
	public static String createContextName(Session is) {
		return createUniqueName(is.getUser().getUserId(),is.getSessionId());
	}

	/**
	 * Synchronized on the class so concurrent callers never take the same counter value, and it
	 * skips numbers whose .rec file already exists in that session directory. Example: with
	 * Context_0 and Context_1 present and COUNTER at 0, it returns Context_2 and leaves COUNTER at
	 * 3.
	 */
	private static synchronized String createUniqueName(String user,String session) {
		String name="Context_"+COUNTER++;
		while (new File(IMEnvBase.getEnv("USERS_DATA")+"/"+user+"/Session_"+session+"/"+name+".rec").exists())
			name="Context_"+COUNTER++;
		return name;
	}

	public String passAsFileExcept(String contextName, String parNames) {
		Set<String> excepts = new HashSet<String>();
		if (parNames != null) {
			StringTokenizer st = new StringTokenizer(parNames, ",");
			while(st.hasMoreTokens()) excepts.add(st.nextToken().trim());
		}
		return passAsFileExcept(contextName, excepts);
	}

	/**
	 * Save current query context.
	 * @param parNames the collection of param names to be excluded
	 */
	public String passAsFileExcept(String contextName, Collection<String> parNames) {
		File sessionDir = new File(IMEnvBase.getEnv("USERS_DATA")+"/"+m_is.getUser().getUserId()+"/Session_"+m_is.getSessionId());
		// When the session ID is the user ID followed by .sid, the whole session directory is
		// removed before the file is written.
		if (m_is.getSessionId().equals(m_is.getUser().getUserId() + ".sid")) {
    		Helper.removeDirectoryRecursively(sessionDir.getAbsolutePath());
    		}
		Set<String> excepts = new HashSet<String>();
		if (parNames != null) excepts.addAll(parNames);
		// cResultID is always left out of the saved file.
		excepts.add("cResultID");
		IMProperties props = new IMProperties();
		Enumeration<String> keys = m_params.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (excepts.contains(key)) continue;
			String[] values = m_params.get(key);
			
			// Multiple values are stored joined with \n
			String val= "";
			if (values.length>0){
				val=values[0];
				for (int i=1;i<values.length;i++){
					val+=("\n"+values[i]);
				}
			}
            props.setProperty(key, val);
		}
		if (m_is.getUser().getUserId()==null || m_is.getSessionId()==null)
			throw new RuntimeException("Error: userName and/or sessionID is NULL! ("+m_is.getUser().getUserId()+", "+m_is.getSessionId()+")");

		// A null name gets a unique one; either way the name becomes the current context.
		if (contextName==null) contextName=createUniqueName(m_is.getUser().getUserId(),m_is.getSessionId());
		m_context=contextName;
		String fileName=getContextFileName(contextName);
		props.recWrite(fileName);
		return contextName;
	}

	public String passAsFile(String contextName) {
		return passAsFileExcept(contextName,(Collection) null);
	}

	/** Saves the request into the previous context */
	public void save() {
		// With no current context, passAsFileExcept picks a new unique name.
		passAsFile(m_context);
	}

	public String getQueryString(){
		if (m_request != null) return m_request.getQueryString();
		return null;
	}
	public String getRequestURI() {
		if (m_request != null) return m_request.getRequestURI();
		return null;
	}

	public Enumeration<String> getParameterNames() {
		return m_params.keys();
	}

	/**
	 * Needs the servlet constructor, since m_request is null otherwise.
	 */
	public String getRemoteAddr() {
		return m_request.getRemoteAddr();
	}

	public HttpServletRequest getHttpRequest() {
		return m_request;
	}

	@Override
	public String toString() {
		StringBuffer result=new StringBuffer("");
		Enumeration<String> keys = m_params.keys();
		while (keys.hasMoreElements()) {
			String key=(String) keys.nextElement();
			String valTxt=mellevex.util.Helper.array2String((String[])m_params.get(key));
			result.append(key+"->\""+valTxt+"\", \n");
		}
		return result.toString();
	}

	/**
	 * Returns the filters recovered from the context file (and not
	 * from the current request).
	 */
	public Properties readFiltersFromContext() {
         // Reads the current context file directly and ignores the values in the table.
         IMProperties props=new IMProperties();
		 props.recRead(getContextFileName(m_context));
		 return Helper.readFiltersFromProps(props);
		 }


	public String writePropsToContext(IMProperties props){
		// Writes the given props, not this request's parameters, to a new unique context and
		// leaves m_context unchanged.
		String contextName=createUniqueName(this.m_is.getUser().getUserId(),this.m_is.getSessionId());
		String fileName=this.getContextFileName(contextName);
		props.recWrite(fileName);
		return contextName;
	}

}
