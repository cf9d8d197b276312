package co.evrato.fancompanion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

/** Runs the app as Android would start it, against the stand-in server. */
public final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper, and its clock, until done, for at most 15 s of real time. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher's start: SplashActivity until it opens HomeActivity, which is then started. */
    public static ActivityController<SplashActivity> startSplash(Intent intent) {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** The captions of HomeActivity's bottom tabs (fragments hold tab layouts of their own). */
    public static List<String> tabCaptions(HomeActivity home) {
        ViewGroup column = (ViewGroup) home.findViewById(R.id.view_pager).getParent().getParent();
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof TabLayout) {
                TabLayout tabs = (TabLayout) column.getChildAt(i);
                for (int t = 0; t < tabs.getTabCount(); t++) {
                    captions.add(((TextView) tabs.getTabAt(t).getCustomView().findViewById(R.id.title)).getText().toString());
                }
            }
        }
        return captions;
    }

    /** Opens HomeActivity's bottom tab of that caption, as a tap on it does. */
    public static void openTab(HomeActivity home, String caption) {
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(tabCaptions(home).indexOf(caption));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    public static HomeActivity startHome() {
        SplashActivity splash = startSplash(new Intent()).get();
        Intent[] home = new Intent[1];
        idleUntil(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        idleUntil(() -> !activity.getGridCells().isEmpty());
        return activity;
    }
}
