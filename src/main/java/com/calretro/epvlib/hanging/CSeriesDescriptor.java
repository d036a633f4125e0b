/*
 * Pairs the series of two studies by turning each series description into a map of weighted
 * keywords and scoring every cross-study pair of those maps. Keyword lists come from the app as
 * per-category data; XmlStringImport and processKeywordData fill the keyword, synonym, category
 * and attempt-word maps that every later step reads, so they must be loaded before any digest is
 * built. Digest lowercases and splits a description, resolves synonyms repeatedly, and files each
 * word under a category keyword or as a non-keyword, plus two whole-description entries.
 * MakePairing digests both sides, scores pairs through GetBest and MatchLevel, then greedily takes
 * the highest remaining score above the match threshold and finally appends the unpaired base
 * series.
 */
package com.calretro.epvlib.hanging;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.view.ERViewApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CSeriesDescriptor 
{
    /**
     * Supplies the default keyword text and parses keyword text into m_globals and per-category
     * list data.
     */
    ERViewApp myApp;

	static final String ATTEMPT_CAT = "usr_attempt";
	static final String SYNON_CAT = "usr_synonymes";
	static final String CALCULATED_IMAGELATERALITY_CAT = "usr_calculated_imagelaterality";
	static final String CALCULATED_VIEWPOSITION_CAT = "usr_calculated_viewposition";

	public static final String SYS_NONKEYWORDS_CAT = "sys_nonkeywords";
	public static final String SYS_ORIGINALDESCRIPTION_CAT = "sys_originaldescription";
	public static final String SYS_AUGMENTEDDESCRIPTION_CAT = "sys_augmenteddescription";
	/**
	 * Categories whose name starts with this prefix get fixed weights from the globals and
	 * contribute no keywords or synonyms.
	 */
	static final String SYSPREFIX = "sys_";

	/**
	 * Marks whole-description keys in a digest map; words starting with the second prefix are left
	 * out of the original-description entry.
	 */
	String wholeDescriptionKeywordPrefix ="d@";
	String calculatedKeywordPrefix = "c@";

	/**
	 * Word to keyword, holding its category name and weight; the first category that lists a word
	 * owns it, because ExtendWordList skips words already present.
	 */
	Map<String, SKEYWORD>m_KeyWords = new HashMap<String, SKEYWORD>();
	/**
	 * Phrase to replacement text; the replacement is split into words when a synonym is resolved.
	 */
	Map<String, String> m_Synonymes = new HashMap<String, String>();
	Map<String, SCategory> m_Categories = new HashMap<String, SCategory>();
	/**
	 * Words of the attempt category; OrderAttempts does nothing while this is empty.
	 */
	ERArray<String> m_AttemptWords = new ERArray<String>();
    /**
     * Filled by GetKeywordLists; gives default weights, the list version and matchThreshold.
     */
    CKeywordGlobals m_globals = new CKeywordGlobals();

     public CSeriesDescriptor( ERViewApp app )
    {
    	myApp = app;
    }

    /**
     * Results go into vPairing: chosen pairs in the order they were selected, then each unpaired
     * base series with candidate -1 and score 0.
     */
    public void MakePairing( SSeriesDescriptorsForStudy vDescvec1, SSeriesDescriptorsForStudy vDescvec2, CPairData vPairing, boolean exclusive )
    {
        // Keyword lists are reloaded from the app defaults on every call; the size check makes a
        // second attempt when no keyword was loaded.
        SetDefaultWords();

        if( m_KeyWords.size() == 0 )
            SetDefaultWords();

		vPairing.Clear();

		// GetBest fills one map per base series with every (base id, candidate id) score above the
		// threshold; each map is handed to ap.addRow and read back through ap.allPositions.
		Map<Pair<Integer, Integer>,Float> positionVals = new HashMap<Pair<Integer, Integer>,Float>();
		int2d ap = new int2d();
		boolean hasDuplicates = false;
		int idx = 0;

		ERArray<SDigestData> digestVec1 = new ERArray<SDigestData>();
		ERArray<SDigestData> digestVec2 = new ERArray<SDigestData>();

		SDigestData digBuffer = new SDigestData();

		Map<Integer,Integer> xref1 = new HashMap<Integer,Integer>();
		Map<Integer,Integer> xref2 = new HashMap<Integer,Integer>();

		for( Map.Entry<Integer, String> sdes : vDescvec1.allDesc.entrySet() ) {
			digBuffer = new SDigestData();
			Digest( sdes.getValue(), digBuffer );
			// Digests are identified by series id, not list position, so pairs and haspair use
			// these ids.
			digBuffer.serieId = sdes.getKey();
			digestVec1.add( digBuffer );
		}

		// OrderAttempts runs on each side before exclusive categories are collected, so those
		// categories see the adjusted digests.
		OrderAttempts( digestVec1, xref1 );

		for( Map.Entry<Integer, String> sdes : vDescvec2.allDesc.entrySet() ){
			digBuffer = new SDigestData();
			Digest( sdes.getValue(), digBuffer );
			digBuffer.serieId = sdes.getKey();
			digestVec2.add( digBuffer );
		}

		OrderAttempts( digestVec2, xref2 );

		Set<String> exclusiveCategories = new HashSet<String>();
		// The exclusive set depends on both sides at once, so it is built before any pair is
		// scored.
		collectExclusives( digestVec1, digestVec2, exclusiveCategories );
		// Largest base series id, sizing haspair; series ids must be non-negative to index it.
		int maxid = 0;

		for(SDigestData vBase : digestVec1) {
			maxid = JMathUtils.JMax(vBase.serieId, maxid);
			positionVals =  new HashMap<Pair<Integer, Integer>, Float>();

			GetBest( vBase, digestVec2, positionVals, exclusiveCategories );
	        ap.addRow( positionVals );
        
	        idx++;
    	}

	 	int[] haspair = new int[maxid + 1];
		// Each pass picks the highest remaining score above matchThreshold; the loop ends only
		// when no cell beats it, so each pass must lower the chosen cell through the clear calls.
		boolean mightHaveMore = true;
		while (mightHaveMore) {
			float best;
	    	int bx = -1, by = -1;
			// Starting at the threshold means a score merely equal to it is never taken: while bx
			// is -1 the tie test cannot fire for non-negative ids.
			best = m_globals.matchThreshold;
			for( Map.Entry<Pair<Integer, Integer>, Float> serieIdxs : ap.allPositions.entrySet() ) {
				int xx = serieIdxs.getKey().first();
				int yy = serieIdxs.getKey().second();
				float thisval = serieIdxs.getValue();
				// On equal scores the lowest base series id wins.
				if(  thisval > best
						|| ( thisval == best && ( xx < bx  ) )
					) {
					best = thisval;
					bx = xx;
					by = yy;
				}
			}

        	// Example with threshold 0, scores (1,5)=3, (2,5)=3, (2,6)=2 and exclusive set: (1,5)
        	// wins the tie on base id, row 1 and column 5 are cleared, then (2,6) is taken.
        	if( best > m_globals.matchThreshold ) {
            	vPairing.Insert( bx, by, best );

	            // Both clear calls receive matchThreshold - 1, a value that cannot beat best; in
	            // exclusive mode the candidate column is cleared too, otherwise only clearCol is
	            // called with the base id.
	            if( exclusive )
	                ap.clearRowCol( bx, by, m_globals.matchThreshold - 1 );
            	else
                	ap.clearCol( bx, m_globals.matchThreshold - 1 );

        		haspair[bx] = 1;
        	}
        	else {
				mightHaveMore = false;
			}
		}
		/**
		 * Here we have to gather all unpaired, they will be outputed unpaired in the order of the series array, not the pairing order.
		 */
		
		for( SDigestData vBase : digestVec1 ) {
			if (haspair[vBase.serieId] == 0) {
            	vPairing.Insert( vBase.serieId, -1, 0f );
			}
		}
    }

    /**
     * A non-empty text is imported as given; anything else imports the app default text.
     */
    void SetDefaultWords(String sw )
    {
    	if( sw != "" ) {
        XmlStringImport( sw );
    	}
    	else  {
    		XmlStringImport( myApp.GetDefault() );
    	}
    }

    void SetDefaultWords() {
    	SetDefaultWords("");
    }

    /**
     * All four maps are cleared here so lists from an earlier load never mix; m_AttemptWords is
     * reset only here, not in processKeywordData.
     */
    void XmlStringImport(String sSeriesWords )
    {
        // Clear current Data
		Map<String, CKeywordListData> kwdata =  new HashMap<String, CKeywordListData>();

        m_KeyWords.clear();
        m_Synonymes.clear();
        m_Categories.clear();
        m_AttemptWords.clear();

		// Fills m_globals, including the version read just below, and one list entry per category
		// name.
		myApp.GetKeywordLists( sSeriesWords, m_globals, kwdata );

		// Keyword lists of an old version are replaced by the defaults.
        if( sSeriesWords != myApp.GetDefault() && isOldVersion( m_globals.version ) )
        {
            XmlStringImport( myApp.GetDefault() );
        }
        else
        	processKeywordData( m_globals, kwdata );
    }

    /**
     * Each numeric field arrives as text; unparseable text or zero falls back to the global value,
     * e.g. wordConflict "abc" parses to 0 and becomes globals.wordConflict.
     */
    void processKeywordData( CKeywordGlobals globals, Map<String, CKeywordListData> kwdata)
    {
        m_KeyWords.clear();
        m_Synonymes.clear();
        m_Categories.clear();

		SCategory catBuff;
		float kwdw;

		for ( Map.Entry<String, CKeywordListData> catit : kwdata.entrySet() ) 
        {
			catBuff = new SCategory();
			catBuff.name = catit.getKey();

			CKeywordListData kwd = catit.getValue();
			
			try {
				kwdw = Float.parseFloat( kwd.wordWeight );
			}
			catch (NumberFormatException e) {
				kwdw = 0f;
			}
 
			// The test is > 0, so a negative word weight such as "-1" also falls back to
			// globals.wordWeight.
			catBuff.wordWeight = ( kwdw > 0 ? kwdw : globals.wordWeight);

			// System categories keep only their weights and are stored without words or synonyms;
			// the non-keyword category takes both of its values from the globals.
			if( catit.getKey().startsWith( SYSPREFIX ) ) {
				if( SYS_NONKEYWORDS_CAT.equals( catit.getKey() ) ) {
					catBuff.wordWeight = globals.nonKeywordUnpaired;
					catBuff.wordUnpaired =  globals.nonKeywordMatch;
				}
				// but the original description should keep its point.
				else if( SYS_ORIGINALDESCRIPTION_CAT.equals( catit.getKey() ) ) {
					catBuff.wordWeight = globals.originalDescriptionMatch;
				}
				else if( SYS_AUGMENTEDDESCRIPTION_CAT.equals( catit.getKey() ) ) {
					catBuff.wordWeight =  globals.augmentedDescriptionMatch;
				}
				m_Categories.put( catBuff.name, catBuff );
				continue;
			}


			try {
				catBuff.categoryWeight = Float.parseFloat( kwd.categoryWeight );
			}
			catch (NumberFormatException e) {
				catBuff.categoryWeight = 0f;
			}
			if ( catBuff.categoryWeight == 0f )
				catBuff.categoryWeight = globals.categoryWeight;


			try {
				catBuff.wordConflict = Float.parseFloat( kwd.wordConflict );
			}
			catch (NumberFormatException e) {
				catBuff.wordConflict = 0f;
			}
			if( catBuff.wordConflict == 0f )
				catBuff.wordConflict = globals.wordConflict;


			try {
				catBuff.wordExclusiveConflict = Float.parseFloat( kwd.wordExclusiveConflict );
			}
			catch (NumberFormatException e) {
				catBuff.wordExclusiveConflict = 0f;
			}
			if( catBuff.wordExclusiveConflict == 0f )
				catBuff.wordExclusiveConflict = globals.wordExclusiveConflict;


			try {
				catBuff.wordUnpaired = Float.parseFloat( kwd.wordUnpaired );
			}
			catch (NumberFormatException e) {
				catBuff.wordUnpaired = 0f;
			}
			if( catBuff.wordUnpaired == 0f )
				catBuff.wordUnpaired = globals.wordUnpaired;

			Map<String, Float>wweights = new HashMap<String, Float>();
			ERArray<String> keyWords = new ERArray<String>();
			Map<String, String> synonymes = new HashMap<String, String>();

			// Per-word weights override the category word weight for those words in
			// ExtendWordList.
			StringToWeightList( kwd.wordWeightList, wweights );
			StringToWordlist( kwd.wordList, keyWords, synonymes );

			String lowname = catBuff.name;
			lowname = lowname.toLowerCase();
			// The synonym category adds only synonyms; every other category, the attempt category
			// included, registers its words as keywords.
			if( !SYNON_CAT.equals( catBuff.name ) )
			{
				ExtendWordList( catBuff, keyWords, wweights );
			}
			if( ATTEMPT_CAT.equals( catBuff.name ) )
			{
				m_AttemptWords = keyWords;
			}

			// Synonyms from all categories share one map.
			ExtendSynonymes( synonymes );
			m_Categories.put( catBuff.name, catBuff );
		}
	}

	/**
	 * A word listed by two categories keeps the first category's entry; its weight is the per-word
	 * weight when given, e.g. 2.5, else the category word weight.
	 */
	void ExtendWordList( SCategory catBuff, ERArray<String> keyWords, Map<String, Float> wweights )
	{
		// Insert by priority of word use.
		for( String ww : keyWords )
		{
			if( m_KeyWords.get(ww) == null )
			{
				Float wit = wweights.get(ww);
				float we  = ( (wit != null) ? wit.floatValue() :  catBuff.wordWeight );
				m_KeyWords.put( ww, new SKEYWORD( ww, catBuff.name, we ) );
			}
		}
	}

	void ExtendSynonymes( Map<String, String> synonymes )
	{
		for ( Map.Entry<String, String> ww : synonymes.entrySet() ) {
			// An already mapped phrase keeps its first target; a duplicate only trips the
			// assertion when assertions are enabled.
			if( m_Synonymes.get(ww.getKey()) == null )
				m_Synonymes.put( ww.getKey(), ww.getValue() );
			else{
				assert( false );
			}
		}
	}

	/**
	 * Each token comes with the delimiter the tokenizer pairs with it; a token paired with '['
	 * starts a synonym list for itself, and ',' or '=' tokens inside the list map to that head
	 * word.
	 */
	void StringToWordlist( String abNormal, ERArray<String> phraseList, Map<String, String>mapSynonyms )
	{
		String delim = ",=[]";
		String sStr = NormalizeString( abNormal );

		ERArray<Pair<String, Character> > tokenVec = new ERArray<Pair<String, Character> >();
		pb_string.Tokenize2( sStr, tokenVec, delim );

		int curpos = 0;
		boolean inSynonymList = false;
		String synonymsFor = "";
		for( Pair<String, Character> topa : tokenVec )
		{
			String ps1 = topa.first();
			ps1 = pb_string.trim( topa.first() );
			topa.first( ps1 );

			// Tokens that trim to nothing, as between two adjacent delimiters, are skipped.
			if( topa.first().length() < 1 )
				continue;

			if( topa.second() == '[')
			{
				phraseList.add( topa.first() );
				inSynonymList = true;
				synonymsFor = topa.first();
			}
			else if( topa.second() == ']')
			{
					inSynonymList = false;
					if( topa.first().length() > 0 )
					phraseList.add( topa.first() );
			}
			else
			{
				if( inSynonymList )
				{
					mapSynonyms.put( topa.first(), synonymsFor );
				}
				else
				{
					phraseList.add( topa.first() );
				}
			}
		}
	}

	/**
	 * An empty description leaves the digest with no keywords at all, not even the
	 * whole-description entries.
	 */
	void Digest( String oldDescriptionIn, SDigestData keyWordList )
	{
		if( "".equals( oldDescriptionIn ) )
		return;

		ERArray<String> wordList = new ERArray<String>();
		ERArray<String> wordListNoSym = new ERArray<String>();
		ERArray<String> wordListAlpha = new ERArray<String>();
		ERArray<String> wordListBeta = new ERArray<String>();
		ERArray<String> wordListFinal = new ERArray<String>();
		BuildWordList( oldDescriptionIn, wordList );

		// Whole-description entries use the words before synonym resolution and splitting.
		WholeDescriptionsToKeyword( oldDescriptionIn, wordList, keyWordList );

		ResolveSynonymes( wordList, wordListNoSym );

		// Splitting can expose new multi-word synonyms, so resolution runs again afterwards.
		CutStringIntoWords( wordListNoSym, wordListAlpha );

		boolean doneAny = true;
		wordListBeta = wordListAlpha;

		// Resolve again until nothing changes, at most 30 more passes.
		doneAny = ResolveSynonymes( wordListBeta, wordListFinal );
		int ii = 0;
		while( doneAny && ii < 30 )
		{
			wordListBeta = wordListFinal;
			wordListFinal = new ERArray<String>();
			doneAny = ResolveSynonymes( wordListBeta, wordListFinal );
			ii++;
		}
		if( doneAny )
		{
			assert( false );
		}

		SeparateKeywords( wordListFinal, keyWordList );
	}

	/**
	 * Expects alternating word and number, e.g. "lat,2.5,ap,1" gives lat 2.5 and ap 1; spaces are
	 * not delimiters, so a phrase can carry a weight, an odd last word is ignored by the loop
	 * bound, and a non-numeric weight throws NumberFormatException.
	 */
	void StringToWeightList( String abNormal, Map<String, Float> mapWeights )
	{
		String delim = "\t,[]";
		String sStr = NormalizeString( abNormal );
		float fwe;
		ERArray<String> wordList = new ERArray<String>();

		BuildWordList( sStr, wordList, delim );

		assert( wordList.size() % 2 == 0 );
		for( int ii = 0; ii < wordList.size()-1; ii+=2 )
		{
			fwe = (float) Float.parseFloat( wordList.get(ii+1) );
			mapWeights.put( wordList.get(ii), fwe );
		}
	}

	/**
	 * Lowercases, drops spaces next to separators, keeps the last of adjacent separators and folds
	 * "][" into "["; e.g. "a , b[ c]" becomes "a,b[c]".
	 */
	String NormalizeString( String sInStr )
	{
		char lastChar = 0;
		String sStr = sInStr;
		sStr = sStr.toLowerCase();
		String ss = sStr;

		String eatSpace = "\t ,=[]";
		String eatComma = ",=[]";
		String commaEats = "\t "; 
		String bracketEats = "\t ,";
		String sResultStr = "";
		final int needNone =0;
		final int needLast = 1;
		final int needThis = 2;
		final int needBoth = 4;

		int whatNeed = needNone;

		for( int i = 0; i < ss.length(); i++ )
		{
			char cc = ss.charAt(i);
			// The first character is only held; every later step decides whether the held
			// character is emitted, replaced by the new one or kept while the new one is dropped.
			if( lastChar == 0 ) {
				lastChar = cc;
				whatNeed = needLast;
			}
			else
			{
				if( lastChar == ' ' ) {
					if( eatSpace.indexOf( cc ) != -1 )
						whatNeed = needThis;
					else
						whatNeed = needBoth;
				}
				else if( lastChar == ',' || lastChar == '=' ) {
					if( eatComma.indexOf( cc ) != -1 )
						whatNeed = needThis;
					else if( commaEats.indexOf( cc ) != -1 )
							whatNeed = needLast;
					else
						whatNeed = needBoth;
				}
				else if( lastChar == '[' || lastChar == ']' ) {
						if( lastChar == ']' && cc == '[' ) {
							lastChar = '[';
							whatNeed = needLast;
						}
						else if( bracketEats.indexOf( cc ) != -1 )
							whatNeed = needLast;
						else
							whatNeed = needBoth;
					}
				else
					whatNeed = needBoth;

				switch( whatNeed )
				{
				case needNone:
					assert( false );
					break;
				case needThis:
					lastChar = cc;
					break;
				case needBoth:
					sResultStr += lastChar;
					lastChar = cc;
					break;
				default:
					break;
				}
			}
		}

		if( whatNeed == needLast || whatNeed == needBoth )
			sResultStr += lastChar;

		// Any empty or nested bracket pair empties the whole result, so that list yields no words.
		if( sResultStr.indexOf( "[[" ) != -1 || sResultStr.indexOf( "]]" ) != -1 || sResultStr.indexOf( "[]" ) != -1 )
			return "";
		return sResultStr;
	}

	/**
	 * Up to three dot-separated parts, each capped at 99; "0.9" gives 900, which is old, and
	 * "1.2.3" gives 10203, which is not; a non-numeric part throws NumberFormatException.
	 */
	boolean isOldVersion( String sversion )
	{
		// Each version part takes two decimal digits, so 10000 is 1.0.0.
		int minversion = 10000;

		ERArray<String> versionParts = new ERArray<String>();
		BuildWordList( sversion, versionParts, "." );
		while( versionParts.size() < 3 )
			versionParts.add( "0" );
	  
		int newver = 0;
		for( int ii = 0; ii < 3; ii++ )
		{
			int nn = Integer.parseInt(versionParts.get(ii));
			if( nn > 99 )
				nn = 99;
			newver *= 100;
			newver += nn;
		}

		return newver < minversion;
	}

	/**
	 * The description is lowercased before tokenizing, so every digest word is lower case.
	 */
	public void BuildWordList( String sDescription, ERArray<String>wordList, String csdelimiters )
	{
		int curpos = 0;
		String oldDescription = sDescription;
		oldDescription = oldDescription.toLowerCase();

		pb_string.Tokenize( oldDescription, wordList, csdelimiters );
	}

	public void BuildWordList( String sDescription, ERArray<String>wordList )
	{
		BuildWordList( sDescription, wordList, " \t\n\r" );
	}

	 /**
	  * Writes two entries: one keyed by the prefix plus the raw description with its case kept,
	  * and one of the lowercased words joined by single spaces, e.g. "T1 Ax c@left" gives "d@t1
	  * ax".
	  */
	 void WholeDescriptionsToKeyword( String oldDescriptionIn, ERArray<String> wordList, SDigestData keyWordList )
	{
		SCategory itaug, itori;

		itori = m_Categories.get( SYS_ORIGINALDESCRIPTION_CAT );
		itaug = m_Categories.get( SYS_AUGMENTEDDESCRIPTION_CAT );

		assert( itori != null && itaug != null );

		if( itaug != null ) {
			keyWordList.wmap.put( wholeDescriptionKeywordPrefix + oldDescriptionIn,  new SKEYWORD( oldDescriptionIn, itaug.name, itaug.wordWeight ) );
		}

		String original = "";
		boolean first = true;
		for( String ww : wordList ) {
			if( !ww.startsWith( calculatedKeywordPrefix ) ) {
				if( first ) {
					original = wholeDescriptionKeywordPrefix + ww;
					first = false;
				}
				else
					original += " " + ww;
			}
		}
		if( itori != null ) {
			keyWordList.wmap.put( original, new SKEYWORD( original, itori.name, itori.wordWeight ) );
		}
	}

	/**
	 * Walks word pairs: the two-word phrase is tried first and, when it is a synonym, both words
	 * are consumed; otherwise the earlier word is tried alone, and failing that one trailing
	 * disallowed character is stripped before it is emitted.
	 */
	boolean ResolveSynonymes( ERArray<String> wordListIn, ERArray<String> wordListOut )
	{
		String lastWord = "";

		boolean doneAny = false;
		boolean done;
		boolean usedUp = false;

		for( String word : wordListIn        )
		{
			usedUp = false;
			if( lastWord == "" )
			{ 
				lastWord = word;
				continue;
			}

			// Try use both words as synonyme.
			String bit = lastWord + " " + word;

			// A resolved synonym writes its replacement words instead of the phrase.
			done = ResolveIfSynonym( bit, wordListOut );
			if (!done ) {
				done = ResolveIfSynonym( lastWord, wordListOut );
				if( !done )	{
					// Strip a trailing separator character.
					int wlen = lastWord.length();
					if( !allowedChar( lastWord.charAt( wlen - 1 ) ) ) {
						lastWord = lastWord.substring( 0, wlen - 1 );
						done = true;
					}

					wordListOut.add( lastWord );
				}
			}
			else	{
				// Both words were consumed.
				usedUp = true;
			}

			// A strip also counts as a change, so "lat,, ap" needs three passes to reach "lat" and
			// a pass with no change.
			doneAny |= done;

			if( usedUp )
			{
				lastWord = "";
			}
			else
				lastWord = word;
		}

		// The final word is only looked up as a synonym and is never stripped.
		if (lastWord != "" ) {
			done = ResolveIfSynonym(lastWord,wordListOut);
			if( !done )
				wordListOut.add( lastWord );
			doneAny |= done;
		}
		return doneAny;
	}

	/**
	 * Each pass reads a copy of the last output; a cycle such as a mapped to b and b back to a
	 * keeps every pass changing until the cap of 101 passes, and then true is returned.
	 */
	public boolean ResolveSynonymesRecur( ERArray<String> wordListIn, ERArray<String> wordListOut )
	{
		boolean doneAny = true;
		ERArray<String>wordListAlpha =  wordListIn;
		wordListOut.clear();

		doneAny = ResolveSynonymes( wordListAlpha, wordListOut );
		int ii = 0;
		// Resolve again until nothing changes, at most 100 more passes.
		while( doneAny && ii < 100 )
		{
			wordListAlpha = new ERArray<String>();
			for( String ww : wordListOut )
				wordListAlpha.add( ww );
			wordListOut.clear();
			doneAny = ResolveSynonymes( wordListAlpha, wordListOut );
			ii++;
		}
		if( doneAny ) {
			assert( false );
		}

		return doneAny;
	}

	/**
	 * Accepts '@' so prefixed keys stay whole when words are cut.
	 */
	boolean allowedChar( char c )
	{
		if( c == ' ' || Character.isLetterOrDigit( c ) || c == '@')
			return true;
		return false;
	}

	boolean ResolveIfSynonym( String phrase, ERArray<String> wordListOut )
	{
		boolean resolved = false;

		String its = m_Synonymes.get(phrase);

		if( its != null )
		{
			ERArray<String> synParts = new ERArray<String>();
			BuildWordList( its, synParts);
			for( String syp : synParts ) {
				wordListOut.add( syp );
			}
			resolved = true;
		}
		return resolved;
	}

	/**
	 * Known words become their registered keyword; other words go into the non-keyword category,
	 * and are dropped when that category is missing. Repeated words collapse into one entry.
	 */
	void SeparateKeywords( ERArray<String> wordListIn, SDigestData wordListOut )
	{
		SCategory itnk;
		itnk = m_Categories.get( SYS_NONKEYWORDS_CAT );

		assert( itnk != null );

		for( String word : wordListIn )
		{
			SKEYWORD itw = m_KeyWords.get(word);

			if( itw != null )
			{
				wordListOut.wmap.put( itw.word, itw );
			}
			else  if( itnk != null )
			{
				wordListOut.wmap.put( word, new SKEYWORD( word, itnk.name, itnk.wordWeight ) );
			}
		}
	}

	/**
	 * A category with a non-zero exclusive conflict becomes exclusive when at least one side uses
	 * it and neither side uses more than one distinct word of it across all its series; e.g.
	 * {left} against {} qualifies, {left} against {left, right} does not.
	 */
	void collectExclusives( ERArray<SDigestData> digestVec1, ERArray<SDigestData>digestVec2, Set<String>exclusiveCategories )
	{
		Map<String, Set<String> > catword1 = new HashMap<String, Set<String>>();
		Map<String, Set<String> > catword2 = new HashMap<String, Set<String>>();
		countWords( digestVec1, catword1 );
		countWords( digestVec2, catword2 );

		for( Map.Entry<String, SCategory> capa : m_Categories.entrySet() )
		{
			if( capa.getValue().wordExclusiveConflict != 0.0f )
			{
				Set<String> it1 = catword1.get( capa.getValue().name );
				Set<String> it2 = catword2.get( capa.getValue().name );

				boolean empty1 = ( it1 == null );
				boolean maybe1 = empty1 || it1.size() <= 1;
				boolean empty2 = ( it2 == null );
				boolean maybe2 = empty2 || it2.size() <= 1;

				// Skip when neither side uses the category, or one side has several words of it.
				if( empty1 && empty2 || !maybe1 || !maybe2 )
				{
					continue;
				}

				exclusiveCategories.add( capa.getValue().name );
			}
		}
	}

	/**
	 * Collects the distinct words of each exclusive-conflict category over every digest on one
	 * side; sc is a reused output buffer for getCategory.
	 */
	void countWords( ERArray<SDigestData> digestVec, Map<String, Set<String> >catwords )
	{
		SCategory sc = new SCategory();
		for( SDigestData sd : digestVec )
		{
			for( Map.Entry<String, SKEYWORD> skp : sd.wmap.entrySet() )
			{
				if( getCategory( skp.getValue().type, sc ) )
				{
					if( sc.wordExclusiveConflict != 0 )
					{
						Set<String> it = catwords.get(sc.name);
						if( it == null )
						{
							Set<String> caset = new HashSet<String>();
							caset.add( skp.getValue().word );
							catwords.put( sc.name, caset );
						}
						else
							it.add( skp.getValue().word  ) ;
					}
				}
				else
				{
					assert( false );
				}
			}
		}
	}

	boolean getCategory( String catname, SCategory cat )
	{
		// An unknown name returns false and leaves the caller's object unchanged.
		SCategory it = m_Categories.get( catname );

		if( it != null )
		{
			// Copy into the caller's object, which serves as the output.
			cat.name = it.name;
			cat.wordWeight = it.wordWeight;
			cat.categoryWeight = it.categoryWeight;
			cat.wordConflict = it.wordConflict;
			cat.wordExclusiveConflict = it.wordExclusiveConflict;
			cat.wordUnpaired = it.wordUnpaired;
			return true;
		}
		return false;
	}

	/**
	 * Puts a space before an allowed character that follows a disallowed one, then splits on
	 * whitespace; "t1-ax" becomes "t1-" and "ax", leaving the separator for ResolveSynonymes to
	 * strip.
	 */
	void CutStringIntoWords( ERArray<String> wordListIn, ERArray<String> wordListOut )
	{
		wordListOut.clear();
		for( String word : wordListIn )
		{
			boolean lookforendword = false;
			String strResult;
			String strLower = word;
			strLower = strLower.toLowerCase();
			strResult = "";
			// Put a space before an allowed character that follows other characters.
			for( int i = 0; i < strLower.length(); i++ )
			{
				if( allowedChar( strLower.charAt(i) ) )
				{
					if( lookforendword )
						strResult += " ";
					lookforendword = false;
				}
				else
					lookforendword = true;
				strResult += strLower.charAt(i);
			}

			ERArray<String> strParts1st = new ERArray<String>();
			BuildWordList( strResult, strParts1st );
			for( String syp : strParts1st )
			{
				wordListOut.add( syp );
			}
		}
	}

	void OrderAttempts( ERArray<SDigestData> digestVec, Map<Integer,Integer>xref )
	{
			ERArray<Integer> attemptIdx = new ERArray<Integer>();
			int idx = 0;
			// Without attempt words the digests are left unchanged.
			if( m_AttemptWords.size() == 0 )
				return;

			// Locate attempt keyword.
			for( SDigestData dida : digestVec )
			{
				// A series is recorded once for each attempt word it contains.
				for( String attemptWord : m_AttemptWords )
				{
					if( dida.wmap.get( attemptWord ) != null )
					{
						attemptIdx.add( idx );
					}
				}
				idx++;
			}

			// Then group them.
			while( attemptIdx.size() > 0 )
			{
				ERArray<Integer> oneSerieAllAttemptIdx = new ERArray<Integer>();
				SKEYWORD skw = new SKEYWORD();

				boolean found0th = false;
				int idx2nd = attemptIdx.firstElement();
				int idx1st = idx2nd;
				SDigestData model = digestVec.get(idx2nd);
				model.RemoveKeyword( ATTEMPT_CAT, skw );
				if( idx2nd > 0 )
				{
					SDigestData it = digestVec.get( idx2nd );
					while( it != digestVec.firstElement() )
					{
						idx2nd--;
						it = digestVec.get(idx2nd);
						idx1st--;  // Initially idx2nd == idx1st; both are positions within the whole list of series.
						if( model.SameDesc( it ) )
						{
							it.AddKeyword( skw );
							break;
						}
					}
					if( idx1st >= 0 )
						oneSerieAllAttemptIdx.add( Integer.valueOf( idx1st ) );

					model.AddKeyword( skw );

					Iterator<Integer> iter = attemptIdx.iterator();
					while( iter.hasNext() )
					{
						int tmp = iter.next().intValue();
						if( model.SameDesc( digestVec.get(tmp) ) )
						{
							oneSerieAllAttemptIdx.add( tmp );
							iter.remove();
							continue;
						} 
						tmp = iter.next().intValue();
					}

					// Do some reassignments.
					Integer itb = oneSerieAllAttemptIdx.firstElement();
					int itb_index = 0;
					Integer ite = oneSerieAllAttemptIdx.lastElement();
					int ite_index = oneSerieAllAttemptIdx.size()-1;
					if( itb != ite )
					{
						ite_index--;
						ite = oneSerieAllAttemptIdx.get(ite_index);
						do
						{
							ite_index--;
							ite = oneSerieAllAttemptIdx.get(ite_index);

							SDigestData itera = digestVec.get( ite_index );
							if( itera != null )
								itera.Clear(); // So he cannot pair with anybody.
						}
						while( itb < ite );
					}
				}
			}
	}
	// recieve the vector of images we're trying to match, but also the accumulated vector of matches.
	int GetBest( SDigestData rBaseDigest, ERArray<SDigestData>invec, Map<Pair<Integer,Integer>, Float> positionsVals, Set<String>exclusiveCategories )
	{
		SDigestData rCandiDigest;

		int NO_MATCH_POS = -1;
		int bestPos = NO_MATCH_POS;
		float bestVal = m_globals.matchThreshold;

		for( SDigestData rCandiDigest1 : invec )
		{
			rCandiDigest = rCandiDigest1;
			float thisMuch = MatchLevel( rBaseDigest, rCandiDigest, exclusiveCategories );
			if( thisMuch > m_globals.matchThreshold )
			{
				Pair<Integer, Integer> position = new Pair<Integer, Integer>( rBaseDigest.serieId, rCandiDigest.serieId );
				positionsVals.put(position, thisMuch);
			}

			if( thisMuch > bestVal )
			{
				bestVal = thisMuch;
				bestPos = rCandiDigest.serieId;
			}
		}

		return bestPos;
	}

	/**
	 * Adds the weight of each shared key, subtracts a conflict or unpaired penalty for unshared
	 * keys, then adds categoryWeight once per category with a shared key. Example: left (weight 2)
	 * shared, t1 against t2 in a category with wordConflict 1.5, laterality categoryWeight 1,
	 * gives 2 - 1.5 + 1 = 1.5.
	 */
	float MatchLevel( SDigestData rDigest1, SDigestData rDigest2, Set<String>exclusiveCategories)
	{
		float no_match = 0f;
		float score = no_match;
		float dscore = 0f;
		Set<String> D1typeHasItem = new HashSet<String>();
		Set<String> D2typeHasItem = new HashSet<String>();
		Set<String> typeHasItem = new HashSet<String>();
		Set<String> typeHasMatch = new HashSet<String>();

		for( Map.Entry<String, SKEYWORD> pa : rDigest1.wmap.entrySet() )
		{
			typeHasItem.add( pa.getValue().type );
			D1typeHasItem.add( pa.getValue().type );
		}

		for( Map.Entry<String, SKEYWORD> pa : rDigest2.wmap.entrySet() )
		{
			typeHasItem.add( pa.getValue().type );
			D2typeHasItem.add( pa.getValue().type );
		}

		for( Map.Entry<String, SKEYWORD> pa1 : rDigest1.wmap.entrySet() )
		{
			SKEYWORD kwIte2 = rDigest2.wmap.get(pa1.getKey());
			if( kwIte2 != null )
			{
				// two exact keywords match. like autmatic side left or attempt 2.
				dscore = kwIte2.weight;
				score += dscore;
				reportPartialScore( "matching word", score, dscore );
				typeHasMatch.add( kwIte2.type );
			}
			else
			{
				SCategory cat = new SCategory();
				// A first-side word costs the exclusive conflict when its category is exclusive
				// and the second digest uses it, the plain conflict when only the latter holds,
				// and wordUnpaired when the second digest lacks the category.
				if( getCategory( pa1.getValue().type, cat ) )
				{
					if( setContains( D2typeHasItem, pa1.getValue().type ) )
					{
						if( setContains( exclusiveCategories, cat.name) )
						{
							dscore = cat.wordExclusiveConflict;  // Both have a keyword of the category, but say different words.
							score -= dscore;
							reportPartialScore( "wordExclusiveConflict", score, dscore );
						}
						else
						{
							dscore = cat.wordConflict;  // Both have a keyword of the category, but say different words.
							score -= dscore;
							reportPartialScore( "wordConflict", score, dscore );
						}
					}
					else
					{
						dscore = cat.wordUnpaired;
						score -= dscore;
						reportPartialScore( "wordUnpaired", score, dscore );
					}
				}
				else
				{
					// Cant be in no category.
					assert( false );
				}
			}
		}

		for( Map.Entry<String,SKEYWORD> pa : rDigest2.wmap.entrySet() )
		{
			SKEYWORD kwIte1 = rDigest1.wmap.get(pa.getKey());
			if( kwIte1 != null )
			{
				// two exact keywords match. like autmatic side left or attempt 2.
				// Counted above.
			}
			else
			{
				SCategory cat = new SCategory();
				if( getCategory( pa.getValue().type, cat ) )
				{
					// A second-side word in a category the first digest uses costs nothing here;
					// that conflict is charged once, from the first side.
					if( setContains( D1typeHasItem, pa.getValue().type ) ) {
					}
					else
					{
						dscore = cat.wordUnpaired;
						score -= dscore;
						reportPartialScore( "wordUnpaired", score, dscore );
					}

				}
				else
				{
					// Cant be in no category.
					assert( false );
				}
			}
		}

		// if category has a match add categoryWeight.
		// This is because too many unmatched possibilities will fall below the no matching threshold.
		for( Map.Entry<String, SCategory>pa : m_Categories.entrySet() )
		{
			if( setContains( typeHasMatch, pa.getValue().name ) )
			{
				dscore = pa.getValue().categoryWeight;
				score += dscore;
				reportPartialScore( "category match", score, dscore );
			}
		}

		reportPartialScore( "final score ", score, 0f, true );

		return score;
	}

	boolean setContains( Set<String>theset, String theval)
	{
		return theset.contains( theval );
	}

	void reportPartialScore( String name, float score, float dscore )
	{
		reportPartialScore( name, score, dscore, false );
	}

	/**
	 * The body is empty, so score reports have no effect.
	 */
	void reportPartialScore( String name, float score, float dscore, boolean force )
	{
	}

	/**
	 * True only when every word, after one synonym pass, is a keyword of one of the two calculated
	 * categories; a list with no words leaves it true.
	 */
	boolean IsExpectedValue( String sLVal, ERArray<Integer>vtypes )
	{
		boolean itIsExpected = false;
		itIsExpected = true;

		ERArray<String> words = new ERArray<String>();
		ERArray<String> wordListNoSym = new ERArray<String>();
		BuildWordList( sLVal, words );
		ResolveSynonymes( words, wordListNoSym );
		for( String word : wordListNoSym )
		{
			SKEYWORD it = m_KeyWords.get( word );

			if (it == null || ( !CALCULATED_IMAGELATERALITY_CAT.equals( it.type ) && !CALCULATED_VIEWPOSITION_CAT.equals( it.type ) ) )
			{
				itIsExpected = false;
				break;
			}
		}
		return itIsExpected;
	}


}
