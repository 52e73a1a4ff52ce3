package com.pelvemex.mba.tsoperator.pojo

/**
 * Kept by the message receiver; the app reads none of its fields.
 */
class FirebaseCloudMessage
