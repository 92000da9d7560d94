/*
 * Shows a custom tag as a rendered MathML image, using markup looked up through the element's id
 * attribute. The constructor starts a background availability check, and only when MathML is
 * available is the image loaded on the event thread, followed by a preference change. loadImage
 * reuses the cached image while the markup is unchanged and renders a new one otherwise. When
 * there is no image maker, or rendering returns null, it falls back to the superclass image under
 * the tag name "mathml". Vertical alignment comes from the image maker's baseline.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.mathml.MathMLImageMaker;
import com.lorvoria.editlive.java2.editor.mathml.MathMLOptions;
import com.lorvoria.editlive.java2.editor.mathml.MathMLUtils;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class MathMLView extends CustomTagView {
    private String _lastML;
    private final MathMLImageMaker _mathMLImageMaker;
    private final Element _element;
    private final EditorCommandHandler _edCommand;
    private Image _image;
    private Dimension _size = new Dimension(0,0);
    private final MathMLOptions _mathmlOptions;
    
    public MathMLView(Element el, EditorCommandHandler edCommand, XMLConfig config) {
        // The image maker is built with a license key taken from the command handler's license and
        // config.
        this(el, edCommand, config, new MathMLImageMaker(MathMLUtils.getMathFlowComposerLicenseKey(edCommand.getLicense(), edCommand.getConfig())));
    }
    
    public MathMLView(Element el, EditorCommandHandler edCommand, XMLConfig config, MathMLImageMaker mathMLImageMaker) {
        super(edCommand, el);
        _element = el;
        _edCommand = edCommand;
        _mathmlOptions = new MathMLOptions(config);
        _mathMLImageMaker = mathMLImageMaker;
        // The availability check starts in a background task from the constructor; the first load
        // then runs on the event thread only when MathML is available. The preference change then
        // triggers a new layout.
        startLoadingImage();
    }
    
    private void startLoadingImage() {
        TaskRunner.runAsync(new Runnable(){
            public void run() {
                if (MathMLUtils.mathMLAvailable(_edCommand)) {
                    // Loading and layout notification are moved to the event thread, because Swing
                    // view state must change there.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            loadImage();
                            preferenceChanged(MathMLView.this, true, true);
                        }
                    });
                }
            }
        });
    }
    
    public float getAlignment(int axis) {
        if (axis == View.Y_AXIS) {
            float height = getPreferredSpan(View.Y_AXIS);
            // For example, a height of 30 with a baseline of 20 gives 10/30, so the view aligns
            // about a third of the way down.
            return (height - _mathMLImageMaker.getBaseline()) / height;
        }
        return super.getAlignment(axis);
    }
    
    private String getMathML() {
        Object id = getID();
        if (id != null) {
            String ml = _edCommand.getCustomTagController().getCustomTags().get(id);
            if (ml != null) {
                // Stored markup lacks its outer angle brackets and is wrapped here. getMathML
                // returns null when there is no id or no stored entry.
                ml = new StringBuffer().append('<').append(ml).append('>').toString();
                return ml;
            }
        }
        return null;
    }
    
    private Object getID() {
        return _element.getAttributes().getAttribute(HTML.Attribute.ID);
    }
    
    public void loadImage() {
        if (_mathMLImageMaker == null) {
            superLoadImage();
            return;
        }
        
        final String mathML = getMathML();
        // The last markup serves as the cache key, and any change, including a change to null,
        // drops the cached image.
        if (_lastML == null || !_lastML.equals(mathML)) {
            image = null;
            _lastML = mathML;
        } else {
            image = _image;
        }
        
        if (image == null) {
            imgLoaded = false;
            failed = false;

            // Without markup, nothing is rendered and the image stays null with both flags
            // cleared.
            if (mathML != null) {
                Runnable imageLoader = new Runnable() {
                
                    Object value;
                
                    public void run() {
                        value = construct();
                        finished();
                    }
                
                    public Object construct() {
                        return getMathMLImage(mathML);
                    }
                    
                    public void finished() {
                        _image = (Image)value;
                        if (_image == null) {
                            superLoadImage();
                            return;
                        } else {
                            _size = new Dimension(_image.getWidth(getContainer()), _image.getHeight(getContainer()));
                        }
                        //make sure the parent view is notified of preference change
                        width = _size.width;
                        height = _size.height;
                        // Only the root view, the one whose own parent is null, gets
                        // preferenceChanged.
                        for (View parent = getParent(); parent != null; parent = parent.getParent()) {
                            if (parent.getParent() == null) {
                                parent.preferenceChanged(null, true, true);
                            }
                        }
                        image = _image;
                        imgLoaded = true;
                        // The image is non-null at this point, so failed is always false here.
                        failed = image == null;
                    
                        if (getContainer() != null) {
                            getContainer().repaint();
                        }
                        safePreferenceChanged();
                    }
                };
                // The loader runs on the current thread, so construct and then finished complete
                // before loadImage returns.
                imageLoader.run();
            }
        }
    }
    
    public void superLoadImage() {
        // Sets the inherited tag name before the superclass loads its own image.
        _tagName = "mathml";
        super.loadImage();
    }
    
    public Image getMathMLImage(String mathML) {
        return _mathMLImageMaker.getImage(mathML, getContainer(), _mathmlOptions);
    }
}
