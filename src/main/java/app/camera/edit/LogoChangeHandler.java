package app.camera.edit;

import android.view.View;

import app.camera.menu.LogoListener;

/**
 * Logo listener of an editing screen: a logo pick redraws the logo there, marks the edit as
 * changed and enables its save button.
 */
public class LogoChangeHandler implements LogoListener {
    public final Owner owner;

    public LogoChangeHandler(Owner owner) {
        this.owner = owner;
    }

    /**
     * The editing screen that shows the logo.
     */
    public static abstract class Owner {
        public View saveButton;

        public abstract void refreshLogo();

        public abstract void setChanged(boolean changed);
    }
}
