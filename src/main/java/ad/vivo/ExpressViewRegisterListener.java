/*
 * When the native data registers its views, passes this express view and its param to the agent,
 * which makes it the current view and, once it is laid out, adjusts its close button and saves its
 * size.
 */
package ad.vivo;

import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.List;

class ExpressViewRegisterListener implements NativeData.RegisterViewListener {
    final NativeExpressListener listener;
    final VivoNativeExpressView view;

    ExpressViewRegisterListener(NativeExpressListener listener, VivoNativeExpressView view) {
        this.listener = listener;
        this.view = view;
    }

    public void registerAd(ViewBinder binder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        this.listener.agent.setupSizeListener(this.view, this.listener.param);
    }
}
