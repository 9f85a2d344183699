/*
 * Holds package-wide S/MIME settings as mutable static fields: the content-type strings, switched
 * together between the legacy "x-" forms and the newer forms, and the canonicalizer in use.
 */
package iaik.security.smime;

public class SMimeParameters {

    static String pkcs7ContentType = "x-pkcs7-mime";

    static String signatureContentType = "application/x-pkcs7-signature";

    static String pkcs10ContentType = "x-pkcs10";

    static boolean newContentTypes=false;

    static Canonicalizer canonicalizer = new DefaultCanonicalizer();

    /**
     * All three strings change together so they never mix forms; false restores the initial "x-"
     * values, and only the signature string carries the "application/" prefix.
     */
    public static void useNewContentTypes(boolean use) {
        newContentTypes = use;
        if (use) {
            pkcs7ContentType = "pkcs7-mime";
            signatureContentType = "application/pkcs7-signature";
            pkcs10ContentType = "pkcs10";
        } else {
            pkcs7ContentType = "x-pkcs7-mime";
            signatureContentType = "application/x-pkcs7-signature";
            pkcs10ContentType = "x-pkcs10";
        }

    }

    public static void setCanonicalizer(Canonicalizer canon) {
        canonicalizer = canon;
    }

    public static boolean getNewContentTypes() {
	return (newContentTypes);
    }

    SMimeParameters() {
    }
}
