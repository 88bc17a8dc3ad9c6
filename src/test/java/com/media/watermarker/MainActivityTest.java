/*
 * Robolectric test that takes MainActivity through create, start and resume, then checks the three
 * tab labels and that the page container exists.
 */
package com.media.watermarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsThreeTabs() {
        // setup runs onCreate, so gotoPage(0) and ProjectProc.initPP also run here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView home = activity.findViewById(R.id.tab_home);
        assertEquals("首页", home.getText().toString());
        assertEquals("作品", ((TextView) activity.findViewById(R.id.tab_works)).getText().toString());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tab_me)).getText().toString());
        assertNotNull(activity.findViewById(R.id.main_container));
    }
}
