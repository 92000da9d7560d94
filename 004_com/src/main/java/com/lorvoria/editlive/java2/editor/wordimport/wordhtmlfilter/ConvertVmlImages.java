/*
 * Rewrites a VML imagedata opening tag as the start of an img tag and drops its o:title attribute.
 * Replace writes "<img " plus any attributes that come before the title, then moves the read
 * position past the consumed text. The remaining attributes and the closing '>' stay in the input,
 * for the caller to copy from curPos onward.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ConvertVmlImages {
	
	private static final char[] IMAGE_DATA_START = "<v:imagedata ".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		
		if (!matchTag(in, IMAGE_DATA_START)) return false;
		// matchTag left the cursor on this tag's '>', so end keeps the later searches inside the
		// tag.
		int end = in.getCursor();
        int afterEndOfOpeningTag = in.getPos() + IMAGE_DATA_START.length;
		in.setCursor(afterEndOfOpeningTag);
		in.setPos(afterEndOfOpeningTag);

		final char[] imgTag = "<img ".toCharArray();
		out.append(imgTag, 0, imgTag.length);

		final char[] title = "o:title=\"".toCharArray();
		// With no title, pos sits just after the VML prefix, so the original attributes follow
		// "<img " unchanged.
		if (!in.find(title,end)) return true; // no title, proceed 
		
		// Copy the attributes in front of o:title, then resume reading at o:title and skip its
		// name and opening quote.
		out.append(in.getBuf(), afterEndOfOpeningTag, in.getCursor() - afterEndOfOpeningTag);
		in.setPos(in.getCursor());
        in.setCursor(in.getCursor()+title.length);
		// If the closing quote is missing, pos stays on o:title and the attribute is kept.
		if (!in.find('\"', end)) return true;

		// Resuming one past the closing quote drops the whole o:title="..." attribute.
		in.setCursor(in.getCursor()+1);
		in.setPos(in.getCursor());
		return true;
	}

    private boolean matchTag(ReadBuffer in, char[] imageDataStart) {
        return in.match(imageDataStart) && in.find('>');
    }

}
