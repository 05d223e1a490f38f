package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (MainFragment): its counts and a new playlist from the add card. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.start(Host.writeWavs(tmp.newFolder("music"), 3000,
                "Alpha/First/A1.wav", "Alpha/First/A2.wav", "Beta/Second/B1.wav"));
    }

    @Test
    public void countsSongsFoldersPlaylistsAndRecentPlays() {
        assertEquals("3", Host.text(main, R.id.allNumTxt));
        assertEquals("2", Host.text(main, R.id.folderNumTxt));
        assertEquals("1", Host.text(main, R.id.numTxt));
        assertEquals("0", Host.text(main, R.id.recentNumTxt));

        // Playing a song records it; back on the home screen the recent count reads it.
        main.findViewById(R.id.bottomPlay).performClick();
        Host.settle();
        main.findViewById(R.id.allMusicBtn).performClick();
        Host.idle(300);
        main.onBackPressed();
        Host.idle(300);
        assertEquals("1", Host.text(main, R.id.recentNumTxt));
    }

    /**
     * With six playlists only the first cards show at start. A holder reused for card 0 while card
     * 5's art lookup runs keeps card 0's look; a list given its adapter again loads the art again.
     */
    @Test
    public void cardsFollowReusedHoldersAndAReattachedList() {
        for (int i = 0; i < 5; i++) {
            new SongListDao(main).insert("P" + i);
        }
        main = Host.launch().get();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.playLists);
        RecyclerView.Adapter adapter = cards.getAdapter();
        RecyclerView.ViewHolder reused = cards.getChildViewHolder(Host.row(cards, 5));
        adapter.bindViewHolder(reused, 0);
        Host.settle();
        assertEquals(R.drawable.home_button05_bg_selector, background(reused.itemView));

        cards.setAdapter(null);
        cards.setAdapter(adapter);
        Host.row(cards, 0);
        Host.settle();
        assertEquals(R.drawable.home_button05_bg_selector, background(Host.row(cards, 0)));
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void addCardMakesPlaylistAndRefusesEmptyAndLongNames() {
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.playLists);
        Host.row(cards, 1).performClick();
        Host.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();

        // A blank name is refused with a toast and the dialog stays open.
        edit.setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(main.getString(R.string.list_no_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, CooApplication.songLists.size());

        // A name of 200 characters does not go in whole: the field keeps the first 100.
        edit.setText(new String(new char[200]).replace('\0', 'x'));
        assertEquals(100, edit.getText().length());

        edit.setText(" Road trip ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.add_success) + "Road trip", ShadowToast.getTextOfLatestToast());
        assertEquals(2, CooApplication.songLists.size());
        SongList road = CooApplication.songLists.get(1);
        assertEquals("Road trip", road.getTitle());
        assertEquals("2", Host.text(main, R.id.numTxt));
        View card = Host.row(cards, 1);
        assertEquals("Road trip", ((TextView) card.findViewById(R.id.playNameTxt)).getText().toString());
        assertEquals("0", ((TextView) card.findViewById(R.id.playNumTxt)).getText().toString());
        assertEquals(3, cards.getAdapter().getItemCount());

        // The entity carries the id of the stored playlist, which a reload finds under that name.
        new SongListDao(main).getAllSongList();
        assertEquals(road.getId(), CooApplication.songLists.get(1).getId());
        assertEquals("Road trip", CooApplication.songLists.get(1).getTitle());
    }
}
