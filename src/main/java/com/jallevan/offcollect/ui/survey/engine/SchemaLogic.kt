package com.jallevan.offcollect.ui.survey.engine

// Spec types
data class SchemaLogic(val field: String?, val operator: String?, val value: String?, val behavior: String?)
