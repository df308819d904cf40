/*
 * Exposes fajrDate of one bound PrayerTimes as a mutable property reference.
 */
package kdev.prayertimes.schedule

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class FajrDateProperty(receiver: PrayerTimes) : MutablePropertyReference0(receiver) {
  override fun get(): Any? = (receiver as PrayerTimes).fajrDate

  /**
   * The receiver is cast on each call, and the cast to non-null Date throws when the value is
   * null.
   */
  override fun set(value: Any?) { (receiver as PrayerTimes).fajrDate = value as Date }

  override val name: String get() = "fajrDate"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PrayerTimes::class.java)

  override fun getSignature(): String = "getFajrDate()Ljava/util/Date;"

}
