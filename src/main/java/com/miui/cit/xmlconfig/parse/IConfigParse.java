/*
 * Contract for parsers that turn an XML pull stream into a list of items.
 */
package com.miui.cit.xmlconfig.parse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public interface IConfigParse<T> {
    List<T> parse(XmlPullParser xmlPullParser);
}
