/*
 * Builds, measures and draws the start and end label images for a view, and relays clicks and
 * tag-attribute requests to the editor. createLabels renders each missing label once into a
 * transparent image and records its size; the owning view reads these sizes for layout and calls
 * the paint methods. Tag-attribute requests go out as TextEvents through the handler given to
 * setCommandHandler, which must be set before getTagAttributes or setTagAttributes is called. A
 * reply arrives through raiseEvent and is stored in _map.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.CustomView;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class LabelViewDelegate implements CustomView, EventListener {
    /**
     * Horizontal gap in pixels between the icon and the text, used only when a label has both.
     */
    private static final int GAP = 4;
    
    /**
     * Label sizes stay zero until a label is built, and also when building produced no image.
     */
    private int _endLabelHeight;
    private int _endLabelWidth;
    private BufferedImage _endLabel;
    private int _startLabelHeight;
    private int _startLabelWidth;
    private BufferedImage _startLabel;
    private Font _font;
    private FontMetrics _metrics;
    private final Icon _startIcon;
    private final String _startString;
    private final Icon _endIcon;
    private final String _endString;
    private final ViewClickListener _listener;
    private final HTML.Tag _tag;
    private EditorEventBroadcaster _edCommand;
    private final View _view;
    private Map<String, ?> _map;
    /**
     * When true, createLabels omits a label next to an element that has an equal tag value.
     */
    private boolean _checkAdjacentViews;
    
    public LabelViewDelegate(View view, Object data) {
        _view = view;
        
        // The data must be an Object[] with at least six entries in this order: start icon, start
        // string, end icon, end string, click listener and HTML tag. A wrong type or a shorter
        // array throws here.
        Object[] dataArray = (Object[])data;
        
        _startIcon = (Icon)dataArray[0];
        _startString = (String)dataArray[1];
        _endIcon = (Icon)dataArray[2];
        _endString = (String)dataArray[3];
        _listener = (ViewClickListener)dataArray[4];
        _tag = (HTML.Tag)dataArray[5];
    }
    
    public void setHideLabelsOnAdjacentView(boolean hide) {
        _checkAdjacentViews = hide;
    }
    
    public ViewClickListener getListener() {
        return _listener;
    }

    private void checkFontMetrics(Component comp) {
        // The font comes from the component, or from the UIManager "Label.font" when there is no
        // component. Font and metrics are cached on first use, so later calls keep that first
        // font.
        if (_font == null) {
            _font = comp != null ? comp.getFont() : UIManager.getFont("Label.font");
        }
        if(_metrics == null) {
            _metrics = Toolkit.getDefaultToolkit().getFontMetrics(_font);
        }
    }
    
    private BufferedImage createLabel(Component comp, GraphicsConfiguration config, Icon icon, String text) {
        int iconWidth = 0;
        int iconHeight = 0;
        if (icon != null) {
            iconWidth = icon.getIconWidth();
            iconHeight = icon.getIconHeight();
        }
        
        int stringWidth = 0;
        int stringHeight = 0;
        if (text != null) {
            checkFontMetrics(comp);
            stringWidth = SwingUtilities.computeStringWidth(_metrics, text);
            stringHeight = _metrics.getHeight();
        }
        
        int height = Math.max(iconHeight, stringHeight);
        // For example, a 16-wide icon with 40-wide text gives 16+4+40=60, while text alone gives
        // 40.
        int width = (iconWidth > 0 && stringWidth > 0) ? (iconWidth + GAP + stringWidth) : (iconWidth + stringWidth);
            
        // Nothing is built when either size is zero, for example with no icon and an empty string,
        // and the caller then records zero sizes.
        if (width > 0 && height > 0) {
            BufferedImage label = config.createCompatibleImage(width, height, Transparency.BITMASK);
            Graphics2D g = (Graphics2D)label.getGraphics();
            
            // The image is cleared with a fully transparent colour so only the icon and text show.
            g.setColor(new Color(0f,0f,0f,0f));
            g.setFont(comp != null ? comp.getFont() : _font);
            g.fillRect(0, 0, width, height);
            
            int pos = 0;
            if (icon != null) {
                icon.paintIcon(comp, g, 0, 0);
                pos += iconWidth + GAP;
            }
            if (text != null) {
                g.setColor(Color.black);
                // The text baseline sits one pixel plus the maximum ascent below the top, to the
                // right of the icon and gap when there is an icon.
                g.drawString(text, pos, 1 + _metrics.getMaxAscent());
            }
        
            g.dispose();
            
            return label;
        }
        
        return null;
    }
    
    public void createLabels(Component comp) {
        boolean paintStart = true;
        boolean paintEnd = true;
        // The tag values of the character elements just before and just after the view are
        // compared with the view's own value. At offset 0 the start label is always drawn.
        if (_checkAdjacentViews) {
            DefaultStyledDocument doc = (DefaultStyledDocument)_view.getDocument();
            AttributeSet prev = doc.getCharacterElement(_view.getStartOffset() - 1).getAttributes();
            AttributeSet next = doc.getCharacterElement(_view.getEndOffset()).getAttributes();
            AttributeSet current = _view.getElement().getAttributes();
            Object value = current.getAttribute(_tag);
            paintStart = (_view.getStartOffset() == 0 || prev.getAttribute(_tag) == null || !prev.getAttribute(_tag).equals(value));
            paintEnd = (next.getAttribute(_tag) == null || !next.getAttribute(_tag).equals(value));
        }
        
        GraphicsConfiguration config = null;
        // A graphics configuration is looked up only when a label still needs building, falling
        // back to the default screen device.
        if ((paintEnd && _endLabel == null) || (paintStart && _startLabel == null)) {
            if (comp != null)  {
                config = comp.getGraphicsConfiguration();
            }
            if (config == null) {
                config = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            }
        }
        
        // Each label is built once; a label skipped here keeps any image built earlier, or zero
        // sizes if it was never built.
        if (paintEnd && _endLabel == null) {
            _endLabel = createLabel(comp, config, _endIcon, _endString);
            if (_endLabel == null) {
                _endLabelWidth = 0;
                _endLabelHeight = 0;
            } else {
                _endLabelWidth = _endLabel.getWidth();
                _endLabelHeight = _endLabel.getHeight();
            }
        }
        
        if (paintStart && _startLabel == null) {
            _startLabel = createLabel(comp, config, _startIcon, _startString);
            if (_startLabel == null) {
                _startLabelWidth = 0;
                _startLabelHeight = 0;
            } else {
                _startLabelWidth = _startLabel.getWidth();
                _startLabelHeight = _startLabel.getHeight();
            }
        }
    }
    
    public void paintStartLabel(Component comp, Graphics g, int x, int y) {        
        if (_startLabel != null) {
            g.drawImage(_startLabel, x, y, comp);
        }
    }

    public void paintEndLabel(Component comp, Graphics g, int x, int y) {
        if (_endLabel != null) {
            g.drawImage(_endLabel, x, y, comp);
        }
    }

    public void mouseClicked(MouseEvent e) {
        // The click listener is optional, so with no listener a click does nothing.
        if (_listener != null) {
            _listener.mouseClicked(this, e);
        }
    }
    
    public int getEndLabelHeight() {
        return _endLabelHeight;
    }

    public int getEndLabelWidth() {
        return _endLabelWidth;
    }

    public int getStartLabelHeight() {
        return _startLabelHeight;
    }

    public int getStartLabelWidth() {
        return _startLabelWidth;
    }

    public Image getStartLabel() {
        return _startLabel;
    }

    public Image getEndLabel() {
        return _endLabel;
    }
    
    public Map<String, ?> getTagAttributes() {
        // Registers for the reply before broadcasting; raiseEvent unregisters once the reply
        // arrives.
        _edCommand.registerEditorListener(this);
        // Defaults to block when the element's name attribute is not an HTML.Tag.
        boolean isBlock = true;
        // Find out whether this element's tag is a block tag
        Object o = getElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (o instanceof HTML.Tag)  {
            HTML.Tag tag = (HTML.Tag)o;
            isBlock = tag.isBlock();
        }

        // The request always names this element's tag.
        StringBuffer value = new StringBuffer(":").append(getElement().getName());
        // For an inline tag, every inline tag among its attributes is added too.
        if (!isBlock) {
            // Get all the attributes
            AttributeSet attrs = getElement().getAttributes();
            Enumeration<?> enumerator = attrs.getAttributeNames();
            while(enumerator.hasMoreElements())	{
                Object name = enumerator.nextElement();
                if (name instanceof ETag)  {
                    ETag tag = (ETag)name;
                    if (!tag.isBlock()) {
                        // Each inline ETag is appended after "@@" in enumeration order; for tags
                        // whose strings are "b" and "i" on a "span" element, this gives
                        // ":span@@b@@i".
                        value.append("@@").append(tag);
                    }
                }
            }
        }
        
        _edCommand.broadcastEvent(new TextEvent(this, 82, value.toString(), 11));
        // Returns _map as it stands at this point, which holds the reply only if raiseEvent has
        // already run; otherwise it is the earlier value or null.
        return _map;
    }
    
    /**
     * Broadcasts the given tag attributes to be set.
     */
    public void setTagAttributes(Map<String, ?> attributes) {
        _edCommand.broadcastEvent(new TextEvent(this, 82, attributes, 10));
    }
	
	    /** 
     * Listens for editor events and stores the attribute map when it arrives.
     * 
     * @see com.lorvoria.editlive.common.EventListener#raiseEvent(com.lorvoria.editlive.common.TextEvent)
     */
	public void raiseEvent(TextEvent e) {
	    // Only action command 193 is handled, and the listener is removed after it, so later
	    // events no longer reach this delegate.
	    if (e.getActionCommand() == 193) {
	        _map = (Map)e.getExtraObject();
	        _edCommand.removeEditorListener(this);
	    }
	}
	
	public Element getElement() {
        return _view.getElement();
    }

    public void setCommandHandler(EditorEventBroadcaster edCommand) {
        _edCommand = edCommand;
    }
    
    public boolean equals(Object o) {
        if (o instanceof LabelViewDelegate) {
            LabelViewDelegate other = (LabelViewDelegate)o;
            // Icons are compared by identity and strings by value, and the listener and tag are
            // not compared; hashCode uses the same fields the same way.
            return (other._startIcon == _startIcon) && (other._endIcon == _endIcon) 
            && (other._startString == null ? _startString == null : other._startString.equals(_startString))
            && (other._endString == null ? _endString == null : other._endString.equals(_endString));
        }
        return false;
    }

    public int hashCode() {
        int h = System.identityHashCode(_startIcon);
        h = 31 * h + System.identityHashCode(_endIcon);
        h = 31 * h + (_startString == null ? 0 : _startString.hashCode());
        return 31 * h + (_endString == null ? 0 : _endString.hashCode());
    }

}
