/*
 * Builds a JavaScript call statement as text. Nested Object arrays become array literals, and
 * every other argument becomes a double-quoted string. Inside those strings, double and single
 * quotes, newlines, carriage returns and backslashes are escaped.
 */
package com.lorvoria.editlive.applets;

public class JSSerializer {

	public String serializeFunctionCall(String functionName, Object[] args) {
		// The name is appended unescaped. For example, f with args {"a", {"b", "c"}} gives f("a",
		// ["b", "c"]);.
		StringBuffer buf = new StringBuffer(functionName);
		buf.append('(');
		serializeParameters(args, buf);
		buf.append(");");
		return buf.toString();
	}

	public void serializeParameters(Object[] args, StringBuffer buf) {
		// The separator goes only between items; an empty array adds nothing, giving f();.
		for(int i = 0; i < args.length; i++) {
			serializeParameter(args[i], buf);
			if((i+1)<args.length){
				buf.append(", ");
			}
		}
	}

	public void serializeParameter(Object arg, StringBuffer buf) {
		// Non-array arguments such as numbers also become quoted strings via toString; a null
		// element throws NullPointerException there.
		if (arg instanceof Object[]) {
			Object[] array = (Object[]) arg;
			buf.append('[');
			serializeParameters(array, buf);
			buf.append(']');
		} else {
			buf.append('"');
			escapeForJavaScript(arg.toString(), buf);
			buf.append('"');
		}
	}

	public void escapeForJavaScript(String sSource, StringBuffer buf) {
		
		int pos = 0;
		// Each index is the next occurrence at or after pos, or -1 when none remains.
		int nextQuote = sSource.indexOf('"', pos);
		int nextSingleQuote = sSource.indexOf('\'', pos);
		int nextReturn = sSource.indexOf('\n', pos);
		int nextCR = sSource.indexOf('\r', pos);
		int nextSlash = sSource.indexOf('\\', pos);
		
		while(nextQuote >=0 || nextReturn >= 0 || nextSlash >= 0 || nextSingleQuote >= 0 || nextCR >= 0) {

			// Absent characters become MAX_VALUE so Math.min picks the earliest one present.
			if(nextQuote < 0){
				nextQuote = Integer.MAX_VALUE;
			}
			if(nextSingleQuote < 0){
				nextSingleQuote = Integer.MAX_VALUE;
			}
			if(nextReturn < 0){
				nextReturn = Integer.MAX_VALUE;
			}
			if(nextCR < 0){
				nextCR = Integer.MAX_VALUE;
			}
			if(nextSlash < 0){
				nextSlash = Integer.MAX_VALUE;
			}

			// The loop runs only if one character is present, so nextPos is a real index. Each
			// index names a different character, so only one branch matches.
			int nextPos = Math.min(nextCR, Math.min(nextQuote, Math.min(nextSingleQuote, Math.min(nextReturn, nextSlash))));
			
			if(nextPos == nextQuote){
				pos = appendUpToReplacement(sSource, buf, pos, nextQuote, "\\\"");
			}else if(nextPos == nextSingleQuote){
				pos = appendUpToReplacement(sSource, buf, pos, nextSingleQuote, "\\'");
			} else if(nextPos == nextReturn){
				pos = appendUpToReplacement(sSource, buf, pos, nextReturn, "\\n");
			}else if(nextPos == nextCR){
				pos = appendUpToReplacement(sSource, buf, pos, nextCR, "\\r");
			}else if(nextPos == nextSlash){
				pos = appendUpToReplacement(sSource, buf, pos, nextSlash, "\\\\");
			}else{
				throw new IllegalStateException("Impossible state while escaping for javascript.");
			}
			// The search restarts past the replaced character; for example, a"b followed by a
			// newline becomes a\"b\n.
			nextQuote = sSource.indexOf('"', pos);
			nextSingleQuote = sSource.indexOf('\'', pos);
			nextReturn = sSource.indexOf('\n', pos);
			nextCR = sSource.indexOf('\r', pos);
			nextSlash = sSource.indexOf('\\', pos);
		}
		
		// Appends the text after the last escape, or the whole string when nothing needed
		// escaping.
		buf.append(sSource.substring(pos));
	}

	public int appendUpToReplacement(String sSource, StringBuffer buf, int pos, int replacementOffset, String replacementString) {
		buf.append(sSource.substring(pos, replacementOffset));
		buf.append(replacementString);
		// Moves past exactly the one replaced character.
		pos = replacementOffset + 1;
		return pos;
	}
	
}
