/*
 * Shows a server-fetched list of hobbies the user can pick from, in one of two modes chosen by the
 * boolean extra "showBtnAdd". With it set, the ids to preselect come comma-separated from the
 * "hobbies" extra, and the next button posts the picks to the server, then returns to a caller or
 * opens UpdateCategoryActivity. Without it, the preselected ids come pipe-separated from
 * Singleton.filter, and the next button hands the picks back as a result with no network call.
 * Each load goes through getHobbie, which rebuilds hobbiesList and replaces adapter. Adding or
 * editing an own hobby goes through AddHobbyActivity and then reloads.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.UpdateCategoryActivity
import com.talnorel.beloveproject.adapter.HobbieAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.enum_.Category
import com.talnorel.beloveproject.model.Hobbie
import com.talnorel.beloveproject.model.Hobbies
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference

import kotlinx.android.synthetic.main.activity_update_hobby.*

class UpdateHobbyActivity : NetworkActivity() {


    // Request code for AddHobbyActivity, matched in onActivityResult to trigger a reload.
    val REQUEST_ADD_HOBBIE =111
    lateinit var adapter: HobbieAdapter
    private lateinit var currentUser: TokenUser
    // Reused across loads: getHobbie clears it and refills it, then hands it to a new adapter.
    val hobbiesList = arrayListOf<Hobbie>()
    val noAnswer = arrayListOf<Hobbie>()
    // Set in onCreate from checkInternet; the reload label and icons below are looked up inside it
    // and are also toggled by getHobbie's failure paths.
    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_hobby)
        // Needs a stored token user; the cast throws if the stored value is not a TokenUser.
        currentUser = SharePreference.getTokenUser(applicationContext) as TokenUser
        // Defaults to false, which selects the filter mode.
        val showBtnAdd = intent.getBooleanExtra("showBtnAdd",false)
        setBackable(true)
        locationRecyclerView.layoutManager = LinearLayoutManager(this)

        if (showBtnAdd) {
            // A profile with no hobby list sends no ids (null), taken as the "empty" marker.
            val hobbieSplit = intent.getStringExtra("hobbies") ?: "empty"
            if (hobbieSplit != "empty") {
                println("debug: if")
                // Example: "3,7" gives [3, 7].
                val hobbiesID = hobbieSplit.split(",").map {
                    it.toInt()
                }
                // Kept in the shared Singleton so onActivityResult can reload with the same ids;
                // with Singleton.hobbies null, the safe call stores nothing.
                Singleton.hobbies?.hobbiesId = hobbieSplit
                getHobbie(hobbiesID)
            } else {
                // Gives [0], the id getHobbie assigns to its fixed "No answer" row.
                val hobbiesID = "0".split(",").map {
                    it.toInt()
                }
                Singleton.hobbies?.hobbiesId = "0"
                getHobbie(hobbiesID)
            }
        } else {
            if (Singleton.filter?.hobbiesId?.isEmpty() == false) {
                // Filter ids are pipe-separated, unlike the comma-separated extra: "2|5" gives [2,
                // 5].
                val hobbieSplit = Singleton.filter!!.hobbiesId!!.split("|").map {
                    it.toInt()
                }
                getHobbie(hobbieSplit)

            } else {
                // No ids are passed for preselection when the filter holds none.
                val hobbieSplit = listOf<Int>()
                getHobbie(hobbieSplit)
            }

        }
        nextButton.setOnClickListener {

            // Only the spinner is shown; the button itself stays enabled.
            loading(true)
            if (showBtnAdd) {
                try {
                    // The adapter joins the picked ids with "|"; they go to the request as
                    // separate strings. If no load has succeeded yet, adapter is uninitialised,
                    // and that exception, like any other here, ends in the catch below.
                    val hobbie = adapter.getHobbies().split("|")
                    val updateHobby = Hobbies("3", currentUser.user.id!!.toInt(), hobbie, "")
                    disposable?.add(
                        ApiModelHelper.observe(RequestInterface.requestInterface.updateHobbie(updateHobby))
                            .subscribe({ response ->
                                loading(false)
                                if (response.success!! && callingActivity != null) {
                                    // Opened for a result (the profile editor): go back to it.
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                } else if (response.success!!) {

                                    // The new screen is opened with this one left open behind it.
                                    val intent = Intent(applicationContext, UpdateCategoryActivity::class.java)
                                    intent.putExtra("category_name", "Alcohol")
                                    intent.putExtra("u_id", currentUser.user.id)
                                    intent.putExtra("category_id", "2")
                                    intent.putExtra("item_id", "0")
                                    intent.putExtra("category_activity", Category.Alcohol)
                                    startActivity(intent)

                                } else
                                {
                                    loading(false)
                                    Toast.makeText(applicationContext, getString(R.string.update_unsuccessfully), Toast.LENGTH_SHORT).show()
                                }

                            }, { _ ->
                                loading(false)
                                Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()

                            })
                    )

                } catch (ex: Exception) {
                    loading(false)
                    showMessage(getString(R.string.please_select_hobbies))
                }

            } else {

            try {

                    // Filter mode: the picked ids and their display text go back to the caller
                    // under "hobbie" and "hobbieText".
                    loading(false)
                    val intent = Intent()
                    intent.putExtra("hobbie", adapter.getHobbies())
                    intent.putExtra("hobbieText", adapter.getHobbiesText())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                catch (ex: Exception) {
                    loading(false)
                    showMessage(getString(R.string.please_select_hobbies))

                }
            }
        }
        // This check runs after getHobbie has already been started above, so a failed fetch can
        // also show the panel.
        lytNoConn.visibility = View.GONE
         view = checkInternet(this, lytNoConn)

        tvReloading = view.findViewById(R.id.txtReloadMatching) as TextView
        imvReload = view.findViewById(R.id.ic_reloadMatching) as ImageView
        imvReloading = view.findViewById(R.id.reloadProgressMatching) as ProgressBar

        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = View.VISIBLE
            lytDetail.visibility = View.GONE
        }
        // A tap shows the spinner in place of the reload icon. With a network available, it
        // reloads using the Singleton.filter ids whichever mode the screen is in; otherwise the
        // icon is restored.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE

            if (verifyAvailableNetwork(this)) {
                lytNoConn.visibility = View.GONE
                lytDetail.visibility = View.VISIBLE
                if (Singleton.filter?.hobbiesId?.isEmpty() == false) {
                    val hobbieSplit = Singleton.filter!!.hobbiesId!!.split("|").map {
                        it.toInt()
                    }
                    getHobbie(hobbieSplit)

                } else {
                    val hobbieSplit = listOf<Int>()
                    getHobbie(hobbieSplit)
                }
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }

        }
    }

    // Runs when AddHobbyActivity returns OK, rereading the shared id string and reloading so the
    // new or edited own hobby is listed.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADD_HOBBIE && resultCode == Activity.RESULT_OK) {
            val hobbieId = Singleton.hobbies?.hobbiesId.toString()
            if (hobbieId != "empty") {
                val hobbiesID = hobbieId.split(",").map {
                    it.toInt()
                }

                getHobbie(hobbiesID)
            } else {
                val hobbiesID = "0".split(",").map {
                    it.toInt()
                }
                getHobbie(hobbiesID)
            }
        }

    }

    // This rebuilds the list from scratch each time, with "No answer" (id 0) always as the first
    // row. A failed call or an unsuccessful response shows the no-connection panel and its reload.
    private fun getHobbie(hobbieId: List<Int>) {
        // The list stays hidden behind the spinner until a successful response shows it again.
        lytHobbie.visibility= View.GONE
        spinKit.visibility = View.VISIBLE
        hobbiesList.clear()
        hobbiesList.add(Hobbie(0,"No answer",false, false,""))
        // The request uses the login user's id from the Singleton, not currentUser.
        disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.getHobbies(Singleton.loginUser?.user?.id))
            .subscribe({
                response ->
                println("debug: response $response")
                if(response.success!!) {

                    // Server rows follow "No answer" in server order, with their fields copied as
                    // they are.
                    for(x in response.result!!){
                        hobbiesList.add(Hobbie(x.id, x.name, x.isPersonal, x.isSelected, x.status))
                    }
                    // hobbies the user added personally
                    val ownHobbies = response.result.filter { it.status == "1" }
                    // Only the first own hobby is used: its name becomes the label and is passed
                    // on for editing. The click listener is replaced on every successful load.
                    if(ownHobbies.isNotEmpty()) {
                        findViewById<ImageView>(R.id.imvAdd).setImageResource(R.drawable.icon_edit_hobbie)
                        tvOther.text = ownHobbies[0].name
                        lytBtnAdd.setOnClickListener {
                            val intent = Intent(applicationContext, AddHobbyActivity::class.java)
                            intent.putExtra("hobbieName", ownHobbies[0].name)
                            startActivityForResult(intent, REQUEST_ADD_HOBBIE)
                        }

                    }else{
                        lytBtnAdd.setOnClickListener {
                            val intent = Intent(applicationContext, AddHobbyActivity::class.java)
                            intent.putExtra("hobbieName", "")
                            startActivityForResult(intent,REQUEST_ADD_HOBBIE)
                        }
                    }
                    // A new adapter replaces the old one on each load, and the next button always
                    // reads the current one.
                    adapter = if(hobbieId.isNotEmpty()) HobbieAdapter(hobbiesList,hobbieId) else HobbieAdapter(hobbiesList,hobbieId)
                    locationRecyclerView.adapter = adapter
                    spinKit.visibility= View.GONE
                    lytHobbie.visibility = View.VISIBLE
                } else {
                    // On an unsuccessful response, the no-connection panel is shown with the
                    // reload icon rather than its spinner, so the user can tap to retry.
                    lytNoConn.visibility = View.VISIBLE
                    lytDetail.visibility = View.GONE
                    imvReloading.visibility = View.GONE
                    imvReload.visibility = View.VISIBLE
                }

            },{
                    err -> println("debug: response err ${err.localizedMessage}")
                lytNoConn.visibility = View.VISIBLE
                lytDetail.visibility = View.GONE
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE

            }))
    }
    // Snackbar anchored to container, with an accent background and an info icon left of the text;
    // the padding value is in pixels.
    fun showMessage(message: String){
        val snackbar = Snackbar.make(
            container,
            message,
            Snackbar.LENGTH_SHORT
        )

        val snackBarView = snackbar.view
        snackBarView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent))
        val textView = snackBarView.findViewById(android.support.design.R.id.snackbar_text) as TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0)
        textView.compoundDrawablePadding = 23
        snackbar.show()
    }

    // Toggles only the spinner; the button and the list are not disabled.
    fun loading(loading: Boolean){
        spinKit.visibility = if(loading) View.VISIBLE else View.GONE
    }
}
