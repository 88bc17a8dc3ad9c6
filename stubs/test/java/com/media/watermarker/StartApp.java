/*
 * The start, not a test: launches WaterMarkerApp and MainActivity under Robolectric (the app's host
 * here), prints what the screen shows and writes a PNG of it. Run by the README's start command.
 * -Dpng=FILE names the picture (default target/start.png). -Dmedia=DIR seeds the device's DCIM,
 * Movies, Pictures and Music folders from DIR's folders of those names. -Dpage=N opens page N
 * (0 home, 1 my works, 2 me) by its tab.
 */
package com.media.watermarker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.watermarker.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PrintStream out = System.out;
        if (System.getProperty("media") != null) {
            Device.seed(new File(System.getProperty("media")));
            for (String name : Device.MEDIA_FOLDERS) {
                out.println("Device " + name + ": " + String.join(", ", Device.folder(name).list()));
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] tabs = {R.id.tab_home, R.id.tab_works, R.id.tab_me};
        activity.findViewById(tabs[Integer.getInteger("page", 0)]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root, out);
        String png = System.getProperty("png", "target/start.png");
        writePng(root, png);
        out.println("PNG: " + png);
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
