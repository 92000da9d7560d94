package welmefen.license;

import java.util.Calendar;
import java.util.Date;

/**
 * Encodes the necessary license information.
 */
public class License
{
	/**
	 * Used in checksum
	 */
	private static int[] signature = { 12, 45, 64, 23, 22, 31, 45, 21 };

	/**
	 * Only a cookie matching this one gives access to the key functions.
	 */
	private static int IN_COOKIE = 853973;

	/**
	 * The key checks set the out cookie. You must set the cookie again
	 * if you want to call another function.
	 */
	private static int OUT_COOKIE = 115572;

	public License( int cookie )
	{
		setCookie( cookie );
	}

	public License( String k, int cookie )
	{
		this( cookie );
		key = k;
	}

	public void setCookie( int cookie )
	{
		this.cookie = cookie;
		goodcookie = ( cookie == IN_COOKIE );
	}

	public int getCookie()
	{
		return cookie;
	}

	/**
	 * Builds the full key from a DSI key by appending its registration suffix.
	 */
	public void setDSIKey( String key )
	{
		if ( !goodcookie ) return;

		int len = key.length();
		String base = key.substring( 0, len - 7 );
		String tail = key.substring( len - 6 );

		this.key = key + "-" + getRegNumSuffix( base, tail );
	}

	/**
	 * Set the key given a yyyyMMdd date string and version string.
	 */
	public void setKeyFromCalendarAndString( String s, String v )
	{
		if ( !goodcookie ) return;

		Calendar cal = stringToCalendar( s );
		key = makeKey( cal, v );
	}

	/**
	 * Set the key given a calendar and version string.
	 */
	public void setKeyFromCalendarAndString( Calendar cal, String v )
	{
		if ( !goodcookie ) return;

		key = makeKey( cal, v );
	}

	public String getKey()
	{
		if ( !goodcookie ) return "";

		return key;
	}

	/**
	 * Returns true if this is a valid license key.
	 */
	public boolean keyIsValid()
	{
		//CHECK FOR BETA EVENT ENDED
		if ( key.startsWith( "WBQB300" ) || key.startsWith( "WEQE300" ) || betaTimeout35( key ) ) return false;

		// check for eval key: yyyyMMddllDSEvalhhhh...
		// check for evaluation key first
		if ( keyIsEval() )
		{
			try
			{
				//check to see if we have a non-null evalkey
				if ( key == null ) {
					return false;
				}

				int length = key.length();
				if ( length < 10 ) {
					return false;
				}

				int dsevalLength;
				try
				{
					dsevalLength = Integer.parseInt( key.substring( 8, 10 ) );
				}
				catch ( NumberFormatException nfe )
				{
					return false;
				}
				if ( length < 10 + dsevalLength ) {
					return false;
				}

				//hack the out cookie and compare against the rebuilt key
				String base = key.substring( 0, 10 + dsevalLength );
				String fullKey = base + encode( base );
				setCookie( OUT_COOKIE );
				return key.equals( fullKey );
			}
			catch ( Exception e )
			{
				System.out.println( "fatal error: bad key format" );
			}

			return false;
		}
		else
		{
			// if it's not an evaluation, it must be a DSI lic
			// hack the out cookie
			setCookie( OUT_COOKIE );

			//check the length
			int keyLength = key.length();
			if ( keyLength < 18 || keyLength > 20 ) return false;

			//check for the '-' at the end
			if ( key.charAt( keyLength - 6 ) != '-' ) return false;
			if ( key.charAt( keyLength - 13 ) != '-' ) return false;

			//make sure the base letter address is numeric
			String baseLetter = key.substring( keyLength - 12, keyLength - 6 );
			if ( !isNumeric( baseLetter ) ) return false;

			//test validity of key using function below
			String key = this.key;
			String base = key.substring( 0, keyLength - 13 );
			String numberPart = key.substring( keyLength - 12, keyLength - 6 );
			String suffix = key.substring( keyLength - 5 );
			String test = getRegNumSuffix( base, numberPart );
			return test.equals( suffix );
		}
	}

	/**
	 * Returns true if this license key has to do with eval software
	 */
	public boolean keyIsEval()
	{
		try
		{
			//check to see if we have a non-null evalkey
			if ( key == null ) {
				return false;
			}

			int length = key.length();
			if ( length < 10 ) {
				return false;
			}

			int dsevalLength;
			try
			{
				dsevalLength = Integer.parseInt( key.substring( 8, 10 ) );
			}
			catch ( NumberFormatException nfe )
			{
				return false;
			}
			if ( dsevalLength < 0 || length < 10 + dsevalLength ) {
				return false;
			}

			String dseval = key.substring( 10, 10 + dsevalLength );

			// hack the out cookie
			setCookie( OUT_COOKIE );
			return dseval.equals( "DSEval" );
		}
		catch ( Exception e )
		{
			System.out.println( "fatal error: bad key format" );
		}

		return false;
	}

	/**
	 * A valid key may still need replacement if it's an eval key that's not current
	 */
	public boolean keyIsCurrent()
	{
		if ( !keyIsEval() ) return true;

		try
		{
			if ( key == null ) return false;

			Calendar keyCal = stringToCalendar( key );
			keyCal.add( Calendar.DATE, 1 );
			Date keyTomorrow = keyCal.getTime();
			Date today = new Date();

			setCookie( OUT_COOKIE );
			return today.before( keyTomorrow );
		}
		catch ( Exception ex )
		{
			return false;
		}
	}

	/**
	 * Returns the checksum signature if the cookie is good.
	 */
	public int[] getSignature()
	{
		if ( !goodcookie )
		{
			return null;
		}

		return signature;
	}

	// ====
	// helper functions
	// ====
	/**
	 * yyyymmdd string to Calendar
	 */
	private static Calendar stringToCalendar( String key )
	{
		int year = Integer.parseInt( key.substring( 0, 4 ) );
		int month = Integer.parseInt( key.substring( 4, 6 ) ) - 1;
		int date = Integer.parseInt( key.substring( 6, 8 ) );

		if ( System.getProperty( "os.name" ).equals( "Mac OS" ) )
		{
			// on Mac OS the date is shifted back by one day
			date -= 1;
		}

		Calendar ret = Calendar.getInstance();
		ret.set( year, month, date );
		return ret;
	}

	/**
	 * Converts a string to an encoded string with stupid checksums :-)
	 */
	private String encode( String key )
	{
		//convert the string into a list of numbers
		char[] datavec = key.toCharArray();

		//
		//OVERVIEW
		// The checksum is made up of two parts:
		// 1) folding the string in half by adding mirrored characters
		// 2) adding up to 3 key entries and making a hex string
		//

		// 1) fold the string in half by adding mirrored characters
		int huge_n = datavec.length / 2;
		int odd_n = datavec.length % 2;
		int n = huge_n + odd_n;

		//shorten the data vector by adding reverse scales
		char[] temporary = new char[n];
		for ( int i = 0; i < n; i++ )
		{
			//don't add physically impossible reflections
			temporary[i] = datavec[i];
			if ( i + n < datavec.length ) {
				temporary[i] += datavec[datavec.length - (1 + i)];
			}
		}
		datavec = temporary;

		//2) add closure numbers to key
		for ( int i = 0; i < datavec.length; i++ )
		{
			datavec[i] += signature[i % signature.length];
		}

		// divide into group keys and sum each key
		int numThrees = 3;
		int extras = datavec.length % numThrees == 0 ? 0 : 1;
		int numGroups = (datavec.length / numThrees + extras);
		int[] sums = new int[numGroups];
		for ( int i = 0; i < numGroups; i++ )
		{
			sums[i] = 0;
			for ( int j = 0; j < numThrees; j++ )
			{
				if ( i * numThrees + j >= datavec.length ) {
					break;
				}
				sums[i] += datavec[i * numThrees + j];
			}
		}

		// concatenate the hex sums
		String enrodedKey = "";
		for ( int i = 0; i < numGroups; i++ )
		{
			String c = toHexString( sums[i] );
			enrodedKey = enrodedKey + c;
		}
		return enrodedKey;
	}

	/**
	 * Makes a nice string of the value.
	 * @param value The number to translate into a decimal string.
	 * @param places The number of places to pad to with zeros.
	 */
	private String intString( int value, int places )
	{
		boolean negative = ( value < 0 ) ? true : false;
		if ( negative ) value = -value;

		String ret = Integer.toString( value );
		int numZeros = places - ret.length();

		//more zeros...
		if ( negative ) --numZeros;

		for ( int i = 0; i < numZeros; i++ )
		{
			ret = "0" + ret;
		}

		// add a negative sign to the front
		if ( negative ) ret = "-" + ret;

		return ret;
	}

	/**
	 * Return the date in yyyyMMdd format.
	 */
	private String calendarString( Calendar cal )
	{
		int year = cal.get( Calendar.YEAR );
		int month = cal.get( Calendar.MONTH ) + 1;
		int date = cal.get( Calendar.DATE );

		return intString( year, 4 ) + intString( month, 2 ) + intString( date, 2 );
	}

	/**
	 * Make a key from the calendar and version string.
	 */
	private String makeKey( Calendar cal, String version )
	{
		// yyyyMMdd format
		String date = calendarString( cal );

		// truncate the version string to a reasonable length
		if ( version.length() > 99 )
		{
			version = version.substring( 0, 99 );
		}

		// add the length of the version string at the end of date
		String base = date + intString( version.length(), 2 );
		base = base + version;

		// add the checksum
		String encodedString = encode( base );
		base = base + encodedString;
		return base;
	}

	/**
	 * Converts a non-negative number to a lowercase hex string.
	 * @param number The number to convert to a hex string.
	 */
	private static String toHexString( int number )
	{
		final String[] hexCodes =
		{
				"0", "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "a", "b", "c", "d", "e", "f"
		};
		String ret = "";

		//do a decimal to hex conversion
		int hexBase = 16;
		int power = 1;
		if ( number == 0 ) ret = "0";
		while ( number > 0 )
		{
			// get the value of the digit
			int digit = ( number % hexBase ) / power;

			// add the digit to the front of the hex string
			ret = hexCodes[digit] + ret;

			// remove the digit's value
			number -= digit * power;

			// move to the next level
			power = hexBase;
			hexBase *= 16;
		}

		//return the hex number
		return ret;
	}

	//test base 34, but replace I and O to avoid bad numbers
	private String getRegNumSuffix( String intro, String number )
	{
		long seed = Long.parseLong( intro.substring( intro.length() - 5 ), 36 );
		long add = Long.parseLong( number, 36 );
		if ( add == 0 ) add = 1;

		//give us a number between 1 million and 45 million
		long roffset = ( seed * add ) % 44099087L + 1336337L;
		String original = Long.toString( roffset, 34 ).toUpperCase();

		//take away bad letters
		String ret = "";
		for ( int i = 0; i < original.length(); i++ )
		{
			char c = original.charAt( i );
			if ( c == 'I' )//I becomes Y
			{
				ret += "Y";
			}
			else if ( c == 'O' )//O becomes Z
			{
				ret += "Z";
			}
			else
			//no change
			{
				ret += c;
			}
		}
		return ret;
	}

	private boolean isNumeric( String s )
	{
		try
		{
			Integer.parseInt( s );
		}
		catch ( NumberFormatException nfe )
		{
			return false;
		}
		return true;
	}

	private boolean betaTimeout35( String key )
	{
		if ( !"WEQB350-000001-128AY".equals( key ) ) {
			return false;
		}

		//returns true if today is on or after October 1, 2003
		Calendar tempFuture = Calendar.getInstance();
		tempFuture.set( 2003, 9, 1 );
		Date future = tempFuture.getTime();
		Date today = new Date();
		return !today.before( future );
	}

	/**
	 * The internal licensing number used to compute the user's registration code.
	 */
	private String key;

	/**
	 * An in-out number that gates access to the key functions.
	 */
	int cookie;

	private boolean goodcookie = false;
}
