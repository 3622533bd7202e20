package com.torrira.melon.streaming;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES128CBC {

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5PADDING";

    private Cipher cipher;
    private IvParameterSpec m_iv;

    public byte[] encrypt(byte[] paramData, byte[] key, byte[] iv)
            throws NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchPaddingException {
        if (this.m_iv != null)
            this.m_iv = null;
        this.m_iv = new IvParameterSpec(iv);

        this.cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        this.cipher.init(1, keySpec, new IvParameterSpec(iv));

        byte[] encryptedData = this.cipher.doFinal(paramData);
        return encryptedData;
    }

    public byte[] GetIVBytes() {
        return this.m_iv == null ? null : this.m_iv.getIV();
    }

    public IvParameterSpec GetIV() {
        return this.m_iv;
    }
}
