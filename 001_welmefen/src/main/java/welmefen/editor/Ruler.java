package welmefen.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

import javax.swing.JComponent;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.GraphicsUtilities;

//A class to generate a Ruler in an EditorPanel
public class Ruler extends JComponent {

    //offset from top and left edge
    private int offsetX = 0;
    private int offsetY = 0;

    //is this a horizontal or a veritcal ruler?
    int orientation;

    int zoomFactor = 100;
    double zoomRatio = zoomFactor / 100d;

    //position of the marker line
    int markerPos = -1;

    //EditorPanel is used to signal the equation to draw the marker
    EEquation eq;
    EditorPanel editorPanel;

    private Font font = UIConstants.RULER_FONT;

    /**
     * The start of a tick measured from the beginning of the document.
     * e.g. the start of a ruler in the normal position (no scrolling),
     * start will be 0.
     */
    int start = -1;
    private double end = -1; //the end of the ruler

    private double increment; //the incement from tick to tick in pixels
    double units; //pixels per unit
    private int numUnits; //units per big segment
    private int numSegments; //segments per unit
    private int numBigSegments; //big segments per unit
    private String unitLabel = "in";
    String message;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * getScreenResolution throws HeadlessException without a display, so 72 dots per inch (one
     * pixel per point) is used then.
     */
    private static final double IN = GraphicsUtilities.isHeadless()
        ? 72
        : Toolkit.getDefaultToolkit().getScreenResolution();
    /**
     * All values are pixels per unit: a point is 1/72 inch, a pica 12 points and a centimetre
     * 1/2.54 inch.
     */
    private static final double PT = IN / 72,
                                PC = 12 * PT,
                                CM = IN / 2.54;

    private static final int TICK_HEIGHT = 18; //height in pixels

    //constructor -- we build the ruler's mouse listeners which will draw
    //markers on the screen as appropriate
    public Ruler(EditorPanel editorPanel, int orientation) {

        this.editorPanel = editorPanel;

        this.orientation = orientation;

        //set the ruler's background colour to equal the appropriate equation's
        //canvas background colour
        setBackground(editorPanel.myColor);

        //add a mouse listener to draw the marker on the equation
        addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e){

                int pos = e.getX();

                //set and draw the marker on the ruler
                setMarkerPosition(pos);
                // Repaints only a 2-pixel strip around the click, from y=2 down.
                repaint(pos - 1, 2, 2, getSize().height);

                //check which document we're dealing with
                if(eq == null)
                    eq = (EEquation) editorPanel.getMathMLDocument();

                //draw the new marker in the equation
                eq.drawMarkerAt(pos);

                
                // Marker position in ruler units. At 100% zoom with 72 pixels per inch, start 0
                // and pos 144 give 2.0. units is set only in paintComponent, so the ruler must
                // have painted once first.
                String s = Double.toString((pos - start) / (zoomRatio * units));
                // Keeps at most five characters, e.g. 1.3333333 becomes 1.333.
                if(s.length() > 4)
                      s = s.substring(0, 5);
                message = "Current position: " + s;
                editorPanel.setPromptString(message);

            }

            public void mouseReleased(MouseEvent e){

                //the position of the marker 
                int pos = e.getX();


                setMarkerPosition(-1);
                repaint(pos - 1, 2, 2, getSize().height);

                //check which document we're dealing with
                if(eq == null)
                    eq = (EEquation) editorPanel.getMathMLDocument();

                //erase the marker from the equation
                eq.clearMarkerAt(pos);

                message = "Click or drag on the ruler to draw the blue marker";
                editorPanel.setPromptString(message);

            }

            public void mouseEntered(MouseEvent e){

                message = "Click or drag on the ruler to draw the blue marker";

                editorPanel.setPromptString(message);
            }
        }
         );

         //also add a mouse motion listener to draw the marker as the user
         //drags the mouse along the ruler's length
         addMouseMotionListener(new MouseMotionAdapter(){
             public void mouseMoved(MouseEvent e){

                 //hide the eq objects tool bar, if visible, when
                 //the mouse is moved
                 editorPanel.hideToolbarSubMenus();
             }

             public void mouseDragged(MouseEvent e){

                 //the position of the marker after the move
                 int newpos = e.getX();

                 //the previous position of the marker
                 int oldpos = markerPos;


                 // Repaints only the strip the marker crossed, both ends included.
                 if(markerPos != newpos){

                     setMarkerPosition(newpos);

                     //if we've advanced along the ruler's length
                     if(oldpos < newpos)
                         //repaint only the bounds between the old and the new
                         //marker
                         repaint(oldpos, 2, newpos - oldpos + 1,
                                     getSize().height);
                     else //we've reversed
                         repaint(newpos, 2, oldpos - newpos + 1,
                                     getSize().height);

                     //check which document we're dealing with
                     if(eq == null)
                         eq = (EEquation) editorPanel.getMathMLDocument();

                     //erase the old marker and draw a new one in the
                     //equation
                     eq.clearMarkerAt(oldpos);
                     eq.drawMarkerAt(newpos);

                     String s = Double.toString((newpos - start)
                                 / (zoomRatio * units));
                     if(s.length() > 4)
                         s = s.substring(0, 5);
                     message = "Current position: " + s;

                     editorPanel.setPromptString(message);

                 }
             }
         });
    }

    //sets the offset for a tick
    public void setTickStart(int x) {
        int oldStart = start;
        start = x;
        if (start != oldStart) {
            repaint();
        }
    }

    //sets the current horizontal offest of the ruler
    public void setHOffset(int x) {
        int oldOffsetX = offsetX;
        offsetX = x;
        if (offsetX != oldOffsetX) {
            repaint();
        }
    }

    //sets the current vertical offest of the ruler
    public void setVOffset(int y) {
        int oldOffsetY = offsetY;
        offsetY = y;
        if (offsetY != oldOffsetY) {
            repaint();
        }
    }

    //sets the current marker position along the ruler
    public void setMarkerPosition(int pos){
        markerPos = pos;
    }

    //sets the unit label for the ruler
    public void setUnitLabel(String us) {
        String old = unitLabel;
        unitLabel = us;
        // units is positive only after the first paint, so nothing is repainted before then.
        if (units > 0 && !old.equals(unitLabel)) {
            repaint();
        }
    }

    //sets the new zoom factor associated with the ruler
    public void setZoomFactor(int x){
        int oldfac = zoomFactor;
        zoomFactor = x;
        zoomRatio = zoomFactor / 100d;
        if(units > 0 && oldfac != zoomFactor)
            repaint();
    }

    //return the current ruler's zoom factor
    public int getZoomFactor(){
        return zoomFactor;
    }

    //paints the ruler
    protected void paintComponent(Graphics g) {
        // The unit settings are rebuilt from unitLabel on every paint. An unrecognised label keeps
        // the previous values.
        if(unitLabel.equals("in")) {
            units = IN;
            numUnits = 1;
            numSegments = 8;
            numBigSegments = 2;
        } else if(unitLabel.equals("cm")) {
            units = CM;
            numUnits = 5;
            numSegments = 50;
            numBigSegments = 5;
        } else if(unitLabel.equals("pc")) {
            units = PC;
            numUnits = 5;
            numSegments = 10;
            numBigSegments = 5;
        } else if(unitLabel.equals("pt")) {
            units = PT;
            numUnits = 100;
            numSegments = 20;
            numBigSegments = 5;
        }

        // Pixels between adjacent ticks. At 100% zoom with 72 pixels per inch, inches give 1 * 72
        // / 8 = 9 pixels (an eighth of an inch), and centimetres give 5 * 28.35 / 50 ≈ 2.83 pixels
        // (one millimetre).
        increment = zoomRatio * numUnits * units / numSegments;

        // Works on a copy of the Graphics so font and colour changes stay local; the copy is
        // disposed at the end.
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setFont(font);

        Rectangle rect = getBounds();
        double dy = 0;

        int h = 6;

        if(g2d instanceof Graphics2D) {
            FontRenderContext frc = g2d.getFontRenderContext();
            GlyphVector gv = font.createGlyphVector(frc, "1");
            // h is the pixel height of the glyph "1" and places labels below the top of the major
            // tick.
            h = (int)(gv.getGlyphMetrics(0).getBounds2D().getHeight());
        }

        boolean tooFew = false;
        double height = TICK_HEIGHT;

        // A negative start means setTickStart has not supplied one. It is then taken from the
        // bounds and kept for later paints.
        if (start < 0) {
            if(orientation == HORIZONTAL) {
                 start = (int)(rect.x / increment * increment);
            } else {
                 start = (int)(rect.y / increment * increment);
            }
        }

        if(orientation == HORIZONTAL) {
            // end is the far visible edge plus one increment, so the last partial tick is still
            // drawn. For example 400 + 9 = 409 for inches at 100%.
            end = ((rect.x + offsetX + rect.width)/increment+1)*increment;
        } else {
            end = ((rect.y + offsetY + rect.height)/increment+1)*increment;
        }

        // tooFew is set when one labelled span (numUnits units at the current zoom) already
        // reaches end, so no second major label would show.
        if (start + zoomRatio * numUnits * units >= end) {
            tooFew = true;
        }

        //scan across the ruler's length and add the appropriate text labels
        //and tick marks
        for(double i = start; i <= end; i+=increment) {
            //label and the current tick get a value of 0
            int unit = 0;
            //the ruler lines to be drawn
            String label = null;

            // Ticks before the horizontal offset are skipped. For the rest, the tick index below
            // is rounded to the nearest whole number so float drift in i does not change a tick's
            // class.
            if(i < offsetX) {
                continue;
            }

            //index of the current tick counted from start
            unit = (int)Math.floor(((i - start) / increment) + 0.5);


            //ruler lines are specified based on where unit lies in increment
            if((unit % numSegments) == 0) {
                //for marks that go up '0, 1, 2...'
                height = 12;
                // A major tick comes every numSegments ticks, and its label counts up by numUnits:
                // 1, 2 inches; 5, 10 cm; 5, 10 pc; 100, 200 pt. The first tick is labelled 0.
                if(i == start) {
                    label = Integer.toString(0);
                } else {
                    label = Integer.toString(numUnits *
                            ((unit / numSegments)));
                }
                // The label baseline sits one glyph height below the top of the 12-pixel tick: 18
                // - 12 + h.
                dy = TICK_HEIGHT - height + h;
            } else if((unit % (numSegments / numBigSegments)) == 0) {
                // Every numSegments / numBigSegments ticks: each half inch, each centimetre, each
                // pica and every 20 points.
                height = 6;
                if(tooFew) {
                    // When fewer than one labelled span is visible, medium ticks are labelled too.
                    // The integer division truncates, so inch tick 12 reads 1.
                    label =
                            Integer.toString((unit * numUnits) / numSegments);
                }
            } else if((unit % (numSegments / (numBigSegments * 2))) == 0) {
                // Every numSegments / (2 * numBigSegments) ticks: quarter inches, half centimetres
                // and every 10 points. For picas the divisor is 1, so every remaining tick lands
                // here.
                height = 4;
            } else {
                height = 2;
            }

            //draw the appropriate ruler tick marks
            if(height != 0) {
                if(orientation == HORIZONTAL) {
                    // Document position minus the scroll offset, rounded to the nearest pixel.
                    int dx2 = (int)Math.floor(i - offsetX + .5);
                    g2d.drawLine(dx2, (int)(TICK_HEIGHT - height - 1),
                            dx2, TICK_HEIGHT - 1);
                    if(label != null) {
                        g2d.drawString(label, dx2 + 3, (int)dy);
                    }
                } else {
                    int dx2 = (int)Math.floor(i - offsetY + .5);
                    g2d.drawLine(TICK_HEIGHT - 1, dx2,
                            (int)(TICK_HEIGHT - height - 1), dx2 );
                    if(label != null) {
                        g2d.drawString(label, TICK_HEIGHT / 2, dx2 + 3);
                    }
                }
            }
        }

        // -1 means no marker; position 0 is not drawn either.
        if(markerPos > 0){
                g2d.setColor(Color.blue);
                g2d.drawLine(markerPos, 2, markerPos, 18);
        }

        g2d.setColor(getBackground().darker());
        g2d.drawLine(0, 0, getSize().width, 0);
        g2d.dispose();
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(400, TICK_HEIGHT);
    }

    @Override
    public Dimension getPreferredSize() {
        Container c = getParent();
        Dimension cDim = c.getSize();
        // Follows the parent along the ruler's length and is TICK_HEIGHT thick across it; a parent
        // is required.
        int width = orientation == HORIZONTAL ? cDim.width : TICK_HEIGHT;
        int height = orientation == VERTICAL ? cDim.height : TICK_HEIGHT;
        return new Dimension(width, height);
    }
    
}
