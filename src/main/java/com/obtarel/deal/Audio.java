/*
 * Static bridge between the native "deal" library and Android audio. SetActivity must run first:
 * it stores the Activity that every other call checks for null, creates the shared MediaPlayer and
 * MusicFileList once, and calls into native code. The music player scans MediaStore for tracks and
 * plays a random one. When a track ends, MusicFileList's completion callback calls musicPlayerPlay
 * again, which chains random tracks. Other methods report device audio state and paths to the
 * native side, and the static initializer loads the library before any native method runs.
 */
package com.obtarel.deal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Random;

public class Audio {
    private static AssetManager mAssetManager;
    private static Activity mClientActivity;
    private static boolean mActivityWasSet;

    private static MediaPlayer mMediaPlayer;
    private static MusicFileList mMusicFileList;
    /**
     * Threshold compared against the device SDK level in the property getters below.
     */
    private static int mCheckPropertiesAllowedAPILevel = 17;


    /**
     * Player and list are created only while both are null, so repeated calls keep the existing
     * player and its track list.
     */
    public static void SetActivity(Activity activity, boolean resetClient) {
        mClientActivity = activity;
        mActivityWasSet = true;
        // Native reset, run only on request and before the player setup below.
        if (resetClient)
            resetClientThread();

        if (mMediaPlayer == null && mMusicFileList == null) {
            mMediaPlayer = new MediaPlayer();
            mMusicFileList = new MusicFileList(mMediaPlayer);
        }

        // Native call made after the activity is stored, so the getters it may call back into see
        // a non-null activity.
        tryGettingLowLevelAudioParams();
    }

    public static void SetRenderingPauseState(boolean state)
    {
        if(state)
            pauseRendering();
        else
            unpauseRendering();
    }



    /**
     * Returns the device's SDK_INT, boxed as an Integer.
     */
    public static Integer CheckAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean ImplementsAudioLowLatency() {
        if (mClientActivity == null)
            return false;
        if (CheckAPILevel() >= mCheckPropertiesAllowedAPILevel) {
            return false;
        }
        return false;
    }

    public static String getNativeSampleRate() {
        if (mClientActivity == null)
            return null;

        if (CheckAPILevel() >= mCheckPropertiesAllowedAPILevel) {
            String nativeSampleRate = "";

            return nativeSampleRate;
        }
        return "";
    }

    public static String getFramesPerBuffer() {
        if (mClientActivity == null)
            return null;
        if (CheckAPILevel() >= mCheckPropertiesAllowedAPILevel) {
            String nativeFramesPerBuffer = "";

            return nativeFramesPerBuffer;
        }
        return "";
    }


    /**
     * Passing true leaves other music alone; false sends the music service a "pause" command
     * broadcast, but only while other music is active.
     */
    public static void audioSetUserMusicPreference(boolean prefer) {
        if (mClientActivity == null)
            return;
        if (prefer)
            return;
        AudioManager audioManager = (AudioManager) mClientActivity.getApplicationContext().getSystemService( Context.AUDIO_SERVICE );
        if( audioManager.isMusicActive() ) {
            Intent intent = new Intent(mMediaServiceCommand);
            intent.putExtra("command", "pause");
            mClientActivity.sendBroadcast(intent);
        }
    }

    /**
     * False without an activity; otherwise asks AudioManager whether any music is currently
     * playing.
     */
    public static boolean audioIsUserMusicActive() {
        if (mClientActivity == null)
            return false;
        AudioManager audioManager = (AudioManager) mClientActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isMusicActive();
    }

    //
    // Music player
    //
    private static final String mMediaServiceCommand = "com.android.music.musicservicecommand";
    /**
     * Adds every MediaStore audio track to the play list; musicPlayerPlay does nothing until this
     * finds at least one.
     */
    public static void musicPlayerReadLibrary() {
        findAllAudioItems();
    }

    public static void musicPlayerPlay() {
        // The non-null player check also guarantees the list exists, since SetActivity creates
        // both together.
        if (mMediaPlayer != null && mMusicFileList.Size() > 0) {
            try {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
            } catch (Exception err) {
                err.printStackTrace();
                System.out.println("DeAL Audio in musicPlayerPlay() stop");
            }

            Random r = new Random();
            // Picks a uniform random index into the current list; with 3 tracks it is 0, 1 or 2.
            int randidx = Math.abs(r.nextInt ()) %  mMusicFileList.Size ();
            System.out.println("randidx: " + randidx);

            MusicFile mediaFile = mMusicFileList.Get(randidx);
            if (mediaFile != null) {
                try {
                    // reset is needed before setDataSource whenever the player already held a
                    // track; prepare runs synchronously before start.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(mediaFile.mPath);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (Exception err) {
                    err.printStackTrace();
                    System.out.println("DeAL Audio in musicPlayerPlay()");
                    if (!mMusicFileList.isEmpty()) {
                        System.out.println("retried mediaplayer");
                        // The failing track is dropped and another random pick follows: with 3
                        // tracks, a failure at index 1 leaves 2 and retries. The Size() > 0 guard
                        // ends the recursion once every track has failed.
                        mMusicFileList.Remove(randidx);
                        musicPlayerPlay();
                    }
                }
            }

        }
    }

    public static void musicPlayerPause() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
        } catch (Exception err) {
            err.printStackTrace();
            System.out.println("DeAL Audio in musicPlayerPause()");
        }
    }

    /**
     * Calls start with no state check; an exception from a player that cannot resume is caught and
     * logged.
     */
    public static void musicPlayerResume()
    {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception err) {
                err.printStackTrace();
                System.out.println("DeAL Audio in musicPlayerPlay()");
            }
        }
    }

    public static void musicPlayerStop() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
        } catch (Exception err) {
            err.printStackTrace();
            System.out.println("DeAL Audio in musicPlayerStop()");
        }
    }

    /**
     * Queries external audio sorted by title and turns each row into a MusicFile: title, file
     * path, artist, album, id and duration.
     */
    private static void findAllAudioItems() {
        if (mClientActivity == null)
            return;

        Cursor audioCursor = mClientActivity.getApplicationContext().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE);
        if (audioCursor != null) {
            while (audioCursor.moveToNext()) {
                MusicFile playFile = new MusicFile();
                playFile.mFilename = audioCursor.getString(audioCursor.getColumnIndex( MediaStore.Audio.Media.TITLE ));
                playFile.mPath = audioCursor.getString(audioCursor.getColumnIndex( MediaStore.Audio.Media.DATA ));
                playFile.mArtist = audioCursor.getString(audioCursor.getColumnIndex( MediaStore.Audio.Media.ARTIST ));
                playFile.mAlbum= audioCursor.getString(audioCursor.getColumnIndex( MediaStore.Audio.Media.ALBUM ));
                playFile.mId = audioCursor.getLong(audioCursor.getColumnIndex( MediaStore.Audio.Media._ID ));
                playFile.mTime = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION) );
                if( mMusicFileList != null )
                {
                    System.out.println("Adding music file: " + playFile.mFilename);
                    mMusicFileList.Add(playFile);
                }
            }
            // The cursor is closed only after all rows are read; a null cursor means no rows were
            // added.
            audioCursor.close();
        }
    }

    /**
     * Returns the "deal_recorder" folder under public Downloads, with a trailing separator so a
     * file name can be appended directly.
     */
    public static String getExternalStoragePublicDirectory() {
        if (mClientActivity == null)
            return null;
        // Subdirectory of the public downloads directory, created if missing
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "deal_recorder");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Cached on first use with an activity set; later SetActivity calls do not replace it.
     */
    public static AssetManager getAssetManager() {
        if (mClientActivity != null && mAssetManager == null) {
            mAssetManager = mClientActivity.getAssets();
        }
        return mAssetManager;
    }


    /**
     * Logs, then reports true to the caller.
     */
    public static boolean audioCalledFromNDK() {
        System.out.println("audioCalledFromNDK");
        return true;
    }

    private static native void unpauseRendering();
    private static native void pauseRendering();
    private static native void resetClientThread();

    private static native void tryGettingLowLevelAudioParams();

    public native String audioSaysHelloJNI();

    static {
        // Runs on class load, so every native method below is bound before first use; if the
        // library is missing, class initialization fails.
        System.loadLibrary("deal");
    }


}
