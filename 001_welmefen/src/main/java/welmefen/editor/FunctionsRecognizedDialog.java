package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;
import welmefen.util.OptionsInfo;

/**
   Dialog for editing the list of function names that are recognized
   automatically.
*/
public class FunctionsRecognizedDialog extends JDialog implements ActionListener{
    private JPanel		button_panel		= new JPanel();
    private JButton		ok					= new FixedSizeButton("OK");
    private JButton		cancel				= new FixedSizeButton("Cancel");
    private JButton		help				= new FixedSizeButton("Help");
    private JButton		remove				= new FixedSizeButton("Remove");
    private JButton		restore_defaults	= new FixedSizeButton("Restore Defaults");
    private JPanel		list_panel			= new JPanel();
    private JLabel		list_label			= new JLabel("Functions:");
    private JList		function_list;
    private static SortedListModel list_model;
    private JScrollPane	list_scroll;
    private JPanel		addnew_panel		= new JPanel();
    private JLabel		addnew_label		= new JLabel("New function:");
    DefaultComboBoxModel combo_model		= new DefaultComboBoxModel();
    private JComboBox	addnew_combo		= new JComboBox(combo_model);
    private JButton		add					= new FixedSizeButton("Add");
    private EditTopWindow editorWindow;
    private StyleEditorPanel editorPanel;
    private static String[] functionListDefault = BoxUtilities.
          DEFAULT_FUNCTION_NAMES;  // initialized default autorecognized functions list
    private static String[] functionListCust		= new String[0]; // customized user list of autorecognized functions
    private static OptionsInfo fileInfo;
    static {
      if (ApplicationInfo.getPrefDir().length() > 0)
        fileInfo = new OptionsInfo(getFunctionsFilePath());
    }

    /**
     * Orders the list by the string form of each entry, using the default locale's collation.
     * Because the TreeSet uses this comparator, two names that collate as equal count as one entry
     * and only the first is kept.
     */
    private static Comparator USEFUL_COMPARATOR = new Comparator() {
        /**
         * Compares the string forms of two objects.
         *
         * @param a The first object being compared.
         * @param b The second object being compared.
         *
         * @return A value indicating whether <var>a</var> should precede
         * or follow <var>b</var>.
         */
        public int compare(Object a, Object b)
        {
            String aStr = a.toString();
            String bStr = b.toString();
            // use the default locale for sorting
            Collator c = Collator.getInstance();
            return c.compare(aStr, bStr);
        }
    };

    /**
       Constructor for FunctionRecognizedDialog when EditTopWindow is a frame.
       @param sep the StyleEditorPanel opening the dialog.
     Note: parent should be a super class of EditTopWindow, such as a Frame
       @param parent The parent's Frame
     */
    public FunctionsRecognizedDialog(StyleEditorPanel sep, Frame parent){
        super(parent, "Functions Recognized", true);
        this.editorPanel = sep;
        editorWindow = (EditTopWindow)parent;
        initUI();
    }
    /**
       Constructor for FunctionRecognizedDialog when EditTopWindow is a dialog.
       @param sep the StyleEditorPanel opening the dialog.
     Note: parent should be a super class of EditTopWindow, such as a Dialog
       @param parent The parent's Dialog
     */
    public FunctionsRecognizedDialog(StyleEditorPanel sep, Dialog parent) {
        super(parent, "Functions Recognized", true);
        this.editorPanel = sep;
        editorWindow = (EditTopWindow)parent;
        initUI();
    }

    /**
       Constructor for FunctionRecognizedDialog when EditTopWindow is a JApplet.
       @param sep the StyleEditorPanel opening the dialog.
       @param parent The parent's Frame
       @param applet the JApplet, which should be the EditTopWindow
     */
    public FunctionsRecognizedDialog(StyleEditorPanel sep, Frame parent, JApplet applet){
      super(parent, "Functions Recognized", true);
      this.editorPanel = sep;
      editorWindow = (EditTopWindow)applet;
      initUI();
    }
    /**
     * Builds the list and the layout. list_model is static and is replaced here, so the static
     * helpers (fillList, getCommaSepList) always act on the list of the most recently built
     * dialog.
     */
    private void initUI()
    {
        // initialize list to be sorted
        list_model = new SortedListModel(this);
        function_list = new JList(list_model);
        list_scroll = new JScrollPane(function_list,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The file is read before the list is filled. Names read here go to BoxUtilities and
        // functionListCust, and appear in this list. Applet hosts skip the file.
        if(!(editorWindow instanceof JApplet))
            readFunctionsFromFile();
        // A customized list, once read, replaces the defaults entirely rather than adding to them.
        if(functionListCust.length!=0)  // there is some change made to default
            fillList(functionListCust);
        else {
            fillList(functionListDefault);
        }
        setBackground(editorWindow.getSchemeColor());
        this.setFont(UIConstants.DIALOG_FONT);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        GridBagConstraints c = new GridBagConstraints();
        //list panel
        function_list.setBorder(new EmptyBorder(1, 3, 0, 3));
        list_panel.setLayout(new GridBagLayout());
        list_scroll.setPreferredSize(new Dimension(155, 180));
        c.insets = new Insets(5, 5, 3, 5);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        list_label.setFont(UIConstants.DIALOG_FONT);
        c.gridwidth = GridBagConstraints.REMAINDER;
        list_panel.add(list_label, c);
        c.insets = new Insets(3, 5, 3, 5);
        list_panel.add(list_scroll, c);
        contentPane.add(list_panel, BorderLayout.WEST);
        //button panel
        button_panel.setLayout(new GridBagLayout());
        button_panel.setBackground(editorWindow.getSchemeColorDark());
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 0, 3, 5);
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        button_panel.add(ok, c);
        c.insets = new Insets(1, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(cancel, c);
        c.insets = new Insets(1, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(help, c);
        c.insets = new Insets(3, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        // A spacer 40 pixels taller than Help that separates OK/Cancel/Help from Remove/Restore
        // Defaults.
        JPanel transit_panel = new JPanel();
        transit_panel.setPreferredSize(new Dimension(help.getPreferredSize().width, help.getPreferredSize().height+40));
        transit_panel.setMinimumSize(help.getMinimumSize());
        transit_panel.setBackground(this.getBackground());
        button_panel.add(transit_panel, c);
        c.insets = new Insets(1, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(remove, c);
        c.insets = new Insets(1, 0, 0, 5);
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        button_panel.add(restore_defaults, c);
        contentPane.add(button_panel, BorderLayout.EAST);
        //add new panel
        addnew_panel.setLayout(new GridBagLayout());
        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        addnew_label.setFont(UIConstants.DIALOG_FONT);
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        addnew_panel.add(addnew_label, c);
        c.weightx = 0.0;
        // RELATIVE puts the combo next to the Add button on the same row. REMAINDER below ends the
        // row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        addnew_combo.setPreferredSize(new Dimension(152, 20));
        addnew_combo.setEditable(true);
        c.insets = new Insets(0, 5, 5, 5);
        addnew_panel.add(addnew_combo, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add.setPreferredSize(help.getPreferredSize());
        add.setMinimumSize(help.getMinimumSize());
        addnew_panel.add(add, c);
        contentPane.add(addnew_panel, BorderLayout.SOUTH);
        //register listeners
        ok.addActionListener(this);
        cancel.addActionListener(this);
        help.addActionListener(this);
        remove.addActionListener(this);
        restore_defaults.addActionListener(this);
        add.addActionListener(this);
        pack();
        setResizable(false);
    }
    public void actionPerformed(ActionEvent ae)
    {
        Object src = ae.getSource();
        if(src == ok)
            okButtonClicked();
        else if(src == cancel)
            cancelButtonClicked();
        else if(src == help)
            helpButtonClicked();
        else if(src == remove)
            removeButtonClicked();
        else if(src == restore_defaults)
            restoreButtonClicked();
        else if(src == add)
            addButtonClicked();
        else if(src == addnew_combo) {

        }
    }

    /**
     * Applies the list in its sorted order. Nothing is written to disk here.
     */
    void okButtonClicked()
    {
        String[] functionList = new String[list_model.getSize()];
        int i = 0;
        for(Iterator it = list_model.iterator(); it.hasNext(); i++) {
            functionList[i] = it.next().toString();
        }
        BoxUtilities.setAutoFunctionNameList(functionList);
        functionListCust = functionList;
        hide();
    }

    /**
     * Puts back the last applied list in list_model, then hides the dialog.
     */
    void cancelButtonClicked() {
        list_model.clear();
        fillList(functionListCust.length != 0 ? functionListCust : functionListDefault);
        hide();
    }

    void helpButtonClicked()
    {
        HelpInfo.launchHelp(this, "O8402", "InsertSymbol");
    }

    /**
     * Each removed name goes back into the combo so it can be added again. The combo is rebuilt
     * and sorted case-insensitively, for example "Cos","arg" becomes "arg","Cos".
     */
    void removeButtonClicked() {
        Object[] selection = function_list.getSelectedValues();
        Vector combo_newContents = new Vector();
        for(int i = 0; i < selection.length; i++) {
            String toRemove = (String)selection[i];
            // remove from main list
            removeFunction(toRemove);
            // add to combo list since it has been removed
            combo_newContents.addElement(toRemove);
        }
        for(int i=0; i < combo_model.getSize(); i++) {
            combo_newContents.addElement((String)combo_model.getElementAt(i));
        }
        this.addnew_combo.removeAllItems();
        Collections.sort(combo_newContents, String.CASE_INSENSITIVE_ORDER);
        for (Iterator it = combo_newContents.iterator(); it.hasNext();){
          combo_model.addElement(it.next());
        }
        // Index -1 leaves the combo with no selection, so the editor is empty.
        this.addnew_combo.setSelectedIndex( -1);
        function_list.clearSelection();
    }

    void restoreButtonClicked() {
      list_model.clear();
      list_model.addAll(functionListDefault);

    }

    /**
     * The combo is editable, so the selected item is the typed text or a name picked from the
     * combo. If it came from the combo it is removed there.
     */
    void addButtonClicked() {
        String toAdd = (String)addnew_combo.getSelectedItem();
        if (toAdd == null)
            return;
        addFunction(toAdd);
        combo_model.removeElement(toAdd);
        addnew_combo.setSelectedIndex( -1);
    }
    /**
     * Adding a name that is already present leaves the list unchanged. The existing entry is still
     * selected and scrolled into view.
     */
    protected void addFunction(String function) {
        list_model.addElement(function);
        // flash the unique element, after sorting,
        // to show they've been added
        function_list.setSelectedValue(function, true);
    }
    protected void removeFunction(String function) {
        list_model.removeElement(function);
    }
    protected static void fillList(String[] elements)
    {
        list_model.addAll(elements);
    }

    /**
     * Joins the names with commas and no spaces, for example {"cos","sin"} gives "cos,sin". The
     * sorted list is used once a dialog has been built. Before that, the customized array is used,
     * or the defaults if it is empty. Commas are not escaped, so a name containing one is split
     * when read back.
     */
    public static String getCommaSepList() {
        String ret = "";
        if(list_model!=null){
          Iterator func_list = list_model.iterator();
          if (func_list.hasNext()) {
            ret = func_list.next().toString();
          }
          while (func_list.hasNext()) {
            ret=ret+","+func_list.next().toString();
          }
        }
        else{
            if(functionListCust.length>0) {
              ret=functionListCust[0];
            for (int i = 1; i < functionListCust.length; i++) {
              ret = ret + "," + functionListCust[i];
            }
            }
            else{
              // The default list is assumed to have at least one entry.
              ret = functionListDefault[0];
              for (int i = 1; i < functionListDefault.length; i++) {
                ret = ret + "," + functionListDefault[i];
              }
            }
        }
        return ret;
    }
    /**
     * A missing "functions" option keeps the current lists. A stored list that parses to nothing
     * empties functionListCust, so the next dialog starts from the defaults, while BoxUtilities
     * keeps its current names.
     */
    public static void readFunctionsFromFile() {
        String tempFL;
        if (fileInfo != null) {
          fileInfo.readOptions();
          tempFL = fileInfo.getOption("functions");
          if (tempFL != null) { // null if no stored function list
            functionListCust = processFunctionsList(tempFL);
            if (functionListCust.length > 0) {
              BoxUtilities.setAutoFunctionNameList(functionListCust);
            }
          }
        }
    }

    /**
     * Reads the function list from a comma-separated string and, if it is not
     * empty, sets it as the list of automatically recognized function names.
     * @param funcList comma-separated function names
     */
    public static void readFunctionsFromString(String funcList) {
        functionListCust = processFunctionsList(funcList);
        if (functionListCust.length > 0) {
          BoxUtilities.setAutoFunctionNameList(functionListCust);
        }
    }
    /**
     * StringTokenizer skips empty fields and each token is trimmed. " sin ,, cos" gives
     * {"sin","cos"}. A field holding only spaces gives "". An empty string gives a zero-length
     * array.
     */
    private static String[] processFunctionsList(String funcListString) {
        StringTokenizer st = new StringTokenizer(funcListString, ",");
        int tokenCount = st.countTokens();
        String[] functionsL = new String[tokenCount];
        // read function names into functionList, trimming leading/trailing whitespace
        int i = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            functionsL[i++] = token.trim();
        }
        return functionsL;
    }
    /**
       Write the list of functions recognized to the functions preferences file.
       @param comp not used.
       @return true if the list was written, otherwise false
    */
    public static boolean writeFunctions(Component comp) {
        boolean wroteOptions = false;
        String commaSepList = getCommaSepList();
        // write to disk if there are prefs
        if (fileInfo != null) {
          fileInfo.setOption("functions", commaSepList);
          wroteOptions = fileInfo.writeOptions();
        }
        return wroteOptions;
    }

    /**
     * Calculate the full path to the function file
     * @return the preferences directory followed by the function file name
     */
    public static String getFunctionsFilePath() {
      // Plain concatenation with no separator inserted between the directory and the file name.
      return (ApplicationInfo.getPrefDir() +
              ApplicationInfo.getfunctionFileName());
    }

    /**
     * A list model backed by a TreeSet, so entries are always sorted and never duplicated.
     */
    private static class SortedListModel extends AbstractListModel {
        // elements kept sorted by USEFUL_COMPARATOR
        private TreeSet model;
        private final FunctionsRecognizedDialog owner;
        public SortedListModel(FunctionsRecognizedDialog dialog) {
            owner = dialog;
            model = new TreeSet(USEFUL_COMPARATOR);
        }
        // ListModel methods
        public int getSize() {
            return model.size();
        }
        public Object getElementAt(int index) {
            // Copies the whole set on every call, so each lookup costs O(n).
            return model.toArray()[index];
        }
        // Other methods
        public void addElement(Object element) {
            if (model.add(element)) {
                // Only fired when the set actually changed. The event covers the whole range,
                // because an insertion can shift every later index.
                fireContentsChanged(this, 0, getSize());
            }
        }
        public void addAll(Object elements[]) {
            List ulist = Arrays.asList(elements);
            model.addAll(ulist);
            // Fired even when every element was already present.
            fireContentsChanged(this, 0, getSize());
        }
        public void clear() {
            model.clear();
            fireContentsChanged(this, 0, getSize());
        }
        public boolean contains(Object element){
            return model.contains(element);
        }
        public Object firstElement() {
            // Throws NoSuchElementException when the model is empty, as does lastElement.
            return model.first();
        }
        public Iterator iterator() {
            return model.iterator();
        }
        public Object lastElement() {
            return model.last();
        }
        public boolean removeElement(Object element) {
            boolean removed = model.remove(element);
            if (removed) {
                // Reported over the new, shorter range, from 0 to the current size.
                fireContentsChanged(this, 0, getSize());
            }
            return removed;
        }
    }
}
