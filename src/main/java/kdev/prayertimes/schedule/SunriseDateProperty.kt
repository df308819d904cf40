/*
 * Exposes sunriseDate of one bound PrayerTimes instance as a mutable property reference, with the
 * name, owner and getter signature it reports to reflection.
 */
package kdev.prayertimes.schedule

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SunriseDateProperty(receiver: PrayerTimes) : MutablePropertyReference0(receiver) {
  override fun get(): Any? = (receiver as PrayerTimes).sunriseDate

  /**
   * The cast to non-null Date throws when the value is null.
   */
  override fun set(value: Any?) { (receiver as PrayerTimes).sunriseDate = value as Date }

  override val name: String get() = "sunriseDate"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PrayerTimes::class.java)

  override fun getSignature(): String = "getSunriseDate()Ljava/util/Date;"

}
