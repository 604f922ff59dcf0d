/*
 * Reply to the category list call; result starts as KO and the category list starts empty.
 */
package com.alletia.ssignalconfig

import com.alletia.ssignalconfig.model.AirlaunchCategory

class CategoryListResponse {
    var strMsg: String? = null
    var result: String? = "KO"
    var arrayCategory: List<AirlaunchCategory> = emptyList()
}
