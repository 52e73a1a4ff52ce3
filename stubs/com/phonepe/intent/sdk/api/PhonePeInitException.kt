// Stand-in for the PhonePe intent SDK's PhonePeInitException (com.phonepe.intent.sdk.api), part of a
// billing service that can't be had here: thrown when a payment Intent is asked for before PhonePe.init.
package com.phonepe.intent.sdk.api

class PhonePeInitException(message: String) : Exception(message)
