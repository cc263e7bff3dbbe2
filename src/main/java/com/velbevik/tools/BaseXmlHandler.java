/*
 * Base SAX content handler; its one override only forwards document start to DefaultHandler.
 */
package com.velbevik.tools;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseXmlHandler extends DefaultHandler {
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

}
