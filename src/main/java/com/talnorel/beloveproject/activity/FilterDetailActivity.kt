/*
 * Lets the user pick one smoking or alcohol option and returns that option's id to the caller. The
 * title extra sets the heading and the preselected position, which comes from the shared filter.
 * The filters extra supplies the options; when it is empty, they are fetched from the server
 * first. Done sends the chosen item's id back with RESULT_OK.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.FilterItemAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.model.FilterItem
import com.talnorel.beloveproject.model.Singleton

import java.io.Serializable

class FilterDetailActivity : BaseActivity() {


    /**
     * Stays null until options are available, so taps on Done are ignored while the list is still
     * loading.
     */
    var adapter: FilterItemAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_detail)


        val title = intent.getStringExtra("title")
        var filterItem = intent.getSerializableExtra("filters") as List<FilterItem>

        findViewById<RecyclerView>(R.id.locationRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@FilterDetailActivity)
        }
        // The saved smoke or alcohol value, or 0 when it is null, becomes the adapter's starting
        // position. Singleton.filter must already be set for either title.
        var position = 0
        if (title == "Smoke") {
            findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.smoke)
            position = Singleton.filter!!.smoke ?: 0

        } else if(title == "Alcohol") {
            findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.alcohol)
            position = Singleton.filter!!.alcohol ?: 0
        }
        if (filterItem.isNotEmpty()) {
            adapter = FilterItemAdapter(filterItem, position)
            findViewById<RecyclerView>(R.id.locationRecyclerView).adapter = adapter
        } else {
            // No items were passed in, so load the filter options from the server
            val mObservable = RequestInterface.getRequestInterface().getSearchFilter()
            callApi(mObservable, { response ->
                if (response.success) {
                    // The shared lists are cleared first so that each successful load rebuilds
                    // them rather than appending duplicates.
                    Constant.testSmoking.clear()
                    Constant.testAlcohol.clear()

                    // An id 0 "No Answer" entry goes first, so the server's options start at index
                    // 1.
                    Constant.testSmoking.add(FilterItem(id = 0, name = "No Answer"))
                    Constant.testAlcohol.add(FilterItem(id = 0, name = "No Answer"))
                    response.result.smoking.children.mapTo(Constant.testSmoking, {
                        FilterItem(id = it.id, name = it.name)
                    })
                    response.result.alcoho.children.mapTo(Constant.testAlcohol, {
                        FilterItem(id = it.id, name = it.name)
                    })
                    // Any title other than Smoke shows the alcohol list.
                    filterItem = if (title == "Smoke") {
                        Constant.testSmoking
                    } else {
                        Constant.testAlcohol
                    }
                    adapter = FilterItemAdapter(filterItem, position)
                    findViewById<RecyclerView>(R.id.locationRecyclerView).adapter = adapter
                }
            }, {

            })
        }

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.done).setOnClickListener {
            if (adapter == null) return@setOnClickListener
            val intent = Intent()
            // The adapter's selected index is looked up in filterItem, which refers to the fetched
            // list after a server load. That item's id is returned under the "id" key.
            intent.putExtra("id", filterItem[adapter?.selectedPostion!!].id as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }


    }
}
