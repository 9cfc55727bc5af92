/*
 * EFFECTS is fixed and unmodifiable, and a position in it is the index that both the effect
 * adapter and the tab adapter use.
 */
package app.effect;

import com.seldarel.dazzcam.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One effect: its name and its fragment shader, a raw resource. The first effect is "none", which
 * shows the video unchanged.
 */
public final class EffectItem {

    /**
     * Keep the none entry first: EffectAdapter falls back to index 0 when the active effect is
     * switched off.
     */
    public static final List<EffectItem> EFFECTS = Collections.unmodifiableList(Arrays.asList(
            new EffectItem(R.string.effect_none, R.raw.regulareffect, true),
            new EffectItem(R.string.effect_vhs, R.raw.effect_vhs, false),
            new EffectItem(R.string.effect_glitch, R.raw.effect_glitch, false)));

    private final int nameResId;
    /**
     * A raw resource id for the shader source, not the source text itself.
     */
    private final int resId;
    private final boolean none;

    private EffectItem(int nameResId, int resId, boolean none) {
        this.nameResId = nameResId;
        this.resId = resId;
        this.none = none;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getResId() {
        return resId;
    }

    public boolean isNone() {
        return none;
    }
}
