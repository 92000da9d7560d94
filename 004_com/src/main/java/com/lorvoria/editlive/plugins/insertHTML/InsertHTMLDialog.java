/*
 * Offers an OK/Cancel dialog with a text area pre-filled from the system clipboard, whose text is
 * inserted into the editor through the owning InsertHTML. The constructor lays out the panels,
 * then adds a validator, then reads the clipboard; the validator runs insertHTML. insertHTML
 * judges success by whether the document grew and reports its result back to OkCancelDialogHelper.
 * Clipboard text is used only when it has at most MAX_NUMBER_OF_LINES lines and starts with "<".
 */
package com.lorvoria.editlive.plugins.insertHTML;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.uitoolkit.GridbagHelper;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.DialogValidator;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public class InsertHTMLDialog extends JDialog
{
  private static final int MAX_NUMBER_OF_LINES = 20;
  private static final Log log = LogFactory.getLog(InsertHTMLDialog.class);
  JPanel _okCancelPanel;
  Container _mainPanel;
  JTextArea _textArea;
  InsertHTML _insertHtml;
  private final Translator translator;
  private final OkCancelDialogHelper helper;

  public InsertHTMLDialog(final Frame frame, final InsertHTML insertHtml)
  {
    super(frame);
    translator = new Translator(InsertHTML.class);
    helper = new OkCancelDialogHelper(this);
    _insertHtml = insertHtml;

    // intializePanels must run before setTextFromClipboard, because it creates _textArea.
    intializeDialogProperties();
    intializePanels();

    //flush in the validators
    addInsertHtmlValidator();

    setTextFromClipboard();
  }

  private void setTextFromClipboard()
  {
    // getTextFromClipboard returns null when the clipboard has no usable text.
    _textArea.setText(getTextFromClipboard());
    // Selecting everything lets typing replace the pre-filled text at once.
    _textArea.selectAll();
  }

  private void addInsertHtmlValidator()
  {
    helper.addDialogValidator(new DialogValidator() {
      public boolean validate(final JDialog dialog)
      {
        return insertHTML();
      }
    });
  }

  /**
   * Records the document length and the selection length before inserting, then compares the new
   * length with their difference. Example: a length of 100 with 10 selected characters gives a
   * baseline of 90. Inserting 5 characters in place of the selection gives 95, which passes. An
   * insertion that adds nothing leaves 90, which fails, shows the translated error and broadcasts
   * event 3. The returned flag is the validator's result.
   */
  boolean insertHTML()
  {
    LorvoriaEditorPane lorvoriaEditorPane = _insertHtml.getEditorPane();
    Document document = lorvoriaEditorPane.getDocument();
    int beforeLength = document.getLength();
    int selectedLength = 0;
    String selectedText = lorvoriaEditorPane.getSelectedText();
    if (selectedText != null) {
        selectedLength = selectedText.length();
    }

    _insertHtml.insertHtmlFragment(_textArea.getText());

    int afterLength = document.getLength();
    final boolean success;
    if (afterLength > (beforeLength-selectedLength))
    {
      success = true;
    }
    else
    {
      success = false;
      new ErrorReporter().showError(this, translator.getString(1));

      _insertHtml.getBean().getEventBroadcaster().broadcastSimpleEvent(3);
    }
    return success;
  }

  private void intializePanels()
  {
    _mainPanel = getContentPane();
    _mainPanel.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    GridbagHelper gridbag = new GridbagHelper(gbc);

    _okCancelPanel = helper.createButtonPanel();

    //this panel only has resize weight, so can comfortably always grow
    _textArea = JComponentFactory.createTextArea();

    _textArea.setWrapStyleWord(true);
    _textArea.setLineWrap(true);

    Insets insets = new Insets(5, 5, 0, 5);
    // The helper sets up the shared gbc so the scroll pane fills both directions and takes all
    // spare space.
    gridbag.setGridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.BOTH, GridBagConstraints.FIRST_LINE_START, 0, GridBagConstraints.BOTH, 1.0, 1.0, insets);
    JScrollPane scrollPane = new JScrollPane(_textArea);
    // No horizontal scroll bar is needed, since the text area wraps at word boundaries.
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    // The minimum size stops GridBagLayout from shrinking the scroll pane below 400x220 when the
    // dialog is small.
    Dimension scrollPaneSize = new Dimension(400, 220);
    _textArea.setSize(scrollPaneSize);
    scrollPane.setSize(scrollPaneSize);
    scrollPane.setMinimumSize(scrollPaneSize);
    scrollPane.setSize(scrollPaneSize);
    _mainPanel.add(scrollPane, gbc);
    // gbc is reused for the button panel with only fill and weights changed, so the panel
    // stretches across but takes no extra height.
    gbc.fill = GridBagConstraints.HORIZONTAL;

    gbc.weighty = 0;
    gbc.weightx = 0;
    _mainPanel.add(_okCancelPanel, gbc);
  }

  /**
   * Reads the clipboard as plain text and joins its lines. readLine is called before the count is
   * checked, so one line past the limit is still read. Example: 20 lines leave linesRead at 20 and
   * are accepted; 21 lines push it to 21 and the text is rejected. An unsupported flavor, an I/O
   * error or an empty clipboard also give null.
   */
  private String getTextFromClipboard()
  {
    Transferable clipboardContents = getTransferableFromClipboard();
    if (clipboardContents != null)
    {
      try
      {
        BufferedReader clipboardReader = new BufferedReader(DataFlavor.stringFlavor.getReaderForText(clipboardContents));
        try {
          String line;
          // 20 lines, thats all!
          int linesRead = 0;
          String text = "";
          // Lines are joined with their line breaks dropped, and text that drives the counter past
          // MAX_NUMBER_OF_LINES is rejected whole rather than cut short.
          while ((line = clipboardReader.readLine()) != null && linesRead <= MAX_NUMBER_OF_LINES)
          {
            text += line;
            linesRead++;
          }
          if (linesRead > MAX_NUMBER_OF_LINES)
            return null;
          // Only accept clipboard text that starts like HTML markup
          if (text.startsWith("<")) {
              return text;
          } else {
              return null;
          }
        } finally {
          // The finally block closes the reader on every return path, including the early null
          // returns.
          clipboardReader.close();
        }
      } catch (UnsupportedFlavorException e)
      {
        log.debug("unsupported flavour", e);
      } catch (IOException e)
      {
        log.debug("unable to read from clipboard");
      }
    }
    return null;
  }

  /**
   * The clipboard is reached only through this overridable method; getContents is passed a null
   * requestor.
   */
  protected Transferable getTransferableFromClipboard() {
    return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
  }

  private void intializeDialogProperties()
  {
    log.debug("Initializing Insert HTML Dialog");

    // Each dialog is disposed when closed, which matters because showDialog makes a new one on
    // every call.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle(translator.getString(0));
    setSize(new Dimension(400, 300));
    JComponentFactory.positionDialog(this);
  }
}
