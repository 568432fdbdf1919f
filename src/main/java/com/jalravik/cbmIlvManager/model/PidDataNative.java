/*
 * The result of one capture as the caller reads it: the session key, HMAC, encrypted PID block,
 * certificate expiry and minutiae count as text, and the quality score.
 */
package com.jalravik.cbmIlvManager.model;

public class PidDataNative
{
    String skey;
    String hmac;
    String imgData;
    String certifExpDate;
    String nmPoints;
    String qScore;

    public String getSkey()
    {
        return skey;
    }

    public void setSkey(String skey)
    {
        this.skey = skey;
    }

    public String getHmac()
    {
        return hmac;
    }

    public void setHmac(String hmac)
    {
        this.hmac = hmac;
    }

    public String getImgData()
    {
        return imgData;
    }

    public void setImgData(String imgData)
    {
        this.imgData = imgData;
    }

    public String getCertifExpDate()
    {
        return certifExpDate;
    }

    public void setCertifExpDate(String certifExpDate)
    {
        this.certifExpDate = certifExpDate;
    }

    public String getNmPoints()
    {
        return nmPoints;
    }

    public void setNmPoints(String nmPoints)
    {
        this.nmPoints = nmPoints;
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
