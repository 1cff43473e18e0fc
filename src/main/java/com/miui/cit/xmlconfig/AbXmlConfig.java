/*
 * Base for configs read from an app XML resource: construction loads the resource the subclass
 * names and runs the subclass's parse step at once.
 */
package com.miui.cit.xmlconfig;

import com.miui.cit.CitApplication;

import org.xmlpull.v1.XmlPullParser;

public abstract class AbXmlConfig {

    protected XmlPullParser mXmlPullParser;

    public AbXmlConfig() {
        mXmlPullParser = getXmlPullParser();
        // This runs before subclass field initializers, so a subclass field filled during parsing
        // must have no initializer or it will be overwritten.
        parseXml(mXmlPullParser);
    }

    private XmlPullParser getXmlPullParser(){
        return CitApplication.getApp().getResources().getXml(getXmlName());
    }

    protected abstract int getXmlName();

    protected abstract void parseXml(XmlPullParser xmlPullParser);

    public abstract String description();

    public abstract void toStringXml();
}
