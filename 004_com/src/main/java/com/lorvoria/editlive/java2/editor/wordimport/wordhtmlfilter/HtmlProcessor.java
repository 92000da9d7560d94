/*
 * Runs a fixed sequence of rule sets over HTML text. In each pass a ReadBuffer is copied into a
 * WriteBuffer, and the two then swap arrays so that one pass's output is the next pass's input.
 * Every step except the last runs once. The last step repeats until a pass changes nothing.
 * ProcessHtmlOnce scans for the characters the rule set marks as active, offers each one to
 * TryAllRules, and copies the stretches between them unchanged.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class HtmlProcessor {

	static final ReplacementRuleSet[] stepsFilterStyles = {
		new StepOne(),
		new StepTwoFilterStyles(),
		new StepThree(),
		new StepLast()
	};

	static final ReplacementRuleSet[] stepsRemoveStyles = {
		new StepOne(),
		new StepTwoRemoveStyles(),
		new StepLast()
	};
	
	public static int CONV_FILTER_STYLES = 0;
    public static final int CONV_REMOVE_STYLES = 1;

	private HtmlProcessor() {}
	
	public static String processHtml(String src, int options) {
		ReadBuffer in = new ReadBuffer(src);
		WriteBuffer out = new WriteBuffer(src.length());
		
		// Any options value other than CONV_REMOVE_STYLES selects the filter-styles steps.
		ReplacementRuleSet[] steps = (options == CONV_REMOVE_STYLES) ? stepsRemoveStyles : stepsFilterStyles;
		int lastStep = steps.length-1;
		
		for (int i = 0; i < lastStep; i++) {
			ProcessHtmlOnce(in, out, steps[i]);
			swapBuffers(in, out);	
		}
		// When a pass reports no change, its output is returned directly, with no further swap.
		while (ProcessHtmlOnce(in, out, steps[lastStep])) 
			swapBuffers(in, out);
		
		return out.toString();
	}
	
	private static void swapBuffers(ReadBuffer in, WriteBuffer out) {
		// The old input array becomes the next write target, so passes reuse two arrays. The
		// reader's size is taken from the writer's position, not from the array length.
		char[] freeBuf = in.getBuf();		
		in.setBuffer(out.buf, out.pos);
		out.setBuffer(freeBuf);
	}
	
	private static boolean ProcessHtmlOnce(ReadBuffer in, WriteBuffer out, ReplacementRuleSet rules) {		
	    final int size = in.getSize();

	    final char[] buf = in.getBuf();
	
	    in.setPos(0);
		
        char c = ' ';
												
		boolean[] activeChars = rules.charMap(); 

		// next: scan position for the next active char; curPos: start of text not yet written
		int next = 0;
		int curPos = 0;
		boolean changed = false;
		
		while (curPos < size) {
			while (next < size) {
				// Characters at or above 256 are never active.
				if (((c = buf[next]) < 256) && activeChars[c]) break;	
				++next;
			}			
			if (next >= size) {
				out.append(buf, curPos, size-curPos);
				return changed;
			}

			// For a line break, the break is written with the preceding text and the rules run
			// from the character after it, while c still tells them a break preceded.
			if (c == '\n' || c == '\r') ++next;
			if (next != curPos) out.append(buf, curPos, next-curPos);
			// A break at the very end leaves nothing to match.
			if (next == size) return changed;
			in.curPos = next;
			in.cursor = next;
			// On success the rule has written any replacement and moved curPos past what it
			// consumed, and scanning resumes there.
			if (rules.TryAllRules(in, out, c)) {				
				changed = true;
				curPos = in.curPos; 
				in.cursor = curPos;
				next = curPos;
			} else {
				// On a miss the active character is not yet written. It goes out with the next
				// stretch. After a line break, next has already moved past it.
				curPos = next;
				if (c != '\n' && c != '\r')
					++next;			
			}
		}
		return changed;
	}

}
