/*
 * Checks the athkar lists against the bundled database, read directly. The MainActivity tabs must
 * show a header and then the rows of one type, and App.databaseHelper.getAthkar must order rows by
 * the numeric sort column. Its header text and meanings must change with its arguments. dbAthkar
 * builds the expected side and shownRows reads the screen side.
 */
package kdev.prayertimes

import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.storage.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class AthkarTabTest : AppTestBase() {

    /** (text, repeat, meaning) of the bundled athkar of one type, in sort order. */
    private fun dbAthkar(type: Int, meaning: String): List<List<String>> {
        App.getApp(app)
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("prayer_times.db").path, null, SQLiteDatabase.OPEN_READONLY)
        // The sort column is read as text and converted with toInt before sorting, then dropped,
        // so each entry is (text, repeat, meaning).
        return db.rawQuery("SELECT text, repeat_times, $meaning, sort FROM athkar WHERE type = ?", arrayOf(type.toString())).use { c ->
            generateSequence { if (c.moveToNext()) listOf(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) else null }
                .toList().sortedBy { it[3].toInt() }.map { it.take(3) }
        }.also { db.close() }
    }

    private fun shownRows(main: MainActivity, tab: Int): List<List<CharSequence>> {
        main.findViewById<android.view.View>(tab).performClick()
        idle()
        // A header row has only titleTxt and an athkar row only the other three views, so
        // mapNotNull yields one or three texts per row.
        return rows(main.findViewById<RecyclerView>(R.id.recycler_view)).map { row ->
            listOf(R.id.titleTxt, R.id.athkarTxt, R.id.repeatTxt, R.id.meaningTxt).mapNotNull { row.findViewById<TextView>(it)?.text }
        }
    }

    @Test
    fun eachTabListsItsOwnAthkarAfterTheHeader() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val morning = shownRows(main, R.id.morningAthkarBtn)
        assertEquals(listOf("Morning Athkar"), morning[0])
        assertEquals(dbAthkar(1, "meaning_en"), morning.drop(1))
        val evening = shownRows(main, R.id._eveningAthkarTxt)
        assertEquals(listOf("Evening Athkar"), evening[0])
        assertEquals(dbAthkar(2, "meaning_en"), evening.drop(1))
    }

    @Test
    fun sortIsTakenAsANumber() {
        App.getApp(app)
        val sorts = dbAthkar(1, "meaning_en").map { it[0] }
        // drop(1) removes the header entry, so only athkar texts are compared with the type-1
        // rows.
        val shown = App.databaseHelper.getAthkar(true, 2).drop(1).map { it.text }
        assertEquals(sorts, shown)
        // "10" and "11" come after "9", not after "1".
        assertEquals("سبحان الله وبحمده", shown.last())
    }

    @Test
    fun headerTitleAndMeaningFollowTheLanguage() {
        App.getApp(app)
        val kurdish = App.databaseHelper.getAthkar(false, 0)
        assertEquals("\u0632\u06cc\u06a9\u0631\u06cc \u0626\u06ce\u0648\u0627\u0631\u0627\u0646", kurdish[0].text)
        assertEquals(dbAthkar(2, "meaning_ku")[0][2], kurdish[1].meaning)
        val arabic = App.databaseHelper.getAthkar(true, 1)
        assertEquals("\u0623\u0630\u0643\u0627\u0631 \u0627\u0644\u0635\u0628\u0627\u062d", arabic[0].text)
        assertEquals(dbAthkar(1, "meaning_ku")[0][2], arabic[1].meaning)
        // With 5 as the second argument, a header entry is still returned, but its text is empty.
        assertEquals("", App.databaseHelper.getAthkar(true, 5)[0].text)
    }
}
