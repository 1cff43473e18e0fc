/*
 * Builds the ordered list of test pictures for a display check. Full red, green and blue screens
 * always come first. When the compatibility object reports a non-MIUI system, ten more patterns
 * follow, giving 13 pictures instead of 3.
 */
package com.miui.cit.interactive;

import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;

import java.util.LinkedList;

public class Display670 extends IDisplay {
    @Override
    public LinkedList<Picture> initPictureSet() {
        LinkedList<Picture> pictureSet = new LinkedList<>();
        // Every entry passes -100 as its first argument; only w255, l127, l87 and l64 are typed
        // COLOR, and all the others are NONE.
        pictureSet.add(new Picture(-100, R.drawable.r255, Picture.PictureType.NONE));
        pictureSet.add(new Picture(-100, R.drawable.g255, Picture.PictureType.NONE));
        pictureSet.add(new Picture(-100, R.drawable.b255, Picture.PictureType.NONE));
        // Looked up by the key "compate_type"; its isMiui result decides between the 3-picture set
        // and the 13-picture set.
        Compate compate = CompateMgr.getCompate("compate_type");
        boolean isMiui = compate.isMiui();
        if(!isMiui) {
            // LinkedList keeps insertion order, so these follow the red, green and blue entries in
            // exactly this sequence.
            pictureSet.add(new Picture(-100, R.drawable.w255, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l127, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l87, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l64, Picture.PictureType.COLOR));
            pictureSet.add(new Picture(-100, R.drawable.l0, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.edgecheck2_e2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.cross2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.cross3, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.transition_gray, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.flicker, Picture.PictureType.NONE));
        }
        return pictureSet;
    }

}
