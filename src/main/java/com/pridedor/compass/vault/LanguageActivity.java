/*
 * Lets the user pick an app language from a list built out of three parallel string-array
 * resources, then leaves the screen either directly or through a restart prompt. onCreate sets the
 * context field first and then wires the toolbar, the Done button and the list, because the
 * adapter and the click handlers all read that field. When an entry is picked, the adapter calls
 * onLanguageChanged, which recreates this activity so its own texts reload. Done and Back both
 * store English when no language has been stored yet, and Done asks for a full relaunch only when
 * the launching intent carries the action "change".
 */
package com.pridedor.compass.vault;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.adapter.LanguageAdapter;
import com.pridedor.compass.vault.model.LanguageEntry;
import com.pridedor.compass.vault.utils.LocaleHelper;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;

public class LanguageActivity extends AppCompatActivity {
	ImageView backButton;
	AppCompatButton doneButton;
	RecyclerView recyclerView;
	Toolbar toolbar;
	TextView titleText;
	private Context context;

	private void initLanguageList() {
		// The three arrays are read by the same index, so they must match in length and order.
		// names drives the loop, so a shorter nativeNames or codes array throws
		// ArrayIndexOutOfBoundsException.
		String[] names = getResources().getStringArray(R.array.languageName);
		String[] nativeNames = getResources().getStringArray(R.array.languageTitle);
		String[] codes = getResources().getStringArray(R.array.languageCode);
		final ArrayList<LanguageEntry> languageList = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			languageList.add(new LanguageEntry(names[i], nativeNames[i], codes[i]));
		}
		LanguageAdapter languageAdapter = new LanguageAdapter(context, languageList);
		languageAdapter.setLanguageActionListener(new LanguageAdapter.LanguageActionListener() {
			@Override
			public void onLanguageChanged() {
				// Only this activity is rebuilt here; screens further back keep their old texts
				// until the relaunch offered by showRestartDialog.
				recreate();
			}
		});
		recyclerView.setAdapter(languageAdapter);
	}

	private void initContentViews() {
		this.recyclerView = (RecyclerView) findViewById(R.id.list_language);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
		this.recyclerView.setVisibility(View.VISIBLE);

		this.doneButton = (AppCompatButton) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An intent with no "action" extra, or any value other than "change" (case is
				// ignored, so "Change" also counts), closes the screen with RESULT_OK. Only
				// "change" goes on to the restart dialog.
				if (getIntent() == null || getIntent().getStringExtra("action") == null || !getIntent().getStringExtra("action").equalsIgnoreCase("change")) {
					// A null stored language means nothing was picked, so English is stored before
					// leaving and later screens have a locale to read.
					if (LocaleHelper.getLanguage(context) == null) {
						LocaleHelper.setLocale(context, "en");
					}
					setResult(RESULT_OK);
					finish();
					return;
				}
				showRestartDialog();
			}
		});
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.title_language_selection));
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (LocaleHelper.getLanguage(context) == null) {
					LocaleHelper.setLocale(context, "en");
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		toolbar.setTitle(R.string.applock);
		setSupportActionBar(toolbar);
	}

	/**
	 * Yes closes every activity in this task and starts MainActivity again, so all screens rebuild
	 * in the new language. No only dismisses the dialog and leaves the choice already applied to
	 * this screen.
	 */
	public void showRestartDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.setAnimation("2099-new-notification-bell.json");
		builder.setTitle("Language Change");
		builder.setMessage("To Apply Language Changes, App need to Reopen ");
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(android.R.string.yes), new AbstractDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (LocaleHelper.getLanguage(context) == null) {
					LocaleHelper.setLocale(context, "en");
				}
				// finishAffinity runs before startActivity, and the new MainActivity instance is
				// started from this still-running activity.
				finishAffinity();
				Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
				intent.putExtra("Password_match", true);
				intent.putExtra("ACTION", Utility.relaunchAction);
				// This launch is not reported as the user leaving.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new AbstractDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AbstractDialog dialog = builder.build();
		// The size is 300 by 300 raw pixels, not dp. The rule centres the animation horizontally
		// within its RelativeLayout parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 300);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// getAnimationView is called on the built dialog, so it has to come after build() and
		// before show().
		dialog.getAnimationView().setLayoutParams(params);
		dialog.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_language);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		new PreferenceUtils(this.context);
		initToolbar();
		initContentViews();
		initLanguageList();
	}
}
