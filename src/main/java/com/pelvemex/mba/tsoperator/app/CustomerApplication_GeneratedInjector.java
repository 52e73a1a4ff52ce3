/*
 * Declares the method through which a Dagger component injects dependencies into a
 * CustomerApplication.
 */
package com.pelvemex.mba.tsoperator.app;

public interface CustomerApplication_GeneratedInjector {
    void injectCustomerApplication(CustomerApplication customerApplication);
}
