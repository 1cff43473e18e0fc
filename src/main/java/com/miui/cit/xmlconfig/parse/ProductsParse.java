/*
 * Walks an XML pull parser from its current event to the end of the document, turning each product
 * start tag into a Product with its two attributes.
 */
package com.miui.cit.xmlconfig.parse;

import com.miui.cit.compate.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads R.xml.products: {@code <products><product productName="..." aliasName="..."/></products>}.
 */
public class ProductsParse implements IConfigParse<Product> {

    public static final String PRODUCT_TAG = "product";

    @Override
    public List<Product> parse(XmlPullParser xmlPullParser) {
        List<Product> list = new ArrayList<>();
        try {
            // Reading starts from the parser's current event, so elements the caller has already
            // moved past are not collected.
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && PRODUCT_TAG.equals(xmlPullParser.getName())) {
                    Product product = new Product();
                    // A missing attribute leaves the field null.
                    product.productName = xmlPullParser.getAttributeValue(null, "productName");
                    product.aliasName = xmlPullParser.getAttributeValue(null, "aliasName");
                    list.add(product);
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error stops the loop, and the products collected so far are still
            // returned.
            e.printStackTrace();
        }
        return list;
    }
}
