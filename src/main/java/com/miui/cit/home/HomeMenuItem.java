/*
 * Plain data holder for one menu row, plus a Parcelable Filter pair for passing PM config values
 * to a test screen. Callers set the public fields directly; only config is created on demand, by
 * putConfig.
 */
package com.miui.cit.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of a menu: the test's id and class, its title and result (-1 untested, 0 fail,
 * 1 pass), and the filters the PM config gives it. The config menus (MenuItem) also use the name,
 * caption, summary, description and config of their JSON item.
 */
public class HomeMenuItem implements Cloneable {
    public String id;
    public String className;
    public String title;
    public int result = -1;
    public ArrayList<Filter> filterList;

    public String name;
    public String caption;
    public String summary;
    public String description;
    public HashMap<String, Object> config;

    /**
     * Creates the map on first use, so config stays null for items that never get a key; a
     * repeated key overwrites the earlier value.
     */
    public void putConfig(String key, Object value) {
        if (config == null) {
            config = new HashMap<>();
        }
        config.put(key, value);
    }

    @Override
    public HomeMenuItem clone() throws CloneNotSupportedException {
        return (HomeMenuItem) super.clone();
    }

    @Override
    public String toString() {
        return "HomeMenuItem{id=" + id + ", className=" + className + ", title=" + title
                + ", result=" + result + "}";
    }

    /**
     * A key and value from the PM config, handed to the test screen in the extra "filter".
     */
    public static class Filter implements Parcelable {
        public String filterKey;
        public String filterValue;

        public Filter() {
        }

        /**
         * Reads the two strings in the same order writeToParcel writes them; changing one order
         * without the other would swap key and value.
         */
        protected Filter(Parcel in) {
            filterKey = in.readString();
            filterValue = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filterKey);
            dest.writeString(filterValue);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator that the Parcelable framework uses to rebuild Filter objects and arrays from a
         * Parcel.
         */
        public static final Creator<Filter> CREATOR = new Creator<Filter>() {
            @Override
            public Filter createFromParcel(Parcel in) {
                return new Filter(in);
            }

            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }
        };
    }
}
