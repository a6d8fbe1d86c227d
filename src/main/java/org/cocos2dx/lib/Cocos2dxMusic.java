/*
 * Plays one background music track through Android MediaPlayer in three ways: a plain start with
 * optional looping, an intro track followed by a looping main track, and a manual loop between two
 * points of one file. Loop-point mode keeps two players on the same file and a repeating Timer
 * whose task, manualPlayLoop, starts them in turn from the loop start while turning down and
 * rebuilding the other one. Pause and resume work through mPaused, mRequestPath and
 * pausedLoopPointTick, so requests made while paused are replayed on resume and a loop-point track
 * restarts from its saved position. Fades step an integer volume between 0 and 100 on Timer
 * threads and map it to a logarithmic player volume. Players are prepared asynchronously, so most
 * playback starts inside onPrepared callbacks, and timer tasks change the same fields from their
 * own threads.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.ralnevan.android.sphybrid.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Cocos2dxMusic {

    private static final String TAG = "Cocos2dxMusic";

    /**
     * Application context, used only to open asset files and to list the bgm_ogg asset folder.
     */
    private final Context mContext;

    /**
     * Bounds for MediaPlayer volume levels and for the stored left and right volumes.
     */
    private static final float FLOAT_VOLUME_MAX = 1.0F;
    private static final float FLOAT_VOLUME_MIN = 0.0F;
    /**
     * Bounds of the integer fade step iVolume; a full fade moves it across all 100 steps.
     */
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;

    /**
     * Stored user volume, 0..1; new players take it in createMediaplayer and fades scale their
     * level by it.
     */
    private float mLeftVolume;
    private float mRightVolume;
    /**
     * Main player; null when no track is loaded, after a failed creation, or after stop, pause in
     * loop-point mode or an IllegalStateException in isBackgroundMusicPlaying has released it.
     */
    private MediaPlayer mBackgroundMediaPlayer = null;
    /**
     * Second player: the intro prepared by checkIntroFile, or the alternate player on the same
     * file in loop-point mode.
     */
    private MediaPlayer mIntroMediaPlayer = null;

    /**
     * Shared timer: either the one-shot start of the main track after the intro, or the repeating
     * manualPlayLoop schedule.
     */
    private Timer mIntroTimer = null;
    /**
     * 0 after plain or intro playback, -1 while loop-point playback runs, 1 for a loop-point
     * request made while paused, and otherwise the millisecond position saved by a pause during
     * loop-point playback.
     */
    private int pausedLoopPointTick = 0;
    /**
     * Loop-point mode only: true when manualPlayLoop last started mIntroMediaPlayer, so the next
     * tick starts the main player; false means the reverse.
     */
    private boolean mIntroLoopCnt = false;

    /**
     * True before any playback and after stopBackgroundMusic; while true, resumeBackgroundMusic
     * only clears mPaused. end() does not reset it.
     */
    private boolean isStopped = true;

    /**
     * Set by pauseBackgroundMusic and cleared by resume and the play methods; while set, play
     * requests are stored instead of started.
     */
    private boolean mPaused;
    /**
     * Path the main player was last created for; null means no track since construction or end().
     */
    private String mCurrentPath;
    /**
     * Latest play request made while paused, replayed by resume; the play methods clear it.
     */
    private String mRequestPath;
    /**
     * Loop flag stored together with mRequestPath.
     */
    private boolean mRequestLoop;

    /**
     * Computed once in the constructor and only read back through isOggFile.
     */
    private boolean isOggFile;
    /**
     * Fade step 0..100 shared by play, pause, stop and restart, so fades running at the same time
     * step the same value.
     */
    private int iVolume;
    /**
     * Intro queue; addPlayMusiclist keeps it to one entry, and checkIntroFile or
     * stopBackgroundMusic empties it.
     */
    private ArrayList<String> mutableArray = new ArrayList<String>();

    // 시작지점과 루프길이 변수
    private float mStartLoopPoint;
    /**
     * Both loop values are kept in milliseconds, while their setters take seconds.
     */
    private float mLoopDuration;
    /**
     * Set while a WebView-triggered pause is active; pause and resume do nothing until
     * resumeBackgroundMusicFromWebView clears it.
     */
    private boolean mPausedFromWebView;

    /**
     * Resets all playback fields, then checks the assets once for an ogg music folder.
     */
    public Cocos2dxMusic(Context context) {
        this.mContext = context;
        this.initData();
        isOggFile = isOggFileFromAssets();
    }

    /**
     * Creates a player for path and starts preparing it without playing it. The same path is
     * skipped while mCurrentPath matches, a call while paused only records the request, and later
     * play calls replace this player with their own.
     */
    public void preloadBackgroundMusic(final String path) {
        // While paused, only the newest requested path is kept in mRequestPath.
        if (mPaused)
            {
                mRequestPath = path;
                return;
            }
        mRequestPath = null;
        // preload new background music
        // Check if the same background music is played.
        if ((mCurrentPath == null) || (!mCurrentPath.equals(path))) {
            // Stop playing previous music, then release it.
            if (mBackgroundMediaPlayer != null) {
                // Released without stop; the field is overwritten on the next line, with null if
                // creation fails.
                mBackgroundMediaPlayer.release();
            }

            this.mBackgroundMediaPlayer = this.createMediaplayer(path);

            // prepare the new background music
            if (this.mBackgroundMediaPlayer != null) {
                // No prepared listener is attached, so the track only becomes ready and is never
                // started here.
                this.mBackgroundMediaPlayer.prepareAsync();
            }

            mCurrentPath = path;
        }
    }

    /**
     * Always discards the previous intro player and cancels the shared timer first. Returns true
     * only when a non-looping request finds a queued intro; a looping request drops the queue and
     * returns false, so the caller plays normally. Example: after addPlayMusiclist("a"), a call
     * for "b" with loop false prepares "a" in the intro player and returns true, while loop true
     * clears "a" and returns false.
     */
    public boolean checkIntroFile(final String path, final boolean loop, final boolean fade) {
        if(null != mIntroMediaPlayer) {
            mIntroMediaPlayer.stop();
            mIntroMediaPlayer.release();
            mIntroMediaPlayer = null;
        }

        if (null != mIntroTimer) {
            mIntroTimer.cancel();
            mIntroTimer = null;
        }

        // The queued first entry is prepared in a separate player here. playBackgroundMusicIntro
        // starts it once the main player for path is prepared.
        if (!mutableArray.isEmpty()) {
            if (loop) {
                mutableArray.clear();

            } else {
                // If creation fails, the resulting exception is logged by the catch below and true
                // is still returned, so playBackgroundMusicIntro falls back to starting the main
                // player itself.
                this.mIntroMediaPlayer = this.createMediaplayer(mutableArray.get(0));
                try {
                    this.mIntroMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            try {
                                // The intro is not started here; playBackgroundMusicIntro starts
                                // it from the main player's onPrepared.
                                mp.setLooping(false);
                                mp.seekTo(0);
                            } catch (IllegalStateException e) {
                                if (Log.isShowDebugLog()) {
                                    Log.e(TAG, "playBackgroundMusic: error state");
                                }
                            }
                        }
                    });

                    this.mIntroMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    if (Log.isShowDebugLog()) {
                        Log.e(TAG, "playBackgroundMusic: error state");
                    }
                }
                // The queue is consumed so the intro plays for this request only.
                mutableArray.clear();

                return true;
            }
        }

        return false;
    }


    /**
     * Chooses fade, intro-then-loop or plain playback. While paused only path and loop are
     * recorded and isStopped is cleared so resume replays them; fade is not stored, so a replayed
     * request plays without fade.
     */
    public void playBackgroundMusic(final String path, final boolean loop, final boolean fade) {
        if (mPaused)
            {
                mRequestPath = path;
                mRequestLoop = loop;
                isStopped = false;
                return;
            }

        // A pending intro timer would otherwise start whichever main player is current when it
        // fires.
        if (null != mIntroTimer) {
            mIntroTimer.cancel();
            mIntroTimer = null;
        }


        if(fade) {
            // Fade playback does not read the intro queue, which stays filled until a later
            // checkIntroFile or stop.
            playBackgroundMusicFade(500, path, loop);

        } else {
            if(checkIntroFile(path, loop, fade)) {
                playBackgroundMusicIntro(path);

            } else {
                playBackgroundMusicNormal(path, loop);
            }
        }

        this.isStopped = false;
    }

    /**
     * The third argument is used as the loop end time in seconds: the stored length is
     * loopDuration minus startLoopPoint. Example: 2.0 and 10.0 store 2000 ms and 8000 ms, and
     * resume later hands 2.0 and 10.0 back to playBackgroundMusicLoopPoint.
     */
    public void playIntroLoopMusic (final String path, final float startLoopPoint, final float loopDuration) {
        if (mPaused) {
            mRequestPath = path;
            // 1 marks a loop-point request made while paused. The loop start and length are
            // stored, and resume starts mRequestPath from them.
            setmStartLoopPoint(startLoopPoint);
            setmLoopDuration(loopDuration - startLoopPoint);
            pausedLoopPointTick = 1;
            mIntroLoopCnt = false;
            isStopped = false;

        } else {
            playBackgroundMusicLoopPoint(path, startLoopPoint, loopDuration);
            isStopped = false;
        }
    }

    /**
     * Builds a fresh looping main player for path. Its onPrepared starts the intro player prepared
     * by checkIntroFile and schedules the main player to start after the intro's duration.
     * Example: a 12000 ms intro starts at once and the main track 12000 ms later, unless paused by
     * then.
     */
    public void playBackgroundMusicIntro(final String path) {
        // Clears paused-request and loop-point state so pause and resume treat this as plain
        // playback.
        mRequestPath = null;
        mIntroLoopCnt = false;
        pausedLoopPointTick =0;
        if(this.mCurrentPath == null) {
            this.mBackgroundMediaPlayer = this.createMediaplayer(path);
            mCurrentPath = path;

        } else {
            if(this.mBackgroundMediaPlayer != null){
                this.mBackgroundMediaPlayer.release();
            }

            this.mBackgroundMediaPlayer = this.createMediaplayer(path);
            mCurrentPath = path;
        }

        if(this.mBackgroundMediaPlayer == null) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: background media player is null");
            }

        } else {
            try {
                this.mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        try {
                            mp.setLooping(true);
                            mp.seekTo(0);

                            // The intro plays first, and its duration in milliseconds becomes the
                            // timer delay. After it, the main player starts and loops.
                            MediaPlayer intro = mIntroMediaPlayer != null ? mIntroMediaPlayer : mp;
                            int playTime = intro.getDuration();

                            mIntroTimer = new Timer();
                            mIntroTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // If paused when the intro ends, this task leaves the main
                                    // player unstarted; the last branch of resumeBackgroundMusic
                                    // starts it instead.
                                    if (!mPaused) {
                                        if (mBackgroundMediaPlayer != null) {
                                            mBackgroundMediaPlayer.start();
                                        }
                                    }
                                }
                            }, playTime);

                            intro.start();

                        } catch (IllegalStateException e) {
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG, "playBackgroundMusic: error state");
                            }
                        }
                    }
                });

                this.mBackgroundMediaPlayer.prepareAsync();
                mPaused = false;

            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: error state");
                }
            }
        }

        this.isStopped = false;
    }

    /**
     * Replaces the main player with a new one for path and starts it from 0 once prepared, looping
     * if isLoop. It does not release the intro player or cancel the shared timer;
     * playBackgroundMusic cancels the timer before calling it.
     */
    public void playBackgroundMusicNormal(final String path, final boolean isLoop) {
        mRequestPath = null;
        mIntroLoopCnt = false;
        pausedLoopPointTick =0;
        // With mCurrentPath null no player is expected, so nothing is released; otherwise the old
        // main player is released even when path is unchanged.
        if(this.mCurrentPath == null) {
            this.mBackgroundMediaPlayer = this.createMediaplayer(path);
            mCurrentPath = path;

        } else {
            if(this.mBackgroundMediaPlayer != null){
                this.mBackgroundMediaPlayer.release();
            }

            this.mBackgroundMediaPlayer = this.createMediaplayer(path);
            mCurrentPath = path;
        }

        if(this.mBackgroundMediaPlayer == null) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: background media player is null");
            }

        } else {
            try {
                this.mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        try {
                            mp.setLooping(isLoop);
                            mp.seekTo(0);
                            mp.start();

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });

                this.mBackgroundMediaPlayer.prepareAsync();
                mPaused = false;

            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: error state");
                }
            }
        }

        this.isStopped = false;
    }

    /**
     * Repeats the section between startTime and endTime, both in seconds, of one file. Two players
     * open the same file; the main one plays from 0, and a repeating timer first fires 50 ms
     * before endTime, then once per loop length, each tick calling manualPlayLoop to start the
     * other player at the loop start. Example: 2.0 and 10.0 give a first tick at 9950 ms and later
     * ticks every 8000 ms.
     */
    public void playBackgroundMusicLoopPoint(final String path, final float startTime, final float endTime) {
        mRequestPath = null;
        // -1 marks loop-point playback, so pause saves a position and releases the players instead
        // of pausing.
        pausedLoopPointTick = -1;
        // False means the first tick starts the intro-side player at the loop start.
        mIntroLoopCnt = false;

        if (null != mIntroTimer) {
            mIntroTimer.cancel();
            mIntroTimer = null;
        }


        if(this.mCurrentPath == null) {
            this.mBackgroundMediaPlayer = this.createMediaplayer(path);
            mCurrentPath = path;
            this.mIntroMediaPlayer = this.createMediaplayer(path);

        } else {
            if(this.mBackgroundMediaPlayer != null){
                this.mBackgroundMediaPlayer.release();
            }

            if(this.mIntroMediaPlayer != null) {
                this.mIntroMediaPlayer.release();
            }

            this.mBackgroundMediaPlayer = this.createMediaplayer(path);
            mCurrentPath = path;
            this.mIntroMediaPlayer = this.createMediaplayer(path);
        }

        // The alternation needs both players; if either fails to open, nothing is prepared or
        // started.
        if(this.mBackgroundMediaPlayer == null || this.mIntroMediaPlayer == null) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: background media player is null");
            }

        } else {
            try {
                this.mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            mp.setLooping(false);
                            mp.seekTo(0);
                            // Stored in milliseconds for manualPlayLoop and for
                            // restartManualLoopTimer after a pause.
                            setmStartLoopPoint(startTime);
                            setmLoopDuration(endTime - startTime);

                            if (mIntroTimer != null) {
                                mIntroTimer.cancel();
                                mIntroTimer = null;
                            }

                            mIntroTimer = new Timer();

                            // The delay is endTime in milliseconds minus 50; the period comes from
                            // getmLoopDuration, which is at least 1 because Timer rejects a
                            // non-positive period.
                            mIntroTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    manualPlayLoop();
                                }
                            }, (long) (endTime * 1000) - 50, getmLoopDuration());

                            mp.start();

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });

                this.mIntroMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            // This player is only prepared here; manualPlayLoop seeks and starts
                            // it on the first tick.
                            mp.setLooping(false);

                        } catch (IllegalStateException e) {
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG, "playBackgroundMusic: error state");
                            }
                        }
                    }
                });

                mPaused = false;

                this.mBackgroundMediaPlayer.prepareAsync();
                this.mIntroMediaPlayer.prepareAsync();

            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: error state");
                }
            }
        }

        this.isStopped = false;
    }

    /**
     * Runs on the timer thread once per loop. Each call starts the player that did not start last
     * at the loop start, flips mIntroLoopCnt, and turns the other player down to 0.1 so the tail
     * of the previous pass sounds quietly. 350 ms later that other player is released and rebuilt
     * from mCurrentPath, then prepared for the next tick. Nothing happens while either player is
     * null.
     */
    private void manualPlayLoop () {
        if (null != mBackgroundMediaPlayer &&
                null != mIntroMediaPlayer) {
            if(mIntroLoopCnt) {
                // 본곡
                try {
                    // getmStartLoopPoint is in milliseconds, as seekTo expects.
                    mBackgroundMediaPlayer.seekTo(getmStartLoopPoint());
                    mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
                    mBackgroundMediaPlayer.start();
                    mIntroLoopCnt = false;

                    // With a stored volume of 0 the outgoing player is left as is, since 0.1 would
                    // make it audible.
                    if (getBackgroundVolume() > FLOAT_VOLUME_MIN) {
                        if(null != mIntroMediaPlayer) {
                            mIntroMediaPlayer.setVolume(0.1f, 0.1f);
                        }
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // A one-shot timer for each tick; it cancels itself once it has run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        try {
                            if(null != mIntroMediaPlayer) {
                                mIntroMediaPlayer.release();
                                // The rebuilt player takes the stored volume and is only prepared;
                                // the next tick seeks and starts it.
                                mIntroMediaPlayer = createMediaplayer(mCurrentPath);
                                mIntroMediaPlayer.prepareAsync();
                            }

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, 350);

            } else {
                // 인트로
                try {
                    // Same steps as the branch above with the two players swapped.
                    mIntroMediaPlayer.seekTo(getmStartLoopPoint());
                    mIntroMediaPlayer.setVolume(mLeftVolume, mRightVolume);
                    mIntroMediaPlayer.start();
                    mIntroLoopCnt = true;

                    if (getBackgroundVolume() > FLOAT_VOLUME_MIN) {
                        if(null != mBackgroundMediaPlayer) {
                            mBackgroundMediaPlayer.setVolume(0.1f, 0.1f);
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        try {
                            if(null != mBackgroundMediaPlayer) {
                                mBackgroundMediaPlayer.release();
                                mBackgroundMediaPlayer = createMediaplayer(mCurrentPath);
                                mBackgroundMediaPlayer.prepareAsync();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 350);
            }
        }

        this.isStopped = false;
    }

    /**
     * Queues path as the intro for the next non-fade play; any earlier entry is dropped, so the
     * list holds at most one path.
     */
    public void addPlayMusiclist(String path) {
        mutableArray.clear();

        mutableArray.add(new String(path));
    }


    /**
     * Drops a queued intro without touching any player.
     */
    public void resetPlayMusiclist() {
        mutableArray.clear();
    }


    /**
     * With fade, stop(500) lowers the volume over about 500 ms and then releases the main player
     * if it is still playing; without fade, release waits 350 ms on a timer. Either way the intro
     * queue and shared timer are cleared at once, and isStopped makes later resumes only clear
     * mPaused until a play call.
     */
    public void stopBackgroundMusic(final boolean fade) {
        if(fade) {
            this.stop(500);

        } else {
            // Players are released 350 ms later on a timer thread. Only players that are still
            // current are released and set to null, the background one only while it still
            // reports playing.
            final MediaPlayer backgroundPlayer = mBackgroundMediaPlayer;
            final MediaPlayer introPlayer = mIntroMediaPlayer;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    try {
                        if(backgroundPlayer == mBackgroundMediaPlayer && isBackgroundMusicPlaying()) {
                            mBackgroundMediaPlayer.release();
                            mBackgroundMediaPlayer = null;
                        }

                        if(introPlayer != null && introPlayer == mIntroMediaPlayer) {
                            mIntroMediaPlayer.release();
                            mIntroMediaPlayer = null;
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, 350);

            // Cleared now, although the players are only released when the timer fires.
            mPaused = false;
        }

        if (!mutableArray.isEmpty()) {
            mutableArray.clear();
        }

        if (null != mIntroTimer) {
            mIntroTimer.cancel();
            mIntroTimer = null;
        }

        this.isStopped = true;
    }

    /**
     * Ignored when already paused or paused from the WebView. In loop-point mode the active
     * player's position is saved in pausedLoopPointTick, both players are released and the loop
     * timer is cancelled, so resume must rebuild them; if that player is not playing, nothing is
     * saved or released but the timer is still cancelled. Otherwise the main player is only
     * paused.
     */
    public void pauseBackgroundMusic() {
        if (mPaused || mPausedFromWebView)
            {
                return;
            }

        mPaused = true;

        // 루프 포인트 재생 중일 경우
        if(pausedLoopPointTick == -1) {
            if(mIntroLoopCnt) {
                // mIntroLoopCnt true means manualPlayLoop last started the intro-side player, so
                // its position is the one that counts.
                if(isIntroMusicPlaying()) {
                    // 인트로 위치 값저장
                    pausedLoopPointTick = this.mIntroMediaPlayer.getCurrentPosition();

                    // 플레이어 해제
                    this.mIntroMediaPlayer.release();
                    this.mIntroMediaPlayer = null;

                    // 현재 재생 중인건데 열어둘 필요 없음.
                    if(null != mBackgroundMediaPlayer) {
                        this.mBackgroundMediaPlayer.release();
                        this.mBackgroundMediaPlayer = null;
                    }
                }

            } else {
                if (isBackgroundMusicPlaying()) {
                    // 본연주 위치 값저장
                    pausedLoopPointTick = this.mBackgroundMediaPlayer.getCurrentPosition();

                    // 플레이어 해제
                    this.mBackgroundMediaPlayer.release();
                    this.mBackgroundMediaPlayer = null;

                    // 현재 재생 중인건데 열어둘 필요 없음.
                    if(null != mIntroMediaPlayer) {
                        this.mIntroMediaPlayer.release();
                        this.mIntroMediaPlayer = null;
                    }
                }
            }

            if(null != mIntroTimer) {
                mIntroTimer.cancel();
                mIntroTimer = null;
            }

        } else {
            if(this.isBackgroundMusicPlaying()) {
                this.mBackgroundMediaPlayer.pause();
            }
        }
    }

    /**
     * Ignored during a WebView pause, and after a stop it only clears mPaused. Otherwise the first
     * matching case wins: a loop-point request made while paused, any other request made while
     * paused, a saved loop-point position, or a paused main player. mPaused is cleared only at the
     * end, after the branches have read it.
     */
    public void resumeBackgroundMusic() {
        if(mPausedFromWebView) {
            return;
        }

        if(this.isStopped) {
            mPaused = false;

        } else {
            if (pausedLoopPointTick == 1 && mRequestPath != null) {
                // Loop values are stored in milliseconds and turned back into seconds here: 2000
                // and 8000 become 2.0 and 10.0.
                playBackgroundMusicLoopPoint(mRequestPath, mStartLoopPoint / 1000.0f, (mStartLoopPoint + mLoopDuration) / 1000.0f);

            } else if (mRequestPath != null) {
                // A track asked for while paused replaces the paused one.
                mPaused = false;
                // mPaused must be false first, or playBackgroundMusic would only record the
                // request again.
                playBackgroundMusic(mRequestPath, mRequestLoop, false);

            } else if (pausedLoopPointTick > 0) {
                // Pause released both players, so both are rebuilt; the one that was playing
                // resumes from the saved position in its onPrepared.
                this.mBackgroundMediaPlayer = this.createMediaplayer(mCurrentPath);
                mIntroMediaPlayer = this.createMediaplayer(mCurrentPath);

                if(mIntroLoopCnt) {
                    if (mIntroMediaPlayer != null) {
                        // Still true here, since mPaused is only cleared at the end of resume,
                        // before this callback runs.
                        if (mPaused) {
                            try {
                                mIntroMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    public void onPrepared(MediaPlayer mp) {
                                        try {
                                            mp.setLooping(false);
                                            mp.seekTo(pausedLoopPointTick);
                                            // The timer is restarted before pausedLoopPointTick is
                                            // reset, because its first delay is computed from the
                                            // saved position.
                                            restartManualLoopTimer();
                                            mp.start();
                                            pausedLoopPointTick = -1;

                                        } catch (IllegalStateException e) {
                                            if (Log.isShowDebugLog()) {
                                                Log.e(TAG, "playBackgroundMusic: error state");
                                            }
                                        }
                                    }
                                });

                                mIntroMediaPlayer.prepareAsync();
                                // The other player is only prepared so the next manualPlayLoop
                                // tick can seek and start it.
                                mBackgroundMediaPlayer.prepareAsync();
                            } catch (IllegalStateException e) {
                                if (Log.isShowDebugLog()) {
                                    Log.e(TAG, "playBackgroundMusic: error state");
                                }
                            }
                        }
                    }

                } else {
                    if ((mBackgroundMediaPlayer != null) && (mPaused) && (mIntroMediaPlayer != null)) {
                        try {
                            mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(MediaPlayer mp) {
                                    try {
                                        mp.setLooping(false);
                                        mp.seekTo(pausedLoopPointTick);
                                        restartManualLoopTimer();
                                        mp.start();
                                        pausedLoopPointTick = -1;

                                    } catch (IllegalStateException e) {
                                        if (Log.isShowDebugLog()) {
                                            Log.e(TAG, "playBackgroundMusic: error state");
                                        }
                                    }
                                }
                            });

                            mBackgroundMediaPlayer.prepareAsync();
                            mIntroMediaPlayer.prepareAsync();
                        } catch (IllegalStateException e) {
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG, "playBackgroundMusic: error state");
                            }
                        }
                    }
                }

            } else {
                // Plain mode: a main player paused by pauseBackgroundMusic continues from where it
                // stopped.
                if ((this.mBackgroundMediaPlayer != null) && (mPaused)) {
                    this.mBackgroundMediaPlayer.start();
                }
            }

            mPaused = false;
        }
    }

    /**
     * Schedules manualPlayLoop again after a resume. The first delay is the time left to the loop
     * end, loop start plus length minus the saved position, or 10 ms if that is not positive;
     * later ticks come every loop length. Example: start 2000, length 8000 and a saved position of
     * 5000 give a first tick after 5000 ms.
     */
    private void restartManualLoopTimer() {
        mIntroTimer =  new Timer();
        mIntroTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                manualPlayLoop();
            }
        }, getmLoopDuration() + getmStartLoopPoint() - pausedLoopPointTick > 0 ? getmLoopDuration() + getmStartLoopPoint() - pausedLoopPointTick : 10, getmLoopDuration());

    }

    /**
     * The pause runs before the flag is set, because pauseBackgroundMusic returns early once
     * mPausedFromWebView is true.
     */
    public void pauseBackgroundMusicFromWebView() {
        this.pauseBackgroundMusic();

        mPausedFromWebView = true;
    }

    /**
     * The flag is cleared first, because resumeBackgroundMusic returns early while it is set.
     */
    public void resumeBackgroundMusicFromWebView() {
        mPausedFromWebView = false;

        this.resumeBackgroundMusic();
    }

    /**
     * Restarts the current track from 0 by rebuilding the main player from mCurrentPath rather
     * than seeking the old one; with no main player it does nothing. setLooping is not called, so
     * the new player plays with MediaPlayer's default of no looping.
     */
    public void rewindBackgroundMusic() {
        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.release();
            this.mBackgroundMediaPlayer = this.createMediaplayer(mCurrentPath);
            try {
                this.mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            mp.seekTo(0);
                            mp.start();

                        } catch (IllegalStateException e) {
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG, "playBackgroundMusic: error state");
                            }
                        }
                    }
                });

                this.mBackgroundMediaPlayer.prepareAsync();

                mPaused = false;

            } catch (Exception e) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "rewindBackgroundMusic: error state");
                }
            }
        }
    }

    /**
     * A player in an invalid state throws IllegalStateException from isPlaying; it is then
     * released and the field set to null, so this check can discard the main player and callers
     * must read the field again.
     */
    public boolean isBackgroundMusicPlaying() {
        if (this.mBackgroundMediaPlayer == null) {
            return false;
        } else {
            try {
                return this.mBackgroundMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (null != mBackgroundMediaPlayer) {
                    mBackgroundMediaPlayer.release();
                    mBackgroundMediaPlayer = null;
                }
            }
        }
        return false;
    }

    /**
     * Same check for the second player, which it can likewise release and set to null.
     */
    public boolean isIntroMusicPlaying() {
        if (this.mIntroMediaPlayer == null) {
            return false;
        } else {
            try {
                return this.mIntroMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (null != mIntroMediaPlayer) {
                    mIntroMediaPlayer.release();
                    mIntroMediaPlayer = null;
                }
            }
        }
        return false;
    }

    public boolean isOggFile() {
        return isOggFile;
    }

    public void end() {
        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.release();
        }
        if (this.mIntroMediaPlayer != null) {
            this.mIntroMediaPlayer.release();
        }
        if (null != mIntroTimer) {
            mIntroTimer.cancel();
            mIntroTimer = null;
        }
        // Both players are released and the loop timer is cancelled here before initData resets
        // the fields.
        this.initData();
    }

    /**
     * Average of the two stored channels; setBackgroundVolume and initData always set both to the
     * same value, so this equals either one.
     */
    public float getBackgroundVolume() {
        return (mLeftVolume + mRightVolume) / 2;
    }

    /**
     * Clamps to 0..1 before storing: 1.5 becomes 1.0 and -0.2 becomes 0.0. Live players get the
     * level at once, players created later take it in createMediaplayer, and fades multiply their
     * step level by it.
     */
    public void setBackgroundVolume(float volume) {
        float newVolume = volume < FLOAT_VOLUME_MIN ? FLOAT_VOLUME_MIN : volume > FLOAT_VOLUME_MAX ? FLOAT_VOLUME_MAX : volume;
        mRightVolume = newVolume;
        mLeftVolume = newVolume;

        try {
            if(this.mBackgroundMediaPlayer != null) {
                this.mBackgroundMediaPlayer.setVolume(mRightVolume, mRightVolume);
            }

            if (this.mIntroMediaPlayer != null) {
                this.mIntroMediaPlayer.setVolume(mLeftVolume, mRightVolume);
            }

        } catch (IllegalStateException e) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: error state");
            }
        }
    }

    /**
     * Resets volumes to 0.5, forgets both players without releasing them, and clears pause, path
     * and loop-point values. isStopped, pausedLoopPointTick, mIntroLoopCnt, mRequestLoop and the
     * intro queue keep their values.
     */
    private void initData() {
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
        this.mBackgroundMediaPlayer = null;
        this.mIntroMediaPlayer = null;
        this.mPaused = false;
        this.mCurrentPath = null;
        this.mRequestPath = null;

        setmStartLoopPoint(0.0f);
        setmLoopDuration(0.0f);

        mPausedFromWebView = false;
    }

    /**
     * Returns an unprepared player with the error listener and stored volume set; callers must
     * prepare it. Paths starting with "/" are read from the file system, others from the app's
     * assets using the entry's offset and length. On any failure the player is released and null
     * is returned, so callers must check for null.
     */
    private MediaPlayer createMediaplayer(final String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(mErrorListener);
        try {
            if (path.startsWith("/")) {
                FileInputStream fis = new FileInputStream(path);
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }

            } else {
                AssetFileDescriptor assetFileDescritor = this.mContext.getAssets().openFd(path);
                try {
                    mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
                } finally {
                    assetFileDescritor.close();
                }
            }

            mediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);

            return mediaPlayer;

        } catch (Exception e) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "error: " + e.getMessage());
            }
            mediaPlayer.release();
            return null;
        }
    }

    /**
     * True when listing the bgm_ogg asset folder gives at least one entry; an IOException gives
     * false.
     */
    private boolean isOggFileFromAssets() {
        try {
            if(mContext.getAssets().list("bgm_ogg").length > 0) {
                return true;
            }

        } catch (IOException e) {
            if (Log.isShowDebugLog()) {
                Log.e(TAG, "error: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Shared by every player from createMediaplayer; it only logs and returns false, which tells
     * MediaPlayer the error was not handled.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if(Log.isShowDebugLog()) {
                Log.e(TAG, "playBackgroundMusic: error state");
            }

            return false;
        }
    };


    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////////// 페이드 인아웃 ////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 로컬용 PLAY함수
     * @param duration
     */
    public void play(final int duration) {
        // Fade in when duration > 0: iVolume starts at 0 and a timer adds one step each tick until
        // it reaches 100; with duration 0 or less the level is set to full at once. Example: 1000
        // gives 10 ms steps, about one second of fade.
        if(duration > 0) {
            iVolume = INT_VOLUME_MIN;

        } else {
            iVolume = INT_VOLUME_MAX;
        }

        updateVolume(0);

        // Both callers run this in an onPrepared callback, so the main player is prepared when it
        // is started here.
        if(!isBackgroundMusicPlaying()) {
            mBackgroundMediaPlayer.start();
        }

        if (duration > 0) {
            // Timer(true) runs on a daemon thread, so it does not keep the process alive.
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(1);

                    if (iVolume == INT_VOLUME_MAX) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            // Integer division: 500 gives 5 ms, and any duration under 100 gives 0, which is
            // raised to 1.
            long period = (long) (duration / 100);
            if (period == 0) {
                period = 1;
            }

            timer.schedule(timerTask, period, period);
        }
    }

    /**
     * 로컬용 PAUSE함수
     * @param duration
     */
    public void pause(final int duration) {
        // Fade out when duration > 0: iVolume starts at 100 and drops one step per tick; at 0 the
        // main player is paused if playing and the timer stops. With duration 0 or less the level
        // goes straight to 0 and the player is not paused.
        if(duration > 0) {
            iVolume = INT_VOLUME_MAX;

        } else {
            iVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        if (duration > 0) {
            final Timer timer = new Timer(true);

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(-1);

                    if (iVolume == INT_VOLUME_MIN) {

                        if (isBackgroundMusicPlaying()) {
                            mBackgroundMediaPlayer.pause();
                        }

                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            long period = (long) (duration / 100);
            if (period == 0) {
                period = 1;
            }

            timer.schedule(timerTask, period, period);
        }
    }

    /**
     * 로컬용 stop함수
     * @param duration
     */
    public void stop(final int duration) {
        // Same fade as pause, but at 0 the main player is released and set to null if it is still
        // playing; with duration 0 or less it only silences the players.
        if(duration > 0) {
            iVolume = INT_VOLUME_MAX;

        } else {
            iVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        if (duration > 0) {
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(-1);

                    if (iVolume == INT_VOLUME_MIN) {
                        if (isBackgroundMusicPlaying()) {
                            mBackgroundMediaPlayer.release();
                            mBackgroundMediaPlayer = null;
                        }

                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            long period = (long) (duration / 100);
            if (period == 0) {
                period = 1;
            }

            timer.schedule(timerTask, period, period);
        }
    }

    /**
     * The first-track player is faded in over about 1000 ms by play(1000) once prepared, while the
     * cross-fade through restart uses 500 ms steps both ways.
     */
    public void playBackgroundMusicFade(final int duration, final String path, final boolean isLoop) {
        mRequestPath = null;

        // Only the first track of a session, or one after the player was released, is set up here.
        // Any other track goes through restart, which cross-fades out of the current one.
        if(this.mCurrentPath == null || this.mBackgroundMediaPlayer == null) {
            // 처음 차곡
            this.mBackgroundMediaPlayer = this.createMediaplayer(path);

            mCurrentPath = path;

            if(this.mBackgroundMediaPlayer != null) {
                this.mBackgroundMediaPlayer.release();
                this.mBackgroundMediaPlayer = createMediaplayer(mCurrentPath);

                try {
                    mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            try {
                                // No start here: play(1000) starts the player and raises its
                                // volume from 0.
                                mp.setLooping(isLoop);
                                mp.seekTo(0);

                                play(1000);

                            } catch (IllegalStateException e) {
                                if(Log.isShowDebugLog()) {
                                    Log.e(TAG, "playBackgroundMusic: error state");
                                }
                            }
                        }
                    });

                    mBackgroundMediaPlayer.prepareAsync();
                    mPaused = false;

                } catch (Exception e) {
                    if(Log.isShowDebugLog()) {
                        Log.e(TAG, "playBackgroundMusic: error state");
                    }
                }

            } else {
                if(Log.isShowDebugLog()) {
                    Log.e(TAG, "playBackgroundMusic: background media player is null");
                }
            }

        } else {
            this.restart(500, path, isLoop);
        }
    }

    /**
     * Cross-fade: with duration > 0, iVolume falls from 100 by one step every duration/100 ms; at
     * 0 the old main player is reset if playing, released and replaced by a new one for pPath,
     * which fades in through play(500) once prepared. With duration 0 or less it only sets the
     * volume to 0, and with no main player it does nothing; in both cases pPath is not loaded.
     */
    public void restart(final int duration, final String pPath, final boolean isLoop) {
        if (mBackgroundMediaPlayer != null) {
            if (duration > 0) {
                iVolume = INT_VOLUME_MAX;

            } else {
                iVolume = INT_VOLUME_MIN;
            }

            updateVolume(0);
            if (duration > 0) {
                final Timer timer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateVolume(-1);

                        if (iVolume == INT_VOLUME_MIN) {
                            if (isBackgroundMusicPlaying()) {
                                mBackgroundMediaPlayer.reset();
                            }

                            timer.cancel();
                            timer.purge();

                            // This runs on the timer thread. A stop may have released the player
                            // and set it to null meanwhile.
                            if (mBackgroundMediaPlayer != null) {
                                mBackgroundMediaPlayer.release();
                            }
                            mBackgroundMediaPlayer = createMediaplayer(pPath);
                            mCurrentPath = pPath;

                            if(mBackgroundMediaPlayer != null) {
                                try {
                                    mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            try {
                                                mp.setLooping(isLoop);
                                                // play(500) raises iVolume from 0 and starts the new
                                                // player, since it is not playing yet.
                                                play(500);

                                            } catch (IllegalStateException e) {
                                                if(Log.isShowDebugLog()) {
                                                    Log.e(TAG, "playBackgroundMusic: error state");
                                                }
                                            }
                                        }
                                    });

                                    mBackgroundMediaPlayer.prepareAsync();
                                    mPaused = false;

                                } catch (Exception e) {
                                    if(Log.isShowDebugLog()) {
                                        Log.e(TAG, "playBackgroundMusic: error state");
                                    }
                                }

                            } else {
                                if(Log.isShowDebugLog()) {
                                    Log.e(TAG, "playBackgroundMusic: background media player is null");
                                }
                            }
                        }
                    }
                };

                // Example: 500 gives 5 ms steps, so the fade-out takes about 100 ticks.
                long period = (long) (duration / 100);
                if (period == 0) {
                    period = 1;
                }

                timer.schedule(timerTask, period, period);
            }
        }
    }

    // Maps the 0..100 step volume onto a logarithmic 0..1 level, scaled by the stored player volume.
    private void updateVolume(final int delta) {
        // delta is -1, 0 or +1 from the fade timers, and the result is clamped to 0..100.
        iVolume = iVolume + delta;

        if (iVolume < INT_VOLUME_MIN) {
            iVolume = INT_VOLUME_MIN;

        } else if (iVolume > INT_VOLUME_MAX) {
            iVolume = INT_VOLUME_MAX;
        }

        // Examples: step 0 gives 1 - ln100/ln100 = 0, step 90 gives 1 - ln10/ln100 = 0.5, step 99
        // gives 1 - 0 = 1. Step 100 takes the log of 0, negative infinity, so the result is
        // positive infinity and the clamp below brings it back to 1.
        float volumeFloat = 1 - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX);

        if (volumeFloat < FLOAT_VOLUME_MIN) {
            volumeFloat = FLOAT_VOLUME_MIN;

        } else if (volumeFloat > FLOAT_VOLUME_MAX) {
            volumeFloat = FLOAT_VOLUME_MAX;
        }

        // Both players get the same fade level, so a fade also scales the second player in intro
        // or loop-point mode.
        if(this.mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(volumeFloat * mLeftVolume, volumeFloat * mRightVolume);
        }

        if(this.mIntroMediaPlayer != null) {
            mIntroMediaPlayer.setVolume(volumeFloat * mLeftVolume, volumeFloat * mRightVolume);
        }
    }

    /**
     * Milliseconds, truncated to int for seekTo and timer delays.
     */
    public int getmStartLoopPoint() {
        return (int) mStartLoopPoint;
    }

    /**
     * Takes seconds and stores milliseconds: 2.5 becomes 2500.
     */
    public void setmStartLoopPoint(float mStartLoopPoint) {
        this.mStartLoopPoint = mStartLoopPoint * 1000.0f;
    }

    /**
     * Never below 1 because the value is used as a Timer period, which must be positive; a stored
     * length of 0 or less yields 1.
     */
    public int getmLoopDuration() {
        if((int) mLoopDuration > 0) {
            return (int) mLoopDuration;

        } else {
            return 1;
        }
    }

    /**
     * Takes seconds and stores milliseconds; callers pass the loop end minus the loop start.
     */
    public void setmLoopDuration(float mLoopDuration) {
        this.mLoopDuration = mLoopDuration * 1000.0f;
    }
}
