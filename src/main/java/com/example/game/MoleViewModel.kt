/*
 * Runs a whack-a-mole round for the UI. A single MoleUiState sits in a StateFlow and changes only
 * through update, while coroutines in viewModelScope drive it: a one-second countdown, a spawner
 * loop and one hide timer per hole. Taps go through onHoleTapped, which scores a raised mole with
 * MoleEngine and schedules its pop-down. When the countdown reaches zero it calls finishRound,
 * which stops every job and records the result through UserPreferencesRepository. Sounds go out as
 * one-shot events on a separate SharedFlow, gated by soundEnabled, and every new round or reset
 * must cancel the running jobs first.
 */
package com.example.game

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.UserPreferencesRepository
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MoleViewModel(application: Application) : AndroidViewModel(application) {

    private val prefsRepo = UserPreferencesRepository(application.applicationContext)

    /**
     * Every write goes through update, so writes from the timer, spawner and hide coroutines each
     * apply to the latest state.
     */
    private val _uiState = MutableStateFlow(MoleUiState())
    val uiState: StateFlow<MoleUiState> = _uiState.asStateFlow()

    // Sound event SharedFlow for composable UI to catch
    private val _soundEvents = MutableSharedFlow<MoleSoundEvent>(
        replay = 0,
        extraBufferCapacity = 24
    )
    /**
     * With replay 0, a collector that subscribes late misses earlier sounds. The buffer of 24 lets
     * tryEmit succeed without suspending while events wait for a slow collector; once the buffer
     * is full, tryEmit returns false and the sound is dropped.
     */
    val soundEvents: SharedFlow<MoleSoundEvent> = _soundEvents.asSharedFlow()

    private var timerJob: Job? = null
    private var spawnerJob: Job? = null
    /**
     * Each slot holds the pending hide job for the hole with the same index, so a later spawn or
     * whack on that hole can cancel the old job.
     */
    private val holeJobs = arrayOfNulls<Job>(MoleEngine.HOLE_COUNT)

    /**
     * Lets onAppResumed ignore a resume that no onAppPaused preceded, so the loops are never
     * started twice.
     */
    private var isPausedInBackground = false

    init {
        // Load stored preferences into the UI state
        viewModelScope.launch {
            // This collection lasts as long as viewModelScope, and each emission overwrites only
            // the four persisted fields, leaving the round in progress untouched.
            prefsRepo.preferencesFlow.collect { prefs ->
                _uiState.update { state ->
                    state.copy(
                        soundEnabled = prefs.soundEnabled,
                        darkThemeOverride = prefs.darkThemeOverride,
                        highScore = prefs.highScore,
                        totalWhacks = prefs.totalWhacks
                    )
                }
            }
        }
    }

    fun selectDifficulty(difficulty: MoleDifficulty) {
        // Picking a difficulty never starts play; it returns to READY with that difficulty's
        // duration.
        resetToReady(difficulty)
    }

    /**
     * The default argument is read at call time. Jobs are cancelled before the reset so that old
     * timer, spawner or hide coroutines cannot write into the new round.
     */
    fun startRound(difficulty: MoleDifficulty = _uiState.value.difficulty) {
        cancelAllRoundJobs()
        
        _uiState.update { state ->
            state.copy(
                difficulty = difficulty,
                status = MoleGameStatus.PLAYING,
                holes = MoleEngine.createEmptyHoles(),
                score = 0,
                hitsCount = 0,
                streak = 0,
                bestStreak = 0,
                remainingSeconds = difficulty.durationSeconds,
                totalSeconds = difficulty.durationSeconds,
                isNewHighScore = false
            )
        }
        emitSound(MoleSoundEvent.SOUND_ON_CHIME)
        // Both loops check for PLAYING, so they must start after the status update above.
        startTimerLoop()
        startSpawnerLoop()
    }

    fun restartRound() {
        startRound(_uiState.value.difficulty)
    }

    /**
     * Clears the same fields as startRound but leaves the status READY and starts no loops.
     */
    fun resetToReady(difficulty: MoleDifficulty = _uiState.value.difficulty) {
        cancelAllRoundJobs()
        _uiState.update { state ->
            state.copy(
                difficulty = difficulty,
                status = MoleGameStatus.READY,
                holes = MoleEngine.createEmptyHoles(),
                score = 0,
                hitsCount = 0,
                streak = 0,
                bestStreak = 0,
                remainingSeconds = difficulty.durationSeconds,
                totalSeconds = difficulty.durationSeconds,
                isNewHighScore = false
            )
        }
    }

    fun onHoleTapped(holeIndex: Int) {
        val state = _uiState.value
        // In READY, any tap starts the round instead of scoring. In GAME_OVER, taps fall through
        // to the return below.
        if (state.status == MoleGameStatus.READY) {
            startRound(state.difficulty)
            return
        }
        if (state.status != MoleGameStatus.PLAYING) return

        // An out-of-range index is ignored through getOrNull.
        val hole = state.holes.getOrNull(holeIndex) ?: return
        if (!hole.isUp || hole.isWhacked) {
            // Missed hole or empty hole! Reset streak
            if (state.streak > 0) {
                // The update runs only when there is a streak to clear, which avoids a needless
                // state emission.
                _uiState.update { it.copy(streak = 0) }
            }
            return
        }

        // We hit a mole!
        val kind = hole.kind

        // Cancel the scheduled hide job for this hole as it has been instantly whacked
        holeJobs[holeIndex]?.cancel()

        // Calculate rewards
        val nextStreak = if (kind == MoleKind.BOMB) 0 else state.streak + 1
        // Points use the post-hit streak: a third normal hit in a row passes 3, and a bomb passes
        // 0.
        val points = MoleEngine.calculateWhackPoints(kind, nextStreak)
        // The score never drops below zero: a score of 5 plus points of -10 becomes 0.
        val nextScore = (state.score + points).coerceAtLeast(0)
        // Bombs reset the streak and do not count as hits.
        val nextHits = if (kind != MoleKind.BOMB) state.hitsCount + 1 else state.hitsCount
        val nextBestStreak = maxOf(state.bestStreak, nextStreak)

        // Update timer for golden moles if active
        val nextRemainingSeconds = if (kind == MoleKind.GOLDEN) {
            // A golden hit lets MoleEngine adjust the remaining seconds, using the round's total
            // as its second input.
            MoleEngine.applyGoldenTimeBonus(state.remainingSeconds, state.totalSeconds)
        } else {
            state.remainingSeconds
        }

        // Update mole to whacked state
        _uiState.update { currState ->
            val newHoles = currState.holes.map { h ->
                if (h.index == holeIndex) {
                    // feedbackToken rises on every hit, so the UI sees a changed value even when
                    // the kind and points repeat an earlier hit on this hole.
                    h.copy(
                        isWhacked = true,
                        lastFeedbackDelta = points,
                        lastFeedbackKind = kind,
                        feedbackToken = h.feedbackToken + 1
                    )
                } else h
            }
            currState.copy(
                holes = newHoles,
                score = nextScore,
                hitsCount = nextHits,
                streak = nextStreak,
                bestStreak = nextBestStreak,
                remainingSeconds = nextRemainingSeconds
            )
        }

        // Play correct sound
        when (kind) {
            MoleKind.NORMAL -> emitSound(MoleSoundEvent.WHACK_HIT)
            MoleKind.GOLDEN -> emitSound(MoleSoundEvent.GOLDEN_WHACK)
            MoleKind.BOMB -> emitSound(MoleSoundEvent.BOMB_OOPS)
        }

        // Hide this mole quickly with visual pop-down (270ms)
        holeJobs[holeIndex] = viewModelScope.launch {
            // The mole stays up and marked whacked for 270 ms. Clearing both flags afterwards
            // makes the hole a spawn candidate again.
            delay(270)
            _uiState.update { currState ->
                val newHoles = currState.holes.map { h ->
                    if (h.index == holeIndex) {
                        h.copy(isUp = false, isWhacked = false)
                    } else h
                }
                currState.copy(holes = newHoles)
            }
        }
    }

    private fun startTimerLoop() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (true) {
                // The loop waits first and then checks the status, so the first tick comes a full
                // second after the round starts or resumes.
                delay(1000L)
                val currState = _uiState.value
                if (currState.status != MoleGameStatus.PLAYING) break

                val nextTime = (currState.remainingSeconds - 1).coerceAtLeast(0)
                
                // With 1 second left, nextTime is 0 and the round ends without writing 0 here.
                // From 6 down, the values 5 to 1 each play a tick.
                if (nextTime <= 0) {
                    // Round just finished
                    finishRound()
                    // finishRound cancels this very job, but it finishes because it never
                    // suspends; break then leaves the loop.
                    break
                } else {
                    _uiState.update { it.copy(remainingSeconds = nextTime) }
                    // Play tick for final 5 seconds!
                    if (nextTime <= 5) {
                        emitSound(MoleSoundEvent.TIME_TICK)
                    }
                }
            }
        }
    }

    private fun startSpawnerLoop() {
        spawnerJob?.cancel()
        spawnerJob = viewModelScope.launch {
            // Short delay before the first spawn attempt
            delay(220)

            while (true) {
                val currState = _uiState.value
                // The status is checked again after each delay, so the loop ends once the round is
                // over.
                if (currState.status != MoleGameStatus.PLAYING) break

                // Fraction of the round already elapsed
                val progress = 1.0f - currState.timerProgress

                // 1. Check how many mole holes are currently active (popping up)
                val activeMolesCount = currState.holes.count { it.isUp }

                // 2. If active moles are below threshold, try to spawn a mole
                if (activeMolesCount < currState.difficulty.maxActiveMoles) {
                    // Only lowered holes qualify. A whacked mole still in its 270 ms pop-down
                    // counts as active but cannot be chosen.
                    val candidates = currState.holes
                        .filter { !it.isUp }
                        .map { it.index }

                    if (candidates.isNotEmpty()) {
                        val chosenHoleIndex = candidates[Random.nextInt(candidates.size)]
                        val chosenKind = MoleEngine.pickMoleKind(currState.difficulty)
                        // The time the new mole stays visible depends on the difficulty and on how
                        // much of the round has passed.
                        val visibleMs = MoleEngine.computeDynamicVisibleMs(currState.difficulty, progress)

                        spawnMoleInHole(chosenHoleIndex, chosenKind, visibleMs)
                    }
                }

                // 3. Delay before trying the next spawn attempt, scaling down dynamically (speed-ramp!)
                val dynamicSpawnMs = MoleEngine.computeDynamicSpawnMs(currState.difficulty, progress)
                // The jitter ranges from -60 to 89 ms. A base of 250 with a jitter of -60 gives
                // 190, which is raised to the 200 ms floor.
                val jitter = Random.nextLong(-60, 90)
                val finalSpawnDelay = (dynamicSpawnMs + jitter).coerceAtLeast(200L)

                delay(finalSpawnDelay)
            }
        }
    }

    private fun spawnMoleInHole(holeIndex: Int, kind: MoleKind, visibleMs: Long) {
        // Cancel previous hide job on this hole if there was one
        holeJobs[holeIndex]?.cancel()

        // Pop the mole up
        _uiState.update { currState ->
            if (currState.status != MoleGameStatus.PLAYING) {
                currState
            } else {
                val newHoles = currState.holes.map { h ->
                    if (h.index == holeIndex) {
                        h.copy(
                            kind = kind,
                            isUp = true,
                            isWhacked = false
                        )
                    } else h
                }
                currState.copy(holes = newHoles)
            }
        }

        emitSound(MoleSoundEvent.MOLE_POP)

        // Schedule hide job
        holeJobs[holeIndex] = viewModelScope.launch {
            // Whacked holes are skipped because the whack's own 270 ms job lowers them.
            delay(visibleMs)
            _uiState.update { currState ->
                val newHoles = currState.holes.map { h ->
                    if (h.index == holeIndex && !h.isWhacked) {
                        h.copy(isUp = false, isWhacked = false)
                    } else h
                }
                currState.copy(holes = newHoles)
            }
        }
    }

    private fun finishRound() {
        cancelAllRoundJobs()
        val finalState = _uiState.value
        // A new best needs a positive score above the stored one, so a score of 0 against a high
        // score of 0 is not a new best. highScore itself is changed only by the preferences
        // collector in init.
        val achievedNewBest = finalState.score > finalState.highScore && finalState.score > 0

        _uiState.update { state ->
            // Clear any popped up moles when game over
            val clearedHoles = state.holes.map { it.copy(isUp = false, isWhacked = false) }
            state.copy(
                status = MoleGameStatus.GAME_OVER,
                holes = clearedHoles,
                remainingSeconds = 0,
                isNewHighScore = achievedNewBest
            )
        }

        emitSound(MoleSoundEvent.ROUND_OVER)

        // Persistent disk recording
        viewModelScope.launch {
            // Scores are saved in a separate coroutine, after the UI already shows GAME_OVER,
            // using the score and hit count captured before the reset.
            prefsRepo.recordRoundResult(
                finalState.score,
                finalState.hitsCount
            )
        }
    }

    fun toggleSound() {
        val nextEnabled = !_uiState.value.soundEnabled
        // State changes at once and is saved in the background; the collector in init later
        // receives the same value.
        _uiState.update { it.copy(soundEnabled = nextEnabled) }
        viewModelScope.launch {
            prefsRepo.setSoundEnabled(nextEnabled)
        }
        if (nextEnabled) {
            // The chime plays only when sound is being turned on.
            _soundEvents.tryEmit(MoleSoundEvent.SOUND_ON_CHIME)
        }
    }

    fun toggleDarkTheme(currentlyDark: Boolean) {
        // Flips the value the caller passes in rather than the stored override, so the caller
        // decides what counts as dark right now.
        val nextDark = !currentlyDark
        _uiState.update { it.copy(darkThemeOverride = nextDark) }
        viewModelScope.launch {
            prefsRepo.setDarkThemeOverride(nextDark)
        }
    }

    fun onAppPaused() {
        isPausedInBackground = true
        // The status and remainingSeconds are left as they are, so onAppResumed can carry on with
        // the same round.
        timerJob?.cancel()
        spawnerJob?.cancel()
        for (i in holeJobs.indices) {
            holeJobs[i]?.cancel()
            holeJobs[i] = null
        }
        
        // Hide all moles on pause
        if (_uiState.value.status == MoleGameStatus.PLAYING) {
            // Moles are lowered only during play, so a READY or GAME_OVER board is left as it is.
            _uiState.update { currState ->
                val clearedHoles = currState.holes.map { it.copy(isUp = false, isWhacked = false) }
                currState.copy(holes = clearedHoles)
            }
        }
    }

    fun onAppResumed() {
        if (!isPausedInBackground) return
        isPausedInBackground = false
        // Both loops restart from scratch: the spawner waits 220 ms again and the timer waits a
        // full second before its next tick.
        if (_uiState.value.status == MoleGameStatus.PLAYING && _uiState.value.remainingSeconds > 0) {
            startTimerLoop()
            startSpawnerLoop()
        }
    }

    private fun emitSound(event: MoleSoundEvent) {
        // Every in-round sound passes through here, so turning sound off silences it at the
        // source.
        if (_uiState.value.soundEnabled) {
            _soundEvents.tryEmit(event)
        }
    }

    private fun cancelAllRoundJobs() {
        timerJob?.cancel()
        spawnerJob?.cancel()
        for (i in holeJobs.indices) {
            holeJobs[i]?.cancel()
            // Setting the slot to null drops the reference to the finished job; a later cancel on
            // a null slot does nothing.
            holeJobs[i] = null
        }
    }

    override fun onCleared() {
        // Cancels the round jobs before the base class clears the view model.
        cancelAllRoundJobs()
        super.onCleared()
    }
}
