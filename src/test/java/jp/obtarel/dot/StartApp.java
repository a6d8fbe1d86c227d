package jp.obtarel.dot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): the stand-in servers up, Dot from its launcher intent in Robolectric
 * through its start-up, then the screen printed as a view tree and saved as a PNG in the build folder.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The page the game WebView was given (later loads are the page hooks' javascript: calls). */
    private static String page;

    @Test
    public void start() throws Exception {
        DotHost.startServers();
        // the content the page downloads: the files put in the build folder's "static"
        standin.GameServer.staticFolder = new File(new File(System.getProperty("standin.keystore", "target/x")).getParentFile(), "static");
        standin.BillingServer.register(standin.StandInServer.start(standin.StandInServer.PORT));
        standin.PlatformPages.register(standin.StandInServer.start(standin.StandInServer.PORT));
        standin.PushApi.register();
        standin.AdServer.register(standin.StandInServer.start(443));
        org.robolectric.android.controller.ActivityController<Dot> controller = DotHost.start();
        page = shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl();
        Dot dot = controller.postCreate(null).resume().visible().get();
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View window = dot.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        print(window, "", tree);
        System.out.println("=== Dot screen ===\n" + tree);
        Bitmap png = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(png));
        File out = new File(System.getProperty("standin.keystore", "target/x")).getParentFile();
        try (FileOutputStream file = new FileOutputStream(new File(out, "dot-start.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("=== window image: " + new File(out, "dot-start.png") + " ===");
    }

    private static void print(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                .append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            out.append(" page ").append(page);
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
