/*
 * Binds to one PrayerTimes instance and lets callers read or replace its maghribDate through the
 * property reference API.
 */
package kdev.prayertimes.schedule

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MaghribDateProperty(receiver: PrayerTimes) : MutablePropertyReference0(receiver) {
  override fun get(): Any? = (receiver as PrayerTimes).maghribDate

  /**
   * The cast to non-null Date throws when the value is null or of another type.
   */
  override fun set(value: Any?) { (receiver as PrayerTimes).maghribDate = value as Date }

  override val name: String get() = "maghribDate"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PrayerTimes::class.java)

  override fun getSignature(): String = "getMaghribDate()Ljava/util/Date;"

}
