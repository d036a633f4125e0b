/*
 * Writes a study's object metadata file through ObjMetaWriter, naming columns by their database
 * names from the field manager. init must run before writeRecord. If a metadata file already
 * exists, init copies its field list and rows into the writer and keeps that field order;
 * otherwise it builds the header from the database names of the given column ids. Each writeRecord
 * call adds one row in that order, and every FNAME value seen goes into a set, so getFileCount
 * counts distinct file names.
 */
package com.calretro.pacs.wormhole.migrate;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.objmeta.MetaDirNotFoundException;
import com.calretro.pacs.objmeta.MetaParserException;
import com.calretro.pacs.objmeta.ObjMetaReader;
import com.calretro.pacs.objmeta.ObjMetaWriter;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.types.IMType;
import mellevex.util.IMStringTokenizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ObjMetaImporter implements AutoCloseable {
	String study ;
	TableBrokerFacade tb;
	IMBaseFieldManager fm ;
	List<String> dbNames = null ;
	ObjMetaWriter out = null ;
	HashSet<String> fnames ;
	RegistrationDBConnector rdbc ;

	public ObjMetaImporter(RegistrationDBConnector rdbc, String study) {
		this.study = study ;
		this.rdbc = rdbc ;
		tb = (TableBrokerFacade) (Connector.getInstance()).get(TableBrokerFacade.Caller);
		fm = tb.getIMBaseFieldManager() ;
		fnames = new HashSet<String>() ;
	}

	public void init(Collection<String> colids) throws MetaDirNotFoundException, MetaParserException, IOException {
		String metaFileName = ObjMetaWriter.getFullMetaFilename(rdbc.nativeDB(), study) ;
		File metaFile = new File(metaFileName) ;
		if( metaFile.exists() ) {
			out = new ObjMetaWriter(rdbc.nativeDB(), study) ;
			try( ObjMetaReader reader = new ObjMetaReader(rdbc.nativeDB(), study) ) {
				String[] fields = reader.readFieldList(ObjMetaReader::knownVersion) ;
				dbNames = Arrays.asList(fields) ;
				out.printFileHeader(fields.length);
				// Index of the FNAME column, used to collect the file name of each copied row.
				int fnameNdx = -1 ;
				for( int i = 0; i < fields.length; i++ ) {
					out.printFieldHeader(i==0, fields[i]);
					if( "FNAME".equals(fields[i]) ) {
						fnameNdx = i ;
					}
				}
				out.printEndLine();
				String[] line = null ;
				while( null != (line = reader.next()) ) {
					for( int i = 0; i < line.length; i++ ) {
						out.printFieldHeader(i==0, line[i]) ;
					}
					out.printEndLine();
					fnames.add(line[fnameNdx]) ;
				}
			}
		} else {
			dbNames = getSqlNames(colids) ;
			out = new ObjMetaWriter(rdbc.nativeDB(), study) ;
			out.printFileHeader(dbNames.size());
			boolean first = true ;
			for( String dbName : dbNames ) {
				out.printFieldHeader(first, dbName);
				first = false ;
			}
			out.printEndLine();
		}
	}

	/**
	 * A mapping may list several comma-separated names, and all of them are added in order: "A,B"
	 * gives A, then B. Column ids with no mapping are dropped.
	 */
	List<String> getSqlNames(Collection<String> colids) {
		List<String> sqlNameList = new ArrayList<String>(colids.size() * 2) ;
		for( String colid : colids ) {
			String dbName = fm.getDbName(colid) ;
			if( dbName == null ) continue ;
			for( String dbcol : dbName.split(",") ) {
				sqlNameList.add(dbcol) ;
			}
		}
		return sqlNameList ;
	}

	/**
	 * Columns missing from the translated map are written as null. A null FNAME is also added to
	 * the set and counts once.
	 */
	public void writeRecord( Map<String,String> colidValues ) throws IOException {
		Map<String,String> dbValues = translateColids(colidValues) ;
		boolean isFirst = true;
		for( String dbName : dbNames ) {
			out.printFieldValue(isFirst, dbValues.get(dbName));
			isFirst = false ;
		}
		fnames.add(dbValues.get("FNAME")) ;
		out.printEndLine();
	}

	/**
	 * Each value first has its nulls canonized and is then converted to SQL form by its column
	 * type. For a mapping with several names, a null sets every listed column to null. Otherwise
	 * the value is split on underscores and paired with the names in order, stopping at the
	 * shorter list, so "A,B" with "x_y_z" gives A=x and B=y.
	 */
	Map<String,String> translateColids(Map<String,String> record) {
		Map<String,String> result = new HashMap<String,String>() ;
		for( Map.Entry<String,String> field : record.entrySet() ) {
			String colid = field.getKey() ;
			String dbNames = fm.getDbName(colid) ;
			if( dbNames == null ) {
				continue ;
			}
			String value = record.get(colid) ;
			IMType colType = IMType.getTypeForColid(colid) ;
			String canonic = colType.canonizeNull(value) ;
			String sqlValue = colType.convertSQL(canonic) ;
			if( dbNames.indexOf(',') < 0 ) {
				result.put(dbNames, sqlValue) ;
				continue ;
			}
			if( sqlValue == null ) {
				for( String dbName : dbNames.split(",") ) {
					result.put(dbName, null) ;
				}
				continue ;
			}
			IMStringTokenizer dbNameTokenizer = new IMStringTokenizer(dbNames, ',') ;
			IMStringTokenizer valueTokenizer = new IMStringTokenizer(sqlValue, '_') ;
			while( dbNameTokenizer.hasMoreTokens() && valueTokenizer.hasMoreTokens() ) {
				result.put(dbNameTokenizer.nextToken(), valueTokenizer.nextToken()) ;
			}
		}
		return result ;
	}

	public int getFileCount() { return fnames.size() ; }

	/**
	 * Only flags the writer as finished; close is still needed to release it.
	 */
	public void done() {
		if( out != null ) {
			out.setDone(true) ;
		}
	} 

	public void close() throws IOException {
		if( out != null ) {
			out.close() ;
		}
	}
}
