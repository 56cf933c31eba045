/*
 * Kinds of user action that a resource cell reports to its listener.
 */
package com.belrerio.app

enum class ResourceAction {
    CLICK,
    LONG_PRESS,
    LONG_CLICK_DELETE
}
