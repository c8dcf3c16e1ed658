/*
 * Checks that MainActivity shows its action bar and lays out both pages, and checks the create
 * page's default path and its two spinner lists.
 */
package cn.fendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithActionBarAndBothPagesLaidOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Driver.idle();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportActionBar().isShowing());
        for (int id : new int[] {R.id.createimgEditText, R.id.imgsizeEditText1}) {
            // A field's parent on each page must have a non-zero size, so the page that is not
            // current is laid out too.
            View page = (View) activity.findViewById(id).getParent();
            assertTrue(page.getWidth() > 0 && page.getHeight() > 0);
        }
        // The create page starts in SDHOME/Qemu.
        assertEquals(MainActivity.SDHOME + "/Qemu", ((EditText) activity.findViewById(R.id.createimgEditText)).getText().toString());
        // The byte unit is " B" with a leading space, and the position of each entry matters to
        // CreateimgTest's selections.
        String[][] choices = {{"qcow", "qcow2", "raw", "vdi", "vmdk"}, {" B", "KB", "MB", "GB", "TB"}};
        int[] spinners = {R.id.create_imgSpinner, R.id.create_imgSpinner2};
        for (int s = 0; s < spinners.length; s++) {
            Spinner spinner = (Spinner) activity.findViewById(spinners[s]);
            assertEquals(choices[s].length, spinner.getCount());
            for (int k = 0; k < choices[s].length; k++) {
                assertEquals(choices[s][k], spinner.getItemAtPosition(k));
            }
        }
    }
}
