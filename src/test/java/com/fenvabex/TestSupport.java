package com.fenvabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.activity.PrivacyPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.fenvabex.network.http.HttpUtils;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import wj.utils.LBLibraryAndroidUnity;

/** Shared by the tests: the local stub server behind the server setting, and waiting on it. */
public final class TestSupport {

    private static StubServer shared;
    static int servedBeforeStart;

    private TestSupport() {
    }

    /** The stub server the application's own requests go to, started once. */
    public static synchronized StubServer sharedServer() {
        if (shared == null) {
            try {
                shared = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    /** The requests the shared server got since this test's application started. */
    public static List<StubServer.Request> sinceStart() {
        List<StubServer.Request> all = sharedServer().received();
        return all.subList(servedBeforeStart, all.size());
    }

    /** Starts the vendor stub server and points the server setting at it. */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start(0);
        System.setProperty(HttpUtils.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** The game's android_callaction_void_callback, then the main looper runs what it posted. */
    public static void call(int action, int tag, String param) {
        LBLibraryAndroidUnity.android_callaction_void_callback(action, tag, param);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app as the launcher does and follows it to the game activity. */
    public static ActivityController<AppActivity> launchGame() {
        Robolectric.buildActivity(PrivacyPageActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AppActivity.class, next).setup();
    }

    /** The first view under VIEW (itself included) of that type, showing TEXT when one is given. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
