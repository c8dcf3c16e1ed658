/*
 * Drives the create page end to end with a real qemu-img. A directory is picked through the
 * browser, name, size, format and unit are filled in, and a create is started. The test waits for
 * the worker, then checks the toast, the progress dialog and the image that qemu-img info reports.
 * A second create into a missing directory must give the red failure toast. A further test checks
 * that directory mode lists only folders and answers the current directory with a "fat:" prefix.
 */
package cn.fendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateimgTest {

    @Test
    public void createsTheImageInTheChosenDirectoryAndReportsAFailedCreate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Linked after the activity is built, since HOME is set only in onCreate.
        Driver.linkQemuImg();
        File dir = new File(MainActivity.SDHOME, "create");
        dir.mkdirs();
        Driver.Pick pick = new Driver.Pick(main, R.id.createimgButton1);
        Driver.clickRow(pick.browser, "create");
        // Menu item 1 answers the directory now shown, not a tapped row.
        Driver.clickMenu(pick.browser, 1, "选择当前目录");
        pick.answer();
        // The field shows the bare path because MainActivity strips the "fat:" prefix.
        assertEquals(dir.getPath(), ((EditText) main.findViewById(R.id.createimgEditText)).getText().toString());

        ((EditText) main.findViewById(R.id.nam)).setText("my disk");
        ((EditText) main.findViewById(R.id.siz)).setText("10");
        ((Spinner) main.findViewById(R.id.create_imgSpinner)).setSelection(1);
        ((Spinner) main.findViewById(R.id.create_imgSpinner2)).setSelection(2);
        // Format choice 1 is qcow2 and unit choice 2 is MB in the lists MainActivityTest checks,
        // so 10 MB is expected as 10 × 1024 × 1024 = 10485760 bytes.
        main.findViewById(R.id.createimgButton2).performClick();
        // A progress dialog is showing while the worker runs; it must be dismissed once the result
        // posts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Driver.joinWorkers();

        Driver.assertToast("创建完成!", 0xFF009688);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The image name is the typed name plus the chosen format as extension, space kept: "my
        // disk.qcow2".
        String info = Driver.qemuImg("info", new File(dir, "my disk.qcow2").getPath());
        assertEquals("qcow2", Driver.infoLine(info, "file format"));
        assertTrue(Driver.infoLine(info, "virtual size").contains("(10485760 bytes)"));

        ((EditText) main.findViewById(R.id.createimgEditText)).setText(dir.getPath() + "/missing");
        // The path field was just pointed at a directory that does not exist, so this create must
        // fail.
        main.findViewById(R.id.createimgButton2).performClick();
        Driver.joinWorkers();
        Driver.assertToast("创建失败!", 0xFFD50000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void directoryModeListsOnlyFoldersAndAnswersTheCurrentDirectory() throws Exception {
        File dir = new File(MainActivity.SDHOME, "dirmode");
        new File(dir, "sub").mkdirs();
        new File(dir, "disk.img").createNewFile();
        // The create page's button id opens the browser in directory mode.
        Intent ask = new Intent().putExtra("id", R.id.createimgButton1);
        FileActivity browser = Robolectric.buildActivity(FileActivity.class, ask).setup().get();
        Driver.idle();
        Driver.clickRow(browser, "dirmode");
        ListView list = (ListView) browser.findViewById(R.id.flist);
        // Only "../" and the folder remain; disk.img is hidden in this mode.
        assertEquals(2, list.getCount());
        assertEquals("../", Driver.row(list, 0).get("name"));
        assertEquals("sub", Driver.row(list, 1).get("name"));
        Driver.clickMenu(browser, 1, "选择当前目录");
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // Answers in this mode carry the "fat:" prefix that MainActivity removes.
        assertEquals("fat:" + dir.getPath(), shadowOf(browser).getResultIntent().getStringExtra("fn"));
    }
}
