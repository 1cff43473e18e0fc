/*
 * Plain data holder that ties a radio option's name, ids, text and states to its CitRadioGroup.
 */
package com.miui.cit.hardware;

import com.miui.cit.view.CitRadioGroup;

public class RadioItem {
    public String name;
    public int id, parentId;
    public CitRadioGroup radioGroup;
    public boolean status;
    public String text;
    public boolean checked;
}
