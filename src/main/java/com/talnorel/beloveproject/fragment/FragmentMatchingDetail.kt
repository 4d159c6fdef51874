/*
 * Shows one matched user's profile in detail and routes the user's choices back to the hosting
 * MainActivity. onCreateView reads the saved language, binds the views, wires the touch, scroll
 * and button listeners, then loads the profile with the "id" and "index" arguments through
 * getProfileDetail. The request's callback fills the text views and photo scroller and rebuilds
 * the category rows in lytStatus, so those views must be bound before the call. The user field is
 * filled only by a successful response, and the block button checks it before use. The down-arrow
 * button and onScrollUpDown share control of the arrow's visibility.
 */
package com.talnorel.beloveproject.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.photo.PhotoScroll
import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.BlockOrReport
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.adapter.PhotoSchrollAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.model.UserMatching
import com.talnorel.beloveproject.util.SetImage

class FragmentMatchingDetail : BaseFragment() {
    /**
     * Profile id taken from the "id" argument, used for the request and the swipe-left and
     * swipe-right calls.
     */
    var userId:Int=0
    /**
     * Taken from the "index" argument and stored again by getProfileDetail, then handed to
     * MainActivity by the like-and-chat button.
     */
    var index:Int=0
    /**
     * Set only when a response has success true, so reading it before that throws, which the block
     * handler guards against.
     */
    private lateinit var user: User
    /**
     * Filled by readLanguage; the value "km" makes category headers use kh_name instead of name.
     */
    var language:String=""
    lateinit var txtName_in_matching_detail:TextView
    lateinit var txtLocation_in_matching_detail:TextView
    lateinit var tvAboutMeDetail:TextView
    lateinit var tvHobbieDetail: TextView
    lateinit var tvWeightDetail:TextView
    lateinit var photoSchroll:PhotoScroll
    lateinit var lytStatus: LinearLayout
    lateinit var spin_kit:SpinKitView

    /**
     * readLanguage runs first because language is read later inside the request callback.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { val rootView= inflater.inflate(R.layout.fragment_matching_detail, container, false)
         readLanguage()
         spin_kit=rootView.findViewById(R.id.spinKit)
         photoSchroll=rootView.findViewById(R.id.photoSchroll)
         txtName_in_matching_detail=rootView.findViewById(R.id.txtName_in_matching_detail)
         txtLocation_in_matching_detail=rootView.findViewById(R.id.txtLocation_in_matching_detail)
         tvAboutMeDetail=rootView.findViewById(R.id.tvAboutMeDetail)
         tvHobbieDetail=rootView.findViewById(R.id.tvHobbieDetail)
         tvWeightDetail=rootView.findViewById(R.id.tvWeightDetail)
         lytStatus=rootView.findViewById(R.id.lytStatus)

        // Opens the page scrolled to the top.
        rootView.findViewById<NestedScrollView>(R.id.nestedScroll).fullScroll(View.FOCUS_UP)
        // Jumps to the bottom and hides the arrow; any later scroll that does not end exactly at
        // the bottom shows it again through onScrollUpDown.
        rootView.findViewById<ImageView>(R.id.btn_arrow_down)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        rootView.findViewById<NestedScrollView>(R.id.nestedScroll).fullScroll(View.FOCUS_DOWN)
                        val button=rootView.findViewById<ImageView>(R.id.btn_arrow_down)
                        button.visibility=View.GONE
                    }
                })

        (activity as MainActivity).openFragmentMatchingDetail()
        // Every touch on topSpace is passed on to photoSchroll, and on ACTION_DOWN the scroll view
        // is told not to intercept the rest of the gesture, so a swipe over the photo area moves
        // the photos, not the page; returning true in both branches consumes every event.
        rootView.findViewById<View>(R.id.topSpace).setOnTouchListener { v, event ->
            photoSchroll.dispatchTouchEvent(event)

            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
                    rootView.findViewById<NestedScrollView>(R.id.nestedScroll).requestDisallowInterceptTouchEvent(true)

                    true
                }
                else -> {

                       true
                }
            }

        }
        rootView.findViewById<NestedScrollView>(R.id.nestedScroll).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            onScrollUpDown(v, scrollY, oldScrollY)
        })
         // A missing arguments Bundle throws here; a missing key gives 0 from getInt.
         userId=arguments!!.getInt("id")
         index= arguments!!.getInt("index")
        getProfileDetail(userId,index)

        // Consumes every touch on the info area and keeps the scroll view enabled.
        rootView.findViewById<LinearLayout>(R.id.infoSpace).setOnTouchListener(object :
                View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                rootView.findViewById<NestedScrollView>(R.id.nestedScroll).isEnabled=true
                return true
            }
        })
        rootView.findViewById<ImageView>(R.id.btn_close_in_matching_detail)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (activity as MainActivity).closeFragmentMatchingDetail()
                    }
                })
        rootView.findViewById<RelativeLayout>(R.id.lytBlock)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Until the profile has loaded there is no user to block or report.
                        if (!::user.isInitialized) return
                        val intent= Intent(context,
                                BlockOrReport::class.java)
                        intent.putExtra("userData",user)
                        intent.putExtra("ok","fromMatchingDetail")
                        startActivity(intent)
                    }
                })
        rootView.findViewById<ImageView>(R.id.btnSorry)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (activity as MainActivity).triggerSwipeLeft(userId)
                    }
                })
        // Passes index, not userId, to MainActivity.
        rootView.findViewById<ImageView>(R.id.btnLikeAndChat)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (activity as MainActivity).triggerBlockorReport(index)
                    }
                })

        rootView.findViewById<ImageView>(R.id.btnLove)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (activity as MainActivity).triggerSwipeRight(userId)
                    }
                })

        return rootView
    }

    fun triggerCloseMatchingDetail()
    {
        (activity as MainActivity).closeFragmentMatchingDetail()
    }
    /**
     * Any change of position, or reaching the top, shows the arrow; only landing exactly at the
     * bottom hides it, and that check runs last so it wins. Example: content 2000 px tall in an
     * 800 px view hides the arrow only when scrollY is 1200.
     */
    private fun onScrollUpDown(v: NestedScrollView, scrollY: Int, oldScrollY: Int) {
        // Down
        if (scrollY > oldScrollY) {
            view!!.findViewById<ImageView>(R.id.btn_arrow_down).visibility=View.VISIBLE

        }
        // Up
        if (scrollY < oldScrollY) {
            view!!.findViewById<ImageView>(R.id.btn_arrow_down).visibility=View.VISIBLE

        }
        // Top
        if (scrollY == 0) {
            view!!.findViewById<ImageView>(R.id.btn_arrow_down).visibility=View.VISIBLE

        }
        // Bottom
        if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
            view!!.findViewById<ImageView>(R.id.btn_arrow_down).visibility=View.GONE

        }
    }
     /**
      * Shows the spinner while the profile for id loads. When the request fails or success is
      * false, only the spinner is hidden and nothing else on the page changes.
      */
     @SuppressLint("SetTextI18n")
     fun getProfileDetail(id:Int, index:Int) {
         // Kept so later button clicks use the index of the latest request.
         this.index=index
         spin_kit.visibility=View.VISIBLE
          val requestInterface = RequestInterface.requestInterface
          // Requires a logged-in user, since getLoginUser() is asserted non-null, and the user's
          // id string must parse as an Int.
          val call = requestInterface.getUserPhoto(id, Singleton.getLoginUser()!!.user.id.toInt())
          callApi<BaseModel<UserMatching>>(
                  call,
                  onRequestSuccess= { response: BaseModel<UserMatching>? ->
                      if (response!!.success) {
                          // Nullable fields turned into text with toString become the string
                          // "null" when missing.
                          user=User(id.toString(),response.result.user_name.toString(),
                                  response.result.age.toString(),response.result.profile_picture.toString())
                          photoSchroll.setAdapter(PhotoSchrollAdapter(
                                  context!!, response.result.photos)
                          )
                          txtName_in_matching_detail.text=response.result.user_name+ ", " +response.result.age
                          txtLocation_in_matching_detail.text=response.result.locationName
                          tvAboutMeDetail.text=response.result.about_me
                          // Each hobby name is followed by a comma, so ["Music", "Golf"] gives
                          // "Music,Golf,"; a null has_hobbies list throws.
                          var hobby = ""
                          for (s in response.result.has_hobbies!!) {
                              hobby += s.name + ","
                          }
                          tvHobbieDetail.text=hobby
                          tvWeightDetail.text=response.result.weight.toString() + "Kg"
                          tvHobbieDetail.text=hobby
                          tvWeightDetail.text=response.result.weight.toString() + "Kg"
                          view!!.findViewById<TextView>(R.id.tvHeightDetail).text=response.result.height.toString() + "Cm"
                          // A missing work object leaves the field with null text.
                          view!!.findViewById<TextView>(R.id.tvWorkDetail).text=response.result.work?.job_title
                          val myfont = Typeface.createFromAsset(context?.assets, "fonts/segoeui.ttf")
                          // Clearing first stops repeated loads from stacking duplicate rows.
                          lytStatus.removeAllViews()
                          //set other detail
                          for (c in response.result.category) {
                              val textview_header = TextView(context)
                              val textview_data = TextView(context)
                              textview_header.textSize = 19f
                              textview_header.setTextColor(Color.parseColor("#000000"))
                              textview_data.textSize = 14f
                              textview_data.typeface = myfont
                              textview_header.typeface = myfont
                              textview_data.setTextColor(resources.getColor(R.color.gray60))
                              if (language == "km") {
                                  textview_header.text = c.kh_name
                              } else {
                                  textview_header.text = c.name
                              }
                              val params_main = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                              // The 35 px top margin applies to headers only, spacing one category
                              // from the one before it.
                              params_main.setMargins(0, 35, 0, 0)
                              val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                              // Each child overwrites the text, so the data view shows the last
                              // child's name, and an empty childs list leaves it blank.
                              for (contentStatus in c.childs) {
                                  textview_data.text = contentStatus.name
                              }
                              textview_data.layoutParams = params
                              textview_header.layoutParams = params_main
                              lytStatus.addView(textview_header)
                              lytStatus.addView(textview_data)
                          }
                      }
                      spin_kit.visibility=View.GONE
                  },
                  onRequestFailed = {
                      spin_kit.visibility=View.GONE
                  }

          )
    }
    /**
     * Reads "My_Lang" from the "Settings" preferences through SetImage.context.
     */
    private fun readLanguage() {
        val sharedPreferences: SharedPreferences? = SetImage.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
         // If that context is null, toString on the null result stores the string "null", so
         // headers fall back to the name field.
         language = sharedPreferences?.getString("My_Lang", "").toString()
    }
}
