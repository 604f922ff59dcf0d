/*
 * Logout payload whose token defaults to the stored token at construction.
 */
package com.alletia.community.datamanager.requests

import com.alletia.community.objects.CommunityPreferences

data class LogoutRequest (val token: String? = CommunityPreferences.token): BaseRequest()
