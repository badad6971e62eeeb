package com.fenlatix.kas.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 已登录的商店账号
 */
@Entity(tableName = "accounts")
data class Account(
    @PrimaryKey val email: String,
    val name: String,
    val token: String,
    val countryCode: String,
)
