package com.pelvemex.mba.tsoperator.pojo.filter_price

class FilterPriceModel {
    /**
     * A fare from the service's cost list, or "ALL".
     */
    var price: String? = null
}
