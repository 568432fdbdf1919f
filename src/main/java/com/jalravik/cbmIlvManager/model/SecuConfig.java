/*
 * Holds a flat set of security settings: seven flags, an int threshold and an sn string, each with
 * a getter and setter and no checks between them. Boolean getters use the is prefix followed by
 * the field's underscore name.
 */
package com.jalravik.cbmIlvManager.model;

public class SecuConfig
{
    /**
     * Every boolean starts false, min_matching_threshold starts at 0 and sn starts null until set.
     */
    boolean locked_after_reboot;
    int min_matching_threshold;
    boolean no_matching_score_if_run_matching_cmds;
    boolean off_secu_mode;
    boolean only_sig_fp_temp;
    boolean secu_tun_mode;
    String sn;
    boolean update_sig_firm_only;

    public int getMin_matching_threshold()
    {
        return min_matching_threshold;
    }

    public String getSn()
    {
        return sn;
    }

    public boolean isLocked_after_reboot()
    {
        return locked_after_reboot;
    }

    public boolean isNo_matching_score_if_run_matching_cmds()
    {
        return no_matching_score_if_run_matching_cmds;
    }

    public boolean isOff_secu_mode()
    {
        return off_secu_mode;
    }

    public boolean isOnly_sig_fp_temp()
    {
        return only_sig_fp_temp;
    }

    public boolean isSecu_tun_mode()
    {
        return secu_tun_mode;
    }

    public boolean isUpdate_sig_firm_only()
    {
        return update_sig_firm_only;
    }

    public void setLocked_after_reboot(boolean locked_after_reboot)
    {
        this.locked_after_reboot = locked_after_reboot;
    }

    /**
     * Stored without a range check, so negative values are kept as given.
     */
    public void setMin_matching_threshold(int min_matching_threshold)
    {
        this.min_matching_threshold = min_matching_threshold;
    }

    public void setNo_matching_score_if_run_matching_cmds(boolean no_matching_score_if_run_matching_cmds)
    {
        this.no_matching_score_if_run_matching_cmds = no_matching_score_if_run_matching_cmds;
    }

    public void setOff_secu_mode(boolean off_secu_mode)
    {
        this.off_secu_mode = off_secu_mode;
    }

    public void setOnly_sig_fp_temp(boolean only_sig_fp_temp)
    {
        this.only_sig_fp_temp = only_sig_fp_temp;
    }

    public void setSecu_tun_mode(boolean secu_tun_mode)
    {
        this.secu_tun_mode = secu_tun_mode;
    }

    public void setSn(String sn)
    {
        this.sn = sn;
    }

    public void setUpdate_sig_firm_only(boolean update_sig_firm_only)
    {
        this.update_sig_firm_only = update_sig_firm_only;
    }
}
