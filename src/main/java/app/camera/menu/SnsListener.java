/*
 * Empty interface; it declares no methods for implementers to provide.
 */
package app.camera.menu;

public interface SnsListener {
}
