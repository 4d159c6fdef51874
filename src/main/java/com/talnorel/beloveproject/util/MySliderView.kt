/*
 * Adds a nullable link to the slider library's default slide view.
 */
package com.talnorel.beloveproject.util

import android.content.Context
import com.daimajia.slider.library.SliderTypes.DefaultSliderView

class MySliderView(context: Context?, val link: String?): DefaultSliderView(context)
