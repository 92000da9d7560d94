/*
 * Backs a three-column Swing table that lists the links needing attention: each invalid link, plus
 * each link marked changed whose status is not checked or valid. The columns hold the ignore flag,
 * the URL and the status. As an Observer, each notification carries a Link. A link already shown
 * gets its row refreshed in place, and a link not yet shown is added as a new row when it is
 * invalid. The model also keeps a count of unchecked links: filterErrors sets it,
 * fireTableRowStatusChanged lowers it, and LinkTableModelListener raises or lowers it on status
 * cell events.
 */
package com.lorvoria.editlive.plugins.linkchecker;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class LinkTableModel extends AbstractTableModel implements Observer {
    /**
     * Column indexes, with the ignore column first; COLS must equal the number of indexes.
     */
    public static final int COLS = 3;
    public static final int URL = 1;
    public static final int STATUS = 2;
    public static final int IGNORE = 0;

    /**
     * Links shown in the table, one per row and in row order; each element is a Link.
     */
    List _errorLinks;
    
 

    /**
     * Number of links whose status is not checked; decrementUncheckedLinks never takes it below
     * zero.
     */
    int uncheckedLinks;
    /**
     * Constructor using given URLList
     * @param errorLinks
     */
    public LinkTableModel(List errorLinks) {
        // Resets the unchecked count and keeps only the links that filterErrors selects.
        _errorLinks = filterErrors(errorLinks, false);
    }
    /**
     * Constructor not using URLList
     */
    public LinkTableModel() {
        _errorLinks = new ArrayList();
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable,
     *      java.lang.Object)
     */
    public void update(Observable o, Object arg) {
        // The argument must be a Link or the cast throws; the Observable itself is not used.
        fireTableRowStatusChanged((Link) arg);
    }

  
    public int getUncheckedLinks() {
        return uncheckedLinks;
    }
           
    public void incrementUncheckedLinks() {
        uncheckedLinks++;
    }

    public void decrementUncheckedLinks() {
        if (uncheckedLinks > 0) {
           uncheckedLinks--;
        }
    }
    


    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return COLS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return _errorLinks.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A single space is returned for a row past the end or for an unknown column.
        Object ret = " ";

        if (rowIndex < getRowCount()) {
            Link link = (Link) _errorLinks.get(rowIndex);

            switch (columnIndex) {
            case URL:
                    ret =  link.getUrl();
                    break;
            case STATUS:
                    ret = Integer.valueOf(link.getStatus());
                    break;
            case IGNORE:
                    // The box is ticked when the link status equals Link.IGNORE.
                    ret = Boolean.valueOf(link.getStatus() == Link.IGNORE);
                    break;
            }
        }

        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object,
     *      int, int)
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Only the URL column changes the link. An edit of the ignore column just fires the cell
        // event, and LinkTableModelListener acts on it. For a URL edit, the status cell event
        // fires before the URL cell event, so listeners see the status change first.
        switch(columnIndex) {
        case URL:
            //change url in table
            getLinkForRow(rowIndex).setUrl((String) value);
            //make new status unknown
            fireTableCellUpdated(rowIndex, STATUS);
            break;
        }

        // Fired for every column, including the URL column after its status event.
        fireTableCellUpdated(rowIndex, columnIndex); 
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == URL) || (columnIndex == IGNORE);
    }

    static Class booleanClass;

    static Class stringClass;

    static Class integerClass;

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int columnIndex) {
        Class ret = null;

        switch (columnIndex) {
        case IGNORE:
            // Each Class is created on first use and cached in its static field. The component
            // type of an empty array is the element class, for example Boolean for IGNORE, which
            // lets JTable draw the column as a check box.
            if (null == (ret = booleanClass)) {
                ret = booleanClass = new Boolean[0].getClass()
                        .getComponentType();
            }
            break;
        case STATUS:
            if (null == (ret = integerClass)) {
                ret = integerClass = new Integer[0].getClass()
                        .getComponentType();
            }
            break;
        case URL:
        // Any column other than IGNORE and STATUS reports String.
        default:
            if (null == (ret = stringClass)) {
                ret = stringClass = new String[0].getClass()
                        .getComponentType();
            }
            break;
        }

        return ret;
    }

    /**
     * Filters non error urls from the table
     * @param urls
     * @param refresh when false the unchecked link count is reset first
     * @return the links to show in the table
     */
    protected List filterErrors(List urls,  boolean refresh) {
        List errors = new ArrayList();
        // With refresh true the old count is kept, and every unchecked link is counted again on
        // top of it.
        if (!refresh) {
             uncheckedLinks = 0;   
        }
        // For example, an unchanged link that is not checked is left out of the result but still
        // adds one to the count, while an invalid link is always kept.
        for (Iterator iter = urls.iterator(); iter.hasNext();) {
            Link link = (Link) iter.next();
           
            // invalid link
            if (link.getStatus() == Link.INVALID) {
                errors.add(link);
            }
            else 
            if (link.getStatus() == Link.NOT_CHECKED && link.isChanged()) {
                errors.add(link);
            }
            else 
            if (link.getStatus() == Link.VALID && link.isChanged()) {
                errors.add(link);
            }  
            // not yet checked
            if (link.getStatus() == Link.NOT_CHECKED) { 
                 uncheckedLinks++;
            }
        
         
        }

        return errors;
    }

    public void refreshTable() {
        // The input is the current row list, so refiltering can only drop rows.
        _errorLinks = filterErrors(_errorLinks, true);
        // A TableModelEvent built from the source alone covers all rows and all columns.
        fireTableChanged(new TableModelEvent(this));
    }

    public Link getLinkForRow(int rowIndex) {
        return (Link) _errorLinks.get(rowIndex);
    }

    int fireTableRowStatusChanged(Link changedLink) {
        // Returns -1 when the link is not shown; indexOf matches by equals on Link.
        int index = _errorLinks.indexOf(changedLink);

        if (index >= 0) {
            fireTableCellUpdated(index, STATUS);
        } else {
            // A link that is not shown is taken to have finished checking, so the unchecked count
            // drops by one, floored at zero.
            decrementUncheckedLinks();
	    //add the row if it is an error link
            if (changedLink.getStatus() == Link.INVALID) {
                // Only invalid links are added; any other result just redraws the table.
                _errorLinks.add(changedLink);
            }           
            fireTableChanged(new TableModelEvent(this));
        }

        return index;
    }

    /**
     * Counts only rows whose status is invalid; changed rows that are valid or unchecked are not
     * counted.
     */
    public int getInvalidLinksCount() {
        int count = 0;

        for (Iterator iter = _errorLinks.iterator(); iter.hasNext();) {
            Link link = (Link) iter.next();    
            if (link.getStatus() == Link.INVALID) {
            count++;
            }
        }

        return count;
    }
}
