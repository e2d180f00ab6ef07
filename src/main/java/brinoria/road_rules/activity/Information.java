/*
 * Displays one info text under a title, both taken from the intent extras that Gridsinglepage and
 * Swipe_Activity send. onCreate sets up the toolbar as the action bar with an Up arrow. It then
 * loads the text into a JavaScript-enabled WebView, either as an address or wrapped in a styled
 * HTML page. Back and Up both finish the activity, and long presses on the WebView are swallowed.
 */
package brinoria.road_rules.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import kotlin.jvm.internal.Intrinsics;

import brinoria.road_rules.R;

public final class Information extends AppCompatActivity {
	public String infoText;


	private int infoId;

	private int position;

	public String pageTitle;

	public WebView webView;

	public Toolbar toolbar;

	private final Context context = this;
	/**
	 * Throws UninitializedPropertyAccessException while infoText is null, as the other getters
	 * here do. onCreate must set it before the page is built.
	 */
	public final String getInfoText() {
		String value = this.infoText;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("info");
			return null;
		}
	}

	public final void setInfoText(String infoText) {
		Intrinsics.checkNotNullParameter(infoText, "<set-?>");
		this.infoText = infoText;
	}

	public final String getPageTitle() {
		String value = this.pageTitle;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("tit");
			return null;
		}
	}

	public final void setPageTitle(String pageTitle) {
		Intrinsics.checkNotNullParameter(pageTitle, "<set-?>");
		this.pageTitle = pageTitle;
	}

	public final Toolbar getToolbar() {
		Toolbar value = this.toolbar;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("toolbar");
			return null;
		}
	}

	public final void setToolbar(Toolbar toolbar) {
		Intrinsics.checkNotNullParameter(toolbar, "<set-?>");
		this.toolbar = toolbar;
	}

	public final WebView getWebView() {
		WebView value = this.webView;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("webViewTitle");
			return null;
		}
	}

	public final void setWebView(WebView webView) {
		Intrinsics.checkNotNullParameter(webView, "<set-?>");
		this.webView = webView;
	}

	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			Information.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_layout);
		Intent intent = this.getIntent();
		View view;
		if(intent != null) {
			this.infoId = intent.getIntExtra("id", 1);
			this.position = intent.getIntExtra("pos", 1);
			// A missing string extra arrives as null, and String.valueOf turns it into the text
			// null. A missing info extra therefore leads to a page showing null.
			this.setPageTitle(String.valueOf(intent.getStringExtra("title")));
			this.setInfoText(String.valueOf(intent.getStringExtra("info")));
		}

		view =  this.findViewById(R.id.toolbar);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.toolbar)");
		this.setToolbar((Toolbar) view);
		// The toolbar shows the title directly here, whereas the list screens show it in a
		// separate TextView.
		this.getToolbar().setTitle("" + this.getPageTitle());
		this.getOnBackPressedDispatcher().addCallback( this,  this.backCallback);
		this.setSupportActionBar(this.getToolbar());
		ActionBar actionBar = this.getSupportActionBar();
		Intrinsics.checkNotNull(actionBar);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar = this.getSupportActionBar();
		Intrinsics.checkNotNull(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		view = this.findViewById(R.id.webViewTitle);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.webViewTitle)");
		this.setWebView((WebView) view);
		WebSettings webSettings = this.getWebView().getSettings();
		Intrinsics.checkNotNullExpressionValue(webSettings, "webViewTitle.getSettings()");
		// Returning true marks the long press as handled, so the WebView's own long-press handling
		// does not run.
		this.getWebView().setOnLongClickListener(v -> consumeLongClick(v));
		// JavaScript is turned on before either load, so it applies to an address and to the HTML
		// page alike.
		webSettings.setJavaScriptEnabled(true);
		String mimeType = "text/html";
		String encoding = "utf-8";
		// Wraps the info text in a page with 15px text, a font face loaded from the asset file,
		// and three line breaks before the text. It is only used by the else branch below.
		String data = "<!DOCTYPE html><html><head><style> body { font-size:15px; } table { font-size:15px; <font face='bamini' > }</style><style> @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } </style></head><body><br><br><br>" + this.getInfoText() + "</body></html>";
		// An https link is opened as a page, anything else is rendered as HTML
		if(this.getInfoText().startsWith("https")) {
			this.getWebView().loadUrl(this.getInfoText());
		} else {
			this.getWebView().loadDataWithBaseURL("", data, mimeType, encoding, null);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Intrinsics.checkNotNullParameter(menu, "menu");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		int id = item.getItemId();
		// Up finishes directly rather than through the dispatcher. Control then falls through, and
		// home is not action_settings, so super also handles it.
		if(id == android.R.id.home) {
			this.finish();
		}

		return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
	}

	private static final boolean consumeLongClick( View it) {
		return true;
	}
}
