package kdev.prayertimes

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.fragments.PrayerTimesFragment
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.PreferencesProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Each Robolectric test gets a new application, while the app's singletons (preferences, database,
 * cached names, static flags) live for the process: they are cleared before every test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
abstract class AppTestBase {
    private val zone = TimeZone.getDefault()
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = PreferencesProvider.getPreferences(app)

    @Before
    fun resetSingletons() {
        for ((owner, fields) in listOf(PreferencesProvider to listOf("preferences"),
                App::class.java to listOf("instance", "fontsManager", "locationNames", "locationInfo"))) {
            val type = if (owner is Class<*>) owner else owner.javaClass
            for (name in fields) type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        MainActivity.backgroundChanged = false
        PrayerTimesFragment.needsReload = true
        Locale.setDefault(Locale.US)
    }

    @After
    fun closeDatabase() {
        TimeZone.setDefault(zone)
        val instance = App::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) ?: return
        val helper = App::class.java.getDeclaredField("databaseHelper").apply { isAccessible = true }.get(instance)
        (helper.javaClass.getDeclaredField("database").apply { isAccessible = true }.get(helper) as SQLiteDatabase?)?.close()
    }

    /** Makes the local time of day hour:minute now, through the default time zone. */
    fun atLocalTime(hour: Int, minute: Int) {
        val dayMillis = 24 * 3600 * 1000L
        val offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % dayMillis + dayMillis) % dayMillis
        TimeZone.setDefault(SimpleTimeZone((if (offset > dayMillis / 2) offset - dayMillis else offset).toInt(), "test"))
    }

    /** The six "HH:mm" times of the bundled database for a location table and day. */
    fun dbTimes(table: String, day: Calendar = Calendar.getInstance()): List<String> {
        App.getApp(app)
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("prayer_times.db").path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("SELECT time FROM $table WHERE month = ? AND day = ?",
            arrayOf((day.get(Calendar.MONTH) + 1).toString(), day.get(Calendar.DAY_OF_MONTH).toString())).use {
            it.moveToFirst()
            return it.getString(0).split("|").also { db.close() }
        }
    }

    /** "15:31" as the app shows it, "03:31". */
    fun twelveHour(time: String): String {
        val hour = time.substring(0, 2).toInt() % 12
        return String.format(Locale.ENGLISH, "%02d%s", if (hour == 0) 12 else hour, time.substring(2))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The activity intents started since the last call. */
    fun startedActivities(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    fun started(activity: Class<*>) = startedActivities().any { it.component?.className == activity.name }

    /** Lays out a list with room for every row and returns its row views. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
