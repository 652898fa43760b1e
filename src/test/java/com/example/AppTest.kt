/*
 * Shared test helpers: a fresh DataStore, the app launched as the launcher starts it, and the game's
 * clock driven on Robolectric's main looper.
 */
package com.example

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.MolePreferences
import com.example.data.UserPreferencesRepository
import com.example.data.moleDataStore
import com.example.game.MoleGameStatus
import com.example.game.MoleKind
import com.example.game.MoleViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Clears the store once every write queued before has finished. DataStore runs a write's transform
 * in its caller's context, the main looper for the app's own writes, so the looper runs meanwhile;
 * each test ends with this, since a write left queued would block the next test's.
 */
fun resetStore(seed: (MutablePreferences) -> Unit = {}) {
    val write = CoroutineScope(Dispatchers.IO).async { context.moleDataStore.edit { it.clear(); seed(it) } }
    waitFor { write.isCompleted }
}

fun stored(): MolePreferences = runBlocking { UserPreferencesRepository(context).preferencesFlow.first() }

fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Waits for DataStore's background work, letting the main looper run the work it hands back. */
fun waitFor(condition: () -> Boolean) {
    repeat(250) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    check(condition()) { "condition not met" }
}

/** Plays on in 50 ms steps, starting rounds as needed, until an unwhacked mole of [kind] is up. */
fun MoleViewModel.raisedHole(kind: MoleKind): Int {
    repeat(20_000) {
        val hole = uiState.value.holes.firstOrNull { it.isUp && !it.isWhacked && it.kind == kind }
        if (hole != null) return hole.index
        if (uiState.value.status != MoleGameStatus.PLAYING) startRound()
        advance(50)
    }
    error("no $kind mole came up")
}

abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var vm: MoleViewModel
    val state get() = vm.uiState.value

    fun launch(seed: (MutablePreferences) -> Unit = {}) {
        resetStore(seed)
        relaunch()
    }

    fun relaunch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { vm = ViewModelProvider(it)[MoleViewModel::class.java] }
        compose.waitForIdle()
    }

    @After
    fun closeApp() {
        scenario.close()
        resetStore()
    }

    fun tap(text: String) = compose.onNodeWithText(text).performClick()

    fun step(ms: Long) {
        advance(ms)
        compose.waitForIdle()
    }
}
