/*
 * Gson fills count from the answer, and count stays 0 when the answer leaves it out.
 */
package com.alletia.ssignalconfig

/**
 * The answer of notification/count.
 */
class CountResponse {
    var count: Int = 0
}
