/*
 * Checks MemberPresence against the stub server. One fetchNext loads all five members, and a
 * member who comes online moves to the front. A failed fetch leaves the list empty and still able
 * to fetch more. StubRule starts the server before each test, and idleUntil runs the main looper
 * until the asynchronous callbacks arrive.
 */
package com.syrino.android.models

import com.syrino.android.managers.session.Presence
import com.syrino.android.models.data.people.MemberPresence
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.support.StubRule
import com.syrino.android.support.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberPresenceTest {
    @get:Rule
    val stub = StubRule()

    @Test
    fun fetchesMembersOnceAndPromotesWhoComesOnline() {
        val presence = MemberPresence.createForNetwork()
        var fetched = -1
        presence.fetchNext(stub.handler, { fetched = it }, { throw AssertionError(it.message) })
        idleUntil { fetched >= 0 }
        assertEquals(5, fetched)
        assertEquals(5, presence.count)
        assertFalse(presence.hasNext)
        // The expected order puts id 5 third, ahead of 3 and 4, so the list is not ordered by id.
        assertEquals(listOf(1L, 2L, 5L, 3L, 4L), presence.map { it.id })
        assertEquals("Grace", presence.getItem(1).memberData.firstName)

        // Loaded: the second fetch succeeds with nothing new and asks the server nothing.
        val asked = stub.server.requests.size
        var second = -1
        presence.fetchNext(stub.handler, { second = it }, { })
        assertEquals(0, second)
        assertEquals(asked, stub.server.requests.size)

        // fetchPrevious is expected to fail at once, since the assertion follows without any
        // idling.
        var previousError: CommandError? = null
        presence.fetchPrevious(stub.handler, { }, { previousError = it })
        assertNotNull(previousError)

        var changed = 0
        presence.setDataChangedHandler { changed++ }
        presence.registerPresenceMonitoring()
        // Waits until member 2 shows online, so monitoring is live before the change counter is
        // reset.
        idleUntil { Presence.isMemberOnline(2) }
        changed = 0
        // This single change should reach the handler and move member 4 to index 0.
        stub.server.setOnline(4, true)
        idleUntil { changed > 0 }
        assertEquals(4L, presence.getItem(0).id)
        assertTrue(Presence.isMemberOnline(4))
        presence.unregisterPresenceMonitoring()
    }

    @Test
    fun failedFetchKeepsHasNext() {
        stub.server.stop()
        val presence = MemberPresence.createForNetwork()
        var error: CommandError? = null
        presence.fetchNext(stub.handler, { }, { error = it })
        idleUntil { error != null }
        assertTrue(presence.hasNext)
        assertEquals(0, presence.count)
    }
}
