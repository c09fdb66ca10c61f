/*
 * Launches the camera and works on the filter controller's SubMenuContainer. It checks that long
 * presses add and remove a favourite copy of a filter, and that selection moves between the copy
 * and the regular view. It also checks that the strip's selection, its favourite list and the
 * controller's filterId stay equal.
 */
package com.sellatia.camera.main.ui.submenu;

import android.view.View;
import app.camera.menu.FilterController;
import app.camera.overlay.FilterTable;
import com.sellatia.camera.camera.main.CameraHost;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraHost.Device.class, CameraHost.Profile.class})
public class SubMenuContainerTest {
    /**
     * The filter strip of the camera screen: a long press makes a favourite copy in front of the header, a tap on the
     * copy selects it alone, a restart of the settings selects it again, and removing it moves the selection back.
     */
    @Test
    public void selectionAndFavouritesStayInStep() {
        CameraHost host = CameraHost.start(CameraHost.launcher());
        FilterController filters = host.activity.mCurrentModule.mUI.mFilterController;
        SubMenuContainer strip = filters.subMenu;
        // Filter id 24, found through the table, not by strip position.
        FilterTable.FilterItem peach = FilterTable.find(24);
        int index = strip.indexOf(peach);
        ImageMenuView regular = strip.getMenuView(index);
        assertSame(peach, regular.getItem());

        assertTrue(regular.performLongClick());
        assertEquals(1, strip.favoriteCount);
        // The copy goes to child 0 and the header to child 1. getMenuView(index) still returns the
        // regular view, so indexing accounts for the favourites.
        ImageMenuView copy = (ImageMenuView) strip.container.getChildAt(0);
        assertSame(peach, copy.getItem());
        assertSame(strip.favoriteHeader, strip.container.getChildAt(1));
        assertSame(regular, strip.getMenuView(index));
        assertEquals(Collections.singletonList(24), strip.getFavorites());

        copy.performClick();
        assertTrue(copy.isSelected());
        assertFalse(regular.isSelected());
        assertSame(peach, strip.getSelectedItem());
        assertEquals(24, filters.filterSettings.filterId);
        // Selecting filter 0 deselects the copy before the preferences are re-read.
        strip.selectItem(FilterTable.find(0), false);
        assertFalse(copy.isSelected());
        // Re-reading the preferences selects filter 24 again on the copy, not on the regular view.
        filters.onPreferencesChanged(filters.preferences);
        assertTrue(copy.isSelected());
        assertFalse(regular.isSelected());
        assertEquals(24, filters.filterSettings.filterId);

        // A long press on the copy removes the favourite, and the strip returns null instead of an
        // empty list.
        assertTrue(copy.performLongClick());
        assertEquals(0, strip.favoriteCount);
        assertNull(strip.getFavorites());
        assertEquals(-1, strip.container.indexOfChild(strip.favoriteHeader));
        assertSame(regular, strip.container.getChildAt(index - 1)); // back in place: one gap slot before it
        // Removing the copy moves the selection back to the regular view, and filter 24 stays
        // selected.
        assertTrue(regular.isSelected());
        assertSame(peach, strip.getSelectedItem());
        host.finish();
    }
}
