/*
 * Tints colours using theme attributes resolved once per Context. tint blends a colour's RGB
 * toward targetColor by a scale that grows logarithmically with a preference divided by display
 * density, optionally lays a faint overlay on top, and restores the original alpha. tintIfEnabled
 * applies this only when the theme enables it and the colour passes hasOpaqueAlpha; all fields are
 * final.
 */
package app.theme2;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;
import ids.AttrIds;
import app.theme.ThemeUtils;

public class ThemeTinter {
	/**
	 * Math.round(5.1) gives 5 out of 255, the alpha given to overlayColor before it is laid over
	 * the blend.
	 */
	private static final int BASE_ALPHA=Math.round(255*0.02f);
	private final boolean enabled;
	private final int targetColor;
	private final int overlayColor;
	private final int opaqueAlpha;
	private final float density;

	public ThemeTinter(Context context){
		this(
			MaterialAttributes.resolveBoolean(context,AttrIds.enabledAttr,false),
			ThemeUtils.resolveThemeData(context,AttrIds.targetColorAttr,Color.TRANSPARENT),
			ThemeUtils.resolveThemeData(context,AttrIds.overlayColorAttr,Color.TRANSPARENT),
			ThemeUtils.resolveThemeData(context,AttrIds.opaqueAlphaAttr,Color.TRANSPARENT),
			context.getResources().getDisplayMetrics().density
		);
	}
	public ThemeTinter(boolean enabled,int targetColor,int overlayColor,int opaqueAlpha,float density){
		this.enabled=enabled;
		this.targetColor=targetColor;
		this.overlayColor=overlayColor;
		this.opaqueAlpha=opaqueAlpha;
		this.density=density;
	}

	private boolean hasOpaqueAlpha(int color){
		// Compares the colour with its alpha forced to 255 against the resolved opaqueAlpha value,
		// so the colour's own alpha does not affect the result.
		return ColorUtils.setAlphaComponent(color,255)==opaqueAlpha;
	}

	public float computeScale(float preference){
		if(density<=0.0f || preference<=0.0f){
			return 0.0f;
		}
		float intensity=preference/density;
		// Example: a preference equal to density gives intensity 1, ln 2 ≈ 0.693, and (2 +
		// 3.12)/100 ≈ 0.051; the result is capped at 1, and zero or negative input has already
		// returned 0.
		return Math.min((2.0f+4.5f*(float)Math.log1p(intensity))/100.0f,1.0f);
	}

	public int tint(int color,float preference){
		float scale=computeScale(preference);
		int alpha=Color.alpha(color);
		int rgb=ColorUtils.setAlphaComponent(color,255);
		int result=ThemeUtils.blendColors(rgb,targetColor,scale);
		// No overlay is added at scale 0 or when overlayColor is transparent.
		if(scale>0.0f && overlayColor!=Color.TRANSPARENT){
			result=ThemeUtils.overlayColor(result,ColorUtils.setAlphaComponent(overlayColor,BASE_ALPHA));
		}
		return ColorUtils.setAlphaComponent(result,alpha);
	}

	public int tintIfEnabled(int color,float preference){
		if(!enabled || !hasOpaqueAlpha(color)){
			return color;
		}
		return tint(color,preference);
	}

	public boolean isEnabled(){
		return enabled;
	}
}
