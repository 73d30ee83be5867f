/*
 * Builds and updates a MaterialButton's background as a RippleDrawable. Its content is an
 * InsetDrawable around a two-layer LayerDrawable, with the surface layer under the background
 * layer, and its mask is rippleMask. rebuildBackground creates that tree from the fields and
 * installs it. getBackgroundLayer and getMaskDrawable find the layers again by index, and the
 * setters push new shape or stroke values into them. Before the first rebuild the getters return
 * null, so the setters only record values in fields, which the rebuild reads later.
 */
package app.material.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.zalvanor.wifi.R;
import com.google.android.material.button.MaterialButton;

import q.d_2;

import r3.f;
import r3.i_2;
import r3.l_2;

public final class MaterialButtonHelper {
    public final MaterialButton button;
    public i_2 shapeModel;
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList backgroundTintList;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public int cornerRadius;
    public boolean checkable;
    public int elevation;
    public RippleDrawable rippleDrawable;

    /**
     * When true, the surface layer's stroke color comes from d_2.h with R.attr.colorSurface; when
     * false, it is 0.
     */
    public boolean useSurfaceColor = false;
    /**
     * setInsets rebuilds the whole background only while this is false.
     */
    public boolean initialized = false;
    public boolean pending = false;
    public f rippleMask;

    public MaterialButtonHelper(MaterialButton materialButton, i_2 shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeModel = shapeAppearanceModel;
    }

    public final void setShapeAppearanceModel(i_2 shapeAppearanceModel) {
        this.shapeModel = shapeAppearanceModel;
        if (getBackgroundLayer(false) != null)
            getBackgroundLayer(false).setShapeAppearanceModel(shapeAppearanceModel);
        if (getBackgroundLayer(true) != null)
            getBackgroundLayer(true).setShapeAppearanceModel(shapeAppearanceModel);
        if (getMaskDrawable() != null)
            getMaskDrawable().setShapeAppearanceModel(shapeAppearanceModel);
    }

    // The ripple's last layer beyond its content is the mask drawable.
    public final l_2 getMaskDrawable() {
        l_2 maskDrawable;
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            if (rippleDrawable.getNumberOfLayers() > 2) {
                maskDrawable = (l_2) rippleDrawable.getDrawable(2);
            } else {
                maskDrawable = (l_2) rippleDrawable.getDrawable(1);
            }
        } else {
            maskDrawable = null;
        }
        return maskDrawable;
    }

    public final void updateStroke() {
        f materialShapeDrawable = this.getBackgroundLayer(false);
        f materialShapeDrawableSurface = this.getBackgroundLayer(true);
        if (materialShapeDrawable != null) {
            materialShapeDrawable.q(this.strokeWidth, this.strokeColor);
            if (materialShapeDrawableSurface != null)
                materialShapeDrawableSurface.p(this.strokeWidth, useSurfaceColor ? d_2.h(button, R.attr.colorSurface) : 0);
        }
    }

    /**
     * Shifts the button's padding by how much each inset changed: with padding top 20, old
     * insetTop 6 and new top 10, the new padding top is 24. The padding is read before
     * rebuildBackground installs a new background.
     */
    public final void setInsets(int top, int bottom) {
        int paddingStart = button.getPaddingStart();
        int paddingTop = button.getPaddingTop();
        int paddingEnd = button.getPaddingEnd();
        int paddingBottom = button.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = bottom;
        this.insetTop = top;
        if (!initialized)
            rebuildBackground();
        button.setPaddingRelative(paddingStart, paddingTop + top - oldInsetTop, paddingEnd, paddingBottom + bottom - oldInsetBottom);
    }

    // Layer 0 of the ripple is an inset layer pair: [surface stroke, background].
    public final f getBackgroundLayer(boolean surface) {
        if (this.rippleDrawable != null && this.rippleDrawable.getNumberOfLayers() > 0)
            return (f) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable
                    .getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
        return null;
    }

    /**
     * Insets, tint, stroke, shape and elevation are read from the fields here, so a change to
     * insetLeft or insetRight takes effect only on the next rebuild.
     */
    public final void rebuildBackground() {
        f materialShapeDrawable = new f(this.shapeModel);
        materialShapeDrawable.l(this.button.getContext());
        materialShapeDrawable.setTintList(this.backgroundTintList);
        PorterDuff.Mode mode = this.backgroundTintMode;
        if (mode != null)
            materialShapeDrawable.setTintMode(mode);
        materialShapeDrawable.q(this.strokeWidth, this.strokeColor);
        f materialShapeDrawableSurface = new f(this.shapeModel);
        materialShapeDrawableSurface.setTint(0);
        int color;
        if (useSurfaceColor) {
            color = d_2.h(button, R.attr.colorSurface);
        } else {
            color = 0;
        }
        materialShapeDrawableSurface.p(this.strokeWidth, color);
        this.rippleMask = new f(this.shapeModel);
        // -1 is opaque white (0xFFFFFFFF); RippleDrawable uses only the mask's alpha to clip the
        // ripple.
        this.rippleMask.setTint(-1);
        ColorStateList rippleColors = p3.a_2.a(this.rippleColor);
        // Index 0 draws first, so the surface layer sits beneath the background layer, and
        // getBackgroundLayer relies on this order.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{materialShapeDrawableSurface, materialShapeDrawable});
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable,
                this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        // rippleDrawable is assigned before getBackgroundLayer runs, so the elevation below
        // reaches the new layer rather than an older one or null.
        this.button.setInternalBackground(this.rippleDrawable = new RippleDrawable(rippleColors, insetDrawable, this.rippleMask));
        f backgroundLayer = getBackgroundLayer(false);
        if (backgroundLayer != null)
            backgroundLayer.m(this.elevation);
    }
}
