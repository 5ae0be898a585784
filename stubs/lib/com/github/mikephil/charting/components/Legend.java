// Stand-in for MPAndroidChart's Legend: the data-set legend, drawn under the chart while enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
