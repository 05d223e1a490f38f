/*
 * Records microphone audio as AMR-NB, one temporary segment file per start or resume, then saves
 * the segments as one file registered in MediaStore and in the app's music list. Start, pause and
 * resume in onClick go through startRecord and pauseRecord, which create and release a fresh
 * MediaRecorder each time. Meanwhile a RecordAmplitude task polls the recorder every 100 ms, adds
 * to timeCount and drives the time text and the wave view. isPaused, toRecord, mediaRecorder,
 * recordFiles and timeCount are shared by these paths and by the background task. Stop and save
 * both call stopRecord, while back, a long swipe and reset stop the recorder and then save or
 * discard the segments.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.RecordBgView;
import fenvaro.media.music.coomusicplayer.view.RecordWaveView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra key; its boolean lands in app_flag, which decides whether joining several
	 * segments shows the success message naming the file.
	 */
	public static final String APP_FLAG = "APP_FLAG";

	private ImageView recordStartBtn;
	private ImageView recordStopBtn;

	private LinearLayout stopLayout;
	private RecordBgView recordBgView;
	private RecordWaveView recordWave;
	private TextView recordTime;

	private RelativeLayout standByLayout;
	private ImageView standByIma;

	private ImageButton resetBtn;
	private ImageButton saveBtn;

	private Animation alphaAnim;

	/**
	 * Set from the APP_FLAG extra in onCreate, false when the extra is absent.
	 */
	public boolean app_flag;

	private MediaRecorder mediaRecorder = null;

	/**
	 * Background poller for the current segment; created anew in each startRecord and cancelled
	 * and nulled when recording pauses or stops.
	 */
	private RecordAmplitude recordAmplitude;

	private static final String AUDIO_TYPE = "audio/*";

	/**
	 * True while no segment is being recorded, including before the first start; onClick uses it
	 * to choose between starting and pausing.
	 */
	public boolean isPaused = true;

	/**
	 * Number of wave levels: the amplitude poll scales the recorder's 0..32767 range into 0..10.
	 */
	public static final int MAX_VU_SIZE = 11;

	/**
	 * Recording limit in seconds; once timeCount reaches 300000 ms, onProgressUpdate stops
	 * recording and shows the limit dialog.
	 */
	private int totalCount = 300;

	/**
	 * Absolute paths of the segment files in recording order; an empty list means nothing to save,
	 * which onBackPressed, stopRecord and reset check.
	 */
	private ArrayList<String> recordFiles = null;

	/**
	 * Milliseconds recorded so far across all segments, raised by 100 on the background thread and
	 * read on the UI thread; cleared only by stopRecord after a successful save and by reset.
	 */
	private volatile int timeCount = 0;

	private static final String RECORD_ALBUM = "Music";

	private static final String RECORD_EXTENSION_AMR = ".amr";

	/**
	 * Horizontal drag state for dispatchTouchEvent: the last x and the accumulated rightward
	 * offset of mainLayout.
	 */
	private float mLastX;
	private float distance;

	private RelativeLayout mainLayout;

	/**
	 * Loop condition of RecordAmplitude; cleared before the recorder is stopped so the poll loop
	 * ends after its current sleep.
	 */
	public volatile boolean toRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_fragment);
		SystemUtil.initSystemBar(this);

		// From KitKat on, the status bar view is shown and sized to the system bar height so the
		// content starts below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImageView statusBar = (ImageView) findViewById(R.id.statusBar);
			statusBar.setVisibility(View.VISIBLE);
			statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
		}

		initView();
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// The background comes from MainActivity's blurred bitmap when present, otherwise from its
		// bgBitmap resource id.
		if (MainActivity.blurBg != null) {
			mainLayout.setBackgroundDrawable(new BitmapDrawable(MainActivity.blurBg));
		} else {
			mainLayout.setBackgroundResource(MainActivity.bgBitmap);
		}

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			app_flag = intent.getBooleanExtra(APP_FLAG, false);
		}

		// Created here, before any click can reach startRecord or onBackPressed, which both use
		// it.
		recordFiles = new ArrayList<String>();

		alphaAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.record_standby);

	}

	private void initView() {

		recordStartBtn = (ImageView) findViewById(R.id.recordStartBtn);
		recordStartBtn.setOnClickListener(this);

		recordStopBtn = (ImageView) findViewById(R.id.recordStopBtn);

		stopLayout = (LinearLayout) findViewById(R.id.stopLayout);
		stopLayout.setOnClickListener(this);

		recordBgView = (RecordBgView) findViewById(R.id.recordBgView);
		recordWave = (RecordWaveView) findViewById(R.id.recordWave);
		recordTime = (TextView) findViewById(R.id.recordTime);

		standByLayout = (RelativeLayout) findViewById(R.id.standByLayout);
		standByLayout.setOnClickListener(this);

		standByIma = (ImageView) findViewById(R.id.standByIma);

		resetBtn = (ImageButton) findViewById(R.id.resetBtn);
		saveBtn = (ImageButton) findViewById(R.id.saveBtn);
		resetBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// Until the first start there is nothing to stop, save or reset, so these controls begin
		// disabled; onClick enables them on the first start.
		resetBtn.setEnabled(false);
		saveBtn.setEnabled(false);
		stopLayout.setEnabled(false);
		recordStopBtn.setEnabled(false);
	}

	/**
	 * Creates the recording folder and any missing parents; startRecord calls it before each new
	 * segment file is made.
	 */
	private void checkDirectory() {
		File root = new File(SystemUtil.RECORD_FILEDIR);
		if (!root.exists()) {
			root.mkdirs();
		}
	}

	/**
	 * Any file already at the path is replaced by a new empty one; a failed create is only logged
	 * and the File is still returned.
	 */
	private File createAudioFile(String fileName) {
		File audioFile = new File(SystemUtil.RECORD_FILEDIR + fileName);
		if (audioFile.exists()) {
			audioFile.delete();
		}
		try {
			audioFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return audioFile;
	}

	private boolean startRecord() {

		// The steps follow MediaRecorder's state order: source, output format, encoder, output
		// file (in createNewAudioFile), then prepare and start; calling them out of order throws
		// IllegalStateException.
		recordAmplitude = new RecordAmplitude();

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		checkDirectory();

		// The millisecond timestamp gives each segment its own name; the path is appended to
		// recordFiles before prepare, which is why the failure branch removes the last entry.
		createNewAudioFile("tempAudio_" + getCurrentTimeForLong() + RECORD_EXTENSION_AMR);
		boolean started = false;
		try {
			mediaRecorder.prepare();
			// start() throws as well, for example when the microphone is busy.
			mediaRecorder.start();
			started = true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!started) {
			// Nothing is recorded: the recorder and this segment go, and the screen stays paused.
			mediaRecorder.release();
			mediaRecorder = null;
			new File(recordFiles.remove(recordFiles.size() - 1)).delete();
			isPaused = true;
			toRecord = false;
			recordBgView.start();
			recordStartBtn.setBackgroundResource(R.drawable.record_start);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
			return false;
		}
		// The poller starts only after the recorder is running, so its first getMaxAmplitude call
		// finds a started recorder.
		try {
			recordAmplitude.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Ends the current segment: the poller is stopped first, then the recorder is stopped and
	 * released; the segment file stays in recordFiles for a later save.
	 */
	private void pauseRecord() {
		toRecord = false;
		// cancel(true) interrupts the sleep in doInBackground; the caught InterruptedException
		// lets the loop recheck its condition and exit.
		recordAmplitude.cancel(true);
		recordAmplitude = null;
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
	}

	/**
	 * If recording is still running, the recorder is stopped first so the last segment is closed
	 * before saveRecord merges or renames it. A failed save keeps the segments and the screen as
	 * they are, so the save can be tried again.
	 */
	private void stopRecord() {
		// With no segments, a stop or save click does nothing.
		if (recordFiles.size() > 0) {
			if (!isPaused) {
				isPaused = true;
				toRecord = false;
				if (mediaRecorder != null) {
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
					recordStartBtn.setVisibility(View.GONE);
					standByLayout.setVisibility(View.VISIBLE);
					standByIma.startAnimation(alphaAnim);
					recordBgView.start();
					recordWave.reset();
				}
				recordAmplitude.cancel(true);
				recordAmplitude = null;
			}
			toRecord = false;
			if (!saveRecord(true)) {
				return;
			}
			timeCount = 0;
			recordStartBtn.setVisibility(View.VISIBLE);
			recordStartBtn.setBackgroundResource(R.drawable.record_start);
			standByLayout.setVisibility(View.GONE);
			standByIma.clearAnimation();
			recordBgView.start();
			recordWave.reset();
			saveBtn.setEnabled(false);
			resetBtn.setEnabled(false);
			stopLayout.setEnabled(false);
			recordStopBtn.setEnabled(false);
			recordTime.setText("00:00");
			deleteListRecords();
		}
	}

	/**
	 * With one segment the file is renamed into place. With several, they are joined into one new
	 * file. The title has one-second resolution, and createAudioFile deletes any existing file of
	 * the same name, so two saves within the same second write to the same path. Returns false when
	 * the segments could not be written, and they are kept.
	 */
	private boolean saveRecord(boolean isToExits) {
		if (recordFiles.size() > 0) {
			// The title follows yyyy-MM-dd HH:mm:ss and becomes both the MediaStore TITLE and,
			// with .amr, the file name shown in the success message.
			String title = getCurrentTimeForString();
			String audioFileName = title
					+ RECORD_EXTENSION_AMR;
			File audioFile = createAudioFile(audioFileName);
			Intent data = new Intent();
			data.putExtra("isFlag", true);
			data.putExtra("isRecord", true);
			data.setData(Uri.parse(audioFile.getAbsolutePath()));
			String message = getResources().getString(R.string.record_success);
			message = message.replace("$record",
					audioFileName);

			// When joining, the first segment is copied whole, header included, and each later one
			// without its header, so the result has one header followed by all frames in recording
			// order.
			if (recordFiles.size() > 1) {
				if (audioFile != null) {
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(audioFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
						return false;
					}
					if (fileOutputStream != null) {
						FileInputStream fileInputStream = null;
						File file = null;
						byte[] fileByte = null;
						int length = 0;
						try {
							for (int i = 0; i < recordFiles.size(); i++) {
								file = new File(recordFiles.get(i));
								fileInputStream = new FileInputStream(file);
								// An empty segment gets a zero-length buffer; read then returns 0
								// and nothing is copied from it.
								fileByte = new byte[fileInputStream.available()];
								if (i == 0) {
									while ((length = fileInputStream.read(fileByte)) > 0) {
										fileOutputStream.write(fileByte, 0, length);
									}
								} else {
									// later segments skip their 6-byte AMR header
									fileInputStream.skip(6);
									while ((length = fileInputStream.read(fileByte)) > 0) {
										fileOutputStream.write(fileByte, 0, length);
									}
								}
								fileInputStream.close();
							}
							// The message naming the file appears here only when isToExits and
							// app_flag are both true; a generic save toast follows once the
							// MediaStore insert succeeds.
							if (isToExits && app_flag) {
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						} catch (FileNotFoundException e) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
							return false;
						} catch (IOException e) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
							return false;
						}
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
						}
						deleteListRecords();
					}
				}
			} else {
				// A single segment is moved rather than copied; when it is missing or renameTo
				// returns false, the segment stays in recordFiles and false is returned.
				File file = new File(recordFiles.get(0));
				if (!file.exists()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
					return false;
				}
				if (!file.renameTo(audioFile)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			// From here the segments are gone whatever the MediaStore insert does; a null Uri only
			// shows the failure toast and still returns true.
			deleteListRecords();
			Uri newUri = insertDatabase(title, audioFileName, audioFile);
			if(newUri == null){
				Toast.makeText(this, getResources().getString(R.string.record_fail), Toast.LENGTH_SHORT).show();
			}else{
				Music m = null;
				final String[] projection = {MediaStore.Audio.Media._ID,
											 MediaStore.Audio.Media.TITLE,
											 MediaStore.Audio.Media.DATA,
											 MediaStore.Audio.Media.SIZE,
											 MediaStore.Audio.Media.DURATION,
											 MediaStore.Audio.Media.ALBUM,
											 MediaStore.Audio.Media.ALBUM_ID,
											 MediaStore.Audio.Media.ARTIST};
				
				// Reads the inserted row back so that the Music stored through MusicDao carries
				// the id and values MediaStore assigned; its music name is the title.
				Cursor c = getContentResolver().query(newUri, projection, null, null, null);
				if(c != null){
					if(c.moveToFirst()){
						m = new Music();
						m.setId(c.getInt(c.getColumnIndex(projection[0])));
						m.setTitle(c.getString(c.getColumnIndex(projection[1])));
						m.setMusicName(m.getTitle());
						m.setData(c.getString(c.getColumnIndex(projection[2])));
						m.setSize(c.getLong(c.getColumnIndex(projection[3])));
						m.setDuration(c.getInt(c.getColumnIndex(projection[4])));
						m.setAlbum(c.getString(c.getColumnIndex(projection[5])));
						m.setAlbumId(c.getInt(c.getColumnIndex(projection[6])));
						m.setArtist(c.getString(c.getColumnIndex(projection[7])));
						// The folder path is the parent directory of DATA when that file exists,
						// and empty otherwise, including when DATA is null.
						if (m.getData() != null) {
							File f = new File(m.getData());
							if (f.exists()) {
								m.setFolderPath(f.getParentFile().getAbsolutePath());
							}else{
								m.setFolderPath("");
							}
						} else {
							m.setFolderPath("");
						}
						MusicDao musicDao = new MusicDao(this);
						musicDao.insertMusic(m);
					}
					c.close();
				}
				// The shared in-memory list is updated only when it has been loaded and the row
				// was read back.
				if(m != null && CooApplication.allMusicList != null){
					CooApplication.allMusicList.add(m);
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			}
			
		}
		return true;
	}
	

	/**
	 * Same replace-or-create as createAudioFile, but it also points the recorder at the file and
	 * records its path; it must run after setOutputFormat and before prepare.
	 */
	private void createNewAudioFile(String fileName) {
		File audioFile = new File(SystemUtil.RECORD_FILEDIR + fileName);
		if (audioFile.exists()) {
			audioFile.delete();
		}
		try {
			audioFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (audioFile != null) {
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
			recordFiles.add(audioFile.getAbsolutePath());
		}
	}

	/**
	 * Deletes each listed segment file that still exists, then empties the list; the list is
	 * cleared even when a delete fails.
	 */
	private void deleteListRecords() {
		if (recordFiles.size() > 0) {
			for (String fileStr : recordFiles) {
				File file = new File(fileStr);
				if (file.exists()) {
					file.delete();
				}
			}
			recordFiles.clear();
		}
	}

	/**
	 * Values for the new external audio row: flagged as music only, artist from resources, album
	 * "Music", dates in seconds since the epoch, and DATA set to the saved file's absolute path.
	 */
	private Uri insertDatabase(String title, String audioFileName, File audioFile) {
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Audio.Media.IS_ALARM, "0");
		cv.put(MediaStore.Audio.Media.IS_MUSIC, "1");
		cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, "0");
		cv.put(MediaStore.Audio.Media.IS_PODCAST, "0");
		cv.put(MediaStore.Audio.Media.IS_RINGTONE, "0");
		cv.put(MediaStore.Audio.Media.TITLE, title);
		cv.put(MediaStore.Audio.Media.DISPLAY_NAME, audioFileName);
		cv.put(MediaStore.Audio.Media.MIME_TYPE, AUDIO_TYPE);
		cv.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.record_artist_name));
		cv.put(MediaStore.Audio.Media.ALBUM, RECORD_ALBUM);
		cv.put(MediaStore.Audio.Media.DATE_ADDED,
				(int) (getCurrentTimeForLong() / 1000));
		cv.put(MediaStore.Audio.Media.DATE_MODIFIED,
				(int) (audioFile.lastModified() / 1000));
		cv.put(MediaStore.Audio.Media.DATA,
				audioFile.getAbsolutePath());
		// DURATION is timeCount in milliseconds at save time; for example, 12 s and then 3.4 s of
		// recording give 15400, counted in poll ticks rather than read from the file.
		cv.put(MediaStore.Audio.Media.DURATION, timeCount);
		return getContentResolver().insert(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
	}

	private long getCurrentTimeForLong() {
		return System.currentTimeMillis();
	}

	/**
	 * Local date and time at one-second resolution, used as the title and file name.
	 */
	private String getCurrentTimeForString() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * Stops a running segment without touching recordFiles and shows the standby layout, so a tap
	 * on it resumes; does nothing when already paused.
	 */
	private void stopMediaPlayer() {
		if (!isPaused) {
			isPaused = true;
			toRecord = false;
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				recordStartBtn.setVisibility(View.GONE);
				standByLayout.setVisibility(View.VISIBLE);
				standByIma.startAnimation(alphaAnim);
				recordWave.reset();
			}
			recordAmplitude.cancel(true);
			recordAmplitude = null;
		}
	}

	/**
	 * With segments, a dialog asks whether to save: confirm calls saveRecord, cancel discards the
	 * segments and finishes with RESULT_CANCELED, and dismissing leaves the screen paused. Without
	 * segments, the screen finishes with a slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		stopMediaPlayer();
		if(recordFiles.size() >= 1){
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.crop_exits_title)).setMessage(getResources().getString(R.string.record_exits_no_save)).setPositiveButton(getResources().getString(R.string.crop_exits_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveRecord(true);
				}
				
			}).setNegativeButton(getResources().getString(R.string.crop_exits_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(RESULT_CANCELED);
					deleteListRecords();
					finish();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					recordBgView.start();
					isPaused = true;
					toRecord = false;
				}
			}).create();
			alertDialog.show();
		}else{
			super.onBackPressed();
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.slide_right_out);
		}
	}

	/**
	 * Discards every segment and returns the screen to its initial state; does nothing when no
	 * segment exists.
	 */
	private void reset() {
		if (recordFiles.size() > 0) {
			stopMediaPlayer();
			timeCount = 0;
			recordStartBtn.setVisibility(View.VISIBLE);
			recordStartBtn.setBackgroundResource(R.drawable.record_start);
			standByLayout.setVisibility(View.GONE);
			standByIma.clearAnimation();
			recordBgView.start();
			recordWave.reset();
			saveBtn.setEnabled(false);
			resetBtn.setEnabled(false);
			stopLayout.setEnabled(false);
			recordStopBtn.setEnabled(false);
			recordTime.setText("00:00:00");
			deleteListRecords();
			Toast.makeText(getApplicationContext(), "record_reset_successful", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将时间格式化，从秒->分:秒
	 */
	public String formatTimeForSec(int time) {
		StringBuilder sb = new StringBuilder();
		int minutes = time / 60;
		int seconds = time % 60;
		if (minutes < 10) {
			sb.append("0");
		}
		sb.append(minutes).append(":");
		if (seconds < 10) {
			sb.append("0");
		}
		sb.append(seconds);
		return sb.toString();
	}

	/**
	 * Leaving the screen stops and releases an active recorder; clearing toRecord ends the poll
	 * loop, and the segment stays in recordFiles.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			isPaused = true;
			toRecord = false;
		}
	}

	/**
	 * Swipe to close: horizontal moves shift mainLayout right by the accumulated drag, and the
	 * event is always passed on so child views still get their touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// A leftward drag past the starting point clamps the offset at 0, so the layout never
			// moves left.
			distance += x - mLastX;
			if (distance >= 0) {
				ViewHelper.setTranslationX(mainLayout, distance);
			} else {
				distance = 0;
			}
			mLastX = x;
			break;

		case MotionEvent.ACTION_UP:
			// For example, on a 1080 px wide screen a drag of up to 360 px springs back over 400
			// ms. Anything longer acts as Back.
			if (distance <= SystemUtil.SCREEN_WIDTH / 3) {
				ValueAnimator va = ValueAnimator.ofFloat(distance, 0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(400);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						ViewHelper.setTranslationX(mainLayout, value);
					}
				});
				va.start();
			} else {
				// Back closes the screen, first asking whether to save what was recorded.
				ViewHelper.setTranslationX(mainLayout, 0);
				onBackPressed();
			}
			distance = 0;
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * recordStartBtn toggles between start or resume and pause; standByLayout, shown while paused,
	 * resumes; stop and save both end in stopRecord.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordStartBtn:
			if (isPaused) {
				// The stop, save and reset controls become usable on the first start and stay so
				// until stopRecord or reset disables them.
				if (!stopLayout.isEnabled()) {
					stopLayout.setEnabled(true);
					recordStopBtn.setEnabled(true);
					saveBtn.setEnabled(true);
					resetBtn.setEnabled(true);
				}
				recordBgView.stop();
				isPaused = false;
				toRecord = true;
				recordStartBtn.setBackgroundResource(R.drawable.record_pause);
				// On failure startRecord restores the paused state itself, so only the success
				// toast is handled here.
				if (startRecord()) {
					Toast.makeText(getApplicationContext(), getResources().getString( R.string.record_start), Toast.LENGTH_SHORT).show();
				}
			} else {
				recordBgView.start();
				isPaused = true;
				toRecord = false;
				recordStartBtn.setVisibility(View.GONE);
				standByLayout.setVisibility(View.VISIBLE);
				standByIma.startAnimation(alphaAnim);
				pauseRecord();
				Toast.makeText(getApplicationContext(), getResources().getString( R.string.record_pause), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.standByLayout:
			if (isPaused) {
				recordBgView.stop();
				isPaused = false;
				toRecord = true;
				recordStartBtn.setVisibility(View.VISIBLE);
				standByIma.clearAnimation();
				standByLayout.setVisibility(View.GONE);
				if (startRecord()) {
					Toast.makeText(getApplicationContext(), getResources().getString( R.string.record_continute), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.stopLayout:
			stopRecord();
			break;
		case R.id.resetBtn:
			reset();
			break;
		case R.id.saveBtn:
			stopRecord();
			break;
		default:
			break;
		}
	}

	/**
	 * Background tick loop: every 100 ms it adds 100 to timeCount and publishes the current level
	 * 0..10, and onProgressUpdate applies it on the UI thread.
	 */
	private class RecordAmplitude extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (toRecord && !isCancelled()) {
				try {
					Thread.sleep(100);
					timeCount += 100;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The UI thread may stop and release the recorder at any moment: it is read once,
				// and a recorder no longer recording throws IllegalStateException.
				MediaRecorder recorder = mediaRecorder;
				if (recorder != null) {
					try {
						// For example, a peak of 16384 gives 11*16384/32768 = 5, and the largest
						// value, 32767, gives 10; getMaxAmplitude reports the peak since the
						// previous call.
						int vuSize = (MAX_VU_SIZE * recorder.getMaxAmplitude()) / 32768;
						publishProgress(vuSize);
					} catch (IllegalStateException e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (!isCancelled()) {
				// The time text changes only on whole seconds: at timeCount 2000, count is 2 and
				// "00:02" is shown, while 2100 updates only the wave.
				int count = timeCount / 1000;
				if (count < totalCount) {
					if (timeCount % 1000 == 0) {
						recordTime.setText(formatTimeForSec(count));
					}
					recordWave.update(values[0]);
				} else {
					// At 300 s the segment is stopped and a dialog offers to keep the segments
					// (confirm only dismisses) or to discard them and finish.
					stopMediaPlayer();
					AlertDialog alertDialog = new AlertDialog.Builder(RecordActivity.this).setTitle(getResources().getString(R.string.crop_exits_title)).setMessage(getResources().getString(R.string.record_exits_max)).setPositiveButton(getResources().getString(R.string.crop_exits_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					}).setNegativeButton(getResources().getString(R.string.crop_exits_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setResult(RESULT_CANCELED);
							deleteListRecords();
							finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							recordBgView.start();
							isPaused = true;
						}
					}).create();
					alertDialog.show();
				}
			}
		}
	}
}
