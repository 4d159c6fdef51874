package com.talnorel.beloveproject.activity

/**
 * The screens of this package extend the app's BaseActivity under this name.
 */
typealias BaseActivity = com.talnorel.beloveproject.BaseActivity
