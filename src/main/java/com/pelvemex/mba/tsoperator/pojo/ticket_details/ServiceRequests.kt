package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

/**
 * The app reads none of its fields.
 */
class ServiceRequests : Serializable
