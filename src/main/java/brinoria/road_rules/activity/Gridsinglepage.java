/*
 * Shows the items for one subid as a three-column grid. onCreate reads the intent extras, loads
 * the items from DatabaseHelper into the static infoList, and hands them with the page title to a
 * GridAdapter on the RecyclerView. The toolbar serves as the action bar with an Up arrow, and both
 * Up and the back key end in backCallback, which finishes the activity. The info menu action
 * starts Information with the title and the info text of one list item. The view and helper fields
 * are filled in onCreate, and their getters throw if read before that.
 */
package brinoria.road_rules.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.GridAdapter;
import app.db.DatabaseHelper;
import helper.AnalyticsHelper;
import model.InfoItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import brinoria.road_rules.R;

public final class Gridsinglepage extends AppCompatActivity {
	public static final Companion Companion = new Companion(null);

	/**
	 * Static and readable through Companion.getInfoList. Each onCreate replaces it, so the most
	 * recently created grid's list is the one shared. It stays null until the first onCreate.
	 */
	private static List infoList;


	public DatabaseHelper dbController;

	/**
	 * Read from the subid extra, default 1. It chooses which rows getSubtitleImages returns for
	 * the grid.
	 */
	private int subId;

	private int itemId;

	private int chapterId;

	private int position;

	public RecyclerView recyclerView;

	public LinearLayout adLayout;

	public String pageTitle;

	public Toolbar toolbar;

	public GridAdapter gridAdapter;

	public AnalyticsHelper prefs;
	/**
	 * Like every getter here, this throws UninitializedPropertyAccessException while the field is
	 * still null, so it must not run before onCreate sets it. The setters reject null through
	 * checkNotNullParameter.
	 */
	public final AnalyticsHelper getPrefs() {
		AnalyticsHelper value = this.prefs;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("sp");
			return null;
		}
	}

	public final void setPrefs(AnalyticsHelper prefs) {
		Intrinsics.checkNotNullParameter(prefs, "<set-?>");
		this.prefs = prefs;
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

	public final void setAdLayout(LinearLayout adLayout) {
		Intrinsics.checkNotNullParameter(adLayout, "<set-?>");
		this.adLayout = adLayout;
	}

	public final DatabaseHelper getDbController() {
		DatabaseHelper value = this.dbController;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("dbcontroller");
			return null;
		}
	}

	public final void setDbController(DatabaseHelper dbController) {
		Intrinsics.checkNotNullParameter(dbController, "<set-?>");
		this.dbController = dbController;
	}

	public final GridAdapter getGridAdapter() {
		GridAdapter value = this.gridAdapter;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("mGridAdapter");
			return null;
		}
	}

	public final void setGridAdapter(GridAdapter gridAdapter) {
		Intrinsics.checkNotNullParameter(gridAdapter, "<set-?>");
		this.gridAdapter = gridAdapter;
	}

	public final RecyclerView getRecyclerView() {
		RecyclerView value = this.recyclerView;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
			return null;
		}
	}

	public final void setRecyclerView(RecyclerView recyclerView) {
		Intrinsics.checkNotNullParameter(recyclerView, "<set-?>");
		this.recyclerView = recyclerView;
	}

	/**
	 * Enabled from construction. Once onCreate registers it, every back press finishes this
	 * activity, including the one the Up button sends through the dispatcher.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			Gridsinglepage.this.finish();
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gridsinglepage);
		this.setPrefs(new AnalyticsHelper());
		AnalyticsHelper helper = this.getPrefs();

		Context applicationContext = this.getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
		// Stores 1 under this screen's key through the helper, passing the application context
		// rather than the activity.
		helper.putInt(applicationContext,  "Gridsinglepage", 1);
		Intent intent = this.getIntent();
		if(intent != null) {
			this.itemId = intent.getIntExtra("id", 1);
			this.subId = intent.getIntExtra("subid", 1);
			this.chapterId = intent.getIntExtra("cID", 1);
			// String.valueOf turns a missing title extra, which arrives as null, into the
			// four-letter text null, and that text is then shown as the title. The int extras fall
			// back to 1 when absent.
			this.setPageTitle(String.valueOf(intent.getStringExtra("title")));
		}

		// The activity is passed as lifecycle owner, so the dispatcher drops the callback when the
		// activity is destroyed.
		this.getOnBackPressedDispatcher().addCallback( this,  this.backCallback);
		View view = this.findViewById(R.id.toolbar);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.toolbar)");
		this.setToolbar((Toolbar) view);
		// The toolbar's own title is blanked because the title is shown in the txt TextView
		// instead.
		this.getToolbar().setTitle("");
		((TextView) this.findViewById(R.id.txt)).setText(this.getPageTitle());
		this.setSupportActionBar(this.getToolbar());
		ActionBar actionBar = this.getSupportActionBar();
		// setSupportActionBar has just been called with the toolbar, so an action bar is expected
		// here, and checkNotNull throws if there is none.
		Intrinsics.checkNotNull(actionBar);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar = this.getSupportActionBar();
		Intrinsics.checkNotNull(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.setDbController(new DatabaseHelper(this));
		// The list must be stored before the adapter is built below, because the adapter reads it.
		// A null result fails at the checkNotNull that follows.
		infoList = this.getDbController().getSubtitleImages(this.subId);
		view = this.findViewById(R.id.add);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.add)");
		this.setAdLayout((LinearLayout) view);
		view = this.findViewById(R.id.grid);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.grid)");
		this.setRecyclerView((RecyclerView) view);
		// Three columns. For example, 7 items fill rows of 3, 3 and 1.
		GridLayoutManager mLayoutManager = new GridLayoutManager( this, 3);
		this.getRecyclerView().setLayoutManager(mLayoutManager);
		List list = infoList;
		Intrinsics.checkNotNull(list);
		List items = TypeIntrinsics.asMutableList(list);
		String title = this.getPageTitle();
		this.setGridAdapter(new GridAdapter(this, items, title));
		this.getRecyclerView().setAdapter(this.getGridAdapter());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Intrinsics.checkNotNullParameter(menu, "menu");
		this.getMenuInflater().inflate(R.menu.gridsettings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		// Up goes through the dispatcher to backCallback, which finishes the activity. There is no
		// return here, so control falls through. Home is not action_info, so
		// super.onOptionsItemSelected handles it as well.
		if(item.getItemId() == android.R.id.home) {
			this.getOnBackPressedDispatcher().onBackPressed();
		}

		if(item.getItemId() == R.id.action_info) {
			// Information reads the title and info extras set here in its own onCreate.
			Intent intent = new Intent( this.getApplicationContext(), Information.class );
			intent.putExtra("title", this.getPageTitle());
			List list = infoList;
			Intrinsics.checkNotNull(list);
			// Reads the item at position, which is 0 unless it is assigned elsewhere; a grid with
			// no items sends an empty info text.
			intent.putExtra("info", list.isEmpty() ? "" : ((InfoItem) list.get(this.position)).getInfo());
			this.startActivity(intent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Unlike the activity's getters, this returns the static list with no null check.
		 */
		public final List getInfoList() {
			return Gridsinglepage.infoList;
		}
	}
}
