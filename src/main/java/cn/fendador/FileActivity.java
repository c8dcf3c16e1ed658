/*
 * Lets the user pick a file or directory by walking the file system from MainActivity.SDHOME. The
 * action bar subtitle holds the current directory: getFlist reads it to build the rows, and each
 * navigation step sets it first and then rebuilds the SimpleAdapter. Row 0 is always the "../"
 * entry, so clicking it goes up, directory rows descend, and file rows can finish with the path in
 * "fn" and the caller's id in "ve". The "id" extra of the launching intent decides which listing
 * call is used, whether a select-directory menu item appears and whether files may be returned.
 */
package cn.fendador;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机文件选择
 */
public class FileActivity extends AppCompatActivity {

    /**
     * Static, so it is read from MainActivity.SDHOME once when the class is initialised, not on
     * each launch.
     */
    private static String sdPath = MainActivity.SDHOME;
    private String path;
    private ListView list;
    /**
     * Time of the last back press at the root, used by the two-second double-press check in
     * onBackPressed.
     */
    private long last;
    private SimpleAdapter adapter;
    private ACode helper = new ACode(this);
    private int id;
    private Context context = this;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        // Starting 2000 ms in the past means the first back press at the root always prompts: a
        // press at t0+300 ms gives now - last = 2300, which is over 2000.
        last = System.currentTimeMillis() - 2000;
        setContentView(R.layout.file);
        // The subtitle must be set before getFlist runs, because getFlist reads the directory from
        // it.
        getSupportActionBar().setSubtitle(sdPath);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Precondition: the launching intent carries an "id" extra; without extras getExtras()
        // returns null and this line throws.
        id = getIntent().getExtras().getInt("id");
        list = (ListView)findViewById(R.id.flist);
        adapter = new SimpleAdapter(this, getFlist(),
									R.layout.file_item,
									new String[] {"icon", "name", "size"},
									new int[] {R.id.fico, R.id.fna, R.id.fsz});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new FileItemClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        id = getIntent().getExtras().getInt("id");
        // Only these callers get the select-current-directory item; Imginfo's imgsizeSpinner2 does
        // not, so that picker can end only on a file.
        if (id == R.id.pa || id == R.id.pb || id == R.id.pc || id == R.id.pd || id == R.id.createimgButton1) {
            menu.add(0, 1, 0, "选择当前目录").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM).setOnMenuItemClickListener(new SelectDirMenuListener());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		// The up arrow cancels at once, while back climbs one level.
		case android.R.id.home:
			setResult(RESULT_CANCELED, getIntent());
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
    }

    class SelectDirMenuListener implements MenuItem.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            String selectedPath;
            Intent result = getIntent();
            // The chosen directory is whatever the subtitle shows. It goes back in "fn" with a
            // "fat:" prefix, with the caller id in "ve", on the launching intent.
            selectedPath = getSupportActionBar().getSubtitle().toString();
            result.putExtra("fn", "fat:" + selectedPath);
            result.putExtra("ve", id);
            setResult(RESULT_OK, result);
            finish();
            return true;
        }

    }

    class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
            path = getSupportActionBar().getSubtitle().toString();
            String selectedPath;
            // This avoids a double slash at the root: "/" with Qemu gives "/Qemu", while "/sdcard"
            // gives "/sdcard/Qemu". It is computed before the row check and is unused for row 0.
            selectedPath = path.endsWith("/") ?path + item.get("name"): path + "/" + item.get("name");
            if (position == 0) {
                if (!path.equals("/")) {
                    // At "/" getParent would return null, so the root goes to the else branch,
                    // which finishes without setting a result here.
                    path = new File(path).getParent();
                    getSupportActionBar().setSubtitle(path);
                    adapter = new SimpleAdapter(context, getFlist(),
												R.layout.file_item,
												new String[] {"icon", "name", "size"},
												new int[] {R.id.fico, R.id.fna, R.id.fsz});
                    list.setAdapter(adapter);
                } else {
                    finish();
                }
            } else {
                // Paths that ACode.fi accepts become the new current directory.
                if (ACode.fi(selectedPath)) {
                    getSupportActionBar().setSubtitle(selectedPath);
                    adapter = new SimpleAdapter(context, getFlist(),
												R.layout.file_item,
												new String[] {"icon", "name", "size"},
												new int[] {R.id.fico, R.id.fna, R.id.fsz});
                    list.setAdapter(adapter);
                } else {
                    // The image-creation picker returns directories only through the menu, so file
                    // rows do nothing for it; other callers get a file only if ACode.fe accepts
                    // it, and otherwise the click is ignored.
                    if(id!=R.id.createimgButton1){
                        if (ACode.fe(selectedPath)) {
                            Intent result = getIntent();
                            result.putExtra("fn", selectedPath);
                            result.putExtra("ve", id);
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    }
                }
            }
        }

    }

    private int iconFor(String s) {
        // The extension picks the image or unknown icon, but a path that ACode.fi accepts gets the
        // folder icon whatever its name, e.g. a directory named disk.iso.
        int ext = (s.endsWith(".qcow") || s.endsWith(".vdi") || s.endsWith(".img") || s.endsWith(".iso") || s.endsWith(".qcow2") || s.endsWith(".vmdk")) ?
            R.drawable.image: R.drawable.unknown;
        return ACode.fi(s) ?R.drawable.folder: ext;
    }

    private String sizeText(String s) {
        String fsize;
        if (ACode.fi(s)) {
            fsize = "文件夹";
        } else {
            double a = ACode.fs(s);
            // The ACode.fs value is treated as a byte count and scaled by powers of 1024: 1536
            // becomes "1.50K" and 3221225472 becomes "3.00G". Below 1024 it is cut to an int, so
            // 1023.9 shows as "1023B".
            fsize = a < 1024 ?(int)a + "B": a < 1048576 ?new DecimalFormat("#.00").format(a / 1024) + "K": a < 1073741824 ?new DecimalFormat("#.00").format(a / 1024 / 1024) + "M": new DecimalFormat("#.00").format(a / 1024 / 1024 / 1024) + "G";
        }
        return fsize;
    }

    private ArrayList<HashMap<String, Object>> getFlist() {
        ArrayList<HashMap<String, Object>> flist = new ArrayList<HashMap<String, Object>>();
        path = getSupportActionBar().getSubtitle().toString();
        // createimgButton1 uses the two-argument ACode.fl(path, true); every other caller uses the
        // one-argument form.
        Object[] fnlist = id==R.id.createimgButton1?ACode.fl(path, true):ACode.fl(path);
        // Row 0 is always the "../" entry, even at the root, which is why the click and back
        // handlers treat position 0 as going up.
        HashMap<String, Object> item1 = new HashMap<String, Object>();
        item1.put("icon", R.drawable.up);
        item1.put("name", "../");
        item1.put("size", "");
        flist.add(item1);
        for (int i = 0; i < fnlist.length; i++) {
            HashMap<String, Object> item2 = new HashMap<String, Object>();
            int fico = iconFor(path + "/" + fnlist[i]);
            Object fname = fnlist[i];
            String fsize = sizeText(path + "/" + fnlist[i]);
            // The keys match the from-array given to every SimpleAdapter here, so icon, name and
            // size land in fico, fna and fsz.
            item2.put("icon", fico);
            item2.put("name", fname);
            item2.put("size", fsize);
            flist.add(item2);
        }
        return flist;
    }

    @Override
    public void onBackPressed() {
		long now = System.currentTimeMillis();
		path = getSupportActionBar().getSubtitle().toString();
		// Outside the root, back always climbs one level. At the root, the first press, or one
		// made more than 2000 ms after the last, passes the press-again message to helper.sw and
		// restarts the window; a second press inside it cancels and closes.
		if (now - last > 2000&&path.equals("/")) {
			helper.sw(list, "再按一次返回", "确定", new ExitClickListener());
			last = now;
		} else {
			if (!path.equals("/")) {
                path = new File(path).getParent();
                getSupportActionBar().setSubtitle(path);
                adapter = new SimpleAdapter(context, getFlist(),
											R.layout.file_item,
											new String[] {"icon", "name", "size"},
											new int[] {R.id.fico, R.id.fna, R.id.fsz});
                list.setAdapter(adapter);
            } else {
                setResult(RESULT_CANCELED, getIntent());
                finish();
                super.onBackPressed();
            }
        }
    }

    class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancels and closes, the same as a second back press at the root.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

}
