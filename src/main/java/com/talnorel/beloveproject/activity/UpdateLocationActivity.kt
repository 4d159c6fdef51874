/*
 * Shows a list of locations with the logged-in user's current one preselected, and on Next saves
 * the chosen location and opens UpdateHobbyActivity. Requests are chained: the location list is
 * only fetched from inside the profile success callback, and the Next handler is only attached
 * once both responses have arrived, so every later step can rely on userMatching and the location
 * list. Each request is added to the inherited disposable container, and nothing is requested if
 * that container is null. The spinner is shown before each request and hidden again by
 * loading(false).
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.LocationAdapter
import com.talnorel.beloveproject.adapter.LocationListener
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.UserMatching
import android.view.View
import kotlinx.android.synthetic.main.activity_update_location.*

class UpdateLocationActivity : BaseActivity() {
    // Assigned in the profile success callback; the location callback and Next handler that read
    // it only run after that assignment.
    private lateinit var userMatching: UserMatching

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_location)
        getLocation()
        initView()
    }

    private fun initView() {
        setBackable(true)
    }

    // Sends the logged-in user's id as both arguments of getUserPhoto; the !! throws a
    // NullPointerException before any request if Singleton.loginUser, its user or its id is null.
    private fun getLocation() {
        this.loading(true)
        // The layout manager is set before any adapter is attached, so the list can lay out its
        // rows once the locations arrive.
        locationRecyclerView.layoutManager = LinearLayoutManager(this@UpdateLocationActivity)
        //Load the current user's profile
        disposable?.also { compositeDisposable ->
            compositeDisposable.add(
                callApi(
                    RequestInterface.getRequestInterface().getUserPhoto(Singleton.loginUser?.user?.id?.toInt()!!, Singleton.loginUser?.user?.id?.toInt()!!),
                    { userResponse: BaseModel<UserMatching> ->
                        userMatching = userResponse.result
                        //Get all location
                        disposable?.also { compositeDisposable ->
                            compositeDisposable.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().getLocationList())
                                .subscribe({ locationResponse ->
                                    if (locationResponse.success) {
                                        // The spinner is hidden here only after a successful list
                                        // response.
                                        this.loading(false)
                                        var adapter =
                                            LocationAdapter(
                                                locationResponse.result,
                                                userMatching.location_id?.toInt(),
                                                object : LocationListener {
                                                    // Scrolls to the position equal to the item count,
                                                    // toward the end of the list; with 5 locations the
                                                    // target is position 5.
                                                    override fun onScroll() {
                                                        locationRecyclerView.scrollToPosition(locationResponse.result.size)
                                                    }
                                                })
                                        // The adapter checks the user's row by id; Next reads the
                                        // position, so it starts on that row.
                                        adapter.selectedPosition = locationResponse.result.indexOfFirst { it.id == userMatching.location_id?.toInt() }.coerceAtLeast(0)
                                        // In the line above, indexOfFirst returns -1 when
                                        // location_id is null or not in the list, and
                                        // coerceAtLeast turns that into row 0. For example, ids
                                        // [3, 7, 9] with location_id 7 give position 1.
                                        locationRecyclerView.adapter = adapter
                                        // The handler reads adapter.selectedPosition when Next is
                                        // clicked, not when it is attached, so the row selected at
                                        // click time is the one sent.
                                        nextButton.setOnClickListener {
                                            // The spinner stays visible until the update call
                                            // returns success, failure or an error.
                                            this.loading(true)
                                            //Update Location
                                            disposable?.also { compositeDisposable ->
                                                compositeDisposable.add(
                                                    ApiModelHelper.observe(RequestInterface.getRequestInterface().updateLocation(
                                                        Singleton.loginUser?.user?.id!!.toInt(),
                                                        4,
                                                        locationResponse.result.get(adapter.selectedPosition).id.toString()
                                                    ))
                                                        .subscribe({ model ->
                                                            if (model.success) {
                                                                this.loading(false)
                                                                var intent = Intent(applicationContext, UpdateHobbyActivity::class.java)
                                                                // Tells UpdateHobbyActivity to show its add button.
                                                                intent.putExtra("showBtnAdd", true)
                                                                // The hobbies extra has three cases. A non-null
                                                                // empty list sends "empty". Hobbies with ids 2 and 5
                                                                // send "2,5". A null has_hobbies fails the first
                                                                // check, and the safe call in the else branch then
                                                                // puts a null extra.
                                                                if (userMatching.has_hobbies != null && userMatching.has_hobbies!!.size == 0) {
                                                                    intent.putExtra("hobbies", "empty")
                                                                } else {
                                                                    intent.putExtra("hobbies", userMatching.has_hobbies?.joinToString(",") { "${it.id}" })
                                                                }
                                                                startActivity(intent)
                                                            } else {
                                                                // The server replied but reported failure, so the
                                                                // update_unsuccessfully message is shown rather than
                                                                // the generic error.
                                                                this.loading(false)
                                                                Toast.makeText(
                                                                    applicationContext,
                                                                    getString(R.string.update_unsuccessfully),
                                                                    Toast.LENGTH_SHORT
                                                                ).show()
                                                            }
                                                        },
                                                            {
                                                                // The update request itself failed (network or
                                                                // parsing), so the generic something_went_wrong
                                                                // message is used.
                                                                this.loading(false)
                                                                Toast.makeText(
                                                                    applicationContext,
                                                                    getString(R.string.something_went_wrong),
                                                                    Toast.LENGTH_SHORT
                                                                ).show()
                                                            })
                                                )
                                            }
                                        }
                                    } else {
                                        // The location list response reported failure, so no
                                        // adapter is attached and Next gets no handler.
                                        this.loading(false)
                                        Toast.makeText(
                                            applicationContext,
                                            getString(R.string.update_unsuccessfully),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }, {
                                    // The location list request failed outright; the list stays
                                    // empty and Next stays inactive.
                                    this.loading(false)
                                    Toast.makeText(
                                        applicationContext,
                                        getString(R.string.something_went_wrong),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                })
                            )
                        }
                    },
                    { error: Throwable ->
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    })
            )
        }
    }

    // Shows or hides the spinKit view. GONE is used rather than INVISIBLE, so the hidden spinner
    // takes no layout space.
    internal fun loading(loading: Boolean) {
        this.spinKit.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
