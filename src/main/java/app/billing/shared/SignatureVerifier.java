/*
 * Checks that a purchase or history record was signed with the app's key. It joins four string
 * resources into a Base64 public key, parses it as an X.509 RSA key and verifies the record's
 * Base64 signature over its original JSON with SHA1withRSA. Both public checks return false on any
 * exception, so a missing resource, a malformed key and a bad signature all read as invalid.
 */
package app.billing.shared;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import kotlin.text.Charsets;

public final class SignatureVerifier {

    /**
     * Single shared instance; it holds no state, so its calls need no ordering.
     */
    public static final SignatureVerifier INSTANCE = new SignatureVerifier();

    private SignatureVerifier() {
    }

    // The public key is stored in four string resources
    private String getLicenseKey(Context context) {
        String key = (new StringBuilder())
                .append(context.getString(LicenseKeyResIds.KEY_PART_1))
                .append(context.getString(LicenseKeyResIds.KEY_PART_2))
                .append(context.getString(LicenseKeyResIds.KEY_PART_3))
                .append(context.getString(LicenseKeyResIds.KEY_PART_4))
                .toString();
        return key;
    }

    private PublicKey parsePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT; a malformed string throws IllegalArgumentException, which
            // reaches the public checks and gives false.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // A bad key spec becomes an IOException, which the public checks turn into false.
            throw new IOException(e.getMessage());
        }
    }

    private boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        boolean signatureValid = false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // The signed bytes are the UTF-8 encoding of the JSON, so the string must be passed
            // exactly as it was received.
            verifier.update(signedData.getBytes(Charsets.UTF_8));
            signatureValid = verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            e.printStackTrace();
            return false;
        }
        if (!signatureValid) {
            return false;
        }
        return true;
    }

    private boolean verifyKeyAndSignature(
            String encodedPublicKey,
            String signedData,
            String signature
    ) throws IOException {
        // Any empty input, including a null one, returns false before the key is parsed.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(encodedPublicKey) &&
                !TextUtils.isEmpty(signature)) {
            PublicKey key = parsePublicKey(encodedPublicKey);
            return verifySignature(key, signedData, signature);
        } else {
            return false;
        }
    }

    public boolean isPurchaseValid(Purchase purchase, Context context) {
        try {
            // The key is rebuilt from resources on every call.
            String licenseKey = getLicenseKey(context);
            String originalJson = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            return verifyKeyAndSignature(licenseKey, originalJson, signature);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The same check as isPurchaseValid, applied to a history record's JSON and signature.
     */
    public boolean isHistoryRecordValid(PurchaseHistoryRecord purchase, Context context) {
        try {
            String licenseKey = getLicenseKey(context);
            String originalJson = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            return verifyKeyAndSignature(licenseKey, originalJson, signature);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
