package co.evrato.fancompanion.ui;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHomeWithTheSettingsTabs() {
        HomeActivity home = AppRun.startHome();
        assertEquals(List.of("Latest", "Live", "Vote", "Shop", "More"), AppRun.tabCaptions(home));
    }
}
