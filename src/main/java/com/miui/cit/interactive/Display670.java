package com.miui.cit.interactive;

import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;

import java.util.LinkedList;

/**
 * Picture list for the display check; the first value of every Picture is -100.
 */
public class Display670 extends IDisplay {
    @Override
    public LinkedList<Picture> initPictureSet() {
        LinkedList<Picture> pictureSet = new LinkedList<>();
        // Red, green and blue full screens are always shown; the rest of the list is added only
        // when the compat layer reports non-MIUI.
        pictureSet.add(new Picture(-100, R.drawable.r255, CitDisplayCheckActivity.PictureType.NONE));
        pictureSet.add(new Picture(-100, R.drawable.g255, CitDisplayCheckActivity.PictureType.NONE));
        pictureSet.add(new Picture(-100, R.drawable.b255, CitDisplayCheckActivity.PictureType.NONE));
        Compate compate = CompateMgr.getCompate("compate_type");
        boolean isMiui = compate.isMiui();
        if(!isMiui) {
            // Only these four are COLOR pictures; every other picture uses NONE.
            pictureSet.add(new Picture(-100, R.drawable.w255, CitDisplayCheckActivity.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l127, CitDisplayCheckActivity.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l87, CitDisplayCheckActivity.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l64, CitDisplayCheckActivity.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l0, CitDisplayCheckActivity.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.edgecheck2_e2, CitDisplayCheckActivity.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.cross2, CitDisplayCheckActivity.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.cross3, CitDisplayCheckActivity.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.transition_gray, CitDisplayCheckActivity.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.flicker, CitDisplayCheckActivity.PictureType.NONE));
        }
        return pictureSet;
    }

}
