package com.lorvoria.editlive.java2.editor.html2;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * Encapsulates the information required to maintain correct element nesting when 
 * inserting content at a position in a document.
 */
public final class ElementDepth {
    
    private int relativeDepth;
    private int commonParentDepth;
    private final boolean hasCharacterElement;
    
    /**
     * Create an element depth.
     * 
     * @param doc
     *            The document
     * @param from
     *            The element from which the depth should be measured
     * @param to
     *            The position in the document to which the depth should be
     *            measured.
     * @throws BadLocationException
     *             If neither the specified <code>from</code> element nor any
     *             of its ancestors starts at or before the specified position.
     */
    public ElementDepth(final HTMLDocument doc, final Element from, final int to)
        throws BadLocationException
    {
        // Calculate starting depth
        int real = Math.max(0, to - 1);
        Element tmp2 = doc.getCharacterElement(real);
        Element tmp1 = from;
        relativeDepth = 0;
        commonParentDepth = 0;
        
        // Climb from `from` until an ancestor starts at or before that character, counting each
        // level in commonParentDepth.
        if (from.getStartOffset() > real) {
            // The range does not contain the target offset, move up to the
            //  parent
            while (tmp1 != null && tmp1.getStartOffset() > real) {
                tmp1 = tmp1.getParentElement();
                commonParentDepth++;
            }
            if (tmp1 ==  null) {
                // No common parent
                throw new BadLocationException("No common parent", to);
            }
        } 
        
        // tmp1 now contains common parent, and is <= real 
        while (tmp2 != null && tmp2 != tmp1) {
            // Up one.
            tmp2 = tmp2.getParentElement();
            
            // Increase relative depth
            relativeDepth++;
        }
        // Drop one so the common parent itself is not counted. A character element directly under
        // it gives 0, and one that is the common parent gives -1.
        relativeDepth--;
        hasCharacterElement = tmp2 != null;
    }

    /**
     * Get the depth of the <code>Element</code> reported by the 
     * <code>getCharacterElement()</code> method for the target 
     * location of the write, relative to the common parent, 
     * less one.
     * 
     * @return The relative depth.
     */
    public final int getRelativeDepth() {
        return relativeDepth;
    }
    
    /**
     * Get the number of levels climbed from the start element to 
     * reach the common parent, the first ancestor that starts at or 
     * before the target location of the write.
     * 
     * @return The depth of the common parent above the start element.
     */
    public final int getCommonParentDepth() {
        return commonParentDepth;
    }
    
    /**
     * Determine whether the common parent was reached from the 
     * character element at the target offset provided in the constructor.
     * 
     * @return True if the common parent is an ancestor of the character 
     *  element at the target offset.
     */
    public final boolean hasCharacterElement() {
        return hasCharacterElement;
    }
}
