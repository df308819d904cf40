/*
 * Gives read access to a prebuilt SQLite database shipped in the app's assets: the file is copied
 * to the app's database path and opened directly, while SQLiteOpenHelper's create and upgrade
 * hooks stay empty. The schema version is kept in shared preferences under "prayer_times.db_ver"
 * instead of being tracked by SQLiteOpenHelper. initialize must run before the query methods so
 * that the file is present. The query methods open or reopen the handle on demand through
 * getDatabase, then map cursor rows into AthkarModel and PrayerTimes objects.
 */
package kdev.prayertimes.storage

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.util.Log
import kdev.prayertimes.schedule.AthkarModel
import kdev.prayertimes.schedule.PrayerTimes
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DatabaseHelper(private val appContext: Context) :
    SQLiteOpenHelper(
        appContext,
        DATABASE_NAME,
        null,
        DATABASE_VERSION
    ) {
    private val dbPath: String = appContext.getDatabasePath(DATABASE_NAME).path
    /**
     * Null until openDatabase runs, and set back to null by recreateDatabase so that the next open
     * uses the newly copied file.
     */
    private var database: SQLiteDatabase? = null
    private val prefs: SharedPreferences = PreferencesProvider.getPreferences(appContext)

    companion object {
        private const val DATABASE_NAME = "prayer_times.db"
        // saveDatabaseVersion writes this value to preferences, and initialize recreates the file
        // when the stored value is -1 through 2.
        private const val DATABASE_VERSION = 3
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Not used - database is created via file copy
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Not used - we handle versioning manually
    }

    private fun databaseExists(): Boolean {
        val file = File(dbPath)
        return file.exists()
    }

    private fun copyDatabaseFromAssets() {
        val input = appContext.assets.open(DATABASE_NAME)
        val output = FileOutputStream(dbPath)
        val buffer = ByteArray(1024)
        var length: Int
        // read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
        // actually read, so a final chunk of, say, 300 bytes is not padded out to 1024.
        while ((input.read(buffer).also { length = it }) > 0) {
            output.write(buffer, 0, length)
        }
        output.flush()
        output.close()
        input.close()
        Log.v("database_log", "database created")
    }

    @Synchronized
    private fun deleteDatabase() {
        try {
            val dbFile = File(dbPath)
            if (dbFile.exists()) {
                // SQLiteDatabase.deleteDatabase also removes the journal and related side files.
                // Any failure is swallowed, so recreation still goes on to the copy.
                SQLiteDatabase.deleteDatabase(dbFile)
            }
        } catch (e: Exception) {
            // Database doesn't exist or couldn't be deleted
        }
    }

    private fun getDatabase(): SQLiteDatabase {
        openDatabase()
        return database!!
    }

    private fun createDatabase() {
        // On API 23 and below, getting readableDatabase first lets SQLiteOpenHelper create the
        // databases directory and a file at dbPath before FileOutputStream writes there. The copy
        // then overwrites that file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            readableDatabase
        }
        try {
            Log.v("database_log", "start creating _db")
            copyDatabaseFromAssets()
        } catch (e: IOException) {
            Log.v("database_log", e.message)
            // Because the error is wrapped in RuntimeException, callers that catch only
            // IOException, such as App's constructor, do not handle this failure.
            throw RuntimeException(e)
        }
    }

    private fun recreateDatabase() {
        deleteDatabase()
        createDatabase()
        saveDatabaseVersion()
        database = null // Force reopen
        openDatabase()
    }

    private fun saveDatabaseVersion() {
        prefs.edit().putInt("prayer_times.db_ver", DATABASE_VERSION).apply()
    }

    /**
     * A stored version of 3, or any value outside -1..2, keeps the existing file. If the file
     * exists but no version was ever saved, nothing happens and the file is used as it is. A
     * missing file is copied and stamped with the current version.
     */
    fun initialize() {
        if (databaseExists()) {
            if (prefs.contains("prayer_times.db_ver")) {
                val currentVersion = prefs.getInt("prayer_times.db_ver", -1)
                when (currentVersion) {
                    -1, 0, 1, 2 -> recreateDatabase()
                }
            }
        } else {
            createDatabase()
            saveDatabaseVersion()
        }
    }

    fun openDatabase() {
        if (database == null) {
            // NO_LOCALIZED_COLLATORS skips the locale collator setup that is otherwise done on
            // open. CREATE_IF_NECESSARY creates an empty file if none exists at dbPath.
            database = SQLiteDatabase.openDatabase(
                dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.CREATE_IF_NECESSARY
            )
        } else if (database != null && !database!!.isOpen) {
            database = SQLiteDatabase.openDatabase(
                dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.CREATE_IF_NECESSARY
            )
        }
    }

    fun getAthkar(isMorning: Boolean, languageId: Int): ArrayList<AthkarModel> {
        val db = getDatabase()
        // Type 1 selects morning rows and type 2 selects evening rows in the athkar table.
        val athkarType = if (isMorning) 1 else 2
        
        val title: String
        val meaningColumn: String
        
        // Both 0 and 1 read meaning_ku. Any unknown id reads meaning_en with an empty title.
        when (languageId) {
            1 -> {
                meaningColumn = "meaning_ku"
                title = if (isMorning) 
                    "\u0623\u0630\u0643\u0627\u0631 \u0627\u0644\u0635\u0628\u0627\u062d" 
                else 
                    "\u0627\u0630\u0643\u0627\u0631 \u0627\u0644\u0645\u0633\u0627\u0621"
            }
            0 -> {
                meaningColumn = "meaning_ku"
                title = if (isMorning) 
                    "\u0632\u06cc\u0643\u0631\u06cc \u0628\u0647\u200c\u06cc\u0627\u0646\u06cc\u0627\u0646" 
                else 
                    "\u0632\u06cc\u06a9\u0631\u06cc \u0626\u06ce\u0648\u0627\u0631\u0627\u0646"
            }
            2 -> {
                meaningColumn = "meaning_en"
                title = if (isMorning) 
                    "Morning Athkar" 
                else 
                    "Evening Athkar"
            }
            else -> {
                meaningColumn = "meaning_en"
                title = ""
            }
        }

        // meaningColumn comes only from the fixed values above. CAST(sort AS INTEGER) sorts
        // numerically, so a sort value "2" comes before "10" instead of after it as in text order.
        val query = "SELECT text, repeat_times, $meaningColumn FROM athkar WHERE type = $athkarType ORDER BY CAST(sort AS INTEGER)"
        
        val cursor = db.rawQuery(query, null)
        val athkarList = ArrayList<AthkarModel>()
        
        // The first element is a header that carries only the title with a repeat count of 0. The
        // list therefore always holds one more entry than there are matching rows, even when none
        // match.
        athkarList.add(AthkarModel(title, 0, ""))
        
        while (cursor.moveToNext()) {
            // A NULL translation becomes an empty string.
            val meaning = cursor.getString(2) ?: ""
            athkarList.add(
                AthkarModel(
                    cursor.getString(0),
                    cursor.getInt(1),
                    meaning
                )
            )
        }
        cursor.close()
        
        return athkarList
    }

    fun getPrayerTimes(context: Context, month: Int, day: Int, year: Int): PrayerTimes {
        val prefs = PreferencesProvider.getPreferences(context)
        // The stored value is used directly as the table name in the query, with "Sulaymaniyah"
        // when it is unset.
        val selectedConfigName = prefs.getString("_9", "Sulaymaniyah")
        val db = getDatabase()
        
        // The month argument is zero-based: month 0 queries rows with month = 1.
        val monthValue = month + 1
        val query = "SELECT time FROM $selectedConfigName WHERE month = $monthValue and day = $day"
        val cursor = db.rawQuery(query, null)
        
        // When no row matches, all six times are "0:0".
        val result = if (cursor.count == 0) {
            // Default prayer times when database query returns no results
            val defaultTime = "0:0"
            PrayerTimes(
                context, month, day, year,
                defaultTime, defaultTime, defaultTime, defaultTime, defaultTime, defaultTime
            )
        } else {
            // Only the first matching row is read. Its time column holds six values separated by
            // '|', so "a|b|c|d|e|f" gives times[0] = "a" through times[5] = "f". A string with
            // fewer than six parts throws IndexOutOfBoundsException.
            cursor.moveToNext()
            val timeString = cursor.getString(0)
            val times = timeString.split("|")
            PrayerTimes(
                context, month, day, year,
                times[0], times[1], times[2], times[3], times[4], times[5]
            )
        }
        
        cursor.close()
        return result
    }
}
