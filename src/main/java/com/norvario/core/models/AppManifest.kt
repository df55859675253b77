package com.norvario.core.models

// the app's features by featureID, in manifest order
data class AppManifest(val features: Map<String, FeatureObject>)
