package com.alletia.community.datamanager.requests

/**
 * The base of the bodies that the community server is sent.
 */
open class BaseRequest
