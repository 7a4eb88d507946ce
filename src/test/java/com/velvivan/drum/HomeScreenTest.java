package com.velvivan.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velvivan.drum.activity.MainActivity;
import com.velvivan.drum.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startsOnHomeScreenWithItsFourButtons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        for (int id : new int[]{R.id.imv_start, R.id.imv_share, R.id.imv_rate, R.id.imv_more}) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.hasOnClickListeners());
        }
    }
}
