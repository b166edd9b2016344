package com.melbelio.GLES20Earth3DTrial.livewallpaper;

public final class R {
    public static final class array {
        public static final int SelectText_Color=2131034116;
        public static final int SelectText_ColorMethod=2131034114;
        public static final int SelectText_FrameRate=2131034112;
        public static final int SelectText_RotatePattern=2131034120;
        public static final int SelectText_ShaderSelect=2131034122;
        public static final int SelectText_Speed=2131034118;
        public static final int SelectValue_Color=2131034117;
        public static final int SelectValue_ColorMethod=2131034115;
        public static final int SelectValue_FrameRate=2131034113;
        public static final int SelectValue_RotatePattern=2131034121;
        public static final int SelectValue_ShaderSelect=2131034123;
        public static final int SelectValue_Speed=2131034119;
        public static final int fishes_array_entries=2131034124;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int color_picker_frame=2130837504;
        public static final int icon=2130837505;
        public static final int thumb=2130837506;
    }
    public static final class id {
        public static final int alpha_bar=2131165215;
        public static final int alpha_label=2131165214;
        public static final int alpha_text=2131165216;
        public static final int blue_bar=2131165212;
        public static final int blue_label=2131165211;
        public static final int blue_text=2131165213;
        public static final int cancel=2131165219;
        public static final int checkEnableDome=2131165187;
        public static final int checkEnableFixedPoint=2131165190;
        public static final int checkEnableRotatingAroundAxis=2131165189;
        public static final int checkEnableRotatingAroundSun=2131165188;
        public static final int checkEnableTouch=2131165186;
        public static final int color_preview=2131165217;
        public static final int edLatitude=2131165193;
        public static final int edLongitude=2131165194;
        public static final int green_bar=2131165209;
        public static final int green_label=2131165208;
        public static final int green_text=2131165210;
        public static final int hue=2131165221;
        public static final int main=2131165204;
        public static final int ok=2131165218;
        public static final int preview=2131165220;
        public static final int red_bar=2131165206;
        public static final int red_label=2131165205;
        public static final int red_text=2131165207;
        public static final int saturation=2131165222;
        public static final int scroller=2131165184;
        public static final int seekBarEarthRotAroundSunMin=2131165198;
        public static final int seekBarEarthRotAroundSunSec=2131165196;
        public static final int seekBarEarthRotAxisMin=2131165202;
        public static final int seekBarEarthRotAxisSec=2131165200;
        public static final int seekDistance=2131165192;
        public static final int textDistance=2131165191;
        public static final int textEarthRotAroundSunMin=2131165199;
        public static final int textEarthRotAroundSunSec=2131165197;
        public static final int textEarthRotAroundSunTitle=2131165195;
        public static final int textEarthRotAxisMin=2131165203;
        public static final int textEarthRotAxisSec=2131165201;
        public static final int textEnableTouch=2131165185;
        public static final int textView1=2131165224;
        public static final int value=2131165223;
    }
    public static final class layout {
        public static final int buy=2130903040;
        public static final int color_layout=2130903041;
        public static final int color_picker=2130903042;
        public static final int main1=2130903043;
        public static final int prefs=2130903044;
    }
    public static final class string {
        public static final int app_name=2131099650;
        public static final int color_h=2131099653;
        public static final int color_s=2131099654;
        public static final int color_v=2131099655;
        public static final int description=2131099652;
        public static final int fishes_prompt=2131099656;
        public static final int hello=2131099648;
        public static final int icon=2131099649;
        public static final int service_label=2131099651;
    }
    public static final class xml {
        public static final int attrs=2130968576;
        public static final int prefs=2130968577;
        public static final int wallpaper=2130968578;
    }
}
