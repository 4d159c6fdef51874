/*
 * Runs the home screen: a banner slider, two popular-female and two popular-male cards, and a
 * paged two-column grid of recommended users filtered by a search filter stored as JSON in shared
 * preferences. Each recommend load takes one path: swipeReload waits for a location fix, then
 * loadMoreRecommendWithFilter rebuilds the filter from preferences, and loadMoreRecommend sends
 * the request for the current page. The page field is shared state. Pull-to-refresh, the reload
 * button and a returned filter reset it to 1, while the two scroll listeners set up in
 * scrollingDetective advance it. After each response, hideOrShowControls sets the list, banner,
 * spinner, no-connection and no-result layouts together as one set.
 */
package com.talnorel.beloveproject.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.slider.library.Animations.DescriptionAnimation
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.style.Circle
import com.google.gson.Gson
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.RecommendUserDetailActivity
import com.talnorel.beloveproject.activity.SearchFilterActivity
import com.talnorel.beloveproject.activity.WebViewActivity
import com.talnorel.beloveproject.adapter.ImgAdapterBanner
import com.talnorel.beloveproject.adapter.MyRecyclerAdapter
import com.talnorel.beloveproject.adapter.OnImageClickListener
import com.talnorel.beloveproject.adapter.onImvClick
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.intf.OnNaviButtonClick
import com.talnorel.beloveproject.model.Filter
import com.talnorel.beloveproject.model.RecommendUser
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.util.LocateHelper
import com.talnorel.beloveproject.util.LocationHelper
import com.talnorel.beloveproject.util.MySliderView
import com.talnorel.beloveproject.util.OnReceiveLocationListener
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SetImage

/**
 * Implements the slider click listener so that each banner added in loadBanner opens its own link
 * through onSliderClick.
 */
class HomeFragment : BaseFragment(), BaseSliderView.OnSliderClickListener {
    /**
     * Assigned in initializeView, which must run before any recommend response is handled, because
     * the success paths call it without a check.
     */
    private lateinit var nearbyUserAdapter : MyRecyclerAdapter
    /**
     * Backing list given to the adapter when it is created; after that the fragment reads or
     * changes the rows only through the adapter.
     */
    private var recommendList : MutableList<RecommendUser> = mutableListOf()
    /**
     * Read when the fragment is constructed, so Singleton must already hold a logged-in user; a
     * null user throws here. Each request converts it with toInt(), so it must hold a decimal
     * integer.
     */
    val uid: String = Singleton.loginUser?.user!!.id
    /**
     * Written by the location callback in swipeReload and read only by the pull-to-refresh
     * listener, which passes it on to swipeReload.
     */
    var longtitude: String =  ""
    var latitude: String =  ""
    /**
     * loadMoreRecommendWithFilter recomputes these filter values, or uses empty strings, before
     * every request, so whatever other paths leave here never reaches the request.
     */
    var hobbies: String? = ""
    var smoking: String? = ""
    var alcoho: String? = ""
    var age1: String = ""
    var age2: String = ""
    /**
     * Page sent with the next recommend request. Page 1 goes through the adapter's addAll and
     * higher pages through addData.
     */
    var page = 1
    private lateinit var locationHelper: LocationHelper
    /**
     * Set by the host; while it is null the side-menu button does nothing.
     */
    var onNavigationButtonClick: OnNaviButtonClick? = null
    private var viewScrolled: Int = 0

    /**
     * Inflates the layout and gives the full-screen spinner a Circle animation before any data is
     * requested.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val doubleBounce = Circle()
        view.findViewById<SpinKitView>(R.id.spinKit).indeterminateDrawable = doubleBounce
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the fragment to be attached; the preferences and the Intents below all use this
        // context.
        val context = context!!
        val mPrefs = context.getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
        // An empty string means no filter has been saved yet, which selects the unfiltered branch
        // below.
        val myFilterJson = mPrefs.getString("filter.txt", "")

        if (myFilterJson.isNotEmpty()){
            val gson = Gson()
            Singleton.filter = gson.fromJson<Filter>(myFilterJson, Filter::class.java)
            // A missing hobbies, smoke or alcohol value becomes an empty string; the ages are
            // turned into text directly.
            hobbies = Singleton.filter!!.hobbiesId ?: ""
            smoking = (Singleton.filter!!.smoke ?: "").toString()
            alcoho = (Singleton.filter!!.alcohol ?: "").toString()
            age1 = (Singleton.filter?.age1).toString()
            age2 = (Singleton.filter?.age2).toString()
            // Starts the location-driven load. The request itself is built later by
            // loadMoreRecommendWithFilter, which reads the same stored filter again.
            swipeReload(uid.toInt(),
                age1, age2, "",
                smoking!!, "",
                alcoho!!, Singleton.latitude.toString(), Singleton.longtitude.toString(),
                hobbies.toString(), page.toString())
        }
        else {swipeReload(uid.toInt(),
            "", "", "", "", "", "",
            Singleton.latitude.toString(), Singleton.longtitude.toString(),
            "", page.toString())}

        // Banners and popular cards are requested right away, independent of the location fix and
        // of the recommend list.
        loadBanner()
        loadPopularFemale()
        loadPopularMale()

        // Fills the banner list shown inside the no-result layout; it makes its own banner
        // request, separate from loadBanner.
        setupRvImageBanner(context)

        // Both filter buttons use request code 121, the only code onActivityResult reacts to.
        view.findViewById<RelativeLayout>(R.id.btnNoData_found).setOnClickListener {
            val intentForFilter = Intent(context, SearchFilterActivity::class.java)
            startActivityForResult(intentForFilter, 121)
        }
        // Retry button on the no-connection layout: it restarts from page 1, and getReload swaps
        // the reload icon for a progress bar while it waits.
        view.findViewById<LinearLayout>(R.id.lytReload).setOnClickListener {
            page = 1
            getReload(
                uid.toInt(),
                "", "", "", "", "",
                "", "", "",
                "", page.toString()
            )
        }
        // The refresh indicator is cleared in swipeReload's callback once a location arrives,
        // which happens before the recommend response comes back.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeHome).setOnRefreshListener {
            page = 1
            swipeReload(uid.toInt(),"","","","","","",latitude, longtitude,"", page.toString())
        }
        view.findViewById<View>(R.id.imgSideMenu).setOnClickListener {
            onNavigationButtonClick?.OnNaviButtonClicked()
        }
        view.findViewById<ImageView>(R.id.btnFilter).setOnClickListener {
            val intentForFilter = Intent(context, SearchFilterActivity::class.java)
            startActivityForResult(intentForFilter, 121)
        }
        // Both calls look up views in this layout, so they run last, once the listeners above are
        // in place.
        initializeView()
        scrollingDetective()
    }

    private fun initializeView(){
        // Tapping a grid image opens the detail screen, passing only the userId argument as the
        // "userId" extra.
        nearbyUserAdapter = MyRecyclerAdapter(recommendList, context, object : OnImageClickListener{
            override fun onImageClick(item: String, userId: String) {
                val intent = Intent(context, RecommendUserDetailActivity::class.java)
                intent.putExtra("userId", userId)
                startActivity(intent)
            }
        })
        // Two columns per row, which is why the height calculation in the load methods uses
        // ceil(count / 2) rows.
        val layoutManager = GridLayoutManager(context , 2)
        val userRecyclerView = view!!.findViewById<RecyclerView>(R.id.userRecyclerView)
        userRecyclerView.layoutManager = layoutManager
        userRecyclerView.adapter = nearbyUserAdapter
    }
    /**
     * Gives the no-result banner list a vertical layout, then sets its adapter when the banner
     * request succeeds. Tapping an image opens the banner link in WebViewActivity.
     */
    private fun setupRvImageBanner(context: Context) {
        view?.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)?.layoutManager = LinearLayoutManager(context)
        callApi(RequestInterface.getRequestInterface().getBanner(),
            {
                // An unsuccessful response or a failed call leaves this list without an adapter,
                // because the error handler is empty.
                if (it.success) {
                    val adapter = ImgAdapterBanner(it.result, context, object : onImvClick{
                        override fun onImageClick(link: String) {
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("link", link)
                            startActivity(intent)
                        }
                    })
                    view?.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)?.adapter = adapter
                }
            }, {

            })
        view?.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)?.adapter?.notifyDataSetChanged()
    }


    /**
     * Re-applies the saved language and country every time the fragment resumes. If the fragment
     * is not attached, pref is null and the !! on lang throws.
     */
    override fun onResume() {
        super.onResume()
        //apply the saved language setting
        val pref = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val lang = pref?.getString("My_Lang", "")
        val country = pref?.getString("country", "")
        LocateHelper.setLocate(lang!!, country!!, context!!)

    }


    /**
     * Every slider added in loadBanner is a MySliderView, so the cast holds for those sliders and
     * yields the banner's link.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("link", (slider as MySliderView).link)
        startActivity(intent)
    }

    /**
     * Handles a successful return from the filter screen. It shows the progress bar, hides the
     * banner and list, parses the stored filter again and reloads from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode && requestCode == 121){
            view?.findViewById<ProgressBar>(R.id.noDataProgressBar)?.visibility = View.VISIBLE
               // If the no-result layout is already showing, the full-screen spinner stays hidden
               // so that only the progress bar appears over it.
               if (view?.findViewById<RelativeLayout>(R.id.layoutNoFound)?.visibility == View.VISIBLE)
                {
                    view?.findViewById<SpinKitView>(R.id.spinKit)?.visibility = View.GONE
                }
                else {
                    view?.findViewById<SpinKitView>(R.id.spinKit)?.visibility = View.VISIBLE
                }
            view?.findViewById<CardView>(R.id.cardBanner)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.layoutRecommend)?.visibility = View.GONE
            val context = context!!
            val mPrefs = context.getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
            val myFilterJson = mPrefs.getString("filter.txt", "")
            val gson = Gson()
            Singleton.filter = gson.fromJson<Filter>(myFilterJson, Filter::class.java)
            hobbies = Singleton.filter!!.hobbiesId
            // A filter without ages falls back to 18 and 70, the same defaults
            // loadMoreRecommendWithFilter uses.
            age1= (Singleton.filter?.age1 ?: 18).toString()
            age2 = (Singleton.filter?.age2 ?: 70).toString()
            smoking = (Singleton.filter?.smoke).toString()
            alcoho = (Singleton.filter?.alcohol).toString()
            page = 1
            // A null hobbies value picks the unfiltered call. Both branches end in
            // loadMoreRecommendWithFilter, which builds the request from preferences again.
            if (hobbies == null)
            {
                swipeReload(uid.toInt(),
                    "", "", "", "", "", "",
                    Singleton.latitude.toString(), Singleton.longtitude.toString(),
                    "", page.toString()
                )
            }
            else {
                swipeReload(uid.toInt(),
                    age1, age2, "",
                    smoking.toString(), "",
                    alcoho.toString(), Singleton.latitude.toString(), Singleton.longtitude.toString(),
                    hobbies.toString(), page.toString()
                )
            }


        }
    }




    /**
     * Adds one slider per banner, each carrying its link and an error placeholder. A single banner
     * stays static with default settings; two or more also get the transformer, indicator,
     * animation and a 3000 ms cycle.
     */
    private fun loadBanner(){
        callApi(RequestInterface.getRequestInterface().getBanner(),{

            // Iterates the result without checking the success flag, so an unsuccessful response
            // with an empty list simply adds no sliders.
            for (bannerUrl in it.result)
            {
                val sliderView = MySliderView(context, bannerUrl.link)
                sliderView
                    .setOnSliderClickListener(this)
                    .image(PhotoUrlConvert.convertUrl(bannerUrl.image))
                    .error(R.drawable.placeholder_banner)
                sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop)
                view?.findViewById<SliderLayout>(R.id.slider)?.addSlider(sliderView)
            }
            if (it.result.size > 1) {

                view?.findViewById<SliderLayout>(R.id.slider)?.apply {
                    // auto-cycle only when there is more than one banner
                    startAutoCycle()
                    setPresetTransformer(SliderLayout.Transformer.Default)
                    setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
                    setCustomAnimation(DescriptionAnimation())
                    setDuration(3000L)
                }
            }

        },{
            //call api exception
        })
    }


    /**
     * Fills two fixed cards from the first two entries of the response, so the result must hold at
     * least two users or the indexing throws. Each card opens the detail screen with that user's
     * id and gender. Failures are only logged.
     */
    @SuppressLint("SetTextI18n")
    private fun loadPopularFemale(){
        callApi(RequestInterface.getRequestInterface().getPopularFemale(),{ response ->
            //user 1
            val imgPupolarFemale1 = view?.findViewById<ImageView>(R.id.imgPupolarFemale1)
            SetImage.setImageView(response.result[0].profile_picture, imgPupolarFemale1!!)
            // The label joins name and age with " ,"; for a user_name X and age 24 it reads "X
            // ,24".
            view!!.findViewById<TextView>(R.id.txtNamePopularFemale1).text = "${response.result[0].user_name} ,${response.result[0].age}"
            view!!.findViewById<TextView>(R.id.txtLikePopularFemale1).text = "${response.result[0].likes} ${getString(R.string.like)}"
            view!!.findViewById<ConstraintLayout>(R.id.layoutPopularFemale1).setOnClickListener {
                val intent = Intent(context, RecommendUserDetailActivity::class.java)
                intent.putExtra("userId", response.result[0].id.toString())
                intent.putExtra("gender", response.result[0].gender)
                startActivity(intent)
            }
            //user 2
            val imgPupolarFemale2 = view?.findViewById<ImageView>(R.id.imgPupolarFemale2)
            SetImage.setImageView(response.result[1].profile_picture, imgPupolarFemale2!!)
            view!!.findViewById<TextView>(R.id.txtNamePopularFemale2).text = "${response.result[1].user_name} ,${response.result[1].age}"
            view!!.findViewById<TextView>(R.id.txtLikePopularFemale2).text = "${response.result[1].likes} ${getString(R.string.like)}"
            view!!.findViewById<ConstraintLayout>(R.id.layoutPopularFemale2).setOnClickListener {
                val intent = Intent(context, RecommendUserDetailActivity::class.java)
                intent.putExtra("userId", response.result[1].id.toString())
                intent.putExtra("gender", response.result[1].gender)
                startActivity(intent)
            }
        },{
            Log.d("kkkkk", it.message)
        })
    }

    /**
     * Same flow as loadPopularFemale, but fills the male card views from the popular-male request.
     */
    private fun loadPopularMale(){
        callApi(RequestInterface.getRequestInterface().getPopularMale(),{ response ->
            //user 1
            val imgPopularMale1 = view?.findViewById<ImageView>(R.id.imgPopularMale1)
            SetImage.setImageView(response.result[0].profile_picture, imgPopularMale1!!)
            view!!.findViewById<TextView>(R.id.txtNamePopularMale1).text = "${response.result[0].user_name} ,${response.result[0].age}"
            view!!.findViewById<TextView>(R.id.txtLikePopularMale1).text = "${response.result[0].likes} ${getString(R.string.like)}"
            view!!.findViewById<ConstraintLayout>(R.id.layoutPopularMale1).setOnClickListener {
                val intent = Intent(context, RecommendUserDetailActivity::class.java)
                intent.putExtra("userId", response.result[0].id.toString())
                intent.putExtra("gender", response.result[0].gender)
                startActivity(intent)
            }
            //user 2
            val imgPopularMale2 = view?.findViewById<ImageView>(R.id.imgPopularMale2)
            SetImage.setImageView(response.result[1].profile_picture, imgPopularMale2!!)
            view!!.findViewById<TextView>(R.id.txtNamePopularMale2).text = "${response.result[1].user_name} ,${response.result[1].age}"
            view!!.findViewById<TextView>(R.id.txtLikePopularMale2).text = "${response.result[1].likes} ${getString(R.string.like)}"
            view!!.findViewById<ConstraintLayout>(R.id.layoutPopularMale2).setOnClickListener {
                val intent = Intent(context, RecommendUserDetailActivity::class.java)
                intent.putExtra("userId", response.result[1].id.toString())
                intent.putExtra("gender", response.result[1].gender)
                startActivity(intent)
            }

        },{
            Log.d("kkkkk", it.message)
        })
    }

    /**
     * Sends one recommend request and adds the non-empty result through addAll. It then shows the
     * list and banner and, on page 1, sizes the grid container. An empty result shows only the
     * no-result layout, and a failed call shows the no-connection layout.
     */
    private fun loadRecommend(userId : Int, age1: String, age2: String, country: String, smoke: String, height_id: String, alcohol: String, latitude: String, longtitude: String, hobbies_id: String, page: String){
        callApi(RequestInterface.getRequestInterface().getRecommendUser(userId, age1, age2, country, smoke, height_id, alcohol, latitude, longtitude, hobbies_id, page),
            { response ->
                if (response.success && response.result.isNotEmpty()){
                    nearbyUserAdapter.addAll(response.result)
                    nearbyUserAdapter.notifyDataSetChanged()
                    view?.findViewById<RecyclerView>(R.id.userRecyclerView)?.scheduleLayoutAnimation()
                    view!!.findViewById<ConstraintLayout>(R.id.layoutContainPopular).visibility = View.VISIBLE
                    hideOrShowControls(View.GONE, View.GONE, View.VISIBLE,View.VISIBLE, View.GONE, View.GONE, View.GONE)
                    // On page 1 with fewer than 30 users, the container height is the row count
                    // times 193 against a width of 320. For example, 5 users give ceil(2.5) = 3
                    // rows, 579, and the ratio "H,320:579".
                    if (page.toInt() == 1 && response.result.size < 30){
                        val recyclerHeight = Math.ceil(response.result.size/2.0) * 193
                        view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.requestLayout()
                        (view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = "H,320:${recyclerHeight.toInt()}" }
                    }
                    else if (page.toInt() == 1 && response.result.size == 30 ){
                        view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.requestLayout()
                        (view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = "H,320:2900" }
                    }

                }

                if (response.result.isEmpty()){
                    view?.findViewById<ProgressBar>(R.id.noDataProgressBar)?.visibility = View.GONE
                    hideOrShowControls(View.GONE, View.GONE, View.GONE,View.GONE, View.GONE, View.GONE, View.VISIBLE)
                }
        }, { error ->
            hideOrShowControls(View.VISIBLE, View.GONE, View.GONE,View.GONE, View.VISIBLE, View.GONE, View.GONE)
        })
    }

    /**
     * Loads one page of recommended users while the footer spinner is visible. Page 1 goes through
     * addAll and later pages through addData. On page 1 it also sizes the grid container to the
     * rows received.
     */
    private fun loadMoreRecommend(userId : Int, age1: String, age2: String, country: String, smoke: String, height_id: String, alcohol: String, latitude: String, longtitude: String, hobbies_id: String, page: String){
        view?.findViewById<SpinKitView>(R.id.spinKitLoadMore)?.visibility = View.VISIBLE
        callApi(RequestInterface.getRequestInterface().getRecommendUser(userId, age1, age2, country, smoke, height_id, alcohol, latitude, longtitude, hobbies_id, page),
            { response ->
                if (response.success && response.result.isNotEmpty()) {
                    view?.findViewById<SpinKitView>(R.id.spinKitLoadMore)?.visibility = View.GONE
                    // The page value decides the method: addAll for 1, addData otherwise. This
                    // relies on page being reset to 1 before a fresh load.
                    if (page.toInt() == 1) nearbyUserAdapter.addAll(response.result) else nearbyUserAdapter.addData(response.result)
                    nearbyUserAdapter.notifyDataSetChanged()
                    view!!.findViewById<ConstraintLayout>(R.id.layoutContainPopular).visibility = View.VISIBLE
                    hideOrShowControls(View.GONE, View.GONE, View.VISIBLE,View.VISIBLE, View.GONE, View.GONE, View.GONE)
                    if (page.toInt() == 1 && response.result.size < 30){
                        val recyclerHeight = Math.ceil(response.result.size/2.0) * 193
                        view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.requestLayout()
                        (view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = "H,320:${recyclerHeight.toInt()}" }
                    }
                    else if (page.toInt() == 1 && response.result.size == 30 ){
                        view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.requestLayout()
                        (view?.findViewById<LinearLayout>(R.id.userRecyclerViewContainer)?.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = "H,320:2900" }
                    }
                }

                // An empty page hides both spinners and leaves the list and banner visible; an
                // empty first page also empties the list and shows the no-result layout.
                if (response.result.isEmpty()){
                    if (page.toInt() == 1) nearbyUserAdapter.addAll(response.result)
                    view?.findViewById<ProgressBar>(R.id.noDataProgressBar)?.visibility = View.GONE
                    view?.findViewById<SpinKitView>(R.id.spinKitLoadMore)?.visibility = View.GONE
                    hideOrShowControls(View.GONE, View.GONE, View.VISIBLE,View.VISIBLE, View.GONE, View.GONE, if (page.toInt() == 1) View.VISIBLE else View.GONE)
                }
            }, { error ->
                System.out.println("debug: error ${error.message}")
                // A failed call shows the no-connection layout and reload icon and hides the list
                // and banner, including pages already loaded.
                hideOrShowControls(View.VISIBLE, View.GONE, View.GONE,View.GONE, View.VISIBLE, View.GONE, View.GONE)

            })
    }


    /**
     * Used by the retry button. It shows the reload progress in place of the icon, restarts the
     * location-driven load and requests the banners again.
     */
    private fun getReload(userId : Int, age1: String, age2: String, country: String, smoke: String, height_id: String, alcohol: String, latitude: String, longtitude: String, hobbies_id: String, page: String){
        view?.findViewById<ImageView>(R.id.iconReload)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(R.id.reloadProgress)?.visibility = View.VISIBLE
        swipeReload(userId, age1, "", "","", "","",
                   "", "", "", page.toString())
        loadBanner()
    }

    /**
     * Creates a new LocationHelper on each call, replacing the previous one. When a location
     * arrives, it stores the coordinates, loads the current page through
     * loadMoreRecommendWithFilter and stops the refresh indicator. The request itself sends
     * Singleton's coordinates, not these fields.
     */
    private fun swipeReload(userId : Int, age1: String, age2: String, country: String, smoke: String, height_id: String, alcohol: String, latitude: String, longtitude: String, hobbies_id: String, page: String){
        locationHelper = LocationHelper(context)
        locationHelper.onReceiveLocationListener = object : OnReceiveLocationListener {
            override fun onReceiveLocation() {
                this@HomeFragment.latitude = locationHelper.latitude.toString()
                this@HomeFragment.longtitude = locationHelper.longtitude.toString()
                loadMoreRecommendWithFilter()
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeHome)?.isRefreshing = false
            }
        }
    }

    /**
     * Sets seven views at once in the order of the parameters. Success passes GONE, GONE, VISIBLE,
     * VISIBLE, GONE, GONE, GONE, which leaves only the list and banner showing. It must run while
     * the view exists, because view!! throws otherwise.
     */
    private fun hideOrShowControls(layoutNoConnection: Int, spinKit: Int, layoutRecommend: Int, cardBanner: Int,
                                   iconReload: Int, reloadProgress: Int, layoutNoFound: Int){

        view!!.findViewById<RelativeLayout>(R.id.layoutNoConnection)?.visibility = layoutNoConnection
        view!!.findViewById<CardView>(R.id.cardBanner)?.visibility = cardBanner
        view!!.findViewById<LinearLayout>(R.id.layoutRecommend)?.visibility = layoutRecommend
        view!!.findViewById<SpinKitView>(R.id.spinKit)?.visibility = spinKit
        view!!.findViewById<ImageView>(R.id.iconReload)?.visibility = iconReload
        view!!.findViewById<ProgressBar>(R.id.reloadProgress)?.visibility = reloadProgress
        view!!.findViewById<RelativeLayout>(R.id.layoutNoFound)?.visibility = layoutNoFound
    }


    /**
     * Splits scrolling between the outer NestedScrollView and the grid. Reaching the bottom of the
     * outer view hands scrolling to the grid and fetches page 2. Returning to the top hands it
     * back, and further pages come from the grid's own idle-at-end check.
     */
    private fun scrollingDetective(){

        view?.findViewById<NestedScrollView>(R.id.nestedScroll)
            ?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
                override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

                    val bottomView = view!!.findViewById<NestedScrollView>(R.id.nestedScroll).getChildAt(view!!.findViewById<NestedScrollView>(R.id.nestedScroll).childCount - 1)
                    val viewTop = view!!.findViewById<NestedScrollView>(R.id.nestedScroll).getChildAt(0)

                    // A difference of 0 means the outer view is scrolled fully down. For example,
                    // a last-child bottom of 2000 with a height of 800 and a scrollY of 1200 gives
                    // 0.
                    val diff = bottomView.bottom - (view!!.findViewById<NestedScrollView>(R.id.nestedScroll).height + view!!.findViewById<NestedScrollView>(R.id.nestedScroll).scrollY)
                    val diffTop = viewTop.top - view!!.findViewById<NestedScrollView>(R.id.nestedScroll).scrollY
                    if (diff == 0) {
                            bottomView.findViewById<RecyclerView>(R.id.userRecyclerView)?.isNestedScrollingEnabled = true
                            // The page == 1 guard limits this path to fetching page 2; later pages
                            // come only from the RecyclerView listener below.
                            if (page == 1) {
                                page ++
                                loadMoreRecommendWithFilter()
                            }
                    }
                    // A first child whose top is at or below the current scroll offset means the
                    // outer view is at the top, so the grid stops taking nested scroll and the
                    // outer view moves again.
                    if (diffTop >= 0) {bottomView.findViewById<RecyclerView>(R.id.userRecyclerView)?.isNestedScrollingEnabled = false}
                }
            })
        view?.findViewById<RecyclerView>(R.id.userRecyclerView)?.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // canScrollVertically(1) is false when the list cannot move further down. The
                    // check runs once a scroll comes to rest, so each scroll that ends at the end
                    // increments page and sends one request.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                        page ++
                        loadMoreRecommendWithFilter()
                    }
                }
            })
        }
    }

    /**
     * Builds the recommend request for the current page from the stored filter. If nothing is
     * saved it sends empty filter fields. Country and height_id are always sent empty, and the
     * coordinates come from Singleton.
     */
    private fun loadMoreRecommendWithFilter(){
        val context = context!!
        val mPrefs = context.getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
        val myFilterJson = mPrefs.getString("filter.txt", "")
        if (myFilterJson.length > 0){
            val gson = Gson()
            // The parsed filter is stored in Singleton.filter, so each load updates the shared
            // filter as well as these fields.
            Singleton.filter = gson.fromJson<Filter>(myFilterJson, Filter::class.java)
            hobbies = Singleton.filter!!.hobbiesId ?: ""
            smoking = (Singleton.filter!!.smoke ?: "").toString()
            alcoho = (Singleton.filter!!.alcohol ?: "").toString()
            // Absent ages default to 18 and 70, so a saved filter always sends numeric age bounds.
            age1 = (Singleton.filter?.age1 ?: 18).toString()
            age2 = (Singleton.filter?.age2 ?: 70).toString()

            this@HomeFragment.loadMoreRecommend(uid.toInt(),
                age1, age2, "",
                smoking!!, "", alcoho!!,
                Singleton.latitude.toString(), Singleton.longtitude.toString(),
                hobbies!!, page.toString()
            )
        }
        else {
            this@HomeFragment.loadMoreRecommend( uid.toInt(),
                "", "", "", "", "", "",
                Singleton.latitude.toString(), Singleton.longtitude.toString(),
                "", page.toString()
                )
        }

    }


}
