/*
 * Robolectric tests that launch MainActivity and check its start screen and its bottom-tab
 * navigation. Both tests find the shown screen with currentFragment, which reads the nav host's
 * primary navigation fragment. The tab test idles the main looper after each click, so the
 * navigation has settled before that probe runs.
 */
package com.valvirel.watasiha.timestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valvirel.watasiha.timestamp.ui.calender.CalenderFragment;
import com.valvirel.watasiha.timestamp.ui.home.HomeFragment;
import com.valvirel.watasiha.timestamp.ui.statistics.StatisticsFragment;
import com.valvirel.watasiha.timestamp.ui.timeline.TimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The NavHostFragment's child manager marks the shown destination as primary, so this returns
     * the screen now in view. The cast needs nav_host_fragment to hold a NavHostFragment, and a
     * missing host makes the next call throw NullPointerException.
     */
    static Fragment currentFragment(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** M1: the launcher activity opens on Home with its bars, and the database has its root. */
    @Test
    public void startOpensHomeWithRootTag() throws Exception {
        // setup() runs create, start and resume, so the layout and the database exist before
        // anything is asserted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(currentFragment(activity) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tag_address).getVisibility());
        assertNotNull(activity.findViewById(R.id.fragment_menu));
        assertNotNull(activity.findViewById(R.id.shortcuts_rv));
        assertNotNull(activity.findViewById(R.id.shortcutVisibilitySwitch));
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // There are four menu items, one for each tab the next test walks through.
        assertEquals(4, nav.getMenu().size());
        // On a fresh database, tag id 0 is named root and existOnlyRootTag holds, so the launch
        // created the root tag and nothing else.
        assertEquals("root", activity.getDatabase().selectTag(0).getName());
        assertTrue(activity.getDatabase().existOnlyRootTag());
        // A non-empty file shows that drawing the decor view produced PNG bytes.
        assertTrue(Screens.save(activity, "main").length() > 0);
    }

    /** M2: each bottom tab shows its own fragment. */
    @Test
    public void bottomTabsSwitchScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // ids and screens are parallel arrays: the menu id at index i must show the fragment class
        // at index i. Home comes last, so every click leaves a different tab and the loop ends on
        // the start screen.
        int[] ids = {R.id.navigation_calender, R.id.navigation_timeline, R.id.navigation_statistics, R.id.navigation_home};
        Class<?>[] screens = {CalenderFragment.class, TimelineFragment.class, StatisticsFragment.class, HomeFragment.class};
        for (int i = 0; i < ids.length; i++) {
            nav.findViewById(ids[i]).performClick();
            // Navigation changes are posted to the main looper; without idling, the primary
            // fragment would still be the previous screen.
            ShadowLooper.idleMainLooper();
            assertTrue(screens[i].isInstance(currentFragment(activity)));
            // The controller's destination id must equal the clicked menu id, so the menu ids and
            // the nav graph's destination ids have to match.
            assertEquals(ids[i], Navigation.findNavController(activity, R.id.nav_host_fragment)
                    .getCurrentDestination().getId());
            Screens.save(activity, "tab_" + screens[i].getSimpleName());
        }
    }
}
