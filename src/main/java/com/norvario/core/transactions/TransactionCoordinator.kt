package com.norvario.core.transactions

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// Keeps values in the app's files dir with Java serialization, so that they outlive a restart.
class TransactionCoordinator(private val context: Context) {

    private fun file(section: String, key: String) = File(context.filesDir, "$section.$key")

    fun cache(section: String, key: String, value: Any?) {
        ObjectOutputStream(file(section, key).outputStream()).use { it.writeObject(value) }
    }

    fun load(section: String, key: String): Any? {
        val file = file(section, key)
        return if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() } else null
    }
}
