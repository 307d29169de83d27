/*
 * Shows the hidden photos of one folder in a swipeable pager and acts on whichever photo is on
 * screen. onCreate reads the folder and start index from the launching intent, loads the matching
 * rows from the database, and onPageSelected keeps currentPhoto in step with the page; the
 * restore, delete, rotate and share buttons all work on that field. Restore and delete change the
 * database row, the file on disk and the photos list shared with the pager adapter, then close the
 * screen through onBackPressed, which returns the folder to the caller and empties the temporary
 * share folder. onUserLeaveHint ends the whole task, and onPause does too unless
 * Utility.shouldStayOpen says otherwise.
 */
package com.pridedor.compass.vault.photovideomanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.adapter.PhotoPagerAdapter;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HidePhotos;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.receiver.BackupFilesIntentService;
import com.pridedor.compass.vault.utils.Utility;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.j256.ormlite.stmt.UpdateBuilder;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class PhotosPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

  /**
   * Request code for the slideshow; onActivityResult matches it to move the pager to the index the
   * slideshow hands back.
   */
  public static int SLIDESHOW_REQUEST_CODE = 101;

  ImageView backButton;
  public ImageView deleteButton, shareButton, slideshowButton, rotateButton, restoreButton;
  TextView pageIndicator;

  /**
   * Hidden by hideControlsTask when scheduleHideControls has posted it.
   */
  public LinearLayout controlsLayout;

  protected ViewPager viewPager;
  private PhotoPagerAdapter pagerAdapter;

  Toolbar toolbar;

  /**
   * Folder key taken from the intent; it selects which rows are loaded and is handed back to the
   * caller in onBackPressed.
   */
  String parentDir;
  Uri shareUri;
  File currentFile;
  HidePhotos currentPhoto;
  /**
   * Created with the activity, so the hide task runs on the thread that built it, the main thread.
   */
  Handler handler = new Handler();
  Runnable hideControlsTask;

  /**
   * The same list object is handed to pagerAdapter, so removals here followed by
   * notifyDataSetChanged change what the pager shows.
   */
  private ArrayList<HidePhotos> photos;
  private DatabaseHelper databaseHelper = null;
  private int currentPosition;
  /**
   * Set to true when the user declines the delete dialog; nothing in this class sets it back to
   * false.
   */
  public boolean deleteCancelled;

  /**
   * Copies initialFile into the directory tempDir under its own name plus an extension taken from
   * the decoded MIME subtype. The original is left in place.
   */
  private File copyFile(File initialFile, File tempDir) throws IOException {
    Uri uri = Uri.fromFile(initialFile);
    File copiedFile = null;

    if (uri != null) {
      String mimeType = getImageMimeType(this, uri);
      // For example, file "abc" decoded as "image/jpeg" becomes tempDir/abc.jpeg; with no
      // decoded type it keeps its own name.
      copiedFile =
          new File(tempDir + File.separator + initialFile.getName() + (mimeType == null ? ""
              : "." + mimeType.substring(mimeType.indexOf("/") + 1)));
    }

    Utility.copyFile(initialFile, copiedFile, this);

    return copiedFile;
  }

  /**
   * Deletes each entry directly inside the temporary share folder, which holds the copies made for
   * sharing; it does not descend into subfolders, and File.delete fails without an error on a
   * non-empty folder.
   */
  private void clearTempFolder() {
    File tempDir = new File(
        Environment.getExternalStorageDirectory() + "/.CompassPridedorLock/.temp");

    if (tempDir.isDirectory()) {
      String[] children = tempDir.list();
      if (children.length > 0) {

        for (int i = 0; i < children.length; i++) {
          File imgFile = new File(tempDir, children[i]);
          imgFile.delete();
        }
      }
    }
  }

  /**
   * Queries the hide rows whose parentDir column equals the given path, stores them in the photos
   * field and returns it; on SQLException the field keeps its earlier value, which is null when
   * called from onCreate.
   */
  private ArrayList<HidePhotos> loadPhotosByParentDir(String parentDirPath) {
    try {
      photos = (ArrayList<HidePhotos>) databaseHelper.getHidePicturesDao().queryBuilder().where()
          .eq("parentDir", parentDirPath).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return photos;
  }

  /**
   * Decodes only the image header because inJustDecodeBounds is set, so no bitmap is allocated;
   * the result is the decoder's MIME type, or null when the stream is not an image format it
   * knows.
   */
  public static String getImageMimeType(Context context, Uri imageUri) throws IOException {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true;
    InputStream in1 = context.getContentResolver().openInputStream(imageUri);
    BitmapFactory.decodeStream(in1, null, opt);
    in1.close();
    return opt.outMimeType;
  }

  private void setupToolbar() {
    toolbar = findViewById(R.id.toolbar);
    pageIndicator = findViewById(R.id.page_indicator);
    backButton = findViewById(R.id.back_button);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    toolbar.setTitle("");
    setSupportActionBar(toolbar);

  }

  /**
   * The page_indicator string holds "%" and "$" placeholders, and every occurrence of each is
   * replaced: at index 2 with 10 photos, "%" becomes 3 and "$" becomes 10.
   */
  private void updatePageIndicator(int position) {
    String indicatorText = getResources().getString(R.string.page_indicator).replace("%",
        (position + 1) + "").replace("$", photos.size() + "");
    pageIndicator.setText(indicatorText);
  }

  /**
   * Posts the hide task 3000 ms ahead only while the controls are visible; earlier posts are not
   * removed, so each call queues one more hide.
   */
  public void scheduleHideControls() {
    if (controlsLayout.getVisibility() == View.VISIBLE) {
      handler.postDelayed(hideControlsTask, 3000);
    }
  }

  /**
   * Moves the hidden file back to its old path, trying a rename first and copying when the rename
   * fails; if the hidden file is gone, only the row and list entry are dropped.
   */
  public void restoreCurrentPhoto() {
    if (currentPhoto != null) {
      File newFile = new File(currentPhoto.getNewPathUrl());
      if (newFile.exists()) {
        File oldFile = new File(currentPhoto.getOldPathUrl());
        if (newFile.renameTo(oldFile)) {
          try {
            databaseHelper.getHidePicturesDao().deleteById(currentPhoto.imageId);
            // In this branch notifyPhotoRestored still runs when the row delete throws.
            photos.remove(currentPhoto);
          } catch (SQLException e) {
            e.printStackTrace();
          }
          Utility.notifyPhotoRestored(currentPhoto, this);
        } else {
          try {
            // If the copy throws, the three steps after it are skipped, so the row and the list
            // entry stay.
            Utility.copyFile(newFile, oldFile, this);
            databaseHelper.getHidePicturesDao().deleteById(currentPhoto.imageId);
            photos.remove(currentPhoto);
            Utility.notifyPhotoRestored(currentPhoto, this);
          } catch (IOException e) {
            e.printStackTrace();
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      } else {
        try {
          databaseHelper.getHidePicturesDao().deleteById(currentPhoto.imageId);
          photos.remove(currentPhoto);
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }

    // The adapter is refreshed and the screen closed on every path, including when a step failed.
    pagerAdapter.notifyDataSetChanged();
    onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the slideshow result is handled, and a missing position extra puts the pager on index
    // 0.
    if (requestCode == SLIDESHOW_REQUEST_CODE) {
      int position = data.getIntExtra(Utility.EXTRA_POSITION, 0);
      viewPager.setCurrentItem(position);
    }
  }

  /**
   * The result carries a boolean under EXTRA_PARENT_DIR and the folder path under
   * KEY_RESULT_PARENT_DIR; an IllegalStateException from this setup is swallowed so
   * super.onBackPressed still runs.
   */
  @Override
  public void onBackPressed() {
    try {
      Intent data = new Intent();
      data.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
      data.putExtra(Utility.EXTRA_PARENT_DIR, true);
      data.putExtra(Utility.KEY_RESULT_PARENT_DIR, parentDir);
      setResult(RESULT_OK, data);
      clearTempFolder();
    } catch (IllegalStateException ignored) {

    }
    super.onBackPressed();

  }

  @Override
  public void onClick(View view) {
    if (view == slideshowButton) {
      // Hands the whole photo list and the current index to the slideshow; a RuntimeException
      // while starting it shows a toast instead of ending the activity.
      try {
        Intent intent = new Intent(this, PhotoSlideShowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(Utility.EXTRA_PHOTO_LIST, photos);
        intent.putExtra(Utility.EXTRA_POSITION, viewPager.getCurrentItem());
        startActivityForResult(intent, SLIDESHOW_REQUEST_CODE);
      } catch (java.lang.RuntimeException e) {
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
      }
    } else if (view == restoreButton) {
      MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
      mBuilder.setTitle(getResources().getString(R.string.confirm));
      mBuilder.setMessage(getResources().getString(R.string.restore_file_hint));
      // Not cancelable, so the dialog closes only through yes or no.
      mBuilder.setCancelable(false);
      mBuilder.setAnimation("8096-file-copying.json");
      mBuilder.setPositiveButton(getResources().getString(android.R.string.yes), new AbstractDialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          dialogInterface.dismiss();
          restoreCurrentPhoto();
        }
      });

      mBuilder.setNegativeButton(getResources().getString(
          android.R.string.no), new AbstractDialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          dialogInterface.dismiss();
        }
      });

      mBuilder.build().show();
    } else if (view == rotateButton) {

      try {
        if (currentPhoto != null) {
          // Finds the visible page's image view by the tag made from PhotoPagerAdapter.viewTagKey
          // and the current index.
          SubsamplingScaleImageView imageView = viewPager.findViewWithTag(
              PhotoPagerAdapter.viewTagKey + viewPager.getCurrentItem());
          // Turns a quarter turn each tap and wraps at a full turn: 270 plus 90 is 360, which
          // becomes 0.
          int orientation = (imageView.getOrientation() + 90) % 360;
          imageView.setOrientation(orientation);

          // Saves the new angle in the orientation column of this photo's row, then copies it onto
          // the object in the list so both agree; any exception, such as a missing view, is only
          // logged.
          UpdateBuilder<HidePhotos, Integer> updateBuilder =
              databaseHelper.getHidePicturesDao().updateBuilder();
          updateBuilder.updateColumnValue("orientation", orientation);
          updateBuilder.where().eq("imageId", currentPhoto.imageId);
          updateBuilder.update();
          currentPhoto.setOrientation(orientation);
        }
      } catch (Exception e) {
        e.printStackTrace();

      }

    } else if (view == deleteButton) {
      // Asks before moving the current photo to trash; the no button only records the cancel.
      if (currentPhoto != null) {
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
        mBuilder.setTitle(getResources().getString(R.string.confirm));
        mBuilder.setMessage(getResources().getString(R.string.move_to_trash_hint));
        mBuilder.setCancelable(false);
        mBuilder.setAnimation("image_delete.json");
        mBuilder.setPositiveButton(getResources().getString(android.R.string.yes), new AbstractDialog.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();

            // Delete moves the file into a trash folder mirroring parentDir and records a Trash
            // entry with both original paths. The hide row is removed only when the copy exists.
            File file = new File(currentPhoto.getNewPathUrl());
            if(file.exists()){
              // The trash folder mirrors the photo's parent folder under the photos trash path,
              // and the file keeps its hidden name there.
              File trashDir = Utility.getOrCreateDir("/.CompassPridedorLock/.vault-trash/photos"+ File.separator+currentPhoto.getParentDir());
              if (trashDir != null && trashDir.exists()) {
                File trashFile = new File(trashDir.getPath() + File.separator +file.getName());
                try {
                  Utility.moveFile(file, trashFile, PhotosPagerActivity.this);
                  // The Trash record is saved and the hide row removed only when the moved file is
                  // present at its trash path; otherwise the photo stays in the list.
                  if (trashFile.exists()) {
                      Trash trash = new Trash();
                      trash.setId(currentPhoto.getId());
                      trash.setBeyondGroupId(currentPhoto.getBeyondGroupId());
                      trash.setNewPathUrl(currentPhoto.getNewPathUrl());
                      trash.setTrashPath(trashFile.getPath());
                      trash.setOldPathUrl(currentPhoto.getOldPathUrl());
                      trash.setParentDir(currentPhoto.getParentDir());
                      trash.setMimeType(currentPhoto.getMimeType());
                      trash.setSize(currentPhoto.getSize());
                      trash.setTitle(currentPhoto.getTitle());
                      trash.setDisplayName(currentPhoto.getDisplayName());
                      trash.setWhichVault(Utility.PHOTO_VAULT);
                      // Move time is stored as milliseconds since the epoch.
                      trash.setMoveDate(new Date().getTime());
                      Utility.saveToTrash(trash);

                    try {
                      databaseHelper.getHidePicturesDao().deleteById(currentPhoto.imageId);
                      photos.remove(currentPhoto);
                    } catch (SQLException e) {
                      e.printStackTrace();
                    }
                  }
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
            // Refresh and close run whether or not the move succeeded.
            pagerAdapter.notifyDataSetChanged();
            onBackPressed();
          }
        });

        mBuilder.setNegativeButton(getResources().getString(android.R.string.no),
            new AbstractDialog.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                deleteCancelled = true;
              }
            });

        mBuilder.build().show();

      } else {
        try {
          databaseHelper.getHidePicturesDao().deleteById(currentPhoto.imageId);
          photos.remove(currentPhoto);
          pagerAdapter.notifyDataSetChanged();
          onBackPressed();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    } else if (view == shareButton) {
      if (currentPhoto != null) {
        // Kept in a field along with shareUri while the chooser is open.
        currentFile = new File(currentPhoto.getNewPathUrl());

        if (currentFile.exists()) {
          try {
            // Allow sharing a file:// Uri on API 24+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            File tempDir = Utility.getOrCreateDir("/.CompassPridedorLock/.temp");
            // Shares a copy with a type-bearing extension rather than the hidden file.
            // onBackPressed or onDestroy clears that copy later.
            File copiedFile = copyFile(currentFile, tempDir);
            // Points at the temporary copy, not the hidden file.
            shareUri = Uri.parse("file://" + copiedFile.getAbsolutePath());
            Intent sendIntent = new Intent();
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            sendIntent.setAction(Intent.ACTION_SEND);
            // The type is the generic image type whatever the copy's real format.
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photos_pager);

    // The toolbar is set up before the pager so the page indicator view exists when
    // updatePageIndicator runs below.
    setupToolbar();

    viewPager = findViewById(R.id.pager);
    controlsLayout = findViewById(R.id.control_layout);
    slideshowButton = findViewById(R.id.open_slideshow);
    restoreButton = findViewById(R.id.restore_button);
    rotateButton = findViewById(R.id.rotate_button);
    deleteButton = findViewById(R.id.delete_button);
    shareButton = findViewById(R.id.share_button);

    slideshowButton.setOnClickListener(this);
    restoreButton.setOnClickListener(this);
    rotateButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);

    // Must exist before scheduleHideControls is first called, since the handler posts this object.
    hideControlsTask = new Runnable() {
      @Override
      public void run() {
        controlsLayout.setVisibility(View.GONE);
      }
    };

    // The database helper is fetched before loadPhotosByParentDir, which needs it.
    databaseHelper = Utility.getDatabaseHelper(this);

    if (getIntent().getExtras() != null) {
      parentDir = getIntent().getStringExtra(Utility.EXTRA_PARENT_DIR);
      photos = loadPhotosByParentDir(parentDir);
      // The thumbnail adapter puts this index as an int, which the extras return boxed as an
      // Integer.
      currentPosition = (Integer) getIntent().getSerializableExtra(Utility.EXTRA_POSITION);
      pagerAdapter = new PhotoPagerAdapter(this, photos);
      viewPager.setAdapter(pagerAdapter);
    }
    // The page listener is added only after the start page is set, so onPageSelected is not called
    // for it; that is why currentPhoto and the indicator are set by hand here.
    viewPager.setCurrentItem(currentPosition);
    updatePageIndicator(currentPosition);
    currentPhoto = photos.get(currentPosition);
    viewPager.addOnPageChangeListener(this);
  }

  @Override
  protected void onDestroy() {

    // Starts a backup pass and deletes any share copies each time the activity is destroyed.
    BackupFilesIntentService.startBackup(this);
    clearTempFolder();

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // Unlike onBackPressed this finishes without setting a result or clearing the share folder.
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int index) {
    // Keeps currentPhoto on the shown page so the buttons act on it.
    currentPhoto = photos.get(index);
    updatePageIndicator(index);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  protected void onPause() {
    // finishAffinity ends every activity in this task, not only this one.
    if (!Utility.shouldStayOpen(this)) {
      finishAffinity();
    }
    super.onPause();
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();

    // Runs whenever the user leaves through Home or a similar action, and always ends the task.
    finishAffinity();
  }
}
