/*
 * Builds the home layout, makes itself the click listener for every button in one fixed id list,
 * and on each resume repaints the background from the saved theme. A click becomes an Intent for
 * the matching screen, which is then started, except the earn button, which swaps a fragment into
 * the host's container instead. Intents carry a flag that keeps the current screen from treating
 * the switch as the user leaving.
 */
package com.pridedor.compass.vault;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pridedor.compass.vault.data.Theme;
import com.pridedor.compass.vault.music.MusicActivity;
import com.pridedor.compass.vault.otherVault.OtherActivity;
import com.pridedor.compass.vault.photovideomanager.PhotoMovieActivity;
import com.pridedor.compass.vault.reward.EarnTaskActivity;
import com.pridedor.compass.vault.trash.TrashActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.google.gson.Gson;

/**
 * The vault home in MainActivity's container: one button per section. Its background is the
 * picture of the theme chosen in ChangeThemeActivity.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Every id here must exist in fragment_home; findViewById returns null for a missing one, and
     * setOnClickListener would then throw.
     */
    private static final int[] BUTTONS = {R.id.home_photos, R.id.home_videos, R.id.home_music,
            R.id.home_files, R.id.home_intruder, R.id.home_trash, R.id.home_settings,
            R.id.home_themes, R.id.home_fake_cover, R.id.home_earn};

    /**
     * Kept from onCreateView so onResume can set the background on it.
     */
    private View rootView;

    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the earn section (EarnTaskActivity is a fragment) in MainActivity's container over the
     * home; back returns to the home.
     */
    public static void showEarn(FragmentActivity activity) {
        // The fragment is tagged with EarnTaskActivity's simple class name, so it can be found by
        // that tag later.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new EarnTaskActivity(), EarnTaskActivity.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        for (int id : BUTTONS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so a theme chosen in ChangeThemeActivity shows on return; with
        // nothing stored the string is null and Gson gives a null theme.
        Theme theme = new Gson().fromJson(new PreferenceUtils(getActivity()).getString(R.string.selected_theme), Theme.class);
        // getIdentifier returns 0 when no drawable has that name, and 0 leaves the current
        // background unchanged.
        int pic = theme == null ? 0 : getResources().getIdentifier(theme.getPic(), "drawable", getActivity().getPackageName());
        if (pic != 0) {
            rootView.setBackgroundResource(pic);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        if (id == R.id.home_music) {
            intent = new Intent(getActivity(), MusicActivity.class);
        } else if (id == R.id.home_themes) {
            intent = new Intent(getActivity(), ChangeThemeActivity.class);
        } else if (id == R.id.home_fake_cover) {
            intent = new Intent(getActivity(), LockFakeCoverPagerActivity.class);
        } else if (id == R.id.home_intruder) {
            intent = new Intent(getActivity(), IntruderSelfieActivity.class);
        } else if (id == R.id.home_earn) {
            // This branch leaves intent null, so nothing is started below.
            showEarn(getActivity());
        } else if (id == R.id.home_photos || id == R.id.home_videos) {
            intent = new Intent(getActivity(), PhotoMovieActivity.class);
            // The extra is true for the videos button and false for photos; its key is the text of
            // the isPhotoGrid resource.
            intent.putExtra(getString(R.string.isPhotoGrid), id == R.id.home_videos);
        } else if (id == R.id.home_files) {
            intent = new Intent(getActivity(), OtherActivity.class);
        } else if (id == R.id.home_trash) {
            intent = new Intent(getActivity(), TrashActivity.class);
        } else if (id == R.id.home_settings) {
            intent = new Intent(getActivity(), SettingsActivity.class);
        }
        if (intent != null) {
            // The flag stops onUserLeaveHint on the activity being covered; the vault's screens
            // close the task in that callback, so a switch inside the app must not count as
            // leaving.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }
}
