/*
 * Base for sub-menus that show and hide one content view from getContentView, either at once
 * through MenuUtils or by a slide-and-fade animation. Show and close buttons are bound to those
 * two setters, toggle picks one of them from hideWithoutAnimation, and each setter reports the
 * requested state to visibilityListener. Helpers find menu items by id and scroll a
 * SubMenuContainer to a child on a later turn of the UI message queue.
 */
package app.camera.menu;

import android.app.Activity;
import android.view.View;

import app.base.anim.HideViewAnimatorListener;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;
import app.util.MenuUtils;

public abstract class SubMenuController {
    public Activity activity;

    /**
     * The view that every show, hide and toggle acts on; returning null makes them all do nothing.
     * It need not be the view field.
     */
    abstract public View getContentView();
    public View view;

    public boolean hideWithoutAnimation;
    public SubMenuVisibilityListener visibilityListener;

    public SubMenuController(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Linear search for the first item with a matching id; null entries are skipped, and a null
     * array or no match gives null.
     */
    public MenuItem findItemById(final MenuItem[] items, final int id) {
        MenuItem found = null;
        if (items != null) {
            for (final MenuItem item : items) {
                if (item != null && item.id == id) {
                    found = item;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Same search as findItemById but yields the position, or -1 for a null array or no match, so
     * the result can go straight into scrollTo(container, index).
     */
    public int indexOfItemById(final MenuItem[] items, final int id) {
        int index = -1;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                MenuItem item = items[i];
                if (item != null && item.id == id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public void scrollTo(final SubMenuContainer container, final View view) {
        if (view == null || container == null) {
            return;
        }

        // Posting defers the scroll until work already queued on the view's message queue, such as
        // a pending layout, has run.
        view.post(new Runnable() {
            @Override
            public void run() {
                container.scrollToChild(view);
            }
        });
    }

    /**
     * Scrolls to the menu view at index; an index with no view (such as -1) does nothing.
     */
    public void scrollTo(SubMenuContainer container, int index) {
        if (container != null) scrollTo(container, container.getMenuView(index));
    }

    /**
     * Each button gets a new click listener that replaces any it had; a null button is left alone.
     * Clicks use setVisible, so no animation runs.
     */
    public void bindVisibilityClicks(final View showButton, final View closeButton) {
        if (showButton != null) {
            showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisible(true);
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisible(false);
                }
            });
        }
    }

    public void bindAnimatedVisibilityClicks(final View showButton, final View closeButton) {
        if (showButton != null) {
            showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAnimatedVisible(true);
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAnimatedVisible(false);
                }
            });
        }
    }

    /**
     * Example: a hidden view 200 pixels tall is made VISIBLE at alpha 0 and translationY 200, then
     * animates to translationY 0 and alpha 1.
     */
    public void setAnimatedVisible(boolean visible) {
        View view = getContentView();
        if (view != null) {
            int visCur = view.getVisibility();
            if (visible) {
                if (visCur != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(0.f);
                    view.setTranslationY(view.getHeight());
                }
                // Clearing the listener drops the one an earlier hide animation attached to
                // this view's animator, so a show during a running hide takes it back.
                view.animate()
                        .translationY(0.f)
                        .alpha(1.f)
                        .setListener(null);
            }
            else {
                // Hide starts only from VISIBLE and changes just translation and alpha here;
                // visibility itself is not set in this method.
                if (visCur == View.VISIBLE) {
                    view.animate()
                            .translationY(view.getHeight())
                            .alpha(0.f)
                            .setListener(new HideViewAnimatorListener(view));
                }
            }
            // The listener hears the requested state even when nothing changed, e.g. hiding an
            // already hidden view still reports false.
            if (visibilityListener != null) {
                visibilityListener.OnSubMenuVisibilityChanged(view, visible);
            }
        }
    }

    /**
     * Variant without animation. MenuUtils.show and MenuUtils.hide perform the actual change.
     */
    public void setVisible(boolean visible) {
        View view = getContentView();
        if (view != null) {
            int currVisibility = view.getVisibility();
            if (visible) {
                if (currVisibility != View.VISIBLE) {
                    MenuUtils.show(view);
                }
            }
            else {
                // Mirrors setAnimatedVisible: hide only from VISIBLE, show only from a non-VISIBLE
                // state, with the listener called either way.
                if (currVisibility == View.VISIBLE) {
                    MenuUtils.hide(view);
                }
            }
            if (visibilityListener != null) {
                visibilityListener.OnSubMenuVisibilityChanged(view, visible);
            }
        }
    }

    /**
     * Only ever hides. Returns true when the view was visible and a hide was issued.
     * hideWithoutAnimation chooses which hide method runs.
     */
    public boolean toggle() {
        // Stays false, with no listener call, when there is no content view or it is not VISIBLE,
        // so a caller can tell whether anything was closed.
        boolean success = false;
        View view = getContentView();
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                if (hideWithoutAnimation) {
                    setVisible(false);
                } else {
                    setAnimatedVisible(false);
                }
                success = true;
            }
        }
        return success;
    }
}
