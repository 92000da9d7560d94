package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

import java.util.Stack;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Walks the view tree performing a filter
 * and callback function on each element in the view tree.
 */
public final class ViewWalker {
    /**
     * Walks the view tree performing a filter
     * and callback function on each element in the view tree.
     *
     * @param root The top level view to walk from.
     * @param filter A filter for elements to be processed.
     * @param applyer A callback for elements to be processed.
     */
    public static void walk(final View root, final Function<View, Boolean> filter, final Consumer<Element> applyer) {
        //
        // Implementation: We simulate the recursion by keeping a stack of ViewFrames.
        //
        final Stack<ViewFrame> frames = new Stack<ViewFrame>();
        //
        // Initial Frame for the document's Root View.
        //
        frames.push(new ViewFrame(root));
        //
        // Run the recursion.
        //
        while (!frames.isEmpty()) {
            //
            // Take the top Frame.  We'll use and/or modify it
            // before the end of each loop.
            //
            final ViewFrame frame = frames.peek();
            //
            // If this is the first visit to this frame...
            //
            if (frame.index == 0) {
                //
                // Visit this frame's View:  Filter it and apply the Element.
                //
                if (filter.apply(frame.view)) {
                    // Runs only while index is 0, so each View is filtered exactly once, parent
                    // before its children. The callback gets the View's Element, so an Element
                    // shared by several passing Views arrives once per View.
                    applyer.apply(frame.view.getElement());
                }                
            }
            //
            // If the top Frame's current child is less than the
            // total number of the top Frame's View's child Views...
            //
            if (frame.index < frame.view.getViewCount()) {
                //
                // Create a Frame for the current child by
                // getting the child View based on the current
                // Frame's (the parent Frame's) index, then...
                //
                final ViewFrame child = new ViewFrame(frame.view.getView(frame.index));
                //
                // Increment the current Frame's index to the
                // next child/sibling after the Frame we'll push next.
                //
                frame.index = frame.index + 1;
                //
                // Push the new child's Frame to process next.
                //
                frames.push(child);
            } else {
                //
                // Pop this Frame; we're done processing it.
                //
                frames.pop();
            }
        }
    }

    /**
     * One level of the simulated recursion; the explicit stack grows with tree depth on the heap,
     * not the call stack. index is the next child to push, and after the first push it is above 0,
     * which stops a second visit.
     */
    static final class ViewFrame {
        //
        // A View within the document tree.
        //
        private final View view;
        //
        // The index for tracking which child we are
        // currently processing with respect to the above View.
        //
        private int index;

        //
        // Constructor.
        //
        private ViewFrame(final View view) {
            // index defaults to 0, meaning unvisited with the first child next.
            this.view = view;
        }
    }    
}
