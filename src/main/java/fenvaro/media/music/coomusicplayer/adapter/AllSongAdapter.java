/*
 * Serves a fixed array of fragments to a ViewPager as titled pages for all music, artists and
 * albums, with the titles read from resources once in the constructor.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

public class AllSongAdapter extends FragmentStatePagerAdapter{
	Fragment[] fs = null;
	String[] titles = null;
	public AllSongAdapter(FragmentManager fm,Fragment[] fs,Context context) {
		super(fm);
		this.fs = fs;
		this.titles = new String[3];
		titles[0] = context.getResources().getString(R.string.all_music);
		titles[1] = context.getResources().getString(R.string.artist);
		titles[2] = context.getResources().getString(R.string.albums);
	}

	@Override
	public int getCount() {
		// A null array gives no pages.
		return fs == null ? 0 : fs.length;
	}

	@Override
	public Fragment getItem(int position) {
		return fs[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// Tells the pager that every fragment keeps its place, so notifyDataSetChanged does not
		// recreate the pages.
		return POSITION_UNCHANGED;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
