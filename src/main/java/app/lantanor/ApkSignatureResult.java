/*
 * Carries the outcome of a signature check as an error code and message plus two security
 * configuration objects, with value equality over all four. equals and hashCode both treat null
 * fields as ordinary values, so results built from the same four values match. Three fields have
 * setters, so an instance can change after creation and its hash changes with it; this matters if
 * it is used as a hash key.
 */
package app.lantanor;

import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfo;
import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfoL1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApkSignatureResult {
    private String errorCode;
    private String errorMessage;
    /**
     * Has no setter, so it is fixed once the constructor runs.
     */
    private SecurityConfigurationInfo securityConfigurationInfo;
    private SecurityConfigurationInfoL1 securityConfigurationInfoL1;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApkSignatureResult)) {
            return false;
        }
        ApkSignatureResult apkSignatureResult = (ApkSignatureResult) other;
        // Each field uses null-aware equality, so two results with all fields null are equal; the
        // first differing field ends the check.
        if (!Intrinsics.areEqual(this.errorCode, apkSignatureResult.errorCode) || !Intrinsics.areEqual(this.errorMessage, apkSignatureResult.errorMessage) || !Intrinsics.areEqual(this.securityConfigurationInfo, apkSignatureResult.securityConfigurationInfo) || !Intrinsics.areEqual(this.securityConfigurationInfoL1, apkSignatureResult.securityConfigurationInfoL1)) {
            return false;
        }
        return true;
    }

    public ApkSignatureResult(String errorCode, String errorMessage, SecurityConfigurationInfo securityConfigurationInfo, SecurityConfigurationInfoL1 securityConfigurationInfoL1) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.securityConfigurationInfo = securityConfigurationInfo;
        this.securityConfigurationInfoL1 = securityConfigurationInfoL1;
    }

    // Each set bit of the mask leaves the matching argument null.
    public ApkSignatureResult(String errorCode, String errorMessage, SecurityConfigurationInfo securityConfigurationInfo, SecurityConfigurationInfoL1 securityConfigurationInfoL1, int i, DefaultConstructorMarker marker) {
        // For example i = 5 sets bits 1 and 4, so errorCode and securityConfigurationInfo become
        // null while errorMessage and the L1 info are kept.
        this((i & 1) != 0 ? null : errorCode, (i & 2) != 0 ? null : errorMessage, (i & 4) != 0 ? null : securityConfigurationInfo, (i & 8) != 0 ? null : securityConfigurationInfoL1);
    }

    public final String getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final SecurityConfigurationInfo getSecurityConfigurationInfo() {
        return this.securityConfigurationInfo;
    }

    public final SecurityConfigurationInfoL1 getSecurityConfigurationInfoL1() {
        return this.securityConfigurationInfoL1;
    }

    public final void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void setSecurityConfigurationInfoL1(SecurityConfigurationInfoL1 securityConfigurationInfoL1) {
        this.securityConfigurationInfoL1 = securityConfigurationInfoL1;
    }

    public int hashCode() {
        String str = this.errorCode;
        // A null field adds 0, and each running sum is multiplied by 31 with int overflow
        // wrapping. With only errorCode set to a string of hash h, the result is h times 31 cubed.
        int iHashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.errorMessage;
        int iHashCode2 = (iHashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        SecurityConfigurationInfo securityConfigurationInfo = this.securityConfigurationInfo;
        int iHashCode3 = (iHashCode2 + (securityConfigurationInfo == null ? 0 : securityConfigurationInfo.hashCode())) * 31;
        SecurityConfigurationInfoL1 securityConfigurationInfoL1 = this.securityConfigurationInfoL1;
        return iHashCode3 + (securityConfigurationInfoL1 != null ? securityConfigurationInfoL1.hashCode() : 0);
    }

    public String toString() {
        // Nested objects appear through their own toString, and null fields print as null.
        return "ApkSignatureResult(errorCode=" + this.errorCode + ", errorMessage=" + this.errorMessage + ", securityConfigurationInfo=" + this.securityConfigurationInfo + ", securityConfigurationInfoL1=" + this.securityConfigurationInfoL1 + ")";
    }
}
