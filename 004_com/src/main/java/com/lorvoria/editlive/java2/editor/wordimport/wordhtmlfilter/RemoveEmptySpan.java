package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * This class has a Replace method for span elements left without
 * attributes: the start and end tags are removed and the body is kept.
 * Spans nested in the body are counted, so the matching end tag is the one
 * removed.
 */
public class RemoveEmptySpan {

	private static final char[] SPAN = "<span".toCharArray();
	private static final char[] END_SPAN = "</span".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(SPAN)) return false;
		in.cursor = in.curPos + SPAN.length;
		// only white space may stand between the name and '>'
		if (!in.skipWhite() || in.peek() != '>') return false;
		int bodyStart = in.cursor + 1;

		int depth = 1;
		int p = bodyStart;
		while (p < in.size) {
			if (in.match(p, END_SPAN)) {
				if (--depth == 0) {
					in.cursor = p;
					if (!in.find('>')) return false;
					out.append(in.buf, bodyStart, p - bodyStart);
					in.setPos(in.cursor + 1);
					return true;
				}
			} else if (in.match(p, SPAN)) {
				char next = p + SPAN.length < in.size ? in.getChar(p + SPAN.length) : 0;
				if (next == '>' || next == ' ' || next == '\t' || next == '\r' || next == '\n') depth++;
			}
			p++;
		}
		return false;
	}
}
