/*
 * Callback that CitRadioGroup invokes after updating every item's checked flag.
 */
package com.miui.cit.view;

import com.miui.cit.hardware.RadioItem;

/**
 * Told which item of a CitRadioGroup the user picked.
 */
public interface OnRadioItemClickListener {
    void onRadioItemClick(RadioItem radioItem);
}
