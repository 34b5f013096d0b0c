// Stand-in for MPAndroidChart 3.0's y axis, not the real library.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
