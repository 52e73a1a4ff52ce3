/*
 * Holds a single method-name string, ANGULAR_META, whose value is its own name.
 */
package com.pelvemex.mba.tsoperator.util.constants

object ApiMethodsConst
{
    const val ANGULAR_META = "ANGULAR_META"
}
