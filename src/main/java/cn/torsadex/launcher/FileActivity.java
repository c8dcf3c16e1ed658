/*
 * Lets the user browse directories and hand a chosen entry back to the activity that started it.
 * The action bar subtitle holds the current directory: getFlist reads it, so each navigation step
 * sets the subtitle first and then rebuilds the SimpleAdapter. The int extra "id" picks the mode.
 * For createimgButton1, listings use the two-argument ACode.fl and tapping a non-folder entry
 * returns nothing. For any other id, a tapped entry that passes ACode.fe comes back as "fn" with
 * RESULT_OK. For five listed ids, a menu item returns the current directory prefixed with "fat:".
 */
package cn.torsadex.launcher;

import adrt.ADRTLogCatReader;
import cn.fendador.ACode;
import cn.fendador.MainActivity;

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

public class FileActivity extends AppCompatActivity
{
	private ACode aCode=new ACode(this);
	private Context context=this;
	private ListView listView;
	/**
	 * Starts two seconds in the past, so the first back press at the root already falls outside
	 * the two-second window and shows the prompt.
	 */
	private long last=System.currentTimeMillis()-2000L;
	private String path;
	private String selectedPath;
	private int id;
	private SimpleAdapter adapter;
	/**
	 * Static, so it is read from MainActivity.SDHOME once, when the class is initialised; it is
	 * the first directory shown.
	 */
	private static String sdHome=MainActivity.SDHOME;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		// The subtitle is the only record of the current directory; getFlist, onBackPressed and
		// the listeners all read it back from here.
		getSupportActionBar().setSubtitle(sdHome);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before getFlist, which branches on id; getExtras() must be non-null or this
		// throws, and getInt gives 0 when "id" is absent.
		id=getIntent().getExtras().getInt("id");
		listView=(ListView)findViewById(R.id.flist);
		// The keys icon, name and size in each row map are bound, in that order, to the three
		// views of file_item.
		adapter=new SimpleAdapter(this,getFlist(),R.layout.file_item,new String[] {"icon","name","size"},new int[] {R.id.fico,R.id.fna,R.id.fsz});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FileItemClickListener());
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		id=getIntent().getExtras().getInt("id");
		// Only these five caller ids get the select-directory action; any other id gets an empty
		// menu.
		if (id == R.id.pa || id == R.id.pb || id == R.id.pc || id == R.id.pd || id == R.id.createimgButton1)
		{
			menu.add(0,1,0,"选择当前目录").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM).setOnMenuItemClickListener(new SelectDirMenuItemListener());
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				setResult(RESULT_CANCELED,getIntent());
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private int iconFor(String path)
	{
		int ret;
		if (path.endsWith(".qcow") || path.endsWith(".vdi") || path.endsWith(".img") || path.endsWith(".iso") || path.endsWith(".qcow2") || path.endsWith(".vmdk"))
		{
			ret = R.drawable.image;
		} else
		{
			ret = R.drawable.unknown;
		}
		// When ACode.fi(path) is true the folder icon overrides the extension result, so an entry
		// named disk.iso gets the folder icon in that case.
		return ACode.fi(path) ?R.drawable.folder: ret;
	}

	private String formatSize(String path)
	{
		if (!ACode.fi(path))
		{
			double size=ACode.fs(path);
			// Each step divides by 1024 and picks the largest unit whose value stays below 1024:
			// 500 gives 500B, 1536 gives 1.50K, 3145728 gives 3.00M.
			return size < 1024 ?(int) size + "B":size < 1024 * 1024?new DecimalFormat("#.00").format(size / 1024) + "K":size < 1024 * 1024 * 1024?new DecimalFormat("#.00").format(size / 1024 / 1024) + "M":new DecimalFormat("#.00").format(size / 1024 / 1024 / 1024) + "G";
		}
		else
		{
			// Entries for which ACode.fi is true show this fixed label instead of a size.
			return "文件夹";
		}
	}
	private ArrayList<HashMap<String,Object>> getFlist()
	{
		ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
		// Also stores the subtitle in path, which onBackPressed and the listeners rely on after
		// rebuilding.
		path=getSupportActionBar().getSubtitle().toString();
		Object[] listPath;
		if (id == R.id.createimgButton1)
		{
			listPath = ACode.fl(path,true);
		}
		else
		{
			listPath=ACode.fl(path);
		}
		HashMap<String,Object> up=new HashMap<String,Object>();
		up.put("icon",R.drawable.up);
		up.put("name","../");
		up.put("size","");
		// Row 0 is always the "../" entry; the click listener treats position 0 as going up.
		list.add(up);
		for (int i=0;i < listPath.length;i++)
		{
			HashMap<String,Object> map=new HashMap<String,Object>();
			int ico=iconFor(path + "/" + listPath[i]);
			map.put("icon",ico);
			map.put("name",listPath[i]);
			map.put("size",formatSize(path + "/" + listPath[i]));
			list.add(map);
		}
		return list;
	}
	// At the root a second press within two seconds leaves; elsewhere it goes up one directory
	@Override
	public void onBackPressed()
	{
		long now=System.currentTimeMillis();
		path=getSupportActionBar().getSubtitle().toString();
		if ((now - last) > 2000 && path.equals("/"))
		{
			aCode.sw(listView,"再按一次返回","确定",new ExitConfirmClickListener());
			last = now;
		}
		else if (!path.equals("/"))
		{
			// File.getParent turns "/sdcard" into "/", so repeated presses climb to the root and
			// then hit the first branch.
			path = new File(path).getParent();
			getSupportActionBar().setSubtitle(path);
			adapter = new SimpleAdapter(context,getFlist(),R.layout.file_item,new String[] {"icon","name","size"},new int[] {R.id.fico,R.id.fna,R.id.fsz});
			listView.setAdapter(adapter);
		}
		else
		{
			setResult(RESULT_CANCELED,getIntent());
			finish();
			super.onBackPressed();
		}
	}
	class FileItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long rowId)
		{
			HashMap<?,?> item=(HashMap<?,?>)parent.getItemAtPosition(position);
			path=getSupportActionBar().getSubtitle().toString();
			// Avoids a doubled slash at the root: "/" with "data" gives "/data", while "/sdcard"
			// gives "/sdcard/data".
			selectedPath = path.endsWith("/")?path + item.get("name"):path + "/" + item.get("name");
			if (position == 0)
			{
				if (!(path.equals("/")))
				{
					path = new File(path).getParent();
					getSupportActionBar().setSubtitle(path);
					adapter = new SimpleAdapter(context,getFlist(),R.layout.file_item,new String[] {"icon","name","size"},new int[] {R.id.fico,R.id.fna,R.id.fsz});
					listView.setAdapter(adapter);
				}
				else
				{
					// Tapping "../" at the root finishes without calling setResult.
					finish();
				}
			}
			else
			{
				if (ACode.fi(selectedPath))
				{
					getSupportActionBar().setSubtitle(selectedPath);
					adapter = new SimpleAdapter(context,getFlist(),R.layout.file_item,new String[] {"icon","name","size"},new int[] {R.id.fico,R.id.fna,R.id.fsz});
					listView.setAdapter(adapter);
				}
				else
				{
					// In createimgButton1 mode, tapping a non-folder entry does nothing; only the
					// menu action can return a result.
					if (id != R.id.createimgButton1)
					{
						if (ACode.fe(selectedPath))
						{
							// Returns the launching intent itself, so its original extras,
							// including "id", come back alongside "fn" and "ve".
							Intent intent=getIntent();
							intent.putExtra("fn",selectedPath);
							intent.putExtra("ve",id);
							// With RESULT_OK the caller reads "fn" and "ve".
							setResult(RESULT_OK,intent);
							finish();
						}
					}
				}
			}
		}
	}
	class SelectDirMenuItemListener implements MenuItem.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			Intent intent=getIntent();
			selectedPath = getSupportActionBar().getSubtitle().toString();
			// The "fat:" prefix sets a directory result apart from the plain file paths returned
			// by the item listener.
			intent.putExtra("fn","fat:" + selectedPath);
			intent.putExtra("ve",id);
			setResult(RESULT_OK,intent);
			finish();
			return true;
		}
	}
	/**
	 * Passed to aCode.sw in onBackPressed; a click cancels and closes the activity.
	 */
	class ExitConfirmClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setResult(RESULT_CANCELED,getIntent());
			finish();
		}
	}
}
