/*
 * Drives the app under Robolectric as a scripted user. `play` starts the package's launcher
 * activity and splits the taps property into tokens. It feeds each token to `tap`, which clicks a
 * view found by id name or text (in the open dialog, else the screen), presses back, or lets six
 * seconds pass. After each step the main looper is idled, and any activity the screen started
 * becomes the new `screen`, with the old one printed first. At the end the last screen's texts are
 * printed and its window is drawn into target/screen.png.
 */
package com.bralelix.www.goldminer1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part: starts the launcher activity, taps what the system property taps
 * names (an id name or a text, name*N for N taps, back, wait for six seconds) and prints each
 * screen as it ends. Run it with: mvn -q test -Dtest=Device -Dtaps="button*2500 backpack_button"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    /**
     * The activity that taps act on and `print` reports; `show` replaces it whenever a tap starts
     * another activity, so `show` must run before any tap.
     */
    private Activity screen;

    @Test
    public void play() throws Exception {
        // Gives every MediaPlayer data source a 100 ms length and no preparation delay, so
        // activities that play sounds find media info under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        String name = RuntimeEnvironment.getApplication().getPackageName();
        show(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name));
        // An unset property gives "", and splitting it yields one empty token, which the check
        // below skips.
        for (String token : System.getProperty("taps", "").trim().split("\\s+")) {
            if (token.isEmpty()) {
                continue;
            }
            // "button*3" splits into "button" and "3", giving three taps; a token without "*" taps
            // once, and a non-number after "*" makes parseInt throw.
            String[] step = token.split("\\*");
            int times = step.length > 1 ? Integer.parseInt(step[1]) : 1;
            for (int i = 0; i < times; i++) {
                tap(step[0]);
            }
        }
        print();
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the drawn
        // pixels real.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void show(Intent intent) throws ClassNotFoundException {
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views are laid out
        // before the first tap.
        screen = Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
    }

    private void tap(String token) throws Exception {
        if (token.equals("back")) {
            screen.onBackPressed();
        } else if (token.equals("wait")) {
            // Sleeps real time for background threads and then advances the paused main looper's
            // clock by the same six seconds, so delayed posts also run.
            Thread.sleep(6000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        } else {
            // While a dialog shows, only its views are searched, so views behind it cannot be
            // tapped.
            View view = find(shown(), token);
            if (view == null) {
                throw new IllegalArgumentException("Nothing to tap is named " + token);
            }
            view.performClick();
        }
        // Runs what the click posted before checking for a started activity.
        ShadowLooper.idleMainLooper();
        // Reading the next started intent consumes it, so each start is shown once; the old screen
        // is printed first to log its last state.
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (started != null) {
            print();
            show(started);
        }
    }

    /** The open dialog's views, else the screen's. */
    private View shown() {
        Dialog dialog = openDialog();
        return (dialog != null ? dialog.getWindow() : screen.getWindow()).getDecorView();
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown views under root, root first. */
    private static List<View> views(View root, List<View> found) {
        // isShown also checks ancestors, so a hidden group is still walked but adds none of its
        // children.
        if (root.isShown()) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }

    /** The shown view under root whose id name or text is the token. */
    static View find(View root, String token) {
        // Views are checked depth-first with the parent before its children, so the first match in
        // that order wins.
        for (View view : views(root, new ArrayList<>())) {
            if (token.equals(idName(view))
                    || view instanceof TextView && token.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // Views without an id, or with an id missing from resources, get "", which no nonempty
            // token matches.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    private void print() {
        // Prints "(finished)" when the activity has called finish, as screens do when they start
        // the next one.
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View root) {
        for (View view : views(root, new ArrayList<>())) {
            // Empty texts are skipped; unnamed views print with an empty name before the colon.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(idName(view) + ": " + ((TextView) view).getText());
            }
        }
    }
}
