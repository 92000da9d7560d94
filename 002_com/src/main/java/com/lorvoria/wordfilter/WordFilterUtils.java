/*
 * Declares a final class with no members and no explicit constructor.
 */
package com.lorvoria.wordfilter;

public final class WordFilterUtils
{
}
