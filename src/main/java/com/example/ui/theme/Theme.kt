/*
 * Defines the game's light and dark color sets and installs them for a composable subtree. Each
 * mode has two parallel definitions: a MolePalette for game-only roles such as lawn, holes and
 * mole, and a Material 3 color scheme built from the same named colors. WhackAMoleTheme picks one
 * mode and provides both, so custom drawing that reads LocalMoleColors and standard Material
 * components always agree.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The mole reuses the primary color, and the hole colors are literals rather than shared
 * constants.
 */
private val LightMolePalette = MolePalette(
    isDark = false,
    background = MeadowBgLight,
    surface = MeadowSurfaceLight,
    surfaceMuted = MeadowMutedLight,
    onSurface = MeadowOnSurfaceLight,
    onSurfaceMuted = MeadowOnMutedLight,
    primaryMeadow = MeadowPrimaryLight,
    goldAccent = HoneyGoldLight,
    dangerRed = BerryRedLight,
    skyAccent = SkyAccentLight,
    lawnTop = LawnLightTop,
    lawnBottom = LawnLightBottom,
    borderSubtle = Color(0xFFC5DAC3),
    footerBg = MeadowMutedLight,
    footerLinkPrimary = MeadowPrimaryLight,
    footerLinkSecondary = MeadowOnMutedLight,
    holePit = Color(0xFFCDE0CB),
    holeRim = Color(0xFFE7F2E5),
    moleBody = MeadowPrimaryLight,
    moleAccent = SkyAccentLight,
)

/**
 * Same fields as the light palette, except that moleAccent switches from the sky color to honey
 * gold.
 */
private val DarkMolePalette = MolePalette(
    isDark = true,
    background = GardenBgDark,
    surface = GardenSurfaceDark,
    surfaceMuted = GardenMutedDark,
    onSurface = GardenOnSurfaceDark,
    onSurfaceMuted = GardenOnMutedDark,
    primaryMeadow = MeadowPrimaryDark,
    goldAccent = HoneyGoldDark,
    dangerRed = BerryRedDark,
    skyAccent = SkyAccentDark,
    lawnTop = LawnDarkTop,
    lawnBottom = LawnDarkBottom,
    borderSubtle = Color(0xFF304F3D),
    footerBg = GardenMutedDark,
    footerLinkPrimary = MeadowPrimaryDark,
    footerLinkSecondary = GardenOnMutedDark,
    holePit = Color(0xFF2B4636),
    holeRim = Color(0xFF121F18),
    moleBody = MeadowPrimaryDark,
    moleAccent = HoneyGoldDark,
)

/**
 * Code that reads this outside any provider gets the light palette. Because the local is static,
 * providing a different palette recomposes the whole provided content.
 */
val LocalMoleColors = staticCompositionLocalOf { LightMolePalette }

/**
 * Color roles not listed here keep the Material 3 light defaults.
 */
private val LightMaterialScheme = lightColorScheme(
    primary = MeadowPrimaryLight,
    onPrimary = Color.White,
    secondary = HoneyGoldLight,
    onSecondary = Color.White,
    tertiary = SkyAccentLight,
    onTertiary = Color.White,
    background = MeadowBgLight,
    onBackground = MeadowOnSurfaceLight,
    surface = MeadowSurfaceLight,
    onSurface = MeadowOnSurfaceLight,
    surfaceVariant = MeadowMutedLight,
    onSurfaceVariant = MeadowOnMutedLight,
    outline = Color(0xFFC5DAC3),
)

private val DarkMaterialScheme = darkColorScheme(
    primary = MeadowPrimaryDark,
    onPrimary = Color(0xFF062514),
    secondary = HoneyGoldDark,
    onSecondary = Color(0xFF291D00),
    tertiary = SkyAccentDark,
    onTertiary = Color(0xFF062233),
    background = GardenBgDark,
    onBackground = GardenOnSurfaceDark,
    surface = GardenSurfaceDark,
    onSurface = GardenOnSurfaceDark,
    surfaceVariant = GardenMutedDark,
    onSurfaceVariant = GardenOnMutedDark,
    outline = Color(0xFF304F3D),
)

@Composable
fun WhackAMoleTheme(
    darkThemeOverride: Boolean? = null,
    content: @Composable () -> Unit,
) {
    // A null override follows the system setting, while true or false forces a mode regardless of
    // the device.
    val dark = darkThemeOverride ?: isSystemInDarkTheme()
    val palette = if (dark) DarkMolePalette else LightMolePalette
    // Both the palette and the Material scheme are chosen from the same dark flag, so they can
    // never mix modes.
    CompositionLocalProvider(
        LocalMoleColors provides palette,
    ) {
        MaterialTheme(
            colorScheme = if (dark) DarkMaterialScheme else LightMaterialScheme,
            typography = AppTypography,
            content = content,
        )
    }
}
