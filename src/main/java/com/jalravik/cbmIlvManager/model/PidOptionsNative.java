/*
 * The capture options that the library turns into the TLVs of an RD capture command. The ints read 0
 * and the strings null until a setter runs; a null or empty string leaves its TLV out.
 */
package com.jalravik.cbmIlvManager.model;

/**
 * A mutable holder with no checks: each setter stores its argument as is and each getter returns
 * the field, so any value, including a negative int or a blank string, is kept, and an instance
 * reused for a second capture keeps every value not set again.
 */
public class PidOptionsNative
{
    /**
     * The fields have package access, so other classes in this package can read or change them
     * without going through the accessors.
     */
    int timeout;
    /**
     * A count set to 0 cannot be told apart from one never set, since nothing records which
     * setters ran.
     */
    int fCount;
    int fType;
    int format;
    /**
     * No string is trimmed or checked for format here; a value with surrounding spaces is stored
     * with them.
     */
    String pidVersion;
    String timeStamp;
    String serviceId;
    String serviceVersion;
    String fingersPosition;
    String wrapperDataHash;
    String demographicInfo;
    String pinValue;
    String uidaiCertificateType;
    String ffdSecurityLevel;
    String exportImage;
    String encryptedDataPID;
    String antiReplayTimestamp;
    String bindingDiversification;
    /**
     * The only array field: unlike the strings, its contents can change after it is set.
     */
    byte[] bindingData;

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /**
     * The accessor keeps a lowercase letter after get, as getfCount and getfType, and callers must
     * use that exact name.
     */
    public int getfCount()
    {
        return fCount;
    }

    public void setfCount(int fCount)
    {
        this.fCount = fCount;
    }

    public int getfType()
    {
        return fType;
    }

    public void setfType(int fType)
    {
        this.fType = fType;
    }

    public int getFormat()
    {
        return format;
    }

    public void setFormat(int format)
    {
        this.format = format;
    }

    public String getPidVersion()
    {
        return pidVersion;
    }

    public void setPidVersion(String pidVersion)
    {
        this.pidVersion = pidVersion;
    }

    public String getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getServiceVersion()
    {
        return serviceVersion;
    }

    public void setServiceVersion(String serviceVersion)
    {
        this.serviceVersion = serviceVersion;
    }

    public String getFingersPosition()
    {
        return fingersPosition;
    }

    public void setFingersPosition(String fingersPosition)
    {
        this.fingersPosition = fingersPosition;
    }

    public String getWrapperDataHash()
    {
        return wrapperDataHash;
    }

    public void setWrapperDataHash(String wrapperDataHash)
    {
        this.wrapperDataHash = wrapperDataHash;
    }

    public String getDemographicInfo()
    {
        return demographicInfo;
    }

    public void setDemographicInfo(String demographicInfo)
    {
        this.demographicInfo = demographicInfo;
    }

    public String getPinValue()
    {
        return pinValue;
    }

    public void setPinValue(String pinValue)
    {
        this.pinValue = pinValue;
    }

    public String getUidaiCertificateType()
    {
        return uidaiCertificateType;
    }

    public void setUidaiCertificateType(String uidaiCertificateType)
    {
        this.uidaiCertificateType = uidaiCertificateType;
    }

    public String getFfdSecurityLevel()
    {
        return ffdSecurityLevel;
    }

    public void setFfdSecurityLevel(String ffdSecurityLevel)
    {
        this.ffdSecurityLevel = ffdSecurityLevel;
    }

    public String getExportImage()
    {
        return exportImage;
    }

    public void setExportImage(String exportImage)
    {
        this.exportImage = exportImage;
    }

    public String getEncryptedDataPID()
    {
        return encryptedDataPID;
    }

    public void setEncryptedDataPID(String encryptedDataPID)
    {
        this.encryptedDataPID = encryptedDataPID;
    }

    public String getAntiReplayTimestamp()
    {
        return antiReplayTimestamp;
    }

    public void setAntiReplayTimestamp(String antiReplayTimestamp)
    {
        this.antiReplayTimestamp = antiReplayTimestamp;
    }

    public String getBindingDiversification()
    {
        return bindingDiversification;
    }

    public void setBindingDiversification(String bindingDiversification)
    {
        this.bindingDiversification = bindingDiversification;
    }

    public byte[] getBindingData()
    {
        // Returns the stored array itself; writing into it changes this object's binding data.
        return bindingData;
    }

    /**
     * Keeps the caller's array itself, not a copy, so a later change to that array shows through
     * getBindingData, and a null clears the field.
     */
    public void setBindingData(byte[] bindingData)
    {
        this.bindingData = bindingData;
    }
}
