/*
 * Holds a folder name and its pictures; getPhotos returns the list itself, so callers fill the
 * folder by adding to it.
 */
package com.solrilio.album;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the device's pictures.
 */
public class AlbumFolder {
    private final String name;
    private final List<AlbumImage> photos = new ArrayList<>();

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public List<AlbumImage> getPhotos() { return photos; }
}
