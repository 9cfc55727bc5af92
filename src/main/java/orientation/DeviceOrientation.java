/*
 * Four of the five values pair a hold with Up or Down, and Flat stands alone.
 */
package orientation;

/**
 * How the device is held.
 */
public enum DeviceOrientation {
    PotraitUp, PotraitDown, LandscapeUp, LandscapeDown, Flat
}
