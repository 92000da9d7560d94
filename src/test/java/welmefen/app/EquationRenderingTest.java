package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class EquationRenderingTest
{
    private static final String NS = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">";
    private static final String X = NS + "<mi>x</mi></math>";
    private static final String FRACTION = NS
            + "<mi>x</mi><mo>=</mo><mfrac><mrow><mo>-</mo><mi>b</mi></mrow><mrow><mn>2</mn><mi>a</mi></mrow></mfrac></math>";

    @Test
    public void imageSizeFollowsTheMathMLAndThePointSize() throws Exception
    {
        ImageWriter writer = new ImageWriter();
        writer.setPointsize(24);
        BufferedImage small = (BufferedImage) writer.getImage(X);
        BufferedImage fraction = (BufferedImage) writer.getImage(FRACTION);
        assertTrue(fraction.getWidth() > small.getWidth());
        assertTrue(fraction.getHeight() > small.getHeight());
        assertEquals(fraction.getHeight(), writer.getEquationHeight());
        assertTrue(writer.getEquationAscent() > 0 && writer.getEquationAscent() < writer.getEquationHeight());

        writer.setPointsize(48);
        BufferedImage big = (BufferedImage) writer.getImage(FRACTION);
        assertTrue(big.getHeight() > fraction.getHeight());

        File png = File.createTempFile("equation", ".png");
        png.deleteOnExit();
        assertTrue(writer.makeImage(FRACTION, png.getPath(), "png"));
        BufferedImage written = ImageIO.read(png);
        assertEquals(writer.getEquationWidth(), written.getWidth());
        assertFalse(writer.makeImage("<math><mi>x</math>", png.getPath(), "png"));
    }

    @Test
    public void styleEditorPanelTakesMathMLAndGivesItBack()
    {
        StyleEditorPanel panel = new StyleEditorPanel(new Handler(), new StyleConfigurationInfo());
        assertTrue(panel.isEquationEmpty());
        panel.setMathML(FRACTION);
        assertFalse(panel.isEquationEmpty());
        String back = panel.getFormattedMathML(0, 0, false, "", 0);
        assertTrue(back, back.contains("<mfrac><mrow><mo>-</mo><mi>b</mi></mrow>"));
        assertEquals(FRACTION.replace(NS, "").replace("</math>", ""),
                back.replaceAll("^<math[^>]*>", "").replace("</math>", ""));
        assertTrue(panel.getPreferredHeight() > 0);

        panel.eqUndo();
        assertTrue(panel.isEquationEmpty());
    }
}
