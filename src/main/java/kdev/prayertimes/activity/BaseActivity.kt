/*
 * Base for the app's activities. Each incoming Context is passed through
 * LocaleHelper.localizeWithDefault before it is attached, so subclasses run under the localized
 * configuration.
 */
package kdev.prayertimes.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import kdev.prayertimes.storage.LocaleHelper

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // A null context goes straight to super without localization.
        if (newBase == null) {
            super.attachBaseContext(newBase)
        } else {
            val context = LocaleHelper.localizeWithDefault(newBase)
            super.attachBaseContext(context)
        }
    }
}
