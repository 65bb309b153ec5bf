/*
 * Encrypts and decrypts payment data as CMS enveloped data through the Spongy Castle classes.
 * Decryption decodes a Base64 BKS key store, takes the private key under its first alias and opens
 * the first recipient of the envelope. decryptEmbedded feeds it the store held in this class, and
 * decryptWithConfig feeds it the private key store and password from the per-context config.
 * encrypt builds an X.509 certificate from the config's production or test public key text and
 * envelopes the bytes to it with AES-128-CBC, returning Base64 text. Every failure is printed and
 * rethrown as a PrivateKeyException carrying the cause's message.
 */
package com.garrovo.my2c2psdk.network;

import android.content.Context;

import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.utils.Base64Helper;
import com.garrovo.my2c2psdk.utils.PrivateKeyException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;

import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.KeyTransRecipientInformation;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

public final class PaymentCrypto
{
  /**
   * Base64 text of a BKS key store, line breaks included, used only by decryptEmbedded; the key
   * under the first alias it lists is the one used to open envelopes.
   */
  private static String keystoreData = "AAAAAQAAABRvQtJ6JEy4eCyr3aiEUTmZ2Xy/0QAABSQEAAExAAABRSw71N4AAAABAAVYLjUwOQAA\nBGkwggRlMIIDTaADAgECAgkA6a0e/lQFe58wDQYJKoZIhvcNAQEFBQAwfjELMAkGA1UEBhMCU0cx\nCzAJBgNVBAgTAlNHMRIwEAYDVQQHEwlTaW5nYXBvcmUxDTALBgNVBAoTBDJjMnAxDTALBgNVBAsT\nBDJjMnAxDzANBgNVBAMTBm15MmMycDEfMB0GCSqGSIb3DQEJARYQbHVzaWFuYUAyYzJwLmNvbTAe\nFw0xNDA0MDMwNjUyMzJaFw0xNzA0MDIwNjUyMzJaMH4xCzAJBgNVBAYTAlNHMQswCQYDVQQIEwJT\nRzESMBAGA1UEBxMJU2luZ2Fwb3JlMQ0wCwYDVQQKEwQyYzJwMQ0wCwYDVQQLEwQyYzJwMQ8wDQYD\nVQQDEwZteTJjMnAxHzAdBgkqhkiG9w0BCQEWEGx1c2lhbmFAMmMycC5jb20wggEiMA0GCSqGSIb3\nDQEBAQUAA4IBDwAwggEKAoIBAQC3P57SswUvrrCfoz29VP6f7dbw8WU9ismyG0GDju/4OGBXTYPY\nLtkVQbBjByutoK3TYDwSEqaLXX8ihZj+J4uljSgArK7lME6/4769cmRkE+Xb7tsortTuObgxkWwD\n7AKA5T6tLTR9iUR0bsjyv9fNgj7dF+yUNf72/Kt41Ngdum+2ijrWoV1TB0hJAFVVfKnxm1jS3wuA\nTEp51l37JDe1GIlxtg0+JAnYYLNrGlUHdSm3O9VXEkFSqLSrmUopjSpL3Mq+RGPWvxIvlWkZ93Zy\nlcEflwlWcxwsJAe9hYmJ+VS2z4HxIW/0AXyDdjn8CEsXS35hE2P6GMSlMDymtEs5AgMBAAGjgeUw\ngeIwHQYDVR0OBBYEFBXrtS8oXDWj2lLS6zX+6m5MwEhbMIGyBgNVHSMEgaowgaeAFBXrtS8oXDWj\n2lLS6zX+6m5MwEhboYGDpIGAMH4xCzAJBgNVBAYTAlNHMQswCQYDVQQIEwJTRzESMBAGA1UEBxMJ\nU2luZ2Fwb3JlMQ0wCwYDVQQKEwQyYzJwMQ0wCwYDVQQLEwQyYzJwMQ8wDQYDVQQDEwZteTJjMnAx\nHzAdBgkqhkiG9w0BCQEWEGx1c2lhbmFAMmMycC5jb22CCQDprR7+VAV7nzAMBgNVHRMEBTADAQH/\nMA0GCSqGSIb3DQEBBQUAA4IBAQBKe4W5Co/hyVZdjhQz/jHZScFdvTm7Y4jpvBbs0hSTruu5UC4f\nT9qrmkiaaZgjykRPNIFyRJYo9Q+pkjrsRfOdmf1C6o74MZNs+KrINYcd+OPKcdU8fiU87vGjVV1w\nuCNISz3gjUuinzJwqqcdjxtYKmD1FwWOvhrVxd0wvDGDhT4YKICtoESxtHlFx1JbRvQnmREcwrT4\nQLIkjrsuxNU1pdeiOnT20TVDQ2iuJkINkSbzfq8NDVwFxccs48XkZXkWiYG6py9q2LlXm2LqtCiu\n+UlIcv2MbDxiLbZH/oqvYE5ecFQIoJjsQU9lZPuNsJImIKS2AnNuB6B59bQAcHLxAAAE9AAAABQj\n1izzVqvgL83f+zt6OXFzckrU1gAABmFhUc+ip74ubYIcDNBqB3JvI6GxxM4GztYSybAkxvUSx3KT\naV5cWL4vAxtQfaMeZVfE3eF8Fsr1xZjg6oSVoHE9xiRyE/SXdsvfHwsZtoA4J5kN42fq8mGqts8J\ntI8PKPTmx+v5qx5shm9DyRyrYHSeKcgrQYkBn3Ohgy9ezMPoBs6eQSJ42OS2ZwN4UKh6Y8FugdlQ\nkng2G3VARSys6thTtf5YyStPe6vAVu4fxJ9lslj8oXI5v2OGAUpX8bZtP4dsJDosZFphHKA8y7rI\nrRhHyHYn17i9rZx5tZc7agt91P8O+xJv0MJSE552DK10nesHQ2ueENw9a6aJDdvGg6LQgFR0Q+VC\n0G6mZAfVMyOwjZXjMk6FuZyU/Par1yN6eJA9zWabdW7mCsSQyg0Lce+UW+e7D1vb1ltvNdn77znQ\nD9YKYE4G4KnTLc7M2XJC8e1vIsWKnMSqDDIFMHFtGdg4wLAnSXYFmb3CXbcDs2UF09giPV8m2Hy+\nL0kQe6hAjH9eU/PsA4JMHUb7dvRmew5rqhg/6LiaR2cqftEgngz2leqR0iAA7nu6gyICO2+7wvVu\nGdOMg9JaTKFFRTUnjPtZ5x4xeK4fGiTvskZuVy9I/oXjO5PgF21C/1VcVLuhjD0BUKIgZqF1+9JP\nLbMG1XBKcSSJcWLf3UOcTtnx4rIMWa3xq3mebxA2zgFCvGW3fp4dEeq5qLHZlm1lx5CL9y7emsmf\nYdjo22CuuMskZ6o1PLcoyy9R8lw64R0EzD5eKSPzOs/CuAONlNjzbsKSt2FPiLS+o5Gi2B9ZlB7B\nAjUgAyBIM3k/0UUU33QFBx/ArGf51xE1nrTeOerIjt6QuV89MktG+kvbIX4XnSqAkR1xCqlF3lD8\nXr+OdRxX3YVrYnXri/uOu49tbtzqy06aMjq5e3fq/r8kGCuhvklz9nflomhmbBxo93HuugAWbVjr\nIp2/eHH0pA6xv4xvcPEM4Ikz3uarfd79DcR2jYmH84MnxNIinpvJ9kOq2Uu18nl6VqkF5HweLa0o\nLEm43IBLWT+7Qsa9vcfUALoKm1rmqZeWhYmStwPHLpMekhZg1LSaELGpIaaqe4p3Dsx5ZeOrb8Gy\nvdW+TmwmBVYfq3rDm2BpFmIe4rpXPKg9Vld/HMavJPfF95pToW0OPRUu4cAJja1E0XyVe2q8Ny9W\ngPGbetl1l6apzeLkD6xkX/6c9A49Pp0yDi8/ps2Wi7Mx+agtl7jXa20TncAgtMifjn6jpHzhel13\ni7rSTi1+YLv3oJ4oi8cfszUXLI3tfO+W7d+5vukCe20BOAoWTdfd1RGDe7l0ftkhhI0CU4qJS4q8\nW/Z3yjps5tbEhQ+M9itfROe2iL84b8WmYqLdd7wt4tLqAXRVRHsIn6xqa/Xki9gbCjtqda9bqNff\nvGvyWWrmmhjXyuZsmt8dcsCQSnGLoVvucG9z+cXq9Gc3zjwDNXE03qmgmbxzX+2Z9PKO3gbXmI0e\ndj0/aCZGK4vOcUL9dhN4K0imE1ak70g8P1IMR4loALLd49S5XeaBuqCyxNelt9j+X8FlnFX0l7Le\nW1wHrjBe5zPubxUNmslNeggSgy6SfMTUcETCIsZSrJ9zm0lVMVa7ievnAG8CDQP5xPuG3Yj1QiV2\nLCrMH50XEvS7AIrNEYCDSj095RB1BTLEMCB4eDNR\n";
  
  /**
   * Opens every store passed to decrypt, and is also the key password when decryptEmbedded is the
   * caller.
   */
  private static String keystorePassword = "KEYSTORE_PASSWORD";
  
  /**
   * Expects the envelope as Base64 text and decodes it to DER bytes before decrypting with the
   * store held in this class.
   */
  public static String decryptEmbedded(String encoded)
    throws PrivateKeyException
  {
    return decrypt(keystoreData, keystorePassword, Base64.decode(encoded));
  }

  /**
   * storeData is Base64 BKS text, keyPassword only recovers the private key, and envelopedData is
   * the raw DER envelope; the recovered bytes are turned into a String with the platform default
   * charset.
   */
  private static String decrypt(String storeData, String keyPassword, byte[] envelopedData)
    throws PrivateKeyException
  {
    KeyStore keyStore;
    try {
      // Security.addProvider returns -1 and changes nothing when a provider of the same name is
      // already installed, so repeated calls do not stack providers.
      Security.addProvider(new BouncyCastleProvider());
  
      byte[] store = Base64Helper.decode(storeData);
  
      InputStream is = new ByteArrayInputStream(store);
  
      keyStore = KeyStore.getInstance("BKS");
  
      // the store itself is always opened with the embedded password
      keyStore.load(is,keystorePassword.toCharArray());
  
      // Only the first alias is used; an empty store makes nextElement throw
      // NoSuchElementException, which the final catch turns into a PrivateKeyException.
      Enumeration ens = keyStore.aliases();
      String keyAlias = (String)ens.nextElement();
      PrivateKey key = (PrivateKey)keyStore.getKey(keyAlias, keyPassword.toCharArray());
      CMSEnvelopedData ed = new CMSEnvelopedData(envelopedData);
      Collection recip = ed.getRecipientInfos().getRecipients();
      // Only the first recipient is tried, and it must be a key-transport recipient; any other
      // kind fails the cast with ClassCastException and ends in the final catch.
      KeyTransRecipientInformation rinfo = (KeyTransRecipientInformation)recip.iterator().next();
      byte[] recData = rinfo.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider("BC"));
      return new String(recData);
    }catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
    } catch (CertificateException e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
    } catch (IOException e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
    } catch (CMSException e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
    } catch (KeyStoreException e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
    } catch (UnrecoverableKeyException e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new PrivateKeyException(e.getMessage());
  }

  }
  
  /**
   * data must already be raw DER bytes, not Base64; PaymentRequest decodes the response body
   * before calling. The key store text and key password come from the config fields privateKey and
   * privateKeyPwd.
   */
  public static String decryptWithConfig(Context context, byte[] data)
		    throws PrivateKeyException
		  {
		    return decrypt(My2c2pConfig.getInstance(context).privateKey, My2c2pConfig.getInstance(context).privateKeyPwd, data);
		  }

  /**
   * Envelopes data to the configured certificate and returns Base64 of the DER envelope; any
   * failure becomes a PrivateKeyException with the cause's message.
   */
  public static String encrypt(Context context, byte[] data)
    throws PrivateKeyException
  {
    try {

		String pubKey;
		
		// isProductionMode true selects publicKeyProd; false selects publicKey, so a test build
		// encrypts to the test certificate.
		if(My2c2pConfig.getInstance(context).isProductionMode)
			pubKey = My2c2pConfig.getInstance(context).publicKeyProd;
		else
			pubKey = My2c2pConfig.getInstance(context).publicKey;
    	
		// The text is turned into bytes with the default charset; CertificateFactory for X.509
		// accepts either PEM text with its header lines or DER.
		byte[] cert = pubKey.getBytes();
		InputStream is = new ByteArrayInputStream(cert);
    	
  		KeyStore keyStore;
        // Looking up providers by the name "BC" needs such a provider registered in this process
        // before this line; otherwise NoSuchProviderException ends the call as a
        // PrivateKeyException.
        keyStore = KeyStore.getInstance("BKS", "BC");
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");
        Certificate cacert = certFactory.generateCertificate(is);
        // Loading with a null stream creates an empty store, which is required before
        // setCertificateEntry; an unloaded store throws KeyStoreException.
        keyStore.load(null, "".toCharArray());
        // The empty string is the alias, and the same alias reads the certificate back below.
        keyStore.setCertificateEntry("", cacert);
        is.close();

      Security.addProvider(new BouncyCastleProvider());
      
      X509Certificate cert2 = (X509Certificate)keyStore.getCertificate("");

      CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
      // A single recipient, so only the holder of that certificate's private key can open the
      // envelope.
      gen.addKeyTransRecipient(cert2);

      // The content is encrypted with a fresh AES-128-CBC key, which is wrapped with the
      // certificate's public key.
      CMSEnvelopedData ed = gen.generate(new CMSProcessableByteArray(data), CMSEnvelopedDataGenerator.AES128_CBC, "BC");
      // Base64 output is plain ASCII, so decoding it as UTF-8 yields the exact encoded text.
      return new String(Base64.encode(ed.getEncoded()), "UTF-8");
  		}
  		catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
  		{
  			localNoSuchAlgorithmException.printStackTrace();
  			throw new PrivateKeyException(localNoSuchAlgorithmException.getMessage());
  		}
  		catch (NoSuchProviderException localNoSuchProviderException)
  		{
  			localNoSuchProviderException.printStackTrace();
  			throw new PrivateKeyException(localNoSuchProviderException.getMessage());
  		}
  		catch (CMSException localCMSException)
  		{
  			localCMSException.printStackTrace();
  			throw new PrivateKeyException(localCMSException.getMessage());
  		}
  		catch (IOException localIOException)
  		{
  			localIOException.printStackTrace();
  			throw new PrivateKeyException(localIOException.getMessage());
  		}
	  	catch (KeyStoreException e1) {
	  		e1.printStackTrace();
	  		throw new PrivateKeyException(e1.getMessage());
		} catch (CertificateException e1) {
			e1.printStackTrace();
	  		throw new PrivateKeyException(e1.getMessage());
		}
  		catch (Exception localException)
  		{
  			localException.printStackTrace();
  			throw new PrivateKeyException(localException.getMessage());
  		}
  }
  
}
