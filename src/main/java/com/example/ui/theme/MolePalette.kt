/*
 * Groups one theme's colours by role into a single immutable value for UI code to read.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * As a data class it gets equals and copy, so a variant palette can override single roles.
 */
data class MolePalette(
    val isDark: Boolean,
    val background: Color,
    val surface: Color,
    val surfaceMuted: Color,
    val onSurface: Color,
    val onSurfaceMuted: Color,
    val primaryMeadow: Color,
    val goldAccent: Color,
    val dangerRed: Color,
    val skyAccent: Color,
    // Lawn gradient endpoints
    val lawnTop: Color,
    val lawnBottom: Color,
    val borderSubtle: Color,
    val holePit: Color,
    val holeRim: Color,
    val moleBody: Color,
    val moleAccent: Color,
    // Footer-specific
    val footerBg: Color,
    val footerLinkPrimary: Color,
    val footerLinkSecondary: Color
)
