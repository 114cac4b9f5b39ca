package com.tt.ug.luckycat.game;

import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the cpm values the server and the SDK exchange (return_value, mcp), in Signer's
 * scheme: lower-case hex of a random 16-byte IV followed by AES/CBC/PKCS5Padding of the text.
 */
public final class AesHexCipher {

    private AesHexCipher() {
    }

    public static String encryptToHex(String plain, String key) {
        return Signer.toHexString(Signer.aesEncrypt(plain, key));
    }

    /**
     * The inverse of encryptToHex: the first 16 bytes are the IV. Throws on text that is not such
     * hex or does not decrypt with the key.
     */
    public static String decrypt(String hex, String key) throws Exception {
        byte[] all = new byte[hex.length() / 2];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        int ivLength = cipher.getBlockSize();
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(all, 0, ivLength));
        return new String(cipher.doFinal(all, ivLength, all.length - ivLength));
    }

    /**
     * The key both sides derive from the host app's package name: its md5 as 32 hex characters,
     * so AES-256.
     */
    public static String getPackageKey() {
        Context context = LuckyCatConfigManager.getInstance().getContext();
        return Signer.toHexString(Signer.md5Digest(context.getPackageName().getBytes()));
    }
}
