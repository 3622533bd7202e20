/*
 * Reads and writes app settings in the context's default SharedPreferences, looking up every key
 * through a string resource rather than a literal. The promotion and player getters supply their
 * own defaults when nothing is stored. The setters write synchronously with commit. The device ID
 * is generated once, saved, and then cached in a static field that all instances share.
 */
package com.torrira.melon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torrira.melon.R;

import java.util.UUID;

public class PreferencesController {
    /**
     * Obtained once in the constructor; every getter and setter below goes through this same
     * preferences object.
     */
    private SharedPreferences preferences;
    private Context context;

    public PreferencesController(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }
    // 설정에 대한 값을 위한 SharedPreferences 객체 얻음
    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    // 알림 설정 체크 확인
    public boolean isNotifPromo(){
        boolean notif = preferences.getBoolean(context.getResources().getString(R.string.key_pref_promo_notif), true);
        return notif;
    }

    // 최대 등록 가능 이벤트 사선 제한 불러오기
    public int getPreferencesPromoLimit(){
        // The limit is stored as a string and parsed here, so "25" becomes 25 when nothing is
        // saved; a stored non-numeric string makes parseInt throw NumberFormatException.
        String limit = preferences.getString(context.getResources().getString(R.string.key_pref_promo_limit), "25");
        return Integer.parseInt( limit );
    }

    // 플레이어 셔플 값 불러오기
    public boolean getPlayerShuffle(){
        boolean shuffle = preferences.getBoolean(context.getResources().getString(R.string.key_pref_player_shuffle), false);
        return shuffle;
    }

    // 플레이어 반복상태 설정값 불러오기
    public int getPlayerRepeat(){
        // Stored as an int rather than a string, unlike the promo limit; it reads 1 until
        // setPlayerRepeat saves a value.
        int repeat = preferences.getInt(context.getResources().getString(R.string.key_pref_player_repeat), 1);
        return repeat;
    }

    // 플레이어 셔플 설정값 저장
    public void setPlayerShuffle(boolean shuffle){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(context.getResources().getString(R.string.key_pref_player_shuffle), shuffle);
        // commit writes to storage on the calling thread before returning, unlike the apply used
        // for the device ID.
        edit.commit();
    }

    // 플레이어 반복상태 설정값 저장
    public void setPlayerRepeat(int repeat){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(context.getResources().getString(R.string.key_pref_player_repeat), repeat);
        edit.commit();
    }

    // 새로운 버전의 업데이트 체크 상태 설정값 저장
    public void setNewVersion(boolean update){
        SharedPreferences.Editor edit = preferences.edit();
        // Uses the same key that isCheckUpdate reads, so the two methods form a pair over one
        // flag.
        edit.putBoolean(context.getResources().getString(R.string.key_pref_new_version), update);
        edit.commit();
    }

    // 업데이트 체크값 불러오기
    public boolean isCheckUpdate(){
        boolean update = preferences.getBoolean(context.getResources().getString(R.string.key_pref_new_version), false);
        return update;
    }
    // 디바이드 고유번호 불러오기
    private static String uniqueID = null;
    /**
     * The first call in the process reads the saved ID; if none exists, it creates a random UUID
     * string and saves it asynchronously with apply. Later calls on any instance return the static
     * cache without touching preferences.
     */
    public String getDeviceUniqueId() {
        if ( uniqueID == null ){
            uniqueID = preferences.getString(context.getResources().getString(R.string.key_pref_unique_id), null);

            if ( uniqueID == null ) {
                uniqueID = UUID.randomUUID().toString();
                preferences.edit().putString(context.getResources().getString(R.string.key_pref_unique_id), uniqueID).apply();
            }
        }
        return uniqueID;
    }
}
