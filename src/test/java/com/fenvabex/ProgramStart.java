/*
 * Turns a script into app traffic: each non-comment line is split into a command word and its
 * arguments, and perform dispatches it to a bridge call, a device event or a printout, then
 * settles. A stack of activity controllers stands for the screens. follow pushes the app's own
 * started activities, top drops destroyed ones, and settle tears down finishing screens and brings
 * up the surfaces of visible SurfaceViews. Prompt, dialog and view lookups start from the top of
 * that stack or from the latest showing dialog, and every result goes to standard output.
 */
package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

import wj.utils.LBLibraryAndroidUnity;

/**
 * The program's start (README): launches the app under Robolectric with the vendor stub server
 * behind the server setting, then plays the game's part from the script named by -Dscript, and
 * the part of the phone: its user's answers to the permission prompt, the album, the back camera,
 * the app's signing certificate, the lifecycle of screens that finish, packages installed.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProgramStart.DeviceCamera.class)
public class ProgramStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Screens are pushed when launched, so the newest sits at the head and both iteration and peek
     * start from the top screen.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Permission requests already answered, compared by identity, so the same prompt is never
     * answered twice.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * SurfaceViews whose surface callbacks have already run, compared by identity, so each gets
     * them once.
     */
    private final Set<Object> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The last intent the app started, whether its own or external, kept for the activity command.
     */
    private Intent lastStarted;

    /** The device's back camera: focusing succeeds, and a picture taken delivers a small JPEG. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        /**
         * The result is posted rather than delivered inside autoFocus, so focus arrives on a later
         * idle of the main looper.
         */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
        }

        @Implementation
        protected void native_takePicture(int messages) {
            // The JPEG callback given to takePicture is read from Camera's private field, since
            // this method receives only an int.
            Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
            byte[] picture = image(Bitmap.CompressFormat.JPEG);
            // Delivered on the main looper like the focus result, so it runs during the next
            // settle.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
        }
    }

    /** A small picture in that format. */
    private static byte[] image(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 6 ARGB bitmap compressed at quality 90; PNG ignores the quality.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void run() throws Exception {
        // The stub server is the tests' shared one, started with the application; the app is
        // installed with its signing certificate, and the device has an album and a back camera.
        try (InputStream certificate = getClass().getResourceAsStream("signing-certificate.der")) {
            // The certificate bytes become the package's only signature, so code that reads this
            // app's signatures finds them.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(certificate.readAllBytes())};
        }
        Album.install();
        // Camera id 0 with a default CameraInfo, whose facing value is the back camera's.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, PrivacyPageActivity.class));
        // Gives the privacy page and the start's background work 300 ms of real time.
        settle(300);
        // Action 5's answer replaces $GAME in every script line.
        String gameFolder = LBLibraryAndroidUnity.android_callaction_retstring(5, "");
        // The script path comes from -Dscript, relative to the working directory, and defaults to
        // start-example.txt. Lines are trimmed, and blank ones and those starting with # are
        // skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "start-example.txt")))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                perform(line.replace("$GAME", gameFolder));
            }
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        // The class is looked up by the name of the intent's component, so only explicit intents
        // to an Activity subclass can be launched; setup takes the screen through create, start,
        // resume and visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Shows the activities the app started since, each on top of the last. */
    private void follow() throws ClassNotFoundException {
        Intent next;
        // getNextStartedActivity consumes each start, so each intent is seen once. Intents for
        // other packages or without a component are recorded but not launched.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            lastStarted = next;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            }
        }
    }

    private Activity top() {
        // Destroyed screens are dropped from the stack here, so the result is the newest live
        // screen, or null when none is left.
        while (!activities.isEmpty() && activities.peek().get().isDestroyed()) {
            activities.pop();
        }
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /**
     * Runs what is due on the main looper while real threads (HTTP, background) answer, then does
     * what the phone does: shows the screens started, ends those that finished (pause, stop,
     * destroy) and lets the preview surfaces of the screens shown appear.
     */
    private void settle(long realMillis) throws Exception {
        // Real time passes in 10 ms sleeps so HTTP and background threads can answer, and what
        // they post is drained each round. The do-while runs at least once, even for 0 ms.
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        // Screens started by that work are pushed before the pass below, so they also get their
        // surfaces.
        follow();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            // A screen that called finish is taken through pause, stop and destroy here; live
            // screens get their surfaces instead.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            } else if (!activity.isDestroyed()) {
                showSurfaces(activity.getWindow().getDecorView());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showSurfaces(View view) {
        // Only visible SurfaceViews qualify. surfaces.add returns false for a view already shown,
        // so its callbacks are not repeated.
        if (view instanceof SurfaceView && view.getVisibility() == View.VISIBLE && surfaces.add(view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // The callbacks are copied first, so one that adds or removes callbacks does not
            // disturb the loop. Each gets surfaceCreated, then surfaceChanged with the view's
            // current size and the OPAQUE format.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void perform(String line) throws Exception {
        // Splits into at most four words, and the fourth keeps the remaining text whole: "callback
        // 3 42 Save|Save your progress?" gives callback, 3, 42 and "Save|Save your progress?".
        String[] words = line.split("\\s+", 4);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "void":
                // For example, "void 4 Offline: check your connection" passes "Offline: check your
                // connection".
                LBLibraryAndroidUnity.android_callaction_void(Integer.parseInt(words[1]), tail(words, 2));
                break;
            case "callback":
                LBLibraryAndroidUnity.android_callaction_void_callback(Integer.parseInt(words[1]),
                        Integer.parseInt(words[2]), tail(words, 3));
                break;
            case "ret":
            case "switch":
            case "iab":
                ask(words);
                break;
            case "allow":
            case "deny":
                // Answers the open permission prompt of the topmost screen that has one.
                answerPrompt(words[0].equals("allow"));
                break;
            case "picture":
                File picture = new File(rest);
                picture.getParentFile().mkdirs();
                // The picture's format follows its extension: .png writes PNG, and anything else
                // JPEG.
                Files.write(picture.toPath(), image(rest.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG));
                break;
            case "installed":
                PackageInfo installed = new PackageInfo();
                installed.packageName = rest;
                // The package is added to the package manager before the broadcast, so receivers
                // find it installed.
                shadowOf(app.getPackageManager()).installPackage(installed);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + rest)));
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
                // Back goes to a showing dialog first, otherwise to the top live screen; with
                // neither, nothing happens.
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
                // The first settle lets real threads run for at most 2000 ms. idleFor then moves
                // the main looper's clock forward by the full amount, running delayed tasks
                // without waiting in real time, and a short settle handles what they started.
                long millis = Long.parseLong(words[1]);
                settle(Math.min(millis, 2000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                settle(50);
                // Returns here, so the 200 ms settle that follows other commands is skipped.
                return;
            default:
                System.out.println("unknown command: " + line);
        }
        // Every other command is followed by 200 ms of settling, so its effects show before the
        // next line runs.
        settle(200);
    }

    /** The words from index on, rejoined; "" when there are none. */
    private static String tail(String[] words, int index) {
        if (words.length <= index) {
            return "";
        }
        // For the words [callback, 3, 42, text], index 3 gives "text" and index 2 gives "42 text".
        return String.join(" ", java.util.Arrays.copyOfRange(words, index, words.length));
    }

    /** The game's query; what it throws goes back to the game, which goes on. */
    private void ask(String[] words) throws Exception {
        try {
            if (words[0].equals("ret")) {
                System.out.println(LBLibraryAndroidUnity.android_callaction_retstring(Integer.parseInt(words[1]), tail(words, 2)));
            } else if (words[0].equals("switch")) {
                System.out.println(ChannelUtils.android_call_action_return_string(Integer.parseInt(words[1]), tail(words, 2)));
            } else {
                iab(words[1], tail(words, 2));
            }
        } catch (RuntimeException | InvocationTargetException e) {
            // Reflection wraps what the called method threw, so its cause is reported. A wrong
            // argument's IllegalArgumentException and findActivity's IllegalStateException are
            // RuntimeExceptions and are printed as well.
            Throwable thrown = e instanceof InvocationTargetException ? e.getCause() : e;
            System.out.println("threw " + thrown.getClass().getName() + ": " + thrown.getMessage());
        }
    }

    /** The user answers the system's open permission prompt, for all the permissions it asks. */
    private void answerPrompt(boolean allow) {
        // Screens are searched from the top; destroyed screens, screens without a request and
        // requests already answered are skipped.
        for (ActivityController<? extends Activity> controller : activities) {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (activity.isDestroyed() || request == null || !answered.add(request)) {
                continue;
            }
            if (allow) {
                // The shadow app's permission state changes before the result arrives, so checks
                // inside the callback see the answer.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(app).denyPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        System.out.println("no permission prompt");
    }

    private void iab(String name, String arg) throws Exception {
        Object helper = ((AppActivity) findActivity(AppActivity.class)).getIabHelper();
        for (Method method : helper.getClass().getMethods()) {
            // Only methods with that name and at most one parameter qualify. Among overloads,
            // whichever getMethods lists first is used, and that order is not specified.
            if (!method.getName().equals(name) || method.getParameterCount() > 1) {
                continue;
            }
            // A one-parameter method gets the script's remaining text as its argument, and the
            // return value is printed unless the method is void.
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
            // Searched from the top of the stack, destroyed screens included.
            if (type.isInstance(controller.get())) {
                return controller.get();
            }
        }
        // ask catches this, so a script that asks before the game screen exists goes on.
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    private static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it shows; an older dialog still showing
        // beneath it is not seen.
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
        // EditText and Button both extend TextView, so they are tested first; a plain TextView
        // prints only when its text is not empty, and an invisible view hides its whole subtree.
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
        // Finds the first visible TextView, depth first, whose text equals the given text exactly.
        View view = find(rootView(), text, TextView.class);
        if (view == null) {
            System.out.println("nothing shows " + text);
            return;
        }
        // A touch on a view that takes no clicks goes to the nearest one around it that does.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private void type(String text) {
        // The first visible EditText found gets its text replaced, not appended to.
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
        // A null text matches any view of the type; otherwise the view's text must equal the given
        // text exactly, by contentEquals.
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

    private void printStarted() {
        if (lastStarted == null) {
            System.out.println("no activity started");
            return;
        }
        // Prints the component's class name, or the action for an implicit intent, then the data
        // URI and each extra as key=value.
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
