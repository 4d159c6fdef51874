/*
 * Shows the server's list of locations, lets the user pick one and saves it as the logged-in
 * user's location. getLocation loads the list and builds a LocationAdapter, preselecting the row
 * whose id matches the "locationId" extra when it is given. Only after that does it wire the Save
 * button, so Save does nothing until a load succeeds. A failed load shows the no-connection
 * layout, whose reload text runs getLocation again. A successful save returns RESULT_OK and
 * finishes the screen.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.LocationAdapter
import com.talnorel.beloveproject.adapter.LocationListener
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_edit_location.*

class EditLocationActivity : BaseActivity() {

    // These views come from the no-connection view that checkInternet returns and let a tap on the
    // reload text switch the icon for a progress bar.
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    lateinit var tvReloading: TextView
    lateinit var view: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_location)

        imv_back.setOnClickListener {
            finish()
        }

        getLocation()

        lytNoConn.visibility = View.GONE
        view = checkInternet(this, lytNoConn)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        // A retry repeats the whole load, which rebuilds the adapter and rebinds Save with the
        // fresh list.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            getLocation()
        }
    }

    private fun getLocation() {

        // The extra is read on every load, so a retry keeps the same preselection. It is parsed
        // with toInt, so it must hold a decimal number.
        val locationId = intent.getStringExtra("locationId")


        locationRecyclerView.layoutManager = LinearLayoutManager(this)
        // spinKit is hidden again only inside the success branch.
        spinKit.visibility = View.VISIBLE

        disposable?.add(
            ApiModelHelper.observe(
                RequestInterface.getRequestInterface().getLocationList()
            ).subscribe(
                Consumer {
                    if (it.success) {
                        var locations = it.result

                        lytNoConn.visibility = View.GONE
                        locationRecyclerView.visibility = View.VISIBLE

                        // This is the default adapter with no preselected id, and its scroll
                        // callback is left empty.
                        var adapter = LocationAdapter(locations, null,object : LocationListener {
                            override fun onScroll() {
                                // do nothing
                            }
                        })

                        // With an id, the adapter is rebuilt with it. Example: locationId "12"
                        // with locations whose ids are 5, 12 and 20 gives selectedPosition 1. An
                        // id that is not in the list gives -1, which coerceAtLeast raises to 0,
                        // the first row.
                        if (locationId != null) {
                            adapter = LocationAdapter(locations, locationId?.toInt(),object : LocationListener {
                                override fun onScroll() {
                                    // do nothing
                                }
                            })
                            // The adapter checks the preselected row by id; Save reads the
                            // position, so it starts on that row.
                            adapter.selectedPosition = locations.indexOfFirst { it.id == locationId.toInt() }.coerceAtLeast(0)
                        }

                        locationRecyclerView.adapter = adapter

                        // The listener is replaced on each successful load, so Save always reads
                        // the newest locations list and adapter.
                        tvSave.setOnClickListener {

                            // The selected adapter position is used as an index into locations, so it
                            // must lie within that list.
                            disposable?.add(
                                ApiModelHelper.observe(
                                    RequestInterface.getRequestInterface().updateLocation(
                                        Singleton.getLoginUser()?.user?.id!!.toInt(),
                                        4,
                                        locations.get(adapter.selectedPosition).id.toString()
                                    )
                                ).subscribe(
                                    Consumer {
                                        // A failed update leaves the screen open with the current
                                        // selection kept.
                                        if (it.success) {
                                            setResult(RESULT_OK)
                                            finish()
                                        }
                                    },
                                    Consumer {

                                    }
                                )
                            )
                        }
                        spinKit.visibility = View.GONE
                    }
                },
                Consumer {
                    // A load error swaps the list for the no-connection layout. Any Save listener
                    // from an earlier successful load stays in place.
                    lytNoConn.visibility = View.VISIBLE
                    locationRecyclerView.visibility = View.GONE
                }
            )
        )

    }
}
