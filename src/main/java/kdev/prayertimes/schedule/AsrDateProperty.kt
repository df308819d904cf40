/*
 * Wraps one PrayerTimes instance as a mutable property reference to its asrDate. get and set
 * forward to that field, and the other overrides report its name, owning class and JVM getter
 * signature.
 */
package kdev.prayertimes.schedule

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class AsrDateProperty(receiver: PrayerTimes) : MutablePropertyReference0(receiver) {
  override fun get(): Any? = (receiver as PrayerTimes).asrDate

  override fun set(value: Any?) { (receiver as PrayerTimes).asrDate = value as Date }

  override val name: String get() = "asrDate"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PrayerTimes::class.java)

  override fun getSignature(): String = "getAsrDate()Ljava/util/Date;"

}
