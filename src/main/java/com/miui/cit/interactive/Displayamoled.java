/*
 * Builds a fixed picture list that starts with r255, g255 and b255. Outside MIUI mode it appends
 * eleven more pictures, with one device-specific swap.
 */
package com.miui.cit.interactive;

import android.os.Build;

import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;

import java.util.LinkedList;

public class Displayamoled extends IDisplay {

    @Override
    public LinkedList<Picture> initPictureSet() {
        LinkedList<Picture> pictureSet = new LinkedList<>();
        pictureSet.add(new Picture(-100, R.drawable.r255, Picture.PictureType.NONE));
        pictureSet.add(new Picture(-100, R.drawable.g255, Picture.PictureType.NONE));
        // These three are always present, so MIUI mode yields exactly this 3-entry list.
        pictureSet.add(new Picture(-100, R.drawable.b255, Picture.PictureType.NONE));

        Compate compate = CompateMgr.getCompate("compate_type");
        boolean isMiuiMode = compate.isMiui();

        if (!isMiuiMode) {
            pictureSet.add(new Picture(-100, R.drawable.w255, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l127, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l64, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l87, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l0, Picture.PictureType.NONE));
            // Sirius, matched case-insensitively as a substring of the product or device name,
            // gets a different edge-check drawable, and the total stays at 14.
            if ((Build.PRODUCT.toLowerCase()).contains("sirius") || (Build.DEVICE.toLowerCase()).contains("sirius")) {
                pictureSet.add(new Picture(-100, R.drawable.edgecheck2_e2_no_slash, Picture.PictureType.NONE));
            } else {
                pictureSet.add(new Picture(-100, R.drawable.edgecheck2, Picture.PictureType.NONE));
            }
            pictureSet.add(new Picture(-100, R.drawable.cross2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.cross3, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.transition_gray, Picture.PictureType.NONE));
            // The last two entries reuse one drawable and differ only in their number, 201 versus
            // 202.
            pictureSet.add(new Picture(-100, 201, R.drawable.aod_test, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 202, R.drawable.aod_test, Picture.PictureType.NONE));
        }

        return pictureSet;
    }
}
