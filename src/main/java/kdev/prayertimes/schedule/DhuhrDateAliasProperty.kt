/*
 * Wraps one PrayerTimes instance as a mutable property reference to its dhuhrDate, with name,
 * owner and getter signature reported for reflection.
 */
package kdev.prayertimes.schedule

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class DhuhrDateAliasProperty(receiver: PrayerTimes) : MutablePropertyReference0(receiver) {
  override fun get(): Any? = (receiver as PrayerTimes).dhuhrDate

  /**
   * The cast to non-null Date throws when the value is null or of another type.
   */
  override fun set(value: Any?) { (receiver as PrayerTimes).dhuhrDate = value as Date }

  override val name: String get() = "dhuhrDate"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PrayerTimes::class.java)

  override fun getSignature(): String = "getDhuhrDate()Ljava/util/Date;"

}
