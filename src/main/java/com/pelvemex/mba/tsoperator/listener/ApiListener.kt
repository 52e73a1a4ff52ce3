package com.pelvemex.mba.tsoperator.listener

import com.pelvemex.mba.tsoperator.api.dataInterface

/**
 * The screens' name for the three call outcomes that dataInterface declares.
 */
typealias ApiListener = dataInterface
