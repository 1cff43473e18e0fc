package com.miui.cit.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.audio.AudioTest;
import com.miui.cit.autotest.AutoTestTest;
import com.miui.cit.db.CitSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The camera checks from their routes. Robolectric delivers no preview, frame or picture: the host
 * plays the camera through the callbacks the picture screen registers (the preview surface, the
 * capture callbacks, the picture reader).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCameraPicture.class)
public class CameraTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        CitSetting.get().setCameraIdRearMain(-1);
        CitSetting.get().setCameraIdIr(-1);
        CitSetting.get().setPreviewOrCapture(0);
        CitSetting.get().setCameraIdRearSub(-1);
        auxCamera(-1);
        HomeTest.forgetResults();
    }

    /** A camera with 4:3 pictures, fixed focus and the maker's role id. */
    private void addCamera(String id, int role) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                // The HAL's BLOB format (0x21): JPEG pictures.
                .addOutputSize(0x21, new Size(640, 480))
                .addOutputSize(new Size(640, 480)).build());
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 0f);
        shadow.set(new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class), role);
        shadowOf(host.app.getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    /** The legacy camera list's third rear camera, which the preview-only checks look for. */
    private static void auxCamera(int id) throws Exception {
        Field aux = Camera4CitActivity.class.getDeclaredField("cameraIdRearAux");
        aux.setAccessible(true);
        aux.set(null, id);
    }

    /** Runs a camera callback on the picture screen's camera thread, as the camera does. */
    private static void onCamera(CitTakePicActivity screen, Runnable callback) {
        Handler handler = screen.mBackgroundHandler;
        handler.post(callback);
        shadowOf(handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window draws: the preview surface comes, the camera opens and the preview runs. */
    private static void preview(CitTakePicActivity screen) {
        SurfaceTexture texture = new SurfaceTexture(0);
        screen.mTextureView.setSurfaceTexture(texture);
        screen.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        onCamera(screen, () -> { });
        onCamera(screen, () -> { });
    }

    /** A preview frame comes to the callback the preview request names. */
    private static void frame(CitTakePicActivity screen) {
        onCamera(screen, () -> screen.mPreCaptureCallback.onCaptureCompleted(screen.mCaptureSession,
                screen.mPreviewRequestBuilder.build(), TotalCaptureResultBuilder.newBuilder().build()));
    }

    /** The picture the camera was asked to take lands in the picture reader. */
    private static void picture(CitTakePicActivity screen) throws Exception {
        assertEquals("no picture was asked for", 0, screen.mPendingUserCaptures);
        Field field = CitTakePicActivity.class.getDeclaredField("mImageReader");
        field.setAccessible(true);
        Surface surface = ((ImageReader) field.get(screen)).getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        onCamera(screen, () -> { });
    }

    @Test
    public void photoCheckShowsThePictureTakenAndPasses() throws Exception {
        addCamera("0", 0);
        CitSetting.get().setCameraIdRearMain(0);
        CitTakePicActivity camera = (CitTakePicActivity) AudioTest.openRow(host, CitMainCameraCheckActivity.class);
        preview(camera);
        host.tap(host.app.getString(R.string.take_picture));
        shadowOf(camera.mBackgroundHandler.getLooper()).idle();
        frame(camera);
        picture(camera);
        assertEquals(1, shadowOf(camera).getResultCode());

        Activity check = host.follow();
        assertTrue(check instanceof CitMainCameraCheckActivity);
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitMainCameraCheckActivity.class.getName()).result);
    }

    @Test
    public void irPreviewCheckPassesOnceThePreviewIsSeen() throws Exception {
        addCamera("3", 5);
        auxCamera(2);
        CitSetting.get().setCameraIdIr(5);
        CitSetting.get().setPreviewOrCapture(1);
        CitTakePicActivity camera = (CitTakePicActivity) AudioTest.openRow(host, CitIrCameraCheckActivity.class);
        preview(camera);
        assertFalse(host.texts().contains(host.app.getString(R.string.take_picture)));
        camera.onBackPressed();
        assertTrue(host.follow() instanceof CitIrCameraCheckActivity);
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitIrCameraCheckActivity.class.getName()).result);
    }

    @Test
    public void backSubCameraCheckTakesEachPictureItself() throws Exception {
        addCamera("2", 21);
        CitSetting.get().setCameraIdRearSub(21);
        Activity check = host.start(new Intent(host.app, CitBackSubCameraCheckActivity.class));
        CitTakePicActivity camera = (CitTakePicActivity) host.top().get();
        assertEquals("2", camera.mRealOpenCameraId);
        preview(camera);
        frame(camera);
        frame(camera);
        picture(camera);
        host.follow();
        assertTrue(check.isFinishing());
        assertEquals(1, shadowOf(check).getResultCode());
    }

    @Test
    public void rearCameraCommandWritesPassOnceThePictureIsSaved() throws Exception {
        addCamera("0", 0);
        AutoTestTest.startAutoTest(host);
        CitTakePicActivity camera = (CitTakePicActivity) AutoTestTest.command(host, "TEST_REARCAMERA");
        preview(camera);
        frame(camera);
        frame(camera);
        picture(camera);
        host.follow();
        assertTrue(new File(camera.mSavedPicFilePath).length() > 0);
        assertEquals("TEST_REARCAMERA\nTEST_REARCAMERA:PASS\n", AutoTestTest.resultFile());
    }

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void fastCheckFailsWithTheToastWhenOneCameraGivesNoPicture() throws Exception {
        addCamera("0", 0);
        addCamera("1", 1);
        CitTakePicActivity first = (CitTakePicActivity) AudioTest.openRow(host, CitCameraFastCheckActivity.class);
        preview(first);
        frame(first);
        frame(first);
        picture(first);
        host.follow();
        CitTakePicActivity second = (CitTakePicActivity) host.follow();
        assertEquals("1", second.mRealOpenCameraId);
        assertFalse("the first picture is removed", new File(first.mSavedPicFilePath).exists());
        preview(second);
        // The second camera never delivers a picture: the picture screen gives up after 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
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
        CaptureRequest.Key<Integer> asked = new CaptureRequest.Key<>("xiaomi.actuator.debug.setActuatorCode", int.class);
        CaptureResult.Key<Integer> echoed = new CaptureResult.Key<>("xiaomi.actuator.debug.setActuatorCode", int.class);
        CaptureResult.Key<Integer> read = new CaptureResult.Key<>("xiaomi.actuator.debug.readActuatorCode", int.class);
        CameraCaptureSession.CaptureCallback callback = (CameraCaptureSession.CaptureCallback)
                field(screen, CitRearMainCameraActuatorCheckActivity.class, "mCallback");
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Integer code = screen.mPreviewRequestBuilder.get(asked);
            TotalCaptureResultBuilder result = TotalCaptureResultBuilder.newBuilder();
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
        actuatorFrames(screen, 30);
        host.follow();
        assertEquals("TEST_AUTOFOCUS\nTEST_AUTOFOCUS:PASS\n", AutoTestTest.resultFile());

        screen = (CitRearMainCameraActuatorCheckActivity) AutoTestTest.command(host, "TEST_AUTOFOCUS");
        preview(screen);
        actuatorFrames(screen, 150);
        host.follow();
        assertEquals("TEST_AUTOFOCUS\nTEST_AUTOFOCUS:FAIL\n", AutoTestTest.resultFile());
    }
}
