/*
 * The start, not a test: starts the stand-in server, launches WaterMarkerApp and MainActivity under
 * Robolectric (the app's host here), taps the views named by -Dtaps (id names, comma-separated, in
 * order, each on the screen then on top), prints what the screen shows (with a dialog and the last
 * toast) and writes a PNG of it, at the phone size the tests use (w360dp-h780dp). Run by the
 * README's start command. -Dpng=FILE names the picture (default target/start.png). -Dmedia=DIR seeds
 * the device's DCIM, Movies, Pictures and Music folders from DIR's folders of those names before the
 * launch. -Dshare=FILE puts the video FILE on the stand-in video site and copies a share text with
 * its link to the clipboard, as the user would in the video app. A tap may name a shown dialog's
 * button (android:button1 confirms, android:button2 cancels). Its launch, tap and waitFor also drive
 * the tests through the screens as a user would; a screen started for a result hands it back when it
 * closes.
 */
package com.media.watermarker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.media.watermarker.device.Device;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    // every screen opened since launch, the top one last; finished ones stay referenced
    private static final List<ActivityController<? extends Activity>> sScreens = new ArrayList<>();
    // the clock of the last tap: each test restarts the clock, while the app's click guard remembers it
    private static long sLastTap;
    private static ActivityController<? extends Activity> sResumed;
    /** The intents handed to other apps, as the system would. */
    public static final List<Intent> OUTSIDE = new ArrayList<>();
    // the screens started for a result, with the screen waiting for it
    private static final Map<ActivityController<? extends Activity>, Activity> sCallers = new HashMap<>();

    /** Before the application starts, so that it reaches the server. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        PrintStream out = System.out;
        if (System.getProperty("media") != null) {
            Device.seed(new File(System.getProperty("media")));
            for (String name : Device.MEDIA_FOLDERS) {
                out.println("Device " + name + ": " + String.join(", ", Device.folder(name).list()));
            }
        }
        if (System.getProperty("share") != null) {
            ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("share", "看看这个视频 "
                            + StandInServer.shareLink(new File(System.getProperty("share"))) + " 复制此链接,打开App直接观看"));
        }
        launch();
        for (String id : System.getProperty("taps", "").split(",")) {
            if (!id.isEmpty()) {
                tap(id);
                waitFor(() -> false, 2000);
            }
        }
        View root = top().getWindow().getDecorView();
        out.println("Screen: " + top().getClass().getSimpleName());
        printTexts(root, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && screenOf(dialog) == top()) {
            out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        String png = System.getProperty("png", "target/start.png");
        writePng(root, png);
        out.println("PNG: " + png);
    }

    /**
     * Starts the server, gives the phone its Android id (Robolectric's has none) and its media
     * folders, grants the phone-state permission as the phone's user would and opens MainActivity. Each launch is a new
     * process: the project store, a static, binds to this run's app.
     */
    public static MainActivity launch() throws Exception {
        StandInServer.start();
        ReflectionHelpers.setStaticField(ProjectProc.class, "dbInited", false);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (String name : Device.MEDIA_FOLDERS) {
            Device.folder(name);
        }
        sScreens.clear();
        OUTSIDE.clear();
        sResumed = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        sScreens.add(sResumed);
        settle();
        return (MainActivity) top();
    }

    /** The screen on top. */
    public static Activity top() {
        for (int i = sScreens.size() - 1; ; i--) {
            if (i == 0 || !sScreens.get(i).get().isFinishing()) {
                return sScreens.get(i).get();
            }
        }
    }

    /** Taps the view with that id name on the top screen, or on its shown dialog, a second after the last tap. */
    public static void tap(String idName) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1000, sLastTap + 1000 - SystemClock.elapsedRealtime())));
        sLastTap = SystemClock.elapsedRealtime();
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(id);
        }
        if (view == null) {
            // a row of the screen's list, named by its text (the picker's file names, a shown row's texts)
            ListView list = firstList(activity.getWindow().getDecorView());
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                ByteArrayOutputStream texts = new ByteArrayOutputStream();
                if (row != null) {
                    printTexts(row, new PrintStream(texts, true, "UTF-8"));
                }
                if (idName.equals(String.valueOf(list.getItemAtPosition(i))) || texts.toString("UTF-8").contains(": " + idName + "\n")) {
                    list.performItemClick(row, i, i);
                }
            }
        } else {
            view.performClick();
        }
        settle();
    }

    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Settles the screens until done or the milliseconds pass; whether done. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            settle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, opens the started screens (the top one has the window focus) and closes the finished ones, as the system would. */
    private static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Every implicit intent leaves the app here, unlike Android, which also delivers an
            // implicit intent to the app's own screens when their intent filters match.
            if (intent.getComponent() == null) {
                // for another app (the market): handed out of the app
                OUTSIDE.add(intent);
                continue;
            }
            open(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> c : sScreens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (c == sResumed) {
                    c.pause();
                    sResumed = null;
                }
                c.stop().destroy();
                Activity caller = sCallers.remove(c);
                if (caller != null) {
                    shadowOf(caller).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
        }
        if (sResumed == null && !top().isDestroyed()) {
            sResumed = controllerOf(top()).resume().windowFocusChanged(true);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A singleTask screen already open gets the intent, the screens above it close; else a new screen. */
    private static void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (sResumed != null) {
            // The covered screen is only paused, never stopped, unlike Android, which also stops a
            // screen once a new one covers it; on return it only gets a resume.
            sResumed.pause().windowFocusChanged(false);
        }
        if (top().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < sScreens.size(); i++) {
                if (sScreens.get(i).get().getClass() == cls && !sScreens.get(i).get().isFinishing()) {
                    sScreens.get(i).newIntent(intent);
                    for (ActivityController<? extends Activity> above : sScreens.subList(i + 1, sScreens.size())) {
                        above.get().finish();
                    }
                    sResumed = null;
                    return;
                }
            }
        }
        Activity caller = top();
        ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
        sResumed = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        sScreens.add(sResumed);
        if (request != null && request.intent.filterEquals(intent)) {
            shadowOf(caller).getNextStartedActivityForResult();
            sCallers.put(sResumed, caller);
        }
    }

    /** The screen a dialog shows on: its context is, or wraps, that screen. */
    private static Context screenOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : sScreens) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException("not opened: " + activity);
    }

    /** Lays the view out at the screen's size and draws it into a PNG file. */
    public static void writePng(View root, String path) throws Exception {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** Prints the text of every shown TextView (buttons among them), in layout order. */
    public static void printTexts(View view, PrintStream out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), out);
            }
        }
    }
}
