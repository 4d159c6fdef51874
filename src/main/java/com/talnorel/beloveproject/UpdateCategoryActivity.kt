/*
 * Shows one category step, such as status, alcohol, smoking or living, by loading the user's
 * options for it from the API into a list and submitting the selected option. initData must run
 * before initView, because the request in initView reads uId, categoryId and itemId from the
 * intent extras. After a successful update, the screen opens itself again for the next step in the
 * chain Status, Alcohol, Smoke, Living, building the extras with the four helper functions. After
 * Living it opens UpdateWorkActivity instead. loading shows a spinner while each request is
 * pending.
 */
package com.talnorel.beloveproject

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import android.content.Intent

import com.talnorel.beloveproject.activity.BaseActivity
import com.talnorel.beloveproject.activity.UpdateWorkActivity
import com.talnorel.beloveproject.adapter.CategoryAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.enum_.Category
import com.talnorel.beloveproject.model.Singleton

import kotlinx.android.synthetic.main.activity_update_category.*

class UpdateCategoryActivity : BaseActivity() {

    private var uId: String = ""
    var itemId: String = ""
    var categoryId: String = ""
    private var categoryName: String = ""
    var categoryActivity: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_category)

        initData()
        initView()
    }

    /**
     * [initData] get requestData from intent extras
     */
    private fun initData() {
        loading(true)
        // The cast requires this extra to be present; a missing extra makes it throw.
        categoryActivity = intent.getSerializableExtra("category_activity") as Category
        categoryName = intent.getStringExtra("category_name")
        categoryId = intent.getStringExtra("category_id")
        itemId = intent.getStringExtra("item_id")
        uId = intent.getStringExtra("u_id")
        // The title comes from the name extra; a name matching no branch leaves the layout's own
        // title.
        when (categoryName) {
            "Smoking" -> titleTextView.setText(R.string.smoke)
            "Alcohol" -> titleTextView.setText(R.string.alcohol)
            "Status" -> titleTextView.setText(R.string.status)
            "Living" -> titleTextView.text = getString(R.string.live)
        }
        loading(false)
    }


    /**
     * [initView] load categories and submit the selected one
     */
    private fun initView() {
        setBackable(true)
        loading(true)
        locationRecyclerView.layoutManager = LinearLayoutManager(this@UpdateCategoryActivity)

        // uId and categoryId must hold integers, since toInt throws on anything else; the
        // subscription is kept in disposable only when disposable is non-null.
        disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.getUserCategory(uId.toInt(), uId.toInt(), categoryId.toInt())).subscribe({ model ->
            if (model.success) {
                loading(false)
                var adapter: CategoryAdapter = CategoryAdapter(model.result)
                locationRecyclerView.adapter = adapter
                // A positive itemId rebuilds the adapter with that item preselected; screens
                // opened from this one pass "0", so nothing is preselected there.
                if (itemId.toInt() > 0) {
                    adapter = CategoryAdapter(model.result, itemId.toInt())
                    locationRecyclerView.adapter = adapter
                }
                // The listener reads the reassigned adapter, so selectedPostion comes from the
                // adapter actually on screen.
                nextButton.setOnClickListener {
                    loading(true)
                    // Sends the logged-in user's id, the constant 8, this step's categoryId, the
                    // id of the selected row and the flag from categoryStatus.
                    disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.updateCategory(Singleton.loginUser?.user?.id!!.toInt(), 8, categoryId.toInt(), model.result.get(adapter.selectedPostion).id, categoryStatus(categoryActivity!!))).subscribe({ model ->
                        if (model.success) {
                            loading(false)
                            // Living is the last step, so the chain ends here.
                            if (categoryActivity == Category.Living) {
                                startActivity(Intent(applicationContext, UpdateWorkActivity::class.java))
                            } else {
                                // This local shadows the uId field and takes the logged-in user's
                                // id for the next screen.
                                val uId = Singleton.loginUser?.user?.id
                                val intent = Intent(applicationContext, UpdateCategoryActivity::class.java)
                                intent.putExtra("u_id", uId)
                                // Example from Status: category_id becomes "2", category_name
                                // "Alcohol" and category_activity Alcohol.
                                intent.putExtra("category_id", categoryId(categoryActivity!!))
                                intent.putExtra("item_id", "0")
                                intent.putExtra("category_name", categoryName(categoryActivity!!))
                                intent.putExtra("category_activity", categoryActivity(categoryActivity!!))
                                startActivity(intent)
                            }

                        } else {
                            loading(false)
                            Toast.makeText(applicationContext, getString(R.string.update_unsuccessfully), Toast.LENGTH_SHORT).show()
                        }
                    }, { error ->
                        loading(false)
                        Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }))
                }
            } else {
                loading(false)
                Toast.makeText(applicationContext, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }, { error ->
            loading(false)
            Toast.makeText(applicationContext, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        }))
    }

    /**
     * [loading] show loading when data is loading
     */
    fun loading(load: Boolean) {
        // GONE removes the spinner from layout rather than only hiding it.
        spinKit.visibility = (if (load) View.VISIBLE else View.GONE)
    }

    // Only Living yields true; it is passed as the last argument of updateCategory.
    fun categoryStatus(category: Category): Boolean = when (category) {
        Category.Living -> true
        Category.Smoke, Category.Alcohol, Category.Status -> false
    }

    // The ids are strings because they travel as intent extras and are parsed again with toInt.
    fun categoryId(category: Category): String = when (category) {
        Category.Status -> "2"
        Category.Alcohol -> "3"
        Category.Smoke -> "4"
        Category.Living -> "1"
    }

    // Returns the title key of the following step; Living maps to an empty string because its
    // success branch opens UpdateWorkActivity.
    fun categoryName(category: Category): String = when (category) {
        Category.Status -> "Alcohol"
        Category.Alcohol -> "Smoking"
        Category.Smoke -> "Living"
        Category.Living -> ""
    }

    // Living wraps around to Status, but the success path never calls this for Living.
    fun categoryActivity(category: Category): Category = when (category) {
        Category.Status -> Category.Alcohol
        Category.Alcohol -> Category.Smoke
        Category.Smoke -> Category.Living
        Category.Living -> Category.Status
    }

}
