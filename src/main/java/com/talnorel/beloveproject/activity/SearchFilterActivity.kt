/*
 * Collects an age range, smoking and alcohol answers and hobbies for a match search, then hands
 * them back to the caller and stores them. onCreate seeds the working fields from Singleton.filter
 * and wires the slider and rows. It fetches the smoking and alcohol options from the server into
 * Constant only when either list is empty. Each row opens a picker whose answer comes back in
 * onActivityResult, keyed by a REQUEST_ code, and updates both the local field and
 * Singleton.filter. The done button returns the fields as extras, saves them as Gson JSON,
 * replaces Singleton.filter and finishes.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.fragment.MatchingFragment
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Filter
import com.talnorel.beloveproject.model.FilterItem
import com.talnorel.beloveproject.model.SearchFilterResponse
import com.talnorel.beloveproject.model.Singleton

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search_filter.*

import me.tom.range.slider.RangeSliderView

class SearchFilterActivity : NetworkActivity() {

    /**
     * The three request codes tell onActivityResult which picker answered, so they must differ
     * from one another.
     */
    val REQUEST_SMOKE = 111
    val REQUEST_ALCOHOL = 112
    val REQUEST_HOBBIE = 113

    /**
     * smoke and alcohol hold FilterItem ids; null means nothing chosen, and fillInTextValue then
     * shows "No Answer".
     */
    var smoke: Int? = null
    var alcohol: Int? = null
    var hobbie: String? = null
    var hobbieText: String? = ""
    /**
     * age1 and age2 stay empty strings until the slider moves or a saved filter supplies them, so
     * done can send empty ages.
     */
    var age1: String = ""
    var age2: String = ""
    var hobbiesId: String? = ""
    lateinit var filter: Filter
    val bundle: Bundle? = null

    var fragment = MatchingFragment()
    private val SPF_FILTER_LIST = "filter.txt"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_filter)
        setBackable(true)

        // The slider offers the ages 18 through 70 inclusive, 53 values.
        slider.setRangeValues(ArrayList((18..70).toList()))
        // A non-empty saved age1 is taken to mean age2 is also set; toInt throws
        // NumberFormatException on non-numeric text.
        if (!Singleton.filter?.age1.isNullOrEmpty()) {
            val start1: Int = Singleton.filter?.age1!!.toInt()
            val start2: Int = Singleton.filter?.age2!!.toInt()

            age1 = Singleton.filter?.age1!!
            age2 = Singleton.filter?.age2!!

            age.text = "$age1- $age2"
            slider.setMinAndMaxValue(start1, start2)
        } else {
            age.text = "18- 70"
        }

        // Without a saved filter, hobbieText keeps its initial "" and the label shows blank text.
        // "Choose..." appears only when a saved filter has null hobbiesText.
        if (Singleton.filter != null) {
            smoke = Singleton.filter!!.smoke
            alcohol = Singleton.filter!!.alcohol
            hobbiesId = Singleton.filter!!.hobbiesId
            hobbieText = Singleton.filter?.hobbiesText
        }

        tvHobbiesValue.text = if (hobbieText != null) hobbieText else "Choose..."

        // The network load is skipped only when both option lists already have entries.
        if (Constant.testSmoking.size > 0 && Constant.testAlcohol.size > 0) {
            fillInTextValue(smoke, alcohol)
        } else {
            // Options are loaded from the server once and kept in Constant
            val searchFilterApi = RequestInterface.requestInterface.getSearchFilter()
            callApi(searchFilterApi, { response: BaseModel<SearchFilterResponse> ->
                if (response.success) {
                    val data = response.result

                    Constant.testSmoking.clear()
                    Constant.testAlcohol.clear()

                    // Id 0 is prepended as "No Answer", so the default 0 from getIntExtra in
                    // onActivityResult still matches an entry.
                    Constant.testSmoking.add(FilterItem(0, "No Answer"))
                    Constant.testAlcohol.add(FilterItem(0, "No Answer"))

                    data.smoking.children.forEach {
                        Constant.testSmoking.add(FilterItem(it.id, it.name))
                    }

                    data.alcoho.children.forEach {
                        Constant.testAlcohol.add(FilterItem(it.id, it.name))
                    }

                    fillInTextValue(smoke, alcohol)
                }
            }, {

            })
        }

        // The listener keeps age1 and age2 as strings matching the label, e.g. moving to 25 and 40
        // stores "25" and "40".
        slider.setOnValueChangedListener(object : RangeSliderView.OnValueChangedListener {
            @SuppressLint("SetTextI18n")
            override fun onValueChanged(minValue: Int, maxValue: Int) {
                age.text = "$minValue- $maxValue"

                age1 = minValue.toString()
                age2 = maxValue.toString()
            }
        })

        lytHobbie.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@SearchFilterActivity, UpdateHobbyActivity::class.java)
                intent.putExtra("hobbies", "empty")
                startActivityForResult(intent, REQUEST_HOBBIE)
            }
        })

        lytSmoke.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@SearchFilterActivity, FilterDetailActivity::class.java)
                intent.putExtra("title", "Smoke")
                // The picker receives the shared option list; its chosen id is read back under
                // "id".
                intent.putExtra("filters", Constant.testSmoking)
                startActivityForResult(intent, REQUEST_SMOKE)
            }
        })

        lytAlcohol.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@SearchFilterActivity, FilterDetailActivity::class.java)
                intent.putExtra("title", "Alcohol")
                intent.putExtra("filters", Constant.testAlcohol)
                startActivityForResult(intent, REQUEST_ALCOHOL)
            }
        })

        done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent()
                intent.putExtra("age1", age1)
                intent.putExtra("age2", age2)
                intent.putExtra("smoke", smoke)
                intent.putExtra("alcohol", alcohol)
                intent.putExtra("hobbies", hobbiesId)

                // The preferences file "userInfo.txt" holds the JSON under the key "filter.txt".
                // Assigning Singleton.filter makes the next opening of this screen start from
                // these values.
                filter = Filter(age1, age2, smoke, alcohol, hobbiesId, hobbieText)
                val filterJson = Gson().toJson(filter)
                val sharedPreference = getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
                val instancesEditor = sharedPreference.edit()
                instancesEditor.putString(SPF_FILTER_LIST, filterJson)
                instancesEditor.apply()
                Singleton.filter = filter
                setResult(RESULT_OK, intent)
                finish()

            }
        })


    }

    /**
     * filter{...}[0] throws IndexOutOfBoundsException when the id is absent. For example, a saved
     * smoke id of 5 fails if the loaded options have no id 5.
     */
    private fun fillInTextValue(smoke: Int?, alcohol: Int?) {
        if (smoke != null)
            tvSmokingValue.text = Constant.testSmoking.filter { it.id == smoke }[0].name
        else
            tvSmokingValue.text = "No Answer"
        if (alcohol != null)
            tvAlcoholValue.text = Constant.testAlcohol.filter { it.id == alcohol }[0].name
        else
            tvAlcoholValue.text = "No Answer"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SMOKE) {
                // A result without an "id" extra yields 0, the "No Answer" entry; a null data
                // Intent makes !! throw.
                smoke = data?.getIntExtra("id", 0)!!
                // The ?. call updates Singleton.filter only when one exists; otherwise the choice
                // lives in the field until done builds a new Filter.
                Singleton.filter?.smoke = smoke
                tvSmokingValue.text = Constant.testSmoking.filter { it.id == smoke }[0].name
            } else if (requestCode == REQUEST_ALCOHOL) {
                alcohol = data?.getIntExtra("id", 0)!!
                Singleton.filter?.alcohol = alcohol
                tvAlcoholValue.text = Constant.testAlcohol.filter { it.id == alcohol }[0].name

            } else if (requestCode == REQUEST_HOBBIE) {
                hobbie = data?.getStringExtra("hobbie")
                hobbieText = data?.getStringExtra("hobbieText")
                // hobbie!! throws when the picker returns no "hobbie" extra.
                hobbiesId = hobbie!!
                Singleton.filter?.hobbiesId = hobbiesId
                Singleton.filter?.hobbiesText = hobbieText
                tvHobbiesValue.text = hobbieText
            }
        }
    }
}
