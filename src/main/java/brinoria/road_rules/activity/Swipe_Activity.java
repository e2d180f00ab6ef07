/*
 * Shows one database group of items as swipeable pages. onCreate loads the list for the id extra
 * into the static Companion list, and a SectionsPagerAdapter turns each InfoItem into an
 * InfoFragment inside the ViewPager. A page counter and previous and next image buttons follow the
 * current page: they are set first in onCreate, then updated by a page change listener, and the
 * buttons move the pager by one. The list and the buttons live in static fields reached through
 * Companion, so the adapter and listeners read whatever the latest onCreate stored. The settings
 * menu opens Information with the info of the page on screen.
 */
package brinoria.road_rules.activity;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import model.InfoItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import brinoria.road_rules.R;

public final class Swipe_Activity extends AppCompatActivity {

	public static final Companion Companion = new Companion(null);

	/**
	 * The buttons and the list are static so the Companion and the adapter can reach them. Each
	 * onCreate overwrites them, and onDestroy clears the buttons it set.
	 */
	public static ImageView preButton;

	public static ImageView nextButton;

	public static List list;

	private ArrayList fragmentList;

	public DatabaseHelper dbController;

	public SectionsPagerAdapter sectionsPagerAdapter;

	public ViewPager viewPager;

	public LinearLayout adLayout;

	public String pageTitle;

	public Toolbar toolbar;

	/**
	 * Holds the last position passed to SectionsPagerAdapter.getItem. The page change listener never
	 * sets it, so it can differ from the page on screen; the settings menu reads the current item.
	 */
	private int selectedIndex;

	/**
	 * Throws UninitializedPropertyAccessException while the field is null, as the other getters
	 * here do. The setters reject null through checkNotNullParameter.
	 */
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

	public final SectionsPagerAdapter getSectionsPagerAdapter() {
		SectionsPagerAdapter value = this.sectionsPagerAdapter;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("mSectionsPagerAdapter");
			return null;
		}
	}

	public final void setSectionsPagerAdapter(SectionsPagerAdapter sectionsPagerAdapter) {
		Intrinsics.checkNotNullParameter(sectionsPagerAdapter, "<set-?>");
		this.sectionsPagerAdapter = sectionsPagerAdapter;
	}

	public final ViewPager getViewPager() {
		ViewPager value = this.viewPager;
		if(value != null) {
			return value;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
			return null;
		}
	}

	public final void setViewPager(ViewPager viewPager) {
		Intrinsics.checkNotNullParameter(viewPager, "<set-?>");
		this.viewPager = viewPager;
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

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Read from the id extra, default 1. It selects the rows getSubtitleImages returns for the
	 * pages.
	 */
	private int itemId;

	/**
	 * The page to open, read from the pos extra. It is zero-based, so the default of 1 opens the
	 * second page.
	 */
	private int position;
	/**
	 * Enabled from construction. Once registered in onCreate, it finishes the activity for the
	 * back key and for Up, which goes through the dispatcher.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			Swipe_Activity.this.finish();
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_swipe_);
		Intent intent = this.getIntent();
		if( intent != null) {
			this.itemId = intent.getIntExtra("id", 1);
			this.position = intent.getIntExtra("pos", 1);
			this.setPageTitle(String.valueOf(intent.getStringExtra("title")));
		}

		this.getOnBackPressedDispatcher().addCallback( this,  this.backCallback);
		this.setDbController(new DatabaseHelper(this));
		// The static list must be set before setAdapter runs below, because the adapter's getCount
		// reads it as soon as it is attached.
		Companion.setList(this.getDbController().getSubtitleImages(this.itemId));
		View toolbarView = this.findViewById(R.id.toolbar);
		Intrinsics.checkNotNullExpressionValue(toolbarView, "findViewById(R.id.toolbar)");
		this.setToolbar((Toolbar) toolbarView);
		// The toolbar title is blanked because the title is shown in the txt TextView.
		this.getToolbar().setTitle("");
		((TextView) this.findViewById(R.id.txt)).setText(this.getPageTitle());
		this.setSupportActionBar(this.getToolbar());
		ActionBar actionBar = this.getSupportActionBar();
		Intrinsics.checkNotNull(actionBar);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar =  this.getSupportActionBar();
		Intrinsics.checkNotNull(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);

		View view = this.findViewById(R.id.ads_lay);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.ads_lay)");
		this.setAdLayout((LinearLayout) view);


		// The adapter is built on this activity's support fragment manager, which holds the page
		// fragments.
		this.setSectionsPagerAdapter(new SectionsPagerAdapter( this.getSupportFragmentManager()));
		view = this.findViewById(R.id.container);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.container)");
		this.setViewPager((ViewPager) view);
		this.getViewPager().setAdapter(this.getSectionsPagerAdapter());
		view = this.findViewById(R.id.img_pre);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.img_pre)");
		// Both buttons are stored before the visibility code and the listeners below read them
		// through the getters, which would otherwise throw.
		Companion.setPreButton((ImageView) view);
		view = this.findViewById(R.id.img_next);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.img_next)");
		Companion.setNextButton((ImageView) view);
		// The page change listener is only added further down, so this jump does not reach
		// onPageSelected. That is why the code after it sets the counter and buttons by hand.
		// ViewPager keeps the index within the page range: pos 7 with 5 items shows the fifth
		// page.
		this.getViewPager().setCurrentItem(this.position);
		TextView pageNumber = (TextView) this.findViewById(R.id.pno);
		// The counter is one-based. For example, current item 2 of 5 items shows 3 / 5.
		int pageIndex =  this.getViewPager().getCurrentItem() + 1;
		pageNumber.setText("" + pageIndex + " / " + Companion.getList().size());
		ImageView shownButton;
		// On the first page, previous is made invisible. On the last page, next is made invisible.
		// Otherwise both end up visible. With a single item both are invisible.
		if( this.getViewPager().getCurrentItem() == 0) {
			Companion.getPreButton().setVisibility(View.INVISIBLE);
			shownButton = Companion.getNextButton();
		} else if( Companion.getList().size() == this.getViewPager().getCurrentItem() + 1) {
			Companion.getNextButton().setVisibility(View.INVISIBLE);
			shownButton = Companion.getPreButton();
		} else {
			Companion.getPreButton().setVisibility(View.VISIBLE);
			shownButton = Companion.getNextButton();
		}

		// The button chosen in each branch is made visible, after the other one has possibly been
		// made invisible.
		shownButton.setVisibility(View.VISIBLE);
		// A one-item list takes the first branch above, which makes next visible. This check hides
		// it again.
		if( Companion.getList().size() == this.getViewPager().getCurrentItem() + 1) {
			Companion.getNextButton().setVisibility(View.INVISIBLE);
		}
		// onPageSelected(int) takes the counter number from its position argument, but picks the buttons from
		// getCurrentItem(). It repeats the same visibility rules as the initial setup.
		this.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				TextView txt = Swipe_Activity.this.findViewById(R.id.pno);
				// position is zero-based, so page index 4 of 9 items shows 5 / 9.
				txt.setText("" + (position + 1) + " / " + Companion.getList().size());
				ImageView button;
				if (Swipe_Activity.this.getViewPager().getCurrentItem() == 0) {
					Companion.getPreButton().setVisibility(View.INVISIBLE);
					button = Companion.getNextButton();
				} else if (Companion.getList().size() == Swipe_Activity.this.getViewPager().getCurrentItem() + 1) {

					Companion.getNextButton().setVisibility(View.INVISIBLE);
					button = Companion.getPreButton();
				} else {

					Companion.getPreButton().setVisibility(View.VISIBLE);
					button = Companion.getNextButton();
				}

				button.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int value) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Writes a line to standard output on every scroll callback, which arrives many
				// times during one swipe.
				System.out.println("onPageScrolled");
			}
		});
		// Moves back one page. The pager then calls onPageSelected, which updates the counter and
		// buttons.
		Companion.getPreButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intrinsics.checkNotNullParameter(v, "v");
				Swipe_Activity.this.getViewPager().setCurrentItem(Swipe_Activity.this.getViewPager().getCurrentItem() - 1);
			}
		});
		// Moves forward one page. The counter and buttons are then updated through onPageSelected,
		// as for a swipe.
		Companion.getNextButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intrinsics.checkNotNullParameter(v, "v");
				Swipe_Activity.this.getViewPager().setCurrentItem(Swipe_Activity.this.getViewPager().getCurrentItem() + 1);
			}
		});
		FloatingActionButton fab = (FloatingActionButton) this.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intrinsics.checkNotNullParameter(view, "view");
				Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction( "Action",  null).show();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Intrinsics.checkNotNullParameter(menu, "menu");
		// The action_settings item handled below comes from this menu.
		this.getMenuInflater().inflate( R.menu.menu_swipe_, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets go of this screen's views, unless a newer Swipe_Activity has set its own.
		if( preButton != null && preButton.getContext() == this) {
			preButton = null;
			nextButton = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		int id = item.getItemId();
		// The dispatcher runs backCallback, which finishes the activity. With no return here, home
		// then falls through to super because it is not action_settings.
		if(id == android.R.id.home) {
			this.getOnBackPressedDispatcher().onBackPressed();
		}

		if(id == R.id.action_settings) {
			Intent intent = new Intent( getApplicationContext(), Information.class );
			intent.putExtra("title", this.getPageTitle());
			// The info of the page on screen, from this screen's own list.
			List infoList = Companion.getList();
			// For example, with the third page on screen the current item is 2, so the info of
			// list index 2 is sent.
			intent.putExtra("info", ((InfoItem) infoList.get(this.getViewPager().getCurrentItem())).getInfo());
			this.startActivity(intent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		View view = this.findViewById(R.id.ads_lay);
		Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.ads_lay)");
		this.setAdLayout((LinearLayout) view);
	}

	public Swipe_Activity() {
		this.fragmentList = new ArrayList();
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Throws once onDestroy has cleared the button, until another onCreate stores a new one.
		 */
		public final ImageView getPreButton() {
			ImageView value = Swipe_Activity.preButton;
			if(value != null) {
				return value;
			} else {
				Intrinsics.throwUninitializedPropertyAccessException("button");
				return null;
			}
		}

		public final void setPreButton(ImageView button) {
			Intrinsics.checkNotNullParameter(button, "<set-?>");
			Swipe_Activity.preButton = button;
		}

		public final ImageView getNextButton() {
			ImageView value = Swipe_Activity.nextButton;
			if(value != null) {
				return value;
			} else {
				Intrinsics.throwUninitializedPropertyAccessException("button1");
				return null;
			}
		}

		public final void setNextButton(ImageView button) {
			Intrinsics.checkNotNullParameter(button, "<set-?>");
			Swipe_Activity.nextButton = button;
		}

		public final List getList() {
			List value = Swipe_Activity.list;
			if(value != null) {
				return value;
			} else {
				Intrinsics.throwUninitializedPropertyAccessException("list");
				return null;
			}
		}

		/**
		 * Rejects null through checkNotNullParameter, so getList only throws before the first
		 * onCreate.
		 */
		public final void setList(List list) {
			Intrinsics.checkNotNullParameter(list, "<set-?>");
			Swipe_Activity.list = list;
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	/**
	 * One page of the pager. It renders an HTML string from its arguments in a WebView.
	 */
	public static final class InfoFragment extends Fragment {
		public static final Companion Companion = new Companion( null);
		/**
		 * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads
		 * them.
		 */
		private static final String titleKey;
		private static final String infoKey;

		@Override
		public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
			Intrinsics.checkNotNullParameter(inflater, "inflater");
			View view = inflater.inflate( brinoria.road_rules.R.layout.fragment_swipe_,  container, false);
			WebView webView = view.findViewById(brinoria.road_rules.R.id.webViewTitle);
			// requireArguments throws IllegalStateException if the fragment was made without
			// arguments, so pages should come from newInstance.
			BaseBundle arguments = this.requireArguments();
			String html = arguments.getString(titleKey);
			// Throws if the title key holds no string, including when newInstance was given a null
			// title.
			Intrinsics.checkNotNull(html);
			webView.loadData(html, "text/html; charset=utf-8", "utf-8");
			html = this.requireArguments().getString(titleKey);
			Intrinsics.checkNotNull(html);
			// With the asset folder as base URL, relative references in the HTML resolve against
			// the app's bundled assets.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Intrinsics.checkNotNullParameter(v, "v");
					return true;
				}
			});
			// With a WebViewClient set, links clicked in the page open inside this WebView rather
			// than being handed to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished( WebView view,  String url) {
					Intrinsics.checkNotNullParameter(view, "view");
					Intrinsics.checkNotNullParameter(url, "url");
				}
			});
			return view;
		}

		public static final class Companion {
			/**
			 * Stores title and info under the two keys in the argument Bundle. The fragment
			 * manager keeps arguments when it recreates the fragment.
			 */
			public final InfoFragment newInstance(String title,  String info) {
				InfoFragment fragment = new InfoFragment();
				Bundle arguments = new Bundle();
				arguments.putString(InfoFragment.titleKey, title);
				arguments.putString(InfoFragment.infoKey, info);
				fragment.setArguments( arguments);
				return fragment;
			}

			private Companion() {
			}

			public Companion(DefaultConstructorMarker marker) {
				this();
			}
		}

		static {
			titleKey = "title";
			infoKey = "info";
		}
	}

	/**
	 * Declared as an inner class so getItem can reach the enclosing activity through
	 * Swipe_Activity.this.
	 */
	public final class SectionsPagerAdapter extends FragmentPagerAdapter {
		@Override
		public int getCount() {
			// Reads the static list on each call, so the page count follows whatever list the
			// latest onCreate stored.
			return Companion.getList().size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment for that position
			// yet. The stored index is therefore the last page created, not the page on screen.
			Swipe_Activity.this.setSelectedIndex(position);
			String title = ((InfoItem) Companion.getList().get(position)).getTitle();
			return InfoFragment.Companion.newInstance(title,  ((InfoItem) Companion.getList().get(position)).getInfo());
		}

		public SectionsPagerAdapter(FragmentManager fm) {
			// With this behaviour only the page on screen is resumed, and the other loaded pages
			// stay started.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}
	}
}
