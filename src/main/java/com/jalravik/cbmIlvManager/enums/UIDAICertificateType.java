/*
 * Names three certificate environments (production, pre-production and staging), each paired with
 * an integer code from 0 to 2 that getCertificateValue returns.
 */
package com.jalravik.cbmIlvManager.enums;

/**
 * /*****************************************************************************************************************
 * [UIDAICertificateType] [Inheritance]   [Type]            [Context]                              [Methods]
 * UIDAICertificateType --> Public Enum -->UIDAI Certificate types
 ******************************************************************************************************************/
public enum UIDAICertificateType {

    // Production
    Production_UIDAI_Certificate(0x00),
    // Pre-Production
    Preproduction_UIDAI_Certificate(0x01),
    // Staging
    Staging_UIDAI_Certificate(0x02);

    /**
     * Set only by the constructor; the enum itself reads it only in getCertificateValue.
     */
    int certificateValue;

    UIDAICertificateType(int value) {
        this.certificateValue = value;
    }

    /**
     * For example, Staging_UIDAI_Certificate gives 2.
     */
    public int getCertificateValue() {
        return certificateValue;
    }
}
