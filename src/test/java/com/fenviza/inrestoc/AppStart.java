/*
 * Renders the launcher and home screens under Robolectric's native graphics into PNG files in
 * target, then prints each screen's visible text. start waits for the app config to be stored and
 * draws the login screen. home signs in through the base class and waits for the slider's banner
 * to load. It then captures the screen with the drawer closed and again with it open, and joins
 * the two captures side by side. draw and write produce the image, and printTexts lists the text
 * right after the line that write prints.
 */
package com.fenviza.inrestoc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn test -Dtest=AppStart): the launcher activity against the back-end
 * stand-in, saved as target/start-login.png, and the home screen after sign-in, saved as
 * target/start-home.png (side by side: as it opens, and with the drawer open), with the texts each
 * shows printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The screen is drawn only once the config JSON is in shared preferences, so the image
        // shows the layout after the config has loaded.
        waitFor("the app config", () -> FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON) != null);
        save(activity, "start-login");
    }

    @Test
    public void home() throws Exception {
        HomeScreenActivity home = signInToHome();
        waitFor("the banner", () -> {
            ImageView banner = home.findViewById(R.id.slider_image);
            // Any drawable is not enough: the check waits until the drawable's class is named
            // PicassoDrawable, which is the image loaded through Picasso.
            return banner != null && banner.getDrawable() != null && banner.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // Advancing the main looper's clock by one second runs main-thread work posted with delays
        // up to then, before the first capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap closed = draw(home);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation; idling again lets the layout and any posted
        // work settle before the second capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap open = draw(home);
        // At w360dp and xhdpi each capture is 360 × 2 = 720 px wide, so the joined bitmap is 1440
        // px wide and the open-drawer capture starts at x = 720.
        Bitmap both = Bitmap.createBitmap(closed.getWidth() * 2, closed.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(both);
        canvas.drawBitmap(closed, 0, 0, null);
        canvas.drawBitmap(open, closed.getWidth(), 0, null);
        write(both, "start-home");
        printTexts(home.getWindow().getDecorView());
    }

    /**
     * Draws first and prints afterwards, so the text list follows the "Saved" line that write
     * prints.
     */
    static void save(Activity activity, String name) throws Exception {
        write(draw(activity), name);
        printTexts(activity.getWindow().getDecorView());
    }

    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already
        // have been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void write(Bitmap bitmap, String name) throws Exception {
        // The path is relative to the working directory, and FileOutputStream fails if no target
        // directory exists there.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath() + ". Texts shown:");
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextInputLayout is also a ViewGroup, so after its hint is printed its child EditText
        // is still visited below.
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            System.out.println("  " + ((TextInputLayout) view).getHint());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so unfilled inputs still show what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
