package com.evmeren.fhiweb;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the user names and passwords kept in the HOSTS file. The key is the SHA-256 of the
 * seed; the text is sealed with AES-GCM under a random nonce, and nonce plus sealed text are
 * written as Base64 so that writeUTF can store them. A wrong seed fails the GCM tag check.
 */
public class CredStore
{
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt( String seed, String text ) throws GeneralSecurityException
	{
		byte[] nonce = new byte[NONCE_LENGTH];
		new SecureRandom().nextBytes( nonce );
		Cipher cipher = Cipher.getInstance( TRANSFORMATION );
		cipher.init( Cipher.ENCRYPT_MODE, key( seed ), new GCMParameterSpec( TAG_BITS, nonce ) );
		byte[] sealed = cipher.doFinal( text.getBytes( StandardCharsets.UTF_8 ) );

		byte[] out = new byte[nonce.length + sealed.length];
		System.arraycopy( nonce, 0, out, 0, nonce.length );
		System.arraycopy( sealed, 0, out, nonce.length, sealed.length );
		return Base64.encodeToString( out, Base64.NO_WRAP );
	}

	public static String decrypt( String seed, String text ) throws GeneralSecurityException
	{
		byte[] in = Base64.decode( text, Base64.NO_WRAP );
		Cipher cipher = Cipher.getInstance( TRANSFORMATION );
		cipher.init( Cipher.DECRYPT_MODE, key( seed ), new GCMParameterSpec( TAG_BITS, in, 0, NONCE_LENGTH ) );
		byte[] plain = cipher.doFinal( in, NONCE_LENGTH, in.length - NONCE_LENGTH );
		return new String( plain, StandardCharsets.UTF_8 );
	}

	private static SecretKeySpec key( String seed ) throws GeneralSecurityException
	{
		byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( seed.getBytes( StandardCharsets.UTF_8 ) );
		return new SecretKeySpec( digest, "AES" );
	}
}
