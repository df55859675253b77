package com.norvario.core.utility

import java.io.Serializable

// one feature's settings
data class OCVArgs(val settings: HashMap<String, String>) : Serializable
