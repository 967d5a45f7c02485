// Stand-in for RevenueCat's SDK (billing is not rebuilt here): the log levels it takes.
package com.revenuecat.purchases

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
