/*
 * Parses an XML stream with SAX and reports each element to a subclass by name, passing its
 * attributes at the start tag and its text at the end tag. Text arrives in pieces through
 * characters, is gathered in one buffer shared by all elements, and the buffer is emptied at every
 * start and end tag. One parser is created on first use and reused by later parse calls on the
 * same handler.
 */
package com.velnenor.trackidcommon.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Basic SAX handler that prevents us from creating a new parser for every new XML.
 */
public abstract class XmlHandler extends DefaultHandler {

    /**
     * Because it is emptied at each tag, a parent element receives only the text that follows its
     * last child.
     */
    private final StringBuffer mData = new StringBuffer();
    private SAXParser mParser = null;

    @Override
    public void characters(char[] ch, int start, int length) {
        mData.append(ch, start, length);
    }

    @Override
    public void endElement(String namespaceUri, String localName, String name) throws SAXException {
        // Uses the namespace-aware local name if the parser gives one, otherwise the qualified
        // name.
        if (localName != null && localName.length() > 0) {
            endElement(localName, mData.toString());
        } else {
            endElement(name, mData.toString());
        }
        mData.setLength(0);
    }

    /**
     * This is only called after the entire element has been processed, not every time some text is
     * received inside this tag.
     *
     * @param localName
     * @param data
     */
    protected abstract void endElement(String localName, String data);

    protected SAXParser getParser() {
        // Built once; if building fails the error is only printed and null is returned.
        if (mParser == null) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                mParser = factory.newSAXParser();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
            }
        }
        return mParser;
    }

    public void parse(InputStream stream) {
        try {
            // Any failure here is printed and not rethrown, so the caller cannot tell a failed
            // parse from a finished one.
            getParser().parse(stream, this);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed whether or not parsing succeeded, so callers must not reuse the stream
                // afterwards.
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        mData.setLength(0);
        if (localName != null && localName.length() > 0) {
            startElement(localName, attributes);
        } else {
            startElement(name, attributes);
        }
    }

    protected abstract void startElement(String localName, Attributes attributes);

}
