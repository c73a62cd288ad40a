/*
 * Loads a PKCS#12 certificate file, checks it, and then signs strings with SHA256withRSA using its
 * private key. The constructor rejects an empty stream, creates the key store and signature
 * engine, loads the store and picks the key alias. It then requires the issuer DN to contain one
 * of the two issuer names, the subject DN to contain the tax number, and the certificate to be
 * valid now. Any failure ends construction with an exception. After that it exposes the key store,
 * key manager factory, keys and certificate, and sign reuses one Signature under the instance
 * lock.
 */
package si.quasara.fiscalisation.slo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.net.ssl.KeyManagerFactory;

public class SigningHelper
{
    /**
     * An issuer DN containing this text marks a test certificate; validateIssuer accepts it and
     * isStaging reports it.
     */
    public static final String TEST_ISSUER = "CN=Tax CA Test";

    public static final String ISSUER = "CN=TaxCA";

    /**
     * One engine shared by every sign call, which is why sign is synchronized.
     */
    private Signature signature;

    private KeyStore keyStore;

    /**
     * Used to open the key store, to initialise the key manager factory and to recover the private
     * key.
     */
    private String password;

    /**
     * Null or empty means the store's only alias is used.
     */
    private String keyAlias;

    private KeyPair keyPair;

    private X509Certificate x509Certificate;

    private KeyManagerFactory keyManagerFactory;

    public SigningHelper(File cert, String password, long taxNumber) throws SigningException, IOException,
            CertificateValidityTimeBoundaryException
    {
        this(cert, password, null, taxNumber);
    }

    public SigningHelper(File cert, String password, String keyAlias, long taxNumber) throws SigningException,
            IOException, CertificateValidityTimeBoundaryException
    {
        // The stream opened here is closed either by the empty check below or by initKeyPair's
        // finally block.
        this(new FileInputStream(cert), password, keyAlias, taxNumber);
    }

    public SigningHelper(InputStream cert, String password, long taxNumber) throws SigningException, IOException,
            CertificateValidityTimeBoundaryException
    {
        this(cert, password, null, taxNumber);
    }

    public SigningHelper(InputStream cert, String password, String keyAlias, long taxNumber) throws SigningException,
            IOException, CertificateValidityTimeBoundaryException
    {
        // An available() of 0 is treated as an empty file; the stream is closed here because
        // nothing later will close it.
        if (cert.available() == 0)
        {
            cert.close();
            throw new SigningException("Namensko digitalno potrdilo ni zapisano!");
        }

        this.password = password;
        this.keyAlias = keyAlias;
        // Order matters: initKeyPair needs the store from initKeyStore, and the three checks after
        // it read the certificate that initKeyPair sets.
        initKeyStore();
        initSignature();
        initKeyPair(cert);
        validateIssuer();
        validateOwner(taxNumber);
        checkValidity(new Date());
    }

    /**
     * Both checkValidity exceptions are wrapped the same way, carrying the notBefore and notAfter
     * dates, so the caller gets the validity window in either case.
     */
    private void checkValidity(Date date) throws CertificateValidityTimeBoundaryException
    {
        try
        {
            getX509Certificate().checkValidity(date);
        }
        catch (CertificateNotYetValidException e1)
        {
            throw new CertificateValidityTimeBoundaryException(getX509Certificate().getNotBefore(),
                    getX509Certificate().getNotAfter(), e1);
        }
        catch (CertificateExpiredException e1)
        {
            throw new CertificateValidityTimeBoundaryException(getX509Certificate().getNotBefore(),
                    getX509Certificate().getNotAfter(), e1);
        }

    }

    private void validateOwner(long taxNumber)
    {
        // A plain substring test: tax number 12345678 passes if "12345678" appears anywhere in the
        // subject DN text.
        String dnName = getX509Certificate().getSubjectDN().getName();
        if (!dnName.contains(String.valueOf(taxNumber)))
        {
            // SigningException is unchecked, since this method throws it without declaring it.
            throw new SigningException("Davčna številka v digitalnem potrdilu (" + dnName
                    + ") se ne ujema z davčno številko " + taxNumber);
        }
    }

    private void initSignature() throws SigningException
    {
        try
        {
            signature = Signature.getInstance("SHA256withRSA");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SigningException(e.getMessage(), e);
        }
    }

    private void initKeyStore() throws SigningException
    {
        try
        {
            keyStore = KeyStore.getInstance("pkcs12");
        }
        catch (KeyStoreException e)
        {
            throw new SigningException(e.getMessage(), e);
        }
    }

    public KeyManagerFactory getKeyManagerFactory()
    {
        return keyManagerFactory;
    }

    public KeyStore getKeyStore()
    {
        return keyStore;
    }

    public PrivateKey getPrivateKey()
    {
        return keyPair.getPrivate();
    }

    public PublicKey getPublicKey()
    {
        return keyPair.getPublic();
    }

    public void validateIssuer()
    {
        // Either issuer name anywhere in the issuer DN text is accepted.
        String issuerData = getX509Certificate().getIssuerDN().getName();
        if (!issuerData.contains(ISSUER) &&
                !issuerData.contains(TEST_ISSUER))
        {
            throw new SigningException("Namenskege digitalnega potrdila ni izdal FURS. Njegova uporaba ni mogoča.");
        }
    }

    public boolean isStaging()
    {
        // Can only be true after construction has passed validateIssuer, so false here means the
        // production issuer.
        return getX509Certificate().getIssuerDN().getName().contains(TEST_ISSUER);
    }

    public X509Certificate getX509Certificate()
    {
        return x509Certificate;
    }

    public synchronized byte[] sign(String data)
    {
        try
        {
            signature.initSign(getPrivateKey());
            // getBytes() uses the platform default charset, so for non-ASCII data the signed bytes
            // depend on the JVM's default encoding.
            signature.update(data.getBytes());
            return signature.sign();
        }
        catch (Exception e)
        {
            // Every failure, checked or not, reaches the caller as a RuntimeException wrapping the
            // cause.
            throw new RuntimeException(e);
        }
    }

    private void initKeyPair(InputStream inputStream) throws SigningException, IOException
    {
        try
        {
            // Loading with the password decrypts the store; a wrong password surfaces as an
            // IOException whose cause is examined in the catch below.
            keyStore.load(inputStream, password.toCharArray());
            keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
            // The factory gets the same store and password, so its key managers use this
            // certificate's key.
            keyManagerFactory.init(keyStore, password.toCharArray());
            if (keyAlias == null || keyAlias.isEmpty())
            {
                // With no alias given, the store must hold exactly one entry. An empty store makes
                // nextElement throw NoSuchElementException, which the catch turns into a
                // SigningException.
                Enumeration<String> aliases = keyStore.aliases();
                keyAlias = aliases.nextElement();
                if (aliases.hasMoreElements())
                {
                    throw new SigningException("Datoteka vsebuje več privatnih ključev. Uporaba ni mogoča.",
                            new RuntimeException());
                }
            }
            // An unknown alias gives a null certificate and a NullPointerException at
            // getPublicKey, which the catch also turns into a SigningException.
            Key key = keyStore.getKey(keyAlias, password.toCharArray());
            x509Certificate = (X509Certificate) keyStore.getCertificate(keyAlias);
            PublicKey publicKey = x509Certificate.getPublicKey();

            this.keyPair = new KeyPair(publicKey, (PrivateKey) key);
        }
        catch (Exception e)
        {
            // An IOException caused by bad padding or an unrecoverable key means a wrong password.
            // Any other IOException means the file lacks the full p12 data. Everything else is
            // rewrapped with its own message, including the multiple-keys SigningException thrown
            // above.
            if (e instanceof IOException && (e.getCause() instanceof BadPaddingException
                    || e.getCause() instanceof UnrecoverableKeyException))
            {
                throw new BadPasswordException();
            }
            if (e instanceof IOException)
            {
                throw new SigningException(
                        "Izbrana datoteka ne vsebuje vseh podatkov namenskega digitalnega potrdila!\nProsimo izberite p12 obliko namenskega digitanega potrdila, ki vključuje privatni ključ.",
                        e);
            }
            throw new SigningException(e.getMessage(), e);
        }
        finally
        {
            // Runs on success and failure alike, so the caller's stream is always closed once
            // loading is attempted.
            inputStream.close();
        }
    }
}
