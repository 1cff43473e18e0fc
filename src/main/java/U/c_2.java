/*
 * Collects flat key/value XML: each element's text is gathered across characters() calls and
 * stored under its qualified name when the element ends.
 */
package U;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the small key files (UrlSign.xml, the SAR DSI table): maps each element's name
 * to its trimmed text. The owner passed to the second constructor is not used for parsing.
 */
public class c_2 extends DefaultHandler {
    private final HashMap<String, String> mMap = new HashMap<String, String>();
    private final StringBuilder mText = new StringBuilder();

    public c_2() {
    }

    public c_2(Object owner) {
    }

    public HashMap<String, String> a() {
        return mMap;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at each start drops text that sits between a parent's start tag and its first
        // child.
        mText.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String text = mText.toString().trim();
        // Whitespace-only elements, such as containers, add nothing; a repeated name keeps its
        // last value.
        if (!text.isEmpty()) {
            mMap.put(qName, text);
        }
        // Cleared so a parent sees only the text after its last child, which in a flat file is
        // whitespace and so is skipped.
        mText.setLength(0);
    }
}
