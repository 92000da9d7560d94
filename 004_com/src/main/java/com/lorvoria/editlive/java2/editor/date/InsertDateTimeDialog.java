/*
 * Shows a dialog that lists the current date and time in several styles for the UI language's
 * locale and lets the user pick one. init formats a single timestamp into up to ten strings,
 * dropping any that match one already listed. It then hands the list to initUI, which lays out a
 * single-selection list above the OK and Cancel buttons. Callers register a save listener through
 * the dialog and read the chosen text with getDate.
 */
package com.lorvoria.editlive.java2.editor.date;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Class that provides a date / time selection dialog.
 */
public class InsertDateTimeDialog extends JDialog {
    
    /**
     * Holds the formatted strings; it is only assigned in initUI, which init calls from both
     * constructors.
     */
    private JList dateTimeList;
    
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);
    
    
    /**
     * Creates a new instance of InsertDateTimeDialog.
     */
    public InsertDateTimeDialog(java.awt.Frame parent) {
        super(parent);
        init();
    }
    
    public InsertDateTimeDialog(java.awt.Dialog parent) {
        super(parent);
        init();
    }
    
    /**
     * Every entry is formatted from the same Date, so all rows show the same instant. The short
     * date always comes first and is the one initUI preselects; each later style is added only if
     * its text differs from every entry so far, so when two styles print alike only one row
     * appears.
     */
    protected void init() {
        Vector dateList = new Vector();
        Date now = new Date();
        Locale loc = Languages.getLocale();
        
        dateList.add(DateFormat.getDateInstance(DateFormat.SHORT, loc).format(now));
        
        if (!dateList.contains(DateFormat.getDateInstance(DateFormat.FULL, loc).format(now))) {
            dateList.add(DateFormat.getDateInstance(DateFormat.FULL, loc).format(now));
        }
        
        if (!dateList.contains(DateFormat.getDateInstance(DateFormat.LONG, loc).format(now))) {
            dateList.add(DateFormat.getDateInstance(DateFormat.LONG, loc).format(now));
        }
        
        if (!dateList.contains(DateFormat.getDateInstance(DateFormat.MEDIUM, loc).format(now))) {
            dateList.add(DateFormat.getDateInstance(DateFormat.MEDIUM, loc).format(now));
        }
        
        // The combined entries use the medium date style with the short time style, then with the
        // full time style.
        if (!dateList.contains(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, loc).format(now))) {
            dateList.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, loc).format(now));
        }
        
        if (!dateList.contains(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, loc).format(now))) {
            dateList.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, loc).format(now));
        }
        
        // Time-only entries follow, from the shortest style to the fullest.
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.SHORT, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.SHORT, loc).format(now));
        }
        
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.MEDIUM, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.MEDIUM, loc).format(now));
        }
        
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.LONG, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.LONG, loc).format(now));
        }
        
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.FULL, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.FULL, loc).format(now));
        }
        
        initUI(dateList);
    }
    
    /**
     * Index 0 is preselected below, so getDate has a value as soon as the dialog opens with a
     * non-empty list.
     */
    protected void initUI(Vector dateList) {
        this.setResizable(false);
        this.setTitle(Languages.getString(1202));
        JLabel availableFormatsLabel = new JLabel(Languages.getString(1203));
        dateTimeList = new JList(dateList);
        dateTimeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dateTimeList.setSelectedIndex(0);
        dateTimeList.setVisibleRowCount(12);
        // The list's preferred width is 30 pixels more than its content needs, and its height
        // stays at the content height.
        dateTimeList.setPreferredSize(new Dimension(dateTimeList.getPreferredSize().width + 30,
                dateTimeList.getPreferredSize().height));
        JScrollPane dateTimeScroll = new JScrollPane(dateTimeList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        JComponent okCancelPanel = helper.createButtonPanel();
        
        // Layout
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets.top = 20;
        gridBagConstraints.insets.left = 20;
        gridBagConstraints.insets.right = 20;
        getContentPane().add(availableFormatsLabel, gridBagConstraints);
        // Label, list and buttons go in rows 0, 1 and 2 of one column; the list row has no top
        // inset, so it sits directly under its label.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets.top = 0;
        gridBagConstraints.insets.bottom = 12;
        getContentPane().add(dateTimeScroll, gridBagConstraints);
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets.bottom = 20;
        DialogLayoutUtils.layoutButtonPanel(getContentPane(),
                okCancelPanel, gridBagConstraints);
        pack();
        JComponentFactory.positionDialog(this);
    }
    
    /**
     * Returns the selected row exactly as it is displayed, ready to insert as text.
     */
    public String getDate() {
        return dateTimeList.getSelectedValue().toString();
    }
    /**
     * Delegates to the OK/Cancel helper that built the button panel, so a registered listener can
     * read getDate when the choice is saved.
     */
    public void addDialogSaveListener(ActionListener listener) {
        helper.addDialogSaveListener(listener);
    }
    
    /**
     * Delegates to the same helper, which is given the component to receive focus.
     */
    public void setReturnFocusTo(Component returnFocusTo) {
        helper.setReturnFocusTo(returnFocusTo);
    }
}
