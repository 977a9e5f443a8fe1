/*
 * Smoke test that MainActivity completes its Robolectric lifecycle setup and exposes a billing
 * session.
 */
package com.naivideo

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStarts() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.billingSession)
        println("MainActivity started: ${activity.packageName}")
    }
}
