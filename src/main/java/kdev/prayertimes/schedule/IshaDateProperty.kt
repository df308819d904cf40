/*
 * Exposes ishaDate of one bound PrayerTimes as a mutable property reference.
 */
package kdev.prayertimes.schedule

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class IshaDateProperty(receiver: PrayerTimes) : MutablePropertyReference0(receiver) {
  override fun get(): Any? = (receiver as PrayerTimes).ishaDate

  override fun set(value: Any?) { (receiver as PrayerTimes).ishaDate = value as Date }

  override val name: String get() = "ishaDate"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PrayerTimes::class.java)

  /**
   * JVM descriptor of the ishaDate getter: no arguments, returns java.util.Date; it must match the
   * real getter.
   */
  override fun getSignature(): String = "getIshaDate()Ljava/util/Date;"

}
