package app.camera.menu;

/**
 * Receives the chosen filter's id, label and intensity.
 */
public interface FilterChangeListener {
    public void onFilterChanged(int filterId, String label, final int intensity);
}
