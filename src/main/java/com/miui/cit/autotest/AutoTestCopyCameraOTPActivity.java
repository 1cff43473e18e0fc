/*
 * Copies every file in /sdcard/CAMOTP/ to /mnt/vendor/persist/camera/ through an object obtained
 * from a1.b_2.f(), then deletes the source folder once every copy has succeeded. onCreate disables
 * the pass and fail buttons, names the item DACA_CAMOTP and posts message 1001. executeWork runs
 * copyData, stores mResult and posts message 1002 after three seconds. mResult ends as 1 when
 * every copy succeeds, -1 when a read or write fails, and 4 when the source folder is missing or
 * empty or the target check returns false.
 */
package com.miui.cit.autotest;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class AutoTestCopyCameraOTPActivity extends AutoTestBaseActivity {

    private static final String TAG = AutoTestCopyCameraOTPActivity.class.getSimpleName();
    private final String SRC_FILE_PATH = "/sdcard/CAMOTP/";
    private final String TARGET_FILE_PATH = "/mnt/vendor/persist/camera/";
    private TextView mTextView;
    private int mResult = -1;

    private void copyData() {
        l0.c_2.logDebug(TAG, "in copyData:will start copy task");
        File firstFileDir = new File(SRC_FILE_PATH);
        // check if src path is empty,
        if (firstFileDir.exists() && firstFileDir.listFiles().length != 0) {
            a1.b_2 iMiSys20 = null;
            try {
                // If this throws, copyData returns early and mResult keeps its current value, -1
                // on the first run.
                iMiSys20 = a1.b_2.f();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // This branch stores -1 and posts 1002 itself. After it returns, executeWork also
            // stores mResult and posts 1002 again.
            if (iMiSys20 == null) {
                setmItemResult(-1);
                mWorkHandler.sendEmptyMessageDelayed(1002, 3000L);
                return;
            }
            // check whether the target path exists
            boolean isExist = true;
            try {
                isExist = iMiSys20.b(TARGET_FILE_PATH, "");
                l0.c_2.logDebug(TAG, "isExist for iMiSys20.IsExists:" + isExist);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isExist) {
                // TARGET_FILE_PATH is not exist
                l0.c_2.logError(TAG, "!!  target folder isn't exist !!");
                mResult = 4;
                return;
            }

            File[] files = firstFileDir.listFiles();
            // Set to 1 before the loop so that any failure inside it lowers the result and that
            // lower value sticks.
            mResult = 1;
            for (File file : files) {
                // copy each src file of SRC_FILE_PATH
                try {
                    byte[] srcBytes = Files.readAllBytes(file.toPath());
                    //convert byte[] to ArrayList
                    ArrayList<Byte> byteList = new ArrayList<Byte>();
                    l0.c_2.logDebug(TAG, "**file's name: " + file.getName()
                            + ",src bytes's length: "
                            + srcBytes.length);
                    for (byte b : srcBytes) {
                        byteList.add(b);
                    }
                    //write src files to  des path
                    int res = iMiSys20.e(TARGET_FILE_PATH, file.getName(), byteList,
                            byteList.size());
                    l0.c_2.logDebug(TAG, "**call MiSys20.MiSysWriteBuffer,res: " + res);
                    // A non-zero write result ends the loop and leaves the remaining files
                    // uncopied. An exception, by contrast, sets -1 and moves on to the next file.
                    if (res != 0) {
                        // it means the write to TARGET_FILE_PATH is fail,just break;
                        mResult = -1;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mResult = -1;
                }
            }
            l0.c_2.logDebug(TAG, "******** will del src files **********");
            // Source files are deleted only when every copy succeeded.
            if (mResult == 1) {
                delFiles(SRC_FILE_PATH);
            }

        } else {
            // SRC_FILE_PATH is empty
            mResult = 4;
        }
    }

    /**
     * Deletes only the folder's direct children. A child that is itself a non-empty folder is not
     * removed, and then the folder's own delete returns false.
     */
    private void delFiles(String sourcePath) {
        File file = new File(sourcePath);
        if (file.exists()) {
            // a directory can only be deleted once it is empty
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    child.delete();
                }
            }
            file.delete();
        }
    }

    @Override
    public String getClassName() {
        return AutoTestCopyCameraOTPActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return "AutoTestCopyCameraOTPActivity";
    }

    @Override
    public void executeWork() {
        copyData();
        setmItemResult(mResult);
        mWorkHandler.sendEmptyMessageDelayed(1002, 3000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "** in onCreate event ");
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setmItemName("DACA_CAMOTP");
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initResources() {
        super.initResources();
        setContentView(2131427361);
        mTextView = (TextView) findViewById(2131231383);
        mTextView.setText(getString(2131689790));
    }

}
