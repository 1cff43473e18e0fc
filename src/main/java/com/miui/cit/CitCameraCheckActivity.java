/*
 * Runs a camera check: the operator takes a photo through the system image-capture activity, sees
 * a downsampled preview, and must delete it before Pass is enabled. A capture click inserts an
 * empty MediaStore image entry and asks the camera to write into it. onActivityResult decodes that
 * entry, and the delete button or onDestroy removes it again. mCapturedImageUri links these steps
 * and is null whenever no entry exists. Subclasses call useFrontCamera to request the front-facing
 * camera.
 */
package com.miui.cit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class CitCameraCheckActivity extends CitBaseActivity implements View.OnClickListener {
    private static final String TAG = "CitCameraCheckActivity";
    /**
     * Display name given to the MediaStore entry created for each capture.
     */
    private static final String CAPTURED_IMAGE_NAME = "camera_check_captrued_image";
    private Button mCaptureBtn;
    private Button mDeleteBtn;
    private ImageView mCapturedImage;
    /**
     * Set on capture and cleared after a delete. A non-null value means a MediaStore row may still
     * need removing.
     */
    private Uri mCapturedImageUri;
    /**
     * Chooses the CAMERA_FACING extra: true sends 1 and false sends 0.
     */
    protected boolean mFrontCamera;
    private Button mButtonPass;

    @Override
    protected void initResources() {
        super.initResources();
        mCaptureBtn = (Button) findViewById(R.id.btn_capture);
        mCaptureBtn.setOnClickListener(this);
        mDeleteBtn = (Button) findViewById(R.id.btn_delete);
        // Delete and Pass start disabled. A successful capture enables delete, and a delete
        // enables Pass.
        mDeleteBtn.setEnabled(false);
        mDeleteBtn.setOnClickListener(this);
        mCapturedImage = (ImageView) findViewById(R.id.iv_capture_image);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mButtonPass.setEnabled(false);
        // This is reset here, so a call to useFrontCamera only takes effect after initResources
        // has run.
        mFrontCamera = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled or failed capture, or one made without an inserted entry (uri is null),
        // shows the failure toast and reads nothing back.
        if (resultCode == Activity.RESULT_OK && mCapturedImageUri != null) {
            InputStream is = null;
            try {
                is = getContentResolver().openInputStream(mCapturedImageUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Subsampling keeps the preview small. The decoder uses a power of two, so 10
                // becomes 8, and a 4000x3000 photo decodes to 500x375.
                options.inSampleSize = 10;
                Bitmap temp = BitmapFactory.decodeStream(is, null, options);
                mCapturedImage.setImageBitmap(temp);
                mDeleteBtn.setEnabled(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.cit_vga_camera_capture_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_camera_check;
    }

    protected void useFrontCamera() {
        mFrontCamera = true;
    }

    @Override
    protected void onDestroy() {
        // Removing the entry here also covers a photo that was never deleted through the button.
        // delete returns the number of rows removed, which is used only for logging.
        super.onDestroy();
        if (mCapturedImageUri != null) {
            if (getContentResolver().delete(mCapturedImageUri, null, null) > 0) {
                Log.d(TAG, "Captured photo has been deleted onDestroy");
            } else {
                Log.e(TAG, "Delete captured photo fail onDestroy");
            }
        }
    }

    @Override
    public String getClassName() {
        return CitCameraCheckActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_capture:
            ContentValues values = new ContentValues();
            values.put(Media.DISPLAY_NAME, CAPTURED_IMAGE_NAME);
            values.put(Media.MIME_TYPE, "image/jpeg");
            // An entry is inserted only when external storage is mounted. If the insert throws
            // IllegalStateException, the storage error toast is shown.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    mCapturedImageUri = getContentResolver().insert(
                            Media.EXTERNAL_CONTENT_URI, values);
                } catch (IllegalStateException e) {
                    Toast.makeText(this,getString(R.string.cit_camera_sdcard_error),Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                // sdcard not mounted,use default camera
                mCapturedImageUri = null;
            }
            // With an entry, EXTRA_OUTPUT makes the camera write the full image there. Without
            // one, the plain intent is sent, and onActivityResult then reports failure because the
            // uri is null.
            if (mCapturedImageUri != null) {
                // capture into the inserted media entry
                Intent stillCaptureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                stillCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        mCapturedImageUri);
                // use back camera as default
                stillCaptureIntent.putExtra(
                        "android.intent.extras.CAMERA_FACING",
                        mFrontCamera ? 1 : 0);
                stillCaptureIntent.putExtra("flash_mode", "on");
                startActivityForResult(stillCaptureIntent, 0);
            } else {
                // use default camera
                Intent stillCaptureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(stillCaptureIntent, 0);
            }
            break;
        case R.id.btn_delete:
            // Delete is enabled only after a successful capture, so a null uri here means the
            // button state and the uri disagree, and the exception stops that case.
            if (mCapturedImageUri == null) {
                throw new IllegalStateException(
                        "Deleted uri is null, wrong state to delete");
            }
            // The DATA column gives the file path so that both the file and its MediaStore row are
            // removed. Because && short-circuits, the row is deleted only if the file delete
            // succeeds.
            Cursor c = getContentResolver().query(
                    mCapturedImageUri,
                    new String[] { MediaStore.Images.ImageColumns.DATA },
                    null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    File f = new File(c.getString(0));
                    if (f.delete() && getContentResolver().delete(mCapturedImageUri, null, null) > 0) {
                        mDeleteBtn.setEnabled(false);
                        mCapturedImage.setImageBitmap(null);
                        Toast.makeText(this, R.string.cit_vga_camera_deleted, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(TAG, "Delete captured photo fail or no such file");
                    }
                }
                c.close();
            }
            // Pass is enabled and the uri cleared even when the deletion failed or the cursor was
            // null, so onDestroy will not try the delete again.
            mButtonPass.setEnabled(true);
            mCapturedImageUri = null;
            break;
        default:
            break;
        }
    }
}
