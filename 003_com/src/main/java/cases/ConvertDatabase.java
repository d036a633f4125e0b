/*
 * Converts the character set, and optionally the collation, of MySQL tables to utf8 or latin2,
 * either one table (table mode, selected by -t) or every table listed in the Dctables metadata
 * table. main parses the command line, sets the static force flag and hands off to one of the two
 * constructors, which do all the work and call System.exit on most refusals. Column definitions
 * are rebuilt from the FIELDSTBL and TYPESTBL metadata tables into ALTER TABLE ... MODIFY
 * statements, which are executed at once. For latin2 targets the change normally passes through
 * the binary character set first, and 0x00 bytes are then trimmed from the converted columns. Each
 * generated statement records its modified columns in mapAlteredColumns, and rebuildIndexes later
 * reads that map to drop and re-create every index covering those columns, so generation must run
 * before the rebuild.
 */
package cases;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All work is done inside the constructors; an instance only carries the map of altered columns
 * for its own run.
 */
public class ConvertDatabase {

	/**
	 * Used in the information_schema filters and in ALTER DATABASE; the connection's catalog is
	 * set separately from the DBNAME environment value in createDBconnection.
	 */
	private static final String DB_NAME = "imagemedical";

	/**
	 * utf8 and latin2 are the only target character sets the argument checks accept.
	 */
	private static final String UTF8_ENCODING = "utf8";
	private static final String LATIN2_ENCODING = "latin2";
	/**
	 * Intermediate character set for the first of the two latin2 passes in
	 * createGetAndExecuteSqlAlterStatements.
	 */
	private static final String BINARY_ENCODING = "binary";

	/**
	 * Flag that allows tables whose current character set differs from the target to be converted
	 * anyway.
	 */
	private static final String ENCODING_FORCE_PARAMETER = "-f";

	/**
	 * Recognized only by main; its presence selects the table-mode constructor.
	 */
	private static final String TABLE_MODE_PARAMETER = "-t";

	/**
	 * Maps a table name to the column names that received a MODIFY clause. It is filled by
	 * generateAlterTableQueriesToSetEncodings and forcedDevServTableEncode, and read by the
	 * NUL-trim UPDATE and by rebuildIndexes. It belongs to the instance, so a nested
	 * ConvertDatabase gets its own map.
	 */
	private Map<String, List<String>> mapAlteredColumns;

	/**
	 * Static, so it is shared with any nested instance created for the device service table. It is
	 * set by main or the two-string constructor and is never reset.
	 */
	private static boolean isForcedToEncode = false;

	/**
	 * Table mode. The first commandLineArgsNumber entries hold a character set, a table name and
	 * an optional collation, in any order. Entries beyond that count are ignored.
	 */
	public ConvertDatabase( String[] strCommandLineArgs, int commandLineArgsNumber )  {
		String strTableName = null;
		String strCharSet = null;
		String strCollation = null;
		int commandLineCharSetIndex = -1;
		Connection connDb = null;

		this.mapAlteredColumns = new HashMap<String, List<String>>();

		System.out.println( "Table encode mode is enabled." );
		System.out.println( "Force encoding is " + (isForcedToEncode ? "enabled" : "disabled") );

		// Fewer than two meaningful arguments means the table or the character set is missing; the
		// process ends with status 1.
		if( commandLineArgsNumber < 2 )  {
			System.err.println( "Name of the table and the character set is must." );
			System.exit( 1 );
		}

		// The first argument equal to latin2 or utf8 becomes the character set. With exactly two
		// arguments the other one is the table name. With three, the table name stays null until
		// the collation is identified below.
		for( int i = 0; i < commandLineArgsNumber; i++ )  {
			if( (strCommandLineArgs[i] != null)
						&& (strCommandLineArgs[i].equals( LATIN2_ENCODING ) || strCommandLineArgs[i].equals( UTF8_ENCODING )) )  {
				strCharSet = strCommandLineArgs[i];
				if( commandLineArgsNumber == 2 )  {
					if( i == 0 )  strTableName = strCommandLineArgs[1];
					else strTableName = strCommandLineArgs[0];
				}

				commandLineCharSetIndex = i;
				break;
			}
		}

		// No argument was a supported character set, so nothing is connected or changed.
		if( strCharSet == null )  {
			System.err.println( "Only utf8 or latin2 character set is supported." );
			System.exit( 1 );
		}

		try  {
			connDb = createDBconnection();
			if( connDb == null )  {
				System.err.println( "Connection is null" );
				System.exit( 1 );
			}

			// Three-argument case. SHOW COLLATION LIKE 'utf8%' lists the server collations for the
			// character set, and the first argument found in that list becomes the collation. The
			// remaining index becomes the table. Example {"patient","utf8","utf8_bin"}: the
			// charset index is 1 and the collation index is 2, so the table is args[0].
			if( strTableName == null )  {
				ArrayList<String> alCollations = new ArrayList<String>();
				PreparedStatement psShow = connDb.prepareStatement( "SHOW COLLATION LIKE '" + strCharSet + "%'" );
				ResultSet rs = psShow.executeQuery();
				while( rs.next() )  {
					alCollations.add( rs.getString( "Collation" ) );
				}
				psShow.close();

				for( int i = 0; i < commandLineArgsNumber; i++ )  {
					if( alCollations.contains( strCommandLineArgs[i] ) )  {
						strCollation = strCommandLineArgs[i];
						for( int j = 0; j < commandLineArgsNumber; j++ )  {
							if( (j != i) && (j != commandLineCharSetIndex) )  strTableName = strCommandLineArgs[j];
						}

						System.out.println( strCollation + " collation is exist on the server." );
						break;
					}
				}
			}

			// Still null here means that three arguments were given and none of them matched a
			// server collation for the character set.
			if( strTableName == null )  {
				System.err.println( "Collation is not exist on the server. No conversion performed." );
				System.exit( 1 );
			}

			// getTables with the table name as the pattern checks that the table exists; an empty
			// result ends the process with status 1.
			DatabaseMetaData dmdMeta = connDb.getMetaData();
			ResultSet rsTestRes = dmdMeta.getTables( null, null, strTableName, null );
			if( rsTestRes.next() == false )  {
				System.err.println( "The table (" + strTableName + ") is not exists." );
				System.exit( 1 );
			}

			// Views are rejected before any ALTER is issued.
			String strTestQuery = "SELECT * FROM INFORMATION_SCHEMA.VIEWS where table_name = ?";
			PreparedStatement psTest = connDb.prepareStatement( strTestQuery );
			psTest.setString( 1, strTableName );
			rsTestRes = psTest.executeQuery();
			if( rsTestRes.next() )  {
				System.err.println( "The " + strTableName + " is a view." );
				System.exit( 1 );
			}

			boolean isLatin2 = false;
			if( strCharSet.equals( LATIN2_ENCODING ) )  isLatin2 = true;

			// Reads the table's current collation within DB_NAME to decide whether a conversion is
			// needed.
			String strSqlQuery = "SELECT TABLE_COLLATION FROM information_schema.tables WHERE TABLE_NAME = ?"
					+ " AND table_schema = '" + DB_NAME + "'";
			PreparedStatement psSelectDefaultCharacterSetForTable = connDb.prepareStatement( strSqlQuery );
			psSelectDefaultCharacterSetForTable.setString( 1, strTableName );

			ResultSet rs = psSelectDefaultCharacterSetForTable.executeQuery();

			Map<String, String> mapNoEncode = null;
			while( rs.next() )  {
				String strTableCollation = rs.getString( "TABLE_COLLATION" );
				// A collation that starts with the target character set counts as already
				// converted when no collation was requested, or when it equals the requested one;
				// both cases exit with status 0. Example: the table has utf8_bin and the request
				// is utf8 utf8_general_ci, so it falls through and is converted.
				if( (strTableCollation != null) && strTableCollation.startsWith( strCharSet ) )  {
					if( ((strCollation != null) && strCollation.equals( strTableCollation )) )  {
						System.out.println( "No need to encode. The " + strTableName + " is already encoded." );
						System.exit( 0 );
					}
					else if( strCollation == null )  {
						System.out.println( "No need to encode. The " + strTableName + " is already encoded." );
						System.exit( 0 );
					}
				}

				// latin2 target on a utf8 table: without -f the process exits with status 0 and no
				// change. With -f the table is marked "utf8" in mapNoEncode. That mark makes
				// createGetAndExecuteSqlAlterStatements skip the binary pass and alter the table
				// in a single step.
				if( isLatin2 && (strTableCollation != null) && strTableCollation.startsWith( UTF8_ENCODING ) )  {
					if( !isForcedToEncode )  {
						System.err.println( "The " + strTableName + "'s character set is utf8. No encoding." );
						System.exit( 0 );
					}
					else  {
						mapNoEncode = new HashMap<String, String>();
						mapNoEncode.put( strTableName, "utf8" );
					}
				}
			}
			psSelectDefaultCharacterSetForTable.close();

			// Creates the alter query for the requested table and executes it
			createGetAndExecuteSqlAlterStatements( connDb, strTableName, strCharSet, strCollation, mapNoEncode );

			// Recreates all indexes on all altered tables
			StringBuffer sbTablesToRebuild = new StringBuffer();
			// Append requested table name
			sbTablesToRebuild.append( "TABLE_NAME = '" ).append( strTableName ).append( "' " );
			// The WHERE fragment "TABLE_NAME = 'name' " limits the statistics query to this table.
			// Only indexes covering columns recorded in mapAlteredColumns are rebuilt.
			rebuildIndexes( connDb, sbTablesToRebuild.toString() );
		}
		catch( SQLException e )  {
			// A failure is printed and the constructor returns; nothing here rolls back statements
			// that have already run.
			e.printStackTrace();
		}
	}

	/**
	 * Whole-database mode. Either argument may be null, and main passes null as the second
	 * argument when only one was given. One argument must be the character set; the other may be
	 * -f or a collation name.
	 */
	public ConvertDatabase( String strCommandLineArg1, String strCommandLineArg2 )  {
		String strCharSet = null;
		String strCollation = null;
		Connection connDb = null;
		Map<String, String> mapNoEncodingNeededForTables = null;

		this.mapAlteredColumns = new HashMap<String, List<String>>();

		String strCharsetIsNotSupportedErrMessage = " character set is not supported.\nCharacter set must be utf8 or latin2.";

		System.out.println( "\nIs forced to encode: " + isForcedToEncode );

		// With no first argument, the second must be a supported character set or the process ends
		// with status 1.
		if( strCommandLineArg1 == null )  {
			if( (strCommandLineArg2 == null)
					|| ((!strCommandLineArg2.equals( LATIN2_ENCODING )) && (!strCommandLineArg2.equals( UTF8_ENCODING ))) )  {
				if( strCommandLineArg2 == null )  {
					System.err.println( "Added character set is null." );
				}
				else  {
					System.err.println( "The " + strCommandLineArg2 + strCharsetIsNotSupportedErrMessage );
				}
				System.exit( 1 );
			}
			strCharSet = strCommandLineArg2;
		}
		else if( strCommandLineArg2 == null )  {
			// With no second argument, the first must be a supported character set.
			if( (!strCommandLineArg1.equals( LATIN2_ENCODING )) && (!strCommandLineArg1.equals( UTF8_ENCODING )) )  {
				System.err.println( "The " + strCommandLineArg1 + strCharsetIsNotSupportedErrMessage );
				System.exit( 1 );
			}
			strCharSet = strCommandLineArg1;
		}

		// Both arguments are present: whichever one is a character set is taken as such. The other
		// one sets the force flag when it is -f and the flag is still off; otherwise it is taken
		// as the collation. Example ("utf8","utf8_bin") gives charset utf8 and collation utf8_bin.
		if( strCharSet == null )  {
			if( (strCommandLineArg1.equals( LATIN2_ENCODING ) || strCommandLineArg1.equals( UTF8_ENCODING )) )  {
				strCharSet = strCommandLineArg1;
				if( strCommandLineArg2.equals( ENCODING_FORCE_PARAMETER ) && !isForcedToEncode )  {
					isForcedToEncode = true;
					System.out.println( "\nIs forced to encode (second parameter): " + isForcedToEncode );
				}
				else  {
					strCollation = strCommandLineArg2;
				}
			}
			else if( (strCommandLineArg2.equals( LATIN2_ENCODING ) || strCommandLineArg2.equals( UTF8_ENCODING )) )  {
				strCharSet = strCommandLineArg2;
				if( strCommandLineArg1.equals( ENCODING_FORCE_PARAMETER ) && !isForcedToEncode )  {
					isForcedToEncode = true;
					System.out.println( "\nIs forced to encode (first parameter): " + isForcedToEncode );
				}
				else  {
					strCollation = strCommandLineArg1;
				}
			}
			else  {
				// Neither argument is utf8 or latin2.
				System.err.println( "The added" + strCharsetIsNotSupportedErrMessage );
				System.exit( 1 );
			}
		}

		System.out.println( "\nIs forced to encode: " + isForcedToEncode );

		try  {
			connDb = createDBconnection();
			if( connDb == null )  {
				System.err.println( "Connection is null" );
				System.exit( 1 );
			}

			// A requested collation is checked against the server's collations for the character
			// set before any change is made.
			if( strCollation != null )  {
				ArrayList<String> alCollations = new ArrayList<String>();
				PreparedStatement psShow = connDb.prepareStatement( "SHOW COLLATION LIKE '" + strCharSet + "%'" );
				ResultSet rs = psShow.executeQuery();
				while( rs.next() )  {
					alCollations.add( rs.getString( "Collation" ) );
				}
				psShow.close();

				// The database default must be set first, because that step decides whether to
				// continue and returns the table-to-skip map that the ALTER generation needs.
				if( alCollations.contains( strCollation ) )  {
					System.out.println( strCollation + " collation is exist on the server." );

					// Sets the database default character set and collation
					mapNoEncodingNeededForTables =
							setDefaultCharacterSetForDatabaseAndGetEncodedTablesList( connDb, strCharSet, strCollation );

					// Creates all alter table queries
					String alterTableStatement = generateAllAlterTableQueriesToSetEncodings( connDb, strCharSet,
							strCollation, mapNoEncodingNeededForTables );
					// The concatenated statements and their total length go to stderr as a run
					// log.
					System.err.println( alterTableStatement + "\nSIZE: " + alterTableStatement.length() );
				}
				else  {
					// Unknown collation: the process exits with status 1 and nothing has been
					// changed.
					System.err.println( strCollation + " collation is not exist on the server. No conversion performed." );
					System.exit( 1 );
				}
			}
			else  {
				// Without a collation, the same pipeline emits only CHARACTER SET clauses, with no
				// COLLATE.
				System.out.println( "Not added Collation " );
				mapNoEncodingNeededForTables =
						setDefaultCharacterSetForDatabaseAndGetEncodedTablesList( connDb, strCharSet, null );

				// Creates an ALTER TABLE statement for every table in the database
				// and returns the statement for logging
				String alterTableStatement = generateAllAlterTableQueriesToSetEncodings( connDb, strCharSet, null,
						mapNoEncodingNeededForTables );
				System.err.println( alterTableStatement + "\nSIZE: " + alterTableStatement.length() );
			}

		}
		catch( SQLException e )  {
			e.printStackTrace();
		}
	}

	/**
	 * Unless forced, ends the process with status 1 when the database default already matches the
	 * target. Otherwise it collects the tables to skip and then runs ALTER DATABASE on DB_NAME.
	 * The skip map is built before the default changes, so it reflects the table collations as
	 * they were before this run.
	 */
	private Map<String, String> setDefaultCharacterSetForDatabaseAndGetEncodedTablesList( Connection connDb,
			String strCharSet, String strCollation ) throws SQLException
	{

		Map<String, String> mapNoEncodingNeededForTables = null;

		// isEncodingNeeded is consulted only when not forced, so -f always proceeds to ALTER
		// DATABASE.
		if( !isForcedToEncode && !isEncodingNeeded( connDb, strCharSet, strCollation ) )  {
			System.exit( 1 );
		}
		else  {
			mapNoEncodingNeededForTables =
					getAlreadyEncodedTablesFromDatabase( connDb, strCharSet, strCollation );
		}

		StringBuffer sbAlterDatabase = new StringBuffer();
		String strDefault = "\nDEFAULT ";

		// Example: "ALTER DATABASE imagemedical\nDEFAULT CHARACTER SET utf8\nDEFAULT COLLATE
		// utf8_bin"; the COLLATE clause appears only when a collation was given.
		sbAlterDatabase.append( "ALTER DATABASE " ).append( DB_NAME );

		sbAlterDatabase.append( strDefault ).append( "CHARACTER SET " ).append( strCharSet );

		if( strCollation != null )  sbAlterDatabase.append( strDefault ).append( "COLLATE " ).append( strCollation );

		System.out.println( "Set the default character set for the database: " + sbAlterDatabase.toString() );

		PreparedStatement psAlterUpdate = connDb.prepareStatement( sbAlterDatabase.toString() );
		psAlterUpdate.executeUpdate();
		psAlterUpdate.close();

		return mapNoEncodingNeededForTables;
	}

	/**
	 * Returns a map from table name to a marker character set for tables that need no conversion.
	 * Example with a latin2 target: tables A latin2_general_ci, B utf8_general_ci and C
	 * latin1_swedish_ci give {A: latin2, B: utf8}, and C is left out so it will be converted.
	 */
	private Map<String, String> getAlreadyEncodedTablesFromDatabase( Connection connDb, String strCharSet,
			String strCollation ) throws SQLException
	{
		Map<String, String> mapNoEncodingNeededForTables = new HashMap<String, String>();

		boolean isLatin2 = false;
		if( strCharSet.equals( LATIN2_ENCODING ) )  isLatin2 = true;

		String strSqlQuery = "SELECT TABLE_NAME, TABLE_COLLATION FROM information_schema.tables " +
				"WHERE table_schema = '" + DB_NAME + "'";

		PreparedStatement psSelectDefaultCharacterSetForTables = connDb.prepareStatement( strSqlQuery );
		ResultSet rs = psSelectDefaultCharacterSetForTables.executeQuery();
		while( rs.next() )  {
			String strTableName = rs.getString( "TABLE_NAME" );
			String strTableCollation = rs.getString( "TABLE_COLLATION" );

			// Rows without a name are skipped; rows with a null collation never enter the map.
			if( strTableName == null )  continue;

			// A collation with the target prefix is recorded only when no collation was requested
			// or it matches exactly; a different collation of the same character set is left out
			// so it will be converted.
			if( (strTableCollation != null) && strTableCollation.startsWith( strCharSet ) )  {
				if( strCollation != null )  {
					if( strCollation.equals( strTableCollation ) )  mapNoEncodingNeededForTables.put( strTableName, strCharSet );
				}
				else
					mapNoEncodingNeededForTables.put( strTableName, strCharSet );
			}

			// For latin2 targets, utf8 tables are marked "utf8". The caller skips them unless
			// forced, and a forced one is then converted in a single step.
			if( isLatin2 && (strTableCollation != null) && strTableCollation.startsWith( UTF8_ENCODING ) )  {
				mapNoEncodingNeededForTables.put( strTableName, UTF8_ENCODING );
			}
		}
		psSelectDefaultCharacterSetForTables.close();

		return mapNoEncodingNeededForTables;
	}

	/**
	 * Returns false only when the database default character set equals the target and either no
	 * collation was requested or the default collation equals the requested one.
	 */
	private boolean isEncodingNeeded( Connection connDb, String strCharSet, String strCollation ) throws SQLException  {
		String strDatabaseDefaultCharacterSet = "";
		String strDatabaseDefaultCollation = "";

		// The LIKE pattern matches both character_set_database and collation_database. If a row is
		// absent, its value keeps its initial value, which never equals utf8 or latin2, so the
		// conversion counts as needed.
		PreparedStatement psShowDefaultCharacterSetForDatabase = connDb.prepareStatement( "SHOW VARIABLES LIKE \"c%database\"" );
		ResultSet rs = psShowDefaultCharacterSetForDatabase.executeQuery();
		while( rs.next() )  {
			String strVariableName = rs.getString( "Variable_name" );
			if( strVariableName.equals( "character_set_database" ) )
				strDatabaseDefaultCharacterSet = rs.getString( "Value" );
			else if( strVariableName.equals( "collation_database" ) )
				strDatabaseDefaultCollation = rs.getString( "Value" );
		}
		psShowDefaultCharacterSetForDatabase.close();

		if( strDatabaseDefaultCharacterSet.equals( strCharSet ) )  {
			if( strCollation == null )  {
				System.err.println( "No need to encode! Database's default character set is: "
						+ strDatabaseDefaultCharacterSet );
				return false;
			}
			else if( strCollation.equals( strDatabaseDefaultCollation ) )  {
				System.err.println( "No need to encode!"
						+ "\nDatabase's default:"
						+ "\n\tcharacter set is: " + strDatabaseDefaultCharacterSet
						+ "\n\tcollation is: " + strDatabaseDefaultCollation );
				return false;
			}
		}

		return true;
	}

	/**
	 * Walks the distinct table names in Dctables and converts each eligible table through
	 * createGetAndExecuteSqlAlterStatements. It then rebuilds indexes once for all altered tables
	 * and handles the DEVSERVTBL table through a nested table-mode run. Returns the concatenated
	 * ALTER statements for logging.
	 */
	private String generateAllAlterTableQueriesToSetEncodings( Connection connDb, String strCharSet, String strCollation,
			Map<String, String> mapNoEncodingNeededForTables ) throws SQLException
	{

		StringBuffer sbCreateAllAlterTable = new StringBuffer();

		List<String> allTableNames = new ArrayList<String>();
		// tables is returning list of all encoded tables required to recreate
		// all indexes

		DatabaseMetaData dmdMeta = connDb.getMetaData();

		// Only tables registered in Dctables are considered, not every table in the schema.
		String strQuery = "SELECT DISTINCT TABLENAME from Dctables";
		PreparedStatement ps = connDb.prepareStatement( strQuery );
		ResultSet rs = ps.executeQuery();
		while( rs.next() )  {
			String tableName = rs.getString( 1 );
			System.err.println( "TABLE NAME: " + tableName );
			// Unlike table mode, a missing table or a view is logged and skipped instead of ending
			// the process.
			ResultSet rsTestRes = dmdMeta.getTables( null, null, tableName, null );
			if( rsTestRes.next() == false )  {
				System.err.println( "The " + tableName + " is not exists." );
				continue;
			}

			String strTestQuery = "SELECT * FROM INFORMATION_SCHEMA.VIEWS where table_name = ?";
			PreparedStatement psTest = connDb.prepareStatement( strTestQuery );
			psTest.setString( 1, tableName );
			rsTestRes = psTest.executeQuery();
			if( rsTestRes.next() )  {
				System.err.println( "The " + tableName + " is a view." );
				continue;
			}

			// Tables in the skip map are passed over when their marker equals the target. A table
			// with a different marker, which can only be utf8 under a latin2 target, is skipped
			// unless forced; a forced one falls through.
			if( (mapNoEncodingNeededForTables != null) && !mapNoEncodingNeededForTables.isEmpty()
					&& mapNoEncodingNeededForTables.containsKey( tableName) )  {

				String strTablesCharSet = mapNoEncodingNeededForTables.get( tableName);
				if( (strTablesCharSet != null) && strTablesCharSet.equals( strCharSet ) )  {
					System.err.println( "The " + tableName + " is already encoded." ); continue;
				}
				else if( (strTablesCharSet != null) && (!isForcedToEncode) )  {
					System.err.println( "The " + tableName + "'s character set is " + strTablesCharSet
							+ ". No encoding.");
					continue;
				}
			}

			// Element 0 holds the altered table name, which feeds the index rebuild; element 1
			// holds the last executed statement, which feeds the returned log.
			String[] strArrayAlterTableStatement =
					createGetAndExecuteSqlAlterStatements( connDb, tableName, strCharSet, strCollation,
							mapNoEncodingNeededForTables );
			if( strArrayAlterTableStatement != null )  {
				if( strArrayAlterTableStatement[0] != null ) allTableNames.add( strArrayAlterTableStatement[0] );
				if( strArrayAlterTableStatement[1] != null ) sbCreateAllAlterTable.append( strArrayAlterTableStatement[1] );
			}
		}

		// Recreates all indexes on all altered tables
		if( (allTableNames != null) && !allTableNames.isEmpty() )  {
			// Builds an OR chain for the statistics query. Example: tables a and b give
			// "TABLE_NAME = 'a' OR TABLE_NAME = 'b' ".
			StringBuffer sbTablesToRebuild = new StringBuffer();
			boolean isPrefixNeeded = false;
			for( String tableName : allTableNames )  {
				if( !isPrefixNeeded )
					isPrefixNeeded = true;
				else
					sbTablesToRebuild.append( "OR " );

				sbTablesToRebuild.append( "TABLE_NAME = '" ).append( tableName ).append( "' " );
			}
			rebuildIndexes( connDb, sbTablesToRebuild.toString() );
		}
		else  {
			// No table was altered, so the statistics query is never run.
			System.out.println( "Everything is OK." );
			System.out.print( "No need to rebuild indexes because " );
			System.out.print( "no table was altered." );
		}

		// Checks the devices service table encoding
		// because it's a separated table
		String deviceServiceTable = IMEnvBase.getEnv( "DEVSERVTBL" );

		// deviceServiceTable is handled apart from the Dctables loop. If it was not altered there,
		// it may be converted below by a nested table-mode instance.
		System.out.println( "\ndeviceServiceTable: " + deviceServiceTable );

		System.out
				.println( "allTableNames contains: " + ((allTableNames == null) ? "null" : allTableNames
						.contains( deviceServiceTable )) );

		System.out.println( "mapNoEncodingNeededForTables contains: "
				+ ((mapNoEncodingNeededForTables == null) ? "null" : mapNoEncodingNeededForTables
						.containsKey( deviceServiceTable )) );
		System.out.println( "isForcedToEncode: " + isForcedToEncode );

		// Checks the devices service table
		if( (deviceServiceTable != null) && ((allTableNames == null) || !allTableNames.contains( deviceServiceTable )) )  {
			// isStart is set when the table is absent from the skip map. It is also set when the
			// table is in the map, the run is forced, and its marker differs from the target.
			// Example: a forced latin2 run with the table marked utf8 starts the nested
			// conversion.
			boolean isStart = false;

			// Existing
			if( (mapNoEncodingNeededForTables != null) && mapNoEncodingNeededForTables.containsKey( deviceServiceTable ) )  {
				if( (mapNoEncodingNeededForTables != null) && mapNoEncodingNeededForTables.containsKey( deviceServiceTable )
						&& isForcedToEncode )  {

					String strDeviceServiceTablesCharSet = mapNoEncodingNeededForTables.get( deviceServiceTable );
					System.out.println( "strDeviceServiceTablesCharSet: " + strDeviceServiceTablesCharSet );

					if( (strDeviceServiceTablesCharSet != null) && !strDeviceServiceTablesCharSet.equals( strCharSet ) )  {
						isStart = true;
					}
				}
			}
			// Not Existing
			else  {
				isStart = true;
			}

			// The log line is appended before the nested conversion runs. That conversion may
			// itself end the process through System.exit.
			if( isStart )  {
				System.out.println( "The " + deviceServiceTable + " was not encoded. Encode is starting..." );

				sbCreateAllAlterTable.append( "\n+ " + deviceServiceTable + " was encoded.");

				// Packs {table, charset[, collation]} with a count of 2 or 3, the shape the
				// table-mode constructor expects. The nested instance shares the static force flag
				// but keeps its own mapAlteredColumns and runs its own index rebuild.
				String[] arguments = new String[3];
				int argsNumber = 2;
				arguments[0] = deviceServiceTable;
				arguments[1] = strCharSet;
				if( strCollation != null )  {
					arguments[2] = strCollation;
					argsNumber = 3;
				}
				new ConvertDatabase( arguments, argsNumber );
			}
		}

		return sbCreateAllAlterTable.toString();
	}

	/**
	 * Executes the ALTER for one table and returns {table name, last statement}. A latin2 target
	 * on a table absent from the skip map takes two passes: first binary, then latin2. Every other
	 * case takes one pass. Each pass may have its statement replaced by forcedDevServTableEncode
	 * before it runs.
	 */
	private String[] createGetAndExecuteSqlAlterStatements( Connection connDb, String tableName, String strCharSet,
			String strCollation, Map<String, String> mapNoEncodingNeededForTables ) throws SQLException
	{

		// A String array containing the table name at first element
		// and the alter statement at the second
		String[] strArrayAlterTableStatement = new String[2];
		// Both elements start as null; every branch below fills both.
		strArrayAlterTableStatement[1] = null;
		strArrayAlterTableStatement[0] = null;

		// Converting to latin2 goes in two steps:
		// firstly, sets the character set to binary,
		// then sets it to latin2.
		if( strCharSet.equals( LATIN2_ENCODING )

				&& ((mapNoEncodingNeededForTables == null) || mapNoEncodingNeededForTables.isEmpty() || !mapNoEncodingNeededForTables
						.containsKey( tableName )) )  {

			// Pass 0 uses the BINARY_ENCODING constant itself, so the reference comparison in
			// generateAlterTableQueriesToSetEncodings drops COLLATE and the statement ends with
			// "DEFAULT CHARACTER SET binary". Pass 1 uses latin2 with the collation, if one was
			// given.
			for( int i = 0; i < 2; i++ )  {
				String currEncoding;
				if( i == 0 )  currEncoding = BINARY_ENCODING;
				else currEncoding = strCharSet;

				
				// Generates the alter table query
				String alterTableStatement = generateAlterTableQueriesToSetEncodings( connDb, tableName, currEncoding, strCollation );

				// Applied on both passes, so the device service table's DEVICE column also goes
				// through binary first.
				alterTableStatement =
						forcedDevServTableEncode( connDb, tableName, currEncoding, strCollation, alterTableStatement );
				// Execute the SQL statement
				PreparedStatement psAlterUpdate = connDb.prepareStatement( alterTableStatement );
				psAlterUpdate.executeUpdate();
				psAlterUpdate.close();

				// If the step was to encode the binary to the target character set
				// trim the null character
				// from the altered column contents
				if( !currEncoding.equals( BINARY_ENCODING ) )  {
					// Runs after the latin2 pass only. The entry read here was refreshed by that
					// pass's generate call, or replaced with ["DEVICE"] by
					// forcedDevServTableEncode. A null entry means no column qualified, and no
					// UPDATE is issued.
					strArrayAlterTableStatement[0] = tableName;
					List<String> listAlteredColumns = this.mapAlteredColumns.get( tableName );
					if( listAlteredColumns != null )  {
						StringBuffer sbUpdateColumnTrim = new StringBuffer();
						for( String strCurrColumn : listAlteredColumns )  {
							// Builds one UPDATE for all columns. Example for columns a and b:
							// "UPDATE t SET a = TRIM(BOTH CHAR(0x00) FROM a), b = TRIM(BOTH
							// CHAR(0x00) FROM b)", which strips 0x00 bytes at both ends of each
							// value.
							if( sbUpdateColumnTrim.length() != 0 ) sbUpdateColumnTrim.append( ", " );
							sbUpdateColumnTrim.append( strCurrColumn ).append( " = TRIM(BOTH CHAR(0x00) FROM " )
									.append( strCurrColumn ).append( ")" );
						}
						sbUpdateColumnTrim.insert( 0, "UPDATE " + tableName + " SET " );

						System.out.println( "DEBUG: " + sbUpdateColumnTrim.toString() );

						PreparedStatement psUpdateColumnTrim = connDb.prepareStatement( sbUpdateColumnTrim.toString() );
						psUpdateColumnTrim.executeUpdate();
						psUpdateColumnTrim.close();
					}
				}

				// Overwritten on each pass, so the latin2 statement is what is returned.
				strArrayAlterTableStatement[1] = alterTableStatement;
			}
		}

		else  {
			// Generates the alter table query
			String alterTableStatement = generateAlterTableQueriesToSetEncodings( connDb, tableName, strCharSet, strCollation );
			// The single-step path covers utf8 targets and latin2 targets for tables already in
			// the skip map, that is, forced utf8 tables.
			alterTableStatement =
					forcedDevServTableEncode( connDb, tableName, strCharSet, strCollation, alterTableStatement );

			// Executes the generated SQL query
			PreparedStatement psAlterUpdate = connDb.prepareStatement( alterTableStatement );
			psAlterUpdate.executeUpdate();
			psAlterUpdate.close();

			strArrayAlterTableStatement[0] = tableName;
			strArrayAlterTableStatement[1] = alterTableStatement;
		}

		return strArrayAlterTableStatement;
	}

	/**
	 * Returns the given statement unchanged unless tableName is the DEVSERVTBL table and the
	 * statement has no MODIFY clause. In that case it copies the metadata row marked Target/DVID
	 * from the TARGETTBL table's generated ALTER, renames the column to DEVICE and removes its
	 * position clause. It then records DEVICE as the altered column. Any lookup failure is logged
	 * and the original statement is returned.
	 */
	private String forcedDevServTableEncode( Connection connDb, String tableName, String currEncoding, String strCollation,
			String alterTableStatement ) throws SQLException
	{
		List<String> listAlteredTableColumns = new ArrayList<String>();
		String deviceServiceTable = IMEnvBase.getEnv( "DEVSERVTBL" );
		String targetTable = IMEnvBase.getEnv( "TARGETTBL" );

		// A statement that already contains MODIFY, a null table or any other table passes
		// straight through.
		if( (alterTableStatement != null && alterTableStatement.contains( "MODIFY" )) || tableName == null
				|| !tableName.equals( deviceServiceTable ) )
		{
			return alterTableStatement;
		}
		// The device service table has no column of its own to modify,
		// so its DEVICE column is built from the target table's definition
		else  {
			// This call also stores the target table's own altered columns in mapAlteredColumns
			// under the target table's name.
			String resultAlterTableStatement =
					generateAlterTableQueriesToSetEncodings( connDb, targetTable, currEncoding, strCollation );
			String name = null;
			String colid = null;
			boolean isIdField = false;

			// Getting information from FIELDS table
			// to handle the deviceServiceTable's field
			String strQuery =
					"SELECT f.DBNAME, f.COLID, tab.ID_FIELD FROM " + IMEnvBase.getEnv( "FIELDSTBL" )
							+ " as f inner join Dctables as tab on f.COLID=tab.COLID"
							+ " WHERE tab.TABLENAME ='Target' AND tab.COLID = 'DVID' ORDER BY f.ID";

			// Finds the field marked as the DVID column of the 'Target' Dctables entry. Exactly
			// one row with ID_FIELD 'Y' is required.
			PreparedStatement ps = connDb.prepareStatement( strQuery );

			ResultSet rs = ps.executeQuery();
			while( rs.next() )  {
				// A second row ends the lookup and the original statement is used instead.
				if( name != null )  {
					System.err.println( strQuery + " resulted more then one rows." );
					return alterTableStatement;
				}

				name = rs.getString( "f.DBNAME" );
				colid = rs.getString( "f.COLID" );
				isIdField = rs.getString( "tab.ID_FIELD" ).equals( "Y" );
			}

			// Inicializing of the new statement
			if( (name != null) && !name.equals( "" ) && (colid != null) && !colid.equals( "" ) && isIdField )  {
				// the values for the new Alter table query

				int targetTableIndex = resultAlterTableStatement.indexOf( targetTable );
				// Positions in the generated target ALTER. Each column clause runs from "MODIFY"
				// up to its own ",", and DEFAULT CHARACTER SET starts the table-level tail.
				int defaultChSIndex = resultAlterTableStatement.indexOf( "DEFAULT CHARACTER SET" );
				int modifyIndex = resultAlterTableStatement.indexOf( "MODIFY" );
				int commaIndex = resultAlterTableStatement.indexOf( "," );
				String actualFieldRow = "";
				// Advances to the next MODIFY and the next comma in step until the current clause
				// contains the field name. Example: "MODIFY A CHAR(8) ... FIRST,\nMODIFY DVID
				// VARCHAR(16) ... AFTER A," stops at the second pair with actualFieldRow "MODIFY
				// DVID VARCHAR(16) ... AFTER A".
				while( (modifyIndex != -1) && (commaIndex != -1) && (modifyIndex < commaIndex) && (commaIndex <= resultAlterTableStatement.length()) ) {
					actualFieldRow = resultAlterTableStatement.substring( modifyIndex, commaIndex );

					if( actualFieldRow.contains( name ) ) break;
					modifyIndex = resultAlterTableStatement.indexOf( "MODIFY", modifyIndex + 1 );
					commaIndex = resultAlterTableStatement.indexOf( ",", commaIndex + 1 );
				}

				if( (actualFieldRow != null) && actualFieldRow.contains( name ) )  {
					if( targetTableIndex != -1 )  {
						// Keeps "\nALTER TABLE ", swaps in the device service table name, inserts
						// the single found clause, and appends the original DEFAULT CHARACTER SET
						// tail.
						resultAlterTableStatement =
								resultAlterTableStatement.substring( 0, targetTableIndex ) + deviceServiceTable + " "
										+ actualFieldRow + ",\n" + resultAlterTableStatement.substring( defaultChSIndex );
					}
					else  {
						System.err.println( "ERROR: " + targetTable + " table name was not found." );
						return alterTableStatement;
					}

					// Renames the first occurrence of the field to DEVICE and removes the first
					// FIRST and the first "AFTER word". Example result: "\nALTER TABLE devtbl
					// MODIFY DEVICE VARCHAR(16) CHARACTER SET utf8 NOT NULL ,\nDEFAULT CHARACTER
					// SET utf8".
					resultAlterTableStatement = resultAlterTableStatement.replaceFirst( name, "DEVICE" );
					resultAlterTableStatement = resultAlterTableStatement.replaceFirst( "FIRST", "" );
					resultAlterTableStatement = resultAlterTableStatement.replaceFirst( "AFTER \\w+", "" );

					System.out.println( "resultAlterTableStatement: " + resultAlterTableStatement );

					// Makes the NUL trim and the index rebuild act on DEVICE for this table.
					listAlteredTableColumns.add( "DEVICE" );
					this.mapAlteredColumns.put( tableName, listAlteredTableColumns );

					return resultAlterTableStatement;
				}
				else  {
					System.err.println( "ERROR: " + name + " field was not found." );
					return alterTableStatement;
				}
			}
			else  {
				// One of name, colid or the Y flag is missing; the reason is logged and the
				// statement is returned unchanged.
				StringBuffer sbErrorMsg = new StringBuffer();
				sbErrorMsg.append( "ERROR:" );
				sbErrorMsg.append( " name: " + ((name == null) ? "null" : name) );
				sbErrorMsg.append( " colid: " + ((colid == null) ? "null" : colid) );
				sbErrorMsg.append( !isIdField ? " ID_FIELD is not Y" : "" );
				System.err.println( sbErrorMsg.toString() );

			}
		}

		return alterTableStatement;
	}

	/**
	 * Reads index rows from INFORMATION_SCHEMA.STATISTICS for the tables named in the WHERE
	 * fragment and groups them per table. For every altered column it picks the first index that
	 * covers it and passes the result to the list overload, which drops and re-creates those
	 * indexes.
	 */
	private void rebuildIndexes( Connection connDb, String strTablesToRebuild ) throws SQLException {
		if( strTablesToRebuild.length() != 0 )  {
			List<TableIndexes> listAllTableIndexes = new ArrayList<TableIndexes>();

			System.out.println( "SELECT DISTINCT TABLE_NAME, INDEX_NAME, COLUMN_NAME, NON_UNIQUE, INDEX_TYPE " +
					"FROM INFORMATION_SCHEMA.STATISTICS " +
					"WHERE " + strTablesToRebuild );

			// The fragment is appended as the whole WHERE clause, so it must be a complete
			// condition such as the OR chain built by the callers.
			PreparedStatement psGetIndexes = connDb.prepareStatement( "SELECT DISTINCT TABLE_NAME, INDEX_NAME, " +
					"COLUMN_NAME, NON_UNIQUE, INDEX_TYPE " +
					"FROM INFORMATION_SCHEMA.STATISTICS " +
					"WHERE " + strTablesToRebuild );

			ResultSet rsIndexes = psGetIndexes.executeQuery();
			while( rsIndexes.next() )  {
				String tableName = rsIndexes.getString( "TABLE_NAME" );

				int tableIndexesIndex = -1;
				// Finds an existing group through TableIndexes.equals with the table name; when
				// several match, the last match wins.
				for( int i = 0; i < listAllTableIndexes.size(); i++ )  {
					if( listAllTableIndexes.get( i ).equals( tableName ) )  tableIndexesIndex = i;
				}

				TableIndexes ti;
				if( tableIndexesIndex != -1 ) ti = listAllTableIndexes.get( tableIndexesIndex );
				else ti = new TableIndexes( tableName );

				ti.addIndexName( rsIndexes.getString( "INDEX_NAME" ), rsIndexes.getString( "COLUMN_NAME" ),
						rsIndexes.getString( "NON_UNIQUE" ), rsIndexes.getString( "INDEX_TYPE" ) );

				if( tableIndexesIndex == -1 ) listAllTableIndexes.add( ti );
			}
			psGetIndexes.close();

			System.out.println( "DEBUG -- All indexes:" );
			for( TableIndexes tiCurr : listAllTableIndexes )  System.out.println( tiCurr );

			// Stays empty when mapAlteredColumns is empty, and the list overload then does
			// nothing.
			List<TableIndexes> listIndexesToRebuild = new ArrayList<TableIndexes>();

			// Runs only if at least one altered table exists
			if( !this.mapAlteredColumns.isEmpty() )  {
				// Iterate through all tables and their altered columns
				for( TableIndexes tiCurr : listAllTableIndexes )  {
					// Pairs each statistics group with its entry in mapAlteredColumns.
					for( String tableName : this.mapAlteredColumns.keySet() )  {
						// If the wanted table found then iterate through the columns
						if( tiCurr.getStrTableName().equals( tableName ) )  {
							List<String> listAlteredColumns = this.mapAlteredColumns.get( tableName );

							// Iterate through the altered columns
							for( String alteredColumn : listAlteredColumns )  {
								// Iterate through the indexes and their columns
								List<TableIndexAndColums> tableIndexesAndColumns = tiCurr.getListIndexAndColumnNames();
								int i;
								// Stops at the first index entry that reports the column, so each
								// altered column adds at most one index. A column that no index
								// covers leaves i at the end of the list and is skipped by the
								// continue below.
								for( i = 0; i < tableIndexesAndColumns.size(); i++ )  {
									// If the altered column found in the current index then adds
									// the current index to the list of the indexes to rebuild
									if( tableIndexesAndColumns.get( i ).getTableIndexName( alteredColumn ) != null ) {
										break;
									}
								}

								// Skips the column if no index contains it
								if( i >= tableIndexesAndColumns.size()
										&& tableIndexesAndColumns.get( i - 1 ).getTableIndexName( alteredColumn ) == null ) {
									continue;
								}

								// The found index is added to the rebuild group for the same
								// table, and a new group is created when none exists yet.
								boolean isExists = false;
								for( int k = 0; k < listIndexesToRebuild.size(); k++ )  {
									TableIndexes currTableIndexes = listIndexesToRebuild.get( k );
									// Adds the list index/column to existing index list
									if( currTableIndexes.equals( tableName ) )  {
										currTableIndexes.addIndex( tableIndexesAndColumns.get( i ) );
										isExists = true;
									}
								}

								// If not exists then will be created (adds to list)
								if( !isExists )  {
									TableIndexes currTableIndexes = new TableIndexes( tableName );
									currTableIndexes.addIndex( tableIndexesAndColumns.get( i ) );
									listIndexesToRebuild.add( currTableIndexes );
								}
							}
						}

					}
				}
			}

			if( !listIndexesToRebuild.isEmpty() )  {
				System.out.println( "\n\n--------------------------DEBUG: INDEXES TO REBUILD:" );
				for( TableIndexes ti : listIndexesToRebuild )
					System.out.println( ti );
			}

			// Runs even when the list is empty, in which case no statement is issued.
			rebuildIndexes( connDb, listIndexesToRebuild );
		}
		else  System.out.println( "strTablesToRebuild is empty" );
	}

	/**
	 * For each index it builds the CREATE statement first, then drops the index, then creates it
	 * again with the same name, uniqueness, type and columns. If the create fails, the exception
	 * propagates after the drop has already run.
	 */
	private void rebuildIndexes( Connection connDb, List<TableIndexes> listIndexesToRebuild ) throws SQLException {
		// Iterate all indexes that have to re-create
		for( TableIndexes tableIndexes : listIndexesToRebuild )  {
			String strTableName = tableIndexes.getStrTableName();
			List<TableIndexAndColums> listIndexAndColumnNames = tableIndexes.getListIndexAndColumnNames();

			boolean isPrefixNeeded = false;// first time false, after true
			StringBuffer sbCurrColumnName = new StringBuffer();

			// Column order comes from getListTableColumnNames and is kept in the rebuilt index.
			for( TableIndexAndColums tableIndexAndColumns : listIndexAndColumnNames )  {
				String strIndexName = tableIndexAndColumns.getStrTableIndexName();
				List<String> listColumnNames = tableIndexAndColumns.getListTableColumnNames();
				boolean isIndexUnique = tableIndexAndColumns.isUnique();
				String strIndexType = tableIndexAndColumns.getStrIndexType();

				// If the index name is PRIMARY then the index have to
				// create in another way
				PreparedStatement psCreateIndex;
				// PRIMARY becomes "ALTER TABLE t ADD PRIMARY KEY ( a, b )", because a primary key
				// is not created with CREATE INDEX.
				if( strIndexName.equalsIgnoreCase( "PRIMARY" ) )  {
					// The placeholders (XX) are replace to column names string
					String strCreatePrimaryIndex = "ALTER TABLE XX ADD PRIMARY KEY ( XX )";
					strCreatePrimaryIndex = strCreatePrimaryIndex.replaceFirst( "XX", strTableName );

					isPrefixNeeded = false;
					sbCurrColumnName.delete( 0, sbCurrColumnName.length() );
					for( String strCurrColumnName : listColumnNames )  {
						if( !isPrefixNeeded )
							isPrefixNeeded = true;
						else
							sbCurrColumnName.append( ", " );

						sbCurrColumnName.append( strCurrColumnName );
					}
					strCreatePrimaryIndex = strCreatePrimaryIndex.replaceFirst( "XX", sbCurrColumnName.toString() );

					psCreateIndex = connDb.prepareStatement( strCreatePrimaryIndex );
				}
				// Creates every other index into a SQL statement
				else  {
					// Fills each XX in turn with replaceFirst. Example: unique index idx on t(a,
					// b) of type BTREE gives "CREATE UNIQUE INDEX idx  USING BTREE ON t ( a, b )";
					// a non-unique index leaves two spaces after CREATE.
					String strCreateIndexSqlStatement = "CREATE XX INDEX XX XX ON XX ( XX )";

					// UNIQUE or not unique index
					// The placeholders (XX) are replace to corresponding values
					strCreateIndexSqlStatement = strCreateIndexSqlStatement.replaceFirst( "XX",
							(isIndexUnique ? "UNIQUE" : "") );

					strCreateIndexSqlStatement = strCreateIndexSqlStatement.replaceFirst( "XX", strIndexName );

					// The USING clause is added only when the index name is non-empty.
					if( strIndexName != null && strIndexName.length() > 0 )  {
						strCreateIndexSqlStatement = strCreateIndexSqlStatement.replaceFirst( "XX", " USING " + strIndexType );
					}
					else
						strCreateIndexSqlStatement = strCreateIndexSqlStatement.replaceFirst( "XX", "" );

					strCreateIndexSqlStatement = strCreateIndexSqlStatement.replaceFirst( "XX", strTableName );

					isPrefixNeeded = false;
					sbCurrColumnName.delete( 0, sbCurrColumnName.length() );
					for( String strCurrColumnName : listColumnNames )  {
						if( !isPrefixNeeded )
							isPrefixNeeded = true;
						else
							sbCurrColumnName.append( ", " );

						sbCurrColumnName.append( strCurrColumnName );
					}
					strCreateIndexSqlStatement = strCreateIndexSqlStatement.replaceFirst( "XX", sbCurrColumnName.toString() );

					psCreateIndex = connDb.prepareStatement( strCreateIndexSqlStatement );
				}

				// Execute the SQL statement
				dropIndex( connDb, strIndexName, strTableName );

				System.out.println( "DEBUG MESSAGE!!!!\npsCreateIndex: " + psCreateIndex );
				psCreateIndex.executeUpdate();
				psCreateIndex.close();
			}
		}
	}

	/**
	 * PRIMARY is reserved in MySQL, so it is backquoted: "DROP INDEX `PRIMARY` ON t". Other names
	 * are used as they are.
	 */
	private void dropIndex( Connection connDb, String strIndexName, String strTableName ) throws SQLException {
		String strTableIndexName;

		if( strIndexName.equalsIgnoreCase( "PRIMARY" ) )
			strTableIndexName = "`" + strIndexName + "`";
		else strTableIndexName = strIndexName;

		PreparedStatement psDropIndex = connDb.prepareStatement( "DROP INDEX " + strTableIndexName + " ON "
				+ strTableName );

		System.out.println( "DEBUG MESSAGE!!!!\npsDropIndex: " + psDropIndex );
		psDropIndex.executeUpdate();
		psDropIndex.close();
	}

	/**
	 * Builds "\nALTER TABLE t MODIFY ... ,\n ... DEFAULT CHARACTER SET cs [COLLATE c]" from the
	 * field and type metadata in f.ID order. Each textual column without its own character set and
	 * without BINARY in its type gets a MODIFY clause. The statement is only returned; the caller
	 * executes it.
	 */
	private String generateAlterTableQueriesToSetEncodings( Connection connDb, String strTableName, String strCharSet,
			String strCollation ) throws SQLException {

		StringBuffer sbCreateClause = new StringBuffer();
		List<String> listAlteredTableColumns = new ArrayList<String>();
		// Request collation elements from Database
		String strQuery = "SELECT f.DBNAME, f.ISNOTNULL, t.DBTYPE, t.CHARSET, t.LEN, " +
				"t.DEFVAL, tab.AUTO_INC, f.MAXLEN FROM " +
				IMEnvBase.getEnv( "TYPESTBL" ) + " as t inner join (" +
				IMEnvBase.getEnv( "FIELDSTBL" ) +
				" as f inner join Dctables as tab on f.COLID=tab.COLID) on f.VR=t.VR " +
				"WHERE tab.TABLENAME = ? ORDER BY f.ID";
		// prevCol is the previous row's column, including skipped ones, so every AFTER keeps the
		// metadata column order.
		String prevCol = null;
		String name = null;

		String strAlterTableCollation = null;
		System.err.println( strQuery );
		PreparedStatement ps = connDb.prepareStatement( strQuery );
		ps.setString( 1, strTableName );

		ResultSet rs = ps.executeQuery();
		while( rs.next() )
		{
			// True if the field type is char or varchar
			boolean isCharOrVarchar = false;

			prevCol = name;
			name = rs.getString( "f.DBNAME" );
			String type = rs.getString( "t.DBTYPE" );
			String charset = rs.getString( "t.CHARSET" );
			int length = rs.getInt( "t.LEN" );
			int maxlen = rs.getInt( "f.MAXLEN" );
			// A MAXLEN of 0 means no override; otherwise the smaller value wins. Example: LEN 64
			// and MAXLEN 20 give length 20.
			if( maxlen != 0 && maxlen < length )  {
				length = maxlen;
				System.out.println( "\nLength changed to " + length );
			}

			type = type.toUpperCase();

			// Form to fixed ALTER statement for changing character set
			if( type.startsWith( "CHAR" ) )  {
				// The length is inserted after the type word and any suffix is kept. Example:
				// "char binary" with length 10 becomes "CHAR(10) BINARY", which the BINARY test
				// below then skips.
				type = "CHAR(" + length + ")" + type.substring( 4 );
				isCharOrVarchar = true;
			}
			else if( type.startsWith( "VARCHAR" ) )  {
				type = "VARCHAR(" + length + ")" + type.substring( 7 );
				isCharOrVarchar = true;
			}
			else if( type.equals( "TEXT" ) )  {
				isCharOrVarchar = true;
			}

			// Textual columns quote their DEFAULT value with single quotes; other types leave it
			// unquoted.
			String strTheRestColDef = getTheRestColDef( rs, prevCol, (isCharOrVarchar ? "'" : "") );
			// A reference comparison. The BINARY_ENCODING constant passed on the first latin2 pass
			// makes it false, so that pass gets no COLLATE. Any other value gets " COLLATE c" in
			// front of the NOT NULL, DEFAULT and position parts.
			if( strCollation != null && strCharSet != "binary" )  {
				if( strAlterTableCollation == null ) strAlterTableCollation = " COLLATE " + strCollation;

				strTheRestColDef = strAlterTableCollation + strTheRestColDef;
			}

			// Skips any field that has its own character set,
			// is not textual or is binary
			String strUpCaseType = type.toUpperCase();
			if( ((charset == null) || "".equals( charset )) && isCharOrVarchar
					&& !strUpCaseType.contains( "BINARY" ) )
			{
				// Example clause: "MODIFY NAME VARCHAR(32) CHARACTER SET utf8 COLLATE utf8_bin NOT
				// NULL DEFAULT '' AFTER ID,\n".
				sbCreateClause.append( "MODIFY " ).append( name ).append( " " ).append( type );
				sbCreateClause.append( " CHARACTER SET " ).append( strCharSet ).append( strTheRestColDef );

				sbCreateClause.append( ",\n" );
				listAlteredTableColumns.add( name );
			}
			else
				System.out.println( "skipped: " + "|" + name + ((charset != null && !("".equals( charset ))) ? ("| charset: "
						+ charset + ", ") : "| ") + "type: " + type );
		}

		// When the collation is null, there is no need of this clause
		if( strAlterTableCollation == null ) strAlterTableCollation = "";
		// With no collation, or on the binary pass, the tail is only "DEFAULT CHARACTER SET cs".
		sbCreateClause.append( "DEFAULT CHARACTER SET " ).append( strCharSet ).append( strAlterTableCollation );

		// With no qualifying column the result is just "\nALTER TABLE t DEFAULT CHARACTER SET cs".
		// forcedDevServTableEncode detects that form by the absence of MODIFY.
		sbCreateClause.insert( 0, "\nALTER TABLE " + strTableName + " " );
		System.err.println( sbCreateClause.toString() );

		// An empty column list leaves any earlier entry for the table untouched.
		if( !listAlteredTableColumns.isEmpty() )
			this.mapAlteredColumns.put( strTableName, listAlteredTableColumns );

		return sbCreateClause.toString();
	}

	/**
	 * Builds the MySQL URL from MYSQL_HOST, defaulting to localhost, and MYSQL_TCP_PORT, then
	 * loads the driver class named by MYSQL_JDBC_DRIVER. It connects as USER with a null password
	 * and switches the catalog to DBNAME. Any Throwable is replaced by an SQLException with a
	 * fixed message, which the constructors print before returning.
	 */
	private Connection createDBconnection() throws SQLException {
		Connection conn = null;
		try  {

			// Creates the Database Connection
			String mysqlHost =
					IMEnvBase.getENV().getProperty( "MYSQL_HOST", "localhost" ) + ":"
							+ IMEnvBase.getENV().getProperty( "MYSQL_TCP_PORT" );
			// jdbcCompliantTruncation=false is a Connector/J option that stops data truncation
			// from being raised as an error.
			String iMedDB_URL = "jdbc:mysql://" + mysqlHost
					+ "/imagemedical?dontTrackOpenResources=true&jdbcCompliantTruncation=false";

			Class.forName( IMEnvBase.getEnv( "MYSQL_JDBC_DRIVER" ) ).newInstance();
			conn = DriverManager.getConnection( iMedDB_URL, IMEnvBase.getEnv( "USER" ), null );

			String dbName = IMEnvBase.getEnv( "DBNAME" );
			System.err.println( dbName );
			conn.setCatalog( dbName );

			return conn;
		}
		catch( Throwable t )  {
			throw new SQLException( "No Environment for SQL connection!" );
		}
	}

	/**
	 * Returns the part of a column definition after the type and character set: optional NOT NULL
	 * and auto_increment, a DEFAULT, then FIRST or AFTER the previous column. Examples: a not-null
	 * textual column with an empty default after ID gives " NOT NULL DEFAULT '' AFTER ID", and an
	 * auto-increment first column gives " auto_increment FIRST".
	 */
	private String getTheRestColDef( ResultSet rs, String prevCol, String separator ) throws SQLException  {
		StringBuffer sbColDef = new StringBuffer();

		boolean fisNotNull = "Y".equals( rs.getString( "f.ISNOTNULL" ) );
		String fDefVal = rs.getString( "t.DEFVAL" );
		boolean fisAutoInc = "Y".equals( rs.getString( "tab.AUTO_INC" ) );

		if( fisNotNull )  sbColDef.append( " NOT NULL" );
		if( fisAutoInc ) sbColDef.append( " auto_increment" );

		// Auto-increment columns never get a DEFAULT. A non-empty default is passed through
		// Helper.sqlEncode and wrapped in the separator.
		if( (fDefVal != null) && !fDefVal.equals( "" ) && !fisAutoInc )  {
			sbColDef.append( " DEFAULT " + separator + Helper.sqlEncode( fDefVal ) + separator );
		}
		else if( fisNotNull && !fisAutoInc && (fDefVal != null) )  {
			// Not null column with an empty default value
			sbColDef.append( " DEFAULT " + separator + fDefVal + separator );
		}

		// The first row of the metadata query has no predecessor, so it is placed FIRST.
		if( prevCol == null ) sbColDef.append( " FIRST" );
		else sbColDef.append( " AFTER " + prevCol );

		return sbColDef.toString();
	}

	/**
	 * Dispatches on the arguments. With -t among at most five arguments, -t is removed, the first
	 * -f sets the force flag, and the rest go to the table-mode constructor. Otherwise one to
	 * three arguments go to the database-mode constructor, and any other count prints the usage
	 * text.
	 */
	public static void main( String[] args )  {
		String strErrorMessage = "~/component/cases/convertDatabase.sh <character set> [ <collation> ] [-f] [-t <table>]"
				+ "\n\t<character set>: Supported: latin2 | utf8"
				+ "\n\t<collation>: Any collation name from mysql \"SHOW COLLATION\" command."
				+ "\n\t-t <table>: Any table from \"imagemedical\" database."
				+ "\n\t-f: Force the conversion.";

		// Holds the up to three arguments left after removing -t and -f; k counts how many were
		// filled.
		String[] arguments = new String[3];

		boolean isTableModeEnabled = false;

		if( args.length <= 5 )  {
			for( int i = 0; i < args.length; i++ )  {
				if( args[i].equals( TABLE_MODE_PARAMETER ) )  {
					int k = 0;
					for( int j = 0; j < i; j++ )  {
						// Only the first -f is consumed. After the flag is set, a later -f is
						// copied into the arguments as an ordinary value.
						if( !isForcedToEncode && args[j].equals( ENCODING_FORCE_PARAMETER ) )  {
							isForcedToEncode = true;
							continue;
						}
						arguments[k] = args[j];
						k++;
					}

					for( int j = i + 1; j < args.length; j++ )  {
						if( !isForcedToEncode && args[j].equals( ENCODING_FORCE_PARAMETER ) )  {
							isForcedToEncode = true;
							continue;
						}
						arguments[k] = args[j];
						k++;
					}

					// Example: "utf8 -t patient -f" sets the force flag and passes
					// {"utf8","patient"} with a count of 2.
					new ConvertDatabase( arguments, k );
					isTableModeEnabled = true;
					break;
				}
			}
		}

		// Table mode handles the whole run, so the database-mode branches below are not reached.
		if( isTableModeEnabled ) return;

		// Three arguments without -t: -f may sit in any position, and the other two go to the
		// two-string constructor in their original order. Example: "utf8 -f utf8_bin" gives a
		// forced run with ("utf8","utf8_bin"). Three arguments without -f print the usage text.
		if( args.length == 3 )  {
			// If the forcing parameter is first, second or third
			if( args[0].equals( ENCODING_FORCE_PARAMETER ) )  {
				isForcedToEncode = true;
				new ConvertDatabase( args[1], args[2] );
			}
			else if( args[1].equals( ENCODING_FORCE_PARAMETER ) )  {
				isForcedToEncode = true;
				new ConvertDatabase( args[0], args[2] );
			}
			else if( args[2].equals( ENCODING_FORCE_PARAMETER ) ){ 
				isForcedToEncode = true;
				new ConvertDatabase( args[0], args[1] );
			}
			else  System.err.println( strErrorMessage );
		}
		else if( args.length == 2 )
			new ConvertDatabase( args[0],args[1] );
		else if( args.length == 1 )
			new ConvertDatabase( args[0], null );
		else
			System.err.println( strErrorMessage );
	}
}
