package app.camera.menu;

/**
 * Receives the chosen filter's index, folder and intensity.
 */
public interface FilterChangeListener {
    public void onFilterChanged(int index, String filterFolder, final int intensity);
}
