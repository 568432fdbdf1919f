/*
 * What an E4 sensor returns when it makes a key pair: the signature and the certificate, as hex
 * text.
 */
package com.jalravik.cbmIlvManager.model;

public class DeviceKeyPairE4
{
    String signature;
    String certificate;

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public String getCertificate()
    {
        return certificate;
    }

    public void setCertificate(String certificate)
    {
        this.certificate = certificate;
    }
}
