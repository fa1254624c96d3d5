package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The frames between the camera and the detector's worker. When the worker falls behind, the oldest frame
 * gives way to the newest.
 */
public class FrameBuffer {

    private final LinkedBlockingQueue<FrameData> queue;

    public FrameBuffer(int capacity) {
        queue = new LinkedBlockingQueue<>(capacity);
    }

    public void put(FrameData frame) {
        while (!queue.offer(frame)) {
            queue.poll();
        }
    }

    public FrameData take() throws InterruptedException {
        return queue.take();
    }

    public void clear() {
        queue.clear();
    }
}
