/*
 * Turns a series-description matcher XML text into keyword-matching settings. GetKeywordLists
 * lowercases the whole text, parses it with the GWT XML parser, and reads three things: the
 * version string, the children of the first defaults element (as numbers into a CKeywordGlobals),
 * and each category element (as raw strings into a CKeywordListData per category). Each category
 * is stored in the caller's map under "usr_" plus its name, and three "sys_" entries are added at
 * the end. The metaIdx enum and the metakeys array must stay in step, because every tag lookup
 * goes through metakeys[metaIdx.X.value]. GetDefault supplies a built-in document with this
 * layout.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.hanging.CKeywordGlobals;
import com.calretro.epvlib.hanging.CKeywordListData;
import com.calretro.epvlib.hanging.pb_string;
import com.google.gwt.xml.client.DOMException;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.Map;

public class CSeriesDescriptorXmlReader{

    /**
     * Prepended to each category's Name text to form its map key, so a name of "technic" is stored
     * as "usr_technic". This keeps user categories apart from the "sys_" keys added after parsing.
     */
    static String USRPREFIX = "usr_";     

	/**
	 * Each constant's value is a position in metakeys. Adding a tag means adding a constant here
	 * and a string at the same position there.
	 */
	static enum metaIdx {
					
			/**
			 * Shares index 0 with DEFAULTS, so both name the "defaults" key.
			 */
			FIRST_IDX(0),

			DEFAULTS(0),
			VERSION(1),
			CATEGORYWEIGHT(2),
			WORDWEIGHT(3),   
			WORDWEIGHTLIST(4), 
			WORDCONFLICT(5),
			WORDEXCLUSIVECONFLICT(6),
			WORDUNPAIRED(7),
			MATCHTHRESHOLD(8),
			ORIGINALDESCRIPTIONMATCH(9),
			AUGMENTEDDESCRIPTIONMATCH(10),
			NONKEYWORDMATCH(11),
			NONKEYWORDUNPAIRED(12),   
			DEBUGLEVEL(13),
			KEYWORDCATEGORIES(14),
			CATEGORY(15),
			NAME(16),
			WORDS(17),
			SYNONYMES(18),
			/**
			 * Equals the number of strings in metakeys (19), one past the last real index.
			 */
			NUM_IDX(19);

			// index into metakeys
			private int value;

			metaIdx(int value) {
				this.value = value;
			}
	} 

	/**
	 * Tag names are all lowercase because GetKeywordLists lowercases the whole input before
	 * parsing. Mixed-case tags such as WordWeight in the input therefore match "wordweight" here.
	 */
	static String metakeys[] = { 
					"defaults",
					"version",
					"categoryweight",
					"wordweight",   
					"wordweightlist", 
					"wordconflict",
					"wordexclusiveconflict",
					"wordunpaired",
					"matchthreshold",
					"originaldescriptionmatch",
					"augmenteddescriptionmatch",
					"nonkeywordmatch",
					"nonkeywordunpaired",   
					"debuglevel",
					"keywordcategories",
					"category",
					"name",
					"words",
					"synonymes"
	};


	// this is gwt version
	static	String xmlIn = "<SeriesDescriptionMatcher>\n " +
				"   <Version>\n" +
				"      1.0.0\n"   +
				"    </Version>\n" +
				"\n" +
				"    <Defaults>\n" +
				"	<Debuglevel>                2    </Debuglevel>\n" +
				"\n" +
				"        <WordWeight>                1    </WordWeight>\n"+
				"        <CategoryWeight>            0    </CategoryWeight>\n"+
				"        <WordExclusiveConflict>     0    </WordExclusiveConflict>\n"+
				"        <WordUnpaired>              0    </WordUnpaired>\n"+
				"        <WordConflict>              0    </WordConflict>\n"+
				"\n"+
				"        <MatchThreshold>            0    </MatchThreshold>\n"+
				"        <OriginalDescriptionMatch>  2    </OriginalDescriptionMatch>\n"+
				"        <AugmentedDescriptionMatch> 2    </AugmentedDescriptionMatch>\n"+
				"        <NonKeywordMatch>           0.1  </NonKeywordMatch>\n"+
				"	<NonKeywordUnpaired>        0.01 </NonKeywordUnpaired>\n"+
				"\n"+
				"    </Defaults>\n"+
				"\n"+
				"    <KeywordCategories>\n"+
				"\n"+
				"	<!--          ==== Technic ====    -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name> technic    </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                [t1=t1w], [t2=t2w], nac, ac, [pd=pd2]\n"+
				"            </Words>\n"+
				"\n"+
				"<!--\n"+
				"            <WordWeightList>\n"+
				"                [t1=1][t2=1]\n"+
				"            </WordWeightList>\n"+
				"-->\n"+
				"            <WordWeight>              1    </WordWeight>\n"+
				"\n"+
				"            <WordConflict>            0.02 </WordConflict>\n"+
				"            <WordExclusiveConflict>   0    </WordExclusiveConflict>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"	<!--          ==== Contrast ==== -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name> postContrast </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                [post=c+, post contrast]\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordWeight>              1    </WordWeight>\n"+
				"\n"+
				"            <WordUnpaired>          100    </WordUnpaired>\n"+
				"            <WordConflict>          200    </WordConflict>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"	<Category>\n"+
				"\n"+
				"           <Name>   contrast   </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                cont, gad\n"+
				"            </Words>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"	<!--          ==== Orientation ====    -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name> calculated_orientation </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                c@Coronal , c@Axial , c@Sagittal\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordWeight>              0.4    </WordWeight>\n"+
				"\n"+
				"            <WordConflict>          200    </WordConflict>\n"+
				"            <WordUnpaired>            0.1  </WordUnpaired>\n"+
				"            <WordExclusiveConflict>   0.2  </WordExclusiveConflict>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name>  orientation    </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                [Lateral=Lat, laterals] [Axial=Ax, axials] [Sagital=Sag, Saggittal, Saggital, Sagittal, Sagitals, Saggittals, Saggitals, Sagittals] [Coronal=Cor, Coronals]\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordWeight>              0.3    </WordWeight>\n"+
				"\n"+
				"            <WordUnpaired>            0.1    </WordUnpaired>\n"+
				"            <WordConflict>          200    </WordConflict>\n"+
				"            <WordExclusiveConflict>   0    </WordExclusiveConflict>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"\n"+
				"	<!--         ==== Fat Saturation/Supression ==== -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name>  fatSaturation    </Name>\n"+
				"            <Words>\n"+
				"                [fs=f/s, f s, fatsat, fat, stir, spir, spair, ir, water:] [flair=fat:, no fs]\n"+
				"	        </Words>\n"+
				"\n"+
				"            <WordWeight>               1    </WordWeight>\n"+
				"\n"+
				"            <WordUnpaired>             0.2  </WordUnpaired>\n"+
				"            <WordConflict>             0.2  </WordConflict>\n"+
				"            <WordExclusiveConflict>    0    </WordExclusiveConflict>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"	<!--         ==== MAMMO specific ====      -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name>  viewPosition      </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                cc, ccid, mlo, mloid, ap, pa, ll, rl, rld, lld, rlo, llo\n"+
				"            </Words>\n"+
				"\n"+
				"	    <WordWeight>               1    </WordWeight>\n"+
				"\n"+
				"            <CategoryWeight>           1    </CategoryWeight>\n"+
				"            <WordUnpaired>             1    </WordUnpaired>\n"+
				"            <WordConflict>             200  </WordConflict>\n"+
				"            <WordExclusiveConflict>    2    </WordExclusiveConflict>    \n"+
				"\n"+
				"        </Category>\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name> calculated_viewPosition  </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                c@cc,c@mlo,c@ap,c@pa,c@ll,c@rl,c@rld,c@lld,c@rlo,c@llo\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordWeight>               1     </WordWeight>\n"+
				"\n"+
				"            <CategoryWeight>           1     </CategoryWeight>\n"+
				"            <WordUnpaired>             1     </WordUnpaired>\n"+
				"            <WordConflict>             200     </WordConflict>\n"+
				"            <WordExclusiveConflict>    2     </WordExclusiveConflict>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name> imageLaterality  </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                right,left,bottom,up\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordConflict>             200  </WordConflict>\n"+
				"            <WordUnpaired>             0    </WordUnpaired>\n"+
				"            <WordExclusiveConflict>    0    </WordExclusiveConflict>\n"+
				"        </Category>\n"+
				"\n"+
				"        <Category>\n"+
				"            <Name>  calculated_imageLaterality    </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                [c@right=c@r][c@left=c@l][c@bottom=c@b][c@up=c@u]\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordConflict>             200   </WordConflict>\n"+
				"            <WordUnpaired>             1     </WordUnpaired>\n"+
				"            <WordExclusiveConflict>    2     </WordExclusiveConflict>\n"+
				"        </Category>\n"+
				"\n"+
				"	<!--           ==== LOCALIZERS ====  -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name>  localizer  </Name>\n"+
				"            <Words>\n"+
				"                [localizer=loc, scout, scouts, survey, surview, calibration , locator, c@localizer, topogram, 3-pl, predisp]\n"+
				"            </Words>\n"+
				"\n"+
				"	    <WordWeight>               0     </WordWeight>\n"+
				"            <WordUnpaired>           100     </WordUnpaired>\n"+
				"\n"+
				"        </Category>  \n"+
				"\n"+
				"	<!--           ==== PROCESSING/PRESENTATION ====  -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name>  presentation  </Name>\n"+
				"            <Words>\n"+
				"                [c@processing, c@presentation]\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordExclusiveConflict>              100    </WordExclusiveConflict>\n"+
				"\n"+
				"        </Category>  \n"+
				"\n"+
				"	<!--         ==== SPINE UPPER/LOWER ====    -->\n"+
				"\n"+
				"        <Category>\n"+
				"            <Name>  spineSection   </Name>\n"+
				"\n"+
				"            <Words>\n"+
				"                [upper=t12-l1, t12 l1]\n"+
				"            </Words>\n"+
				"\n"+
				"            <WordWeight>                1    </WordWeight>\n"+
				"\n"+
				"            <WordUnpaired>              0.2  </WordUnpaired>\n"+
				"            <WordConflict>              0    </WordConflict>\n"+
				"            <WordExclusiveConflict>     0    </WordExclusiveConflict>\n"+
				"        </Category>\n"+
				"\n"+
				"	<!--         ==== ALL OTHER keywords and synonims ====       -->\n"+
				"\n"+
				"        <Category>\n"+
				"\n"+
				"            <Name>   bodyParts      </Name>\n"+
				"            <Words>\n"+
				"		[head=skull,brain], [abd_pel=abd pel, abd/pel, abd. pel.],neck\n"+
                "	    </Words>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"        <Category>\n"+
				"            <Name>   synonyms  </Name>\n"+
				"\n"+
                "            <Words>\n"+
			"        [diffusion=diff, dwi, DWEPI] [diffusion ADC = dadc,Apparent Diffusion, DIFFUSION AXIAL_ADC] [right cc=rcc,r cc][right ccid=rccid,r ccid][right mlo=rmlo,r mlo][right mloid=rmloid,r mloid][right ap=rap,r ap][right pa=rpa,r pa][right ll=rll,r ll][right rl=rrl,r rl][right rld=rrld,r rld][right lld=rlld,r lld][right rlo=rrlo,r rlo][right llo=rllo,r llo][left cc=lcc,l cc][left ccid=lccid,l ccid][left mlo=lmlo,l mlo][left mloid=lmloid,l mloid][left ap=lap,l ap][left pa=lpa,l pa][left ll=lll,l ll][left rl=lrl,l rl][left rld=lrld,l rld][left lld=llld,l lld][left rlo=lrlo,l rlo][left llo=lllo,l llo][bottom cc=bcc,b cc][bottom ccid=bccid,b ccid][bottom mlo=bmlo,b mlo][bottom mloid=bmloid,b mloid][bottom ap=bap,b ap][bottom pa=bpa,b pa][bottom ll=bll,b ll][bottom rl=brl,b rl][bottom rld=brld,b rld][bottom lld=blld,b lld][bottom rlo=brlo,b rlo][bottom llo=bllo,b llo][up cc=ucc,u cc][up ccid=uccid,u ccid][up mlo=umlo,u mlo][up mloid=umloid,u mloid][up ap=uap,u ap][up pa=upa,u pa][up ll=ull,u ll][up rl=url,u rl][up rld=urld,u rld][up lld=ulld,u lld][up rlo=urlo,u rlo][up llo=ullo,u llo] [t2 drive=T2W_DRIVE] [sag t1 flair=sag flair] [flair t1 sag=flair sag][ pd fs= pdfs, pd_fs, pd/fs][pre=pre contrast], obl, SE, GRE, SPGR, TRS, +C, Bolus, scano, FSE, FGRE, plane, mip, curve, 3D, pni, screen, echo, adc, [T1 AX=t1ax,axt1],[T2 AX=t2ax,axt2],[T1 COR=t1cor,cort1],[T2 COR=t2cor,cort2],[T1 SAG=t1sag,sagt1],[T2 SAG=t2sag,sagt2][t1 post=t1+c][t2 post=t2+c][gradient=gre,fgre]\n"+
				"            </Words>\n"+
				"\n"+
				"	    <WordUnpaired>              0.02 </WordUnpaired>\n"+
				"\n"+
				"        </Category>\n"+
				"\n"+
				"    </KeywordCategories>\n"+
				"</SeriesDescriptionMatcher>" ;

	/**
	 * Returns the built-in XML above, which can be passed straight to GetKeywordLists.
	 */
	static String GetDefault(){
		return xmlIn;

	}

	/**
	 * Always false, so callers that check it will not ask for a local XML name.
	 */
	static boolean HasLocalXml(){
		return false;
	}

	/**
	 * @return always an empty string
	 */
	static String GetLocalXmlName(){

		String nn = "";
		return nn	;
	}

	/**
	 * Fills globals and kwdata from xmlpIn and returns true only when both the defaults pass and
	 * the category pass finish. Numeric defaults go straight into globals as parsed numbers, while
	 * category fields are kept as trimmed text. An empty input returns false without touching
	 * either argument.
	 */
	static boolean GetKeywordLists(String xmlpIn, CKeywordGlobals globals, Map<String,CKeywordListData> kwdata){
		
		boolean parsed = false;
		if (xmlpIn.length()==0) return parsed;
		
		String xmlData;
		String xmlLower = xmlpIn;
		// Lowercasing covers values too, so a word list such as "DWEPI" reaches CKeywordListData
		// as "dwepi".
		xmlLower = xmlLower.toLowerCase();
		xmlData = xmlLower;

		Document pDoc;
		try{
			
			pDoc = XMLParser.parse(xmlData);

			// Takes the first "version" element anywhere in the document. With the built-in XML
			// this reads "1.0.0" once the surrounding whitespace is trimmed.
			globals.version = getSingleValueStr( pDoc,metakeys[metaIdx.VERSION.value] );
			String nam = "";
			String val = "";
			String txt = "";
			Node pNode;
			NodeList pList;
			int nodeIdx;
			nodeIdx = 0;   // we will loop over all the nodes that match it
			// One CKeywordListData collects the fields of the current category. It is replaced
			// with a fresh one each time a finished category is put into kwdata.
			CKeywordListData listData = new CKeywordListData();
			String listName = "";
			nodeIdx = 0;
			Node pNodep = null;

			{
				// Only the first defaults element is read, because nodeIdx is 0 here.
				pList = pDoc.getElementsByTagName( metakeys[metaIdx.DEFAULTS.value] );
				if (pList!=null) pNodep = pList.item(nodeIdx);

				if (pNodep!=null) 
				{
					// Walks the direct children of defaults. Whitespace and comment nodes between
					// elements carry DOM names such as "#text" or "#comment", so none of the
					// branches below match them.
					pNode = pNodep.getFirstChild();
					while (pNode!=null){
						nam = pNode.getNodeName();
						val = pNode.getNodeValue();

						// An element's value is the text of its first child node. A child-less
						// node such as an empty element gives "".
						if (pNode.hasChildNodes()){
							txt = pNode.getFirstChild().getNodeValue();
							txt = pb_string.trim(txt);
						} else {
							txt = "";
						}
						// The sibling is taken before the dispatch, so the loop moves on whatever
						// branch runs.
						pNode = pNode.getNextSibling();

						{

							// A defaults element nested inside defaults is matched and ignored.
							// Tags not listed in metakeys fall through all branches.
							if ( nam == metakeys[metaIdx.DEFAULTS.value] ) {

							} else if ( nam == metakeys[metaIdx.CATEGORYWEIGHT.value]  ){
								// Example: "<CategoryWeight> 0 </CategoryWeight>" gives txt "0"
								// and categoryWeight 0.0f. Text that is not a number makes
								// Float.parseFloat throw NumberFormatException.
								globals.categoryWeight = Float.parseFloat( txt );
							} else if ( nam == metakeys[metaIdx.WORDCONFLICT.value]  ){
								globals.wordConflict = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.WORDEXCLUSIVECONFLICT.value]   ){
								globals.wordExclusiveConflict = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.WORDUNPAIRED.value]  ){
								globals.wordUnpaired = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.MATCHTHRESHOLD.value]  ){
								globals.matchThreshold = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.ORIGINALDESCRIPTIONMATCH.value]  ){
								globals.originalDescriptionMatch = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.AUGMENTEDDESCRIPTIONMATCH.value]  ){
								globals.augmentedDescriptionMatch = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.NONKEYWORDUNPAIRED.value]  ){
								globals.nonKeywordUnpaired  = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.NONKEYWORDMATCH.value] ){
								globals.nonKeywordMatch = Float.parseFloat( txt );

							} else if ( nam == metakeys[metaIdx.DEBUGLEVEL.value]  ){
								// Debug level is parsed as an int, so "2" works but "2.5" would
								// make Integer.parseInt throw.
								globals.debuglevel = Integer.parseInt( txt );

							} else if ( nam == metakeys[metaIdx.WORDWEIGHT.value] ){
								globals.wordWeight = Float.parseFloat( txt );

							} 
						}
					}
				}
			}

			// Find all Category nodes.


			{


				// getElementsByTagName returns categories in document order, from anywhere in the
				// document, including any nested ones.
				pList = pDoc.getElementsByTagName( metakeys[metaIdx.CATEGORY.value] );
				// nodeIdx is still 0 here, so pNodep starts at the first category. If there are
				// none, pNodep stays as it was after the defaults pass.
				if (pList!=null) pNodep = pList.item(nodeIdx);
				nodeIdx=0;
				while (pNodep!=null) {

					// found category delimiter
					nam = pNodep.getNodeName();
					nam = pb_string.trim(nam);
					// Before a new category's children are read, the previous category, if it had
					// a Name, is stored and a fresh CKeywordListData is started. A category with
					// no Name is never stored, and its fields stay in listData for the next
					// category unless that one sets them again.
					if (nam == metakeys[metaIdx.CATEGORY.value] && listName!=""){
						// boundary found
						kwdata.put(listName, listData);
						listName="";
						listData = new CKeywordListData();		
					}		


					// Reads only direct children of the category. Each recognised child overwrites
					// the matching field, so when a tag repeats the last one wins.
					pNode = pNodep.getFirstChild();

					while (pNode!=null){
						nam = pNode.getNodeName();
						if (pNode.hasChildNodes()){
							txt = pNode.getFirstChild().getNodeValue();
							txt = pb_string.trim(txt);
						} else {
							txt = "";
						}
						nam = pb_string.trim(nam);
						txt = pb_string.trim(txt);
						pNode = pNode.getNextSibling();
						// A category nested directly inside another closes the outer one here. The
						// nested one is then handled again when the outer loop reaches it in
						// pList.
						if ( nam == metakeys[metaIdx.CATEGORY.value]    ){

							if (listName!="") {
								kwdata.put(listName, listData);
								listName = "";
								listData = new CKeywordListData();
							}
							
						} else if ( nam == metakeys[metaIdx.NAME.value]){
							// Example: "<Name> postContrast </Name>" is lowercased and trimmed to
							// "postcontrast", giving the key "usr_postcontrast". Duplicate names
							// end with the later category replacing the earlier one in kwdata.
							listName = USRPREFIX + txt;
						} else if ( nam == metakeys[metaIdx.WORDWEIGHTLIST.value]    ){
							// Category fields are stored as trimmed text, not parsed. For example,
							// WordConflict " 0.02 " becomes "0.02".
							listData.wordWeightList = txt;

						} else if ( nam == metakeys[metaIdx.WORDWEIGHT.value]   ){
							listData.wordWeight = txt;
							
						} else if ( nam == metakeys[metaIdx.WORDCONFLICT.value]  ){
							listData.wordConflict = txt;

						} else if ( nam == metakeys[metaIdx.WORDEXCLUSIVECONFLICT.value] ){
							listData.wordExclusiveConflict = txt ;

						} else if ( nam == metakeys[metaIdx.WORDUNPAIRED.value]   ){
							listData.wordUnpaired = txt;

						} else if ( nam == metakeys[metaIdx.SYNONYMES.value] ){
							listData.synonymes = txt;

						} else if ( nam == metakeys[metaIdx.CATEGORYWEIGHT.value] ){
							listData.categoryWeight = txt ;
							
						} else if ( nam == metakeys[metaIdx.WORDS.value]  ){
							listData.wordList = txt;
						}
					}
					// item() past the end of the list returns null under DOM rules, which ends the
					// loop.
					nodeIdx++;
					pNodep = pList.item(nodeIdx);
				}
				// The last category has no following boundary, so it is stored here.
				if (listName!="") {
					kwdata.put(listName, listData);
					listName = "";
					listData = new CKeywordListData();
				}
				// some internal sys keywords in
				listData.clear();
				// The same CKeywordListData object is put under all three sys_ keys, so all three
				// map entries refer to one instance.
				listName = "sys_nonkeywords";
				kwdata.put(listName, listData);

				listName = "sys_originaldescription";
				kwdata.put(listName, listData);

				listName = "sys_augmenteddescription";
				kwdata.put(listName, listData);

				parsed = true;
			}
		}
		catch (DOMException dpex)
		{	assert(false);}

		// Only DOMException is caught. In that case parsed stays false, although kwdata may
		// already hold categories stored before the failure.
		return parsed;

	}

	/**
	 * Returns the text of the first child of the first element named snodeName anywhere in pDoc,
	 * passed through pb_string.trim. It returns "" when there is no such element or the element
	 * has no children. The name must be in the same case as the parsed document, which is
	 * lowercase when called from GetKeywordLists.
	 */
	static String getSingleValueStr(Document pDoc, String snodeName)
	{
		String cnodeName = snodeName;
		String retval = "";

		NodeList pList = pDoc.getElementsByTagName( cnodeName );

		if (pList!=null){
			Node pNode = pList.item(0);
			if (pNode!=null) {

				String txt = "";

				// For "<version>\n 1.0.0\n </version>" the first child is the text node, which
				// trims to "1.0.0".
				if (pNode.hasChildNodes()){
					txt = pNode.getFirstChild().getNodeValue();
					txt = pb_string.trim(txt);
				} else {
					txt = "";
				}

				retval = txt;
			}
		}
		return retval;
	}

	/**
	 * Writes one console line per map entry, using the entry key and the value's toString(), after
	 * a header line.
	 */
	private static void logKWData(Map<String, CKeywordListData> map){
    	EPVWebViewer.jsConsoleLog("loging kwata");
		for ( Map.Entry<String, CKeywordListData> entry : map.entrySet())
    	{
    		EPVWebViewer.jsConsoleLog("key:"+entry.getKey()+" value:"+entry.getValue().toString());
    	}
    }
	

}
