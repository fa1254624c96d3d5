package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

/**
 * One camera preview frame (NV21) waiting for detection.
 */
public class FrameData {

    /** The size of the frames being verified; frames are skipped while it is null. */
    public static ImageConfig sImageConfigForVerify;

    public final byte[] data;
    public final int frameId;
    public final long capturedTime;

    public FrameData(byte[] data, int frameId, long capturedTime) {
        this.data = data;
        this.frameId = frameId;
        this.capturedTime = capturedTime;
    }

    public static class ImageConfig {
        public final int width;
        public final int height;

        public ImageConfig(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
