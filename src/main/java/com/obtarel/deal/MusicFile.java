/*
 * Mutable holder for one MediaStore audio row: title, file path, artist, album, row id and
 * duration.
 */
package com.obtarel.deal;

class MusicFile {
    public String mFilename;
    public String mPath;
    public String mArtist;
    public String mAlbum;
    public long mId;
    public long mTime;

    public MusicFile() {}
}
