/*
 * Top-level Compose Color constants hold the game's fixed colours: light and dark variants of
 * accents, backgrounds, surfaces and text, plus lawn gradient stops and the shades for holes,
 * moles, the golden mole, bombs and the timer. Each value is a 32-bit ARGB Long whose leading FF
 * byte makes it fully opaque, so none of these colours blend with what lies beneath.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Light palette
val MeadowPrimaryLight = Color(0xFF15783F)
/**
 * Accent colours come in Light/Dark pairs that share a name stem, so switching themes only changes
 * which suffix is picked.
 */
val MeadowPrimaryDark = Color(0xFF39D98A)
val HoneyGoldLight = Color(0xFFD98A00)
val HoneyGoldDark = Color(0xFFFFCF40)
val BerryRedLight = Color(0xFFD62828)
val BerryRedDark = Color(0xFFFF6363)
val SkyAccentLight = Color(0xFF0284C7)
val SkyAccentDark = Color(0xFF47C5FF)
val MeadowBgLight = Color(0xFFF3F8F1)       // primary background
val MeadowSurfaceLight = Color(0xFFFFFFFF)
val MeadowMutedLight = Color(0xFFE3EFE1)    // muted cards
val MeadowOnSurfaceLight = Color(0xFF152418)
val MeadowOnMutedLight = Color(0xFF4E6552)

// Dark palette
val GardenBgDark = Color(0xFF0E1712)        // primary background
/**
 * Dark backgrounds, surfaces and text use the Garden prefix and have no Light pair; their light
 * counterparts are the Meadow values above.
 */
val GardenSurfaceDark = Color(0xFF17261D)
val GardenMutedDark = Color(0xFF21362A)     // muted cards
val GardenOnSurfaceDark = Color(0xFFF1F8F3)
val GardenOnMutedDark = Color(0xFF9CB7A5)

// Lawn gradient colors
val LawnLightTop = Color(0xFF46B357)
val LawnLightBottom = Color(0xFF2B8C3F)
val LawnDarkTop = Color(0xFF1C5A32)
val LawnDarkBottom = Color(0xFF123E23)

// Hole rim colors
val dirtRim = Color(0xFF7B4926)
val dirtRimHighlight = Color(0xFF9B6137)

// Hole pit colors
val holePitDark = Color(0xFF2B180C)
val holePitDeep = Color(0xFF160B04)

// Mole colors
val moleFurMain = Color(0xFF9C5E35)
val moleFurLight = Color(0xFFC28255)
val moleBelly = Color(0xFFEBC39B)
val moleNosePink = Color(0xFFF47292)
val moleCheekPink = Color(0xFFFF9DB2)

// Golden mole colors
val goldenFurMain = Color(0xFFF5A60A)
val goldenFurHighlight = Color(0xFFFFE26A)
val goldenCrown = Color(0xFFFFCFC0)

// Bomb colors
val bombBodyDark = Color(0xFF2F3542)
val bombHighlight = Color(0xFF57606F)
val bombWarningRed = Color(0xFFFF3B30)

// HUD timer
val TimerAmber = Color(0xFFF59E0B)
