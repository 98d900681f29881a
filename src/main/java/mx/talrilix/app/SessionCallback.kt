/*
 * Custom Tabs callback that adds nothing to CustomTabsCallback's default behavior.
 */
package mx.talrilix.app

import androidx.browser.customtabs.CustomTabsCallback

internal class SessionCallback : CustomTabsCallback()
