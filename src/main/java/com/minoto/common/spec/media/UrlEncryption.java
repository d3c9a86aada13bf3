/*
 * Turns a URL into a URL-safe token: it DES-encrypts the URL's bytes with a fixed passphrase,
 * Base64-encodes them without line wrap, then URL-encodes the result as UTF-8 so that '+', '/' and
 * '=' survive.
 */
package com.minoto.common.spec.media;

import android.util.Base64;
import android.webkit.URLUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class UrlEncryption
{
    private static byte[] encryptDes(byte[] input, String password)
    {
        try
        {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec takes the key from the first 8 bytes of the passphrase in the platform
            // charset, and PKCS5 padding grows the input to a multiple of 8 bytes. Any failure
            // prints the stack trace and returns null.
            DESKeySpec dks = new DESKeySpec(password.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);

            byte[] encrypted = cipher.doFinal(input);
            return encrypted;

        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptUrl(String url)
    {
        String passphrase = "YOUR_DES_PASSPHRASE";
        String encryptedUrl = Base64.encodeToString(encryptDes(url.getBytes(), passphrase), Base64.NO_WRAP);

        try
        {
            encryptedUrl = URLEncoder.encode(encryptedUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException ignored){}

        return encryptedUrl;
    }

    public static String fileNameFromUrl(String url)
    {
        // File.getName keeps the last path segment, and content URLs also get '.jpeg' appended.
        File file = new File(url);
        String fileName = file.getName();
        if(URLUtil.isContentUrl(url))
            fileName += ".jpeg";
        return fileName;
    }
}
