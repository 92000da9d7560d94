package com.lorvoria.editlive.common.a;

import com.lorvoria.editlive.common.UndoObject;

import org.b.c.i;

/**
 * This extends {@link UndoObject} to add support for keeping track of an
 * editor and it's associated page.
 */
public class UndoEntry extends UndoObject
{
    /**
     * Holds reference to dom snapshot.
     */
    private i dom;

    /**
     * Holds reference to the pageId.
     */
    private String pageId;

    /**
     * Holds the args passed when the command was executed
     */
    private Object[] args;

    /**
     * This creates an {@link UndoEntry} for a given page. The undo entry
     * records the page, the command arguments, a snapshot of the DOM and
     * the location of the edit in the text.
     * 
     * @param pageId the pageId
     * @param args the command arguments
     * @param description the description of the undo entry
     * @param dom the DOM snapshot, may be <code>null</code>
     * @param start start of the edit
     * @param end end of the edit
     */
    public UndoEntry(String pageId, Object[] args, String description, i dom, int start, int end)
    {
        // The description, start and end are held by UndoObject; this class adds only the page id,
        // the command arguments and the DOM snapshot.
        super(description, start, end);
        this.dom = dom;
        this.pageId = pageId;
        this.args = args;
    }

    /**
     * Retrieve Document snapshot.
     * 
     * @return Document
     */
    public i getDom()
    {
        // May be null when the entry was recorded without an XML filter, and is passed to setDOM
        // as it is.
        return dom;
    }

    /**
     * Retrieve page ID associated with UndoEntry.
     * 
     * @return String - corresponding page ID
     */
    public String getPageId()
    {
        return pageId;
    }

    /**
     * Retrieve the arguments passed to the source command when the object
     * was created.
     *
     * @return the arguments
     */
    public Object[] getArgs()
    {
        // The array is returned as stored, so a caller that changes it changes this entry too.
        return args;
    }

}
