/*
 * Reads key/value pairs from XML as soon as it is constructed: an element named tagName supplies a
 * key, and the next element named valueTag supplies its value. The SAX callbacks run during the
 * constructor's parse and write into an insertion-ordered map. A parse or I/O error is logged and
 * keeps whatever pairs were read before it.
 */
package com.velbevik.tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XmlPropertyParser extends BaseXmlHandler {

    private final LinkedHashMap<String, String> values;
    private String currentKey;
    private boolean inKeyElement;
    private boolean inValueElement;
    final String tagName, valueTag;
    
    public XmlPropertyParser(InputSource inputSource, String name, String valueTag) {
        values = new LinkedHashMap<>();
        this.tagName = name;
        this.valueTag = valueTag;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // the handler matches elements on localName, which only a namespace-aware reader fills in
        spf.setNamespaceAware(true);
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlReader = sp.getXMLReader();
            xmlReader.setContentHandler(this);
            xmlReader.parse(inputSource);
        } catch (ParserConfigurationException e) {
            AppUtils.logThrowable(e, false);
        } catch (SAXException e) {
            AppUtils.logThrowable(e, false);
        } catch (IOException e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Returns the map itself, so changes made through it show in this parser.
     */
    public final HashMap<String, String> getValues() {return values;}

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Element names are matched on localName; qName is never consulted.
        if (localName.equals(tagName)) {
            inKeyElement = true;
            inValueElement = false;
        } else if (("integer".equalsIgnoreCase(valueTag) && "real".equalsIgnoreCase(localName)) || localName.equals(valueTag)) {
            inKeyElement = false;
            inValueElement = true;
        } else {
            // Any other element clears both flags, so text inside it is ignored.
            inKeyElement = false;
            inValueElement = false;
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        if (inKeyElement) {
            // Only the first characters callback after a start tag is kept, since the flag is
            // cleared at once.
            currentKey = String.valueOf(ch, start, length);
            inKeyElement = false;
        } else if (inValueElement) {
            // A repeated key overwrites its value but keeps its first position; the key then
            // resets to "", so a value with no key before it is stored under "".
            values.put(currentKey, String.valueOf(ch, start, length));
            currentKey = "";
            inValueElement = false;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // No-op.
    }
    
}
