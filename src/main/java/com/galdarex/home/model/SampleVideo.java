/*
 * Declares a single private TextView field and no methods.
 */
package com.galdarex.home.model;

import android.widget.TextView;

public class SampleVideo {

    private TextView mMoreScale;
}
