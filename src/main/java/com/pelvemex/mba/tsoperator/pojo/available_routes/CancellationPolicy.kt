package com.pelvemex.mba.tsoperator.pojo.available_routes

/**
 * The app reads none of its fields.
 */
class CancellationPolicy
