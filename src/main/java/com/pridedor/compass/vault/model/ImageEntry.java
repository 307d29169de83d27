package com.pridedor.compass.vault.model;

import java.io.Serializable;

/**
 * An image of an AlbumEntry; dateAdded orders the album newest first.
 */
public class ImageEntry implements Serializable {
    public long dateAdded;
}
