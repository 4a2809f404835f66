/*
 * Screen for the ad-free option. The next button opens the popup from the io.lum.sdk api class.
 * The selection listener registered in onCreate calls MainActivity.setIsPeer(true) and closes the
 * screen when item 1 is chosen, and the back text goes back.
 */
package com.galdarex.home.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galdarex.home.R;

import io.lum.sdk.api;

import java.util.Locale;

public class NoAdsActivity extends AppCompatActivity implements View.OnClickListener{

    private NoAdsActivity context;

    private void initUi(){
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.txtBack).setOnClickListener(this);
    }

    /**
     * Maps the stored language setting to a locale: English gives en, French gives fr, and
     * anything else, including the empty default, gives it. The locale is set as the default and
     * applied to this activity's resources.
     */
    private void setlanguage() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String languageToLoad = sharedPreferences.getString("s_LanguageSettings", "");
        Locale locale;
        if (languageToLoad.equals("English")) {
            locale = new Locale("en");
        } else if (languageToLoad.equals("French")) {
            locale = new Locale("fr");
        } else {
            locale = new Locale("it");
        }
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        createConfigurationContext(config);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                api.popup(this, true);
                break;
            case R.id.txtBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the chosen language's strings.
        setlanguage();
        setContentView(R.layout.activity_no_ads);
        context = this;
        initUi();
        // Only a selection of 1 changes anything; any other value leaves the screen open.
        api.set_selection_listener((selected_item)->{

            if (selected_item == 1) {
                MainActivity.setIsPeer(true, context);
                finish();
            }
        });
    }
}
