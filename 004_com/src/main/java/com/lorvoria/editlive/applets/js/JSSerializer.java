package com.lorvoria.editlive.applets.js;

import com.lorvoria.editlive.applet.JSFunctionCall;

/**
 * Builds call text such as f("a", ["b", "c"]); from name f and parameters {"a", {"b", "c"}}.
 * Non-array values always become quoted strings, so numbers arrive in JavaScript as strings.
 */
public class JSSerializer {

   /**
    * Generates a javascript string that calls the passed-in function.
    */
   public String serializeFunctionCall(JSFunctionCall jsFunctionCall) {
      return serializeFunctionCall(jsFunctionCall.getFunctionName(), jsFunctionCall.getFunctionParameters());
   }

   /**
    * Makes a javascript string that calls this function.
    */
   public String serializeFunctionCall(String functionName, Object[] functionParameters) {
      // The function name is copied verbatim, unescaped.
      StringBuffer buf = new StringBuffer(functionName);

      buf.append('(');

      serializeParameters(functionParameters, buf);

      buf.append(");");
      return buf.toString();
   }


   /**
    * Escape the contents of the passed in object, and add it to buf.
    * <p/>
    * If the object is an Object[], then it will be serialized recursively.
    */
   public void serializeParameter(Object p, StringBuffer buf) {
      if (p instanceof Object[]) {
         // Handles 2d arrays.
         buf.append('[');
         // Nested arrays recurse to any depth.
         serializeParameters((Object[]) p, buf);
         buf.append(']');
      } else {
         buf.append('"');
         // A null element throws NullPointerException here.
         escapeForJavaScript(p.toString(), buf);
         buf.append('"');
      }

   }


   /**
    * Escape the parameters contained in the array, and join with commas, and add it to buff.
    */
   public void serializeParameters(Object[] parameters, StringBuffer buf) {
      for (int i = 0; i < parameters.length; i++) {
         Object p = parameters[i];

         serializeParameter(p, buf);

         // No comma after the last element; an empty array gives f(); or [].
         if (i + 1 < parameters.length) {
            buf.append(", ");
         }
      }
   }


   /**
    * Escapes a string appropriately for inclusion in JavaScript string.
    * So given:  my "string"
    * it appends:  my \"string\"
    * ...to the provided buffer.
    *
    * @param sSource    The string to escape.
    */
   public void escapeForJavaScript(String sSource, final StringBuffer sourceSuppliedBuffer) {
      // Each pass copies the text up to the nearest special character, appends its escape, then
      // searches again just past it: a"b\c becomes a\"b\\c.
      int nPos = 0;

      int nQuoteIndex = sSource.indexOf('"', nPos);
      int nSingleQuoteIndex = sSource.indexOf('\'', nPos);
      int nReturnIndex = sSource.indexOf('\n', nPos);
      int nCRIndex = sSource.indexOf('\r', nPos);
      int nSlashIndex = sSource.indexOf('\\', nPos);

      while (nQuoteIndex >= 0 || nReturnIndex >= 0 || nCRIndex >= 0 || nSlashIndex >= 0 || nSingleQuoteIndex >= 0) {
         // Absent characters become MAX_VALUE so they never win the minimum; the loop condition
         // guarantees at least one is real.
         if (nQuoteIndex < 0) {
            nQuoteIndex = Integer.MAX_VALUE;
         }

         if (nSingleQuoteIndex < 0) {
            nSingleQuoteIndex = Integer.MAX_VALUE;
         }

         if (nReturnIndex < 0) {
            nReturnIndex = Integer.MAX_VALUE;
         }

         if (nCRIndex < 0) {
            nCRIndex = Integer.MAX_VALUE;
         }

         if (nSlashIndex < 0) {
            nSlashIndex = Integer.MAX_VALUE;
         }

         int nNextInterestingIndex = Math.min(nCRIndex, Math.min(nQuoteIndex, Math.min(nSingleQuoteIndex, Math.min(nReturnIndex, nSlashIndex))));


         if (nNextInterestingIndex == nQuoteIndex) {
            nPos = appendUpToReplacement(sSource, sourceSuppliedBuffer, nPos, nQuoteIndex, "\\\"");
         } else if (nNextInterestingIndex == nSingleQuoteIndex) {
            nPos = appendUpToReplacement(sSource, sourceSuppliedBuffer, nPos, nSingleQuoteIndex, "\\'");
         } else if (nNextInterestingIndex == nReturnIndex) {
            nPos = appendUpToReplacement(sSource, sourceSuppliedBuffer, nPos, nReturnIndex, "\\n");
         } else if (nNextInterestingIndex == nCRIndex) {
            nPos = appendUpToReplacement(sSource, sourceSuppliedBuffer, nPos, nCRIndex, "\\r");
         } else if (nNextInterestingIndex == nSlashIndex) {
            nPos = appendUpToReplacement(sSource, sourceSuppliedBuffer, nPos, nSlashIndex, "\\\\");
         } else {
            throw new IllegalStateException("Impossible state while escaping for javascript.");
         }

         nQuoteIndex = sSource.indexOf('"', nPos);
         nSingleQuoteIndex = sSource.indexOf('\'', nPos);
         nReturnIndex = sSource.indexOf('\n', nPos);
         nCRIndex = sSource.indexOf('\r', nPos);
         nSlashIndex = sSource.indexOf('\\', nPos);
      }

      // Copies the rest after the last escape; with no special characters this is the whole
      // string.
      sourceSuppliedBuffer.append(sSource.substring(nPos));
   }

   /**
    * Appends chars to a buffer up to a specific index, and appends a replacement sequence.
    */
   public int appendUpToReplacement(String sSource, final StringBuffer sourceProvidedBuffer, int nPos, int nIndex, String sReplacement) {
      sourceProvidedBuffer.append(sSource.substring(nPos, nIndex));
      sourceProvidedBuffer.append(sReplacement);
      // Exactly one source character is replaced; the result is where the next search starts.
      nPos = nIndex + 1;
      return nPos;
   }
}
