/*
 * Decides whether a server's certificate chain is accepted by looking for a pinned public-key hash
 * along the chain. checkServerTrusted walks the chain entries in array order. Each entry must be
 * within its validity dates, and its public key is hashed with SHA-1 and turned into lowercase
 * hex. A match against the hashes given to the constructor accepts the chain; otherwise the
 * entry's signature is checked against its issuer, found in the same chain, before moving on. An
 * accepted first entry is remembered in validCerts so later checks of it return at once, and the
 * one MessageDigest and both sets are shared by every call on the instance.
 */
package com.velnenor.trackidcommon.volley;

import com.velnenor.trackidcommon.util.Log;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * A trust manager that can pin certificates.
 */
public class PinningCertTrustManager implements X509TrustManager {
    private static final String LOG_TAG = "TrackId-Common"
            + PinningCertTrustManager.class.getSimpleName();
    /**
     * Lowercase digits, so pinned hashes must be given as lowercase hex with no separators to
     * match.
     */
    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    private static final byte[] EMPTY_HASH = new byte[] {};

    /**
     * First entries of chains already accepted; entries are only added, never removed, and are
     * matched by X509Certificate.equals, which compares encoded forms.
     */
    private HashSet<X509Certificate> validCerts = new HashSet<X509Certificate>();
    /**
     * Hex strings of SHA-1 public-key hashes; a SHA-1 digest is 20 bytes, so each usable entry is
     * 40 characters.
     */
    private HashSet<String> preApprovedHashes = new HashSet<String>();
    private MessageDigest digest;

    /**
     * A null array leaves the pin set empty, so no hash can match; duplicate strings collapse in
     * the set.
     */
    public PinningCertTrustManager (String[] certHashes) {

        if(certHashes != null) {
            for (String hash : certHashes)
                this.preApprovedHashes.add(hash);
        }

        // If SHA-1 is unavailable, digest stays null and createHash returns EMPTY_HASH for every
        // certificate.
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Log.e("Failed to create message digest, no networking will work");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client trust not supported");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        // Returns before any validity or signature check when the first entry was accepted earlier
        // on this instance. An empty chain makes this index throw ArrayIndexOutOfBoundsException.
        if(isAlreadyCheckedAndValid(chain[0])) {
            return;
        }
        
        boolean haveFoundValidCert = false;

        // Validate any (pinned) certificate along the chain
        for(X509Certificate certificate : chain) {
            // Throws CertificateExpiredException or CertificateNotYetValidException, both
            // CertificateException subtypes, against the current time, which ends the check.
            certificate.checkValidity();
            
            // The hash covers only the encoded public key, so a reissued certificate with the same
            // key still matches its pin.
            byte[] hash = createHash(certificate);

            if(isValidHash(hash)) {
                // The first entry is cached even when the match was on a later issuer entry.
                setAsAlreadyCheckedAndValid(chain[0]);
                haveFoundValidCert = true;
                break;
            }
            
            // Try to validate certificate chain via root certificates
            X500Principal subjectPrincipal = certificate.getSubjectX500Principal();
            X500Principal issuerPrincipal = certificate.getIssuerX500Principal();
            
            Log.d("subjectPrincipal: " + subjectPrincipal);
            Log.d("issuerPrincipal: " + issuerPrincipal);
            Log.d("invalid hash: " + byteArrayToHexString(hash));
            
            // A self-signed entry has no separate issuer, so its signature is not checked and the
            // walk ends there; entries after it are not part of its chain.
            if(subjectPrincipal.equals(issuerPrincipal)) {
                break; // Root certificate detected
            }

            // The loop still advances in array order, not along issuer links, so issuerCert is
            // used only to check this entry's signature.
            X509Certificate issuerCert = findCertificate(chain, issuerPrincipal);

            if(issuerCert == null) {
                throw new CertificateException("Cannot validate certificate. (Issuer not found)");
            }
            // Each of the four signature-check failures is rethrown as a CertificateException
            // carrying its message, the only checked type this method declares.
            try {
                certificate.verify(issuerCert.getPublicKey());
            } catch (NoSuchAlgorithmException e) {
                throw new CertificateException("Cannot validate certificate. " + e.getMessage());
            } catch (InvalidKeyException e) {
                throw new CertificateException("Cannot validate certificate. " + e.getMessage());
            } catch (NoSuchProviderException e) {
                throw new CertificateException("Cannot validate certificate. " + e.getMessage());
            } catch (SignatureException e) {
                throw new CertificateException("Cannot validate certificate. " + e.getMessage());
            }
        }
        
        // Reached when the loop stopped at a self-signed entry or ran past the end without a pin
        // match.
        if(!haveFoundValidCert) {
        	throw new CertificateException("Cannot validate certificate. (No valid hash found)");

        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    private boolean isAlreadyCheckedAndValid(X509Certificate certificate) {
        return validCerts.contains(certificate);
    }

    private void setAsAlreadyCheckedAndValid(X509Certificate certificate) {
        validCerts.add(certificate);
    }

    private boolean isValidHash(byte[] hash) {
        return preApprovedHashes.contains(byteArrayToHexString(hash));
    }

    /**
     * Linear search by subject name; returns the first match in array order, or null.
     */
    private X509Certificate findCertificate(X509Certificate[] chain, X500Principal subjectPrincipal) {
        for(X509Certificate certificate : chain) {
            if(certificate.getSubjectX500Principal().equals(subjectPrincipal)) {
                return certificate;
            }
        }
        return null;
    }
    
    /**
     * MessageDigest.digest resets the shared digest after each call, so successive hashes do not
     * mix.
     */
    private byte[] createHash(X509Certificate certificate) {
        if(digest != null) {
        	return digest.digest(certificate.getPublicKey().getEncoded());
        }
        return EMPTY_HASH;
    }

    /**
     * Each byte becomes two hex digits, high nibble first. For the byte -93, v = -93 & 0xFF = 163;
     * 163 >>> 4 = 10 gives 'a' and 163 & 0x0F = 3 gives '3', so "a3". The mask stops sign
     * extension from producing a negative index.
     */
    private static String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
}
