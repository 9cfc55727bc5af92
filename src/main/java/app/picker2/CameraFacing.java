/*
 * Two camera directions: front-facing and rear-facing.
 */
package app.picker2;

public enum CameraFacing {
    FRONT, REAR
}
