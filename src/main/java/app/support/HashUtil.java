/*
 * Hashing and signing helpers: a compact HS256 JWT, SHA-1 as lowercase hex or Base64, and
 * HMAC-SHA1 as Base64. Each one encodes strings with the platform default charset via getBytes.
 * Failures inside the crypto calls are printed and turned into a fallback return value instead of
 * an exception.
 */
package app.support;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HashUtil
{
  public static String signJwt(JSONObject payload, String secret)
  {
    if (secret == null)
      throw new IllegalArgumentException("secrect must be specified");
    JSONObject header = new JSONObject();
    try
    {
      header.put("alg", "HS256");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    String headerJson = header.toString();
    String payloadJson = payload.toString();
    // 11 = URL_SAFE | NO_WRAP | NO_PADDING
    String signingInput = Base64.encodeToString(headerJson.getBytes(), 11) + "." + Base64.encodeToString(payloadJson.getBytes(), 11);
    byte[] signature;
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(keySpec);
      signature = mac.doFinal(signingInput.getBytes());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // If signing fails, the signature is empty, so the token ends with a bare dot after the
      // payload segment.
      signature = new byte[0];
    }
    return signingInput + "." + Base64.encodeToString(signature, 11);
  }

  public static String sha1Hex(String input)
  {
    String result = null;
    try
    {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.reset();
      digest.update(input.getBytes());
      byte[] hash = digest.digest();
      Object[] formatArgs = new Object[1];
      formatArgs[0] = new BigInteger(1, hash);
      String.format("%040x", formatArgs);
      StringBuilder hex = new StringBuilder();
      int length = hash.length;
      // Each byte becomes two hex digits, high nibble first. The & 0xF masks undo sign extension,
      // so byte 0xFF (value -1) gives "ff" and 0x0A gives "0a", and a 20-byte digest always yields
      // 40 characters.
      for (int j = 0; j < length; j++)
      {
        int value = hash[j];
        hex.append(Integer.toHexString(0xF & value >> 4));
        hex.append(Integer.toHexString(value & 0xF));
      }
      result = hex.toString();
      return result;
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      // Null is returned when SHA-1 is unavailable; a null input throws NullPointerException,
      // which this catch does not handle.
      return result;
    }
  }

  public static String sha1Base64(String input)
  {
    String result = null;
    try
    {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.reset();
      digest.update(input.getBytes());
      byte[] hash = digest.digest();
      // Flag 2 is NO_WRAP, so the 20-byte digest encodes to a single 28-character line that
      // includes padding.
      result = new String(Base64.encode(hash, 2)).trim();
      return result;
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      return result;
    }
  }

  public static String hmacSha1Base64(String key, String data)
  {
    // Any exception, including one from a null key or null data, yields the empty string rather
    // than null.
    String result = "";
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(keySpec);
      byte[] hash = mac.doFinal(data.getBytes());
      String encoded = new String(Base64.encode(hash, 2)).trim();
      result = encoded;
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return result;
    }
  }
}
