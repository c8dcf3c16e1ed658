/*
 * Robolectric tests of the file browser's navigation and closing, and of the help screen. The
 * browser's subtitle is its current path: it follows row taps, "../" and back presses up to "/".
 * Two more back presses then close it, the first giving a snackbar prompt. The help test checks
 * that the menu starts HelpActivity with the QEMU document, that the subtitle follows the page
 * title, and that the snackbar's action closes the screen. The main-looper clock is moved on a
 * second before each timed back press.
 */
package cn.fendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowseHelpTest {

    private static String subtitle(AppCompatActivity activity) {
        // Throws NullPointerException if the screen has set no subtitle.
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    private static void waitSecond() {
        // Advances the paused main-looper clock by one second and runs whatever falls due, so
        // time-based back handling can be driven without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertPrompt(Activity activity) {
        // The snackbar is shown through posted work, so the looper is idled before its text view
        // is looked up.
        Driver.idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("再按一次返回", text.getText().toString());
        assertFalse(activity.isFinishing());
    }

    private static void assertCancelled(Activity activity) {
        assertTrue(activity.isFinishing());
        // Closing by back or up must answer RESULT_CANCELED, which makes
        // MainActivity.onActivityResult return early.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void upAndBackClimbToTheRootWhereBackTwiceCloses() throws Exception {
        File dir = new File(MainActivity.SDHOME, "a/b");
        dir.mkdirs();
        // The id of the size page's button puts the browser in file mode, the mode ImginfoTest
        // checks.
        Intent ask = new Intent().putExtra("id", R.id.imgsizeSpinner2);
        FileActivity browser = Robolectric.buildActivity(FileActivity.class, ask).setup().get();
        Driver.clickRow(browser, "a");
        Driver.clickRow(browser, "b");
        assertEquals(dir.getPath(), subtitle(browser));
        // The "../" row and a back press each go up one level; from SDHOME/a, back lands on
        // SDHOME.
        Driver.clickRow(browser, "../");
        assertEquals(dir.getParent(), subtitle(browser));
        browser.onBackPressed();
        assertEquals(MainActivity.SDHOME, subtitle(browser));
        // Above SDHOME, back keeps climbing to each parent until the root, for example from
        // /sdcard to "/".
        while (!subtitle(browser).equals("/")) {
            String before = subtitle(browser);
            browser.onBackPressed();
            assertEquals(new File(before).getParent(), subtitle(browser));
        }
        waitSecond();
        browser.onBackPressed();
        assertPrompt(browser);
        waitSecond();
        browser.onBackPressed();
        assertCancelled(browser);

        // A fresh browser is closed by the up arrow at once, with no prompt.
        browser = Robolectric.buildActivity(FileActivity.class, ask).setup().get();
        shadowOf(browser).clickMenuItem(android.R.id.home);
        assertCancelled(browser);
    }

    @Test
    public void helpShowsTheQemuDocumentAndClosesFromThePrompt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The document is written only after MainActivity exists, because HOME is set in its
        // onCreate.
        File doc = new File(MainActivity.HOME, "share/doc/qemu/qemu-doc.html");
        doc.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(doc);
        writer.write("<html><head><title>QEMU</title></head><body>qemu-img</body></html>");
        writer.close();
        Driver.clickMenu(main, 1, "帮助");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(cn.torsadex.launcher.HelpActivity.class.getName(), started.getComponent().getClassName());
        AppCompatActivity help = Robolectric.buildActivity(cn.torsadex.launcher.HelpActivity.class, started).setup().get();
        WebView page = (WebView) help.findViewById(R.id.wb);
        assertEquals("file://" + doc.getPath(), shadowOf(page).getLastLoadedUrl());
        // Robolectric renders nothing: the page's end is told to the client as the WebView tells it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The subtitle must equal the page's title, whatever title the WebView reports.
        assertTrue(page.getTitle() != null);
        assertEquals(page.getTitle(), subtitle(help));

        waitSecond();
        help.onBackPressed();
        assertPrompt(help);
        // The prompt's action closes the screen at once, as a second back press would.
        help.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertCancelled(help);
    }
}
