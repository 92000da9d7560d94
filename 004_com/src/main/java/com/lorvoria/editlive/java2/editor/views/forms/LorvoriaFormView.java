/*
 * Builds the Swing component for an HTML form element (input, select or textarea) from the
 * element's attributes and model, and keeps it in step with those attributes. The component is
 * never added to the container; paint hands it to the HTMLPane renderer at the view's allocation.
 * Every document update and every setParent call runs setPropertiesFromAttributes. That method
 * creates the component on first use, clears the cached preferred sizes, and may swap a select
 * between a combo box and a scrolled list. A resizer is attached only when the document reports
 * the element's start offset as content editable.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.forms.LorvoriaOptionListModel;
import com.lorvoria.editlive.java2.editor.views.LorvoriaView;
import com.lorvoria.editlive.java2.editor.views.Resizer;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.TrackChangesUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Constructor;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/**
 * This class implements form component view for the contents of 
 * the html form tag.
 *
 */
public class LorvoriaFormView extends LorvoriaView implements Ferret, CursorChangeView {
  /**
   * The component that is painted and measured; setPropertiesFromAttributes may replace it with a
   * new combo box or scroll pane when a select's size or multiple attribute changes.
   */
  private JComponent _currentComponent;
  /**
   * -1 means not yet computed; both are reset to -1 on each attribute sync, so the next layout
   * asks the component again.
   */
  private float _cachedPrefWidth = -1, _cachedPrefHeight = -1;

  /**
   * Stays null for checkboxes, radio buttons, push buttons and hidden inputs, and for any element
   * whose start offset is not content editable.
   */
  private Resizer _resizer;
  private ELengthValue _width, _height;

  /**
   * Set only for textarea elements; setPropertiesFromAttributes uses its presence to re-read the
   * rows and cols attributes.
   */
  private JTextArea _textArea;
  /**
   * The list inside the scroll pane of a select shown as a list; cleared when the select turns
   * back into a combo box.
   */
  private JList _list;
  /**
   * Created only for hidden inputs and painted over the component last.
   */
  private BorderPainter border;
  /**
   * The text part of a file input's box, kept so the size attribute can set its columns later.
   */
  private JTextField _field;
  /**
   * Used to clone the attribute set when a hidden input gets its dashed border attribute.
   */
  private AttributeSetFactory asf = new DefaultAttributeSetFactory();

  public LorvoriaFormView(Element elem, ViewUtils viewUtils) {
    super(elem, viewUtils);
  }

  /**
   * Chooses the component by tag: button inputs are built here, other inputs go to
   * createInputComponent, and select and textarea are handled below. Any other tag leaves the
   * current component unchanged.
   */
  protected void createComponent() {
    AttributeSet attr = getElement().getAttributes();
    HTML.Tag t = (HTML.Tag)attr.getAttribute(StyleConstants.NameAttribute);
    Object model = attr.getAttribute(StyleConstants.ModelAttribute);
    JComponent c = null;
    if (t == HTML.Tag.INPUT) {
      String type = (String) attr.getAttribute(HTML.Attribute.TYPE);
      if (type.equals("button")) {
        String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
        if (value == null) {
          value = "";
        }
        JButton button = new JButton(value);
        if (model != null) {
          // A button model attribute replaces the button's own model, so the element's model keeps
          // the pressed state.
          button.setModel((ButtonModel) model);
        }
        makeButtonTransparent(button);

        c = button;
      } else {
        c = createInputComponent(attr, model);
      }
    } else if (t == HTML.Tag.SELECT) {
      // The model must implement both ListModel and ListSelectionModel for the list case, since it
      // is installed as both; without a size attribute 4 rows are visible.
      if (model instanceof DefaultListModel) {
        JList list = new JList((ListModel)model);
        int size = HTML.getIntegerAttributeValue(attr, HTML.Attribute.SIZE, 4);
        list.setVisibleRowCount(size);
        list.setSelectionModel((ListSelectionModel)model);
        c = new JScrollPane(list);
        _list = list;
      } else {
        // Any other select model must be a ComboBoxModel.
        c = new JComboBox((ComboBoxModel)model);
        makeButtonTransparent(c);
      }
      _resizer = createSelectResizer(c);
    } else if (t == HTML.Tag.TEXTAREA) {
      // The textarea shares the element's Document model, so typing in it edits the model
      // directly; rows default to 1 and cols to 20.
      _textArea = JComponentFactory.createTextArea((Document) model);
      _textArea.setLineWrap(true);
      _textArea.setWrapStyleWord(true);
      int rows = HTML.getIntegerAttributeValue(attr, HTML.Attribute.ROWS, 1);
      _textArea.setRows(rows);
      int cols = HTML.getIntegerAttributeValue(attr, HTML.Attribute.COLS, 20);
      _textArea.setColumns(cols);
      // The vertical scrollbar is always shown and there is never a horizontal one, because lines
      // wrap at word boundaries.
      c = new JScrollPane(_textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      _resizer = createTextAreaResizer(_textArea, (JScrollPane) c);
    }

    if (c != null) {
      c.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
      _currentComponent = c;
    }
  }

  /**
   * The resizer learns of the new parent before the view itself, and the attributes are applied
   * after super.setParent, which also creates the component if it does not exist yet.
   */
  public void setParent(View parent) {
    if (_resizer != null) {
      _resizer.setParent(parent);
    }
    super.setParent(parent);
    setPropertiesFromAttributes();
  }

  public void paint(Graphics g, Shape allocation) {
    if (_resizer != null) {
      // Bounds are updated before painting so the selection painter below draws the resize handles
      // where the component is drawn.
      _resizer.setBounds(allocation);
    }
    Rectangle rect = allocation.getBounds();
    ((HTMLPane) getContainer()).getRendererForPane().paintComponent(g, _currentComponent, getContainer(), rect.x, rect.y, rect.width, rect.height, true);
    TrackChangesUtils.paintTrackChangesViewInfo(this, g, rect);
    _viewUtils.paintSelection(this, g, rect, _resizer);
    if (border != null) {
      border.paint(g, allocation);
    }
  }

  public float getAlignment(int axis) {
    // The same value is returned for both axes.
    return 0.75f; // completely arbitrary
  }

  /**
   * Computed once and cached until the next attribute sync. For example, a preferred size of 150 x
   * 22 returns 150 for X and 22 for Y; a non-null _width or _height replaces the matching value.
   */
  public float getPreferredSpan(int axis) {
    if (axis == View.X_AXIS) {
      if (_cachedPrefWidth == -1) {
        Dimension pref = _currentComponent.getPreferredSize();
        if (axis == X_AXIS) {
          float width;
          if (_width != null) {
            // an explicit width overrides the component's preferred width
              width = _width.getValue();
          } else {
            width = pref.width;
          }
          _cachedPrefWidth = width;
        }
      }
      return _cachedPrefWidth;
    } else {
      if (_cachedPrefHeight == -1) {
        Dimension pref = _currentComponent.getPreferredSize();
        if (_height != null) {
          // an explicit height overrides the component's preferred height
          _cachedPrefHeight = _height.getValue();
        } else {
          _cachedPrefHeight = pref.height;
        }
      }
      return _cachedPrefHeight;
    }
  }

  /**
   * The default cursor is always returned, whatever the component is.
   */
  public Cursor getCursorForView() {
    return Cursor.getDefaultCursor();
  }

  protected Resizer createTextAreaResizer(JTextArea ta, JScrollPane js) {
    // Requires a LorvoriaHTMLDocument; returns null when the element's start is not editable, so
    // no resize handles are offered.
    if (((LorvoriaHTMLDocument) getDocument()).isContentEditable(getStartOffset())) {
        return new TextAreaResizer(this, ta, js);
    }	
    return null;
  }

  protected Resizer createTextFieldResizer(JTextField tf) {
    if (((LorvoriaHTMLDocument) getDocument()).isContentEditable(getStartOffset())) {
        return new TextFieldResizer(this, tf);
    }
    return null;
  }

  protected Resizer createSelectResizer(JComponent jc) {
    if (((LorvoriaHTMLDocument) getDocument()).isContentEditable(getStartOffset())) {
        return new SelectResizer(this, jc);
    }
    return null;
  }

  protected Resizer createFileResizer(Box b, JTextField tf) {
    // The resizer gets both the box and its text field, because it works out the columns from the
    // difference in their preferred widths.
    if (((LorvoriaHTMLDocument) getDocument()).isContentEditable(getStartOffset())) {
        return new FileResizer(this, b, tf);
    }
    return null;
  }

  /**
   * Creates the component if needed and then sets various properties from
   * the element's attributes.
   */
  protected void setPropertiesFromAttributes() {
    if (_currentComponent == null) {
      createComponent();
    }

    // Clears the caches so that getPreferredSpan reflects the new columns, rows or component.
    _cachedPrefHeight = -1;
    _cachedPrefWidth = -1;

    AttributeSet elAttr = getElement().getAttributes();
    HTML.Tag t = (HTML.Tag) elAttr.getAttribute(StyleConstants.NameAttribute);

    if (t == HTML.Tag.SELECT) {
      Object model = elAttr.getAttribute(StyleConstants.ModelAttribute);
      // -1 stands for a missing size attribute.
      int size = HTML.getIntegerAttributeValue(elAttr, HTML.Attribute.SIZE, -1);
      boolean multiple = false;
      if (elAttr.getAttribute(HTML.Attribute.MULTIPLE) != null) {
        multiple = true;
      }

      // A combo box becomes a scrolled list when size exceeds 1 or multiple is present; for
      // example size 5 shows 5 rows, and multiple without size shows 4. The model is converted
      // first if it is not a DefaultListModel.
      if ((size > 1 || multiple) && _currentComponent instanceof JComboBox) {
        if (!(model instanceof DefaultListModel)) {
          model = createOptionListModel(model);
        }
        _list = new JList((ListModel)model);
        _list.setSelectionModel((ListSelectionModel)model);
        _list.setVisibleRowCount(size > 0 ? size : 4);
        _currentComponent = new JScrollPane(_list);
      } else if (size == 1 && !multiple) {
        if (_currentComponent instanceof JScrollPane) {
          if (!(model instanceof ComboBoxModel)) {
            model = createOptionComboBoxModel(model);
          }
          _currentComponent = new JComboBox((ComboBoxModel)model);
          makeButtonTransparent(_currentComponent);
          _list = null;
        }
      }
      
      // Makes sure the component uses the model now stored on the element; list models are swapped
      // only when they also implement ListSelectionModel.
      if (_currentComponent instanceof JComboBox) {
	if (((JComboBox)_currentComponent).getModel() != model && model instanceof ComboBoxModel) {
	  ((JComboBox)_currentComponent).setModel((ComboBoxModel)model);
	}
      } else {
	// Reaching this branch assumes a list-style select, where _list has been set.
	_list.setVisibleRowCount(size > 0 ? size : 4);
	_list.revalidate();
        if (_list.getModel() != model && model instanceof ListModel && model instanceof ListSelectionModel) {
          _list.setModel((ListModel)model);
          _list.setSelectionModel((ListSelectionModel)model);
        }
      }
    }

    // Re-reads rows and cols with the same defaults as createComponent: 1 and 20.
    if (_currentComponent instanceof JScrollPane && _textArea != null) {
      int rows = HTML.getIntegerAttributeValue(elAttr, HTML.Attribute.ROWS, 1);
      _textArea.setRows(rows);
      int cols = HTML.getIntegerAttributeValue(elAttr, HTML.Attribute.COLS, 20);
      _textArea.setColumns(cols);
    }
    
    // get the number of columns to show for a textbox
    if (t == HTML.Tag.INPUT) {
      // Type matching here ignores case; the columns default to 20 unless size is positive, and a
      // value attribute overwrites the field's text.
      if ((elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("text")) 
         || elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("password")) {
        int size = HTML.getIntegerAttributeValue(elAttr, HTML.Attribute.SIZE, -1);
        ((JTextField)_currentComponent).setColumns(size > 0 ? size : 20);
        String value = (String) elAttr.getAttribute(HTML.Attribute.VALUE);
        if (value != null) {
          ((JTextField)_currentComponent).setText(value);
        }
      }
    }
   
    // set whether a checkbox or radio button is selected 
    if (t == HTML.Tag.INPUT &&
          (elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("checkbox") ||
          elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("radio"))) {
      // Only the presence of checked counts, not its value.
      if (elAttr.isDefined(HTML.Attribute.CHECKED)) {
        ((JToggleButton)_currentComponent).setSelected(true);
      } else {
        ((JToggleButton)_currentComponent).setSelected(false);
      }
    /* set the button text for buttons */  
    } else if (t == HTML.Tag.INPUT && _currentComponent instanceof AbstractButton) {
        String value = (String) elAttr.getAttribute(HTML.Attribute.VALUE);
        String type = String.valueOf(elAttr.getAttribute(HTML.Attribute.TYPE));
        if (value == null) {
          if (type.equals("submit")) {
            value = UIManager.getString("FormView.submitButtonText");
          } else if (type.equals("reset")) {
            value = UIManager.getString("FormView.resetButtonText");
          }
        }
      ((AbstractButton)_currentComponent).setText(value);
    } 
    
    // Only a file input's component is a Box; its text field takes size as columns, defaulting to
    // 20.
    if (_currentComponent instanceof Box) {
       int size = HTML.getIntegerAttributeValue(elAttr, HTML.Attribute.SIZE, -1);
       _field.setColumns(size > 0 ? size : 20);
    }
    
    if (border != null) {
      border.update();
    }
  }
  
  /**
   * Copies the options in order; if several are selected, the last one stays selected. On any
   * reflection failure the stack trace is printed and a plain DefaultComboBoxModel is used.
   */
  private DefaultComboBoxModel createOptionComboBoxModel(Object objModel){
    DefaultComboBoxModel newModel = null;
    // OptionComboBoxModel is not public, so it is instantiated by reflection
    try {
      Class c = Class.forName( "javax.swing.text.html.OptionComboBoxModel" );
      Constructor con = c.getDeclaredConstructor();
      con.setAccessible( true );
      newModel = (DefaultComboBoxModel) con.newInstance();
    }catch(Exception e){
      e.printStackTrace();
      newModel = new DefaultComboBoxModel();
    }    
    // Only an AbstractListModel source is copied; any other source leaves the new model empty.
    if (objModel instanceof AbstractListModel) {
      AbstractListModel oldModel = (AbstractListModel) objModel;
      for (int i = 0; i < oldModel.getSize(); i++) {
        // Each element must be an Option, or the cast fails.
        Option o = (Option) oldModel.getElementAt(i);
        newModel.addElement(o);
        if (o.isSelected()) {
          newModel.setSelectedItem(o);
        }
      }
    }
    return newModel;
  }
  
  /**
   * Copies the elements of a ComboBoxModel in order into a new LorvoriaOptionListModel; any other
   * source yields an empty list model.
   */
  private DefaultListModel createOptionListModel( Object oldModel ){
    LorvoriaOptionListModel model = new LorvoriaOptionListModel();
    if( oldModel instanceof ComboBoxModel ){
      ComboBoxModel cmbModel = (ComboBoxModel) oldModel;
      for( int i = 0; i < cmbModel.getSize(); i++ ){
        model.addElement( cmbModel.getElementAt( i ));
      }
    }
    return model;
  }  

  /**
   * Builds the component for every input type other than button, matching type case-sensitively.
   * Text-like types also create their resizer here.
   */
  JComponent createInputComponent(AttributeSet attr, Object model) {
    JComponent c = null;
    String type = (String) attr.getAttribute(HTML.Attribute.TYPE);
    if (type.equals("submit") || type.equals("reset")) {
      String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
      if (value == null) {
        if (type.equals("submit")) {
          value = UIManager.getString("FormView.submitButtonText");
        } else {
          // not submit, so it is reset
          value = UIManager.getString("FormView.resetButtonText");
        }
      }
      JButton button = new JButton(value);
      if (model != null) {
        button.setModel((ButtonModel) model);
      }
      makeButtonTransparent(button);
      c = button;
    } else if (type.equals("checkbox")) {
      c = new JCheckBox();
      makeButtonTransparent(c);
      if (model != null) {
        // The shared toggle model gets its selection from checked before it is attached, so the
        // model itself carries the state.
        boolean checked = (attr.getAttribute(HTML.Attribute.CHECKED) != null);
        ((JToggleButton.ToggleButtonModel) model).setSelected(checked);
        ((JCheckBox) c).setModel((JToggleButton.ToggleButtonModel) model);
      }
    } else if (type.equals("radio")) {
      c = new JRadioButton();
      makeButtonTransparent(c);
      ((JRadioButton) c).setSelected((attr.getAttribute(HTML.Attribute.CHECKED) != null));
    } else if (type.equals("password")) {
      JPasswordField field = new JPasswordField();
      c = field;
      if (model != null) {
        field.setDocument((Document) model);
      }
      int size = HTML.getIntegerAttributeValue(attr, HTML.Attribute.SIZE, -1);
      field.setColumns(size > 0 ? size : 20);
      String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
      // A missing or empty value puts the literal text "password" into the field and its document.
      if (value != null && value.length() > 0) {
        field.setText(value);
      } else {
        field.setText("password");
      }
      _resizer = createTextFieldResizer((JTextField) c);
    } else if (type.equals("file")) {
      JTextField field = JComponentFactory.createTextField();
      if (model != null) {
        field.setDocument((Document) model);
      }
      int size = HTML.getIntegerAttributeValue(attr, HTML.Attribute.SIZE, -1);
      field.setColumns(size > 0 ? size : 20);

      JButton button = new JButton(UIManager.getString("FormView.browseFileButtonText"));
      makeButtonTransparent(button);

      // The field, a 5-pixel strut and the browse button sit side by side; FileResizer later
      // subtracts the strut and button width when it counts columns.
      Box box = Box.createHorizontalBox();
      box.add(field);
      box.add(Box.createHorizontalStrut(5));
      box.add(button);
      c = box;
      _field = field;
      _resizer = createFileResizer(box, field);
    } else if (type.equals("hidden")) {

      // A hidden input is shown as a borderless, gray, italic field with a localized label padded
      // by two spaces; its border comes from BorderPainter instead.
      JTextField field = JComponentFactory.createTextField("", "  " + Languages.getString(1264) + "  ");
      Font f = field.getFont().deriveFont(Font.ITALIC);
      field.setForeground(Color.GRAY);
      field.setFont(f);
      field.setBorder(BorderFactory.createEmptyBorder());
      border = new BorderPainter(getElement(), this);
      border.update();

      c = field;
    } else {
      // any other type is shown as a plain text field
      int size = HTML.getIntegerAttributeValue(attr, HTML.Attribute.SIZE, -1);
      JTextField field;
      if (size > 0) {
        field = JComponentFactory.createTextField();
        field.setColumns(size);
      } else {
        field = JComponentFactory.createTextField();
        field.setColumns(20);
      }
      c = field;
      if (model != null) {
        field.setDocument((Document)model);
      }
      String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
      if (value != null) {
        field.setText(value);
      }
      _resizer = createTextFieldResizer((JTextField) c);
    }
    return c;
  }

  private void makeButtonTransparent(JComponent button) {
    // On a Mac every component is made non-opaque; elsewhere only components other than JButton
    // are, so plain buttons keep their painted background.
    if (VersionUtils.IS_MAC || !(button instanceof JButton)) {
      button.setOpaque(false);
    }
  }

  public AttributeSet getAttributes () {
    AttributeSet attr = getElement()
                        .getAttributes();
    HTML.Tag t = (HTML.Tag)attr.getAttribute(StyleConstants.NameAttribute);
    if (t == HTML.Tag.INPUT &&
       attr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("hidden")) {
      // For hidden inputs a cloned set gets a dashed gray CSS border, leaving the element's own
      // attributes unchanged.
      MutableAttributeSet sas = asf.clone(super.getAttributes());
      sas.addAttribute(CSS.Attribute.BORDER, "1 dashed gray");
      return sas;
    }
    return super.getAttributes ();
  }


  public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
  // Every document change re-applies the attributes before delegating, so the caches are cleared
  // and a select can change form before super handles the event.
  setPropertiesFromAttributes();
    super.changedUpdate(e, a, f);
  }

  public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    setPropertiesFromAttributes();
    super.insertUpdate(e, a, f);
  }

  public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    setPropertiesFromAttributes();
    super.removeUpdate(e, a, f);
  }

}
