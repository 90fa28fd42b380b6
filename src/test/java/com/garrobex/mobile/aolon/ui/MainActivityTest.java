package com.garrobex.mobile.aolon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Device.until;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrobex.mobile.aolon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        Device.withoutPlayServices();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void explore() throws Exception {
        final ViewPager pager = (ViewPager) mMain.findViewById(R.id.view_pager);
        until(() -> pager.getAdapter().getCount() == 4);
        TabLayout tabs = (TabLayout) mMain.findViewById(R.id.tabs);
        System.out.println("tabs " + tabs.getTabCount() + " " + tabs.getTabAt(0).getText());
        until(() -> pager.findViewById(R.id.page_recycler_view) != null);
        final RecyclerView page = (RecyclerView) pager.findViewById(R.id.page_recycler_view);
        until(() -> page.getChildCount() > 0);
        System.out.println("rows " + page.getChildCount() + " " + page.getAdapter().getItemCount());
        for (int i = 0; i < page.getChildCount(); i++) {
            View row = page.getChildAt(i);
            RecyclerView cells = (RecyclerView) row.findViewById(R.id.playlist_recycler_view);
            System.out.println("row y=" + row.getY() + " h=" + row.getHeight() + " cells=" + cells.getChildCount());
        }
        until(() -> mMain.findViewById(R.id.center_video_container).getVisibility() == View.VISIBLE);
        System.out.println("requests " + mServer.requests("/"));
    }
}
