/*
 * The blocks of a capture reply, each kept as the hex text of its value: E0 minutiae count, DC session
 * key, the certificate expiry that follows it, DD HMAC, DE encrypted PID, and the quality score.
 */
package com.jalravik.cbmIlvManager.model;

public class RDCaptureResponseModel
{
    String RDMinutiaeNumber;
    String IdSessionKey;
    String CertificateExpirationDate;
    String EncryptedHMAC;
    String EncryptedPID;
    String qScore;

    public String getRDMinutiaeNumber()
    {
        return RDMinutiaeNumber;
    }

    public void setRDMinutiaeNumber(String RDMinutiaeNumber)
    {
        this.RDMinutiaeNumber = RDMinutiaeNumber;
    }

    public String getIdSessionKey()
    {
        return IdSessionKey;
    }

    public void setIdSessionKey(String IdSessionKey)
    {
        this.IdSessionKey = IdSessionKey;
    }

    public String getCertificateExpirationDate()
    {
        return CertificateExpirationDate;
    }

    public void setCertificateExpirationDate(String CertificateExpirationDate)
    {
        this.CertificateExpirationDate = CertificateExpirationDate;
    }

    public String getEncryptedHMAC()
    {
        return EncryptedHMAC;
    }

    public void setEncryptedHMAC(String EncryptedHMAC)
    {
        this.EncryptedHMAC = EncryptedHMAC;
    }

    public String getEncryptedPID()
    {
        return EncryptedPID;
    }

    public void setEncryptedPID(String EncryptedPID)
    {
        this.EncryptedPID = EncryptedPID;
    }

    public String getqScore()
    {
        return qScore;
    }

    public void setqScore(String qScore)
    {
        this.qScore = qScore;
    }
}
