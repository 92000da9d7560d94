/*
 * A modal Swing dialog for editing an image element's attributes: source, alignment, border,
 * horizontal and vertical spacing, alt and title text, plus a size panel. The calls must come in
 * order: initComponents fills texts, focus order and alignment items, then installs a
 * GridBagLayout and returns fresh constraints; the attributes map (and baseUrl for relative
 * sources) must be set next; then layoutFields or layoutFieldsFor adds the rows, using one shared
 * constraints object. loadAttributes copies the map into the controls, and applyAlignment writes
 * the combo choice back into a map. OK and Cancel both dispose the dialog, and getResult reports
 * which one was pressed.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.layout.box.BorderAttribute;
import com.lorvoria.editlive.java2.editor.toolbar.dropdown.StyleComboBuilder;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.compose.FunctionFactory;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.util.event.Callbacks;
import com.lorvoria.geom.IntSize;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public abstract class ImageDialog2 extends JDialog
{
    protected static final Log log = LogFactory.getLog( ImageDialog2.class );
    /**
     * Starts as CANCEL_OPTION and only onOk changes it, so closing the dialog any other way reads
     * as a cancel.
     */
    private int result = JOptionPane.CANCEL_OPTION;

    private JLabel srcLabel = ComponentFactory.createLabel();
    private JLabel sizeLabel = ComponentFactory.createLabel();
    private JLabel alignLabel = ComponentFactory.createLabel();
    private JLabel hspaceLabel = ComponentFactory.createLabel();
    private JLabel borderLabel = ComponentFactory.createLabel();
    private JLabel vspaceLabel = ComponentFactory.createLabel();
    private JLabel styleLabel = ComponentFactory.createLabel();
    /**
     * Package-private and final so the anonymous callback in layoutFieldsFor can add it to the
     * content pane.
     */
    final JLabel nameLabel = ComponentFactory.createLabel();
    private JLabel titleLabel = ComponentFactory.createLabel();
    private JLabel marginLabel = ComponentFactory.createLabel();
    private JLabel paddingLabel = ComponentFactory.createLabel();
    private JLabel extraLabel = ComponentFactory.createLabel();

    protected final JTextField srcField = ComponentFactory.createTextField( 40 );
    protected final JTextField hspaceField = ComponentFactory.createTextField( 4 );
    protected final JTextField borderField = ComponentFactory.createTextField();
    protected final JTextField vspaceField = ComponentFactory.createTextField();
    protected final JTextField altField = ComponentFactory.createTextField();
    protected final JTextField titleField = ComponentFactory.createTextField();

    private JSeparator layoutSeparator = new JSeparator();
    private JSeparator sizeSeparator = new JSeparator();
    private JSeparator altSeparator = new JSeparator();
    private JSeparator lineSeparator = new JSeparator();

    private JComboBox alignCombo = ComponentFactory.createComboBox();

    private JButton okButton = ComponentFactory.createButton();
    private JButton cancelButton = ComponentFactory.createButton();

    /**
     * Stays null unless layoutFieldsFor has run; layoutFields never creates it.
     */
    protected JComboBox classCombo;
    
    /**
     * Installed as the documents of the border, hspace and vspace fields in initComponents.
     */
    private NumericDocument borderDocument = new NumericDocument();
    private NumericDocument hspaceDocument = new NumericDocument();
    private NumericDocument vspaceDocument = new NumericDocument();

    private ActionListener okListener = new ActionListener()
    {
        @Override
        public final void actionPerformed( ActionEvent event )
        {
            ImageDialog2.this.onOk();
        }
    };

    /**
     * Also passed to ComponentFactory.initDialog, so that path and the Cancel button both reach
     * onCancel.
     */
    private ActionListener cancelListener = new ActionListener()
    {
        @Override
        public final void actionPerformed( ActionEvent event )
        {
            ImageDialog2.this.onCancel();
        }
    };

    /**
     * Keys are HTML.Attribute and CSS.Attribute constants, and values are cast to String on read.
     * It must be non-null before any layout method or loadAttributes runs, because
     * resolveImageDimensions and loadAttributes read it directly.
     */
    protected Map<Object, Object> attributes;
    /**
     * Only used to resolve a src value that contains no ':' character.
     */
    protected String baseUrl;
    /**
     * Reassigned each time layoutRows runs, from the dimensions resolved at that moment.
     */
    protected ImageSizePanel sizeHolder;

    public ImageDialog2( Frame owner )
    {
        super( owner );
    }

    public final void layoutFields( GridBagConstraints constraints )
    {
        // The no-op callback adds no rows between the vspace row and the size panel.
        layoutRows( constraints, Callbacks.<Container>noop() );
    }

    /**
     * Adds a name label and a class combo row after the vspace row. The row's selection comes from
     * the CLASS attribute, so attributes must already be set. The callback changes the shared
     * constraints, and layoutRows resets gridwidth, anchor, fill and insets.left after it returns.
     */
    public final void layoutFieldsFor( final GridBagConstraints constraints, final ActionContext actionContext, final EditorDocument document, final HTML.Tag tag )
    {
        layoutRows( constraints, new Callback<Container>()
        {
            @Override
            public void perform( Container container )
            {
                Container contentPane = container;

                // A span of 2 keeps this label in line with the alignment and border labels above
                // it.
                constraints.gridwidth = 2;
                constraints.insets.left = 20;
                constraints.insets.right = 0;
                contentPane.add( nameLabel, constraints );
                StyleComboBuilder styleComboBuilder = new StyleComboBuilder( actionContext, document );

                List<HTML.Tag> tags = Collections.singletonList( tag );
                classCombo = styleComboBuilder.createComboBox( tags );

                constraints.fill = GridBagConstraints.NONE;
                constraints.anchor = GridBagConstraints.LINE_START;
                DialogLayout.addRowEnd( constraints, contentPane, (Component) classCombo );
                List actions = styleComboBuilder.actionsFor( tag );
                String classAttr = (String) ImageDialog2.this.attributes.get( HTML.Attribute.CLASS );
                String styleSheetKey = StyleComboBuilder.styleKey( tag, classAttr );
                DefaultComboBoxModel comboBoxModel = styleComboBuilder.createModel( actions, styleSheetKey );
                classCombo.setModel( comboBoxModel );
            }
        } );
    }

    /**
     * Each add uses the current values of the one mutable constraints object. GridBagLayout stores
     * a copy on add, so later changes don't affect rows already added. The constraints use
     * relative grid positions, so cells are placed in add order and REMAINDER ends a row. The size
     * panel, separators and buttons come after the optional extra rows, and the dialog is packed
     * and centred once everything is in place.
     */
    private void layoutRows( GridBagConstraints constraints, Callback<Container> extraRows )
    {
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 20;
        Container contentPane = getContentPane();
        contentPane.add( srcLabel, constraints );

        // REMAINDER ends the first row, so the source field fills the rest of it.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets.left = 0;
        constraints.insets.right = 20;
        contentPane.add( srcField, constraints );

        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 14;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add( sizeLabel, constraints );

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        DialogLayout.addSeparator( constraints, contentPane, layoutSeparator );

        constraints.gridwidth = 2;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add( alignLabel, constraints );
        constraints.insets.left = 0;
        contentPane.add( alignCombo, constraints );

        constraints.gridwidth = 1;
        constraints.insets.left = 14;
        contentPane.add( hspaceLabel, constraints );
        DialogLayout.addRowEnd( constraints, contentPane, (Component) hspaceField );

        constraints.gridwidth = 2;
        constraints.insets.top = 8;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add( borderLabel, constraints );
        constraints.insets.left = 0;
        contentPane.add( borderField, constraints );
        constraints.gridwidth = 1;
        constraints.insets.left = 14;
        contentPane.add( vspaceLabel, constraints );
        DialogLayout.addRowEnd( constraints, contentPane, (Component) vspaceField );

        // Runs the caller's extra rows between the vspace row and the size panel, with whatever
        // constraint values are current at this point.
        extraRows.perform( contentPane );

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 20;
        // Resolving may fetch the image over HTTP when width and height are not both in the
        // markup. When nothing resolves, preferredSize is none and fromMarkup falls back to false.
        Maybe<Pair<Dimension, DimensionSource>> dimensionSourcePair = resolveImageDimensions();
        Maybe<IntSize> preferredSize = dimensionSourcePair.map( FunctionFactory.compose( dimensionSource, Pair.<Dimension, DimensionSource>first() ) );
        Maybe<Boolean> isMarkupSource = dimensionSourcePair.map( FunctionFactory.compose( sourceSource, Pair.<Dimension, DimensionSource>second() ) );
        // For example, with width and height attributes present this is true; with the size read
        // from the loaded image it is false; with nothing resolved it defaults to false.
        boolean fromMarkup = isMarkupSource.getOrElse( Boolean.valueOf( false ) ).booleanValue();
        sizeHolder = ImageSizePanel.create( preferredSize, fromMarkup );
        contentPane.add( sizeHolder.controller.view, constraints );

        constraints.gridwidth = 3;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.top = 14;
        constraints.insets.left = 20;
        contentPane.add( marginLabel, constraints );
        DialogLayout.addSeparator( constraints, contentPane, altSeparator );

        constraints.gridwidth = 2;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add( paddingLabel, constraints );
        DialogLayout.addRowEnd( constraints, contentPane, (Component) altField );

        constraints.gridwidth = 2;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add( extraLabel, constraints );
        DialogLayout.addRowEnd( constraints, contentPane, (Component) titleField );

        constraints.insets.left = 20;
        // The line separator gets 14 pixels below it, and the button row gets 20 after
        // insets.bottom is changed again below.
        constraints.insets.bottom = 14;
        contentPane.add( lineSeparator, constraints );
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 0;
        constraints.insets.bottom = 20;
        DialogLayout.addButtonRow( contentPane, ComponentFactory.createButtonPanel( okButton, cancelButton, VersionInfoHolder.versionInfo ), constraints );

        // pack runs after every row is added so the dialog takes its final size, and centring
        // comes after it so it uses that size.
        pack();
        ComponentFactory.centreDialog( ImageDialog2.this );

        // Gives fixed component names, so the controls can be looked up by name.
        setTestNames();
    }

    private void setTestNames()
    {
        alignCombo.setName( "jcomboAlignment" );
        borderField.setName( "jtxtBorder" );
        hspaceField.setName( "jtxtHorizSpace" );
        vspaceField.setName( "jtxtVertSpace" );
        srcField.setName( "jtxtSrc" );
        altField.setName( "jtxtAlt" );
        okButton.setName( "okButton" );
        cancelButton.setName( "cancelButton" );
        altSeparator.setName( "divAlt" );
        sizeSeparator.setName( "divSize" );
        layoutSeparator.setName( "divLayout" );
        lineSeparator.setName( "divLine" );
    }

    /**
     * Returns OK_OPTION only after onOk has run; otherwise it returns CANCEL_OPTION.
     */
    public final int getResult()
    {
        return result;
    }

    /**
     * The result is set before dispose, so a caller blocked on the modal setVisible(true) sees OK
     * once that call returns.
     */
    protected final void onOk()
    {
        result = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Leaves result untouched, so it keeps its CANCEL_OPTION start value.
     */
    protected final void onCancel()
    {
        dispose();
    }

    protected final GridBagConstraints initComponents()
    {
        JLabel row0 = ComponentFactory.createLabel();
        final Dimension rowSize = new Dimension( 0, 0 );
        row0.setMinimumSize( rowSize );
        row0.setPreferredSize( rowSize );

        JLabel row1 = ComponentFactory.createLabel();
        row1.setMinimumSize( rowSize );
        row1.setPreferredSize( rowSize );

        JLabel row2 = ComponentFactory.createLabel();
        row2.setMinimumSize( rowSize );
        row2.setPreferredSize( rowSize );

        ComponentFactory.initDialog( ImageDialog2.this, cancelListener );

        // Label texts are looked up in Languages by numeric key; the name label also gets a
        // trailing colon.
        srcLabel.setText( Languages.getString( 84 ) );
        sizeLabel.setText( Languages.getString( 96 ) );
        alignLabel.setText( Languages.getString( 15 ) );
        borderLabel.setText( Languages.getString( 25 ) );
        hspaceLabel.setText( Languages.getString( 75 ) );
        vspaceLabel.setText( Languages.getString( 256 ) );
        styleLabel.setText( Languages.getString( 260 ) );
        titleLabel.setText( Languages.getString( 72 ) );
        marginLabel.setText( Languages.getString( 17 ) );
        paddingLabel.setText( Languages.getString( 18 ) );
        extraLabel.setText( Languages.getString( 1231 ) );
        nameLabel.setText( Languages.getString( 305 ) + ':' );

        setResizable( false );
        SwingUtil.setApplicationModal( ImageDialog2.this );
        this.setTitle( Languages.getString( 83 ) );

        getContentPane().setLayout( null );

        vspaceField.setDocument( vspaceDocument );
        vspaceField.setHorizontalAlignment( SwingConstants.LEADING );

        // Focus chain set here: src to align combo to border to hspace to vspace, and alt to OK to
        // Cancel and back to src.
        hspaceField.setNextFocusableComponent( vspaceField );
        hspaceField.setDocument( hspaceDocument );
        hspaceField.setHorizontalAlignment( SwingConstants.LEADING );

        srcField.setNextFocusableComponent( alignCombo );
        // A null preferred size makes the field compute it from its 40 columns again.
        srcField.setPreferredSize( null );

        borderField.setNextFocusableComponent( hspaceField );
        borderField.setDocument( borderDocument );
        borderField.setHorizontalAlignment( SwingConstants.LEADING );

        altField.setNextFocusableComponent( okButton );

        alignCombo.setNextFocusableComponent( borderField );

        okButton.setNextFocusableComponent( cancelButton );
        okButton.setText( Languages.getString( 200 ) );
        okButton.addActionListener( okListener );

        cancelButton.setNextFocusableComponent( srcField );
        cancelButton.setText( Languages.getString( 29 ) );
        cancelButton.addActionListener( cancelListener );

        ComponentFactory.equaliseButtonSizes( cancelButton, okButton );

        // The six items go in at indices 0 to 5. selectAlignment and applyAlignment depend on that
        // order: 0 is no alignment, 1 left, 2 right, 3 top, 4 middle, 5 bottom.
        populateAlignment( new int[]{ 51, 97, 214, 249, 111, 27 } );

        okButton.setDefaultCapable( true );
        // With OK as the root pane's default button, Enter triggers onOk.
        getRootPane().setDefaultButton( okButton );

        ComponentFactory.equaliseSizes( new JComponent[]{borderField, hspaceField, vspaceField, alignCombo}, IntSize.of( 0, 0 ), true );

        // The GridBagLayout is installed only here, after the controls are set up, so the
        // constraints returned below work with the layout methods.
        getContentPane().setLayout( new GridBagLayout() );

        return new GridBagConstraints();
    }

    private void populateAlignment( int[] keys )
    {
        for ( int key : keys )
        {
            String alignmentName = Languages.getString( key );
            alignCombo.addItem( alignmentName );
        }
    }

    /**
     * CSS values win over HTML ones: a CSS border over the border attribute, paddings over hspace
     * and vspace, and float over align. vertical-align is checked last and overrides either, so
     * float=left with vertical-align=middle ends at index 4. Controls whose keys are absent keep
     * their current contents.
     */
    protected final void loadAttributes()
    {
        setFieldFromAttribute( HTML.Attribute.SRC, srcField );
        setFieldFromAttribute( HTML.Attribute.ALT, altField );
        setFieldFromAttribute( HTML.Attribute.TITLE, titleField );

        if ( attributes.containsKey( CSS.Attribute.BORDER ) )
        {
            String borderValue = (String) attributes.get( CSS.Attribute.BORDER );
            BorderAttribute borderAttribute = new BorderAttribute();
            // Only the parsed width is shown, as a whole number; other parts of the border value
            // are dropped.
            borderAttribute.parse( borderValue );
            borderField.setText( Integer.toString( borderAttribute.getWidth() ) );
        }
        else
        {
            setFieldFromAttribute( HTML.Attribute.BORDER, borderField );
        }

        setSpacing( CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, HTML.Attribute.HSPACE, hspaceField );
        setSpacing( CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, HTML.Attribute.VSPACE, vspaceField );

        if ( attributes.containsKey( CSS.Attribute.FLOAT ) )
        {
            selectAlignment( CSS.Attribute.FLOAT );
        }
        else if ( attributes.containsKey( HTML.Attribute.ALIGN ) )
        {
            selectAlignment( HTML.Attribute.ALIGN );
        }
        if ( attributes.containsKey( CSS.Attribute.VERTICAL_ALIGN ) )
        {
            selectAlignment( CSS.Attribute.VERTICAL_ALIGN );
        }
    }

    /**
     * A missing key leaves the field as it is; a present value that isn't a String fails the cast.
     */
    private void setFieldFromAttribute( HTML.Attribute attribute, JTextField field )
    {
        if ( attributes.containsKey( attribute ) )
        {
            field.setText( (String) attributes.get( attribute ) );
        }
    }

    /**
     * Each check runs in turn, and an unmatched or null value leaves the current selection alone.
     * "top" and "text-top" both give index 3, and "bottom" and "text-bottom" both give index 5.
     */
    private void selectAlignment( Object alignAttrKey )
    {
        String alignment = (String) attributes.get( alignAttrKey );
        if ( "left".equals( alignment ) )
        {
            alignCombo.setSelectedIndex( 1 );
        }
        if ( "right".equals( alignment ) )
        {
            alignCombo.setSelectedIndex( 2 );
        }
        if ( "top".equals( alignment ) || "text-top".equals( alignment ) )
        {
            alignCombo.setSelectedIndex( 3 );
        }
        if ( "middle".equals( alignment ) )
        {
            alignCombo.setSelectedIndex( 4 );
        }
        if ( "bottom".equals( alignment ) || "text-bottom".equals( alignment ) )
        {
            alignCombo.setSelectedIndex( 5 );
        }
    }

    /**
     * All three keys get the placeholder "blank" rather than being removed, and applyAlignment
     * then overwrites at most one of them.
     */
    private static void resetAlignment( Map<Object, Object> attributes )
    {
        attributes.put( CSS.Attribute.FLOAT, "blank" );
        attributes.put( CSS.Attribute.VERTICAL_ALIGN, "blank" );
        attributes.put( HTML.Attribute.ALIGN, "blank" );
    }

    // Uses the average of the two CSS paddings if either is set, else the HTML spacing attribute
    private void setSpacing( Object attributeKey1, Object attributeKey2, Object attributeKey3, JTextField spaceField )
    {
        if ( attributes.containsKey( attributeKey1 ) || attributes.containsKey( attributeKey2 ) )
        {
            // A missing or unparseable side counts as 0. For example, padding-left 10 and
            // padding-right 5 give 15/2 = 7.5, rounded to 8; padding-left 10 alone gives 5.
            float combinedSize = getAttributeSize( attributeKey1 ) + getAttributeSize( attributeKey2 );
            spaceField.setText( Integer.toString( Math.round( combinedSize / 2f ) ) );
        }
        else if ( attributes.containsKey( attributeKey3 ) )
        {
            spaceField.setText( (String) attributes.get( attributeKey3 ) );
        }
    }

    /**
     * Returns only the numeric part of the length, ignoring its unit; a missing or unparseable
     * value gives 0.
     */
    private float getAttributeSize( Object key )
    {
        Object value = attributes.get( key );
        double dimension = 0;
        if ( value != null )
        {
            LengthValue lengthValue = LengthValue.parse( value );
            if ( lengthValue != null )
            {
                dimension = lengthValue.getValue();
            }
        }
        return (float) dimension;
    }

    /**
     * Records whether a resolved size came from width and height attributes or from the loaded
     * image; sourceSource reads the flag for the size panel.
     */
    enum DimensionSource {
        fromMarkup(true), fromImage(false);

        public final boolean markupSource;

        DimensionSource(boolean markupSource) {
            this.markupSource = markupSource;
        }
    }

    /**
     * Repeats the full resolution, including any image fetch, and returns null when nothing
     * resolves.
     */
    final protected Dimension getImageSize()
    {
        return resolveImageDimensions().map(Pair.<Dimension, DimensionSource>first()).getOrElse( null );
    }

    /**
     * Both WIDTH and HEIGHT must be present to use the markup; with only one of them, the code
     * falls through to loading the image. Any exception while resolving or fetching gives none, as
     * does a missing src.
     */
    private Maybe<Pair<Dimension, DimensionSource>> resolveImageDimensions()
    {
        String src = (String) ImageDialog2.this.attributes.get( HTML.Attribute.SRC );

        if ( ImageDialog2.this.attributes.containsKey( HTML.Attribute.WIDTH ) && ImageDialog2.this.attributes.containsKey( HTML.Attribute.HEIGHT ) )
        {
            // An unparseable value becomes 0, so width="abc" height="20" gives a 0x20 markup size.
            int width = getIntAttribute( HTML.Attribute.WIDTH, ImageDialog2.this.attributes );
            int height = getIntAttribute( HTML.Attribute.HEIGHT, ImageDialog2.this.attributes );
            return Maybe.some(Pair.of(new Dimension( width, height), DimensionSource.fromMarkup));
        }
        if ( src != null )
        {
            try
            {
                String actualPath = src;
                if ( src.indexOf( ':' ) < 0 )
                {
                    actualPath = UrlUtil.resolve( ImageDialog2.this.baseUrl, src );
                }
                final Image result = new CachingHttpManager().getImage( new URL( actualPath ) );

                // A null image from the manager maps to none, not to an error.
                return Maybe.fromNullable(result).map(new Function<Image, Pair<Dimension, DimensionSource>>()
                {
                    public Pair<Dimension, DimensionSource> apply( Image image )
                    {
                        // Image.getWidth and getHeight return -1 while a size is not yet known, so
                        // the pair can carry -1 values.
                        return Pair.of( new Dimension( result.getWidth( null ), result.getHeight( null ) ), DimensionSource.fromImage );
                    }
                });
            }
            catch ( Exception e )
            {
                return Maybe.none();
            }
        }
        return Maybe.none();
    }

    /**
     * A fractional length is truncated, so "12.7" gives 12; an unparseable value gives 0.
     */
    private static int getIntAttribute( HTML.Attribute attribute, Map<Object, Object> attributes )
    {
        LengthValue length = LengthValue.parse( attributes.get( attribute ) );
        if(length == null) return 0;
        double value = length.getValue();
        return (int) value;
    }

    /**
     * Resetting first leaves at most one key non-blank. Index 0 or -1 (no selection) hits the
     * default case, which leaves all three keys "blank". For example, index 3 writes
     * vertical-align text-top, so a loaded "top" is saved back as "text-top".
     */
    protected final void applyAlignment( Map<Object, Object> attributes )
    {
        resetAlignment( attributes );
        int selectedIndex = alignCombo.getSelectedIndex();
        switch ( selectedIndex )
        {
            case 1:
                attributes.put( CSS.Attribute.FLOAT, "left" );
                break;
            case 2:
                attributes.put( CSS.Attribute.FLOAT, "right" );
                break;
            case 3:
                attributes.put( CSS.Attribute.VERTICAL_ALIGN, "text-top" );
                break;
            case 4:
                attributes.put( CSS.Attribute.VERTICAL_ALIGN, "middle" );
                break;
            case 5:
                attributes.put( CSS.Attribute.VERTICAL_ALIGN, "text-bottom" );
                break;
            default:
                resetAlignment( attributes );
                break;
        }
    }

    @Override
    public void setVisible( boolean visible )
    {
        // The window is brought to the front before the superclass shows it; hiding skips that
        // step.
        if ( visible )
        {
            SwingUtil.bringToFront( this );
        }
        super.setVisible( visible );
    }

    /**
     * The dimension's width and height map straight onto the two IntSize values.
     */
    private final Function<Dimension, IntSize> dimensionSource = new Function<Dimension, IntSize>()
    {
        public IntSize apply( Dimension dimension )
        {
            return IntSize.of( dimension.width, dimension.height );
        }
    };

    /**
     * Turns the dimension source into its markup flag, for the fromMarkup argument of the size
     * panel.
     */
    private final Function<DimensionSource,Boolean> sourceSource = new Function<DimensionSource, Boolean>()
    {
        public Boolean apply( DimensionSource source )
        {
            return Boolean.valueOf( source.markupSource );
        }
    };
}
