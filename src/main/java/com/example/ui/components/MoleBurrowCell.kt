/*
 * Draws one tappable burrow cell in the whack-a-mole grid, and reports each press to the caller.
 * The composable turns the shown `MoleHoleState` into two animations: a rise/fall fraction and a
 * fading score label keyed on `feedbackToken`. `drawBurrowAndMole` paints the pit, the clipped
 * critter, the front rim, the paws and the whack burst in a fixed order. It hands the critter
 * itself to `drawCuteMole` or `drawBombCritter`, which size everything from the width and top edge
 * they are given.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.game.MoleHoleState
import com.example.game.MoleKind
import com.example.ui.theme.bombBodyDark
import com.example.ui.theme.bombHighlight
import com.example.ui.theme.bombWarningRed
import com.example.ui.theme.dirtRim
import com.example.ui.theme.dirtRimHighlight
import com.example.ui.theme.goldenCrown
import com.example.ui.theme.goldenFurHighlight
import com.example.ui.theme.goldenFurMain
import com.example.ui.theme.holePitDark
import com.example.ui.theme.holePitDeep
import com.example.ui.theme.moleBelly
import com.example.ui.theme.moleCheekPink
import com.example.ui.theme.moleFurLight
import com.example.ui.theme.moleFurMain
import com.example.ui.theme.moleNosePink

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A single burrow hole. Draws the pit with a mole, golden mole or bomb critter
 * popping out of it depending on [hole], and reports taps through [onWhack].
 */
@Composable
fun MoleBurrowCell(
    hole: MoleHoleState,
    onWhack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The pointer coroutine below is keyed on `Unit`, so it is never restarted. Reading through
    // this updated state makes a press call the newest `onWhack`, not the one captured on first
    // composition.
    val latestWhack by rememberUpdatedState(onWhack)

    // Runs from 0 (hidden) to 1 (fully up). Rising uses a spring with damping below 1, so the
    // value can briefly overshoot 1 and the mole bounces. Falling uses a flat 150 ms tween.
    val popFraction by animateFloatAsState(
        targetValue = if (hole.isUp) 1f else 0f,
        animationSpec = if (hole.isUp) {
            spring(dampingRatio = 0.62f, stiffness = 1500f)
        } else {
            tween(durationMillis = 150)
        },
        label = "mole_pop_${hole.index}"
    )

    // Remembered across recompositions so the fade keeps its progress while the rest of the state
    // changes.
    val feedbackAnim = remember { Animatable(0f) }
    // Restarts only when the token value changes. A repeated equal token does not replay the
    // label, and a token of 0 means no feedback has been shown yet.
    LaunchedEffect(hole.feedbackToken) {
        if (hole.feedbackToken > 0) {
            // Jumps to full visibility first, then fades to 0 over 520 ms. The overlay below
            // derives both its alpha and its height from this value.
            feedbackAnim.snapTo(1f)
            feedbackAnim.animateTo(0f, animationSpec = tween(520))
        }
    }

    // The first matching branch wins, so a hidden hole reads as empty whatever its kind. `index +
    // 1` gives a 1-based number, for example index 0 is announced as hole 1.
    val holeContentDescription = when {
        !hole.isUp -> stringResource(R.string.cd_hole_empty, hole.index + 1)
        hole.kind == MoleKind.GOLDEN -> stringResource(R.string.cd_hole_golden, hole.index + 1)
        hole.kind == MoleKind.BOMB -> stringResource(R.string.cd_hole_bomb, hole.index + 1)
        else -> stringResource(R.string.cd_hole_mole, hole.index + 1)
    }

    Box(
        modifier = modifier
            .semantics(mergeDescendants = false) {
                contentDescription = holeContentDescription
                role = Role.Button
            }
            .pointerInput(Unit) {
                // Fires on the first press of each gesture, not on release. It does not check
                // whether a mole is up; the callback decides what a press means.
                awaitEachGesture {
                    // `requireUnconsumed = false` still accepts a down that something else already
                    // consumed. Consuming it here keeps parents from handling the same press.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    down.consume()
                    latestWhack()
                }
            }
            .testTag("mole_hole_${hole.index}"),
        contentAlignment = Alignment.Center
    ) {
        // Redraws each frame while `popFraction` animates, because the lambda reads that state.
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawBurrowAndMole(hole, popFraction)
        }

        // Small floating delta label when whacked.
        if (hole.feedbackToken > 0 && feedbackAnim.value > 0.02f) {
            // `rise` goes from 0 to 1 as the fade runs from 1 to 0. The label starts 12 px below
            // the top edge and ends 22 px above it (12 − 34). These are pixels, because
            // `IntOffset` is used. The 0.02 cutoff above drops the label for the last faint
            // frames.
            val rise = 1f - feedbackAnim.value
            // Builds the label text, background and text colour together. The `when` covers every
            // kind, so adding a kind forces a branch here. Golden and normal format
            // `lastFeedbackDelta` into the text; bomb shows fixed text.
            val (label, bg, fg) = when (hole.lastFeedbackKind) {
                MoleKind.GOLDEN -> Triple(
                    stringResource(R.string.pop_golden_bonus, hole.lastFeedbackDelta),
                    goldenCrown,
                    Color(0xFF291A00)
                )
                MoleKind.BOMB -> Triple(
                    stringResource(R.string.pop_bomb),
                    bombWarningRed,
                    Color.White
                )
                MoleKind.NORMAL -> Triple(
                    stringResource(R.string.pop_plus, hole.lastFeedbackDelta),
                    Color(0xFF15803D),
                    Color.White
                )
            }
            // The huge corner radius is clamped to half the pill's height, which gives fully
            // rounded ends at any text size.
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset { IntOffset(0, (12f - 34f * rise).roundToInt()) }
                    .alpha(feedbackAnim.value.coerceIn(0f, 1f)),
                shape = RoundedCornerShape(999.dp),
                color = bg,
                shadowElevation = 3.dp
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color = fg,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 11.sp
                    )
                )
            }
        }
    }
}

/**
 * Paint order matters. Shadow, rim and pit go first. The critter goes next, clipped at the pit
 * mouth. The front rim arcs then cover the critter's lower edge, and paws and the burst come last
 * so nothing hides them.
 */
private fun DrawScope.drawBurrowAndMole(
    hole: MoleHoleState,
    popFraction: Float
) {
    val w = size.width
    val h = size.height
    val cx = w / 2f
    // Pit is drawn lower in the cell so the mole has room to pop UP out of it.
    val pitCy = h * 0.75f
    // Both radii come from `minDimension`, so the pit keeps its shape in non-square cells. For a
    // 100×100 cell: `pitCy` 75, `pitRx` 40, `pitRy` 16.
    val pitRx = size.minDimension * 0.40f
    val pitRy = size.minDimension * 0.16f

    // Pit shadow.
    drawOval(
        color = Color.Black.copy(alpha = 0.22f),
        topLeft = Offset(cx - pitRx * 1.12f, pitCy - pitRy * 0.92f),
        size = Size(pitRx * 2.24f, pitRy * 2.15f)
    )
    // Dirt rim outer ring.
    drawOval(
        color = dirtRim,
        topLeft = Offset(cx - pitRx * 1.08f, pitCy - pitRy * 1.05f),
        size = Size(pitRx * 2.16f, pitRy * 2.05f)
    )
    // Hollow pit.
    drawOval(
        brush = Brush.verticalGradient(
            colors = listOf(holePitDeep, holePitDark),
            startY = pitCy - pitRy * 0.85f,
            endY = pitCy + pitRy * 0.85f
        ),
        topLeft = Offset(cx - pitRx * 0.90f, pitCy - pitRy * 0.80f),
        size = Size(pitRx * 1.80f, pitRy * 1.56f)
    )

    // Mole (clipped to the pit top so it "pops up" out of the hole).
    if (popFraction > 0.02f) {
        // Anything drawn below this line is cut off, which hides the critter's bottom inside the
        // pit. In the 100×100 example it is 75 + 16×0.34 = 80.44.
        val clipBottom = pitCy + pitRy * 0.34f // slight overlap with pit mouth
        clipRect(0f, 0f, w, clipBottom) {
            val critterW = pitRx * 1.38f
            // `size` here is still the whole cell, because `clipRect` only clips. For a 100-px
            // cell this is 62, or 48.36 when squashed to 0.78 after a whack.
            val critterH = size.height * 0.62f
            val whackSquash = if (hole.isWhacked) 0.78f else 1.0f
            val critterHVis = critterH * whackSquash
            // At fraction 0 the top sits below the clip line, so the critter is fully hidden.
            // Example: hidden 80.44 + 62×0.15 = 89.74 and shown 80.44 − 62×0.88 = 25.88, so a
            // fraction of 0.5 puts the top at 57.81. Spring overshoot past 1 lifts it above
            // `shownY`.
            val hiddenY = clipBottom + critterHVis * 0.15f
            val shownY = clipBottom - critterHVis * 0.88f
            val currentY = hiddenY + (shownY - hiddenY) * popFraction

            when (hole.kind) {
                MoleKind.GOLDEN -> drawCuteMole(
                    cx = cx,
                    topY = currentY,
                    width = critterW,
                    height = critterHVis,
                    furMain = goldenFurMain,
                    furLight = goldenFurHighlight,
                    isGolden = true,
                    isWhacked = hole.isWhacked
                )
                MoleKind.NORMAL -> drawCuteMole(
                    cx = cx,
                    topY = currentY,
                    width = critterW,
                    height = critterHVis,
                    furMain = moleFurMain,
                    furLight = moleFurLight,
                    isGolden = false,
                    isWhacked = hole.isWhacked
                )
                MoleKind.BOMB -> drawBombCritter(cx, currentY, critterW, critterHVis, hole.isWhacked)
            }
        }
    }

    // Dirt mouth rim drawn on top to frame the mole at the pit edge.
    drawArc(
        color = dirtRim,
        startAngle = 8f,
        sweepAngle = 164f,
        useCenter = false,
        topLeft = Offset(cx - pitRx * 1.02f, pitCy - pitRy * 0.85f),
        size = Size(pitRx * 2.04f, pitRy * 1.85f),
        style = Stroke(width = (pitRy * 0.56f).coerceAtLeast(6f), cap = StrokeCap.Round)
    )
    // A thinner, shorter arc inside the lip, drawn at partial alpha over it.
    drawArc(
        color = dirtRimHighlight.copy(alpha = 0.75f),
        startAngle = 22f,
        sweepAngle = 136f,
        useCenter = false,
        topLeft = Offset(cx - pitRx * 0.96f, pitCy - pitRy * 0.72f),
        size = Size(pitRx * 1.92f, pitRy * 1.66f),
        style = Stroke(width = (pitRy * 0.22f).coerceAtLeast(2.5f), cap = StrokeCap.Round)
    )

    // Little paws peeking out once the mole is fairly risen.
    if (popFraction > 0.55f && !hole.isWhacked && hole.kind != MoleKind.BOMB) {
        val pawColor = if (hole.kind == MoleKind.GOLDEN) goldenFurHighlight else moleFurLight
        // Fades in linearly from 0 at 0.55 to 1 at 1.0, so a fraction of 0.775 gives alpha 0.5.
        // The clamp absorbs spring overshoot above 1.
        val pawAlpha = ((popFraction - 0.55f) / 0.45f).coerceIn(0f, 1f)
        val pawRx = pitRx * 0.22f
        val pawRy = pitRy * 0.42f
        val pawY = pitCy + pitRy * 0.26f
        drawOval(
            color = pawColor.copy(alpha = pawAlpha),
            topLeft = Offset(cx - pitRx * 0.62f, pawY),
            size = Size(pawRx * 2f, pawRy * 2f)
        )
        // Subtracting the paw width mirrors the left paw about `cx`, so the pair is symmetric.
        drawOval(
            color = pawColor.copy(alpha = pawAlpha),
            topLeft = Offset(cx + pitRx * 0.62f - pawRx * 2f, pawY),
            size = Size(pawRx * 2f, pawRy * 2f)
        )
    }

    // Whack starburst.
    if (hole.isWhacked) {
        // Placed at a fixed 34% of the cell height, independent of the critter's current position.
        val burstCy = h * 0.34f
        val burstR = pitRx * 0.82f
        val burstColor = when (hole.kind) {
            MoleKind.GOLDEN -> goldenCrown
            MoleKind.BOMB -> bombWarningRed
            MoleKind.NORMAL -> Color(0xFFFFD600)
        }
        // Eight rays, 45° apart, each running from 52% to 96% of `burstR`. In the 100-px example
        // `burstR` is 32.8, so each ray spans about 17.1 to 31.5 px from the centre.
        for (i in 0 until 8) {
            val angle = i * (Math.PI / 4.0)
            val inner = burstR * 0.52f
            val outer = burstR * 0.96f
            val x1 = cx + (cos(angle) * inner).toFloat()
            val y1 = burstCy + (sin(angle) * inner).toFloat()
            val x2 = cx + (cos(angle) * outer).toFloat()
            val y2 = burstCy + (sin(angle) * outer).toFloat()
            drawLine(
                color = burstColor,
                start = Offset(x1, y1),
                end = Offset(x2, y2),
                strokeWidth = 3.8f,
                cap = StrokeCap.Round
            )
        }
    }
}

/**
 * `topY` is the top of the head. The body's rounded rectangle starts 0.18·`headR` below it. Its
 * full `height` runs past the caller's clip line, so only the upper part ever shows.
 */
private fun DrawScope.drawCuteMole(
    cx: Float,
    topY: Float,
    width: Float,
    height: Float,
    furMain: Color,
    furLight: Color,
    isGolden: Boolean,
    isWhacked: Boolean
) {
    val bodyLeft = cx - width / 2f
    // With the corner radius at 0.48 of the width, the top corners nearly meet and form an almost
    // semicircular head.
    val headR = width * 0.48f

    // Round body/head (rounded top so it pops up naturally).
    drawRoundRect(
        brush = Brush.horizontalGradient(
            colors = listOf(furMain, furLight, furMain),
            startX = bodyLeft,
            endX = bodyLeft + width
        ),
        topLeft = Offset(bodyLeft, topY + headR * 0.18f),
        size = Size(width, height),
        cornerRadius = CornerRadius(headR, headR)
    )

    // Belly patch.
    drawOval(
        color = if (isGolden) Color(0xFFFFF4B8) else moleBelly,
        topLeft = Offset(cx - width * 0.28f, topY + height * 0.44f),
        size = Size(width * 0.56f, height * 0.44f)
    )

    // The crown straddles the head top, from 0.16·`headR` above it to 0.34·`headR` below. The
    // polygon traces two outer tips, two inner valleys and a centre peak, then closes along the
    // base.
    if (isGolden) {
        // Golden crown on top.
        val crownTop = topY - headR * 0.16f
        val crownBottom = topY + headR * 0.34f
        val crownW = width * 0.54f
        val crown = Path().apply {
            moveTo(cx - crownW * 0.46f, crownBottom)
            lineTo(cx - crownW * 0.52f, crownTop + (crownBottom - crownTop) * 0.22f)
            lineTo(cx - crownW * 0.18f, crownBottom - (crownBottom - crownTop) * 0.36f)
            lineTo(cx, crownTop)
            lineTo(cx + crownW * 0.18f, crownBottom - (crownBottom - crownTop) * 0.36f)
            lineTo(cx + crownW * 0.52f, crownTop + (crownBottom - crownTop) * 0.22f)
            lineTo(cx + crownW * 0.46f, crownBottom)
            close()
        }
        drawPath(crown, goldenCrown)
        // Sits 30% of the crown's height up from its base, on the centre line.
        drawCircle(
            color = bombWarningRed,
            radius = width * 0.055f,
            center = Offset(cx, crownBottom - (crownBottom - crownTop) * 0.30f)
        )
    }

    // Eyes.
    val eyeY = topY + headR * 0.72f
    val eyeOffset = width * 0.20f
    val eyeR = width * 0.085f
    // A whacked mole gets X eyes: two crossing diagonals across each eye's 2·`eyeR` box. The
    // stroke has a 2.4 px floor.
    if (isWhacked) {
        val xEye = (width * 0.045f).coerceAtLeast(2.4f)
        listOf(-1f, 1f).forEach { side ->
            val ex = cx + side * eyeOffset
            drawLine(
                color = Color(0xFF1F140E),
                start = Offset(ex - eyeR, eyeY - eyeR),
                end = Offset(ex + eyeR, eyeY + eyeR),
                strokeWidth = xEye,
                cap = StrokeCap.Round
            )
            drawLine(
                color = Color(0xFF1F140E),
                start = Offset(ex + eyeR, eyeY - eyeR),
                end = Offset(ex - eyeR, eyeY + eyeR),
                strokeWidth = xEye,
                cap = StrokeCap.Round
            )
        }
    } else {
        drawCircle(Color(0xFF1F140E), eyeR, Offset(cx - eyeOffset, eyeY))
        drawCircle(Color(0xFF1F140E), eyeR, Offset(cx + eyeOffset, eyeY))
        // Highlights are shifted up and left by 0.26·`eyeR`, the same way on both eyes.
        drawCircle(Color.White, eyeR * 0.36f, Offset(cx - eyeOffset - eyeR * 0.26f, eyeY - eyeR * 0.26f))
        drawCircle(Color.White, eyeR * 0.36f, Offset(cx + eyeOffset - eyeR * 0.26f, eyeY - eyeR * 0.26f))
    }

    // Cheek blush.
    drawOval(
        color = moleCheekPink.copy(alpha = 0.65f),
        topLeft = Offset(cx - width * 0.36f, eyeY + eyeR * 0.75f),
        size = Size(width * 0.16f, width * 0.10f)
    )
    // The left cheek spans −0.36w to −0.20w from centre and this one spans +0.20w to +0.36w, so
    // the pair is symmetric.
    drawOval(
        color = moleCheekPink.copy(alpha = 0.65f),
        topLeft = Offset(cx + width * 0.20f, eyeY + eyeR * 0.75f),
        size = Size(width * 0.16f, width * 0.10f)
    )

    // Snout + nose + mouth.
    val snoutY = eyeY + headR * 0.32f
    // The snout sits 0.32·`headR` below the eye line, and the nose is drawn over its upper part.
    drawOval(
        color = if (isGolden) Color(0xFFFFF4B8) else moleBelly,
        topLeft = Offset(cx - width * 0.21f, snoutY - width * 0.11f),
        size = Size(width * 0.42f, width * 0.24f)
    )
    drawOval(
        color = moleNosePink,
        topLeft = Offset(cx - width * 0.10f, snoutY - width * 0.085f),
        size = Size(width * 0.20f, width * 0.12f)
    )
    // A 15°–165° arc is the lower half of its oval, which draws the mouth as an upward-opening
    // curve.
    drawArc(
        color = Color(0xFF3A1F14),
        startAngle = 15f,
        sweepAngle = 150f,
        useCenter = false,
        topLeft = Offset(cx - width * 0.10f, snoutY + width * 0.01f),
        size = Size(width * 0.20f, width * 0.10f),
        style = Stroke(width = 2.4f, cap = StrokeCap.Round)
    )
}

private fun DrawScope.drawBombCritter(
    cx: Float,
    topY: Float,
    width: Float,
    height: Float,
    isWhacked: Boolean
) {
    // The body circle's top edge lands just below `topY` (at 0.05·r). The fuse and spark reach up
    // to about 1.66·r above the centre, so they rise above `topY`.
    val r = width * 0.46f
    val cy = topY + r * 1.05f
    // Fuse stub.
    drawRoundRect(
        color = bombHighlight,
        topLeft = Offset(cx - r * 0.24f, cy - r * 1.15f),
        size = Size(r * 0.48f, r * 0.26f),
        cornerRadius = CornerRadius(4f, 4f)
    )
    // Runs from the top of the stub up and to the right, ending near the spark drawn next.
    drawLine(
        color = Color(0xFFD6A85A),
        start = Offset(cx, cy - r * 1.15f),
        end = Offset(cx + r * 0.24f, cy - r * 1.44f),
        strokeWidth = 3.5f,
        cap = StrokeCap.Round
    )
    // Fuse spark.
    drawCircle(bombWarningRed, r * 0.20f, Offset(cx + r * 0.26f, cy - r * 1.46f))
    drawCircle(goldenCrown, r * 0.10f, Offset(cx + r * 0.26f, cy - r * 1.46f))

    // Bomb body.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(bombHighlight, bombBodyDark),
            center = Offset(cx - r * 0.28f, cy - r * 0.28f),
            radius = r * 1.25f
        ),
        radius = r,
        center = Offset(cx, cy)
    )
    // The outline ring is drawn over the filled body in a colour that changes once the bomb is
    // whacked.
    drawCircle(
        color = if (isWhacked) goldenCrown else bombWarningRed,
        radius = r * 0.96f,
        center = Offset(cx, cy),
        style = Stroke(width = 3f)
    )

    // Angry cute face.
    val eyeY = cy - r * 0.05f
    drawCircle(bombWarningRed, r * 0.14f, Offset(cx - r * 0.30f, eyeY))
    drawCircle(bombWarningRed, r * 0.14f, Offset(cx + r * 0.30f, eyeY))
    // Brow strokes slope from high at the outer end down toward the centre, giving the angry look.
    // They are mirrored for the right side below.
    drawLine(
        color = Color.White,
        start = Offset(cx - r * 0.46f, eyeY - r * 0.26f),
        end = Offset(cx - r * 0.14f, eyeY - r * 0.12f),
        strokeWidth = 3.4f,
        cap = StrokeCap.Round
    )
    drawLine(
        color = Color.White,
        start = Offset(cx + r * 0.46f, eyeY - r * 0.26f),
        end = Offset(cx + r * 0.14f, eyeY - r * 0.12f),
        strokeWidth = 3.4f,
        cap = StrokeCap.Round
    )
}
