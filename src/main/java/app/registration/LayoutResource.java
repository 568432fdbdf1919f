/*
 * Exposes the layout resource ids under the names the code uses; each field equals its generated
 * R.layout value, so the two can be used interchangeably.
 */
package app.registration;

import com.jalravik.registerdeviceservice.R;

/** Resource ids (layout) that the code names, mapped to R. */
public final class LayoutResource {
    public static final int activity_management_client = R.layout.activity_management_client;
    public static final int dialog_alert = R.layout.dialog_alert;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int deviceTypeDialog = R.layout.device_type_dialog;
    public static final int deviceInfoDialog = R.layout.device_info_dialog;
    public static final int expiry_dialog = R.layout.expiry_dialog;
}
