package co.evrato.fancompanion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.SplashActivity;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.mercury.tools.HttpTools;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AndroidKeyStore;
import stubs.server.StandInServer;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.util.ResultCallback;

/** Runs the app as Android would start it, against the stand-in server. */
public final class AppRun {

    /** The home screen of the last start. */
    private static ActivityController<HomeActivity> lastHome;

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

    /** The launcher's start, on a device with Google Play services (FcmClient registers only there) and the Android Keystore. */
    public static ActivityController<SplashActivity> startSplash(Intent intent) {
        startServer();
        AndroidKeyStore.install();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // A start is a new process, but Robolectric keeps static state from the test before: the
        // grid's shared player would still hold that test's playing cell, and that test's home
        // screen would go on laying out its grid, which takes the player back. Its views go.
        if (lastHome != null && lastHome.get().getApplication() != RuntimeEnvironment.getApplication()) {
            ((ViewGroup) lastHome.get().findViewById(android.R.id.content)).removeAllViews();
        }
        VideoHelper.getGridVideoPlayer().stop();
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Loads the settings of the config's project as SplashActivity does, into AppSetup. */
    public static void loadSettings() throws IOException {
        startServer();
        JsonObject project = new JsonParser().parse(Files.readString(Paths.get("stubs/data/config.json"))).getAsJsonObject()
                .getAsJsonObject("lvis").getAsJsonArray("projects").get(0).getAsJsonObject();
        LViS.getInstance().setProject(project.get("host").getAsString(), project.get("uuid").getAsString());
        JsonObject[] settings = {null};
        LViS.getInstance().loadSettings(callback(result -> settings[0] = (JsonObject) result));
        idleUntil(() -> settings[0] != null);
        AppSetup.init(settings[0]);
    }

    /** After loadSettings, opens LViS and subscribes to every event; returns the events. */
    public static List<Event> subscribeAll() throws IOException {
        loadSettings();
        boolean[] open = {false};
        LViS.getInstance().open(new LViSObserver() {
            public void onInit(boolean reinit) { open[0] = true; }
            public void onScheduleReinit(long backoffMillis) {}
            public void onEventPublished(Event event) {}
            public void onMessageReceived(Message message) {}
            public void onSettingsChanged() {}
        });
        idleUntil(() -> open[0]);
        List<Event> events = LViS.getInstance().getAllEvents();
        int[] subscribed = {0};
        for (Event event : events) {
            LViS.getInstance().subscribe(event, callback(result -> subscribed[0]++));
        }
        idleUntil(() -> subscribed[0] == events.size());
        return events;
    }

    private static ResultCallback<Object> callback(Consumer<Object> onSuccess) {
        return new ResultCallback<Object>() {
            public void onSuccess(Object result) { onSuccess.accept(result); }
            public void onFailed(String reason) { throw new AssertionError(reason); }
        };
    }

    private static void startServer() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next service intent started, waited for: Robolectric records started services without running them. */
    public static Intent nextStartedService() {
        Intent[] intent = new Intent[1];
        idleUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return intent[0];
    }

    /** Runs a started intent in its service as Android would, until the service stops itself (an IntentService on its worker thread). */
    public static void runService(Intent intent) {
        try {
            Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).get();
            idleUntil(() -> shadowOf(service).isStoppedBySelf());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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

    /** Taps HomeActivity's bottom tab at index. */
    public static void tapTab(HomeActivity home, int index) {
        tab(home, index).performClick();
    }

    /** HomeActivity's bottom tab at index. */
    public static View tab(HomeActivity home, int index) {
        ViewGroup column = (ViewGroup) home.findViewById(R.id.view_pager).getParent().getParent();
        for (int i = 0; ; i++) {
            if (column.getChildAt(i) instanceof TabLayout) {
                return ((ViewGroup) ((TabLayout) column.getChildAt(i)).getChildAt(0)).getChildAt(index);
            }
        }
    }

    /** Opens HomeActivity's bottom tab of that caption, as a tap on it does. */
    public static void openTab(HomeActivity home, String caption) {
        tapTab(home, tabCaptions(home).indexOf(caption));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The child fragment of parent of that type, or null. */
    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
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

    /** The user leaves the app: the activity stops and Android ranks the process as cached (Robolectric keeps it foreground). */
    public static void leave(ActivityController<? extends Activity> shown) {
        shown.pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    public static HomeActivity startHome() {
        return startHome(new Intent()).get();
    }

    /** The start from intent (the launcher's, or a notification's) to HomeActivity showing its grid. */
    public static ActivityController<HomeActivity> startHome(Intent intent) {
        SplashActivity splash = startSplash(intent).get();
        Intent[] home = new Intent[1];
        idleUntil(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home[0]).setup();
        lastHome = controller;
        idleUntil(() -> !controller.get().getGridCells().isEmpty());
        // The cookie popup of a first start, accepted as a user would.
        Dialog cookies = ShadowDialog.getLatestDialog();
        if (cookies instanceof AlertDialog && cookies.isShowing()) {
            ((AlertDialog) cookies).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** The vote tab's screen once it is the React component of that name: its root view. */
    public static ReactRootView voteScreen(HomeActivity home, String component) {
        ReactRootView[] view = {null};
        idleUntil(() -> {
            IEvratoVote flow = home.getEvratoVoteFragment();
            View screen = flow == null || flow.getDetailFragment() == null ? null : flow.getDetailFragment().getView();
            return screen instanceof ReactRootView && component.equals((view[0] = (ReactRootView) screen).getJSModuleName());
        });
        return view[0];
    }

    /** Merges these settings ({"key": value, ...}) into the server's; returns the values they replaced, to restore them with. */
    public static String changeSettings(String changes) throws IOException {
        startServer();
        JsonObject all = StandInServer.admin("GET", "/projects/any/settings", null).getAsJsonObject("settings").getAsJsonObject("all");
        JsonObject old = new JsonObject();
        for (String key : json(changes).keySet()) old.add(key, all.get(key));
        StandInServer.admin("POST", "/admin/settings", "{\"all\":" + changes + "}");
        return old.toString();
    }

    /** Parameters as JavaScript passes them to ReactBridge. */
    public static ReadableNativeMap js(String params) {
        return new ReadableNativeMap(json(params));
    }

    /** The payloads of the events of that name that the app sent to JavaScript. */
    public static List<String> emitted(HomeActivity home, String name) {
        List<String> payloads = new ArrayList<>();
        for (Pair<String, Object> event : home.getReactInstanceManager().getCurrentReactContext().getEmittedEvents()) {
            if (event.first.equals(name)) {
                JsonElement payload = json((String) event.second).get("payload");
                payloads.add(payload.isJsonNull() ? null : payload.getAsString());
            }
        }
        return payloads;
    }

    public static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** Taps the latest grid's cell of that element (tapGridCell); returns the detail screen once shown. */
    public static BaseReactFragment tapLatestCell(HomeActivity home, long elementId) {
        LatestFragment latest = home.getLatestFragment();
        tapGridCell(home, elementId);
        idleUntil(() -> latest.getDetailFragment() != null && latest.getDetailFragment().getView() != null);
        return latest.getDetailFragment();
    }

    /** Waits for the latest grid's cell of that element, scrolls to it and taps it. */
    public static void tapGridCell(HomeActivity home, long elementId) {
        latestCell(home, elementId).itemView.performClick();
    }

    /** Waits for the latest grid's cell of that element, scrolls to it and returns its row once shown. */
    public static RecyclerView.ViewHolder latestCell(HomeActivity home, long elementId) {
        LatestFragment latest = home.getLatestFragment();
        int[] position = {-1};
        idleUntil(() -> {
            for (position[0] = latest.getAdapterCells().size() - 1; position[0] >= 0; position[0]--) {
                if (latest.getAdapterCells().get(position[0]) != null
                        && latest.getAdapterCells().get(position[0]).getElement().getId() == elementId) return true;
            }
            return false;
        });
        RecyclerView grid = latest.getView().findViewById(R.id.grid);
        grid.scrollToPosition(position[0]);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(position[0]) != null);
        return grid.findViewHolderForAdapterPosition(position[0]);
    }

    /** Scrolls the latest grid to its end, as a user would, until older pages have brought in the cell of that element. */
    public static void pageInLatest(HomeActivity home, long elementId) {
        LatestFragment latest = home.getLatestFragment();
        RecyclerView grid = latest.getView().findViewById(R.id.grid);
        idleUntil(() -> {
            grid.scrollToPosition(latest.getAdapterCells().size() - 1);
            return latest.getAdapterCells().stream().anyMatch(cell -> cell != null && cell.getElement().getId() == elementId);
        });
    }

    /** What the content tracker holds for that element of the event e1 under a field ("views", "reactions"), as JSON. */
    public static String tracked(long elementId, String field) {
        try {
            String query = ContentTracker.getBaseUrl() + "?query={getElements(projectId:\"\", eventId:\"e1\", elementsIds:" + elementId + ") {" + field + "}}";
            return json(HttpTools.httpGet(query)).getAsJsonObject("data").getAsJsonArray("getElements").get(0).getAsJsonObject().get(field).toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
