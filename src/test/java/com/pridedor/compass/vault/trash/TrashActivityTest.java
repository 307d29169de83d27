/*
 * Checks that each of the trash hub's four cards starts the right screen with the right extras.
 * open() clicks a card and takes the activity start that the click queued. One trashed row from
 * the other vault is stored first, because the file card passes the matching trash rows along as a
 * serialized list.
 */
package com.pridedor.compass.vault.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.otherVault.OtherActivity;
import com.pridedor.compass.vault.photovideomanager.PhotoMovieActivity;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * The trash hub: its four cards open photo, movie, file and intruder trash.
 */
public class TrashActivityTest extends VaultTestCase {

    /**
     * Each call takes one queued start. If a click starts nothing, Robolectric returns null and
     * the caller's next assertion fails.
     */
    Intent open(TrashActivity hub, int card) {
        hub.findViewById(card).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void fourCardsOpenPhotoMovieFileAndIntruderTrash() throws Exception {
        Trash file = new Trash();
        file.setTitle("notes.txt");
        // The row is marked for the other vault, so it must appear in the list that the file card
        // sends.
        file.setWhichVault(Utility.OTHER_VAULT);
        db().getTrashDao().create(file);
        TrashActivity hub = Robolectric.buildActivity(TrashActivity.class).setup().get();
        // The value of the isPhotoGrid string is used as the extra key: the photo card sets it
        // false and the movie card sets it true.
        String isMovie = hub.getString(R.string.isPhotoGrid);

        Intent photo = open(hub, R.id.cardview_photo);
        assertEquals(PhotoMovieActivity.class.getName(), photo.getComponent().getClassName());
        assertFalse(photo.getBooleanExtra(isMovie, true));
        assertTrue(photo.getBooleanExtra("trash", false));

        Intent movie = open(hub, R.id.cardview_movies);
        assertEquals(PhotoMovieActivity.class.getName(), movie.getComponent().getClassName());
        assertTrue(movie.getBooleanExtra(isMovie, false));
        assertTrue(movie.getBooleanExtra("trash", false));

        Intent files = open(hub, R.id.cardview_others);
        assertEquals(OtherActivity.class.getName(), files.getComponent().getClassName());
        assertTrue(files.getBooleanExtra("trash", false));
        // The serialized extra is cast back to a list, and its first entry must be the row stored
        // above.
        assertEquals("notes.txt", ((ArrayList<Trash>) files.getSerializableExtra("trashOthersList")).get(0).getTitle());

        Intent intruder = open(hub, R.id.cardview_intruder);
        assertEquals(TrashIntruderSelfieActivity.class.getName(), intruder.getComponent().getClassName());
    }
}
