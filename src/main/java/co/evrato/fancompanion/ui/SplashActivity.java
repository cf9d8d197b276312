/*
 * Runs the startup sequence: it loads a remote config, picks one of its projects, loads that
 * project's settings, checks the app version and then opens HomeActivity. Each step runs in a
 * callback of the one before, so the order is loadConfig, handleDeepLink, chooseProject,
 * loadProjectSettings, checkForUpdate and showHomeScreen. A failure or a lost connection at a
 * network step shows a non-cancelable dialog whose Retry button reruns that same step. All dialogs
 * share one field, and each new one dismisses the last. A deep link is stored as a "target" extra
 * on the activity's intent, where project selection and the home screen hand-off read it later.
 */
package co.evrato.fancompanion.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.services.fcm.FcmClient;
import co.evrato.fancompanion.services.ga.GAShopTracker;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.util.DeepLinksHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.config.Config;
import co.evrato.mercury.config.ConfigLoader;
import co.evrato.mercury.config.UpdateChecker;
import co.evrato.mercury.tools.AppTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.GooglePlayTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.gson.JsonObject;
import com.shopify.buy.dataprovider.BuyClientBuilder;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * Splash screen that holds the user until the app is set up. It restarts the whole sequence on
 * every resume.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String LOG_TAG = "SplashActivity";
    /**
     * The only dialog currently on screen, whether it is a chooser, an error or an update prompt.
     * Each show method replaces it, and the retry buttons dismiss it through this field.
     */
    private AlertDialog dialog;
    /**
     * Created with the activity, so the delayed home screen hand-off is posted to the thread the
     * activity was built on.
     */
    private Handler handler = new Handler();
    /**
     * Set on each resume; showHomeScreen measures the minimum splash time from here.
     */
    private long resumeTimeMillis;
    /**
     * Lets the delayed hand-off tell whether the activity is still in the foreground when it
     * fires.
     */
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RMApplication.isTablet) {
            // Tablets run in landscape, phones in portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before setTabletImages looks up its views.
        setContentView(R.layout.activity_splash);

        setTabletImages();
    }

    private void setTabletImages()
    {
        // Phones keep the images declared in the layout; only tablets swap them.
        if (RMApplication.isTablet)
        {
            ImageView logoImageView = findViewById(R.id.splash_app_logo);
            logoImageView.setImageResource(R.drawable.logo_loveisland_tablet);

            ImageView backgroundImageView = findViewById(R.id.backgroundImageView);
            backgroundImageView.setImageResource(R.drawable.splash_background_tablet);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        resumeTimeMillis = System.currentTimeMillis();

        // Runs on every resume, not only on the first launch, so coming back to this screen
        // reloads the config and repeats the whole sequence.
        loadConfig("https://config.example/showapp/static/config-prod.json");
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending showHomeScreen runnable checks this flag and does nothing while the activity
        // is in the background.
        resumed = false;
    }

    /**
     * Resolves any incoming deep link and then always calls onFinishedCallback with null
     * arguments, whether or not a link was found. Startup therefore continues either way.
     */
    private void handleDeepLink(final Observer onFinishedCallback) {
        DeepLinksHelper.receiveDeepLink(this, getIntent(), new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (o != null) {
                    Uri deepLink = (Uri) o;
                    // Stores the link on the activity's own intent so chooseProject and
                    // showHomeScreen can read it through getIntent() later.
                    getIntent().putExtra("target", deepLink.toString());
                }
                onFinishedCallback.update(null, null);
            }
        });
    }

    /**
     * Entry point of the sequence. Each retry calls this method again with the same url, so the
     * pref write, the connectivity check and the load are all repeated.
     */
    private void loadConfig(final String url) {

        // Saves the config url in prefs before any network work, so the value is written even if
        // loading fails.
        PrefsTools.writeString("key_project_config_url", url);

        MLog.d(LOG_TAG, "loadConfig url=" + url);

        // Without a connection, no request is made. The dialog's Retry simply calls this method
        // again, which checks connectivity once more.
        if (!NetworkTools.isConnected(this)) {
            showNetworkErrorDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConfig(url);
                }
            });
            return;
        }

        ConfigLoader.loadConfig(url, new ConfigLoader.Callback() {
            @Override
            public void onConfigLoaded(final Config config) {
                MLog.d(LOG_TAG, "loadConfig onSuccess config=" + config);
                // Deep link handling runs only after the config arrives, because chooseProject
                // needs both the project list and the "target" extra.
                handleDeepLink(new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        chooseProject(config);
                    }
                });
            }

            @Override
            public void onFailedToLoadConfig(String reason) {
                MLog.d(LOG_TAG, "loadConfig onError reason=" + reason);
                // The failure reason appears as a toast on top of the generic error dialog.
                showToast(reason);
                showGenericErrorDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadConfig(url);
                    }
                });
            }
        });
    }

    /**
     * Chooses how to pick a project. With exactly one project it is used straight away. With
     * several, a "projectId" from the deep link target selects one; otherwise the user picks from
     * a list. An empty list only shows a toast and nothing else happens.
     */
    private void chooseProject(Config config) {
        MLog.d(LOG_TAG, "chooseProject");
        if (config.lvis.projects.size() > 0) {
            if (config.lvis.projects.size() == 1) {
                loadProjectSettings(config.lvis.projects.get(0));
            } else {
                if (getIntent() != null && getIntent().getStringExtra("target") != null) {
                    String target = getIntent().getStringExtra("target");

                    if (target != null) {
                        // The target is stored encoded, so it is decoded before its query
                        // parameters are read.
                        target = Uri.decode(target);
                        String projectId = DeepLinksHelper.getUrlParameter(target, "projectId");
                        Log.d(LOG_TAG, "projectId from intent: " + projectId);
                        if (projectId != null) {
                            // The match is on uuid, and the first project that matches wins. If no
                            // project has that id, the code falls through to the chooser.
                            for (Config.LViS.Project project : config.lvis.projects) {
                                if (project.uuid.equals(projectId)) {
                                    loadProjectSettings(project);
                                    return;
                                }
                            }
                        }
                    }
                }

                showProjectChooser(config.lvis.projects);

            }
        } else {
            showToast(getString(R.string.generic_error) + "\nNo projects to choose");
        }
    }

    private void showProjectChooser(final List<Config.LViS.Project> projects) {
        MLog.d(LOG_TAG, "showProjectChooser");
        // Callers may be running in loader callbacks, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        // Because the field is shared, any dialog still showing, not just an
                        // earlier chooser, stops a new chooser from being built.
                        if (dialog != null && dialog.isShowing()) {
                            return; // avoid recreating the dialog
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setTitle(R.string.choose_config_set);
                        builder.setCancelable(false);
                        // Each list row shows a project's name, uuid and host in the three-line
                        // layout. A null listener is passed here because selection is handled by a
                        // click listener on each row instead.
                        builder.setAdapter(new ArrayAdapter<Config.LViS.Project>(SplashActivity.this, R.layout.three_line_list_item, projects) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                final Config.LViS.Project project = projects.get(position);

                                // A recycled row view is reused and only rebound. A new row is
                                // inflated without a parent.
                                if (convertView == null) {
                                    LayoutInflater inflater = LayoutInflater.from(getContext());
                                    convertView = inflater.inflate(R.layout.three_line_list_item, null);
                                }

                                TextView textView1 = convertView.findViewById(R.id.text1);
                                textView1.setText(project.name);

                                TextView textView2 = convertView.findViewById(R.id.text2);
                                textView2.setText(project.uuid);

                                TextView textView3 = convertView.findViewById(R.id.text3);
                                textView3.setText(project.host);

                                // The listener is set again every time a row is bound, so a
                                // recycled row always points at its current project.
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog field still refers to the chooser here, since
                                        // the error dialogs are only created after loadProjectSettings
                                        // runs.
                                        dialog.dismiss();
                                        loadProjectSettings(project);
                                    }
                                });

                                return convertView;
                            }
                        }, null);

                        // The field is assigned before show(), so the row click listener can
                        // dismiss this dialog through it.
                        dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Points the LViS singleton at the chosen project and loads its settings. On success, the
     * services that depend on those settings are set up, and then the version check continues the
     * sequence.
     */
    private void loadProjectSettings(final Config.LViS.Project project) {
        MLog.d(LOG_TAG, "loadSettings project=" + project.name);

        if (!NetworkTools.isConnected(this)) {
            showNetworkErrorDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadProjectSettings(project);
                }
            });
            return;
        }

        // The project must be set before loadSettings, because the settings request goes to this
        // project's host and uuid.
        LViS.getInstance().setProject(project.host, project.uuid);
        LViS.getInstance().loadSettings(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                MLog.d(LOG_TAG, "loadSettings onSuccess result" + result);

                // AppSetup is filled first, since every following line reads its values through
                // AppSetup.getString or init calls made after this point.
                AppSetup.init((JsonObject) result);
                FcmClient.init(SplashActivity.this);
                ContentTracker.init();

                RMApplication.globalTracker = new GATracker(getApplicationContext(), AppSetup.getString("ga_id_android"));
                RMApplication.shopTracker = new GAShopTracker(getApplicationContext(), AppSetup.getString("shop_ga_android"));
                // The splash view event is sent only after the tracker above exists, with its id
                // taken from the loaded settings.
                RMApplication.globalTracker.trackEvent(GATracker.Category.SPLASH, GATracker.Action.VIEW);

                setupShopClient();
                // The version check runs only once settings are loaded, because its thresholds and
                // messages come from AppSetup.
                checkForUpdate();
            }

            @Override
            public void onFailed(String reason) {
                MLog.d(LOG_TAG, "loadSettings onError reason" + reason);
                showToast(reason);
                showGenericErrorDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadProjectSettings(project);
                    }
                });
            }
        });
    }

    /**
     * The shop client is built only when domain, key and app id are all non-empty. Otherwise
     * RMApplication.buyClient is left as it was.
     */
    private void setupShopClient() {
        String domain = AppSetup.getString("shop_domain");
        String shopKey = AppSetup.getString("shop_key");
        String appId = AppSetup.getString("shop_app_id");
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(shopKey) && !TextUtils.isEmpty(appId)) {
            // The arguments are 3 retries, a 200 ms delay (a conversion from milliseconds to
            // milliseconds leaves 200) and a factor of 1.5.
            RMApplication.buyClient = new BuyClientBuilder().shopDomain(domain).apiKey(shopKey).appId(appId)
                    .applicationName(getPackageName()).networkRequestRetryPolicy(3, TimeUnit.MILLISECONDS.toMillis(200), 1.5f).build();
        }
    }

    /**
     * Compares the installed version with the minimum and recommended versions from settings. It
     * shows an update prompt when one applies and otherwise goes straight to the home screen.
     */
    private void checkForUpdate() {
        MLog.d(LOG_TAG, "checkForUpdate");
        // Only the part before the first "-" is compared. For example, "2.3.1-beta" becomes
        // "2.3.1", and a version with no dash is used whole.
        UpdateChecker.UpdateStatus status = UpdateChecker.checkForUpdate(
                AppTools.getAppVersion(this).split("-")[0],
                AppSetup.getString("android_min_version"),
                AppSetup.getString("android_recommended_version"));
        String message = null;

        // Any other status leaves message null. A null call-to-action string for SHOULD_UPDATE or
        // MUST_UPDATE also leads to the home screen without a prompt.
        switch (status) {
            case SHOULD_UPDATE:
                message = AppSetup.getString("recommended_version_upgrade_cta");
                break;
            case MUST_UPDATE:
                message = AppSetup.getString("min_version_upgrade_cta");
                break;
        }
        if (message != null) {
            showUpdateDialog(message, status);
        } else {
            showHomeScreen();
        }
    }

    /**
     * Both choices open the store. The other button closes the app when the update is mandatory
     * and continues to the home screen when it is only recommended.
     */
    private void showUpdateDialog(final String message, final UpdateChecker.UpdateStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        // Replaces whatever dialog is up, such as the project chooser or an error
                        // dialog.
                        if (dialog != null) dialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.DialogTheme);
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                GooglePlayTools.openInGooglePlay(SplashActivity.this);
                                dialog.cancel();
                            }
                        });
                        // When the update is mandatory, the only ways forward are the store or
                        // finish(). The prompt cannot be cancelled.
                        if (status == UpdateChecker.UpdateStatus.MUST_UPDATE) {
                            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                        } else {
                            builder.setNegativeButton(R.string._continue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    showHomeScreen();
                                }
                            });
                        }
                        dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts image prefetching and then opens HomeActivity. The hand-off is delayed so the splash
     * stays up for at least 3 seconds after the latest resume.
     */
    private void showHomeScreen() {
        prefetchImages();
        // Keep the splash screen visible for at least 3 seconds after resuming
        long delayMillis = 3000L - (System.currentTimeMillis() - resumeTimeMillis);
        // Example: if resume happened 1200 ms ago, the delay is 3000 - 1200 = 1800 ms. If it was
        // 4000 ms ago, the delay is -1000, which is clamped to 0 and posted at once.
        if (delayMillis < 0) delayMillis = 0;
        MLog.d(LOG_TAG, "showHomeScreen delayMillis=" + delayMillis);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity was paused in the meantime, the hand-off is dropped. The next
                // onResume starts the sequence again from loadConfig.
                if (!resumed) return;
                Intent i = new Intent(SplashActivity.this, HomeActivity.class);

                if (PrefsTools.readString("key_need_to_restart").equals("true") || LViS.getInstance().getProject() == null) {
                    // Clear back stack on restart or when no project is set
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                // The restart flag is cleared right after it is read, so it affects only one
                // hand-off.
                PrefsTools.writeString("key_need_to_restart", String.valueOf(false));

                // The deep link target is passed on to HomeActivity. SINGLE_TOP lets an existing
                // top instance receive it.
                if (getIntent().hasExtra("target")) {
                    i.putExtra("target", getIntent().getStringExtra("target"));
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                // Tells the next screen to reset its grid.
                PrefsTools.writeString("key_reset_grid", String.valueOf(true));

                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the splash from the back stack, so Back from the home screen
                // does not return here.
                finish();
            }
        }, delayMillis);
    }

    /**
     * Calls Picasso's fetch() with no target view so the images are downloaded ahead of time for
     * the screens after the splash.
     */
    private void prefetchImages() {
        String headerLogo = AppSetup.getString("app_header_sponsor_logo_image");
        if (!TextUtils.isEmpty(headerLogo)) {
            Picasso.with(this).load(UrlTools.fixUrl(headerLogo)).fetch();
        }
        // Every tab has both its normal and selected icon fetched, with no null or empty check.
        for (AppSetup.Tab tab : AppSetup.getTabs()) {
            Picasso.with(this).load(UrlTools.fixUrl(tab.icon)).fetch();
            Picasso.with(this).load(UrlTools.fixUrl(tab.selected_icon)).fetch();
        }
        // Each level of the reaction sets may be null and is checked before use. selected_image is
        // optional for each reaction.
        List<List<AppSetup.Reaction>> reaction_sets = AppSetup.getReactionSets();
        if (reaction_sets != null) {
            for (List<AppSetup.Reaction> set : reaction_sets) {
                if (set != null) {
                    for (AppSetup.Reaction reaction : set) {
                        if (reaction != null) {
                            Picasso.with(this).load(UrlTools.fixUrl(reaction.image)).fetch();
                            if (reaction.selected_image != null)
                                Picasso.with(this).load(UrlTools.fixUrl(reaction.selected_image)).fetch();
                        }
                    }
                }
            }
        }
    }

    /**
     * Marshals onto the UI thread, so it can be called from loader callbacks running on any
     * thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupTools.showToast(getApplicationContext(), message);
            }
        });
    }

    /**
     * Shows a non-cancelable "no connection" dialog with one Retry button, replacing any dialog
     * already shown. The button dismisses the dialog and then runs retryListener.
     */
    private void showNetworkErrorDialog(final View.OnClickListener retryListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown once the activity is finishing. In that case the retry path
                // cannot be reached.
                if (!isFinishing()) {
                    if (dialog != null) dialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    LayoutInflater inflater = getLayoutInflater();

                    builder.setCancelable(false);

                    View layout = inflater.inflate(R.layout.dialog_error, null);

                    TextView title = layout.findViewById(R.id.title);
                    TextView text = layout.findViewById(R.id.text);
                    Button button = layout.findViewById(R.id.button);

                    title.setText(R.string.network_error);
                    text.setText(R.string.error_no_internet_connection);
                    button.setText(R.string.retry);
                    // The field refers to this dialog when the button is pressed, because it is
                    // assigned just below before show().
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            retryListener.onClick(v);
                        }
                    });

                    builder.setView(layout);

                    dialog = builder.create();
                    // The window animation and transparent background are set before show(), so
                    // the custom layout draws its own background.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    dialog.show();

                    // The width is applied after show(), with the window's current height kept.
                    // Example: on a phone 1080 px wide, 1080 * 0.87 = 939.6, which is truncated to
                    // 939 px.
                    int dialogWidth;
                    if (RMApplication.isTablet)
                        dialogWidth = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
                    else
                        dialogWidth = (int)((DeviceTools.getDeviceMetrics(getApplicationContext()).widthPixels) * 0.87);
                    dialog.getWindow().setLayout(dialogWidth, dialog.getWindow().getAttributes().height);
                }
            }
        });
    }

    /**
     * Same dialog as showNetworkErrorDialog but with the generic error title and text. It is used
     * when a config or settings load fails rather than when there is no connection.
     */
    private void showGenericErrorDialog(final View.OnClickListener retryListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Dismisses any dialog still on screen before showing this one.
                    if (dialog != null) dialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    LayoutInflater inflater = getLayoutInflater();

                    builder.setCancelable(false);

                    View layout = inflater.inflate(R.layout.dialog_error, null);

                    TextView title = layout.findViewById(R.id.title);
                    TextView text = layout.findViewById(R.id.text);
                    Button button = layout.findViewById(R.id.button);

                    title.setText(R.string.error);
                    text.setText(R.string.generic_error);
                    button.setText(R.string.retry);
                    // Dismisses this dialog, which the shared field refers to by then, before
                    // running the step again.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            retryListener.onClick(v);
                        }
                    });

                    builder.setView(layout);

                    dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    dialog.show();

                    // The sizing matches the network error dialog: a fixed dimension on tablets
                    // and 87% of the screen width on phones.
                    int dialogWidth;
                    if (RMApplication.isTablet)
                        dialogWidth = getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
                    else
                        dialogWidth = (int)((DeviceTools.getDeviceMetrics(getApplicationContext()).widthPixels) * 0.87);
                    dialog.getWindow().setLayout(dialogWidth, dialog.getWindow().getAttributes().height);
                }
            }
        });
    }
}
