/*
 * Shows every album from the local music database as a scrollable list with a side letter index, a
 * sliding search bar and a banner ad. onActivityCreated starts MyAsync, which reads the albums off
 * the main thread and computes letter sections; onPostExecute then builds the adapter. albums
 * always holds the full list, while tempAlbums is whatever the adapter is showing: either albums
 * itself or resultAlbums after a search. The letter index, item clicks and search all index into
 * tempAlbums, so they stay in step with the rows on screen.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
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

import fenvaro.media.music.coomusicplayer.adapter.AllAlbumsAdapter;
import fenvaro.media.music.coomusicplayer.dao.DBOpenHelper;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.entity.Album;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.view.FastFindContactView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllbumsFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout emptyLayout;
    private FastFindContactView fastFindView;
    private TextView letter;
    private List<Album> albums;
    private List<Album> resultAlbums;
    private List<Album> tempAlbums;
    private List<String> sections;
    private List<Integer> mPositions;
    private AllAlbumsAdapter allAlbumsAdapter;
    private ListView albumsList;
    private int playBottomHeight;

    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private TextView searchCancel;
    private TextView titleName;
    private ImageView back;
    private ImageView searchButton;

    public AllbumsFragment() {
        // Hands the localized title and the layout to BaseFragment, which may inflate the view
        // itself in onCreateView.
        super(MainActivity.rs.getString(R.string.all_album), R.layout.albums_fragment);
    }

    /**
     * Stores bottomHeight so that onCreateView can pad the layout by that amount; it must be set
     * before the view is created.
     */
    public static AllbumsFragment getInstance(Bitmap blurBitmap, int bottomHeight) {
        AllbumsFragment albumsFragment = new AllbumsFragment();
        albumsFragment.playBottomHeight = bottomHeight;
        return albumsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment may return null, so the layout is inflated here as a fallback.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v == null) {
            v = inflater.inflate(R.layout.albums_fragment, container, false);
        }
        RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
        // Uses the blurred background bitmap when MainActivity has one, and the plain background
        // resource otherwise.
        if (MainActivity.blurBg != null) {
            mainLayout.setBackgroundDrawable(new BitmapDrawable(MainActivity.blurBg));
        } else {
            mainLayout.setBackgroundResource(MainActivity.bgBitmap);
        }
        // Bottom padding equal to the player bar height keeps the last rows of the list from
        // sitting under that bar.
        mainLayout.setPadding(0, 0, 0, playBottomHeight);
        albumsList = (ListView) v.findViewById(R.id.albumsList);
        emptyLayout = (RelativeLayout) v.findViewById(R.id.emptyLayout);
        fastFindView = (FastFindContactView) v.findViewById(R.id.fastFindView);
        letter = (TextView) v.findViewById(R.id.letter);
        searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
        searchButton = (ImageView) v.findViewById(R.id.searchButton);
        back = (ImageView) v.findViewById(R.id.skinBackBtn);
        back.setOnClickListener(this);
        titleName = (TextView) v.findViewById(R.id.titleName);
        titleName.setOnClickListener(this);
        searchCancel = (TextView) v.findViewById(R.id.searchCancel);
        searchEdit = (EditText) v.findViewById(R.id.searchEdit);
        searchButton.setOnClickListener(this);
        searchCancel.setOnClickListener(this);

        AdView bannerView = new AdView(getActivity());
        bannerView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerView.setAdSize(AdSize.SMART_BANNER);
        // The ad container stays as the layout defines it until onAdLoaded makes it visible, so a
        // failed load leaves no empty banner space.
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.adView);
        layout.addView(bannerView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress dialog is dismissed in onPostExecute once loading ends, whether or not any
        // albums were found.
        ProDialog.show(getActivity());
        ProDialog.setCancelable(true);
        // These lists must exist before MyAsync is constructed, because the task copies the
        // references in its field initializers.
        sections = new ArrayList<String>();
        mPositions = new ArrayList<Integer>();

        new MyAsync().execute();

        fastFindView.setOnLetterChangeListener(new FastFindContactView.OnLetterChangeListener() {
            @Override
            public void onLetterDismiss() {
                letter.setVisibility(View.GONE);
            }

            @Override
            public void onLetterChanged(String s) {
                // The preview letter is shown on the first change and hidden again by
                // onLetterDismiss.
                if (letter.getVisibility() == View.GONE) {
                    letter.setVisibility(View.VISIBLE);
                }
                letter.setText(s);
                if (allAlbumsAdapter != null) {
                    // The adapter maps a letter to the row where that section starts.
                    int position = allAlbumsAdapter.getSectionForLetter(s);
                    // The bound is checked against tempAlbums, the list on screen, which after a
                    // search can be shorter than the list the sections were computed from.
                    if (position >= 0 && position < tempAlbums.size()) {
                        albumsList.setSelection(position);
                    }
                }
            }
        });
        albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collects the tracks whose album name equals the clicked album's name. An album
                // with no matching tracks opens with an empty list.
                ProDialog.show(getActivity());
                List<Music> musics = new ArrayList<Music>();
                String albumName = tempAlbums.get(position).getName();
                if (CooApplication.allMusicList != null) {
                    for (Music m : CooApplication.allMusicList) {
                        if (albumName.equals(m.getAlbum())) {
                            musics.add(m);
                        }
                    }
                }
                ProDialog.dismiss();
                MainActivity main = (MainActivity) getActivity();
                // Opens the track list titled with the album name, passing -1 as the last
                // argument.
                main.addAllMusicFragment(tempAlbums.get(position).getName(), musics, -1);
            }
        });
        // Created after the task starts but on the main thread, and before any search can run,
        // because toSearch does nothing until albums is set.
        resultAlbums = new ArrayList<Album>();
        searchEdit.addTextChangedListener(mTextWatcher);
    }

    private class MyAsync extends AsyncTask<Void, Integer, Void> {
        // The task keeps its own references to the lists, which onDestroy may null while it runs.
        private final List<String> sections = AllbumsFragment.this.sections;
        private final List<Integer> mPositions = AllbumsFragment.this.mPositions;

        @Override
        protected Void doInBackground(Void... params) {
            DBOpenHelper dbHelper = new DBOpenHelper(getActivity());
            MusicDao musicDao = new MusicDao(dbHelper);
            List<Album> tempAlbums = null;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // One row per album_id, ordered by album name with upper and lower case together. The
            // sort-letter sections below depend on this order to keep equal keys together.
            Cursor cursor = db.query("cooMusic", new String[]{"album_id", "album"}, null, null, "album_id", null, "album collate nocase asc");
            // When the query returns no rows, tempAlbums stays null, and onPostExecute shows the
            // empty layout instead of a list.
            if (cursor != null && cursor.getCount() > 0) {
                int index = 0;
                String lastCh = "";
                tempAlbums = new ArrayList<Album>();
                while (cursor.moveToNext()) {
                    Album album = new Album();
                    album.setId(cursor.getInt(cursor.getColumnIndex("album_id")));
                    String albumName = cursor.getString(cursor.getColumnIndex("album"));
                    album.setName(albumName);
                    // Runs one count query per album through MusicDao to fill the track number.
                    album.setNum(musicDao.getMusicCountBtAlbumID(cursor.getInt(cursor.getColumnIndex("album_id"))));
                    // ASCII letters become their upper-case letter, a leading digit becomes "*",
                    // and anything else, including an empty name, becomes "#". For example, "abba"
                    // gives "A" and "2night" gives "*".
                    if (albumName.length() > 0) {
                        char ch = albumName.charAt(0);
                        if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                            album.setSortLetters(String.valueOf(ch).toUpperCase(Locale.US));
                        } else if (ch >= '0' && ch <= '9') {
                            album.setSortLetters("*");
                        } else {
                            album.setSortLetters("#");
                        }
                    } else {
                        album.setSortLetters("#");
                    }

                    // record the first position of every new sort letter for the fast index
                    if (index == 0) {
                        sections.add(album.getSortLetters());
                        mPositions.add(index);
                    } else {
                        if (!album.getSortLetters().equals(lastCh)) {
                            sections.add(album.getSortLetters());
                            mPositions.add(index);
                        }
                    }
                    lastCh = album.getSortLetters();
                    tempAlbums.add(album);
                    index++;
                }
            }
            cursor.close();
            db.close();
            // albums and tempAlbums start out as the same list object, so clearing one clears the
            // other until a search swaps tempAlbums to resultAlbums.
            albums = tempAlbums;
            AllbumsFragment.this.tempAlbums = tempAlbums;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Here tempAlbums is the fragment field assigned at the end of doInBackground.
            // sections and mPositions are the task's own copies of the lists it filled.
            if (tempAlbums != null && tempAlbums.size() > 0) {
                allAlbumsAdapter = new AllAlbumsAdapter(getActivity(), tempAlbums, sections, mPositions);
                albumsList.setAdapter(allAlbumsAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                fastFindView.setVisibility(View.GONE);
            }
            ProDialog.dismiss();
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit reruns the whole filter over the full album list with the current text.
            toSearch(String.valueOf(s));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The match is a case-insensitive substring test on the album name, so an empty query matches
     * every album. resultAlbums is cleared and refilled in place, which means the adapter keeps
     * the same list object across keystrokes. Nothing happens until the background load has set
     * albums.
     */
    private void toSearch(String title) {
        if (albums != null) {
            title = title.toLowerCase();
            resultAlbums.clear();
            for (Album a : albums) {
                if (a.getName().toLowerCase().contains(title)) {
                    resultAlbums.add(a);
                }
            }
            tempAlbums = resultAlbums;
            allAlbumsAdapter.setData(tempAlbums);
            allAlbumsAdapter.notifyDataSetChanged();
        }
    }

    private void showSearchLayout() {
        // Search opens only when there is at least one album; otherwise a toast reports that there
        // are none.
        if (albums != null && albums.size() > 0) {
            back.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            final float x = searchButton.getX();
            // Slides the search bar from the search button's x position to 0 over 400 ms.
            ValueAnimator anim = ValueAnimator.ofFloat(x, 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationX(searchLayout, val);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is toggled only after the slide ends, so it comes up once the
                    // bar is in place.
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
            // Focus is requested so that typed text goes into the search field.
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
        } else {
            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_album), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideSearchLayout() {
        final float x = searchButton.getX();
        // Reverses the slide, from 0 back to the search button's x position.
        ValueAnimator anim = ValueAnimator.ofFloat(0, x);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                ViewHelper.setTranslationX(searchLayout, val);
                // The back button and title come back once the bar passes the halfway point,
                // rather than waiting for the end.
                if (val > x / 2) {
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
                // The search button returns and the bar is hidden only after the slide finishes.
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
        // This must run before tempAlbums is reset. Clearing the text fires the watcher, which
        // points tempAlbums at resultAlbums again; the next two lines then restore the full list
        // and empty the results.
        searchEdit.setText("");
        tempAlbums = albums;
        resultAlbums.clear();
        allAlbumsAdapter.setData(tempAlbums);
        allAlbumsAdapter.notifyDataSetChanged();
        // Uses the application context, so the keyboard can be hidden even while the slide is
        // still running.
        InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // The back button and the title share one action, returning through MainActivity.onBack.
        switch (v.getId()) {
            case R.id.searchButton:
                showSearchLayout();
                break;
            case R.id.searchCancel:
                hideSearchLayout();
                break;
            case R.id.skinBackBtn:
            case R.id.titleName:
                MainActivity main = (MainActivity) getActivity();
                main.onBack();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard so it does not stay open after the fragment is no longer visible.
        InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each list is emptied before its reference is dropped. Because albums and tempAlbums can
        // be the same object, the tempAlbums check may find a list that has already been cleared.
        if (albums != null) {
            albums.clear();
            albums = null;
        }
        if (tempAlbums != null) {
            tempAlbums.clear();
            tempAlbums = null;
        }
        if (resultAlbums != null) {
            resultAlbums.clear();
            resultAlbums = null;
        }
        if (sections != null) {
            sections.clear();
            sections = null;
        }
        if (mPositions != null) {
            mPositions.clear();
            mPositions = null;
        }
    }
}
