/*
 * Unity host activity that relays its lifecycle, window focus, configuration, result, new-intent,
 * permission and state-saving callbacks to a static list of listeners. For each callback it calls
 * only the listeners that implement the matching sub-interface of ISdkActivityListener. Listeners
 * are registered through addListener and called in registration order, each inside its own try
 * block, so a failing listener is logged and the rest still run. On creation it may also show a
 * one-time, language-matched notice read from a JSON asset, with SdkPreferences remembering that
 * it was shown. Memory warnings and permission results are also reported to the game through
 * SDK.sendToGame.
 */
package net.mellalor.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import net.mellalor.sdk.util.AndroidTool;
import net.mellalor.util.JsonTable;

public class SdkActivity extends UnityPlayerActivity
{
    public static final String LOG_TAG              = SDK.LOG_TAG + "." + SdkActivity.class.getSimpleName();

    public  static final int   REQUEST_CODE_PERMISSION    = 1;
    public  static final int   REQUEST_CODE_GOOGLE_SIGIN  = 1001;
    public  static final int   REQUEST_CODE_TWUJ_PAGE     = 1101;

    /**
     * Static, so every instance of this activity shares it, including one recreated after a
     * configuration change. Insertion order is dispatch order, and the capacity of 8 is only an
     * initial size, not a limit.
     */
    private static final ArrayList<ISdkActivityListener> _Listener = new ArrayList<ISdkActivityListener>(8);

    /**
     * Null and already-present listeners (by equals) are ignored, so registering the same object
     * twice still gets it one call per event. The method is not synchronized, and the same list is
     * walked on every lifecycle callback.
     */
    static void addListener(ISdkActivityListener listener) {

        if (listener != null && !_Listener.contains(listener)) _Listener.add(listener);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        Log.i(SDK.LOG_TAG, "Unity Activity onCreate");
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before the first-tip block and the listener loop. Any
        // listener added while SDK.loadModule runs is therefore still reached by the
        // onActivityCreate dispatch at the end of this method.
        if (SDK.noAnySdk()) SDK.loadModule(this);

        {   // 第一次提醒内容
            // Declared outside the try so the finally block can close the asset whichever branch
            // exits.
            InputStream is = null;
            try {
                // 是否第一次
                if (SdkPreferences.getBool(SdkPreferences.FN_FIRST_TIP, true))
                {

                    is = this.getAssets().open("mellalor_first_tip.json");
                    // available() is taken as the whole asset size, and the buffer is read until
                    // it is full.
                    int sz = is.available();
                    // An empty asset shows nothing and leaves the flag set, so the asset is read
                    // again on the next create.
                    if (sz > 0)
                    {
                        byte[] buffer = new byte[sz];
                        // If the stream yields fewer bytes than sz, readFully throws EOFException,
                        // which lands in the generic catch and is only logged.
                        new DataInputStream(is).readFully(buffer);
                        // 语言
                        JsonTable tab = new JsonTable(new String(buffer, "UTF-8"));
                        // An empty language skips the lookup, so the root object's own title and
                        // content are used.
                        String lang = AndroidTool.GetLanguage();
                        if (!lang.isEmpty())
                        {
                            // The tag is normalised to hyphens before lookup, so "en_US" is looked
                            // up as the key "en-US".
                            lang = lang.replace('_', '-');
                            JsonTable table = tab.getTable(lang);
                            // 是否有和系统一样的模块
                            if (table == null)
                            {
                                // Falls back by dropping the last hyphen segment until a key
                                // matches. For "zh-Hant-TW" the first index is 7, giving
                                // "zh-Hant". On a miss, dot becomes 6 and lastIndexOf finds 2,
                                // giving "zh". On a miss there, dot becomes 1 and no hyphen
                                // remains (-1), so the loop ends. The pre-decrement matters:
                                // searching from dot itself would find the same hyphen forever.
                                int dot = lang.lastIndexOf('-');
                                // 检查: language-country
                                if (dot > 0)
                                {
                                    while (dot > 0)
                                    {
                                        table = tab.getTable(lang.substring(0, dot));
                                        if (table == null)
                                        {
                                            dot = lang.lastIndexOf('-', --dot);
                                        }
                                        else
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                            // With no matching language key, tab stays the root object, so
                            // top-level title and content serve as the default text.
                            if (table != null)
                            {
                                tab = table;
                            }
                        }

                        String title = tab.getString("title");
                        // A missing or empty title shows no dialog and leaves the flag true, so
                        // the check repeats on every create.
                        if (title != null && !title.isEmpty())
                        {
                            String msg = tab.getString("content");
                            // The dialog has one OK button with no handler. The flag below is
                            // cleared right after show(), not when the user dismisses it.
                            new AlertDialog.Builder(this).setTitle(title).setMessage(msg == null ? "" : msg)
                                    .setPositiveButton("OK", null).show();
                            // 不再弹息
                            SdkPreferences.set(SdkPreferences.FN_FIRST_TIP, false);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // isNoError: do not need to show first tip

            } catch (Exception e) {
                // Malformed JSON or a read failure is logged and onCreate carries on to the
                // listener dispatch. The flag stays true.
                Log.e(LOG_TAG, "onActivityCreate get error : ", e);
            } finally {
                // A failed close is only printed, so it cannot abort creation.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (_Listener.size() < 1) return;

        // size() is re-read on each pass, so a listener appended during dispatch is also called in
        // the same loop. Only Exception is caught; an Error from a listener still propagates.
        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityLifeListener)
            {
                try {
                    ((ISdkActivityLifeListener)listener).onActivityCreate(this, savedInstanceState);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityCreate error : ", e);
                }
            }
        }
    }

    @Override protected void onDestroy() {

        Log.i(SDK.LOG_TAG, "Unity Activity onDestroy");
        // super.onDestroy runs first, so listeners receive the activity after the superclass
        // teardown has already run.
        super.onDestroy();

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityLifeListener)
            {
                try {
                    ((ISdkActivityLifeListener)listener).onActivityDestroy(this);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityDestroy error : ", e);
                }
            }
        }
    }

    @Override protected void onStart() {

        Log.i(SDK.LOG_TAG, "Unity Activity onStart");
        // Start, restart and stop all go to ISdkActivityStartStopListener, each after the
        // superclass call.
        super.onStart();

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityStartStopListener)
            {
                try {
                    ((ISdkActivityStartStopListener)listener).onActivityStart(this);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityStart error : ", e);
                }
            }
        }
    }

    @Override protected void onRestart() {

        Log.i(SDK.LOG_TAG, "Unity Activity onRestart");
        super.onRestart();

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityStartStopListener)
            {
                try {
                    ((ISdkActivityStartStopListener)listener).onActivityRestart(this);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityRestart error : ", e);
                }
            }
        }
    }

    @Override protected void onPause() {

        Log.i(SDK.LOG_TAG, "Unity Activity onPause");
        // Pause and resume both go to ISdkActivityPauseResumeListener, after the superclass has
        // handled the event.
        super.onPause();

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityPauseResumeListener)
            {
                try {
                    ((ISdkActivityPauseResumeListener)listener).onActivityPause(this);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityPause error : ", e);
                }
            }
        }
    }

    @Override protected void onResume() {

        Log.i(SDK.LOG_TAG, "Unity Activity onResume");
        super.onResume();

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityPauseResumeListener)
            {
                try {
                    ((ISdkActivityPauseResumeListener)listener).onActivityResume(this);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityResume error : ", e);
                }
            }
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {

        Log.i(SDK.LOG_TAG, "Unity Activity onWindowFocusChanged");
        // hasFocus is passed through unchanged, so listeners see both focus gain and focus loss.
        super.onWindowFocusChanged(hasFocus);

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityWindowChangeListener)
            {
                try {
                    ((ISdkActivityWindowChangeListener)listener).onActivityWindowFocusChanged(this, hasFocus);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityWindowFocusChanged error : ", e);
                }
            }
        }
    }

    @Override protected void onStop() {

        Log.i(SDK.LOG_TAG, "Unity Activity onStop");
        super.onStop();

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityStartStopListener)
            {
                try {
                    ((ISdkActivityStartStopListener)listener).onActivityStop(this);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityStop error : ", e);
                }
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        // Unlike the other callbacks, nothing is logged here; listeners simply get the new
        // Configuration after super.
        super.onConfigurationChanged(newConfig);

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityConfigListener)
            {
                try {
                    ((ISdkActivityConfigListener)listener).onActivityConfigurationChanged(this, newConfig);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityConfigurationChanged error : ", e);
                }
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(SDK.LOG_TAG, "Unity Activity onActivityResult");
        // Every requestCode and resultCode reaches every result listener, so each listener must
        // filter out codes it did not start.
        super.onActivityResult(requestCode, resultCode, data);

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityResultListener)
            {
                try {
                    ((ISdkActivityResultListener)listener).onActivityResult(this, requestCode, resultCode, data);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityResult error : ", e);
                }
            }
        }
    }

    @Override protected void onNewIntent(Intent intent) {

        Log.i(SDK.LOG_TAG, "Unity Activity onNewIntent");
        // The new Intent is passed to listeners as given; whether getIntent() reflects it depends
        // on the superclass.
        super.onNewIntent(intent);

        if (_Listener.size() < 1) return;

        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityIntentListener)
            {
                try {
                    ((ISdkActivityIntentListener)listener).onActivityNewIntent(this, intent);

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onActivityNewIntent error : ", e);
                }
            }
        }
    }

    @Override public void onLowMemory() {

        Log.i(SDK.LOG_TAG, "system mssage onLowMemory");
        super.onLowMemory();

        // Sends the fixed string "100" under the same message as onTrimMemory, so the game sees
        // one message kind for both events and only the value differs.
        SDK.sendToGame(SDK.MSG_MEMORY_WARNING, "100");
    }

    @Override public void onTrimMemory(int level) {

        Log.i(SDK.LOG_TAG, "system mssage onTrimMemory level = " + level);
        super.onTrimMemory(level);
        // The trim level is passed through as its decimal string, for example 15 becomes "15".
        SDK.sendToGame(SDK.MSG_MEMORY_WARNING, String.valueOf(level));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults)
    {
        Log.i(SDK.LOG_TAG, "system mssage onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Listeners get every permission result before the game message below is built.
        if (_Listener.size() > 0)
        {
            for (int i = 0; i < _Listener.size(); ++i)
            {
                ISdkActivityListener listener = _Listener.get(i);
                if (listener instanceof ISdkActivityPermissionListener)
                {
                    try {
                        ((ISdkActivityPermissionListener)listener).onRequestPermissionsResult(this, requestCode, permissions, grantResults);

                    } catch (Exception e) {
                        Log.e(LOG_TAG, "onActivityRequestPermissionsResult error : ", e);
                    }
                }
            }
        }

        // 默认只对 REQUEST_CODE_PERMISSION 事件
        if (requestCode == REQUEST_CODE_PERMISSION && permissions != null && grantResults != null)
        {
            // Filled only for REQUEST_CODE_PERMISSION; other request codes reach listeners only.
            JsonTable perms = new JsonTable(0, permissions.length);
            for (int i = 0; i < permissions.length; ++i) {

                // A denial is logged even when its permission name is null, although null names
                // are skipped in the table below.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.w(SDK.LOG_TAG, "permission denied : " + permissions[i]);
                }

                if (permissions[i] != null) {
                    // Granted maps to 1. Denied maps to 0 when a rationale may still be shown, and
                    // to -1 otherwise. For [CAMERA granted, LOCATION denied with no rationale],
                    // CAMERA maps to 1 and LOCATION to -1.
                    perms.set(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) ? 0 : -1));
                }
            }

            // The whole table goes to the game as one JSON string.
            SDK.sendToGame(SDK.MSG_PERMISSION_REQUEST, perms.toJson());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.i(SDK.LOG_TAG, "Unity Activity onSaveInstanceState");

        // With no listeners, the superclass saves state as usual.
        if (_Listener.size() < 1)
        {
            super.onSaveInstanceState(outState);
            return;
        }

        // Any listener returning false suppresses the superclass save. All listeners are still
        // called after a veto, and a listener that throws does not count as a veto.
        boolean isOk = true;
        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityInstanceState)
            {
                try {
                    if (!((ISdkActivityInstanceState)listener).onActivitySaveInstanceState(this, outState)) isOk = false;

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onRestoreInstanceState error : ", e);
                }
            }
        }

        if (isOk) super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        Log.i(SDK.LOG_TAG, "Unity Activity onRestoreInstanceState");

        if (_Listener.size() < 1)
        {
            super.onRestoreInstanceState(savedInstanceState);
            return;
        }

        // Follows the same veto rule as saving: a false result from any ISdkActivityInstanceState
        // listener skips super.onRestoreInstanceState.
        boolean isOk = true;
        for (int i = 0; i < _Listener.size(); ++i)
        {
            ISdkActivityListener listener = _Listener.get(i);
            if (listener instanceof ISdkActivityInstanceState)
            {
                try {
                    if (!((ISdkActivityInstanceState)listener).onActivityRestoreInstanceState(this, savedInstanceState)) isOk = false;

                } catch (Exception e) {
                    Log.e(LOG_TAG, "onRestoreInstanceState error : ", e);
                }
            }
        }

        if (isOk ) super.onRestoreInstanceState(savedInstanceState);
    }
}
