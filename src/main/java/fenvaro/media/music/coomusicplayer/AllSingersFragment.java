/*
 * Shows the distinct artists from the local music database as a list with a letter side index and
 * a live search filter. onActivityCreated shows a progress dialog and starts MyAsync, which reads
 * the cooMusic table off the UI thread, builds Artist entries with song counts and sort letters,
 * and fills the shared sections and mPositions lists; onPostExecute then installs an
 * AllSingersAdapter or shows the empty layout. tempArtist is the list currently displayed: it
 * starts as the full artists list, toSearch points it at resultArtist, and hideSearchLayout points
 * it back. A row click collects that artist's songs from CooApplication.allMusicList and hands
 * them to MainActivity. Search and the side index only act once the task has delivered a non-empty
 * result.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.AllSingersAdapter;
import fenvaro.media.music.coomusicplayer.dao.DBOpenHelper;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.entity.Artist;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.view.FastFindContactView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllSingersFragment extends BaseFragment implements View.OnClickListener{
	private ListView allSingersList;
	private RelativeLayout emptyLayout;
	private FastFindContactView fastFindView;
	private TextView letter;
	/**
	 * Full artist list, set only by onPostExecute; stays null while loading or when the table has
	 * no artists.
	 */
	private List<Artist> artists = null;
    /**
     * Reused buffer that toSearch refills on every query; created in onActivityCreated.
     */
    private List<Artist> resultArtist = null;
    /**
     * The list the adapter currently shows and that row clicks and the side-index range check
     * index into.
     */
    private List<Artist> tempArtist = null;
	private AllSingersAdapter allSingersAdapter;
    /**
     * Parallel to mPositions: sections.get(i) is a sort letter and mPositions.get(i) the first
     * list index that has it.
     */
    private List<String> sections;
    private List<Integer> mPositions;
	/**
	 * Used as the root layout's bottom padding; it must be set by getInstance before onCreateView
	 * runs.
	 */
	private int playBottomHeight;

    private RelativeLayout searchLayout;
    private ImageView searchButton, back;
    private EditText searchEdit;
    private TextView searchCancel, titleName;
	
	public AllSingersFragment() {
		super(MainActivity.rs.getString(R.string.all_artist), R.layout.allsingers_fragment);		
	}
	
	/**
	 * Only playBottomHeight is stored on the new instance.
	 */
	public static AllSingersFragment getInstance(Bitmap blurBg, int playBottomHeight) {
		AllSingersFragment allSingersFragment = new AllSingersFragment();
		allSingersFragment.playBottomHeight = playBottomHeight;
		return allSingersFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to inflating the layout itself when BaseFragment returns no view.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v == null) {			
			v = inflater.inflate(R.layout.allsingers_fragment, container, false);			
		}

		RelativeLayout allSingsLayout = (RelativeLayout) v.findViewById(R.id.allSingersLayout);
		// The blurred bitmap wins when present; otherwise bgBitmap is applied as a resource id.
		if (MainActivity.blurBg != null) {
			allSingsLayout.setBackgroundDrawable(new BitmapDrawable(MainActivity.blurBg));
		} else {
			allSingsLayout.setBackgroundResource(MainActivity.bgBitmap);
		}
		allSingsLayout.setPadding(0, 0, 0, playBottomHeight);


		allSingersList = (ListView)v.findViewById(R.id.allSingersList);
		emptyLayout = (RelativeLayout)v.findViewById(R.id.emptyLayout);
		fastFindView = (FastFindContactView)v.findViewById(R.id.fastFindView);
		letter = (TextView)v.findViewById(R.id.letter);

        searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
        searchButton = (ImageView) v.findViewById(R.id.searchButton);
        // All four clickable views route to onClick, which switches on the view id.
        searchButton.setOnClickListener(this);
        back = (ImageView) v.findViewById(R.id.skinBackBtn);
        back.setOnClickListener(this);
        titleName = (TextView) v.findViewById(R.id.titleName);
        titleName.setOnClickListener(this);
        searchCancel = (TextView) v.findViewById(R.id.searchCancel);
        searchCancel.setOnClickListener(this);
        searchEdit = (EditText) v.findViewById(R.id.searchEdit);


        /**===============================ADMOB================================================**/
        AdView mBannerView = new AdView(getActivity());
        mBannerView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mBannerView.setAdSize(AdSize.SMART_BANNER);

        // The ad container is made visible only from onAdLoaded.
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.adView);
        layout.addView(mBannerView);

        AdRequest enterAdRequest1 = new AdRequest.Builder()
                .build();
        mBannerView.loadAd(enterAdRequest1);
        mBannerView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
            }
        });
        /**===============================END ADMOB===========================================**/

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Dismissed at the end of onPostExecute, whichever branch it takes.
		ProDialog.show(getActivity());
		ProDialog.setCancelable(true);
		// These lists must exist before new MyAsync() runs, because the task copies the references
		// in its field initializers.
		sections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();

		new MyAsync().execute();
	
		fastFindView.setOnLetterChangeListener(new FastFindContactView.OnLetterChangeListener() {			
			@Override
			public void onLetterChanged(String s) {
				if(letter.getVisibility() == View.GONE){
					letter.setVisibility(View.VISIBLE);
		        }
		        letter.setText(s);
		        
		        // The adapter is null until the task finishes, so letters touched earlier only
		        // update the floating letter.
		        if(allSingersAdapter != null){
			        // The range check keeps setSelection within the list the adapter is currently
			        // showing.
			        int position = allSingersAdapter.getSectionForLetter(s);
			        if (position >= 0 && position < tempArtist.size()){
		        	  allSingersList.setSelection(position);
			        }
		        }
			}
			
			@Override
			public void onLetterDismiss() {
				letter.setVisibility(View.GONE);
			}
		});
		
		allSingersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				ProDialog.show(getActivity());
				// position indexes tempArtist, so while a search is active it refers to the
				// filtered row.
				String artistName = tempArtist.get(position).getName();
				List<Music> musics = new ArrayList<Music>();
				if(CooApplication.allMusicList != null){
					for (Music music:CooApplication.allMusicList) {
						// Exact, case-sensitive comparison, unlike the case-insensitive search.
						if(artistName.equals(music.getArtist())){
							musics.add(music);
						}
					}
				}
				// The filtering runs synchronously on the UI thread, so the dialog is dismissed
				// before navigating.
				ProDialog.dismiss();
				MainActivity main = (MainActivity)getActivity();
		        main.addAllMusicFragment(tempArtist.get(position).getName(),musics,-1);
			}	
		});

        resultArtist = new ArrayList<Artist>();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-filters the list, including the setText("") in hideSearchLayout.
                AllSingersFragment.this.toSearch(String.valueOf(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
	}

    /**
     * Case-insensitive substring match over the full list: "ad" keeps "Adele" and "Brad"; an empty
     * string keeps every artist. Does nothing before the artists load, and since tempArtist then
     * aliases resultArtist, the next query's clear also empties what is displayed until it is
     * refilled.
     */
    private void toSearch(String title) {
        if (null != artists) {
            title = title.toLowerCase();
            resultArtist.clear();
            for (Artist artist : artists) {
                if (artist.getName().toLowerCase().contains(title)) {
                    resultArtist.add(artist);
                }
            }
            tempArtist = resultArtist;
            allSingersAdapter.setData(tempArtist);
            allSingersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens search only when artists loaded and non-empty; otherwise shows a toast and leaves the
     * title bar as is.
     */
    private void showSearchLayout() {
        if (null != artists && artists.size()>0) {
            back.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);

            float startX = searchButton.getX();

            // The search bar slides in from the button's position: with the button at x=600 it
            // translates from 600 to 0 over 400 ms.
            ValueAnimator anim = ValueAnimator.ofFloat(startX, 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float translationX = (Float) animator.getAnimatedValue();
                    ViewHelper.setTranslationX(searchLayout, translationX);
                }
            });

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is toggled only when the slide ends, after the edit has taken
                    // focus below.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            anim.setDuration(400);
            anim.start();

            // Focus is requested so the keyboard opened at animation end types into the search
            // field.
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
        } else {
            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_artist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses showSearchLayout and restores the full list; it assumes the adapter exists, which
     * holds when search was opened through showSearchLayout.
     */
    private void hideSearchLayout() {
        final float buttonX = searchButton.getX();
        ValueAnimator anim = ValueAnimator.ofFloat(0, buttonX);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float translationX = (Float) animator.getAnimatedValue();

                ViewHelper.setTranslationX(searchLayout, translationX);
                // Back and title reappear once the bar has passed halfway: with buttonX 600 that
                // is any translation above 300.
                if (translationX > buttonX / 2) {
                    if (back.getVisibility() == View.GONE) {
                        back.setVisibility(View.VISIBLE);
                    }
                    if (titleName.getVisibility() == View.GONE) {
                        titleName.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The button returns and the bar hides only after the slide has finished.
                searchButton.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.setDuration(400);
        anim.start();

        // Clearing the text fires toSearch("") synchronously, which fills resultArtist with every
        // artist; tempArtist is then pointed back at artists and the buffer emptied, so the order
        // of these steps matters.
        searchEdit.setText("");
        tempArtist = artists;
        resultArtist.clear();
        allSingersAdapter.setData(artists);
        allSingersAdapter.notifyDataSetChanged();

        // The keyboard is hidden through the application context, independent of the fragment's
        // activity.
        InputMethodManager inputManager = (InputMethodManager) CooApplication.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the keyboard when the fragment stops so it does not stay open over the next
        // screen.
        InputMethodManager inputManager = (InputMethodManager) CooApplication.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton:
                showSearchLayout();
                break;
            case R.id.searchCancel:
                hideSearchLayout();
                break;
            // Both the back icon and the title navigate back through MainActivity.
            case R.id.skinBackBtn:
            case R.id.titleName:
                MainActivity main = (MainActivity) getActivity();
                main.onBack();
                break;
        }
    }

	/**
	 * Loads artists off the UI thread and publishes them in onPostExecute; progress values are
	 * never used.
	 */
	private class MyAsync extends AsyncTask<Void, Integer, List<Artist>>{							
		// The task keeps its own references to the lists, which onDestroy may null while it runs.
		private final List<String> sections = AllSingersFragment.this.sections;
		private final List<Integer> mPositions = AllSingersFragment.this.mPositions;

		@Override
		protected List<Artist> doInBackground(Void... params) {	
			DBOpenHelper dbHelper = new DBOpenHelper(getActivity());

			MusicDao musicDao = new MusicDao(dbHelper);

	    	SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Grouping by artist gives one row per distinct artist in ascending order, upper and
			// lower case together. The song count per artist is fetched separately.
			Cursor cursor = db.query("cooMusic", new String[]{"artist"}, null, null, "artist", null, "artist collate nocase asc");
			List<Artist> artists = null;
			// An empty or missing cursor leaves artists null, which onPostExecute treats as the
			// empty case.
			if(cursor != null && cursor.getCount() > 0){
				artists = new ArrayList<Artist>();
				Artist artist;
				int index = 0;
				String lastSortLetter = "";
				while(cursor.moveToNext()){
					artist = new Artist();

					String name = cursor.getString(cursor.getColumnIndex("artist"));
					artist.setName(name);

					// Issues one extra count query per artist row.
					artist.setNum(musicDao.getMusicCountByArtist(artist.getName()));

                    // Sort letters: a Latin letter gives its uppercase form ("adele" gives "A"), a
                    // digit gives "*" ("2Pac"), and any other first character or an empty name
                    // gives "#" ("Édith").
                    if (name.length() > 0) {
                        char ch = name.charAt(0);
                        if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {

                            artist.setSortLetters(String.valueOf(ch).toUpperCase(Locale.US));

                        } else if (ch >= '0' && ch <= '9') {

                            artist.setSortLetters("*");

                        } else {

                            artist.setSortLetters("#");

                        }

                    } else {

                        artist.setSortLetters("#");
                    }

					// record the first position of each new sort letter for the fast-find index
					if(index == 0){
						sections.add(artist.getSortLetters());
						mPositions.add(index);
					}else if(!artist.getSortLetters().equals(lastSortLetter)){
						sections.add(artist.getSortLetters());
						mPositions.add(index);
					}
					lastSortLetter = artist.getSortLetters();
					index ++;
					artists.add(artist);
				}
			}
			// Cursor and database are both closed before the result goes back to the UI thread.
			cursor.close();

	    	db.close();
			return artists;
		}
		
		@Override
		protected void onPostExecute(List<Artist> result) {			
			super.onPostExecute(result);

			// A null or empty result shows the empty layout and hides the side index.
			if(result != null && result.size() > 0){

				// artists is assigned only here, so search stays unavailable when nothing was
				// loaded.
				AllSingersFragment.this.artists = result;

                tempArtist = result;
				// The adapter receives the task's own references to the section lists, filled in
				// doInBackground.
				allSingersAdapter = new AllSingersAdapter(getActivity(), tempArtist, sections, mPositions);
				allSingersList.setAdapter(allSingersAdapter);

			}else{
				emptyLayout.setVisibility(View.VISIBLE);
				fastFindView.setVisibility(View.GONE);		
			}

			ProDialog.dismiss();
		}
	 }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != artists) {
            artists.clear();
            artists = null;
        }
        if (null != tempArtist) {
            tempArtist.clear();
            tempArtist = null;
        }
        if (null != resultArtist) {
            resultArtist.clear();
            resultArtist = null;
        }
        if (null != sections) {
            sections.clear();
            sections = null;
        }
        if (null != mPositions) {
            mPositions.clear();
            mPositions = null;
        }
    }
}
