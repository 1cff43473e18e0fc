/*
 * Loads the product list from the products XML resource through ProductsParse when constructed and
 * hands it out through getProductList.
 */
package com.miui.cit.xmlconfig;

import com.miui.cit.R;
import com.miui.cit.compate.Product;
import com.miui.cit.xmlconfig.parse.ProductsParse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ProductsConfig extends AbXmlConfig {

    private List<Product> mProductList;

    @Override
    protected void parseXml(XmlPullParser parser) {
        mProductList = new ProductsParse().parse(parser);
    }

    @Override
    protected int getXmlName() {
        return R.xml.products;
    }

    @Override
    public String description() {
        // Gives no description, so callers get null.
        return null;
    }

    @Override
    public void toStringXml() {

    }

    /**
     * Holds whatever ProductsParse returned, set once in the constructor.
     */
    public List<Product> getProductList() {
        return mProductList;
    }
}
