/*
 * STAND-IN (stubs/): the liveness SDK's native session manager (a JNI library that no registry serves). It
 * judges the frames it is given with plain image measures in place of face models, on the luma plane of the
 * NV21 frames:
 * - a face is in view when the frame has contrast (luma standard deviation of at least FACE_CONTRAST);
 * - an action is done when the face has moved away from how it was when the action was asked for (mean
 *   luma difference of at least ACTION_CHANGE); then the next action is asked for;
 * - each action must be done within ACTION_TIMEOUT_MS of capture time (frame status 3), and a face that
 *   leaves the view once seen fails the check (status 4); all actions done is status 2.
 * It keeps the frame that each action began with (the first one is the selected, frontal frame) and packs
 * JPEG lists as plain JSON, unencrypted: {"mode":m,"frames":{..},"image_info":{..}}.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionManager {

    static final int FACE_CONTRAST = 20;
    static final int ACTION_CHANGE = 12;
    static final long ACTION_TIMEOUT_MS = 10000;

    private final int[] actions;
    private final int[] values;
    private int current;
    private int status;
    private long actionStart = -1;
    private byte[] reference;
    private int width;
    private int height;
    private final List<byte[]> kept = new ArrayList<>();

    /**
     * @param actions the action types asked for, in order
     */
    public SessionManager(int[] actions) {
        this.actions = actions.clone();
        this.values = new int[actions.length];
    }

    public synchronized String appendFrame(byte[] data, FrameData.ImageConfig config, int frameId, long capturedTime,
                                           int quality, boolean saveImage) {
        long begin = System.nanoTime();
        boolean actionChanged = false;
        if (status < 2) {
            width = config.width;
            height = config.height;
            int n = width * height;
            if (actionStart < 0) {
                actionStart = capturedTime;
            }
            if (!faceInView(data, n)) {
                if (status == 1) {
                    status = 4;
                }
            } else if (reference == null) {
                status = 1;
                reference = Arrays.copyOf(data, n);
                if (saveImage) {
                    kept.add(reference);
                }
            } else {
                long change = 0;
                for (int i = 0; i < n; i++) {
                    change += Math.abs((data[i] & 0xff) - (reference[i] & 0xff));
                }
                change /= n;
                values[current] = (int) Math.min(100, change * 100 / ACTION_CHANGE);
                if (change >= ACTION_CHANGE) {
                    if (current == actions.length - 1) {
                        status = 2;
                    } else {
                        current++;
                        actionChanged = true;
                        reference = null;
                        actionStart = capturedTime;
                    }
                }
            }
            if (status < 2 && capturedTime - actionStart > ACTION_TIMEOUT_MS) {
                status = 3;
            }
        }
        try {
            JSONArray types = new JSONArray();
            JSONArray actionValues = new JSONArray();
            for (int i = 0; i < actions.length; i++) {
                types.put(actions[i]);
                actionValues.put(values[i]);
            }
            return new JSONObject().put("return_code", 0).put("current_action_index", current)
                    .put("action_types", types).put("action_values", actionValues).put("frame_status", status)
                    .put("calc_cost", (System.nanoTime() - begin) / 1000000).put("is_action_changed", actionChanged)
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean faceInView(byte[] data, int n) {
        long sum = 0;
        long squares = 0;
        for (int i = 0; i < n; i++) {
            int y = data[i] & 0xff;
            sum += y;
            squares += y * y;
        }
        double mean = (double) sum / n;
        return Math.sqrt((double) squares / n - mean * mean) >= FACE_CONTRAST;
    }

    public synchronized int getFrameCount() {
        return kept.size();
    }

    public synchronized SessionFrame getFrame(int index) {
        byte[] luma = kept.get(index);
        int[] argb = new int[luma.length];
        for (int i = 0; i < luma.length; i++) {
            int y = luma[i] & 0xff;
            argb[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        return new SessionFrame(argb, width, height);
    }

    public synchronized SessionFrame getSelectedFrame() {
        return kept.isEmpty() ? null : getFrame(0);
    }

    public String packFrames(String sessionKey, String framesJson, String imageInfoJson, int mode) {
        try {
            return new JSONObject().put("mode", mode).put("frames", new JSONObject(framesJson))
                    .put("image_info", new JSONObject(imageInfoJson)).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
