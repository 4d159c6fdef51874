/*
 * Shows the logged-in user's block list in a RecyclerView, loaded from the server through an Rx
 * subscription kept in the inherited disposable. onCreate wires the back button, starts the first
 * load and sets up a no-connection layout whose reload text retries the load once the network is
 * available. Tapping a row opens MatchingDetailActivity with request code 222, and a RESULT_OK
 * reply from it reloads the list.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.BlockedUsersListAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.UserBlock
import com.talnorel.beloveproject.util.SetImage

class BlockedUsersActivity : BaseActivity() {

    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar

    /**
     * Evaluated on first use, which is the getBlockList call in onCreate, so Singleton.loginUser
     * must already be set or the !! throws.
     */
    private val uid: String by lazy {
        Singleton.loginUser!!.user.id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_users)
        val back: LinearLayout = this.findViewById(R.id.imv_back)
        back.setOnClickListener {
            this.finish()
        }
        // The request is issued before the network check below, so it is attempted even when
        // offline.
        getBlockList(uid)
        val lytNoConnection = findViewById<RelativeLayout>(R.id.lytNoConn)
        // The layout stays hidden unless verifyAvailableNetwork reports no network a few lines
        // below.
        lytNoConnection.visibility = View.GONE
        view = checkInternet(this@BlockedUsersActivity, findViewById(R.id.lytNoConn))
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        if (!verifyAvailableNetwork(this@BlockedUsersActivity)) {
            findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE

        }
        // The reload icon is swapped for the progress bar. With a network, the detail layout
        // returns and the list is fetched again. Without one, the icon comes back.
        tvReloading.setOnClickListener(View.OnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            if (verifyAvailableNetwork(this@BlockedUsersActivity)) {
                findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.VISIBLE
                getBlockList(uid)
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        })
    }

    private fun getBlockList(userId: String) {
        // Because of ?., if disposable is null the argument is never evaluated, so no request is
        // made.
        disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface()
                .getUserBlockList(userId))
                .subscribe({
                    // On success a new adapter is built from it.result on every load. Otherwise
                    // the list is hidden and lytNoBlock is shown. The empty error lambda leaves
                    // the screen as it was.
                    if (it.success) {
                        val rcl = findViewById<RecyclerView>(R.id.rcl_block_list)
                        rcl.layoutManager = LinearLayoutManager(SetImage.context)
                        rcl.adapter = BlockedUsersListAdapter(it.result, applicationContext, object : BlockedUsersListAdapter.OnBlockListClickListener {
                            override fun OnBlockListClick(item: UserBlock) {
                                val intent = Intent(SetImage.context, MatchingDetailActivity::class.java)
                                intent.putExtra("userId", item.id)
                                // Tells the detail screen it was opened from the block list.
                                intent.putExtra("intentFrom","blockList")
                                startActivityForResult(intent, 222)
                            }
                        })
                        rcl.adapter?.notifyDataSetChanged()
                    }else{
                        val rcl = findViewById<RecyclerView>(R.id.rcl_block_list)
                        rcl.visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.lytNoBlock).visibility = View.VISIBLE
                    }
                }, {
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass, so a cancelled result or any other request code leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 222)
            getBlockList(uid)
    }
}
