package com.pelvemex.mba.tsoperator.pojo.service_details

/**
 * The app reads none of its fields.
 */
class Destination
