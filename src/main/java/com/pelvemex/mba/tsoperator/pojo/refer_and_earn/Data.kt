/*
 * Carries six refer-and-earn text values as a data class, so two are equal when all six match;
 * only referral_code cannot be null.
 */
package com.pelvemex.mba.tsoperator.pojo.refer_and_earn

data class Data(
    val referral_amount: String?,
    val referral_code: String,
    val terms_and_conditions: String?,
    val how_it_works: String?,
    val social_networking_sites: String?,
    val message: String?
)
