package com.pelvemex.mba.tsoperator.pojo.service_details

/**
 * Only checked for presence; the app reads none of its fields.
 */
class Origin
