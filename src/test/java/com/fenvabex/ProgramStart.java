package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvabex.activity.PrivacyPageActivity;
import com.fenvabex.jni.ChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import stubserver.StubServer;
import wj.utils.LBLibraryAndroidUnity;

/**
 * The program's start (README): launches the app under Robolectric with the vendor stub server
 * behind the server setting, then plays the game's part from the script named by -Dscript.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private Intent lastStarted;

    @Test
    public void run() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), PrivacyPageActivity.class));
            settle(300);
            follow();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "start-example.txt")))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    perform(line);
                }
            }
        } finally {
            server.stop();
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Shows the activities the app started since, each on top of the last. */
    private void follow() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            lastStarted = next;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            }
        }
    }

    private Activity top() {
        while (!activities.isEmpty() && activities.peek().get().isDestroyed()) {
            activities.pop();
        }
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** Runs what is due on the main looper while real threads (HTTP, background) answer. */
    private void settle(long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void perform(String line) throws Exception {
        String[] words = line.split("\\s+", 4);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "void":
                LBLibraryAndroidUnity.android_callaction_void(Integer.parseInt(words[1]), tail(words, 2));
                break;
            case "callback":
                LBLibraryAndroidUnity.android_callaction_void_callback(Integer.parseInt(words[1]),
                        Integer.parseInt(words[2]), tail(words, 3));
                break;
            case "ret":
                System.out.println(LBLibraryAndroidUnity.android_callaction_retstring(Integer.parseInt(words[1]), tail(words, 2)));
                break;
            case "switch":
                System.out.println(ChannelUtils.android_call_action_return_string(Integer.parseInt(words[1]), tail(words, 2)));
                break;
            case "iab":
                iab(words[1], tail(words, 2));
                break;
            case "dialog":
                printDialog();
                break;
            case "click":
                click(rest);
                break;
            case "type":
                type(rest);
                break;
            case "toast":
                System.out.println(ShadowToast.getTextOfLatestToast());
                break;
            case "activity":
                printStarted();
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "pause":
                activities.peek().pause();
                break;
            case "resume":
                activities.peek().resume();
                break;
            case "destroy":
                activities.peek().pause().stop().destroy();
                break;
            case "wait":
                long millis = Long.parseLong(words[1]);
                settle(Math.min(millis, 2000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                settle(50);
                return;
            default:
                System.out.println("unknown command: " + line);
        }
        settle(200);
    }

    /** The words from index on, rejoined; "" when there are none. */
    private static String tail(String[] words, int index) {
        if (words.length <= index) {
            return "";
        }
        return String.join(" ", java.util.Arrays.copyOfRange(words, index, words.length));
    }

    private void iab(String name, String arg) throws Exception {
        Object helper = ((AppActivity) findActivity(AppActivity.class)).getIabHelper();
        for (Method method : helper.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() > 1) {
                continue;
            }
            Object result = method.getParameterCount() == 0 ? method.invoke(helper) : method.invoke(helper, arg);
            if (method.getReturnType() != void.class) {
                System.out.println(result);
            }
            return;
        }
        System.out.println("no method " + name);
    }

    private Activity findActivity(Class<?> type) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (type.isInstance(controller.get())) {
                return controller.get();
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    private static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void printDialog() {
        Dialog dialog = topDialog();
        if (dialog == null) {
            System.out.println("no dialog");
            return;
        }
        View root = dialog.getWindow().getDecorView();
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[field] " + ((EditText) view).getText() + (((EditText) view).getHint() != null
                    ? " (" + ((EditText) view).getHint() + ")" : ""));
        } else if (view instanceof android.widget.Button) {
            System.out.println("[button] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private View rootView() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private void click(String text) throws Exception {
        View view = find(rootView(), text, TextView.class);
        if (view == null) {
            System.out.println("nothing shows " + text);
            return;
        }
        view.performClick();
        settle(200);
        follow();
    }

    private void type(String text) {
        EditText field = (EditText) find(rootView(), null, EditText.class);
        if (field == null) {
            System.out.println("no text field");
            return;
        }
        field.setText(text);
    }

    private static View find(View view, String text, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void printStarted() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null) {
            follow();
        }
        if (lastStarted == null) {
            System.out.println("no activity started");
            return;
        }
        StringBuilder line = new StringBuilder(lastStarted.getComponent() != null
                ? lastStarted.getComponent().getClassName() : String.valueOf(lastStarted.getAction()));
        if (lastStarted.getData() != null) {
            line.append(' ').append(lastStarted.getData());
        }
        Bundle extras = lastStarted.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                line.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        System.out.println(line);
    }
}
