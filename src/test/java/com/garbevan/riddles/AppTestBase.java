/*
 * Gives every Robolectric test one shared HTTP server, started on the first test, and resets the
 * app's static state and library fields before each test so that one test's state does not carry
 * into the next. Helpers then drive screens. start builds an activity through its lifecycle and
 * drains the main looper, and the click and wait helpers keep that looper drained after each
 * action. findByHandler walks the view tree to find views wired by android:onClick. player must
 * run after setUpApp, because it writes preferences through the context that setUpApp sets.
 */
package com.garbevan.riddles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.appodeal.ads.Appodeal;
import com.garbevan.riddles.server.AppsServer;
import com.vk.api.sdk.VK;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the apps server stand-in once on a free loopback port and points the app at it, and
 * gives each test the process state of a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so later tests that see the same class reuse it, and the null check in setUpApp
     * starts it and sets the system properties once.
     */
    static AppsServer server;

    Context context;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new AppsServer(0, new File("stubs"));
            System.setProperty("riddles.server", server.link());
            // The VK upload address is the server link plus "vkupload", so photo uploads also land
            // on this server and are counted in its uploads list.
            System.setProperty("vk.upload_url", server.link() + "vkupload");
        }
        context = RuntimeEnvironment.getApplication();
        // Constant fields are static and outlive a single test, so each value the app reads on
        // launch is reset here to the value of a fresh start.
        Constant.ServerLink = server.link();
        Constant.ServerLoaded = true;
        Constant.adverts = null;
        Constant.promoId = -1;
        Constant.promoLoadedServer = false;
        Constant.isStart = true;
        Constant.isFromGame = false;
        Constant.lastAfterBuyTime = 0;
        // Reflection writes private static fields of Appodeal and VK. If a name no longer matches
        // a declared field, getDeclaredField throws NoSuchFieldException and every test fails in
        // setup.
        setStatic(Appodeal.class, "initialized", 0);
        setStatic(Appodeal.class, "loaded", 0);
        setStatic(VK.class, "token", null);
        setStatic(VK.class, "groupMember", false);
    }

    /**
     * Looks up fields declared on exactly this class, not inherited ones, and sets the field with
     * a null receiver, so name must denote a static field.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A returning adult or child whose language, age and consent are settled. */
    void player(Constant.Languages lang, int age) {
        // Records language, age and consent, runs each first-start check once so it counts as
        // already seen, and then clears isStart as a returning launch would.
        Constant.SetLang(context, lang);
        Constant.SetSelectedAge(context, age);
        Constant.SetConsentAsked(context);
        Constant.FirstStart(context);
        Constant.FirstStartVer8(context);
        Constant.IsFirstStartVer1042Policy(context);
        Constant.isStart = false;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start, resume and visible; idle then runs the
        // work those callbacks posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and posted work run for a while. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits for work of other threads (the network) that reports on the main thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds and drains the main looper between checks, so
        // results that network threads post to the main thread get delivered. On timeout it fails
        // with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the view whose android:onClick names the handler. */
    static void clickHandler(Activity activity, String handler) throws Exception {
        // Searches from the decor view, so any view in the activity's window can be found.
        View view = findByHandler(activity.getWindow().getDecorView(), handler);
        if (view == null)
            throw new AssertionError("no view calls " + handler);
        view.performClick();
        idle();
    }

    static View findByHandler(View view, String handler) throws Exception {
        // android:onClick installs a framework listener of class DeclaredOnClickListener whose
        // mMethodName field holds the handler name; reading that field by reflection ties a view
        // to its XML handler. The search is depth-first, the first match wins, and null means no
        // view names the handler.
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")) {
            Field name = listener.getClass().getDeclaredField("mMethodName");
            name.setAccessible(true);
            if (handler.equals(name.get(listener)))
                return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByHandler(((ViewGroup) view).getChildAt(i), handler);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Follows child indexes from root. For example, child(root, 0, 2) is the third child of the
     * first child. Each step but the last must land on a ViewGroup, or the cast throws.
     */
    static View child(View root, int... path) {
        for (int index : path)
            root = ((ViewGroup) root).getChildAt(index);
        return root;
    }

    static Intent nextStarted(Activity activity) {
        // Pops the next recorded started intent, so each call consumes one, and returns null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The default preferences, where the app keeps its progress. */
    android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    int prefInt(String key) {
        // A missing key reads as 0.
        return prefs().getInt(key, 0);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
