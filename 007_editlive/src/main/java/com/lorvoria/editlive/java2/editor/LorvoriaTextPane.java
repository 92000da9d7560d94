package com.lorvoria.editlive.java2.editor;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * An LorvoriaTextPane is a wrapper for the JTextPane whose default
 * scrollRectToVisible behaviour can be turned off per instance by making it a
 * validate root.
 */
public class LorvoriaTextPane extends JTextPane
{

    private boolean validateRoot = false;

    /**
     * The kit is shared by all panes. JTextPane's constructor obtains its kit through
     * createDefaultEditorKit, so this field must be set before any instance is constructed.
     */
    private static EditorKit editorKit;
    private static final Object lock = new Object();

    private LorvoriaTextPane(boolean validateRoot) 
    {
        super();
        this.validateRoot = validateRoot;
        this.setEditorKit(editorKit);
    }

    /**
     * Creates and returns an LorvoriaTextPane instance.
     * 
     * @param kit the EditorKit to set as the editor kit for the instance.
     * @param validate true to make the pane a validate root and disable the
     *            default scroll behaviour.
     * 
     * @return the new instance.
     */
    public static LorvoriaTextPane create(EditorKit kit, boolean validate) 
    {
        LorvoriaTextPane tp;
        synchronized(lock) 
        {
            // The lock keeps concurrent create calls from swapping the kit between this assignment
            // and construction. Later calls to createDefaultEditorKit on any pane return the most
            // recently passed kit.
            editorKit = kit;
            tp = new LorvoriaTextPane(validate);
        }

        return tp; 
    }


    /**
     * @return the editorKit being used.
     */
    public EditorKit createDefaultEditorKit() 
    {
        return editorKit;
    }

    /**
     * Indicates whether this pane is a validate root. When it is, the default
     * scroll behaviour is disabled.
     * 
     * @return true if this pane is a validate root else false.
     */
    public boolean isValidateRoot() 
    {
        return this.validateRoot;
    }

    /**
     * Parent implementation overriden to disable scrolling when this pane is
     * a validate root.
     * 
     * @param r the rectangle to scroll to.
     */
    public void scrollRectToVisible(Rectangle r) {
        // A validate root ignores every scroll request, including caret-driven ones.
        if(!this.validateRoot) 
        {
            super.scrollRectToVisible(r);
        }
    }


    /**
     * Returns the content of the editor pane as an HTML Fragment
     * 
     * @return the HTML Fragment corresponding to this LorvoriaTextPane, or null
     * if it could not be written.
     */
    public String getText() 
    {
        HTMLDocument doc = (HTMLDocument) this.getDocument();
        String htmlFragment = null;
        try 
        {
            StringWriter writer = new StringWriter();
            // Swing documents end with an implied newline, so getLength() + 1 reaches the end of
            // the root element.
            HtmlFragmentWriter htmlWriter = new HtmlFragmentWriter(writer, doc, 0, doc.getLength() + 1);
            htmlWriter.write();
            htmlFragment = writer.toString();
            // The trailing empty paragraph is stripped only on Apple 1.3 VMs.
            if(System.getProperty("java.version").startsWith("1.3") && (System.getProperty("java.vm.vendor").toLowerCase()).indexOf("apple") >= 0)
            {
                htmlFragment = stripEmptyParagraph(htmlFragment);
            }
        } 
        catch (Exception e) 
        {
            // Any write failure yields null instead of a partial fragment.
            e.printStackTrace();
            htmlFragment = null;
        }

        return htmlFragment;
    }

    /**
     * Sets the content of this LorvoriaTextPane to the passed in HTMLFragment.
     * 
     * @param htmlFragment the HTMLFragment to set as the content of this
     * LorvoriaTextPane.
     */

    public void setText(String htmlFragment) 
    {
        try 
        {
            Document doc = this.getDocument();
            // The old content is removed before reading, so a read failure leaves the pane without
            // the old content.
            doc.remove(0, doc.getLength());
            StringReader reader = new StringReader(htmlFragment);
            this.getEditorKit().read(reader, doc, 0);
        } 
        catch (Exception e) 
        {
            System.err.println("Error occured while trying to setText: ");
            e.printStackTrace();
        }
    }

    /**
     * Removes an empty &lt;p&gt; element that sits right before the
     * &lt;/body&gt; tag of an html fragment.
     * 
     * @param htmlFragment the fragment to parse.
     * 
     * @return the passed in fragment if there is no empty &lt;p&gt; element
     * else the same fragment without the &lt;p&gt; element.
     */
    protected String stripEmptyParagraph(String htmlFragment)
    {

        // Example: "<body><p>x</p><p></p></body>" becomes "<body><p>x</p></body>", while
        // "<body><p></p></body>" is returned unchanged.
        int end, start, bodyIndex = 0;
        if(htmlFragment.toLowerCase().lastIndexOf("</body") > -1)
        {
            bodyIndex = htmlFragment.toLowerCase().lastIndexOf("</body") - 1;
            start = htmlFragment.toLowerCase().lastIndexOf("<", bodyIndex);
            if(htmlFragment.substring(start, start + 3).equalsIgnoreCase("</p"))
            {
                end = htmlFragment.toLowerCase().lastIndexOf(">", start) + 1;
                // end == start when the last </p> directly follows a '>', meaning the paragraph
                // has no text.
                if(end == start)
                {
                    // This finds the tag before the empty paragraph's opening tag. If that tag is
                    // <body, the empty paragraph is the only content and is kept.
                    start = htmlFragment.toLowerCase().lastIndexOf("<", htmlFragment.toLowerCase().lastIndexOf("<", end - 1) - 1);
                    if(htmlFragment.substring(start, start + 5).equalsIgnoreCase("<body")) //nothing else in document, leave it
                    {
                        return htmlFragment;
                    }
                    else // an empty paragraph is left before the end of the body; take it out
                    {
                        // Only the exact lower-case string "<p></p>" is removed, and it is the
                        // last occurrence in the fragment.
                        start = htmlFragment.toLowerCase().lastIndexOf("<p></p>");
                        if(start >= 0)
                        {
                            int nStart = start, nEnd = nStart + "<p></p>".length();
                            StringBuffer sb = new StringBuffer();
                            sb.append(htmlFragment.substring(0, nStart));
                            sb.append(htmlFragment.substring(nEnd));
                            htmlFragment = sb.toString();
                        }
                    }
                }
            }
        }
        return htmlFragment;
    }



    /**
     * Calls Parents's paste() method and then reloads the content of the pane
     * from its own HTML.
     */

    public void paste()
    {
        super.paste();
        // Pasted content is written out and read back once, so it passes through the same writer
        // and reader as saved content.
        this.setText(this.getText());

    }
    /**
     * Returns the View for X, Y coordinates of a Mouse Hit Point
     * 
     * @param point X,Y point.
     * 
     * @return the View corresponding to the X,Y point.
     */
    public View viewAt(Point point) 
    {
        return viewAt(point, null);
    }

    /**
     * Returns the View for X, Y coordinates of a Mouse Hit Point
     * 
     * @param point X,Y point.
     * @param viewMap a Map that receives each view in the traversal path as a
     * key and its allocation as the value, from the root view down to the
     * leaf-level view containing point. May be null.
     * 
     * @return the View corresponding to the X,Y point.
     */

    public View viewAt(Point point, Map viewMap) 
    {
        View rootView = getUI().getRootView(this);
        Shape currentShape = getTextBounds();

        if(viewMap!=null)
        {
            viewMap.put(rootView, currentShape); //Root allocation
        }
        // The descent goes from the root toward a leaf, always taking the first child whose
        // allocation contains the point.
        while (rootView != null && rootView.getViewCount() > 0)
        {
            View previousView = rootView;
            for(int i=0; i< rootView.getViewCount();i++)
            {
                Shape childAlloc = rootView.getChildAllocation(i, currentShape);
                if(childAlloc!=null && childAlloc.contains(point))
                {
                    currentShape = childAlloc;
                    rootView = rootView.getView(i);
                    if(viewMap!=null)
                    {
                        viewMap.put(rootView, currentShape);
                    }
                    break;
                }
            }
            // When no child contains the point, the current view is returned even if it is not a
            // leaf.
            if(previousView==rootView) // no child contains the point
            {
                return rootView;
            }
        }
        return rootView;

    }

    /**
     * Returns the Rectangular Shape of the TextPane View.
     * 
     * @return the Rectangular Shape of the TextPane View, or null if the pane
     * has no size.
     */


    protected Rectangle getTextBounds()
    {
        Rectangle r = getBounds();
        if(r.width > 0 && r.height > 0)
        {
            // Bounds are in parent coordinates, so x and y are reset before the insets are
            // applied. Example: a 200x100 pane with 3-pixel insets gives (3, 3, 194, 94).
            r.x = r.y = 0;
            Insets insets = getInsets();
            r.x += insets.left;
            r.y += insets.top;
            r.width -= insets.left + insets.right;
            r.height -= insets.top + insets.bottom;
            return r;
        }
        return null;
    }



}
