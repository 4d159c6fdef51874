// Stand-in for Play services' Api (play-services-base, not included): names an API a
// GoogleApiClient is built with.
package com.google.android.gms.common.api

class Api(val name: String)
