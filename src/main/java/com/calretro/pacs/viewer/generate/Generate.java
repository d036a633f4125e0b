/*
 * Turns an XML description of tag classes into Java source files. main parses the input into a
 * RootGen and loads three text templates. For each package list it writes choice classes, plain
 * classes and root classes by replacing placeholders such as <CLASS_NAME> with code built by the
 * string helpers below. saveClassType builds all per-field fragments (valid-field table, factory
 * cases, getters and setters) in one pass over the fields. The static classIdMap is shared across
 * these calls, so a class gets getById methods only for types that were saved earlier in the run.
 */
package com.calretro.pacs.viewer.generate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import mellevex.jsputil.HtmlCoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Generate {

	/**
	 * Maps a generated class name to the name of its first TagString id field; a class that lists
	 * another class as a multi field only sees the entry if that class was saved before it.
	 */
	private static Map<String, String> classIdMap = new HashMap<String, String>();

	public static void main( String[] args ) {
		// Only the first argument is used; it names the XML descriptor to read.
		if ( args.length < 1 ) {
			System.out.println( "Parameter: <input file (xml)>" );
			return;
		}
		try {
			RootGen root = parse( args[0] );
			// Paths are relative to the working directory: output goes under classes/, and the
			// templates are read from a subfolder of the same tree.
			String baseDir = "classes/";
			String templateDir = "classes/com/calretro/pacs/viewer/generate/templates/";
			String fileName = templateDir + "javachoicefile.txt";
			// readFile returns null for an empty template; a missing file makes the FileReader
			// constructor throw, which the outer catch prints.
			String javaChoiceBase = readFile( new FileReader( fileName ) );
			if ( javaChoiceBase == null )
				throw new OwnXMLParseException( "Cannot load template file (" + fileName + ")" );

			fileName = templateDir + "javafile.txt";
			String javaBase = readFile( new FileReader( fileName ) );
			if ( javaBase == null )
				throw new OwnXMLParseException( "Cannot load template file (" + fileName + ")" );

			fileName = templateDir + "javarootfile.txt";
			String javaRootBase = readFile( new FileReader( fileName ) );
			if ( javaRootBase == null )
				throw new OwnXMLParseException( "Cannot load template file (" + fileName + ")" );

			Gen rootList = root.getGen();
			if ( rootList != null )
				for ( ClassList classList : rootList.getPackList() ) {
					String packageName = classList.getPackageName();
					// For example, package a.b.c gives classes/a/b/c/; that folder must already
					// exist, because save does not create directories.
					String packageDir = baseDir + packageName.replaceAll( "\\.", "/" ) + "/";

					for ( ChoiceClassType choiceClassType : classList.getChoiceClassTypeList() )
						saveChoiceClassType( choiceClassType, javaChoiceBase, packageName, packageDir );

					for ( ClassType classType : classList.getClassTypeList() )
						saveClassType( classType, javaBase, packageName, packageDir );

					// Each root class type is saved as a normal class and also gets a wrapper from
					// the root template; for rootname study this writes RootStudy.java with
					// ROOT_TAG study and CLASS_TYPE Study.
					RootClassType rootClass = classList.getRootClass();
					if ( rootClass != null )
						for ( ClassType classType : rootClass.getClassTypeList() ) {
							saveClassType( classType, javaBase, packageName, packageDir );
							String rootname = classType.getName();
							String type = capitalize( rootname );
							String className = "Root" + type;
							String newCode = javaRootBase.replaceAll( "<PACKAGE_NAME>", packageName ).replaceAll( "<CLASS_NAME>", className ).replaceAll(
									"<ROOT_TAG>", rootname ).replaceAll( "<CLASS_TYPE>", type ).replaceAll( "<CAP_ROOT_TAG>", type );
							save( packageDir + className + ".java", newCode );
						}
				}
		} catch ( Exception e ) {
			// Any failure, including template or parse errors, stops generation and is only
			// printed; files written before it stay on disk.
			e.printStackTrace();
		}
	}

	/**
	 * Each choice element is appended with a leading comma, so elements a and b give , "a", "b"
	 * for the <CHOICE_LIST> placeholder.
	 */
	private static void saveChoiceClassType( ChoiceClassType classType, String javaBase, String packageName, String packageDir )
			throws IOException, OwnXMLParseException {
		StringBuffer sbList = new StringBuffer();
		String className = capitalize( classType.getName() );
		for ( String elem : classType.getChoiceelemListString() )
			sbList.append( ", \"" ).append( elem ).append( "\"" );
		String newCode = javaBase.replaceAll( "<PACKAGE_NAME>", packageName ).replaceAll( "<CLASS_NAME>", className ).replaceAll( "<CHOICE_LIST>",
				sbList.toString() );
		save( packageDir + className + ".java", newCode );
	}

	private static void saveClassType( ClassType classType, String javaBase, String packageName, String packageDir ) throws IOException,
			OwnXMLParseException {
		boolean haveList = false;
		StringBuffer sbValidFields = new StringBuffer();
		StringBuffer sbCaseFieldClass = new StringBuffer();
		StringBuffer sbChoiceIsType = new StringBuffer();
		String choiceAdd = "";
		StringBuffer sbGetterSetter = new StringBuffer();
		StringBuffer sbExtraFunctios = new StringBuffer();
		String className = capitalize( classType.getName() );
		// Choice classes get a choiceName field, which the generated add method and setters use to
		// allow only one kind of child.
		String choiceName = classType.isChoice() ? "\n\tprivate String choiceName;\n" : "";
		// A single space means no id field has been found yet. The length check below relies on
		// that, and the template receives this space when the class has no id.
		String idFieldName = " ";

		for ( FieldType fieldType : classType.getFieldList() ) {
			// The type is normalized first, so a field declared without a type already counts as
			// TagString in the id and getter checks below.
			convertFieldType( fieldType );

			// added 1 time
			if ( idFieldName.length() == 1 && fieldType.isId() && "TagString".equals( fieldType.getType() ) ) {
				// Only the first TagString id field is taken. It is forced to required and
				// registered in classIdMap under this class's name.
				fieldType.setRequired( true );
				idFieldName = " \"" + fieldType.getName() + "\",\n\t\t\t\t";
				classIdMap.put( className, fieldType.getName() );
			}
			if ( fieldType.isMulti() )
				haveList = true;

			if ( sbValidFields.length() > 0 )
				sbValidFields.append( ",\n\t\t\t\t" );
			sbValidFields.append( getValidField( fieldType ) );

			sbCaseFieldClass.append( getCaseFieldClass( fieldType ) );

			if ( classType.isChoice() )
				sbChoiceIsType.append( getChoiceIsTypeFunctions( fieldType ) );

			// getById is requested when the field's type names a class already recorded in
			// classIdMap.
			sbGetterSetter.append( getGetterSetter( fieldType, classIdMap.get( fieldType.getType() ) != null, classType.isChoice() ) );
		}
		if ( classType.isChoice() )
			choiceAdd = getChoiceAddFunction();
		// Extra functions come from the descriptor. Each is HTML-decoded and inserted verbatim on
		// its own tab-indented line.
		List<String> functions = classType.getFunctionListString();
		if ( functions != null )
			for ( String function : functions )
				sbExtraFunctios.append( "\n\t" ).append( HtmlCoder.htmlDecode( function ) ).append( "\n" );

		// java.util is imported only when some field is multi, because only the generated list
		// methods use List and ArrayList.
		String importUtil = haveList ? "\nimport java.util.*;\n" : "";
		String newCode = javaBase.replaceAll( "<PACKAGE_NAME>", packageName ).replaceAll( "<IMPORT_JAVA_UTIL>", importUtil ).replaceAll( "<CLASS_NAME>",
				className ).replaceAll( "<CHOICE_NAME>", choiceName ).replaceAll( "<ID_FIELD_NAME>", idFieldName ).replaceAll( "<VALID_FIELDS>",
				sbValidFields.toString() ).replaceAll( "<CASE_FIELD_CLASS>", sbCaseFieldClass.toString() ).replaceAll( "<CHOICE_ISTYPE_FUNCTIONS>",
				sbChoiceIsType.toString() ).replaceAll( "<CHOICE_ADD_FUNC>", choiceAdd ).replaceAll( "<GETTER_SETTER>", sbGetterSetter.toString() )
				.replaceAll( "<EXTRA_FUNCTIONS>", sbExtraFunctios.toString() );
		save( packageDir + className + ".java", newCode );
	}

	/**
	 * Rewrites the field's type in place: a missing type becomes TagString, boolean becomes
	 * TagBoolean, list becomes TagList, and anything else is capitalized, for example person
	 * becomes Person.
	 */
	protected static void convertFieldType( FieldType fieldType ) throws OwnXMLParseException {
		String type = fieldType.getType();
		if ( type == null )
			fieldType.setType( "TagString" );
		else if ( "boolean".equals( type ) )
			fieldType.setType( "TagBoolean" );
		else if ( "list".equals( type ) )
			fieldType.setType( "TagList" );
		else
			fieldType.setType( capitalize( type ) );
	}

	// functions

	private static String getValidField( FieldType field ) {
		// A required single TagString field id yields new TagType( "id", "TagString", false, true
		// ).
		return String.format( "new TagType( \"%s\", \"%s\", %s, %s )", field.getName(), field.getType(), booleanString( field.isMulti() ),
				booleanString( field.isRequired() ) );
	}

	private static String booleanString( boolean bool ) {
		return bool ? "true" : "false";
	}

	private static String getCaseFieldClass( FieldType field ) {
		String type = field.getType();
		// TagString and TagBoolean get a null constructor argument and other types the no-argument
		// constructor; a TagBoolean field flag yields case "flag" : return new TagBoolean( null );
		return String.format( "\n\t\t\tcase \"%s\" :\n\t\t\t\treturn new %s(%s);", field.getName(), field.getType(),
				"TagBoolean".equals( type ) || "TagString".equals( type ) ? " null " : "" );
	}

	private static String getChoiceIsTypeFunctions( FieldType field ) {
		// The generated isType method compares the field name with choiceName, the name recorded
		// by the first add or setter call.
		String name = field.getName();
		return String.format(
		// @formatter:off
				"\n\t/**\n" +
				"\t * @return true if %1$s is the only child\n" +
				"\t */\n" +
				"\tpublic boolean isType%2$s() {\n" +
				"\t\treturn \"%1$s\".equals( choiceName );\n" +
				"\t}\n"
				// @formatter:on
				, name, capitalize( name ) );
	}

	/**
	 * The generated add override locks a choice class to the first child tag name it receives and
	 * rejects any other name.
	 */
	private static String getChoiceAddFunction() {
		// @formatter:off
		return "\n" +
				"	@Override\n" +
				"	public void add( String name, TagBase tag ) throws OwnXMLParseException {\n" +
				"		if ( choiceName == null )\n" +
				"			choiceName = name;\n" +
				"		else if ( !choiceName.equals( name ) )\n" +
				"			throw new OwnXMLParseException( \"Invalid choice tag name (<\" + name + \">)\" );\n" +
				"		super.add( name, tag );\n" +
				"	}\n";
		// @formatter:on
	}

	// getter / setter

	private static String getGetterSetter( FieldType field, boolean needGetterById, boolean isChoice ) {
		StringBuffer sb = new StringBuffer();
		sb.append( getGetter( field ) ).append( getSetter( field, isChoice ) );
		// Multi fields also get list accessors, plus a getById lookup when the caller requests it.
		if ( field.isMulti() ) {
			if ( needGetterById )
				sb.append( getGetterById( field ) );
			sb.append( getGetterList( field ) ).append( getSetterList( field ) );
		}
		return sb.toString();
	}

	private static String getGetter( FieldType field ) {
		String name = field.getName();
		String type = field.getType();
		// The default is inserted as a string literal, or as null when the descriptor gives none.
		String defaultValue = field.getDefaultValue() == null ? "null" : "\"" + field.getDefaultValue() + "\"";
		// String/boolean : standard
		String returnType = null;
		String getValueString = null;
		String get = "get";
		String condition = null;

		if ( "TagString".equals( type ) ) {
			returnType = "String";
			getValueString = "getValue";
			// For a TagString field name with default n/a, the body becomes TagString name =
			// (TagString) getFirst( "name" ); return name == null ? "n/a" : name.getValue();
			condition = "== null ? " + defaultValue + " :";
		} else if ( "TagBoolean".equals( type ) ) {
			returnType = "boolean";
			getValueString = "getBooleanValue";
			get = "is";
			// A default of "true" generates x == null || x.getBooleanValue(), so a missing tag
			// reads as true; any other default generates x != null && x.getBooleanValue(), so a
			// missing tag reads as false.
			if ( "true".equals( field.getDefaultValue() ) )
				condition = "== null ||";
			else
				condition = "!= null &&";
		} else
			return String.format(
			// @formatter:off
					"\n" +
					"	/**\n" +
					"	 * @return the %1$s\n" +
					"	 */\n" +
					"	public %2$s get%3$s() {\n" +
					"		return (%2$s) getFirst( \"%1$s\" );\n" +
					"	}\n"
					// @formatter:on
					, name, type, capitalize( name ) );

		return String.format(
		// @formatter:off
				"\n" +
				"	/**\n" +
				"	 * @return the %1$s\n" +
				"	 */\n" +
				"	public %4$s %6$s%3$s() {\n" +
				"		%2$s %8$s = (%2$s) getFirst( \"%1$s\" );\n" +
				"		return %8$s %7$s %8$s.%5$s();\n" +
				"	}\n"
				// @formatter:off
				, name, type, capitalize( name ), returnType, getValueString, get, condition, unCapitalize( name ) );
	}

	private static String getSetter( FieldType field, boolean isChoice ) {
		String name = field.getName();
		String type = field.getType();
		// String/boolean : standard
		String inputType = null; // standard
		String choiceLines = ""; // no choice

		// In choice classes each setter first claims choiceName for its field, and throws if a
		// different field was already set, using the generated isType check.
		if ( isChoice )
			choiceLines = String.format(
			// @formatter:off
					"		if ( choiceName == null )\n" +
					"			choiceName = \"%1$s\";\n" +
					"		else if ( !isType%2$s() )\n" +
					"			throw new OwnXMLParseException( \"Invalid choice tag name (<%1$s>)\" );\n"
					// @formatter:on
					, name, capitalize( name ) );

		// String and boolean setters take the plain value and wrap it in a new tag; other types
		// take the tag object itself.
		if ( "TagString".equals( type ) )
			inputType = "String";
		else if ( "TagBoolean".equals( type ) )
			inputType = "boolean";
		else
			return String.format(
			// @formatter:on
					"\n" +
					"	/**\n" +
					"	 * @param %1$s\n" +
					"	 *          the %1$s to set\n" +
					"	 * @throws OwnXMLParseException\n" +
					"	 */\n" +
					"	public void set%3$s( %2$s %4$s ) throws OwnXMLParseException {\n" +
					"%5$s" +
					"		add( \"%1$s\", %4$s );\n" +
					"	}\n"
					// @formatter:off
					, name, type, capitalize( name ), unCapitalize( name ), choiceLines );

		return String.format(
		// @formatter:off
				"\n" +
				"	/**\n" +
				"	 * @param %1$s\n" +
				"	 *          the %1$s to set\n" +
				"	 * @throws OwnXMLParseException\n" +
				"	 */\n" +
				"	public void set%3$s( %5$s %4$s ) throws OwnXMLParseException {\n" +
				"%6$s" +
				"		add( \"%1$s\", new %2$s( %4$s ) );\n" +
				"	}\n"
				// @formatter:off
				, name, type, capitalize( name ), unCapitalize( name ), inputType, choiceLines );
	}

	private static String getGetterById( FieldType field ) {
		String name = field.getName();
		String type = field.getType();
		// The generated method delegates to getFirstById with the field's tag name and the given
		// id.
		return String.format(
		// @formatter:off
				"\n" +
				"	/**\n" +
				"	 * @return the %1$s by id\n" +
				"	 */\n" +
				"	public %2$s get%3$sById( String id ) {\n" +
				"		return (%2$s) getFirstById( \"%1$s\", id );\n" +
				"	}\n"
				// @formatter:off
				, name, type, capitalize( name ) );
	}

	private static String getGetterList( FieldType field ) {
		String name = field.getName();
		String type = field.getType();
		String listString = "";// standard
		// TagString fields also get a ListString method that unwraps each tag's value and keeps
		// null for null entries; it is appended after the typed list getter.
		if ( "TagString".equals( type ) )
			listString = String.format(
			// @formatter:off
					"\n\n" +
					"	/**\n" +
					"	 * @return the %1$s list\n" +
					"	 */\n" +
					"	public List<String> get%3$sListString() {\n" +
					"		List<String> list = new ArrayList<String>();\n" +
					"		for ( TagBase tag : getList( \"%1$s\" ) ) {\n" +
					"			TagString %2$s = (TagString) tag;\n" +
					"			list.add( %2$s == null ? null : %2$s.getValue() );\n" +
					"		}\n" +
					"		return list;\n" +
					"	}\n"
					// @formatter:on
					, name, unCapitalize( name ), capitalize( name ) );

		return String.format(
		// @formatter:on
				"\n" +
				"	/**\n" +
				"	 * @return the %1$s list\n" +
				"	 */\n" +
				"	public List<%2$s> get%3$sList() {\n" +
				"		List<%2$s> list = new ArrayList<%2$s>();\n" +
				"		for ( TagBase tag : getList( \"%1$s\" ) )\n" +
				"			list.add( (%2$s) tag );\n" +
				"		return list;\n" +
				"	}\n" +
				"%4$s"
				// @formatter:off
				, name, type, capitalize( name ), listString );
	}

	private static String getSetterList( FieldType field ) {
		String name = field.getName();
		String type = field.getType();
		// The generated setter copies the typed list into a List<TagBase> before passing it to
		// addList.
		return String.format(
		// @formatter:off
				"\n" +
				"	/**\n" +
				"	 * @param %1$sList\n" +
				"	 *          the %1$s list to set\n" +
				"	 * @throws OwnXMLParseException\n" +
				"	 */\n" +
				"	public void set%3$sList( List<%2$s> %1$sList ) throws OwnXMLParseException {\n" +
				"		List<TagBase> list = new ArrayList<TagBase>();\n" +
				"		for ( %2$s tag : %1$sList )\n" +
				"			list.add( tag );\n" +
				"		addList( \"%1$s\", list );\n" +
				"	}\n"
				// @formatter:off
				, name, type, capitalize( name ) );
	}

	// High level functions

	protected static String capitalize( String name ) {
		// Null and empty names are returned unchanged; otherwise only the first character is
		// upper-cased.
		return name == null || name.length() == 0 ? name : name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
	}

	private static String unCapitalize( String name ) {
		return name == null || name.length() == 0 ? name : name.substring( 0, 1 ).toLowerCase() + name.substring( 1 );
	}

	protected static RootGen parse( String fileName ) throws Exception {
		String xml = readFile( new FileReader( fileName ) );
		// An empty input file yields null instead of a parsed tree.
		if ( xml != null )
			return (RootGen) new OwnXMLParser( xml ).parse( new RootGen(), true );
		return null;
	}

	private static void save( String fileName, String content ) throws IOException {
		// Any existing file with the same name is overwritten.
		FileWriter writer = new FileWriter( new File( fileName ) );
		writer.write( content );
		writer.flush();
		writer.close();
	}

	private static String readFile( Reader reader ) {
		if ( reader == null )
			return null;

		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader input = new BufferedReader( reader );
			try {
				String line = null;
				// Lines are rejoined with \n, so line endings become \n and the text always ends
				// with one.
				while ( ( line = input.readLine() ) != null )
					sb.append( line ).append( "\n" );
			} finally {
				input.close();
			}
		} catch ( Exception e ) {
		}
		// Read errors are swallowed above, so the result is whatever was read before the error; an
		// empty file, or a failure before anything was read, gives null.
		return sb.length() == 0 ? null : sb.toString();
	}

}
