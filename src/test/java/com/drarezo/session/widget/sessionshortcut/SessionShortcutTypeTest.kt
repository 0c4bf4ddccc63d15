/*
 * Checks every SessionShortcutType value against the app's resources. Each text resolves to a
 * non-blank string and no two texts are equal, since the set has to keep them all. Every icon
 * loads as a drawable, and GROUP_CHAT and DEPARTMENT_GROUP share a single icon.
 */
package com.drarezo.session.widget.sessionshortcut

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionShortcutTypeTest {

    @Test
    fun everyShortcutHasItsTextAndIcon() {
        val context = RuntimeEnvironment.getApplication()
        val texts = SessionShortcutType.values().map { context.getString(it.text) }
        assertTrue(texts.all { it.isNotBlank() })
        assertEquals(texts.size, texts.toSet().size)
        SessionShortcutType.values().forEach { assertNotNull(context.getDrawable(it.icon)) }
        assertEquals(SessionShortcutType.GROUP_CHAT.icon, SessionShortcutType.DEPARTMENT_GROUP.icon)
    }
}
