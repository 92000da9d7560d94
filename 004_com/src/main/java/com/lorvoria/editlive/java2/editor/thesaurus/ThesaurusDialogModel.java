package com.lorvoria.editlive.java2.editor.thesaurus;

import ch.randelshofer.quaqua.JBrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A simple model class for the thesaurus dialog.  This model provides all the
 * data for the thesaurus to be displayed in a well formed JBrowser.  The
 * JBrowser can be lazily populated, with each node stating its children and
 * then only specifying synonyms for the word when it appears in the list of
 * children.
 *
 * This model also provides the required button models for the Ok, Cancel and
 * Lookup buttons.
 */
public class ThesaurusDialogModel extends MouseAdapter implements ActionListener,
        TreeSelectionListener
{
   private static final Log log = LogFactory.getLog(ThesaurusDialogModel.class);

   public static final String OK_COMMAND = "OK";
   public static final String CANCEL_COMMAND = "CANCEL";
   public static final String SEARCH_COMMAND = "SEARCH";

   private final JBrowser parentBrowser;
   private final DefaultTreeModel bModel;
   private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
   private final ThesaurusDialog parentDialog;
   private final Document searchTextDocument;
   private final ButtonModel okButtonModel = new DefaultButtonModel();
   private final ButtonModel cancelButtonModel = new DefaultButtonModel();
   private final ButtonModel searchButtonModel = new DefaultButtonModel();
   private boolean okay;
   private String outputWord;
   private ActionListener _okListener;

    /**
     * Creates a new thesaurus dialog model, storing a reference to the parent
     * frame (for the created dialog) model and initialised with search text
     * of searchText.
     * @param parent The parent of the dialog, must not be null.
     * @param searchText The string to search for in the thesaurus.
     */
    public ThesaurusDialogModel (Frame parent, String searchText)
    {
       // The search text becomes both the document content and the root node's word. The root is
       // populated at once, so the thesaurus instance must already be loaded.
       searchTextDocument = new PlainDocument();
       try
       {
          AttributeSetFactory asf = new DefaultAttributeSetFactory();
          searchTextDocument.insertString(0, searchText, asf.ordered());
       }
       catch (BadLocationException e)
       {
          log.error("Failed to insert search text.", e);
       }

       rootNode.setUserObject(searchText);
       ThesaurusTreeUtils.populateNodeWithSynonyms(rootNode);
       bModel = new DefaultTreeModel(rootNode);
       parentBrowser = new JBrowser();
       parentBrowser.addTreeSelectionListener(this);
       parentBrowser.setModel(bModel);
       parentBrowser.setName("wordListBrowser");

       okButtonModel.addActionListener(this);
       okButtonModel.setActionCommand(OK_COMMAND);

       cancelButtonModel.addActionListener(this);
       cancelButtonModel.setActionCommand(CANCEL_COMMAND);

       searchButtonModel.addActionListener(this);
       searchButtonModel.setActionCommand(SEARCH_COMMAND);

       // The dialog is created after the browser and button models, because its constructor reads
       // them from this model.
       parentDialog = new ThesaurusDialog(parent, this);

       ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           performCancel();
         }
       };
       // Escape behaves the same as Cancel.
       JComponentFactory.registerEscape(parentDialog, cancelListener);
    }

    /**
     * Sets the visibility of the thesaurus dialog.  Always sets the ok button
     * model as disabled as the currently selected list (which by default will
     * be null) is not desired as an output word for this dialog.
     * @param visible The visibility of the thesaurus dialog.
     */
    public void setVisible(boolean visible)
    {
        JComponentFactory.positionDialog(parentDialog);
       // OK stays disabled until selecting a hollow node fills it with lookups.
       okButtonModel.setEnabled(false);
       parentDialog.setVisible(visible);
    }

    /**
     * An listener for the ok, cancel and lookup button models.
     * Cancel simply terminates the dialog with a cancel output state. OK
     * displays the currently selected list item as the output word and
     * finishes the dialog, returning an OK state.  Lookup populates the tree
     * with synonyms for the current word specified in the search text field.
     */
    public void actionPerformed(ActionEvent e)
    {
       if (e.getActionCommand().equals(SEARCH_COMMAND))
       {
          performSearch();
       } else if (e.getActionCommand().equals(CANCEL_COMMAND))
       {
          performCancel();
       } else if (e.getActionCommand().equals(OK_COMMAND))
       {
          performOK();
       }
    }

   private void performCancel()
   {
      okay = false;
      dispose();
   }

   /**
    * Requires a selected path, and the selected node's text becomes the output word. setOkListener
    * must have been called before OK or a double click.
    */
   private void performOK()
   {
      final DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)parentBrowser.getSelectionPath().getLastPathComponent();
      outputWord = node.getUserObject().toString();
      okay = true;
      // The listener runs before disposal, so it can still read getOutputWord.
      _okListener.actionPerformed(null);
      dispose();
   }

   /**
    * The same root node is reused with its children replaced. The model is set again so the
    * browser redraws from the root, and OK is disabled once more.
    */
   private void performSearch()
   {
      rootNode.setUserObject(getSearchText());
      ThesaurusTreeUtils.populateNodeWithSynonyms(rootNode);
      bModel.setRoot(rootNode);
      parentBrowser.setModel(bModel);
      okButtonModel.setEnabled(false);
   }

   /**
    * Returns null on failure. A root with a null word gets no children.
    */
   private String getSearchText()
   {
      try
      {
         return searchTextDocument.getText(0, searchTextDocument.getLength());
      } catch (BadLocationException e)
      {
         log.error("Failed to retrieve search text.", e);
         return null;
      }
   }

    /**
     * Listen to selections of the ThesaurusDialog's tree.  When the items
     * appear in a way that is "hollow" populate the node with the synonyms for
     * the word that is contained in the node object.  This allows us to
     * populate nodes as needed.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
       final TreePath curPath = e.getPath();
       final DefaultMutableTreeNode node = (DefaultMutableTreeNode)curPath.getLastPathComponent();
       // Only a node whose single child is the placeholder is filled. The selection is cleared and
       // restored so the browser shows the new children. NOT_FOUND nodes have no placeholder, so
       // selecting them never enables OK.
       if (ThesaurusTreeUtils.isFakeSubList(node))
       {
          ThesaurusTreeUtils.populateNodeWithSynonyms(node);
          ((JBrowser)e.getSource()).clearSelection();
          ((JBrowser)e.getSource()).setSelectionPath(curPath);
          okButtonModel.setEnabled(true);
       }
    }

   /**
    * This word should only exist when the user has clicked the okButton and is
    * in the process of disposing the {@link ThesaurusDialog}.
    * @return The word that the user chose from the thesaurus dialog - might be
    * null if the user had simply clicked cancel
    */
   String getOutputWord()
   {
      return outputWord;
   }

   /**
    * Finds out whether the use hit ok or cancel on the {@link ThesaurusDialog}.
    * @return True if the user clicked the ok button, false if the user clicked
    * the cancel button.
    */
   public boolean isOkay()
   {
      return okay;
   }

	/**
	 * Returns the browser that is displayed.
	 * @return The browser that is displayed.
	 */
	public JBrowser getBrowser()
	{
		return parentBrowser;
	}

   public Document getSearchTextDocument()
   {
      return searchTextDocument;
   }

    /**
     * Returns the model for the ok button in the ThesaurusDialog.
     * @return The model for the ok button in the ThesaurusDialog.
     */
    public ButtonModel getOKButtonModel()
    {
       return okButtonModel;
    }

    /**
     * Returns the model for the cancel button in the ThesaurusDialog.
     * @return The model for the cancel button in the ThesaurusDialog.
     */
    public ButtonModel getCancelButtonModel()
    {
       return cancelButtonModel;
    }

    /**
     * Returns the model for the lookup button in the ThesaurusDialog.
     * @return The model for the lookup button in the ThesaurusDialog.
     */
   public ButtonModel getLookupButtonModel()
   {
      return searchButtonModel;
   }

    /**
     * Disposes of the search dialog, usually called after a user finishes the
     * dialog after either hitting OK or Cancel.
     */
    private void dispose()
    {
       parentDialog.setVisible(false);
       parentDialog.dispose();
    }

   /**
    * Listens for double clicks on the browser.  If the user double clicks on a
    * synonym then this will be silently interpreted as an implicit OK and
    * whatever was double clicked will be the output word.
    * @param e The mouse event details.
    */
   public void mouseClicked(MouseEvent e)
   {
      // A double click acts only while OK is enabled, so it matches the OK button's state.
      if (okButtonModel.isEnabled() && e.getClickCount() == 2 && e.getSource() instanceof JBrowser)
      {
         performOK();
      }
   }

   public void setOkListener(ActionListener listener)
   {
      _okListener = listener;
   }

   public void addWindowListener(WindowListener listener)
   {
      parentDialog.addWindowListener(listener);
   }

   public ThesaurusDialog getParentDialog()
   {
      return parentDialog;
   }
}
