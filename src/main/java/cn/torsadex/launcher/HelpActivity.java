/*
 * Shows a documentation page in a WebView, chosen by the "help" extra and loaded from the
 * share/doc/qemu directory under MainActivity.HOME. Once a page finishes loading, its title
 * becomes the action bar subtitle. Up leaves with RESULT_CANCELED, and so does back when pressed a
 * second time within two seconds.
 */
package cn.torsadex.launcher;

import adrt.ADRTLogCatReader;
import cn.fendador.ACode;
import cn.fendador.MainActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpActivity extends AppCompatActivity
{
	public ACode helper=new ACode(this);
	/**
	 * Starts two seconds in the past, so the first back press shows the prompt.
	 */
	private long last=System.currentTimeMillis()-2000L;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webView=(WebView)findViewById(R.id.wb);
		WebSettings web=webView.getSettings();
		web.setUseWideViewPort(true);
		web.setLoadWithOverviewMode(true);
		web.setJavaScriptEnabled(true);
		web.setSupportZoom(true);
		web.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		web.setBuiltInZoomControls(true);
		web.setDisplayZoomControls(false);
		// The "help" value is appended unchanged after the doc directory; a null extras bundle
		// throws here.
		String help=getIntent().getExtras().getString("help");
		webView.loadUrl("file://" + MainActivity.HOME + "/share/doc/qemu/" + help);
		webView.setWebViewClient(new HelpWebViewClient());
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
	/** Shows the page title as the action bar subtitle */
	class HelpWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView w,String url)
		{
			super.onPageFinished(w,url);
			getSupportActionBar().setSubtitle(webView.getTitle());
		}
	}
	@Override
	public void onBackPressed()
	{
		long now=System.currentTimeMillis();
		// There is no directory or page-history check: every press more than two seconds after the
		// last prompt shows the prompt again.
		if ((now - last) > 2000L)
		{
			helper.sw(webView,"再按一次返回","确定",new ExitConfirmClickListener());
			last = now;
		}
		else
		{
			setResult(RESULT_CANCELED,getIntent());
			finish();
			super.onBackPressed();
		}
	}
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
