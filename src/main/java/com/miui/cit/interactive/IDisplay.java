/*
 * Abstract base whose subclasses build a linked list of Picture objects.
 */
package com.miui.cit.interactive;

import java.util.LinkedList;

public abstract class IDisplay {

    public IDisplay() {
    }

    /**
     * 初始化图片
     */
    public abstract LinkedList<Picture> initPictureSet();
}
