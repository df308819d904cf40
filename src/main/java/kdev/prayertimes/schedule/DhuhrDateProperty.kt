/*
 * Binds to one PrayerTimes instance and reads and writes its dhuhrDate through the property
 * reference API.
 */
package kdev.prayertimes.schedule

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class DhuhrDateProperty(receiver: PrayerTimes) : MutablePropertyReference0(receiver) {
  override fun get(): Any? = (receiver as PrayerTimes).dhuhrDate

  override fun set(value: Any?) { (receiver as PrayerTimes).dhuhrDate = value as Date }

  /**
   * Name and signature must match the real dhuhrDate getter, since reflection resolves the
   * property through them.
   */
  override val name: String get() = "dhuhrDate"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PrayerTimes::class.java)

  override fun getSignature(): String = "getDhuhrDate()Ljava/util/Date;"

}
