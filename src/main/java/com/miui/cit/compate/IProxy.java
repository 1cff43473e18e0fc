/*
 * Contract for an item that gives a title and runs an action with a Context.
 */
package com.miui.cit.compate;

import android.content.Context;

public interface IProxy {
    public String getTitle(Context context);
    public void execute(Context context);
}
