/*
 * Lets the user pick a storage root to browse. It shows primary shared storage and, when Utility
 * reports an SD card path, that card too, each with total and available size and a used-percentage
 * bar. Tapping one opens an ExFilePicker at that root under request code 102, and the pick is
 * forwarded to a new OtherActivity as the "result" extra before this screen finishes. Going back
 * also starts OtherActivity. When the user leaves the app or the screen pauses, the whole task is
 * finished unless Utility.shouldStayOpen allows it to stay.
 */
package com.pridedor.compass.vault.otherVault;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.utils.Utility;

import java.io.File;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class StorageOptionsActivity extends BaseActivity{

    Toolbar toolbar;
    TextView titleText;
    ImageView backButton;
    LinearLayout internalLayout, externalLayout;
    ProgressBar internalProgress, externalProgress;
    TextView internalTotalText, externalAvailableText, externalTotalText, internalAvailableText;
    /**
     * The root handed to the picker by the last tap on a storage panel.
     */
    String selectedPath;

    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.other_toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("Select Storage");
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //updating toolbar
        toolbar.setTitle("");
        // The empty title set just before keeps the action bar from drawing its own title next to
        // the custom titleText.
        setSupportActionBar(toolbar);
    }

    /**
     * Starts the picker at path, sorted by name descending, with a quit button; its answer reaches
     * onActivityResult under request code 102.
     */
    public void openFilePicker(String path) {
        ExFilePicker exFilePicker = new ExFilePicker();
        exFilePicker.setSortingType(ExFilePicker.SortingType.NAME_DESC);
        exFilePicker.setStartDirectory(path);
        exFilePicker.setQuitButtonEnabled(true);

        exFilePicker.start(this,
                102
        );
    }

    /**
     * After the default back handling, a new OtherActivity is started explicitly, so leaving this
     * screen always lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, OtherActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_folder);
        initToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Without data nothing is forwarded, and this screen stays open.
        if (requestCode == 102 && data != null) {
            ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
            Intent intent = new Intent(this, OtherActivity.class);
            // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing here as OtherActivity
            // comes forward, so this launch does not run that hook's finishAffinity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("result", result);
            startActivity(intent);
            finish();
        }
    }
    public void initViews()
    {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        externalLayout = (LinearLayout) findViewById(R.id.external_layout);
        LinearLayout media_layout = (LinearLayout) findViewById(R.id.ll_media);
        internalLayout = (LinearLayout) findViewById(R.id.ll_internal);
        internalProgress = (ProgressBar) findViewById(R.id.internal_progress);
        externalProgress = (ProgressBar) findViewById(R.id.external_progress);
        internalTotalText = (TextView) findViewById(R.id.text_internal_total);
        internalAvailableText = (TextView) findViewById(R.id.text_internal_available);
        externalTotalText = (TextView) findViewById(R.id.text_external_total);
        externalAvailableText = (TextView) findViewById(R.id.text_external_available);

        // The SD card panel is shown and measured only when a card path is found; otherwise it is
        // hidden.
        if(Utility.getExternalSdCardPath() != null) {
            externalLayout.setVisibility(View.VISIBLE);
            getExternalSpace();
        }
        else
            externalLayout.setVisibility(View.GONE);

        getTotalInternalSpace();

        internalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                openFilePicker(selectedPath);
            }
        });

        externalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is checked again when the panel is tapped, so if no card path is found
                // by then, the tap has no effect.
                if(Utility.getExternalSdCardPath() != null)
                {
                    selectedPath = Utility.getExternalSdCardPath();
                    openFilePicker(selectedPath);
                }
            }
        });
    }

    /**
     * Any failure, such as a path StatFs rejects, is only printed and leaves the card's texts and
     * bar as the layout set them.
     */
    public void getExternalSpace() {
        try {
            StatFs stat = new StatFs(Utility.getExternalSdCardPath());
            long totalBlocks = stat.getBlockCount();

            long blockSize = stat.getBlockSize();
            // Block count and size are held as long, so the product cannot
            // overflow int.
            long totalSize = totalBlocks * blockSize;
            long availableBlocks = stat.getAvailableBlocks();

            long availableSize = availableBlocks * blockSize;
            // The used share: for 64 GB total and 16 GB available it is
            // (48 × 100) / 64 = 75. Multiplying first keeps integer precision.
            long usedPercentage = ((totalSize - availableSize) * 100L) / totalSize;

            externalTotalText.setText("Total : " + Utility.formatFileSize(totalSize));
            externalAvailableText.setText("Available : " + Utility.formatFileSize(availableSize));
            externalProgress.setProgress((int) usedPercentage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same arithmetic as getExternalSpace, on primary shared storage. A total of zero
     * makes the division throw, and the catch then prints a trace and leaves the texts unset.
     */
    public void getTotalInternalSpace() {
        File path = Environment.getExternalStorageDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            long totalBlocks = stat.getBlockCount();

            long blockSize = stat.getBlockSize();
            long totalSize = totalBlocks * blockSize;
            long availableBlocks = stat.getAvailableBlocks();

            long availableSize = availableBlocks * blockSize;
            long usedPercentage = ((totalSize - availableSize) * 100L) / totalSize;

            internalTotalText.setText("Total : " + Utility.formatFileSize(totalSize));
            internalAvailableText.setText("Available : " + Utility.formatFileSize(availableSize));
            internalProgress.setProgress((int) usedPercentage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pressing Home or switching apps closes every activity of this task unless
     * Utility.shouldStayOpen allows staying.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!Utility.shouldStayOpen(this)) finishAffinity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when another activity covers this one, including the file picker, so
        // whether the task survives then also depends on shouldStayOpen.
        if (!Utility.shouldStayOpen(this)) finishAffinity();
    }
}
