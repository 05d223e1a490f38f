/*
 * Holds three pages in a ViewPager: AllMusicFragment, AllArtistFragment and AllAlbumFragment.
 * getInstance stores a Handler, which is passed only to AllMusicFragment. Views are found in
 * onCreateView, while the pages and click wiring are built in onActivityCreated, once the activity
 * and the child fragment manager are ready. The title and search views take AllMusicFragment as
 * their click listener, so that page decides what those clicks do.
 */
package fenvaro.media.music.coomusicplayer;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenvaro.media.music.coomusicplayer.adapter.AllSongAdapter;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

/**
 * All songs, artists and albums as three pages. The title goes back and the search button opens
 * the search, through AllMusicFragment's own click cases.
 */
public class AllSongFragment extends Fragment {

    /**
     * Set only by getInstance. A fragment made with the plain constructor keeps it null and passes
     * null on to AllMusicFragment.
     */
    private Handler targetHandler;
    private View allSongLayout;
    private ViewPager pager;
    private View titleName;
    private View searchButton;

    public static AllSongFragment getInstance(Handler targetHandler) {
        AllSongFragment fragment = new AllSongFragment();
        fragment.targetHandler = targetHandler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.allsong_fragment, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = v.findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        allSongLayout = v.findViewById(R.id.allSongLayout);
        pager = (ViewPager) v.findViewById(R.id.allSongPager);
        titleName = v.findViewById(R.id.titleName);
        searchButton = v.findViewById(R.id.searchButton);
        v.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBack();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CooApplication app = (CooApplication) getActivity().getApplication();
        app.setBackgroundDrawable(allSongLayout);
        AllMusicFragment allMusic = AllMusicFragment.getInstance(targetHandler);
        Fragment[] fs = {allMusic, new AllArtistFragment(), new AllAlbumFragment()};
        // A limit of two (pages minus one) keeps all three pages alive, so swiping never destroys
        // and rebuilds a page.
        pager.setOffscreenPageLimit(fs.length - 1);
        // The child fragment manager makes the pages belong to this fragment, so they are hidden
        // and popped together with it.
        pager.setAdapter(new AllSongAdapter(getChildFragmentManager(), fs, getActivity()));
        // AllMusicFragment is itself a View.OnClickListener; it tells the title and the search
        // button apart in its own onClick.
        titleName.setOnClickListener(allMusic);
        searchButton.setOnClickListener(allMusic);
    }
}
