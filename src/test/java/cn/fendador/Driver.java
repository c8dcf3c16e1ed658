/*
 * Helpers shared by the Robolectric tests, standing in for a user and for the system. Pick taps a
 * button and builds the browser from the started intent, and answer feeds the browser's result
 * back to the caller. Other helpers tap list rows and menu items, read toasts, wait for the app's
 * worker threads, and run Debian's qemu-img to set up and check images. Most steps end by idling
 * the main looper, so posted work has run before the next assertion.
 */
package cn.fendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Drives the screens as a user does: taps, menu items, and the browser's answers.
 */
final class Driver {

    static void idle() {
        // Runs every task that is due on the main looper now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a caller's button and the browser that it opens. */
    static final class Pick {
        final AppCompatActivity caller;
        final ShadowActivity.IntentForResult request;
        final FileActivity browser;

        Pick(AppCompatActivity caller, int button) {
            this.caller = caller;
            caller.findViewById(button).performClick();
            // The started intent is kept so that answer can return it as the request being
            // answered.
            request = shadowOf(caller).getNextStartedActivityForResult();
            // The browser is built from the caller's own intent, so it sees the "id" extra that
            // picks its mode.
            browser = Robolectric.buildActivity(FileActivity.class, request.intent).setup().get();
            idle();
        }

        /** Hands the browser's answer back to the caller, as the system does when it closes. */
        void answer() {
            assertTrue(browser.isFinishing());
            // receiveResult calls the caller's onActivityResult, which reads "ve" and "fn" from
            // the result intent.
            shadowOf(caller).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
            idle();
        }
    }

    static void clickRow(FileActivity browser, String name) {
        ListView list = (ListView) browser.findViewById(R.id.flist);
        for (int p = 0; p < list.getCount(); p++) {
            if (name.equals(row(list, p).get("name"))) {
                // No row view is passed; the position doubles as the row id.
                list.performItemClick(null, p, p);
                idle();
                return;
            }
        }
        // Reached only when no row has that name, and the error names the row sought.
        throw new AssertionError("no row " + name);
    }

    static HashMap<?, ?> row(ListView list, int position) {
        // Each row is a HashMap with "name", "icon" and "size" keys.
        return (HashMap<?, ?>) list.getItemAtPosition(position);
    }

    static void clickMenu(AppCompatActivity activity, int id, String title) {
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The title is a CharSequence, so it is compared by content rather than with equals.
        assertTrue(title.contentEquals(bar.getMenu().findItem(id).getTitle()));
        // performIdentifierAction returns true only when the item's action handled the tap.
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** The latest toast shows this text on this colour. */
    static void assertToast(String text, int color) {
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(text, toast.getText().toString());
        // tw sets a plain background colour, so the background is a ColorDrawable whose ARGB value
        // can be compared.
        assertEquals(color, ((ColorDrawable) toast.getBackground()).getColor());
    }

    /** Waits for the app's worker threads (ThreadLauncher names them), then runs what they posted. */
    static void joinWorkers() throws InterruptedException {
        // Every live thread in the JVM is checked by name prefix. Each is joined for up to 20
        // seconds, and an already finished thread returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("线程_")) {
                thread.join(20000);
            }
        }
        // Runs the UI steps the workers posted before they ended.
        idle();
    }

    /** As on a device, HOME/bin holds qemu-img; here it is Debian's. */
    static void linkQemuImg() throws Exception {
        File bin = new File(MainActivity.HOME, "bin");
        bin.mkdirs();
        // Throws if a file named qemu-img already exists in HOME/bin.
        Files.createSymbolicLink(new File(bin, "qemu-img").toPath(), new File("/usr/bin/qemu-img").toPath());
    }

    /** Runs Debian's qemu-img; its output, or "" when it fails. */
    static String qemuImg(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "/usr/bin/qemu-img";
        System.arraycopy(args, 0, command, 1, args.length);
        // Standard error is merged in, so error text appears in the output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The "\\A" delimiter reads the whole stream as one token; next() throws
        // NoSuchElementException when there is no output at all.
        String out = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return process.waitFor() == 0 ? out : "";
    }

    /** The value of a "key: value" line of qemu-img info's output. */
    static String infoLine(String info, String key) {
        for (String line : info.split("\n")) {
            if (line.startsWith(key + ": ")) {
                // Skips the key and its ": ": key "file format" on the line "file format: raw"
                // gives "raw".
                return line.substring(key.length() + 2);
            }
        }
        // null when no line starts with the key.
        return null;
    }
}
