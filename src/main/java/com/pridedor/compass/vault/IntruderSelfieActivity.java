/*
 * Queries every selfie once in onCreate, ordered by time descending, and hands that list and the
 * shared database helper to a swipe adapter. An ItemTouchHelper sends swipes to the adapter, and
 * updateEmptyState switches between the list and the empty view by the adapter's count.
 */
package com.pridedor.compass.vault;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.adapter.IntruderSelfieSwipeAdapter;
import com.pridedor.compass.vault.adapter.swipeHelper.SwipeItemTouchHelperCallback;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.IntruderSelfie;
import com.pridedor.compass.vault.utils.Utility;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The intruder selfies, newest first. A tap opens the pager, a swipe asks to move the selfie to
 * the trash.
 */
public class IntruderSelfieActivity extends BaseActivity {
    public DatabaseHelper databaseHelper = null;
    IntruderSelfieSwipeAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);
        getSupportActionBar().setTitle(getString(R.string.intruder_selfies_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Kept in a field and passed to the adapter, so the screen and the adapter work on the
        // same helper.
        databaseHelper = Utility.getDatabaseHelper(this);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<IntruderSelfie> selfies = new ArrayList<>();
        try {
            // A failed query is only logged; the list stays empty and the empty view shows.
            selfies.addAll(databaseHelper.getIntruderSelfieDao().queryBuilder().orderBy("time", false).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter = new IntruderSelfieSwipeAdapter(this, selfies, databaseHelper);
        recyclerView.setAdapter(adapter);
        // The callback takes the adapter as its SwipeItemTouchHelperAdapter; a finished swipe
        // calls its showDeleteDialog.
        new ItemTouchHelper(new SwipeItemTouchHelperCallback(adapter)).attachToRecyclerView(recyclerView);
        // Must run after setAdapter, as it reads the adapter's item count.
        updateEmptyState();
    }

    /**
     * Shows the empty view instead of the list when no selfie is left.
     */
    public void updateEmptyState() {
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes this screen, going back to whatever started it.
        finish();
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app closes the whole task, as the vault's other screens do.
        finishAffinity();
    }
}
