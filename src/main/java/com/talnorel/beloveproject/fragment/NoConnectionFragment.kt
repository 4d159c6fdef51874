/*
 * Shows a no-connection screen whose retry area forwards taps to onNaviButtonClick; until the host
 * assigns that listener, taps do nothing because of the safe call.
 */
package com.talnorel.beloveproject.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.OnNaviButtonClick

class NoConnectionFragment : Fragment() {

    var onNaviButtonClick : OnNaviButtonClick?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_no_connection, container, false)

        view.findViewById<View>(R.id.lytRetry).setOnClickListener {
            onNaviButtonClick?.OnNaviButtonClicked()
        }

        return view
    }



}
