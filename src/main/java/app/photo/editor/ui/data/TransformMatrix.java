package app.photo.editor.ui.data;

/**
 * Transform handed to DecorateView.setMatrix; the base view ignores it.
 */
public class TransformMatrix {
}
