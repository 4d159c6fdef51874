/*
 * Loads the options of one category for a user and lists them in a RecyclerView through
 * CategoryAdapter, preselecting the row whose id matches the "itemId" extra. The intent extras
 * categoryId, uId, itemId and cateName drive both the request and the title, and the numeric ones
 * are parsed with toInt. Save stays hidden until the list loads, then posts the adapter's selected
 * option with updateCategory. When there is no network, a panel from checkInternet replaces the
 * detail layout, and its reload text calls getCategory again once the network is back. Every
 * request goes into BaseActivity's disposable and is skipped while that container is null.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.CategoryAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton

/**
 * Lets the user pick one option for a category such as Living, Alcohol, Smoking or Status, then
 * save it. On success it returns Activity.RESULT_OK.
 */
public class EditCategoryActivity : BaseActivity() {
    /**
     * Holds the no-connection view returned by checkInternet; the three fields below are looked up
     * inside it and used by the reload listener.
     */
    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_living)
        (findViewById(R.id.imv_back) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The load starts before the connectivity check, so a request is attempted even when the
        // offline panel is shown right after.
        getCategory()


        (findViewById(R.id.lytNoConn) as RelativeLayout).visibility = View.GONE
        view = checkInternet(this, findViewById(R.id.lytNoConn) as RelativeLayout)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById<ImageView>(R.id.ic_reloadMatching)
        imvReloading = view.findViewById<ProgressBar>(R.id.reloadProgressMatching)
        if (!verifyAvailableNetwork(this)) {
            (findViewById(R.id.lytNoConn) as RelativeLayout).visibility = View.VISIBLE
            (findViewById(R.id.lytDetail) as LinearLayout).visibility = View.GONE
        }
        tvReloading.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The spinner replaces the reload icon while the check runs; if the device is
                // still offline, the icon is restored so the user can tap again.
                imvReloading.visibility = View.VISIBLE
                imvReload.visibility = View.GONE
                if (verifyAvailableNetwork(this@EditCategoryActivity)) {
                    (findViewById(R.id.lytNoConn) as RelativeLayout).visibility = View.GONE
                    (findViewById(R.id.lytDetail) as LinearLayout).visibility = View.VISIBLE
                    // A retry reruns the whole load, which installs a new adapter and a new Save
                    // listener.
                    getCategory()
                } else {
                    imvReloading.visibility = View.GONE
                    imvReload.visibility = View.VISIBLE
                }

            }
        })


    }

    private fun getCategory() {
        // All four extras are read as strings; uId and categoryId are parsed inside the try below,
        // so a non-numeric value there ends the load before any request is made.
        var categoryId = getIntent().getStringExtra("categoryId")
        var uId = getIntent().getStringExtra("uId")
        var item_id = getIntent().getStringExtra("itemId")
        var cateName = getIntent().getStringExtra("cateName")
        Log.d("Titile:", cateName)
        // Any other cateName leaves the title as the layout defines it.
        when(cateName) {
            "Living"-> (findViewById(R.id.tvTitle) as TextView).text = getString(R.string.live)
            "Alcohol"-> (findViewById(R.id.tvTitle) as TextView).setText(R.string.alcohol)
            "Smoking"-> (findViewById(R.id.tvTitle) as TextView).setText(R.string.smoke)
            "Status"-> (findViewById(R.id.tvTitle) as TextView).setText(R.string.status)
        }
            var recyclerView = findViewById(R.id.locationRecyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.spinKit) as SpinKitView).visibility = View.VISIBLE

            // The try covers only the synchronous setup; the response callbacks run later, outside
            // it.
            try {
                if (disposable != null){
                    // uId is passed as both the first and the second argument.
                    disposable!!.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().getUserCategory(uId.toInt(),uId.toInt(),categoryId.toInt()))
                            .subscribe({ response ->
                                if (response.success) {
                                    (findViewById(R.id.tvSave) as TextView).visibility = View.VISIBLE
                                    // A plain adapter is installed first and replaced when itemId
                                    // is positive; for example, itemId "0" keeps the plain one,
                                    // while "5" builds CategoryAdapter(result, 5) and selects the
                                    // index of the option with id 5, or index 0 if none has that
                                    // id.
                                    var adapter =CategoryAdapter(response.result)
                                    (findViewById(R.id.locationRecyclerView) as RecyclerView).adapter = adapter
                                    if (item_id.toInt()>0){ adapter = CategoryAdapter(response.result, item_id.toInt())
                                        // Save reads the position, so it starts on the preselected row.
                                        adapter.selectedPostion = response.result.indexOfFirst { it.id == item_id.toInt() }.coerceAtLeast(0)
                                        (findViewById(R.id.locationRecyclerView) as RecyclerView).adapter = adapter
                                    }

                                    // The listener captures this load's adapter and response, so
                                    // Save sends the id of result[adapter.selectedPostion] from
                                    // the list that is currently shown.
                                    findViewById<TextView>(R.id.tvSave).setOnClickListener(object :View.OnClickListener{
                                        override fun onClick(v: View?) {
                                            if (disposable != null){
                                                // Sends the logged-in user id parsed with toInt, the
                                                // constant 8, the category id, the chosen option id
                                                // and false, in that order.
                                                disposable!!.add(
                                                        ApiModelHelper.observe(RequestInterface.getRequestInterface().updateCategory(Singleton.loginUser?.user?.id!!.toInt(), 8,categoryId.toInt(), response.result.get(adapter.selectedPostion).id,false))
                                                                .subscribe({ response ->
                                                                    if (response.success) {
                                                                        // The result is set only after the server confirms;
                                                                        // an unsuccessful response or an error keeps the
                                                                        // screen open.
                                                                        setResult(RESULT_OK)
                                                                        finish()
                                                                    }
                                                                }, { throwable ->
                                                                }))
                                            }
                                        }
                                    })
                                    // The spinner is hidden only on a successful load; the error
                                    // handler hides Save and leaves the spinner as it is.
                                    findViewById<SpinKitView>(R.id.spinKit).visibility = View.GONE
                                }
                            }, { e ->
                                (findViewById(R.id.tvSave) as TextView).visibility = View.GONE
                            }))
                }
            }catch (ex: Exception){
            }
        }

}
