/*
 * Builds the ordered list of test pictures that the display check steps through, chosen by device.
 * initPictureSet reads the compatibility object's MIUI flag once. It then tests Build.PRODUCT and
 * Build.DEVICE against a fixed sequence of lowercase names. The first name found in either string
 * picks a hard-coded list, which is returned at once. Every named branch requires MIUI mode to be
 * off, so in MIUI mode every device falls through to the generic list. List order is display
 * order, so reordering the add calls changes the sequence shown.
 */
package com.miui.cit.interactive;

import android.os.Build;

import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;

import java.util.LinkedList;

/**
 * Supplies the picture set that DisplayResource uses by default when no configured class replaces
 * it.
 */
public class Display845 extends IDisplay {

    private static final String TAG = Display845.class.getSimpleName();

    @Override
    public LinkedList<Picture> initPictureSet() {
        // A new list is built on every call, so a caller can change the returned list without
        // affecting later calls.
        LinkedList<Picture> pictureSet = new LinkedList<>();
        Compate compate = CompateMgr.getCompate("compate_type");
        // Read once and reused by every branch below. When true, no named-device branch can match
        // and the result is only the three pictures that open the fallback branch.
        boolean isMiuiMode = compate.isMiui();

        // Matching is a case-insensitive substring test on either build property, so a product
        // string such as "perseus_global" also matches. Branch order settles overlaps: a string
        // containing two of these names gets the list of the earlier branch. This branch yields 11
        // pictures.
        if (((Build.PRODUCT.toLowerCase()).contains("perseus") || (Build.DEVICE.toLowerCase()).contains("perseus")) && !isMiuiMode) {
            // The three-argument entries carry a first value, a drawable and a type. The
            // four-argument entries further down add a number between the first value and the
            // drawable.
            pictureSet.add(new Picture(-100, R.drawable.e5_w255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_r255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_g255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_b255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_border, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_crosstalk, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_w87, Picture.PictureType.NONE));
            // These two entries reuse one drawable and differ only in their number, 205 and 206.
            // The same pattern, with 212 and 203, follows for the next drawable.
            pictureSet.add(new Picture(-100, 205, R.drawable.e5_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 206, R.drawable.e5_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 212, R.drawable.e5_hbmx2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 203, R.drawable.e5_hbmx2, Picture.PictureType.NONE));
            // Returning here skips the later device checks and the fallback branch.
            return pictureSet;
        } else if (((Build.PRODUCT.toLowerCase()).contains("cepheus") || (Build.DEVICE.toLowerCase()).contains("cepheus")) && !isMiuiMode) {
            // The SPLASH picture is framed by two NODELAY entries that pass 0 as the drawable and
            // carry the numbers 209 and 210. Moving any of these three entries breaks that
            // framing.
            pictureSet.add(new Picture(-16777216, 209, 0, Picture.PictureType.NODELAY));
            pictureSet.add(new Picture(-100, R.drawable.flash_inspection_ptrn_621rc_f1, Picture.PictureType.SPLASH));
            pictureSet.add(new Picture(-16777216, 210, 0, Picture.PictureType.NODELAY));
            pictureSet.add(new Picture(-100, R.drawable.f1_w255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_r255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_g255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_b255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_border, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_crosstalk, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_w87, Picture.PictureType.NONE));
            // Compared with the e5 branches, the numbers here are 207, 208 and 211 instead of 205,
            // 206 and 212. The number 203 appears last in every named branch.
            pictureSet.add(new Picture(-100, 207, R.drawable.f1_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 208, R.drawable.f1_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 211, R.drawable.f1_hbmx2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 203, R.drawable.f1_hbmx2, Picture.PictureType.NONE));
            return pictureSet;
        } else if (((Build.PRODUCT.toLowerCase()).contains("pyxis") || (Build.DEVICE.toLowerCase()).contains("pyxis")) && !isMiuiMode) {
            pictureSet.add(new Picture(-16777216, 209, 0, Picture.PictureType.NODELAY));
            pictureSet.add(new Picture(-100, R.drawable.flash_inspection_ptrn_621rc_f1, Picture.PictureType.SPLASH));
            pictureSet.add(new Picture(-16777216, 210, 0, Picture.PictureType.NODELAY));
            pictureSet.add(new Picture(-100, R.drawable.f1_w255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_r255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_g255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_b255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_border, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_crosstalk, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f1_w87, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 207, R.drawable.f1_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 208, R.drawable.f1_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 211, R.drawable.f1_hbmx2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 203, R.drawable.f1_hbmx2, Picture.PictureType.NONE));
            return pictureSet;
        } else if (((Build.PRODUCT.toLowerCase()).contains("grus") || (Build.DEVICE.toLowerCase()).contains("grus")) && !isMiuiMode) {
            pictureSet.add(new Picture(-100, R.drawable.f2_w255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f2_r255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f2_g255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f2_b255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f2_border, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f2_crosstalk, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.f2_w87, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 207, R.drawable.f2_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 208, R.drawable.f2_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 204, R.drawable.f2_hbmx2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 203, R.drawable.f2_hbmx2, Picture.PictureType.NONE));
            return pictureSet;
        } else if (((Build.PRODUCT.toLowerCase()).contains("davinci") || (Build.DEVICE.toLowerCase()).contains("davinci")) && !isMiuiMode) {
            pictureSet.add(new Picture(-100, R.drawable.e5_w255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_r255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_g255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_b255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_border, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_crosstalk, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_w87, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 205, R.drawable.e5_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 206, R.drawable.e5_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 212, R.drawable.e5_hbmx2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 203, R.drawable.e5_hbmx2, Picture.PictureType.NONE));
            return pictureSet;
        } else if (((Build.PRODUCT.toLowerCase()).contains("raphael") || (Build.DEVICE.toLowerCase()).contains("raphael")) && !isMiuiMode) {
            pictureSet.add(new Picture(-100, R.drawable.e5_w255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_r255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_g255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_b255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_border, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_crosstalk, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.e5_w87, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 205, R.drawable.e5_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 206, R.drawable.e5_aod_x2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 212, R.drawable.e5_hbmx2, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, 203, R.drawable.e5_hbmx2, Picture.PictureType.NONE));
            return pictureSet;
        } else {
            pictureSet.add(new Picture(-100, R.drawable.r255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.g255, Picture.PictureType.NONE));
            pictureSet.add(new Picture(-100, R.drawable.b255, Picture.PictureType.NONE));
            // Outside MIUI mode nine more pictures follow, for 12 in total: 3 shared, 7 common and
            // 2 device-specific.
            if (!isMiuiMode) {
                pictureSet.add(new Picture(-100, R.drawable.w255, Picture.PictureType.COLOR));
                pictureSet.add(new Picture(-100, R.drawable.l127, Picture.PictureType.COLOR));
                pictureSet.add(new Picture(-100, R.drawable.l0, Picture.PictureType.NONE));
                pictureSet.add(new Picture(-100, R.drawable.edgecheck2, Picture.PictureType.NONE));
                pictureSet.add(new Picture(-100, R.drawable.cross2, Picture.PictureType.NONE));
                pictureSet.add(new Picture(-100, R.drawable.cross3, Picture.PictureType.NONE));
                pictureSet.add(new Picture(-100, R.drawable.transition_gray, Picture.PictureType.NONE));
                // Polaris gets home and quick_setting in place of l64 and flicker, so the count
                // stays at 12.
                if (((Build.PRODUCT.toLowerCase()).contains("polaris") || (Build.DEVICE.toLowerCase()).contains("polaris"))) {
                    pictureSet.add(new Picture(-100, R.drawable.home, Picture.PictureType.NONE));
                    pictureSet.add(new Picture(-100, R.drawable.quick_setting, Picture.PictureType.NONE));
                } else {
                    pictureSet.add(new Picture(-100, R.drawable.l64, Picture.PictureType.COLOR));
                    pictureSet.add(new Picture(-100, R.drawable.flicker, Picture.PictureType.NONE));
                }
            }
        }
        // Only the fallback branch reaches this return; every named branch has already returned.
        return pictureSet;
    }
}
