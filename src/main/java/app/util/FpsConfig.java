/*
 * Carries the settings for a fingerprint operation. The constructor sets only the finger count and
 * the timeout byte. The template type always starts as ISO_FMR and the threshold as 100 until a
 * caller in the package changes them.
 */
package app.util;

public class FpsConfig {
    TemplateType templateType = TemplateType.ISO_FMR;
    int fingerCount;
    byte timeout;
    int threshold = 100;

    /**
     * Creates a fingerprint configuration.
     *
     * @param nFingerCount number of fingers
     * @param timeOut      time out of the finger operation
     */
    public FpsConfig(
            int nFingerCount,
            byte timeOut) {

        this.fingerCount = nFingerCount;
        this.timeout = timeOut;
    }

    public static enum TemplateType {
        PK_COMP_V2,
        PK_COMP_NORM,
        PK_MAT,
        PK_MAT_NORM,
        ANSI_378,
        MINEX_A,
        ISO_FMR,
        ISO_FMC_NS,
        ISO_FMC_CS;
    }


    /**
     * For example, new FpsConfig(0, (byte) 15) prints "FpsConfig < eTemplateType=ISO_FMR,
     * iNoOfFinger=0, byTimeOut=15, iThreshold=100 >".
     */
    @Override
    public String toString() {
        String strField = "FpsConfig < ";
        strField += "eTemplateType=" + templateType + ", ";
        strField += "iNoOfFinger=" + fingerCount + ", ";
        strField += "byTimeOut=" + timeout + ", ";
        strField += "iThreshold=" + threshold + " >";

        return strField;
    }
}
