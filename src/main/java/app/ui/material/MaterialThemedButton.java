/*
 * Button that takes its tint from styled attributes or from a tint list generated from theme
 * colors. The constructor wraps the context in a theme overlay and reads buttonTint and
 * useMaterialThemeColors. Any buttonTint it finds is passed to d_2.c. When the flag is on, a
 * cached ColorStateList covering the four enabled and checked combinations is passed to d_2.c
 * instead.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.q_2;
import androidx.core.widget.d_2;

import app.material.color.MaterialColorUtils;
import app.material.res.MaterialAttrs;
import app.material.res.MaterialStyleables;
import app.material.res.MaterialStyles;
import app.material.resources.MaterialResourceUtils;
import app.material.theme.ThemeOverlayWrapper;

public class MaterialThemedButton extends q_2 {
    private static final int defaultStyleRes = MaterialStyles.defaultThemedButton;
    /**
     * ColorStateList uses the first spec that matches the current state, and each row here lines
     * up by index with colorStates.
     */
    private static final int[][] checkedStateSpecs = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked}, // 0
            {android.R.attr.state_enabled, -android.R.attr.state_checked}, // 1
            {-android.R.attr.state_enabled, android.R.attr.state_checked}, // 2
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}, // 3
    };

    private ColorStateList materialTintList;
    private boolean useMaterialThemeColors;

    public MaterialThemedButton(Context context, AttributeSet attrs) {
        this(context, attrs, MaterialAttrs.themedButtonStyle);
    }

    public MaterialThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlayWrapper.wrap(context, attrs, defStyleAttr, defaultStyleRes),
                attrs, defStyleAttr);
        // Reassigning context to getContext() makes attribute lookup resolve against the
        // overlay-wrapped context handed to super rather than the raw one.
        context = getContext();
        TypedArray attributes =
                com.google.android.material.internal.j_2.h(
                        context,
                        attrs,
                        MaterialStyleables.ThemedButton,
                        defStyleAttr,
                        defaultStyleRes);

        if (attributes.hasValue(MaterialStyleables.ThemedButton_buttonTint)) {
            d_2.c(this,
                    MaterialResourceUtils.getColorStateList(context,
                            attributes,
                            MaterialStyleables.ThemedButton_buttonTint));
        }

        useMaterialThemeColors = attributes.getBoolean(MaterialStyleables.ThemedButton_useMaterialThemeColors, false);

        // A TypedArray must be recycled once read; attributes is not used after this.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and reused, so later theme changes don't rebuild it.
        if (materialTintList == null) {
            int backgroundColor = MaterialColorUtils.getColor(this, MaterialAttrs.activeColor);
            int onSurfaceColor = MaterialColorUtils.getColor(this, MaterialAttrs.onSurfaceColor);
            int colorPrimary = MaterialColorUtils.getColor(this, MaterialAttrs.surfaceColor);

            int[] colorStates = new int[checkedStateSpecs.length];
            // Each entry blends the surface color with a second color at the given fraction:
            // active color at 1.0 for enabled and checked, onSurface at 0.54 for enabled and
            // unchecked, and onSurface at 0.38 for both disabled states.
            colorStates[0] = MaterialColorUtils.blend(colorPrimary, backgroundColor, 1.0f);
            colorStates[1] = MaterialColorUtils.blend(colorPrimary, onSurfaceColor, 0.54f);
            colorStates[2] = MaterialColorUtils.blend(colorPrimary, onSurfaceColor, 0.38f);
            colorStates[3] = MaterialColorUtils.blend(colorPrimary, onSurfaceColor, 0.38f);
            materialTintList = new ColorStateList(checkedStateSpecs, colorStates);
        }
        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors) {
            // On attach the generated list is applied only when d_2.b(this) returns null, so a
            // non-null result there is left in place.
            if (d_2.b(this) == null) {
                setUseMaterialThemeColors(true);
            }
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            d_2.c(this, getMaterialThemeColorsTintList());
        } else {
            d_2.c(this, null);
        }
    }
}
