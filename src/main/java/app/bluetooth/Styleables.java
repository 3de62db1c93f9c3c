/*
 * Static table of integer identifiers grouped by name prefix. For each prefix an int array lists
 * the identifiers, and the index constants with that prefix give the position of each one in that
 * array. Every index constant falls inside its array, and each array's values are in ascending
 * numeric order. An array entry and its index constant must therefore change together.
 */
package app.bluetooth;

/**
 * The class is final and holds only static constants; the arrays are final references, but their
 * elements can still be written.
 */
public final class Styleables {
   /**
    * ColorStateListItem: android_color is 0, android_alpha 1 and the unprefixed alpha 2, over a
    * three-entry array. Position is set by array order, not name order.
    */
   public static final int ColorStateListItem_alpha = 2;
   public static final int ColorStateListItem_android_alpha = 1;
   public static final int ColorStateListItem_android_color = 0;
   /**
    * CoordinatorLayout_Layout uses 0 to 6 for its seven entries; the android_ entry sits at 0,
    * where the array holds its smallest value.
    */
   public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
   public static final int CoordinatorLayout_Layout_layout_anchor = 1;
   public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
   public static final int CoordinatorLayout_Layout_layout_behavior = 3;
   public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
   public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
   public static final int CoordinatorLayout_Layout_layout_keyline = 6;
   /**
    * CoordinatorLayout itself has two entries, so keylines is 0 and statusBarBackground 1.
    */
   public static final int CoordinatorLayout_keylines = 0;
   public static final int CoordinatorLayout_statusBarBackground = 1;
   /**
    * CustomGauge runs 0 to 14, one index for each value of its fifteen-entry array.
    * gaugeSweepAngle at 14 is the last valid position, so a new attribute must extend both the
    * array and this run.
    */
   public static final int CustomGauge_gaugeDividerColor = 0;
   public static final int CustomGauge_gaugeDividerDrawFirst = 1;
   public static final int CustomGauge_gaugeDividerDrawLast = 2;
   public static final int CustomGauge_gaugeDividerSize = 3;
   public static final int CustomGauge_gaugeDividerStep = 4;
   public static final int CustomGauge_gaugeEndValue = 5;
   public static final int CustomGauge_gaugePointEndColor = 6;
   public static final int CustomGauge_gaugePointSize = 7;
   public static final int CustomGauge_gaugePointStartColor = 8;
   public static final int CustomGauge_gaugeStartAngle = 9;
   public static final int CustomGauge_gaugeStartValue = 10;
   public static final int CustomGauge_gaugeStrokeCap = 11;
   public static final int CustomGauge_gaugeStrokeColor = 12;
   public static final int CustomGauge_gaugeStrokeWidth = 13;
   public static final int CustomGauge_gaugeSweepAngle = 14;
   /**
    * This group runs 0 to 17 over an eighteen-value array. Its first ten values are consecutive
    * and the remaining eight jump ahead, while the indices stay contiguous.
    */
   public static final int DigitalMeterSyrevelTeslaView_currentRPM = 0;
   public static final int DigitalMeterSyrevelTeslaView_currentSpeed = 1;
   public static final int DigitalMeterSyrevelTeslaView_dialRPMTextColor = 2;
   public static final int DigitalMeterSyrevelTeslaView_dialRPMTextSize = 3;
   public static final int DigitalMeterSyrevelTeslaView_dialRPMUnitTextColor = 4;
   public static final int DigitalMeterSyrevelTeslaView_dialRPMUnitTextSize = 5;
   public static final int DigitalMeterSyrevelTeslaView_dialSpeedTextColor = 6;
   public static final int DigitalMeterSyrevelTeslaView_dialSpeedTextSize = 7;
   public static final int DigitalMeterSyrevelTeslaView_dialSpeedUnitTextColor = 8;
   public static final int DigitalMeterSyrevelTeslaView_dialSpeedUnitTextSize = 9;
   public static final int DigitalMeterSyrevelTeslaView_maxRPM = 10;
   public static final int DigitalMeterSyrevelTeslaView_maxSpeed = 11;
   public static final int DigitalMeterSyrevelTeslaView_offRPMColor = 12;
   public static final int DigitalMeterSyrevelTeslaView_offSpeedColor = 13;
   public static final int DigitalMeterSyrevelTeslaView_onRPMColor = 14;
   public static final int DigitalMeterSyrevelTeslaView_onSpeedColor = 15;
   public static final int DigitalMeterSyrevelTeslaView_scaleTextColor = 16;
   public static final int DigitalMeterSyrevelTeslaView_scaleTextSize = 17;
   /**
    * These indices are out of name order: android_font 0, android_fontWeight 1, android_fontStyle
    * 2, android_ttcIndex 3, android_fontVariationSettings 4, then the five unprefixed ones at 5 to
    * 9, following the ascending array.
    */
   public static final int FontFamilyFont_android_font = 0;
   public static final int FontFamilyFont_android_fontStyle = 2;
   public static final int FontFamilyFont_android_fontVariationSettings = 4;
   public static final int FontFamilyFont_android_fontWeight = 1;
   public static final int FontFamilyFont_android_ttcIndex = 3;
   public static final int FontFamilyFont_font = 5;
   public static final int FontFamilyFont_fontStyle = 6;
   public static final int FontFamilyFont_fontVariationSettings = 7;
   public static final int FontFamilyFont_fontWeight = 8;
   public static final int FontFamilyFont_ttcIndex = 9;
   /**
    * FontFamily has six entries; its indices 0 to 5 also follow the alphabetical order of the
    * names.
    */
   public static final int FontFamily_fontProviderAuthority = 0;
   public static final int FontFamily_fontProviderCerts = 1;
   public static final int FontFamily_fontProviderFetchStrategy = 2;
   public static final int FontFamily_fontProviderFetchTimeout = 3;
   public static final int FontFamily_fontProviderPackage = 4;
   public static final int FontFamily_fontProviderQuery = 5;
   /**
    * GaugeViewPro covers 0 to 32 over thirty-three values; gvpnnerRimBorderWidth at 32 addresses
    * the final entry.
    */
   public static final int GaugeViewPro_gvpDivisions = 0;
   public static final int GaugeViewPro_gvpInnerCircleColor = 1;
   public static final int GaugeViewPro_gvpInnerRimWidth = 2;
   public static final int GaugeViewPro_gvpNeedleHeight = 3;
   public static final int GaugeViewPro_gvpNeedleWidth = 4;
   public static final int GaugeViewPro_gvpOuterBorderWidth = 5;
   public static final int GaugeViewPro_gvpOuterCircleColor = 6;
   public static final int GaugeViewPro_gvpOuterRimWidth = 7;
   public static final int GaugeViewPro_gvpOuterShadowWidth = 8;
   public static final int GaugeViewPro_gvpRangeColors = 9;
   public static final int GaugeViewPro_gvpRangeValues = 10;
   public static final int GaugeViewPro_gvpScaleEndAngle = 11;
   public static final int GaugeViewPro_gvpScaleEndValue = 12;
   public static final int GaugeViewPro_gvpScalePosition = 13;
   public static final int GaugeViewPro_gvpScaleStartAngle = 14;
   public static final int GaugeViewPro_gvpScaleStartValue = 15;
   public static final int GaugeViewPro_gvpShowInnerRim = 16;
   public static final int GaugeViewPro_gvpShowNeedle = 17;
   public static final int GaugeViewPro_gvpShowOuterBorder = 18;
   public static final int GaugeViewPro_gvpShowOuterRim = 19;
   public static final int GaugeViewPro_gvpShowOuterShadow = 20;
   public static final int GaugeViewPro_gvpShowRanges = 21;
   public static final int GaugeViewPro_gvpShowScale = 22;
   public static final int GaugeViewPro_gvpShowText = 23;
   public static final int GaugeViewPro_gvpSubdivisions = 24;
   public static final int GaugeViewPro_gvpTextShadowColor = 25;
   public static final int GaugeViewPro_gvpTextUnit = 26;
   public static final int GaugeViewPro_gvpTextUnitColor = 27;
   public static final int GaugeViewPro_gvpTextUnitSize = 28;
   public static final int GaugeViewPro_gvpTextValue = 29;
   public static final int GaugeViewPro_gvpTextValueColor = 30;
   public static final int GaugeViewPro_gvpTextValueSize = 31;
   public static final int GaugeViewPro_gvpnnerRimBorderWidth = 32;
   /**
    * GaugeView is a separate table from GaugeViewPro, with thirty-one entries at 0 to 30. Its
    * positions do not line up with the gvp constants, e.g. gvShowNeedle is 16 while gvpShowNeedle
    * is 17.
    */
   public static final int GaugeView_gvDivisions = 0;
   public static final int GaugeView_gvInnerRimBorderWidth = 1;
   public static final int GaugeView_gvInnerRimWidth = 2;
   public static final int GaugeView_gvNeedleHeight = 3;
   public static final int GaugeView_gvNeedleWidth = 4;
   public static final int GaugeView_gvOuterBorderWidth = 5;
   public static final int GaugeView_gvOuterRimWidth = 6;
   public static final int GaugeView_gvOuterShadowWidth = 7;
   public static final int GaugeView_gvRangeColors = 8;
   public static final int GaugeView_gvRangeValues = 9;
   public static final int GaugeView_gvScaleEndAngle = 10;
   public static final int GaugeView_gvScaleEndValue = 11;
   public static final int GaugeView_gvScalePosition = 12;
   public static final int GaugeView_gvScaleStartAngle = 13;
   public static final int GaugeView_gvScaleStartValue = 14;
   public static final int GaugeView_gvShowInnerRim = 15;
   public static final int GaugeView_gvShowNeedle = 16;
   public static final int GaugeView_gvShowOuterBorder = 17;
   public static final int GaugeView_gvShowOuterRim = 18;
   public static final int GaugeView_gvShowOuterShadow = 19;
   public static final int GaugeView_gvShowRanges = 20;
   public static final int GaugeView_gvShowScale = 21;
   public static final int GaugeView_gvShowText = 22;
   public static final int GaugeView_gvSubdivisions = 23;
   public static final int GaugeView_gvTextShadowColor = 24;
   public static final int GaugeView_gvTextUnit = 25;
   public static final int GaugeView_gvTextUnitColor = 26;
   public static final int GaugeView_gvTextUnitSize = 27;
   public static final int GaugeView_gvTextValue = 28;
   public static final int GaugeView_gvTextValueColor = 29;
   public static final int GaugeView_gvTextValueSize = 30;
   /**
    * GradientColorItem has two entries; its color at 0 holds the same value as
    * ColorStateListItem's entry at 0.
    */
   public static final int GradientColorItem_android_color = 0;
   public static final int GradientColorItem_android_offset = 1;
   /**
    * GradientColor indices follow the ascending array values: startColor 0, endColor 1, type 2,
    * centerX 3, centerY 4, gradientRadius 5, tileMode 6, centerColor 7, then startX, startY, endX
    * and endY at 8 to 11.
    */
   public static final int GradientColor_android_centerColor = 7;
   public static final int GradientColor_android_centerX = 3;
   public static final int GradientColor_android_centerY = 4;
   public static final int GradientColor_android_endColor = 1;
   public static final int GradientColor_android_endX = 10;
   public static final int GradientColor_android_endY = 11;
   public static final int GradientColor_android_gradientRadius = 5;
   public static final int GradientColor_android_startColor = 0;
   public static final int GradientColor_android_startX = 8;
   public static final int GradientColor_android_startY = 9;
   public static final int GradientColor_android_tileMode = 6;
   public static final int GradientColor_android_type = 2;
   /**
    * SpeedometerView uses 0 to 2 for spdvLabelTextSize, spdvMaxSpeed and spdvSpeed over its
    * three-entry array.
    */
   public static final int SpeedometerView_spdvLabelTextSize = 0;
   public static final int SpeedometerView_spdvMaxSpeed = 1;
   public static final int SpeedometerView_spdvSpeed = 2;
   /**
    * Each array's length equals the number of index constants with its prefix. Using a constant
    * from another prefix can pick the wrong entry, or go past the end of a shorter array and throw
    * ArrayIndexOutOfBoundsException.
    */
   public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130837504};
   public static final int[] CoordinatorLayout = new int[]{2130837605, 2130837623};
   public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130837606, 2130837607, 2130837608, 2130837609, 2130837610, 2130837611};
   /**
    * Fifteen values, addressed by the CustomGauge_ indices 0 to 14.
    */
   public static final int[] CustomGauge = new int[]{2130837526, 2130837527, 2130837528, 2130837529, 2130837530, 2130837531, 2130837532, 2130837533, 2130837534, 2130837535, 2130837536, 2130837537, 2130837538, 2130837539, 2130837540};
   public static final int[] DigitalMeterSyrevelTeslaView = new int[]{2130837506, 2130837507, 2130837508, 2130837509, 2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515, 2130837612, 2130837613, 2130837614, 2130837615, 2130837616, 2130837617, 2130837618, 2130837619};
   public static final int[] FontFamily = new int[]{2130837517, 2130837518, 2130837519, 2130837520, 2130837521, 2130837522};
   /**
    * Ten values; the first five belong to the android_ names at indices 0 to 4.
    */
   public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837516, 2130837523, 2130837524, 2130837525, 2130837624};
   /**
    * Thirty-one values for the GaugeView_ indices 0 to 30.
    */
   public static final int[] GaugeView = new int[]{2130837541, 2130837542, 2130837543, 2130837544, 2130837545, 2130837546, 2130837547, 2130837548, 2130837549, 2130837550, 2130837551, 2130837552, 2130837553, 2130837554, 2130837555, 2130837556, 2130837557, 2130837558, 2130837559, 2130837560, 2130837561, 2130837562, 2130837563, 2130837564, 2130837565, 2130837566, 2130837567, 2130837568, 2130837569, 2130837570, 2130837571};
   /**
    * Thirty-three values for the GaugeViewPro_ indices 0 to 32.
    */
   public static final int[] GaugeViewPro = new int[]{2130837572, 2130837573, 2130837574, 2130837575, 2130837576, 2130837577, 2130837578, 2130837579, 2130837580, 2130837581, 2130837582, 2130837583, 2130837584, 2130837585, 2130837586, 2130837587, 2130837588, 2130837589, 2130837590, 2130837591, 2130837592, 2130837593, 2130837594, 2130837595, 2130837596, 2130837597, 2130837598, 2130837599, 2130837600, 2130837601, 2130837602, 2130837603, 2130837604};
   /**
    * Twelve ascending values; this order, not the names, fixes the GradientColor_ indices.
    */
   public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static final int[] GradientColorItem = new int[]{16843173, 16844052};
   public static final int[] SpeedometerView = new int[]{2130837620, 2130837621, 2130837622};
}
