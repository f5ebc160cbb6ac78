/*
 * Declares RiskCallback as an interface with no members.
 */
package com.telriren;

public interface RiskCallback {
}
