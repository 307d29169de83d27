/*
 * Holds one photo album: a fixed id and name, a growing list of ImageEntry items added through
 * addPhoto, and a cover image. The cover is set only by sortImagesByTimeDesc, which orders the
 * list newest first and takes its head.
 */
package com.pridedor.compass.vault.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumEntry implements Serializable {
    public final int id;
    public final String name;
    public final ArrayList<ImageEntry> imageList = new ArrayList<>();
    public ImageEntry coverImage;

    public AlbumEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addPhoto(ImageEntry item) {
        imageList.add(item);
    }

    public void sortImagesByTimeDesc() {
        Collections.sort(imageList, new Comparator<ImageEntry>() {
            @Override
            public int compare(ImageEntry lhs, ImageEntry rhs) {
                // Subtracting lhs from rhs sorts in descending order: dateAdded 200 comes before
                // 100 because 100 - 200 is negative for that pair.
                return (int) (rhs.dateAdded - lhs.dateAdded);
            }
        });

        // The list must hold at least one image; an empty album throws IndexOutOfBoundsException
        // here.
        coverImage = imageList.get(0);
    }
}
