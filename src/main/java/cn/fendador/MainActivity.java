/*
 * Shows a two-page ViewPager and a help menu item, and takes the file browser's answers for both
 * pages. An answer for the create page only fills its path field. An answer for the size page also
 * runs qemu-img info on a worker and posts the parsed format, virtual size and disk size, or a red
 * failure toast, back to the main thread. The pages' static pth fields are written here. HOME is
 * set in onCreate and read by the worker, so the activity must be created before any task runs.
 */
package cn.fendador;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页: 创建镜像和镜像大小两页
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The external storage root, where the file browser starts.
     */
    public static String SDHOME = Environment.getExternalStorageDirectory().getPath();
    /**
     * The QEMU prefix: HOME/bin/qemu-img and HOME/share/doc/qemu. It is the app's files
     * directory, set when this activity is created.
     */
    public static String HOME;
    /**
     * The activity is passed as the Context while fields are initialised; ACode stores it and uses
     * it only later, in its calls.
     */
    private ACode helper = new ACode(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        // Set before the pages exist, since ImageInfoTask and the tests build paths under HOME.
        HOME = getFilesDir().getPath();
        setContentView(R.layout.main);
        List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new Createimg());
        pages.add(new Imginfo());
        ViewPager pager = (ViewPager) findViewById(R.id.vp);
        // Page order follows the list: index 0 creates an image, index 1 shows its sizes.
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), pages));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Group 0, item id 1, order 0; tests find the item by id 1 and its title.
        menu.add(0, 1, 0, "帮助").setOnMenuItemClickListener(new HelpMenuListener());
        return true;
    }

    class HelpMenuListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent help = new Intent(MainActivity.this, cn.torsadex.launcher.HelpActivity.class);
            // The extra names the document, which lives under HOME/share/doc/qemu as HOME's
            // comment says.
            help.putExtra("help", "qemu-doc.html");
            startActivity(help);
            return true;
        }
    }

    /**
     * FileActivity answers the fragments here first: the support library changes the request
     * code, so the answer is told apart by the "ve" extra, the id of the button that asked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled browser gives no answer, so nothing below runs and data is never read.
        if (resultCode != RESULT_OK) {
            return;
        }
        int ve = data.getIntExtra("ve", 0);
        String fn = data.getStringExtra("fn");
        if (ve == R.id.createimgButton1) {
            // The create page's answer carries a "fat:" prefix, which is stripped here:
            // "fat:/sdcard/create" becomes "/sdcard/create".
            Createimg.pth.setText(fn.substring("fat:".length()));
        } else if (ve == R.id.imgsizeSpinner2) {
            Imginfo.pth.setText(fn);
            // The path shows at once; the three size fields fill only when the worker posts back.
            helper.t(new ImageInfoTask(fn));
        }
    }

    /**
     * Runs HOME/bin/qemu-img info on the chosen image and keeps the value after each known "key: "
     * prefix.
     */
    class ImageInfoTask implements OnThread {
        private final String image;

        ImageInfoTask(String image) {
            this.image = image;
        }

        @Override
        public void run() {
            // The format, virtual size and disk size, in the order of qemu-img info's lines.
            String[] keys = {"file format: ", "virtual size: ", "disk size: "};
            // A key that never appears leaves "", so the fields are blanked rather than given
            // null.
            String[] values = {"", "", ""};
            try {
                Process process = Runtime.getRuntime().exec(new String[] {HOME + "/bin/qemu-img", "info", image});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    for (int k = 0; k < keys.length; k++) {
                        // A later matching line overwrites an earlier one. For example, "file
                        // format: qcow2" stores "qcow2" in values[0].
                        if (line.startsWith(keys[k])) {
                            values[k] = line.substring(keys[k].length());
                        }
                    }
                }
                // Standard output is read to the end before waitFor. Standard error is only
                // closed, never read.
                reader.close();
                process.getOutputStream().close();
                process.getErrorStream().close();
                // A non-zero exit gives the failure toast even when some values were parsed.
                if (process.waitFor() == 0) {
                    helper.ufnsui(new ImageInfoHandler(values));
                } else {
                    helper.ufnsui(new ImageInfoFailureHandler());
                }
            } catch (IOException | InterruptedException e) {
                helper.ufnsui(new ImageInfoFailureHandler());
            }
        }
    }

    /**
     * Runs on the main thread and copies values[0..2] into the size page's three fields, in the
     * order of keys.
     */
    class ImageInfoHandler implements OnHandler {
        private final String[] values;

        ImageInfoHandler(String[] values) {
            this.values = values;
        }

        @Override
        public void on() {
            ((EditText) findViewById(R.id.imgsizeButton1)).setText(values[0]);
            ((EditText) findViewById(R.id.imgsizeSpinner1)).setText(values[1]);
            ((EditText) findViewById(R.id.imgsizeEditText2)).setText(values[2]);
        }
    }

    class ImageInfoFailureHandler implements OnHandler {
        @Override
        public void on() {
            // 0xFFD50000 is the opaque red that tests expect for failures.
            helper.tw("读取失败!", Toast.LENGTH_LONG, 0xFFD50000);
        }
    }
}
