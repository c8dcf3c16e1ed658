/*
 * Tests the size page with images made by Debian's qemu-img. Each image is picked through the
 * browser, the test waits for the info worker, and the four fields are compared with qemu-img
 * info's own output. Without the linked qemu-img, the pick must end in the red toast with blank
 * fields. A last test checks the browser's file-mode rows: icons by kind and extension, and
 * human-readable sizes.
 */
package cn.fendador;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ImginfoTest {

    private static String field(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    private static void choose(MainActivity main, String dir, String file) {
        // The size page's button opens the browser in file mode; a tapped file is answered without
        // any prefix.
        Driver.Pick pick = new Driver.Pick(main, R.id.imgsizeSpinner2);
        Driver.clickRow(pick.browser, dir);
        Driver.clickRow(pick.browser, file);
        pick.answer();
    }

    @Test
    public void showsTheSizesOfEachChosenImage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Driver.linkQemuImg();
        File dir = new File(MainActivity.SDHOME, "info");
        dir.mkdirs();
        String[][] images = {{"a.qcow2", "qcow2", "10M"}, {"b.img", "raw", "3M"}};
        for (String[] image : images) {
            // Sizes use qemu-img's suffixes: 10M and 3M.
            Driver.qemuImg("create", "-f", image[1], new File(dir, image[0]).getPath(), image[2]);
        }
        for (String[] image : images) {
            String path = new File(dir, image[0]).getPath();
            choose(main, "info", image[0]);
            Driver.joinWorkers();
            // The expected values come from the same info output, so the test does not depend on
            // how qemu-img words its sizes.
            String info = Driver.qemuImg("info", path);
            // This field is Imginfo.pth, set directly in onActivityResult.
            assertEquals(path, field(main, R.id.imgsizeEditText1));
            assertEquals(image[1], field(main, R.id.imgsizeButton1));
            assertEquals(Driver.infoLine(info, "virtual size"), field(main, R.id.imgsizeSpinner1));
            assertEquals(Driver.infoLine(info, "disk size"), field(main, R.id.imgsizeEditText2));
        }
    }

    @Test
    public void withoutQemuImgEndsInTheRedToast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File(MainActivity.SDHOME, "noqemu");
        dir.mkdirs();
        new File(dir, "c.img").createNewFile();
        // No linkQemuImg here, so exec throws and the failure handler runs instead of
        // ImageInfoHandler.
        choose(main, "noqemu", "c.img");
        Driver.joinWorkers();
        Driver.assertToast("读取失败!", 0xFFD50000);
        // The format field keeps its empty text, since no values were posted.
        assertEquals("", field(main, R.id.imgsizeButton1));
    }

    @Test
    public void fileModeShowsIconsAndSizes() throws Exception {
        File dir = new File(MainActivity.SDHOME, "rules");
        // A folder named like an image still gets the folder icon and "文件夹" as its size.
        new File(dir, "x.iso").mkdirs();
        // All six extensions get the image icon, even as empty files.
        String[] images = {"a.qcow", "a.qcow2", "a.img", "a.iso", "a.vdi", "a.vmdk"};
        for (String name : images) {
            new File(dir, name).createNewFile();
        }
        // Base 1024 with two decimals above bytes: 512 gives "512B", 1536 = 1.5 × 1024 gives
        // "1.50K", 3 << 20 gives "3.00M", 2 << 30 gives "2.00G".
        long[] sizes = {512, 1536, 3L << 20, 2L << 30};
        String[] shown = {"512B", "1.50K", "3.00M", "2.00G"};
        for (int k = 0; k < sizes.length; k++) {
            RandomAccessFile file = new RandomAccessFile(new File(dir, "s" + k + ".txt"), "rw");
            file.setLength(sizes[k]);
            file.close();
        }
        Intent ask = new Intent().putExtra("id", R.id.imgsizeSpinner2);
        FileActivity browser = Robolectric.buildActivity(FileActivity.class, ask).setup().get();
        Driver.idle();
        Driver.clickRow(browser, "rules");
        ListView list = (ListView) browser.findViewById(R.id.flist);
        // The "../" row always comes first, with the up icon.
        assertEquals("../", Driver.row(list, 0).get("name"));
        assertEquals(R.drawable.up, Driver.row(list, 0).get("icon"));
        // The other rows are keyed by name, so their order does not matter.
        HashMap<Object, HashMap<?, ?>> rows = new HashMap<Object, HashMap<?, ?>>();
        for (int p = 1; p < list.getCount(); p++) {
            rows.put(Driver.row(list, p).get("name"), Driver.row(list, p));
        }
        assertEquals(R.drawable.folder, rows.get("x.iso").get("icon"));
        assertEquals("文件夹", rows.get("x.iso").get("size"));
        for (String name : images) {
            assertEquals(R.drawable.image, rows.get(name).get("icon"));
        }
        for (int k = 0; k < sizes.length; k++) {
            assertEquals(R.drawable.unknown, rows.get("s" + k + ".txt").get("icon"));
            assertEquals(shown[k], rows.get("s" + k + ".txt").get("size"));
        }
    }
}
