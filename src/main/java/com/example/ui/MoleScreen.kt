/*
 * Builds the Whack-a-Mole screen from a MoleUiState snapshot and hands every user action back
 * through the supplied callbacks, holding no state of its own. A top bar sits above an area whose
 * layout is chosen from the width it measures. Wide areas put the difficulty chips, score panel
 * and action banner in a column to the left of the board. Narrow areas stack them vertically with
 * the board between the panel and the banner. MeadowBurrowGrid draws nine cells in row-major order
 * and reports taps by hole index.
 */
package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.example.game.MoleDifficulty
import com.example.game.MoleHoleState
import com.example.game.MoleUiState
import com.example.ui.components.MoleBurrowCell
import com.example.ui.components.MoleDifficultyRow
import com.example.ui.components.MoleTopBar
import com.example.ui.components.RoundActionBanner
import com.example.ui.components.ScoreAndTimerPanel
import com.example.ui.theme.LocalMoleColors

/**
 * Top-level Whack-a-Mole screen.
 *
 * Layout adapts to the available width:
 * - Narrow: difficulty chips → stats/timer panel → grid → action banner in one column.
 * - Wide: the control column sits to the left of the grid in a row.
 */
@Composable
fun MoleScreen(
    uiState: MoleUiState,
    isDarkTheme: Boolean,
    onSelectDifficulty: (MoleDifficulty) -> Unit,
    onStartRound: () -> Unit,
    onHoleTap: (Int) -> Unit,
    onRestart: () -> Unit,
    onToggleSound: () -> Unit,
    onToggleTheme: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same palette colours both the Scaffold container and the inner Column, so the background
    // also shows behind the safe-drawing insets.
    val colors = LocalMoleColors.current
    // The padding from WindowInsets.safeDrawing arrives as innerPadding. It is applied after
    // background, so the colour reaches the screen edges while the content stays clear of system
    // bars and cutouts.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        bottomBar = {},
        containerColor = colors.background,
        contentWindowInsets = WindowInsets.safeDrawing,
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background)
                .padding(innerPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The top bar is capped at 920dp and centred by the parent Column. It shows the high
            // score, the total whack count and the sound and theme toggles.
            MoleTopBar(
                highScore = uiState.highScore,
                totalWhacks = uiState.totalWhacks,
                soundEnabled = uiState.soundEnabled,
                isDarkTheme = isDarkTheme,
                onToggleSound = onToggleSound,
                onToggleTheme = onToggleTheme,
                onRestart = onRestart,
                modifier = Modifier.widthIn(max = 920.dp),
            )

            // weight(1f) gives this box all the height left under the top bar. maxWidth is
            // measured inside the 14dp side padding, so a 700dp-wide area gives 672dp and selects
            // the wide layout, while a 680dp one gives 652dp and stays narrow.
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Wide layouts place the controls beside the grid; narrow ones stack vertically.
                val isWideLayout = maxWidth >= 660.dp
                if (isWideLayout) {
                    Row(
                        modifier = Modifier
                            .widthIn(max = 980.dp)
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The controls and the board split what is left after the 16dp gap in a
                        // 0.42 to 0.58 ratio. For 672dp that leaves 656dp, which gives about 276dp
                        // for the controls and 380dp for the board.
                        Column(
                            modifier = Modifier
                                .weight(0.42f)
                                .fillMaxHeight(),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The difficulty chips, the score panel and the banner all read the
                            // same uiState, so each recomposition shows one consistent snapshot.
                            MoleDifficultyRow(
                                difficulty = uiState.difficulty,
                                onSelect = onSelectDifficulty,
                            )
                            ScoreAndTimerPanel(uiState = uiState)
                            RoundActionBanner(
                                uiState = uiState,
                                onStartRound = onStartRound,
                            )
                        }
                        // In the wide layout the board fills the full row height, so the cell
                        // heights follow the height of the screen.
                        MeadowBurrowGrid(
                            holes = uiState.holes,
                            onHoleTap = onHoleTap,
                            modifier = Modifier
                                .weight(0.58f)
                                .fillMaxHeight(),
                        )
                    }
                } else {
                    // In the narrow layout the column is capped at 560dp. Its children are
                    // separated by 10dp gaps.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 560.dp)
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        MoleDifficultyRow(
                            difficulty = uiState.difficulty,
                            onSelect = onSelectDifficulty,
                        )
                        ScoreAndTimerPanel(uiState = uiState)
                        // weight(1f) makes the board take the height left after the chips, the
                        // panel, the banner and the gaps. This keeps the banner visible below the
                        // board.
                        MeadowBurrowGrid(
                            holes = uiState.holes,
                            onHoleTap = onHoleTap,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                        )
                        RoundActionBanner(
                            uiState = uiState,
                            onStartRound = onStartRound,
                        )
                    }
                }
            }
        }
    }
}

/**
 * 3×3 burrow board on a lawn gradient surface.
 */
@Composable
private fun MeadowBurrowGrid(
    holes: List<MoleHoleState>,
    onHoleTap: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The border colour and the two lawn gradient stops come from the current palette.
    val colors = LocalMoleColors.current
    // The 24dp rounded Surface supplies the shadow, the 1.5dp border and the clipping shape for
    // the gradient inside it.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(24.dp),
        shadowElevation = 4.dp,
        border = BorderStroke(1.5.dp, colors.borderSubtle),
    ) {
        // padding comes after background in the chain, so the gradient fills the whole surface
        // while the cells sit 10dp in from its edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(colors.lawnTop, colors.lawnBottom),
                    ),
                )
                .padding(10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each of the three rows has weight 1f, so they split the height equally once the two
            // 6dp gaps are taken out.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // holeIndex counts row-major across the board. For example, row 1, column 2 gives
                // 1*3+2 = 5, and the indices run from 0 to 8.
                repeat(3) { row ->
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        repeat(3) { col ->
                            val holeIndex = row * 3 + col
                            // If holes has fewer than nine entries, the missing cells are drawn
                            // from a fresh MoleHoleState(holeIndex). Entries past index 8 are
                            // never shown.
                            val holeState = holes.getOrNull(holeIndex) ?: MoleHoleState(holeIndex)
                            // Each tap lambda captures its own holeIndex, so onHoleTap receives
                            // the same row-major index that was used to look up the state.
                            MoleBurrowCell(
                                hole = holeState,
                                onWhack = { onHoleTap(holeIndex) },
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                            )
                        }
                    }
                }
            }
        }
    }
}
