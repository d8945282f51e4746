/*
 * Carries an album's name, photo count and cover string, all read-only once parsed.
 */
package com.valvivo.loveread.bean;

/**
 * An online photo album row.
 */
public class WebAlbum {
    private String albumName;
    private int photoCount;
    private String albumCover;

    public String getAlbumName() {
        return albumName;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getAlbumCover() {
        return albumCover;
    }
}
