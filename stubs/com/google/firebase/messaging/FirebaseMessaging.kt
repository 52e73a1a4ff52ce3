// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
// which is not served here: only the members the app calls. The token is made once per process and
// handed out through a task that has already completed.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    var isAutoInitEnabled = false
        @JvmName("setAutoInitEnabledValue") set

    fun setAutoInitEnabled(enable: Boolean) {
        isAutoInitEnabled = enable
    }

    private val deviceToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(deviceToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
