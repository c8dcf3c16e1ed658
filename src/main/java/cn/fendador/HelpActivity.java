package cn.fendador;

import adrt.ADRTLogCatReader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 帮助文档查看程序
 */
public class HelpActivity extends AppCompatActivity {
    public ACode helper = new ACode(this);
    private WebView webView;
    /**
     * Set at construction to two seconds in the past, so the first back press always prompts.
     */
    private long last = System.currentTimeMillis() - 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView)findViewById(R.id.wb);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width; built-in zoom stays
        // on with its buttons hidden, leaving pinch zoom.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Precondition: the intent carries a "help" string extra, which is appended to the path
        // without checks.
        String help = getIntent().getExtras().getString("help");
        webView.loadUrl("file://" + MainActivity.HOME + "/share/doc/qemu/" + help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, getIntent());
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
		long now = System.currentTimeMillis();
		// The first press, or one more than 2000 ms after the last, shows the prompt and restarts
		// the window; a press inside it closes with RESULT_CANCELED.
		if (now - last > 2000) {
			helper.sw(webView,"再按一次返回", "确定", new HelpCloseListener());
			last = now;
		} else {
			setResult(RESULT_CANCELED, getIntent());
            finish();
            super.onBackPressed();
        }
    }

    class HelpCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
			setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }
}
