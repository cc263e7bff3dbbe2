// Stand-in for the boom menu library (a menu button widget): a plain working view.
package com.nightonke.boommenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the animated menu button: a plain button that, when tapped, opens its buttons in a
 * row below it; tapping one tells the listener and closes the row. No animation.
 */
public class BoomMenuButton extends LinearLayout {
    private final List<TextOutsideCircleButton.Builder> builders = new ArrayList<>();
    private final TextView toggle;
    private final LinearLayout menu;
    private OnBoomListener listener;
    private OnClickListener clickListener;
    /**
     * The piece and button layouts are stored only and change nothing shown, while the library
     * draws its dots and places the opened buttons by them.
     */
    private PiecePlaceEnum piecePlace = PiecePlaceEnum.DOT_1;
    private ButtonPlaceEnum buttonPlace = ButtonPlaceEnum.SC_1;
    private boolean autoBoom;
    private ViewGroup parent;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toggle = new TextView(context);
        toggle.setText("\u2022\u2022\u2022");
        toggle.setPadding(16, 8, 16, 8);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(BoomMenuButton.this);
                }
                if (isBoomed()) {
                    reboom();
                } else {
                    boom();
                }
            }
        });
        addView(toggle);
        menu = new LinearLayout(context);
        menu.setOrientation(HORIZONTAL);
        menu.setVisibility(GONE);
        addView(menu);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        listener = onBoomListener;
    }

    public void setPiecePlaceEnum(PiecePlaceEnum place) {
        piecePlace = place;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum place) {
        buttonPlace = place;
    }

    public void setAutoBoom(boolean auto) {
        autoBoom = auto;
    }

    /** The view group that the opened menu belongs to; this plain menu opens in place. */
    public void setParent(ViewGroup group) {
        parent = group;
    }

    public void addBuilder(TextOutsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    public void clearBuilders() {
        builders.clear();
        menu.removeAllViews();
        menu.setVisibility(GONE);
    }

    public List<TextOutsideCircleButton.Builder> getBuilders() {
        return builders;
    }

    public boolean isBoomed() {
        return menu.getVisibility() == VISIBLE;
    }

    /** Opens the menu: one button per builder. */
    public void boom() {
        menu.removeAllViews();
        for (TextOutsideCircleButton.Builder builder : builders) {
            final BoomButton button = builder.build(getContext());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reboom();
                    if (listener != null) {
                        listener.onClicked(button);
                    }
                }
            });
            menu.addView(button);
        }
        menu.setVisibility(VISIBLE);
    }

    /** Closes the menu. */
    public void reboom() {
        menu.setVisibility(GONE);
    }
}
