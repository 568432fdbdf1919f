/*
 * Holds the values of one response as plain fields with getters and setters, with no checks or
 * derived values. The int fields read 0 and errInfo and nmPoints read null until a setter runs. A
 * zero from a getter therefore cannot tell an unset value from a set one.
 */
package com.jalravik.cbmIlvManager.model;

public class Resp
{
    int errCode;
    String errInfo;
    int fCount;
    int fType;
    int iCount;
    String nmPoints;
    int pCount;
    int qScore;

    public int getErrCode()
    {
        return errCode;
    }

    public String getErrInfo()
    {
        return errInfo;
    }

    public String getNmPoints()
    {
        return nmPoints;
    }

    public int getfCount()
    {
        return fCount;
    }

    public int getfType()
    {
        return fType;
    }

    public int getiCount()
    {
        return iCount;
    }

    public int getpCount()
    {
        return pCount;
    }

    public int getqScore()
    {
        return qScore;
    }

    public void setErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public void setErrInfo(String errInfo)
    {
        this.errInfo = errInfo;
    }

    public void setNmPoints(String nmPoints)
    {
        this.nmPoints = nmPoints;
    }

    public void setfCount(int fCount)
    {
        this.fCount = fCount;
    }

    public void setfType(int fType)
    {
        this.fType = fType;
    }

    public void setiCount(int iCount)
    {
        this.iCount = iCount;
    }

    public void setpCount(int pCount)
    {
        this.pCount = pCount;
    }

    public void setqScore(int qScore)
    {
        this.qScore = qScore;
    }
}
