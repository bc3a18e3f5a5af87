/*
 * Stand-in for com.simplemobiletools.commons.models.RadioItem of Simple-Commons (served only on
 * JitPack): one choice of a RadioGroupDialog.
 */
package com.simplemobiletools.commons.models

data class RadioItem(val id: Int, val title: String, val value: Any = id)
