package app.photo.editor.ui.data;

/**
 * Data a DecorateView hands back through getData(); the base view has none.
 */
public class DecorateData {
}
