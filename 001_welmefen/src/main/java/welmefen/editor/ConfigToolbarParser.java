package welmefen.editor;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.Token;
import welmefen.parser.mathml.Tokenizer;

/**
	ConfigToolbarParser is a special-purpose (non-XML) parser class
	that contains code which converts a parametized description of a toolbar
	in string form to the actual toolbar (i.e. an instance of ConfigToolbar)
	with its buttons.  A Dictionary (i.e. static hashtable) is included,
	with stored descriptions of frequently-used toolbars, either added
	with setDictionaryEntry() or (hardcoded) stored in
	ConfigToolbarParser.  The following general types of toolbars are handled:  

	1) Source View toolbar, incl. string tables
	"#sourceview_basic"

	2) MathFlow standard toolbar, incl. string tables
	"#mathflow_standard"

	3) Standard toolbar, incl. string tables
	#standard

	4) Basic toolbar
	#basic

	5) Extra symbols toolbar, incl. string tables
	#extrasymbols

	6) Web-safe toolbar, incl. string tables
	#websafe

	7) String tables only (not a full toolbar);  these can also be compound
	#dots #variants #exarr #equiv #exrel #exop #triangles #boxes #dashes #greek #Greek
	#arrows #mixedsym #operators #relations #mixedops #settheory #logic #fences #accents
	#trig #matrix #calculus #intcalc #diffcalc #veccalc #layout
	#basicops #basicrelns
	
**/
public class ConfigToolbarParser {
	
	//Default number of columns if not specified
	private static int DEFAULT_NUM_COLUMNS = 4;
	
	/** ConfigToolbarParser constructor **/
	public ConfigToolbarParser() {	    
	}
	
	//stack which holds information such as style info as parser
	//moves in or out one or more nested sub levels in the toolbar
	private Stack infoStack = new java.util.Stack();
	
	//stack of start tags of currently open start tags in XML
	private Stack startTagStack = new java.util.Stack();
	
	/**
		Static Hashtable containing string representations of all
		toolbars, including ones added with setDictionaryEntry(),
		as well as several frequently-used compounds toolbars
		and all string tables, defined in the static initializer.
	**/
	public static java.util.Hashtable dictionary = 
						new java.util.Hashtable(180);
	static {
		// Full toolbars carry their own <tb>. A button followed by <sub> opens a submenu. A
		// submenu whose buttons have their own <sub> gives a second menu level, as under
		// ACCENTPALETTE and LCGREEKPALETTE.
		dictionary.put("#mathflow_standard","<tb>"+
			"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
			"<btn cue='Accent and combining mark templates'>ACCENTPALETTE</btn><sub><btn>ACCENTPALETTE</btn><sub size='s' cols='6'><incl name='#accents'/></sub><btn>COMMONCOMBININGPALETTE</btn><sub  size='s' cols='4'><incl name='#combiningCommon'/></sub><btn>OTHERCOMBININGPALETTE</btn><sub  size='s' cols='7'><incl name='#combiningOther'/></sub></sub>" +
			"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
			"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
			"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
			"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub>" +
			"<sep/>" +
			"<btn>ARROWPALETTE</btn><sub size='s' cols='5'><btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn><btn>map</btn><btn>rharu</btn><btn>lharu</btn><btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn><btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn></sub>" +
			"<btn>OPERATORPALETTE</btn><sub size='s' cols='6'><btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>deg</btn><btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn><btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn><btn>flat</btn><btn>natur</btn><btn>sharp</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn><btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn><btn>ominus</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn></sub>" +
			"<btn>RELATIONPALETTE</btn><sub size='s' cols='6'><btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn><btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn><btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn><btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn><btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn><btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>nrtrie</btn><btn>equest</btn><btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn></sub>" +
			"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
			"<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/><incl name='#dashes'/><btn>there4</btn><btn>becaus</btn></sub>" +
			"<btn cue='Greek characters'>LCGREEKPALETTE</btn><sub><btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub><btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub></sub>" +
			"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +			
			"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>"
			+ "</tb>"
			);	
			
		dictionary.put("#mathflow_standard_onerow","<tb>"+
			"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
			"<btn cue='Accent and combining mark templates'>ACCENTPALETTE</btn><sub><btn>ACCENTPALETTE</btn><sub size='s' cols='5'><incl name='#accents'/></sub><btn>COMMONCOMBININGPALETTE</btn><sub  size='s' cols='4'><incl name='#combiningCommon'/></sub><btn>OTHERCOMBININGPALETTE</btn><sub  size='s' cols='7'><incl name='#combiningOther'/></sub></sub>" +
			"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
			"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
			"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
			"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub>" +
			"<sep/>" +
			"<btn>ARROWPALETTE</btn><sub size='s' cols='5'><btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn><btn>map</btn><btn>rharu</btn><btn>lharu</btn><btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn><btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn></sub>" +
			"<btn>OPERATORPALETTE</btn><sub size='s' cols='6'><btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn><btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn><btn>flat</btn><btn>natur</btn><btn>sharp</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn><btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn><btn>oplus</btn><btn>ominus</btn><btn>otimes</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn><btn>sdot</btn></sub>" +
			"<btn>RELATIONPALETTE</btn><sub size='s' cols='6'><btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn><btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn><btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn><btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn><btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn><btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>nrtrie</btn><btn>equest</btn><btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn></sub>" +
			"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
			"<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/><incl name='#dashes'/><btn>there4</btn><btn>becaus</btn></sub>" +
			"<btn cue='Greek characters'>LCGREEKPALETTE</btn><sub><btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub><btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub></sub>" +
			"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +			
			"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>" +
			"<sep/>" +
			"<btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub>" +
			"<btn>CHECKSYNTAX</btn>" +
			"<btn>HELP</btn>"
			+ "</tb>"
			);
			
		dictionary.put("#mathflow_standard_tworow","<tb>"+
            "<row>" +
			"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
			"<btn cue='Accent and combining mark templates'>ACCENTPALETTE</btn><sub><btn>ACCENTPALETTE</btn><sub size='s' cols='6'><incl name='#accents'/></sub><btn>COMMONCOMBININGPALETTE</btn><sub  size='s' cols='4'><incl name='#combiningCommon'/></sub><btn>OTHERCOMBININGPALETTE</btn><sub  size='s' cols='7'><incl name='#combiningOther'/></sub></sub>" +
			"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
			"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
			"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
			"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub>" +
			"<sep/>" +
			"<btn>ARROWPALETTE</btn><sub size='s' cols='5'><btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn><btn>map</btn><btn>rharu</btn><btn>lharu</btn><btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn><btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn></sub>" +
			"<btn>OPERATORPALETTE</btn><sub size='s' cols='6'><btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>deg</btn><btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn><btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn><btn>flat</btn><btn>natur</btn><btn>sharp</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn><btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn><btn>ominus</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn></sub>" +
			"<btn>RELATIONPALETTE</btn><sub size='s' cols='6'><btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn><btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn><btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn><btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn><btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn><btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>nrtrie</btn><btn>equest</btn><btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn></sub>" +
			"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
			"<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/><incl name='#dashes'/><btn>there4</btn><btn>becaus</btn></sub>" +
			"<btn cue='Greek characters'>LCGREEKPALETTE</btn><sub><btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub><btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub></sub>" +
			"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +			
			"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>" +
            "</row>" +
            "<row>" +
			"<btn>DOTPALETTE</btn><sub><incl name='#dots'/></sub>" +
			"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
			"<btn>EXARRPALETTE</btn><sub><incl name='#exarr'/></sub>" +
			"<btn>EQUIVPALETTE</btn><sub cols='5'><incl name='#equiv'/></sub>" +
			"<btn>EXRELPALETTE</btn><sub><incl name='#exrel'/></sub>" +
			"<btn>EXOPPALETTE</btn><sub cols='3'><incl name='#exop'/></sub>" +
			"<btn>TRIANGLEPALETTE</btn><sub><incl name='#triangles'/></sub>" +
			"<btn>BOXPALETTE</btn><sub><incl name='#boxes'/></sub>" +
			"<btn>DASHPALETTE</btn><sub><incl name='#dashes'/></sub>"
            + "</row>" +
            "</tb>"
			);	

		dictionary.put("#sourceview_basic","<tb>"+
			"<btn>CUT</btn>" +
			"<btn>COPY</btn>" +
			"<btn>PASTE</btn>" +
			"<btn>UNDO</btn>" +
			"<btn>REDO</btn>" +	
			"<btn>FORMAT</btn>" +
			"<btn cue='Validate'>CHECKSYNTAX</btn>" + 
			"<btn>HELP</btn>"		
			+ "</tb>"
			);
		
		// Stored without <tb>; getToolbarDefinition adds it.
		dictionary.put("#standard",
			"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
			"<btn>ACCENTPALETTE</btn><sub cols='6'><incl name='#accents'/></sub>" +
			"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
			"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
			"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
			"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub>" +
			"<sep/>" +
			"<btn>ARROWPALETTE</btn><sub size='s' cols='3'><incl name='#arrows'/></sub>" +
			"<btn>OPERATORPALETTE</btn><sub size='s'><incl name='#operators'/></sub>" +
			"<btn>RELATIONPALETTE</btn><sub size='s'><incl name='#relations'/></sub>" +
			"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
			"<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/></sub>" +
			"<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
			"<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" +
			"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>"
			);
		
		
		dictionary.put("#standard_onerow",
			"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
			"<btn>ACCENTPALETTE</btn><sub cols='5'><incl name='#accents'/></sub>" +
			"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
			"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
			"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
			"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub>" +
			"<sep/>" +
			"<btn>ARROWPALETTE</btn><sub size='s' cols='3'><incl name='#arrows'/></sub>" +
			"<btn>OPERATORPALETTE</btn><sub size='s'><incl name='#operators'/></sub>" +
			"<btn>RELATIONPALETTE</btn><sub size='s'><incl name='#relations'/></sub>" +
			"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
			"<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/></sub>" +
			"<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
			"<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" +
			"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>" +
			"<sep/>" +
			"<btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub>" +
			"<btn>CHECKSYNTAX</btn>" +
			"<btn>HELP</btn>"
			);
		
		
		dictionary.put("#basic","<btn>FRAC</btn>" +
			"<btn>SQRT</btn>" +
			"<btn>SUB</btn>" +
			"<btn>SUP</btn>" +
			"<btn>SUBSUP</btn>" +
			"<sep/>" +
			"<btn>SYMBOLPALETTE</btn><sub size='s'><incl name='#mixedsym'/></sub>" +
			"<btn>RELATIONPALETTE</btn><sub cols='2' size='s'><incl name='#basicrelns'/></sub>" +		
			"<btn>OPERATORPALETTE</btn><sub cols='3' size='s'><incl name='#basicops'/></sub>");
		
		dictionary.put("#basic_onerow","<btn>FRAC</btn>" +
			"<btn>SQRT</btn>" +
			"<btn>SUB</btn>" +
			"<btn>SUP</btn>" +		
			"<btn>SUBSUP</btn>" +
			"<sep/>" +
			"<btn>SYMBOLPALETTE</btn><sub size='s'><incl name='#mixedsym'/></sub>" +
			"<btn>RELATIONPALETTE</btn><sub cols='2' size='s'><incl name='#basicrelns'/></sub>" +		
			"<btn>OPERATORPALETTE</btn><sub cols='3' size='s'><incl name='#basicops'/></sub>" +
			"<sep/>" +
			"<btn>TOOLBOX</btn><sub cols='3' size='s'><incl name='#toolbox'/></sub>" +
			"<btn>HELP</btn>"
			);
		
		dictionary.put("#extrasymbols","<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
			"<btn>ACCENTPALETTE</btn><sub cols='6'><incl name='#accents'/></sub>" +
			"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
			"<sep/>" +
			"<btn>DOTPALETTE</btn><sub><incl name='#dots'/></sub>" +
			"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
			"<btn>EXARRPALETTE</btn><sub><incl name='#exarr'/></sub>" +
			"<btn>EQUIVPALETTE</btn><sub cols='5'><incl name='#equiv'/></sub>" +
			"<btn>EXRELPALETTE</btn><sub><incl name='#exrel'/></sub>" +
			"<btn>EXOPPALETTE</btn><sub cols='3'><incl name='#exop'/></sub>" +
			"<btn>TRIANGLEPALETTE</btn><sub><incl name='#triangles'/></sub>" +
			"<btn>BOXPALETTE</btn><sub><incl name='#boxes'/></sub>" +
			"<btn>DASHPALETTE</btn><sub><incl name='#dashes'/></sub>" +
			"<sep/>"
			);
		
		dictionary.put("#extrasymbols_onerow","<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
			"<btn>ACCENTPALETTE</btn><sub cols='5'><incl name='#accents'/></sub>" +
			"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
			"<sep/>" +
			"<btn>DOTPALETTE</btn><sub><incl name='#dots'/></sub>" +
			"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
			"<btn>EXARRPALETTE</btn><sub><incl name='#exarr'/></sub>" +
			"<btn>EQUIVPALETTE</btn><sub cols='5'><incl name='#equiv'/></sub>" +
			"<btn>EXRELPALETTE</btn><sub><incl name='#exrel'/></sub>" +
			"<btn>EXOPPALETTE</btn><sub cols='3'><incl name='#exop'/></sub>" +
			"<btn>TRIANGLEPALETTE</btn><sub><incl name='#triangles'/></sub>" +
			"<btn>BOXPALETTE</btn><sub><incl name='#boxes'/></sub>" +
			"<btn>DASHPALETTE</btn><sub><incl name='#dashes'/></sub>" +
			"<sep/>" +
			"<btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub>" + 
			"<btn>CHECKSYNTAX</btn>" +         
			"<btn>HELP</btn>"
			);
		
		// getToolbarDefinition wraps this in <tb size='s'>.
		dictionary.put("#websafe","<btn>FRAC</btn>" +
			"<btn>SQRT</btn>" +
			"<btn>ROOT</btn>" +
			"<btn>SUB</btn>" +
			"<btn>SUP</btn>" +
			"<btn>SUM</btn>" +
			"<btn>PROD</btn>" +
			"<btn>DEFINT</btn>" +
			"<btn>MATRIX2X2</btn>" +
			"<btn>PARENS</btn>" +
			"<sep/>" +
			"<btn>LCGREEKPALETTE</btn>"
			);
		
		dictionary.put("#websafe_onerow","<btn>FRAC</btn>" +
			"<btn>SQRT</btn>" +
			"<btn>ROOT</btn>" +
			"<btn>SUB</btn>" +
			"<btn>SUP</btn>" +
			"<btn>SUM</btn>" +
			"<btn>PROD</btn>" +
			"<btn>DEFINT</btn>" +
			"<btn>MATRIX2X2</btn>" +
			"<btn>PARENS</btn>" +
			"<sep/>" +
			"<btn>CUT</btn>" +
			"<btn>COPY</btn>" +
			"<btn>PASTE</btn>"  +
			"<btn>UNDO</btn>" +
			"<btn>BIGGER</btn>" +
			"<btn>SMALLER</btn>" +
			"<sep/>" +
			"<btn>LCGREEKPALETTE</btn>" +
			"<btn>HELP</btn>"
			);
		
		// String tables are bare <btn> sequences meant to be pulled in by <incl name='...'/>, so
		// they fit inside any <sub>. An entry that includes itself leaves <incl> tags behind after
		// the 10 expansion passes.
		dictionary.put("#dots","<btn>hellip</btn>" +
			"<btn>vellip</btn>" +
			"<btn>ctdot</btn>" +
			"<btn>dtdot</btn>" +
			"<btn>bull</btn>" +
			"<btn>there4</btn>" +
			"<btn>becaus</btn>" +
			"<btn>sdot</btn>");
		
		dictionary.put("#variants","<btn>imath</btn>" +
			"<btn>jmath</btn>" +
			"<btn>epsiv</btn>" +
			"<btn>sigmav</btn>" +
			"<btn>thetav</btn>" +
			"<btn>phi</btn>" +
			"<btn>piv</btn>" +
			"<btn>Gammad</btn>" +
			"<btn>kappav</btn>" +
			"<btn>rhov</btn>" +
			"<btn>plankv</btn>" +
			"<btn>image</btn>" +
			"<btn>real</btn>" +
			"<btn>ell</btn>" +
			"<btn>weierp</btn>" +
			"<btn>aleph</btn>");
		
		dictionary.put("#exarr","<btn>harrw</btn>" +
			"<btn>zigrarr</btn>" +
			"<btn>nlArr</btn>" +
			"<btn>nhArr</btn>" +
			"<btn>nrArr</btn>" +
			"<btn>uArr</btn>" +
			"<btn>dArr</btn>" +
			"<btn>vArr</btn>");
		
		dictionary.put("#equiv","<btn>simeq</btn>" +
			"<btn>nsimeq</btn>" +
			"<btn>simne</btn>" +
			"<btn>asymp</btn>" +
			"<btn>NotCupCap</btn>" +
			"<btn>cire</btn>" +
			"<btn>wedgeq</btn>" +
			"<btn>veeeq</btn>" +
			"<btn>trie</btn>" +
			"<btn>equest</btn>");
		
		dictionary.put("#exrel","<btn>nlE</btn>" +
			"<btn>ngE</btn>" +
			"<btn>ltdot</btn>" +
			"<btn>gtdot</btn>" +
			"<btn>Lt</btn>" +
			"<btn>Gt</btn>" +
			"<btn>Ll</btn>" +
			"<btn>Gg</btn>" +
			"<btn>pr</btn>" +
			"<btn>sc</btn>" +
			"<btn>npr</btn>" +
			"<btn>nsc</btn>" +
			"<btn>npre</btn>" +
			"<btn>nsce</btn>" +
			"<btn>pre</btn>" +
			"<btn>sce</btn>");
		
		dictionary.put("#exop","<btn>prop</btn>" +
			"<btn>nmid</btn>" +
			"<btn>wreath</btn>" +
			"<btn>fork</btn>" +
			"<btn>mumap</btn>" +
			"<btn>plusdo</btn>" +
			"<btn>flat</btn>" +
			"<btn>natur</btn>" +
			"<btn>sharp</btn>");
		
		dictionary.put("#triangles","<btn>ltrie</btn>" +
			"<btn>rtrie</btn>" +
			"<btn>ltimes</btn>" +
			"<btn>rtimes</btn>" +
			"<btn>nltri</btn>" +
			"<btn>nrtri</btn>" +
			"<btn>nltrie</btn>" +
			"<btn>nrtrie</btn>" +
			"<btn>utrif</btn>" +
			"<btn>utri</btn>" + 
			"<btn>rtrif</btn>" + 
			"<btn>rtri</btn>" + 
			"<btn>dtrif</btn>" +
			"<btn>dtri</btn>" + 
			"<btn>ltrif</btn>" +
			"<btn>ltri</btn>");
		
		dictionary.put("#boxes","<btn>squ</btn>" +
			"<btn>squf</btn>" +
			"<btn>plusb</btn>" +
			"<btn>minusb</btn>" +
			"<btn>timesb</btn>" +
			"<btn>sdotb</btn>" +
			"<btn>oplus</btn>" +
			"<btn>ominus</btn>" +
			"<btn>otimes</btn>" +
			"<btn>osol</btn>" +
			"<btn>odot</btn>" +
			"<btn>bull</btn>");
		
		dictionary.put("#dashes","<btn>vdash</btn>" +
			"<btn>dashv</btn>" +
			"<btn>top</btn>" +
			"<btn>bottom</btn>" +
			"<btn>nvdash</btn>" +
			"<btn>lthree</btn>" +
			"<btn>rthree</btn>" +
			"<btn>vDash</btn>" +
			"<btn>Vdash</btn>" +
			"<btn>nvDash</btn>" +
			"<btn>nVdash</btn>" +
			"<btn>nVDash</btn>" +
			"<btn>ulcorn</btn>" +
			"<btn>urcorn</btn>" +
			"<btn>dlcorn</btn>" +
			"<btn>drcorn</btn>");
		
		// type='mi' is passed to setType, and cue text is passed to setCue.
		dictionary.put("#greek","<btn>alpha</btn>" +
			"<btn>beta</btn>" +
			"<btn>gamma</btn>" +
			"<btn>delta</btn>" +
			"<btn>epsi</btn>" +
			"<btn>zeta</btn>" +
			"<btn>eta</btn>" +
			"<btn>theta</btn>" +
			"<btn>iota</btn>" +
			"<btn>kappa</btn>" +
			"<btn>lambda</btn>" +
			"<btn>mu</btn>" +
			"<btn>nu</btn>" +
			"<btn>xi</btn>" +
			"<btn cue='Greek small letter omicron'>#x03bf</btn>" +
			"<btn>pi</btn>" +
			"<btn>rho</btn>" +
			"<btn type='mi'>sigma</btn>" +		
			"<btn>tau</btn>" +
			"<btn>upsilon</btn>" +
			"<btn>phiv</btn>" +
			"<btn>chi</btn>" +
			"<btn>psi</btn>" +
			"<btn>omega</btn>");
		
		// Keys are case-sensitive, so #Greek and #greek are separate entries.
		dictionary.put("#Greek","<btn>Gamma</btn>" +
			"<btn>Delta</btn>" +
			"<btn>Theta</btn>" +
			"<btn>Lambda</btn>" +
			"<btn>Xi</btn>" +
			"<btn>Pi</btn>" + 
			"<btn>amalg</btn>" +
			"<btn>Sigma</btn>" +
			"<btn>Upsilon</btn>" +
			"<btn>Phi</btn>" +
			"<btn>Psi</btn>" +
			"<btn>Omega</btn>");
		
		dictionary.put("#arrows","<btn>rarr</btn>" + 
			"<btn>larr</btn>" +
			"<btn>rArr</btn>" +
			"<btn>lArr</btn>" +
			"<btn>uarr</btn>" +
			"<btn>darr</btn>" +
			"<btn>harr</btn>" +
			"<btn>hArr</btn>" + 
			"<btn>varr</btn>" +
			"<btn>searr</btn>" + 
			"<btn>swarr</btn>" + 
			"<btn>nwarr</btn>" +
			"<btn>nearr</btn>" +
			"<btn>rarrhk</btn>" + 
			"<btn>larrhk</btn>" + 
			"<btn>map</btn>" +
			"<btn>rharu</btn>" +
			"<btn>lharu</btn>");
		
		dictionary.put("#mixedsym","<btn>alpha</btn>" +
			"<btn>gamma</btn>" +
			"<btn>epsi</btn>" +
			"<btn>pi</btn>" +
			"<btn>phi</btn>" +
			"<btn>theta</btn>" +
			"<btn>emptyset</btn>" +
			"<btn>infin</btn>");
		
		dictionary.put("#operators","<btn>plus</btn>" +
			"<btn>minus</btn>" +
			"<btn>times</btn>" +
			"<btn>divide</btn>" +
			"<btn>sdot</btn>" +
			"<btn>plusmn</btn>" +
			"<btn>oplus</btn>" +
			"<btn>otimes</btn>" +
			"<btn>par</btn>" + 
			"<btn>npar</btn>" + 
			"<btn>compfn</btn>" +
			"<btn>perp</btn>");
		
		dictionary.put("#basicops","<btn>plus</btn>" + 
			"<btn>minus</btn>" +
			"<btn>times</btn>" +
			"<btn>divide</btn>" +
			"<btn>plusmn</btn>" +
			"<btn>compfn</btn>");
		
		dictionary.put("#relations","<btn>lt</btn>" +
			"<btn>gt</btn>" +
			"<btn>le</btn>" +
			"<btn>ge</btn>" +
			"<btn>nlt</btn>" +
			"<btn>ngt</btn>" +
			"<btn>nle</btn>" +
			"<btn>nge</btn>" + 
			"<btn>lne</btn>" + 
			"<btn>gne</btn>" +
			"<btn>equals</btn>" +
			"<btn>equiv</btn>" +
			"<btn>cong</btn>" + 
			"<btn>ap</btn>" + 
			"<btn>sim</btn>" + 
			"<btn>ne</btn>" +
			"<btn>nequiv</btn>" +
			"<btn>ncong</btn>" +
			"<btn>nap</btn>" +
			"<btn>nsim</btn>");
			
		dictionary.put("#basicrelns","<btn>lt</btn>" +
			"<btn>gt</btn>" + 
			"<btn>le</btn>" + 
			"<btn>ge</btn>" +
			"<btn>nlt</btn>" + 
			"<btn>ngt</btn>");
		
		dictionary.put("#mixedops", "<btn>plus</btn>" +
			"<btn>minus</btn>" +
			"<btn>times</btn>" +
			"<btn>divide</btn>" +		
			"<btn>lt</btn>" + 
			"<btn>gt</btn>" +
			"<btn>leq</btn>" +
			"<btn>geq</btn>" +
			"<btn>cup</btn>" +
			"<btn>cap</btn>" + 
			"<btn>in</btn>" + 
			"<btn>subset</btn>" + 
			"<btn>compfn</btn>" +
			"<btn>plusmn</btn>" +
			"<btn>perp</btn>" +
			"<btn>ABSBARS</btn>");
		
		dictionary.put("#settheory","<btn>cup</btn>" + 
			"<btn>cap</btn>" +
			"<btn>sub</btn>" +
			"<btn>sube</btn>" + 
			"<btn>nsub</btn>" + 
			"<btn>nsube</btn>" +
			"<btn>isin</btn>" +
			"<btn>notin</btn>" +
			"<btn>nsupe</btn>" + 
			"<btn>nsup</btn>" + 
			"<btn>setmn</btn>" +
			"<btn>ssetmn</btn>" +
			"<btn>empty</btn>" + 
			"<btn>Zopf</btn>" +
			"<btn>Ropf</btn>" + 
			"<btn>Copf</btn>");
		
		dictionary.put("#logic","<btn>forall</btn>" +
			"<btn>exist</btn>" +
			"<btn>nexists</btn>" + 
			"<btn>not</btn>" +
			"<btn>or</btn>" +
			"<btn>and</btn>");
		
		dictionary.put("#toolbox","<btn>CUT</btn>" + 
			"<btn>COPY</btn>" +
			"<btn>PASTE</btn>" +
			"<btn>UNDO</btn>" +
			"<btn>BIGGER</btn>" +
			"<btn>SMALLER</btn>" +
			"<btn>BOLD</btn>" +
			"<btn>ITALIC</btn>");
		
		dictionary.put("#fences","<btn>PARENS</btn>" +
			"<btn>BRACKETS</btn>" +
			"<btn>BRACES</btn>" +
			"<btn>ANGLES</btn>" +
			"<btn>ABSBARS</btn>" +
			"<btn>CEILS</btn>" +
			"<btn>FLOORS</btn>" + 
			"<btn>NORMBARS</btn>");
		
		dictionary.put("#accents","<btn>BAR</btn>" +
			"<btn>CUB</btn>" +
			"<btn>RAY</btn>" +
			"<btn>VEC</btn>" + 
			"<btn>LINE</btn>" +
			"<btn>PRIME</btn>" + 
			
			"<btn>UBAR</btn>" + 
			"<btn>CLB</btn>" + 
			"<btn>DOT</btn>" + 
			"<btn>DDOT</btn>" + 
			"<btn>TILDE</btn>" + 
			"<btn>HAT</btn>");
		
		dictionary.put("#trig","<btn>SIN</btn>" +
			"<btn>COS</btn>" +
			"<btn>TAN</btn>" +
			"<btn>SEC</btn>" +
			"<btn>CSC</btn>" +
			"<btn>COT</btn>" +
			"<btn>ARCSIN</btn>"  +
			"<btn>ARCCOS</btn>"  +
			"<btn>ARCTAN</btn>" +
			"<btn cue='Angle'>ang</btn>" +
			"<btn cue='Measured angle'>angmsd</btn>" +
			"<btn cue='Spherical angle'>angsph</btn>");					                              
		
		dictionary.put("#matrix","<btn>MATRIX1X2</btn><btn>MATRIX2X1</btn><btn>MATRIX2X2</btn><btn>MATRIX3X3</btn>");
		
		dictionary.put("#calculus","<btn>LIMIT</btn>" + 
			"<btn>DDX</btn>" +
			"<btn>DELDELX</btn>" +
			"<btn>INDEFINT</btn>" +
			"<btn>DEFINT</btn>" + 
			"<btn>SUM</btn>" + 
			"<btn>LOWSUM</btn>" +
			"<btn>PROD</btn>" +
			"<btn>LOWPROD</btn>" +
			"<btn>DIV</btn>" +
			"<btn>GRAD</btn>" +
			"<btn>CURL</btn>" +
			"<btn cue='Contour integral'>conint</btn>" +
			"<btn cue='Double integral'>Int</btn>" +
			"<btn cue='Triple integral'>tint</btn>" +
			"<btn cue='Differential'>DifferentialD</btn>" +
			"<btn cue='Partial differential'>part</btn>" +
			"<btn cue='Infinity'>infin</btn>");
		
		dictionary.put("#intcalc","<btn>INDEFINT</btn>" + 
			"<btn>DEFINT</btn>" +
			"<btn>SUM</btn>" +
			"<btn>LOWSUM</btn>" + 
			"<btn>PROD</btn>" + 
			"<btn>LOWPROD</btn>");
		
					dictionary.put("#diffcalc","<btn>DDX</btn>" +
						"<btn>DELDELX</btn>" + 
						"<btn>LIMIT</btn>" +
						"<btn>PRIME</btn>" + 
						"<btn>DOT</btn>" + 
						"<btn>DDOT</btn>");		
		
					dictionary.put("#veccalc","<btn>VEC</btn>" +
						"<btn>times</btn>" + 
						"<btn>sdot</btn>" +
						"<btn>DIV</btn>" + 
						"<btn>GRAD</btn>" + 
						"<btn>CURL</btn>");		
		
			// Buttons whose content starts with <math display that MathML, and <insertas> gives
			// the markup to insert instead. The third long-division button has no <insertas>, so
			// it inserts what it displays.
			dictionary.put("#layout","<btn>SUB</btn>" +
				"<btn>SUP</btn>" +
				"<btn>SUBSUP</btn>" +
				"<btn>PRESUB</btn>" + 
				"<btn>PRESUP</btn>" + 
				"<btn>PRESUBSUP</btn>" +
				"<btn>UNDER</btn>" +
				"<btn>OVER</btn>" +
				"<btn>UNDEROVER</btn>" +		
				"<btn>FRAC</btn>" +
				"<btn>SQRT</btn>" +
				"<btn>ROOT</btn>" +
					"<btn cue='Long division 1'><math><mi>&template;</mi><menclose notation='longdiv'><mi>&template;</mi></menclose></math><insertas><math><template/><menclose notation='longdiv'><template/></menclose></math></insertas></btn>" +
					"<btn cue='Long division 2'><math><mrow><mi>&template;</mi><mtable groupalign='{right}' align='baseline 2' rowspacing='0.0ex'><mtr><mtd><maligngroup/><mrow><mi>&shorttemplate;</mi></mrow><malignmark/></mtd></mtr><mtr><mtd><maligngroup/><menclose notation='longdiv'><mrow><mi>&template;</mi></mrow><malignmark/></menclose></mtd></mtr></mtable></mrow></math><insertas><math><mrow><template/><mtable groupalign='{right}' align='baseline 2' rowspacing='0.0ex'><mtr><mtd><maligngroup/><mrow><template/></mrow><malignmark/></mtd></mtr><mtr><mtd><maligngroup/><menclose notation='longdiv'><mrow><template/></mrow><malignmark/></menclose></mtd></mtr></mtable></mrow></math></insertas></btn>" +
					"<btn cue='Long division 3'><math><mrow><mn>123</mn><mtable columnalign='right' align='baseline 2' rowspacing='0.0ex'><mtr><mtd><mrow><mn>123</mn></mrow></mtd></mtr><mtr><mtd><menclose notation='longdiv'><mrow><mn>12345</mn></mrow></menclose></mtd></mtr><mtr><mtd><munder><mrow><mn>123</mn></mrow><mo>&UnderBar;</mo></munder><mphantom><mn>45</mn></mphantom></mtd></mtr><mtr><mtd><mrow><mn>123</mn></mrow></mtd></mtr></mtable></mrow></math></btn>" +	
				"<btn>MAKEMROW</btn>" + 
				"<btn>MAKEMSTYLE</btn>" + 
				"<btn>MAKEMTEXT</btn>");	
		
				dictionary.put("#invisiblechars", 
				"<btn>THINSPACE</btn>" +
				"<btn>THINNEGSPACE</btn>" + 
				"<btn>INVISIBLETIMES</btn>" +
				"<btn>APPLYFUNCTION</btn>");
				
				dictionary.put("#combiningCommon",
				"<btn>SHORTSLASH</btn>" +
				"<btn>LONGSLASH</btn>" + 
				"<btn>SHORTVLINE</btn>" +
				"<btn>LONGVLINE</btn>" + 
				"<btn>SHORTSTROKE</btn>" + 
				"<btn>LONGSTROKE</btn>" +
				"<btn>REVERSESLASH</btn>" + 
				"<btn>DOUBLEVLINE</btn>");
				
				// Each label here is a #x form given as button text, with its description supplied
				// by cue.
				dictionary.put("#combiningOther",
				//combining characters other than the common ones:
				"<btn cue='Combining grave accent'>#x0300</btn>" +						//	&#x0300;  
				"<btn cue='Combining acute accent'>#x0301</btn>" +						//	&#x0301;  
				"<btn cue='Combining tilde'>#x0303</btn>" +			    				//	&#x0303;  
				"<btn cue='Combining breve'>#x0306</btn>" +								//	&#x0306;  
				"<btn cue='Combining hook above'>#x0309</btn>" +						//	&#x0309;  
				"<btn cue='Combining ring above'>#x030A</btn>" +						//	&#x030A;  
				"<btn cue='Combining double acute accent'>#x030B</btn>" +				//	&#x030B;  
				"<btn cue='Combining caron'>#x030C</btn>" +				 				//	&#x030C;  
				"<btn cue='Combining vertical line above'>#x030D</btn>" +				//	&#x030D;  
				"<btn cue='Combining double vertical line above'>#x030E</btn>" +		//	&#x030E;  
				"<btn cue='Combining double grave accent'>#x030F</btn>" +				//	&#x030F;  
				"<btn cue='Combining candrabindu'>#x0310</btn>" +						//	&#x0310;  
				"<btn cue='Combining inverted breve'>#x0311</btn>" +					//	&#x0311;  
				"<btn cue='Combining turned comma above'>#x0312</btn>" +				//	&#x0312;  
				"<btn cue='Combining comma above'>#x0313</btn>" +						//	&#x0313;  
				"<btn cue='Combining reversed comma above'>#x0314</btn>" +				//	&#x0314;  
				"<btn cue='Combining grave accent below'>#x0316</btn>" +				//	&#x0316;  
				"<btn cue='Combining acute accent'>#x0317</btn>" +						//	&#x0317;  
				"<btn cue='Combining left tack below'>#x0318</btn>" +					//	&#x0318;  
				"<btn cue='Combining right tack below'>#x0319</btn>" +					//	&#x0319;  
				"<btn cue='Combining left angle above'>#x031A</btn>" +					//	&#x031A;  
				"<btn cue='Combining left half ring below'>#x031C</btn>" +				//	&#x031C;  
				"<btn cue='Combining up tack below'>#x031D</btn>" +						//	&#x031D;  
				"<btn cue='Combining down tack below'>#x031E</btn>" +					//	&#x031E;  
				"<btn cue='Combining plus sign below'>#x031F</btn>" +					//	&#x031F;  
				"<btn cue='Combining minus sign below'>#x0320</btn>" +					//	&#x0320;  
				"<btn cue='Combining palatalized hook below'>#x0321</btn>" +			//	&#x0321;  
				"<btn cue='Combining retroflex hook below'>#x0322</btn>" +				//	&#x0322;  
				"<btn cue='Combining dot below'>#x0323</btn>" +							//	&#x0323;  
				"<btn cue='Combining diaeresis below'>#x0324</btn>" +					//	&#x0324;  
				"<btn cue='Combining ring below'>#x0325</btn>" +						//	&#x0325;  
				"<btn cue='Combining comma below'>#x0326</btn>" +						//	&#x0326;  
				"<btn cue='Combining cedilla'>#x0327</btn>" +							//	&#x0327;  
				"<btn cue='Combining ogonek'>#x0328</btn>" +							//	&#x0328;  
				"<btn cue='Combining vertical line below'>#x0329</btn>" +				//	&#x0329;  
				"<btn cue='Combining bridge below'>#x032A</btn>" +						//	&#x032A;  
				"<btn cue='Combining inverted double arch below'>#x032B</btn>" +		//	&#x032B;  
				"<btn cue='Combining caron below'>#x032C</btn>" +						//	&#x032C;  
				"<btn cue='Combining circumflex accent below'>#x032D</btn>" +			//	&#x032D;  
				"<btn cue='Combining breve below'>#x032E</btn>" +						//	&#x032E;  
				"<btn cue='Combining inverted breve below'>#x032F</btn>" +				//	&#x032F;  
				  
				"<btn cue='Combining tilde below'>#x0330</btn>" +						//	&#x0330;  
				"<btn cue='Combining macron below'>#x0331</btn>" +						//	&#x0331;  
				"<btn cue='Combining low line'>#x0332</btn>" +							//	&#x0332;  
				"<btn cue='Combining double low line'>#x0333</btn>" +					//	&#x0333;  
				"<btn cue='Combining tilde overlay'>#x0334</btn>" +						//	&#x0334;  
				"<btn cue='Combining right half ring below'>#x0339</btn>" +				//	&#x0339;  
				"<btn cue='Combining inverted bridge below'>#x033A</btn>" +				//	&#x033A;  
				"<btn cue='Combining square below'>#x033B</btn>" +						//	&#x033B;  
				"<btn cue='Combining seagull below'>#x033C</btn>" +						//	&#x033C;  
				"<btn cue='Combining x above'>#x033D</btn>" +							//	&#x033D;  
				"<btn cue='Combining vertical tilde'>#x033E</btn>" +					//	&#x033E;  
				"<btn cue='Combining double overline'>#x033F</btn>" +					//	&#x033F;  
				
				"<btn cue='Combining grave tone mark'>#x0340</btn>" +					//	&#x0340;  
				"<btn cue='Combining acute tone mark'>#x0341</btn>" +					//	&#x0341;  
				"<btn cue='Combining greek koronis'>#x0343</btn>" +						//	&#x0343;  
				"<btn cue='Combining greek dialytika tonos'>#x0344</btn>" +				//	&#x0344;  
				"<btn cue='Combining greek ypogegrammeni'>#x0345</btn>" +				//	&#x0345;  
				"<btn cue='Combining bridge above'>#x0346</btn>" +						//	&#x0346;  
				"<btn cue='Combining equals sign below'>#x0347</btn>" +					//	&#x0347;  
				"<btn cue='Combining double vertical line below'>#x0348</btn>" +		//	&#x0348;  
				"<btn cue='Combining left angle below'>#x0349</btn>" +					//	&#x0349;  
				"<btn cue='Combining not tilde above'>#x034A</btn>" +					//	&#x034A;  
				"<btn cue='Combining homothetic above'>#x034B</btn>" +					//	&#x034B;  
				"<btn cue='Combining almost equal to above'>#x034C</btn>" +				//	&#x034C;  
				"<btn cue='Combining left right arrow below'>#x034D</btn>" +			//	&#x034D;  
				"<btn cue='Combining upwards arrow below'>#x034E</btn>" +				//	&#x034E;  
				
				"<btn cue='Combining right arrowhead above'>#x0350</btn>" +				//	&#x0350;  
				"<btn cue='Combining left half ring above'>#x0351</btn>" +				//	&#x0351;  
				"<btn cue='Combining x below'>#x0353</btn>" +							//	&#x0353;  
				"<btn cue='Combining left arrowhead below'>#x0354</btn>" +				//	&#x0354;  
				"<btn cue='Combining right arrowhead below'>#x0355</btn>" +				//	&#x0355;  
				
				"<btn cue='Combining right half ring above'>#x0357</btn>" +				//	&#x0357;  
				
				"<btn cue='Combining double tilde'>#x0360</btn>" +						//	&#x0360;  
				"<btn cue='Combining double inverted breve'>#x0361</btn>" +				//	&#x0361;  
				"<btn cue='Combining double rightwards arrow below'>#x0362</btn>" +		//	&#x0362;  
				"<btn cue='Combining latin small letter a'>#x0363</btn>" +				//	&#x0363;  
				"<btn cue='Combining latin small letter e'>#x0364</btn>" +				//	&#x0364;  
				"<btn cue='Combining latin small letter i'>#x0365</btn>" +				//	&#x0365;  
				"<btn cue='Combining latin small letter o'>#x0366</btn>" +				//	&#x0366;  
				"<btn cue='Combining latin small letter u'>#x0367</btn>" +				//	&#x0367;  
				"<btn cue='Combining latin small letter c'>#x0368</btn>" +				//	&#x0368;  
				"<btn cue='Combining latin small letter d'>#x0369</btn>" +				//	&#x0369;  
				"<btn cue='Combining latin small letter h'>#x036A</btn>" +				//	&#x036A;  
				"<btn cue='Combining latin small letter m'>#x036B</btn>" +				//	&#x036B;  
				"<btn cue='Combining latin small letter r'>#x036C</btn>" +				//	&#x036C;  
				"<btn cue='Combining latin small letter t'>#x036D</btn>" +				//	&#x036D;  
				"<btn cue='Combining latin small letter v'>#x036E</btn>" +				//	&#x036E;  
				"<btn cue='Combining latin small letter x'>#x036F</btn>" +				//	&#x036F;  
				
				"<btn cue='Combining left harpoon above'>#x20D0</btn>" +				//	&#x20D0;  
				"<btn cue='Combining anticlockwise arrow above'>#x20D4</btn>" +				//	&#x20D4;  
				"<btn cue='Combining clockwise arrow above'>#x20D5</btn>" +				//	&#x20D5; 
				"<btn cue='Combining left arrow above'>#x20D6</btn>" +				//	&#x20D6; 
				"<btn cue='Combining ring overlay'>#x20D8</btn>" +				//	&#x20D8; 
				"<btn cue='Combining clockwise ring overlay'>#x20D9</btn>" +				//	&#x20D9; 
				"<btn cue='Combining anticlockwise ring overlay'>#x20DA</btn>" +				//	&#x20DA;
				"<btn cue='Combining three dots above'>#x20DB</btn>" +				//	&#x20DB;
				"<btn cue='Combining four dots above'>#x20DC</btn>" +				//	&#x20DC;
				"<btn cue='Combining enclosing circle'>#x20DD</btn>" +				//	&#x20DD;
				"<btn cue='Combining enclosing square'>#x20DE</btn>" +				//	&#x20DE;
				"<btn cue='Combining enclosing diamond'>#x20DF</btn>" +				//	&#x20DF;
				"<btn cue='Combining enclosing circle backslash'>#x20E0</btn>" +				//	&#x20E0;
				"<btn cue='Combining enclosing screen'>#x20E2</btn>" +				//	&#x20E2;
				"<btn cue='Combining enclosing keycap'>#x20E3</btn>" +				//	&#x20E3;
				"<btn cue='Combining enclosing upward pointing triangle'>#x20E4</btn>" +				//	&#x20E4;
				
				"<btn cue='Combining annuity symbol'>#x20E7</btn>" +				//	&#x20E7;
				"<btn cue='Combining triple underdot'>#x20E8</btn>" +				//	&#x20E8;
				"<btn cue='Combining wide bridge above'>#x20E9</btn>" +				//	&#x20E9;
				"<btn cue='Combining leftwards arrow overlay'>#x20EA</btn>");				   //   &#x20EA; 

	}	


	/* static methods for enhancing, modifying, or removing dict. entries */
	
	/**
		Class method:  Adds or replaces a toolbar or string table to the
		the static toolbar dictionary, represented in String form (to
		be later parsed by the ConfigToolbarParser)
	**/
	public static void setDictionaryEntry(String label, String toolstring) {
		// Replaces any entry under the label but leaves loadedToolbars alone, so a toolbar cached
		// under that label is kept. Hashtable rejects a null label or definition with
		// NullPointerException.
		dictionary.put(label,toolstring);
	}

	/**
		Class method:  Removes a toolbar or string table from the static
		toolbar dictionary, if it is found there.
	**/
	public static void removeDictionaryEntry(String label) {	
		dictionary.remove(label);
		// A toolbar cached under the same label is dropped too, so it cannot outlive its
		// definition.
		loadedToolbars.remove(label);
	}

	/**
		Class method:  Indicates whether a toolbar or string table is
		present in the toolbar dictionary, under the label provided
		in the parameter
	**/
	public static boolean hasDictionaryEntry(String label) {	
		return dictionary.containsKey(label);
	}

	/**
		Class method:  Returns the String representation of the toolbar
		or string table stored in the dictionary under the label, or
		null if the label is not found.
		<br>
		The label needs to be unique, since the 
		call does not provide for distinguishing between objects of
		various types with the same label.
		<br>
		The predefined quick toolbars, which are stored without
		an enclosing element, are returned wrapped in a <tb> element.
	**/
	public static String getToolbarDefinition(String label) {
		
		// Null for a label not in the dictionary.
		String toolstr = (String) dictionary.get(label);
		if (toolstr == null)
			return null;
		
		//for standard quick toolbars, put <tb></tb> around the
		//declaration
		if ( label.equals("#standard") || 
				  label.equals("#standard_onerow") || 
				  label.equals("#basic") ||
				  label.equals("#basic_onerow") || 
				  label.equals("#extrasymbols") || 
				  label.equals("#extrasymbols_onerow") ) {
			
			// These entries are stored as bare button lists. For example, #basic becomes
			// <tb><btn>FRAC</btn>...</tb>.
			toolstr = "<tb>" + toolstr + "</tb>";	   
		}
		
		//for web-safe quick toolbars, put <tb size='s'></tb> around
		//the declaration
		else if ( label.equals("#websafe") || 
				label.equals("#websafe_onerow") ) {
					
				// The size='s' wrapper gives every top-level button the s size, both when building
				// and in computeToolbarWidth (28 per button).
				toolstr = "<tb size='s'>" + toolstr + "</tb>";	   
		}
		
		return toolstr;	
	}



	/**
		Non-class method:  Called by other methods to compute
		the desired width of a toolbar as defined in the positional parameter.  
		<br>
		Placed here since it must use the methods of the parser.
	**/
	public int computeToolbarWidth(String toolbarDefinition) {
		
		//expand all <incl> references (entities)
		String expandedDef = expandAllIncludes(toolbarDefinition);	 
		
		// Splitting on '<' and '>' makes each tag body a token ("tb size='s'", "btn", "/sub",
		// "sep/"), with label text as tokens in between.
		StringTokenizer expandedSt = new StringTokenizer(expandedDef,"<>");
		
		// These widths mirror parseBtn: s is 28, w is 60, ws is 45. The size l and unknown sizes
		// keep 40.
		int defaultSize = 40; //default button size
		
		// Example: <tb size='s'><btn>A</btn><sep/><btn>B</btn></tb> gives 28 + 4 + 28 + 2 = 62.
		int preferredWidth = 0; //running total
		
		int insideSub = 0; //zero for declarations at the top level of the hierarchy
		
		String prevToken = ""; //previous token, to tell button labels from tags
		
		//work through the tokens one by one and pull out
		//attr. values and width information
		
		try {
			while (expandedSt.hasMoreTokens()) {
				
				String token = expandedSt.nextToken();
				
				//handle within <tb></tb> tags
				if (token.startsWith("tb") && insideSub == 0) {
					//check for any of the various possible
					//attrs., but ignore others
					int equalsIndex = token.indexOf("=");
					// Only the first attribute of <tb> is examined. "tb size='s'" sets 28, but "tb
					// cols='3' size='s'" leaves 40.
					if (equalsIndex >= 0) {
						String attr = token.substring(0,equalsIndex);
						attr = attr.trim();
						
						if (attr.endsWith("size")) {
							String value = token.substring(equalsIndex + 1);					
							value = stripQuotes( value );							
							
							if ( value.trim().length() > 0 ) {
								if (value.equals("s"))
								 defaultSize = 28; 
								else if (value.equals("w"))
								 defaultSize = 60;
								else if (value.equals("ws"))
								 defaultSize = 45;
							}
						}
					}
				}
				else if (token.startsWith("btn") && insideSub == 0) {
					// Only top-level buttons count, since buttons inside a <sub> appear in popup
					// menus.
					preferredWidth += defaultSize;
				}
				else if (token.startsWith("sub") && !prevToken.startsWith("btn")) {
					++insideSub;
				}
				else if (token.equals("/sub")) {
					--insideSub;
				}
				else if (token.equals("sep/")) {
					// Separators count 4 wherever they occur.
					preferredWidth += 4;
				}
				prevToken = token;
			}
			
			//add in some offset
			preferredWidth += 2;
		}
		//fall back to zero
		//(will come here if token sequence found
		//doesn't conform to the above structure)
		catch (Exception e) {			
		 	// Any exception yields 0 rather than a partial total.
		 	preferredWidth = 0;
		}
		
		return preferredWidth;
	}
	
	
	/**
		Non-class method:  Called by other methods to build
		the given toolbar, as defined by the positional parameter.
	**/
	public boolean buildToolbar(String toolbarDefinition, ConfigToolbar tb) throws ParseException {
		
		//expand all <incl> references (entities)	 
		String expandedDef = expandAllIncludes(toolbarDefinition);	 

		//initialize a style stack with zero set at the
		//top level of style info
		LevelInfo firstLevel = new LevelInfo();
		// This base level sits under any <tb> level and serves definitions without <tb>: no size,
		// no inset, 4 columns.
		infoStack.push(firstLevel);

		boolean failedParse = false;
		
		//parse the string version of the toolbar		
		try {
					
			// parseToolbar returns false whenever it finishes. Every failure it detects is thrown,
			// not returned.
			failedParse = parseToolbar(expandedDef,tb);
									
			//finish the toolbar
			tb.makeImages();
			// This runs only after the whole definition is parsed, so all buttons and submenus
			// already exist.
			tb.pack();						
		}
		//pass ParseExceptions on to the caller
		catch (ParseException pe) {
			// ParseExceptions carry the tokenizer position, so they go to the caller unchanged.
			// Any other exception becomes a false return.
			throw pe;			
		}		
		//catch other exceptions silently and
		//return false from the call (indicating parse failure)
		catch (Exception e) {
			failedParse = true;
			e.printStackTrace();			
		}	
		
		//assign the toolbar configuration string
		//only when the parse succeeded
		if ( ! failedParse )
			tb.setConfiguration(expandedDef);		
		
		//return true on parse success
		return ( ! failedParse );		
	}
	
	
	//includes the main parsing loop
	private boolean parseToolbar(String toolbarDefinition, ConfigToolbar tb) throws ParseException {
		
		StringReader toolbarReader = new StringReader(toolbarDefinition);
		
		try
		{
		
			Tokenizer st = new Tokenizer(toolbarReader);
		
			//for building up the label for <btn>s and the MathML
			//inserted by template buttons (from <insertas>)
			ConfigButton prevButton = null;
			boolean endTagSeen = false;
			boolean btnSeen = false;
			boolean insertText = false;
			String btnLabel = "";
			String insertCode = "";
		
			while (! endTagSeen) {
			 
				//read in all tokens, including the separators
				Token tok = st.nextTokenOrSep();

				switch (tok.ttype)
				{
					case '<':
						// Opening tag
						Token t = st.nextToken();
						//closing tag
						if (t.ttype == '/') {
							t = st.nextToken();
							String closingTagName = t.sval.toLowerCase();
							// -3: word token
							if (t.ttype != -3)
							{
								throw new ParseException("Toolbar config error: malformed end tag </" + closingTagName +">", st);
							}
							//inside a <btn>, only the </btn> end tag is checked against the open start tags;
							//the markup of the button contents is not pushed on the stack
							if (!btnSeen || closingTagName.equals("btn"))
							{
								// Inside a button only </btn> is checked against this stack, so
								// MathML markup inside a label does not have to balance here.
								// Popping an empty stack throws EmptyStackException, which
								// buildToolbar turns into a false return rather than a
								// ParseException.
								String expectedTagName = (String) startTagStack.pop();
								if ( ! expectedTagName.equals(t.sval.toLowerCase()))
									throw new ParseException("Toolbar config error: missing end tag for <" + expectedTagName + ">", st);
							}
							if( st.nextToken().ttype != '>')
							{
								throw new ParseException("Toolbar config error: missing closing '>' for </" + closingTagName +">", st);
							}
							
							//the most important closing tag
							if (closingTagName.equals("btn"))
							{
								//process the built up label
								if (btnLabel.length() == 0)
								{
									// An empty <btn></btn> is rejected. A label made of one space
									// still passes.
									throw new ParseException("Toolbar config error: missing contents for <btn>", st);
								}
				
								//trim off leading and trailing space characters
								//but only prevent the trimming from trimming off the whole thing.
								if (btnLabel.length() > 1 && btnLabel.charAt(0) == ' ')
								{
									// At most one space is removed from each end. A label of a
									// single space is kept, because the length must exceed 1.
									btnLabel = btnLabel.substring(1);
								}
								if (btnLabel.length() > 1 && btnLabel.charAt(btnLabel.length() -1) == ' ')
								{
									btnLabel = btnLabel.substring(0, btnLabel.length() -1);
								}
								//and do the same for insertText
								if (insertCode.length() > 1 && insertCode.charAt(0) == ' ')
								{
									insertCode = insertCode.substring(1);
								}
								if (insertCode.length() > 1 && insertCode.charAt(insertCode.length() -1) == ' ')
								{
									insertCode = insertCode.substring(0, insertCode.length() -1);
								}
								
								// A label that begins with <math is taken as MathML and used for
								// display. Any other label is plain text handed to setLabel.
								if (btnLabel.toLowerCase().startsWith("<math"))
								{
									// XML
									prevButton.setDisplayMathML(btnLabel);
									// By default the displayed markup is also the inserted markup,
									// so a MathML button without <insertas> inserts exactly what
									// it shows.
									prevButton.setInsertMathML(btnLabel);
									// initialize if given
									if (insertCode.length() > 0)
									{
										// Content gathered between <insertas> and </insertas>
										// replaces only the inserted markup. The display stays the
										// label.
										prevButton.setInsertMathML(insertCode);
									}
									
								}
								else
								{
									// static text
									prevButton.setLabel(btnLabel);
								}
								
								//determine the ID. If ID is the reserved ID, fail.
								if ( ! prevButton.determineCommandID())
									throw new ParseException("FORMAT and REDO are reserved keywords for Source view toolbar buttons only.", st);

								//clear and reset
								btnLabel = "";
								// Both buffers must be cleared here, or the next button would
								// inherit this label and this insertion markup.
								insertCode = "";								
								// With btnSeen cleared, text between tags is dropped again and
								// closing tags are again checked against the stack.
								btnSeen = false;
							} //end massive if clause for handling end </btn> tag
								
							else //closing tag is not for a button
							{
								// parse end tag
								if (closingTagName.equals("sub") || closingTagName.equals("tb"))
								{
									// go up one level
									if (prevButton != null) //case of an empty subtoolbar
										prevButton = prevButton.getParentButton();
									// This balances the LevelInfo that parseSub pushed for the
									// same <sub> or <tb>, so the next button reads the enclosing
									// level's style.
									infoStack.pop();
									if (closingTagName.equals("tb"))
									{
										// </tb> ends parsing, even if more text follows it.
										endTagSeen = true;
									}
								}
								
								else if (btnSeen)
								{
									if (closingTagName.equals("insertas"))
									{
										insertText = false;
									}
									else
									{
										// Closing tags inside a button are written back verbatim
										// into whichever buffer is active, which rebuilds the
										// markup text.
										if (insertText)
											insertCode = insertCode + "</" + closingTagName + ">";
										else
											btnLabel = btnLabel + "</" + closingTagName + ">";
									}
								}
							}
						} //end masssive if clause for handling a closing tag
						else //opening tag
						{
							String openingTagName = t.sval.toLowerCase();
							// parse the btn tags into a vector
							if (openingTagName.equals("btn"))
							{
								// parseBtn consumes the rest of the start tag through '>'. The
								// button it returns becomes the anchor for the next sibling or
								// child.
								prevButton = parseBtn(st, prevButton, tb);
								btnSeen = true;
								startTagStack.push(openingTagName);
							}
							else
							{
								// parse sub or tb tags
								if (openingTagName.equals("sub") || openingTagName.equals("tb"))
								{
									// parseSub consumes the attributes through '>' and pushes the
									// new level. The button created just before becomes the parent
									// of the buttons inside.
									parseSub(st, openingTagName);
									startTagStack.push(openingTagName);
								}
								// parse extra tags
								else
								{
									// check for single-char "extra" elements first
									if (openingTagName.equals("sep"))
									{
										// eat the slash
										Token tSep = st.nextToken();
										// Only the self-closing form is accepted. The '>' that
										// follows is discarded by the default branch.
										if (tSep.ttype == '/')
											tb.addSeparator();
										else
											throw new ParseException("Toolbar config error: malformed empty element for <sep>", st);
									}
									else
									{
										// real xml markup
										if (btnSeen)
										{
											if (openingTagName.equals("insertas"))
											{
												insertText = true;
												// <insertas> takes no attributes, so the next token
												// has to be '>'.
												t = st.nextToken();
												if (t.ttype != '>')
												{
													throw new ParseException("Toolbar config error: missing closing '>' for <" + openingTagName + ">", st);
												}
												
											}
											else
											{
												// Opening tags inside a button are copied with their
												// original case. The attributes and the '>' that
												// follow arrive as separate tokens, and the default
												// branch appends them.
												if (insertText)
													insertCode = insertCode + "<" + t.sval;
												else
													btnLabel = btnLabel + "<" + t.sval;
											}
										}
										else
										{
											// Outside a button only btn, sub, tb and sep are
											// accepted. An <incl> that was left unexpanded ends
											// the parse here.
											throw new ParseException("Toolbar config error: unknown tag name <" + openingTagName + ">", st);
										}
										
									}
								}
							}
						} //end opening tag check
						break;
				   
					case -1: // end of input
						// Reaching end of input is normal for definitions stored without <tb>. If
						// any tag is still open, it is an error that names the innermost one.
						if (! startTagStack.empty()) {
							String expectedTagName = (String) startTagStack.peek();
							throw new ParseException("Toolbar config error: missing end tag for <" + expectedTagName + ">", st);
						}					
						//set the flag ending the while() loop
						endTagSeen = true;
						break;
						   
					default:
					{
						// Text and separator tokens outside a button are dropped. This is why
						// whitespace between tags, and the '>' left over after <sep/>, have no
						// effect.
						if (btnSeen)
						{
							if (insertText)
								insertCode = insertCode + tok.sval;
							else
								btnLabel = btnLabel + tok.sval;
						}
					}
					break;
				}
			} //end of while(!endTagSeen) master parsing loop
		
		} //end of try block
	
		finally
		{
			//close the reader and return
			toolbarReader.close();
		}
		
		//return false on parse success
		return false;
	}
	
	
	/**
	 * Reads the attributes of a <btn> start tag up to its '>'. The button is added where the
	 * current level says: first button of the toolbar, first child of prevButton, or sibling of
	 * prevButton.
	 */
	public ConfigButton parseBtn(Tokenizer reader, ConfigButton prevButton, ConfigToolbar tb) throws ParseException
	{
		String attrName = "";
		String attrValue = "";

		//declare the individual field values to be extracted
		//from the parameterization
		String type = "";
		String cue = "";

		// Each pass reads one attribute. The pass that meets '>' creates the button and returns.
		while (true)
		{

			boolean terminateEmptyElement = false;
			attrName = "";
			
			// parse a tag
			while(true)
			{
				int nextChar;
				
				Token tk = reader.nextToken();
				nextChar = tk.ttype;
				
				// detect either an end of the attribute or bailing out
				if (nextChar == '=')
				{
					if (attrName.length() <= 0)
					{
						throw new ParseException("Toolbar config error: missing parameter name in <btn>", reader);				
					}
					break;
				}
				else
				if (nextChar == -1)
				{
					throw new ParseException("Toolbar config error: unexpected EOF (malformed <btn> tag?)", reader);
				}
				else
				if (nextChar == '>')
				{
					terminateEmptyElement = true;
					break;
				}

				// not terminated; add to attribute name,
				// which has to start with a word token (-3)
				if (attrName.length() == 0 && tk.ttype != -3)
				{
					// A name may be built from several tokens, but the first one must be a word.
					throw new ParseException("Toolbar config error: parameter name of <btn> must start with words", reader);
				}
				// accept all token characters into attribute name
				attrName += tk.sval;
			}

			// check to see if we hit the closing '>'
			if (terminateEmptyElement)
			{
				// check for erroneous empty <btn> element
				if (attrName.length() > 0)
				{
					// A name followed directly by '>' means its '=' is missing.
					throw new ParseException("Toolbar config error: missing '=' in parameter of <btn>", reader);
				}
			
				LevelInfo curLevel = (LevelInfo) infoStack.peek();	 
			
				ConfigButton aBtn;
			
				// prevButton is null only before the first button of the toolbar.
				if ( prevButton == null )
						aBtn = tb.addButton("");
				else if ( curLevel.newlevel ) {
						// The column count belongs to the button that owns the submenu, so it is
						// set when that submenu's first button is added.
						prevButton.setNumberColumns(curLevel.cols);	 				   
						aBtn = prevButton.addButton("");
				}
				else
					aBtn = prevButton.addSibling("");
			
				// Sizes come only from the current level, so a nested <sub> without size gets no
				// explicit size even when its parent has one. Width by height: s is 28x25, w sets
				// width 60 only, ws is 45x25, l is 50x45.
				if (curLevel.size.equals("s")) {
					aBtn.setHeight(25);
					aBtn.setWidth(28);
				}
				else if (curLevel.size.equals("w"))
					aBtn.setWidth(60);
				else if (curLevel.size.equals("ws")) {
					aBtn.setHeight(25);
					aBtn.setWidth(45);
				}
				else if (curLevel.size.equals("l")) {
					aBtn.setHeight(45);
					aBtn.setWidth(50);
				}

				//for setting inset for String-driven toolbars;
				//an unparsable value is ignored
				if ( curLevel.inset.equals("") == false ) {
					// An inset that is not an integer, such as '6px', is ignored.
					try {
						aBtn.setInset( Integer.parseInt(curLevel.inset) );
					}
					catch (NumberFormatException nfEx) {}
				}
				
				// handle the type attribute, if any
				if ((type != null) && (type.length() > 0)) 
					aBtn.setType(type);
				
				// handle the cue attribute, if any
				if ((cue != null) && (cue.length() > 0)) 
					aBtn.setCue(cue);

				// Only the first button of a level becomes a child. Later buttons become its
				// siblings.
				curLevel.newlevel = false;
			
				return aBtn;
			}
			String lowerCaseAttrName = attrName.toLowerCase();
			attrValue = "";

			// parse attribute value, strip quotes out
			Token tk = reader.nextToken();
			int nextChar;
			// Quoted values are read with separators included, so spaces, '=' and '>' stay in cue
			// text such as 'Contour integral'. An unclosed quote runs on to end of input.
			if( tk.ttype == '\'' || tk.ttype == '\"')
			{
				int endingChar = tk.ttype;
				tk = reader.nextTokenOrSep();
				nextChar = tk.ttype;
				while(nextChar != -1 && nextChar != endingChar)
				{
					attrValue += tk.sval;
					tk = reader.nextTokenOrSep();
					nextChar = tk.ttype;
				} 
			}
			else
			{
				// An unquoted value stops before '>'. The '>' is pushed back so the next pass sees
				// it and ends the tag.
				nextChar = tk.ttype;
				while(nextChar != -1 && nextChar != -2)
				{
					if (nextChar == '>')
					{
						if ("".equals(attrValue))
						{
							throw new ParseException("Toolbar config error: missing parameter value for <btn>", reader);				
						}
						// push back the token
						reader.pushBack();
						break;
					}
					attrValue += tk.sval;
					tk = reader.nextTokenOrSep();
					nextChar = tk.ttype;
				}
			}

			// check for unterminated attr value
			if (nextChar == -1)
			{
				// Reached when a quoted value is never closed, or when an unquoted one hits end of
				// input.
				throw new ParseException("Toolbar config error: run away parameter value for <btn>", reader);				
			}

			// Names match case-insensitively, while values keep their case. Other names are read
			// and ignored, and a repeated attribute keeps its last value.
			if (lowerCaseAttrName.equals("type"))
			{
				type = attrValue;
			}
			else if (lowerCaseAttrName.equals("cue"))
			{
				cue = attrValue;
			}
		}

	}
	
	public void parseSub(Tokenizer reader, String tagName) throws ParseException
	{
		String attrName = "";
		String attrValue = "";

		// Each level starts from defaults, so nothing is inherited from the enclosing <sub> or
		// <tb>.
		LevelInfo curLevel = new LevelInfo();
		curLevel.newlevel = true;

		while (true)
		{
			boolean terminateEmptyElement = false;
			attrName = "";
			
			// parse a tag
			while(true)
			{
				int nextChar = -1;
				
				Token tk = reader.nextToken();
				nextChar = tk.ttype;
				
				// detect either an end of the attribute or bailing out
				if (nextChar == '=')
				{
					// make sure the attrName is not empty
					if (attrName.length() <= 0)
					{
						throw new ParseException("Toolbar config error: missing parameter name in <" + tagName + ">", reader);				
					}
					
					break;
				}
				else
				if (nextChar == -1)
				{
					throw new ParseException("Toolbar config error: unexpected EOF (malformed <" + tagName + "> tag?)", reader);
				}
				else
				if (nextChar == '>')
				{
					terminateEmptyElement = true;
					break;
				}
				else
				{
					// not terminated; add to attr name,
					// which has to start with a word token (-3)
					if (attrName.length() == 0 && tk.ttype != -3)
					{
						throw new ParseException("Toolbar config error: parameter name of <" + tagName + "> must start with words", reader);			
					}
					
					attrName += tk.sval;
				}
			}

			// check to see if we hit the closing '>'
			if (terminateEmptyElement)
			{
				// check for erroneous empty <sub or tb> element
				if (attrName.length() > 0)
				{
					throw new ParseException("Toolbar config error: missing '=' in parameter of <" + tagName + ">", reader);
				}
			
				//push curLevel on infoStack before returning
				infoStack.push(curLevel);
				
				// The level is pushed only once the whole tag has been read. The matching </sub>
				// or </tb> pops it.
				return;
			}
			
			String lowerCaseAttrName = attrName.toLowerCase();
			attrValue = "";

			// parse attribute value, strip quotes out
			Token tk = reader.nextToken();
			int nextChar = tk.ttype;
			if( tk.ttype == '\'' || tk.ttype == '\"')
			{
				int endingChar = tk.ttype;
				tk = reader.nextTokenOrSep();
				nextChar = tk.ttype;
				while(nextChar != -1 && nextChar != endingChar)
				{
					attrValue += tk.sval;
					tk = reader.nextTokenOrSep();
					nextChar = tk.ttype;
				} 
			}
			else
			{
				while(nextChar != -1 && nextChar != -2)
				{
					if (nextChar == '>')
					{
						if ("".equals(attrValue))
						{
							throw new ParseException("Toolbar config error: missing parameter value in <" + tagName + ">", reader);				
						}
						// push back the token
						reader.pushBack();
						break;
					}
					attrValue += tk.sval;
					tk = reader.nextTokenOrSep();
					nextChar = tk.ttype;
				}
			}

			// check for unterminated attr value
			if (nextChar == -1)
			{
				throw new ParseException("Toolbar config error: run away parameter value in <" + tagName + ">", reader);				
			}

			// The value is stored as written. parseBtn compares it case-sensitively against s, w,
			// ws and l.
			if (lowerCaseAttrName.equals("size"))
			{
				curLevel.size = attrValue;
			}
			else if (lowerCaseAttrName.equals("inset"))
			{
				//set inset for string-driven toolbars
				curLevel.inset = attrValue;
			}
			else if (lowerCaseAttrName.equals("cols"))
			{
				//set number of columns
				curLevel.cols = getNumberColumnsOption(attrValue);
			}
		}
	}
	
	/**
	 * Non-numeric text falls back to DEFAULT_NUM_COLUMNS. "3" gives 3, while "three" or " 3" give
	 * 4. Zero and negative values are passed on unchanged.
	 */
	private int getNumberColumnsOption(String sNumberColumns) {
		int numberColumns;
		try
		{
			numberColumns = Integer.valueOf(sNumberColumns);
		} catch (NumberFormatException ex)
		{
			numberColumns = DEFAULT_NUM_COLUMNS;
		}
		return numberColumns;
	}

	
	//helper method for handling <incl> references upon creation of a toolbar
	private String expandAllIncludes(String innerDef) {
		//incrementally look for <incl name="#name"/> references
		//and replace them with the corresponding substring with
		//expandIncludes(). Give up after ten cycles.
		String lastVersion = "";
		int cycles = 0;		
		// Each pass expands only the references present before it, so text pulled in by an include
		// is expanded on the next pass. The loop stops when a pass changes nothing, or after 10
		// passes. Any references left at that point stay as literal <incl> tags, which
		// parseToolbar rejects.
		while ( lastVersion.equals(innerDef) == false && cycles < 10 ) {			
			lastVersion = innerDef;
			// Example: a <sub> holding <incl name='#layout'/> gets the SUB, SUP, ... buttons in
			// pass 1. Pass 2 returns the same string, which ends the loop.
			innerDef = expandIncludes( innerDef );						
			++cycles;
		}		
		return innerDef;
	}
	
	//helper method expanding <incl> references in toolbar params
	//when a toolbar is created
	private String expandIncludes(String innerDef) {
		
		//get index of first <incl> instance or -1		
		int inclBeg = innerDef.indexOf("<incl");
			
		//no <incl> found, just return input parameter
		if (inclBeg == -1)
			return innerDef;

		//copy everything in front of the first <incl>
		String newDef = innerDef.substring(0, inclBeg);
		int offset; //start index for transcribing
		
		try {
			// Example with <incl name='#layout'/>: the name runs from after '=' to one before '>',
			// dropping the '/'. That gives "'#layout'", which stripQuotes turns into #layout. The
			// character just before '>' is always dropped, so the self-closing form is expected.
			int inclName = innerDef.indexOf("=", inclBeg + 1);
			int inclEnd = innerDef.indexOf(">", inclName + 1);
			// An unknown name expands to "", so the reference simply disappears.
			String name = stripQuotes(innerDef.substring(inclName + 1, inclEnd - 1));
			
			// substitute
			newDef += getLabelString(name);
			// update offset (do not copy part of the original string)
			offset = inclEnd + 1;
		}
		catch (StringIndexOutOfBoundsException e) {
			//malformed reference: it is copied over unchanged
			offset = inclBeg;
		}
		
		//expand the remaining instances of "<incl" in the toolbar parameter
		for (inclBeg = innerDef.indexOf("<incl", offset + 1); inclBeg != -1; inclBeg = innerDef.indexOf("<incl", offset + 1)) {			
			
			//copy up to the next instance of "<incl"
			newDef += innerDef.substring(offset,inclBeg);
			
			// Same extraction for every later reference. If '=' or '>' is missing, indexOf returns
			// -1 and substring throws. The reference is then copied unchanged, because scanning
			// resumes one past its start.
			try {
				int inclName = innerDef.indexOf("=", inclBeg + 1);
				int inclEnd = innerDef.indexOf(">", inclName + 1);
				String name = stripQuotes(innerDef.substring(inclName + 1, inclEnd - 1));
				
				// substitute
				newDef += getLabelString(name);
				// update offset (do not copy part of the original string)
				offset = inclEnd + 1;
			}
			catch (StringIndexOutOfBoundsException e) {
				//malformed reference: it is copied over unchanged
				offset = inclBeg;
			}				
		}		

		//copy over the tail end of the input
		newDef += innerDef.substring(offset);
		
		return newDef;		
	}

	/**
		Returns the label string associated with the name given
		from the dictionary, or the empty string ("") if
		this name is not found.  Does not try
		to do permutations of names.
	**/
	private String getLabelString( String name ) {		
			String label = (String) dictionary.get(name);			
			// A missing name yields "", so an <incl> pointing at an unknown or removed entry adds
			// no buttons.
			if (label == null) label = "";			
			return label;
	}
	
	
	/**
		Strips the first and last characters of the string
		parameter if they are a single or double quote,
		returning the trimmed string.
	**/
	private String stripQuotes( String param ) {
		
		// Trimming comes first, so "  'x' " gives x.
		if ( param == null ) return param;
		
		param = param.trim();
		
		// One quote of either kind is removed at each end independently, so 'x" gives x, and a
		// lone ' gives "".
		if ( param.length() > 0 ) {			
			
			//strip off initial quote
			if (param.charAt(0) == '\"' || param.charAt(0) == '\'' )
				param = param.substring(1);
				
			// ...and one matching at the end
			if (param.length() > 0 && (param.charAt(param.length() - 1) == '\"' || param.charAt(param.length() - 1) == '\'' ))
				param = param.substring(0,param.length() - 1);
		}
		return param;
	}
	
	
	
	//style data of the current <sub> level
	class LevelInfo {
		String size = ""; //size attr.
		String inset = ""; //inset attr.
		int cols = 4; //number of columns
		boolean newlevel = false; //set while no button has been added at a new nesting level
	}
	
	
	/* static Hashtable for the cached toolbars */
	private static java.util.Hashtable loadedToolbars = new Hashtable(10);
	
	
	/** 
		Gets a toolbar previously put into the
		toolbar cache.  Returns null
		if no toolbar matching label found.  
	**/
	static public ConfigToolbar getCachedToolbar( String label ) {
		return (ConfigToolbar) loadedToolbars.get(label);
	}
	

	/** 
		Puts a newly-loaded toolbar into the toolbar cache,
		replacing any toolbar cached under the same name.
	**/
	static public void setCachedToolbar(String tbName, ConfigToolbar tb) {
		// The cache uses the same labels as the dictionary, which is what lets
		// removeDictionaryEntry clear both.
		loadedToolbars.put(tbName,tb);
	}
	
	
	/**
		Removes the given toolbar from the toolbar cache.
		The first entry whose value is the same object as
		the parameter is removed, and the method then returns.
		Otherwise it returns without doing anything.
	**/
	static public void removeCachedToolbar(ConfigToolbar tb) {
		
		Enumeration keys = loadedToolbars.keys();
		
		while ( keys.hasMoreElements() ) {
			String key = (String) keys.nextElement();
			ConfigToolbar dicttb = (ConfigToolbar) loadedToolbars.get(key);
			// Compared by identity. Only the first key mapped to this object is removed; other
			// keys mapped to the same toolbar remain.
			if ( dicttb == tb ) {				
				loadedToolbars.remove(key);
			    break; //need to break out of the while() loop here
			}
		}
	}
	
}
