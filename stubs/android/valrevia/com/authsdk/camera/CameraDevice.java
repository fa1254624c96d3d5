/*
 * STAND-IN (stubs/): the phone's camera device, for the SDK's capture screens (SampleIdcardCaptorActivity,
 * LivenessDetectionMainActivity). The host has no camera, so this one films a plain grey scene at 320x240:
 * - the front camera: a face (a light oval with two dark eyes) moving from side to side, as a person doing
 *   the actions asked for would;
 * - the back camera: a table, with an ID card lying on it when the setting citizencard.camera.idcard (a
 *   system property) gives the number printed on that card.
 * Preview frames come as NV21 about 15 times a second on the camera's own thread (and show in the preview
 * display); takePicture gives a JPEG whose comment segment (FF FE) carries the text printed on a card in view,
 * which the identity service's OCR stand-in reads. open() gives null without the CAMERA permission.
 */
package valrevia.com.authsdk.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class CameraDevice {

    public static final String SETTING_IDCARD = "citizencard.camera.idcard";

    public interface PreviewCallback {
        void onPreviewFrame(byte[] nv21, long capturedTime);
    }

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final long FRAME_MS = 66;

    private final boolean front;
    private volatile ImageView display;
    private volatile boolean displayFree = true;
    private Thread preview;
    private int frames;

    private CameraDevice(boolean front) {
        this.front = front;
    }

    public static CameraDevice open(Context context, boolean front) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return new CameraDevice(front);
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public void setPreviewDisplay(ImageView display) {
        this.display = display;
    }

    public synchronized void startPreview(final PreviewCallback callback) {
        stopPreview();
        final Handler main = new Handler(Looper.getMainLooper());
        preview = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    byte[] luma = scene();
                    byte[] nv21 = Arrays.copyOf(luma, luma.length * 3 / 2);
                    Arrays.fill(nv21, luma.length, nv21.length, (byte) 128);
                    if (callback != null) {
                        callback.onPreviewFrame(nv21, System.currentTimeMillis());
                    }
                    final ImageView view = display;
                    if (view != null && displayFree) {
                        displayFree = false;
                        final Bitmap bitmap = bitmap(luma);
                        main.post(() -> {
                            view.setImageBitmap(bitmap);
                            displayFree = true;
                        });
                    }
                    Thread.sleep(FRAME_MS);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "CameraPreview");
        preview.setDaemon(true);
        preview.start();
    }

    public synchronized void stopPreview() {
        if (preview != null) {
            preview.interrupt();
            preview = null;
        }
    }

    /** A JPEG of what the camera sees now. */
    public byte[] takePicture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(scene()).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        String card = front ? null : System.getProperty(SETTING_IDCARD);
        if (card == null || jpeg.length < 2) {
            return jpeg;
        }
        byte[] text = ("公民身份号码 " + card).getBytes(Charset.forName("UTF-8"));
        byte[] withComment = new byte[jpeg.length + 4 + text.length];
        System.arraycopy(jpeg, 0, withComment, 0, 2);
        withComment[2] = (byte) 0xff;
        withComment[3] = (byte) 0xfe;
        withComment[4] = (byte) ((text.length + 2) >> 8);
        withComment[5] = (byte) (text.length + 2);
        System.arraycopy(text, 0, withComment, 6, text.length);
        System.arraycopy(jpeg, 2, withComment, 6 + text.length, jpeg.length - 2);
        return withComment;
    }

    public void release() {
        stopPreview();
        display = null;
    }

    /** The luma of the scene at the next frame. */
    private synchronized byte[] scene() {
        long t = FRAME_MS * frames++;
        byte[] y = new byte[WIDTH * HEIGHT];
        boolean card = !front && System.getProperty(SETTING_IDCARD) != null;
        int dx = (int) (40 * Math.sin(2 * Math.PI * t / 1600.0));
        for (int r = 0; r < HEIGHT; r++) {
            for (int c = 0; c < WIDTH; c++) {
                int v;
                if (front) {
                    int fx = c - (WIDTH / 2 + dx);
                    int fy = r - HEIGHT / 2;
                    boolean eye = (fx + 25) * (fx + 25) + (fy + 20) * (fy + 20) < 64 || (fx - 25) * (fx - 25) + (fy + 20) * (fy + 20) < 64;
                    v = eye ? 40 : fx * fx * 6400 + fy * fy * 3600 < 3600 * 6400 ? 180 : 50;
                } else if (card && c >= 40 && c < 280 && r >= 50 && r < 200) {
                    boolean photo = c >= 200 && c < 260 && r >= 70 && r < 150;
                    boolean text = c >= 60 && c < 180 && r >= 70 && r < 180 && (r - 70) % 20 < 6;
                    v = photo ? 120 : text ? 60 : 220;
                } else {
                    v = 90;
                }
                y[r * WIDTH + c] = (byte) v;
            }
        }
        return y;
    }

    private static Bitmap bitmap(byte[] luma) {
        int[] argb = new int[WIDTH * HEIGHT];
        for (int i = 0; i < argb.length; i++) {
            int v = luma[i] & 0xff;
            argb[i] = 0xff000000 | v << 16 | v << 8 | v;
        }
        return Bitmap.createBitmap(argb, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }
}
