/*
 * Keeps the last signed-in user and two stage counters on disk through SharedPreferences, storing
 * usernames and passwords encoded by the AES helper under the KEY constant. init must be called
 * with a Context before any other instance method. It opens the LittleSDKAllUser store for the
 * stage counters and per-user entries, and loads last-user fields from the separate LittleSDKUser
 * store into an in-memory JSONObject. The getters read that object. saveUserInfo and clearSession
 * update it and the LittleSDKUser store together, while put and remove write per-user entries
 * keyed by the plain username.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinefen.sdk.utils.AES;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    static final String LOG_TAG = "UserManager";
    /**
     * Each aes_encode or aes_decode builds a new AES from this constant, so stored values decode
     * only under the same constant.
     */
    static final String KEY = "AES_KEY_PLACEHOLDER";
    /**
     * init makes this store and its editor aliases of mKV and mEditor, so put and remove work on
     * the same file as the stage counters.
     */
    private SharedPreferences mUserKV;
    private SharedPreferences.Editor mUserEditor;

    private SharedPreferences mKV;
    private SharedPreferences.Editor mEditor;
    private static UserManager sharedUserManager;
    private Context mContext;
    private JSONObject user;
    /**
     * Store name for the last-login fields, separate from the per-user store named below.
     */
    private static String shareUserInfo = "LittleSDKUser";
    private static String allUserInfo = "LittleSDKAllUser";

    private String aes_encode(String context) {
        AES aes = new AES(KEY);
        return aes.Cipher(context);
    }

    private String aes_decode(String context) {
        AES aes = new AES(KEY);
        return aes.InvCipher(context);
    }

    /**
     * Created lazily on first call; init still has to run before the other instance methods are
     * used.
     */
    public static UserManager instance() {
        if( sharedUserManager == null )
            sharedUserManager = new UserManager();
        return sharedUserManager;
    }

    public void init(Context context) {
        mContext = context;

        mKV = mContext.getSharedPreferences(allUserInfo, Context.MODE_PRIVATE);
        mEditor = mKV.edit();
        mUserKV = mKV;
        mUserEditor = mEditor;

        // Absent keys leave the counters at 0. The Integer cast expects values written with
        // putInt, as the stage setters do.
        Map<String, ?> allEntries = mKV.getAll();
        if( allEntries.containsKey( GAME_STAGE ) ) {
            gameStage = (Integer) allEntries.get(GAME_STAGE );
        }
        if( allEntries.containsKey( SDK_STAGE ) ) {
            sdkStage = (Integer) allEntries.get(SDK_STAGE );
        }
        // getUserInfo always returns an object, so after init the null checks in the getters are
        // false.
        user = getUserInfo();
    }

    /**
     * Decodes the stored username; if the key is missing, the JSONException is caught and the
     * empty string is returned.
     */
    public String getDefaultUser(){
        String info = "";
        try {
            if(user!=null)
                info=aes_decode(user.getString("username"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    public String getPassword(){
        String info = "";
        try {
            if(user!=null)
                info=aes_decode(user.getString("password"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Milliseconds from System.currentTimeMillis at the last save, or 0 when nothing was saved,
     * which is getUserInfo's default.
     */
    public long getLoginTime(){
        long info = 0;
        try {
            if(user!=null)
                info=user.getLong("logintime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Neither getUserInfo nor the save methods put "token" or "uid", so getString throws for them
     * and this getter and getUid fall back to the empty string.
     */
    public String getToken(){
        String info = "";
        try {
            if(user!=null)
                info=user.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    public String getUid(){
        String info = "";
        try {
            if(user!=null)
                info=user.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    public String getNickname(){
        String info = "";
        try {
            if(user!=null)
                info=user.getString("nickname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static final String GAME_STAGE = "GAME_STAGE";
    private int gameStage = 0;
    public int getGameStage() {
        return gameStage;
    }
    private static final String SDK_STAGE = "SDK_STAGE";
    private int sdkStage = 0;
    public int getSdkStage() {
        return sdkStage;
    }
    /**
     * Updates the field and persists it at once; commit writes synchronously.
     */
    public void setGameStage(int gameStage) {
        this.gameStage = gameStage;
        mEditor.putInt(GAME_STAGE, gameStage);
        commit();
    }
    public void setSdkStage(int sdkStage) {
        this.sdkStage = sdkStage;
        mEditor.putInt(SDK_STAGE, sdkStage);
        commit();
    }

    /**
     * Username and password come back still encoded, which is why their getters decode. Missing
     * keys read as empty strings or 0.
     */
    private JSONObject getUserInfo(){
        SharedPreferences userKV = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", userKV.getString("username", ""));
            obj.put("password", userKV.getString("password", ""));
            obj.put("logintime", userKV.getLong("logintime", 0));
            obj.put("nickname", userKV.getString("nickname", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    /**
     * Writes encoded credentials, the current time and the nickname both to the in-memory object
     * and to the LittleSDKUser store, so the getters see the change without reloading.
     */
    public void saveUserInfo(String username, String password, String nickname){
        long now = System.currentTimeMillis();
        if( user != null ) {
            try {
                user.put("username", aes_encode( username ));
                user.put("password", aes_encode( password ));
                user.put("logintime", now);
                user.put("nickname", nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences userKV = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userKV.edit();
        editor.putString("username", aes_encode( username ));
        editor.putString("password", aes_encode( password ));
        editor.putLong("logintime", now);
        editor.putString("nickname", nickname);
        editor.commit();
    }
    /**
     * Same as the three-argument form, but the stored nickname is left as it was in memory and on
     * disk.
     */
    public void saveUserInfo(String username, String password){
        long now = System.currentTimeMillis();

        if( user != null ){
            try {
                user.put("username", aes_encode( username ));
                user.put("password", aes_encode( password ));
                user.put("logintime", now);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences userKV = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userKV.edit();
        editor.putString("username", aes_encode( username ));
        editor.putString("password", aes_encode( password ));
        editor.putLong("logintime", now);
        editor.commit();
    }
    /**
     * Overwrites the credentials with the encoded form of an empty string and blanks the nickname
     * instead of removing the keys. logintime is kept.
     */
    public void clearSession(){
        if( user != null ){
            try {
                user.put("username", aes_encode( "" ));
                user.put("password", aes_encode( "" ));
                user.put("nickname", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences userKV = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userKV.edit();
        editor.putString("username", aes_encode(""));
        editor.putString("password", aes_encode(""));
        editor.putString("nickname", "");
        editor.commit();
    }
    
    /**
     * Deletes the per-user entry that put stored under this plain username in LittleSDKAllUser.
     */
    public void remove(String username){
        mEditor.remove(username);
        mEditor.commit();
    }

    public void commit() {
        mEditor.commit();
    }

    /**
     * Stores a JSON string holding the encoded credentials and the current time under the raw
     * username key. Usernames share that key space with GAME_STAGE and SDK_STAGE.
     */
    public void put(String username, String password){
        long now = System.currentTimeMillis();

        // save user info
        JSONObject userjson = new JSONObject();
        try {
            userjson.put("username", aes_encode( username ));
            userjson.put("password", aes_encode( password ));
            userjson.put("logintime", now);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUserEditor.putString(username, userjson.toString());
        mUserEditor.commit();
    }
}
