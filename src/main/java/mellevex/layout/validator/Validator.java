/*
 * Base class for layout validators, plus static helpers that find, load and drive them. The
 * helpers work out where validator source and class files live and keep each user's validator name
 * in that user's settings file. They load the chosen class by name through a class loader over the
 * layout type's validator directory and the shared VAR/Validators directory. Lookup tries the
 * user's choice, then the "@system" choice, then a default for the layout type. doValidation and
 * doDeleteValidation run an instance's checks and pass its collected errors and warnings to the
 * subclass's reporting hooks. init registers the instance on its layout root, and makeLogs later
 * reads that registered instance.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.DummyLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.Format;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses fill the message lists and mandatory-field sets; the static methods here only read
 * them after a run.
 */
public abstract class Validator
	{
	/**
	 * Mandatory status values returned by getMandStatus and passed to the instance makeLogs hook.
	 */
	public static final String MANDATORYERR = "error";
	public static final String MANDATORYWARN = "warning";
	public static final String MANDATORYNONE = "none";
	public static final String REFRESHTYPE_USER = "user";
	public static final String REFRESHTYPE_FIELDCHANGE = "fieldChange";
	public static final String REFRESHTYPE_RECORDADD = "recAdd";
	public static final String REFRESHTYPE_RECORDDELETE = "recDel";
	public static final String REFRESHTYPE_BUTTON = "button";

	/**
	 * The base directory is the class loader root, so classes in package mellevex.layout.validator
	 * must sit in this package-path subdirectory; mkdirs makes sure it exists before callers write
	 * files into it.
	 */
	public static final String getValidatorDir( String lType )
		{
		String result = getBaseValidatorDir(lType)
			+ "/mellevex/layout/validator";
		new File( result ).mkdirs();
		return result;
		}

	public static final String getBaseValidatorDir( String lType )
		{
		// Shortening the type first makes the full and short forms of a layout type map to the
		// same directory.
		lType = LayoutPart.getShortLayoutType( lType );
		return LayoutCache.getXmlDir( lType ) + "/validators";
		}

	/**
	 * Swaps a trailing ".class" for ".java", or appends ".java" when there is no extension:
	 * "MyVal.class" and "MyVal" both give ".../MyVal.java", and "MyVal.java" is kept as is.
	 */
	public static final String getValidatorSourceFileName(
		String lType, String validator )
		{
		if ( validator.endsWith(".class") )
			{
			validator =
				validator.substring( 0, validator.length() - 6 );
			}
		if ( !validator.endsWith(".java") )
			{
			validator += ".java";
			}
		return getValidatorDir(lType) + "/" + validator;
		}

	/**
	 * Mirror of getValidatorSourceFileName: "MyVal.java" and "MyVal" both give ".../MyVal.class".
	 */
	public static final String getValidatorClassFileName(
		String lType, String validator )
		{
		if ( validator.endsWith(".java") )
			{
			validator =
				validator.substring( 0, validator.length() - 5 );
			}
		if ( !validator.endsWith(".class") )
			{
			validator += ".class";
			}
		return getValidatorDir(lType) + "/" + validator;
		}

	/**
	 * validator must be a bare class name with no extension, since it is appended to the package
	 * name. Every failure is rethrown as a RuntimeException, which lets getValidator(Session, ...)
	 * catch it and fall back.
	 */
	static public Validator getValidator(
		LayoutDataSource ds, String validator, LayoutRoot lRoot )
		{
		String cname =
			"mellevex.layout.validator." + validator;
		try
			{
			File classdir = new File(
				Validator.getBaseValidatorDir(lRoot.getLayoutType()) );
			File defClassdir = new File(IMEnvBase.getEnv("VAR") +
				"/Validators");

			URLClassLoader clsLoader = null;
			try
				{
		        // The layout type's own directory is listed before the shared one, so its class
		        // wins when both hold the same name; the parent loader is still asked first.
		        clsLoader =
					new URLClassLoader (
						new URL[]
							{
							classdir.toURI().toURL(),
							defClassdir.toURI().toURL()
							}
						);
				Class<?> cvalidator = clsLoader.loadClass( cname );
				Constructor<?> cvalidatorConstructor =
					cvalidator.getConstructor();
				Validator result = (Validator)cvalidatorConstructor.newInstance();
				// init runs right after construction, so subclasses should not use m_dataSource or
				// m_layoutRoot in their constructor.
				result.init( ds, lRoot );
				return result;
				}
			catch (IllegalArgumentException |SecurityException |NoSuchMethodException | InvocationTargetException e)
				{
				throw new RuntimeException(
					"Initializing validator " + cname +
						"caused " + Helper.throwable2String(e));
				}
			finally
				{
				// The loader is closed once the instance exists; per URLClassLoader, no new
				// classes can be loaded from these directories afterwards, so the validator should
				// not rely on loading more of them later. A failing close is ignored here.
				try { clsLoader.close(); } catch (Throwable t) {}
				}
			}
		catch (ClassNotFoundException e)
			{
			throw new RuntimeException(
				"Validator class " + cname + " not found." );
			}
		catch (InstantiationException e)
			{
			throw new RuntimeException(
				"Validator class " + cname +
				" could not be instantiated." );
			}
		catch (IllegalAccessException e)
			{
			throw new RuntimeException(
				"Validator class " + cname +
				" or it's constructor is not visible." );
			}
		catch (MalformedURLException e1)
			{
			throw new RuntimeException("URLClassLoader constructor failure: " +
				Helper.throwable2String(e1));
			}
		}

	/**
	 * Removes dots so the layout type can be part of a class name and of a settings key.
	 */
	static public final String getDotlessLayoutType(String ltype)
		{
		return Helper.replace(ltype, ".", "");
		}

	/**
	 * Path of the per-type default under the shared directory; getDefaultValidator checks the
	 * ".class" form to decide whether the per-type default exists.
	 */
	static public String getDefaultValidatorFileName(String ltype, boolean srcExtension)
		{
		return IMEnvBase.getEnv("VAR") + "/Validators/mellevex/layout/validator/Default" +
			getDotlessLayoutType(ltype) + "Validator." + (srcExtension? "java":"class");
		}

	static public boolean setUserValidatorName( String ltype, String user, String validator )
		{
		// The key is plain "validator" for the "report" type and "<dotless type>_validator" for
		// others, e.g. "order_validator" for type "order".
		String valKey = "validator";
		if ( !"report".equals(ltype) )
			{
			valKey = getDotlessLayoutType(ltype) + "_" + valKey;
			}
		UserDir ud = new UserDir(user);
		UserFile uf = ud.getUserFile( "settings.cfg" );
		// False is returned only when the settings file cannot be prepared for writing; the result
		// of the write itself is not checked.
		if ( !uf.prepareForWrite() )
			{
			return false;
			}
		IMProperties.setValueInFile( uf.toString(), valKey, validator );
		return true;
		}

	static public void clearUserValidatorName( String ltype, String user )
		{
		String valKey = "validator";
		if ( !"report".equals(ltype) )
			{
			valKey = getDotlessLayoutType(ltype) + "_" + valKey;
			}
		UserDir ud = new UserDir(user);
		UserFile uf = ud.getUserFile( "settings.cfg" );
		// Nothing to remove when the user has no settings file.
		if ( !uf.exists() )
			{
			return;
			}
		IMProperties.removeValueFromFile( uf.toString(), valKey );
		return;
		}

	static public String getUserValidatorName( String ltype, String user )
		{
		String valKey = "validator";
		if ( !"report".equals(ltype) )
			{
			valKey = getDotlessLayoutType(ltype) + "_" + valKey;
			}
		UserDir ud = new UserDir(user);
		UserFile uf = ud.getUserFile( "settings.cfg" );
		// An empty string means no choice, and getValidator(Session, ...) treats it that way.
		if ( !uf.exists() )
			{
			return "";
			}
		return IMProperties.readValueFromFile( uf.toString(), valKey );
		}

	/**
	 * The stored name is looked up under the full layout type, while the class directory comes
	 * from the layout root's own type.
	 */
	static public Validator getValidator(
		Session s, LayoutDataSource ds, LayoutRoot lRoot )
		{
		String user = s.getUser().getUserId();
		String vName =
			getUserValidatorName( lRoot.getFullLayoutType(), user );
		if ( vName.length() > 0 )
			{
			// A stored name that fails to load is only logged at debug level, and the lookup falls
			// through to the next choice.
			try { return getValidator( ds, vName, lRoot ); }
			catch ( RuntimeException rte )
				{
				Helper.DEBUG( "Validator.getValidator",
					rte.getMessage() );
				}
			}
		// "@system" is read like a user whose settings hold a validator choice shared by everyone.
		vName = getUserValidatorName(
			lRoot.getFullLayoutType(), "@system" );
		if ( vName.length() > 0 )
			{
			try { return getValidator( ds, vName, lRoot ); }
			catch ( RuntimeException rte )
				{
				Helper.DEBUG( "Validator.getValidator",
					rte.getMessage() );
				}
			}
		return getDefaultValidator( ds, lRoot );
		}

	// Find and instantiate the Default validator of the layout type.
	// For dummy datasources, or if no compiled default class exists,
	// use the default "do-nothing" validator.
	private static Validator getDefaultValidator( LayoutDataSource ds,
		LayoutRoot layoutRoot )
		{
		String cname =
			"mellevex.layout.validator.Default" +
			Validator.getDotlessLayoutType(layoutRoot.getLayoutType()) + "Validator";
		// A dummy data source always gets the generic DefaultValidator. Otherwise only the
		// existence of the compiled per-type class file decides; a source file alone does not
		// count.
		if ( ds instanceof DummyLayoutDataSource
	        || !(new File(getDefaultValidatorFileName(layoutRoot.getLayoutType(), false))).exists() )
			{
			cname = "mellevex.layout.validator.DefaultValidator";
			}
		try
			{
			// Defaults are looked up only in the shared directory, not in the layout type's own
			// validator directory.
			File defClassdir = new File(IMEnvBase.getEnv("VAR") +
				"/Validators");

			URLClassLoader clsLoader = null;
			try
				{
		        clsLoader = new URLClassLoader (
					new URL[] { defClassdir.toURI().toURL() }
						);
				Class<?> cvalidator = clsLoader.loadClass( cname );
				Constructor<?> cvalidatorConstructor = cvalidator.getConstructor();
				Validator result = (Validator)cvalidatorConstructor.newInstance();
				result.init( ds, layoutRoot );
				return result;
				}
			catch ( IllegalArgumentException | SecurityException | NoSuchMethodException | InvocationTargetException e)
				{
				throw new RuntimeException(
					"Initializing validator " + cname +
						"caused " + Helper.throwable2String(e));
				}
			finally
				{
				// Unlike getValidator(LayoutDataSource, ...), a close failure here is written to
				// the error log.
				try { clsLoader.close(); } catch (Throwable t)
					{
					Helper.ERRORLOG(
						"failed to close class loader: " +
						Helper.toString(t));
					}
				}
			}
		catch (ClassNotFoundException e)
			{
			throw new RuntimeException(
				"Validator class " + cname + " not found." );
			}
		catch (InstantiationException e)
			{
			throw new RuntimeException(
				"Validator class " + cname +
				" could not be instantiated." );
			}
		catch (IllegalAccessException e)
			{
			throw new RuntimeException(
				"Validator class " + cname +
				" or it's constructor is not visible." );
			}
		catch (MalformedURLException e1)
			{
			throw new RuntimeException("URLClassLoader constructor failure: " +
				Helper.throwable2String(e1));
			}
		}


	/**
	 * Returns true when the data may be saved. It returns false after doErrors reports the errors
	 * as handled, or after warnings are shown with the save-anyway link.
	 */
	public static boolean doValidation( JspSession js, String lType,
		LayoutDataSource ds, String editURL, String saveAnywayURL )
		throws Exception
		{
		Helper.DEBUG( "Validator.doValidation", "datasource: " + ds );
		LayoutRoot lRoot =
			LayoutCache.getSystemLayout( js, lType );
		String ignoreWarns = null;
		boolean result = true;
		Validator vObject = null;
		// A new instance is built on every call, and its init re-registers it on the shared system
		// layout root.
		vObject = getValidator( js.m_session, ds, lRoot );
		Helper.DEBUG( "Validator.doValidation(2)", "datasource: " +
			vObject.getDataSource() );
		vObject.startValidation( js );
		// Access messages block like errors but are not passed to doErrors. If doErrors returns
		// false, control goes on to the warning check below.
		if (( vObject.m_errors.size()>0 ||
			vObject.m_access.size()>0 ) &&
			vObject.doErrors(
				js.m_session, ds, vObject.m_errors, editURL
				) )
			{
			result = false;
			}
		else if ( vObject.m_warnings.size() > 0 )
			{
			if ( "true".equals(ignoreWarns))
				{
				return true;
				}
			vObject.doWarnings(
				js.m_session, ds, vObject.m_warnings, editURL,
				saveAnywayURL );
			result = false;
			}
		else
			{
			// Reached when no errors blocked the save and there are no warnings.
			vObject.noWarnings( js.m_session, ds, lType );
			}
		return result;
		}


	/**
	 * Only warnings are checked here: deleteValidate's results in m_errors never block a delete.
	 */
	public static boolean doDeleteValidation(
		JspSession js, String lType,
		LayoutDataSource ds, String deleteAnywayURL )
		throws Exception
		{
		Helper.DEBUG( "Validator.doDeleteValidation",
			"datasource: " + ds );
		LayoutRoot lRoot =
			LayoutCache.getSystemLayout( js, lType );
		String ignoreWarns = null;
		boolean result = true;
		Validator vObject = null;
		vObject = getValidator( js.m_session, ds, lRoot );
		Helper.DEBUG( "Validator.doDeleteValidation(2)",
			"datasource: " + vObject.getDataSource() );
		vObject.deleteValidate();
		if ( vObject.m_warnings.size() > 0 )
			{
			if ( "true".equals(ignoreWarns))
				{
				return true;
				}
			vObject.doDeleteWarnings(
				js.m_session, ds, vObject.m_warnings,
				deleteAnywayURL );
			result = false;
			}
		return result;
		}


	/**
	 * Uses the validator that the last run registered on the layout root, so the logged messages
	 * come from that run. Errors take precedence, and only one list is logged.
	 */
	public static void makeLogs( JspSession js, LayoutDataSource ds, String lType ) throws Exception
		{
		LayoutRoot lRoot = LayoutCache.getSystemLayout( js, lType );
		Validator vObject = lRoot.getValidator();
		if ( vObject == null )
			{
			return;
			}
		else if ( vObject.m_errors.size() > 0 )
			{
			vObject.makeLogs( js.m_session, ds, vObject.m_errors, lType, MANDATORYERR );
			}
		else if ( vObject.m_warnings.size() > 0 )
			{
			vObject.makeLogs( js.m_session, ds, vObject.m_warnings, lType, MANDATORYWARN );
			}
		}


	/*
	Non-static data and methods.
	*/

	protected MessageList m_errors = new MessageList();
	/**
	 * Each list is cleared at the start of startValidation, so it holds the messages of the latest
	 * run only.
	 */
	protected MessageList m_warnings = new MessageList();
	protected MessageList m_access = new MessageList();
	/**
	 * These sets are refilled by setMandatory during preValidate; doPreValidation empties them
	 * first.
	 */
	private final Set<FieldPointer> m_mandErrFields = new HashSet<FieldPointer>();
	private final Set<FieldPointer> m_mandWarnFields = new HashSet<FieldPointer>();
	private final Set<FieldPointer> m_mandDepFields = new HashSet<FieldPointer>();
	protected LayoutDataSource m_dataSource;
	protected LayoutRoot m_layoutRoot;


	/**
	 * Subclasses call setMandatory here to mark which fields must be filled for the current data.
	 */
	abstract protected void preValidate( Session s );
	/**
	 * Runs after the mandatory check, so it can add to messages already collected.
	 */
	abstract protected void validate( Session s );

	/**
	 * The layout root receives this validator so it can ask it about each field.
	 */
	protected void validateMandatoryFields ( JspSession js )
		{
		m_layoutRoot.checkMandatory( js, this );
		}

	/**
	 * True makes doValidation return false. False lets doValidation go on to the warnings, even
	 * when errors exist.
	 */
	protected abstract boolean
		doErrors(
			Session s,
			LayoutDataSource ds,
			MessageList errors,
			String editURL );
	protected abstract void
		doWarnings(
			Session s,
			LayoutDataSource ds,
			MessageList warnings,
			String editURL,
			String saveAnywayURL );
	protected abstract void
		noWarnings(
			Session s,
			LayoutDataSource ds,
			String lType );
	protected abstract void
		makeLogs(
			Session s,
			LayoutDataSource ds,
			MessageList messages,
			String lType,
			String mandatoryStatus );

	protected abstract void doDeleteWarnings(
		Session s, LayoutDataSource ds,
		MessageList warnings, String deleteAnywayURL );

	protected abstract void deleteValidate();

	public void init( LayoutDataSource ds, LayoutRoot lRoot )
		{
		m_dataSource = ds;
		m_layoutRoot = lRoot;
		lRoot.setValidator( this );
		}

	/**
	 * The order is required: the lists are cleared so old messages do not carry over, and
	 * pre-validation must fill the mandatory sets before the mandatory check reads them.
	 */
	public final void startValidation( JspSession js )
		{
		m_errors.clear();
		m_warnings.clear();
		m_access.clear();
		doPreValidation( js.m_session );
		validateMandatoryFields( js );
		validate( js.m_session );
		}

	/**
	 * A field in both sets gets both an error and a warning.
	 */
	public final void checkMand(
		FieldPointer p, String fName )
		{
		if ( m_mandErrFields.contains(p) )
			{
			addMandatoryError( fName );
			}
		if ( m_mandWarnFields.contains(p) )
			{
			addMandatoryWarning( fName );
			}
		}

	/**
	 * A field in both sets reports MANDATORYERR.
	 */
	public String getMandStatus( FieldPointer p )
		{
		if ( m_mandErrFields.contains(p) )
			{
			return MANDATORYERR;
			}
		else if ( m_mandWarnFields.contains(p) )
			{
			return MANDATORYWARN;
			}
		else
			{
			return MANDATORYNONE;
			}
		}

	protected void setMandatory( FieldPointer p, boolean err )
		{
		if ( err )
			{
			m_mandErrFields.add( p );
			}
		else
			{
			m_mandWarnFields.add( p );
			}
		}

	private boolean isPreValidating = false;
	/**
	 * Synchronized so that concurrent calls on one instance cannot mix the clearing and refilling
	 * of the sets. The flag is reset in finally, even if preValidate throws.
	 */
	public final synchronized void
		doPreValidation( Session s )
		{
		isPreValidating = true;
		m_mandErrFields.clear();
		m_mandWarnFields.clear();
		m_mandDepFields.clear();
		try
			{
			preValidate( s );
			}
		finally
			{
			isPreValidating = false;
			}
		}

	/**
	 * Warning fields are printed first, then error fields.
	 */
	public String dumpMandatoryStatus()
		{
		return Helper.toString(m_mandWarnFields) +
			Helper.toString(m_mandErrFields);
		}

	protected String getRefreshType() { return "FIXME"; }
	/**
	 * The base class reports no refresh field, records or parent.
	 */
	protected FieldInstancePointer getRefreshField() { return null; }
	protected List<RecordPointer> getRefreshRecords() { return null; }
	protected RecordPointer getRefreshParent() { return null; }

	public LayoutDataSource getDataSource()
		{
		return m_dataSource;
		}

	/**
	 * Each message is wrapped in empty entries, so one empty field adds three entries, e.g.
	 * m_warnings.size() becomes 3. Any non-empty list still counts in doValidation.
	 */
	public void addMandatoryWarning(String name)
		{
		m_warnings.add("");
		m_warnings.add(
			LocalizedMessage.getCompoundMessage(
				"VALIDATOR_EMPTY_FIELD", new Format[]{null},
				new Object[]{name}, false
				)
				);
		m_warnings.add("");
		}

	/**
	 * Same three-entry pattern as addMandatoryWarning, using the "must" message key.
	 */
	public void addMandatoryError(String name)
		{
		m_errors.add("");
		m_errors.add(
			LocalizedMessage.getCompoundMessage(
				"VALIDATOR_EMPTY_FIELD_MUST", new Format[]{null},
				new Object[]{name}, false
				)
			);
		m_errors.add("");
		}

	public String getFullLayoutType()
		{
		return m_layoutRoot.getFullLayoutType();
		}

	abstract public String getValue(Session s, String key);
	}
