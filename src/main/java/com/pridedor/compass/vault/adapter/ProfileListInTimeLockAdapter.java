/*
 * Lists user profiles as rows in a profile-choosing dialog and records the one tapped. Each row
 * shows the profile name, plus a fixed icon for two known names. A tap stores that profile as the
 * chosen one and closes profileDialog, and callers read the choice through getUserProfile.
 * getItemCount and onBindViewHolder read profiles and a click dismisses profileDialog, yet neither
 * field is set here, so both need values before the list is shown or tapped.
 */
package com.pridedor.compass.vault.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.adapter.swipeHelper.ItemClickListener;
import com.pridedor.compass.vault.data.ApplockUserProfile;

import java.util.List;

public class ProfileListInTimeLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Dialog profileDialog;
    /**
     * Backing rows, read by index in onBindViewHolder; getItemCount reports its size.
     */
    List<ApplockUserProfile> profiles;
    /**
     * The chosen profile. It stays null until a row is tapped or setUserProfile is called.
     */
    ApplockUserProfile userProfile;


    /**
     * Row holder that sends each click on the whole row to the listener attached at bind time,
     * passing getPosition() and false for a long click.
     */
    public class ProfileListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener clickListener;
        private TextView nameView;
        private ImageView iconView;

        public ProfileListViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.profile_name);
            this.iconView = (ImageView) view.findViewById(R.id.profile_icon);
            view.setTag(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            // clickListener is only set in onBindViewHolder, so this relies on a row being bound
            // before it can be tapped.
            this.clickListener.onItemClick(v, getPosition(), false);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public ApplockUserProfile getUserProfile() {
        return userProfile;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ApplockUserProfile profile = profiles.get(i);
        ProfileListInTimeLockAdapter.ProfileListViewHolder holder = (ProfileListInTimeLockAdapter.ProfileListViewHolder) viewHolder;
        holder.nameView.setText(profile.getProfileName());
        // Only these two names set an icon here. Any other profile shows none, as a fresh row does.
        holder.iconView.setImageDrawable(null);
        if (profile.profileName.equals("Unlock All")) {
            holder.iconView.setImageResource(R.drawable.disguise_ic_default_profile);
        }
        if (profile.profileName.equals("Guest")) {
            holder.iconView.setImageResource(R.drawable.ic_guest);
        }
        // A new listener on each bind captures the profile bound now, so a recycled holder always
        // selects the profile last bound to it. It saves the profile first and then closes the
        // dialog, so the choice is already stored when the dialog is gone.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                setUserProfile(profile);
                profileDialog.dismiss();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ProfileListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_profile, viewGroup, false));
    }

    public void setUserProfile(ApplockUserProfile userProfile) {
        this.userProfile = userProfile;
    }

}
