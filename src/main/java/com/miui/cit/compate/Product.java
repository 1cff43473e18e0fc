/*
 * Plain holder pairing a product name with an alias name.
 */
package com.miui.cit.compate;

public class Product {
    public String productName;
    public String aliasName;
}
