/*
 * Merges lookups across an array of ThesaurusFile sources. findKeys and findValues collect the
 * results for a word from each non-null source into one StringSet and return its enumeration.
 * Until setSources is called, no source is consulted. A separate static table maps file indexes to
 * counts and is created on the first putCount.
 */
package com.store.table;

import java.util.Enumeration;
import java.util.Hashtable;

public final class KeyIndex {

	private ThesaurusFile[] sources = null;

	public final Enumeration findKeys( String currentWord ) {
		com.store.util.StringSet set = new com.store.util.StringSet();
		int i = 0;
		if( sources != null ) {
			for( i = 0; i < sources.length; i++ ) {
				if( sources[i] != null ) {
					for( Enumeration e =
								sources[i].keysFor(
									currentWord
								); e.hasMoreElements(); ) {
						set.add( ( String )e.nextElement() );
					}

				}
			}
		}
		return set.elements();
	}

	public final Enumeration findValues( String currentWord ) {
		com.store.util.StringSet set = new com.store.util.StringSet();
		int i = 0;
		if( sources != null ) {
			for( i = 0; i < sources.length; i++ ) {
				for( Enumeration e = sources[i] == null ? null :
							sources[i].
								valuesFor(
									currentWord
								); e != null && e.hasMoreElements(); ) {
					set.add( ( String )e.nextElement() );
				}

			}
		}
		return set.elements();
	}

	/**
	 * Copies the references into a new array, so later changes to the caller's array do not alter
	 * the sources; a null array throws NullPointerException.
	 */
	public final void setSources( ThesaurusFile[] indexList ) {
		sources
				= new ThesaurusFile[indexList.length];
		int i = 0;
		for( i = 0; i < indexList.length; i++ ) {
			sources[i] = indexList[i];
		}
	}

	/**
	 * An unknown index, or a table that has not been created yet, reads as 0.
	 */
	public static int getCount( Integer fileIndex ) {
		if( counts != null ) {
			Integer ret = ( Integer )counts.get( fileIndex );
			if( ret == null ) {
				return 0;
			} else {
				return ret.intValue();
			}
		}
		return 0;
	}

	public static void putCount(
			Integer fileIndex, Integer count ) {
		if( counts == null ) {
			counts = new Hashtable();
		}
		counts.put(
				fileIndex, count );
	}

	private static Hashtable counts = null;

}
