/*
 * Turns a push-notification data map into navigation inside the app. The constructor reads the
 * "type" key, and only the value "tab" goes on to openPage. openPage reads the "page" key and
 * either starts the matching activity or acts on the host activity passed as context. The
 * PreferenceUtils built in the constructor is shared with openPage. The context must be an
 * activity for the in-app cases, since two of them cast it or test its class.
 */
package com.pridedor.compass.vault.fcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.pridedor.compass.vault.HomeFragment;
import com.pridedor.compass.vault.IntruderSelfieActivity;
import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.SettingsActivity;
import com.pridedor.compass.vault.otherVault.OtherActivity;
import com.pridedor.compass.vault.photovideomanager.PhotoMovieActivity;
import com.pridedor.compass.vault.reward.EarnTaskActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;

import java.util.HashMap;

public class DeepLinkFunction {
    private static String logTag = "DeepLinkFunction";

    /**
     * Created from the constructor's context. Only the "pridedor" page uses it.
     */
    PreferenceUtils preferenceUtils;

    /**
     * All the work happens during construction, so creating the object routes the map at once. A
     * map without "type", or with a type other than "tab", does nothing.
     */
    public DeepLinkFunction(HashMap<String, String> dataBundle, Context context) {
        preferenceUtils = new PreferenceUtils(context);
        if (dataBundle.containsKey("type")) {
            String deepLinkType = dataBundle.get("type");
            Log.e(logTag, "DeepLinkFunction:===> " + deepLinkType);
            switch (deepLinkType) {
                case "tab":
                    openPage(context, dataBundle);
                    break;

            }
        }

    }

    public void openPage(Context context, HashMap<String, String> dataBundle) {
        if (dataBundle.containsKey("page")) {
            String deeplinkPage = dataBundle.get("page");
            // Matching ignores case, so a page value of "HidePhoto" reaches the "hidephoto" case.
            // An unknown page matches no case and does nothing.
            switch (deeplinkPage.toLowerCase()) {

                case "hidephoto":
                    // The photo and movie cases both open PhotoMovieActivity and differ only in
                    // the isPhotoGrid extra: false here, true for "hidemovie".
                    Intent hidePhoto = new Intent(context, PhotoMovieActivity.class);
                    hidePhoto.putExtra(context.getString(R.string.isPhotoGrid), false);
                    // FLAG_ACTIVITY_NO_USER_ACTION stops the frontmost activity's onUserLeaveHint
                    // from firing. MusicActivity calls finishAffinity in that callback, so without
                    // the flag, opening a page could close the task.
                    hidePhoto.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(hidePhoto);
                    break;

                case "hidemovie":
                    Intent hideMovie = new Intent(context, PhotoMovieActivity.class);
                    hideMovie.putExtra(context.getString(R.string.isPhotoGrid), true);
                    hideMovie.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(hideMovie);
                    break;

                case "hidefile":
                    Intent hideFile = new Intent(context, OtherActivity.class);
                    hideFile.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(hideFile);
                    break;

                case "appsetting":
                    Intent setting = new Intent(context, SettingsActivity.class);
                    setting.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(setting);
                    break;

                // The cast below requires context to be a FragmentActivity; any other context
                // throws ClassCastException.
                case "earnmoney":
                    // EarnTaskActivity is a fragment: it opens in MainActivity's container, over
                    // the vault home, as the home's earn button opens it.
                    HomeFragment.showEarn((FragmentActivity) context);
                    break;

                case "breakin":
                    Intent intruder = new Intent(context, IntruderSelfieActivity.class);
                    intruder.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intruder);
                    break;

                case "pridedor":
                    preferenceUtils.isCurrentPasswordEmpty();
                    break;

                case "rateus":
                    // Any other host, such as a service or application context, gets no dialog and
                    // no error.
                    if(context instanceof MainActivity){
                        ((MainActivity)context).showRateUsDialog();
                    }
                    break;

                case "exteral_view":

                    // Without a "url" key this case does nothing. The value is parsed as given and
                    // becomes the data of a generic view intent, so the system picks the app that
                    // opens it.
                    if (dataBundle.containsKey("url")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setData(Uri.parse(dataBundle.get("url")));
                        context.startActivity(intent);
                    }
                    break;
            }


        }
    }
}
