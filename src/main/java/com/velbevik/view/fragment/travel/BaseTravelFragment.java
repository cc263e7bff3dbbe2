/*
 * Fades in a top banner and recolours the toolbar buttons as the user scrolls a parallax scroll
 * view, as the base dialog for travel detail screens. onCreate splits several theme colours into
 * red, green and blue components, and onViewCreated binds the back, share, edit and delete buttons
 * and the banner. Each scroll event runs updateButtonColors, which recombines those components
 * with alpha values derived from the scroll offset. Subclasses can switch the effect off through
 * isParallaxDisabled, and bindComments fills a comments block from POI JSON.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.fragment.dialog.BaseDialog;

import org.json.JSONObject;

public abstract class BaseTravelFragment extends BaseDialog implements ScrollViewParallaxAnim.ScrollChangedListener {

    protected TextView backButton;
    protected TextView editButton;
    protected TextView shareButton;
    protected TextView deleteButton;
    private View bannerPoiView;
    private ScrollView parallaxScrollView;
    /**
     * ColorStateList uses the first state set that matches, so pressed must come before disabled
     * and the empty default set must be last; every colour array built below is index-aligned with
     * these three entries.
     */
    protected int[][] buttonStateColors = new int[][]{
            new int[]{android.R.attr.state_pressed}, // pressed
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{/* default state */}
    };
    protected int shadowRed, shadowGreen, shadowBlue;
    protected int bottomBarPressedColor;
    protected int ultraLightGreyColor;
    protected int darkGreyColor;

    protected int topBarRed;
    protected int topBarGreen;
    protected int topBarBlue;
    protected int bottomBarRed;
    protected int bottomBarGreen;
    protected int bottomBarBlue;

    /**
     * The four %f placeholders are filled in order: pickup latitude, pickup longitude, destination
     * latitude, destination longitude.
     */
    protected final String lyftUrlFormat = "https://lyft.com/ride?id=lyft&pickup[latitude]=%f&pickup[longitude]=%f&destination[latitude]=%f&destination[longitude]=%f";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        //We'll need the 'base' color
        int color = AppUtils.getColorValue(context, R.color.topBarBkgColor);
        // The alpha byte is discarded here; the scroll animation later rebuilds colours with
        // Color.argb and an alpha of its own.
        topBarRed = (color >> 16) & 0xFF;  // Extract the RR byte
        topBarGreen = (color >> 8) & 0xFF;   // Extract the GG byte
        topBarBlue = (color >> 0) & 0xFF;  // Extract the BB byte

        color = AppUtils.getColorValue(getContext(), R.color.darkGreyColor_shadow);
        shadowRed = (color >> 16) & 0xFF;  // Extract the RR byte
        shadowGreen = (color >> 8) & 0xFF;   // Extract the GG byte
        shadowBlue = (color >> 0) & 0xFF;  // Extract the BB byte

        color = AppUtils.getColorValue(context, R.color.bottomBarTextIconColor);
        bottomBarRed = (color >> 16) & 0xFF;  // Extract the RR byte
        bottomBarGreen = (color >> 8) & 0xFF;   // Extract the GG byte
        bottomBarBlue = (color >> 0) & 0xFF;  // Extract the BB byte

        bottomBarPressedColor = AppUtils.getColorValue(context, R.color.bottomBarTextIconColor_pressed);
        ultraLightGreyColor = AppUtils.getColorValue(context, R.color.ultraLightGreyColor) ;
        darkGreyColor = AppUtils.getColorValue(context, R.color.darkGreyColor);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass override of bindViews that skips the super call leaves backButton null, and
        // updateButtonColors then always returns early.
        bindViews(view);
    }

    /**
     * The layout must contain backBtn, bannerPoiViewFL, shareBtn, editBtn and deleteBtn. Unless
     * parallax is disabled, parallaxId must be a ScrollViewParallaxAnim, or the cast throws.
     */
    protected void bindViews(View view) {
        // BACK button
        view.findViewById(R.id.backBtn).setOnClickListener(new DialogDismissClickListener(this));

        // PARALLAX view
        if (!isParallaxDisabled()) {
            parallaxScrollView = view.findViewById(R.id.parallaxId);
            ScrollViewParallaxAnim scrollView = (ScrollViewParallaxAnim) parallaxScrollView;
            scrollView.setOnScrollChangedListener(this);
            scrollView.setParallaxView(R.id.travelHeaderIV);
        }

        bannerPoiView = view.findViewById(R.id.bannerPoiViewFL);
        bannerPoiView.setOnTouchListener(TouchBlocker.INSTANCE);
        // The banner starts fully transparent, and updateButtonColors raises its alpha as the
        // content scrolls.
        bannerPoiView.setBackgroundColor(0);

        backButton = view.findViewById(R.id.backBtn);
        shareButton = view.findViewById(R.id.shareBtn);
        editButton = view.findViewById(R.id.editBtn);
        // Edit is hidden here, so a subclass that needs it must make it visible after calling this
        // method.
        editButton.setVisibility(View.GONE);
        deleteButton = view.findViewById(R.id.deleteBtn);

        if (!isParallaxDisabled()) {
            // Until the first scroll event replaces it, the buttons use opaque white as their
            // default colour.
            ColorStateList buttonTextColor = new ColorStateList(buttonStateColors,
                    new int[]{
                            bottomBarPressedColor, //Pressed,
                            ultraLightGreyColor, //Disabled,
                            Color.WHITE   //By default white until the scroll animation changes it
                    });
            deleteButton.setTextColor(buttonTextColor);
            shareButton.setTextColor(buttonTextColor);
            editButton.setTextColor(buttonTextColor);
            backButton.setTextColor(buttonTextColor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // updateButtonColors null-checks backButton before it reads anything else, so a scroll
        // callback that arrives after this point does nothing.
        backButton = null;
        editButton = null;
        shareButton = null;
        deleteButton = null;
        bannerPoiView = null;
        parallaxScrollView = null;
        buttonStateColors = null;
    }

    /**
     * Overridden to watch scrollY changing event and perform top button text color animation.
     */
    @Override
    public final void onScrollChanged(int scrollY) {
        updateButtonColors(scrollY);
    }

    protected void updateButtonColors(int scrollY) {
        if (isParallaxDisabled() || isDismissed()) return;

        if (backButton == null) return;

        // The fade distance is four back-button heights; e.g. a 50px button gives headerHeight
        // 200, so the banner is fully opaque after 200px of scroll.
        int headerHeight = backButton.getHeight() * 4;

        //From 0 to 255 for alpha
        int topBarAlpha = Math.max(0, Math.min(255, (int) (255f * ((float) Math.min(scrollY, headerHeight) / (float) (headerHeight)))));
        // The floor of 60 means the icon never starts fully opaque. With headerHeight 200, scrollY
        // 0 uses 60 and gives 255 - 255*60/100 = 102; by scrollY 100 the value reaches 0.
        int topBarIconAlpha = Math.max(scrollY, 60); //255 minus this alpha is used for icon color

        // The white icon fades over the first half of the headerHeight
        topBarIconAlpha = 255 - Math.max(0, Math.min(255, (int) (255f * ((float) Math.min(topBarIconAlpha, (headerHeight / 2)) / (float) (headerHeight / 2)))));

        //Setting top bar alpha
        if (bannerPoiView != null)
            bannerPoiView.setBackgroundColor(Color.argb(topBarAlpha, topBarRed, topBarGreen, topBarBlue));

        //Setting icon alpha and color
        ColorStateList buttonTextColor;
        // Below about half banner opacity the icons stay white with an alpha of at least 35; at
        // 127 and above they switch to the bottom-bar colour. With headerHeight 200 the switch
        // happens at scrollY 100, where topBarAlpha is 127.
        if (topBarAlpha < 127) {
            buttonTextColor = new ColorStateList(buttonStateColors,
                    new int[]{
                            bottomBarPressedColor, //Pressed,
                            ultraLightGreyColor, //Disabled,
                            Color.argb(Math.max(35, topBarIconAlpha), 255, 255, 255)  //By default the color for animation icon is white but with scrollY it keeps lower and lower til it reach a minimum of 35
                    });
        } else {
            // Here the alpha rises again as the banner becomes opaque. With headerHeight 200,
            // scrollY 100 leaves 100, which gives 0 and so the floor of 30. At scrollY 150 or more
            // the remainder hits the floor of 60, which gives 102.
            int iconAlpha = 255 - Math.max(0, Math.min(255, (int) (255f * ((float) Math.min(Math.max(headerHeight - scrollY, 60), (headerHeight / 2)) / (float) (headerHeight / 2))))); //255 minus this alpha is used for icon color

            buttonTextColor = new ColorStateList(buttonStateColors,
                    new int[]{
                            bottomBarPressedColor, //Pressed,
                            ultraLightGreyColor, //Disabled,
                            Color.argb(Math.max(30, iconAlpha), bottomBarRed, bottomBarGreen, bottomBarBlue)
                    });
        }

        // Each button is null-checked because onDestroy clears the references.
        if (editButton != null)
            editButton.setTextColor(buttonTextColor);
        if (shareButton != null)
            shareButton.setTextColor(buttonTextColor);
        if (deleteButton != null)
            deleteButton.setTextColor(buttonTextColor);
        if (backButton != null)
            backButton.setTextColor(buttonTextColor);
    }

    /**
     * Returns whether the POI has non-blank comments; optString gives an empty string for a
     * missing key, which counts as blank. When blank, the whole comments_ll block is hidden if the
     * layout has one, otherwise only commentsTV, and the optional separator follows the same
     * result.
     */
    protected static boolean bindComments(View root, JSONObject poiJsonObject) {
        String comments = poiJsonObject.optString("comments");
        boolean exists = !CommonUtils.isBlank(comments);

        if (CommonUtils.isBlank(comments)) {
            View commentsLayout = root.findViewById(R.id.comments_ll);
            if (commentsLayout != null)
                commentsLayout.setVisibility(View.GONE);
            else
                root.findViewById(R.id.commentsTV).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.commentsTV).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.commentsTV)).setText(comments);
        }

        View separator = root.findViewById(R.id.additionalInfoSeparator);
        if (separator != null)
            separator.setVisibility(exists ? View.VISIBLE : View.GONE);

        return exists;
    }

    static boolean blocksTouch() {
        return true;
    }

    /**
     * Subclasses return true to skip the parallax binding, the initial white button colours and
     * every scroll-driven colour change.
     */
    protected boolean isParallaxDisabled() {
        return false;
    }
}
