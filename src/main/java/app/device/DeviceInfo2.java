/*
 * Holds seven device-description strings as an immutable value object, with equality, hashing and
 * a string form all derived from the seven fields. Every constructor argument is null-checked, so
 * the later methods call methods on the fields without null guards.
 */
package app.device;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo2 {
    private final String dc;
    private final String deviceSerialNumber;
    private final String dpid;
    private final String mc;
    private final String mi;
    private final String rdsid;
    private final String rdsver;

    /**
     * A null argument fails at its own check, naming that parameter, before any field is assigned.
     */
    public DeviceInfo2(String dpid, String rdsid, String rdsver, String dc, String mi, String mc, String deviceSerialNumber) {
        Intrinsics.checkNotNullParameter(dpid, "dpid");
        Intrinsics.checkNotNullParameter(rdsid, "rdsid");
        Intrinsics.checkNotNullParameter(rdsver, "rdsver");
        Intrinsics.checkNotNullParameter(dc, "dc");
        Intrinsics.checkNotNullParameter(mi, "mi");
        Intrinsics.checkNotNullParameter(mc, "mc");
        Intrinsics.checkNotNullParameter(deviceSerialNumber, "deviceSerialNumber");
        this.dpid = dpid;
        this.rdsid = rdsid;
        this.rdsver = rdsver;
        this.dc = dc;
        this.mi = mi;
        this.mc = mc;
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public final String getDc() {
        return this.dc;
    }

    public final String getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }

    public final String getDpid() {
        return this.dpid;
    }

    public final String getMc() {
        return this.mc;
    }

    public final String getMi() {
        return this.mi;
    }

    public final String getRdsid() {
        return this.rdsid;
    }

    public final String getRdsver() {
        return this.rdsver;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only another DeviceInfo2 can be equal. The class is final, so no subclass can break
        // symmetry.
        if (!(other instanceof DeviceInfo2)) {
            return false;
        }
        DeviceInfo2 deviceInfo = (DeviceInfo2) other;
        // All seven fields must match, so equality agrees with hashCode, which folds in the same
        // fields.
        return Intrinsics.areEqual(this.dpid, deviceInfo.dpid) && Intrinsics.areEqual(this.rdsid, deviceInfo.rdsid) && Intrinsics.areEqual(this.rdsver, deviceInfo.rdsver) && Intrinsics.areEqual(this.dc, deviceInfo.dc) && Intrinsics.areEqual(this.mi, deviceInfo.mi) && Intrinsics.areEqual(this.mc, deviceInfo.mc) && Intrinsics.areEqual(this.deviceSerialNumber, deviceInfo.deviceSerialNumber);
    }

    @Override
    public int hashCode() {
        // Folds the fields in constructor order with multiplier 31 using int arithmetic, which
        // wraps silently on overflow. For example, if dpid hashes to 1 and rdsid to 2, the value
        // after two fields is 1*31+2=33, which is then multiplied by 31 before rdsver is added.
        return (((((((((((this.dpid.hashCode() * 31) + this.rdsid.hashCode()) * 31) + this.rdsver.hashCode()) * 31) + this.dc.hashCode()) * 31) + this.mi.hashCode()) * 31) + this.mc.hashCode()) * 31) + this.deviceSerialNumber.hashCode();
    }

    @Override
    public String toString() {
        // The label reads DeviceInfo rather than the class name. Fields print in constructor order
        // with no quoting.
        return "DeviceInfo(dpid=" + this.dpid + ", rdsid=" + this.rdsid + ", rdsver=" + this.rdsver + ", dc=" + this.dc + ", mi=" + this.mi + ", mc=" + this.mc + ", deviceSerialNumber=" + this.deviceSerialNumber + ')';
    }
}
