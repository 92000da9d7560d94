/*
 * Defines four cleaning-mode constants, with no fields or methods of their own.
 */
package com.lorvoria.wordfilter;

public enum CleanMode
{
   CLEAN, PLAIN_TEXT, MERGE_EMBEDDED_STYLES, MERGE_INLINE_STYLES
}
