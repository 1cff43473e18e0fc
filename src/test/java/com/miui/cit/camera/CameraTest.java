/*
 * Plays every part of the camera hardware under Robolectric so the check screens and auto-test
 * camera commands can be run end to end and their verdicts read back. A test registers cameras by
 * role, then opens a screen from its home row, its activity or an auto-test command. It steps that
 * screen with preview, frame and picture, which feed the texture-view listener, the preview
 * capture callback and the image reader's surface, and then drain the camera and main loopers.
 * Camera ids in CitSetting, the static legacy ids, home-config edits queued in restore and the
 * configured auto-test item all outlive a test, so tearDown returns each one. Verdicts come from
 * the auto-test result file, a screen's result code and extras, a home row's result, or the latest
 * toast.
 */
package com.miui.cit.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.activity.CitF2Camera2BasicActivity;
import com.miui.cit.activity.CitF2CameraCalibrationCheckActivity;
import com.miui.cit.activity.CitFlashLifeCheckActivity;
import com.miui.cit.audio.AudioTest;
import com.miui.cit.autotest.AutoTestTest;
import com.miui.cit.autotest.camera.AutoTestCameraHardware;
import com.miui.cit.autotest.camera.AutoTestRearSubCameraImageActivity;
import com.miui.cit.db.CitSetting;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.ArcsoftUtils;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The camera checks from their routes, and the auto test's camera commands. Robolectric delivers
 * no preview, frame or picture: the host plays the camera through the callbacks the picture screen
 * registers (the preview surface, the capture callbacks, the picture reader), and the phone's
 * camera properties and config through ShadowSystemProperties and the config managers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneCameraPicture.class, CameraTest.PhoneLegacyCamera.class, CameraTest.CameraOutputs.class})
public class CameraTest {
    // Made anew in setUp for every test. Its app supplies the camera manager and the permissions,
    // and its start, follow and tap calls move between screens.
    private Host host;
    // Null unless the test called configure. tearDown takes it back out of the auto-test item list
    // so the bundled item is found again.
    private MenuItem configured;
    // Undo steps that homeConfig queues, one per edited key. tearDown runs them in the order the
    // edits were made.
    private final List<Runnable> restore = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the home rows' recorded results before the host is built, so assertions on
        // HomeTest.row(...).result see only this test's verdicts.
        HomeTest.forgetResults();
        host = new Host();
        // Both permissions are granted up front, so screens go straight to opening the camera. The
        // permission test takes CAMERA away again afterwards to reach the request path.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // CitSetting values outlive the test, so every camera id a test may set goes back to -1
        // and the preview-or-capture mode back to 0, the capture mode the picture button needs.
        CitSetting.get().setCameraIdRearMain(-1);
        CitSetting.get().setCameraIdIr(-1);
        CitSetting.get().setPreviewOrCapture(0);
        CitSetting.get().setCameraIdRearSub(-1);
        // The legacy ids are static fields, not settings, so they are reset by reflection as well.
        auxCamera(-1);
        legacyCamera("cameraIdRearMain", -1);
        // Home-config edits are undone before the configured auto-test item is removed. Each undo
        // writes back the value the key held before its edit.
        restore.forEach(Runnable::run);
        AutoTestConfigManager.getInstance().getItems().remove(configured);
        HomeTest.forgetResults();
    }

    /** A camera with 4:3 pictures, fixed focus and the maker's role id. */
    private void addCamera(String id, int role) {
        // Builds characteristics from scratch, so only the keys set below exist. A screen that
        // reads any other key gets nothing for it.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        // Each of the two output formats offers only 640x480, so whatever size a screen picks for
        // preview or picture resolves to that.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                // The HAL's BLOB format (0x21): JPEG pictures.
                .addOutputSize(0x21, new Size(640, 480))
                .addOutputSize(new Size(640, 480)).build());
        // A 90-degree sensor, as on a portrait phone. Screens that rotate the preview or picture
        // see the usual back-camera turn.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        // In camera2 a minimum focus distance of 0 marks a fixed-focus lens. Screens that branch
        // on autofocus therefore take the no-focus path.
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 0f);
        // The role key is what screens and settings look cameras up by, and it may differ from the
        // manager's id. For example, addCamera("3", 5) gives a camera that a setting of 5 must
        // resolve to id "3".
        shadow.set(new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class), role);
        // Registered with the shadow camera manager, so getCameraIdList and openCamera find it
        // under this id.
        shadowOf(host.app.getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    /** The legacy camera list's third rear camera, which the preview-only checks look for. */
    private static void auxCamera(int id) throws Exception {
        legacyCamera("cameraIdRearAux", id);
    }

    /** The legacy camera list, made once when the class first loads, names this camera. */
    private static void legacyCamera(String role, int id) throws Exception {
        // getDeclaredField finds the field on Camera4CitActivity itself, and the null owner in set
        // works because the field is static. The class does not reread these ids after it loads,
        // so the test rewrites them directly.
        Field field = Camera4CitActivity.class.getDeclaredField(role);
        field.setAccessible(true);
        field.set(null, id);
    }

    /** The camera keeps the outputs of the session last made, where its pictures go. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class CameraOutputs extends ShadowCameraDeviceImpl {
        /**
         * Static and overwritten by every session, so it holds only the newest session's outputs.
         * The F2 test reads it right after a session is made and takes entry 0 as the reader
         * surface.
         */
        static List<Surface> last;

        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws CameraAccessException {
            // Stored before super runs, so the list is already in place if the state callback
            // fires during the super call.
            last = outputs;
            super.createCaptureSession(outputs, callback, handler);
        }
    }

    /** A legacy camera's picture as a phone's camera delivers it: a JPEG, where Robolectric's is empty. */
    @Implements(android.hardware.Camera.class)
    public static class PhoneLegacyCamera extends ShadowCamera {
        @RealObject
        private android.hardware.Camera camera;

        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg) {
            // The callbacks fire in the camera's order: shutter, raw, then JPEG. The first two may
            // be absent, but the JPEG callback is always called.
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                // No raw buffer was given: a phone hands the raw callback no data.
                raw.onPictureTaken(null, camera);
            }
            // A 64x48 bitmap compressed at quality 90 gives a small but real JPEG. That is why the
            // legacy screen's output file ends up longer than zero bytes.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }

    /** Runs a camera callback on the picture screen's camera thread, as the camera does. */
    private static void onCamera(CitTakePicActivity screen, Runnable callback) {
        // Posting and then idling the camera looper runs the callback where the screen expects it.
        // Idling the main looper afterwards also runs anything the callback posted to the UI, so
        // the screen has settled when this returns.
        Handler handler = screen.mBackgroundHandler;
        handler.post(callback);
        shadowOf(handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window draws: the preview surface comes, the camera opens and the preview runs. */
    private static void preview(CitTakePicActivity screen) {
        // Robolectric never makes the texture view's surface, so the test builds one and calls the
        // listener itself with a 1080x1920 window.
        SurfaceTexture texture = new SurfaceTexture(0);
        screen.mTextureView.setSurfaceTexture(texture);
        screen.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        // Each empty round drains both loopers once, running whatever the round before posted. Two
        // rounds carry the screen from opening the camera to a running preview, and the permission
        // test repeats the same two rounds after resume.
        onCamera(screen, () -> { });
        onCamera(screen, () -> { });
    }

    /** A preview frame comes to the callback the preview request names. */
    private static void frame(CitTakePicActivity screen) {
        // The result carries no keys at all, so any value the screen reads from it comes back
        // absent. The request is rebuilt from the screen's live preview builder, so it matches
        // what the session repeats.
        onCamera(screen, () -> screen.mPreCaptureCallback.onCaptureCompleted(screen.mCaptureSession,
                screen.mPreviewRequestBuilder.build(), TotalCaptureResultBuilder.newBuilder().build()));
    }

    /** The picture the camera was asked to take lands in the picture reader. */
    private static void picture(CitTakePicActivity screen) throws Exception {
        // A nonzero count means the screen still owes a capture it has not issued, so a picture
        // arriving now would not match any request. The assertion stops the test there with the
        // given message.
        assertEquals("no picture was asked for", 0, screen.mPendingUserCaptures);
        // mImageReader is reached by reflection, while the other members used here are read
        // directly.
        Field field = CitTakePicActivity.class.getDeclaredField("mImageReader");
        field.setAccessible(true);
        Surface surface = ((ImageReader) field.get(screen)).getSurface();
        // Drawing one red frame and posting it puts an image in the reader. The empty round then
        // lets the reader's listener on the camera thread take and save it.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        onCamera(screen, () -> { });
    }

    @Test
    public void photoCheckShowsThePictureTakenAndPasses() throws Exception {
        // Role 0 and id "0" coincide here, and the rear-main setting selects role 0. openRow
        // returns the picture screen the check row starts.
        addCamera("0", 0);
        CitSetting.get().setCameraIdRearMain(0);
        CitTakePicActivity camera = (CitTakePicActivity) AudioTest.openRow(host, CitMainCameraCheckActivity.class);
        preview(camera);
        host.tap(host.app.getString(R.string.take_picture));
        // The tap posts the capture request to the camera thread, and this idle sends it before
        // any frame arrives. One frame after the tap is enough before the picture.
        shadowOf(camera.mBackgroundHandler.getLooper()).idle();
        frame(camera);
        picture(camera);
        // The picture screen hands result code 1 back to the check screen. follow then returns
        // there, and Pass records 1 in the home row.
        assertEquals(1, shadowOf(camera).getResultCode());

        Activity check = host.follow();
        assertTrue(check instanceof CitMainCameraCheckActivity);
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitMainCameraCheckActivity.class.getName()).result);
    }

    @Test
    public void photoCheckOpensTheCameraOnceThePermissionIsGranted() throws Exception {
        // CAMERA is taken away before the screen opens, so preview's rounds end in a permission
        // request rather than an open camera.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        addCamera("0", 0);
        CitSetting.get().setCameraIdRearMain(0);
        CitTakePicActivity camera = (CitTakePicActivity) AudioTest.openRow(host, CitMainCameraCheckActivity.class);
        preview(camera);
        assertNotNull("no permission was asked for", shadowOf(camera).getLastRequestedPermission());
        // The permission dialog covers the screen until the camera is allowed.
        host.top().pause();
        // Granting the permission between pause and resume lets the screen's resume path open the
        // camera. The two rounds then bring the preview up again.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.top().resume();
        onCamera(camera, () -> { });
        onCamera(camera, () -> { });
        host.tap(host.app.getString(R.string.take_picture));
        shadowOf(camera.mBackgroundHandler.getLooper()).idle();
        frame(camera);
        picture(camera);
        assertEquals(1, shadowOf(camera).getResultCode());
    }

    @Test
    public void irPreviewCheckPassesOnceThePreviewIsSeen() throws Exception {
        addCamera("3", 5);
        auxCamera(2);
        // The IR setting names role 5, which resolves to id "3", with the legacy aux id also set.
        // Mode 1 is preview-only, so the picture button is absent, unlike the capture-mode IR test
        // further down.
        CitSetting.get().setCameraIdIr(5);
        CitSetting.get().setPreviewOrCapture(1);
        CitTakePicActivity camera = (CitTakePicActivity) AudioTest.openRow(host, CitIrCameraCheckActivity.class);
        preview(camera);
        assertFalse(host.texts().contains(host.app.getString(R.string.take_picture)));
        // Backing out after the preview was seen is enough here: the check screen's Pass works and
        // records 1.
        camera.onBackPressed();
        assertTrue(host.follow() instanceof CitIrCameraCheckActivity);
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitIrCameraCheckActivity.class.getName()).result);
    }

    @Test
    public void backSubCameraCheckTakesEachPictureItself() throws Exception {
        addCamera("2", 21);
        // Role 21 resolves to id "2". No tap happens; two frames settle the preview, and then the
        // screen takes its own picture.
        CitSetting.get().setCameraIdRearSub(21);
        Activity check = host.start(new Intent(host.app, CitBackSubCameraCheckActivity.class));
        CitTakePicActivity camera = (CitTakePicActivity) host.top().get();
        assertEquals("2", camera.mRealOpenCameraId);
        preview(camera);
        frame(camera);
        frame(camera);
        picture(camera);
        host.follow();
        // The check screen finishes by itself with code 1 once the picture screen returns, without
        // any Pass tap.
        assertTrue(check.isFinishing());
        assertEquals(1, shadowOf(check).getResultCode());
    }

    @Test
    public void rearCameraCommandWritesPassOnceThePictureIsSaved() throws Exception {
        addCamera("0", 0);
        AutoTestTest.startAutoTest(host);
        // The command opens the picture screen directly. Its result file starts with the command
        // name and ends with name:VERDICT.
        CitTakePicActivity camera = (CitTakePicActivity) AutoTestTest.command(host, "TEST_REARCAMERA");
        preview(camera);
        frame(camera);
        frame(camera);
        picture(camera);
        host.follow();
        // mSavedPicFilePath shows where the screen wrote the picture. The PASS line is written
        // only once that file holds data.
        assertTrue(new File(camera.mSavedPicFilePath).length() > 0);
        assertEquals("TEST_REARCAMERA\nTEST_REARCAMERA:PASS\n", AutoTestTest.resultFile());
    }

    // The class is passed explicitly because getDeclaredField does not search superclasses.
    // mCallback and mHandler sit on a parent class of the screen object they are read from.
    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void fastCheckFailsWithTheToastWhenOneCameraGivesNoPicture() throws Exception {
        addCamera("0", 0);
        addCamera("1", 1);
        // Both cameras are registered. The fast check walks them in turn, opening a picture screen
        // per camera.
        CitTakePicActivity first = (CitTakePicActivity) AudioTest.openRow(host, CitCameraFastCheckActivity.class);
        preview(first);
        frame(first);
        frame(first);
        picture(first);
        // The first follow returns to the fast check, and the second lands on the next camera's
        // picture screen.
        host.follow();
        CitTakePicActivity second = (CitTakePicActivity) host.follow();
        assertEquals("1", second.mRealOpenCameraId);
        // The fast check deletes each picture once it has it, so the first file is gone by the
        // time the second camera opens.
        assertFalse("the first picture is removed", new File(first.mSavedPicFilePath).exists());
        preview(second);
        // The second camera never delivers a picture: the picture screen gives up after 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After the timeout the picture screen closes. One follow returns to the fast check and
        // the next to the home row, where the result is 0.
        host.follow();
        host.follow();
        assertEquals(host.app.getString(R.string.cit_cant_capture_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(0, HomeTest.row(CitCameraFastCheckActivity.class.getName()).result);
    }

    @Test
    public void irCaptureCheckWithoutAPictureShowsTheToastAndKeepsPassOff() throws Exception {
        addCamera("3", 5);
        auxCamera(2);
        CitSetting.get().setCameraIdIr(5);
        // The mode is left at 0 (capture), so the picture button shows. Backing out with no
        // picture toasts and leaves Pass disabled.
        CitTakePicActivity camera = (CitTakePicActivity) AudioTest.openRow(host, CitIrCameraCheckActivity.class);
        preview(camera);
        assertTrue(host.texts().contains(host.app.getString(R.string.take_picture)));
        camera.onBackPressed();
        Activity check = host.follow();
        assertTrue(check instanceof CitIrCameraCheckActivity);
        assertEquals(host.app.getString(R.string.cit_cant_capture_camera), ShadowToast.getTextOfLatestToast());
        assertFalse(check.findViewById(R.id.pass_btn).isEnabled());
    }

    /**
     * The lens as the camera reports it each frame: the code last asked for echoed, and the code
     * read back off by the given amount.
     */
    private static void actuatorFrames(CitRearMainCameraActuatorCheckActivity screen, int error) throws Exception {
        // Request and result keys are built by name with int.class. They match the screen's keys
        // only if the names and value types agree exactly.
        CaptureRequest.Key<Integer> asked = new CaptureRequest.Key<>("xiaomi.actuator.debug.setActuatorCode", int.class);
        CaptureResult.Key<Integer> echoed = new CaptureResult.Key<>("xiaomi.actuator.debug.setActuatorCode", int.class);
        CaptureResult.Key<Integer> read = new CaptureResult.Key<>("xiaomi.actuator.debug.readActuatorCode", int.class);
        CameraCaptureSession.CaptureCallback callback = (CameraCaptureSession.CaptureCallback)
                field(screen, CitRearMainCameraActuatorCheckActivity.class, "mCallback");
        // At most 500 frames, stopping as soon as the screen finishes. A screen that never
        // finishes stops the test at 500 frames rather than looping forever.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            // The code the screen last put in the preview request is read fresh each frame, so the
            // echo follows every step the screen makes.
            Integer code = screen.mPreviewRequestBuilder.get(asked);
            TotalCaptureResultBuilder result = TotalCaptureResultBuilder.newBuilder();
            // Before the screen asks for any code, frames carry neither key. After that, an ask of
            // 200 with error 30 comes back as set 200 and read 230.
            if (code != null) {
                result.set(echoed, code).set(read, code + error);
            }
            onCamera(screen, () -> callback.onCaptureCompleted(screen.mCaptureSession,
                    screen.mPreviewRequestBuilder.build(), result.build()));
        }
    }

    @Test
    public void focusCommandPassesALensThatFollowsAndFailsOneThatLags() throws Exception {
        addCamera("0", 0);
        AutoTestTest.startAutoTest(host);
        CitRearMainCameraActuatorCheckActivity screen =
                (CitRearMainCameraActuatorCheckActivity) AutoTestTest.command(host, "TEST_AUTOFOCUS");
        preview(screen);
        // An error of 30 passes and 150 fails, so the screen's tolerance lies somewhere from 30 up
        // to below 150.
        actuatorFrames(screen, 30);
        host.follow();
        assertEquals("TEST_AUTOFOCUS\nTEST_AUTOFOCUS:PASS\n", AutoTestTest.resultFile());

        // The second run reuses the same camera and the same command, but with a lagging lens.
        screen = (CitRearMainCameraActuatorCheckActivity) AutoTestTest.command(host, "TEST_AUTOFOCUS");
        preview(screen);
        actuatorFrames(screen, 150);
        host.follow();
        assertEquals("TEST_AUTOFOCUS\nTEST_AUTOFOCUS:FAIL\n", AutoTestTest.resultFile());
    }

    /** The phone's config file holds this auto-test item, ahead of the bundled one. */
    private void configure(String name, String key, Object value) {
        // Inserting at index 0 makes the lookup find this item before the bundled one of the same
        // name. Only one item is tracked, so later keys are added with appendConfig on configured.
        configured = new MenuItem();
        configured.setName(name);
        configured.appendConfig(key, value);
        AutoTestConfigManager.getInstance().getItems().add(0, configured);
    }

    private static String write(String name, String text) throws Exception {
        // Relative to the working directory and made absolute, because the config stores a path
        // the screen opens later.
        File file = new File(name).getAbsoluteFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file.getPath();
    }

    /** The factory tool's command, run until its screen ends; the result file it leaves. */
    private String command(String item) throws Exception {
        // Waits until the screen finishes, because these commands complete their work after start
        // returns. follow then returns to the auto-test screen so the file can be read.
        Activity screen = AutoTestTest.command(host, item);
        Host.waitFor(screen::isFinishing);
        host.follow();
        return AutoTestTest.resultFile();
    }

    @Test
    public void fuseIdCommandWritesEachCamerasIdAndFailsOnAMissingOne() throws Exception {
        // Rear lists two properties and front one. fuse.a is never set, yet rear still reads just
        // 0x1234.
        configure("auto_test_camera_fuseid", "support_cam_fuseid_config", new JSONArray()
                .put(new JSONObject().put("name", "rear").put("fuseid_sysprop", new JSONArray().put("fuse.a").put("fuse.b")))
                .put(new JSONObject().put("name", "front").put("fuseid_sysprop", new JSONArray().put("fuse.c"))));
        ShadowSystemProperties.override("fuse.b", "0x1234");
        ShadowSystemProperties.override("fuse.c", "0x99");
        AutoTestTest.startAutoTest(host);
        assertEquals("DIAG_CAMFUSEID\nrear:0x1234;\nfront:0x99;\nDIAG_CAMFUSEID:PASS\n", command("DIAG_CAMFUSEID"));
        // With front's only property emptied, its entry becomes three spaces and the command
        // fails, while rear's entry stays as before.
        ShadowSystemProperties.override("fuse.c", "");
        assertEquals("DIAG_CAMFUSEID\nrear:0x1234;\nfront:   ;\nDIAG_CAMFUSEID:FAIL\n", command("DIAG_CAMFUSEID"));
    }

    @Test
    public void cameraErrorCommandPassesCleanSensorsAndReportsACountedError() throws Exception {
        // The module info ties each role to a sensor name. The error properties are then looked up
        // by sensor name, as in mipierr.s5k3t2.
        ShadowSystemProperties.override("persist.vendor.camera.mi.module.info", "back_camera=imx582;front_camera=s5k3t2;");
        AutoTestTest.startAutoTest(host);
        // With no error property set, the command passes and writes no per-camera lines.
        assertEquals("TEST_CAMERAERRORINFO\nTEST_CAMERAERRORINFO:PASS\n", command("TEST_CAMERAERRORINFO"));
        // A single count of 2 on the front sensor makes the command list every role with all four
        // counts, zeros included, and fail.
        ShadowSystemProperties.override("persist.vendor.camera.sensor.mipierr.s5k3t2", "2");
        assertEquals("TEST_CAMERAERRORINFO\nback_camera:mipierr 0;senerr 0;vcmerr 0;oiserr 0;\n"
                + "front_camera:mipierr 2;senerr 0;vcmerr 0;oiserr 0;\nTEST_CAMERAERRORINFO:FAIL\n",
                command("TEST_CAMERAERRORINFO"));
    }

    @Test
    public void calibrationFlagCommandReadsTheDualCameraState() throws Exception {
        AutoTestTest.startAutoTest(host);
        // State 0 passes and 3 reports NOTAVAILABLE.
        ShadowSystemProperties.override("persist.vendor.camera.mi.dualcal.state", "0");
        assertEquals("TEST_CAMERACALFLAG\nTEST_CAMERACALFLAG:PASS\n", command("TEST_CAMERACALFLAG"));
        ShadowSystemProperties.override("persist.vendor.camera.mi.dualcal.state", "3");
        assertEquals("TEST_CAMERACALFLAG\nTEST_CAMERACALFLAG:NOTAVAILABLE\n", command("TEST_CAMERACALFLAG"));
        // An empty vendor state sends the command to the older persist.camera property, where 1
        // fails.
        ShadowSystemProperties.override("persist.vendor.camera.mi.dualcal.state", "");
        ShadowSystemProperties.override("persist.camera.dualcal.state", "1");
        assertEquals("TEST_CAMERACALFLAG\nTEST_CAMERACALFLAG:FAIL\n", command("TEST_CAMERACALFLAG"));
    }

    @Test
    public void flashLifeCommandShowsTheWearReadAndFailsWithoutTheUfsDetails() throws Exception {
        // The values stand at column 58 (life) and 56 (date) of the descriptor dumps.
        configure("auto_test_flash_life", "ufs_life_path_config", write("health_desc",
                String.format("%-58s0x05\n%-58s0x06\n", "Device Descriptor[Byte offset 0x3]", "Device Descriptor[Byte offset 0x4]")));
        // The manufacture date comes from a second config path, so it is added to the same item
        // rather than through a second configure.
        configured.appendConfig("flash_factory_data_path_config", write("device_desc",
                String.format("%-56s2024-05\n", "Device Descriptor[Byte offset 0x12]")));
        AutoTestTest.startAutoTest(host);
        // The screen shows the wear it read and the missing UFS size straight away. It writes the
        // result file only after the wait below.
        AutoTestTest.command(host, "DIAG_FLASHLIFE");
        assertTrue(host.texts().stream().anyMatch(text -> text.contains("40% - 50% device life time used")
                && text.contains("Can't retrieve ufs size")));
        // One second lets the screen finish and write its verdict, and follow returns to the
        // auto-test screen. The size, firmware and vendor stay null, so the verdict is FAIL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.follow();
        // This host has no /proc/mv, so the size, firmware and vendor stay unknown.
        assertEquals("DIAG_FLASHLIFE\nFlash Life: 0x05 0x06\nManufacture Date: 2024-05\nUfs Size: null\n"
                + "Firmware Version: null\nVendor Name: null\nDIAG_FLASHLIFE:FAIL\n", AutoTestTest.resultFile());
    }

    @Test
    public void flashLifeCommandWithoutTheTypeBWearFails() throws Exception {
        // Only the 0x3 line exists, so the second wear value reads null. No date path is
        // configured, so the date is null too, and the command fails.
        configure("auto_test_flash_life", "ufs_life_path_config", write("health_desc",
                String.format("%-58s0x05\n", "Device Descriptor[Byte offset 0x3]")));
        AutoTestTest.startAutoTest(host);
        AutoTestTest.command(host, "DIAG_FLASHLIFE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.follow();
        assertEquals("DIAG_FLASHLIFE\nFlash Life: 0x05 null\nManufacture Date: null\nUfs Size: null\n"
                + "Firmware Version: null\nVendor Name: null\nDIAG_FLASHLIFE:FAIL\n", AutoTestTest.resultFile());
    }

    @Test
    public void flashLifeScreenSaysWhatItCannotReadAndItsAutoRunFails() throws Exception {
        // No flash paths are configured. The manual screen says what it cannot read and keeps Pass
        // disabled.
        Activity manual = host.start(new Intent(host.app, CitFlashLifeCheckActivity.class));
        assertTrue(host.texts().stream().anyMatch(text -> text.contains("Can't retrieve flash life time on this device.")
                && text.contains("Can't retrieve flash vendor name this device.")));
        assertFalse(manual.findViewById(R.id.pass_btn).isEnabled());
        manual.finish();
        host.follow();

        // With the auto flag, the same screen decides alone: after two seconds it ends with -1 and
        // FlashLife set to FAIL.
        Activity auto = host.start(new Intent(host.app, CitFlashLifeCheckActivity.class).putExtra("auto_test_flag", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, shadowOf(auto).getResultCode());
        assertEquals("FAIL", shadowOf(auto).getResultIntent().getStringExtra("FlashLife"));
    }

    /** The phone's config file gives this home item's key another value. */
    @SuppressWarnings("unchecked")
    private void homeConfig(String item, String key, Object value) {
        // Edits the manager's live map, which the restore step relies on to reach the same map.
        // put returns the key's previous value, and the undo writes that value back.
        HashMap<String, Object> config = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(item);
        Object old = config.put(key, value);
        restore.add(() -> config.put(key, old));
    }

    /** An auto picture screen: the preview runs, 3A settles and the picture comes. */
    private static void autoPicture(CitTakePicActivity camera) throws Exception {
        // The auto screens need two frames before they capture, not a tap and one frame.
        preview(camera);
        frame(camera);
        frame(camera);
        picture(camera);
    }

    @Test
    public void screensKeyedByNameOpenTheirConfiguredCameraOrEndWithoutIt() throws Exception {
        // Only role 0 exists. The bundled super tele role is -1, so that screen finishes inside
        // start, which returns null, though lastStarted still names it.
        addCamera("0", 0);
        // No camera has the super tele role the bundled config gives (-1): the screen ends at once.
        assertNull(host.start(new Intent(host.app, CitSuperTeleCameraCheckActivity.class)));
        assertEquals(CitSuperTeleCameraCheckActivity.class.getName(), host.lastStarted);
        assertEquals("Get the empty or null camera ID!!", ShadowToast.getTextOfLatestToast());

        // The rear main screen's configured role 0 resolves to id "0", and it shows the picture
        // button.
        host.start(new Intent(host.app, CitRearMainCameraCheckActivity.class));
        CitTakePicActivity camera = (CitTakePicActivity) host.top().get();
        assertEquals("0", camera.mRealOpenCameraId);
        assertTrue(host.texts().contains(host.app.getString(R.string.take_picture)));
    }

    @Test
    public void frontMainScreenOpensItsCameraAfterAMoment() {
        addCamera("1", 1);
        Activity check = host.start(new Intent(host.app, CitFrontMainCameraCheckActivity.class));
        // The front check screen itself stays on top at first, and the picture screen follows
        // after a 500 ms delay.
        assertTrue(host.top().get() == check);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("1", ((CitTakePicActivity) host.follow()).mRealOpenCameraId);
    }

    @Test
    public void j18FrontScreenWaitsForTheFoldBeforeOpeningTheCamera() {
        addCamera("1", 1);
        // Adds a sensor of that type to the host. The screen's fold state arrives through it.
        Sensor screen = Host.addSensor(33171087);
        Activity check = host.start(new Intent(host.app, CitFrontMainCameraCheckActivityForJ18.class));
        // A reading of 0 keeps the screen waiting: two seconds later it is still the check screen
        // on top.
        Host.feed(screen, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.follow() == check);
        // A reading of 1 lets the screen go on, and 500 ms later the front camera "1" is open.
        Host.feed(screen, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("1", ((CitTakePicActivity) host.follow()).mRealOpenCameraId);
    }

    @Test
    public void frontCameraCommandFailsWithoutAFrontCamera() throws Exception {
        addCamera("0", 0);
        AutoTestTest.startAutoTest(host);
        // Only the rear camera exists, so the command fails without a picture screen to drive.
        AutoTestTest.command(host, "TEST_FRONTCAMERA");
        assertEquals("TEST_FRONTCAMERA\nTEST_FRONTCAMERA:FAIL\n", AutoTestTest.resultFile());
    }

    @Test
    public void rearSubCameraCommandTakesEachConfiguredCamerasPicture() throws Exception {
        // Before any tele or ultra role is configured, the command reports NOTAVAILABLE rather
        // than FAIL.
        AutoTestTest.startAutoTest(host);
        AutoTestTest.command(host, "TEST_REARSUBCAMERA");
        assertEquals("TEST_REARSUBCAMERA\nTEST_REARSUBCAMERA:NOTAVAILABLE\n", AutoTestTest.resultFile());

        addCamera("2", 61);
        addCamera("3", 62);
        // Roles 61 and 62 resolve to ids "2" and "3". The command takes the tele picture first and
        // the ultra one second.
        homeConfig("home_rear_tele_camera_test", "camera_id_rear_tele", 61);
        homeConfig("home_rear_ultra_camera_test", "camera_id_rear_ultra", 62);
        CitTakePicActivity tele = (CitTakePicActivity) AutoTestTest.command(host, "TEST_REARSUBCAMERA");
        assertEquals("2", tele.mRealOpenCameraId);
        autoPicture(tele);
        host.follow();
        // The next camera's screen opens only after a two-second pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CitTakePicActivity ultra = (CitTakePicActivity) host.follow();
        assertEquals("3", ultra.mRealOpenCameraId);
        autoPicture(ultra);
        host.follow();
        // Two follows walk back through the command screen to where the result file is complete
        // and ends in PASS.
        host.follow();
        assertEquals("TEST_REARSUBCAMERA\nTEST_REARSUBCAMERA:PASS\n", AutoTestTest.resultFile());
    }

    @Test
    public void rearSubCameraImageScreenTakesOneVerdictPerCamera() throws Exception {
        addCamera("2", 61);
        homeConfig("home_rear_tele_camera_test", "camera_id_rear_tele", 61);
        // This screen is itself the picture screen and resolves role 61 to id "2". After the
        // picture it opens a verdict screen.
        CitTakePicActivity camera = (CitTakePicActivity) host.start(new Intent(host.app, AutoTestRearSubCameraImageActivity.class));
        preview(camera);
        host.tap(host.app.getString(R.string.take_picture));
        shadowOf(camera.mBackgroundHandler.getLooper()).idle();
        frame(camera);
        picture(camera);
        Activity screen = host.follow();
        // The tester taps Pass twice before the screen closes.
        View pass = screen.findViewById(R.id.btn_pass);
        // One Pass tap does not close the screen; the second one closes it with code 1.
        pass.performClick();
        pass.performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void sfrCommandsFailWithoutTheirCamerasResolutionConfig() throws Exception {
        // Neither /vendor/etc/cit_camera_resolution.json nor the asset of that name is here.
        addCamera("0", 0);
        AutoTestTest.startAutoTest(host);
        for (String item : new String[] {"DIAG_REARCAMERASFR", "DIAG_UWCAMERASFR", "DIAG_TELECAMERASFR"}) {
            // resultFile is compared whole, so each command starts with the external-storage
            // autotestfile deleted. Each command's lines then appear alone.
            new File(Environment.getExternalStorageDirectory(), "autotestfile").delete();
            AutoTestTest.command(host, item);
            assertEquals(item + "\n" + item + ":FAIL\n", AutoTestTest.resultFile());
        }
    }

    @Test
    public void cameraCopyCommandsReportNoneWithoutTheirSource() throws Exception {
        // This host has neither /data/local/maintenance_mode/aftersales.csv nor /sdcard/CAMOTP.
        AutoTestTest.startAutoTest(host);
        // With no source file, each copy command reports NONE rather than FAIL.
        assertEquals("DIAG_CAMERASTAB\nDIAG_CAMERASTAB:NONE\n", command("DIAG_CAMERASTAB"));
        assertEquals("DACA_CAMOTP\nDACA_CAMOTP:NONE\n", command("DACA_CAMOTP"));
    }

    /**
     * One check of the lens hardware the config names: its preview runs five seconds, each frame
     * carrying the camera's verdict (none: all well).
     */
    private CitTakePicActivity hardwareCheck(Integer verdict) {
        // Each check runs in its own picture screen, which follow reaches.
        CitTakePicActivity camera = (CitTakePicActivity) host.follow();
        preview(camera);
        TotalCaptureResultBuilder result = TotalCaptureResultBuilder.newBuilder();
        // Without a verdict the frame carries no result key, which the screen reads as all well.
        // With one, the key carries the given value.
        if (verdict != null) {
            result.set(new CaptureResult.Key<>("com.xiaomi.subdev.custom.result", Integer.class), verdict);
        }
        onCamera(camera, () -> camera.mPreCaptureCallback.onCaptureCompleted(camera.mCaptureSession,
                camera.mPreviewRequestBuilder.build(), result.build()));
        // The preview's five seconds pass, the screen closes, and follow returns to the hardware
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.follow();
        // The next check starts a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return camera;
    }

    /** The factory tool starts the hardware screen, which opens its first check at once. */
    private Activity hardwareScreen() {
        // Opening its first check at once pauses the hardware screen, so start cannot hand it
        // back. It is found among the paused activities instead.
        host.start(new Intent(host.app, AutoTestCameraHardware.class).putExtra("auto_test_flag", true));
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.PAUSED).stream()
                .filter(activity -> activity instanceof AutoTestCameraHardware).findFirst().get();
    }

    @Test
    public void cameraHardwareScreenPassesTheLensAndFailsAnOisThatStaysBroken() throws Exception {
        addCamera("0", 0);
        configure("auto_test_camera_hardware", "cameras_hardware_check_config", new JSONArray().put(new JSONObject()
                .put("camera_id", 0).put("camera_name", "rear").put("function_parameter", new JSONArray().put(0).put(1))));
        // Actuator and OIS are checked together.
        Activity screen = hardwareScreen();
        CitTakePicActivity camera = hardwareCheck(null);
        // Function parameters 0 and 1 make the check enable value 3, with actuator and OIS checked
        // in one run.
        assertEquals(3, (int) camera.mPreviewRequestBuilder.get(new CaptureRequest.Key<>("com.xiaomi.subdev.custom.enable", Integer.class)));
        // One clean check is enough: code 1 and PASS for both parts.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("rear Actuator: PASS \nrear OIS: PASS ", shadowOf(screen).getResultIntent().getStringExtra("itemData"));

        host.follow();
        screen = hardwareScreen();
        // Verdict 2 three times in a row marks only OIS, so the actuator still passes while OIS
        // fails and the screen ends with -1.
        for (int i = 0; i < 3; i++) {
            hardwareCheck(2);
        }
        assertEquals(-1, shadowOf(screen).getResultCode());
        assertEquals("rear Actuator: PASS \nrear OIS: FAIL ", shadowOf(screen).getResultIntent().getStringExtra("itemData"));
    }

    @Test
    public void cameraHardwareScreenRechecksActuatorAndOisTogetherAndFailsBothWhenBothStayBroken() throws Exception {
        addCamera("0", 0);
        configure("auto_test_camera_hardware", "cameras_hardware_check_config", new JSONArray().put(new JSONObject()
                .put("camera_id", 0).put("camera_name", "rear").put("function_parameter", new JSONArray().put(0).put(1))));
        Activity screen = hardwareScreen();
        // Verdict 3 flags both parts. Every retry enables both again, and after three checks both
        // fail.
        for (int i = 0; i < 3; i++) {
            CitTakePicActivity camera = hardwareCheck(3);
            assertEquals(3, (int) camera.mPreviewRequestBuilder.get(new CaptureRequest.Key<>("com.xiaomi.subdev.custom.enable", Integer.class)));
        }
        assertEquals(-1, shadowOf(screen).getResultCode());
        assertEquals("rear Actuator: FAIL \nrear OIS: FAIL ", shadowOf(screen).getResultIntent().getStringExtra("itemData"));
    }

    @Test
    public void legacyCameraScreenSavesThePictureWhereAsked() throws Exception {
        // Registers a back camera at index 0 in the legacy camera list. The static rear-main id
        // points at it.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        legacyCamera("cameraIdRearMain", 0);
        // The file is deleted first, so a nonzero length afterwards can only come from this run's
        // picture.
        File out = new File("legacy.jpg").getAbsoluteFile();
        out.delete();
        ArrayList<Uri> outputs = new ArrayList<>();
        outputs.add(Uri.fromFile(out));
        // One output URI in the list gives one rotation entry in the result. The NormalTag type
        // picks the ordinary capture path.
        Activity screen = host.start(new Intent(host.app, Camera4CitActivity.class)
                .putParcelableArrayListExtra(MediaStore.EXTRA_OUTPUT, outputs)
                .putExtra(Camera4CitActivity.ExtraCameraTypeTag, Camera4CitActivity.NormalTag));
        host.tap(host.app.getString(R.string.take_picture));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntArrayExtra(Camera4CitActivity.DATA_ROTATION).length);
        assertTrue(out.length() > 0);
    }

    /** A back camera for the F2 calibration. */
    private void backCamera(String id) throws Exception {
        // The role equals the id. The facing is set afterwards on the very characteristics object
        // the manager returns.
        addCamera(id, Integer.parseInt(id));
        ShadowCameraCharacteristics shadow = Shadow.extract(host.app.getSystemService(CameraManager.class).getCameraCharacteristics(id));
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
    }

    @Test
    public void f2CalibrationCapturesTheMainAndSubPicturesAndFailsOnTheStandInAlgorithm() throws Exception {
        // With only one back camera, the calibration screen shows the capture-failed text at once.
        backCamera("0");
        Activity screen = host.start(new Intent(host.app, CitF2CameraCalibrationCheckActivity.class));
        TextView content = screen.findViewById(R.id.content_tv);
        assertEquals(host.app.getString(R.string.cit_f2_capture_fail), content.getText().toString());

        backCamera("2");
        Activity capture = host.start(new Intent(host.app, CitF2CameraCalibrationCheckActivity.class));
        // mHandler is declared on CitF2Camera2BasicActivity, which drives the camera thread. All
        // idling below goes through its looper.
        Handler camera = (Handler) field(capture, CitF2Camera2BasicActivity.class, "mHandler");
        // Two rounds, one for the main picture and one for the sub picture. Each round is two
        // idles to open the camera and make the session, then one frame posted into the reader
        // surface.
        for (int i = 0; i < 2; i++) {
            // The camera opens, its session is made and the frame comes to the session's reader.
            shadowOf(camera.getLooper()).idle();
            shadowOf(camera.getLooper()).idle();
            Surface reader = CameraOutputs.last.get(0);
            reader.unlockCanvasAndPost(reader.lockCanvas(null));
            shadowOf(camera.getLooper()).idle();
        }
        // NV21 holds 1.5 bytes per pixel, so 4000x3000 gives 18,000,000 bytes. Likewise 4160x3120
        // gives 19,468,800 bytes.
        assertEquals(4000 * 3000 * 3 / 2, new File(ArcsoftUtils.DUMP_PIC_DIR, "main_image_4000x3000.NV21").length());
        assertEquals(4160 * 3120 * 3 / 2, new File(ArcsoftUtils.DUMP_PIC_DIR, "sub_image_4160x3120.NV21").length());
        screen = host.follow();
        TextView shown = screen.findViewById(R.id.content_tv);
        assertEquals(host.app.getString(R.string.cit_f2_capture_success), shown.getText().toString());
        // Process runs the calibration step in the background, so the test waits for the failed
        // text. Pass then stays disabled.
        host.tap(host.app.getString(R.string.cit_f2_process));
        String failed = host.app.getString(R.string.cit_f2_cali_failed);
        Host.waitFor(() -> failed.equals(shown.getText().toString()));
        assertFalse(Host.passEnabled(screen));
    }
}
