package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.internal.NavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.SQLite.SQLiteHelper
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.fragment.FragmentChatListContainer
import com.talnorel.beloveproject.fragment.FragmentMatchingDetail
import com.talnorel.beloveproject.fragment.HomeFragment
import com.talnorel.beloveproject.fragment.MatchingFragment
import com.talnorel.beloveproject.fragment.MyPageFragment
import com.talnorel.beloveproject.helper.BottomNavigationViewHelper
import com.talnorel.beloveproject.intf.InformationDialogListener
import com.talnorel.beloveproject.intf.OnNaviButtonClick
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Filter
import com.talnorel.beloveproject.model.GroupSticker
import com.talnorel.beloveproject.model.NGWord
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.Sticker
import com.talnorel.beloveproject.model.Suspend
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.util.Dialog
import com.talnorel.beloveproject.util.SetImage
import com.talnorel.beloveproject.util.SharePreference

//This activity for loading the fragment home
class MainActivity : NetworkActivity(), OnNaviButtonClick {

    private var cartBadge: View? = null
    var itemView: BottomNavigationItemView? = null

    /**
     * Starting at 0 makes the first back press always show the toast, since 0 + 2,000 is far below
     * the current time.
     */
    private var backPressed: Long = 0

    var databaseHelper: SQLiteHelper? = null

    private lateinit var currentUser: TokenUser

    private var suspend: Suspend? = null

    /**
     * False until the first onResume, which skips the status check onCreate has just made.
     */
    private var resumedOnce = false

    enum class Tab { Home, Matching, Chat, MyPage }

    //variable for fragment purpose
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            //click home icon in bottom navigation bar of app
            R.id.tabHome -> {
                //create object HomeFragment to get access methods and variables of HomeFragment class
                val homeFragment = HomeFragment()

                //InterFace seem like method for fragment HomeFragment
                homeFragment.onNavigationButtonClick = this@MainActivity

                //replace old fragment with new fragment like home
                replaceFragment(Tab.Home, homeFragment, "home")
                return@OnNavigationItemSelectedListener true
            }

            //click matching icon in bottom navigation bar of app
            R.id.tabMatching -> {
                //create object MatchingFragment to get access methods and variables of MatchingFragment class
                val matchingFragment = MatchingFragment()

                //InterFace seem like method for fragment MatchingFragment
                matchingFragment.onNaviButtonClick = this@MainActivity

                //replace old fragment with new fragment like matching
                replaceFragment(Tab.Matching, matchingFragment, "match")
                return@OnNavigationItemSelectedListener true
            }

            //click chat icon in bottom navigation bar of app
            R.id.tabChat -> {
                // Marks everything seen before the chat list is shown.
                ChatUtil.getInstance()?.seenAll(this)
                //replace old fragment with new fragment like chat
                replaceFragment(Tab.Chat, FragmentChatListContainer(), "chat")
                return@OnNavigationItemSelectedListener true
            }

            R.id.tabMyPage -> {
                //replace old fragment with new fragment like my page
                replaceFragment(Tab.MyPage, MyPageFragment(), "mypage")
                return@OnNavigationItemSelectedListener true
            }
        }
        // An unknown item id returns false, so the bottom navigation does not mark that item as
        // selected.
        return@OnNavigationItemSelectedListener false
    }

    // definition and call methods which required for fragment purpose
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Create database purpose using class SQLiteHelper
        databaseHelper = SQLiteHelper(this@MainActivity)

        // Must run before initStickerAndNGWord, which dereferences Singleton.loginUser with !! and
        // so needs it set here first.
        initUserConfiguration()
        initStickerAndNGWord()
        logUser()

        //call method bottomNavigation() to call this bar
        bottomNavigation()

        //add the notification badge to the bottom navigation bar
        prepareBadgeNotify()

        //method divider for line in app for desing sacraning
        dividerNavigationDrawer()

        //nav_view is id of Xml file which contain the navigation side bar
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener { item ->

            when (item.itemId) {

                //if you click nav_privacy in the navigation drawer bar
                R.id.navi_privacy -> {
                    val privacy = Intent(applicationContext, PrivacyPolicyActivity::class.java)
                    startActivity(privacy)
                }
                R.id.navi_block_user -> {
                    val blockUser = Intent(applicationContext, BlockedUsersActivity::class.java)
                    startActivity(blockUser)
                }
                R.id.navi_notification -> {
                    val notification = Intent(applicationContext, NotificationSettingActivity::class.java)
                    startActivity(notification)
                }

                R.id.navi_FAQ -> {
                    val tips = Intent(applicationContext, FaqActivity::class.java)
                    startActivity(tips)
                }

                R.id.navi_company_profile -> {
                    val companyProfile = Intent(applicationContext, CompanyProfile::class.java)
                    startActivity(companyProfile)
                }
                R.id.navi_contact -> {
                    contactUs()
                }
                R.id.navi_language -> {
                    val language = Intent(applicationContext, SelectLanguageActivity::class.java)
                    startActivity(language)
                }
            }

            //will do with navigation sidebar is click
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()

            //return when navigation sidebar is true
            return@setNavigationItemSelectedListener true
        }

        //tells which tab to open when started from a matching detail screen
        val ext = intent.getStringExtra("okes")
        // Setting selectedItemId fires the bottom navigation listener, which swaps in the
        // fragment. A non-null extra other than the two values below selects no tab.
        if (ext != null){
            if (ext == "fromMatchingDetail") {
                //use BottomNavigationView for call navigations object in activity which is above navigation menu
                val navigation: BottomNavigationView = findViewById(R.id.navigations)

                navigation.selectedItemId = R.id.tabMatching

            }else if (ext == "fromMatchingDetailAct"){
                //use BottomNavigationView for call navigations object in activity which is above navigation menu
                val navigation: BottomNavigationView = findViewById(R.id.navigations)

                //if found home in menu and click then success
                navigation.selectedItemId = R.id.tabHome
            }
        }else{
            //use BottomNavigationView for call navigations object in activity which is above navigation menu
            val navigation: BottomNavigationView = findViewById(R.id.navigations)
            //if found home in menu and click then success
            navigation.selectedItemId = R.id.tabHome
        }
        // Runs after the tab selection above, so a notification code of "2" or "3" ends on the
        // chat tab whatever tab was picked before.
        checkIntent()
        checkUpdate()
    }

    private fun initUserConfiguration() {
        //get current logged user from SharedPreferenced
        currentUser = SharePreference.getTokenUser(applicationContext) as TokenUser
        //set current logged user to the Singleton
        Singleton.loginUser = SharePreference.getTokenUser(application) as TokenUser
        // Only codes 2000, 4000 and 4001 are handled. Any other code does nothing, and a request
        // error is only printed.
        disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().userStatus(Utils.generateToken(currentUser.token)))
                .subscribe ({ response ->
                    when (response.code) {
                        //code = 2000 => active user status
                        Constant.NO_SUSPEND -> {
                            //show the "User Tip" screen while its flag is off
                            if (!SharePreference.getStatusUserTip(applicationContext)) {
                                startActivity(Intent(this@MainActivity, UserTipActivity::class.java))
                            }else{
                                disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().getUserInfo(Utils.generateToken(Singleton.loginUser?.token.toString()), Singleton.loginUser?.user?.id.toString()))
                                        .subscribe ({
                                            if(!it.success){
                                                Dialog.completeInfoDialog(this@MainActivity, layoutInflater, object : InformationDialogListener {
                                                    override fun onClick() {
                                                        var done = Intent(applicationContext, UpdateProfileActivity::class.java)
                                                        startActivity(done)
                                                    }
                                                })
                                            }
                                        }, { err -> }))
                            }
                        }

                        Constant.SUSPENDED -> {//code = 4000 => user has been suspended
                            Dialog.informationDialog(this@MainActivity, layoutInflater, object : InformationDialogListener {
                                override fun onClick() {
                                    val intent = Intent(applicationContext, SuspendActivity::class.java)
                                    intent.putExtra("suspend_reason", suspend?.reason)
                                    intent.putStringArrayListExtra("suspend_resolve", suspend?.resolve)
                                    startActivity(intent)
                                }
                            })
                        }

                        Constant.IN_REVIEW -> {//code = 4001 => user is in review
                            Dialog.inReviewDialog(this@MainActivity, layoutInflater, object : InformationDialogListener {
                                override fun onClick() {
                                    // Tapping the in-review dialog closes this activity.
                                    finish()
                                }
                            })
                        }
                    }

                }, { error -> println("debug: error userStatus ${error.message}") }))
    }

    private fun initStickerAndNGWord() {
        this.callApi(RequestInterface.getRequestInterface().getNGWord(), { response: BaseModel<List<NGWord>> ->
            when (response.success) {
                true -> {
                    // Only the row count is compared. Same-size lists with different words are not
                    // refreshed. When counts differ, every server row is passed to insertNgWord,
                    // for example all 125 rows when 120 are stored locally.
                    if (databaseHelper!!.queryNgWord().size != response.result.size) {
                        response.result.map { databaseHelper!!.insertNgWord(NGWord(it.id, it.ngWord)) }
                    }
                }
                else -> {}
            }
        }, {})
        this.callApi(RequestInterface.getRequestInterface().getSticker(Utils.generateToken(Singleton.loginUser?.token!!)), { response: BaseModel<List<GroupSticker>> ->
            when (response.success) {
                true -> {
                    // Only the number of sticker groups is compared. Changes to the stickers
                    // inside a group with the same group count are not picked up.
                    if (databaseHelper!!.queryGroupSticker().size != response.result.size) {
                        response.result.map { sticker ->
                            databaseHelper!!.insertGroupSticker(GroupSticker(sticker.id, sticker.name, sticker.image))
                            sticker.stickers.map { databaseHelper!!.insertSticker(Sticker(it.groupId, it.image)) }
                        }
                    }
                }
                else -> {}
            }
        }, {})
    }

    private fun checkUpdate(){
        // Get Remote Config instance.
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)
        mFirebaseRemoteConfig.setDefaults(R.xml.default_value)

        // A cache expiration of 0 seconds asks the Remote Config server for fresh values on every
        // call instead of using cached ones.
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Task was successful
                        mFirebaseRemoteConfig.activateFetched()

                        val buildNumber = mFirebaseRemoteConfig.getString("android_build_number")
                        val appName = mFirebaseRemoteConfig.getString("android_alert_title")
                        val appMsg = mFirebaseRemoteConfig.getString("android_alert_message")
                        val appId = mFirebaseRemoteConfig.getString("android_app_id")
                        try {
                            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
                            //get your app versionCode
                            val versionCode: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                pInfo.longVersionCode
                            } else {
                                pInfo.versionCode.toLong()
                            }
                            // The remote build number must be an integer string, because a
                            // NumberFormatException from toInt is not caught here. For example, an
                            // installed version code of 41 with a remote "42" shows the dialog,
                            // while "41" does not.
                            if (versionCode < buildNumber.toInt()) {
                                // The value "no" suppresses the update dialog even when the
                                // installed build is older.
                                if(appId != "no") {
                                    val layout = LayoutInflater.from(SetImage.context).inflate(R.layout.yes_no_dialog, null)
                                    val mBuilder = AlertDialog.Builder(this).setView(layout)
                                    val mAlertDialog = mBuilder.show() // inflate view dialog
                                    // A transparent background lets the custom layout's own shape
                                    // show instead of the default dialog frame.
                                    mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    val tvTitle = mAlertDialog.findViewById<TextView>(R.id.tv_title)!!
                                    tvTitle.text  = appName
                                    val tvMsg = mAlertDialog.findViewById<TextView>(R.id.tv_msg_desc)!!
                                    tvMsg.text = appMsg
                                    layout.findViewById<LinearLayout>(R.id.tv_yes).setOnClickListener {
                                        mAlertDialog.dismiss() //close dialog
                                        val marketIntent = Intent(Intent.ACTION_VIEW)
                                        marketIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appId")
                                        // Restricting the intent to the Play Store app keeps the
                                        // link from opening in a browser.
                                        marketIntent.setPackage("com.android.vending")
                                        startActivity(marketIntent)
                                    }
                                    layout.findViewById<LinearLayout>(R.id.tv_no).setOnClickListener {
                                        mAlertDialog.dismiss() //close dialog
                                    }
                                }
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        Log.d("Update", "3")
                    }
                }
    }

    private fun logUser() {
        // Both values are null when ChatUtil has no instance or user yet.
        Crashlytics.setUserIdentifier(ChatUtil.getInstance()?.user?.id)
        Crashlytics.setUserName(ChatUtil.getInstance()?.user?.name)
    }

    fun replaceFragmentMatchingDetail(userId: Int, index: Int) {
        val bundle = Bundle()
        bundle.putInt("id", userId)
        bundle.putInt("index", index)
        val matchingFragmentDetail = FragmentMatchingDetail()
        matchingFragmentDetail.arguments = bundle
        // add, not replace, is used, so every call puts another FragmentMatchingDetail into
        // framMatchingDetail. Showing and hiding is done separately through the frame's
        // visibility.
        supportFragmentManager.beginTransaction()
                .add(R.id.framMatchingDetail, matchingFragmentDetail)
                .commit()
    }

    fun closeFragmentMatchingDetail() {
        val frameLayout = findViewById<FrameLayout>(R.id.framMatchingDetail)
        // Only hides the container. The detail fragment stays added to the fragment manager.
        frameLayout.visibility = View.GONE
    }

    fun openFragmentMatchingDetail() {
        val frameLayout = findViewById<FrameLayout>(R.id.framMatchingDetail)
        frameLayout.visibility = View.VISIBLE
    }

    fun triggerSwipeLeft(userId: Int) {
        // Works only while the fragment tagged "match" by the matching tab is in the fragment
        // manager. The non-null cast throws when it is absent.
        val matchingFragment = supportFragmentManager.findFragmentByTag("match") as MatchingFragment
        matchingFragment.onButtonSorryClicked(userId)
    }

    fun setNextUserDetail(userId: Int, index: Int) {
        // Requires a detail fragment added by replaceFragmentMatchingDetail first. Otherwise the
        // cast throws on null.
        val matchingFragmentContainerDetail = supportFragmentManager.findFragmentById(R.id.framMatchingDetail) as FragmentMatchingDetail
        matchingFragmentContainerDetail.getProfileDetail(userId, index)
    }

    fun triggerSwipeRight(userId: Int) {
        val matchingFragment = supportFragmentManager.findFragmentByTag("match") as MatchingFragment
        matchingFragment.onButtonLoveClicked(userId)
    }

    fun triggerBlockorReport(userId: Int) {
        val matchingFragment = supportFragmentManager.findFragmentByTag("match") as MatchingFragment
        matchingFragment.onButtonChatClicked(userId)
    }

    fun triggerCloseMatchingDetail() {
        val matchingFragmentContainerDetail = supportFragmentManager.findFragmentById(R.id.framMatchingDetail) as FragmentMatchingDetail
        matchingFragmentContainerDetail.triggerCloseMatchingDetail()
    }

    fun triggerViewButtonSorry() {
        val matchingFragment = supportFragmentManager.findFragmentByTag("match") as MatchingFragment
        matchingFragment.viewButtonReverse()
    }

    /**
     * Shows the tab's fragment in R.id.frame and hides the other tabs'. A fragment already added
     * under the tag is shown again as it was, so the new one is then dropped. The change is made at
     * once, so a tab chosen right after another (a push code in onCreate) sees the first one.
     */
    private fun replaceFragment(tab: Tab, fragment: Fragment, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.id == R.id.frame && it.tag != tag }.forEach { transaction.hide(it) }
        val added = supportFragmentManager.findFragmentByTag(tag)
        if (added != null) transaction.show(added) else transaction.add(R.id.frame, fragment, tag)
        transaction.commitNow()
    }

    //this is method for manage interface
    override fun OnNaviButtonClicked() {
        //this will open the navigation drawer
        openNavigationDrawer()
    }

    //this is method OpenNavigationDrawer
    private fun openNavigationDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // if Drawer is not open then to open home navigation left
            drawerLayout.openDrawer(GravityCompat.START)
        } else {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    //method define for bottom navigation purposes
    private fun bottomNavigation() {
        //navigation is id for navigation bar in app
        val navigation: BottomNavigationView = findViewById(R.id.navigations)
        //setOnNavigationItemSelectedListener to use this when bottom navigation bar is click
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        //BottomNavigationViewHelper.disableShiftMode is to remove
        //the shift effect when icon is click OR hold
        BottomNavigationViewHelper.disableShiftMode(navigation)
    }

    //this is for navigation drawer
    private fun dividerNavigationDrawer() {
        // A NavigationView keeps a single item listener. The one set in this method is replaced by
        // the one onCreate sets afterwards, so drawer item handling belongs there.
        val navView = findViewById<NavigationView>(R.id.nav_view)
        //get method getChildAt to get all item in sidebar nav_view
        val navigationTypeView: NavigationMenuView = navView.getChildAt(0) as NavigationMenuView
        //this method is to show divider or seperate line between item in navigation drawer bar
        navigationTypeView.addItemDecoration(DividerItemDecoration(this@MainActivity, DividerItemDecoration.VERTICAL))

        //setNavigationItemSelectedListener to use this when navigation bar is click
        navView.setNavigationItemSelectedListener { item ->
            item.isCheckable = true
            //close drawer to when on navigation drawer is click
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            //return true if the seleted item has been handled,
            //and does not propagate further
            true
        }
    }

    @SuppressLint("MissingPermission", "SetTextI18n")
    private fun contactUs() {
        val layout = LayoutInflater.from(SetImage.context).inflate(R.layout.contact_us_dialog, null)
        val mBuilder = AlertDialog.Builder(this@MainActivity).setView(layout)
        val mAlertDialog = mBuilder.show() // inflate view dialog
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // These are captured by the click listeners below. Until the request succeeds they stay
        // empty, so an early tap dials or composes with an empty value.
        var contactNumber = ""
        var email = ""


        disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().getContactUs())
                .subscribe ({ response ->
                    if (response.success) {
                        contactNumber = response.result.phone
                        email = response.result.discription
                        mAlertDialog.findViewById<TextView>(R.id.tv_call)!!.text = "${getString(R.string.call)} : $contactNumber"
                        mAlertDialog.findViewById<TextView>(R.id.tv_email)!!.text = "${getString(R.string.e_mail)} : $email"
                    }

                }, { error -> }))

        //listener
        layout.findViewById<RelativeLayout>(R.id.lyt_cancel).setOnClickListener {
            mAlertDialog.dismiss() //close dialog
        }

        // call swallows every exception, so a device with no dialer just closes the dialog.
        layout.findViewById<RelativeLayout>(R.id.lyt_call).setOnClickListener {
            call(contactNumber)
            mAlertDialog.dismiss() //close dialog
        }

        layout.findViewById<RelativeLayout>(R.id.lyt_email).setOnClickListener {
            email(email)
            mAlertDialog.dismiss() //close dialog
        }
    }

    private fun call(contactNumber: String) {
        try {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:$contactNumber")
            startActivity(callIntent)
        } catch (e: Exception) {
        }
    }

    private fun email(email: String) {
        val compose = Intent(this@MainActivity, ComposeActivity::class.java)
        compose.putExtra("email", email)
        startActivity(compose)
    }

    @SuppressLint("ApplySharedPref")
    fun logout(){
        val layout = LayoutInflater.from(SetImage.context).inflate(R.layout.yes_no_dialog, null)
        val mBuilder = AlertDialog.Builder(this@MainActivity).setView(layout)
        val mAlertDialog = mBuilder.show() // inflate view dialog
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mAlertDialog.findViewById<TextView>(R.id.tv_title)!!.text = getString(R.string.log_out)
        mAlertDialog.findViewById<TextView>(R.id.tv_msg_desc)!!.text = getString(R.string.do_you_want_to_log_out_from_beloves)
        layout.findViewById<LinearLayout>(R.id.tv_yes).setOnClickListener {
            ChatUtil.getInstance()?.signOut()
            // The preference writes below reset the stored user data and filter.
            // Singleton.loginUser is nulled so no later code in this process sees the old account.
            val sharedFilter = getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
            sharedFilter.edit().remove("userInfo.txt").apply()
            getSharedPreferences("filter.txt", Context.MODE_PRIVATE).edit().clear().apply()
            val filter = Filter(null, null, null, null, null, null)
            Singleton.loginUser = null
            // commit() writes synchronously, so the blank filter is on disk before LogInActivity
            // starts.
            sharedFilter.edit().putString("filter.txt", Gson().toJson(filter)).commit()
            Singleton.filter = filter
            PreferenceManager.getDefaultSharedPreferences(baseContext).edit().clear().apply()
            FirebaseAuth.getInstance().signOut()
            LoginManager.getInstance().logOut()
            // Setting the flag to true means the next login with status 2000 skips UserTipActivity
            // and goes straight to the profile-completeness check.
            SharePreference.setStatusUserTip(true, applicationContext)
            SharePreference.clearTokenUser(applicationContext)

            val intent = Intent(applicationContext, LogInActivity::class.java)
            startActivity(intent)
            mAlertDialog.dismiss()
            // Clears every activity in this task, so back from LogInActivity cannot return to a
            // signed-out screen.
            finishAffinity()
        }

        //close dialog
        layout.findViewById<LinearLayout>(R.id.tv_no).setOnClickListener {
            mAlertDialog.dismiss() //close dialog
        }
    }

    private fun prepareBadgeNotify() {
        val navView = findViewById<View>(R.id.navigations)
        val menuView = (navView as BottomNavigationView).getChildAt(0) as BottomNavigationMenuView
        // The badge is attached to the third bottom navigation item (index 2), so it moves with
        // that position if the menu order changes.
        itemView = menuView.getChildAt(2) as BottomNavigationItemView
        cartBadge = LayoutInflater.from(this)
                .inflate(R.layout.action_bar_notifity_icon, menuView, false)
        itemView?.addView(cartBadge)
    }

    private fun alertBadgeNotify(countOfBadge: Int) {
        cartBadge?.findViewById<TextView>(R.id.cart_badge)?.text = countOfBadge.toString()
        // Zero or a negative count hides the badge, but the text is still updated.
        if (countOfBadge > 0) {
            cartBadge?.visibility = View.VISIBLE
        } else {
            cartBadge?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing stored count defaults to 0, which hides the badge. The user status is checked
        // again on every return to this screen; on first start onCreate has already checked it.
        alertBadgeNotify(getSharedPreferences("notification", Context.MODE_PRIVATE).getInt("notification", 0))
        if (resumedOnce) initUserConfiguration()
        resumedOnce = true
    }

    override fun onBackPressed() {
        // A second back press within 2,000 ms of the previous one exits. The timestamp is updated
        // after either branch, so presses at 10,000, 11,500 and 14,000 ms give a toast, then an
        // exit, and 14,000 would toast again because 11,500 + 2,000 is not above it.
        if (backPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
        } else Toast.makeText(baseContext,
                getString(R.string.please_click_back_again_to_exit), Toast.LENGTH_SHORT).show()
        backPressed = System.currentTimeMillis()
    }

    override fun onReceiveNotification(notificationNumber: Int) {
        super.onReceiveNotification(notificationNumber)
        alertBadgeNotify(notificationNumber)
    }

    private fun checkIntent(){
        if(intent.hasExtra("code")){
            when{
                intent.getStringExtra("code") == "1" -> {
                    //get like id
                    val userId = intent.getStringExtra("id")
                    // The chat opens only if the id is in both the likeds and friends maps.
                    // Otherwise the notification does nothing. getInstance() must not be null
                    // here.
                    if (ChatUtil.getInstance()!!.likeds[userId] != null) {
                        if (ChatUtil.getInstance()!!.friends[userId] != null) {
                            //call API get UserProfilePicture
                            this.callApi(RequestInterface.getRequestInterface().getUserPhoto(userId.toInt(), Singleton.loginUser!!.user.id.toInt()), {
                                when (it.success) {
                                    true -> {
                                        // The id, age and photo strings come from this response.
                                        // The "key" extra is passed through from the notification
                                        // intent unchanged.
                                        var user = User(userId, it.result.user_name.toString(), it.result.age.toString(), it.result.profile_picture.toString())
                                        //success
                                        //go to chat activity
                                        val chat = Intent(this@MainActivity, ChatActivity::class.java)
                                        chat.putExtra("key", this@MainActivity.intent.getStringExtra("key"))
                                        chat.putExtra("name", user.userName)
                                        chat.putExtra("id", user.userId)
                                        chat.putExtra("likeId", user.userId)
                                        chat.putExtra("photo", user.userPhoto)
                                        startActivity(chat)
                                    }
                                    else -> {}
                                }
                            }, {})
                        }
                    }
                }
                // Code "4" opens the admin chat. Codes other than "1" to "4" are ignored.
                intent.getStringExtra("code") == "4" -> startActivity(Intent(SetImage.context, AdminChatActivity::class.java))
                //we are move the users to chat list fragment
                intent.getStringExtra("code") == "2" || intent.getStringExtra("code") == "3"-> {
                    val navigation: BottomNavigationView = findViewById(R.id.navigations)
                    navigation.selectedItemId = R.id.tabChat
                    // The broadcast is not sticky, so anything that starts listening for this
                    // action after the 1,000 ms delay will not receive it.
                    Handler().postDelayed({
                        val action = Intent()
                        action.action = "com.talnorel.beloves.action_notification"
                        sendBroadcast(action)
                    }, 1_000)
                }
            }
        }
    }
}
