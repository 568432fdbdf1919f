package app.registration;

import com.jalravik.registerdeviceservice.R;

/** Resource ids (menu) that the code names, mapped to R. */
public final class MenuResource {
    public static final int management_menu = R.menu.management_menu;
}
