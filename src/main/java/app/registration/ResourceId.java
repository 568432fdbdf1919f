/*
 * Exposes the view and menu-item ids under the names the code uses. Each field copies the R.id
 * entry of the same name, so ResourceId.okButton and R.id.okButton are the same int. Keeping the
 * names identical lets a lookup switch between the two forms without a change in behaviour.
 */
package app.registration;

import com.jalravik.registerdeviceservice.R;

/** Resource ids (id) that the code names, mapped to R. */
public final class ResourceId {
    /**
     * Every field is a public static final int taken straight from R.id, so adding a view id means
     * adding the resource and then a field of the same name here.
     */
    public static final int appVersion = R.id.appVersion;
    public static final int cancelButton = R.id.cancelButton;
    public static final int check_button = R.id.check_button;
    public static final int codeVersion = R.id.codeVersion;
    public static final int copyButton = R.id.copyButton;
    public static final int deviceFirmware = R.id.deviceFirmware;
    public static final int deviceModel = R.id.deviceModel;
    public static final int deviceOemPartNo = R.id.deviceOemPartNo;
    public static final int deviceOemSerialNo = R.id.deviceOemSerialNo;
    public static final int devicePartNo = R.id.devicePartNo;
    public static final int deviceSerialNo = R.id.deviceSerialNo;
    public static final int dialog_cancel = R.id.dialog_cancel;
    public static final int dialog_message = R.id.dialog_message;
    public static final int dialog_ok = R.id.dialog_ok;
    public static final int dialog_title = R.id.dialog_title;
    public static final int down_image = R.id.down_image;
    public static final int firmware_check_button = R.id.firmware_check_button;
    public static final int init_button = R.id.init_button;
    public static final int logo_image = R.id.logo_image;
    public static final int menu_device_info = R.id.menu_device_info;
    public static final int menu_firmware_update = R.id.menu_firmware_update;
    public static final int message = R.id.message;
    public static final int okButton = R.id.okButton;
    public static final int rdsVersion = R.id.rdsVersion;
    public static final int register_button = R.id.register_button;
    public static final int title = R.id.title;
    public static final int up_image = R.id.up_image;
    public static final int update_button = R.id.update_button;
    public static final int version_text = R.id.version_text;
    public static final int version_toggle_button = R.id.version_toggle_button;
}
