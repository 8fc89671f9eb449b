package app.ad.res.values;

import com.brilavan.R;

/** Layout ids used by NewNativeMsgView, one per substyle. */
public final class Layouts {
    public static final int native_msg_dialog0 = R.layout.native_msg_dialog0;
    public static final int native_msg_dialog1 = R.layout.native_msg_dialog1;
    public static final int native_msg_dialog2 = R.layout.native_msg_dialog2;
    public static final int native_msg_dialog3 = R.layout.native_msg_dialog3;
    public static final int native_msg_dialog4 = R.layout.native_msg_dialog4;
    public static final int native_msg_dialog5 = R.layout.native_msg_dialog5;
    public static final int native_msg_dialog6 = R.layout.native_msg_dialog6;
}
