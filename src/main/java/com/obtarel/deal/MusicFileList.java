/*
 * Keeps the MusicFile tracks that Audio picks from and registers itself as the player's prepared,
 * completion, error and info listener. Completion calls Audio.musicPlayerPlay, so each finished
 * track starts another random one. onError returns true, which marks the error as handled; per
 * MediaPlayer's contract, the completion callback then does not fire, and the chain stops until
 * play is called again. onInfo and onPrepared only log.
 */
package com.obtarel.deal;

import android.media.MediaPlayer;

import java.util.ArrayList;

class MusicFileList implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    public MusicFileList(MediaPlayer mediaPlayer) {
        // Each construction assigns a new empty list to the static field.
        mMediaFiles = new ArrayList<>();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }
    
    // Implement MediaPlayer.OnPrepare
    @Override
    public void onPrepared(MediaPlayer mp) {
        System.out.println("MediaPlayer prepared.");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Audio.musicPlayerPlay();
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
            System.out.println("MediaPlayer MEDIA_ERROR_SERVER_DIED");
        else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
            System.out.println("MediaPlayer MEDIA_ERROR_UNKNOWN");
        return true;
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING)
            System.out.println("Media.Player MEDIA_INFO_BAD_INTERLEAVING");
        else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE)
            System.out.println("Media.Player MEDIA_INFO_NOT_SEEKABLE");
        else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN)
            System.out.println("Media.Player MEDIA_INFO_UNKNOWN");
        else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING)
            System.out.println("Media.Player MEDIA_INFO_VIDEO_TRACK_LAGGING");
        else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE)
            System.out.println("Media.Player MEDIA_INFO_METADATA_UPDATE");
        return true;
    }

    public int Size() {
        return mMediaFiles.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to Size()-1.
     */
    public MusicFile Get(int index ) {
        return mMediaFiles.get(index);
    }

    public void Add(MusicFile file) {
        mMediaFiles.add(file);
    }

    public boolean isEmpty() {
        return mMediaFiles.isEmpty();
    }

    /**
     * Removes by position, using the int overload of ArrayList.remove, and shifts later tracks
     * down by one.
     */
    public void Remove(int index)
    {
        mMediaFiles.remove(index);
    }


    private static ArrayList<MusicFile> mMediaFiles;
}
