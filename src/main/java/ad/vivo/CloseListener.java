/*
 * Runs when the param's native data is closed: destroys the express view the agent stores under
 * the param's id, removes that entry even when no view was found, and clears the agent's current
 * view.
 */
package ad.vivo;

import com.brilavan.ad.common.ADParam;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

class CloseListener implements ADParam.NativeDataColseListener {
    final NativeExpressListener listener;

    CloseListener(NativeExpressListener listener) {
        this.listener = listener;
    }

    public void nativeClose() {
        VivoNativeExpressView expressView = this.listener.agent.expressViews.get(this.listener.param.getId());
        if (expressView != null) {
            expressView.destroy();
        }

        this.listener.agent.expressViews.remove(this.listener.param.getId());
        this.listener.agent.currentExpressView = null;
    }
}
