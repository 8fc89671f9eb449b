package res.pay;

import com.brilavan.R;

/** Layout ids used by the auth dialogs. */
public final class PayLayouts {
    public static final int activity_huawei_auth_dialog = R.layout.activity_huawei_auth_dialog;
    public static final int activity_mi_auth_dialog = R.layout.activity_mi_auth_dialog;
    public static final int activity_oppo_auth_dialog = R.layout.activity_oppo_auth_dialog;
    public static final int activity_vivo_auth_dialog = R.layout.activity_vivo_auth_dialog;
}
