/*
 * An immutable user record with an id, a name, a surname and three URL strings.
 */
package com.alletia.community.datamanager.models

data class User(
    val id: Int,
    val strName: String,
    val strSurname: String,
    val strUrl: String,
    val strUrlLogout: String,
    val strUrlLogin: String
)
