/*
 * Models a named filter group whose children list its selectable Child entries.
 */
package com.talnorel.beloveproject.model

data class SearchFilter(
    val id: Int,
    val name: String,
    val children: List<Child>
)
