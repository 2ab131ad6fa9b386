/*
 * Stores app settings in one private SharedPreferences file through static methods that all use
 * the handle set by init, so init must run before any other call or the handle is null and the
 * call throws NullPointerException. Writers come in two forms: the editor forms only stage a value
 * on an editor from startBatchSets and leave the commit to the caller, while the key-only forms
 * open, write and commit their own editor. The Enc pair encrypts both key and value before
 * storage, so an encrypted entry is found only by encrypting the same key again on the same
 * device.
 */
package com.cylevik.moblib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.cylevik.always.utils.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Pref {
    /**
     * Password for every key derivation in encrypt and decrypt; changing it makes all stored
     * encrypted entries unreadable.
     */
    private static final char[] SOD = {'c', 'h', 'a', 'n', 'g', 'e', 'm', 'e'};
    private static final String PREF_NAME = "com.cylevik";
    private static SharedPreferences sPref = null;

    public static void init(Context context) {
        sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor, and nothing staged on it is saved until the caller commits or applies
     * it.
     */
    public static SharedPreferences.Editor startBatchSets() {
        return sPref.edit();
    }

    /**
     * Only stages the value on the given editor, yet it is logged here even if that editor is
     * never committed.
     */
    public static void setPrefString(SharedPreferences.Editor editor, String key, String value) {
        Logger.l("setPrefString " + key + "=" + value);
        editor.putString(key, value);
    }

    public static void setPrefLong(SharedPreferences.Editor editor, String key, long value) {
        Logger.l("setPrefLong " + key + "=" + value);
        editor.putLong(key, value);
    }

    public static void setPrefBoolean(SharedPreferences.Editor editor, String key, boolean value) {
        Logger.l("setPrefBoolean " + key + "=" + value);
        editor.putBoolean(key, value);
    }

    public static void setPrefInt(SharedPreferences.Editor editor, String key, int value) {
        Logger.l("setPrefInt " + key + "=" + value);
        editor.putInt(key, value);
    }

    /**
     * Uses commit, which writes synchronously, so the value is on disk when this returns.
     */
    public static void setPrefString(String key, String value) {
        Logger.l("setPrefString " + key + "=" + value);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * With a fixed password, salt and iteration count, encrypting the same key always gives the
     * same text, which is what lets getPrefStringEnc find this entry by encrypting the key again.
     */
    public static void setPrefStringEnc(Context context, String key, String value) {
        String encryptedKey = encrypt(context, key);
        String encryptedValue = encrypt(context, value);
        setPrefString(encryptedKey, encryptedValue);
    }

    public static void setPrefLong(String key, long value) {
        Logger.l("setPrefLong " + key + "=" + value);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setPrefBoolean(String key, boolean value) {
        Logger.l("setPrefBoolean " + key + "=" + value);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setPrefInt(String key, int value) {
        Logger.l("setPrefInt " + key + "=" + value);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Null is the default when the key is absent.
     */
    public static String getPrefString(String key) {
        return sPref.getString(key, null);
    }

    /**
     * Looks the entry up by the encrypted form of the key and decrypts only a found value; on a
     * device with a different Android id the encrypted key differs too, so the lookup misses and
     * null comes back. Only found or null is logged, never the value.
     */
    public static String getPrefStringEnc(Context context, String key) {
        String encryptedKey = encrypt(context, key);
        String value = getPrefString(encryptedKey);
        if (value != null) {
            value = decrypt(context, value);
        }
        Logger.l("getPrefStringEnc: " + (value != null ? "found" : "null"));
        return value;
    }

    public static boolean getPrefBoolean(String key) {
        return sPref.getBoolean(key, false);
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return sPref.getBoolean(key, defValue);
    }

    /**
     * -1 is returned for an absent key, so a stored -1 can't be told apart from a missing entry;
     * getPrefInt works the same way.
     */
    public static long getPrefLong(String key) {
        return sPref.getLong(key, -1);
    }

    public static int getPrefInt(String key) {
        return sPref.getInt(key, -1);
    }

    /**
     * Commits at once; removing a key that isn't there still commits.
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Encrypts with the fixed password, salted with the device's Android id.
     *
     * @param ctx context used to read the Android id
     * @param strClear text to encrypt; null is treated as empty
     * @return the Base64 encoded cipher text, or null on failure
     */
    public static String encrypt(Context ctx, String strClear) {
        SecretKey secretKey = null;
        Cipher pbeCipher = null;
        try {
            // Null text is encrypted as zero bytes, so it still yields cipher text rather than
            // null.
            byte[] clearText = strClear != null ? strClear.getBytes("utf-8") : new byte[0];
            PBEKeySpec pbeKeySpec = new PBEKeySpec(SOD);
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            secretKey = keyFac.generateSecret(pbeKeySpec);

            pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt is the device's Android id in UTF-8 with 20 iterations, and decrypt must
            // use the same pair, so text written on one device can't be read on another. A null
            // Android id throws here and is caught, making the method return null.
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8"), 20);

            pbeCipher.init(Cipher.ENCRYPT_MODE, secretKey, pbeParamSpec);
            byte[] encryptedByte = pbeCipher.doFinal(clearText);

            // NO_WRAP keeps the Base64 on one line; decrypt decodes with DEFAULT, which also
            // accepts that form.
            return new String(Base64.encode(encryptedByte, Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            Logger.l(e);
        }
        return null;
    }

    /**
     * Decrypts text produced by {@link #encrypt(Context, String)}.
     *
     * @param ctx context used to read the Android id
     * @param strEncrypted Base64 encoded cipher text; null is treated as empty
     * @return the clear text, or null on failure
     */
    private static String decrypt(Context ctx, String strEncrypted) {
        SecretKey secretKey = null;
        Cipher pbeCipher = null;

        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into a null
            // result.
            byte[] encryptedText = (strEncrypted != null ? Base64.decode(strEncrypted, Base64.DEFAULT) : new byte[0]);
            PBEKeySpec pbeKeySpec = new PBEKeySpec(SOD);
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            secretKey = keyFac.generateSecret(pbeKeySpec);

            pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8"), 20);

            pbeCipher.init(Cipher.DECRYPT_MODE, secretKey, pbeParamSpec);

            return new String(pbeCipher.doFinal(encryptedText), "utf-8");
        } catch (Exception e) {
            Logger.l(e);
        }
        return null;
    }
}
