package app.analytics.upload;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The envelope a log message travels in: version, app key, time, codex and the entity, which is
 * AES-encrypted (CBC, a random IV before the cipher text) with the app's own key from getKey.
 * encrypt deflates the message first (codex 0); encryptRaw encrypts the bytes as given (codex 1).
 */
public class Encryptor {
	private static final int VERSION = 1;
	private static final byte CODEX_DEFLATED = 0;
	private static final byte CODEX_RAW = 1;
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String appKey;
	private final long timestamp;
	private final byte codex;
	private final byte[] entity;

	private Encryptor(String appKey, byte codex, byte[] entity) {
		this.appKey = appKey;
		this.timestamp = System.currentTimeMillis();
		this.codex = codex;
		this.entity = entity;
	}

	public static Encryptor encrypt(Context context, String appKey, byte[] message) {
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(deflated);
		try {
			out.write(message);
			out.close();
		} catch (IOException e) {
			// A stream into memory does not fail.
			throw new IllegalStateException(e);
		}
		return new Encryptor(appKey, CODEX_DEFLATED, aes(getKey(context), deflated.toByteArray()));
	}

	public static Encryptor encryptRaw(Context context, String appKey, byte[] message) {
		return new Encryptor(appKey, CODEX_RAW, aes(getKey(context), message));
	}

	/**
	 * The app's own key: MD5 (hex) of its package name and signing certificate.
	 */
	public static String getKey(Context context) {
		String signature = AppSignature.getSignature(context);
		String seed = signature == null ? context.getPackageName() : context.getPackageName() + signature;
		return AppSignature.md5Hex(seed.getBytes(UTF8));
	}

	private static byte[] aes(String key, byte[] plain) {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] sealed;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(UTF8), "AES"),
					new IvParameterSpec(iv));
			sealed = cipher.doFinal(plain);
		} catch (GeneralSecurityException e) {
			// AES/CBC/PKCS5Padding is on every Android and Java platform.
			throw new IllegalStateException(e);
		}
		byte[] entity = new byte[IV_LENGTH + sealed.length];
		System.arraycopy(iv, 0, entity, 0, IV_LENGTH);
		System.arraycopy(sealed, 0, entity, IV_LENGTH, sealed.length);
		return entity;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(entity.length + 64);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(VERSION);
			out.writeUTF(appKey == null ? "" : appKey);
			out.writeLong(timestamp);
			out.writeByte(codex);
			out.writeInt(entity.length);
			out.write(entity);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
