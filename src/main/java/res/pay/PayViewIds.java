package res.pay;

import com.brilavan.R;

/** View ids used by the auth dialogs. */
public final class PayViewIds {
    public static final int huawei_auth_confirm = R.id.huawei_auth_confirm;
    public static final int mi_auth_confirm = R.id.mi_auth_confirm;
    public static final int mi_auth_dialog_close_btn = R.id.mi_auth_dialog_close_btn;
    public static final int oppo_auth_confirm = R.id.oppo_auth_confirm;
    public static final int vivo_auth_confirm = R.id.vivo_auth_confirm;
}
