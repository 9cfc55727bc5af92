/*
 * Each frame arrives as raw bytes; the byte layout is not declared here.
 */
package lib.picker.core.camera.frame;

/**
 * Receives each preview frame of the camera.
 */
public interface FrameProcessor {
    void process(byte[] frame);
}
