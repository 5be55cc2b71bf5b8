/*
 * Builds a minimal screen on the library's BaseFragmentActivity tab host, with a ViewPager2 pager
 * and a LinearLayout tab strip. The tests then check which page is resumed and shown and which tab
 * is selected as taps come in. setupTab is given the ids of two views already in the content view,
 * and the listener and tabs are added after it. The tests also check that a second screen holds
 * only its own three pages, and that showExceptionDialog maps error codes to the same messages on
 * the activity and on a page.
 */
package com.welvenix.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.jallerel.divineapp.R;
import com.jallerel.divineapp.model.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The library's tab host, as a caller builds it: a pager and a tab strip, three BaseFragment pages. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

    /**
     * Page that fills its item title with its fragment tag and handles no clicks.
     */
    public static class Page extends BaseFragment {
        @Override
        protected int getViewLayoutId() {
            return R.layout.item_function;
        }

        @Override
        protected void onViewInitialization() {
            ((TextView) rootView.findViewById(R.id.item_title)).setText(getTag());
        }

        @Override
        protected void onClick(View view, int viewId) {
        }
    }

    public static class TabScreen extends BaseFragmentActivity {
        /**
         * The pages are created with each screen instance, so every TabScreen owns its own three
         * fragments.
         */
        final Page[] pages = {new Page(), new Page(), new Page()};
        /**
         * Records the listener's calls: opening on the first page adds nothing, only the tap adds
         * an entry.
         */
        final List<String> changes = new ArrayList<>();
        LinearLayout tabs;
        ViewPager2 pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            tabs = new LinearLayout(this);
            // Views built in code have no id, so generated ids are assigned for setupTab to find.
            tabs.setId(View.generateViewId());
            pager = new ViewPager2(this);
            pager.setId(View.generateViewId());
            root.addView(tabs);
            // A fixed 800 px height gives the pager a size to lay out in.
            root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800));
            setContentView(root);
            setupTab(pager.getId(), tabs.getId());
            setOnTabChangeListener(changes::add);
            for (int index = 0; index < pages.length; index++) {
                // tab0 to tab2 are the names the change listener reports; tapping the third tab
                // records tab2.
                addTab(R.layout.item_function, "tab" + index, pages[index]);
            }
        }
    }

    @Test
    public void opensOnTheFirstPageSwitchesOnATapAndCloses() {
        ActivityController<TabScreen> controller = Robolectric.buildActivity(TabScreen.class).setup();
        TabScreen screen = controller.get();
        AppHost.settle();
        assertTrue(screen.pages[0].isResumed());
        assertTrue(screen.pages[0].getView().isShown());
        assertTrue(screen.tabs.getChildAt(0).isSelected());

        // Tabs are the strip's children in addTab order, so child 2 belongs to the third page.
        screen.tabs.getChildAt(2).performClick();
        AppHost.settle();
        assertTrue(screen.pages[2].isResumed());
        assertTrue(screen.pages[2].getView().isShown());
        assertFalse(screen.pages[0].isResumed());
        assertTrue(screen.tabs.getChildAt(2).isSelected());
        assertFalse(screen.tabs.getChildAt(0).isSelected());
        assertEquals(List.of("tab2"), screen.changes);

        // Takes the screen through pause, stop and destroy to check that closing runs.
        controller.pause().stop().destroy();
    }

    @Test
    public void aSecondScreenHoldsOnlyItsOwnPages() {
        // The first screen stays alive; the second must not pick up its pages, so its adapter
        // still counts three.
        Robolectric.buildActivity(TabScreen.class).setup();
        // e.g. the same screen made again after a rotation
        TabScreen screen = Robolectric.buildActivity(TabScreen.class).setup().get();
        AppHost.settle();
        assertEquals(3, screen.pager.getAdapter().getItemCount());
        assertTrue(screen.pages[0].isResumed());
    }

    @Test
    public void connectionFailureIsToldApartFromUnreadableData() {
        TabScreen screen = Robolectric.buildActivity(TabScreen.class).setup().get();
        AppHost.settle();
        // Code 1 maps to connection_failure on both the activity and a page, and code 2 maps to
        // malformed_data.
        screen.showExceptionDialog(1);
        assertEquals(screen.getString(R.string.connection_failure), AppHost.latestMessage());
        screen.pages[0].showExceptionDialog(1);
        assertEquals(screen.getString(R.string.connection_failure), AppHost.latestMessage());
        screen.pages[0].showExceptionDialog(2);
        assertEquals(screen.getString(R.string.malformed_data), AppHost.latestMessage());
    }

}
