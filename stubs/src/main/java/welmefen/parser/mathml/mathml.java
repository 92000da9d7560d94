/*
 * Stand-in for part of the equation engine's MathML parsing, which is not rebuilt (see README).
 * It parses with the JDK's XML parser and builds the element tree (Box) of the equation.
 */
package welmefen.parser.mathml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import welmefen.schema.Box;

/** The MathML parser. */
public class mathml {
    /**
     * Parses MathML source and adds its top element under the given box.
     * @throws ParseException with the offset of the error in the source
     */
    public void parse(String source, Box root) throws ParseException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
                public void fatalError(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            Document doc = builder.parse(new InputSource(new StringReader(source)));
            root.addChild(Box.fromElement(doc.getDocumentElement(), root));
        } catch (SAXParseException e) {
            throw new ParseException(e.getMessage(), offset(source, e.getLineNumber(), e.getColumnNumber()));
        } catch (Exception e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }

    private static int offset(String s, int line, int column) {
        int off = 0;
        for (int l = 1; l < line && off >= 0; l++)
            off = s.indexOf('\n', off) + 1;
        return Math.max(0, Math.min(s.length() - 1, off + Math.max(0, column - 2)));
    }
}
