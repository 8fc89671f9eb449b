/*
 * Shows a native ad as a message dialog placed at a configured position, with its layout chosen by
 * the ad's substyle. initView picks the layout, reads the screen size, inflates the dialog, fills
 * in title, description and button text, registers views with the binder, and keeps the close
 * button hidden. canShow then reads width, x and y from adParam, fits them to the screen, sizes
 * the dialog and its children per substyle, and writes the final geometry back. It depends on the
 * fields initView sets, so initView must run first. The media area gets its picture through
 * setImageViewParams or setMediaViewParams, each layering a blurred background under the content,
 * and closeAd recycles that background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

public class NewNativeMsgView extends BaseNativeView {
    private ViewGroup rootView;
    private RatioFrameLayout mediaContainer;
    private TextView descText;
    private Button actionButton;
    private ImageView closeView;
    private TextView titleText;
    private LinearLayout logoView;
    private ImageView iconImage;
    /**
     * Always 0–6 after resolveLayout; canShow branches on this value rather than on layoutId.
     */
    private int substyle;
    private int layoutId;
    /**
     * Ad geometry in pixels, parsed and adjusted in canShow and then written back to adParam.
     */
    private int adX;
    private int adY;
    private int adWidth;
    private int adHeight;
    /**
     * Display size read in initView; canShow uses it to keep the dialog on screen.
     */
    private int screenWidth;
    private int screenHeight;
    private boolean canShow;
    /**
     * Background bitmap owned by this view, either a copy made in setImageViewParams or a bitmap
     * loaded in setMediaBG; closeAd recycles it.
     */
    private Bitmap bgBitmap;

    public NewNativeMsgView(@NonNull Context context, @NonNull NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    // Picks the dialog layout for the configured substyle; unknown values fall back to 0.
    private void resolveLayout() {
        this.substyle = this.adParam.getSubstyle();
        switch (this.substyle) {
            case 0:
                this.layoutId = R.layout.native_msg_dialog0;
                return;
            case 1:
                this.layoutId = R.layout.native_msg_dialog1;
                return;
            case 2:
                this.layoutId = R.layout.native_msg_dialog2;
                return;
            case 3:
                this.layoutId = R.layout.native_msg_dialog3;
                return;
            case 4:
                this.layoutId = R.layout.native_msg_dialog4;
                return;
            case 5:
                this.layoutId = R.layout.native_msg_dialog5;
                return;
            case 6:
                this.layoutId = R.layout.native_msg_dialog6;
                return;
            default:
                // Resetting the field as well keeps canShow from meeting an out-of-range substyle.
                this.substyle = 0;
                this.layoutId = R.layout.native_msg_dialog0;
                return;
        }
    }

    // Fills the media container with the image and a blur overlay behind the ad content.
    private void setMediaBG(RatioFrameLayout ratioFrameLayout, Bitmap bitmap) {
        // Layers are added in order, so the blur drawable sits above the cropped picture, and
        // content the caller adds afterwards sits above both.
        if (bitmap != null) {
            ImageView imageView = createBackgroundImage(getContext(), bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ratioFrameLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView blurView = new ImageView(getContext());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(R.drawable.blur);
            ratioFrameLayout.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // With no bitmap in hand, the picture comes from the ad's image URL; without a URL the
            // area is only tinted 50% translucent black.
            String imageUrl = getImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                ratioFrameLayout.setBackgroundColor(Color.parseColor("#80000000"));
            } else {
                // The empty image and the blur are added at once so the layering is fixed before
                // the asynchronous load finishes; only the bitmap is filled in later.
                ImageView bgImage = createBackgroundImage(getContext(), null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                ratioFrameLayout.addView(bgImage, layoutParams);
                ImageView blurView = new ImageView(getContext());
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(R.drawable.blur);
                ratioFrameLayout.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadBitmap(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String message) {
                        LogUtil.i("NewNativeMsgView", "load bgimg failed: " + message);
                        // A failed load leaves the empty image and blur in place and adds the
                        // translucent tint behind them.
                        ratioFrameLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap loaded) {
                        if (loaded == null) {
                            LogUtil.i("NewNativeMsgView", "load bgimg failed: bitmap is null");
                            ratioFrameLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i("NewNativeMsgView", "load bgimg Success");
                        // Stored in bgBitmap so closeAd recycles the loaded bitmap as well.
                        NewNativeMsgView.this.bgBitmap = loaded;
                        bgImage.setImageBitmap(NewNativeMsgView.this.bgBitmap);
                    }
                });
            }
        }
        LogUtil.i("NewNativeMsgView", "setMediaBG end");
    }

    private void setupListeners() {
        // The close button is the only control here that ends the ad.
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewNativeMsgView.this.closeAd();
            }
        });
        // Swallows clicks on the ad area so they do not reach the views below.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Only layouts that contain dialog_btn get the download listener.
        if (this.actionButton != null) {
            setDownloadListener(this.actionButton);
        }
    }

    @Override
    protected void attachToContainer(ADContainer container, String key) {
        super.attachToContainer(container, key);
        // The close button, left INVISIBLE by initView, appears only after the configured delay;
        // the Handler posts to the calling thread's looper.
        int delayTime = getDelayTime(this.adParam);
        if (delayTime > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewNativeMsgView.this.closeView.setVisibility(View.VISIBLE);
                }
            }, delayTime);
        } else {
            this.closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean canShow() {
        try {
            LogUtil.i("NewNativeMsgView", "showAd id=" + this.adParam.getId());
            // A missing or non-numeric width, x or y makes parseInt throw, which the outer catch
            // turns into an openFail and a false result.
            this.adWidth = Integer.parseInt(this.adParam.getValue("width"));
            this.adX = Integer.parseInt(this.adParam.getValue("x"));
            this.adY = Integer.parseInt(this.adParam.getValue("y"));
            // Shrink the ad to fit below its top offset and center it horizontally.
            if (this.adWidth + this.adY > this.screenHeight && this.adY <= this.screenHeight) {
                this.adWidth = this.screenHeight - this.adY;
                this.adX = (this.screenWidth - this.adWidth) / 2;
            } else if (this.adY > this.screenHeight) {
                this.adParam.openFail("-19", "y\u503c\u5927\u4e8e\u5c4f\u5e55\u9ad8", "", "");
                this.canShow = false;
                return false;
            }
            // Square unless substyle 1 or 3 overrides the height below.
            this.adHeight = this.adWidth;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.adWidth, this.adHeight);
            layoutParams.topMargin = this.adY;
            layoutParams.leftMargin = this.adX;
            // Substyles 4–6 scale the button from the ad width. Example, substyle 4 with adWidth
            // 700: width 300 and height 133.
            if (this.substyle > 3 && this.substyle < 7) {
                ViewGroup.LayoutParams buttonParams = this.actionButton.getLayoutParams();
                int width = buttonParams.width;
                int height = buttonParams.height;
                if (this.substyle == 4) {
                    width = (this.adWidth * 3) / 7;
                    height = (width * 4) / 9;
                } else if (this.substyle == 5) {
                    height = this.adHeight / 6;
                } else if (this.substyle == 6) {
                    try {
                        // Substyle 6 also pushes the media area down by a twentieth of the ad
                        // height; a failed cast is only logged, and the button sizing still runs.
                        LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) this.mediaContainer.getLayoutParams();
                        mediaParams.topMargin = this.adHeight / 20;
                        this.mediaContainer.setLayoutParams(mediaParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    width = (this.adWidth * 3) / 7;
                    height = (width * 4) / 9;
                }
                // The computed height can only shrink the button, never make it taller than the
                // layout's value.
                if (buttonParams.height > height) {
                    buttonParams.height = height;
                }
                buttonParams.width = width;
                // Text size is two fifths of the button height, turned from pixels to dip. The
                // button caps it at 18, the description takes it uncapped, and the title is 5
                // larger.
                float textSize = DipUtils.px2dip(getContext(), (buttonParams.height * 2) / 5);
                this.actionButton.setTextSize(textSize > 18.0f ? 18.0f : textSize);
                this.actionButton.setLayoutParams(buttonParams);
                this.descText.setTextSize(textSize);
                if (this.titleText != null) {
                    this.titleText.setTextSize(textSize + 5.0f);
                }
            } else if (this.substyle == 1) {
                // Fullscreen
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                this.adWidth = this.screenWidth;
                this.adHeight = this.screenHeight;
                this.adX = 0;
                this.adY = 0;
                // 1.7777778 is 16 / 9, a widescreen media area.
                this.mediaContainer.setRatio(1.7777778f);
            } else if (this.substyle == 3) {
                // Here layoutParams.width still equals adWidth, so the height is three quarters of
                // it. Example: 600 gives 450.
                this.adHeight = (layoutParams.width * 3) / 4;
                layoutParams.height = this.adHeight;
                if (this.titleText != null) {
                    // Sizes are in pixels and scale from a 720 px reference width. Example:
                    // adWidth=720 gives a 40 px title and 33 px description.
                    this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.adWidth * 40) / 720);
                }
                if (this.descText != null) {
                    this.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.adWidth * 33) / 720);
                }
                if (this.actionButton != null) {
                    ViewGroup.LayoutParams buttonParams = this.actionButton.getLayoutParams();
                    buttonParams.width = this.adWidth / 2;
                    // The button is half the ad width, and its height is 110/598 of it. Example:
                    // adWidth 598 gives a 299 x 110 px button with text at four tenths of 110 px
                    // in dip.
                    buttonParams.height = (this.adWidth * 110) / 598;
                    this.actionButton.setTextSize(DipUtils.px2dip(getContext(), this.adWidth * 110.0f / 598.0f) * 4 / 10);
                    this.actionButton.setLayoutParams(buttonParams);
                }
                // Loads the animated border drawable through Glide into the layout's gif_image
                // view.
                Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into((ImageView) this.rootView.findViewById(R.id.gif_image));
            } else if (this.substyle != 2) {
                if (this.titleText != null) {
                    this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.adWidth * 30) / 720);
                }
                if (this.descText != null) {
                    this.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.adWidth * 33) / 720);
                }
                if (this.iconImage != null) {
                    ViewGroup.LayoutParams iconParams = this.iconImage.getLayoutParams();
                    // The icon is a square 54/720 of the ad width. Example: adWidth 720 gives 54
                    // px.
                    iconParams.width = (this.adWidth * 18 * 3) / 720;
                    iconParams.height = (this.adWidth * 18 * 3) / 720;
                    this.iconImage.setLayoutParams(iconParams);
                }
                if (this.actionButton != null) {
                    ViewGroup.LayoutParams buttonParams = this.actionButton.getLayoutParams();
                    buttonParams.width = this.adWidth / 2;
                    buttonParams.height = (this.adWidth * 110) / 598;
                    this.actionButton.setTextSize(DipUtils.px2dip(getContext(), this.adWidth * 110.0f / 598.0f) * 4 / 10);
                    this.actionButton.setLayoutParams(buttonParams);
                }
                Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into((ImageView) this.rootView.findViewById(R.id.gif_image));
            }
            // The geometry is applied to this view first, then written back to adParam so later
            // readers see the adjusted values instead of the requested ones.
            setLayoutParams(layoutParams);
            this.adParam.setValue("width", "" + this.adWidth);
            this.adParam.setValue("height", "" + this.adHeight);
            this.adParam.setValue("x", "" + this.adX);
            this.adParam.setValue("y", "" + this.adY);
            return true;
        } catch (Exception e) {
            // Catches any failure in the sizing above, parse errors included, and reports it as a
            // failed open.
            this.adParam.openFail("-19", "add view failed", "", "");
            LogUtil.e("NewNativeMsgView", "showAd id=" + this.adParam.getId() + " error", e);
            return false;
        }
    }

    @Override
    public void closeAd() {
        LogUtil.e("NewNativeMsgView", "closeAd id=" + this.adParam.getId());
        super.closeAd();
        // The null and isRecycled checks, plus clearing the field, make a second closeAd call
        // harmless.
        if (this.bgBitmap != null && !this.bgBitmap.isRecycled()) {
            this.bgBitmap.recycle();
            this.bgBitmap = null;
        }
    }

    @Override
    protected String getContainerTag() {
        return "msg";
    }

    @Override
    protected void initView() {
        // Must come first: inflation below needs layoutId.
        resolveLayout();
        // Screen size is captured here because canShow needs it for clamping.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        // Inflating with a null parent drops the XML root's layout params, so the root is added at
        // the end with explicit ones.
        this.rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(this.layoutId, null);
        // close_view and fl_mediaViewContainer are used without null checks, so each dialog layout
        // has to contain them; icon, title, description and button are optional here.
        this.closeView = (ImageView) this.rootView.findViewById(R.id.close_view);
        this.mediaContainer = (RatioFrameLayout) this.rootView.findViewById(R.id.fl_mediaViewContainer);
        this.descText = (TextView) this.rootView.findViewById(R.id.desc_text);
        this.actionButton = (Button) this.rootView.findViewById(R.id.dialog_btn);
        this.iconImage = (ImageView) this.rootView.findViewById(R.id.img_icon);
        this.titleText = (TextView) this.rootView.findViewById(R.id.title_text);
        this.logoView = (LinearLayout) this.rootView.findViewById(R.id.logo_view);
        View dialogLayout = this.rootView.findViewById(R.id.dialog_layout);
        // The binder records which inflated views play the media, ad-flag and, further down, icon,
        // title, description and call-to-action roles.
        this.binderBuilder = new ViewBinder.Builder(this.rootView).mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view);
        if (this.iconImage != null) {
            this.binderBuilder.iconImageId(this.iconImage.getId());
        }
        this.mediaContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The dialog body and media area are collected in the inherited registeredViews list; the
        // button joins them if present.
        this.registeredViews.add(dialogLayout);
        this.registeredViews.add(this.mediaContainer);
        if (this.iconImage != null && !TextUtils.isEmpty(this.adData.getIconUrl())) {
            loadBitmap(this.adData.getIconUrl(), new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadFail(String url, String message) {
                }

                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    // The icon bitmap goes into the inherited bitmap field; a failed icon load
                    // leaves the view as inflated.
                    NewNativeMsgView.this.bitmap = bitmap;
                    NewNativeMsgView.this.iconImage.setImageBitmap(NewNativeMsgView.this.bitmap);
                }
            });
        }
        String title;
        // An empty title is replaced by a fixed default text, and an empty button label likewise
        // gets a fixed default.
        if (!TextUtils.isEmpty(this.adData.getTitle())) {
            title = this.adData.getTitle();
        } else {
            title = "猜你喜欢";
        }
        String desc = !TextUtils.isEmpty(this.adData.getDesc()) ? this.adData.getDesc() : "";
        String buttonText = !TextUtils.isEmpty(this.adData.getButtonText()) ? this.adData.getButtonText() : "点击查看";
        if (this.titleText != null) {
            this.titleText.setText(title);
            this.binderBuilder.titleId(this.titleText.getId());
        }
        // Because title always has a value by now, this block always runs.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            // The description view prefers the description and falls back to the title.
            if (!TextUtils.isEmpty(desc)) {
                title = desc;
            }
            if (this.descText != null) {
                this.descText.setVisibility(View.VISIBLE);
                this.descText.setText(title);
                this.binderBuilder.descId(this.descText.getId());
            }
        }
        if (this.actionButton != null) {
            this.registeredViews.add(this.actionButton);
            this.actionButton.setText(buttonText);
            this.binderBuilder.callToActionId(R.id.dialog_btn);
        }
        // INVISIBLE keeps the close button's space in the layout while it is hidden.
        this.closeView.setVisibility(View.INVISIBLE);
        // Listeners are wired only after every view has been looked up, since they refer to
        // closeView and actionButton.
        setupListeners();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(this.rootView, layoutParams);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // Builds the picture view for a ready bitmap; it sits centered inside the media container.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Images under 150 px on either side keep their own size instead of being stretched.
        // Example: 120 x 300 stays 120 x 300, centered.
        if (width < 150.0f || height < 150.0f) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        LogUtil.i("NewNativeMsgView", "substyle=" + this.substyle + " -- Ratio=" + this.mediaContainer.getRatio());
        // A copy is kept for the background and recycled in closeAd.
        this.bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        // The background goes in before the picture so the picture sits above the blur.
        setMediaBG(this.mediaContainer, this.bgBitmap);
        this.mediaContainer.addView(imageView, layoutParams);
        setGGLogo(this.logoView);
    }

    @Override
    protected void setMediaViewParams(View view) {
        // A supplied media view spans the container's width, wraps its height and is centered over
        // the background.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // A null big bitmap sends setMediaBG down its URL-loading path.
        setMediaBG(this.mediaContainer, this.adData.getBigBitmap());
        this.mediaContainer.addView(view, layoutParams);
        setGGLogo(this.logoView);
    }
}
