/*
 * STAND-IN (stubs/): a frame held by the liveness SDK's native session manager (see SessionManager), as ARGB
 * pixels; each getFrame call hands out its own copy, which release() frees.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class SessionFrame {

    private final int width;
    private final int height;
    private int[] data;

    SessionFrame(int[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[] getData() {
        return data;
    }

    public void release() {
        data = null;
    }
}
