/*
 * An empty final class with no members, constructors or state of its own.
 */
package com.pelvemex.mba.tsoperator.app;

public final class CustomerApplication_ComponentTreeDeps {
}
