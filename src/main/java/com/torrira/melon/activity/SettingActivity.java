package com.torrira.melon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.settings.PreferencesController;

import java.util.Arrays;

/**
 * Edits the stored settings: promo notifications, the number of promos kept, the player's shuffle
 * and repeat modes. Every change is saved at once.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    private PreferencesController preferencesController;
    private String[] promoLimits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.title_activity_setting);

        preferencesController = TorriRaApp.getPreferencesController();
        promoLimits = getResources().getStringArray(R.array.setting_promo_limit_values);

        CheckBox checkPromoNotif = (CheckBox) findViewById(R.id.check_setting_promo_notif);
        checkPromoNotif.setChecked(preferencesController.isNotifPromo());
        checkPromoNotif.setOnCheckedChangeListener(this);

        CheckBox checkShuffle = (CheckBox) findViewById(R.id.check_setting_shuffle);
        checkShuffle.setChecked(preferencesController.getPlayerShuffle());
        checkShuffle.setOnCheckedChangeListener(this);

        Spinner spinnerPromoLimit = (Spinner) findViewById(R.id.spinner_setting_promo_limit);
        int limitPos = Arrays.asList(promoLimits).indexOf(String.valueOf(preferencesController.getPreferencesPromoLimit()));
        if (limitPos >= 0) spinnerPromoLimit.setSelection(limitPos);
        spinnerPromoLimit.setOnItemSelectedListener(this);

        // Repeat modes 1, 2 and 3 are the spinner positions 0, 1 and 2.
        Spinner spinnerRepeat = (Spinner) findViewById(R.id.spinner_setting_repeat);
        int repeat = preferencesController.getPlayerRepeat();
        if (repeat >= 1 && repeat <= 3) spinnerRepeat.setSelection(repeat - 1);
        spinnerRepeat.setOnItemSelectedListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_setting_promo_notif:
                preferencesController.getSharedPreferences().edit()
                        .putBoolean(getString(R.string.key_pref_promo_notif), isChecked).commit();
                break;
            case R.id.check_setting_shuffle:
                preferencesController.setPlayerShuffle(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_setting_promo_limit:
                preferencesController.getSharedPreferences().edit()
                        .putString(getString(R.string.key_pref_promo_limit), promoLimits[position]).commit();
                break;
            case R.id.spinner_setting_repeat:
                preferencesController.setPlayerRepeat(position + 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
