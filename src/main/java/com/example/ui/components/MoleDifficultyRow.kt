/*
 * One filter chip per difficulty; the current one shows selected and a tap reports its choice.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.game.MoleDifficulty

@Composable
fun MoleDifficultyRow(
    difficulty: MoleDifficulty,
    onSelect: (MoleDifficulty) -> Unit,
) {
    // Chips are spaced 8 dp apart and appear in MoleDifficulty's declaration order, so a new enum
    // constant adds a chip here but also needs a case in the when below, which maps every option
    // to a label.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (option in MoleDifficulty.values()) {
            val label = when (option) {
                MoleDifficulty.EASY -> R.string.difficulty_easy
                MoleDifficulty.CLASSIC -> R.string.difficulty_classic
                MoleDifficulty.FRENZY -> R.string.difficulty_frenzy
            }
            // This composable holds no state: the chip matching the passed difficulty is selected,
            // and a tap only reports its option, so the selection moves only once the caller
            // passes the new value back in.
            FilterChip(
                selected = option == difficulty,
                onClick = { onSelect(option) },
                label = { Text(stringResource(label)) },
            )
        }
    }
}
