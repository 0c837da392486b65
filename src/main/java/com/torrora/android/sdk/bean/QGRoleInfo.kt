package com.torrora.android.sdk.bean

/** The game role the player is on, as the game reports it. */
class QGRoleInfo
