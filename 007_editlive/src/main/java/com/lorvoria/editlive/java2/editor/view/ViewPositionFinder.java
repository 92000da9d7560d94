package com.lorvoria.editlive.java2.editor.view;

import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Utility class to assist in determining the position of the caret.
 */
public class ViewPositionFinder implements SwingConstants
{

    /*
     * Code to handle adjustments in the caret position when the user
     * moves the caret
     */

    /**
     * Determines in a way aware of the view structure what the next
     * caret position is.
     * @param v the view to asses
     * @param pos the supposed position
     * @param b the bias associated with this position
     * @param alloc the inner area
     * @param direction either <code>NORTH</code>,<code>SOUTH</code>,
     * <code>WEST</code> or <code>EAST</code>
     * @param biasRet the actual bias for the next position
     * @return the position to use for the next visual position
     */
    public static int nextVisualPosition(View v, int pos, Position.Bias b,
        Shape alloc, int direction, Position.Bias[] biasRet)
        throws BadLocationException
    {
        boolean forward = (direction == EAST ||
            direction == SOUTH);
        boolean searchForward = forward;

        // Skip any spacer views
        int position = ((pos == -1) ? ((forward) ? 0 :
            (v.getViewCount() - 1)) : v.getViewIndex(pos, b));
        // With pos -1 the search starts at the first child going forward or the last going back.
        // Placeholder views are stepped over, and -1 is returned when none is left.
        position = skipSpacerViews(v, position, forward);
        if(position == -1 || position == v.getViewCount())
            return -1;

        int retValue = v.getView(position).getNextVisualPositionFrom(pos, b,
            v.getChildAllocation(position, alloc), direction, biasRet);

        // At the ends of a FloatAwareParagraphView a horizontal move searches the neighbouring
        // children the other way. The children are still asked with the original direction.
        if ((direction == WEST || direction == EAST) &&
            v instanceof FloatAwareParagraphView &&
            ((FloatAwareParagraphView)v).flipEastAndWestAtEnds(pos, b))
            searchForward = !forward;

        while(retValue == -1)
        {
            if(searchForward)
                position++;
            else
                position--;

            position = skipSpacerViews(v, position, searchForward);
            // Running off either end means no child can take the caret, so -1 is passed up.
            if(position < 0 || position >= v.getViewCount())
                return -1;
            // A neighbouring child is asked with pos -1, so it chooses its own first or last
            // position.
            retValue = v.getView(position).getNextVisualPositionFrom(-1, b,
                v.getChildAllocation(position, alloc), direction, biasRet);
        }
        return retValue;
    }

    private static int skipSpacerViews(View v, int position, boolean forward)
    {
        while(position >= 0 && position < v.getViewCount() &&
            (v.getView(position) instanceof PlaceholderView))
        {
            if (forward) position++; else position--;
        }

        return position;
    }
}
