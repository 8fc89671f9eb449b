/*
 * Lays out an embedded native ad from a JSON description in the ad parameters: one media area
 * ("showRect") and up to two click areas ("clickRect"), all in the same coordinate space. initView
 * creates the children and the ViewBinder builder, and canShow, which uses those children, sizes
 * this view to the bounding box of the rects and places each child inside it by margins.
 * setImageViewParams and setMediaViewParams fill the media container. The click areas are
 * transparent views stacked over the media, so they catch clicks without hiding it unless the JSON
 * gives them a color.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.R;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.core.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeEmbeddedAdView extends BaseNativeView {


    /**
     * Click view over the first click rect; it takes that rect's color when one is given.
     */
    private View dialogView;
    private FrameLayout mediaContainer;
    /**
     * Transparent button over the second click rect, or over the first when only one is given.
     */
    private Button ctaButton;
    /**
     * Holds the ad flag set by setGGLogo; canShow adds it to the bottom right of the media
     * container.
     */
    private LinearLayout logoLayout;
    /**
     * Parent of the media, the first click view and the button, and the root handed to the
     * ViewBinder builder.
     */
    private FrameLayout outerContainer;


    public NativeEmbeddedAdView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
        LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- NativeAdData:" + nativeAdData);
    }

    @Override
    protected void initView() {
        mediaContainer = new FrameLayout(getContext());
        dialogView = new View(getContext());
        ctaButton = new Button(getContext());
        outerContainer = new FrameLayout(getContext());
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams outerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // FrameLayout draws later children on top, so the button lies above the first click view
        // and both lie above the media.
        outerContainer.addView(mediaContainer);
        outerContainer.addView(dialogView);
        outerContainer.addView(ctaButton);

        addView(outerContainer, outerParams);

        // These ids let the ViewBinder built below find the call-to-action, media and ad flag
        // views by id.
        mediaContainer.setId(R.id.fl_mediaViewContainer);
        dialogView.setId(R.id.dialog_layout);
        ctaButton.setId(R.id.dialog_btn);
        // Both click views start transparent so the media shows through until canShow applies a
        // configured color.
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        ctaButton.setBackgroundColor(Color.TRANSPARENT);
        logoLayout.setId(R.id.logo_view);
        binderBuilder = new ViewBinder.Builder(outerContainer)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
    }

    @Override
    protected boolean canShow() {

        // A JSONException from malformed JSON, or an IllegalArgumentException from a color that
        // contains "#" but doesn't parse, is caught below. The views then keep their default
        // layout, and canShow still returns true.
        String jsonStr = adParam.getValue("view_json");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- showAd json:" + jsonStr);
            JSONObject showRectJson = jsonObject.optJSONObject("showRect");
            JSONArray clickRectArray = jsonObject.optJSONArray("clickRect");

            // Without click rects or a show rect, no layout is applied and the children keep what
            // initView gave them.
            if (clickRectArray != null && clickRectArray.length() > 0 && showRectJson != null) {

                JSONObject rect1 = clickRectArray.optJSONObject(0);
                JSONObject rect2 = null;
                if (clickRectArray.length() > 1) {
                    rect2 = clickRectArray.optJSONObject(1);
                    if (rect2 != null) {
                        String backgroundColor2 = rect2.optString("color");
                        // Only strings containing "#" reach Color.parseColor, for example
                        // "#80FF0000"; one that doesn't parse is caught below.
                        if (!TextUtils.isEmpty(backgroundColor2) && backgroundColor2.contains("#")) {
                            ctaButton.setBackgroundColor(Color.parseColor(backgroundColor2));
                        }
                    }
                }

                String backgroundColor = rect1.optString("color");
                if (!TextUtils.isEmpty(backgroundColor) && backgroundColor.contains("#")) {
                    dialogView.setBackgroundColor(Color.parseColor(backgroundColor));
                }

                // Missing coordinates read as 0 through optInt.
                int rect1x = rect1.optInt("x");
                int rect1y = rect1.optInt("y");
                int rect1w = rect1.optInt("w");
                int rect1h = rect1.optInt("h");

                // Without a second click rect the button covers the first one
                int rect2x = rect1x;
                int rect2y = rect1y;
                int rect2w = rect1w;
                int rect2h = rect1h;

                if (rect2 != null) {
                    rect2x = rect2.optInt("x");
                    rect2y = rect2.optInt("y");
                    rect2w = rect2.optInt("w");
                    rect2h = rect2.optInt("h");
                }

                int showRectx = showRectJson.optInt("x");
                int showRecty = showRectJson.optInt("y");
                int showRectw = showRectJson.optInt("w");
                int showRecth = showRectJson.optInt("h");
                // Bounding box of all rects; children are placed relative to it
                int cx = Math.min(Math.min(rect1x, rect2x), showRectx);
                int cy = Math.min(Math.min(rect1y, rect2y), showRecty);
                int cw = Math.max(Math.max(rect1x + rect1w, rect2x + rect2w), showRectx + showRectw) - cx;
                int ch = Math.max(Math.max(rect1y + rect1h, rect2y + rect2h), showRecty + showRecth) - cy;
                FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(cw, ch);
                flayoutParams.topMargin = cy;
                flayoutParams.leftMargin = cx;
                // This view sits at the box's top-left corner in its parent, so the child margins
                // below are offsets from that corner.
                setLayoutParams(flayoutParams);

                FrameLayout.LayoutParams flayoutParams1 = new FrameLayout.LayoutParams(rect1w, rect1h);
                // Continuing the example, the first click view gets top margin 310-100=210 and
                // left margin 0, and the media container gets top 0 and left 10.
                flayoutParams1.topMargin = rect1y - cy;
                flayoutParams1.leftMargin = rect1x - cx;
                dialogView.setLayoutParams(flayoutParams1);

                FrameLayout.LayoutParams flayoutParams2 = new FrameLayout.LayoutParams(rect2w, rect2h);
                flayoutParams2.topMargin = rect2y - cy;
                flayoutParams2.leftMargin = rect2x - cx;
                ctaButton.setLayoutParams(flayoutParams2);

                FrameLayout.LayoutParams showRectParams = new FrameLayout.LayoutParams(showRectw, showRecth);
                showRectParams.topMargin = showRecty - cy;
                showRectParams.leftMargin = showRectx - cx;
                mediaContainer.setLayoutParams(showRectParams);
            }


        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // This part runs even when parsing failed or the rects were missing, so the ad flag is
        // placed in the media container either way.
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
        // All three children go into the base class's registeredViews list.
        registeredViews.add(dialogView);
        registeredViews.add(mediaContainer);
        registeredViews.add(ctaButton);
        // Each path that reaches here returns true, so this view never declines to show from
        // canShow.
        return true;
    }


    @Override
    protected void setImageViewParams(Bitmap bitmap){
        // The bitmap fills the media container and FIT_CENTER keeps its aspect ratio inside the
        // show rect.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setId(R.id.img_big);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaParams.gravity = Gravity.CENTER;
        mediaContainer.addView(imageView, mediaParams);
    }

    @Override
    protected void setMediaViewParams(View view){
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaParams.gravity = Gravity.CENTER;
        mediaContainer.addView(view, mediaParams);
    }

    @Override
    protected String getContainerTag() {
        return "msg";
    }
}
