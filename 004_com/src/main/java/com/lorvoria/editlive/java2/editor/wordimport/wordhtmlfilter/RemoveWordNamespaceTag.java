package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * This class has a Replace method for word:tags, i.e. tags whose
 * single-letter namespace prefix is one of o, v, w, x or p.
 * <ul>	
 * <li> It removes empty elements (ending in "/&gt;") with word namespaces.
 * <li> For an element with a matching end tag, it removes the start and
 * 		end tags and keeps the body.
 * <li> It gives up if the body contains another start tag of the same name.
 * </ul>
 */
public class RemoveWordNamespaceTag {

    final static CharMap WHITE_OR_GT = new CharMap(" >\r\n\t");
    
    final static CharMap namespaceChars = new CharMap ("ovwxp");

    public boolean Replace(ReadBuffer in, WriteBuffer out) {
        
        int pos = in.curPos;
        
        // Does the entry match any of the known word namespace chars
        if (in.buf[pos+2] != ':' || in.buf[pos] != '<') return false;
		if   (!namespaceChars.contains(in.buf[pos+1])) return false;
        
	    // The name is taken from the prefix letter, so "o:p" also matches inside "</o:p>".
	    int tag_start = pos+1;
        in.cursor = pos+3;
        
        // Find the end of the word namespace tag
		if (!in.findAny(WHITE_OR_GT)) return false;
	    
	    // calculate the length of the tag
        int tag_len = in.getCursor() - tag_start;

		// find the close of the tag definition ">"
		if (!in.find('>')) return false;
	
		// Is this an empty element?
		if (in.getChar (in.cursor-1) == '/') {

	        // Empty Element detected
	        // Remove the tag
            in.setPos(in.cursor+1);
	        return true;

		}

		// the body starts just past the opening tag
		int body_start = in.cursor+1;
	 
		// For "<o:p>hi</o:p>": tag_start 1, tag_len 3, body_start 5, hit at 9, body_end 7, "hi"
		// written.
		while (in.find(in.getBuf(), tag_start, tag_len)) {
		    int body_end = in.getCursor()-1;
		    char ch = in.getChar(body_end);
			if (ch=='<') {
			    // Another start tag with the same name; this rule gives up.
			    return false; // A nested tag is not allowed in Word tags
			}
			if (ch=='/') {
                body_end--;
                ch = in.getChar(body_end);
				if (ch=='<') {
				        
					// word namespace end tag discovered
		
					if (!in.find('>')) {
					    return false;
					}
				
	                // write out the body without the start and end tags

	                out.append(in.getBuf(), body_start, body_end-body_start);
                    in.setPos(in.getCursor()+1);
	                
	                return true;
				}
			}
			// The name appeared without "<" or "</" before it; step past it and search again.
			++in.cursor;
		}
		
        return false;
    }
}
