/*
 * Stand-in for the renderer of the equation engine (not rebuilt; see README).
 * It parses the MathML and hands layout and painting to JEuclid
 * (net.sourceforge.jeuclid:jeuclid-core); images are written with javax.imageio.
 */
package welmefen.app;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.sourceforge.jeuclid.LayoutContext;
import net.sourceforge.jeuclid.MathMLParserSupport;
import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.layout.JEuclidView;

import org.w3c.dom.Document;

import welmefen.fonts.FontBroker;

public class ImageWriter {
    private int pointsize = 16;
    private Color fg = Color.black;
    private Color bg = Color.white;
    private boolean transparent = false;
    private int padding = 0;
    private int breakWidth = 0;

    private int width;
    private int height;
    private int ascent;

    public void setPointsize(int size) {
        pointsize = size;
    }

    public void setFGColor(int r, int g, int b) {
        fg = new Color(r, g, b);
    }

    public void setBGColor(int r, int g, int b) {
        bg = new Color(r, g, b);
        transparent = false;
    }

    /** The background is painted in this color and left transparent where the format allows. */
    public void setTransparentBGColor(int r, int g, int b) {
        bg = new Color(r, g, b);
        transparent = true;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /** Kept for the callers; JEuclid lays an equation out on one line. */
    public void setBreakWidth(int width) {
        breakWidth = width;
    }

    /** Size of the last equation laid out, padding included. */
    public int getEquationWidth() {
        return width;
    }

    public int getEquationHeight() {
        return height;
    }

    public int getEquationAscent() {
        return ascent;
    }

    private static final java.util.regex.Pattern ENTITY = java.util.regex.Pattern.compile("&([A-Za-z][A-Za-z0-9]*);");

    /**
     * Parses MathML into a DOM document. MathML entity names are replaced by their characters;
     * the engine's template slots (&amp;template;) are shown as an empty box.
     */
    public static Document parse(String mathml) throws Exception {
        java.util.regex.Matcher m = ENTITY.matcher(mathml);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String r;
            if (name.equals("lt") || name.equals("gt") || name.equals("amp") || name.equals("quot") || name.equals("apos")) {
                r = m.group();
            } else {
                char c = welmefen.constants.EntityNames.get(name);
                r = "&#x" + Integer.toHexString(c == '\ufffd' ? '\u25A1' : c) + ";";
            }
            m.appendReplacement(b, java.util.regex.Matcher.quoteReplacement(r));
        }
        m.appendTail(b);
        return MathMLParserSupport.parseString(b.toString());
    }

    LayoutContext layoutContext() {
        LayoutContextImpl ctx = new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext());
        ctx.setParameter(Parameter.MATHSIZE, new Float(pointsize));
        ctx.setParameter(Parameter.MATHCOLOR, fg);
        ctx.setParameter(Parameter.ANTIALIAS, Boolean.valueOf(FontBroker.isAntialiasingEnabled()));
        return ctx;
    }

    /** Lays the equation out against the graphics and records its size. */
    JEuclidView layout(Document doc, Graphics2D g) {
        JEuclidView view = new JEuclidView(doc, layoutContext(), g);
        width = (int) Math.ceil(view.getWidth()) + 2 * padding;
        ascent = (int) Math.ceil(view.getAscentHeight()) + padding;
        height = ascent + (int) Math.ceil(view.getDescentHeight()) + padding;
        return view;
    }

    /**
     * @return the equation painted on an image of its own size, or null when the MathML is invalid
     */
    public Image getImage(String mathml) {
        try {
            return render(parse(mathml), transparent);
        } catch (Exception e) {
            System.err.println("Invalid MathML: " + e.getMessage());
            return null;
        }
    }

    BufferedImage render(Document doc, boolean alpha) {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        JEuclidView view = layout(doc, pg);
        pg.dispose();
        BufferedImage img = new BufferedImage(Math.max(width, 1), Math.max(height, 1),
                alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (!alpha) {
            g.setColor(bg);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        if (FontBroker.isAntialiasingEnabled())
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        view.draw(g, padding, ascent);
        g.dispose();
        return img;
    }

    /**
     * Writes the equation to a file of the given type (gif, png, jpeg, bmp).
     * @return false when the MathML is invalid or the type cannot be written
     */
    public boolean makeImage(String mathml, String path, String type) throws AWTException {
        Document doc;
        try {
            doc = parse(mathml);
        } catch (Exception e) {
            System.err.println("Invalid MathML: " + e.getMessage());
            return false;
        }
        String format = type.toLowerCase().equals("jpg") ? "jpeg" : type.toLowerCase();
        boolean alpha = transparent && (format.equals("png") || format.equals("gif"));
        try {
            return ImageIO.write(render(doc, alpha), format, new File(path));
        } catch (IOException e) {
            throw new AWTException("The image " + path + " could not be written: " + e.getMessage());
        }
    }

    /** Paints the equation with its top left corner at x, y. */
    public void paintEquation(String mathml, Graphics g, int x, int y) {
        try {
            Graphics2D g2 = (Graphics2D) g;
            JEuclidView view = layout(parse(mathml), g2);
            view.draw(g2, x + padding, y + ascent);
        } catch (Exception e) {
            System.err.println("Invalid MathML: " + e.getMessage());
        }
    }
}
