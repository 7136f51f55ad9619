/*
 * Keeps one small key-value table whose "guid" entry identifies the device, mirrored as compressed
 * copies in up to three files on external storage so it can be recovered from whichever copy is
 * readable. The first public getter or setter call runs loadGuid, which reads the copies in order
 * (storage root, hidden subdirectory, Downloads) and keeps the first table holding a non-empty
 * guid; otherwise it builds a new table with a fresh identifier. Each successful load and each
 * setter then calls Save, which rewrites every reachable copy from the shared static mPersist. The
 * setters refuse the guid key, so callers cannot overwrite it.
 */
package net.mellalor.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.UUID;

import net.mellalor.sdk.SDK;
import net.mellalor.util.Encryption;
import net.mellalor.util.JsonTable;
import net.mellalor.util.StringUtil;

public class MellalorPersist {

    /**
     * Key of the identifier; readFromFile accepts a file only if this key has a non-empty value,
     * and every setter rejects it.
     */
    private static final String FN_GUID = "guid";
    private static final String DIR = ".net.mellalor";
    private static final String mFileNameDir = "sdk.dat";                   // 位于外存用户目录app数据文件
    private static final String mFileNameDown = ".sys_jwg";                 // 位于外存公共目录的下载目录
    private static String mFileNameRoot = ".22f3096be1806fbd5c61029101e6562f";   // 位于外存根目录

    /**
     * Table shared by all methods; null means nothing is loaded yet, and once it is non-null
     * loadGuid returns at once without touching disk.
     */
    private static JsonTable mPersist = null;

    // read from file
    private static boolean readFromFile(File file){
        if(file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // An empty file reports zero available bytes, so parsing is skipped and the method
                // returns false.
                if(fis.available() > 0){
                    byte[] buff = new byte[1024];
                    int len;
                    ByteArrayOutputStream byteof = new ByteArrayOutputStream(1024);
                    while((len = fis.read(buff)) != -1){
                        byteof.write(buff, 0, len);
                    }
                    if(byteof.size()>0) {
                        byte[] bytes = byteof.toByteArray();
                        // The same 16 is passed to CompressStr when writing, so the two calls must
                        // stay paired for saved files to load again.
                        mPersist = new JsonTable(Encryption.DecompressStr(bytes, 16));
                        String guid = mPersist.getString(FN_GUID);
                        if (!StringUtil.isEmptyOrNull(guid)) {
                            return true;
                        }
                        // Clearing it matters because loadGuid treats a non-null mPersist as
                        // loaded; a table without a guid must not stop the search of later
                        // locations.
                        mPersist = null;
                    }
                }
            } catch (FileNotFoundException ex) {
                // 文件不可读时视为无数据
            }catch (Exception e) {
                // Decompression or JSON errors are only logged and count as no data, so loadGuid
                // moves on to the next location.
                Log.e(SDK.LOG_TAG, "read guid from "+file.toString()+" get error : ", e);
            }finally {
                if (fis != null)
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        return false;
    }

    // write to file
    private static boolean writeToFile(File file , byte[] bytes){
        if(bytes == null){
            return false;
        }

        //生成文件
        FileOutputStream fos  = null;
        try {
            // FileOutputStream truncates an existing file, so each save replaces the whole copy
            // rather than appending.
            fos = new FileOutputStream(file);
            fos.write(Encryption.CompressStr(mPersist.toJson(), 16));
            fos.flush();
            return true;
        }catch (Exception e){
            Log.e(SDK.LOG_TAG, "write guid to " + file.toString() + " get error : ", e);
        }finally {
            if(fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return false;
    }

    private static String generateUUID(){
        try {
            String did = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                if(ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                {
                    TelephonyManager telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    did = telephonyManager.getDeviceId();
                }
            }
            else
            {
                TelephonyManager telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
                did = telephonyManager.getDeviceId();
            }
            
            // A null, empty or "unknown" device ID, or any exception such as a denied permission,
            // falls through to a random UUID string.
            if(did != null && !did.isEmpty() && !did.equals("unknown"))
                return did;
        }catch (Exception ex){
            // 取不到设备号时改用随机 UUID
        }
        return UUID.randomUUID().toString();
    }

    private static boolean loadGuid(){
        if(mPersist != null)
            return true;

        File file;

        // The two root-level copies are read only while primary external storage is mounted;
        // otherwise a write-permission request is issued and the Downloads copy is still tried.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            file = Environment.getExternalStorageDirectory();
            if(readFromFile(new File(file, mFileNameRoot))){
                // Saving after a read restores any missing copies; the return value reports
                // whether at least one write succeeded, not whether the read did.
                return Save();  //补偿存储
            }

            file = new File(Environment.getExternalStorageDirectory(), DIR);
            if(file.exists()){
                if(readFromFile(new File(file, mFileNameDir))) {
                    return Save();  //补偿存储
                }
            }
        }else{
            SDK.RequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The File overload of getExternalStorageState exists only from LOLLIPOP, so older devices
        // skip the mount check and just attempt the read.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED))
                && readFromFile(new File(file, mFileNameDown))){
            return Save();  //补偿存储
        }

        // Reached only when no copy held a guid; the new table starts with just the identifier and
        // is written to every location.
        mPersist = new JsonTable(0, 8);
        mPersist.set(FN_GUID, generateUUID());
        return Save();
    }

    private static boolean Save(){
        if(mPersist == null)
            return false;

        // Ends true if any one of the three writes succeeded; for example, root failing but
        // Downloads succeeding still returns true.
        boolean saved = false;

        byte[] bytes = Encryption.CompressStr(mPersist.toJson(), 16);
        File file;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // 永久存储 优先候选(外部存储根目录)
            file = Environment.getExternalStorageDirectory();

            // The root result is assigned directly because it is the first write; later branches
            // can only raise it to true.
            saved = writeToFile(new File(file, mFileNameRoot), bytes);

            // 存储 备选
            file = new File(Environment.getExternalStorageDirectory(), DIR);
            // mkdir creates just this one directory, so it relies on the storage root already
            // existing.
            if((file.exists() || file.mkdir()) && writeToFile(new File(file, mFileNameDir), bytes)){
                saved = true;
            }
        }else{
            SDK.RequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 永久存储 候选(Download目录)
        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED))
            && writeToFile(new File(file, mFileNameDown), bytes)){
            saved = true;
        }
        return saved;
    }

    public  static String getGuid(){
        loadGuid();
        // Gives an empty string instead of null when no table exists after loading.
        return mPersist == null ? "" : mPersist.getString(FN_GUID);
    }

    public  static  String getPersistString(String key){
        // A null or empty key returns null, and so does a false loadGuid, which happens when no
        // copy could be written even though the table sits in memory.
        return key == null || key.isEmpty() ? null : loadGuid() ? mPersist.getString(key) : null;
    }

    public  static  int getPersistInt(String key){
        // Same gating as getPersistString, with 0 as the default value.
        return key == null || key.isEmpty() ? 0 : loadGuid() ? mPersist.getInt(key) : 0;
    }

    public  static  long getPersistLong(String key){
        return key == null || key.isEmpty() ? 0 : loadGuid() ? mPersist.getLong(key) : 0;
    }

    public  static  float getPersistFloat(String key){
        return key == null || key.isEmpty() ? 0 : loadGuid() ? mPersist.getFloat(key) : 0;
    }

    public  static  boolean setPersistString(String key, String value){
        // Besides rejecting the reserved guid key, a false loadGuid (no writable copy) blocks the
        // update so nothing changes in memory.
        if(key == null || key.isEmpty() || key.equals(FN_GUID) || !loadGuid()){
            return false;
        }

        loadGuid();

        if(mPersist == null)
            return false;

        mPersist.set(key, value);
        // Each change is written to every location immediately; true means at least one copy was
        // updated.
        return Save();
    }

    public  static  boolean setPersistInt(String key, int value){
        if(key == null || key.isEmpty() || key.equals(FN_GUID) || !loadGuid()){
            return false;
        }
        // Same checks and immediate save as setPersistString.
        mPersist.set(key, value);
        return Save();
    }

    public  static  boolean setPersistLong(String key, long value){
        if(key == null || key.isEmpty() || key.equals(FN_GUID) || !loadGuid()){
            return false;
        }
        mPersist.set(key, value);
        return Save();
    }

    public  static  boolean setPersistFloat(String key, float value){
        if(key == null || key.isEmpty() || key.equals(FN_GUID) || !loadGuid()){
            return false;
        }
        mPersist.set(key, value);
        return Save();
    }
}
