/*
 * A stateless object, so its helper is called without an instance, as
 * BottomNavigationViewHelper.disableShiftMode(view), once the view exists.
 */
package com.talnorel.beloveproject.helper

import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView

object BottomNavigationViewHelper {

    /**
     * Shows every tab's label at all times, so the items keep their places instead of shifting
     * when one is selected.
     */
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }
}
