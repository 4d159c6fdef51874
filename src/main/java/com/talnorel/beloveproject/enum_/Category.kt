/*
 * Four values whose ordinals follow declaration order, from Status 0 to Living 3.
 */
package com.talnorel.beloveproject.enum_

/**
 * The categories the first-time profile wizard asks for, in UpdateCategoryActivity.
 */
enum class Category {
    Status, Alcohol, Smoke, Living
}
