/*
 * Lets the user pick the player's background skin, either a bundled image from a three-column grid
 * or a gallery picture that is blurred and used instead. Grid taps set the background at once. A
 * gallery pick goes through onActivityResult, which finds the picture's thumbnail file, then
 * decodes and blurs it on a worker thread. The worker reports back through mHandler so the view is
 * only changed on the main thread. onBackPressed writes the final choice to MusicPreference and
 * CooApplication.defaultSkin before closing; thumbPath and isExitsFromPhoto are the state shared
 * between these paths.
 */
package fenvaro.media.music.coomusicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.SkinImageAdapter;
import fenvaro.media.music.coomusicplayer.util.Blur;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SkinActivity extends Activity {
    private static final String TAG = SkinActivity.class.getSimpleName();

    private Bitmap mainBg;
    private RelativeLayout skinMainLayout;
    private RecyclerView skinImageLayout;
    private Bitmap blurBg;
    private SkinImageAdapter skinAdapter;


    /**
     * Bundled skins in grid order after the gallery entry: adapter position p shows skinImages[p -
     * 1], so position 1 is skin_bg01 and position 8 is skin_bg9.
     */
    private int[] skinImages = {R.drawable.skin_bg01,R.drawable.skin_bg02,R.drawable.skin_bg3,R.drawable.skin_bg4,R.drawable.skin_bg5,
            R.drawable.skin_bg6,R.drawable.skin_bg7, R.drawable.skin_bg9, R.drawable.skin_bg10, R.drawable.skin_bg11,R.drawable.skin_bg12};

    private String thumbPath = null;
    private boolean isExitsFromPhoto;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                if (blurBg != null) {
                    // Runs on the main thread, which is why the worker hands blurBg over by
                    // message instead of setting the background itself.
                    skinMainLayout.setBackgroundDrawable(new BitmapDrawable(blurBg));
                }
                ProDialog.dismiss();
            } else if (msg.what == 2) {
                ProDialog.dismiss();
            } else if (msg.what == 3) {
                Toast.makeText(SkinActivity.this, R.string.file_no_found, Toast.LENGTH_SHORT).show();
                ProDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_fragment);
        SystemUtil.initSystemBar(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImageView statusBar = (ImageView) findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        initView();
        initData();
    }

    private void initView() {
        skinMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

        // Starts from the blurred bitmap the welcome screen stores in MainActivity.mBlurBitmap, so
        // the screen matches the current skin before anything is chosen.
        skinMainLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), MainActivity.mBlurBitmap));

        skinImageLayout = (RecyclerView)findViewById(R.id.skinImageLayout);
        skinImageLayout.setHasFixedSize(true);
        skinImageLayout.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.titleName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    private void initData() {
        skinAdapter = new SkinImageAdapter(this);
        skinImageLayout.setAdapter(skinAdapter);

        skinAdapter.setOnItemClickListener(new SkinImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the gallery entry; every other position is a bundled skin.
                if (position > 0) {
                    if (blurBg != null) {
                        // Frees the previous gallery bitmap. Clearing thumbPath and
                        // isExitsFromPhoto makes onBackPressed store the bundled skin rather than
                        // the old photo.
                        blurBg.recycle();
                        blurBg = null;
                    }
                    thumbPath = "";
                    isExitsFromPhoto = false;
                    // Example: position 3 gives skinImages[2], skin_bg3. The screen then closes at
                    // once through onBackPressed, which saves the choice.
                    skinMainLayout.setBackgroundResource(skinImages[position - 1]);
                    onBackPressed();
                } else {
                    Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ;
                    picture.setType("image/*");
                    // Request code 100 is the only one onActivityResult handles.
                    startActivityForResult(picture, 100);
                }
            }
        });



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ProDialog.show(this);
            // Uses the last segment of the returned content URI as the image ID; for example, a
            // URI ending in "/media/42" gives "42".
            String imagePath = data.getData().toString();
            int start = imagePath.lastIndexOf("/");
            String imageID = imagePath.substring(start + 1);
            // Looks up the thumbnail row whose IMAGE_ID matches, reading only its DATA column,
            // which holds the thumbnail's file path.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA}, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                    new String[]{imageID}, null);

            // A picture without a thumbnail row leaves no path, not the one of an earlier pick.
            thumbPath = null;
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToNext()) {
                thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            }
            if (cursor != null) {
                cursor.close();
            }

            // Both a missing row and an empty path end in the toast below, without starting the
            // worker.
            if (thumbPath != null && !thumbPath.isEmpty()) {
                // Decoding and blurring are slow, so they run on the shared executor while the
                // progress dialog stays up.
                ThreadExecutorUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap blurred = null;
                        InputStream inStream = null;
                        try {
                            try {
                                inStream = new FileInputStream(thumbPath);
                            } catch (FileNotFoundException e) {
                                // The file listed for the thumbnail may no longer exist. Both
                                // flags are reset so onBackPressed does not save a dead path, and
                                // message 3 tells the user.
                                isExitsFromPhoto = false;
                                thumbPath = null;
                                mHandler.sendEmptyMessage(3);
                                return;
                            }
                            if (inStream != null) {
                                Bitmap bg = BitmapFactory.decodeStream(inStream);
                                // Blur.doBlur produces the blurred copy from the decoded bitmap;
                                // decodeStream gives null if the file is not an image.
                                blurred = Blur.doBlur(SkinActivity.this, bg, 5, true);
                            }

                        } finally {
                            // Closes the stream whether or not decoding threw; a failure to close
                            // is ignored because the bitmap is already read.
                            try {
                                if (inStream != null) {
                                    inStream.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                        if (blurred != null) {
                            // blurBg is set before message 1 is sent, so the handler finds it. A
                            // saved default skin of -1 together with the path marks a custom photo
                            // skin.
                            blurBg = blurred;
                            isExitsFromPhoto = true;
                            MusicPreference musicPreference = new MusicPreference(SkinActivity.this);
                            musicPreference.saveDefaultSkin(-1);
                            musicPreference.saveMySkin(thumbPath);
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // A picture that cannot be decoded is refused like a missing one.
                            isExitsFromPhoto = false;
                            thumbPath = null;
                            mHandler.sendEmptyMessage(3);
                        }
                    }
                });
            } else {
                ProDialog.dismiss();
                Toast.makeText(this, R.string.file_no_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Saves only when something changed. That means either the adapter's skin index is valid
        // and differs from the application-wide one, or a photo path is set. For example, index 2
        // against a current 2 with no path saves nothing.
        if ((skinAdapter.getDefaultSkin() >= 0 && skinAdapter.getDefaultSkin() != CooApplication.defaultSkin) ||
                (thumbPath != null && !thumbPath.isEmpty())) {
            CooApplication.defaultSkin = skinAdapter.getDefaultSkin();
            MusicPreference musicPreference = new MusicPreference(this);
            // For a photo the skin index is stored as -1 with the path. Otherwise the index is
            // stored and the path is cleared so the old photo is not reloaded.
            if (isExitsFromPhoto) {
                musicPreference.saveDefaultSkin(-1);
                musicPreference.saveMySkin(thumbPath);
            } else {
                musicPreference.saveDefaultSkin(skinAdapter.getDefaultSkin());
                musicPreference.saveMySkin("");
            }
        }
        this.finish();
        this.overridePendingTransition(0,R.anim.slide_right_out);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Drops the references to the bitmaps when the screen stops being visible.
        mainBg = null;
        blurBg = null;
    }
}
