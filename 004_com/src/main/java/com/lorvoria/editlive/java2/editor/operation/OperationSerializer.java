/*
 * Turns a collection of operations into XML text. setupSerializer builds a SAX TransformerHandler
 * that writes into a StringWriter. beginSerialization and endSerialization wrap the events in a
 * "trackchanges" root with version 1.0. Each SerializableOperation writes its own events in
 * between, with a newline after the root start and after each operation. The leading XML
 * declaration is then stripped. The transformer factory is a static shared by every caller,
 * created lazily under the class lock and cleared by resetTransformerFactory. Anyone using the
 * public steps directly must call setupSerializer, beginSerialization, the element events,
 * endSerialization and then getXmlWithoutXmlDeclaration, in that order.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.util.core.SaxUtils;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.io.StringWriter;
import java.util.Collection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class OperationSerializer {
    private static final Log log = LogFactory.getLog(OperationSerializer.class);

    /**
     * Created once and reused by every serialization; it is only read or written inside static
     * synchronized methods or from the synchronized createSaxTransformerFactory.
     */
    private static SAXTransformerFactory _factory;

    private OperationSerializer() {

    }

    /**
     * Clearing the factory makes the next setupSerializer run implementation detection again.
     */
    public static synchronized void resetTransformerFactory() {
        _factory = null;
    }

    private static synchronized void createSaxTransformerFactory() throws TransformerFactoryConfigurationError {
        if (_factory == null) {
            log.debug("About to create SAXTransformerFactory.");
            // A specific implementation is loaded only when SystemProperties reports no configured
            // factory class; otherwise the code goes straight to the JAXP lookup below.
            if (SystemProperties.javaxXmlTransformTransformerFactory() == null) {
                if (VersionUtils.isJava5() || VersionUtils.isJava6()) {
                    SystemProperties.tweakXSLTCDTMManagerSetting();
                    createSaxTransformerFactory("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");

                } else if (VersionUtils.isJava4()) {
                    createSaxTransformerFactory("org.apache.xalan.processor.TransformerFactoryImpl");
                }
            }

            // Reached when a factory class is configured, when the Java version matched neither
            // branch, or when loading the named class failed; the cast throws ClassCastException
            // if JAXP returns a factory that is not a SAXTransformerFactory.
            if (_factory == null) {
                // fallback if we don't have an implementation defaulted already
                log.debug("Failed to automatically detect SAX Transformer implementation to use. Falling back to JAXP.");
                _factory = (SAXTransformerFactory) TransformerFactory.newInstance();
            }
            log.debug("Created SAXTransformerFactory.");
        }
    }

    /**
     * Any failure here (class not found, instantiation error, failed cast) is logged and
     * swallowed, which leaves _factory null so the caller falls back to JAXP.
     */
    private static void createSaxTransformerFactory(String transformerClassName) {
        try {
            Class transformerImpl = Class.forName(transformerClassName);
            _factory = (SAXTransformerFactory) transformerImpl.newInstance();
        } catch (Exception e) {
            log.debug("Failed to load SAXTransformerFactory for Java 1.5 directly. Falling back to JAXP.", e);
        }
    }

    /**
     * Serialize a collection of operations.
     *
     * @param charset
     * @param operations
     * @return the serialized version of the operations
     * @throws javax.xml.transform.TransformerFactoryConfigurationError
     *
     * @throws javax.xml.transform.TransformerConfigurationException
     *
     * @throws org.xml.sax.SAXException
     */
    public static String serializeOperations(String charset, Collection operations) throws TransformerFactoryConfigurationError, TransformerConfigurationException, SAXException {
        StringWriter sw = new StringWriter();

        TransformerHandler handler = setupSerializer(sw, charset);

        beginSerialization(handler);

        SaxUtils.newline(handler);


        // Every element must implement SerializableOperation or a ClassCastException is thrown; an
        // empty collection yields only the root element and a newline.
        for (Object operation : operations) {
            SerializableOperation curOperation = (SerializableOperation) operation;
            curOperation.serialize(handler);
            SaxUtils.newline(handler);
        }

        endSerialization(handler);
        return getXmlWithoutXmlDeclaration(sw);
    }

    public static String getXmlWithoutXmlDeclaration(StringWriter sw) {
        String result = sw.toString();
        // For example, "<?xml version=\"1.0\"?><trackchanges ..." becomes "<trackchanges ...", cut
        // after the first "?>"; text without a leading declaration is returned unchanged.
        if (result.startsWith("<?xml")) {
            result = result.substring(result.indexOf("?>") + "?>".length());
        }
        return result;
    }

    public static void endSerialization(TransformerHandler handler) throws SAXException {
        // Closes the root opened by beginSerialization, so the two calls must be paired around the
        // operation events.
        handler.endElement("", "trackchanges", "trackchanges");
        handler.endDocument();
    }

    public static void beginSerialization(TransformerHandler handler) throws SAXException {
        handler.startDocument();

        AttributesImpl attributes = new AttributesImpl();
        SaxUtils.addAttribute(attributes, "version", "1.0");
        handler.startElement("", "trackchanges", "trackchanges", attributes);
    }

    /**
     * Synchronized so the factory cannot be reset between being created and being used. A null
     * charset leaves the transformer's default output encoding.
     */
    public static synchronized TransformerHandler setupSerializer(StringWriter sw, String charset) throws TransformerFactoryConfigurationError, TransformerConfigurationException {
        createSaxTransformerFactory();
        TransformerHandler handler = _factory.newTransformerHandler();
        if (charset != null) {
            handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, charset);
        }
        Result streamResult = new StreamResult(sw);
        handler.setResult(streamResult);

        return handler;
    }
}
